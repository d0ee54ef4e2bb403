/*
 * Shows a paged, pull-to-refresh list of depots for the company in the "companyid" extra. getInfo
 * builds page parameters from currentPage and PAGE_SIZE on a worker thread, maps each row to "one"
 * (name) and "two" (address line), swaps the result into data, and posts a code telling the
 * handler to bind a new adapter (first load), show appended rows (pull-up) or show replaced rows
 * (pull-down). A failed pull-up rolls currentPage back so the next attempt asks for the same page.
 * Tapping an item toggles which row the adapter shows its menu for.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.ReservoirRegionAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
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

import qiu.niorgai.StatusBarCompat;

public class ReservoirRegionActivity extends Activity implements OnRefreshListener{

	private TextView tv_btmc,tv_bottom;
	private SharedPreferences sp_user;
	private String TAG="ReservoirRegionActivity";
	private RefreshListView lv;
	private ReservoirRegionAdapter adapter;
	private ProgressDialog progress;
	private Context context=this;
	private List<Map<String,Object>>data;
	/**
	 * 1-based count of pages loaded; raised before a pull-up request and lowered again if that
	 * request fails.
	 */
	private int currentPage=1;
	private int PAGE_SIZE;
	private ArrayList<Rows>infos;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservoir);
		init();
		initSetting();
		initListener();
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}
	private void init(){
		progress=new ProgressDialog.Builder(this).create();
		// Read from an integer resource; it is both the page size sent to the server and the
		// threshold in onLoadingMore.
		PAGE_SIZE=getResources().getInteger(R.integer.PAGE_SIZE);
		tv_btmc=(TextView)findViewById(R.id.tv_btmc);
		lv=(RefreshListView)findViewById(R.id.list_enterprise);
		sp_user=getSharedPreferences("user_info",Activity.MODE_PRIVATE);
		tv_bottom=(TextView)findViewById(R.id.tv_bottom);
		data=new ArrayList<Map<String,Object>>();
	}
	private void initSetting() {
		tv_btmc.setText(getIntent().getStringExtra("btmc"));
		tv_bottom.setText(getResources().getString(R.string.bottom));
		getInfo(true, "");
	}
	private void initListener() {
		lv.setOnRefreshListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
				// The list position is shifted down by one before use as a row index. Tapping the
				// row whose menu is open stores -1 and closes it; tapping any other row moves the
				// menu there.
				int position1=position-1;
				Log.d("position",""+position1);
				if (adapter.getShowItemMenu() == position1) {
					adapter.setShowItemMenu(-1);
				} else {
					adapter.setShowItemMenu(position1);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * The first load passes isFirst true and an empty pullState, so it shows the progress dialog,
	 * uses the plain page parameters and ends with code 0.
	 */
	private void getInfo(final boolean isFirst,final String pullState) {
		new Thread(new Runnable() {		
			@Override
			public void run() {
				if(isFirst){
					handler.sendEmptyMessage(1);
				}
				List<NameValuePair>params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("graindepot.companyid", getIntent().getStringExtra("companyid")));
				// Refetches everything loaded so far in one request. For example, currentPage 3
				// with PAGE_SIZE 10 asks for page 1 with 30 rows. The reply replaces data rather
				// than being appended, so the rows are not shown twice.
				if(pullState.equals("pullDown")){
					params.add(new BasicNameValuePair("page", "1"));
					params.add(new BasicNameValuePair("Rows", String.valueOf(currentPage*PAGE_SIZE)));
				}
				else{
					params.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
					params.add(new BasicNameValuePair("Rows", String.valueOf(PAGE_SIZE)));
				}
				String result=new GetServeInfo(context).getDataFromServer("/grainplat/graindepot_findGraindepotByCompanyId",params);
				if(result.equals("timeout")){
					// Undoes the increment made in onLoadingMore so a retry asks for the same
					// page.
					if(pullState.equals("pullUp")){
						currentPage--;
					}
					// pullState rides in msg.obj so the handler knows whether to hide the footer
					// or the header.
					handler.obtainMessage(2, pullState).sendToTarget();
				}
				else if(result.equals("noMore")){
					if(pullState.equals("pullUp")){
						currentPage--;
					}
					handler.obtainMessage(4, pullState).sendToTarget();
				}
				else{
					Gson gson=new Gson();
					infos=gson.fromJson(result, JsonBean.class).getRows();
					// A pull-up copies the current rows and appends; a pull-down starts empty.
					// data is then replaced in one assignment rather than changed in place, so the
					// list the adapter holds is never modified from this thread.
					List<Map<String,Object>>rows=pullState.equals("pullDown")?new ArrayList<Map<String,Object>>():new ArrayList<Map<String,Object>>(data);
					for(Rows info: infos){
						Map<String,Object>map=new HashMap<String,Object>();
						map.put("one", info.getKdmc());
						map.put("two", "详细地址："+info.getXxdz());
						rows.add(map);
					}	
					data=rows;
					if(isFirst){
						handler.sendEmptyMessage(0);
					}
					else if(pullState.equals("pullUp")){
						handler.sendEmptyMessage(3);
					}
					else if(pullState.equals("pullDown")){
						handler.sendEmptyMessage(5);
					}
				}
			}
		}).start();
	}
	/**
	 * Codes: 0 binds the first load, 1 shows progress, 2 is a timeout, 3 finishes a pull-up, 4
	 * means no more rows, 5 finishes a pull-down.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if(progress.isShowing()){
					progress.dismiss();
				}
				bindAdapter();
			}
			else if(msg.what==1){
				progress.show();
			}
			else if(msg.what==2){
				progress.dismiss();
				if("pullUp".equals(msg.obj)){
					lv.hideFooterView();
				}
				else if("pullDown".equals(msg.obj)){
					lv.hideHeaderView();
				}
				Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==3){
				// The adapter exists only after code 0 has bound it, so codes 3 and 5 rely on the
				// first load having finished.
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				lv.hideFooterView();
			}
			else if(msg.what==4){
				progress.dismiss();
				if("pullDown".equals(msg.obj)){
					lv.hideHeaderView();
				}
				else{
					lv.hideFooterView();
				}
				Toast.makeText(context, "暂无更多信息！", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==5){
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				lv.hideHeaderView();
			}
		};
	};
	private void bindAdapter(){
		adapter=new ReservoirRegionAdapter(data, this);
		lv.setAdapter(adapter);
	}
	@Override
	public void onDownPullRefresh() {
		getInfo(false,"pullDown");
	}
	@Override
	public void onLoadingMore() {
		// A first page shorter than PAGE_SIZE means nothing more exists. For example, with
		// PAGE_SIZE 10 and 7 rows only the footer is hidden; with 10 rows currentPage goes from 1
		// to 2 and page 2 is requested.
		if(data.size()<PAGE_SIZE){
			lv.hideFooterView();
		}
		else{
			currentPage++;
			getInfo(false,"pullUp");
		}
	}
	public void history_back(View view){
		this.finish();
	}
}
