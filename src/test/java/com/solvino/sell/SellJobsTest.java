package com.solvino.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.DatePicker;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.RatingBar;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bin.david.form.core.SmartTable;
import com.solvino.caledarDialog.CalendarDialog;
import com.solvino.custom.CalculateDialog;
import com.solvino.custom.OrderHighDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.custom.SearchViewDialog;
import com.solvino.custom.TextViewDialog;
import com.solvino.rebuildthird.fragment.SellYuyueFragment;
import com.solvino.stub.Json;

import com.solvino.AppDriver;
import com.solvino.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** Jobs 24-29: prices, market news, grain-sale appointments, depot staff. */
@RunWith(RobolectricTestRunner.class)
public class SellJobsTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    // ---------------------------------------------------------------- helpers

    /** Waits for a RecyclerView to hold rows, lays it out and clicks the row at that position. */
    static void clickRow(AppDriver d, final RecyclerView rv, int pos) throws Exception {
        d.waitFor("rows", new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
            }
        });
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        d.idle();
    }

    /** The newest showing dialog of that kind (the app's update offer may open at any moment after login). */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T top(Class<T> cls) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (cls.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return (T) shown.get(i);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static boolean has(Class<? extends Dialog> cls) {
        for (Dialog dlg : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(dlg) && dlg.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Sets the date in the platform date dialog that is showing and presses OK. */
    static void pickDate(AppDriver d, int y, int m, int day) {
        DatePickerDialog dlg = top(DatePickerDialog.class);
        dlg.updateDate(y, m - 1, day);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle();
    }

    // ---------------------------------------------------------------- job 24

    @Test
    public void priceTrendDrawsTheWeeklyPrices() throws Exception {
        d.login("farmer01", "farmer123");
        d.menu("价格走势");
        d.click(R.id.tv_search);
        d.waitForToast("请选择分类");
        d.click(R.id.tv_type);
        Dialog dlg = top(android.support.v7.app.AlertDialog.class);
        clickRow(d, (RecyclerView) dlg.findViewById(R.id.rv_select), 0);
        assertEquals("小麦", d.text(R.id.tv_type));
        d.click(R.id.tv_start_time);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, -30);
        pickDate(d, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DATE));
        d.click(R.id.tv_search);
        final LineChartView chart = d.view(R.id.chart);
        d.waitFor("the chart", new Callable<Boolean>() {
            public Boolean call() {
                Line l = chart.getLineChartData().getLines().get(0); // the library's dummy line has no labels
                return !l.getValues().isEmpty() && l.getValues().get(0).getLabelAsChars() != null;
            }
        });
        Line line = chart.getLineChartData().getLines().get(0);
        // about four weeks of the seeded province prices of 小麦 (weeks 0..4 ago), latest last
        assertTrue(line.getValues().size() >= 4 && line.getValues().size() <= 5);
        PointValue last = line.getValues().get(line.getValues().size() - 1);
        assertEquals(2380f, last.getY(), 0.01);
    }

    // ---------------------------------------------------------------- job 25

    /** Types the values into the quality rows of the price calculation, in the order of its labels. */
    static void rates(AppDriver d, String... values) throws Exception {
        final ListView lv = d.view(R.id.lv_rate);
        d.waitFor("the quality rows", new Callable<Boolean>() {
            public Boolean call() {
                return lv.getChildCount() > 0;
            }
        });
        for (int i = 0; i < values.length; i++) {
            ((EditText) lv.getChildAt(i).findViewById(R.id.et_naruto)).setText(values[i]);
        }
    }

    static String dialogText(Dialog dlg, int id) {
        return ((TextView) dlg.findViewById(id)).getText().toString();
    }

    @Test
    public void priceCalculationShowsTheStandInsPrice() throws Exception {
        d.login("farmer01", "farmer123");
        d.menu("价格测算");
        d.waitFor("the grains", () -> "小麦".equals(d.text(R.id.tv_grain)));
        d.click(R.id.rel_grain);
        d.click(R.id.rl_2);
        assertEquals("粳稻", d.text(R.id.tv_grain));
        ListView lv = d.view(R.id.lv_rate);
        d.waitFor("粳稻's rows", () -> lv.getAdapter().getCount() == 6 && lv.getChildCount() == 6);
        assertEquals("出糙率(%)", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_luffy)).getText().toString());
        rates(d, "15", "80", "60", "1", "0.5", "2");
        d.click(R.id.bt_submit);                       // no weight yet
        d.waitForToast("请将信息补充完整!");
        d.type(R.id.et_quantity, "1000");
        d.click(R.id.bt_submit);
        d.waitFor("the result", () -> has(CalculateDialog.class));
        Dialog dlg = top(CalculateDialog.class);
        // the stand-in's grade 2 at 3.12 yuan/kg for 80% (sent as 0.8); 500 kg less 1.5% per point of water above 14.5
        assertEquals("等级：二等", dialogText(dlg, R.id.tv_one));
        assertEquals("单价：1.56元/斤", dialogText(dlg, R.id.tv_two));
        assertEquals("毛重：1000斤", dialogText(dlg, R.id.tv_thr));
        assertEquals("扣量：7.5斤", dialogText(dlg, R.id.tv_fou));
        assertEquals("净重：992.5斤", dialogText(dlg, R.id.tv_fiv));
        assertEquals("总价：1548.3元", dialogText(dlg, R.id.tv_six));
        dlg.dismiss();
        // the market standard's table follows the grain
        d.click(R.id.btn_p2);
        SmartTable<?> table = d.view(R.id.table);
        assertEquals(View.VISIBLE, table.getVisibility());
        TextView title = (TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(0);
        assertEquals("粳稻谷、粳糯稻谷质量指标", title.getText().toString());
        // a grain below the purchase standard
        d.click(R.id.btn_p1);
        rates(d, "15", "72");
        d.click(R.id.bt_submit);
        d.waitForToast("农民朋友您好，您的粮食出糙率未达到国家规定的最低价收购质量标准");
    }

    /** Price rules: the grade chooser when the stand-in finds no grade, an increase for dry grain, the water limit and the grade-3 floor of the minimum purchase price. */
    @Test
    public void priceCalculationRules() throws Exception {
        d.login("farmer01", "farmer123");
        d.menu("价格测算");
        d.waitFor("the grains", () -> "小麦".equals(d.text(R.id.tv_grain)));
        d.click(R.id.rel_grain);
        d.click(R.id.rl_3);
        ListView lv = d.view(R.id.lv_rate);
        d.waitFor("籼稻's rows", () -> "籼稻".equals(d.text(R.id.tv_grain)) && lv.getChildCount() == 6);
        d.type(R.id.et_quantity, "1000");
        // market: below grade 5, so the code asks for a grade
        d.click(R.id.btn_p2);
        rates(d, "13", "70", "50", "1", "0.5", "2");
        d.click(R.id.bt_submit);
        d.waitFor("the grade chooser", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);            // 三等
        d.waitFor("the result", () -> has(CalculateDialog.class));
        Dialog dlg = top(CalculateDialog.class);
        assertEquals("等级：三等", dialogText(dlg, R.id.tv_one));
        assertEquals("单价：1.29元/斤", dialogText(dlg, R.id.tv_two));
        assertEquals("增量：7.5斤", dialogText(dlg, R.id.tv_fou));                    // half a point drier than 13.5
        assertEquals("总价：1299.68元", dialogText(dlg, R.id.tv_six));
        dlg.dismiss();
        // minimum purchase price: too wet, then grade 4
        d.click(R.id.btn_p1);
        rates(d, "15", "74");
        d.click(R.id.bt_submit);
        d.waitForToast("农民朋友您好，您的粮食水分高于国家规定的最低价收购质量标准，建议加强整晒或烘干");
        rates(d, "13.5");
        d.click(R.id.bt_submit);
        d.waitFor("the second result", () -> has(CalculateDialog.class));
        Dialog four = top(CalculateDialog.class);
        assertEquals("等级：四等", dialogText(four, R.id.tv_one));
        assertEquals("没有达到国家三等质量标准", dialogText(four, R.id.tv_tip));
        assertEquals(View.GONE, four.findViewById(R.id.tv_two).getVisibility());
    }

    // ---------------------------------------------------------------- job 26

    /** The text of one view in every row of a RecyclerView, as its adapter binds them. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<String> rowTexts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    static void waitRows(AppDriver d, final RecyclerView rv, final int id, final String... expected) throws Exception {
        d.waitFor(Arrays.toString(expected), () -> rowTexts(rv, id).equals(Arrays.asList(expected)));
    }

    @Test
    public void marketNewsTabsSearchCityAndLargeFont() throws Exception {
        d.login("farmer01", "farmer123");
        d.menu("卖粮预约");
        RecyclerView rv = d.view(R.id.rv_market);
        waitRows(d, rv, R.id.tv_title, "南京地区小麦收购价格行情", "全省玉米价格周报");
        d.click(R.id.tv_2);
        waitRows(d, rv, R.id.tv_title, "玄武粮库收购时间调整公告", "关于规范粮食收购秩序的公告");
        d.type(R.id.et_search, "规范");
        d.click(R.id.tv_search);
        waitRows(d, rv, R.id.tv_title, "关于规范粮食收购秩序的公告");
        android.app.Activity sell = d.current;          // the searched notice opens
        clickRow(d, rv, 0);
        d.follow();
        d.waitFor("the searched notice", () -> "关于规范粮食收购秩序的公告".equals(d.text(R.id.tv_title)));
        d.current = sell;
        waitRows(d, rv, R.id.tv_title, "关于规范粮食收购秩序的公告"); // the detail's open reloads the list
        d.type(R.id.et_search, "");
        d.click(R.id.tv_3);
        waitRows(d, rv, R.id.tv_title, "小麦质量等级标准解读", "稻谷水分杂质扣量办法");
        d.view(R.id.tv_2).performClick();               // two tabs tapped at once: only the last one's rows
        d.view(R.id.tv_1).performClick();
        waitRows(d, rv, R.id.tv_title, "南京地区小麦收购价格行情", "全省玉米价格周报");
        Thread.sleep(300);
        d.idle();
        assertEquals(Arrays.asList("南京地区小麦收购价格行情", "全省玉米价格周报"), rowTexts(rv, R.id.tv_title));
        // another city: Nanjing's own quotes drop out
        d.click(R.id.tv_1);
        waitRows(d, rv, R.id.tv_title, "南京地区小麦收购价格行情", "全省玉米价格周报"); // two loads at once would share the list
        d.click(R.id.tv_city);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        d.idle();
        assertEquals("无锡市", d.text(R.id.tv_city));
        waitRows(d, rv, R.id.tv_title, "全省玉米价格周报");
        // the large font, confirmed, is stored for the user and the app starts again
        ((Switch) d.view(R.id.switch_size)).setChecked(true);
        d.idle();
        Dialog ask = top(android.support.v7.app.AlertDialog.class);
        ((android.support.v7.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.waitForToast("修改成功，下次进入APP即可看到");
        assertEquals(1L, d.server.store.byId("users", 1).get("isbig"));
        assertEquals("com.solvino.activity.WelcomeActivity",
                shadowOf(d.current).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- job 27

    /** Clicks the item at that position of the ListView inside a dialog. */
    static void clickItem(AppDriver d, ListView lv, int pos) {
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        d.idle();
    }

    /** Sets the app's date-and-time dialog (custom.DatePickerDialog) to that time and confirms. */
    static void pickTime(AppDriver d, Calendar c) {
        Dialog dlg = top(com.solvino.custom.DatePickerDialog.class);
        ((DatePicker) dlg.findViewById(R.id.picker_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = dlg.findViewById(R.id.picker_time);
        t.setHour(c.get(Calendar.HOUR_OF_DAY));
        t.setMinute(c.get(Calendar.MINUTE));
        dlg.findViewById(R.id.tv_positive).performClick();
        d.idle();
    }

    /** A day and a half from now, to the minute, as the app shows it. */
    static Calendar tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 36);
        return c;
    }

    @Test
    public void bookAGrainSaleFromTheReleasePopup() throws Exception {
        d.login("farmer01", "farmer123");
        d.click(R.id.ll_release);
        shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_sell).performClick();
        d.follow();
        d.waitFor("the form", () -> "玄武粮库".equals(d.text(R.id.tv_deport)) && "小麦".equals(d.text(R.id.tv_grain)));
        // company, then its second depot
        d.click(R.id.tv_company);
        Dialog companies = top(android.support.v7.app.AlertDialog.class);
        clickRow(d, (RecyclerView) companies.findViewById(R.id.rv_list_2), 1);
        d.waitFor("城北's depots", () -> "城北粮库".equals(d.text(R.id.tv_deport)));
        d.click(R.id.tv_deport);
        clickItem(d, (ListView) top(SearchViewDialog.class).findViewById(R.id.lv_list), 1);
        assertEquals("南岗储备库", d.text(R.id.tv_deport));
        d.click(R.id.tv_grain);
        clickItem(d, (ListView) top(SearchViewDialog.class).findViewById(R.id.lv_list), 1);
        assertEquals("粳稻", d.text(R.id.tv_grain));
        Calendar when = tomorrow();
        d.click(R.id.tv_time);
        pickTime(d, when);
        d.type(R.id.et_quantity, "2000");
        d.type(R.id.et_phone, "12345");
        d.click(R.id.bt_submit);
        d.waitForToast("请输入正确的联系电话！");
        d.type(R.id.et_phone, "13912345678");
        d.click(R.id.bt_submit);
        d.waitForToast("您的预约已提交");
        Map<String, Object> a = last(d, "appointments");
        assertEquals("103", String.valueOf(a.get("graindepotid")));
        assertEquals("102", String.valueOf(a.get("companyid")));
        assertEquals("粳稻", a.get("grainname"));
        assertEquals(1000.0, Double.parseDouble(String.valueOf(a.get("appweight"))), 0.001); // 2000 jin
        assertEquals("13912345678", a.get("userphone"));
        assertEquals(0L, a.get("appstatus"));
        // the form shows the current time again, and that is checked, not the time picked before
        int n = d.server.store.table("appointments").size();
        d.type(R.id.et_quantity, "600");
        submitOnceLoaded(d, "必须提前不少于6小时且不多于48小时预约");
        // a near depot that is not its company's first, at the same time: the code's duplicate message, nothing stored
        d.click(R.id.tv_company);
        DepotJobsTest.clickRowWith(d, (RecyclerView) companies.findViewById(R.id.rv_list_1), R.id.tv_content, "东郊粮库");
        d.click(R.id.tv_time);
        pickTime(d, when);
        submitOnceLoaded(d, "半小时内已有预约，请重新选择时间！");
        assertEquals(n, d.server.store.table("appointments").size());
        assertEquals("东郊粮库", d.text(R.id.tv_deport));
        // two hours later it is booked at that depot
        when.add(Calendar.HOUR_OF_DAY, 2);
        d.click(R.id.tv_time);
        pickTime(d, when);
        submitOnceLoaded(d, "您的预约已提交");
        assertEquals("101", String.valueOf(last(d, "appointments").get("graindepotid")));
        // a company search in the dialog, then 取消: the booking still goes to the company shown
        Object company = last(d, "appointments").get("companyid");
        d.click(R.id.tv_company);
        ((android.widget.SearchView) companies.findViewById(R.id.sv_search)).setQuery("城北", false);
        RecyclerView hits = companies.findViewById(R.id.rv_list_2);
        waitRows(d, hits, R.id.tv_content, "城北粮食收储有限公司");
        companies.findViewById(R.id.cancelButton).performClick();
        d.type(R.id.et_quantity, "600");
        when.add(Calendar.HOUR_OF_DAY, 2);
        d.click(R.id.tv_time);
        pickTime(d, when);
        submitOnceLoaded(d, "您的预约已提交");
        assertEquals(String.valueOf(company), String.valueOf(last(d, "appointments").get("companyid")));
    }

    /** Taps submit until the form has its depots again (it says "请等待库点加载完成!" until then) and shows the toast. */
    static void submitOnceLoaded(AppDriver d, String toast) throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowToast.reset();
            d.click(R.id.bt_submit);
            d.waitFor("an answer", () -> ShadowToast.getLatestToast() != null);
            if (!ShadowToast.showedToast("请等待库点加载完成!")) {
                break;
            }
            Thread.sleep(200);
        }
        d.waitForToast(toast);
    }

    static Map<String, Object> last(AppDriver d, String table) {
        List<Map<String, Object>> t = d.server.store.table(table);
        return t.get(t.size() - 1);
    }

    /** Booking rules: the time must lie 6 to 48 hours ahead, and the weight must be given. */
    @Test
    public void bookingRules() throws Exception {
        d.login("farmer01", "farmer123");
        d.menu("卖粮预约");
        d.click(R.id.ll_mine);
        d.waitFor("the form", () -> "玄武粮库".equals(d.text(R.id.tv_deport)) && "小麦".equals(d.text(R.id.tv_grain)));
        int n = d.server.store.table("appointments").size();
        View time = fragment(d, SellYuyueFragment.class).getView().findViewById(R.id.tv_time); // the news rows have a tv_time too
        for (int hours : new int[]{3, 50}) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR_OF_DAY, hours);
            time.performClick();
            d.idle();
            pickTime(d, c);
            d.type(R.id.et_quantity, "1000");
            d.click(R.id.bt_submit);
            d.waitForToast("必须提前不少于6小时且不多于48小时预约");
            ShadowToast.reset();
        }
        time.performClick();
        d.idle();
        pickTime(d, tomorrow());
        d.type(R.id.et_quantity, "");
        d.click(R.id.bt_submit);
        d.waitForToast("请将信息补充完整！");
        assertEquals(n, d.server.store.table("appointments").size());
    }

    // ---------------------------------------------------------------- job 28

    /** The row view of a data position as the list's current adapter builds it (clicks reach the real listeners). */
    static View row(ListView lv, int pos) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(pos, null, lv);
    }

    /** The data rows of a list with header and footer views. */
    static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    static Fragment fragment(AppDriver d, Class<?> cls) {
        for (Fragment f : ((FragmentActivity) d.current).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myAppointmentsPageCancelAndRate() throws Exception {
        for (int i = 0; i < 10; i++) {               // ten earlier bookings of farmer01, still pending
            d.server.store.insert("appointments", Json.obj("apptype", 1L, "userid", 1L,
                    "companyid", 1L, "graindepotid", 101L, "grainname", "小麦", "graincode", "1110000",
                    "appselltimestr", "2030-07-0" + (i % 9 + 1) + " 09:00:00", "appweight", "1000", "username", "张大户",
                    "userphone", "13800000001", "appstatus", 0L, "reason", "", "apprasise", "0", "apprasise2", "0"));
        }
        d.login("farmer01", "farmer123");
        d.menu("卖粮预约");
        d.click(R.id.ll_mine);
        View mine = fragment(d, SellYuyueFragment.class).getView();   // the market tab's views share its ids
        mine.findViewById(R.id.tv_2).performClick();
        ListView lv = mine.findViewById(R.id.lv_options);
        d.waitFor("the first page", () -> rows(lv) == 10);
        // scrolled to the end: the next page
        lv.setSelection(lv.getCount() - 1);
        lv.layout(0, 0, 1080, 1920);
        ((RefreshListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        d.waitFor("the second page", () -> rows(lv) == 12);
        // cancel the newest booking
        View first = row(lv, 0);
        assertEquals("待确认", ((TextView) first.findViewById(R.id.tv_natsu)).getText().toString());
        first.findViewById(R.id.btn_cancel).performClick();
        d.idle();
        top(android.support.v7.app.AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.waitFor("the cancelled row", () -> "预约取消".equals(text(row(lv, 0), R.id.tv_natsu)));
        assertEquals(-1L, last(d, "appointments").get("appstatus"));
        assertEquals(23L, d.server.store.byId("users", 1).get("activenu"));     // 25 less 2 for cancelling
        // the oldest booking, which depot01 confirmed and marked traded (seeded), gets rated
        View traded = row(lv, 11);
        assertEquals("已交易", text(traded, R.id.tv_natsu));
        Button rate = traded.findViewById(R.id.btn_ok);
        assertEquals("去评价", rate.getText().toString());
        rate.performClick();
        d.idle();
        Dialog stars = top(android.support.v7.app.AlertDialog.class);
        stars.findViewById(R.id.tv_ok).performClick();                        // no stars yet
        d.waitForToast("请输入评分");
        ((RatingBar) stars.findViewById(R.id.star)).setRating(2f);
        stars.findViewById(R.id.tv_ok).performClick();
        d.waitFor("the rated row", () -> "已评价".equals(text(row(lv, 11), R.id.btn_ok)));
        assertEquals("2", d.server.store.byId("appointments", 1).get("apprasise"));
        assertEquals(3.1, ((Number) d.server.store.byId("depots", 1).get("appraises")).doubleValue(), 0.001); // with its earlier 4.2
    }

    // ---------------------------------------------------------------- job 29

    /** Taps a data row of a list with a header view, as the depot's list counts them. */
    static void tap(AppDriver d, ListView lv, int pos) {
        lv.performItemClick(row(lv, pos), pos + 1, pos + 1);
        d.idle();
    }

    static void button(AppDriver d, int id) {
        top(OrderHighDialog.class).findViewById(id).performClick();
        d.idle();
    }

    static String status(AppDriver d, long id) {
        return String.valueOf(d.server.store.byId("appointments", id).get("appstatus"));
    }

    @Test
    public void depotStaffHandleAppointments() throws Exception {
        Calendar c = tomorrow();
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        for (String hour : new String[]{"09:00:00", "15:00:00"}) {      // farmer01's two bookings at depot 1
            d.server.store.insert("appointments", Json.obj("apptype", 1L, "userid", 1L, "companyid", 1L,
                    "graindepotid", 1L, "grainname", "小麦", "graincode", "1110000", "appselltimestr", day + " " + hour,
                    "appweight", "1000", "username", "张大户", "userphone", "13800000001", "appstatus", 0L,
                    "reason", "", "apprasise", "0", "apprasise2", "0"));
        }
        d.login("depot01", "depot123");
        d.menu("卖粮预约");
        d.click(R.id.ll_mine);
        d.follow();
        ListView lv = d.view(R.id.lv_options);
        // newest first: 6 and 5 (pending, ours), 4 (pending), 2 (confirmed), 1 (traded)
        d.waitFor("the depot's appointments", () -> rows(lv) == 5);
        d.waitFor("the summary", () -> d.view(R.id.btn_all).isEnabled());
        d.click(R.id.btn_all);
        assertEquals("籼稻：1.5吨", dialogText(top(TextViewDialog.class), R.id.tv_one));
        assertEquals("小麦：2吨", dialogText(top(TextViewDialog.class), R.id.tv_two));
        assertEquals("粳稻：5吨", dialogText(top(TextViewDialog.class), R.id.tv_thr));
        top(TextViewDialog.class).dismiss();
        // confirm 5
        tap(d, lv, 1);
        button(d, R.id.positiveButton);
        d.waitFor("5 confirmed", () -> "预约成功".equals(text(row(lv, 1), R.id.tv_natsu)));
        assertEquals("1", status(d, 5));
        // return 6 with a reason of our own
        tap(d, lv, 0);
        Dialog dlg = top(OrderHighDialog.class);
        ((Spinner) dlg.findViewById(R.id.sp_res)).setSelection(3);
        d.idle();
        ((EditText) dlg.findViewById(R.id.et_content)).setText("车辆故障");
        button(d, R.id.negativeButton);
        d.waitFor("6 returned", () -> "预约退回".equals(text(row(lv, 0), R.id.tv_natsu)));
        assertEquals("其他:车辆故障", d.server.store.byId("appointments", 6).get("reason"));
        // 5 traded, 2 not traded
        tap(d, lv, 1);
        button(d, R.id.positiveButton);
        d.waitFor("5 traded", () -> "已交易".equals(text(row(lv, 1), R.id.tv_natsu)));
        tap(d, lv, 3);
        button(d, R.id.negativeButton);
        d.waitFor("2 not traded", () -> "未交易".equals(text(row(lv, 3), R.id.tv_natsu)));
        assertEquals("3", status(d, 5));
        assertEquals("4", status(d, 2));
        // rate the farmer of 1
        tap(d, lv, 4);
        button(d, R.id.positiveButton);
        Dialog stars = top(android.support.v7.app.AlertDialog.class);
        stars.findViewById(R.id.tv_ok).performClick();
        d.waitForToast("请输入评分");
        ((RatingBar) stars.findViewById(R.id.star)).setRating(4f);
        final boolean[] reloaded = {false};
        ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        stars.findViewById(R.id.tv_ok).performClick();
        d.waitFor("the list after the rating", () -> reloaded[0]);                // before the filter replaces it
        assertEquals("4", d.server.store.byId("appointments", 1).get("apprasise2"));
        assertEquals(4.3, ((Number) d.server.store.byId("users", 1).get("avgapprasise")).doubleValue(), 0.001);
        // filter: a start after the end is refused; traded ones of the coming week
        d.click(R.id.lin_filtrate);
        d.click(R.id.lin_start);
        Dialog cal = top(CalendarDialog.class);
        cal.findViewById(R.id.iv_right).performClick();
        touchDay(cal.findViewById(R.id.monthDateView));
        d.waitForToast("结束时间必须大于开始时间");
        cal.dismiss();
        GridView states = d.view(R.id.gv_state);
        states.performItemClick(null, 5, 5);                          // 已交易
        d.click(R.id.b_positive);
        d.waitFor("the traded one", () -> rows(lv) == 1 && "已交易".equals(text(row(lv, 0), R.id.tv_natsu)));
        d.click(R.id.btn_all);
        assertEquals("小麦：1吨", dialogText(top(TextViewDialog.class), R.id.tv_two));
        assertEquals("粳稻：0吨", dialogText(top(TextViewDialog.class), R.id.tv_thr));
    }

    /** Touches a day in the middle of the month shown by the calendar. */
    static void touchDay(View month) {
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        month.layout(0, 0, 700, 700);
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 350, 350, 0));
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 350, 350, 0));
    }
}
