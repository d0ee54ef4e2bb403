/*
 * Walks registration from the login screen: phone check and SMS code, the agreement dialog, then
 * the form. The form has a password rule, user type and business boxes, a three-level address
 * picker and a gallery photo. The test then checks the users row and the uploaded file stored by
 * the server. Setting spflag on that row approves it, after which the same phone logs in. Other
 * tests cover a rejected applicant reapplying and numbers the phone check refuses. The choose
 * helper polls for a showing list dialog and taps an entry by its text.
 */
package com.solvino.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.activity.CheckPhoneActivity;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.rebuild.activity.RegisterActivity;
import com.solvino.rebuildthird.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Job 6: phone check, SMS code, the form with a photo and an address, review, then login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    private static final String PHONE = "13912345678";
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    private void clickAndToast(int id, String toast) throws Exception {
        ShadowToast.reset();
        d.click(id);
        d.waitForToast(toast);
    }

    /** Waits for a list dialog (the address picker's, the photo source's) and taps the entry with that name. */
    private void choose(final String entry) throws Exception {
        // A one-element array carries the found index out of the anonymous Callable, whose
        // captured locals must be effectively final.
        final int[] at = {-1};
        d.waitFor("a list with " + entry, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Keeps polling while there is no showing dialog with a list.
                if (dialog == null || !dialog.isShowing() || dialog.getListView() == null) {
                    return false;
                }
                ListAdapter a = dialog.getListView().getAdapter();
                // Scans every item, so the last entry with matching text wins. If none matches,
                // the index stays -1 and the wait goes on.
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    if (entry.equals(String.valueOf(a.getItem(i)))) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at[0]);
        // idle() lets the work queued by the item click run before the next step.
        d.idle();
    }

    private String dialogText(int id) {
        // Reads from the latest dialog, so callers reset ShadowDialog before the click that opens
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void registerGoesUnderReviewAndLogsInOnceApproved() throws Exception {
        Activity login = d.toLogin();
        d.click(R.id.tv_to_register);
        d.follow();
        assertEquals(CheckPhoneActivity.class, d.current.getClass());
        // Ten digits fail the phone check.
        d.type(R.id.et_phone, "1391234567");
        clickAndToast(R.id.b_send, "手机号不正确!");
        d.type(R.id.et_phone, PHONE);
        clickAndToast(R.id.b_send, "验证码发送成功！");
        d.type(R.id.et_code, d.server.lastSmsCode(PHONE));
        // Resetting first makes the wait below see only the agreement dialog opened by this click.
        ShadowDialog.reset();
        d.click(R.id.b_next);
        d.waitFor("the agreement", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // The agree box is ticked before next is pressed on the agreement dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cb_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_next).performClick();
        final Activity form = d.follow();
        assertEquals(RegisterActivity.class, form.getClass());
        // The checked phone is carried into the form as the username.
        assertEquals(PHONE, d.text(R.id.tv_username));

        d.type(R.id.et_password, "12345678");
        // An all-digit password is refused with the digits-and-letters rule.
        clickAndToast(R.id.btn_register, "必须包含数字和字母");
        d.type(R.id.et_password, "grain2024");
        d.type(R.id.et_repassword, "grain2024");
        d.click(R.id.rb_1);
        d.click(R.id.rb_4);                           // 加工企业: shows the business boxes
        d.click(R.id.rb_6);
        // rb_6 is clicked after rb_4, yet rb_4 must stay checked.
        assertTrue(((RadioButton) d.view(R.id.rb_4)).isChecked());
        d.click(R.id.cb_2);
        d.click(R.id.cb_5);
        d.type(R.id.et_name, "新禾米业");
        // Everything else is filled, so the missing area is the refusal reached here.
        clickAndToast(R.id.btn_register, "请选择所在地区！");

        // The picker is answered level by level: province, then city, then district.
        d.click(R.id.ll_location);
        choose("江苏省");
        choose("南京市");
        choose("浦口区");
        assertEquals("浦口区", d.text(R.id.et_district));
        d.type(R.id.et_address, "浦口区新禾路6号");
        d.type(R.id.et_number, "3");

        File photo = new File(d.app.getCacheDir(), "face.png");
        // Writes a 40×30 PNG into the cache so it can be returned as the picked image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        d.click(R.id.ll_picture);
        choose("从相册选择");
        // Choosing the gallery must start an ACTION_PICK for a result, and the file's Uri is then
        // delivered back as RESULT_OK.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        d.waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() {
                // Reads the form's private mFilePath through reflection. It turns non-empty once
                // the upload has given the form a path.
                return !"".equals(ReflectionHelpers.getField(form, "mFilePath"));
            }
        });

        clickAndToast(R.id.btn_register, "注册成功！");
        d.follow();
        assertEquals(LoginActivity.class, d.current.getClass());
        // Exactly one row must exist for the phone. Numeric columns are compared as Long values.
        List<Map<String, Object>> rows = d.server.store.where("users", r -> PHONE.equals(r.get("username")));
        assertEquals(1, rows.size());
        Map<String, Object> u = rows.get(0);
        assertEquals(0L, u.get("spflag"));
        assertEquals(11L, u.get("userlevel"));
        assertEquals("新禾米业", u.get("realname"));
        assertEquals(PHONE, u.get("telphone"));
        // The ids expected for the province, city and district chosen above.
        assertEquals(10L, u.get("provinceid"));
        assertEquals(63L, u.get("cityid"));
        assertEquals(6305L, u.get("countyid"));
        assertEquals("浦口区新禾路6号", u.get("address"));
        assertEquals(1L, u.get("issent"));
        assertEquals(1L, u.get("isnongji"));
        assertEquals(1L, u.get("iszhengli"));
        assertEquals(0L, u.get("isgongzhong"));
        // The stored file must hold the same bytes as the picked photo.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), d.server.store.file((String) u.get("userpic")));

        Activity login2 = d.current;                  // a later check of that phone: under review
        d.click(R.id.tv_to_register);
        d.follow();
        d.type(R.id.et_phone, PHONE);
        // Only a placeholder code is typed, because the review notice is what this click must
        // produce.
        d.type(R.id.et_code, "1");
        ShadowDialog.reset();
        d.click(R.id.b_next);
        d.waitFor("the review notice", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals("您的申请正在审核中，请等待！", dialogText(R.id.tv_message));

        synchronized (d.server.store) {               // the review approves the application
            // Setting spflag to 1 approves the application. The edit is made while holding the
            // store's monitor.
            u.put("spflag", 1L);
        }
        // Returns to the later login screen kept above, instead of following a navigation.
        d.current = login2;
        d.type(R.id.edit_username, PHONE);
        d.type(R.id.edit_pwd, "grain2024");
        d.click(R.id.btn_login);
        d.follow();
        assertEquals(MainActivity.class, d.current.getClass());
        // Mode 0 is Context.MODE_PRIVATE, so this reads the same "user" prefs.
        assertEquals("11", d.app.getSharedPreferences("user", 0).getString("userlevel", ""));
    }

    // A rejected applicant's number: the check offers to apply again, and the form files the application anew.
    @Test
    public void rejectedApplicantAppliesAgain() throws Exception {
        final String phone = "13800000013";          // reject01's, rejected
        d.toLogin();
        d.click(R.id.tv_to_register);
        d.follow();
        d.type(R.id.et_phone, phone);
        ShadowDialog.reset();
        d.click(R.id.b_send);
        d.waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null);
        // The rejected number gets a notice. Confirming it must send a code, as the toast wait
        // below shows.
        assertEquals("您的申请已被驳回，点击“确认”继续申请！", dialogText(R.id.tv_message));
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        d.waitForToast("验证码发送成功！");
        d.type(R.id.et_code, d.server.lastSmsCode(phone));
        ShadowDialog.reset();
        d.click(R.id.b_next);
        d.waitFor("the agreement", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cb_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_next).performClick();
        d.follow();
        // The form receives userType "1" through its starting intent.
        assertEquals("1", d.current.getIntent().getStringExtra("userType"));
        d.type(R.id.et_password, "again2024");
        d.type(R.id.et_repassword, "again2024");
        d.click(R.id.rb_1);
        d.type(R.id.et_name, "周驳回");
        d.click(R.id.ll_location);
        choose("江苏省");
        choose("南京市");
        choose("浦口区");
        d.type(R.id.et_address, "浦口区江浦街道");
        clickAndToast(R.id.btn_register, "注册成功！");
        // The rejected row is filed anew rather than duplicated: one row, back under review,
        // holding the new password.
        List<Map<String, Object>> rows = d.server.store.where("users", r -> phone.equals(r.get("telphone")));
        assertEquals(1, rows.size());
        assertEquals(0L, rows.get(0).get("spflag"));
        assertEquals("again2024", rows.get(0).get("password"));
    }

    // The phone check refuses a number that is registered already or shared by several users.
    @Test
    public void phoneCheckRefusesRegisteredNumbers() throws Exception {
        d.toLogin();
        d.click(R.id.tv_to_register);
        d.follow();
        // A number shared by several users is refused with a toast, and no code is sent.
        d.type(R.id.et_phone, "13800000014");
        clickAndToast(R.id.b_send, "该手机号码已存在且对应多个用户，不能用于新注册、验证码和密码找回，请和市县管理员联系。");
        d.type(R.id.et_phone, "13800000003");
        // A number registered once gets a notice dialog instead of a toast.
        ShadowDialog.reset();
        d.click(R.id.b_send);
        d.waitFor("the notice", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals("该手机已注册，如果忘记密码，可以通过手机验证码登录或使用找回密码功能。", dialogText(R.id.tv_message));
        // Neither refused number may have had a code sent.
        assertEquals(null, d.server.lastSmsCode("13800000003"));
        assertEquals(null, d.server.lastSmsCode("13800000014"));
    }
}
