/*
 * Lists the notification messages under one title for the current user, with pull-down refresh,
 * pull-up paging and reloads on resume or broadcast. getInfo builds page and rows parameters from
 * pullState and currentPage, fetches on a worker thread, picks the JSON group whose title matches
 * btmc and replaces data. It then posts a handler code: 0 binds a new adapter, 3, 5 and 6 refresh
 * the existing one, and 2 or 4 close the loading views and toast. Tapping an item opens
 * NoticeDetailActivity and, on its own thread, reports the message as read.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.adapter.NoticeAdapter;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.listener.OnRefreshListener;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class NoticeActivity extends Activity implements OnRefreshListener {
	private String TAG  = "NoticeActivity";
	private Context context = this;
	private MyBroadCastReceiver receiver;
	/**
	 * Each entry maps "one" to message, "two" to pushstr, "thr" to isyd and "messageid" to
	 * messageid; the reference is swapped on the worker thread and handed to the adapter in the
	 * handler.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private NoticeAdapter adapter;
	private TextView tv_bottom,tv_btmc;
	private String btmc;
	private SharedPreferences sp_user;
	/**
	 * Starts at 1. Pull-up raises it, and a "noMore" reply to the pull-up lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Read from resources in init; it is both the page size for pull-up and the unit used to size
	 * full reloads.
	 */
	private int PAGE_SIZE;
	private RefreshListView lv;
	private ProgressDialog cpd;
	/**
	 * Counts onResume calls so that the first resume, which follows the initial load in
	 * initSetting, does not fetch again.
	 */
	private int count = 0;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		init();
		if(isNotice()){
			Log.d(TAG,"通知启动");
		}
		initSetting();
		StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.color_status_bar));

	}
	private void init() {
		sp_user = getSharedPreferences("user", MODE_PRIVATE);
		
		// A "notification" extra takes priority over "btmc"; whichever is used becomes the title
		// that getInfo looks for in the reply.
		if(getIntent().getStringExtra("notification")!=null){
			btmc = getIntent().getStringExtra("notification");
		}else{
			btmc = getIntent().getStringExtra("btmc");
		}
		PAGE_SIZE = getResources().getInteger(R.integer.PAGE_SIZE);
		cpd = new ProgressDialog.Builder(this).create();
		lv = (RefreshListView) findViewById(R.id.list_enterprise);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		receiver = new MyBroadCastReceiver();
	}
	/**
	 * 本activity配置
	 */
	private void initSetting() {
		lv.setOnRefreshListener(this);
		//点击消息进入详情
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is reduced by one before indexing data, so list position 1
				// opens data entry 0.
				position=position-1;
				Log.d(TAG, "position:"+position);
				toDetails(position);
			}
		});
		tv_bottom.setText(this.getResources().getString(R.string.bottom));
		
		IntentFilter filter = new IntentFilter("com.solvino.updateUI");
		// Registered here and unregistered in onDestroy, so broadcasts reload the list only while
		// the activity exists.
		registerReceiver(receiver, filter);
		// Binds an adapter over the still-empty list so codes 3, 5 and 6 always have one to
		// refresh.
		bindAdapter();
		getInfo(true,"resume");
	}
	/**
	 * 获取通知列表(异步执行)，pullState为刷新状态：pullDown、pullUp或resume
	 */
	public void getInfo(final boolean first,final String pullState){
		new Thread(new Runnable() {

			String result;
			@Override
			public void run() {
				if(first){
					handler.sendEmptyMessage(1);
				}
				//获取用户信息，网络请求拼接
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//封装参数名和参数值
				params.add(new BasicNameValuePair("userid", sp_user.getString("userid", "")));
				// pullDown and resume reload everything loaded so far in one request: with
				// currentPage 3 and a PAGE_SIZE of 10 they ask for page 1 with 30 rows.
				if(pullState.equals("pullDown")){
					params.add(new BasicNameValuePair("page", String.valueOf("1")));
					params.add(new BasicNameValuePair("rows", String.valueOf(currentPage*PAGE_SIZE)));
				}else if(pullState.equals("resume")){
					params.add(new BasicNameValuePair("page", String.valueOf("1")));
					params.add(new BasicNameValuePair("rows", String.valueOf(currentPage*PAGE_SIZE)));
				}else{
					// pullUp asks only for the next page, for example page 4 with 10 rows, and its
					// entries are added after a copy of the current data.
					params.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
					params.add(new BasicNameValuePair("rows", String.valueOf(PAGE_SIZE)));
				}
				result = new GetServeInfo(context).getDataFromServer("/grainplat/sysMessage_findSysMessageReadByUserId", params);
				// On timeout a pull-up also undoes its page increment, and code 2 tells the
				// handler which loading view to hide.
				if(result.equals("timeout")){
					if(pullState.equals("pullUp")){
						currentPage--;
					}
					handler.obtainMessage(2, pullState).sendToTarget();
				}else if (result.equals("noMore")) {
					// A pull-up undoes the increment from onLoadingMore, so the next pull-up asks
					// for the same page again.
					if(pullState.equals("pullUp")){
						currentPage--;
					}
					handler.obtainMessage(4, pullState).sendToTarget();
				}else{
					//返回数组，每项含title和rows(message，pushstr，isyd，messageid)
					// The rows go into a fresh list, or a copy of data for pull-up, that then
					// replaces data; the list the adapter shows changes only on the UI thread.
					List<Map<String,Object>> list = pullState.equals("pullUp") ? new ArrayList<Map<String,Object>>(data) : new ArrayList<Map<String,Object>>();
					try {
						JSONArray jsonArray = new JSONArray(result);

						//循环读出title，找出与通知相同的title并解析message列表
						JSONArray rows = null;
						// The reply is an array of groups; only the first whose title equals btmc
						// is used, and with no match the list stays empty, or unchanged for
						// pull-up.
						for(int j=0;j<jsonArray.length();j++){
							if(jsonArray.getJSONObject(j).getString("title").equals(btmc)){
								rows = new JSONArray(result).getJSONObject(j).getJSONArray("rows");
								break;
							}
						}
						// Each field is read with getString, so a row missing any of the four keys
						// throws and ends the loop at that row.
						for(int i = 0;rows!=null&&i<rows.length();i++){
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("one", rows.getJSONObject(i).getString("message"));
							map.put("two", rows.getJSONObject(i).getString("pushstr"));
							map.put("thr", rows.getJSONObject(i).getString("isyd"));
							map.put("messageid", rows.getJSONObject(i).getString("messageid"));
							list.add(map);
						}
					} catch (JSONException e) {
						// On a JSON error the entries added before the failure are kept and still
						// replace data.
						e.printStackTrace();
					}
					data = list;

					// Code 0 binds a new adapter. Codes 3, 5 and 6 use the adapter that already
					// exists, bound empty in initSetting before the first load.
					if(first){
						handler.sendEmptyMessage(0);
					}else{
						if(pullState.equals("pullUp")){
							handler.sendEmptyMessage(3);
						}else if (pullState.equals("pullDown")) {
							//下拉刷新完成，根据绑定到listview刷新
							handler.sendEmptyMessage(5);
						}else if(pullState.equals("resume")){
							handler.sendEmptyMessage(6);
						}
					}

				}
			}
		}).start();

	}
	/**
	 * Codes: 0 dismiss and bind a new adapter, 1 show the dialog, 2 timeout, 3 pull-up done, 4 no
	 * more data, 5 pull-down done, 6 resume reload done.
	 */
	Handler handler  = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				cpd.dismiss();
				bindAdapter();

			}else if(msg.what==1){
				cpd.show();
			}else if (msg.what==2) {
				cpd.dismiss();
				// msg.obj carries the pullState string, so only the view the user pulled is
				// hidden.
				if("pullUp".equals(msg.obj)){
					lv.hideFooterView();
				}else if("pullDown".equals(msg.obj)){
					lv.hideHeaderView();
				}
				Toast.makeText(context, "连接超时，请稍后再试！",Toast.LENGTH_SHORT).show();
			}else if(msg.what==3){
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				lv.hideFooterView();
			}else if(msg.what ==4){
				cpd.dismiss();
				if("pullDown".equals(msg.obj)){
					lv.hideHeaderView();
				}
				lv.hideFooterView();
				Toast.makeText(context, "暂无更多信息！",Toast.LENGTH_SHORT).show();
			}else if(msg.what==5){
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				lv.hideHeaderView();
			}else if(msg.what==6){
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			}
		};
	};
	protected void bindAdapter() {
		// A new adapter is built over the current data list and set on the list view, replacing
		// any earlier one.
		adapter = new NoticeAdapter(data, context);
		lv.setAdapter(adapter);
	}

	/**
	 * 读取通知栏消息的附加数据，始终返回false
	 */
	protected boolean isNotice() {
		boolean flag = false;
		if(getIntent().getStringExtra("notification")!=null){
			//从通知消息中获取数据

			getIntent().getExtras();
		}
		return flag;
	}
	private String getTime(String extra) {
		String time = "";
		if (TextUtils.isEmpty(extra)) {
			Log.i(TAG, "This message has no Extra data");
		} else {
			try {
				JSONObject extraJson = new JSONObject(extra);
				time  = extraJson.optString("datestr");
			} catch (JSONException e) {
				Log.e(TAG, "Get message extra JSON error!");
			}
		}
		return time;
	}
	/**
	 * 保存消息已读状态
	 */
	private void setMessageState(final String messageid){
		// Sends the user id and message id on a worker thread; the outcome is only logged and the
		// shown list is not updated.
		new Thread(new Runnable() {

			private String result;

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//封装参数名和参数值
				params.add(new BasicNameValuePair("userid", sp_user.getString("userid", "")));
				params.add(new BasicNameValuePair("messageid", messageid));
				//userid,messageid
				result = new GetServeInfo(context).getDataFromServer("/grainplat/sysMessage_saveMessageRead", params);
				if(result.equals("timeout")){
					Log.d(TAG, "保存信息状态:超时");
				}else if (result.equals("noMore")) {
					Log.d(TAG, "保存信息状态:异常");
				}else{
					Log.d(TAG, "保存信息状态:成功");
				}


			}
		}).start();

	}
	/**
	 * 点击进入详情
	 */
	protected void toDetails(int position) {
		Intent intent = new Intent(this.context,NoticeDetailActivity.class);
		// "one" (message) becomes the detail content and "two" (pushstr) the time line.
		intent.putExtra("content", (String)data.get(position).get("one"));
		intent.putExtra("time", (String)data.get(position).get("two"));
		startActivity(intent);
		//更新已读状态
		Log.d(TAG, "messageid："+data.get(position).get("messageid"));
		setMessageState((String)data.get(position).get("messageid"));

	}
	@Override
	public void onDownPullRefresh() {
		getInfo(false,"pullDown");

	}
	@Override
	public void onLoadingMore() {
		// With fewer than PAGE_SIZE entries loaded the list cannot have another page, so the
		// footer is hidden and no request is made; for example, 7 entries with a PAGE_SIZE of 10.
		if(data.size()<PAGE_SIZE){
			lv.hideFooterView();
		}else{
			currentPage++;
			getInfo(false,"pullUp");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, such as returning from the detail screen, reload so that read states
		// shown by the list are refreshed.
		if(count != 0){
			getInfo(false,"resume");
		}
		count++;
		Log.d(TAG, "onResume:"+count);
	}
	/*随着activity生命周期的结束而销毁*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "解除广播的注册");
		unregisterReceiver(receiver);
	}
	/*点击进行返回*/
	public void history_back(View v){
		this.finish();
	}
	class MyBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "接受到广播，更新UI");
			// Every "com.solvino.updateUI" broadcast triggers a full reload, the same as a resume.
			getInfo(false,"resume");/*用于信息更新，重新获取*/

		}

	}
}
