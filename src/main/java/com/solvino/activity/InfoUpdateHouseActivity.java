/*
 * Shows the signed-in user's profile (username, masked password, real name, phone and purchase
 * standard) and opens an editor screen for each row. A worker thread fetches the profile from the
 * server using the username saved in the "user" preferences. The thread fills the shared map and
 * then posts codes to the handler, which runs on the main thread and copies the map into the views
 * or shows a toast. Each editor returns through onActivityResult. Only the text view is updated,
 * except a password change, which clears the saved login and switches to the login screen.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solvino.R;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import qiu.niorgai.StatusBarCompat;

public class InfoUpdateHouseActivity extends Activity {

	private LinearLayout lin_password;
	private LinearLayout lin_name;
	private LinearLayout lin_phone;
	private LinearLayout lin_criteria;
	private TextView tv_username;
	private TextView tv_password;
	private TextView tv_name;
	private TextView tv_telphone;
	private TextView tv_criteria;
	private TextView tv_bottom;
	private Context context = this;
	private SharedPreferences sp_user;
	/**
	 * Values taken from the first returned row. Written on the worker thread before code 2 is
	 * posted and read on the main thread. It stays empty until a fetch succeeds, so a password
	 * change made earlier passes a null username to the login screen.
	 */
	private Map<String, Object> map;
	private ProgressDialog progress;
	private String TAG = "InfoUpdateHouseActivity";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info_update_house);

		// The order matters: getServerInfo, reached through initSetting, uses sp_user, progress
		// and map, which init creates.
		init();
		initSetting();
		initListener();
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}

	private void init() {
		progress = new ProgressDialog.Builder(this).create();
		sp_user = getSharedPreferences("user", MODE_PRIVATE);

		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_password = (TextView) findViewById(R.id.tv_password);
		// The field shows mask characters, but its text is the real password returned by the
		// server.
		tv_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_telphone = (TextView) findViewById(R.id.tv_phone);
		tv_criteria = (TextView) findViewById(R.id.tv_criteria);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);

		lin_password = (LinearLayout) findViewById(R.id.lin_password);
		lin_name = (LinearLayout) findViewById(R.id.lin_name);
		lin_phone = (LinearLayout) findViewById(R.id.lin_phone);
		lin_criteria = (LinearLayout) findViewById(R.id.lin_criteria);

		map = new HashMap<>();
	}

	private void initSetting() {
		tv_bottom.setText(getResources().getString(R.string.bottom));

		getServerInfo();
	}

	private void initListener() {
		lin_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditTextFarmerActivity.class);
				intent.putExtra("title", "修改密码");
				intent.putExtra("flag", 1);
				// The password editor starts empty. The name and criteria editors get the current
				// text so the user edits in place.
				intent.putExtra("content", "");
				startActivityForResult(intent, 1);
			}
		});

		lin_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditTextFarmerActivity.class);
				intent.putExtra("title", "修改真实姓名");
				intent.putExtra("flag", 2);
				intent.putExtra("content", tv_name.getText().toString());
				startActivityForResult(intent, 2);
			}
		});

		lin_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditTextPhoneActivity.class);
				intent.putExtra("title", "修改联系电话");
				// The phone editor gets no current value. Its result comes back with resultCode 1,
				// not 3.
				startActivityForResult(intent, 3);
			}
		});

		lin_criteria.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditTextFarmerActivity.class);
				intent.putExtra("title", "修改收购标准");
				intent.putExtra("flag", "7");
				intent.putExtra("content", tv_criteria.getText().toString());
				startActivityForResult(intent, 7);
			}
		});
	}

	private void getServerInfo() {
		new Thread(new Runnable() {
			public void run() {
				// Code 1 shows the dialog before the blocking request. Code 0 closes it once any
				// result arrives, whatever the outcome.
				handler.sendEmptyMessage(1);

				List<NameValuePair> list = new ArrayList<>();
				list.add(new BasicNameValuePair("refusername", sp_user.getString(
						"username", "")));
				String result = new GetServeInfo(context).getDataFromServer(
						"/grainplat/user_findAllUser", list);
				handler.sendEmptyMessage(0);

				// The request helper returns the sentinel strings "timeout" or "noMore" instead of
				// JSON. Both are reported with the same timeout toast.
				if (result.equals("timeout") || result.equals("noMore")) {
					Log.d(TAG, "result:" + result);
					handler.sendEmptyMessage(101);
					return;
				} else {

					try {
						Gson gson = new Gson();
						JsonBean jsonBean = gson
								.fromJson(result, JsonBean.class);
						List<Rows> rows = jsonBean.getRows();
						// Only the first row is read. Its grainarea value fills the
						// purchase-standard field.
						map.put("username", rows.get(0).getUsername());
						map.put("password", rows.get(0).getPassword());
						map.put("name", rows.get(0).getRealname());
						map.put("phone", rows.get(0).getTelphone());
						map.put("criteria", rows.get(0).getGrainarea());

						// Posted only after all five puts, so the handler reads a fully filled
						// map.
						handler.sendEmptyMessage(2);

					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread during field setup, so every posted code is handled on the UI
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:
				progress.dismiss();
				break;
			case 1:
				progress.show();
				break;
			// 请求的视图
			case 2:

				tv_username.setText((String) map.get("username"));
				tv_password.setText((String) map.get("password"));
				tv_name.setText((String) map.get("name"));
				tv_telphone.setText((String) map.get("phone"));
				tv_criteria.setText((String) map.get("criteria"));
				break;

			// 服务器连接超时
			case 101:
				Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each branch needs an exact requestCode/resultCode pair: 1/1 password, 2/2 name, 3/1
		// phone, 7/7 criteria. Any other pair, including a cancelled editor (resultCode 0), leaves
		// the screen unchanged, and data is not read.
		super.onActivityResult(requestCode, resultCode, data);

		// 修改密码(跳转登录界面重新登录)
		if (requestCode == 1 && resultCode == 1) {
			// commit writes synchronously, so the stored session is gone before the login screen
			// starts. The username from map pre-fills the login form.
			sp_user.edit().clear().commit();
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("username", (String) map.get("username"));
			startActivity(intent);
			finish();
		}

		// 修改真名
		else if (requestCode == 2 && resultCode == 2) {
			// Only the visible text changes. map keeps the value loaded from the server.
			tv_name.setText(data.getStringExtra("content"));
		}

		// 修改电话
		else if (requestCode == 3 && resultCode == 1) {
			tv_telphone.setText(data.getStringExtra("content"));
		}
		// 收购标准
		else if (requestCode == 7 && resultCode == 7) {
			tv_criteria.setText(data.getStringExtra("content"));
		}
	}

	public void history_back(View v) {
		this.finish();
	};
}
