/*
 * Runs the home tab end to end through AppDriver. Each test logs in, taps views on d.current,
 * follows the activities those taps start, and polls with waitFor until the asynchronous answers
 * land. It then checks both the screens and the rows in the server's store. Going back to an
 * earlier screen means setting d.current by hand. openKept keeps an ActivityController when a test
 * must drive a screen's lifecycle itself. The helpers find rows, tile labels and list pages and
 * simulate scrolls and drags.
 */
package com.solvino.home;

import static com.solvino.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.activity.MessageActivity;
import com.solvino.stub.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 15-23: the home tab and what its menu opens, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * A new driver for each test, built in setUp and stopped in tearDown.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void headlinesBannerAndNewsDetailCountAndCollect() throws Exception {
        d.login("farmer01", "farmer123");
        Activity main = d.current;
        RecyclerView top = d.view(R.id.rv_top);
        waitRows(top, 3);
        assertEquals("夏粮收购工作全面启动", rowText(top, 0, R.id.tv_title));
        assertEquals("浏览数120", rowText(top, 0, R.id.tv_number));
        // The banner's first child is taken as its pager; the wait needs three pages.
        ViewPager banner = (ViewPager) ((ViewGroup) d.view(R.id.home_banner)).getChildAt(0);
        waitFor("the banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);

        // a headline: the detail loads its page, counts the view, and the list shows the new count
        row(top, 0).performClick();
        // openKept rather than d.follow, so the test can pause, stop and destroy the detail itself
        // below.
        ActivityController<?> detail = openKept(main);
        waitFor("the detail", () -> d.text(R.id.tv_title).equals("夏粮收购工作全面启动"));
        assertTrue(shadowOf((WebView) d.view(R.id.wv_content)).getLastLoadedUrl()
                .endsWith("/grainplat/news_detailforApp?id=1"));
        // The stored count for news 1 must reach 121, so the detail reported the view to the
        // server.
        waitFor("the view counted", () -> Json.num(news(1).get("viewcounts")) == 121);
        d.click(R.id.iv_back);
        detail.pause().stop().destroy();
        // After the detail is destroyed, the driver must act on the main screen again.
        d.current = main;
        // Needs both three rows and the new number, so the wait covers the reload after returning,
        // not just the old rows.
        waitFor("the new count", () -> top.getAdapter().getItemCount() == 3
                && "浏览数121".equals(rowText(top, 0, R.id.tv_number)));

        // a banner item: collect it, see it in my collections, uncollect it
        ((ViewGroup) banner).getChildAt(0).performClick();
        d.follow();
        waitFor("the banner news", () -> d.text(R.id.tv_title).equals("智慧粮库建设现场会召开"));
        assertEquals("收藏", d.text(R.id.tv_collect));
        d.click(R.id.tv_collect);
        waitFor("collected", () -> d.text(R.id.tv_collect).equals("取消收藏"));
        // Exactly one collect row for target 4, so the tap inserted once.
        assertEquals(1, d.server.store.where("collect", c -> Json.num(c.get("targetid")) == 4).size());

        d.current = main;
        d.click(R.id.ll_mine);
        d.click(R.id.tv_my_collection);
        d.follow();
        d.click(R.id.tv_3);
        RecyclerView collected = d.view(R.id.rv_collection);
        waitRows(collected, 1);
        assertEquals("智慧粮库建设现场会召开", rowText(collected, 0, R.id.tv_title));

        d.current = main;
        d.click(R.id.ll_home);
        ((ViewGroup) banner).getChildAt(0).performClick();
        d.follow();
        waitFor("shown as collected", () -> d.text(R.id.tv_collect).equals("取消收藏"));
        d.click(R.id.tv_collect);
        waitFor("uncollected", () -> d.text(R.id.tv_collect).equals("收藏"));
        // Uncollecting deletes the row: no collect row for target 4 remains.
        assertTrue(d.server.store.where("collect", c -> Json.num(c.get("targetid")) == 4).isEmpty());
    }

    @Test
    public void homeWeatherFollowsTheCity() throws Exception {
        d.login("farmer01", "farmer123");
        assertEquals("南京市", d.text(R.id.tv_city));
        waitFor("Nanjing's weather", () -> d.text(R.id.tv_weather).equals("24℃"));
        d.click(R.id.tv_city);
        // The latest alert dialog is the city picker; item 1 is the second city.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        // Lets the choice's handler run before the label is read.
        d.idle();
        assertEquals("无锡市", d.text(R.id.tv_city));
        waitFor("Wuxi's weather", () -> d.text(R.id.tv_weather).equals("25℃"));
    }

    @Test
    public void tickerShowsTheLatestPostsAndOpensOne() throws Exception {
        d.login("farmer01", "farmer123");
        final ViewGroup marquee = d.view(R.id.simpleMarqueeView);
        waitFor("the ticker", () -> marquee.getChildCount() == 3);
        assertEquals("* 金穗米业有限公司长粒香大米原粮出售", ((TextView) marquee.getChildAt(0)).getText().toString());
        assertEquals("* 王农户自家黄玉米出售", ((TextView) marquee.getChildAt(1)).getText().toString());
        assertEquals("* 金穗米业有限公司收购优质粳稻200吨", ((TextView) marquee.getChildAt(2)).getText().toString());

        // The index comes from the expected weather: "25℃" picks item 1, anything else item 0. The
        // first pass switches to the second city, and the second pass switches back.
        for (String weather : new String[]{"25℃", "24℃"}) {   // to Wuxi and back: one ticker load a switch
            d.click(R.id.tv_city);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(weather.equals("25℃") ? 1 : 0);
            waitFor("the weather " + weather, () -> d.text(R.id.tv_weather).equals(weather));
            // Thirty rounds of idle plus a 20 ms sleep, about 600 ms, so answers arriving after
            // the weather still get handled before the ticker is counted.
            for (int i = 0; i < 30; i++) {          // let every answer of the switch land
                d.idle();
                Thread.sleep(20);
            }
        }
        // Waits for at least three children, then asserts exactly three, so a doubled load fails
        // the test instead of hanging it.
        waitFor("Nanjing's ticker again", () -> marquee.getChildCount() >= 3);
        assertEquals(3, marquee.getChildCount());
        marquee.getChildAt(1).performClick();
        d.follow();
        waitFor("the post", () -> d.text(R.id.tv_details_name).equals("自家黄玉米出售"));
    }

    @Test
    public void customisedMenuIsStoredAndShownAndEachTileOpensItsScreen() throws Exception {
        d.login("farmer01", "farmer123");
        Activity main = d.current;
        AdapterView<?> grid = d.view(R.id.home_gridview);
        // 13 tiles: the twelve targets below plus the "其他" tile.
        waitFor("the menu", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 13);

        String[][] targets = {{"收购政策", "LiangShiTopActivity"}, {"质价标准", "LiangShiTopActivity"},
                {"库点导航", "ElectronicMapActivity"}, {"农业气象", "WeatherActivity"}, {"价格走势", "PriceTrendActivity"},
                {"卖粮预约", "SellActivity"}, {"烘干服务", "HongganServiceActivity"},
                {"产销衔接", "SupplyAndDemandActivity"}, {"订单种植", "PlantingOrdersActivity"},
                {"问卷调查", "MyQuestionActivity"}, {"价格测算", "PriceCalculateActivity"},
                {"粮情快讯", "MessageActivity"}};
        for (String[] t : targets) {
            tile(grid, t[0]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // intent its own tap started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertTrue(t[0], next.getComponent().getClassName().endsWith("." + t[1]));
        }

        tile(grid, "其他");
        d.follow();
        AdapterView<?> shown = d.view(R.id.selected_gridview);
        AdapterView<?> hidden = d.view(R.id.unselected_gridview);
        // With the starting menu, 12 tiles are shown and 1 is hidden.
        assertEquals(12, shown.getAdapter().getCount());
        assertEquals(1, hidden.getAdapter().getCount());
        tile(hidden, "企业黄页");                      // outside edit mode: the tile's own action
        d.waitForToast("暂无页面");
        // The first tap turns on edit mode, and the button's label becomes the save label.
        d.click(R.id.tv_edit_save);
        assertEquals("保存", d.text(R.id.tv_edit_save));
        tile(shown, "收购政策");                      // hide one
        tile(shown, "价格走势");                      // and another
        tile(hidden, "企业黄页");                     // show the hidden one
        // 12 shown, minus the two hidden tiles, plus the one revealed, gives 11.
        assertEquals(11, shown.getAdapter().getCount());
        d.click(R.id.tv_edit_save);
        d.waitForToast("修改成功");
        List<Map<String, Object>> stored = d.server.store.where("appmenus", r -> Json.num(r.get("userid")) == 1);
        // The stored list lacks ids 1 and 5 and ends with 13, the tile just revealed.
        assertEquals("2,3,4,6,7,8,9,10,11,12,13", stored.get(0).get("customes"));

        d.current = main;
        // 11 tiles plus "其他" make 12. The revealed tile sits at index 10, just before "其他" at 11.
        waitFor("the new home menu", () -> grid.getAdapter().getCount() == 12);
        List<String> tiles = labels(grid);
        assertFalse(tiles.contains("收购政策"));
        assertEquals("企业黄页", tiles.get(10));
        assertEquals("其他", tiles.get(11));
        tile(grid, "企业黄页");
        d.waitForToast("暂无页面");
    }

    @Test
    public void globalSearchFindsNewsDepotsAndFirmsAndKeepsSixWords() throws Exception {
        d.login("farmer01", "farmer123");
        d.click(R.id.ll_search);
        Activity search = d.follow();
        // With the box empty, the search gives a toast instead of a request.
        d.click(R.id.tv_search);                        // nothing typed
        d.waitForToast("请输入搜索内容");
        RecyclerView results = d.view(R.id.rv_search_result);

        search("小麦");
        waitFor("news found", () -> results.getAdapter().getItemCount() == 8);
        assertEquals("本周小麦价格小幅上涨", rowText(results, 0, R.id.tv_title));
        assertEquals("粮情快讯", rowText(results, 0, R.id.tv_type));
        row(results, 0).performClick();
        d.follow();
        assertEquals("本周小麦价格小幅上涨", d.text(R.id.tv_title));
        assertTrue(shadowOf((WebView) d.view(R.id.wv_content)).getLastLoadedUrl().endsWith("news_detailforApp?id=10"));
        // The stored count for news 10 must reach 34, so opening from search also counts the view.
        waitFor("the view counted", () -> Json.num(news(10).get("viewcounts")) == 34);

        d.current = search;
        // Two rows for this word; the depot is row 1 and opens GraintInfoActivity.
        search("玄武");                                   // a depot and a notice
        waitFor("the depot", () -> results.getAdapter().getItemCount() == 2);
        assertEquals("玄武粮库收购时间调整公告", rowText(results, 0, R.id.tv_title));
        assertEquals("粮库", rowText(results, 1, R.id.tv_type));
        row(results, 1).performClick();
        d.follow();
        assertEquals("com.solvino.activity.GraintInfoActivity", d.current.getClass().getName());
        waitFor("the depot page", () -> d.text(R.id.tv_name).contains("玄武粮库"));

        d.current = search;
        search("金穗");                                   // a firm
        waitFor("the firm", () -> results.getAdapter().getItemCount() == 1);
        assertEquals("企业", rowText(results, 0, R.id.tv_type));
        row(results, 0).performClick();
        d.follow();
        waitFor("the firm's page", () -> d.text(R.id.tv_name).equals("金穗米业有限公司"));

        d.current = search;
        // Three earlier words plus these four make seven searches, but the history below keeps
        // six.
        for (String word : new String[]{"稻谷", "玉米", "烘干", "气象"}) {
            search(word);
        }
        ViewGroup tags = d.view(R.id.tag_history);
        assertEquals(6, tags.getChildCount());
        // The stored set agrees with the tags shown: six words, the last one included.
        assertEquals(6, d.app.getSharedPreferences("search_history", 0).getStringSet("search_set", null).size());
        assertTrue(d.app.getSharedPreferences("search_history", 0).getStringSet("search_set", null).contains("气象"));

        d.open(new Intent(d.app, com.solvino.rebuildthird.activity.SearchActivity.class));   // opened again: the stored words
        search("花生");
        // Reads the preferences file from disk, so the new word must be written out, not only held
        // in memory.
        String stored = new String(java.nio.file.Files.readAllBytes(new java.io.File(d.app.getDataDir(), "shared_prefs/search_history.xml").toPath()), "UTF-8");
        assertTrue(stored, stored.contains("花生"));

        search("小麦");
        RecyclerView shown = d.view(R.id.rv_search_result);
        waitRows(shown, 8);
        // Makes the search endpoint throw, so the next search fails.
        d.server.on("appMenu_appFindAll", r -> { throw new IllegalStateException("no network"); });
        search("稻谷");                                   // a failed search: the user is told, and the old rows go
        d.waitForToast("网络连接失败，请稍后重试！");
        // After the failure, a scroll must not leave the refresh spinner running.
        shown.scrollBy(0, 2000);
        waitFor("the spinner ended", () -> !((com.scwang.smartrefresh.layout.SmartRefreshLayout) d.view(R.id.smart_refresh)).isRefreshing());
    }

    @Test
    public void policyStandardsAndHeadlineTabsListSearchAndCollect() throws Exception {
        d.login("farmer01", "farmer123");
        tile(d.view(R.id.home_gridview), "收购政策");
        d.follow();
        RecyclerView list = d.view(R.id.rv_top);
        waitRows(list, 2);
        assertEquals("2024年小麦最低收购价执行预案", rowText(list, 0, R.id.tv_title));
        // Each entry: tab number, then the expected first and second titles. Tab 3 is not checked.
        String[][] tabs = {{"1", "全省小麦收购进度过半", "南京市启动政策性收购"}, {"2", "本周小麦价格小幅上涨", "稻谷库存充足市场平稳"},
                {"4", "小麦质量等级标准解读", "稻谷水分杂质扣量办法"}};
        int[] ids = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4};
        for (String[] t : tabs) {
            // The tab number is 1-based; the ids array is 0-based.
            d.click(ids[Integer.parseInt(t[0]) - 1]);
            // The count alone is not enough, because the previous tab also has two rows; the first
            // title must change as well.
            waitFor("tab " + t[0], () -> list.getAdapter().getItemCount() == 2 && t[1].equals(rowText(list, 0, R.id.tv_title)));
            assertEquals(t[2], rowText(list, 1, R.id.tv_title));
        }
        d.click(R.id.tv_1);
        waitFor("tab 1", () -> list.getAdapter().getItemCount() == 2);
        // Searches inside tab 1; only one of its two rows matches.
        d.type(R.id.et_search, "南京");
        d.click(R.id.tv_search);
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1 && "南京市启动政策性收购".equals(rowText(list, 0, R.id.tv_title)));

        assertEquals("收藏", rowText(list, 0, R.id.tv_attention));
        // Clicks the row's own collect button, not the row itself.
        row(list, 0).findViewById(R.id.tv_attention).performClick();
        waitFor("collected", () -> list.getAdapter().getItemCount() == 1 && "取消收藏".equals(rowText(list, 0, R.id.tv_attention)));
        // One collect row for target 8, the searched item.
        assertEquals(1, d.server.store.where("collect", c -> Json.num(c.get("targetid")) == 8).size());
        row(list, 0).performClick();
        d.follow();
        waitFor("the detail", () -> d.text(R.id.tv_title).equals("南京市启动政策性收购"));
        assertEquals("取消收藏", d.text(R.id.tv_collect));
    }

    @Test
    public void largeFontIsStoredAndTheAppRestartsWithIt() throws Exception {
        d.login("farmer01", "farmer123");
        d.click(R.id.tv_more);
        d.follow();
        // The settings screen starts at the normal font scale, 1.0.
        assertEquals(1.0f, d.current.getResources().getConfiguration().fontScale, 0.001f);
        d.click(R.id.switch_size);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.waitForToast("修改成功，为您重新打开软件");
        // The choice is kept both locally ("1") and on user 1's server row.
        assertEquals("1", d.app.getSharedPreferences("user", 0).getString("isbig", ""));
        assertEquals(1, Json.num(d.server.store.byId("users", 1L).get("isbig")), 0);
        // Two follows: first the welcome screen, then the main screen it logs into.
        d.follow();                                     // the restart: WelcomeActivity, auto-login
        assertEquals("com.solvino.activity.WelcomeActivity", d.current.getClass().getName());
        Activity main = d.follow();
        d.awaitUpdateOffer();                           // the new main screen offers the update again
        assertEquals("com.solvino.rebuildthird.activity.MainActivity", d.current.getClass().getName());
        d.click(R.id.ll_search);
        d.follow();
        // A screen opened after the restart runs at scale 1.5.
        assertEquals(1.5f, d.current.getResources().getConfiguration().fontScale, 0.001f);

        d.current = main;                               // the same screen again: large font off
        d.click(R.id.tv_more);
        d.follow();
        d.click(R.id.switch_size);
        ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Clears earlier toasts; the same text appeared on the first switch and would satisfy the
        // wait at once.
        org.robolectric.shadows.ShadowToast.reset();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.waitForToast("修改成功，为您重新打开软件");
        // Turning it off stores "2", not an empty value, both locally and on the server.
        assertEquals("2", d.app.getSharedPreferences("user", 0).getString("isbig", ""));
        assertEquals(2, Json.num(d.server.store.byId("users", 1L).get("isbig")), 0);
        d.follow();                                     // the restart
        d.follow();
        d.click(R.id.ll_search);
        d.follow();
        assertEquals(1.0f, d.current.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void weatherNewsTellsWarningsApartAndTheDetailCountsAndCollects() throws Exception {
        d.login("farmer01", "farmer123");
        tile(d.view(R.id.home_gridview), "农业气象");
        Activity weather = d.follow();
        RecyclerView list = d.view(R.id.rv_weather);
        waitRows(list, 3);
        // Row labels follow each item's kind: a warning row reads differently from a general row.
        assertEquals("一般气象", rowText(list, 0, R.id.tv_attention));
        assertEquals("灾害预警", rowText(list, 1, R.id.tv_attention));
        assertEquals("强对流天气预警", rowText(list, 1, R.id.tv_title));
        assertEquals("一般气象", rowText(list, 2, R.id.tv_attention));
        row(list, 1).performClick();
        d.follow();
        waitFor("the detail", () -> d.text(R.id.tv_header).equals("强对流天气预警"));
        assertTrue(shadowOf((WebView) d.view(R.id.wv_content)).getLastLoadedUrl().endsWith("news_detailforApp?id=21"));
        // The stored count for news 21 must reach 26 after the detail opens.
        waitFor("the view counted", () -> Json.num(news(21).get("viewcounts")) == 26);
        d.click(R.id.tv_collect);
        waitFor("collected", () -> d.text(R.id.tv_collect).equals("取消收藏"));
        assertEquals(1, d.server.store.where("collect", c -> Json.num(c.get("targetid")) == 21).size());

        d.current = weather;                            // a searched row opens its own article
        d.type(R.id.et_search, "储存");
        d.click(R.id.tv_search);
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        d.follow();
        waitFor("the searched item", () -> d.text(R.id.tv_header).equals("梅雨季节粮食储存提示"));

        // The box is changed but not searched, so the list stays filtered to one row, and row 0 is
        // still the searched item.
        d.current = weather;                            // the box edited, not searched: the row shown opens
        d.type(R.id.et_search, "预警");
        row(list, 0).performClick();
        d.follow();
        // Waits for any header, then checks it is the filtered row's title.
        waitFor("the row shown", () -> d.text(R.id.tv_header).length() > 0);
        assertEquals("梅雨季节粮食储存提示", d.text(R.id.tv_header));
    }

    @Test
    public void newsFlashPagesRefreshesAndOpensTheContent() throws Exception {
        d.login("farmer01", "farmer123");
        Activity main = d.current;
        tile(d.view(R.id.home_gridview), "粮情快讯");
        // Kept, so the test can later restart the list screen through its lifecycle.
        ActivityController<?> flash = openKept(main);
        assertEquals("粮情快讯", d.text(R.id.tv_title));
        ListView lv = d.view(R.id.lv_refresh);
        // Pages of ten: 10, then 20, then 21 rows; a fourth load finds nothing and gives a toast.
        waitFor("page 1", () -> flashRows(lv) == 10);
        loadMore(lv);
        waitFor("page 2", () -> flashRows(lv) == 20);
        loadMore(lv);
        waitFor("page 3", () -> flashRows(lv) == 21);
        loadMore(lv);
        d.waitForToast("暂无更多信息！");

        // A new flash item added to the store after the list has loaded.
        Map<String, Object> added = Json.obj("type", 13L, "typeid", 13L, "typename", "粮情快讯", "subject", "早稻开秤价格公布",
                "content", "<p>早稻开秤</p>", "uptimestr", "2024-06-07 08:00:00", "spflag", 1L, "noticestatus", 1L,
                "isup", 0L, "viewcounts", 0L);
        d.server.store.insert("news", added);
        pullDown(lv);
        // A pull from the top reloads and shows 21 + 1 = 22 rows.
        waitFor("the refresh", () -> flashRows(lv) == 22);
        int pos = -1;
        // Index i + 1, because position 0 of the header-wrapped adapter is the header row; pos
        // keeps the adapter position.
        for (int i = 0; i < flashRows(lv); i++) {
            if ("早稻开秤价格公布".equals(((TextView) lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.tv_title)).getText().toString())) {
                pos = i + 1;
            }
        }
        assertTrue(pos > 0);
        // Clicks at that adapter position; pos serves as the row id too.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        d.follow();
        assertEquals("早稻开秤价格公布", d.text(R.id.tv_bt));
        // The inserted item's count must go from 0 to 1.
        waitFor("the view counted", () -> Json.num(added.get("viewcounts")) == 1);

        // Drives the kept screen through a stop and a restart; the list must start again with 10
        // rows.
        d.current = flash.pause().stop().restart().resume().get();  // back: the list starts again at page 1
        waitFor("page 1 again", () -> flashRows(lv) == 10);
        loadMore(lv);
        waitFor("page 2 again", () -> flashRows(lv) == 20);
    }

    @Test
    public void newsFlashForStandardsFiltersByItsCategory() throws Exception {
        d.login("farmer01", "farmer123");
        d.open(new Intent(d.app, MessageActivity.class).putExtra("title", "质价标准"));
        ListView lv = d.view(R.id.lv_refresh);
        // Opened with this title, the screen lists only the two standard items.
        waitFor("the standards", () -> flashRows(lv) == 2);
        assertEquals("小麦质量等级标准解读", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void newsDetailStepsThroughItsListCountingEachView() throws Exception {
        d.login("farmer01", "farmer123");
        RecyclerView top = d.view(R.id.rv_top);
        waitRows(top, 3);
        row(top, 1).performClick();
        d.follow();
        waitFor("the second headline", () -> d.text(R.id.tv_title).equals("粮食最低收购价政策继续执行"));
        // The second headline shows both neighbours' titles.
        assertEquals("上一页：夏粮收购工作全面启动", d.text(R.id.tv_last));
        assertEquals("下一页：订单种植助农增收", d.text(R.id.tv_next));
        d.click(R.id.tv_next);                          // the last one: no next
        assertEquals("订单种植助农增收", d.text(R.id.tv_title));
        assertEquals(View.GONE, d.view(R.id.tv_next).getVisibility());
        assertTrue(shadowOf((WebView) d.view(R.id.wv_content)).getLastLoadedUrl().endsWith("news_detailforApp?id=3"));
        d.click(R.id.tv_last);
        d.click(R.id.tv_last);                          // the first one: no previous
        assertEquals("夏粮收购工作全面启动", d.text(R.id.tv_title));
        assertEquals(View.GONE, d.view(R.id.tv_last).getVisibility());
        // Each of the three headlines opened counts once: 121, 88 and 41.
        waitFor("each view counted", () -> Json.num(news(1).get("viewcounts")) == 121
                && Json.num(news(2).get("viewcounts")) == 88 && Json.num(news(3).get("viewcounts")) == 41);
        d.click(R.id.tv_collect);                       // collected, then next and back: still collected
        waitFor("collected", () -> d.text(R.id.tv_collect).equals("取消收藏"));
        d.click(R.id.tv_next);
        d.click(R.id.tv_last);
        // Paging away and back keeps the collected state.
        assertEquals("取消收藏", d.text(R.id.tv_collect));
    }

    @Test
    public void headlinesAreTheCitysOwnAndATapOpensTheTappedOne() throws Exception {
        // A headline with city id 64, inserted before login, so it is in the store from the start.
        d.server.store.insert("news", Json.obj("type", 100L, "typeid", 100L, "typename", "头条", "subject", "无锡市夏粮开秤",
                "content", "无锡市各库点开秤收购。", "uptimestr", "2024-06-04 12:00:00", "viewcounts", 5L, "cityid", 64L));
        d.login("farmer01", "farmer123");
        Activity main = d.current;
        RecyclerView top = d.view(R.id.rv_top);
        // Three rows, so the headline for the other city is left out.
        waitRows(top, 3);                               // Nanjing's: the Wuxi headline is not listed
        row(top, 1).performClick();
        d.follow();
        waitFor("the tapped headline", () -> d.text(R.id.tv_title).equals("粮食最低收购价政策继续执行"));
        d.current = main;
        // Waits again, because returning from the detail reloads the list.
        waitRows(top, 3);                               // the detail's open reloads the list
        d.click(R.id.tv_city);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The other city's list has four rows, and the inserted headline is row 1.
        waitFor("Wuxi's headlines", () -> top.getAdapter().getItemCount() == 4
                && "无锡市夏粮开秤".equals(rowText(top, 1, R.id.tv_title)));
        // The tap must open the tapped row, not a row from the earlier list.
        row(top, 1).performClick();
        d.follow();
        waitFor("the Wuxi headline", () -> d.text(R.id.tv_title).equals("无锡市夏粮开秤"));
    }

    @Test
    public void fontSwitchKeepsTheOldSizeWhenDeclinedOrRefused() throws Exception {
        // Enters as a visitor, with no account.
        d.toLogin();
        d.click(R.id.btn_visitor);
        d.follow();
        d.awaitUpdateOffer();
        d.click(R.id.tv_more);
        d.follow();
        Switch size = d.view(R.id.switch_size);
        d.click(R.id.switch_size);                      // declined: back off, nothing sent
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        d.idle();
        assertFalse(size.isChecked());
        d.click(R.id.switch_size);                      // a visitor has no account: the stand-in refuses
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the switch back off", () -> !size.isChecked());
        // Nothing was stored and no restart was started.
        assertEquals("", d.app.getSharedPreferences("user", 0).getString("isbig", ""));
        assertEquals(null, shadowOf(d.current).getNextStartedActivity());
    }

    // --- helpers ---

    private void search(String word) throws Exception {
        // Waits for the previous search's refresh to end, so the new word's answer is not mixed
        // with the old one.
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = d.view(R.id.smart_refresh);
        waitFor("the last search done", () -> !refresh.isRefreshing());
        d.type(R.id.et_search, word);
        d.click(R.id.tv_search);
    }

    /**
     * With a header, ListView wraps its adapter in a HeaderViewListAdapter. Only the wrapped rows
     * are counted, and 0 is returned before any adapter is set.
     */
    private int flashRows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) a).getWrappedAdapter() != null
                ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : 0;
    }

    /** Lays the whole list out and stops scrolling at its end, as a fling to the bottom does. */
    private void loadMore(ListView lv) {
        // 20000 px tall, so every loaded row is laid out and the last one counts as visible.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 20000);
        ((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        d.idle();
    }

    /** Drags the list down from its top and lets go. */
    private void pullDown(ListView lv) {
        // Starts from the top row, where a downward drag can start a refresh.
        lv.setSelection(0);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        long t = android.os.SystemClock.uptimeMillis();
        // Presses at y 10 and drags to 300, then 700, then releases: a 690 px pull.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 700, 0));
        d.idle();
    }

    private Map<String, Object> news(long id) {
        return d.server.store.byId("news", id);
    }

    /** Opens the screen that the given one started, keeping its controller to drive its lifecycle. */
    private ActivityController<?> openKept(Activity from) throws Exception {
        // An array, so the lambda can hand the intent back out.
        Intent[] next = new Intent[1];
        // Polls until the given screen has started something.
        waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        // setup runs create, start and resume, with the started intent.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next[0]).setup();
        d.current = c.get();
        return c;
    }

    /** As AppDriver's wait, with more time for a busy machine. */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 30 s deadline. Each round drains the main looper with d.idle before checking, and the
        // test fails with the label if the time runs out.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            d.idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    private void waitRows(RecyclerView rv, int n) throws Exception {
        // Also waits for an adapter, since none is set before the first load.
        waitFor(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
    }

    private String rowText(RecyclerView rv, int pos, int id) {
        // Reads a row's field through row, which resolves the view at that position.
        return ((TextView) row(rv, pos).findViewById(id)).getText().toString();
    }

    /** The tiles' labels as their cells show them. */
    private List<String> labels(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        ListAdapter a = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each cell is built fresh with a null convert view, so the labels reflect the
            // adapter's current data.
            out.add(((TextView) a.getView(i, null, grid).findViewById(R.id.tv_text)).getText().toString());
        }
        return out;
    }

    /** Taps the tile with that label, once the grid shows it. */
    private void tile(AdapterView<?> grid, String label) throws Exception {
        // Waits until the label appears, since the menu can still be loading.
        waitFor("the tile " + label, () -> grid.getAdapter() != null && labels(grid).contains(label));
        int pos = labels(grid).indexOf(label);
        // Builds a fresh view for the click, and passes the position as both position and id.
        View v = ((ListAdapter) grid.getAdapter()).getView(pos, null, grid);
        grid.performItemClick(v, pos, pos);
        // Runs the work the click posted before the caller checks anything.
        d.idle();
    }
}
