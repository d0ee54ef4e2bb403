/*
 * Shows the signed-in user's profile from the "user" preferences and sends taps on its rows to
 * other screens, dialogs or logout. initView finds the views, wires every clickable row to
 * onClick, then fills in the profile. The profile step must run after findViews because it writes
 * into those views. The stored level code also drives onClick, where a visitor gets a login dialog
 * instead of the account or feedback screens. Logging out clears both the "user" and "main"
 * preferences and opens LoginActivity; every level except "8" goes through the server first.
 */
package com.solvino.rebuild.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.activity.AboutUsActivity;
import com.solvino.activity.VersionInfoActivity;
import com.solvino.application.MyApplicantion;
import com.solvino.custom.TextViewDialog;
import com.solvino.custom.WebviewDialog;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.util.GetServeInfo;
import com.solvino.util.UserManagerUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlVersionInfo;
    private SharedPreferences sp_user;
    private SharedPreferences sp_main;
    /**
     * Level code read from the "user" preferences; it is empty until getUserLevel runs, and
     * changeUser compares it with "8".
     */
    private String userlevel = "";
    private String userName = "";
    private String userpic = "";
    private ImageButton pullRebackBtn;
    private RelativeLayout rlChangeUser;
    /**
     * Shared by the version and about rows; each tap replaces it with a new Intent.
     */
    private Intent intent;
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlAccountManager;
    private RelativeLayout rlAdvice;
    private RelativeLayout rlRule;
    private TextView tvAccount;

    private TextView tvLevel;
    private TextView tvID;
    private String realname = "";
    private ImageView ivPicture;

    /**
     * Binds the view fields used by setEvent, getUserLevel and onClick; nothing else assigns them,
     * so this must run before those methods.
     */
    private void findViews() {
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        rlChangeUser = (RelativeLayout) findViewById(R.id.rl_change_user);
        rlVersionInfo = (RelativeLayout) findViewById(R.id.rl_version_info);
        rlAboutUs = (RelativeLayout) findViewById(R.id.rl_about_us);
        rlAccountManager = (RelativeLayout) findViewById(R.id.rl_account_manager);
        rlAdvice = (RelativeLayout) findViewById(R.id.rl_advice);
        rlRule = (RelativeLayout) findViewById(R.id.rl_rule);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvID = (TextView) findViewById(R.id.tv_id);
        ivPicture = (ImageView) findViewById(R.id.iv_picture);
    }

    @Override
    protected void initView() {
        MyApplicantion mApplication = (MyApplicantion) this.getApplication();
        mApplication.addActivity(this);
        // Order matters here: setEvent and getUserLevel dereference the fields set by findViews
        // and would throw NullPointerException if they ran first.
        findViews();
        setEvent();
        getUserLevel();
    }

    /**
     * Reads the stored login data and shows it. The level code picks a fixed label, the picture
     * URL is loaded if present, and the name fields are written as text. Both preference handles
     * are kept in fields because logout clears them later.
     */
    private void getUserLevel() {
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        sp_main = getSharedPreferences("main", MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
        userName = sp_user.getString("username", "");
        realname = sp_user.getString("realname", "");
        userpic = sp_user.getString("userpic", "");

        // Each known code maps to one label; for example, a stored "9" shows 普通农户. Codes 2 to 5
        // also force the label visible. Any other value, including the empty default, hides it.
        if ("8".equals(userlevel)) {
            tvLevel.setText("普通市民");
        } else if ("9".equals(userlevel)) {
            tvLevel.setText("普通农户");
        } else if ("11".equals(userlevel)) {
            tvLevel.setText("加工企业");
        } else if ("12".equals(userlevel)) {
            tvLevel.setText("其他企业");
        } else if ("7".equals(userlevel)) {
            tvLevel.setText("种粮大户");
        } else if ("6".equals(userlevel)) {
            tvLevel.setText("库点");
        } else if ("2".equals(userLevel)) {
            tvLevel.setText("省级");
            tvLevel.setVisibility(View.VISIBLE);
        } else if ("3".equals(userLevel)) {
            tvLevel.setText("市级");
            tvLevel.setVisibility(View.VISIBLE);
        } else if ("4".equals(userLevel)) {
            tvLevel.setText("区县");
            tvLevel.setVisibility(View.VISIBLE);
        } else if ("5".equals(userLevel)) {
            tvLevel.setText("企业");
            tvLevel.setVisibility(View.VISIBLE);
        } else {
            tvLevel.setVisibility(View.GONE);
        }

        // An empty or missing URL skips Glide, so the image view keeps whatever the layout set.
        if (userpic != null && !"".equals(userpic)) {
            Glide.with(context).load(userpic).into(ivPicture);
        }

        // Missing keys already default to "", so an absent name or real name shows as blank text.
        tvAccount.setText("" + userName);
        tvID.setText("" + realname);
    }

    /**
     * Every row uses this activity as its listener, so all taps arrive in onClick and are told
     * apart by view id.
     */
    private void setEvent() {
        pullRebackBtn.setOnClickListener(this);
        rlChangeUser.setOnClickListener(this);
        rlVersionInfo.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlAccountManager.setOnClickListener(this);
        rlAdvice.setOnClickListener(this);
        rlRule.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pull_reback_btn:
                //返回上一个界面
                finish();
                break;
            case R.id.rl_change_user:
                //切换用户
                changeUser();
                break;
            case R.id.rl_version_info:
                //版本信息
                intent = new Intent(context, VersionInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about_us:
                //关于我们
                intent = new Intent(context, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_account_manager:
                //账户信息管理
                if (this.getResources().getString(R.string.visitor_level).equals(userLevel)) {
                    showLoginDialog();
                } else {
                    startActivity(new Intent(context, UpdateActivity.class));
                }
                break;
            case R.id.rl_advice:
                //意见反馈
                if (this.getResources().getString(R.string.visitor_level).equals(userLevel)) {
                    showLoginDialog();
                } else {
                    startActivity(new Intent(context, AdviceActivity.class));
                }
                break;
            case R.id.rl_rule:
                //隐私政策
                new WebviewDialog.Builder(MineInfoActivity.this).create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first; nothing is cleared unless the positive button is pressed.
     */
    public void changeUser() {
        TextViewDialog.Builder builder = new TextViewDialog.Builder(context);
        builder.setTitle("切换用户");
        builder.setMessage("    确定要注销当前用户吗！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Level "8" logs out locally only: both preference files are wiped with commit
                // before LoginActivity starts. Other levels go through logoutFromServe, which runs
                // on a background thread, so the dialog is dismissed here without waiting for it.
                if (userlevel.equals("8")) {
                    sp_user.edit().clear().commit();
                    sp_main.edit().clear().commit();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    logoutFromServe();
                    dialog.dismiss();
                }
            }
        });

        builder.create().show();
    }

    /**
     * Runs the logout request on a new thread, which keeps the network call off the UI thread.
     */
    private void logoutFromServe() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> datas = new ArrayList<>();
                // Common parameters from UserManagerUtil go in first, then the stored username is
                // appended as user.username.
                new UserManagerUtil(context).addParams(datas);
                datas.add(new BasicNameValuePair("user.username", sp_user.getString("username", "")));
                String ret = new GetServeInfo(context).getDataFromServer("/grainplat/login_logout", datas);
                // Both branches clear the "user" and "main" preferences and start LoginActivity,
                // so the local logout happens whatever the server answers.
                if (ret.equals("timeout") || ret.equals("noMore")) {
                    sp_user.edit().clear().commit();
                    sp_main.edit().clear().commit();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    sp_user.edit().clear().commit();
                    sp_main.edit().clear().commit();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }).start();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mine_info;
    }

}
