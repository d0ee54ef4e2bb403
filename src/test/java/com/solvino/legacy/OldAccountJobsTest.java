/*
 * Drives the older account and depot screens against the stub server. A depot edits its contact
 * number and supply notes and deletes a price quote, and users edit the old profile and phone.
 * Users also log in by password or SMS code to the old dashboard, pick a city, and file
 * registration applications. Edit screens are entered with d.follow, and back() waits for each to
 * finish before handing its result to the parent with receiveResult, as the system would. pickArea
 * walks the chained address dialogs, submitApplication confirms a registration, and click finds a
 * labelled view in a dialog's view tree.
 */
package com.solvino.legacy;

import static com.solvino.legacy.DirectoryJobsTest.text;
import static com.solvino.legacy.DirectoryJobsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.activity.EditTextActivity;
import com.solvino.activity.EditTextFarmerActivity;
import com.solvino.activity.EditTextPriceActivity;
import com.solvino.activity.InfoUpdateActivity;
import com.solvino.activity.InfoUpdateHouseActivity;
import com.solvino.activity.LoginActivity;
import com.solvino.activity.MainActivity;
import com.solvino.activity.MessageSendActivity;
import com.solvino.activity.PriceSaveActivity;
import com.solvino.activity.RegisterActivity;
import com.solvino.activity.SelectAreaActivity;
import com.solvino.rebuild.activity.GoToActivity;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The older generation's depot and account screens, started from the host as their in-tree callers
 * start them: depot price quotes (49), the old profile (53), the old login (54).
 */
@RunWith(RobolectricTestRunner.class)
public class OldAccountJobsTest {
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
    public void depotPublishesItsPricesAndDeletesAQuote() throws Exception {
        d.login("depot01", "depot123");
        // Kept so each edit screen's result can be handed back to it.
        final Activity send = d.open(new Intent(d.app, MessageSendActivity.class));
        d.waitFor("the depot", new Callable<Boolean>() {
            public Boolean call() {
                return d.text(R.id.tv_graindeport).equals("玄武粮库");
            }
        });
        assertEquals("南京市粮食储备有限公司", d.text(R.id.tv_company));
        assertEquals("13800000002", d.text(R.id.tv_phone));

        d.click(R.id.lin_phone);
        d.follow();
        assertEquals(EditTextActivity.class, d.current.getClass());
        d.type(R.id.et_content, "12345");
        d.click(R.id.b_save);
        // A five-digit number is refused as a contact number.
        d.waitForToast("请输入正确的联系方式！");
        d.type(R.id.et_content, "13912345678");
        d.click(R.id.b_save);
        // The parent shows the new number only once the edit screen's result has been handed back.
        back(send);
        assertEquals("13912345678", d.text(R.id.tv_phone));

        d.click(R.id.lin_price);
        d.follow();
        assertEquals(PriceSaveActivity.class, d.current.getClass());
        d.type(R.id.et_supply, "优质粳稻每斤1.58元");
        d.type(R.id.et_demand, "收购籼稻5000吨");
        d.click(R.id.btn_save);
        // Confirms the save in the alert that the save button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        back(send);
        assertEquals("优质粳稻每斤1.58元", d.text(R.id.tv_gongying));
        // Depot 1's row stores the contact number in lxdh and the demand text in zyxuqiu.
        Map<String, Object> depot = d.server.store.byId("depots", 1);
        assertEquals("13912345678", depot.get("lxdh"));
        assertEquals("收购籼稻5000吨", depot.get("zyxuqiu"));

        d.open(new Intent(d.app, EditTextPriceActivity.class));
        final SwipeMenuListView lv = d.view(R.id.listview);
        waitRows(lv, 3);
        assertEquals("粳稻", text(lv, 0, R.id.tv_grainname));
        assertEquals("价格：1.48元/斤", text(lv, 0, R.id.tv_price)); // 2.96 yuan/kg
        // Opens the swipe menu of position 1, the 籼稻 quote.
        lv.smoothOpenMenu(1);
        d.idle();
        // The delete action shows up as a labelled view in the latest alert dialog, so it is found
        // by its text and clicked.
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.waitFor("the list without 籼稻", new Callable<Boolean>() {
            public Boolean call() {
                // Two rows are left, with 小麦 moved up into row 1.
                return lv.getAdapter().getCount() == 2 && text(lv, 1, R.id.tv_grainname).equals("小麦");
            }
        });
        // Quote 2 is removed from the store, not merely hidden.
        assertEquals(null, d.server.store.byId("legacy_pricequotes", 2));
    }

