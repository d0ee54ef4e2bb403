/*
 * Drives the app end to end under Robolectric through the drying and storage service screens, then
 * checks both what the screens show and the rows held in the in-process server's store. Each test
 * logs in, taps through lists, dialogs, forms and detail screens, and waits on conditions before
 * asserting. Each test gets a new AppDriver in setUp, stopped in tearDown, and a JobUi built on
 * that same driver. The private helpers at the end seed bookings, rate bookings, fill and read
 * forms inside fragments, fetch the newest store row and book through the date picker. Several
 * steps set the driver's current activity back to an earlier screen so that a test can go on from
 * there.
 */
package com.solvino.service;

import static com.solvino.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.rebuildthird.activity.MyHongganServiceDetailActivity;
import com.solvino.stub.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Jobs 32-34: drying and storage services, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DryingJobsTest {
    private AppDriver d;
    private JobUi ui;

    @Before
    public void setUp() throws Exception {
        // A new AppDriver is built before each test and stopped after it, so every test starts
        // from its own driver.
        d = new AppDriver();
        ui = new JobUi(d);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Logs in and opens the drying services menu entry, returning its list. Callers wait for rows
     * themselves before they read the list.
     */
    private RecyclerView openServices(String user, String pass) throws Exception {
        d.login(user, pass);
        d.menu("烘干服务");
        return d.view(R.id.rv_service);
    }

    /**
     * Reads the name text of the row at pos. The row must already be bound, so call this only
     * after waiting for rows.
     */
    private String title(RecyclerView rv, int pos) {
        return JobUi.text(row(rv, pos), R.id.tv_name);
    }

    /** Job 32: list, filter, order, search, city, paging, favourite, detail, booking. */
    @Test
    public void browseFavouriteAndBookADryingService() throws Exception {
        RecyclerView rv = openServices("farmer01", "farmer123");
        ui.waitRows(rv, 3);                                   // drying services in Nanjing, newest first
        assertEquals("自有烘干塔对外服务", title(rv, 0));
        assertEquals("米厂烘干服务", title(rv, 1));

        d.click(R.id.tv_2);                                   // storage
        ui.waitRows(rv, 1);
        assertEquals("粮食仓储 仓容5000吨", title(rv, 0));
        d.click(R.id.tv_1);
        ui.waitRows(rv, 3);

        d.click(R.id.ll_order);                               // most active owner first
        // The order menu is a dialog with its own RecyclerView. Position 2 gives the activity
        // order and position 1 gives newest first, as the waits that follow confirm.
        row((RecyclerView) JobUi.dialog(R.id.rv_select).findViewById(R.id.rv_select), 2).performClick();
        d.idle();
        // The condition checks the count and also the first title. The wait therefore ends only
        // once the reordered rows have replaced the old three, not while the unchanged list is
        // still shown.
        d.waitFor("ordered by activity", () -> rv.getAdapter().getItemCount() == 3 && "米厂烘干服务".equals(title(rv, 0)));
        ui.settle();
        d.click(R.id.ll_order);                               // the order opens again: newest first, then most active
        row((RecyclerView) JobUi.dialog(R.id.rv_select).findViewById(R.id.rv_select), 1).performClick();
        d.waitFor("newest first", () -> rv.getAdapter().getItemCount() == 3 && "自有烘干塔对外服务".equals(title(rv, 0)));
        ui.settle();
        d.click(R.id.ll_order);
        row((RecyclerView) JobUi.dialog(R.id.rv_select).findViewById(R.id.rv_select), 2).performClick();
        d.waitFor("ordered by activity", () -> rv.getAdapter().getItemCount() == 3 && "米厂烘干服务".equals(title(rv, 0)));
        ui.settle();
        assertEquals("丰收村烘干中心", JobUi.text(row(rv, 2), R.id.tv_3));

        d.type(R.id.et_search, "米厂");
        d.click(R.id.tv_search);
        d.waitFor("the search", () -> rv.getAdapter().getItemCount() == 1);
        ui.settle();
        // Clearing the box keeps the later city and paging searches from being narrowed to the
        // mill service.
        d.type(R.id.et_search, "");

        d.click(R.id.tv_city);                                // Wuxi has none
        android.app.AlertDialog city = JobUi.dialog(android.app.AlertDialog.class);
        // Cities are found by label rather than by position, so the order of the city dialog does
        // not matter.
        int wuxi = indexOf(city, "无锡市");
        city.getListView().performItemClick(null, wuxi, wuxi);
        d.idle();
        ui.waitRows(rv, 0);
        // The chosen city is kept in the user preferences, and this check pins the id stored for
        // it.
        assertEquals("64", d.app.getSharedPreferences("user", 0).getString("cityid", ""));
        d.click(R.id.tv_city);
        city = JobUi.dialog(android.app.AlertDialog.class);
        int nanjing = indexOf(city, "南京市");
        city.getListView().performItemClick(null, nanjing, nanjing);
        ui.waitRows(rv, 3);

        for (int i = 0; i < 9; i++) {                         // 12 services: two pages
            // Every inserted row is a drying service of user 4, open for booking, with a creation
            // time that grows with the index. 烘干8 is therefore the newest of them.
            d.server.store.insert("dryingservices", Json.obj("dryingtype", 1L, "dryingtitle", "烘干" + i,
                    "hgnl2", 10L, "hgsbsl2", 1L, "dryingprice", "60元/吨", "dryingcontent", "", "dryingaddr", "村" + i,
                    "userid", 4L, "isappointment", 0L, "createtime", "2025-10-0" + (i + 1) + " 08:00:00"));
        }
        // Searching again with the empty box reloads from the first page, so the new rows appear.
        d.click(R.id.tv_search);
        // Ten rows is one full page of the twelve. The activity order chosen earlier still
        // applies, and the next check pins 烘干8 at the third row.
        ui.waitRows(rv, 10);
        assertEquals("烘干8", title(rv, 2));
        // Layout passes around the scroll give the list a measured size, so the scroll can reach
        // the end and the second page of two rows loads.
        rv.requestLayout();                                   // the user scrolls to the end: the next page
        d.idle();
        rv.scrollBy(0, 100000);
        rv.requestLayout();
        ui.waitRows(rv, 12);
        assertEquals("丰收村烘干中心", JobUi.text(row(rv, 11), R.id.tv_3));
        // Kept in an unchanging local so that the lambdas below can capture it. The mill service
        // is still at row 0 after paging.
        int mill = 0;
        assertEquals("米厂烘干服务", title(rv, mill));

        // The mill service is store service 2 and starts out favourited by user 1. The store
        // checks below compare the ids by their string form.
        assertEquals("取消收藏", JobUi.text(row(rv, mill), R.id.tv_attention));   // a favourite: take it back, then again
        row(rv, mill).findViewById(R.id.tv_attention).performClick();
        d.waitFor("unfavourite", () -> "收藏".equals(JobUi.rowText(rv, mill, R.id.tv_attention)));
        // An empty match means the favourite row for this service and user is gone from the table.
        assertTrue(d.server.store.where("dryingfavourites", f -> "2".equals(Json.str(f.get("dryinginfoid")))
                && "1".equals(Json.str(f.get("userid")))).isEmpty());
        row(rv, mill).findViewById(R.id.tv_attention).performClick();
        d.waitFor("favourite", () -> "取消收藏".equals(JobUi.rowText(rv, mill, R.id.tv_attention)));
        assertEquals(1, d.server.store.where("dryingfavourites", f -> "2".equals(Json.str(f.get("dryinginfoid")))
                && "1".equals(Json.str(f.get("userid")))).size());

        row(rv, mill).performClick();                   // the detail
        // The detail activity is kept so that the second booking can start from it again after the
        // booking form finishes.
        Activity detail = d.follow();
        d.waitFor("the detail", () -> "米厂烘干服务".equals(d.text(R.id.tv_title)));
        assertEquals("70元/吨", d.text(R.id.tv_price));
        assertEquals("13800000003", d.text(R.id.tv_mobile));
        // The booking entry shows on another user's open service. On the owner's own detail it is
        // hidden, as Job 34 and bookingRules check.
        assertEquals(View.VISIBLE, d.view(R.id.tv_yuyue).getVisibility());
        d.click(R.id.tv_report);
        assertEquals("com.solvino.rebuild.activity.ReportActivity", ui.started());
        d.click(R.id.tv_contact_he);
        // Contacting asks for confirmation first, and the message board starts only after YES.
        ui.press(JobUi.YES);
        assertEquals("com.solvino.rebuild.activity.MessageBoardActivity", ui.started());

        d.click(R.id.tv_yuyue);
        ui.press(JobUi.YES);
        d.follow();                                           // the booking form
        assertEquals("13800000001", d.text(R.id.tv_mobile));
        d.type(R.id.et_number, "30");
        // A weight without a date is refused with the time prompt.
        d.click(R.id.tv_submit);
        d.waitForToast("请输入时间");
        book("2026-12-20", "30", "南门卸货");
        d.waitForToast("预约成功");
        // A successful booking closes the form.
        assertTrue(d.current.isFinishing());
        // The newest row is the booking just made. It holds the picked day at midnight, the note,
        // owner 3 and applicant 1.
        List<Map<String, Object>> booked = d.server.store.table("dryingbookings");
        Map<String, Object> b = booked.get(booked.size() - 1);
        assertEquals("2026-12-20 00:00:00", b.get("apptime"));
        assertEquals("南门卸货", b.get("mems"));
        assertEquals("3", Json.str(b.get("ownerid")));
        assertEquals("1", Json.str(b.get("userid")));

        d.current = detail;                                   // again from the detail: the same half hour is taken
        d.click(R.id.tv_yuyue);
        ui.press(JobUi.YES);
        d.follow();
        book("2026-12-20", "10", "");
        d.waitForToast("半小时内已有人预约请重新选择时间");
        // The refused booking leaves the table at the size it had after the first booking.
        assertEquals(booked.size(), d.server.store.table("dryingbookings").size());
    }

    /** Job 33: publish a drying service from the tab and a storage service from the Release popup. */
    @Test
    public void publishServices() throws Exception {
        // Rows that firm01 publishes are stored with userid 3, as asserted below.
        d.login("firm01", "firm1234");
        // Kept so that the Release popup can be opened from the main screen once the first form is
        // done.
        Activity main = d.current;
        d.menu("烘干服务");
        RecyclerView list = d.view(R.id.rv_service);
        ui.waitRows(list, 3);
        d.click(R.id.ll_release);                             // the tab: a drying service
        // tv_1 picks the drying kind. The storage run below uses tv_2 and needs begin and end
        // dates instead of a capacity.
        tap(R.id.tv_1);
        put(R.id.et_title, "稻谷烘干 每吨75元");
        put(R.id.et_price, "75元/吨");
        put(R.id.et_content, "两台烘干塔，可上门收粮");
        put(R.id.et_address, "金穗路8号");
        put(R.id.et_sl, "2");
        // This first release has no drying capacity, so it stops at that prompt. Once et_nl is
        // filled, the release asks for confirmation.
        tap(R.id.tv_release);
        d.waitForToast("请输入烘干能力");
        put(R.id.et_nl, "150");
        tap(R.id.tv_release);
        ui.press(JobUi.YES);
        d.waitForToast("发布成功");
        // An empty title field shows that the form resets after a successful publish.
        assertEquals("", shown(R.id.et_title));
        Map<String, Object> drying = last("dryingservices");
        assertEquals("稻谷烘干 每吨75元", drying.get("dryingtitle"));
        // The numeric fields are stored as numbers: 150 from et_nl and 2 from et_sl.
        assertEquals(150L, drying.get("hgnl2"));
        assertEquals(2L, drying.get("hgsbsl2"));
        assertEquals("3", Json.str(drying.get("userid")));
        ui.waitRows(list, 4);                                 // the public list reloads
        assertEquals("稻谷烘干 每吨75元", title(list, 0));
        // tv_2 on the list row shows the capacity.
        assertEquals("150", JobUi.text(row(list, 0), R.id.tv_2));

        d.current = main;                                     // the Release popup: a storage service
        d.click(R.id.ll_release);
        // The popup is reached through the platform shadow as the latest popup window shown. Its
        // drying release entry opens the form activity.
        shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_hg_release).performClick();
        d.follow();
        tap(R.id.tv_2);
        put(R.id.et_title, "低温仓储 仓容2000吨");
        put(R.id.et_price, "12元/吨·月");
        put(R.id.et_content, "低温库，可代储");
        put(R.id.et_address, "金穗路10号");
        tap(R.id.tv_release);
        // Storage needs a begin date, and at this point nothing else is missing.
        d.waitForToast("请输入开始时间");
        tap(R.id.tv_begin_time);
        ui.pickDay(1, 1);
        tap(R.id.tv_end_time);
        ui.pickDay(12, 28);
        // Expected values: the begin date is day 1 of next month, and the end date is day 28
        // eleven months after that, matching the two pickDay calls. If today is in March, that
        // gives 1 April and 28 March of the next year. Day 28 exists in every month, so set never
        // rolls over into the following month.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, 1);
        from.set(Calendar.DAY_OF_MONTH, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 11);
        to.set(Calendar.DAY_OF_MONTH, 28);
        // This pattern matches both the shown text and the strings stored in dryingbegintime and
        // dryingendtime.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(from.getTime()), shown(R.id.tv_begin_time));
        assertEquals(day.format(to.getTime()), shown(R.id.tv_end_time));
        tap(R.id.tv_release);
        ui.press(JobUi.YES);
        // Six is the table size expected once both of this test's publishes are stored.
        d.waitFor("the second service", () -> d.server.store.table("dryingservices").size() == 6);
        d.waitFor("the form cleared", () -> shown(R.id.et_title).isEmpty());
        Map<String, Object> storage = last("dryingservices");
        // Kind 2 is storage, against the dryingtype of 1 on the drying rows that Job 32 inserts.
        assertEquals(2L, storage.get("dryingtype"));
        assertEquals(day.format(from.getTime()), storage.get("dryingbegintime"));
        assertEquals(day.format(to.getTime()), storage.get("dryingendtime"));

        d.click(R.id.ll_mine);                                // mine: what I published
        tap(R.id.tv_2);
        // Views inside the fragment are found through frame_content, so the list is looked up
        // again after each tab change.
        RecyclerView mine = ui.tab(R.id.frame_content, R.id.rv_service);
        ui.waitRows(mine, 4);
        // My services list newest first: the storage service just published, then the drying one.
        assertEquals("低温仓储 仓容2000吨", JobUi.text(row(mine, 0), R.id.tv_title));
        assertEquals("稻谷烘干 每吨75元", JobUi.text(row(mine, 1), R.id.tv_title));
        d.click(R.id.ll_home);                                // the public storage list
        RecyclerView pub = ui.tab(R.id.frame_content, R.id.rv_service);
        // The public list first shows four drying rows, the three seen before plus the new one.
        // Switching to storage leaves two.
        ui.waitRows(pub, 4);
        tap(R.id.tv_2);
        ui.waitRows(pub, 2);
        assertEquals("低温仓储 仓容2000吨", title(pub, 0));
    }

    /** Job 34: my favourites, the bookings on my services and my own bookings, ratings, pausing a service. */
    @Test
    public void myServicesAndBookings() throws Exception {
        // what other users did: farmer01 booked my mill service; I booked the co-op's service twice
        long accepted = booking(2, 1, 3, 0);
        // The arguments are service, applicant, owner and status. Status 0 waits for the owner,
        // and status 4 shows as traded.
        long cancelled = booking(1, 3, 4, 0);
        long traded = booking(1, 3, 4, 4);
        d.login("firm01", "firm1234");
        // Kept so that the last part can return to the services screen after other activities have
        // opened.
        Activity services = d.menu("烘干服务");
        RecyclerView list = d.view(R.id.rv_service);
        ui.waitRows(list, 3);
        assertEquals("粮食烘干 每吨80元", title(list, 2));
        // This favourite is the one row the favourites tab shows later.
        row(list, 2).findViewById(R.id.tv_attention).performClick();     // a favourite
        d.waitFor("favourite", () -> "取消收藏".equals(JobUi.rowText(list, 2, R.id.tv_attention)));

        d.click(R.id.ll_mine);                                // bookings: the latest first
        RecyclerView rv = ui.tab(R.id.frame_content, R.id.rv_service);
        // Latest first gives four rows. Row 0 is the traded booking. Row 1 is firm01's own
        // application, so it offers cancel. Row 2 is farmer01's application to firm01, so it
        // offers confirm. Row 3 is an older booking that firm01 owns.
        ui.waitRows(rv, 4);
        assertEquals("已交易", JobUi.text(row(rv, 0), R.id.tv_status));
        assertEquals("待确认", JobUi.text(row(rv, 1), R.id.tv_status));
        assertEquals("取消", JobUi.text(row(rv, 1), R.id.tv_cancel));
        assertEquals("确认", JobUi.text(row(rv, 2), R.id.tv_ok));
        assertEquals("张大户", JobUi.text(row(rv, 2), R.id.tv_name));

        row(rv, 2).findViewById(R.id.tv_ok).performClick();            // the owner accepts
        ui.press(JobUi.YES);
        d.waitFor("accepted", () -> "已确认".equals(JobUi.rowText(rv, 2, R.id.tv_status)));
        ui.settle();
        row(rv, 3).findViewById(R.id.tv_cancel).performClick();        // and rejects with a reason
        // The reject dialog is found through its text field, and getRootView then reaches its OK
        // button.
        View reject = JobUi.dialog(R.id.et_content).findViewById(R.id.et_content).getRootView();
        reject.findViewById(R.id.tv_ok).performClick();
        // An empty reason is refused, so the text is set and OK is pressed again.
        d.waitForToast("请输入退回理由");
        ((android.widget.EditText) reject.findViewById(R.id.et_content)).setText("设备满负荷");
        reject.findViewById(R.id.tv_ok).performClick();
        d.waitFor("rejected", () -> "已退回".equals(JobUi.rowText(rv, 3, R.id.tv_status)));
        assertEquals("退回理由：设备满负荷", JobUi.text(row(rv, 3), R.id.tv_reject));
        // Row 3 is store booking 2, and its reason lands in dryingrefuse.
        assertEquals("设备满负荷", d.server.store.byId("dryingbookings", 2).get("dryingrefuse"));
        ui.settle();

        row(rv, 1).findViewById(R.id.tv_cancel).performClick();        // the applicant cancels
        ui.press(JobUi.YES);
        d.waitFor("cancelled", () -> "已取消".equals(JobUi.rowText(rv, 1, R.id.tv_status)));
        // Status 3 means cancelled, and after it the applicant's activenu reads 28.
        assertEquals(3L, d.server.store.byId("dryingbookings", cancelled).get("appstatus"));
        assertEquals(28, Json.num(d.server.store.byId("users", 3).get("activenu")), 0);
        ui.settle();

        // Confirming an accepted booking a second time marks it traded. Its tv_cancel then becomes
        // the rating button.
        row(rv, 2).findViewById(R.id.tv_ok).performClick();            // traded: each rates the other
        ui.press(JobUi.YES);
        d.waitFor("traded", () -> "已交易".equals(JobUi.rowText(rv, 2, R.id.tv_status)));
        ui.settle();
        rate(rv, 2, 3);
        d.waitFor("rated", () -> "已评价".equals(JobUi.rowText(rv, 2, R.id.tv_cancel)));
        // The owner's three stars go into apprasise2 and pull farmer01's average below 4.5.
        assertEquals(3.0, Json.num(d.server.store.byId("dryingbookings", accepted).get("apprasise2")), 0);
        assertTrue(Json.num(d.server.store.byId("users", 1).get("avgapprasise")) < 4.5);
        ui.settle();
        rate(rv, 0, 5);
        d.waitFor("rated", () -> "已评价".equals(JobUi.rowText(rv, 0, R.id.tv_cancel)));
        // The applicant's five stars go into apprasise on the traded booking and bring user 4's
        // average to exactly 4.5.
        assertEquals(4.5, Json.num(d.server.store.byId("users", 4).get("avgapprasise")), 0);
        assertEquals(5.0, Json.num(d.server.store.byId("dryingbookings", traded).get("apprasise")), 0);

        tap(R.id.tv_3);                                       // my favourites: take it back
        // The only row is the favourite added at the start, and taking it back empties the tab.
        ui.waitRows(rv, 1);
        row(rv, 0).findViewById(R.id.tv_attention).performClick();
        ui.waitRows(rv, 0);

        tap(R.id.tv_2);                                       // my services: pause and reopen bookings
        ui.waitRows(rv, 2);
        // Row 1 here is store service 2, as the isappointment checks below show.
        row(rv, 1).performClick();
        d.follow();
        d.waitFor("the owner's detail", () -> "暂停服务".equals(d.text(R.id.tv_service)));
        // The owner's detail hides booking and offers a pause switch whose label alternates
        // between 暂停服务 and 恢复服务.
        assertEquals(View.GONE, d.view(R.id.tv_yuyue).getVisibility());
        d.click(R.id.tv_service);
        ui.press(JobUi.YES);
        d.waitFor("paused", () -> "恢复服务".equals(d.text(R.id.tv_service)));
        // A paused service has isappointment 1, and reopening sets it back to 0.
        assertEquals(1L, d.server.store.byId("dryingservices", 2).get("isappointment"));
        d.click(R.id.tv_service);
        ui.press(JobUi.YES);
        d.waitFor("reopened", () -> "暂停服务".equals(d.text(R.id.tv_service)));
        assertEquals(0L, d.server.store.byId("dryingservices", 2).get("isappointment"));

        Intent one = new Intent(d.app, MyHongganServiceDetailActivity.class);   // one booking, as the host starts it
        // The extra is put as an int, so the long id returned by booking is narrowed.
        one.putExtra("id", (int) accepted);
        d.open(one);
        d.waitFor("the booking", () -> "米厂烘干服务".equals(d.text(R.id.tv_title)));
        // The day comes from the apptime that booking seeds, shown without its time part.
        // tv_name_2 shows the applicant's name.
        assertEquals("2026-12-25", d.text(R.id.tv_time));
        assertEquals("张大户", d.text(R.id.tv_name_2));

        d.current = services;                                 // the bookings fail to load: told so, and the tabs still work
        // The handler for this endpoint throws, so the bookings tab shows the network toast. Tab 2
        // still loads its two services after that.
        d.server.on("dryingOrder_appMyDryingOrder", r -> { throw new IllegalStateException("no network"); });
        tap(R.id.tv_1);
        d.waitForToast("网络连接失败，请稍后重试！");
        tap(R.id.tv_2);
        ui.waitRows(rv, 2);
    }

    /** What the list and the detail offer per kind and state, and a booking the stand-in refuses (code 0). */
    @Test
    public void bookingRules() throws Exception {
        RecyclerView rv = openServices("farmer01", "farmer123");
        ui.waitRows(rv, 3);
        // Row 0 is farmer01's own paused service: it shows the stop marker and no favourite
        // button, and the next row shows no marker.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_stop).getVisibility());    // my paused service
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.tv_attention).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.tv_stop).getVisibility());
        row(rv, 0).performClick();                      // mine: the switch, no booking
        d.follow();
        d.waitFor("my detail", () -> "恢复服务".equals(d.text(R.id.tv_service)));
        assertEquals(View.GONE, d.view(R.id.tv_yuyue).getVisibility());
        assertEquals(View.GONE, d.view(R.id.tv_contact_he).getVisibility());

        // Opened straight by id through an Intent, without going through the list.
        Intent storage = new Intent(d.app, com.solvino.rebuildthird.activity.HongganServiceDetailActivity.class);
        storage.putExtra("id", 3);                            // storage: dates, no booking
        d.open(storage);
        d.waitFor("the storage detail", () -> "粮食仓储 仓容5000吨".equals(d.text(R.id.tv_title)));
        assertEquals(View.GONE, d.view(R.id.tv_yuyue).getVisibility());
        // A storage detail shows the date block ll_2 in place of the booking entry.
        assertEquals(View.VISIBLE, d.view(R.id.ll_2).getVisibility());
        assertEquals("2030-08-31", d.text(R.id.tv_end_time));

        Intent drying = new Intent(d.app, com.solvino.rebuildthird.activity.HongganServiceDetailActivity.class);
        drying.putExtra("id", 1);
        d.open(drying);
        d.waitFor("the drying detail", () -> View.VISIBLE == d.view(R.id.tv_yuyue).getVisibility());
        d.click(R.id.tv_yuyue);
        ui.press(JobUi.YES);
        d.follow();
        // The service is paused in the store only after the form has opened. The form is therefore
        // offered, and the refusal comes at submit.
        d.server.store.byId("dryingservices", 1).put("isappointment", 1L);   // the owner pauses meanwhile
        book("2026-12-21", "15", "");
        d.waitForToast("预约失败");
        // The refusal adds no booking and, unlike a success, leaves the form open.
        assertEquals(3, d.server.store.table("dryingbookings").size());
        assertTrue(!d.current.isFinishing());
    }

    /**
     * Inserts a booking with the same due day and creation time for every caller and returns its
     * store id. telphone is built from the applicant, username is one fixed name for applicant 1
     * and another for anyone else, and both ratings start at 0.
     */
    private long booking(long service, long applicant, long owner, long status) {
        return (Long) d.server.store.insert("dryingbookings", Json.obj("dryinginfoid", service, "userid", applicant,
                "ownerid", owner, "apptime", "2026-12-25 00:00:00", "appweight", "20", "telphone", "1380000000" + applicant,
                "mems", "", "username", applicant == 1 ? "张大户" : "金穗米业有限公司", "appstatus", status,
                "dryingrefuse", "", "apprasise", 0.0, "apprasise2", 0.0, "createtime", "2025-12-01 08:00:00")).get("id");
    }

    private void rate(RecyclerView rv, int pos, int stars) {
        // The rate button is tv_cancel. The star bar is set directly before OK is pressed.
        row(rv, pos).findViewById(R.id.tv_cancel).performClick();
        View dialog = JobUi.dialog(R.id.star).findViewById(R.id.star).getRootView();
        ((android.widget.RatingBar) dialog.findViewById(R.id.star)).setRating(stars);
        dialog.findViewById(R.id.tv_ok).performClick();
        d.idle();
    }

    /**
     * Finds a view inside frame_content and clicks it. Every view that lives in a fragment is
     * reached this way.
     */
    private void tap(int id) {
        ui.settle();
        ui.tab(R.id.frame_content, id).performClick();
        d.idle();
    }

    /**
     * Sets the text directly without idling. The form checks its fields only when release is
     * pressed.
     */
    private void put(int id, String text) {
        ((android.widget.EditText) ui.tab(R.id.frame_content, id)).setText(text);
    }

    private String shown(int id) {
        return ((android.widget.TextView) ui.tab(R.id.frame_content, id)).getText().toString();
    }

    /**
     * Returns the newest row in insertion order. On an empty table get(-1) throws.
     */
    private Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = d.server.store.table(table);
        return rows.get(rows.size() - 1);
    }

    /**
     * day must be yyyy-MM-dd. DatePickerDialog counts months from zero, so month 12 is passed as
     * 11. The shown time is checked before the weight and note are typed and the confirm dialog is
     * accepted.
     */
    private void book(String day, String weight, String note) throws Exception {
        d.click(R.id.tv_time);
        DatePickerDialog picker = JobUi.dialog(DatePickerDialog.class);
        String[] ymd = day.split("-");
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        d.idle();
        assertEquals(day, d.text(R.id.tv_time));
        d.type(R.id.et_number, weight);
        d.type(R.id.et_remark, note);
        d.click(R.id.tv_submit);
        ui.press(JobUi.YES);
    }

    /**
     * Compares each item's string form. A missing city fails the test with an AssertionError that
     * names it.
     */
    private static int indexOf(android.app.AlertDialog dialog, String name) {
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(dialog.getListView().getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }
}
