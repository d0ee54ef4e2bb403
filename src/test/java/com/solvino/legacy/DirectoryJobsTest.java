/*
 * Drives the notice, hotline and enterprise list screens against the stub server. It covers
 * reading, searching, paging, pull-down refresh after a failed or empty first load, and two
 * reloads that arrive close together. The static helpers are shared with the other job tests.
 * waitRows pumps the main looper until a list holds enough data rows, and text reads one view from
 * a data row, both skipping the header and footer views of these pull-to-refresh lists. pull fakes
 * a drag on a list's header, and names collects the enterprise names shown.
 */
package com.solvino.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.activity.EnterpriseActivity;
import com.solvino.activity.NoticeActivity;
import com.solvino.activity.NoticeDetailActivity;
import com.solvino.activity.PhoneActivity;
import com.solvino.activity.PhoneAllActivity;
import com.solvino.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The older generation's directory screens, each started from the host after a login as the
 * in-tree caller would start it: notices (50), hotlines (51), enterprises by type (52).
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {
    /**
     * The driver shared by setup, the test body and teardown.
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
    public void noticesAreListedAndMarkedRead() throws Exception {
        d.login("farmer01", "farmer123");
        // The btmc extra selects which notice group is listed.
        d.open(new Intent(d.app, NoticeActivity.class).putExtra("btmc", "系统公告"));
        final ListView lv = d.view(R.id.list_enterprise);
        waitRows(lv, 3);
        // newest first; farmer01 has read only the oldest one
        assertEquals("国庆期间平台维护，暂停服务两小时。", text(lv, 0, R.id.tv_message));
        assertEquals("未读", text(lv, 0, R.id.tv_state));
        assertEquals("已读", text(lv, 2, R.id.tv_state));

        lv.performItemClick(null, 1, 0); // row 0, after the list's header
        d.follow();
        assertEquals(NoticeDetailActivity.class, d.current.getClass());
        assertTrue(d.text(R.id.tv_content).contains("国庆期间平台维护"));
        assertEquals("2024-09-28 08:00:00", d.text(R.id.tv_time));
        // The read mark is stored asynchronously, so this waits for one row linking user 1 to
        // notice 3, the one just opened.
        d.waitFor("the read mark", new Callable<Boolean>() {
            public Boolean call() {
                // Compared through String.valueOf so the check holds whatever type the store keeps
                // the ids in.
                return d.server.store.where("legacy_noticereads",
                        r -> "1".equals(String.valueOf(r.get("userid"))) && "3".equals(String.valueOf(r.get("messageid")))).size() == 1;
            }
        });
    }

    @Test
    public void hotlinesAreListedForACity() throws Exception {
        d.login("farmer01", "farmer123");
        d.open(new Intent(d.app, PhoneAllActivity.class));
        ListView cities = d.view(R.id.lv_phone_all);
        assertEquals("南京市粮食局联系方式", text(cities, 0, R.id.tv_cityname));
        // The row's click listener sits on lin_item inside the row, so the row view is built from
        // the adapter and that child is clicked.
        cities.getAdapter().getView(0, null, cities).findViewById(R.id.lin_item).performClick();
        d.follow();
        assertEquals(PhoneActivity.class, d.current.getClass());
        ListView lv = d.view(R.id.lv_phone);
        waitRows(lv, 3);
        // the province bureau's two numbers, then the city's; Wuxi's is not shown
        assertEquals("江苏省粮食局1", text(lv, 0, R.id.tv_name));
        assertEquals("电话：025-84400002", text(lv, 1, R.id.tv_tel));
        assertEquals("南京市粮食局", text(lv, 2, R.id.tv_name));
        assertEquals("电话：025-83630001", text(lv, 2, R.id.tv_tel));
    }

    @Test
    public void enterprisesAreListedByTypeAndFound() throws Exception {
        d.login("farmer01", "farmer123");
        d.open(new Intent(d.app, EnterpriseActivity.class).putExtra("btmc", "仓储企业"));
        final ListView lv = d.view(R.id.list_enterprise);
        waitRows(lv, 2);
        // storage firms of the user's city (Nanjing) only
        assertEquals("[南京市粮食储备有限公司, 城北粮食收储有限公司]", names(lv).toString());
        assertEquals("仓房总仓容：120000.5吨", text(lv, 0, R.id.tv_thr));

        SearchView sv = d.view(R.id.sv_search);
        // Passing true submits the query, which runs the search.
        sv.setQuery("城北", true);
        d.waitFor("the search result", new Callable<Boolean>() {
            public Boolean call() {
                return names(lv).toString().equals("[城北粮食收储有限公司]");
            }
        });
        // A search with no match shows the no-more toast and must empty the list rather than keep
        // the previous rows.
        sv.setQuery("没有这家", true);
        d.waitForToast("暂无更多信息！");
        assertEquals("[]", names(lv).toString());
    }

    @Test
    public void twoNoticeReloadsAtOnceListEachNoticeOnce() throws Exception {
        d.login("farmer01", "farmer123");
        d.open(new Intent(d.app, NoticeActivity.class).putExtra("btmc", "系统公告"));
        ListView lv = d.view(R.id.list_enterprise);
        waitRows(lv, 3);
        // two pushes close together
        d.app.sendBroadcast(new Intent("com.solvino.updateUI"));
        d.app.sendBroadcast(new Intent("com.solvino.updateUI"));
        // Gives both reloads about 1.5 s of looper turns; a reload that appended instead of
        // replacing would leave 6 rows, not 3.
        for (int i = 0; i < 60; i++) {
            d.idle();
            Thread.sleep(25);
        }
        assertEquals(3, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }

    @Test
    public void aPulledUpPageJoinsTheListOnTheListsThread() throws Exception {
        d.login("farmer01", "farmer123");
        for (int i = 0; i < 11; i++) { // 13 storage firms in Nanjing: one more than a page
            Map<String, Object> c = new HashMap<>(d.server.store.byId("legacy_companyinfo", 1));
            c.remove("id");
            c.put("companyname", "粮库" + i);
            d.server.store.insert("legacy_companyinfo", c);
        }
        // The first page holds 12 firms, so the 13th is only reached by loading more.
        EnterpriseActivity a = (EnterpriseActivity) d.open(new Intent(d.app, EnterpriseActivity.class).putExtra("btmc", "仓储企业"));
        ListView lv = d.view(R.id.list_enterprise);
        waitRows(lv, 12);
        int before = lv.getAdapter().getCount();
        // Starts loading the next page.
        a.onLoadingMore();
        // until the UI thread takes the page, the list's rows stay as the list last saw them
        for (long end = System.currentTimeMillis() + 15000; lv.getAdapter().getCount() == before
                && org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // If the count grew while the looper was still idle, the rows were changed off the UI
        // thread.
        assertEquals("rows changed off the UI thread", before, lv.getAdapter().getCount());
        // Letting the looper run then adds the 13th row.
        waitRows(lv, 13);
    }

    @Test
    public void listsWhoseFirstLoadFailedFillOnAPullDown() throws Exception {
        d.login("farmer01", "farmer123");
        d.server.stop(); // no network on opening
        NoticeActivity notices = (NoticeActivity) d.open(new Intent(d.app, NoticeActivity.class).putExtra("btmc", "系统公告"));
        d.waitForToast("连接超时，请稍后再试！");
        // Clears the recorded toasts so the next wait sees a fresh one.
        ShadowToast.reset();
        EnterpriseActivity firms = (EnterpriseActivity) d.open(new Intent(d.app, EnterpriseActivity.class).putExtra("btmc", "仓储企业"));
        d.waitForToast("连接超时，请稍后再试！");
        // A new stub on port 8060 brings the network back; it is stopped in finally so a failing
        // wait does not leave it running.
        StubServer back = StubServer.start(8060);
        try {
            // A pull-down must reload even though the first load failed.
            notices.onDownPullRefresh();
            firms.onDownPullRefresh();
            waitRows((ListView) notices.findViewById(R.id.list_enterprise), 3);
            waitRows((ListView) firms.findViewById(R.id.list_enterprise), 2);
        } finally {
            back.stop();
        }
    }

    @Test
    public void listsThatFoundNothingAskAFullPageOnAPullDown() throws Exception {
        d.login("farmer01", "farmer123");
        // A Vector, a synchronized list, since requests may be handled off the test thread while
        // the test reads the list.
        final List<String> asked = new java.util.Vector<>();
        // Each handler records the page size it was asked for and replies "null", which the
        // screens show as no rows; add always returns true, so the empty reply is never sent.
        d.server.on("sysMessage_findSysMessageReadByUserId", req -> asked.add("rows " + req.param("rows")) ? "null" : "");
        d.server.on("company_findPageCompany", req -> asked.add("Rows " + req.param("Rows")) ? "null" : "");
        ShadowToast.reset();
        NoticeActivity notices = (NoticeActivity) d.open(new Intent(d.app, NoticeActivity.class).putExtra("btmc", "系统公告"));
        d.waitForToast("暂无更多信息！");
        ShadowToast.reset();
        TextView header = pull((ListView) notices.findViewById(R.id.list_enterprise));
        d.waitForToast("暂无更多信息！");
        assertEquals("下拉刷新", header.getText().toString()); // the pull is over
        ShadowToast.reset();
        EnterpriseActivity firms = (EnterpriseActivity) d.open(new Intent(d.app, EnterpriseActivity.class).putExtra("btmc", "仓储企业"));
        d.waitForToast("暂无更多信息！");
        ShadowToast.reset();
        header = pull((ListView) firms.findViewById(R.id.list_enterprise));
        d.waitForToast("暂无更多信息！");
        assertEquals("下拉刷新", header.getText().toString());
        // an empty first load leaves page 1, so the pull-down asks one full page, not zero rows
        assertEquals("[rows 10, rows 10, Rows 12, Rows 12]", asked.toString());
        // clearing a search goes back to the empty list and page 1 from before it
        ShadowToast.reset();
        SearchView sv = firms.findViewById(R.id.sv_search);
        sv.setQuery("城北", true);
        d.waitForToast("暂无更多信息！");
        // Clears the query without submitting it.
        sv.setQuery("", false);
        ShadowToast.reset();
        firms.onDownPullRefresh();
        d.waitForToast("暂无更多信息！");
        // After the cleared search, the pull-down again asks for a full page of 12.
        assertEquals("Rows 12", asked.get(asked.size() - 1));
    }

    /** Pulls the list's header down past its height and lets go; returns the header's text. */
    private static TextView pull(ListView lv) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y 0, then move and up at y 1000, far past the header's height.
            lv.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 1000, 0));
        }
        // Adapter position 0 is the refresh header; its second child holds the status text.
        return (TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(1);
    }

    static void waitRows(final ListView lv, final int n) throws Exception {
        // Waits up to 15 s in total.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the main looper for 50 ms, so loads that post their rows to the UI thread get
            // to apply them; the adapter may still be null before the first load.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            ListAdapter a = lv.getAdapter();
            if (a != null && a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= n) {
                return;
            }
            Thread.sleep(10);
        }
        // Fails with the row count that was awaited.
        throw new AssertionError("the list did not fill with " + n + " rows");
    }

    /** The text of a view in data row i (header rows skipped). */
    static String text(ListView lv, int i, int id) {
        // Builds a fresh view from the adapter instead of reading an on-screen child, so rows off
        // screen can be read too; i is shifted past the headers.
        View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // Zero when no adapter is set yet, so a list that has not loaded gives an empty result.
        int n = lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
        for (int i = 0; i < n; i++) {
            out.add(text(lv, i, R.id.tv_luffy));
        }
        assertFalse(out.contains(null));
        return out;
    }
}