    @Test
    public void farmerEditsTheOldProfile() throws Exception {
        d.login("farmer01", "farmer123");
        Activity info = d.open(new Intent(d.app, InfoUpdateActivity.class));
        d.waitFor("the profile", new Callable<Boolean>() {
            public Boolean call() {
                return d.text(R.id.tv_username).equals("farmer01");
            }
        });
        assertEquals("张大户", d.text(R.id.tv_name));
        assertEquals("江苏省南京市玄武区", d.text(R.id.tv_province));

        d.click(R.id.lin_name);
        d.follow();
        assertEquals(EditTextFarmerActivity.class, d.current.getClass());
        assertEquals("张大户", d.text(R.id.et_content));
        // A lone space counts as empty, so the text is trimmed before the check.
        d.type(R.id.et_content, " ");
        d.click(R.id.b_save);
        d.waitForToast("真实姓名不能为空");
        d.type(R.id.et_content, "张三丰");
        d.click(R.id.b_save);
        back(info);
        assertEquals("张三丰", d.text(R.id.tv_name));

        d.click(R.id.lin_area);
        d.follow();
        d.type(R.id.et_content, "85.5");
        d.click(R.id.b_save);
        back(info);
        // Shown with the 亩 unit appended but stored as typed, as the store check below shows.
        assertEquals("85.5亩", d.text(R.id.tv_area));
        Map<String, Object> u = d.server.store.byId("users", 1);
        assertEquals("张三丰", u.get("realname"));
        assertEquals("85.5", u.get("grainarea"));
    }

    @Test
    public void oldProfileShowsTheFailureOfAnEmptyReply() throws Exception {
        d.login("farmer01", "farmer123");
        // An empty reply to the user lookup is reported as the timeout toast.
        d.server.on("user_findAllUser", req -> "");
        d.open(new Intent(d.app, InfoUpdateActivity.class));
        d.waitForToast("连接超时，请稍后再试！");
    }

    @Test
    public void depotChangesItsPhoneFromTheOldAccountPage() throws Exception {
        d.login("depot01", "depot123");
        Activity info = d.open(new Intent(d.app, InfoUpdateHouseActivity.class));
        d.waitFor("the account", new Callable<Boolean>() {
            public Boolean call() {
                return d.text(R.id.tv_username).equals("depot01");
            }
        });
        d.click(R.id.lin_phone);
        d.follow();
        d.type(R.id.et_phone, "13912340000");
        d.click(R.id.b_send);
        d.waitFor("the SMS code", new Callable<Boolean>() {
            public Boolean call() {
                // The stub records the code it sent to each phone, so the test can type it in.
                return d.server.lastSmsCode("13912340000") != null;
            }
        });
        d.type(R.id.et_code, d.server.lastSmsCode("13912340000"));
        d.click(R.id.b_save);
        back(info);
        assertEquals("13912340000", d.text(R.id.tv_phone));
        // The change is stored on user 2's telphone column.
        assertEquals("13912340000", d.server.store.byId("users", 2).get("telphone"));
    }

    @Test
    public void oldLoginOpensTheOldDashboard() throws Exception {
        // Opened without d.login, so the screen starts with no stored account.
        d.open(new Intent(d.app, LoginActivity.class));
        d.click(R.id.btn_login);
        // An empty username is refused first.
        d.waitForToast("请输入账号");
        d.type(R.id.edit_username, "pending01");
        d.type(R.id.edit_pwd, "pending123");
        d.click(R.id.btn_login);
        // An account that has not been approved cannot log in.
        d.waitForToast("用户未审批通过，无法登录！");
        d.type(R.id.edit_username, "depot01");
        d.type(R.id.edit_pwd, "wrong1");
        d.click(R.id.btn_login);
        // A wrong password is refused with its own message.
        d.waitForToast("用戶名或密码错误，请重新输入！");
        d.type(R.id.edit_pwd, "depot123");
        d.click(R.id.btn_login);
        d.follow();
        assertEquals(MainActivity.class, d.current.getClass());
        // A successful login stores the user level and id in the "user" preferences.
        assertEquals("6", d.app.getSharedPreferences("user", 0).getString("userlevel", ""));
        assertEquals("1", d.app.getSharedPreferences("user", 0).getString("id", ""));
        final ListView news = d.view(R.id.lv_message);
        d.waitFor("the headlines", new Callable<Boolean>() {
            public Boolean call() {
                return news.getAdapter() != null && news.getAdapter().getCount() > 0;
            }
        });
        assertEquals("夏粮收购工作全面启动", text(news, 0, R.id.tv_title));

        // the dashboard's notice bell: a push ("com.solvino.updateUI") makes it fetch the notice
        // groups; it shows the unread mark and opens the first group
        final Activity main = d.current;
        d.app.sendBroadcast(new Intent("com.solvino.updateUI"));
        d.waitFor("the notice groups", new Callable<Boolean>() {
            public Boolean call() {
                // The bell's click listener is only set once the groups arrive, so
                // hasOnClickListeners shows the fetch is done.
                return d.view(R.id.rl_message).hasOnClickListeners();
            }
        });
        assertEquals(View.VISIBLE, d.view(R.id.iv_message).getVisibility());
        d.click(R.id.rl_message);
        // The first group's name is passed to the notice screen as btmc.
        assertEquals("系统公告", d.follow().getIntent().getStringExtra("btmc"));
        // Back to the dashboard, since follow moved d.current on.
        d.current = main;
        // with no notice groups at all the bell opens the notices without a group
        d.server.store.delete("legacy_notices", r -> true);
        d.app.sendBroadcast(new Intent("com.solvino.updateUI"));
        d.waitFor("no unread mark", () -> d.view(R.id.iv_message).getVisibility() == View.GONE);
        d.click(R.id.rl_message);
        assertEquals(null, d.follow().getIntent().getStringExtra("btmc"));
        d.current = main;
        d.click(R.id.rl_go_to);
        d.follow();
        assertEquals(GoToActivity.class, d.current.getClass());
        // The go-to page lists six entries.
        assertEquals(6, ((RecyclerView) d.view(R.id.rv_go)).getAdapter().getItemCount());
    }

