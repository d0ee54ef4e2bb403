package com.solvino.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.stub.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 15-23: the home tab and what its menu opens, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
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
        ViewPager banner = (ViewPager) ((ViewGroup) d.view(R.id.home_banner)).getChildAt(0);
        waitFor("the banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);

        // a headline: the detail loads its page, counts the view, and the list shows the new count
        row(top, 0).performClick();
        ActivityController<?> detail = openKept(main);
        waitFor("the detail", () -> d.text(R.id.tv_title).equals("夏粮收购工作全面启动"));
        assertTrue(shadowOf((WebView) d.view(R.id.wv_content)).getLastLoadedUrl()
                .endsWith("/grainplat/news_detailforApp?id=1"));
        waitFor("the view counted", () -> Json.num(news(1).get("viewcounts")) == 121);
        d.click(R.id.iv_back);
        detail.pause().stop().destroy();
        d.current = main;
        waitFor("the new count", () -> top.getAdapter().getItemCount() == 3
                && "浏览数121".equals(rowText(top, 0, R.id.tv_number)));

        // a banner item: collect it, see it in my collections, uncollect it
        ((ViewGroup) banner).getChildAt(0).performClick();
        d.follow();
        waitFor("the banner news", () -> d.text(R.id.tv_title).equals("智慧粮库建设现场会召开"));
        assertEquals("收藏", d.text(R.id.tv_collect));
        d.click(R.id.tv_collect);
        waitFor("collected", () -> d.text(R.id.tv_collect).equals("取消收藏"));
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
        assertTrue(d.server.store.where("collect", c -> Json.num(c.get("targetid")) == 4).isEmpty());
    }

    @Test
    public void homeWeatherFollowsTheCity() throws Exception {
        d.login("farmer01", "farmer123");
        assertEquals("南京市", d.text(R.id.tv_city));
        waitFor("Nanjing's weather", () -> d.text(R.id.tv_weather).equals("24℃"));
        d.click(R.id.tv_city);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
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
        marquee.getChildAt(1).performClick();
        d.follow();
        waitFor("the post", () -> d.text(R.id.tv_details_name).equals("自家黄玉米出售"));
    }

    @Test
    public void customisedMenuIsStoredAndShownAndEachTileOpensItsScreen() throws Exception {
        d.login("farmer01", "farmer123");
        Activity main = d.current;
        AdapterView<?> grid = d.view(R.id.home_gridview);
        waitFor("the menu", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 13);

        String[][] targets = {{"收购政策", "LiangShiTopActivity"}, {"质价标准", "LiangShiTopActivity"},
                {"库点导航", "ElectronicMapActivity"}, {"农业气象", "WeatherActivity"}, {"价格走势", "PriceTrendActivity"},
                {"卖粮预约", "SellActivity"}, {"烘干服务", "HongganServiceActivity"},
                {"产销衔接", "SupplyAndDemandActivity"}, {"订单种植", "PlantingOrdersActivity"},
                {"问卷调查", "MyQuestionActivity"}, {"价格测算", "PriceCalculateActivity"},
                {"粮情快讯", "MessageActivity"}};
        for (String[] t : targets) {
            tile(grid, t[0]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertTrue(t[0], next.getComponent().getClassName().endsWith("." + t[1]));
        }

        tile(grid, "其他");
        d.follow();
        AdapterView<?> shown = d.view(R.id.selected_gridview);
        AdapterView<?> hidden = d.view(R.id.unselected_gridview);
        assertEquals(12, shown.getAdapter().getCount());
        assertEquals(1, hidden.getAdapter().getCount());
        tile(hidden, "企业黄页");                      // outside edit mode: the tile's own action
        d.waitForToast("暂无页面");
        d.click(R.id.tv_edit_save);
        assertEquals("保存", d.text(R.id.tv_edit_save));
        tile(shown, "收购政策");                      // hide one
        tile(shown, "价格走势");                      // and another
        tile(hidden, "企业黄页");                     // show the hidden one
        assertEquals(11, shown.getAdapter().getCount());
        d.click(R.id.tv_edit_save);
        d.waitForToast("修改成功");
        List<Map<String, Object>> stored = d.server.store.where("appmenus", r -> Json.num(r.get("userid")) == 1);
        assertEquals("2,3,4,6,7,8,9,10,11,12,13", stored.get(0).get("customes"));

        d.current = main;
        waitFor("the new home menu", () -> grid.getAdapter().getCount() == 12);
        List<String> tiles = labels(grid);
        assertFalse(tiles.contains("收购政策"));
        assertEquals("企业黄页", tiles.get(10));
        assertEquals("其他", tiles.get(11));
        tile(grid, "企业黄页");
        d.waitForToast("暂无页面");
    }

    // --- helpers ---

    private Map<String, Object> news(long id) {
        return d.server.store.byId("news", id);
    }

    /** Opens the screen that the given one started, keeping its controller to drive its lifecycle. */
    private ActivityController<?> openKept(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next[0]).setup();
        d.current = c.get();
        return c;
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        d.waitFor(what, condition);
    }

    private void waitRows(RecyclerView rv, int n) throws Exception {
        waitFor(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
    }

    /** Lays the list out tall enough for its rows and returns the row's view. */
    private View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, h);
        return h.itemView;
    }

    private String rowText(RecyclerView rv, int pos, int id) {
        return ((TextView) row(rv, pos).findViewById(id)).getText().toString();
    }

    /** The tiles' labels as their cells show them. */
    private List<String> labels(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        ListAdapter a = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(((TextView) a.getView(i, null, grid).findViewById(R.id.tv_text)).getText().toString());
        }
        return out;
    }

    /** Taps the tile with that label. */
    private void tile(AdapterView<?> grid, String label) {
        int pos = labels(grid).indexOf(label);
        assertTrue("no tile " + label, pos >= 0);
        View v = ((ListAdapter) grid.getAdapter()).getView(pos, null, grid);
        grid.performItemClick(v, pos, pos);
        d.idle();
    }
}
