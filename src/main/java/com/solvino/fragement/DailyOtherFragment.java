/*
 * Shows a paged, pull-to-refresh list of daily records loaded from the server, and opens a detail
 * dialog for a tapped record with spreadsheet export and, for some records, an edit screen.
 * getInfo runs each request on a new thread. It builds parameters from the static user level, the
 * stored filter and the paging state, then posts numbered messages to handler, which drives the
 * progress dialog, the adapter, the list header and footer, and toasts. newInstace must set the
 * static user level before the first load. setExtrParams must supply the filter before any load
 * with isQuery true. The edit screen is started through the hosting DailyOtherActivity with
 * request code 2.
 */
package com.solvino.fragement;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.activity.DailyEditHighActivity;
import com.solvino.activity.DailyOtherActivity;
import com.solvino.adapter.DailyOtherAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.DailyOtherDialog;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.custom.TextViewDialog;
import com.solvino.listener.OnRefreshListener;
import com.solvino.util.ExcelUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.Utils;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DailyOtherFragment extends Fragment implements OnRefreshListener{
	/**
	 * Shared by every instance. newInstace sets it, onCreateView falls back to getActivity when it
	 * is null, and onDestroy clears it; handler ignores all messages while it is null.
	 */
	private static Context mContext;
	/**
	 * Level "2", "3" or "4" picks the id parameter and sourceflag in getInfo; the adapter also
	 * receives it.
	 */
	private static String mUserlevel;
	private View view;
	private RefreshListView lv_daily;
	/**
	 * One map per server row with keys "date", "spflag" and "list"; the adapter and the click
	 * handler both index into it.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Replaced by the tapped row's "list" on each click; only its first element is ever read.
	 */
	private List<Map<String, Object>> userData;
	private DailyOtherAdapter adapter;
	/**
	 * Becomes true once a load runs with isQuery true; pull-down and load-more pass it on, so they
	 * keep sending the filter.
	 */
	private boolean mIsFiltrate = false;
	private SharedPreferences sp_user;
	/**
	 * One-based page counter. Load-more raises it before the request, and a timeout, parse failure
	 * or "noMore" on a pull-up lowers it again. Pull-down asks for page 1 with
	 * currentPage*PAGE_SIZE rows, so after three pages it requests 36 rows in one go.
	 */
	private int currentPage = 1;
	/**
	 * Derived from the level in getInfo: "2" gives "3", "3" gives "2", "4" gives "1".
	 */
	private String sourceflag = "";
	/**
	 * Audit-state code sent as shangjispflag; when mState matches none of the known labels it
	 * keeps its previous value.
	 */
	private String spflag = "";
	/**
	 * Filter label; getInfo calls equals on it for levels other than "2" when isQuery is true, so
	 * it must be set by then.
	 */
	private String mState;
	private String mStartTime;
	private String mEndTime;
	
	private ProgressDialog progress;

	private int PAGE_SIZE;
	
	/**
	 * Stores the context and level in statics, so the last call decides them for every instance.
	 */
	public static DailyOtherFragment newInstace(Context context,
			String userLevel) {
		mContext = context;
		mUserlevel = userLevel;
		return new DailyOtherFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_other, null);
		// init must run before initSetting, because getInfo's messages use progress and data,
		// which init creates.
		init();
		initSetting();
		initListener();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only clears the shared context when it still points at this fragment's activity, so a
		// newer instance's context survives.
		if (mContext == getActivity()) {
			mContext = null;
		}
	}
	
	private void init() {
		sp_user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		progress = new ProgressDialog.Builder(mContext).create();
		lv_daily = (RefreshListView) view.findViewById(R.id.lv_daily);
		data = new ArrayList<Map<String, Object>>();
		userData = new ArrayList<Map<String,Object>>();
		// Rows per page; also the threshold below which load-more makes no request.
		PAGE_SIZE = 12;
	}
	
	private void initSetting() {
		// First load shows the progress dialog and has no pull state, so it requests page
		// currentPage with PAGE_SIZE rows.
		getInfo(true, "",mIsFiltrate);
	}
	
	private void initListener() {
		lv_daily.setOnRefreshListener(this);
		lv_daily.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted down by one before indexing data, so list position
				// 1 opens data index 0.
				showDailyDialog(position-1);
			}
		});
	}
	
	private void showDailyDialog(final int position){
		// The first element of this list must exist, because every field below reads index 0.
		userData = (List<Map<String, Object>>) data.get(position).get("list");
		// Final so the export listener can read it after this method returns.
		final Map<String,String> excelHighMap = new HashMap<String,String>();
		DailyOtherDialog.Builder builder = new DailyOtherDialog.Builder(mContext, "");
		// Title is the area name directly followed by the day string; filterNullValue guards each
		// against null.
		builder.setTitle(Utils.filterNullValue(userData.get(0).get("areaname")).toString()+
				Utils.filterNullValue(userData.get(0).get("createtimedaystr")).toString());
		// Each figure group gets four lines from one record: total, the tongbiN basis value, and
		// the jing and xian counts, each after its string-resource prefix.
		builder.setAllNum(getResources().getString(R.string.total) + Utils.filterNullValue(userData.get(0).get("socialtotal")));
		builder.setAllAn(getResources().getString(R.string.basis)
				+ Utils.filterNullValue(userData.get(0).get("tongbi1")));
		builder.setAllJing(getResources().getString(R.string.total_jing) + Utils.filterNullValue(userData.get(0).get("socialgengdao")));
		builder.setAllXian(getResources().getString(R.string.total_xian) + Utils.filterNullValue(userData.get(0).get("socialshandao")));
		
		builder.setCountryNum((getResources().getString(R.string.total) + Utils.filterNullValue(userData.get(0).get("nationaltotal"))));
		builder.setCountryAn(getResources().getString(R.string.basis)
				+ Utils.filterNullValue(userData.get(0).get("tongbi2")));

		builder.setCountryJing((getResources().getString(R.string.total_jing) + Utils.filterNullValue(userData.get(0).get("nationalgengdao"))));
		
		builder.setCountryXian((getResources().getString(R.string.total_xian) + Utils.filterNullValue(userData.get(0).get("nationalshandao"))));
		
		builder.setLocalNum((getResources().getString(R.string.total) + Utils.filterNullValue(userData.get(0).get("dfgyqyshangpin"))));
		
		builder.setLocalAn(getResources().getString(R.string.basis)
				+ Utils.filterNullValue(userData.get(0).get("tongbi3")));

		builder.setLocalJing((getResources().getString(R.string.total_jing) + Utils.filterNullValue(userData.get(0).get("dfgyqygengdao"))));
		
		builder.setLocalXian((getResources().getString(R.string.total_xian) + Utils.filterNullValue(userData.get(0).get("dfgyqyshandao"))));
		
		builder.setOthNum((getResources().getString(R.string.total) + Utils.filterNullValue(userData.get(0).get("othersocial"))));
		
		builder.setOthAn(getResources().getString(R.string.basis)
				+ Utils.filterNullValue(userData.get(0).get("tongbi4")));

		builder.setOthJing((getResources().getString(R.string.total_jing) + Utils.filterNullValue(userData.get(0).get("ohtersocialgengdao"))));
		
		builder.setOthXian((getResources().getString(R.string.total_xian) + Utils.filterNullValue(userData.get(0).get("ohtersocialshandao"))));
		
		builder.setIsAppNum((getResources().getString(R.string.total) + Utils.filterNullValue(userData.get(0).get("isappothersocial"))));

		builder.setIsAppAn(getResources().getString(R.string.basis)
				+ Utils.filterNullValue(userData.get(0).get("tongbi5")));

		builder.setIsAppJing((getResources().getString(R.string.total_jing) + Utils.filterNullValue(userData.get(0).get("isappothersocialgd"))));
		
		builder.setIsAppXian((getResources().getString(R.string.total_xian) + Utils.filterNullValue(userData.get(0).get("isappothersocialsd"))));

		builder.setNoAppNum((getResources().getString(R.string.total) + Utils.filterNullValue(userData.get(0).get("notappothersocial"))));

		builder.setNoAppAn(getResources().getString(R.string.basis)
				+ Utils.filterNullValue(userData.get(0).get("tongbi6")));

		builder.setNoAppJing((getResources().getString(R.string.total_jing) + Utils.filterNullValue(userData.get(0).get("notappothersocialgd"))));
		
		builder.setNoAppXian((getResources().getString(R.string.total_xian) + Utils.filterNullValue(userData.get(0).get("notappothersocialsd"))));
		
		// The four price limits take separate prefixes and have no basis value.
		builder.setJingMin((getResources().getString(R.string.jing_min) + Utils.filterNullValue(userData.get(0).get("gengdaominprice"))));
		
		builder.setJingMax((getResources().getString(R.string.jing_max) + Utils.filterNullValue(userData.get(0).get("gengdaomaxprice"))));
		
		builder.setXianMin((getResources().getString(R.string.xian_min) + Utils.filterNullValue(userData.get(0).get("shandaominprice"))));
		
		builder.setXianMax((getResources().getString(R.string.xian_max) + Utils.filterNullValue(userData.get(0).get("shandaomaxprice"))));

		// These keys are what ExcelUtil.exportHigh receives; "name" and "date" also become the
		// file name shown by showExport.
		excelHighMap.put("name", Utils.filterNullValue(userData.get(0).get("areaname")).toString().toString());
		excelHighMap.put("date", Utils.filterNullValue(userData.get(0).get("createtimedaystr")).toString());
		excelHighMap.put("allnum", Utils.filterNullValue(userData.get(0).get("socialtotal")).toString());
		excelHighMap.put("alljing", Utils.filterNullValue(userData.get(0).get("socialgengdao")).toString());
		excelHighMap.put("allxian", Utils.filterNullValue(userData.get(0).get("socialshandao")).toString());
		excelHighMap.put("countrynum", Utils.filterNullValue(userData.get(0).get("nationaltotal")).toString());
		excelHighMap.put("countryjing", Utils.filterNullValue(userData.get(0).get("nationalgengdao")).toString());
		excelHighMap.put("countryxian", Utils.filterNullValue(userData.get(0).get("nationalshandao")).toString());
		excelHighMap.put("localnum", Utils.filterNullValue(userData.get(0).get("dfgyqyshangpin")).toString());
		excelHighMap.put("localjing", Utils.filterNullValue(userData.get(0).get("dfgyqygengdao")).toString());
		excelHighMap.put("localxian", Utils.filterNullValue(userData.get(0).get("dfgyqyshandao")).toString());
		excelHighMap.put("othernum", Utils.filterNullValue(userData.get(0).get("othersocial")).toString());
		excelHighMap.put("otherjing", Utils.filterNullValue(userData.get(0).get("ohtersocialgengdao")).toString());
		excelHighMap.put("otherxian", Utils.filterNullValue(userData.get(0).get("ohtersocialshandao")).toString());
		excelHighMap.put("isappnum", Utils.filterNullValue(userData.get(0).get("isappothersocial")).toString());
		excelHighMap.put("isappjing", Utils.filterNullValue(userData.get(0).get("isappothersocialgd")).toString());
		excelHighMap.put("isappxian", Utils.filterNullValue(userData.get(0).get("isappothersocialsd")).toString());
		// Logs only whether the no-app total is null.
		KLog.d(userData.get(0).get("notappothersocial")==null);
		excelHighMap.put("noappnum", Utils.filterNullValue(userData.get(0).get("notappothersocial")).toString());
		excelHighMap.put("noappjing", Utils.filterNullValue(userData.get(0).get("notappothersocialgd")).toString());
		excelHighMap.put("noappxian", Utils.filterNullValue(userData.get(0).get("notappothersocialsd")).toString());
		// Prices skip filterNullValue and go in as their own toString, or "" when missing.
		if (userData.get(0).get("gengdaominprice")!=null) {
			excelHighMap.put("jingmin", userData.get(0).get("gengdaominprice").toString());
		}else{
			excelHighMap.put("jingmin", "");
		}
		if (userData.get(0).get("gengdaomaxprice")!=null) {
			excelHighMap.put("jingmax", userData.get(0).get("gengdaomaxprice").toString());
		}else{
			excelHighMap.put("jingmax", "");
		}
		if (userData.get(0).get("shandaominprice")!=null) {
			excelHighMap.put("xianmin", userData.get(0).get("shandaominprice").toString());
		}else{
			excelHighMap.put("xianmin", "");
		}
		if (userData.get(0).get("shandaomaxprice")!=null) {
			excelHighMap.put("xianmax", userData.get(0).get("shandaomaxprice").toString());
		}else{
			excelHighMap.put("xianmax","");
		}
		// The dialog is dismissed and the success prompt shown only when exportHigh returns true;
		// otherwise the dialog stays open.
		builder.setExportButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExcelUtil excelUtil = new ExcelUtil();
				if(excelUtil.exportHigh(excelHighMap, mContext)){
					dialog.dismiss();
					showExport(excelHighMap.get("name").toString(), excelHighMap.get("date").toString());
					Toast.makeText(mContext, "导出成功，存于inspection文件夹下！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// A row without spflag gets only a close button. Any value other than "1" adds the edit
		// button, and "1" leaves the record read-only.
		if (data.get(position).get("spflag")!=null) {
			if (!data.get(position).get("spflag").equals("1")) {
				builder.setNegativeButton("编辑", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Count fields and prices fall back to "" when null; keyid is read with
						// toString directly, so it must be non-null here.
						Intent intent = new Intent(mContext, DailyEditHighActivity.class);
						// Extra keys must match what DailyEditHighActivity reads; the "county"
						// spelling here differs from the "country" keys used for export.
						intent.putExtra("allnum",valueOrEmpty(userData.get(0).get("socialtotal")));
						intent.putExtra("alljing",valueOrEmpty(userData.get(0).get("socialgengdao")));
						intent.putExtra("allxian",valueOrEmpty(userData.get(0).get("socialshandao")));
						intent.putExtra("countynum",valueOrEmpty(userData.get(0).get("nationaltotal")));
						intent.putExtra("countyjing",valueOrEmpty(userData.get(0).get("nationalgengdao")));
						intent.putExtra("countyxian",valueOrEmpty(userData.get(0).get("nationalshandao")));
						intent.putExtra("localnum",valueOrEmpty(userData.get(0).get("dfgyqyshangpin")));
						intent.putExtra("localjing",valueOrEmpty(userData.get(0).get("dfgyqygengdao")));
						intent.putExtra("localxian",valueOrEmpty(userData.get(0).get("dfgyqyshandao")));
						intent.putExtra("othnum",valueOrEmpty(userData.get(0).get("othersocial")));
						intent.putExtra("othjing",valueOrEmpty(userData.get(0).get("ohtersocialgengdao")));
						intent.putExtra("othxian",valueOrEmpty(userData.get(0).get("ohtersocialshandao")));
						intent.putExtra("isAppnum",valueOrEmpty(userData.get(0).get("isappothersocial")));
						intent.putExtra("isAppjing",valueOrEmpty(userData.get(0).get("isappothersocialgd")));
						intent.putExtra("isAppxian",valueOrEmpty(userData.get(0).get("isappothersocialsd")));
						intent.putExtra("noAppnum",valueOrEmpty(userData.get(0).get("notappothersocial")));
						intent.putExtra("noAppjing",valueOrEmpty(userData.get(0).get("notappothersocialgd")));
						intent.putExtra("noAppxian",valueOrEmpty(userData.get(0).get("notappothersocialsd")));
						if (userData.get(0).get("gengdaominprice")!=null) {
							intent.putExtra("jingmin",userData.get(0).get("gengdaominprice").toString());
						}else{
							intent.putExtra("jingmin","");
						}
						if (userData.get(0).get("gengdaomaxprice")!=null) {
							intent.putExtra("jingmax",userData.get(0).get("gengdaomaxprice").toString());
						}else{
							intent.putExtra("jingmax","");
						}
						if (userData.get(0).get("shandaominprice")!=null) {
							intent.putExtra("xianmin",userData.get(0).get("shandaominprice").toString());
						}else{
							intent.putExtra("xianmin","");
						}
						if (userData.get(0).get("shandaomaxprice")!=null) {
							intent.putExtra("xianmax",userData.get(0).get("shandaomaxprice").toString());
						}else{
							intent.putExtra("xianmax","");
						}
						intent.putExtra("keyid",userData.get(0).get("keyid").toString());
						// The date comes from the row map, not from userData. getInfo cut it to
						// ten characters.
						intent.putExtra("date", data.get(position).get("date").toString());
						Log.d("TAG", "date >> "+data.get(position).get("date").toString());
						((DailyOtherActivity) mContext).startActivityForResult(intent, 2);
						// The cast above requires the hosting activity to be a DailyOtherActivity,
						// so its onActivityResult sees request code 2.
						dialog.dismiss();
					}
				});
			}
			builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}else{
			builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}
	
	/**
	 * Message codes: 0 hides progress, 1 shows it, 2 appends msg.obj and refreshes the list, 3
	 * hides the footer, 5 hides the header, 101 reports a timeout, 102 reports no more data, and
	 * 103 reports a parse error. The worker thread posts them in order, and they are handled in
	 * that order.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				progress.dismiss();
				break;
			
			case 1:
				progress.show();
				break;

			case 2:
				if (msg.obj != null) {
					// A null obj still refreshes the adapter. A "noMore" pull-down relies on this
					// to show the list that getInfo has already emptied.
					data.addAll((List<Map<String, Object>>) msg.obj);
				}
				// The adapter is created on the first delivery. Later deliveries pass data again
				// because getInfo or setExtrParams may have replaced the list object.
				if (adapter == null) {
					bindAdapter();
				} else {
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
				break;

			case 3:
				lv_daily.hideFooterView();
				break;

			case 5:
				lv_daily.hideHeaderView();
				break;

			case 101:
				progress.dismiss();
				Toast.makeText(mContext, "连接超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;

			case 102:
				Toast.makeText(mContext, "暂无更多信息！", Toast.LENGTH_SHORT).show();
				break;

			case 103:
				Toast.makeText(mContext, "数据解析异常！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	// 给listView绑定数据
	private void bindAdapter() {
		adapter = new DailyOtherAdapter(mContext, data,mUserlevel);
		lv_daily.setAdapter(adapter);
	}

	private String valueOrEmpty(Object value) {
		// Turns null into "" so putExtra never stores null for these keys.
		return value != null ? value.toString() : "";
	}
	
	/** A failed load: a pull-up gives back its page and hides the footer, a pull-down hides the header. */
	private void endPullOnError(String pullState) {
		// The first or query load has pullState "", so neither branch runs and the page counter is
		// untouched.
		if (pullState.equals("pullUp")) {
			currentPage--;
			handler.sendEmptyMessage(3);
		} else if (pullState.equals("pullDown")) {
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * 通过网络获取数据；
	 */
	public void getInfo(final boolean flag, final String pullState, final boolean isQuery) {
		new Thread(new Runnable() {
			public void run() {
				// Only the initial load shows the progress dialog; pulls rely on the list's own
				// header and footer.
				if (flag) {
					handler.sendEmptyMessage(1);
				}

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// The stored user id goes under a different parameter name per level. Any other
				// level sends no id and keeps the previous sourceflag.
				if (mUserlevel.equals("2")) {
					sourceflag = "3";
					params.add(new BasicNameValuePair("provinceids",sp_user.getString("id", "")));
				}else if(mUserlevel.equals("3")){
					sourceflag = "2";
					params.add(new BasicNameValuePair("cityids",sp_user.getString("id", "")));
				}else if(mUserlevel.equals("4")){
					sourceflag = "1";
					params.add(new BasicNameValuePair("countyids",sp_user.getString("id", "")));
				}
				params.add(new BasicNameValuePair("userlevel",mUserlevel));
				params.add(new BasicNameValuePair("sourceflag",sourceflag));

				if (isQuery) {
					mIsFiltrate = true;
					// Level "2" never sends the audit filter, and the label "全部" means no audit
					// filter for the other levels.
					if (!mUserlevel.equals("2") && !mState.equals("全部")) {
						if (mState.equals("未审核")) {
							spflag = "0";
						}else if (mState.equals("审核通过")) {
							spflag = "1";
						}else if (mState.equals("审核驳回")) {
							spflag = "2";
						}
						params.add(new BasicNameValuePair("shangjispflag",spflag));
					}
					// Date bounds are sent whenever isQuery is true, even if setExtrParams left
					// them null.
					params.add(new BasicNameValuePair("begindate", mStartTime));
					params.add(new BasicNameValuePair("enddate", mEndTime));
				}
				if (pullState.equals("pullDown")) {
					// Pull-down replaces the list before the request, so the message-2 delivery
					// fills a fresh list instead of appending to old rows.
					data = new ArrayList<Map<String, Object>>();
					params.add(new BasicNameValuePair("page", "1"));
					params.add(new BasicNameValuePair("rows", String
							.valueOf(currentPage * PAGE_SIZE)));
				} else {
					params.add(new BasicNameValuePair("page", String
							.valueOf(currentPage)));
					params.add(new BasicNameValuePair("rows", String
							.valueOf(PAGE_SIZE)));
				}

				// The result is either the literal "timeout", the literal "noMore", or JSON to
				// parse.
				String jsonString = new GetServeInfo(mContext).getDataFromServer(
						"/grainplat/handleSaving_findTongbidataApp", params);
				if (jsonString.equals("timeout")) {
					// On timeout, message 101 also dismisses the progress dialog.
					endPullOnError(pullState);
					handler.sendEmptyMessage(101);
				} else if (jsonString.equals("noMore") ) {
					// On a pull-up, the empty page is given back, so the next load-more asks for
					// the same page again.
					if (pullState.equals("pullUp")) {
						currentPage--;
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(3);
						handler.sendEmptyMessage(102);
					} else if (pullState.equals("pullDown")) {
						// On a pull-down, data is already emptied, so message 2 with no obj shows
						// an empty list.
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(5);
					} else {
						// Initial or query load with no results: hide progress and tell the user.
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(102);
					}
				} else {
					try {
						JsonBean msgBean = new Gson().fromJson(jsonString,JsonBean.class);
						List<Map<String, Object>> pageData = new ArrayList<Map<String, Object>>();
						for (Rows row : msgBean.getRows()) {
							Map<String, Object> map = new HashMap<String, Object>();
							// Keeps the first ten characters of the creation time string; a
							// shorter string throws and is reported through the catch as a parse
							// error.
							map.put("date", row.getCreatetimestr().substring(0,10));
							map.put("spflag", row.getSpflag());
							map.put("list",row.getList());
							pageData.add(map);
						}

						// Progress is hidden before the rows are delivered, and the header or
						// footer is hidden after, because the handler processes messages in send
						// order.
						handler.sendEmptyMessage(0);
						handler.obtainMessage(2, pageData).sendToTarget();
						
						if (pullState.equals("pullUp")) {
							handler.sendEmptyMessage(3);
						} else if (pullState.equals("pullDown")) {
							handler.sendEmptyMessage(5);
						}
					} catch (Exception e) {
						e.printStackTrace();
						endPullOnError(pullState);
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(103);
					}
				}
			}
		}).start();
	}
	/** 下拉刷新
	 *
	 */
	@Override
	public void onDownPullRefresh() {
		// Reloads every page loaded so far, keeping the filter if one was applied.
		getInfo(false, "pullDown",mIsFiltrate);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadingMore() {
		// Fewer rows than one page means the server has nothing more. For example, 7 rows hide the
		// footer without a request.
		if (data.size() < PAGE_SIZE) {
			lv_daily.hideFooterView(); // 不足一页则没有加载更多
		} else {
			currentPage++;
			getInfo(false, "pullUp",mIsFiltrate);
		}
	}
	/**
	 * Drops loaded rows without reloading or resetting currentPage.
	 */
	public void setData(){
		data = new ArrayList<Map<String,Object>>();
	}

	/**
	 * Stores the filter used by the next load with isQuery true and empties the list; it neither
	 * reloads nor resets currentPage.
	 */
	public void setExtrParams(String state, String startTime, String endTime) {
		this.mState = state;
		this.mStartTime = startTime;
		this.mEndTime = endTime;
		data = new ArrayList<Map<String,Object>>();
	}
	private void showExport(final String name,String time) {
		// Built from the same name and date used for the export, giving a path like
		// inspection/name_date.xls under external storage.
		final String fileName = name+"_"+time;
		TextViewDialog.Builder builder = new TextViewDialog.Builder(mContext);
		builder.setTitle("友情提示");
		builder.setMessage("导出成功，存于系统目录inspection文件夹下！");
		builder.setNegativiButton("打开", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				File file = new File(Environment.getExternalStorageDirectory()+"/inspection/"+fileName+".xls");
				File parentFile = new File(file.getParent());
		        intent.setAction("android.intent.action.VIEW");
		        // A file URI with the Excel MIME type is handed to any viewer; if no app can open
		        // it, the catch below shows a toast instead of crashing.
		        Uri uri = Uri.fromFile(file);
		        intent.setDataAndType(uri, "application/vnd.ms-excel");
		        intent.addCategory("android.intent.category.DEFAULT");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "未找到可打开该文件的应用！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
