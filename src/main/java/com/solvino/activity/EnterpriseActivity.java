/*
 * Shows a paged list of companies for the category named by the "btmc" intent extra, with
 * pull-down refresh, pull-up paging and a name search. Each load runs getInfo on a worker thread
 * that builds request parameters, calls the company page endpoint, turns each returned row into a
 * map of display strings and posts a numbered message to handler, which updates the progress
 * dialog, list and adapter on the UI thread. The fields data, currentPage, data2, oldPage and flag
 * are shared between those threads; data2 and oldPage keep the non-search list so clearing the
 * search text can restore it.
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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.EnterpriseAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.listener.OnRefreshListener;
import com.solvino.util.GetServeInfo;
import com.solvino.util.UserManagerUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import qiu.niorgai.StatusBarCompat;

/**
 * Registers itself as the list's refresh listener, so onDownPullRefresh and onLoadingMore start
 * the paging requests.
 */
public class EnterpriseActivity extends Activity implements OnRefreshListener{
	private String TAG = "EnterpriseActivity";
	private Context context = EnterpriseActivity.this;
	private RefreshListView lv;
	private EnterpriseAdapter adapter;
	private ProgressDialog progress;

	private SharedPreferences sp_user;
	private String btmc;

	private TextView tv_btmc;
	private TextView tv_bottom;
	private SearchView sv_search;
	
