/*
 * Drives the account flows through AppDriver against its test server: launch with permission
 * requests and background login, the first-launch intro, password and SMS-code login with their
 * refusal messages, and password recovery. Each test gets a new AppDriver in setUp and stops it in
 * tearDown. Results are checked in three ways: the class of d.current, the toasts or dialogs
 * shown, and the "user" SharedPreferences or the server's users table. Helpers cover the repeated
 * steps: logging in from the shown screen, clearing toasts before a click, and polling the server
 * for an SMS code.
 */
package com.solvino.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.activity.FindPasswordActivity;
import com.solvino.activity.FirstActivity;
import com.solvino.activity.WelcomeActivity;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.rebuildthird.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 1-4 and 7: launch and auto-login, the first-launch intro, password and SMS-code login, password recovery. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Reads the private "user" prefs file, where the tests expect the saved login and profile
     * after a login.
     */
    private SharedPreferences user() {
        return d.app.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private void assertScreen(Class<?> cls) {
        // Compares classes exactly, so a subclass of the expected screen fails the check.
        assertEquals(cls, d.current.getClass());
    }

    /** Logs in from the login screen that is showing and lands on the main screen. */
    private void loginHere(String username, String password) throws Exception {
        d.type(R.id.edit_username, username);
        d.type(R.id.edit_pwd, password);
        d.click(R.id.btn_login);
        // The assertion after follow() expects the login to have opened MainActivity, so a refused
        // login fails here rather than later.
        d.follow();
        assertScreen(MainActivity.class);
    }

    private void clickAndToast(int id, String toast) throws Exception {
        // Clears earlier toasts first, so the wait below is not met by a toast left from an
        // earlier step.
        ShadowToast.reset();
        d.click(id);
        d.waitForToast(toast);
    }

    private String smsCode(final String mobile) throws Exception {
        // The code may be recorded after the click returns, so the server's record is polled until
        // it is non-null before it is read.
        d.waitFor("an SMS code for " + mobile, new Callable<Boolean>() {
            public Boolean call() {
                return d.server.lastSmsCode(mobile) != null;
            }
        });
        return d.server.lastSmsCode(mobile);
    }

    private Map<String, Object> storedUser(String username) {
        // Returns the first users row whose username, as a string, equals the name. get(0) throws
        // if no row matches, so a missing account fails the test at once.
        return d.server.store.where("users", r -> username.equals(String.valueOf(r.get("username")))).get(0);
    }

    // Job 1: permissions one at a time, then the saved login's background login, a refused one, no network.
    @Test
    public void launchAsksPermissionsOneAtATimeAndLogsInInTheBackground() throws Exception {
        Intent launcher = d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName());
        // Starts WelcomeActivity from the manifest's launcher intent, the same way the home screen
        // would.
        d.current = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        List<String> asked = new ArrayList<>();
        ShadowActivity.PermissionsRequest last = null;
        // Allows at most five rounds. The loop breaks when nothing was requested or the last
        // request is the same object as before, meaning no new request followed the previous
        // grant. With three permissions it grants three times and breaks on the fourth round.
        for (int i = 0; i < 5; i++) {
            d.idle();
            ShadowActivity.PermissionsRequest req = shadowOf(d.current).getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the previous request until a new one is
            // made, so a reference comparison separates a new request from the old one.
            if (req == null || req == last) {
                break;
            }
            last = req;
            // Each request must carry exactly one permission, so a batched request fails here.
            assertEquals(1, req.requestedPermissions.length);
            asked.add(req.requestedPermissions[0]);
            // The permission is granted in the shadow application before the result is delivered.
            // This way any permission check the screen makes in its callback agrees with the
            // granted result.
            shadowOf(d.app).grantPermissions(req.requestedPermissions);
            d.current.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // The order is fixed: phone state, then storage, then fine location.
        assertEquals(java.util.Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION), asked);
        // After the last grant, a fresh install is expected to go to the intro screen.
        d.follow();
        assertScreen(FirstActivity.class);
        d.click(R.id.btn_enter);
        d.follow();
        loginHere("farmer01", "farmer123");

        d.launch();                                   // saved login, "save" on: straight to the main screen
        d.follow();
        assertScreen(MainActivity.class);
        // Checks the level that this launch's background login wrote for farmer01.
        assertEquals("7", user().getString("userlevel", ""));

        user().edit().putString("password", "farmer999").commit();   // the stand-in refuses it
        // Clears toasts so the wrong-password toast below must come from this launch.
        ShadowToast.reset();
        d.launch();
        d.follow();
        assertScreen(LoginActivity.class);
        d.waitForToast("用戶名或密码错误，请重新输入！");

        // With no active network info, the launch must show the no-network dialog and keep its
        // screen open rather than finish.
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        d.launch();
        d.waitFor("the no-network dialog", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // contentEquals is used because the dialog message is a CharSequence, not
                // necessarily a String.
                return dialog != null && "请检查网络是否打开！".contentEquals(shadowOf(dialog).getMessage());
            }
        });
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(d.current.isFinishing());
    }

    // Job 2: the intro on the first launch only.
    @Test
    public void introShowsOnceAndTheNextLaunchSkipsIt() throws Exception {
        // With nothing saved yet, the first launch opens the intro.
        d.launch();
        d.follow();
        assertScreen(FirstActivity.class);
        ViewPager pager = d.view(R.id.vp_first);
        // There must be one page per entry in first_page_titles, and more than one page.
        assertEquals(d.app.getResources().getStringArray(R.array.first_page_titles).length,
                pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().getCount() > 1);
        d.click(R.id.btn_enter);
        d.follow();
        assertScreen(LoginActivity.class);

        d.launch();                                   // no saved login: the login screen, no intro
        d.follow();
        assertScreen(LoginActivity.class);
    }

    // Job 3: password login writes the profile into the "user" prefs, the login as it logged in (trimmed),
    // so that the next start logs in with it.
    @Test
    public void passwordLoginSavesTheProfile() throws Exception {
        // Both fields are typed with surrounding spaces, and the checks below expect them stored
        // without the spaces.
        d.login(" firm01 ", "firm1234 ");
        assertScreen(MainActivity.class);
        SharedPreferences p = user();
        assertEquals("firm01", p.getString("username", ""));
        assertEquals("firm1234", p.getString("password", ""));
        assertTrue(p.getBoolean("save", false));
        // These values are expected to match the server's record for firm01.
        assertEquals("11", p.getString("userlevel", ""));
        assertEquals("3", p.getString("userid", ""));
        assertEquals("金穗米业有限公司", p.getString("realname", ""));
        assertEquals("13800000003", p.getString("telphone", ""));
        assertEquals("63", p.getString("cityid", ""));
        // Only non-emptiness is checked, since the session id comes from the server.
        assertFalse(p.getString("sessionid", "").isEmpty());
        // The saved login now takes a fresh launch straight to MainActivity.
        d.launch();
        d.follow();
        assertScreen(MainActivity.class);
    }

    // Job 3 rules: empty fields, a wrong password, a frozen and a banned account.
    @Test
    public void passwordLoginRefusals() throws Exception {
        d.toLogin();
        // The empty-username check comes before the empty-password check, so this click names the
        // account first.
        clickAndToast(R.id.btn_login, "请输入账号");
        d.type(R.id.edit_username, "farmer01");
        clickAndToast(R.id.btn_login, "请输入密码");
        // A near miss of farmer01's password, which must get the wrong-password toast.
        d.type(R.id.edit_pwd, "farmer12");
        clickAndToast(R.id.btn_login, "用戶名或密码错误，请重新输入！");
        d.type(R.id.edit_username, "frozen01");
        d.type(R.id.edit_pwd, "frozen123");
        clickAndToast(R.id.btn_login, "您的账号被冻结，请联系管理员！您可以通过游客进入系统，然后在 联系我们 模块找到管理员的联系电话。");
        d.type(R.id.edit_username, "banned01");
        d.type(R.id.edit_pwd, "banned123");
        clickAndToast(R.id.btn_login, "您的账号被封，请联系管理员！您可以通过游客进入系统，然后在 联系我们 模块找到管理员的联系电话。");
        assertScreen(LoginActivity.class);
        // None of the refused attempts may save a username to the prefs.
        assertEquals("", user().getString("username", ""));
    }

    // Job 4: phone check, a code from the SMS stand-in, a wrong code refused, the right one logs in.
    @Test
    public void smsCodeLogin() throws Exception {
        d.toLogin();
        d.click(R.id.tv_login_by_phone);
        // Ten digits fail the phone check before any code is sent.
        d.type(R.id.edit_username, "1380000000");
        clickAndToast(R.id.tv_get_code, "手机号不正确!");
        d.type(R.id.edit_username, "13800000009");
        clickAndToast(R.id.tv_get_code, "验证码发送成功！");
        String code = smsCode("13800000009");
        // Picks a code that surely differs from the real one: 4321 if the sent code is 1234, else
        // 1234.
        d.type(R.id.edit_pwd, code.equals("1234") ? "4321" : "1234");
        clickAndToast(R.id.btn_login, "短信校验失败，请检查验证码是否失效！");
        assertScreen(LoginActivity.class);
        d.type(R.id.edit_pwd, code);
        d.click(R.id.btn_login);
        d.follow();
        assertScreen(MainActivity.class);
        // The level and name are those of the user owning 13800000009.
        assertEquals("9", user().getString("userlevel", ""));
        assertEquals("王农户", user().getString("realname", ""));
        assertEquals(d.server.store.where("users", u -> "13800000009".equals(u.get("telphone"))).get(0).get("password"),
                user().getString("password", ""));   // what the login was made with, not the code
        d.launch();
        d.follow();
        assertScreen(MainActivity.class);
    }

    // Job 4 rules: the phone check's answers for an unknown number and a number of several users.
    @Test
    public void smsCodeLoginPhoneCheck() throws Exception {
        d.toLogin();
        d.click(R.id.tv_login_by_phone);
        // An empty phone field is refused before any server lookup.
        clickAndToast(R.id.tv_get_code, "请输入手机号码");
        d.type(R.id.edit_username, "13911112222");
        clickAndToast(R.id.tv_get_code, "用户不存在！");
        d.type(R.id.edit_username, "13800000014");
        clickAndToast(R.id.tv_get_code, "该手机号码已存在且对应多个用户，不能用于新注册、验证码和密码找回，请和市县管理员联系。");
        // Refused numbers must not have had a code sent.
        assertEquals(null, d.server.lastSmsCode("13911112222"));
        assertEquals(null, d.server.lastSmsCode("13800000014"));
    }

    // Job 7: phone (typed with a leading space), code, new password (typed with a trailing space, kept trimmed);
    // the new password logs in and the old one no longer does.
    @Test
    public void recoverPassword() throws Exception {
        // Keeps the login screen, so the recovery result can be handed back to it later.
        Activity login = d.toLogin();
        d.click(R.id.tv_forget_password);
        Activity find = d.follow();
        assertScreen(FindPasswordActivity.class);
        // A number starting with 2 fails the phone check.
        d.type(R.id.et_phone, "23800000001");
        clickAndToast(R.id.b_send, "手机号不正确!");
        // The leading space must be trimmed, since the code is awaited for the number without it.
        d.type(R.id.et_phone, " 13800000001");
        d.click(R.id.b_send);
        String code = smsCode("13800000001");
        d.type(R.id.et_code, code);
        d.type(R.id.et_password, "newpass456 ");
        d.click(R.id.b_positive);
        // The screen finishes after the server accepts the change, so finishing is polled.
        d.waitFor("the screen to close", new Callable<Boolean>() {
            public Boolean call() {
                return find.isFinishing();
            }
        });
        // Recovery reports success with result code 2, not RESULT_OK.
        assertEquals(2, shadowOf(find).getResultCode());
        assertEquals("newpass456", storedUser("farmer01").get("password"));

        d.current = login;
        // The result is handed over by hand: d.current is set back to the login screen, and the
        // finished screen's code and intent are delivered to it.
        shadowOf(login).receiveResult(find.getIntent(), shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        // The login screen is expected to fill both fields from the returned intent.
        assertEquals("farmer01", d.text(R.id.edit_username));
        assertEquals("newpass456", d.text(R.id.edit_pwd));
        // The old password must now be refused.
        d.type(R.id.edit_pwd, "farmer123");
        clickAndToast(R.id.btn_login, "用戶名或密码错误，请重新输入！");
        loginHere("farmer01", "newpass456");
    }

    // Job 7 rules: an unknown phone and a wrong code change nothing.
    @Test
    public void recoverPasswordRefusals() throws Exception {
        d.toLogin();
        d.click(R.id.tv_forget_password);
        d.follow();
        // An unknown phone gets recovery's own message, which differs from the login screen's.
        d.type(R.id.et_phone, "13911112222");
        clickAndToast(R.id.b_send, "手机号不存在，请重新填写！");
        d.type(R.id.et_phone, "13800000002");
        d.click(R.id.b_send);
        String code = smsCode("13800000002");
        // The same swap as in smsCodeLogin ensures the code is wrong.
        d.type(R.id.et_code, code.equals("1234") ? "4321" : "1234");
        d.type(R.id.et_password, "depot999");
        clickAndToast(R.id.b_positive, "短信校验失败，请检查验证码是否失效！");
        // A refused code must leave the stored password unchanged and the screen open.
        assertEquals("depot123", storedUser("depot01").get("password"));
        assertFalse(d.current.isFinishing());
    }
}
