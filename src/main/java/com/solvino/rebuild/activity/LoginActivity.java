/*
 * Drives the login screen in two modes: username and password, or phone number and SMS code.
 * Clicks from the views start background threads that call the server or the SMS service. Each
 * thread posts a message code to mHandler, so toasts, dialogs and navigation run on the thread
 * that built the handler. The username, userpass and state fields carry values from those threads
 * to the handler. In phone mode the steps are: check the number, send the code, verify the code,
 * then log in with the credentials the number check returned.
 */
package com.solvino.rebuild.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyLog;
import com.solvino.R;
import com.solvino.activity.CheckPhoneActivity;
import com.solvino.activity.FindPasswordActivity;
import com.solvino.activity.ShareAppActivity;
import com.solvino.application.ExitApplication;
import com.solvino.application.MyApplicantion;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.TextViewDialog;
import com.solvino.custom.WebviewDialog;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuildthird.activity.MainActivity;
import com.solvino.util.GetServeInfo;
import com.solvino.verification.MobileMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @Purpose :用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText editUsername, editPwd;
    private TextView tvToRegister, tvGetCode,tvRule;
    private TextView tvLoginByPhone, tvLoginByPassword, tvForgetPassword, tvShare;
    private Button btnLogin, btnVisitor;
    /**
     * Login mode: 1 means phone number plus SMS code, 2 means username plus password; onClick
     * reads it to pick the login path.
     */
    private int mLoginFlag = 2;
    private static final int PERMISSION_PHONE = 0x01;
    private SharedPreferences sp_user ;
    private Context context = this;
    private ProgressDialog progress;
    private CheckBox rbAutoLogin;
    /**
     * Result code of GetServeInfo.loginFromServer, written by the login thread and read when
     * LOADED is handled.
     */
    private int state;

    @Override
    protected int getLayout() {
        return R.layout.activity_login_rebuild;
    }

    /**
     * 获取验证码提示
     */
    private static final int GET_CODE_FAILED = 0x01;
    private static final int GET_CODE_SUCCESS = 0x02;
    private static final int SEND = 0x04;
    private static final int CHECK_MESSAGE_SUCCESS = 0x05;
    private static final int CHECK_MESSAGE_FAILED = 0x06;
    private static final int LOADING = 0x07;
    private static final int LOADED = 0x08;
    private static final int DOWN_TIME = 0x03;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CODE_FAILED:
                    Toast.makeText(context, "短信发送失败，请稍后再试，每天有发送次数限制的！", Toast.LENGTH_SHORT).show();
                    break;
                case CHECK_MESSAGE_FAILED:
                    Toast.makeText(context, "短信校验失败，请检查验证码是否失效！", Toast.LENGTH_SHORT).show();
                    break;
                case GET_CODE_SUCCESS:
                    Toast.makeText(context, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                    // The enabled check stops a second success message from starting a second
                    // countdown thread while one is running.
                    if (tvGetCode.isEnabled()) {
                        tvGetCode.setEnabled(false);
                        countDown();
                    }
                    break;
                case DOWN_TIME:
                    tvGetCode.setText(downTime+"s");
                    break;
                case SEND:
                    tvGetCode.setText("获取验证码");
                    tvGetCode.setEnabled(true);
                    break;
                case CHECK_MESSAGE_SUCCESS:
                    // Uses the username and userpass fields, which checkPhone filled from the
                    // server reply before the code was sent.
                    loginFromServer(username, userpass);
                    break;
                // Codes 100 to 104 and 1000 to 1001 are raw values posted by checkPhone and
                // checkCode rather than named constants.
                case 100:// 手机号校验通过，发送验证码
                    sendMessage();
                    break;
                case 101:
                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(context, "用户不存在！", Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    showHint(result_wait);
                    break;
                case 104:
                    showHint(result_end);
                    break;
                case LOADING:
                    progress.show();
                    break;
                case 1000:
                    Toast.makeText(context, "号码不正确！", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    Toast.makeText(context, "该手机号码已存在且对应多个用户，不能用于新注册、验证码和密码找回，请和市县管理员联系。", Toast.LENGTH_SHORT).show();
                    break;
                case LOADED:
                    progress.dismiss();
                    // Maps state: -1 timeout, 0 bad credentials, 1 success, 3 frozen account, 4
                    // banned account; any other value only closes the progress dialog.
                    if (state == -1) {
                        Toast.makeText(LoginActivity.this, "连接超时！", Toast.LENGTH_SHORT).show();
                    } else if (state == 0) {
                        Toast.makeText(LoginActivity.this, "用戶名或密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                    } else if(state == 1){
                        SharedPreferences.Editor editor = sp_user.edit();
                        editor.putString("username", username);
                        editor.putString("password", userpass);
                        // Stores the checkbox choice next to the credentials so that whatever
                        // reads this "user" file can tell whether to reuse them.
                        editor.putBoolean("save",save);
                        editor.commit();
                        //修改默认城市
                        MyApplicantion application = (MyApplicantion) getApplication();
                        application.setCityName(application.getCityName2());

                        //设置别名
                        JPushInterface.setAliasAndTags(getApplicationContext(), editUsername.getText().toString() + "", null, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                Log.e("tag", "gotResult: "+i+"--"+s);
                            }
                        });
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("flag", 2);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack once MainActivity
                        // starts.
                        finish();
                    } else if(state == 3){
                        Toast.makeText(LoginActivity.this, "您的账号被冻结，请联系管理员！您可以通过游客进入系统，然后在 联系我们 模块找到管理员的联系电话。", Toast.LENGTH_SHORT).show();
                    } else if( state == 4){
                        Toast.makeText(LoginActivity.this, "您的账号被封，请联系管理员！您可以通过游客进入系统，然后在 联系我们 模块找到管理员的联系电话。", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
            return false;
        }
    });
    private int downTime = 60;
    private Thread countDownThread;
    /**
     * Counts down the resend delay on a worker thread. Each pass posts DOWN_TIME, lowers downTime,
     * then sleeps one second. Starting from 60, the 60th decrement reaches 0, and then SEND
     * re-enables the button and downTime returns to 60 for the next request. An interrupt from
     * onDestroy ends the loop during the sleep.
     */
    private void countDown(){
        countDownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    mHandler.sendEmptyMessage(DOWN_TIME);
                    downTime--;
                    if(downTime==0){
                        mHandler.sendEmptyMessage(SEND);
                        downTime = 60;
                        break;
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

    @Override
    protected void onDestroy() {
        // Stops the countdown thread so it does not keep posting to this handler after the
        // activity is gone.
        if (countDownThread != null)
            countDownThread.interrupt();
        super.onDestroy();
    }


    private void showHint(String string){
        TextViewDialog.Builder builder = new TextViewDialog.Builder(this);
        builder.setTitle("友情提示");
        builder.setMessage(string);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void initView() {
        // Order matters: findViews must fill the view fields before the others use them, and
        // setAutoLogin checks the box before setEvent attaches its listener.
        findViews();
        setAutoLogin();
        setDefault(mLoginFlag);
        setEvent();
    }

    private void checkPermission() {
        // Stores the service and, when the permission is already granted, reads the device id into
        // szImei; otherwise it only asks for the permission under request code PERMISSION_PHONE.
        TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.READ_PHONE_STATE}, PERMISSION_PHONE);
        } else {
            szImei = TelephonyMgr.getDeviceId(); // 取出IMEI
        }
    }

    private void setAutoLogin(){
        // Creates the preference file and the progress dialog that the LOADED and LOADING messages
        // rely on.
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        progress = new ProgressDialog.Builder(this).create();
        rbAutoLogin.setChecked(true);
        // Set by hand because the checkbox listener is not attached yet, so setChecked above does
        // not reach onCheckedChanged.
        save = true;
    }

    /**
     * Flag 1 shows the get-code button and phone hints, flag 2 hides it and shows account hints;
     * any other value changes nothing.
     */
    private void setDefault(int flag) {
        if (flag == 1) {
            tvGetCode.setVisibility(View.VISIBLE);
            tvLoginByPhone.setTextColor(getResources().getColor(R.color.title_bg));
            tvLoginByPassword.setTextColor(getResources().getColor(R.color.text_color));
            editUsername.setHint("请输入手机号");
            editPwd.setHint("请输入验证码");
        } else if (flag == 2) {
            tvGetCode.setVisibility(View.GONE);
            tvLoginByPhone.setTextColor(getResources().getColor(R.color.text_color));
            tvLoginByPassword.setTextColor(getResources().getColor(R.color.title_bg));
            editUsername.setHint("请输入用户名");
            editPwd.setHint("请输入密码");
        }
    }

    private void setEvent() {
        btnLogin.setOnClickListener(this);
        tvToRegister.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvLoginByPhone.setOnClickListener(this);
        tvLoginByPassword.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        btnVisitor.setOnClickListener(this);
        rbAutoLogin.setOnCheckedChangeListener(this);
    }

    private void findViews() {
        editUsername = (EditText) findViewById(R.id.edit_username);
        editPwd = (EditText) findViewById(R.id.edit_pwd);

        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        
        tvRule = (TextView) findViewById(R.id.tvRule);

        tvLoginByPassword = (TextView) findViewById(R.id.tv_login_by_password);
        tvLoginByPhone = (TextView) findViewById(R.id.tv_login_by_phone);
        tvToRegister = (TextView) findViewById(R.id.tv_to_register);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnVisitor = (Button) findViewById(R.id.btn_visitor);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvShare = (TextView) findViewById(R.id.tv_share);
        rbAutoLogin = (CheckBox) findViewById(R.id.rb_auto_login);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:// 登录
                // check only tests for empty fields; the phone path then also requires exactly 11
                // characters after trimming before the code is verified.
                if (check()) {
                    if (mLoginFlag == 1) {// 手机验证码
                        if (editUsername.getText().toString().trim().length() != 11){
                            Toast.makeText(context, "手机号不正确!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checkCode();
                    } else {// 密码登录
                        // Password mode skips the SMS steps and logs in with the trimmed field
                        // values.
                        loginFromServer(editUsername.getText().toString().trim(), editPwd.getText().toString().trim());
                    }
                }
                break;
            case R.id.tv_login_by_phone:
                mLoginFlag = 1;
                setDefault(mLoginFlag);
                break;
            case R.id.tv_to_register:// 注册
                Intent intent = new Intent(context, CheckPhoneActivity.class);
                // Passes "0" under the extra key "here" to the phone check screen.
                intent.putExtra("here","0");
                startActivity(intent);
                break;
            case R.id.tv_get_code:// 获取验证码
            	checkPhone();
                break;
            case R.id.tv_login_by_password:
                mLoginFlag = 2;
                setDefault(mLoginFlag);
                break;
            case R.id.tv_forget_password:// 找回密码
                // Request code 2 matches the branch in onActivityResult that fills the fields from
                // the returned data.
                startActivityForResult(new Intent(this,FindPasswordActivity.class),2);
                break;
            case R.id.tv_share:// 分享
                startActivity(new Intent(this, ShareAppActivity.class));
                break;
            case R.id.btn_visitor:// 游客
                // Guest entry clears the stored credentials and city id and writes the visitor
                // level; unlike a real login, this activity is not finished.
                SharedPreferences.Editor editor = sp_user.edit();
                editor.putString("userlevel",getResources().getString(R.string.visitor_level));
                editor.putString("username","");
                editor.putString("password","");
                editor.putString("cityid","");
                editor.commit();

                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.putExtra("flag",2);
                startActivity(intent2);

                break;
            case R.id.tvRule:// 规则
                WebviewDialog.Builder builder = new WebviewDialog.Builder(this);
                builder.create().show();
                break;
            default:
                break;
        }
    }


    /**
     * Saves the credentials to fields so the LOADED branch can persist them, then runs the
     * blocking server call off the UI thread. LOADING and LOADED bracket the call so the progress
     * dialog is shown and closed on the handler thread.
     */
    private void loginFromServer(final String userName, final String pwd) {
        username = userName;
        userpass = pwd;
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(LOADING);
                GetServeInfo getServeInfo = new GetServeInfo(LoginActivity.this);
                getServeInfo.setUsername(userName);
                getServeInfo.setPassword(pwd);
                state = getServeInfo.loginFromServer();
                mHandler.sendEmptyMessage(LOADED);
            }
        }).start();
    }

    /**
     * 发送短信验证码
     */
    private void sendMessage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sendResult = MobileMessage.sendMsg(editUsername.getText().toString().trim());
                    if("success".equals(sendResult)){
                        Log.d(VolleyLog.TAG,"短信发送成功");
                        mHandler.sendEmptyMessage(GET_CODE_SUCCESS);
                    }else{
                        Log.d(VolleyLog.TAG,"短信发送失败,每天有发送次数限制的!");
                        mHandler.sendEmptyMessage(GET_CODE_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(GET_CODE_FAILED);
                }
            }
        }).start();
    }

    private TelephonyManager TelephonyMgr;
    private String szImei ="";
    private String username = "";
    private String userpass = "";
    private String result_wait = "您的申请正在审核中，请等待！";
    private String result_end = "您的申请已被驳回!";
    /**
     * Checks the phone number locally for empty text and an 11-character trimmed length, then asks
     * the server about it on a worker thread. Only a "0" message leads to sending the code.
     */
    private void checkPhone(){
        if("".equals(editUsername.getText().toString())){
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (editUsername.getText().toString().trim().length() != 11){
            Toast.makeText(context, "手机号不正确!", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("telphone",editUsername.getText().toString().trim()));
                GetServeInfo getServeInfo = new GetServeInfo(context);
                String result = getServeInfo.getDataFromServerNoLogin("/grainplat/user_checkTelHL",params);
                // These two reply strings from GetServeInfo both show the connection-timeout
                // toast.
                if(result.equals("timeout")||result.equals("noMore")){
                    Log.e("--->","result:"+result);
                    mHandler.sendEmptyMessage(101);
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String message = jsonObject.getString("message");
                        // Reply codes: "0" number accepted, "1" no such user (102), "2" bad number
                        // (1000), "3" number shared by several users (1001); any other value posts
                        // nothing.
                        if(message.equals("0")){

                            try{
                                // Keeps the account returned for this number.
                                // CHECK_MESSAGE_SUCCESS later logs in with it. If either key is
                                // missing, the exception is swallowed, code 100 is still sent, and
                                // the field keeps its earlier value.
                                username = jsonObject.getString("telphone");
                                userpass = jsonObject.getString("password");
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            mHandler.sendEmptyMessage(100);
                        }else {
                            if("1".equals(message)){
                                mHandler.sendEmptyMessage(102);
                            }else if("2".equals(message)){
                                mHandler.sendEmptyMessage(1000);
                            }else if("3".equals(message)){
                                mHandler.sendEmptyMessage(1001);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON, or has no message key, is shown as a
                        // connection timeout.
                        mHandler.sendEmptyMessage(101);
                    }
                }

            }
        }).start();
    }

    /**
     * 判断所填信息是否符合条件
     */
    private boolean check() {
        // Compares the untrimmed text, so only truly empty fields are rejected; the empty-account
        // check runs first, so at most one toast appears.
        String username = editUsername.getText().toString();
        String pwd = editPwd.getText().toString();
        if ("".equals(username)) {
            if (mLoginFlag == 1) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if ("".equals(pwd)) {
            if (mLoginFlag == 1) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 校验验证码
     */
    private void checkCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String checkResult = MobileMessage.checkMsg(editUsername.getText().toString().trim(), editPwd.getText().toString().trim());
                    if("success".equals(checkResult)){
                        Log.d(VolleyLog.TAG,"短信校验成功");
                        mHandler.sendEmptyMessage(CHECK_MESSAGE_SUCCESS);
                    }else{
                        Log.d(VolleyLog.TAG,"短信校验失败");
                        mHandler.sendEmptyMessage(CHECK_MESSAGE_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions post 101, so they show the timeout toast instead of the
                    // code-check failure toast.
                    mHandler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    /**
     * Written into preferences under "save" on a successful login; it starts true and follows the
     * checkbox.
     */
    private boolean save = true;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            save = true;
        }else{
            save = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key calls ExitApplication's exit; returning false for every key still lets
            // the system handle it as well.
            ExitApplication.getInstance().exit();
        }
        return false;
    }

    /*
     * 处理子页面返回的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result 1 clears both fields; code 2 with result 2 fills them from
        // the "username" and "password" extras that the password recovery screen returns.
        if (requestCode == 1 && resultCode == 1) {
            editUsername.setText("");
            editPwd.setText("");
        }else if(requestCode==2&&resultCode==2){
            editUsername.setText(data.getStringExtra("username"));
            editPwd.setText(data.getStringExtra("password"));
        }
    }

}
