/*
 * Runs a login screen with two modes: username and password, or phone number plus SMS code. One
 * button toggles between the modes. Each network or SMS step runs on a new background thread,
 * which reports back only by sending a numbered message to the shared handler; the handler updates
 * views, shows dialogs and starts the next step on the main thread. In SMS mode, checkTel looks
 * the phone up and stores that account's username and password in fields, message 2 sends the
 * code, message 3 starts the countdown, login calls checkCode, and message 6 passes the stored
 * credentials to loginFromServer. A successful login writes the credentials and the save flag to
 * the "user" preferences and opens MainActivity.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.TextViewDialog;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.RegularUtil;
import com.solvino.verification.MobileMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {
    private String TAG = "LoginActivity";

    private Context context = LoginActivity.this;

    private EditText edit_username, edit_pwd;
    private Button btn_code;//获取验证码
    private Button btn_switch;//切换按钮
    private ProgressDialog progress;
    /**
     * Result code of loginFromServer. The worker thread writes it before sending message 1, and
     * the handler then reads it: -1 means timeout, 0 means wrong credentials, 1 means success, 99
     * means not approved, and any other value shows nothing.
     */
    private int state;
    private SharedPreferences sp_user;
    private CheckBox is_save;//是否保存
    /**
     * Changed only by the checkbox listener, and stored under "save" only when a login succeeds.
     */
    private boolean save = true;//是否保存 默认为true
    /**
     * Texts for the switch button label and for the two fields' hints, swapped in each time the
     * mode changes.
     */
    private String login_code = "验证码登录";
    private String login_pass = "密码登录";
    private String name_code = "请输入手机号";
    private String pass_code = "请输入验证码";
    private String name_pass = "请输入用户名";
    private String pass_pass = "请输入密码";
    private TextView tv_find;//找回密码
    private Button btn_visitor;//游客身份
    /**
     * True while the screen is in SMS-code mode. init sets it to false and only the switch button
     * flips it. It decides how login validates input and which credentials are saved on success.
     */
    private boolean isCoode;
    private TextView tv_share;//分享App
    private String result_wait = "您的申请正在审核中，请等待！";
    private String result_end = "您的申请已被驳回!";
    /**
     * Kept in a field so onDestroy can interrupt the countdown.
     */
    private Thread countDownThread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // init must run first, because initSetting and initListener use the views and preferences
        // it looks up.
        init();
        initSetting();
        initListener();
        // Registers with the same ExitApplication instance whose exit() the back key calls.
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The interrupt wakes the countdown thread from its sleep, and its catch breaks the loop,
        // so it stops posting messages 4 and 5 to this activity's handler.
        if (countDownThread != null)
            countDownThread.interrupt();
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void init() {
        // Shown on handler message 0 and dismissed on message 1.
        progress = new ProgressDialog.Builder(this).create();
        // The same "user" preferences are written by the visitor button and by a successful login.
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);

        edit_username = (EditText) findViewById(R.id.edit_username);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);

        btn_switch = (Button) findViewById(R.id.btn_switch);
        btn_code = (Button) findViewById(R.id.btn_code);

        is_save = (CheckBox) findViewById(R.id.is_save);

        isCoode = false;

        tv_find = (TextView) findViewById(R.id.tv_find);
        btn_visitor = (Button) findViewById(R.id.btn_visitor);
        tv_share = (TextView) findViewById(R.id.tv_share);
    }

    /**
     * 初始化设置
     */
    private void initSetting() {
        // The default is true when no "save" key exists yet, so the box starts checked on first
        // launch.
        if (sp_user.getBoolean("save", true)) {
            is_save.setChecked(true);
        } else {
            is_save.setChecked(false);
        }

        // Prefills the username when the starting intent carries one.
        if (getIntent().getStringExtra("username") != null) {
            edit_username.setText(getIntent().getStringExtra("username"));
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {

        //切换按钮监听
        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are cleared on every switch, so text typed for one mode is never
                // submitted in the other.
                edit_username.setText("");
                edit_pwd.setText("");

                // Checks the current mode and switches to the other one.
                if (isCoode) {
                    edit_username.setHint(name_pass);
                    edit_username.setInputType(InputType.TYPE_CLASS_TEXT);
                    edit_pwd.setHint(pass_pass);
                    // The password variation only masks input when it is combined with the text
                    // class.
                    edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    btn_switch.setText(login_code);
                    btn_switch.setTextColor(getResources().getColor(R.color.color_red1));
                    btn_switch.setBackground(getResources().getDrawable(R.drawable.login_style));
                    btn_code.setVisibility(View.GONE);
                    isCoode = false;
                } else {
                    edit_username.setHint(name_code);
                    edit_username.setInputType(InputType.TYPE_CLASS_PHONE);
                    edit_pwd.setHint(pass_code);
                    edit_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btn_switch.setText(login_pass);
                    btn_switch.setTextColor(getResources().getColor(R.color.color_white));
                    btn_switch.setBackground(getResources().getDrawable(R.drawable.login_code));
                    btn_code.setVisibility(View.VISIBLE);
                    isCoode = true;
                }

            }
        });

        //获取验证码按钮监听
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes on only when DataUtil.viewIsNull returns false for the phone field. The
                // phone format is then checked before any network call is made.
                if (!DataUtil.viewIsNull(edit_username, "手机号", context)) {
                    //检验手机格式
                    if (!RegularUtil.matchMobilePhone(edit_username.getText().toString().trim())) {
                        Toast.makeText(context, "请填写正确的手机号!", Toast.LENGTH_SHORT).show();
                    } else {
                        checkTel();
                    }
                }

            }
        });

        is_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    save = true;
                } else {
                    save = false;
                }
            }
        });

        tv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                // Request code 2 is matched in onActivityResult, which fills both fields from the
                // returned extras.
                startActivityForResult(intent, 2);
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ShareAppActivity.class);
                startActivity(intent);
            }
        });

        btn_visitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitor entry skips the server. It stores the visitor level and blank username,
                // password and city, then opens MainActivity.
                final SharedPreferences.Editor editor = sp_user.edit();
                editor.putString("userlevel", getResources().getString(R.string.visitor_level));
                editor.putString("username", "");
                editor.putString("password", "");
                editor.putString("cityid", "");
                editor.commit();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

    }

    //注册按钮监听
    public void register(View view) {

        // Request code 1 is matched in onActivityResult, which clears both fields when the result
        // code is also 1.
        Intent intent = new Intent(this, CheckPhoneActivity.class);
        intent.putExtra("here", "0");
        startActivityForResult(intent, 1);

    }

    /**
     * Filled by checkTel's worker thread from the server's account record. Message 6 and the
     * SMS-mode success path read them. They stay empty until a lookup succeeds.
     */
    private String username = "";
    private String userpass = "";

    private void checkTel() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("telphone", edit_username.getText().toString().trim()));
                // Runs on the worker thread because it blocks on the network. The results
                // "timeout" and "noMore" are both reported as message 101.
                String result = new GetServeInfo(context).getDataFromServerNoLogin("/grainplat/user_checkTelHL", params);

                if (result.equals("timeout") || result.equals("noMore")) {
                    Log.d(TAG, "result:" + result);
                    handler.sendEmptyMessage(101);
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String message = jsonObject.getString("message");
                        // "0" means the phone belongs to an account and "1" means it doesn't. Any
                        // other value sends no message at all.
                        if (message.equals("0")) {
                            //用户存在
                            String user = jsonObject.getString("user");
                            JSONObject userObj = new JSONObject(user);
                            // optString with a null fallback makes a missing spflag, like the
                            // literal string "null", count as approved.
                            String spflag = userObj.optString("spflag", null);
                            username = userObj.getString("username");
                            userpass = userObj.getString("password");
                            // Example: spflag "1" sends message 2, and the handler calls sendcode.
                            // "0" sends 103, the pending-review dialog. "2" sends 104, the
                            // rejected dialog. Any other value is only logged.
                            if (spflag == null || spflag.equals("null") || spflag.equals("1")) {
                                //审核通过
                                handler.sendEmptyMessage(2);//发送验证码
                            } else if (spflag.equals("0")) {
                                //待审核
                                handler.sendEmptyMessage(103);
                            } else if (spflag.equals("2")) {
                                //审核未通过
                                handler.sendEmptyMessage(104);
                            } else {
                                Log.d(TAG, "spflag:" + spflag);
                            }
                        } else if (message.equals("1")) {
                            //用户不存在
                            handler.sendEmptyMessage(102);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is reported the same way as a timeout.
                        handler.sendEmptyMessage(101);
                    }

                }

            }
        }).start();
    }

    /**
     * 用户待审核/审核未通过提示
     *
     * @param hint
     */
    private void showHint(String hint) {
        // A dialog with one button, which just dismisses it.
        TextViewDialog.Builder builder = new TextViewDialog.Builder(this);
        builder.setTitle("友情提示");
        builder.setMessage(hint);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 发送验证码
     */
    private void sendcode() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Only the exact result "success" counts as sent. Any other result or any
                    // exception sends message 105.
                    String result = MobileMessage.sendMsg(edit_username.getText().toString().trim());
                    //发送消息
                    if ("success".equals(result)) {
                        Log.d(TAG, "短信发送成功");
                        handler.sendEmptyMessage(3);//短信发送成功
                    } else {
                        Log.d(TAG, "短信发送失败");
                        handler.sendEmptyMessage(105);//短信发送失败
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(105);//短信发送失败
                }
            }
        }).start();
    }

    /**
     * 倒计时显示
     */
    private void countDown() {
        // Each pass posts message 4, decrements downTime and sleeps one second. Starting from 60,
        // the 60th decrement reaches 0 and posts message 5 without sleeping, so about 59 seconds
        // pass. The handler reads downTime when it handles a message, not when the message was
        // posted.
        countDownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    handler.sendEmptyMessage(4);//发送开始计数消息

                    downTime--;

                    if (downTime == 0) {
                        handler.sendEmptyMessage(5);//发送计数结束时的消息
                        break;//当计数结束后,退出线程
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        countDownThread.start();
    }

    //登录按钮监听事件
    public void login(View view) {

        // The empty checks below use the untrimmed text, so input made only of spaces passes them.
        String userName = edit_username.getText().toString();
        String pwd = edit_pwd.getText().toString();

        // Empty input is rejected first, with a prompt worded for the current mode.
        if ("".equals(userName)) {
            if (isCoode) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
            }

        } else if ("".equals(pwd)) {
            if (isCoode) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isCoode) {

                //检验手机格式
                if (!RegularUtil.matchMobilePhone(edit_username.getText().toString().trim())) {
                    Toast.makeText(context, "手机号不正确!", Toast.LENGTH_SHORT).show();
                } else {
                    // In SMS mode only the typed code is verified here. Login happens later, on
                    // message 6, using the credentials stored by checkTel rather than the typed
                    // fields.
                    checkCode();
                }
            } else {

                // Password mode sends the typed text unchanged.
                loginFromServer(userName, pwd);
            }
        }
    }

    /**
     * 校验手机号及验证码
     */
    private void checkCode() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // A failed check sends 106, but an exception is reported as a timeout (101).
                    String result = MobileMessage.checkMsg(edit_username.getText().toString().trim(), edit_pwd.getText().toString().trim());
                    //发送消息
                    if ("success".equals(result)) {
                        Log.d(TAG, "短信校验成功");
                        handler.sendEmptyMessage(6);//短信校验成功//登陆
                    } else {
                        Log.d(TAG, "短信校验失败");
                        handler.sendEmptyMessage(106);//短信校验失败
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    //从后台登录
    private void loginFromServer(final String userName, final String pwd) {

        new Thread(new Runnable() {
            public void run() {

                // Message 0 shows the progress dialog before the blocking login call.
                handler.sendEmptyMessage(0);

                GetServeInfo gsi = new GetServeInfo(
                        LoginActivity.this);
                gsi.setUsername(userName);
                gsi.setPassword(pwd);
                // state is assigned before message 1 is sent, so the handler sees this call's
                // result.
                state = gsi.loginFromServer();

                Log.d("state", "" + state);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Created on the main thread, so every view change from the worker threads runs here. Messages
     * 0–6 are steps of the login and SMS flow; 101–106 are failures shown to the user.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                progress.show();

            } else if (msg.what == 1) {

                progress.dismiss();

                // 如果state=-1,则代表连接超时
                if (state == -1) {
                    Toast.makeText(LoginActivity.this, "连接超时！", Toast.LENGTH_SHORT)
                            .show();

                    // 如果state=0,则代表用户名或密码不正确
                } else if (state == 0) {
                    Toast.makeText(LoginActivity.this, "用戶名或密码错误，请重新输入！", Toast.LENGTH_SHORT)
                            .show();

                    // 登录成功后进入系统
                } else if (state == 1) {
                    SharedPreferences.Editor editor = sp_user.edit();
                    // In SMS mode the account credentials from checkTel are saved, not the phone
                    // number and code in the fields.
                    editor.putString("username",
                            isCoode ? username : edit_username.getText().toString());
                    editor.putString("password", isCoode ? userpass : edit_pwd
                            .getText().toString());
                    editor.putBoolean("save", save);
                    editor.commit();

                    Intent intent = new Intent(LoginActivity.this,
                            MainActivity.class);
                    startActivity(intent);

                } else if (state == 99) {

                    Toast.makeText(LoginActivity.this, "用户未审批通过，无法登录！", Toast.LENGTH_SHORT).show();

                }
            } else if (msg.what == 2) {
                sendcode();
            } else if (msg.what == 3) {//短信发送成功

                Toast.makeText(context, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                // The isEnabled guard keeps a second success during a countdown from starting
                // another countdown thread.
                if (btn_code.isEnabled()) {
                    btn_code.setEnabled(false);
                    countDown();
                }

            } else if (msg.what == 4) {//开始计数

                //给TextView赋值
                btn_code.setText(downTime + "s");

            } else if (msg.what == 5) {//结束计数

                //给TextView赋值
                btn_code.setText("获取验证码");
                btn_code.setEnabled(true);
                // Resets the counter so the next countDown starts again from 60.
                downTime = 60;
            } else if (msg.what == 6) {
                loginFromServer(username, userpass);
            } else if (msg.what == 101) {

                Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();

            } else if (msg.what == 102) {

                Toast.makeText(context, "用户不存在！", Toast.LENGTH_SHORT).show();

            } else if (msg.what == 103) {

                showHint(result_wait);
            } else if (msg.what == 104) {

                showHint(result_end);
            } else if (msg.what == 105) {

                Toast.makeText(context, "短信发送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 106) {

                Toast.makeText(context, "短信校验失败，请检查验证码是否失效！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Seconds left on the code button. The countdown thread decrements it, and message 5 resets
     * it.
     */
    private int downTime = 60;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 with result 1 clears both fields. Request 2 with result 2 fills them with the
        // username and password returned in data.
        if (requestCode == 1 && resultCode == 1) {
            edit_username.setText("");
            edit_pwd.setText("");
        } else if (requestCode == 2 && resultCode == 2) {
            edit_username.setText(data.getStringExtra("username"));
            edit_pwd.setText(data.getStringExtra("password"));
            Log.d(TAG, "新密码已设置");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                // Back calls ExitApplication.exit(). Returning false marks the key event as
                // unhandled, so the framework goes on passing it along.
                ExitApplication.getInstance().exit();
                break;
        }
        return false;
    }
}
