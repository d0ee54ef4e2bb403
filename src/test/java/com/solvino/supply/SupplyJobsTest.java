/*
 * Tests the supply-and-demand screens end to end: log in, open the menu entry, then browse,
 * filter, search, follow, post and manage listings, checking both what the lists show and the rows
 * the test server stores. Tabs are fragments found by class simple name, and views are looked up
 * with own so that a tab's controls are not confused with views of the same id inside its
 * RecyclerView rows. Asynchronous work is awaited with waitFor on a visible result, or with
 * settle, which waits for the app's Retrofit calls to end and then idles the main thread. Dialogs
 * are found among Robolectric's shown dialogs, newest showing one first.
 */
package com.solvino.supply;

import static com.solvino.AppDriver.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.stub.Json;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Jobs 35-37: supply and demand, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupplyJobsTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Job 35: browse supply and demand, filter, search with hints, follow, the followers tab, the details. */
    @Test
    public void browseFilterFollowAndOpenDetails() throws Exception {
        // openSupply logs in and opens the supply-and-demand menu entry; the list then loads for
        // the account's city.
        openSupply("farmer01", "farmer123");
        View all = tab("AllFragment");
        RecyclerView rv = all.findViewById(R.id.rv_info);
        waitTitles(rv, "出售稻花香水稻20吨", "自家黄玉米出售", "长粒香大米原粮出售");   // supply in Nanjing, nearest first
        // Rows are read by position through row, so the list must already hold the three titles
        // waited for above.
        assertEquals("3.6公里", text(row(rv, 0), R.id.tv_distance));
        assertEquals("玉米黄玉米", text(row(rv, 1), R.id.tv_type));

        click(all, R.id.rl_latest_release);                                       // newest first
        waitTitles(rv, "长粒香大米原粮出售", "自家黄玉米出售", "出售稻花香水稻20吨");
        click(all, R.id.rl_personal);                                             // persons only
        waitTitles(rv, "自家黄玉米出售", "出售稻花香水稻20吨");
        click(all, R.id.rl_enterprise);                                           // firms only
        waitTitles(rv, "长粒香大米原粮出售");
        click(all, R.id.rl_all_by);
        waitTitles(rv, "长粒香大米原粮出售", "自家黄玉米出售", "出售稻花香水稻20吨");
        click(all, R.id.tv_demand);                                               // demand
        waitTitles(rv, "收购优质粳稻200吨", "玄武粮库长期收购黄玉米");

        click(all, R.id.iv_search);                                               // the search panel: publisher, storage, grain, region
        click(all, R.id.tv_type);
        // Each field opens a dialog whose list is found by its id; pick waits until the wanted
        // entry is in the adapter before clicking it.
        pick((ListView) dialog(R.id.lv_1).findViewById(R.id.lv_1), "粮库");
        assertEquals("粮库", text(all, R.id.tv_type));
        // Choosing the depot publisher type shows the storage-room row, which the next pick needs.
        assertEquals(View.VISIBLE, own(all, R.id.rl_cr).getVisibility());
        click(all, R.id.tv_status);
        pick((ListView) dialog(R.id.lv_select).findViewById(R.id.lv_select), "仓容紧张");
        click(all, R.id.tv_species);
        // The grain dialog has two levels: the first pick fills the second list, and the second
        // pick waits for that.
        final Dialog grains = dialog(R.id.lv_1);
        pick((ListView) grains.findViewById(R.id.lv_1), "玉米");
        pick((ListView) grains.findViewById(R.id.lv_2), "黄玉米");
        assertEquals("玉米黄玉米", text(all, R.id.tv_species));
        click(all, R.id.tv_address);
        // The region picker is a chain of list dialogs, one per level; each pickArea works on the
        // newest one.
        pickArea("江苏省");
        pickArea("南京市");
        pickArea("玄武区");
        assertEquals("江苏省南京市玄武区", text(all, R.id.tv_address));
        click(all, R.id.btn_search);
        // settle waits for the app's Retrofit calls to end first, so the empty list checked next
        // is this search's answer and not a state passed on the way.
        settle();
        waitTitles(rv);                                                           // the depot has room: none is tight
        click(all, R.id.iv_search);
        click(all, R.id.tv_status);
        pick((ListView) dialog(R.id.lv_select).findViewById(R.id.lv_select), "仓容充足");
        click(all, R.id.btn_search);
        waitTitles(rv, "玄武粮库长期收购黄玉米");
        search(all, "");                                                          // nothing picked: the old conditions are gone too
        waitTitles(rv, "收购优质粳稻200吨", "玄武粮库长期收购黄玉米");
        click(all, R.id.tv_clear_all);
        waitTitles(rv, "收购优质粳稻200吨", "玄武粮库长期收购黄玉米");

        click(all, R.id.tv_supply);                                               // search twice; the hints are my searches
        waitTitles(rv, "长粒香大米原粮出售", "自家黄玉米出售", "出售稻花香水稻20吨");
        search(all, "大米");
        waitTitles(rv, "长粒香大米原粮出售");
        search(all, "玉米");
        waitTitles(rv, "自家黄玉米出售");
        // Hints are the account's own searches, newest first; after two searches the third hint
        // stays hidden.
        assertEquals("玉米", text(all, R.id.tv_help_1));
        assertEquals("大米", text(all, R.id.tv_help_2));
        assertEquals(View.GONE, own(all, R.id.tv_help_3).getVisibility());
        click(all, R.id.tv_help_2);
        // Tapping a hint puts its word into the search field, whose id is et_price.
        assertEquals("大米", text(all, R.id.et_price));
        click(all, R.id.tv_clear_all);
        waitTitles(rv, "长粒香大米原粮出售", "自家黄玉米出售", "出售稻花香水稻20吨");
        click(all, R.id.iv_search);                                               // a hot word
        ((TextView) own(all, R.id.et_price)).setText("");
        click(all, R.id.tv_hot_1);
        click(all, R.id.btn_search);
        waitTitles(rv, "长粒香大米原粮出售", "出售稻花香水稻20吨");
        // A second tap on the same hot word takes it off again, and the full list comes back.
        click(all, R.id.tv_hot_1);
        click(all, R.id.btn_search);
        waitTitles(rv, "长粒香大米原粮出售", "自家黄玉米出售", "出售稻花香水稻20吨");
        click(all, R.id.ll_city);                                                 // another city
        pickArea("无锡市");
        // Switching city reloads the list for that city; switching back restores the three posts
        // from the first city.
        waitTitles(rv, "合作社黄大豆出售");
        click(all, R.id.ll_city);
        pickArea("南京市");
        waitTitles(rv, "长粒香大米原粮出售", "自家黄玉米出售", "出售稻花香水稻20吨");

        row(rv, 2).findViewById(R.id.tv_attention).performClick();               // my own post
        d.waitForToast("不能关注自己哦！");
        row(rv, 1).findViewById(R.id.tv_attention).performClick();               // follow 王农户
        // The wait also requires three rows, so the label is read from the reloaded list and not
        // from a half-filled one.
        d.waitFor("followed", () -> rv.getAdapter().getItemCount() == 3 && "已收藏".equals(text(row(rv, 1), R.id.tv_attention)));
        // follows counts follow records in the server store from user 1 to user 9: one after
        // following, none after unfollowing.
        assertEquals(1, follows("1", "9"));
        row(rv, 1).findViewById(R.id.tv_attention).performClick();               // and unfollow
        d.waitFor("unfollowed", () -> rv.getAdapter().getItemCount() == 3 && "收藏".equals(text(row(rv, 1), R.id.tv_attention)));
        assertEquals(0, follows("1", "9"));
        click(all, R.id.tv_demand);
        waitTitles(rv, "收购优质粳稻200吨", "玄武粮库长期收购黄玉米");
        row(rv, 1).findViewById(R.id.tv_attention).performClick();               // follow the depot
        d.waitFor("followed", () -> rv.getAdapter().getItemCount() == 2 && "已收藏".equals(text(row(rv, 1), R.id.tv_attention)));

        d.click(R.id.ll_attention);                                               // whom I follow, who follows me
        View att = tab("AttentionFragment");
        RecyclerView arv = att.findViewById(R.id.rv_info);
        // The following tab first lists whom the account follows; its demand switch below lists
        // who follows the account.
        d.waitFor("whom I follow", () -> arv.getAdapter().getItemCount() == 2);
        assertEquals("玄武粮库", text(row(arv, 0), R.id.tv_name));
        assertEquals("粮库", text(row(arv, 0), R.id.tv_type));
        assertEquals("金穗米业有限公司", text(row(arv, 1), R.id.tv_name));
        assertEquals("加工企业", text(row(arv, 1), R.id.tv_type));
        click(att, R.id.tv_demand);
        d.waitFor("who follows me", () -> arv.getAdapter().getItemCount() == 1);
        assertEquals("金穗米业有限公司", text(row(arv, 0), R.id.tv_name));
        click(att, R.id.tv_supply);
        d.waitFor("whom I follow", () -> arv.getAdapter().getItemCount() == 2);
        row(arv, 0).performClick();                                               // a depot opens its page
        // started takes the intent without opening the screen, so the test stays on the following
        // tab.
        assertEquals("com.solvino.activity.GraintInfoActivity", started().getComponent().getClassName());

        // Back on the first tab the demand filter chosen earlier still holds, so row 1 is the
        // depot's post.
        d.click(R.id.ll_own);
        row(rv, 1).performClick();                                                // the depot's post
        d.follow();
        d.waitFor("the details", () -> "玄武粮库长期收购黄玉米".equals(d.text(R.id.tv_details_name)));
        assertEquals("需", d.text(R.id.tv_status));
        assertEquals("玉米黄玉米", d.text(R.id.tv_type));
        assertEquals("500吨", d.text(R.id.tv_number));
        assertEquals("1.12元/斤", d.text(R.id.tv_price));
        assertEquals("2030-11-30", d.text(R.id.tv_play_time));
        assertEquals("李库管", d.text(R.id.tv_person_name));
        assertEquals("库点", d.text(R.id.tv_person_type));
        assertEquals("粮库路1号", d.text(R.id.tv_address));
        assertEquals(View.VISIBLE, d.view(R.id.tv_details).getVisibility());
        d.click(R.id.iv_phone);
        // The phone button starts ACTION_CALL with a tel: URI of the poster's number; the intent
        // is checked, not run.
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        d.click(R.id.iv_navigation);
        assertEquals("com.solvino.route.BNDemoGuideActivity", started().getComponent().getClassName());
        d.click(R.id.tv_report);
        Intent report = started();
        assertEquals("com.solvino.rebuild.activity.ReportActivity", report.getComponent().getClassName());
        assertEquals("GX", report.getStringExtra("type"));
        Activity details = d.current;
        d.click(R.id.tv_details);
        d.follow();
        d.waitFor("the depot page", () -> "玄武粮库".equals(d.text(R.id.tv_name)));
        // follow moved d.current to the depot page; pointing it back at the details screen
        // continues there without pressing back.
        d.current = details;                                                      // back: leave a message
        d.click(R.id.tv_contact);
        Intent message = started();
        assertEquals("com.solvino.rebuild.activity.MessageBoardActivity", message.getComponent().getClassName());
        assertEquals("李库管", message.getStringExtra("name"));
        assertEquals("2", message.getStringExtra("id"));
        // Starting the message board also finishes the details screen.
        assertTrue(details.isFinishing());
    }

    /** Job 36: post a supply listing with a photo from the Release tab, and a demand listing from my page. */
    @Test
    public void postListings() throws Exception {
        openSupply("farmer01", "farmer123");
        d.click(R.id.ll_release);
        Activity form = d.follow();
        assertEquals("供应信息发布", d.text(R.id.tv_title));
        assertEquals("13800000001", d.text(R.id.tv_phone));
        d.click(R.id.btn_release);
        // Each missing field gives its own toast, and the title is checked first.
        d.waitForToast("请输入标题！");
        d.type(R.id.et_title, "出售新粳稻30吨");
        d.click(R.id.tv_type);
        Dialog grains = dialog(R.id.lv_1);
        pick((ListView) grains.findViewById(R.id.lv_1), "稻谷");
        pick((ListView) grains.findViewById(R.id.lv_2), "粳稻");
        assertEquals("稻谷粳稻", d.text(R.id.tv_type));
        d.type(R.id.et_number, "30");
        d.type(R.id.et_price, "1.58");
        d.type(R.id.et_require, "水分14%以内");
        d.click(R.id.btn_release);
        d.waitForToast("请设置交货日期！");
        // day sets the delivery date through the date picker; the validity choice below counts
        // from it.
        day(R.id.tv_play_time, 2030, 11, 20);
        d.click(R.id.tv_end_time);                                                // valid for a month
        pickArea("一月");
        assertEquals("2030-12-21", d.text(R.id.tv_end_time));

        File photo = new File(d.app.getCacheDir(), "rice.png");
        ImageIO.write(new BufferedImage(80, 20, BufferedImage.TYPE_INT_RGB), "png", photo);   // 4:1, unlike the 3:2 error art
        d.click(R.id.iv_image);
        pickArea("从相册选择");
        // The album pick goes out as an activity for result; the test captures it and answers with
        // the photo's file URI as though a picture had been chosen.
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The form keeps the uploaded picture's path in mFilePath, read by reflection; releasing
        // only after it is filled makes the post carry the picture name.
        d.waitFor("the upload", () -> !"".equals(ReflectionHelpers.getField(form, "mFilePath")));
        d.click(R.id.btn_release);
        d.waitForToast("发布成功！");
        d.follow();                                                               // my listings
        View own = tab("OwnFragment");
        RecyclerView rv = own.findViewById(R.id.rv_info);
        assertEquals("我的供需一览", text(own, R.id.tv_title));
        // The new post comes first, followed by an older one shown with an expired status.
        waitTitles(rv, "出售新粳稻30吨", "春小麦余粮出售", "出售稻花香水稻20吨");
        assertEquals("已发布", text(row(rv, 0), R.id.tv_status));
        assertEquals("已过期", text(row(rv, 1), R.id.tv_status));
        // last is the newest row of the server's supplydemand table, the post just made.
        Map<String, Object> post = last("supplydemand");
        // Json.str turns a stored value into a string whatever its JSON type; the grain ids follow
        // from the two levels picked above.
        assertEquals("1", Json.str(post.get("gxtype")));
        assertEquals("1", Json.str(post.get("appgraintypeid")));
        assertEquals("101", Json.str(post.get("appgrainid")));
        assertEquals("1.58", post.get("gxprice"));
        assertEquals("30", post.get("gxamount"));
        assertEquals("水分14%以内", post.get("gxrequirement"));
        assertEquals("2030-11-20", post.get("gxdeliverday"));
        assertEquals("2030-12-21", post.get("gxvalidday"));
        // The stored file under the posted picture name must equal the PNG byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), d.server.store.file((String) post.get("gxpicturename1")));
        // The picture loads asynchronously; showsPhoto tells it from the placeholder by its 4:1
        // shape.
        d.waitFor("the picture", () -> showsPhoto(row(rv, 0)));

        click(own, R.id.ll_show_add);                                             // a demand, from my page
        d.follow();
        d.click(R.id.tv_change);
        assertEquals("需求信息发布", d.text(R.id.tv_title));
        d.type(R.id.et_title, "求购甜玉米");
        d.click(R.id.tv_type);
        grains = dialog(R.id.lv_1);
        pick((ListView) grains.findViewById(R.id.lv_1), "玉米");
        // The other-kind entry lets a custom grain name be typed in et_content and confirmed with
        // tv_ok; the server receives it as otappgrainname.
        pick((ListView) grains.findViewById(R.id.lv_2), "其他");
        ((TextView) grains.findViewById(R.id.et_content)).setText("甜玉米");
        grains.findViewById(R.id.tv_ok).performClick();
        assertEquals("玉米甜玉米", d.text(R.id.tv_type));
        d.type(R.id.et_number, "5");
        d.type(R.id.et_price, "2.2");
        d.type(R.id.et_require, "鲜食");
        day(R.id.tv_play_time, 2030, 7, 1);
        d.click(R.id.tv_end_time);
        pickArea("一周");
        d.click(R.id.btn_release);
        d.waitForToast("发布成功！");
        d.follow();
        own = tab("OwnFragment");
        RecyclerView mine = own.findViewById(R.id.rv_info);
        d.waitFor("my supply listings", () -> !titles(mine).isEmpty()); // one load at a time: the app appends each answer
        click(own, R.id.tv_demand);
        waitTitles(mine, "求购甜玉米");
        assertEquals("玉米甜玉米", text(row(mine, 0), R.id.tv_type));
        post = last("supplydemand");
        assertEquals("2", Json.str(post.get("gxtype")));
        assertEquals("甜玉米", post.get("otappgrainname"));
        assertEquals("2030-07-08", post.get("gxvalidday"));

        d.click(R.id.ll_own);                                                     // everyone's supply: mine is nearest
        View all = tab("AllFragment");
        RecyclerView everyone = all.findViewById(R.id.rv_info);
        // The new post is nearest, so it tops the four-row list of everyone's supply, and its
        // picture shows there too.
        d.waitFor("the new post", () -> titles(everyone).size() == 4 && "出售新粳稻30吨".equals(titles(everyone).get(0)));
        d.waitFor("its picture", () -> showsPhoto(row(everyone, 0)));
        d.click(R.id.ll_mine);                                                    // a pull and a new city, then leaving at once: no reload after
        ((SmartRefreshLayout) own(own, R.id.smart_refresh)).autoRefresh();
        click(own, R.id.ll_city);
        pickArea("无锡市");
        d.click(R.id.ll_own);
        // leave destroys the screen right after the pull and the city switch; anything still in
        // flight must then end without failing on the destroyed screen.
        leave();
    }

    /** Job 37: my listings (progress, delete, details), another user's listings, and matching a post. */
    @Test
    public void manageAndMatchMyListings() throws Exception {
        openSupply("farmer01", "farmer123");
        d.click(R.id.ll_mine);
        View own = tab("OwnFragment");
        RecyclerView rv = own.findViewById(R.id.rv_info);
        waitTitles(rv, "春小麦余粮出售", "出售稻花香水稻20吨");
        // Row 1 is the rice post, 30 percent done, shown in tv_sole.
        assertEquals("完成30%", text(row(rv, 1), R.id.tv_sole));

        // Tapping my own post opens the owner's dialog of actions; its progress entry opens a
        // second dialog holding a SeekBar.
        row(rv, 1).performClick();                                                // the owner's dialog: progress
        dialog(R.id.tv_progress).findViewById(R.id.tv_progress).performClick();
        Dialog progress = dialog(R.id.sb_progress);
        assertEquals("30%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        ((SeekBar) progress.findViewById(R.id.sb_progress)).setProgress(45);
        progress.findViewById(R.id.tv_ok).performClick();
        d.waitForToast("更新成功！");
        d.waitFor("45%", () -> rv.getAdapter().getItemCount() == 2 && "完成45%".equals(text(row(rv, 1), R.id.tv_sole)));
        assertEquals(45L, d.server.store.byId("supplydemand", 1L).get("gxpercentage"));
        row(rv, 1).performClick();                                                // all done
        dialog(R.id.tv_progress).findViewById(R.id.tv_progress).performClick();
        // The all-done entry sets 100 percent without the SeekBar.
        dialog(R.id.tv_all).findViewById(R.id.tv_all).performClick();
        d.waitFor("100%", () -> rv.getAdapter().getItemCount() == 2 && "完成100%".equals(text(row(rv, 1), R.id.tv_sole)));

        row(rv, 0).performClick();                                                // delete the expired one
        dialog(R.id.tv_delete).findViewById(R.id.tv_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        d.waitForToast("删除成功！");
        // A deleted post stays in my list, marked deleted; the store keeps the row with status 9
        // instead of removing it.
        d.waitFor("deleted", () -> rv.getAdapter().getItemCount() == 2 && "已删除".equals(text(row(rv, 0), R.id.tv_status)));
        assertEquals("9", Json.str(d.server.store.byId("supplydemand", 6L).get("gxstatue")));
        d.click(R.id.ll_own);                                                     // (hiding my page reloads it: let that land)
        settle();
        View all = tab("AllFragment");
        waitTitles((RecyclerView) all.findViewById(R.id.rv_info), "出售稻花香水稻20吨", "自家黄玉米出售", "长粒香大米原粮出售");
        click(all, R.id.tv_clear_all);                                            // clearing sorts newest first, and the sort shows it
        waitTitles((RecyclerView) all.findViewById(R.id.rv_info), "长粒香大米原粮出售", "自家黄玉米出售", "出售稻花香水稻20吨");
        // iv_selected_2 is the mark that the newest-first sort is chosen.
        assertEquals(View.VISIBLE, own(all, R.id.iv_selected_2).getVisibility());

        d.click(R.id.ll_mine);
        waitTitles(rv, "春小麦余粮出售", "出售稻花香水稻20吨");
        Activity list = d.current;
        // From my rice post the owner's dialog's match entry opens the match screen with the
        // post's name, type and price.
        row(rv, 1).performClick();                                                // match my rice against the demands
        dialog(R.id.tv_match).findViewById(R.id.tv_match).performClick();
        d.follow();
        assertEquals("出售稻花香水稻20吨", d.text(R.id.tv_name));
        assertEquals("稻谷稻花香", d.text(R.id.tv_type));
        assertEquals("1.60元/斤", d.text(R.id.tv_price));
        RecyclerView matches = d.view(R.id.rv_info);
        waitTitles(matches, "收购优质粳稻200吨", "玄武粮库长期收购黄玉米");           // same grain type and price first
        // Scores come from each row's status text. A gap above 20 keeps the order after the
        // keyword: for example, rice 90 and corn 60 become 90 and 80.
        int rice = score(matches, 0);
        int corn = score(matches, 1);
        assertTrue(rice > corn + 20);
        d.type(R.id.et_key, "玉米");                                              // a keyword adds 20 to the corn
        d.click(R.id.tv_rematch);
        // The wait needs both rows and the corn's exact new score, so a half-loaded list or an
        // unchanged score keeps it waiting.
        d.waitFor("the corn's new score", () -> matches.getAdapter().getItemCount() == 2 && score(matches, 1) == corn + 20);
        assertEquals(rice, score(matches, 0));
        d.click(R.id.tv_distance);
        assertNotNull(latest(android.support.v7.app.AlertDialog.class));
        // d.server.on replaces the server's answer for that endpoint; an empty JSON object carries
        // no rows.
        d.server.on("releaseGX_mateReleaseGX", req -> "{}");                     // an answer without rows: the old matches go
        d.click(R.id.tv_rematch);
        settle();
        // getChildCount counts laid-out rows, so zero means no earlier match is still on screen.
        assertEquals(0, matches.getChildCount());
        d.server.on("releaseGX_mateReleaseGX", req -> "down");                   // a pull-to-refresh whose request fails still ends
        SmartRefreshLayout pull = d.view(R.id.smart_refresh);
        pull.autoRefresh();
        d.waitFor("the refresh to end", () -> !pull.isRefreshing());
        // The one-element array lets the lambda count requests; leave destroys the screen right
        // after the pull starts, and no request may reach the server.
        int[] asked = {0};                                                        // a pull, then leaving at once: no request after
        d.server.on("releaseGX_mateReleaseGX", req -> { asked[0]++; return "down"; });
        pull.autoRefresh();
        leave();
        assertEquals(0, asked[0]);

        // Returns to the supply screen that was left to open the matches.
        d.current = list;                                                         // back: another user's listings, from whom I follow
        d.click(R.id.ll_attention);
        RecyclerView followed = tab("AttentionFragment").findViewById(R.id.rv_info);
        d.waitFor("whom I follow", () -> followed.getAdapter().getItemCount() == 1);
        row(followed, 0).performClick();
        // Opening a followed user's listings finishes the current supply screen and starts a new
        // one.
        assertTrue(list.isFinishing());
        d.follow();
        View theirs = tab("OwnFragment");
        RecyclerView posts = theirs.findViewById(R.id.rv_info);
        assertEquals("用户供需一览", text(theirs, R.id.tv_title));
        // On another user's page the add button is hidden and the title names that user's
        // listings.
        assertEquals(View.GONE, own(theirs, R.id.ll_show_add).getVisibility());
        waitTitles(posts, "长粒香大米原粮出售");
        assertEquals("金穗米业有限公司", text(row(posts, 0), R.id.tv_name));
        click(theirs, R.id.tv_demand);
        waitTitles(posts, "收购优质粳稻200吨");
        // With an empty answer, switching back to supply must clear the row shown before instead
        // of keeping it.
        d.server.on("releaseGX_findReleaseGX", req -> "{}");                     // an answer without rows: the old row goes
        click(theirs, R.id.tv_supply);
        settle();
        assertEquals(0, posts.getChildCount());
    }

    private static int score(RecyclerView rv, int pos) {
        // Strips the label from the status text, so 匹配度：85 gives 85; any other text makes parseInt
        // throw.
        return Integer.parseInt(text(row(rv, pos), R.id.tv_status).replace("匹配度：", ""));
    }

    /** Job 35's rules: a visitor browses but gets the login dialog for my listings, follows, posting, report and message. */
    @Test
    public void visitorOnlyBrowses() throws Exception {
        d.toLogin();
        d.click(R.id.btn_visitor);
        d.follow();
        d.awaitUpdateOffer();
        d.menu("产销衔接");
        View all = tab("AllFragment");
        RecyclerView rv = all.findViewById(R.id.rv_info);
        waitTitles(rv, "出售稻花香水稻20吨", "自家黄玉米出售", "长粒香大米原粮出售");
        // My listings, following and release each bring the login prompt instead of opening;
        // assertLoginDialog dismisses it every time.
        for (int id : new int[]{R.id.ll_mine, R.id.ll_attention, R.id.ll_release}) {
            d.click(id);
            assertLoginDialog();
        }
        // No screen started and only the first tab's fragment attached: none of the three clicks
        // got through.
        assertNull(shadowOf(d.current).getNextStartedActivity());
        assertEquals(1, ((FragmentActivity) d.current).getSupportFragmentManager().getFragments().size());
        // The number of follow records in the store must stay the same, and the row keeps its
        // unfollowed label.
        int follows = d.server.store.table("attents").size();
        row(rv, 1).findViewById(R.id.tv_attention).performClick();               // the stand-in refuses a visitor's follow
        settle();
        assertEquals(follows, d.server.store.table("attents").size());
        assertEquals("收藏", text(row(rv, 1), R.id.tv_attention));

        row(rv, 1).performClick();                                                // a farmer's post: no depot page
        d.follow();
        d.waitFor("the details", () -> "自家黄玉米出售".equals(d.text(R.id.tv_details_name)));
        assertEquals("普通农户", d.text(R.id.tv_person_type));
        // A farmer's post has no depot page, so its link is hidden.
        assertEquals(View.GONE, d.view(R.id.tv_details).getVisibility());
        d.click(R.id.tv_report);
        assertLoginDialog();
        d.click(R.id.tv_contact);
        assertLoginDialog();
        // Drains every started intent; only screens of the com.yanzhenjie.permission library may
        // appear, none for report or message.
        for (Intent i = shadowOf(d.current).getNextStartedActivity(); i != null; i = shadowOf(d.current).getNextStartedActivity()) {
            assertTrue(i.toString(), i.getComponent().getClassName().startsWith("com.yanzhenjie.permission."));   // only the navigation's permission ask
        }
        assertFalse(d.current.isFinishing());
    }

    /** Job 36's rules: each empty field's check in turn (the amount may be empty for drying), switching and leaving with input. */
    @Test
    public void releaseFormChecks() throws Exception {
        // A second farmer account, user 9 in the stored rows, posts here.
        openSupply("nonghu01", "nonghu123");
        d.click(R.id.ll_release);
        d.follow();
        d.type(R.id.et_title, "求购烘干");
        d.click(R.id.pull_reback_btn);                                            // leaving with input asks first
        press(DialogInterface.BUTTON_POSITIVE);                                   // 返回修改
        // The positive button returns to editing, so the form stays open.
        assertFalse(d.current.isFinishing());
        d.click(R.id.tv_change);                                                  // switching with input asks, then clears
        // Here the positive button keeps the supply form and its text; the negative one below
        // switches and clears.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("供应信息发布", d.text(R.id.tv_title));
        assertEquals("求购烘干", d.text(R.id.et_title));
        d.click(R.id.tv_change);
        press(DialogInterface.BUTTON_NEGATIVE);                                   // 确认切换
        assertEquals("需求信息发布", d.text(R.id.tv_title));
        assertEquals("", d.text(R.id.et_title));

        // release clears earlier toasts before each click, so each expected toast comes from that
        // click; the checks run title, grain, price, delivery date, validity and requirement in
        // turn.
        release("请输入标题！");
        d.type(R.id.et_title, "求购烘干服务");
        release("请选择品种！");
        d.click(R.id.tv_type);
        pick((ListView) dialog(R.id.lv_1).findViewById(R.id.lv_1), "烘干");
        assertEquals("烘干", d.text(R.id.tv_type));
        release("请输入价格！");                                                   // no amount needed for drying
        d.type(R.id.et_price, "80");
        release("请设置交货日期！");
        d.click(R.id.tv_end_time);
        // The end date cannot be chosen until the delivery date is set.
        d.waitForToast("请先选择开始日期!");
        day(R.id.tv_play_time, 2030, 10, 1);
        release("请设置有效日期！");
        d.click(R.id.tv_end_time);
        pickArea("一年");
        assertEquals("2031-10-01", d.text(R.id.tv_end_time));
        release("请输入要求！");
        d.type(R.id.et_require, "每天20吨");
        release("发布成功！");
        Map<String, Object> post = last("supplydemand");
        assertEquals("求购烘干服务", post.get("gxtitle"));
        assertEquals("2", Json.str(post.get("gxtype")));
        assertEquals("6", Json.str(post.get("appgraintypeid")));
        // The amount was never typed and is stored as an empty string.
        assertEquals("", post.get("gxamount"));
        assertEquals("9", Json.str(post.get("gxuserid")));
    }

    /** Job 37's rules: another user's page holds only the published posts and opens their details; a cancelled delete keeps the post. */
    @Test
    public void othersSeePublishedPostsOnly() throws Exception {
        // The firm account owns one published post, id 7 in the store.
        openSupply("firm01", "firm1234");
        d.click(R.id.ll_mine);
        View own = tab("OwnFragment");
        RecyclerView mine = own.findViewById(R.id.rv_info);
        waitTitles(mine, "长粒香大米原粮出售");
        row(mine, 0).performClick();
        dialog(R.id.tv_delete).findViewById(R.id.tv_delete).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);                                   // 取消
        // Cancelling the delete leaves the stored status at 0.
        assertEquals("0", Json.str(d.server.store.byId("supplydemand", 7L).get("gxstatue")));

        d.click(R.id.ll_attention);                                               // the farmer I follow: his expired post is not shown
        RecyclerView followed = tab("AttentionFragment").findViewById(R.id.rv_info);
        d.waitFor("whom I follow", () -> followed.getAdapter().getItemCount() == 1);
        assertEquals("张大户", text(row(followed, 0), R.id.tv_name));
        assertEquals("种粮大户", text(row(followed, 0), R.id.tv_type));
        row(followed, 0).performClick();
        d.follow();
        View theirs = tab("OwnFragment");
        RecyclerView posts = theirs.findViewById(R.id.rv_info);
        waitTitles(posts, "出售稻花香水稻20吨");
        row(posts, 0).performClick();                                             // not mine: the details, no owner's dialog
        d.follow();
        d.waitFor("the details", () -> "出售稻花香水稻20吨".equals(d.text(R.id.tv_details_name)));
        // The details of another user's post show its progress and keep the report link.
        assertEquals("完成30%", d.text(R.id.tv_progress));
        assertEquals(View.VISIBLE, d.view(R.id.tv_report).getVisibility());
    }

    private void release(String toast) throws Exception {
        // Clears earlier toasts so a toast with the same text from an earlier click cannot satisfy
        // the wait.
        ShadowToast.reset();
        d.click(R.id.btn_release);
        d.waitForToast(toast);
    }

    private void press(int which) {
        // Uses the newest showing support AlertDialog; if none is showing, latest returns null and
        // this throws.
        latest(android.support.v7.app.AlertDialog.class).getButton(which).performClick();
        d.idle();
    }

    private void assertLoginDialog() {
        Dialog login = latest(android.support.v7.app.AlertDialog.class);
        assertTrue(login.isShowing());
        assertEquals("您目前的身份是游客，无法继续本操作，注册后可以正常使用",
                ((TextView) login.findViewById(R.id.tv_content)).getText().toString());
        // Dismissing the prompt lets the next click start from a screen with no dialog on top.
        login.findViewById(R.id.tv_cancel).performClick();                        // 以后再说
        d.idle();
    }

    /** Whether the row shows the uploaded photo (by its shape; the rows without one keep the placeholder). */
    private static boolean showsPhoto(View row) {
        Drawable pic = ((ImageView) row.findViewById(R.id.iv_image)).getDrawable();
        // Worked numbers: the 80 by 20 photo passes because 80 > 3 × 20 = 60; a 3:2 placeholder
        // such as 30 by 20 fails, since 30 < 60.
        return pic instanceof BitmapDrawable && pic.getIntrinsicWidth() > 3 * pic.getIntrinsicHeight();
    }

    /** Leaves the current screen as back does (paused, stopped, destroyed), then lets what it left behind run. */
    private void leave() throws Exception {
        // Reads AppDriver's private list of opened controllers by reflection to find the one whose
        // activity is d.current, then takes it through pause, stop and destroy.
        for (ActivityController<?> c : ReflectionHelpers.<List<ActivityController<?>>>getField(d, "opened")) {
            if (c.get() == d.current) {
                c.pause().stop().destroy();
            }
        }
        // Advances the main looper's clock by two seconds so that work posted with a delay runs,
        // then waits for network answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    private void openSupply(String user, String pass) throws Exception {
        d.login(user, pass);
        d.menu("产销衔接");
    }

    private void day(int id, int y, int m, int dd) {
        d.click(id);
        DatePickerDialog picker = latest(DatePickerDialog.class);
        // DatePicker months are zero-based, so the month argument is shifted down by one: month 11
        // is passed as 10.
        picker.updateDate(y, m - 1, dd);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        d.idle();
    }

    private Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = d.server.store.table(table);
        // The newest stored row of the table; an empty table throws IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }

    /** Waits until no call of the app's Retrofit client is running, then delivers what it answered. */
    private void settle() throws Exception {
        // Reads the app's static Retrofit instance from DBManager by reflection, to reach the
        // OkHttp dispatcher behind it.
        Retrofit retrofit = ReflectionHelpers.getStaticField(DBManager.class, "retrofit");
        okhttp3.Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        // runningCallsCount counts only calls already executing, so a call not yet started does
        // not hold this wait back.
        d.waitFor("the answers", () -> calls.runningCallsCount() == 0);
        // Idling afterwards delivers the callbacks that the finished calls posted to the main
        // thread.
        d.idle();
    }

    private int follows(String me, String whom) {
        // Compares ids as strings via Json.str, so a number and a string id count alike.
        return d.server.store.where("attents", a -> me.equals(Json.str(a.get("userid")))
                && whom.equals(Json.str(a.get("gxuserid")))).size();
    }

    private void search(View all, String text) {
        // Opens the search panel, types the text into its field (id et_price) and runs the search;
        // an empty text searches with nothing set.
        click(all, R.id.iv_search);
        ((TextView) own(all, R.id.et_price)).setText(text);
        click(all, R.id.btn_search);
    }

    private void click(View root, int id) {
        // own returns null for an id outside the tab, so a wrong id ends in a
        // NullPointerException.
        own(root, id).performClick();
        d.idle();
    }

    /** The view with that id in a tab, outside its list's rows (which reuse some of the ids). */
    static View own(View root, int id) {
        if (root.getId() == id) {
            return root;
        }
        // Does not descend into a RecyclerView, so ids that rows reuse are never matched; the
        // search is depth first and returns the first hit.
        if (root instanceof ViewGroup && !(root instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = own(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The view of the supply and demand tab whose fragment class has that simple name. */
    private View tab(String name) {
        for (Fragment f : ((FragmentActivity) d.current).getSupportFragmentManager().getFragments()) {
            // Returns the first fragment with that simple name; its view is null if the fragment
            // has not created one yet.
            if (f.getClass().getSimpleName().equals(name)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + name);
    }

    private Intent started() {
        Intent i = shadowOf(d.current).getNextStartedActivity();
        assertNotNull("no screen started", i);
        return i;
    }

    private void waitTitles(RecyclerView rv, String... titles) throws Exception {
        List<String> want = Arrays.asList(titles);
        try {
            // Equality of the lists means order and count must both match; with no titles the wait
            // is for an empty list.
            d.waitFor("rows " + want, () -> want.equals(titles(rv)));
        } catch (AssertionError e) {
            // Rethrows with the titles actually shown, so a timeout message tells what the list
            // held.
            throw new AssertionError(e.getMessage() + " but " + titles(rv));
        }
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Stops at once while the adapter is null, giving an empty list.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(row(rv, i), R.id.tv_title));
        }
        return out;
    }

    /** Clicks the entry of a list (in a dialog) that shows the text, once the list holds it. */
    private void pick(ListView lv, String label) throws Exception {
        // The array lets the lambda hand out the found position; views are built from the adapter
        // because the dialog's list may not be laid out yet.
        int[] at = {-1};
        d.waitFor("entry " + label, () -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (shows(lv.getAdapter().getView(i, null, lv), label)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Clicks with the built view, its position and an id equal to the position: an entry at
        // index 2 goes out as performItemClick(view, 2, 2).
        lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], at[0]);
        d.idle();
    }

    /** Picks an entry of the newest list dialog (the address picker's levels, the city, option and photo lists). */
    private void pickArea(String name) throws Exception {
        // Waits until the newest showing framework AlertDialog exists and its list shows the name,
        // since each picker level opens only after the previous pick.
        d.waitFor("the list with " + name, () -> latest(android.app.AlertDialog.class) != null
                && shows(latest(android.app.AlertDialog.class).getListView(), name));
        pick(latest(android.app.AlertDialog.class).getListView(), name);
    }

    /** The newest showing dialog of that kind (a late dialog of the main screen may come up meanwhile). */
    private static <T extends Dialog> T latest(Class<T> kind) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return kind.cast(shown.get(i));
            }
        }
        // Null when no showing dialog is of that kind; callers that use the result directly then
        // throw.
        return null;
    }

    /** The newest showing dialog that holds a view with that id. */
    private static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        // The message names the raw numeric id.
        throw new AssertionError("no dialog with " + id);
    }
    static String text(View parent, int id) {
        // Uses own rather than findViewById, so a tab's header view wins over a row view of the
        // same id.
        return ((TextView) own(parent, id)).getText().toString();
    }

    static boolean shows(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // Also matches adapter items by their String.valueOf text, so a list of plain strings
        // matches before any row view exists.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> av = (AdapterView<?>) v;
            for (int i = 0; i < av.getAdapter().getCount(); i++) {
                if (label.equals(String.valueOf(av.getAdapter().getItem(i)))) {
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
