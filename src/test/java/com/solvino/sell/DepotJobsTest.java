/*
 * Robolectric tests that drive the app through AppDriver as a seeded farmer: one opens a depot's
 * page from the yellow pages, the other reaches a depot through the map's company and storage
 * filters. Each step waits for the screen's asynchronous loads before asserting texts, intents the
 * screen started, or rows the driver's server stored. The helpers here bind adapter rows
 * themselves and lean on SellJobsTest's dialog and list helpers. Each test gets its own AppDriver
 * in setUp, stopped in tearDown.
 */
package com.solvino.sell;

import static com.solvino.sell.SellJobsTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.custom.SearchViewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 30-31: the depot page and the depot map. */
@RunWith(RobolectricTestRunner.class)
public class DepotJobsTest {
    /**
     * Holds the current activity, the server and its store; a new one is made for each test.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included.
        d.stop();
    }

    /** Clicks the row of a RecyclerView whose view with that id shows the text, as its adapter binds it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void clickRowWith(AppDriver d, RecyclerView rv, int id, String text) throws Exception {
        // rowTexts binds every position into a fresh view holder, so rows that are off screen
        // count too; the wait also covers an adapter not yet attached.
        d.waitFor(text, () -> rv.getAdapter() != null && rowTexts(rv, id).contains(text));
        // indexOf gives the first match, so with duplicate texts the earliest row is clicked.
        int pos = rowTexts(rv, id).indexOf(text);
        RecyclerView.Adapter a = rv.getAdapter();
        // The row is created and bound here instead of taken from a layout pass, so its click
        // reaches the listener the adapter sets while binding, with no measuring needed.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        h.itemView.performClick();
        d.idle();
    }

    // ---------------------------------------------------------------- job 30

    @Test
    public void depotPageFromTheYellowPages() throws Exception {
        d.login("farmer01", "farmer123");
        d.click(R.id.ll_yellow_page);
        clickRowWith(d, (RecyclerView) d.view(R.id.rv_company), R.id.tv_name, "玄武粮库");
        d.follow();
        // follow moves the driver to the started screen; its fields fill only once the depot
        // loads, hence the wait.
        d.waitFor("the depot", () -> "玄武粮库".equals(d.text(R.id.tv_name)));
        assertEquals("粮库路1号", d.text(R.id.tv_position));
        assertEquals("13800000002", d.text(R.id.tv_phone));
        assertEquals("仓容充足", d.text(R.id.tv_storage));
        // The photo pager is the first child of iv_point; two photos are expected for this depot.
        ViewPager photos = (ViewPager) ((ViewGroup) d.view(R.id.iv_point)).getChildAt(0);
        assertEquals(2, photos.getAdapter().getCount());
        RecyclerView posts = d.view(R.id.rv_info);
        d.waitFor("its posts", () -> posts.getAdapter().getItemCount() == 1);
        // collect
        assertEquals("收藏", d.text(R.id.tv_collect));
        d.click(R.id.tv_collect);
        d.waitFor("collected", () -> "取消收藏".equals(d.text(R.id.tv_collect)));
        assertEquals("1人已关注", d.text(R.id.tv_attention_num));
        // Rows of user 1 with type 4; exactly one shows that the single tap stored a single
        // record.
        List<Map<String, Object>> mine = d.server.store.where("collect",
                c -> "1".equals(String.valueOf(c.get("userid"))) && "4".equals(String.valueOf(c.get("type"))));
        assertEquals(1, mine.size());
        // call
        d.click(R.id.tv_phone);
        // getNextStartedActivity takes the intent off the queue, so each later check sees only
        // what the next tap started.
        Intent dial = shadowOf(d.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        // navigate: the route plans on the stand-in and guidance starts
        d.click(R.id.lin_guide);
        Intent guide = shadowOf(d.current).getNextStartedActivity();
        assertEquals("com.solvino.route.BNDemoGuideActivity", guide.getComponent().getClassName());
        // Only that extras are present is checked, not their values.
        assertTrue(guide.getExtras().size() > 0);
        // book: a level-7 farmer gets the booking form for this depot
        d.click(R.id.lin_order);
        Intent book = shadowOf(d.current).getNextStartedActivity();
        assertEquals("com.solvino.activity.OrderActivity", book.getComponent().getClassName());
        assertEquals("玄武粮库", book.getStringExtra("kdmc"));
        assertEquals("1", book.getStringExtra("kdid"));
        d.open(book);
        // Both the depot name and a non-empty grain must show before the form is filled.
        d.waitFor("the form", () -> "玄武粮库".equals(d.text(R.id.tv_deport)) && d.text(R.id.tv_grain).length() > 0);
        d.click(R.id.rel_time);
        SellJobsTest.pickTime(d, SellJobsTest.tomorrow());
        d.type(R.id.et_quantity, "3000");
        d.click(R.id.bt_submit);
        d.waitForToast("您的预约已提交");
        Map<String, Object> a = SellJobsTest.last(d, "appointments");
        assertEquals("1", String.valueOf(a.get("graindepotid")));
        assertEquals("13800000001", a.get("userphone"));
        // the same time again: the stand-in's duplicate answer is a failure, and the progress dialog closes
        int n = d.server.store.table("appointments").size();
        d.click(R.id.bt_submit);
        d.waitForToast("预约提交失败,请稍后再试");
        // has only counts dialogs still showing, so a dismissed progress dialog passes.
        assertTrue(!SellJobsTest.has(com.solvino.custom.ProgressDialog.class));
        assertEquals(n, d.server.store.table("appointments").size());
    }

    // ---------------------------------------------------------------- job 31

    /** Picks the entry with that text in the SearchViewDialog that is showing. */
    static void pick(AppDriver d, String text) {
        // top returns the newest showing dialog of that class, skipping any other dialog opened
        // over it.
        ListView lv = SellJobsTest.top(SearchViewDialog.class).findViewById(R.id.lv_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds each row anew, so texts are readable without
            // layout; the first match is clicked, and no match fails the test.
            if (text.equals(SellJobsTest.text(lv.getAdapter().getView(i, null, lv), R.id.tv_luffy))) {
                SellJobsTest.clickItem(d, lv, i);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /**
     * Reads names through the wrapped adapter, so header and footer views never appear; a list
     * without an adapter gives an empty result.
     */
    static List<String> depots(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < SellJobsTest.rows(lv); i++) {
            out.add(SellJobsTest.text(SellJobsTest.row(lv, i), R.id.tv_luffy));
        }
        return out;
    }

    @Test
    public void depotMapFilterAndNavigate() throws Exception {
        d.login("farmer01", "farmer123");
        d.menu("库点导航");
        d.waitFor("the companies", () -> "所有企业".equals(d.text(R.id.tv_company)));
        d.click(R.id.lin_company);
        pick(d, "城北粮食收储有限公司");
        d.click(R.id.btn_query);
        d.follow();
        ListView lv = d.view(R.id.lv_depot);
        // The names must match exactly and in this order.
        d.waitFor("the company's depots", () -> depots(lv).equals(Arrays.asList("城北粮库", "南岗储备库")));
        // the filter: storage state
        d.click(R.id.lin_filtrate);
        d.click(R.id.lin_condition);
        pick(d, "仓容充足");
        d.click(R.id.b_positive);
        d.waitFor("the depot with room", () -> depots(lv).equals(Arrays.asList("城北粮库")));
        // open it and navigate there
        SellJobsTest.row(lv, 0).findViewById(R.id.lin_main).performClick();
        d.follow();
        d.waitFor("its page", () -> "城北粮库".equals(d.text(R.id.tv_name)));
        d.click(R.id.lin_guide);
        assertEquals("com.solvino.route.BNDemoGuideActivity",
                shadowOf(d.current).getNextStartedActivity().getComponent().getClassName());
    }
}
