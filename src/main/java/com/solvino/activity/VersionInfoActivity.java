/*
 * Shows the installed version, a cached update badge, and entries that open the share screen and
 * the help page. Tapping the update row runs a two-step check on worker threads: checkVersion asks
 * the server, without login, for the latest Android version and compares it with the local one. If
 * the server's is newer, handler stores the badge flag and starts getVersionInfo, which finds that
 * version's notes, size and download link, then makes handler open the update dialog. The fields
 * version, content, appSize and appUrl carry these results from the worker threads to the dialog,
 * and the "isShowNew" preference keeps the badge between visits.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.activity.WebActivity;
import com.solvino.rebuild.util.Contants;
import com.solvino.util.GetServeInfo;
import com.solvino.util.LocalUtil;
import com.solvino.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * 版本信息的界面
 */
public class VersionInfoActivity extends Activity {
	private String TAG = VersionInfoActivity.class.getSimpleName();
	private TextView tv_info;
	private TextView tv_update;
	private Context context;
	private ProgressDialog dialog;
	private LinearLayout lin_update;
	private SharedPreferences sp_version;
	/**
	 * Result of the last check, read from the "version" preferences; it decides the badge shown on
	 * entry.
	 */
	private boolean isShowNew;
	private String version;
	/** 版本更新的内容 */
	private String content;
	/** 安装包更新大小 */
	private String appSize;
	/** 更新包下载连接 */
	private String appUrl;
	/** 分享app */
	private LinearLayout ll_share;
	/** 帮助文档 */
	private LinearLayout ll_help;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_info);
		init();
		initSetting();
		initListener();
		ExitApplication.getInstance().addActivity(this);
		// 修改状态栏颜色
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}

	private void init() {
		context = this;
		dialog = new ProgressDialog.Builder(context).create();
		sp_version = getSharedPreferences("version", MODE_PRIVATE);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_update = (TextView) findViewById(R.id.tv_update);
		lin_update = (LinearLayout) findViewById(R.id.lin_update);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		// Defaults to false, so before any check the page reports that it is up to date.
		isShowNew = sp_version.getBoolean("isShowNew", false);
	}

	private void initSetting() {
		tv_info.setText("v " + LocalUtil.getLocalVersion(context));
		if (isShowNew) {
			tv_update.setText("new");
			tv_update.setTextColor(Color.RED);
		} else {
			tv_update.setText("已是最新版本");
			tv_update.setTextColor(Color.parseColor("#888888"));
		}
	}

	private void initListener() {
		lin_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});
		
		ll_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VersionInfoActivity.this , ShareAppActivity.class);
				startActivity(intent);
			}
		});
		
		ll_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VersionInfoActivity.this, WebActivity.class);
				// The help page is loaded from the server's base URL inside WebActivity.
				intent.putExtra("url", Contants.BASE_URL + "menu/help.html");
				intent.putExtra("title", "帮助文档");
				startActivity(intent);
			}
		});
	}

	/**
	 * 检查服务器上是否有新版本
	 */
	protected void checkVersion() {

		// The dialog shown at the start of run stays open through getVersionInfo when a newer
		// version is found; the other paths close it with message 0.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 请求的子url "/grainplat/sysMessage_findLastAppversion"
				handler.sendEmptyMessage(1);
				// apptype 2 marks Android, the same value getVersionInfo filters its rows by.
				List<NameValuePair> paramList = new ArrayList<>();
				// 2 android
				paramList.add(new BasicNameValuePair("apptype", "2"));
				GetServeInfo gsi = new GetServeInfo(context);
				String result = gsi.getDataFromServerNoLogin("/grainplat/sysMessage_findLastAppversion", paramList);
				// 处理
				try {
					JSONObject jsonObject = new JSONObject(result);
					String serverVersion = jsonObject.getString("version");
					String localVersion = LocalUtil.getLocalVersion(context);
					// 转换为整型 进行比较
					int serverVersionCode = LocalUtil.convertIntVersion(serverVersion);
					int localVersionCode = LocalUtil.convertIntVersion(localVersion);
					Log.d(TAG, "serverVersionCode:" + serverVersionCode + "  localVersionCode:" + localVersionCode);
					if (serverVersionCode > localVersionCode) { // 服务器返回一个高版本号
						// Assigned before message 2 is sent, so the handler and getVersionInfo
						// read the newer version.
						version = serverVersion; // 获取高版本号
						handler.sendEmptyMessage(2);
					} else { // 交互完毕 不在提示升级
						Log.d(TAG, "已经是最新版本");
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					Log.d(TAG, "检测版本的json数据异常");
					handler.sendEmptyMessage(0);
					return;
				}

			}
		}).start();

	}
	
	/**
	 * Codes: 0 and 1 close and open the dialog, 2 marks a newer version and fetches its details, 3
	 * marks the app current, and 4 opens the update dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				break;
			case 1:
				dialog.show();
				break;
			case 2: // 当有新版本自动修改更新状态 置为true
				// commit writes the flag synchronously, so the badge is still there the next time
				// this page opens.
				sp_version.edit().putBoolean("isShowNew", true).commit();
				tv_update.setText("new");
				tv_update.setTextColor(Color.RED);
				// 获取版本的信息
				getVersionInfo();
				break;
			case 3:
				sp_version.edit().putBoolean("isShowNew", false).commit();
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
				tv_update.setText("已是最新版本");
				tv_update.setTextColor(Color.parseColor("#888888"));
				break;
			case 4: // 获取版本信息完毕 弹出版本更新对话框
				// If no row matched, content, appSize and appUrl keep their earlier values, which
				// are null on a first check.
				new VersionUtil(context).showVersionDialog(version, appSize, content, appUrl);
				break;

			}

		}
	};

	/**
	 * 获取版本的信息
	 */
	protected void getVersionInfo() {
		// 先获取相关信息

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 请求路由 /grainplat/sysMessage_findPageAppversion
				// 不用传递参数
				GetServeInfo gsi = new GetServeInfo(context);
				String url = "/grainplat/sysMessage_findPageAppversion";
				// No parameters are sent; the whole version list comes back and is filtered below.
				String result = gsi.getDataFromServer(url, null);
				// Closes the dialog opened by checkVersion before parsing begins.
				handler.sendEmptyMessage(0);
				// 数据解构
				JsonBean jsonBean = new Gson().fromJson(result, JsonBean.class);
				for (Rows row : jsonBean.getRows()) {
					// Only Android rows whose version text equals the newer version found by
					// checkVersion are used, and the first match ends the search.
					if (row.getApptype().equals("2")) { // android 版本
						if (row.getVersion().equals(version)) { // 寻找的新版本和线上版本是否是对应的
							// 找到了指定的app 版本的信息 -- 更新内容
							content = row.getVersioninfo();
							if (content != null) {
								// The stored notes contain a literal backslash followed by n,
								// which becomes a real line break in the dialog; e.g. the two
								// characters \ and n between two items turn into a newline.
								content = content.replace("\\n", "\n");
							}
							// -- 安装包大小
							appSize = row.getAppsize();
							// -- 下载地址
							appUrl = row.getUrl();
							break;
						}
					}
				}

				// Sent whether or not a matching row was found.
				handler.sendEmptyMessage(4);
			}
		}).start();

	}

	/**
	 * 返回函数
	 */
	public void history_back(View view) {
		finish();
	}

}
