/*
 * Shows one notification's text and time, taken from the "content" and "time" extras that the list
 * screen sends. It makes no requests.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.ExitApplication;

import qiu.niorgai.StatusBarCompat;

/**
 * 
 * 
 *Title:NoticeDetailActivity.java
 * 类说明：通知内容详情界面
 */
public class NoticeDetailActivity extends Activity {
	private String TAG = "NoticeDetailActivity";
	private Context context = this;
	private TextView tv_content,tv_bottom,tv_time;
	private SharedPreferences sp_user;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		init();
		initSetting();
		ExitApplication.getInstance().addActivity(this);
		StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.color_status_bar));

	}
	private void init() {
		sp_user = getSharedPreferences("user", MODE_PRIVATE);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
	}
	/**
	 * 本activity配置
	 */
	private void initSetting() {
		// Each literal backslash-n sequence in the text becomes a line break followed by two
		// full-width spaces, and a leading pair is added, so every paragraph starts indented;
		// missing or empty content shows blank.
		if(getIntent().getStringExtra("content")!=null&&!getIntent().getStringExtra("content").equals("")){
			String content = getIntent().getStringExtra("content").replace("\\n", "\n　　");
			tv_content.setText("　　"+content);

		}else{
			tv_content.setText("");
		}
		// The time extra is shown as received, with no parsing or formatting.
		tv_time.setText(getIntent().getStringExtra("time"));
		tv_bottom.setText(this.getResources().getString(R.string.bottom));
		
	}
	/*点击进行返回*/
	public void history_back(View v){
		this.finish();
	}
}
