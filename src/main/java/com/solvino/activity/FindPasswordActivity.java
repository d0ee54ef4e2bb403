/*
 * Resets a forgotten password in two stages. The send button checks the phone number with the
 * server, then sends an SMS code and starts a 60-second countdown on the button. The confirm
 * button verifies the code, then posts the new password. Worker threads never touch views
 * directly; they post integer codes to the handler, which chains to the next stage or shows a
 * toast. A successful reset returns the username and password to the caller.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class FindPasswordActivity extends Activity {
	
	private String TAG = "FindPasswordActivity";
	private Context context;
	private ProgressDialog progress;
	private EditText et_phone, et_code, et_password;
	private Button b_send, b_positive;
	/**
	 * Seconds left on the send button. The countdown thread decrements it and the handler reads
	 * it; case 5 resets it to 60 so the next send starts fresh.
	 */
	private int downTime = 60;
	private String mUserName;
	/**
	 * Kept so onDestroy can stop a running countdown.
	 */
	private Thread countDownThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initiallize();
		initListener();
		ExitApplication.getInstance().addActivity(FindPasswordActivity.this);
		StatusBarCompat.setStatusBarColor(FindPasswordActivity.this,getResources().getColor(R.color.color_status_bar));
	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes the thread from Thread.sleep. Its catch then breaks the loop, so no
		// further countdown messages arrive after the screen is destroyed.
		if (countDownThread != null)
			countDownThread.interrupt();
		super.onDestroy();
	}

	private void initiallize() {
		context = FindPasswordActivity.this;
		progress = new ProgressDialog.Builder(context).create();
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		b_send = (Button) findViewById(R.id.b_send);
		b_positive = (Button) findViewById(R.id.b_positive);
	}

	private void initListener() {
		b_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DataUtil.viewIsNull(et_phone, "手机号", context))
					return;
				// A non-empty but badly formed number only produces a toast and never reaches the
				// server.
				if (RegularUtil.matchMobilePhone(et_phone.getText().toString().trim())) {
					judgeSame();
				}else{
					Toast.makeText(context, "手机号不正确!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		b_positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DataUtil.viewIsNull(et_phone, "手机号", context))
					return;
				if (RegularUtil.matchMobilePhone(et_phone.getText().toString().trim())) {
					// Code and password are checked only after the phone passes. Each click
					// therefore shows at most one validation toast.
					if (DataUtil.viewIsNull(et_code, "验证码", context))
						return;
					if (DataUtil.viewIsNull(et_password, "密码", context))
						return;
					checkCode();
				}else{
					Toast.makeText(context, "手机号不正确!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs the existence check off the main thread. Only message "0" continues to sendCode through
	 * case 2. Every other outcome ends in a toast.
	 */
	public void judgeSame() {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("telphone", et_phone.getText().toString().trim()));
				GetServeInfo getServeInfo = new GetServeInfo(context);
				String serveResult = getServeInfo.getDataFromServerNoLogin("/grainplat/user_checkTelHL", nameValuePairs);
				// These two strings mean the request failed rather than returned JSON, so both
				// show the timeout toast.
				if (serveResult.equals("timeout") || serveResult.equals("noMore")) {
					Log.d(TAG, "result:" + serveResult);
					handler.sendEmptyMessage(101);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(serveResult);
						String message = jsonObject.getString("message");
						if (message.equals("0"))
							handler.sendEmptyMessage(2);
						else if (message.equals("1"))
							handler.sendEmptyMessage(102);
						else if (message.equals("3"))//手机号存在且对应多个用户
							handler.sendEmptyMessage(1001);
						else
							handler.sendEmptyMessage(102);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
				}
			}
		}).start();
	}
	
	public void sendCode() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Any reply other than "success", or any exception, ends in the send-failed
					// toast (103).
					String result = MobileMessage.sendMsg(et_phone.getText().toString().trim());
					if ("success".equals(result)) {
						Log.d(TAG, "短信发送成功");
						handler.sendEmptyMessage(3);
					}else{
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
	
	public void countDown() {
		countDownThread = new Thread(new Runnable() {
			public void run() {
				// Each pass posts 4 and then decrements. Starting at 60, the sixtieth pass takes
				// downTime to 0 and posts 5. With 59 one-second sleeps between passes, the button
				// stays disabled for about a minute.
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
	
	public void checkCode() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A verified code (6) triggers the password update. An exception here shows
					// the timeout toast rather than the code-failure toast.
					String result = MobileMessage.checkMsg(et_phone.getText().toString().trim(), et_code.getText().toString().trim());
					if ("success".equals(result)) {
						Log.d(TAG, "短信校验成功");
						handler.sendEmptyMessage(6);
					}else{
						Log.d(TAG, "短信校验失败");
						handler.sendEmptyMessage(104);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(101);
				}
			}
		}).start();
	}
	
	/**
	 * Created on the main thread with no explicit looper, so its messages run there. That is why
	 * view updates and the next network stage start from here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progress.dismiss();
				break;
			case 1:
				progress.show();
				break;
			case 2:
				sendCode();
				break;
			case 3:
				// If the button is already disabled, a countdown is running, so a repeated 3 does
				// not start a second thread.
				if (b_send.isEnabled()) {
					b_send.setEnabled(false);
					countDown();
				}
				break;
			case 4:
				// Reads downTime when the message is handled. The worker may already have
				// decremented it, so the label can run a step behind.
				b_send.setText(String.valueOf(downTime));
				break;
			case 5:
				b_send.setEnabled(true);
				b_send.setText("发送");
				downTime = 60;
				break;
			case 6:
				submitToServer();
				break;
			case 7:
				saveSuccess();
				break;
			case 101:
				Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 102:
				Toast.makeText(context, "手机号不存在，请重新填写！", Toast.LENGTH_SHORT).show();
				break;
			case 103:
				Toast.makeText(context, "短信发送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 104:
				Toast.makeText(context, "短信校验失败，请检查验证码是否失效！", Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				Toast.makeText(context, "该手机号码已存在且对应多个用户，不能用于新注册、验证码和密码找回，请和市县管理员联系。", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	protected void submitToServer() {
		new Thread(new Runnable() {
			public void run() {
				// Message 1 shows the progress dialog and 0 hides it once the request returns,
				// before the reply is parsed.
				handler.sendEmptyMessage(1);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("telphone", et_phone.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("password", et_password.getText().toString().trim()));
				GetServeInfo getServeInfo = new GetServeInfo(context);
				String serveResult = getServeInfo.getDataFromServerNoLogin("/grainplat/user_updateSL", nameValuePairs);
				handler.sendEmptyMessage(0);
				if (serveResult.equals("timeout") || serveResult.equals("noMore")) {
					Log.d(TAG, "result:" + serveResult);
					handler.sendEmptyMessage(101);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(serveResult);
						// The reset counts as successful only when the server echoes back exactly
						// the password that was entered.
						if (jsonObject.getString("password").trim().equals(et_password.getText().toString().trim())) {
							// Set before posting 7, so saveSuccess sees the username.
							mUserName = jsonObject.getString("username");
							handler.sendEmptyMessage(7);
						}else{
							handler.sendEmptyMessage(101);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					} catch (NullPointerException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
				}
			}
		}).start();
	}

	/**
	 * 保存数据并结束活动
	 */
	protected void saveSuccess() {
		Intent intent = new Intent();
		intent.putExtra("username", mUserName);
		intent.putExtra("password", et_password.getText().toString().trim());
		// Result code 2 carries the username and password for the calling activity to reuse.
		setResult(2, intent);
		finish();
	}

	/**
	 * Closes without calling setResult, so the caller receives the default cancelled result.
	 */
	public void history_back(View view) {
		finish();
	}
}
