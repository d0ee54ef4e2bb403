/*
 * Fetches the app's download address on a background thread and lets the user send it as plain
 * text through the system chooser. The thread posts numbered messages to handler. The handler is
 * created with the activity on the main thread, and it alone touches the dialog and the views. The
 * thread writes appUrl before posting message 2, and the share button reads it. Until a fetch
 * succeeds, tapping share only shows a toast.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.GetServeInfo;

import qiu.niorgai.StatusBarCompat;

/**
 * 分享app的界面：显示app的下载地址，并可通过系统分享发送给好友。
 * The address is the url of the Android row (apptype "2") of the server's version list.
 */
public class ShareAppActivity extends Activity {
	private String TAG = ShareAppActivity.class.getSimpleName();
	private Context context;
	private ProgressDialog dialog;
	private TextView tv_url;
	private Button btn_share;
	/** app下载地址，未取到时为null */
	private String appUrl;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_app);
		init();
		initSetting();
		initListener();
		ExitApplication.getInstance().addActivity(this);
		// 修改状态栏颜色
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}

	private void init() {
		context = this;
		// The dialog is built here, before initSetting starts the thread that sends the message to
		// show it.
		dialog = new ProgressDialog.Builder(context).create();
		tv_url = (TextView) findViewById(R.id.tv_url);
		btn_share = (Button) findViewById(R.id.btn_share);
	}

	private void initSetting() {
		getAppUrl();
	}

	private void initListener() {
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appUrl == null) {
					Toast.makeText(context, getString(R.string.share_app_no_url), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The text template receives the app name and the address as its two format
				// arguments.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, getString(R.string.app_name), appUrl));
				startActivity(Intent.createChooser(intent, getString(R.string.share_app_chooser)));
			}
		});
	}

	/**
	 * Codes: 0 dismisses the progress dialog, 1 shows it, 2 shows the address, 3 says there is no
	 * address, 4 is a timeout.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread. Codes that are not listed fall through the switch and do
			// nothing.
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				break;
			case 1:
				dialog.show();
				break;
			case 2:
				tv_url.setText(appUrl);
				break;
			case 3:
				tv_url.setText(getString(R.string.share_app_no_url));
				break;
			// A timeout leaves the same text as the no-address case and adds a toast.
			case 4:
				tv_url.setText(getString(R.string.share_app_no_url));
				Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 获取app的下载地址
	 */
	private void getAppUrl() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				// 请求路由 /grainplat/sysMessage_findPageAppversion，不用传递参数
				// The screen is reachable from the login screen, so no login is made first.
				GetServeInfo gsi = new GetServeInfo(context);
				// The reply is either JSON or one of the markers "timeout" and "noMore", which are
				// checked below. The null argument means no parameters are sent.
				String result = gsi.getDataFromServerNoLogin("/grainplat/sysMessage_findPageAppversion", null);
				// The dismiss message is sent before any branching, so the dialog closes on every
				// path, including a timeout.
				handler.sendEmptyMessage(0);
				if (result.equals("timeout")) {
					handler.sendEmptyMessage(4);
					return;
				}
				String url = null;
				// On "noMore", parsing is skipped and url stays null, which leads to message 3.
				if (!result.equals("noMore")) {
					try {
						JsonBean jsonBean = new Gson().fromJson(result, JsonBean.class);
						// The first Android row with an address is used.
						for (Rows row : jsonBean.getRows()) {
							// Checking for "2" first and the url after skips non-Android rows and
							// empty addresses. For example, rows (apptype "1", url A), (apptype
							// "2", url ""), (apptype "2", url B) yield B.
							if ("2".equals(row.getApptype()) && row.getUrl() != null && !row.getUrl().equals("")) {
								url = row.getUrl();
								break;
							}
						}
					} catch (Exception e) {
						// Any exception thrown while parsing or walking the rows leaves url null,
						// so message 3 follows.
						Log.d(TAG, "版本列表的json数据异常");
					}
				}
				if (url == null) {
					handler.sendEmptyMessage(3);
				} else {
					// Set here and read on the UI thread only after message 2 arrives.
					appUrl = url;
					handler.sendEmptyMessage(2);
				}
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
