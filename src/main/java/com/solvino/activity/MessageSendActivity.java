/*
 * Shows the user's warehouse publishing screen, filled from the server and edited through child
 * screens. onCreate finds the views, then getInfo runs one request on a worker thread, copies the
 * first returned row into the shared map and posts handler messages that show or hide the progress
 * dialog, toast a timeout or bind the map to the views. Taps on the capacity, phone and price rows
 * start editor activities for a result, and onActivityResult writes the returned text back into
 * the matching views.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.GetServeInfo;
import com.solvino.util.UserManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

import qiu.niorgai.StatusBarCompat;

/**
 * 
 *Title:MessageSendActivity.java
 * 类说明：仓库信息发布
 */


public class MessageSendActivity extends Activity{
	private Context context  = this;
	private String TAG  = "MessageSendActivity";
	private TextView tv_company,tv_graindeport, tv_remain,tv_phone,tv_bottom,tv_gongying,tv_xuqiu;
	private LinearLayout lin_remain,lin_phone,lin_price;
	private ProgressDialog progress;
	/**
	 * Shared between the worker thread in getInfo, which writes the keys companyname, kdmc,
	 * condition, lxdh, zygongying and zyxuqiu, and handler case 2, which reads them once all six
	 * are set.
	 */
	private Map<String, Object> map;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		// init must run before initSetting, because getInfo uses the progress dialog and map
		// created in init and handler case 2 writes to the views found there.
		init();
		initSetting();
		initListener();
		ExitApplication.getInstance().addActivity(this);
		StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.color_status_bar));
	}

	/**
	 * 仓容状态、联系电话、收购价点击监听
	 */
	private void initListener() {
		// Request code 1 with flag 1; the current text is passed through unchanged, placeholder
		// included.
		lin_remain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,EditTextActivity.class);
				intent.putExtra("title", "仓容状态");
				intent.putExtra("flag", 1);
				if(tv_remain.getText().toString().equals("未选择")){
					intent.putExtra("content", "未选择");
				}else{
					intent.putExtra("content", tv_remain.getText().toString());
				}
				startActivityForResult(intent, 1);
			}
		});
		lin_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,EditTextActivity.class);
				intent.putExtra("title", "发布联系电话");
				intent.putExtra("flag", 2);
				// The "未填写" placeholder is sent as an empty string, so the editor opens blank
				// instead of showing the placeholder as a number.
				if(tv_phone.getText().toString().equals("未填写")){
					intent.putExtra("content", "");
				}else{
					intent.putExtra("content", tv_phone.getText().toString());
				}

				startActivityForResult(intent, 2);
			}
		});
		lin_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 3 passes the currently shown supply and demand texts so the price
				// screen can start from them.
				Intent intent = new Intent(context,PriceSaveActivity.class);
				intent.putExtra("title", "发布市场收购价");
				intent.putExtra("zygongying", tv_gongying.getText());
				intent.putExtra("zyxuqiu", tv_xuqiu.getText());
				startActivityForResult(intent, 3);
			}
		});
	}
	private void init() {
		progress = new ProgressDialog.Builder(this).create();
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_graindeport = (TextView) findViewById(R.id.tv_graindeport);
		tv_remain = (TextView) findViewById(R.id.tv_remain);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_gongying = (TextView) findViewById(R.id.tv_gongying);
		tv_xuqiu = (TextView) findViewById(R.id.tv_xuqiu);

		lin_remain = (LinearLayout) findViewById(R.id.lin_remain);
		lin_phone = (LinearLayout) findViewById(R.id.lin_phone);
		lin_price = (LinearLayout) findViewById(R.id.lin_price);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		map = new HashMap<String, Object>();
	}

	private void initSetting() {
		tv_bottom.setText(this.getResources().getString(R.string.bottom));
		getInfo();
		
	}
	/**
	 * Codes: 1 shows and 0 dismisses the progress dialog, 101 toasts a timeout, 2 binds the map
	 * filled by getInfo; other codes are ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progress.show();
				break;
			case 0:
				progress.dismiss();
				break;
			case 101:
				/*提示网络异常*/
				Toast.makeText(context, "连接超时，请稍后再试！",Toast.LENGTH_SHORT).show();
				break;
			case 2:
				//数据绑定
				tv_company.setText((String)map.get("companyname"));
				tv_graindeport.setText((String)map.get("kdmc"));
				// getInfo always stores a non-null condition before sending code 2, so this equals
				// call has a value to work on.
				if(map.get("condition").equals("未选择")){
					tv_remain.setText("未选择");
				}else{
					tv_remain.setText((String)map.get("condition"));
				}
				tv_phone.setText((String)map.get("lxdh"));
				tv_gongying.setText((String)map.get("zygongying"));
				tv_xuqiu.setText((String)map.get("zyxuqiu"));
				break;
			default:
				break;
			}
		}
	};
	/*点击进行返回*/
	public void history_back(View v){
		this.finish();
	}

	
	/*
	 * 获取已有信息
	 */
	private void getInfo(){
		// The request runs off the UI thread, and every view change goes back through handler
		// messages.
		new Thread(new Runnable() {
			String result;
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				//获取用户信息，网络请求拼接
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				//封装参数名和参数值
				UserManagerUtil user = new UserManagerUtil(context);
				user.addParams(params);   
				//获取仓库信息
				result = new GetServeInfo(context).getDataFromServer("/grainplat/graindepot_findPageGraindepot", params);
				// The dialog is dismissed before the result is checked, so it closes on success,
				// timeout and "noMore" alike.
				handler.sendEmptyMessage(0);
				// Both "timeout" and "noMore" show the same connection toast and leave the views
				// as the layout set them.
				if(result.equals("timeout")||result.equals("noMore")){
					Log.d(TAG, "result:"+result);
					handler.sendEmptyMessage(101);
				}else{
					try {
						Gson gson  = new Gson();
						JsonBean bean = gson.fromJson(result, JsonBean.class);
						ArrayList<Rows> rows = bean.getRows();
						// Only the first row is used; an empty rows list makes get(0) throw, the
						// catch below logs it, and code 2 is never sent.
						map.put("companyname", rows.get(0).getCompanyname());
						map.put("kdmc", rows.get(0).getKdmc());
						if(rows.get(0).getCondition()==null||rows.get(0).getCondition().equals("")){
							map.put("condition", "未选择");
						}else{
							map.put("condition", rows.get(0).getCondition());
						}
						// Like the other fields, a null or empty lxdh becomes the "未填写"
						// placeholder.
						if(rows.get(0).getLxdh()==null||rows.get(0).getLxdh().equals("")){
							map.put("lxdh", "未填写");
						}else{
							map.put("lxdh", rows.get(0).getLxdh());
						}
						// Missing supply or demand becomes an empty string rather than a
						// placeholder, so the price screen receives blank text.
						if(rows.get(0).getZygongying()==null||rows.get(0).getZygongying().equals("")){
							map.put("zygongying", "");
						}else{
							map.put("zygongying", rows.get(0).getZygongying());
						}
						if(rows.get(0).getZyxuqiu()==null||rows.get(0).getZyxuqiu().equals("")){
							map.put("zyxuqiu", "");
						}else{
							map.put("zyxuqiu", rows.get(0).getZyxuqiu());
						}
						
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, "仓库发布数据解析异常");
					}
				}
			}
		}).start();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A view changes only when the result code equals the request code, so a cancelled editor
		// (result code 0) leaves the text as it was.
		if(requestCode==1&&resultCode==1){
			tv_remain.setText(data.getStringExtra("content"));
		}else if(requestCode==2&&resultCode==2){
			tv_phone.setText(data.getStringExtra("content"));
		}else if(requestCode==3&&resultCode==3){
			tv_gongying.setText(data.getStringExtra("supply"));
			tv_xuqiu.setText(data.getStringExtra("demand"));
			Toast.makeText(context, "供应或需求发布成功！", Toast.LENGTH_SHORT).show();
		}
	}
}
