package com.solvino.yellowpage;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Jobs 45-47: the company yellow pages, a company's page and editing one's own page. */
@RunWith(RobolectricTestRunner.class)
public class YellowPageJobsTest {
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

    private RecyclerView openYellowPages(String user, String pass) throws Exception {
        d.login(user, pass);
        d.click(R.id.ll_yellow_page);
        RecyclerView rv = ui.tab(R.id.frame_content, R.id.rv_company);
        ui.waitRows(rv, 3);                                   // Nanjing: a depot, a firm, a co-op, most active first
        return rv;
    }

    private static String name(RecyclerView rv, int pos) {
        return JobUi.text(JobUi.row(rv, pos), R.id.tv_name);
    }

    private void tap(int id) {
        ui.settle();
        ui.tab(R.id.frame_content, id).performClick();
        d.idle();
    }

    /** Picks the chip at pos of a grid in the filter dialog (or none), then confirms or resets. */
    private void filter(int grid, int pos, int button) {
        tap(R.id.tv_select);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (pos >= 0) {
            JobUi.row((RecyclerView) dialog.findViewById(grid), pos).performClick();
        }
        dialog.findViewById(button).performClick();
        d.idle();
    }

    private void city(String name) {
        tap(R.id.tv_city);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(dialog.getListView().getAdapter().getItem(i)))) {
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
        assertEquals("业务范围：/烘干/整理", JobUi.text(JobUi.row(rv, 1), R.id.tv_fw));
        assertEquals(View.GONE, JobUi.row(rv, 0).findViewById(R.id.tv_attention).getVisibility());

        filter(R.id.rv_style, 1, R.id.tv_ok);                 // type: processing firms
        ui.waitRows(rv, 1);
        assertEquals("金穗米业有限公司", name(rv, 0));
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

        JobUi.row(rv, 1).findViewById(R.id.tv_attention).performClick();     // collect the firm, then take it back
        d.waitFor("collected", () -> "已收藏".equals(JobUi.rowText(rv, 1, R.id.tv_attention)));
        assertEquals(1, collects(1, 3).size());
        ui.settle();
        JobUi.row(rv, 1).findViewById(R.id.tv_attention).performClick();
        d.waitFor("not collected", () -> "收藏".equals(JobUi.rowText(rv, 1, R.id.tv_attention)));
        assertTrue(collects(1, 3).isEmpty());

        for (int i = 0; i < 9; i++) {                         // 12 listed: two pages
            d.server.store.insert("users", Json.obj("username", "mill" + i, "userlevel", 11L, "realname", "米厂" + i,
                    "cityid", 63L, "activenu", 9L - i, "address", "江宁区" + i, "avgapprasise", 0.0));
        }
        tap(R.id.tv_search);
        ui.waitRows(rv, 10);
        assertEquals("米厂6", name(rv, 9));
        ((SmartRefreshLayout) ui.tab(R.id.frame_content, R.id.smart_refresh)).autoLoadmore();   // the user pulls up
        ui.waitRows(rv, 12);
        assertEquals("米厂8", name(rv, 11));

        JobUi.row(rv, 0).performClick();                      // a depot opens the depot page, a firm its company page
        Intent depot = shadowOf(d.current).getNextStartedActivity();
        assertEquals("com.solvino.activity.GraintInfoActivity", depot.getComponent().getClassName());
        assertEquals("1", depot.getStringExtra("grain_id"));
        JobUi.row(rv, 2).performClick();
        Intent firm = shadowOf(d.current).getNextStartedActivity();
        assertEquals("com.solvino.rebuildthird.activity.YellowPageDetailActivity", firm.getComponent().getClassName());
        assertEquals("4", firm.getStringExtra("userid"));
    }

    private List<Map<String, Object>> collects(long who, long target) {
        return d.server.store.where("collect", c -> String.valueOf(who).equals(Json.str(c.get("userid")))
                && "3".equals(Json.str(c.get("type"))) && String.valueOf(target).equals(Json.str(c.get("targetid"))));
    }
}
