/*
 * Checks a mobile number with the server, sends and verifies an SMS code, and then passes the
 * number and a user type to RegisterActivity. Each network step runs on a new thread and reports
 * back only by posting a what code to handler, which updates views, shows dialogs or starts the
 * next step. The send path is judgeSame, then 2, sendCode, 3 and countDown; the next path is
 * checkAgain, then 7, checkCode, 6 and the agreement dialog. downTime, userType and mDialog carry
 * state between these steps. When the intent extra "here" is "1", only the phone field and a
 * verify button are used.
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
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.TextViewDialog;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.rebuild.activity.RegisterActivity;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.verification.MobileMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class CheckPhoneActivity extends Activity{

    /**
     * Preference files "main" and "user"; both are cleared in the 102 dialog only when the screen
     * was opened with "here" set to "1".
     */
    private SharedPreferences sp_main,sp_user;

    private EditText et_phone,et_code;

    private LinearLayout lin_code;

    private View v_code;

    private Button b_send,b_next;

    private Context context;

    /**
     * Agreement dialog, built on the first successful code check (6) and reused on later ones, so
     * its listeners are attached once.
     */
    private AlertDialog mDialog;

    private String TAG = "CheckPhoneActivity";

    /**
     * Sent to RegisterActivity as the extra "userType"; it stays "0" unless the user confirms the
     * rejection dialog (108), which sets it to "1" before a new code is sent.
     */
    private String userType = "0";

    /**
     * Seconds left on the send button; the countdown thread lowers it and case 5 puts it back to
     * 60, so each new countdown starts full.
     */
    private int downTime = 60;

    /**
     * Kept so onDestroy can stop a running countdown.
     */
    private Thread countDownThread;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Worker threads post only a what code with no payload, and each case
     * reads any data it needs from the fields.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    // The server reported the number as not yet registered, so an SMS code is
                    // requested.
                    sendCode();
                break;
                case 3:
                    Toast.makeText(context,"验证码发送成功！",Toast.LENGTH_SHORT).show();
                    // Disabling before the countdown starts stops a second send while the timer
                    // runs. Case 5 turns it back on. A second 3 while it is off starts no second
                    // countdown.
                    if (b_send.isEnabled()) {
                        b_send.setEnabled(false);
                        countDown();
                    }
                break;
                case 4:
                    // Shows the seconds left as the button text, using downTime as it stands when
                    // the message is handled.
                    b_send.setText(String.valueOf(downTime));
                break;
                case 5:
                    b_send.setEnabled(true);
                    b_send.setText("发送");
                    downTime = 60;
                break;
                case 6: //短信校验成功
                    // Built only once; tv_next starts in the state the layout gives it and then
                    // follows the agreement check box.
                    if (mDialog == null) {
                        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_agree, null);
                        mDialog = new AlertDialog.Builder(context).setView(view).create();
                        CheckBox cb_agree = (CheckBox) view.findViewById(R.id.cb_agree);
                        final TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
                        cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (isChecked){
                                    tv_next.setEnabled(true);
                                    tv_next.setBackgroundResource(R.drawable.bg_green_2);
                                }else {
                                    tv_next.setEnabled(false);
                                    tv_next.setBackgroundResource(R.drawable.grey_solid);
                                }
                            }
                        });
                        tv_next.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The number is read again from the field at click time and
                                // trimmed, and this screen closes after registration starts.
                                Intent i = new Intent(context, RegisterActivity.class);
                                i.putExtra("phone",et_phone.getText().toString().trim());
                                i.putExtra("userType",userType);
                                startActivity(i);
                                finish();
                            }
                        });
                    }
                    mDialog.show();
                break;
                case 7: //短信校验
                    checkCode();
                break;
                case 108:
                    // Rejected application: confirming switches userType to "1" and requests a
                    // fresh code without running judgeSame again.
                    TextViewDialog.Builder b7 = new TextViewDialog.Builder(CheckPhoneActivity.this);
                    b7.setTitle("友情提示");
                    b7.setMessage("您的申请已被驳回，点击“确认”继续申请！");
                    b7.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userType = "1";
                            sendCode();
                            dialog.dismiss();
                        }
                    });
                    b7.create().show();
                break;
                case 106:
                    showText("您的申请正在审核中，请等待！");
                break;
                case 105:
                    showText("此号码非种粮大户");
                break;
                case 107:
                    showText("您的申请已被驳回！");
                break;
                case 102:
                    // Number already registered; confirming opens LoginActivity while this screen
                    // stays open.
                    TextViewDialog.Builder b2 = new TextViewDialog.Builder(CheckPhoneActivity.this);
                    b2.setTitle("友情提示");
                    b2.setMessage("该手机已注册，如果忘记密码，可以通过手机验证码登录或使用找回密码功能。");
                    b2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // In verify-only mode the stored main and user preferences are wiped
                            // before the login screen opens; commit writes them synchronously.
                            if ("1".equals(getIntent().getStringExtra("here"))) {
                                sp_user.edit().clear().commit();
                                sp_main.edit().clear().commit();
                            }
                            Intent i2 = new Intent(context, LoginActivity.class);
                            startActivity(i2);
                        }
                    });
                    b2.create().show();
                break;
                case 101:
                    // Posted for the "timeout" and "noMore" results and for replies that do not
                    // parse as expected.
                    Toast.makeText(context,"连接超时，请稍后再试！",Toast.LENGTH_SHORT).show();
                break;
                case 103:
                    Toast.makeText(context,"短信发送失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                break;
                case 104:
                    Toast.makeText(context,"短信校验失败，请检查验证码是否失效！",Toast.LENGTH_SHORT).show();
                break;
                case 1001:
                    Toast.makeText(context, "该手机号码已存在且对应多个用户，不能用于新注册、验证码和密码找回，请和市县管理员联系。", Toast.LENGTH_SHORT).show();
                break;
                case 1000:
                    Toast.makeText(context, "号码不正确！", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_phone);
        // init must run first, because initSetting and initListener use the views and context it
        // assigns.
        init();
        initSetting();
        initListener();
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    @Override
    protected void onDestroy() {
        // Null until the first successful send starts a countdown; the interrupt wakes the
        // sleeping thread so it posts no more ticks.
        if (countDownThread != null)
            countDownThread.interrupt();
        super.onDestroy();
    }

    private void init() {
        context = CheckPhoneActivity.this;
        sp_main = getSharedPreferences("main", Context.MODE_PRIVATE);
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        et_phone = (EditText) findViewById(R.id.et_phone);
        lin_code = (LinearLayout) findViewById(R.id.lin_code);
        et_code = (EditText) findViewById(R.id.et_code);
        v_code = findViewById(R.id.v_code);
        b_send = (Button) findViewById(R.id.b_send);
        b_next = (Button) findViewById(R.id.b_next);
    }

    private void initSetting(){
        String here = getIntent().getStringExtra("here");
        // Verify-only mode: the code row, its divider and the next button are hidden, so the
        // relabelled send button is the only action and checkAgain is never reached.
        if ("1".equals(here)){
           lin_code.setVisibility(View.GONE);
            v_code.setVisibility(View.GONE);
            b_next.setVisibility(View.GONE);
            b_send.setText("验证");
        }
    }

    private void initListener(){
        b_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons check the number the same way: a true result from
                // DataUtil.viewIsNull ends the click, and the trimmed text must be exactly 11
                // characters, with no check that they are digits.
                if (DataUtil.viewIsNull(et_phone, "手机号", context)){
                    return;
                }
                if (et_phone.getText().toString().trim().length()!=11){
                    Toast.makeText(context,"手机号不正确!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Registration is checked before any SMS is sent; a code goes out only when the
                // server answers "1" or the rejection dialog is confirmed.
                judgeSame();
            }
        });
        b_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DataUtil.viewIsNull(et_phone, "手机号", context)){
                    return;
                }
                if (et_phone.getText().toString().trim().length()!=11){
                    Toast.makeText(context,"手机号不正确!",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (DataUtil.viewIsNull(et_code, "验证码", context)){
                    return;
                }
                // The server is asked about the number again before the code is checked, so a
                // pending application (106) or an existing account (102) stops the flow here.
                checkAgain();
            }
        });
    }

    private void showAgressmentDialog() {
        new AlertDialog.Builder(context)
                .setTitle("免责申明")
                .setMessage("“满意苏粮”仅作为一个促进供需及订单信息展示交流的平台（以下简称“平台”），不对用户的商业运作做任何具体性指导，用户应自行承担使用或提供信息的风险。本平台将尽力保证服务的及时性、安全性，但对其不作任何具体承诺，同时对任何使用或提供本平台信息的商业活动及其风险不承担任何责任。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * 判断是否已注册
     */
    public void judgeSame(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> para = new ArrayList<>();
                para.add(new BasicNameValuePair("telphone",et_phone.getText().toString().trim()));
                GetServeInfo getServeInfo = new GetServeInfo(context);
                // Blocking call on this worker thread; the result is either the marker "timeout"
                // or "noMore", or JSON text.
                String result = getServeInfo.getDataFromServerNoLogin("/grainplat/user_checkTelHL",para);
                if (result.equals("timeout")||result.equals("noMore")){
                    Log.d(TAG,"result:"+result);
                    handler.sendEmptyMessage(101);
                }else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.getString("message");
                        // "0" means already registered (102), or a rejected application (spflag "2")
                        // that may be filed again (108); "1" means a code may be sent (2).
                        // "2" and "3" map to 1000 and 1001. Any other value posts nothing.
                        if (message.equals("0")){
                            // getString returns the user value as text, which is parsed again; a
                            // missing spflag gives an empty string and so counts as not rejected.
                            boolean rejected = "2".equals(new JSONObject(object.getString("user")).optString("spflag"));
                            handler.sendEmptyMessage(rejected ? 108 : 102);
                        }else if (message.equals("1")){
                            handler.sendEmptyMessage(2);
                        }else if ("2".equals(message)){
                            handler.sendEmptyMessage(1000);
                        }else if ("3".equals(message)){
                            handler.sendEmptyMessage(1001);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON, or a missing message or user field, is reported to the
                        // user the same way as a timeout.
                        handler.sendEmptyMessage(101);
                    }
                }
            }
        }).start();
    }

    /**
     * Only "success" counts as sent. Any other result gives 103. An exception is printed and also
     * gives 103.
     */
    public void sendCode(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result= MobileMessage.sendMsg(et_phone.getText().toString().trim());
                    if ("success".equals(result)) {
                        Log.d(TAG, "短信发送成功");
                        handler.sendEmptyMessage(3);
                    } else {
                        Log.d(TAG, "短信发送失败");
                        handler.sendEmptyMessage(103);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(103);
                }
            }
        }).start();
    }

    /**
     * 倒计时
     */
    public void countDown(){
        // Posts 60 tick messages (4) about one second apart. When downTime reaches 0 it posts 5
        // with no extra wait, so the whole count takes roughly 59 seconds. An interrupt ends the
        // loop without posting 5; onDestroy interrupts it.
        countDownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    handler.sendEmptyMessage(4);
                    downTime--;
                    if (downTime==0){
                        handler.sendEmptyMessage(5);
                        return;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        countDownThread.start();
    }

    /**
     * 进一步核实身份
     */
    private void checkAgain(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> para = new ArrayList<>();
                para.add(new BasicNameValuePair("telphone",et_phone.getText().toString().trim()));
                GetServeInfo getServeInfo = new GetServeInfo(context);
                String result = getServeInfo.getDataFromServerNoLogin("/grainplat/user_checkTelHL",para);
                if (result.equals("timeout")||result.equals("noMore")){
                    Log.d(TAG,"result:"+result);
                    handler.sendEmptyMessage(101);
                }else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.getString("message");
                        if (message.equals("0")){
                            String user = object.getString("user");
                            JSONObject object1 = new JSONObject(user);
                            // optString with a null fallback returns null for a missing key, while
                            // a JSON null value comes back as the text "null".
                            String spflag = object1.optString("spflag", null);
                            // Registered (102) when spflag is absent, null or "1"; "0" means under
                            // review (106); "2" means rejected and moves on to code checking (7).
                            // Any other spflag posts nothing.
                            if (spflag==null||spflag.equals("null")||spflag.equals("1")){
                                handler.sendEmptyMessage(102);
                            }else if (spflag.equals("0")){
                                handler.sendEmptyMessage(106);
                            }else if (spflag.equals("2")){
                                handler.sendEmptyMessage(7);
                            }
                        }else {
                            // Any message other than "0" goes straight to code checking, including
                            // the values that judgeSame maps to 1000 and 1001.
                            handler.sendEmptyMessage(7);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);
                    }
                }
            }
        }).start();
    }

    /**
     * 短信校验
     */
    public void checkCode(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the trimmed number and code as they stand when the thread runs.
                    String result= MobileMessage.checkMsg(et_phone.getText().toString().trim(),
                            et_code.getText().toString().trim());
                    // Only "success" opens the agreement dialog (6). An exception is printed and
                    // gives 104.
                    if ("success".equals(result)) {
                        Log.d(TAG, "短信校验成功");
                        handler.sendEmptyMessage(6);
                    } else {
                        Log.d(TAG, "短信校验失败");
                        handler.sendEmptyMessage(104);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(104);
                }
            }
        }).start();
    }

    /**
     * Titled dialog whose only button dismisses it; used for cases 105, 106 and 107.
     */
    private void showText(String msg){
        TextViewDialog.Builder b = new TextViewDialog.Builder(this);
        b.setTitle("友情提示");
        b.setMessage(msg);
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair requestCode 1 and resultCode 1 opens the login screen and closes this one;
        // any other result is ignored.
        if (requestCode==1&&resultCode==1){
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }
    }

    /**
     * Takes a View so it can serve as a click handler, and closes the screen.
     */
    public void history_back(View view){
        finish();
    }
}
