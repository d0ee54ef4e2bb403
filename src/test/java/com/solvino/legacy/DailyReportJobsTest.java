/*
 * Drives the daily storage report screens end to end through an AppDriver and its stub server. A
 * depot files a report whose form checks the national total against its rice kinds. A county
 * builds its summary on the depots' reports and a city on the counties' summaries, and a county
 * official approves a depot report. The depot report and the summary are exported to .xls
 * workbooks that are read back with jxl. Each test builds a fresh driver in setUp and stops it in
 * tearDown, and tests change seeded rows directly through d.server.store, with copy() cloning a
 * seeded row to stand for one filed today.
 */
package com.solvino.legacy;

import static com.solvino.legacy.DirectoryJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.activity.DailyEditActivity;
import com.solvino.activity.DailyHighActivity;
import com.solvino.activity.DailyOtherActivity;
import com.solvino.activity.DailyReallyOtherActivity;
import com.solvino.activity.DailyReportActivity;
import com.solvino.activity.DailyListActivity;
import com.solvino.adapter.CardHighAdapter;
import com.solvino.stub.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jxl.Sheet;
import jxl.Workbook;

/** Job 48: a depot's daily storage report entered, saved, listed and exported to an .xls. */
@RunWith(RobolectricTestRunner.class)
public class DailyReportJobsTest {
    /**
     * The driver shared by setup, the test body and teardown; the tests read its current activity,
     * its app context and its stub server through it.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        // Runs after every test whether it passed or failed, since JUnit calls @After either way.
        d.stop();
    }

    @Test
    public void depotReportsTheDayAndExportsIt() throws Exception {
        // Formatted as yyyy-MM-dd, the way the edit form shows its date and the stored createtime
        // begins, so both can be compared as plain strings.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        d.login("depot01", "depot123");
        final Activity list = d.open(new Intent(d.app, DailyListActivity.class));
        final ListView lv = d.view(R.id.lv_daily);
        // Before filing, the seeded report is the only data row; the list shows the newest first,
        // which is why today's report later takes row 0.
        DirectoryJobsTest.waitRows(lv, 1);
        assertEquals("2024-10-08", text(lv, 0, R.id.tv_titlename));

        d.click(R.id.btn_new);
        d.follow();
        assertEquals(DailyEditActivity.class, d.current.getClass());
        assertEquals(today, d.text(R.id.tv_date));
        assertEquals("1000", d.text(R.id.ed_countryNum)); // carried from the last report
        d.type(R.id.ed_localNum, "."); // the start of ".5": the totals count it as 0 while the other field is typed
        d.type(R.id.ed_countryNum, "1200");
        d.type(R.id.ed_countryjing, "700");
        d.type(R.id.ed_countryxian, "600");
        d.type(R.id.ed_localNum, "600");
        d.type(R.id.ed_localjing, "300");
        d.type(R.id.ed_localxian, "200");
        d.type(R.id.ed_japmin, "1.52");
        d.type(R.id.ed_japmax, "1.62");
        d.type(R.id.ed_indmin, "1.31");
        d.type(R.id.ed_indmax, "1.41");
        d.click(R.id.btn_submit);
        // The national total 1200 against 粳稻 700 + 籼稻 600 = 1300 breaks the rule that the national
        // total must be at least the sum of its kinds, so the submit is refused with this toast.
        d.waitForToast("国家最低价累计收购数量必须大于等于粳稻+籼稻");
        // Lowering 籼稻 to 400 gives 700 + 400 = 1100 ≤ 1200, and the overall total becomes national
        // 1200 plus local 600 = 1800.
        d.type(R.id.ed_countryxian, "400");
        assertEquals("1800", d.text(R.id.tv_allNum));
        // The submit button stays hidden until the depot's ids have loaded, so the second click is
        // made only after it shows.
        d.waitFor("the depot's ids (the submit button shows then)", new Callable<Boolean>() {
            public Boolean call() {
                return d.view(R.id.btn_submit).getVisibility() == android.view.View.VISIBLE;
            }
        });
        d.click(R.id.btn_submit);
        // Confirms the save in the dialog that the submit opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Kept now because the activity finishes on saving, and d.current is later set back to the
        // list.
        final Activity edit = d.current;
        d.waitFor("the report saved", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Only reports whose createtime begins with today's date match, so the seeded report from
        // an earlier day is left out and exactly one row must be found.
        List<Map<String, Object>> saved = d.server.store.where("legacy_depotreports",
                r -> String.valueOf(r.get("createtime")).startsWith(today));
        assertEquals(1, saved.size());
        assertEquals("1800", saved.get(0).get("socialtotal"));
        // The report is filed under depot 1, the depot that depot01 belongs to in the seed data.
        assertEquals("1", saved.get(0).get("graindepotid"));

        // Hands the finished edit screen's result to the list by hand, as the system would, so the
        // list shows its success toast and reloads.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        d.current = list;
        d.waitForToast("上报日报成功！");
        d.waitFor("today's report in the list", new Callable<Boolean>() {
            public Boolean call() {
                // Counts data rows only, subtracting header and footer views: the seeded report
                // plus today's makes 2.
                return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2;
            }
        });
        assertEquals(today, text(lv, 0, R.id.tv_titlename));

        // Position 1 is data row 0 once the list's header is counted, that is today's report.
        lv.performItemClick(null, 1, 0);
        d.idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.btn_export).performClick();
        d.waitForToast("导出成功，存于inspection文件夹下！");
        // The export names the file after the username and the report date, under the inspection
        // folder on external storage.
        File xls = new File(Environment.getExternalStorageDirectory(), "inspection/depot01_" + today + ".xls");
        assertTrue(xls.isFile());
        Workbook book = Workbook.getWorkbook(xls);
        Sheet sheet = book.getSheet(0);
        // jxl cells are (column, row), both zero-based: column 6 is G, and row 1 holds the first
        // figure.
        assertEquals("1800", sheet.getCell(6, 1).getContents());   // all
        assertEquals("1000", sheet.getCell(6, 2).getContents());   // all 粳稻
        assertEquals("1200", sheet.getCell(6, 4).getContents());   // national
        // The national 粳稻 figure sits one column to the right, in H6, unlike the figures around
        // it.
        assertEquals("700", sheet.getCell(7, 5).getContents());    // national 粳稻
        assertEquals("400", sheet.getCell(6, 6).getContents());    // national 籼稻
        assertEquals("200", sheet.getCell(6, 9).getContents());    // local 籼稻
        assertEquals("1.52", sheet.getCell(6, 10).getContents());
        assertEquals("1.41", sheet.getCell(6, 13).getContents());
        book.close();

        d.open(new Intent(d.app, DailyReportActivity.class).putExtra("date", today)); // the brief, in 万吨
        d.waitFor("the brief", () -> d.text(R.id.tv_content).contains("本库累计入库秋粮1800吨"));
        // Opens the unit chooser; picking position 2 switches the brief to 万吨, so 1800 t reads as
        // 0.18 and the national 1200 t as 0.12.
        d.click(R.id.lin_unit);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        d.click(R.id.btn_search);
        d.waitFor("the brief in 万吨", () -> d.text(R.id.tv_content).contains("本库累计入库秋粮0.18万吨，其中国家最低价收购0.12万吨"));

        d.server.store.byId("depots", 1).put("countyid", null); // a depot in no county: 上级 is its city
        d.open(new Intent(d.app, DailyReportActivity.class).putExtra("date", today));
        // With prices filed, the brief shows the 粳稻 price as min-max, here 1.52-1.62 from the
        // form.
        d.waitFor("the brief", () -> d.text(R.id.tv_content).contains("粳稻市场收购价为1.52-1.62元/百斤"));
        // Every figure is set to 7 and no price key is present, so the brief must cope without the
        // optional prices.
        Map<String, Object> unpriced = new java.util.HashMap<>(); // replies without the optional prices
        for (String k : ("socialtotal socialgengdao socialshandao nationaltotal nationalgengdao nationalshandao"
                + " dfgyqyshangpin dfgyqygengdao dfgyqyshandao data1 data2 data3").split(" ")) {
            unpriced.put(k, "7");
        }
        // Replaces both brief replies: the first handler answers the brief for the level above,
        // the second the depot's own brief.
        d.server.on("handleSaving_handleSavingBriefReportForApp", req -> Json.obj("handleSaving", unpriced));
        d.server.on("handleSaving_griandepotBriefReportForApp", req -> Json.obj("graindepotHandle", unpriced));
        // btn_level toggles between the depot and the level above; with the county cleared, the
        // level above is the city.
        d.click(R.id.btn_level);
        d.click(R.id.btn_search);
        d.waitFor("the city's brief", () -> d.text(R.id.tv_content).contains("全市累计入库秋粮7吨"));
        // With no price in the reply, both ends of the range are empty and only the dash between
        // them remains.
        assertTrue(d.text(R.id.tv_content).contains("粳稻市场收购价为-元/百斤"));
        d.click(R.id.btn_level);
        d.click(R.id.btn_search);
        d.waitFor("the depot's brief", () -> d.text(R.id.tv_content).contains("本库累计入库秋粮7吨"));
        // An empty handleSaving object carries none of the figures, and the screen reports it as a
        // parse error instead of showing a brief.
        d.server.on("handleSaving_handleSavingBriefReportForApp", req -> "{\"handleSaving\":{}}"); // unreadable
        d.click(R.id.btn_level);
        d.click(R.id.btn_search);
        d.waitForToast("参数解析错误！");
    }

    @Test
    public void countyFilesTheDaysSummaryEditsItAndBriefsIt() throws Exception {
        // Final so that the lambdas below can read it.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        copy("legacy_depotreports", 1, "createtime", today + " 09:00:00"); // 玄武粮库 reports 1500 t today
        d.login("county01", "county123");
        d.open(new Intent(d.app, DailyListActivity.class));
        final ExpandableListView lv = d.view(R.id.lv_daily);
        // Two groups: today's, which has not been filed yet, and the seeded earlier day's summary,
        // which is filed but not reviewed.
        d.waitFor("today's group", () -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 2);
        View group = lv.getExpandableListAdapter().getGroupView(0, false, null, lv);
        assertEquals("未上报,暂无审核状态", ((TextView) group.findViewById(R.id.tv_fahterflag)).getText().toString());
        assertEquals("未审核", ((TextView) lv.getExpandableListAdapter().getGroupView(1, false, null, lv) // filed, not yet reviewed
                .findViewById(R.id.tv_fahterflag)).getText().toString());
        group.findViewById(R.id.tv_toSubmit).performClick(); // 上报
        d.follow();
        // The form first shows the sum of today's depot reports, 1500 from the copied report.
        d.waitFor("the depots' sum", () -> d.text(R.id.tv_allNum).equals("1500"));
        d.type(R.id.ed_noAppNum, "340");
        d.type(R.id.ed_noAppjing, "170");
        d.type(R.id.ed_noAppxian, "130");
        // The depots' 1500 plus the county's own non-app figure of 340 makes 1840; its 粳稻 and 籼稻
        // parts, 170 + 130 = 300, stay within 340.
        assertEquals("1840", d.text(R.id.tv_allNum));
        d.click(R.id.btn_submit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Activity form = d.current;
        d.waitFor("the summary saved", form::isFinishing);
        // The saved summary is found by its uploadday, which holds today's date.
        assertEquals("1840", d.server.store.where("legacy_areareports", r -> today.equals(r.get("uploadday"))).get(0).get("socialtotal"));

        // the county's own summaries; editing today's shows the total with its non-app figures once
        d.open(new Intent(d.app, DailyOtherActivity.class));
        ListView own = d.view(R.id.lv_daily);
        // The county's own summaries include today's new one; position 1, after the header, opens
        // the first.
        DirectoryJobsTest.waitRows(own, 3);
        own.performItemClick(null, 1, 0);
        d.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 编辑
        d.follow();
        // Waits for the stored figures to fill the form before checking the total.
        d.waitFor("the filed summary", () -> d.text(R.id.ed_noAppNum).equals("340"));
        assertEquals("1840", d.text(R.id.tv_allNum));
        d.type(R.id.ed_noAppNum, "400");
        // Replacing 340 with 400 gives 1500 + 400 = 1900, so the old non-app figure is swapped out
        // rather than added a second time.
        assertEquals("1900", d.text(R.id.tv_allNum));

        d.open(new Intent(d.app, DailyReportActivity.class).putExtra("date", today));
        d.waitFor("the brief", () -> d.text(R.id.tv_content)
                .contains("本区/县累计入库秋粮1840吨，其中地方国有企业收购340吨（粳稻170吨、籼稻130吨）"));

        d.open(new Intent(d.app, DailyReallyOtherActivity.class)); // 本所数据生成: the depots' reports by name
        final ExpandableListView depots = d.view(R.id.lv_daily);
        d.waitFor("the depots' reports", () -> depots.getExpandableListAdapter() != null
                && depots.getExpandableListAdapter().getGroupCount() == 2);
        // A child's title joins the depot's name with its report date.
        assertEquals("玄武粮库" + today, ((TextView) depots.getExpandableListAdapter().getChildView(0, 0, false, null, depots)
                .findViewById(R.id.tv_childtitle)).getText().toString());

        // a reply that leaves out the county's id: the brief says so and its progress dialog goes
        d.server.on("handleSaving_goaddHandleSavingDay", req -> "{\"user\":{\"provinceid\":\"10\",\"cityid\":\"63\"}}");
        d.open(new Intent(d.app, DailyReportActivity.class).putExtra("date", today));
        d.waitForToast("参数解析错误！");
        // The progress dialog is dismissed even when the reply cannot be parsed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cityBuildsOnItsCountiesSummaries() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A copy of seeded summary 2, dated today, carries the county's 340 = 170 + 130 in each of
        // the field sets the city form reads from.
        copy("legacy_areareports", 2, "uploadday", today, "socialtotal", "1840", "othersocial", "340",
                "ohtersocialgengdao", "170", "ohtersocialshandao", "130", "notappothersocial", "340",
                "notappothersocialgd", "170", "notappothersocialsd", "130", "data1", "340", "data2", "170", "data3", "130");
        d.login("city01", "city1234");
        d.open(new Intent(d.app, DailyListActivity.class));
        final ExpandableListView lv = d.view(R.id.lv_daily);
        // Three groups: today's and two seeded days.
        d.waitFor("the counties' summaries", () -> lv.getExpandableListAdapter() != null
                && lv.getExpandableListAdapter().getGroupCount() == 3);
        // 玄武区 on 2024-10-08 against 2023-10-08: national 800 to 1000
        lv.expandGroup(1);
        d.idle();
        // With group 1 expanded, position 2 is its first child.
        lv.performItemClick(null, 2, 0);
        d.idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        // (1000 − 800) / 800 = 0.25, shown as a percentage with two decimals.
        assertEquals("同比：25.00", ((TextView) detail.findViewById(R.id.tv_countryAn)).getText().toString());
        detail.dismiss();

        View group = lv.getExpandableListAdapter().getGroupView(0, false, null, lv);
        // The 上报 link shows on today's group because the city has not filed yet.
        assertEquals(View.VISIBLE, group.findViewById(R.id.tv_toSubmit).getVisibility());
        group.findViewById(R.id.tv_toSubmit).performClick(); // 上报: the city's form starts from the county's summary
        d.follow();
        d.waitFor("the counties' sum", () -> d.text(R.id.tv_allNum).equals("1840"));
        // The county's 340 non-app figure arrives at the city as a reported figure, with its 籼稻
        // part of 130.
        assertEquals("340", d.text(R.id.tv_brashtotal));
        assertEquals("130", d.text(R.id.tv_brashxian));
        d.type(R.id.ed_noAppNum, "55");   // 其他社会: the county's whole 340 reported below, plus the city's own 55
        assertEquals("340", d.text(R.id.tv_isappNum));
        assertEquals("395", d.text(R.id.tv_otherNum));
        // The city's own 55 is added on top: 340 + 55 = 395 other, and 1840 + 55 = 1895 in all.
        assertEquals("1895", d.text(R.id.tv_allNum));
    }

    @Test
    public void highFormsTotalGoesBackWhenItsNonAppFigureIsCleared() throws Exception {
        // Opened directly with the extras the summary list would pass: a total of 1500 and an app
        // figure of 200.
        d.open(new Intent(d.app, DailyHighActivity.class).putExtra("keyid", "100").putExtra("date", "2024-10-08")
                .putExtra("allnum", "1500").putExtra("isAppnum", "200"));
        CardHighAdapter cards = (CardHighAdapter) ((ViewPager) d.view(R.id.view_pager)).getAdapter();
        // Card 5 holds the non-app figure, card 3 the app figure and card 0 the total.
        EditText noApp = cards.getCardViewAt(5).findViewById(R.id.ed_num);
        noApp.setText("300");
        // The total is only recomputed when the field loses focus, so the test calls the focus
        // listener by hand.
        noApp.getOnFocusChangeListener().onFocusChange(noApp, false);
        // 1500 + 300 = 1800, formatted as a double.
        assertEquals("1800.0", ((TextView) cards.getCardViewAt(0).findViewById(R.id.tv_num)).getText().toString());
        noApp.setText("");
        // Clearing the field and leaving it again must undo the 300, not keep 1800 or fail on the
        // empty text.
        noApp.getOnFocusChangeListener().onFocusChange(noApp, false);
        assertEquals("200", ((TextView) cards.getCardViewAt(3).findViewById(R.id.tv_num)).getText().toString());
        // The total returns to the 1500 it was opened with.
        assertEquals("1500", ((TextView) cards.getCardViewAt(0).findViewById(R.id.tv_num)).getText().toString());
        d.click(R.id.btn_submit); // from the first card
        // Submitting with the non-app figure empty is refused with this toast.
        d.waitForToast("未纳入APP系统累计收购数量不能为空");
    }

    /** Files a copy of a seeded report with some values changed, as its owner would. */
    private void copy(String table, int id, String... values) {
        // Copied into a new LinkedHashMap, so the seeded row stays unchanged and the copy keeps
        // its key order.
        Map<String, Object> r = new java.util.LinkedHashMap<>(d.server.store.byId(table, id));
        // Removed so the insert is not handed the seed's id.
        r.remove("id");
        // values alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < values.length; i += 2) {
            r.put(values[i], values[i + 1]);
        }
        d.server.store.insert(table, r);
    }

    @Test
    public void summaryExportFillsTheSummaryTemplate() throws Exception {
        // Twenty-two keys, in the order the summary template lays them out, one to a row.
        String[] keys = {"allnum", "alljing", "allxian", "countrynum", "countryjing", "countryxian", "localnum",
                "localjing", "localxian", "othernum", "otherjing", "otherxian", "isappnum", "isappjing", "isappxian",
                "noappnum", "noappjing", "noappxian", "jingmin", "jingmax", "xianmin", "xianmax"};
        Map<String, Object> map = new java.util.HashMap<>();
        map.put("name", "玄武区");
        map.put("date", "2024-10-08");
        for (int i = 0; i < keys.length; i++) {
            // Distinct values 100, 101 and so on, so a figure written to the wrong row is caught.
            map.put(keys[i], String.valueOf(100 + i));
        }
        // exportHigh writes inspection/<name>_<date>.xls on external storage and returns whether
        // it succeeded.
        assertTrue(new com.solvino.util.ExcelUtil().exportHigh(map, d.app));
        Workbook book = Workbook.getWorkbook(new File(Environment.getExternalStorageDirectory(), "inspection/玄武区_2024-10-08.xls"));
        Sheet sheet = book.getSheet(0);
        // one value a row from row 2 down, in column G except the national 粳稻 in H6
        for (int i = 0; i < keys.length; i++) {
            // Key i lands on row i + 1; countryjing, at i = 4, is the one in column 7 (H), so 104
            // is expected in H6.
            assertEquals(keys[i], String.valueOf(100 + i), sheet.getCell(i == 4 ? 7 : 6, i + 1).getContents());
        }
        // Row 10 is the tenth key, othernum, whose label cell in column A must read 其他社会总量.
        assertEquals("其他社会总量", sheet.getCell(0, 10).getContents());
        book.close();
    }

    @Test
    public void countyOfficialApprovesADepotReport() throws Exception {
        d.login("county01", "county123");
        d.open(new Intent(d.app, DailyListActivity.class));
        assertEquals(android.view.View.GONE, d.view(R.id.btn_new).getVisibility()); // officials review, they do not file
        final ExpandableListView lv = d.view(R.id.lv_daily);
        d.waitFor("the county's reports", new Callable<Boolean>() {
            public Boolean call() {
                // A single group is expected; only then are its children counted.
                return lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // only depot 1 lies in the county (玄武区); depot 101's report is not shown
        assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
        lv.expandGroup(0);
        d.idle();
        TextView child = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv).findViewById(R.id.tv_childtitle);
        assertEquals("玄武粮库2024-10-08", child.getText().toString());
        // With group 0 expanded, position 1 is its first and only child.
        lv.performItemClick(null, 1, 0);
        d.idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        Button approve = detail.findViewById(R.id.positiveButton);
        assertEquals("通过", approve.getText().toString());
        approve.performClick();
        // Confirms the approval in the alert that 通过 opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.waitFor("the approval stored", new Callable<Boolean>() {
            public Boolean call() {
                // The approval is stored on the county flag of report 1 as the string "1".
                return "1".equals(d.server.store.byId("legacy_depotreports", 1).get("spflagcounty"));
            }
        });
        // Report 2 keeps "0", so the approval touched only the report that was opened.
        assertEquals("0", d.server.store.byId("legacy_depotreports", 2).get("spflagcounty"));
    }
}
