/*
 * Fetches price rows for the depot id passed in the "graindepotid" extra and shows them in a list.
 * A worker thread calls the server, turns each row into a map keyed by field name, appends it to
 * data, then posts code 2 so the handler binds a new PriceAdapter on the main thread. Timeout or a
 * parse failure posts 101 and "noMore" posts 102; both dismiss the progress dialog and show a
 * toast.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.PriceAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import qiu.niorgai.StatusBarCompat;

public class PriceShowActivity extends Activity{

	private ListView listview;
	private ProgressDialog progress;
	/**
	 * Filled on the worker thread and only read by bindAdapter after code 2 arrives.
	 */
	private List<Map<String,Object>>data;
	private String TAG="PriceShowActivity";
	private Context context=this;
	private PriceAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_show);
		init();
		initSetting();
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}
	private void init(){
		progress=new ProgressDialog.Builder(this).create();
		listview=(ListView)findViewById(R.id.listview);
		data=new ArrayList<Map<String,Object>>();
	}
	private void initSetting(){
		getInfo();
	}
	private void getInfo(){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				List<NameValuePair>params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("graindepotid", getIntent().getStringExtra("graindepotid")));
				String result=new GetServeInfo(context).getDataFromServer("/grainplat/graindepot_findgraidepotprice",params);
				if(result.equals("timeout")){
					Log.d(TAG, "result:"+result);
					handler.sendEmptyMessage(101);
				}
				else if(result.equals("noMore")){
					handler.sendEmptyMessage(102);
				}
				else{
					try{
						Gson gson=new Gson();
						JsonBean jsonBean=gson.fromJson(result, JsonBean.class);
						List<Rows> rowsList=jsonBean.getRows();
						for(Rows info: rowsList){
							Map<String,Object>map=new HashMap<String,Object>();
							map.put("keyid", info.getKeyid());
							map.put("grainid", info.getGrainid());
							map.put("grainname", info.getGrainname());
							map.put("graingrade", info.getGraingrade());
							// For example a price of "12" parses to 12.0, halves to 6.0 and is
							// stored as the string "6.0"; a non-numeric price throws and lands in
							// the catch below.
							map.put("price", String.valueOf(Double.valueOf(Double.valueOf(info.getPrice())/2)));//显示价格为服务器价格的一半
							data.add(map);
						}
						// Code 2 is only posted after every row is converted, so a partial list is
						// never bound.
						handler.sendEmptyMessage(2);
					}
					catch(Exception e){
						e.printStackTrace();
						// A parse failure reuses the timeout code, so the user sees the timeout
						// toast.
						handler.sendEmptyMessage(101);
					}
				}
			}
		}).start();
	}
	private void bindAdapter(){
		// A new adapter is made on each bind and not kept in the adapter field.
		listview.setAdapter(new PriceAdapter(data,context));
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progress.dismiss();
				break;
			case 1:
				progress.show();
				break;
			case 2:
				progress.dismiss();
				bindAdapter();
				break;
			// getInfo appends to data, so codes 3 and 4 replace it with an empty list first; 4
			// then refetches, which would otherwise show each row twice.
			case 3:
				data=new ArrayList<Map<String,Object>>();
				break;
			case 4:
				progress.dismiss();
				data=new ArrayList<Map<String,Object>>();
				getInfo();
				break;
			case 101:
				progress.dismiss();
				Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 102:
				progress.dismiss();
				Toast.makeText(context, "暂无价格发布！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	public void history_back(View view){
		this.finish();
	}
}
