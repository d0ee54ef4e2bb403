/*
 * Shows news items for the category named by the "title" extra in a pull-to-refresh list that
 * loads pages from the server. Each onResume resets the list to page 1 and reloads it. For the
 * "质价标准" title, a category request first finds the matching newscate code, and code 6 then starts
 * the first page load. Worker threads never touch views: they post numbered codes, and the handler
 * appends to, replaces or rebinds the shared data list on the main thread. currentPage is raised
 * before a pull-up load and lowered again when that page is empty or fails. This keeps it equal to
 * the number of pages actually shown.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.MessageAdapter;
import com.solvino.application.ExitApplication;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.listener.OnRefreshListener;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.util.GetServeInfo;
import com.solvino.util.UserManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 消息界面
 */
public class MessageActivity extends Activity implements
		OnRefreshListener {
	private RefreshListView lv;
	private MessageAdapter adapter;
	/**
	 * Displayed rows, keyed "one".."six" plus "viewcounts" and "newsid". The first load and
	 * pull-up append to it, and pull-down replaces it.
	 */
	private List<Map<String, Object>> data;
	private String title;
	private TextView tv_title;
	private Context context;
	private SharedPreferences sp_serve;
	private SharedPreferences sp_user;
	private String TAG = "MessageActivity";

	private String newscate;
	private int PAGE_SIZE;
	/**
	 * The highest page number loaded so far. The pull-down request size is derived from it.
	 */
	private int currentPage = 1;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);

		ExitApplication.getInstance().addActivity(this);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not once, so returning to the screen clears the list, sets page 1
		// and fetches again.
		init();
		initSetting();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		progressDialog = new ProgressDialog.Builder(this).create();
		context = this;
		sp_serve = getSharedPreferences("server", MODE_PRIVATE);
		sp_user = getSharedPreferences("user", MODE_PRIVATE);
		title = getIntent().getStringExtra("title");
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv = (RefreshListView) findViewById(R.id.lv_refresh);
		data = new ArrayList<Map<String, Object>>();
		currentPage = 1;
		PAGE_SIZE = getResources().getInteger(R.integer.PAGE_SIZE);
	}

	/**
	 * 初始化设置
	 */
	private void initSetting() {
		tv_title.setText(title);
		// Only this title needs a category code. Other titles load without a newscate parameter.
		if (title.equals("质价标准")) {
			getNewsCate();
		} else {
			getInfo(true, "");
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		lv.setOnRefreshListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 列表头部占一个位置
				int p = position - 1;
				try {
					// Marks the item as read on the server. Both callbacks are empty, so the
					// detail screen opens without waiting for or checking the reply.
					DBManager.readNumber(
							sp_user.getString("sessionid", ""), data.get(p).get("newsid") + "",
							new retrofit2.Callback<ResponseBody>() {
								@Override
								public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

								}

								@Override
								public void onFailure(Call<ResponseBody> call, Throwable t) {

								}
							});
					Intent intent = new Intent(context, ContentActivity.class);
					intent.putExtra("title", (String) data.get(p).get("two"));
					intent.putExtra("content", (String) data.get(p).get("six"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取新闻大类别编码
	 */
	public void getNewsCate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Code 10 shows the progress dialog. Every exit path of this thread posts 11 to
				// close it.
				handler.sendEmptyMessage(10);
				List<NameValuePair> list = new ArrayList<>();
				UserManagerUtil userManagerUtil = new UserManagerUtil(context);
				list.add(new BasicNameValuePair("provinceids", "10"));
				userManagerUtil.addCityids(list);
				String result = new GetServeInfo(context).getDataFromServer(
						"/grainplat/news_findNewsCate", null);

				if (result.equals("timeout")) {
					handler.sendEmptyMessage(11);
					handler.sendEmptyMessage(2);
					return;
				} else if (result.equals("noMore")) {
					handler.sendEmptyMessage(11);
					return;
				} else {
					try {
						Gson gson = new Gson();
						JsonBean jsonBean = gson.fromJson(result,
								JsonBean.class);
						List<Rows> rows = jsonBean.getRows();
						// The first category whose text equals the title wins. If none matches,
						// newscate stays null.
						for (Rows r : rows) {
							if (r.getNewscatestr().equals(title)) {
								newscate = r.getNewscate();
								break;
							}
						}
						Log.d("----->>>", "newscate:" + newscate);
						// Code 6 starts the first page load from the handler on the main thread.
						// The load itself then runs on a new thread.
						handler.sendEmptyMessage(6);
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, "获取新闻大类编号错误！");
						handler.sendEmptyMessage(11);
					}
				}
			}
		}).start();
	}

	/**
	 * 解析信息
	 */
	public void getInfo(final boolean isFirst, final String pullState) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<>();
				UserManagerUtil userManagerUtil = new UserManagerUtil(context);
				list.add(new BasicNameValuePair("provinceids", "10"));
				userManagerUtil.addCityids(list);
				list.add(new BasicNameValuePair("item.spflag", "1"));
				list.add(new BasicNameValuePair("item.noticestatus", "1"));
				if (title.equals("质价标准")) {
					list.add(new BasicNameValuePair("newscate", newscate));
				}

				// Pull-down refetches everything shown in one request. For example, with
				// currentPage 3 and PAGE_SIZE 10 it sends page=1 and Rows=30. Other states ask for
				// page currentPage with PAGE_SIZE rows.
				if (pullState.equals("pullDown")) {
					list.add(new BasicNameValuePair("page", "1"));
					list.add(new BasicNameValuePair("Rows", currentPage
							* PAGE_SIZE + ""));
				} else {
					list.add(new BasicNameValuePair("page", currentPage + ""));
					list.add(new BasicNameValuePair("Rows", PAGE_SIZE + ""));
				}

				// This local variable shadows the data field and holds the raw response text.
				String data = new GetServeInfo(context).getDataFromServer(
						"/grainplat/news_findNewsforSL", list);

				if (data.equals("timeout")) {
					handler.sendEmptyMessage(11);
					handler.sendEmptyMessage(2);
					// Hides whichever header or footer spinner the pull started and, for pull-up,
					// rolls back currentPage.
					sendLoadFailed(pullState);
				} else if (data.equals("noMore")) {
					if (pullState.equals("pullUp")) {
						// Undoes the increment made in onLoadingMore, so the next pull-up asks for
						// the same page again.
						currentPage--;
					}
					handler.sendEmptyMessage(11);
					handler.sendEmptyMessage(4);
					return;
				} else {
					try {
						Gson gson = new Gson();
						JsonBean jsonBean = gson
								.fromJson(data, JsonBean.class);

						List<Rows> list1 = jsonBean.getRows();
						final List<Map<String, Object>> rowsData = new ArrayList<>();

						for (Rows rows : list1) {
							Map<String, Object> map = new HashMap<>();
							// The image URL is built from the ip and port stored in the "server"
							// preferences, with resource defaults, plus the item's icon path.
							map.put("one", "http://" + sp_serve.getString("ip", getResources().getString(R.string.ip)) + ":"
									+ sp_serve.getString("port", context.getResources().getString(R.string.port))
									+ "/grainplat/" + rows.getSubjecticon());
							Log.d(TAG,map.get("one")+"");
							map.put("two", rows.getSubject());
							map.put("thr", rows.getIsup());
							map.put("fou", rows.getUptimestr());
							map.put("fiv", rows.getTypename());
							map.put("six", rows.getContent());
							map.put("viewcounts", rows.getViewcounts());
							map.put("newsid", rows.getNewsid());
							rowsData.add(map);
							Log.e("------------->>>>", "run: " + rows.getUptimestr() );
						}
						// First load posts code 0 (append and bind a new adapter), pull-up posts 3
						// (append), and pull-down posts 5 (replace).
						if (isFirst) {
							handler.sendEmptyMessage(11);
							handler.obtainMessage(0, rowsData).sendToTarget();
						} else if (pullState.equals("pullUp")) {
							handler.obtainMessage(3, rowsData).sendToTarget();
						} else if (pullState.equals("pullDown")) {
							handler.obtainMessage(5, rowsData).sendToTarget();
						}
					} catch (Exception e) {
						// A parse or mapping failure closes the dialog, shows an error toast and
						// resets the pull state as on timeout.
						e.printStackTrace();
						handler.sendEmptyMessage(11);
						handler.sendEmptyMessage(9);
						sendLoadFailed(pullState);
						Log.d(TAG, "请求数据出错!");
					}
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// onResume has just emptied data, so appending here leaves exactly page 1.
				data.addAll((List<Map<String, Object>>) msg.obj);
				bindAdapter();
			} else if (msg.what == 2) {
				Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 3) {
				data.addAll((List<Map<String, Object>>) msg.obj);
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				lv.hideFooterView();
			} else if (msg.what == 4) {
				lv.hideFooterView();
				Toast.makeText(context, "暂无更多信息！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5) {
				// The field now points at a new list, so the adapter must be given this reference
				// through setData.
				data = (List<Map<String, Object>>) msg.obj;
				if (adapter == null) {
					bindAdapter();
				} else {
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
				lv.hideHeaderView();
			} else if (msg.what == 6) {
				getInfo(true, "");
			} else if (msg.what == 7) {
				lv.hideHeaderView();
			} else if (msg.what == 8) {
				// Rollback for a failed pull-up, matching the noMore path.
				currentPage--;
				lv.hideFooterView();
			} else if (msg.what == 9) {
				Toast.makeText(context, "请求数据出错！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 10) {
				progressDialog.show();
			} else if (msg.what == 11) {
				progressDialog.dismiss();
			}
		};
	};

	/**
	 * 绑定适配器
	 */
	private void bindAdapter() {
		adapter = new MessageAdapter(data, context);
		lv.setAdapter(adapter);
	}

	/**
	 * The first load passes an empty pullState, which matches neither branch, so nothing is
	 * posted.
	 */
	private void sendLoadFailed(String pullState) {
		if (pullState.equals("pullUp")) {
			handler.sendEmptyMessage(8);
		} else if (pullState.equals("pullDown")) {
			handler.sendEmptyMessage(7);
		}
	}

	@Override
	public void onDownPullRefresh() {
		getInfo(false, "pullDown");
	}

	@Override
	public void onLoadingMore() {
		// Fewer than PAGE_SIZE rows means the last page is already shown. For example, with 7 rows
		// and a size of 10, no request is made. With exactly 20, currentPage becomes 3 and page 3
		// is requested.
		if (data.size() < PAGE_SIZE) {
			lv.hideFooterView();
		} else {
			currentPage++;
			getInfo(false, "pullUp");
		}
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void history_back(View v) {
		this.finish();
	}
}
