/*
 * Lets the user replace their stored phone number, with all worker-thread results routed through
 * one main-thread Handler. Send validates the number, asks the server whether it is free, then
 * sends an SMS code and starts a countdown that keeps the button disabled. Save validates the
 * number and code, checks the code, submits the new number for the user id in the "user"
 * preferences and returns it to the caller. Worker threads never touch views; they only post
 * message codes that handleMessage turns into dialog, button and toast changes. The countdown
 * thread and the handler share downTime.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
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

import qiu.niorgai.StatusBarCompat;

/**
 * desc:修改手机号
 */

public class EditTextPhoneActivity extends Activity {
    private String TAG = "EditTextActivity";
    private Context context;
    private SharedPreferences sp_user;
    private ProgressDialog progress;
    private TextView tv_title;
    private EditText et_phone, et_code;
    private Button b_send, b_save;
    /**
     * Seconds left on the send button. The countdown thread decrements it while the handler reads
     * it for the label and resets it to 60, so it is volatile.
     */
    private volatile int downTime = 60;
    private String title;
    /**
     * Kept so onDestroy can interrupt a running countdown; only the most recently started
     * countdown thread is held.
     */
    private Thread countDownThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext_phone);
        // Binds views and preferences; it must run before initsetting and initListener, which use
        // them.
        initialize();
        initsetting();
        initListener();
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the sleeping countdown, which breaks out of its loop without posting
        // 5, so no tick messages arrive after the activity is gone.
        if (countDownThread != null)
            countDownThread.interrupt();
        super.onDestroy();
    }

    private void initialize() {
        context = this;
        progress = new ProgressDialog.Builder(context).create();
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        b_send = (Button) findViewById(R.id.b_send);
        b_save = (Button) findViewById(R.id.b_save);
        // Header text supplied by the caller as the "title" extra.
        title = getIntent().getStringExtra("title");
    }

    private void initsetting() {
        tv_title.setText(title);
    }

    private void initListener() {
        b_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send stops here when DataUtil reports the phone field empty, then requires a
                // match from RegularUtil.matchMobilePhone. The SMS itself is sent later, from
                // handler case 2, once judgeSame confirms the number.
                if (DataUtil.viewIsNull(et_phone, "手机号", context)) {
                    return;
                }
                String phone = et_phone.getText().toString().trim();
                if (!RegularUtil.matchMobilePhone(phone)) {
                    Toast.makeText(context, "手机号不正确!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    judgeSame();
                }
            }
        });
        b_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save checks in order: phone not empty, phone format, code not empty. A bad
                // format shows a toast and the click ends because no branch follows; only when all
                // three pass does checkCode run.
                if (DataUtil.viewIsNull(et_phone, "手机号", context)) {
                    return;
                }
                String phone = et_phone.getText().toString().trim();
                if (!RegularUtil.matchMobilePhone(phone)) {
                    Toast.makeText(context, "手机号不正确!", Toast.LENGTH_SHORT).show();
                } else if (DataUtil.viewIsNull(et_code, "验证码", context)) {
                    return;
                } else {
                    checkCode();
                }
            }
        });
    }

    /**
     * On a worker thread, posts the trimmed number to the no-login check endpoint. "timeout",
     * "noMore" or a reply that fails JSON parsing become 101. A "message" field equal to "1"
     * becomes 2, which triggers sendCode, and any other value becomes 102.
     */
    public void judgeSame() {          //判断手机号是否存在的方法
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("telphone", et_phone.getText().toString().trim()));
                GetServeInfo getData = new GetServeInfo(context);
                String result = getData.getDataFromServerNoLogin("/grainplat/user_checkTelHL", params);
                if (result.equals("timeout") || result.equals("noMore")) {
                    Log.d(TAG, "result:" + result);
                    handler.sendEmptyMessage(101);//连接超时
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("message").equals("1")) {
                            handler.sendEmptyMessage(2); //可以继续进行
                        } else {
                            handler.sendEmptyMessage(102);//已经注册，请更换
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);//连接超时
                    }
                }
            }
        }).start();
    }

    /**
     * Exactly "success" posts 3 to start the countdown; any other result or any exception posts
     * 103.
     */
    public void sendCode() {          //绑定手机号发送短信
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = MobileMessage.sendMsg(et_phone.getText().toString().trim());
                    if ("success".equals(result)) {
                        Log.d(TAG, "短信发送成功");
                        handler.sendEmptyMessage(3);
                    } else {
                        Log.d(TAG, "短信发送失败");
                        handler.sendEmptyMessage(103);//短信发送失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(103);//短信发送失败
                }
            }
        }).start();
    }

    /**
     * Each pass posts 4 and then decrements, and when downTime reaches 0 it posts 5 and stops.
     * Starting from 60, that gives 60 tick messages with 59 one-second sleeps between them. The
     * label is read when each 4 is handled, so it shows whatever downTime holds at that moment.
     */
    public void countDown() {          //倒计时方法
        countDownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    handler.sendEmptyMessage(4);
                    downTime--;
                    if (downTime == 0) {
                        handler.sendEmptyMessage(5);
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

    /**
     * Posts 1 first so the dialog shows during the check. On "success" it posts 6 and leaves the
     * dialog open, because submitToServer dismisses it after its own request. On failure it posts
     * 0 before the toast, so the dialog is closed.
     */
    public void checkCode() {          //校验验证码
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(1);
                    String result = MobileMessage.checkMsg(et_phone.getText().toString().trim(), et_code.getText().toString().trim());
                    if ("success".equals(result)) {
                        Log.d(TAG, "短信校验成功");
                        handler.sendEmptyMessage(6);
                    } else {
                        Log.d(TAG, "短信校验失败");
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(104);//短信校验失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(101);//连接超时
                }
            }
        }).start();
    }

    /**
     * Sends the user id from preferences, or an empty string if it is absent, with the new number.
     * It then always posts 0 to close the dialog opened by checkCode. The save counts only when
     * the reply's "telphone", trimmed, equals the submitted number, so a value with a trailing
     * space still matches. A mismatch, a JSON error or a NullPointerException while reading the
     * reply all post 105.
     */
    protected void submitToServer(final String phone) {                                  //修改手机号的数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", sp_user.getString("userid", "")));
                params.add(new BasicNameValuePair("telphone", phone));
                GetServeInfo getData = new GetServeInfo(context);
                String result = getData.getDataFromServer("/grainplat/user_updateSL", params);
                handler.sendEmptyMessage(0);
                if (result.equals("timeout") || result.equals("noMore")) {
                    Log.d(TAG, "result:" + result);
                    handler.sendEmptyMessage(101);//连接超时
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("telphone").trim().equals(phone)) {
                            handler.sendEmptyMessage(7);
                        } else {
                            handler.sendEmptyMessage(105);//数据保存失败
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(105);//数据保存失败
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(105);//数据保存失败
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the trimmed number under "content" with result code 1, not RESULT_OK (-1), then
     * closes.
     */
    protected void saveSuccess() {     //返回新手机号
        Intent intent = new Intent();
        intent.putExtra("content", et_phone.getText().toString().trim());
        setResult(1, intent);//给返回页面传递result
        finish();
    }

    /**
     * Created on the main thread during construction, so every worker message is handled there and
     * may touch views. Codes below 100 drive the flow: 1 shows and 0 hides the dialog, and 2 to 7
     * chain the steps. Codes from 101 up only show a toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:               //关闭进度框
                    progress.dismiss();
                    break;
                case 1:
                    progress.show();
                    break;
                case 2:
                    sendCode();
                    break;
                case 3:
                    // The enabled check stops a second successful send from starting another
                    // countdown thread while one is running.
                    if (b_send.isEnabled()) {
                        b_send.setEnabled(false);
                        countDown();
                    }
                    break;
                case 4:
                    b_send.setText(downTime + "");
                    break;
                case 5:
                    b_send.setEnabled(true);
                    b_send.setText("发送");
                    // Resetting to 60 readies the next countdown once the button is enabled again.
                    downTime = 60;
                    break;
                case 6:
                    submitToServer(et_phone.getText().toString().trim());
                    break;
                case 7:
                    saveSuccess();
                    break;
                case 101:
                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(context, "手机号已注册，请更换手机号！", Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    Toast.makeText(context, "短信发送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    Toast.makeText(context, "短信校验失败，请检查验证码是否失效！", Toast.LENGTH_SHORT).show();
                    break;
                case 105:
                    Toast.makeText(context, "数据保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Closes without setResult, so the caller gets RESULT_CANCELED and no number.
     */
    public void history_back(View source) {
        finish();
    }
}
