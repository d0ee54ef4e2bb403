/*
 * Drives the main screen through four jobs with Robolectric: the update dialog, the city choice
 * and the switch offered by location, the unread-message badge, and the Release popup with its
 * visitor prompt. Each test starts from a fresh AppDriver that logs in against the test server,
 * waits for asynchronous answers with waitFor and runs queued main-thread work with idle. tearDown
 * resets the shared LocationClient location and stops the driver. Several tests first decline the
 * update dialog that comes up after login, then work with the screen below it.
 */
package com.solvino.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.activity.CheckPhoneActivity;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.activity.OrderReleaseActivity;
import com.solvino.rebuildthird.activity.HongganServiceActivity;
import com.solvino.rebuildthird.activity.MainActivity;
import com.solvino.rebuildthird.activity.SellActivity;
import com.solvino.rebuildthird.fragment.HomeFragment;
import com.solvino.rebuildthird.fragment.SellYuyueFragment;
import com.solvino.rebuildthird.fragment.ServiceReleaseFragment;
import com.solvino.util.VersionUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;

/** Jobs 10-13 of the main shell: update check, city switch, unread badge, Release popup. */
@RunWith(RobolectricTestRunner.class)
public class MainShellJobsTest {
    /**
     * Made fresh for each test; d.current is the screen that clicks go to, and tests point it back
     * by hand after d.follow has moved it on.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        // The location is set through a static call, so it outlives a test; resetting it to the
        // home city undoes the other-city location that aLocationInAnotherCityOffersToSwitchToIt
        // sets, and later tests start in the city they expect.
        LocationClient.setLocation(32.05, 118.79, "江苏省", "南京市", "315", "江苏省南京市玄武区");
        d.stop();
    }

    // ---- job 10: app update ----

    @Test
    public void updateDialogShowsTheNewVersionAndAcceptingDownloadsItsApk() throws Exception {
        // Marks external storage as mounted so the download can be written under the external
        // storage directory that the check below reads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        d.login("farmer01", "farmer123");
        // versionDialog waits until the update dialog that the main screen opens after login is
        // the latest dialog and is showing.
        final VersionUpdateDialog dialog = versionDialog();
        assertEquals("最新版本：v1.0.1", text(dialog, R.id.tv_title));
        assertEquals("版本大小：18.9M", text(dialog, R.id.tv_size));
        assertEquals("1.修复已知问题\n2.优化卖粮预约", text(dialog, R.id.tv_content));

        // Accepting starts the download; the wait below compares the file byte for byte with what
        // the server holds under that APK path, so a partial write keeps it waiting.
        dialog.findViewById(R.id.bt_positive).performClick();
        final File apk = new File(Environment.getExternalStorageDirectory(), "download/MYSL.apk");
        final byte[] served = d.server.store.file("apk/grainplat-1.0.1.apk");
        d.waitFor("the downloaded APK", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return apk.exists() && Arrays.equals(served, Files.readAllBytes(apk.toPath()));
            }
        });
        // Runs main-thread work left over after the download, so the dialog's state and the saved
        // flag reflect it.
        d.idle();
        assertFalse(dialog.isShowing());
        // The flag is read with default false, so only a stored true passes: accepting leaves the
        // automatic check on.
        assertTrue(d.app.getSharedPreferences("version", 0).getBoolean("isAutoCheckVersion", false));
        // The stand-in's archive is no package of this app, so the check opens no installer.
        assertNull(shadowOf(d.app).getNextStartedActivity());
        assertFalse(d.current.isFinishing());
    }

    @Test
    public void decliningKeepsTheAppAndStopsTheCheckAtTheNextStart() throws Exception {
        d.login("farmer01", "farmer123");
        VersionUpdateDialog dialog = versionDialog();
        dialog.findViewById(R.id.bt_negative).performClick();
        d.idle();
        assertFalse(dialog.isShowing());
        assertFalse(d.current.isFinishing());
        // Read with default true this time, so only a stored false passes: declining must write
        // the flag off.
        assertFalse(d.app.getSharedPreferences("version", 0).getBoolean("isAutoCheckVersion", true));

        // The next start of the main screen asks the stand-in nothing and shows no dialog.
        ShadowDialog.reset();
        d.open(new Intent(d.app, MainActivity.class));
        waitForHome();
        // Forty rounds of idle plus a 10 ms sleep give background work roughly 400 ms to bring up
        // a dialog; none of them may be a VersionUpdateDialog.
        for (int i = 0; i < 40; i++) {
            d.idle();
            Thread.sleep(10);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
    }

    // ---- job 11: choose or switch the city ----

    @Test
    public void choosingACityReloadsTheHomeTabForIt() throws Exception {
        d.login("farmer01", "farmer123");
        dismissVersionDialog();
        // waitForHome returns once a HomeFragment with a created view is attached; its root is
        // kept so later checks read the same views.
        final HomeFragment home = waitForHome();
        final View root = home.getView();
        // Weather fills in asynchronously; waiting for the first city's value proves the first
        // load finished before the switch.
        waitForText(root, R.id.tv_weather, "24℃");
        assertEquals("南京市", ((TextView) root.findViewById(R.id.tv_city)).getText().toString());

        root.findViewById(R.id.tv_city).performClick();
        d.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择城市", shadowOf(dialog).getTitle().toString());
        // The shadow reads the dialog's list entries, and index 1 is then clicked through the
        // shadow as well, so no view layout is needed.
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals(13, items.length);
        assertEquals("无锡市", items[1].toString());
        shadowOf(dialog).clickOnItem(1);
        d.idle();

        // The choice must land in three places, the user preferences, the application object and
        // the city label, and the home tab must then reload weather and ticker for the new id.
        assertEquals("64", d.app.getSharedPreferences("user", 0).getString("cityid", ""));
        MyApplicantion app = (MyApplicantion) d.app;
        assertEquals("无锡市", app.getCityName());
        assertEquals("64", app.getCityId());
        assertEquals("无锡市", ((TextView) root.findViewById(R.id.tv_city)).getText().toString());
        waitForText(root, R.id.tv_weather, "25℃");
        // The ticker is a ViewGroup of text children; its first child naming a listing from the
        // new city shows the reload reached it.
        final ViewGroup ticker = root.findViewById(R.id.simpleMarqueeView);
        d.waitFor("the ticker of Wuxi", new Callable<Boolean>() {
            public Boolean call() {
                return ticker.getChildCount() > 0
                        && ((TextView) ticker.getChildAt(0)).getText().toString().contains("合作社黄大豆出售");
            }
        });
    }

    @Test
    public void aLocationInAnotherCityOffersToSwitchToIt() throws Exception {
        // Places the device in a city other than the account's, so the main screen asks whether to
        // switch; tearDown puts it back.
        LocationClient.setLocation(31.57, 120.30, "江苏省", "无锡市", "317", "江苏省无锡市梁溪区");
        d.login("farmer01", "farmer123");
        // The question only appears once the location answer arrives, so the test waits for any
        // alert dialog instead of reading one at once.
        d.waitFor("the city question", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统定位到您当前不在南京市，是否切换到当前城市", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        d.idle();
        MyApplicantion app = (MyApplicantion) d.app;
        assertEquals("无锡市", app.getCityName());
        assertEquals("64", app.getCityId());
        // The chosen id also lands in MainActivity's static cityids field, which every instance of
        // that screen shares.
        assertEquals("64", MainActivity.cityids);
        waitForHome();
    }

    // ---- job 12: unread badge ----

    @Test
    public void aMessageFromAnotherUserShowsTheBadgeUntilItIsRead() throws Exception {
        // firm01 (user 3) writes to depot01 (user 2) through the stand-in.
        String sid = AppDriver.post("login_loginApp", "user.username=firm01&user.password=firm1234", null);
        // Cuts the session id out of the login answer: 13 is the length of the key with its quotes
        // and colon, so for …"sessionid":"abc",… the first cut leaves abc",… and the second keeps
        // abc.
        sid = sid.substring(sid.indexOf("\"sessionid\":\"") + 13);
        sid = sid.substring(0, sid.indexOf('"'));
        // The message title is sent as Base64 of its UTF-8 bytes, so the Chinese text travels as
        // ASCII characters only.
        String text = Base64.getEncoder().encodeToString("明天来拉玉米".getBytes(StandardCharsets.UTF_8));
        assertTrue(AppDriver.post("orderPlant_addMessage", "userid1=2&recordtitle=" + text, sid).contains("\"2\""));

        // loginController logs in like d.login but keeps the ActivityController, which the test
        // needs later to pause and resume the main screen.
        ActivityController<MainActivity> main = loginController("depot01", "depot123");
        dismissVersionDialog();
        final HomeFragment home = waitForHome();
        // The main screen and the home tab each carry a badge view with this id; both are waited
        // for separately.
        waitVisible(d.current.findViewById(R.id.iv_msg), true);
        waitVisible(home.getView().findViewById(R.id.iv_msg), true);

        // Messages tab -> the conversation with firm01 -> back.
        d.click(R.id.ll_message);
        final RecyclerView list = d.view(R.id.rv_info);
        d.waitFor("the conversations", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // Without a measure and layout pass the RecyclerView has no child views and getChildAt(0)
        // would be null; 1000 by 2000 leaves room for the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        // follow opens the screen the click started; its id extra is the other user's id, 3 for
        // firm01.
        Activity board = d.follow();
        assertEquals("3", board.getIntent().getStringExtra("id"));
        // Polls the server's unread count with depot01's own saved session until it reports zero,
        // so the badge checks run after the read is recorded.
        d.waitFor("read", new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.post("orderPlant_NotRead", "", sidOf()).contains("\"0\"");
            }
        });
        // Pausing and resuming runs the main screen's resume handling again, after which both
        // badges must hide.
        main.pause().resume();
        waitVisible(main.get().findViewById(R.id.iv_msg), false);
        waitVisible(home.getView().findViewById(R.id.iv_msg), false);
    }

    // ---- job 13: Release popup ----

    @Test
    public void releasePopupOpensTheThreeReleaseScreens() throws Exception {
        d.login("farmer01", "farmer123");
        dismissVersionDialog();
        Activity main = d.current;
        // Entry ids are looked up by name with getIdentifier; entries and screens line up by
        // index.
        String[] entries = {"ll_sell", "ll_order", "ll_hg_release"};
        Class<?>[] screens = {SellActivity.class, OrderReleaseActivity.class, HongganServiceActivity.class};
        for (int i = 0; i < 3; i++) {
            // follow moved d.current to the opened screen, so each round points it back at the
            // main screen before clicking Release again.
            d.current = main;
            d.click(R.id.ll_release);
            PopupWindow pop = shadowOf(d.app).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            View entry = pop.getContentView().findViewById(main.getResources().getIdentifier(entries[i], "id", main.getPackageName()));
            entry.performClick();
            // Tapping an entry must close the popup before the next screen opens.
            assertFalse(pop.isShowing());
            Activity next = d.follow();
            assertEquals(screens[i], next.getClass());
            if (i != 1) { // the appointment tab of SellActivity, the release tab of HongganServiceActivity
                Class<?> tab = i == 0 ? SellYuyueFragment.class : ServiceReleaseFragment.class;
                boolean shown = false;
                // OR-ing over every fragment makes the check pass if any fragment of the wanted
                // class is visible.
                for (Fragment f : ((FragmentActivity) next).getSupportFragmentManager().getFragments()) {
                    shown |= tab.isInstance(f) && f.isVisible();
                }
                assertTrue(tab.getSimpleName(), shown);
            }
        }
    }

    @Test
    public void aVisitorIsAskedToRegister() throws Exception {
        d.toLogin();
        d.click(R.id.btn_visitor);
        d.follow();
        dismissVersionDialog();
        d.click(R.id.ll_release);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The visitor prompt is a support AlertDialog with its own layout, so its text and OK
        // button are found by view id rather than through the shadow's message.
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog);
        assertEquals("您目前的身份是游客，无法继续本操作，注册后可以正常使用", text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(CheckPhoneActivity.class, d.follow().getClass());
    }

    // ---- helpers ----

    private String sidOf() {
        // The session id the app saved at login; empty when none was saved.
        return d.app.getSharedPreferences("user", 0).getString("sessionid", "");
    }

    private ActivityController<MainActivity> loginController(String user, String pass) throws Exception {
        d.toLogin();
        d.type(R.id.edit_username, user);
        d.type(R.id.edit_pwd, pass);
        d.click(R.id.btn_login);
        final Activity login = d.current;
        // A one-element array lets the anonymous Callable hand the started intent out; it is taken
        // off the login screen's shadow inside the wait, once it appears.
        final Intent[] next = new Intent[1];
        d.waitFor("the main screen", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // Builds the main screen from the captured intent and brings it up with setup (create,
        // start, resume); d.current then points at it, and the controller is returned for pause
        // and resume.
        ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        d.current = c.get();
        d.grantRequests();
        return c;
    }

    private VersionUpdateDialog versionDialog() throws Exception {
        d.waitFor("the update dialog", new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the latest dialog may be an update dialog already
                // dismissed, which must not count.
                return ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (VersionUpdateDialog) ShadowDialog.getLatestDialog();
    }

    private void dismissVersionDialog() throws Exception {
        // Declining also writes the flag that stops the check at the next start, as
        // decliningKeepsTheAppAndStopsTheCheckAtTheNextStart shows.
        versionDialog().findViewById(R.id.bt_negative).performClick();
        d.idle();
    }

    private HomeFragment waitForHome() throws Exception {
        // The array carries the fragment out of the Callable; when several HomeFragments have
        // views, the last one in the manager's list wins.
        final HomeFragment[] home = new HomeFragment[1];
        d.waitFor("the home tab", new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : ((FragmentActivity) d.current).getSupportFragmentManager().getFragments()) {
                    if (f instanceof HomeFragment && f.getView() != null) {
                        home[0] = (HomeFragment) f;
                    }
                }
                return home[0] != null;
            }
        });
        return home[0];
    }

    private void waitForText(final View root, final int id, final String text) throws Exception {
        d.waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // Looks the view up again on each poll and compares the whole text, not a part of
                // it.
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    private void waitVisible(final View v, final boolean visible) throws Exception {
        d.waitFor("badge " + visible, new Callable<Boolean>() {
            public Boolean call() {
                // Compares VISIBLE against the wanted state, so GONE and INVISIBLE both count as
                // hidden.
                return (v.getVisibility() == View.VISIBLE) == visible;
            }
        });
    }

    private static String text(Dialog dialog, int id) {
        // Reads a dialog view's text by id; a missing id ends in a NullPointerException rather
        // than an assertion message.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
