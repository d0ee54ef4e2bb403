/*
 * Drives the app through AppDriver and JobUi under Robolectric to check the company yellow pages.
 * The tests cover the list with its filters, city, search, paging and collecting; one company's
 * page and its actions; editing one's own page; and the rules for a reported firm and a user who
 * is not a firm. Each test logs in, acts through views and dialogs, and then reads d.server.store
 * to confirm what the app sent, sometimes inserting rows first to set up a case. Private helpers
 * wrap the shared steps: opening the list, clicking a view in the current tab after settling,
 * using the filter dialog, choosing a city, and answering the album picker with generated files.
 */
package com.solvino.yellowpage;

import static com.solvino.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solvino.AppDriver;
import com.solvino.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solvino.service.JobUi;
import com.solvino.stub.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Jobs 45-47: the company yellow pages, a company's page and editing one's own page. */
@RunWith(RobolectricTestRunner.class)
public class YellowPageJobsTest {
    /**
     * Built anew in each setUp and stopped in tearDown; its server and store are read directly by
     * the assertions.
     */
    private AppDriver d;
    private JobUi ui;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        ui = new JobUi(d);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Returns only once the list holds three rows, so callers can read positions 0 to 2 at once.
     */
    private RecyclerView openYellowPages(String user, String pass) throws Exception {
        d.login(user, pass);
        d.click(R.id.ll_yellow_page);
        RecyclerView rv = ui.tab(R.id.frame_content, R.id.rv_company);
        ui.waitRows(rv, 3);                                   // Nanjing: a depot, a firm, a co-op, most active first
        return rv;
    }

    private static String name(RecyclerView rv, int pos) {
        return JobUi.text(row(rv, pos), R.id.tv_name);
    }

    private void tap(int id) {
        // Settling first gives the tab's view its state before the click, and the idle afterwards
        // runs whatever work the click queued.
        ui.settle();
        ui.tab(R.id.frame_content, id).performClick();
        d.idle();
    }

    /** Picks the chip at pos of a grid in the filter dialog (or none), then confirms or resets. */
    private void filter(int grid, int pos, int button) {
        tap(R.id.tv_select);
        Dialog dialog = JobUi.dialog(R.id.tv_reset);
        // A negative pos selects no chip, which the tests pair with tv_reset to clear the filter.
        if (pos >= 0) {
            row((RecyclerView) dialog.findViewById(grid), pos).performClick();
        }
        dialog.findViewById(button).performClick();
        d.idle();
    }

