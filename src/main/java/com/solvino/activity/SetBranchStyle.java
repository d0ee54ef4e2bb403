/*
 * Shows a paged, pull-to-refresh list of depots fetched from the server, each row holding a depot
 * name and a company name. The user's level and id from the "user" preferences decide which region
 * filter goes into every request. getInfo runs the request on a worker thread and posts numbered
 * messages to handler, which does all UI work on the main thread: it shows or hides the progress
 * dialog, binds or refreshes KaiChenAdapter, collapses the list header or footer and shows error
 * toasts. onLoadingMore advances currentPage before a pull-up request, and getInfo rolls it back
 * when that request brings nothing.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.KaiChenAdapter;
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

public class SetBranchStyle extends Activity implements OnRefreshListener{
	private String TAG = SetBranchStyle.class.getSimpleName();
	private SharedPreferences sp_user;
	private Context context = this;
	private String userlevel;
	private ProgressDialog progress;
	private RefreshListView lv_branch;
	/* 用于分页 */
	private int PAGE_SIZE;
	/**
	 * 1-based count of the pages currently held in data, so a pull-down refresh can reload all of
	 * them in one request.
	 */
	private int currentPage = 1;
	private String date = "";
	/* 用户的id 用于请求数据 */
	private String id;
	/**
	 * Stays null until the first successful load reaches message 2, which then calls bindAdapter.
	 */
	private KaiChenAdapter adapter;
	private List<Map<String, Object>> data;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_style);

		// init must come first, since getInfo reads userlevel, id, PAGE_SIZE and data from it.
		init();
		initSetting();
		initListener();
		// 修改状态栏颜色
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}
	
	private void init() {
		// 获取用户等级
		sp_user = getSharedPreferences("user", MODE_PRIVATE);
		userlevel = sp_user.getString("userlevel", "");
		PAGE_SIZE = 12;
		// 取用户的id 用于请求数据
		id = sp_user.getString("id", "");

		progress = new ProgressDialog.Builder(context).create();

		lv_branch = (RefreshListView) findViewById(R.id.lv_branch);
		data = new ArrayList<>();
	}
	
	private void initSetting() {
		// The first load shows the progress dialog and passes a pull state that is neither pullUp
		// nor pullDown, so it asks for page 1 with PAGE_SIZE rows.
		getInfo(true, "");
	}

	private void initListener() {
		lv_branch.setOnRefreshListener(this);
	}
	
	private void bindAdapter() {
		adapter = new KaiChenAdapter(context, data);
		lv_branch.setAdapter(adapter);
	}

	// 请求失败时回退页码并收起刷新视图
	private void endPullOnError(String pullState) {
		// Undoes the page step taken by onLoadingMore so the next pull-up asks for the same page
		// again; e.g. a failed load of page 3 leaves currentPage at 2.
		if (pullState.equals("pullUp")) {
			currentPage--;
			handler.sendEmptyMessage(3);
		} else if (pullState.equals("pullDown")) {
			handler.sendEmptyMessage(5);
		}
	}
	
	// 查询库点列表
	private void getInfo(final boolean flag, final String pullState) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (flag) {
					handler.sendEmptyMessage(1);
				}
				String result;
				List<NameValuePair> paramList = new ArrayList<>();
				// Levels 2, 3 and 4 filter by province, city and county id; any other level sends
				// no region filter.
				if (userlevel.equals("2")) {
					paramList.add(new BasicNameValuePair("provinceids", id));
				} else if (userlevel.equals("3")) {
					paramList.add(new BasicNameValuePair("cityids", id));
				} else if (userlevel.equals("4")) {
					paramList.add(new BasicNameValuePair("countyids", id));
				}
				paramList.add(new BasicNameValuePair("ifkaichen", "0"));
				// Pull-down clears data and asks for page 1 with enough rows for every page loaded
				// so far: with currentPage 3 and PAGE_SIZE 12 it sends rows=36, so the list keeps
				// its length after a refresh.
				if (pullState.equals("pullDown")) {
					data = new ArrayList<>();
					paramList.add(new BasicNameValuePair("page", "1"));
					paramList.add(new BasicNameValuePair("rows", String.valueOf(currentPage * PAGE_SIZE)));
				} else {
					paramList.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
					paramList.add(new BasicNameValuePair("rows", String.valueOf(PAGE_SIZE)));
				}
				GetServeInfo gsi = new GetServeInfo(context);
				String url = "/grainplat/handleSaving_findgraindepotIfKaiChen";
				result = gsi.getDataFromServer(url, paramList);
				// The server helper reports failure through the sentinel strings "timeout" and
				// "noMore", so these are checked before any parsing.
				if (result.equals("timeout")) {
					endPullOnError(pullState);
					handler.sendEmptyMessage(101);
					return;
				}
				if (result.equals("noMore")) {
					// An empty next page is rolled back and the footer collapsed; on the first
					// load only the dialog is closed and the toast shown.
					if (pullState.equals("pullUp")) {
						currentPage--;

						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(3);
						handler.sendEmptyMessage(102);// 滚过底部

					} else if (pullState.equals("pullDown")) {
						// data was already cleared above, so message 2 here shows an empty list.
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(102);
					}
					return;
				}
				try {
					JsonBean jsonBean = new Gson().fromJson(result, JsonBean.class);
					// Rows are appended to a copy and data is replaced in a single assignment, so
					// the list last given to the adapter is not changed while the loop runs; on
					// pull-down the copy starts empty.
					List<Map<String, Object>> newData = new ArrayList<>(data);
					for (Rows row : jsonBean.getRows()) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("kdmc", row.getKdmc());
						map.put("companyname", row.getCompanyname()); // 企业名称
						newData.add(map);
					}
					data = newData;
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(2);
					if (pullState.equals("pullUp")) {
						handler.sendEmptyMessage(3);
					} else if (pullState.equals("pullDown")) {
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
					endPullOnError(pullState);
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(103);// 数据解析异常
				}

			}
		}).start();
	}
	
	/**
	 * Created on the main thread, so messages posted from the worker thread are handled there.
	 */
	Handler handler = new Handler() {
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
				// The first successful load creates and binds the adapter; later loads hand the
				// existing adapter the new list.
				if (adapter != null) {
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				} else {
					bindAdapter();
				}
				break;
			case 3: // 上拉加载完成
				lv_branch.hideFooterView();
				break;
			case 5: // 下拉刷新完成
				lv_branch.hideHeaderView();
				break;
			case 101:
				progress.dismiss();
				Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 102:
				Toast.makeText(context, "暂无更多信息！", Toast.LENGTH_SHORT).show();
				break;
			case 103:
				Toast.makeText(context, "数据解析异常！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDownPullRefresh() {
		getInfo(false, "pullDown");

	}

	@Override
	public void onLoadingMore() {
		// Fewer rows than one page means nothing further exists, so the footer is collapsed
		// without a request; e.g. 7 rows stops here, while 12 or more asks for page currentPage +
		// 1.
		if (data.size() < PAGE_SIZE) {
			lv_branch.hideFooterView();
		} else {
			currentPage++;
			getInfo(false, "pullUp");
		}
	}

	/**
	 * 返回函数
	 */
	public void history_back(View view) {
		finish();
	}

}
