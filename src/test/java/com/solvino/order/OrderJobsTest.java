/*
 * Drives the app's planting-order screens end to end under Robolectric, one test per job. Each
 * test logs in as a seeded user and acts through the views the way a user would. setUp gives every
 * test a new AppDriver and a Steps helper over it, and tearDown stops that driver. Results are
 * checked on screen through view texts and row counts, and in the server's store, read by table
 * and filter. In the store, orders go 0 draft, 1 published, 3 cancelled, and contracts go 0 to
 * submit, 1 submitted, 2 confirmed, 3 cancelled.
 */
package com.solvino.order;

import static com.solvino.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.rebuild.fragment.order.ConsignFragment;
import com.solvino.rebuild.listener.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 38 to 41: planting orders, publishing one, taking it under a contract, tracing the contract. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Created anew before each test; its server's store holds the data every test reads and
     * checks.
     */
    private AppDriver d;
    /**
     * Must be built after d in setUp, since its constructor takes the driver.
     */
    private Steps s;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        s = new Steps(d);
    }

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passed or failed, so the driver is stopped either
        // way.
        d.stop();
    }

    /** Job 38: all, favourites and mine; favourite and unfavourite; the search filters; the details. */
    @Test
    public void browsesFiltersAndFavouritesPlantingOrders() throws Exception {
        d.login("farmer01", "farmer123");
        d.menu("订单种植");
        final RecyclerView rv = d.view(R.id.rv_info);
        // The all tab is expected to hold two orders, and the first already shows the unfavourite
        // label, so it starts as one of farmer01's favourites.
        s.rows(rv, 2);
        assertEquals("大豆种植合作", Steps.text(row(rv, 0), R.id.tv_name));
        assertEquals("补贴 300元/亩/年", Steps.text(row(rv, 0), R.id.tv_price));
        assertEquals("取消收藏", Steps.text(row(rv, 0), R.id.tv_attention));
        assertEquals("订单收购优质粳稻", Steps.text(row(rv, 1), R.id.tv_name));
        assertEquals("收藏", Steps.text(row(rv, 1), R.id.tv_attention));

        row(rv, 1).findViewById(R.id.tv_attention).performClick();
        // The click only starts the change and the label flips after the list reloads, so the test
        // polls for the new label and an unchanged count of two instead of asserting at once.
        d.waitFor("the favourite", new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 2 && "取消收藏".equals(Steps.text(row(rv, 1), R.id.tv_attention));
            }
        });
        // One favourite existed for the first row and one was just added, so user 1 should own 1 +
        // 1 = 2 favourite records.
        assertEquals(2, d.server.store.where("orderfavourites", f -> "1".equals(String.valueOf(f.get("userid")))).size());

        d.click(R.id.tv_collect);
        s.rows(rv, 2);
        // Unfavouriting inside the favourites tab must drop the row from that tab, taking it from
        // two rows to one.
        row(rv, 0).findViewById(R.id.tv_attention).performClick();  // unfavourite 大豆种植合作
        s.rows(rv, 1);
        assertEquals("订单收购优质粳稻", Steps.text(row(rv, 0), R.id.tv_name));

        d.click(R.id.tv_mine);
        s.rows(rv, 1);
        assertEquals("稻花香订单（草稿）", Steps.text(row(rv, 0), R.id.tv_name));
        assertEquals("草稿", Steps.text(row(rv, 0), R.id.tv_status));
        // The favourite toggle is hidden on the user's own orders, here the draft.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.tv_attention).getVisibility());

        d.click(R.id.tv_all);
        s.rows(rv, 2);
        d.click(R.id.iv_search);
        // Each picker opened from the search form is looked up as a dialog of its own, so the
        // search form is kept in a local to return to between pickers.
        View search = Steps.dialog();
        search.findViewById(R.id.tv_type).performClick();
        s.pick((ListView) Steps.dialog().findViewById(R.id.lv_1), "加工企业");
        search.findViewById(R.id.tv_species).performClick();
        View grain = Steps.dialog();
        s.pick((ListView) grain.findViewById(R.id.lv_1), "稻谷");
        // The grain picker takes a choice at both levels before its OK button confirms it.
        s.pick((ListView) grain.findViewById(R.id.lv_2), "粳稻");
        grain.findViewById(R.id.tv_ok).performClick();
        search.findViewById(R.id.tv_address).performClick();
        s.choose("江苏省");
        s.choose("南京市");
        s.choose("建邺区");
        // The three address levels are joined with no separator in the field.
        assertEquals("江苏省南京市建邺区", Steps.text(search, R.id.tv_address));
        ((android.widget.EditText) search.findViewById(R.id.et_low_price)).setText("1.5");
        ((android.widget.EditText) search.findViewById(R.id.et_high_price)).setText("1.8");
        ((android.widget.EditText) search.findViewById(R.id.et_require)).setText("统一供种");
        // Type, variety, place, a price range of 1.5 to 1.8 and a requirement together leave only
        // the order priced at 1.70.
        search.findViewById(R.id.btn_search).performClick();
        s.rows(rv, 1);
        assertEquals("订单收购优质粳稻", Steps.text(row(rv, 0), R.id.tv_name));

        row(rv, 0).performClick();
        // Called after each click that opens a new screen, before that screen's views are read.
        d.follow();
        // The details fill in after the screen opens, so the name is awaited before the other
        // fields are asserted.
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_name, "订单收购优质粳稻");
        assertEquals("金穗米业有限公司", d.text(R.id.tv_person_name));
        assertEquals("求购 1.70元/斤", d.text(R.id.tv_price));
        assertEquals("500亩", d.text(R.id.tv_area));
        assertEquals("江苏省南京市建邺区", d.text(R.id.tv_location));
        assertEquals("我的委托", d.text(R.id.tv_status));   // the seeded contract 1 on this order
        assertEquals("1", d.text(R.id.tv_number_2));
    }

    /** Job 39: a draft saved and reopened, the code's check of an empty title, publish with pictures, edit, delete. */
    @Test
    public void publishesEditsAndDeletesAnOrder() throws Exception {
        // The main screen is kept so the test can return to it once the release screen has closed.
        Activity main = d.login("coop01", "coop1234");
        d.click(R.id.ll_release);
        // The release button shows a popup window rather than a dialog, so its content comes from
        // Robolectric's record of the latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.ll_order).performClick();
        d.follow();
        assertEquals("订单发布", d.text(R.id.tv_title));
        d.type(R.id.et_title, "优质小麦订单");
        d.type(R.id.et_area, "60");
        // Backing out of a filled form asks whether to save; answering yes stores it as a draft
        // with status 0.
        d.click(R.id.pull_reback_btn);
        s.clickText(Steps.dialog(), "是");
        d.waitForToast("保存成功！");
        final Map<String, Object> draft = d.server.store.where("plantorders",
                o -> "优质小麦订单".equals(o.get("ordertitle"))).get(0);
        assertEquals("0", String.valueOf(draft.get("orderstatus")));

        d.current = main;                               // the release screen has closed
        d.menu("订单种植");
        Activity list = d.current;
        // With a draft stored, the add button opens the form already filled from it, which the
        // awaited title and the area of 60 prove.
        d.click(R.id.iv_add);
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.et_title, "优质小麦订单");
        assertEquals("60", d.text(R.id.et_area));
        // Publishing with an empty title must be refused with a toast.
        d.type(R.id.et_title, "");
        d.click(R.id.btn_release);
        d.waitForToast("请输入标题！");

        d.type(R.id.et_title, "优质小麦订单收购");
        d.click(R.id.tv_type);
        View grain = Steps.dialog();
        s.pick((ListView) grain.findViewById(R.id.lv_1), "小麦");
        s.pick((ListView) grain.findViewById(R.id.lv_2), "冬小麦");
        grain.findViewById(R.id.tv_ok).performClick();
        // Chooses the second price option; its amount reaches orderprice2 and shows on the details
        // as a subsidy per mu per year.
        d.click(R.id.ll_select_2);
        d.type(R.id.et_price_2, "280");
        d.click(R.id.tv_address);
        s.choose("江苏省");
        s.choose("南京市");
        s.choose("浦口区");
        d.click(R.id.tv_end_time);
        s.chooseAt(2);                                  // 一年
        d.type(R.id.et_require, "统一供种，机械收割");
        // Only two of the picture slots are filled, leaving the third empty.
        s.picture(R.id.iv_image_1, "field1.png");
        s.picture(R.id.iv_image_2, "field2.png");
        d.click(R.id.btn_release);
        d.waitForToast("发布成功！");
        // A single title starting with 优质小麦 means publishing reused the draft's record rather than
        // adding a second one, which is why the draft map read earlier is checked below.
        assertEquals(1, d.server.store.where("plantorders", o -> String.valueOf(o.get("ordertitle")).startsWith("优质小麦")).size());
        assertEquals("1", String.valueOf(draft.get("orderstatus")));
        assertEquals("280", draft.get("orderprice2"));
        // The county picked in the address picker is stored as its id.
        assertEquals("6305", String.valueOf(draft.get("countyid")));
        assertTrue(String.valueOf(draft.get("gx_picturename1")).length() > 0);
        assertTrue(String.valueOf(draft.get("gx_picturename2")).length() > 0);
        // The unused third picture slot is stored as an empty string.
        assertEquals("", draft.get("gx_picturename3"));

        d.current = list;
        d.click(R.id.tv_mine);
        RecyclerView rv = d.view(R.id.rv_info);
        // The order just published is expected as the first of three rows in the mine tab.
        s.rows(rv, 3);
        row(rv, 0).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_name, "优质小麦订单收购");
        assertEquals("补贴 280元/亩/年", d.text(R.id.tv_price));
        d.click(R.id.tv_update_order);
        d.follow();
        // Editing reuses the release form under a different title.
        assertEquals("订单修改", d.text(R.id.tv_title));
        d.type(R.id.et_price_2, "320");
        ShadowToast.reset();                            // the first publish said the same
        d.click(R.id.btn_release);
        d.waitForToast("发布成功！");
        // The new price overwrites orderprice2 on the same record.
        assertEquals("320", draft.get("orderprice2"));
        d.follow();                                     // the details, shown anew
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_price, "补贴 320元/亩/年");

        d.click(R.id.tv_update_order);
        d.follow();
        // Cancelling is reached through the edit form and a confirm dialog, and it marks the order
        // 3 instead of removing its record.
        d.click(R.id.btn_cancel);
        s.clickText(Steps.dialog(), "确定");
        d.waitForToast("取消成功！");
        assertEquals("3", String.valueOf(draft.get("orderstatus")));
    }

    /** Job 40: a contract taken, taken again, submitted, sent back, cancelled; another confirmed, rated both ways, its template downloaded. */
    @Test
    public void takesAnOrderAndManagesTheContract() throws Exception {
        // The template download binds to DownloadService, and Robolectric does not start services
        // by itself, so the service is built here and its binder registered for its component name
        // so that a bind from the app reaches it.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(d.app).setComponentNameAndServiceForBindService(new ComponentName(d.app, DownloadService.class), service.onBind(null));
        d.login("nonghu01", "nonghu123");
        d.menu("订单种植");
        RecyclerView rv = d.view(R.id.rv_info);
        s.rows(rv, 2);
        row(rv, 1).performClick();                    // 订单收购优质粳稻 of 金穗米业
        // The details screen is kept so the test can come back and try to take the same order a
        // second time.
        Activity details = d.follow();
        s.waitText(details.getWindow().getDecorView(), R.id.tv_status, "接单");
        d.click(R.id.tv_status);
        s.clickText(Steps.dialog(), "同意");
        d.follow();
        assertEquals("接单生成委托", d.text(R.id.tv_title));
        d.click(R.id.tv_type);                          // the variety can be chosen anew
        View grain = Steps.dialog();
        s.pick((ListView) grain.findViewById(R.id.lv_1), "稻谷");
        s.pick((ListView) grain.findViewById(R.id.lv_2), "籼稻");
        grain.findViewById(R.id.tv_ok).performClick();
        assertEquals("稻谷籼稻", d.text(R.id.tv_type));
        // With the planting requirement empty, confirming is refused with a toast.
        d.type(R.id.et_other, "");
        d.click(R.id.tv_bottom);
        s.clickText(Steps.dialog(), "确定");
        d.waitForToast("请输入种植要求！");
        d.type(R.id.et_other, "按标准种植，10月交货");
        d.type(R.id.et_area, "120");
        d.click(R.id.tv_bottom);
        s.clickText(Steps.dialog(), "确定");
        d.waitForToast("委托生成成功！");
        final Map<String, Object> taken = d.server.store.where("contracts",
                c -> "1".equals(String.valueOf(c.get("orderid"))) && "9".equals(String.valueOf(c.get("userid1")))).get(0);
        // The area typed on the form becomes the contract's quantity.
        assertEquals("120", taken.get("ordernumber"));
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_3, "提交委托");
        Activity contract = d.current;

        d.current = details;                            // the details as they were before taking
        // Taking again from the earlier details must be stopped by the one-contract-per-person
        // rule, shown in a dialog rather than a toast.
        d.click(R.id.tv_status);
        s.clickText(Steps.dialog(), "同意");
        d.follow();
        d.click(R.id.tv_bottom);
        s.clickText(Steps.dialog(), "确定");
        // Polled, since the dialog appears only after the server has replied.
        d.waitFor("the code's message", () -> Steps.find(Steps.dialog(), "同一个人对一个订单只能接一次，您已经接过该订单了，去看看您的委托吧。") != null);
        s.clickText(Steps.dialog(), "继续看订单");

        d.current = contract;
        d.click(R.id.tv_3);
        s.clickText(Steps.dialog(), "确定");
        d.waitForToast("您的委托已经提交对方确认，请耐心等待！");
        // Submitting moves the contract to 1, waiting on the order's owner.
        assertEquals("1", String.valueOf(taken.get("orderstatus")));

        s.relogin("firm01", "firm1234");
        d.menu("订单种植");
        d.click(R.id.ll_consign);
        rv = s.tabList(ConsignFragment.class);
        s.rows(rv, 2);
        assertEquals("王农户", Steps.text(row(rv, 0), R.id.tv_person_name));
        // The new contract is the first row and awaits confirmation.
        assertEquals("待确认", Steps.text(row(rv, 0), R.id.tv_status));
        row(rv, 0).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_2, "打回修改");
        assertEquals("确认委托", d.text(R.id.tv_1));
        d.click(R.id.tv_2);
        d.waitForToast("打回成功！");
        // Sending it back resets the status to 0, so the farmer can change it and submit again.
        assertEquals("0", String.valueOf(taken.get("orderstatus")));

        s.relogin("nonghu01", "nonghu123");
        d.menu("订单种植");
        d.click(R.id.ll_consign);
        rv = s.tabList(ConsignFragment.class);
        s.rows(rv, 2);
        // Back at 0 the contract shows as waiting to be submitted.
        assertEquals("待提交", Steps.text(row(rv, 0), R.id.tv_status));
        assertEquals("待确认", Steps.text(row(rv, 1), R.id.tv_status));   // the seeded contract with 丰收农机合作社
        row(rv, 0).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_1, "取消委托");
        d.click(R.id.tv_1);
        s.clickText(Steps.dialog(), "是");
        d.waitForToast("取消成功！");
        // Cancelling sets 3 and keeps the record.
        assertEquals("3", String.valueOf(taken.get("orderstatus")));

        s.relogin("coop01", "coop1234");
        d.menu("订单种植");
        Activity list = d.current;
        d.click(R.id.ll_consign);
        rv = s.tabList(ConsignFragment.class);
        // coop01 has a single contract, awaiting confirmation; confirming it sets record 2 to
        // status 2.
        s.rows(rv, 1);
        row(rv, 0).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_1, "确认委托");
        d.click(R.id.tv_1);
        s.clickText(Steps.dialog(), "确定提交");
        d.waitForToast("确认成功！");
        final Map<String, Object> confirmed = d.server.store.byId("contracts", 2);
        assertEquals("2", String.valueOf(confirmed.get("orderstatus")));
        s.back(list);                                   // the contracts tab, loaded anew
        // The rating given by the side that confirmed lands in apprasise, while the farmer's
        // rating below lands in apprasise1.
        rate(4);
        assertEquals(4.0, Double.parseDouble(String.valueOf(confirmed.get("apprasise"))), 0.001);

        s.relogin("nonghu01", "nonghu123");
        d.menu("订单种植");
        d.click(R.id.ll_consign);
        rv = s.tabList(ConsignFragment.class);
        s.rows(rv, 2);
        // The cancelled contract comes first and the confirmed one last, which is why rate opens
        // the last row.
        assertEquals("已取消", Steps.text(row(rv, 0), R.id.tv_status));
        assertEquals("已确认", Steps.text(row(rv, 1), R.id.tv_status));
        rate(5);
        assertEquals(5.0, Double.parseDouble(String.valueOf(confirmed.get("apprasise1"))), 0.001);

        d.click(R.id.tv_2);                             // 下载合同模板
        s.clickText(Steps.dialog(), "下载");
        // The progress dialog is captured before the download ends so that its final state can be
        // read afterwards.
        View progress = Steps.dialog();
        // The toast naming the file under the public downloads directory marks the end of the
        // download.
        d.waitForToast("文件已保存在" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/wtddxys.docx");
        assertEquals("100%", Steps.text(progress, R.id.tv_progress));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_load)).getProgress());
        // The saved file must exist and hold data.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wtddxys.docx").length() > 0);
    }

    /** Opens the confirmed contract (the last row of the contracts tab) and rates the other side. */
    private void rate(int stars) throws Exception {
        // The contracts tab may still be loading when the caller arrives, so a row count above
        // zero is awaited before the last row is picked.
        RecyclerView rv = s.tabList(ConsignFragment.class);
        d.waitFor("the confirmed contract", () -> rv.getAdapter().getItemCount() > 0);
        row(rv, rv.getAdapter().getItemCount() - 1).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_3, "去评价");
        d.click(R.id.tv_3);
        View dialog = Steps.dialog();
        // Pressing OK with no stars must first be refused with a toast, showing that a rating is
        // required.
        dialog.findViewById(R.id.tv_ok).performClick();
        d.waitForToast("请输入评分");
        ((RatingBar) dialog.findViewById(R.id.star)).setRating(stars);
        dialog.findViewById(R.id.tv_ok).performClick();
        // The button text changes once the rating has been accepted, after which the caller reads
        // it from the store.
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_3, "已评价");
    }

    /** Job 41: trace records with text, a picture and a video, listed for both sides; the order's conversation. */
    @Test
    public void tracesAContractOnBothSides() throws Exception {
        // The main screen is kept to reach the menu again after the conversation screen.
        Activity main = d.login("farmer01", "farmer123");
        d.menu("订单种植");
        RecyclerView rv = d.view(R.id.rv_info);
        s.rows(rv, 2);
        row(rv, 1).performClick();                    // 订单收购优质粳稻, under contract 1
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_name, "订单收购优质粳稻");
        d.click(R.id.tv_contact_he);
        d.follow();
        d.type(R.id.et_message, "请问何时发种？");
        d.click(R.id.tv_send);
        // The message is stored against order 1, and a count of exactly one shows it is the only
        // message on that order.
        d.waitFor("the message", () -> d.server.store.where("messages", m -> "1".equals(String.valueOf(m.get("orderid")))).size() == 1);

        d.current = main;
        d.menu("订单种植");
        d.click(R.id.ll_consign);
        rv = s.tabList(ConsignFragment.class);
        s.rows(rv, 1);
        row(rv, 0).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_1, "委托跟踪");
        d.click(R.id.tv_1);
        Activity farmerTrace = d.follow();
        assertEquals("委托跟踪", d.text(R.id.tv_title));
        RecyclerView trace = d.view(R.id.rv_message);
        // Two trace records already exist before the farmer adds any.
        s.rows(trace, 2);
        d.click(R.id.tv_send);
        // Sending with an empty box is refused with a toast.
        d.waitForToast("不能发送空内容！");
        d.type(R.id.et_message, "已追施穗肥，水分14.5%以下");
        d.click(R.id.tv_send);
        // Each send adds one row: the text makes three, the album picture four and the video five,
        // so rows 2 to 4 are the new ones in that order.
        s.rows(trace, 3);
        d.click(R.id.iv_show);
        d.click(R.id.ll_album);
        s.album("rice.png");
        s.rows(trace, 4);
        d.click(R.id.ll_photo);
        s.video();
        s.rows(trace, 5);
        // The farmer's own entries show on the right, and media in the views ending in _2.
        assertEquals("已追施穗肥，水分14.5%以下", Steps.text(row(trace, 2), R.id.tv_right_message));
        assertEquals(View.VISIBLE, row(trace, 3).findViewById(R.id.iv_picture_2).getVisibility());
        assertEquals(View.VISIBLE, row(trace, 4).findViewById(R.id.videoplayer_2).getVisibility());
        java.util.List<Map<String, Object>> stored = d.server.store.where("contracttraces", t -> "1".equals(String.valueOf(t.get("userid"))));
        assertEquals(4, stored.size());                 // the seeded one and the three new
        // The store keeps sending order, so index 2 is the picture and index 3 the video.
        assertTrue(String.valueOf(stored.get(2).get("gx_picturename1")).endsWith(".png"));
        assertTrue(String.valueOf(stored.get(3).get("videoname")).endsWith(".mp4"));

        main = s.relogin("firm01", "firm1234");
        d.menu("订单种植");
        d.click(R.id.ll_consign);
        rv = s.tabList(ConsignFragment.class);
        s.rows(rv, 1);
        row(rv, 0).performClick();
        Activity contract = d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_1, "委托跟踪");
        d.click(R.id.tv_1);
        d.follow();
        trace = d.view(R.id.rv_message);
        s.rows(trace, 5);
        // On the firm's side the sides swap: its own record is on the right, the farmer's text on
        // the left, and media in the views ending in _1.
        assertEquals("种子已发放，请按时育秧", Steps.text(row(trace, 0), R.id.tv_right_message));
        assertEquals("已追施穗肥，水分14.5%以下", Steps.text(row(trace, 2), R.id.tv_left_message));
        assertEquals(View.VISIBLE, row(trace, 3).findViewById(R.id.iv_picture_1).getVisibility());
        assertEquals(View.VISIBLE, row(trace, 4).findViewById(R.id.videoplayer_1).getVisibility());

        d.current = contract;
        d.click(R.id.tv_0);                             // 查看交流: the order's conversation
        d.follow();
        RecyclerView talk = d.view(R.id.rv_info);
        s.rows(talk, 1);
        assertEquals("请问何时发种？", Steps.text(row(talk, 0), R.id.tv_left_message));

        d.current = main;                               // my own order's 查看联系人: its conversation too
        d.menu("订单种植");
        rv = d.view(R.id.rv_info);
        s.rows(rv, 2);
        row(rv, 1).performClick();
        d.follow();
        s.waitText(d.current.getWindow().getDecorView(), R.id.tv_name, "订单收购优质粳稻");
        d.click(R.id.tv_my_contact);
        d.follow();
        talk = d.view(R.id.rv_info);
        s.rows(talk, 1);
        assertEquals("请问何时发种？", Steps.text(row(talk, 0), R.id.tv_left_message));

        d.current = farmerTrace;                        // the farmer's trace again: a text after the video goes alone
        d.type(R.id.et_message, "已收割");
        d.click(R.id.tv_send);
        // Of the farmer's five records only the video one should carry a videoname, so four with
        // an empty one means the new text went without the earlier video attached.
        d.waitFor("a text without the video", () -> d.server.store.where("contracttraces", t -> "1".equals(String.valueOf(t.get("userid"))) && "".equals(t.get("videoname"))).size() == 4);
    }
}