    private void city(String name) {
        tap(R.id.tv_city);
        android.app.AlertDialog dialog = JobUi.dialog(android.app.AlertDialog.class);
        // Matches the entry by its text, not its position, so the order of the city list does not
        // matter; an unknown name fails the test with an AssertionError.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(dialog.getListView().getAdapter().getItem(i)))) {
                // performItemClick with a null view still fires the dialog's item listener for
                // index i, which picks that city.
                dialog.getListView().performItemClick(null, i, i);
                d.idle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Job 45: firms and depots by type, scope, city and search, with paging; collect; routes by level. */
    @Test
    public void browseAndCollectTheYellowPages() throws Exception {
        RecyclerView rv = openYellowPages("farmer01", "farmer123");
        assertEquals("玄武粮库", name(rv, 0));
        assertEquals("金穗米业有限公司", name(rv, 1));
        assertEquals("丰收农机合作社", name(rv, 2));
        assertEquals("业务范围：/烘干/整理", JobUi.text(row(rv, 1), R.id.tv_fw));
        // The depot row shows no collect button, so collecting is tried only on the firm row
        // further down.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.tv_attention).getVisibility());

        filter(R.id.rv_style, 1, R.id.tv_ok);                 // type: processing firms
        ui.waitRows(rv, 1);
        assertEquals("金穗米业有限公司", name(rv, 0));
        // Each filter is reset and the full list of three awaited before the next filter, so every
        // filter is checked on its own.
        filter(R.id.rv_style, -1, R.id.tv_reset);
        ui.waitRows(rv, 3);
        filter(R.id.rv_service, 1, R.id.tv_ok);               // scope: farm machinery
        ui.waitRows(rv, 1);
        assertEquals("丰收农机合作社", name(rv, 0));
        filter(R.id.rv_service, -1, R.id.tv_reset);
        ui.waitRows(rv, 3);

        ((EditText) ui.tab(R.id.frame_content, R.id.et_search)).setText("金穗");
        tap(R.id.tv_search);
        ui.waitRows(rv, 1);
        ((EditText) ui.tab(R.id.frame_content, R.id.et_search)).setText("");
        tap(R.id.tv_search);
        ui.waitRows(rv, 3);
        city("无锡市");
        ui.waitRows(rv, 0);
        city("南京市");
        ui.waitRows(rv, 3);

        row(rv, 1).findViewById(R.id.tv_attention).performClick();     // collect the firm, then take it back
        d.waitFor("collected", () -> "已收藏".equals(JobUi.rowText(rv, 1, R.id.tv_attention)));
        // The click writes one collect row from user 1 for target 3; taking it back removes that
        // row, leaving collects(1, 3) empty.
        assertEquals(1, collects(1, 3).size());
        // Settling before the second click lets the row show the first toggle, so the second click
        // takes the collection back rather than repeating it.
        ui.settle();
        row(rv, 1).findViewById(R.id.tv_attention).performClick();
        d.waitFor("not collected", () -> "收藏".equals(JobUi.rowText(rv, 1, R.id.tv_attention)));
        assertTrue(collects(1, 3).isEmpty());

        for (int i = 0; i < 9; i++) {                         // 12 listed: two pages
            // activenu runs from 9 down to 1, so these rows sort after the three seeds in that
            // order: mill i lands at index 3 + i, page one of 10 ends with mill 6 at index 9, and
            // loading more adds mill 7 and mill 8 as indices 10 and 11.
            d.server.store.insert("users", Json.obj("username", "mill" + i, "userlevel", 11L, "realname", "米厂" + i,
                    "cityid", 63L, "activenu", 9L - i, "address", "江宁区" + i, "avgapprasise", 0.0));
        }
        // Searching again reloads from the first page, so the newly inserted rows are fetched.
        tap(R.id.tv_search);
        ui.waitRows(rv, 10);
        assertEquals("米厂6", name(rv, 9));
        ((SmartRefreshLayout) ui.tab(R.id.frame_content, R.id.smart_refresh)).autoLoadmore();   // the user pulls up
        ui.waitRows(rv, 12);
        assertEquals("米厂8", name(rv, 11));

        row(rv, 0).performClick();                      // a depot opens the depot page, a firm its company page
        Intent depot = shadowOf(d.current).getNextStartedActivity();
        assertEquals("com.solvino.activity.GraintInfoActivity", depot.getComponent().getClassName());
        // The depot's page takes its id as grain_id and the company page as userid, both as
        // strings.
        assertEquals("1", depot.getStringExtra("grain_id"));
        row(rv, 2).performClick();
        Intent firm = shadowOf(d.current).getNextStartedActivity();
        assertEquals("com.solvino.rebuildthird.activity.YellowPageDetailActivity", firm.getComponent().getClassName());
        assertEquals("4", firm.getStringExtra("userid"));
    }

    /** Job 46: a company's page: details, image sections, call, navigate, collect, report, its drying services. */
    @Test
    public void aCompanyPage() throws Exception {
        RecyclerView rv = openYellowPages("farmer01", "farmer123");
        row(rv, 1).performClick();
        // The page is kept because the later clicks record their started intents on this activity.
        Activity page = d.follow();
        d.waitFor("the page", () -> "金穗米业有限公司".equals(d.text(R.id.tv_name)));
        assertEquals("南京市江宁区金穗路8号", d.text(R.id.tv_address));
        assertEquals("大米加工与烘干服务，日处理稻谷200吨。", d.text(R.id.tv_content));
        assertEquals("/烘干/整理", d.text(R.id.tv_fw));
        assertEquals("活跃度30", d.text(R.id.tv_hyd));
        assertEquals("4.8", d.text(R.id.tv_star));
        assertEquals("举报", d.text(R.id.tv_edit));
        RecyclerView plant = d.view(R.id.rv_image_2);
        assertEquals(1, plant.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) d.view(R.id.rv_image_3)).getAdapter().getItemCount());
        // For this firm, gallery sections 2 and 3 hold one picture each and sections 4 and 5 none.
        assertEquals(0, ((RecyclerView) d.view(R.id.rv_image_4)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) d.view(R.id.rv_image_5)).getAdapter().getItemCount());

        d.click(R.id.tv_collect);                             // collect, then take it back
        d.waitFor("collected", () -> "取消收藏".equals(d.text(R.id.tv_collect)));
        // The collector count follows the toggle: 1 after collecting, 0 after taking it back.
        assertEquals("已有1人收藏", d.text(R.id.tv_collect_person));
        d.click(R.id.tv_collect);
        d.waitFor("not collected", () -> "收藏".equals(d.text(R.id.tv_collect)));
        assertEquals("已有0人收藏", d.text(R.id.tv_collect_person));

        d.click(R.id.ll_phone);                               // call
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());
        d.click(R.id.iv_navigation);                          // navigate: the route, then the guide screen
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals("com.solvino.route.BNDemoGuideActivity", guide.getComponent().getClassName());
        d.click(R.id.tv_edit);                                // report
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals("com.solvino.rebuild.activity.ReportActivity", report.getComponent().getClassName());
        assertEquals("ENTERPRISEINFO", report.getStringExtra("type"));
        assertEquals("3", report.getStringExtra("personId"));

        RecyclerView services = d.view(R.id.rv_service);      // the firm's drying services
        ui.waitRows(services, 1);
        assertEquals("米厂烘干服务", JobUi.text(row(services, 0), R.id.tv_title));
        row(services, 0).performClick();
        Intent service = shadowOf(page).getNextStartedActivity();
        assertEquals("com.solvino.rebuildthird.activity.HongganServiceDetailActivity", service.getComponent().getClassName());
        // The service id is passed as an int extra, while the list screens pass their ids as
        // strings.
        assertEquals(2, service.getIntExtra("id", 0));

        row(plant, 0).performClick();                   // a gallery picture, then the banner, full size
        Intent big = shadowOf(page).getNextStartedActivity();
        assertTrue(big.getStringExtra("imagePath").endsWith("/grainplat/images/qiye/3_plant.png"));
        d.click(R.id.banner);
        d.follow();
        assertTrue(d.current.getIntent().getStringExtra("imagePath").endsWith("/grainplat/images/qiye/3_banner.png"));
        d.click(R.id.pv_image);
        // Tapping the full-size picture finishes that viewer.
        assertTrue(d.current.isFinishing());
    }

    /** Job 47: edit my company page from the Mine tab through my own page: texts and pictures per section. */
    @Test
    public void editMyCompanyPage() throws Exception {
        // firm01 owns this page (user 3 in the store checks below), so the action button reads 编辑
        // and the collect button is hidden.
        d.login("firm01", "firm1234");
        d.click(R.id.ll_mine);
        ui.tab(R.id.frame_content, R.id.tv_yellow_page).performClick();
        Activity page = d.follow();
        d.waitFor("my page", () -> "金穗米业有限公司".equals(d.text(R.id.tv_name)));
        assertEquals("编辑", d.text(R.id.tv_edit));
        assertEquals(View.GONE, d.view(R.id.tv_collect).getVisibility());
        d.click(R.id.tv_edit);
        Activity edit = d.follow();
        assertEquals("金穗米业有限公司", d.text(R.id.et_name));
        assertEquals("13800000003", d.text(R.id.et_phone));
        assertEquals(1, ((RecyclerView) d.view(R.id.rv_image_1)).getAdapter().getItemCount());

        // With the phone field cleared, saving must stop at the toast before any valid value is
        // entered.
        d.type(R.id.et_phone, "");
        d.click(R.id.tv_save);
        d.waitForToast("请输入企业电话");
        d.type(R.id.et_name, "金穗米业集团");
        d.type(R.id.et_address, "南京市江宁区金穗路18号");
        d.type(R.id.et_phone, "025-52100000");
        d.type(R.id.et_info, "稻谷加工、烘干与仓储一条龙。");

        final RecyclerView banner = d.view(R.id.rv_image_1);   // a new banner replaces the old one
        pick(edit, R.id.iv_add_1, 1);
        d.waitFor("the new banner", () -> {
            // The check clicks the first banner row until the viewer intent names a file other
            // than the old banner, which shows that the new upload has replaced it.
            row(banner, 0).performClick();
            Intent big = shadowOf(edit).getNextStartedActivity();
            return big != null && !big.getStringExtra("imagePath").endsWith("3_banner.png");
        });
        final RecyclerView honours = d.view(R.id.rv_image_4);  // two pictures at once into a gallery
        pick(edit, R.id.iv_add_4, 2);
        ui.waitRows(honours, 2);
        final RecyclerView more = d.view(R.id.rv_image_5);
        pick(edit, R.id.iv_add_5, 1);
        ui.waitRows(more, 1);

        d.click(R.id.tv_save);
        d.waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        // The store now holds user 3's new name and phone; the six image rows include the two new
        // ones in section 4, and none of them is the old banner file.
        Map<String, Object> me = d.server.store.byId("users", 3);
        assertEquals("金穗米业集团", me.get("realname"));
        assertEquals("025-52100000", me.get("telphone"));
        List<Map<String, Object>> images = d.server.store.where("enterpriseimages", m -> "3".equals(Json.str(m.get("userid"))));
        assertEquals(6, images.size());
        assertEquals(2, d.server.store.where("enterpriseimages", m -> "3".equals(Json.str(m.get("userid")))
                && "4".equals(Json.str(m.get("type")))).size());
        assertTrue(d.server.store.where("enterpriseimages", m -> "3_banner.png".equals(new File(Json.str(m.get("url"))).getName())).isEmpty());
        // Saving also updates the login's preferences: the new real name and enternumb 1, with the
        // username unchanged.
        assertEquals("1", d.app.getSharedPreferences("user", 0).getString("enternumb", ""));
        assertEquals("firm01", d.app.getSharedPreferences("user", 0).getString("username", ""));
        assertEquals("金穗米业集团", d.app.getSharedPreferences("user", 0).getString("realname", ""));

        // Returning to the page is done by hand: d.current is pointed back at it and onResume is
        // called, after which the page must show the saved texts and pictures.
        d.current = page;                                      // back on my page: shown again
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        d.waitFor("the new name", () -> "金穗米业集团".equals(d.text(R.id.tv_name)));
        assertEquals("稻谷加工、烘干与仓储一条龙。", d.text(R.id.tv_content));
        ui.waitRows((RecyclerView) d.view(R.id.rv_image_4), 2);
        assertEquals(1, ((RecyclerView) d.view(R.id.rv_image_5)).getAdapter().getItemCount());
    }

    /** A reported firm stays closed, a page without services says so, and only firms get the Mine tab's entry. */
    @Test
    public void yellowPageRules() throws Exception {
        // An accusation with an empty accuseresult against user 4 keeps that firm closed: clicking
        // its row only shows a toast and starts no activity.
        d.server.store.insert("accuses", Json.obj("accusetable", "ENTERPRISEINFO", "userid", 9L, "userid1", 4L,
                "accuseresult", "", "createtime", "2025-12-01 08:00:00"));
        RecyclerView rv = openYellowPages("farmer01", "farmer123");
        row(rv, 2).performClick();
        d.waitForToast("该企业信息被举报中，处理后才可见");
        assertEquals(null, shadowOf(d.current).getNextStartedActivity());

        d.click(R.id.ll_mine);
        // farmer01 is not a firm, so the Mine tab hides the yellow-page entry.
        assertEquals(View.GONE, ui.tab(R.id.frame_content, R.id.tv_yellow_page).getVisibility());

        Intent depot = new Intent(d.app, com.solvino.rebuildthird.activity.YellowPageDetailActivity.class);
        depot.putExtra("userid", "2");
        d.open(depot);
        d.waitFor("the page", () -> "玄武粮库".equals(d.text(R.id.tv_name)));
        // The depot's page, opened directly with userid 2, shows 暂未设置 for the business scope.
        assertEquals("暂未设置", d.text(R.id.tv_fw));
    }

    /** Adds pictures to a section: the add button, "from the album", and the album's answer with n files. */
    private void pick(Activity edit, int add, int n) throws Exception {
        d.click(add);
        // Row 1 of the selection dialog is the album choice; the click must then ask for
        // ACTION_GET_CONTENT, and the answer is delivered against that recorded intent.
        row((RecyclerView) JobUi.dialog(R.id.rv_select).findViewById(R.id.rv_select), 1).performClick();
        d.idle();
        Intent ask = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        Intent answer = new Intent();
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("pic", ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file holds the 8-byte PNG signature plus the byte i, so files made in one
                // call differ in content.
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, (byte) i});
            }
            // A single picture goes back as the answer's data URI, and several go back as ClipData
            // items, the first creating the clip and the rest added to it.
            if (n == 1) {
                answer.setData(Uri.fromFile(f));
            } else if (answer.getClipData() == null) {
                answer.setClipData(ClipData.newRawUri("pictures", Uri.fromFile(f)));
            } else {
                answer.getClipData().addItem(new ClipData.Item(Uri.fromFile(f)));
            }
        }
        shadowOf(edit).receiveResult(ask, Activity.RESULT_OK, answer);
        d.idle();
    }

    private List<Map<String, Object>> collects(long who, long target) {
        // Only type 3 collects are counted, matched on the user and target ids as strings, so rows
        // of other types for the same ids are ignored.
        return d.server.store.where("collect", c -> String.valueOf(who).equals(Json.str(c.get("userid")))
                && "3".equals(Json.str(c.get("type"))) && String.valueOf(target).equals(Json.str(c.get("targetid"))));
    }
}