    @Test
    public void closedOldDashboardNoLongerListensForNotices() throws Exception {
        d.login("farmer01", "farmer123");
        // Takes a dashboard through its whole lifecycle and destroys it; its updateUI receiver
        // must be unregistered by then.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        for (BroadcastReceiver r : shadowOf(d.app).getReceiversForIntent(new Intent("com.solvino.updateUI"))) {
            // The receivers are inner classes, so the enclosing class shows whose they are.
            assertNotSame(MainActivity.class, r.getClass().getEnclosingClass());
        }
    }

    @Test
    public void oldCodeLoginStoresTheAccountsOwnCredentials() throws Exception {
        d.open(new Intent(d.app, LoginActivity.class));
        // Switches the form from password to SMS code login.
        d.click(R.id.btn_switch);
        d.type(R.id.edit_username, "13800000001");
        d.click(R.id.btn_code);
        d.waitForToast("验证码发送成功！");
        d.type(R.id.edit_pwd, d.server.lastSmsCode("13800000001"));
        d.click(R.id.btn_login);
        d.follow();
        assertEquals(MainActivity.class, d.current.getClass());
        // later requests log in again with these, so they are the account's, not the phone and the code
        assertEquals("farmer01", d.app.getSharedPreferences("user", 0).getString("username", ""));
        assertEquals("farmer123", d.app.getSharedPreferences("user", 0).getString("password", ""));
    }

    @Test
    public void oldDashboardHasAUserWithoutACityPickOne() throws Exception {
        // User 1 without a city makes the dashboard ask for one after login.
        d.server.store.byId("users", 1).put("cityid2", null);
        d.open(new Intent(d.app, LoginActivity.class));
        d.type(R.id.edit_username, "farmer01");
        d.type(R.id.edit_pwd, "farmer123");
        d.click(R.id.btn_login);
        d.follow();
        assertEquals(MainActivity.class, d.current.getClass());
        d.waitFor("the city list", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && dialog.getListView() != null;
            }
        });
        // Position 1 of the city list is 无锡市, stored as city 64.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        d.idle();
        assertEquals("无锡市", d.text(R.id.tv_city));
        assertEquals("64", d.app.getSharedPreferences("user", 0).getString("cityid", ""));
    }

    @Test
    public void areaSelectionStoresTheCityAndGoesOnToTheOldDashboard() throws Exception {
        d.login("farmer01", "farmer123");
        d.open(new Intent(d.app, SelectAreaActivity.class));
        d.click(R.id.btn_sure);
        // Confirming with nothing chosen is refused.
        d.waitForToast("所选地址不能为空！");
        d.click(R.id.tv_selectarea);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Item 2 of the city list is 镇江市.
        assertEquals("镇江市", String.valueOf(list.getAdapter().getItem(2)));
        list.performItemClick(null, 2, 2);
        d.idle();
        assertEquals("镇江市", d.text(R.id.tv_selectarea));
        d.click(R.id.btn_sure);
        assertEquals(MainActivity.class, d.follow().getClass());
        // The choice stores both city 65 and its province 10.
        assertEquals("65", d.app.getSharedPreferences("user", 0).getString("cityid", ""));
        assertEquals("10", d.app.getSharedPreferences("user", 0).getString("provinceid", ""));
    }

    @Test
    public void oldRegistrationFilesAGrowersApplication() throws Exception {
        // The phone and userType arrive as extras, and the phone is shown as the username.
        final Activity reg = d.open(new Intent(d.app, RegisterActivity.class)
                .putExtra("phone", "13800000099").putExtra("userType", "0"));
        assertEquals("13800000099", d.text(R.id.tv_username));
        d.type(R.id.et_password, "grow123");
        d.type(R.id.et_name, "王种粮");
        pickArea("江苏省", "南京市", "玄武区");
        assertEquals("江苏省南京市玄武区", d.text(R.id.tv_area));
        d.type(R.id.et_address, "玄武大道8号");
        d.type(R.id.et_area, "40");
        d.click(R.id.b_register);
        // An area of 40 is refused with a message pointing the applicant to the visitor entrance;
        // 80 is then accepted.
        d.waitForToast("您为未到达种粮大户，请走游客入口");
        d.type(R.id.et_area, "80");
        submitApplication(reg);
        java.util.List<Map<String, Object>> users = d.server.store.where("users", r -> "13800000099".equals(r.get("username")));
        assertEquals(1, users.size());
        assertEquals("王种粮", users.get(0).get("realname"));
        // The store keeps numeric columns as Long; 玄武区 is county 6301.
        assertEquals(6301L, users.get(0).get("countyid"));
        // The new user is given level 7.
        assertEquals(7L, users.get(0).get("userlevel"));
        assertEquals("玄武大道8号", users.get(0).get("address"));
        assertEquals("80", users.get(0).get("grainarea"));
    }

    @Test
    public void rejectedApplicantFilesAgainAndIsReviewedAnew() throws Exception {
        // The phone of the seeded user 13, whose earlier application was refused.
        final Activity reg = d.open(new Intent(d.app, RegisterActivity.class)
                .putExtra("phone", "13800000013").putExtra("userType", "1"));
        d.type(R.id.et_password, "reject456");
        d.type(R.id.et_name, "周再报");
        pickArea("江苏省", "南京市", "秦淮区");
        d.type(R.id.et_address, "秦淮路2号");
        d.type(R.id.et_area, "90");
        submitApplication(reg);
        Map<String, Object> u = d.server.store.byId("users", 13);
        // Filing again updates the same row 13 and puts spflag back to 0, so the application
        // awaits review again.
        assertEquals(0L, u.get("spflag"));
        assertEquals("周再报", u.get("realname"));
        assertEquals(6302L, u.get("countyid"));
        assertEquals("秦淮路2号", u.get("address"));
    }

    /** Picks province, city and county in turn from the old registration's address lists. */
    private void pickArea(String... places) throws Exception {
        // Opens the first address list; each pick opens the next.
        d.click(R.id.tv_area);
        for (final String place : places) {
            // Each pick replaces the dialog, so the latest one is awaited afresh before it is
            // searched.
            d.waitFor("the address list", new Callable<Boolean>() {
                public Boolean call() {
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    return dialog != null && dialog.isShowing() && dialog.getListView() != null;
                }
            });
            ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
            // A name not in the list clicks nothing, and the next round waits on the same dialog.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (place.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
            // Lets the click's handler run and open the next list.
            d.idle();
        }
    }

    /** Taps 注册, confirms 申请提交成功 and checks that the screen hands back its result. */
    private void submitApplication(Activity reg) throws Exception {
        d.click(R.id.b_register);
        d.waitFor("the confirmation", new Callable<Boolean>() {
            public Boolean call() {
                // The confirmation is a custom dialog with its own positiveButton, so the wait
                // checks that the button exists.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Result code 1 is what the registration screen sets for its caller once the confirmation
        // is tapped.
        assertEquals(1, shadowOf(reg).getResultCode());
    }

    /** Hands the finished screen's result back to the screen that started it, as the system would. */
    private void back(Activity parent) throws Exception {
        // The screen that follow() made current.
        final Activity child = d.current;
        d.waitFor("the end of " + child.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return child.isFinishing();
            }
        });
        // Delivers the child's result code and data to the parent, as the system would when the
        // child finishes.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        d.current = parent;
        // Lets the parent's result handling run before the test reads its views.
        d.idle();
    }

    private static void click(View root, String label) {
        // Button extends TextView, so buttons match as well; a matching view is clicked and its
        // children are not searched.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            // Searches depth-first through every child, so each matching view in the tree is
            // clicked, not only the first.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }
}
