/*
 * Robolectric tests drive the app through an AppDriver that is created before each test and
 * stopped after it. Each test logs in with a seeded account, taps through the Mine tab and the
 * screens it opens, and checks what those screens show. It also checks the rows and files the
 * driver's server store holds afterwards, such as user, feedback and collect rows. Private helpers
 * reach the Mine tab, limit view lookups to its fragment, wait on store or view conditions, and
 * lay out RecyclerViews so their rows can be searched by text. The helpers act on the driver's
 * current screen, so tests set d.current back to an earlier screen before clicking on it again.
 */
package com.solvino.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.activity.AboutUsActivity;
import com.solvino.activity.VersionInfoActivity;
import com.solvino.custom.TextViewDialog;
import com.solvino.custom.WebviewDialog;
import com.solvino.rebuild.activity.AddAdviceActivity;
import com.solvino.rebuild.activity.AdviceActivity;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.rebuild.activity.UpdateActivity;
import com.solvino.rebuild.activity.UpdateMainActivity;
import com.solvino.rebuildthird.activity.CollectionMineActivity;
import com.solvino.rebuildthird.activity.MyCollectionActivity;
import com.solvino.rebuildthird.activity.NoYellowPageActivity;
import com.solvino.rebuildthird.activity.UpdateYellowPageActivity;
import com.solvino.rebuildthird.activity.YellowPageDetailActivity;
import com.solvino.rebuildthird.fragment.MineFragment;
import com.solvino.util.VersionUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Job 14: the Mine tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * The driver holds the app, the current screen and the server store that the tests assert
     * against; setUp makes a new one for every test.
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
    public void profileShowsTheUserAndStoresAnAccountChange() throws Exception {
        toMine("farmer01", "farmer123");
        assertEquals("张大户", mineText(R.id.tv_name));
        assertEquals("13800000001", mineText(R.id.tv_phone));
        assertEquals("种粮大户", mineText(R.id.tv_level));
        // For this account's level the yellow-page entry is hidden; the company test below shows
        // it tapped for a firm account.
        assertEquals(View.GONE, mine(R.id.tv_yellow_page).getVisibility());

        d.click(R.id.tv_mine_info);
        // The info screen is kept so that later steps can return to it through openUpdate or by
        // setting d.current.
        Activity info = d.follow();
        assertEquals("farmer01", d.text(R.id.tv_account));
        assertEquals("张大户", d.text(R.id.tv_id));
        assertEquals("种粮大户", d.text(R.id.tv_level));

        // A wrong old password is refused before anything is sent.
        openUpdate(info, R.id.rl_update_password);
        d.type(R.id.et_old_password, "farmer999");
        d.click(R.id.btn_submit);
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());

        // After a successful save the form finishes, and user row 1 in the store is checked
        // directly rather than through the screen.
        Activity form = openUpdate(info, R.id.rl_update_info);
        waitText(R.id.et_name, "张大户");
        assertEquals("南京市玄武区", d.text(R.id.et_address));
        d.type(R.id.et_name, "张大户新");
        d.type(R.id.et_address, "江宁区秣陵街道88号");
        d.click(R.id.btn_submit);
        d.waitForToast("修改成功！");
        assertTrue(form.isFinishing());
        Map<String, Object> u = d.server.store.byId("users", 1);
        assertEquals("张大户新", u.get("realname"));
        assertEquals("江宁区秣陵街道88号", u.get("address"));

        // Reopening the form and waiting for the new name shows that the form loads the saved
        // values back from the store.
        openUpdate(info, R.id.rl_update_info);
        waitText(R.id.et_name, "张大户新");
        assertEquals("江宁区秣陵街道88号", d.text(R.id.et_address));
    }

    @Test
    public void feedbackWithAPictureIsStoredAndListed() throws Exception {
        toMine("farmer01", "farmer123");
        d.click(R.id.tv_mine_info);
        Activity info = d.follow();
        d.click(R.id.rl_advice);
        Activity list = d.follow();
        assertEquals(AdviceActivity.class, list.getClass());
        // One feedback entry is already seeded, so after this test's submission the list is
        // expected to hold two.
        waitItems(R.id.rv_advice, 1);

        d.click(R.id.ib_add);
        final Activity form = d.follow();
        assertEquals(AddAdviceActivity.class, form.getClass());
        d.click(R.id.btn_submit);
        assertEquals("请输入问题及建议", ShadowToast.getTextOfLatestToast());

        d.type(R.id.et_advice, "价格走势能否按周显示？");
        // A 40×30 RGB PNG is written into the app cache so that the picker result can point at a
        // real file.
        File photo = new File(d.app.getCacheDir(), "advice.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        d.click(R.id.iv_image);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser dialog makes the form start an ACTION_PICK intent, which is then
        // answered with the file's URI as if it had been chosen in a gallery.
        shadowOf(choose).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The qas row count is taken before submitting, so that exactly one new row can be checked
        // afterwards.
        final int files = d.server.store.table("qas").size();
        // The form shows no sign that the upload has finished, so its mFilePath field is read by
        // reflection until it is no longer empty.
        d.waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(org.robolectric.util.ReflectionHelpers.getField(form, "mFilePath"));
            }
        });
        d.click(R.id.btn_submit);
        d.waitForToast("提交成功，感谢您的反馈！");
        assertTrue(form.isFinishing());
        List<Map<String, Object>> qas = d.server.store.table("qas");
        assertEquals(files + 1, qas.size());
        Map<String, Object> q = qas.get(qas.size() - 1);
        assertEquals("价格走势能否按周显示？", q.get("questioncontent"));
        String pic = (String) q.get("gx_picturename1");
        // The stored picture name has to resolve to a file held by the store.
        assertNotNull(d.server.store.file(pic));

        d.current = info;
        d.click(R.id.rl_advice);
        d.follow();
        waitItems(R.id.rv_advice, 2);
    }

    @Test
    public void versionAboutPrivacyAndLogout() throws Exception {
        toMine("farmer01", "farmer123");
        d.click(R.id.tv_mine_info);
        Activity info = d.follow();

        d.click(R.id.rl_version_info);
        assertEquals(VersionInfoActivity.class, d.follow().getClass());
        assertEquals("v 1.0.0", d.text(R.id.tv_info));
        // The dialog shown before the tap is remembered, so the wait passes only on a newer
        // VersionUpdateDialog and not on the one shown at login.
        final Dialog before = ShadowDialog.getLatestDialog();
        d.click(R.id.lin_update);
        d.waitFor("the update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog && ShadowDialog.getLatestDialog() != before;
            }
        });
        assertEquals("new", d.text(R.id.tv_update));

        d.current = info;
        d.click(R.id.rl_about_us);
        assertEquals(AboutUsActivity.class, d.follow().getClass());

        d.current = info;
        d.click(R.id.rl_rule);
        // The rule entry opens a dialog rather than a screen, so it is read from ShadowDialog, and
        // its WebView must have loaded the privacy policy page.
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule instanceof WebviewDialog);
        WebView web = rule.findViewById(R.id.wv_agreement);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/grainplat/privacyPolicy.html"));

        d.click(R.id.rl_change_user);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof TextViewDialog);
        // Confirming opens the login screen and leaves the saved username empty; relaunching then
        // lands on login again.
        ask.findViewById(R.id.positiveButton).performClick();
        assertEquals(LoginActivity.class, d.follow().getClass());
        assertEquals("", d.app.getSharedPreferences("user", 0).getString("username", ""));

        d.launch();
        assertEquals(LoginActivity.class, d.follow().getClass());
    }

    @Test
    public void myCollectionsListWhatTheUserCollected() throws Exception {
        d.login("farmer01", "farmer123");
        // Login is followed by a version dialog, which is dismissed before clicking on the main
        // screen.
        dismissVersionDialog();
        Activity main = d.current;
        // a news item from the home headlines
        RecyclerView top = waitItems(R.id.rv_top, 1);
        // The first headline's title is kept so that the article and, later, the third collection
        // tab can be matched against it.
        String subject = ((TextView) top.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
        top.getChildAt(0).performClick();
        d.follow();
        d.waitFor("the article", () -> d.text(R.id.tv_title).equals(subject));
        d.click(R.id.tv_collect);
        // Each wait expects the collect type of the item just collected: 1 after the article, 3
        // after the firm's attention button, 4 after the depot.
        waitCollect("1");
        // a company and a depot from the yellow pages
        d.current = main;
        d.click(R.id.ll_yellow_page);
        RecyclerView pages = waitItems(R.id.rv_company, 3);
        View firm = row(pages, "金穗米业有限公司");
        firm.findViewById(R.id.tv_attention).performClick();
        waitCollect("3");
        // The list reloads after the attention click, so it is settled and fetched again before
        // its rows are searched.
        settle();
        pages = waitItems(R.id.rv_company, 3);
        row(pages, "玄武粮库").performClick();
        d.follow();
        d.idle();
        d.click(R.id.tv_collect);
        waitCollect("4");

        d.current = main;
        d.click(R.id.ll_mine);
        d.click(R.id.tv_my_collection);
        assertEquals(MyCollectionActivity.class, d.follow().getClass());
        settle();
        RecyclerView rv = waitItems(R.id.rv_collection, 1);
        assertNotNull(row(rv, "玄武粮库"));
        // The second and third tabs switch the category: the first tab is expected to show the
        // depot, the second the firm and the third the article.
        d.click(R.id.tv_2);
        rv = waitItems(R.id.rv_collection, 1);
        assertNotNull(row(rv, "金穗米业有限公司"));
        d.click(R.id.tv_3);
        rv = waitItems(R.id.rv_collection, 1);
        assertNotNull(row(rv, subject));
    }

    @Test
    public void companyPageAndWhoCollectedMe() throws Exception {
        // farmer01 collects firm01 through the stand-in
        String sid = AppDriver.post("login_loginApp", "user.username=farmer01&user.password=farmer123", null);
        // The login reply is parsed as text. The pattern "sessionid":" is 13 characters long, so
        // adding 13 skips to the value's first character, and the next quote ends the value; for
        // example {"sessionid":"abc"} gives abc.
        sid = sid.substring(sid.indexOf("\"sessionid\":\"") + 13);
        sid = sid.substring(0, sid.indexOf('"'));
        // The collect is posted with that session id, so the firm's collected-by list has one
        // entry before its screen is opened.
        AppDriver.post("news_shouCang", "id=3&type=3&actiontype=1", sid);

        Activity main = toMine("firm01", "firm1234");
        assertEquals("加工企业", mineText(R.id.tv_level));
        d.click(R.id.tv_collection_mine);
        assertEquals(CollectionMineActivity.class, d.follow().getClass());
        assertNotNull(row(waitItems(R.id.rv_collection, 1), "张大户"));

        d.current = main;
        mine(R.id.tv_yellow_page).performClick();
        assertEquals(YellowPageDetailActivity.class, d.follow().getClass());
        waitText(R.id.tv_name, "金穗米业有限公司");
        d.click(R.id.tv_edit);
        assertEquals(UpdateYellowPageActivity.class, d.follow().getClass());
        assertEquals("金穗米业有限公司", d.text(R.id.et_name));
    }

    @Test
    public void aCompanyWithoutAPageIsOfferedToCreateOne() throws Exception {
        // Setting user 4's enternumb to 0 leaves this account without a page, so the entry opens
        // NoYellowPageActivity.
        d.server.store.byId("users", 4).put("enternumb", 0L); // as a newly registered company
        toMine("coop01", "coop1234");
        mine(R.id.tv_yellow_page).performClick();
        assertEquals(NoYellowPageActivity.class, d.follow().getClass());
        d.click(R.id.tv_create);
        Dialog agree = ShadowDialog.getLatestDialog();
        ((CheckBox) agree.findViewById(R.id.cb_agree)).setChecked(true);
        agree.findViewById(R.id.tv_next).performClick();
        Activity edit = d.follow();
        assertEquals(UpdateYellowPageActivity.class, edit.getClass());
        // The edit screen receives a page extra of 1 from this path.
        assertEquals(1, edit.getIntent().getIntExtra("page", 0));
    }

    // ---- helpers ----

    private Activity toMine(String user, String pass) throws Exception {
        // Login, dismissing the version dialog and selecting the tab are done in that order; the
        // main screen that hosts the tab is returned.
        d.login(user, pass);
        dismissVersionDialog();
        d.click(R.id.ll_mine);
        d.view(R.id.tv_mine_info);
        return d.current;
    }

    /** A view of the Mine tab (the main screen's tab bar reuses some of its ids). */
    private View mine(int id) {
        // d.current has to be a FragmentActivity here, because the cast is made before the
        // fragments are searched.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) d.current)
                .getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                // The lookup is confined to the fragment's own view, so a tab-bar view with the
                // same id is not returned.
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no Mine tab");
    }

    private String mineText(int id) {
        return ((TextView) mine(id)).getText().toString();
    }

    private Activity openUpdate(Activity info, int entry) throws Exception {
        d.current = info;
        d.click(R.id.rl_account_manager);
        assertEquals(UpdateActivity.class, d.follow().getClass());
        d.click(entry);
        Activity form = d.follow();
        assertEquals(UpdateMainActivity.class, form.getClass());
        return form;
    }

    private void dismissVersionDialog() throws Exception {
        d.waitFor("the update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog;
            }
        });
        // The negative button closes the version dialog, and idle runs the work this posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_negative).performClick();
        d.idle();
    }

    /** Lets the screen finish what it reloads. */
    private void settle() throws Exception {
        // Thirty rounds, with at least 300 ms of sleep in total, let posted tasks and background
        // reloads finish between idle calls.
        for (int i = 0; i < 30; i++) {
            d.idle();
            Thread.sleep(10);
        }
    }

    private void waitCollect(final String type) throws Exception {
        d.waitFor("a collect of type " + type, new Callable<Boolean>() {
            public Boolean call() {
                for (Map<String, Object> c : d.server.store.table("collect")) {
                    // Types are compared as text after dropping ".0", so a stored 3.0 and a stored
                    // 3 both give "3".
                    if (type.equals(String.valueOf(c.get("type")).replace(".0", ""))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private RecyclerView waitItems(int id, final int n) throws Exception {
        final RecyclerView rv = d.view(id);
        d.waitFor(n + " items", new Callable<Boolean>() {
            public Boolean call() {
                // The condition asks for at least n items, so lists that hold more still pass.
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n;
            }
        });
        // The RecyclerView has no child views until it is measured and laid out; exact sizes of
        // 1080×5000 let many rows bind at once, so row() can see them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    /** The row of a list that shows the text. */
    private static View row(RecyclerView rv, String text) {
        // Only laid-out children are searched, so a list has to pass through waitItems first.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (contains(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean contains(View v, String text) {
        // The search is depth-first and matches substrings, so the first row containing the text
        // anywhere in its views wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (contains(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void waitText(final int id, final String text) throws Exception {
        d.waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // The condition passes only when the text is exactly equal.
                return text.equals(d.text(id));
            }
        });
    }

}