	private ArrayList<Rows> comInfos;
    /**
     * Rows loaded so far; it is replaced as a whole rather than changed in place.
     */
    private List<Map<String,Object>> data;
    /**
     * Snapshot of the non-search rows, taken by message 7.
     */
    private List<Map<String,Object>> data2 = new ArrayList<>();
    private int PAGE_SIZE;
    /**
     * One-based number of pages loaded; a pull-up raises it before the request and lowers it again
     * on timeout or when no more rows come back.
     */
    private int currentPage = 1;
    private int oldPage = 1;
    /**
     * True while the list is not showing search results; message 8 clears it, and clearing the
     * search text sets it again.
     */
    private boolean flag = true;
    private String queryText = "";
    /**
     * Raised by each getInfo call so a worker can tell whether its reply is still the newest.
     */
    private volatile int infoQuerySeq;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise);
		init();
		initSetting();
		initListener();
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));//设置背景颜色
	}

	private void init() {
		progress = new ProgressDialog.Builder(this).create();
		// Rows asked for per page.
		PAGE_SIZE = 12;
		sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
		tv_btmc = (TextView) findViewById(R.id.tv_btmc);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		lv = (RefreshListView) findViewById(R.id.list_enterprise);
		sv_search = (SearchView) findViewById(R.id.sv_search);
		btmc = getIntent().getStringExtra("btmc");
		data = new ArrayList<>();
	}

	private void initSetting() {
		tv_btmc.setText(this.btmc);
		tv_bottom.setText(getResources().getString(R.string.bottom));
		bindAdapter();
		getInfo(true,"",queryText);
	}

	private void initListener() {
		lv.setOnRefreshListener(EnterpriseActivity.this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The reported position is lowered by one before it is compared with the adapter's
				// open-menu index; tapping the row whose menu is open closes it with -1, any other
				// row opens its own menu.
				int mposition = position - 1;
				Log.d(TAG, "position:" + mposition);
				if(adapter.getShowItemMenu() == mposition){
					adapter.setShowItemMenu(-1);
				}else{
					adapter.setShowItemMenu(mposition);
				}
				adapter.notifyDataSetChanged();
			}
		});

		sv_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			//点击搜索时触发
			@Override
			public boolean onQueryTextSubmit(String s) {
				sv_search.clearFocus();
				queryText = s;
				Log.d(TAG,"queryText:"+queryText);
				getInfo(true,"search",queryText);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// When the text becomes empty while search results are shown, the saved list and
				// page are restored and the adapter is rebound through message 9; returning false
				// leaves the SearchView's default handling in place.
				if(newText == null || (newText.equals("") && !flag)){
					flag = true;
					currentPage = oldPage;
					data = new ArrayList<>();
					data = data2;
					queryText = "";
					handler.sendEmptyMessage(9);
				}
				return false;
			}
		});
	}

	private void getInfo(final boolean isFirst,final String pullState,final String companyname) {
		// Taken on the calling thread before the worker starts, so a later call always gets a
		// higher number.
		final int seq = ++infoQuerySeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(isFirst){
					handler.sendEmptyMessage(1);
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UserManagerUtil userManagerUtil = new UserManagerUtil(context);
				userManagerUtil.addCityids(params);
				params.add(new BasicNameValuePair("isccpc", "1"));
				params.add(new BasicNameValuePair("companyname", companyname));
				// Pull-down reloads everything shown in one request: with currentPage 3 it asks
				// for page 1 with 3 * 12 = 36 rows, starting from an empty list.
				if(pullState.equals("pullDown")){
					data = new ArrayList<Map<String,Object>>();
					params.add(new BasicNameValuePair("page", String.valueOf(1)));
					params.add(new BasicNameValuePair("Rows", String.valueOf(currentPage * PAGE_SIZE)));
				}else if(!pullState.equals("search")){
					params.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
					params.add(new BasicNameValuePair("Rows", String.valueOf(PAGE_SIZE)));
				}else{
					// A search restarts at page 1 with 12 rows, and message 8 marks the list as
					// showing search results.
					data = new ArrayList<Map<String,Object>>();
					currentPage = 1;
					params.add(new BasicNameValuePair("page", String.valueOf(1)));
					params.add(new BasicNameValuePair("Rows", String.valueOf(currentPage * PAGE_SIZE)));
					handler.sendEmptyMessage(8);
				}
				// The title picks a comptypeids filter; the first title adds none, the last match
				// is by suffix, and any other title ends the worker without a request or message.
				if(btmc.equals("企业信息")){

				}else if(btmc.equals("仓储企业")){
					params.add(new BasicNameValuePair("comptypeids", "1"));
				}else if(btmc.equals("加工企业")){
					params.add(new BasicNameValuePair("comptypeids", "2"));
				}else if(btmc.equals("批发企业")){
					params.add(new BasicNameValuePair("comptypeids", "3"));
				}else if(btmc.equals("零售企业")){
					params.add(new BasicNameValuePair("comptypeids", "4"));
				}else if(btmc.equals("物流公司")){
					params.add(new BasicNameValuePair("comptypeids", "6"));
				}else if(btmc.equals("地区粮食局")){
					params.add(new BasicNameValuePair("comptypeids", "7"));
				}else if(btmc.equals("特殊")){
					params.add(new BasicNameValuePair("comptypeids", "8"));
				}else if(btmc.endsWith("其他")){
					params.add(new BasicNameValuePair("comptypeids", "99"));
				}else{
					return ;
				}
				GetServeInfo getServeInfo = new GetServeInfo(context);
				String result = getServeInfo.getDataFromServer("/grainplat/company_findPageCompany",
						params);
				// On timeout nothing is parsed; message 2 carries pullState so the handler closes
				// only the matching header or footer.
				if (result.equals("timeout")) {
					if(pullState.equals("pullUp")){
						currentPage--;
					}
					handler.obtainMessage(2, pullState).sendToTarget();
					return;
				}
				if(result.equals("noMore")){
					// A pull-up undoes the increment made in onLoadingMore so the same page is asked
					// again next time.
					if(pullState.equals("pullUp")){
						currentPage--;
					}
					handler.obtainMessage(4, pullState).sendToTarget();
				}else{
					Gson gson = new Gson();
					JsonBean gfData = gson.fromJson(result,JsonBean.class);
					comInfos = gfData.getRows();
					DecimalFormat decimalFormat2 = new DecimalFormat("0.##");
					// A reply is dropped once a newer list request has been sent.
					if(seq != infoQuerySeq){
						return;
					}
					// Rows go into a copy that replaces data; the list the adapter shows changes
					// only on the UI thread through setData.
					List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>(data);
					for (Rows companyInfo2 : comInfos) {
						Map<String,Object> databean = new HashMap<>();
						databean.put("one",companyInfo2.getCompanyname());
						// A missing nature, or the literal text "null", leaves the label with an
						// empty value.
						if(companyInfo2.getCompnaturename() == null||companyInfo2.getCompnaturename().equals("null")){
							databean.put("two","企业性质："+ "");
						}else{
							databean.put("two","企业性质："+ companyInfo2.getCompnaturename());
						}
						databean.put("thr","企业类型：" + companyInfo2.getComptypename());
						// The pattern "0.##" keeps at most two decimals and drops trailing zeros,
						// so 1000.0 shows as "1000" and 12.345 as "12.35".
						databean.put("fou","仓房总仓容："+decimalFormat2.format(companyInfo2.getCfzcr())+"吨");
						databean.put("fiv","油罐总罐容："+decimalFormat2.format(companyInfo2.getYgzcr())+"吨");
						databean.put("companyid",companyInfo2.getCompanyid());
						rows.add(databean);
					}
					data = rows;
					// Outside search mode every reply is saved by message 7, which is queued
					// before the message that shows it.
					if(flag){
						handler.sendEmptyMessage(7);
					}
					if(pullState.equals("search")){
						handler.sendEmptyMessage(6);
						return;
					}else if(isFirst){
						handler.sendEmptyMessage(0);
						return;
					} else if (pullState.equals("pullUp")) {
						handler.sendEmptyMessage(3);
						return;
					} else if (pullState.equals("pullDown")) {
						handler.sendEmptyMessage(5);
						return;
					}
				}
			}
		}).start();
	}

	private void bindAdapter() {
		// The adapter receives the current data list; messages 0 and 9 call this again to show a
		// list that replaced data.
		adapter = new EnterpriseAdapter(data, context, "企业信息");
		lv.setAdapter(adapter);
	}

	// 返回上一级
	public void history_back(View v) {
		finish();
	}

	@Override
	public void onDownPullRefresh() {
		getInfo(false,"pullDown",queryText);
	}

	@Override
	public void onLoadingMore() {
		// Fewer rows than one page means there is no next page: with 7 rows the footer is hidden,
		// with 12 page 2 is requested.
		if(data.size() < PAGE_SIZE){
			lv.hideFooterView();
		}else{
			currentPage++;
			getInfo(false,"pullUp",queryText);
		}
	}

	/**
	 * Created on the UI thread, so every message posted by the worker is handled there and may
	 * touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 0) {// 关闭网络请求进度
				progress.dismiss();
				bindAdapter();
			} else if (msg.what == 1) {// 弹出网络请求进度
				progress.show();
			} else if (msg.what == 2) {
				progress.dismiss();
				if("pullUp".equals(msg.obj)){
					lv.hideFooterView();
				}else if("pullDown".equals(msg.obj)){
					lv.hideHeaderView();
				}
				Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 3){
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				lv.hideFooterView();
			}else if(msg.what == 4){
				progress.dismiss();
				// After a pull-down or search with no rows, data is the empty list made earlier,
				// so the list is cleared; after a pull-up it keeps the rows shown.
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				if("pullDown".equals(msg.obj)){
					lv.hideHeaderView();
				}
				lv.hideFooterView();
				Toast.makeText(context, "暂无更多信息！", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 5){
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				lv.hideHeaderView();
			}else if(msg.what == 6){
				progress.dismiss();
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			}else if(msg.what == 7){
				// Saves the rows and page reached so a cleared search can return to them.
				data2 = data;
				oldPage = currentPage;
			}else if(msg.what == 8){
				flag = false;
			}else if(msg.what == 9){
				// Shows the restored non-search list.
				bindAdapter();
			}
		};
	};
}
