/*
 * Lists reports for the user's administrative level in an expandable list, and lets the user open
 * a row, approve or reject it, or export it to a spreadsheet. newInstace stores the context and
 * level in static fields. onCreateView then reads the stored user preferences, picks a display
 * style and starts a background fetch through getInfo or getHighInfo. Worker threads append parsed
 * rows to the shared data list and post numbered messages to handler, which runs the progress
 * dialog, rebinds the adapter, shows toasts or reloads. Detail dialogs save keyid, and the
 * approval threads send it and reload the list on success.
 */
package com.solvino.fragement;

import android.app.AlertDialog;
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
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.FatherAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.DailyDialog;
import com.solvino.custom.DailyOtherDialog;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.TextViewDialog;
import com.solvino.util.ExcelUtil;
import com.solvino.util.GetServeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DailyHighFragment extends Fragment {
	private String TAG = "DailyHighFragment";
	/**
	 * Set by newInstace, so newInstace must run before onCreateView. init reads both static fields
	 * and would fail on a null level; a null context falls back to the activity in onCreateView,
	 * and onDestroy releases it.
	 */
	private static Context mContext;
	/**
	 * Compared with "2", "3" and "4" throughout. In init, "2" reads the province id, "3" the city
	 * id, and any other value the county id. It must be set before onCreateView, since equals is
	 * called on it directly.
	 */
	private static String mUserlevel;
	private View view;
	private ExpandableListView lv_daily; //日报
	private FatherAdapter adapter; //适配器
	/**
	 * Only a fetch with isQuery true sets this, and nothing in this class sets it back to false.
	 * Once set, the reloads from handler cases 3 and 4 send the stored filters again.
	 */
	private boolean mIsFiltrate = false; //是否为筛选状态
	private int currentPage = 1;
	private ProgressDialog progress; //加载框
	/**
	 * Each group row is a map with keys "date", "list" and "spflag". Fetches append to this list
	 * rather than replace it, so setData, setExtrParams and handler cases 3 and 4 swap in an empty
	 * list before a fresh load; without that, rows would appear twice.
	 */
	private List<Map<String, Object>> data; //数据列表
	private int PAGE_SIZE;
	private SharedPreferences sp_user; //SharedPreferences对象
	private String provinceid = ""; //省id
	private String cityid = ""; //市id
	private String countyid = ""; //县id
	private String cityOrProvcince; //市或者省
	/**
	 * The fetch threads fill this with the numeric code of the status filter. The dialogs fill it
	 * with the opened row's own approval code, with the trailing two characters removed. The
	 * dialog methods have a parameter of the same name, so they write this field through
	 * this.spflag.
	 */
	private String spflag = ""; //审核状态
	/**
	 * The clicked group's "spflag" value, passed to the detail dialogs. When it is "1", the dialog
	 * offers only a close button.
	 */
	private String superFlag = ""; //总的审核状态
	private List<Map<String, Object>> childData; //子列表数据
	private int childIndex; //子列表的位置
	private String spflagprovince; //省审
	private String spflagcity; //市审
	private String spflagcounty; //县审
	private String spuserprovince; //省审名称
	/**
	 * Creation time of the first row in the latest parsed reply, returned by getFirstDate. A reply
	 * with no rows leaves the earlier value in place.
	 */
	private String time; //第一条数据的时间
	private String userlevel;
	private String sourceflag;
	/**
	 * Written each time a detail dialog opens and read later by the update threads. An approval
	 * therefore applies to the row whose dialog was opened most recently.
	 */
	private String keyid;
	private boolean isShow = true;
	private String mStartTime; //开始时间
	private String mEndTime; //结束时间
	/**
	 * mState and mSecond are assigned only in setExtrParams. A fetch with isQuery true calls
	 * equals on both, so setExtrParams must run before any filtered fetch.
	 */
	private String mState; //审核状态
	private String mSecond; //审批状态
	/**
	 * "1" makes a child click open showDailyDialog; any other value opens showHighDailyDialog. The
	 * same value is handed to each new FatherAdapter.
	 */
	private String style; //样式
	private String secondFlag; //审批状态
	private String createtime; //创建时间
	/**
	 * Each list request increments this on the calling thread and captures the new number. The
	 * worker compares its captured number after parsing. volatile makes the latest increment
	 * visible to the worker threads.
	 */
	private volatile int mInfoSeq;
	

	/**
	 * Writes static fields shared by every instance, so a later call changes the context and level
	 * seen by fragments created earlier.
	 */
	public static DailyHighFragment newInstace(Context context, String userlevel) {
		mContext = context;
		mUserlevel = userlevel;
		return new DailyHighFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Covers a fragment shown without a context from newInstace, or one recreated after
		// onDestroy cleared it. The level still has to come from newInstace.
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_daily_high, null);
		// Order matters: init creates sp_user, progress, data and lv_daily, which initSetting and
		// initListener use.
		init();
		initSetting();
		initListener();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static field is cleared only when it holds this fragment's own activity. Once it is
		// null, handler ignores any late message from a worker thread.
		if (mContext == getActivity()) {
			mContext = null;
		}
	}

	private void init() {
		// The "user" preferences supply the approver name and the province, city, county and user
		// ids used in requests.
		sp_user = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE);
		spuserprovince = sp_user.getString("name", "");

		progress = new ProgressDialog.Builder(mContext).create();

		if(mUserlevel.equals("2")) {
			provinceid = sp_user.getString("provinceid", "");
		} else if(mUserlevel.equals("3")) {
			cityid = sp_user.getString("cityid", "");
		} else {
			countyid = sp_user.getString("countyid", "");
		}

		cityOrProvcince = mUserlevel;

		data = new ArrayList<Map<String, Object>>();

		lv_daily = (ExpandableListView) view.findViewById(R.id.lv_daily);
		// Passing null removes the default expand arrow from each group.
		lv_daily.setGroupIndicator(null);
	}

	private void initSetting() {
		// Level "4", or a user whose stored id equals that literal, gets style "1" and the getInfo
		// endpoint. Everyone else gets getHighInfo, with style "3" for level "2" and "2"
		// otherwise. The first load is unfiltered, because mIsFiltrate starts false.
		if(mUserlevel.equals("4") || sp_user.getString("id", "").equals("372")) {
			style = "1";
			getInfo(true, "", mIsFiltrate);
		} else {
			if(mUserlevel.equals("2")) {
				style = "3";
			} else {
				style = "2";
			}
			getHighInfo(true, "", mIsFiltrate);
		}
	}

	private void initListener() {
		lv_daily.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// "list" holds the child rows the fetch stored for this group. The map list and
				// position are kept in fields for the dialogs.
				childData = (List<Map<String, Object>>) data.get(groupPosition).get("list");
				childIndex = childPosition;

				//判断打开日报的状态
				try {
					// If the group has no "spflag", toString throws. The exception is caught, and
					// superFlag keeps the value from an earlier click.
					superFlag = data.get(groupPosition).get("spflag").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(style.equals("1")) {
					showDailyDialog(childData, childIndex, superFlag);
				} else {
					showHighDailyDialog(childData, childIndex, superFlag);
				}
				// Returning false marks the click as not consumed by this listener.
				return false;
			}
		});
	}

	private void bindAdapter() {
		// A new adapter is built over whatever data currently holds. Handler case 2 calls this
		// after each fetch.
		adapter = new FatherAdapter(data, mContext, style, isShow);
		lv_daily.setAdapter(adapter);
	}

	/**
	 * Runs the county-style list request on a new thread and appends the reply's groups to data.
	 * flag controls whether the progress dialog is shown. isQuery adds the status and date filters
	 * stored by setExtrParams. keyword is not read.
	 */
	public void getInfo(final boolean flag, final String keyword, final boolean isQuery) {
		final int seq = ++mInfoSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(flag) {
					// Messages are sent from the worker thread, and handler processes them on its
					// own looper thread, where the UI calls are made.
					handler.sendEmptyMessage(1);
				}

				List<NameValuePair> tempList = new ArrayList<NameValuePair>();
				// The area id parameter depends on the level. A level other than "2", "3" or "4"
				// sends no area id.
				if(mUserlevel.equals("2")) {
					tempList.add(new BasicNameValuePair("provinceids", provinceid));
				} else if(mUserlevel.equals("3")) {
					tempList.add(new BasicNameValuePair("cityids", cityid));
				} else if(mUserlevel.equals("4")) {
					tempList.add(new BasicNameValuePair("countyids", countyid));
				}

				if(isQuery) {
					mIsFiltrate = true;

					// For example, mState "审核通过" sets spflag to "1", and level "3" or "4" then
					// sends shangjispflag=1. A value not in the list leaves spflag as before.
					// Level "2" translates the status but never sends it.
					if(!mState.equals("全部")) {
						if(mState.equals("未审核")) {
							spflag = "0";
						}else if(mState.equals("审核通过")) {
							spflag = "1";
						}else if(mState.equals("审核驳回")) {
							spflag = "2";
						}

						if(mUserlevel.equals("3")) {
							tempList.add(new BasicNameValuePair("shangjispflag", spflag));
						} else if(mUserlevel.equals("4")) {
							tempList.add(new BasicNameValuePair("shangjispflag", spflag));
						}
					}

					// Same translation for the second status. The code goes out as spflagcity for
					// level "3" and as spflagcounty for level "4".
					if(!mSecond.equals("全部")) {
						if(mSecond.equals("未审批")) {
							secondFlag = "0";
						}else if(mSecond.equals("审批通过")) {
							secondFlag = "1";
						}else if(mSecond.equals("审批驳回")) {
							secondFlag = "2";
						}

						if(mUserlevel.equals("3")) {
							tempList.add(new BasicNameValuePair("spflagcity", secondFlag));
						} else if(mUserlevel.equals("4")) {
							tempList.add(new BasicNameValuePair("spflagcounty", secondFlag));
						}
					}

					tempList.add(new BasicNameValuePair("begindate", mStartTime));
					tempList.add(new BasicNameValuePair("enddate", mEndTime));
				}

				GetServeInfo getServeInfo = new GetServeInfo(mContext);
				// The result is compared as a plain string, so it must not be null for the equals
				// checks below.
				String result = getServeInfo.getDataFromServer("/grainplat/handleSaving_findGraindepotHandlelistforApp", tempList);
				Log.d(TAG, "result:" + result);

				// "timeout" and "noMore" are sentinel results checked before parsing. "noMore"
				// hides progress, rebinds the list to the current (possibly empty) data and shows
				// the no-more-data toast.
				if(result.equals("timeout")) {
					handler.sendEmptyMessage(101);
				} else if(result.equals("noMore")) {
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(102);
				} else {
					try {
						Gson gson = new Gson();
						int i = 0;

						// A reply that does not parse throws into the catch, which dismisses the
						// progress dialog and shows the parse-error toast. A null row list also
						// fails there, when the loop runs over it.
						List<Rows> details = gson.fromJson(result, JsonBean.class).getRows();
						// A reply is dropped once a newer list request has been sent.
						if(seq != mInfoSeq) {
							return;
						}
						// Every row becomes one group map. Its child list and its group status are
						// read back in the click listener.
						for(Rows row : details) {
							Map<String, Object> item = new HashMap<String, Object>();
							String date = row.getCreatetimestr();

							if(i == 0) {
								time = date;
							}

							i++;

							item.put("date", date);
							item.put("list", row.getList());
							item.put("spflag", row.getSpflag());
							data.add(item);
						}

						Log.d(TAG, "ss" + String.valueOf(data));

						// The messages are handled in send order: the progress dialog closes
						// first, then the adapter is rebuilt over the grown list.
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(103);
					}
				}
			}
		}).start();
	}

	/**
	 * Same flow as getInfo against a different endpoint. The request carries the user's own id and
	 * a userlevel one step below the viewer, together with a sourceflag.
	 */
	public void getHighInfo(final boolean flag, final String keyword, final boolean isQuery) {
		final int seq = ++mInfoSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(flag) {
					handler.sendEmptyMessage(1);
				}

				List<NameValuePair> tempList = new ArrayList<NameValuePair>();
				// Level "2" sends provinceids=id with userlevel "3" and sourceflag "2". Level "3"
				// sends cityids=id with userlevel "4" and sourceflag "1". Any other level leaves
				// both fields at their previous values, which are null before the first
				// assignment.
				if(mUserlevel.equals("2")) {
					sourceflag = "2";
					userlevel = "3";
					tempList.add(new BasicNameValuePair("provinceids", sp_user.getString("id", "")));
				} else if(mUserlevel.equals("3")) {
					sourceflag = "1";
					userlevel = "4";
					tempList.add(new BasicNameValuePair("cityids", sp_user.getString("id", "")));
				}
				tempList.add(new BasicNameValuePair("userlevel", userlevel));
				tempList.add(new BasicNameValuePair("sourceflag", sourceflag));

				if(isQuery) {
					mIsFiltrate = true;

					// Only level "3" sends the translated status, as shangjispflag.
					if(!mState.equals("全部")) {
						if(mState.equals("未审核")) {
							spflag = "0";
						}else if(mState.equals("审核通过")) {
							spflag = "1";
						}else if(mState.equals("审核驳回")) {
							spflag = "2";
						}

						if(mUserlevel.equals("3")) {
							tempList.add(new BasicNameValuePair("shangjispflag", spflag));
						} 
					}

					if(!mSecond.equals("全部")) {
						if(mSecond.equals("未审批")) {
							secondFlag = "0";
						}else if(mSecond.equals("审批通过")) {
							secondFlag = "1";
						}else if(mSecond.equals("审批驳回")) {
							secondFlag = "2";
						}

						// The second status is sent as spflagcity for level "3" and as
						// spflagprovince for level "2".
						if(mUserlevel.equals("3")) {
							tempList.add(new BasicNameValuePair("spflagcity", secondFlag));
						} else if(mUserlevel.equals("2")) {
							tempList.add(new BasicNameValuePair("spflagprovince", secondFlag));
						}
					}

					tempList.add(new BasicNameValuePair("begindate", mStartTime));
					tempList.add(new BasicNameValuePair("enddate", mEndTime));
				}

				GetServeInfo getServeInfo = new GetServeInfo(mContext);
				String result = getServeInfo.getDataFromServer("/grainplat/handleSaving_findTongbidataApp", tempList);

				if(result.equals("timeout")) {
					handler.sendEmptyMessage(101);
				} else if(result.equals("noMore")) {
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(102);
				} else {
					try {
						Gson gson = new Gson();

						int i = 0;
						// As in getInfo, a failed parse or a null row list goes to the catch and
						// shows the parse-error toast.
						List<Rows> details = gson.fromJson(result, JsonBean.class).getRows();
						// A reply is dropped once a newer list request has been sent.
						if(seq != mInfoSeq) {
							return;
						}
						for(Rows row : details) {
							Map<String, Object> item = new HashMap<String, Object>();
							String date = row.getCreatetimestr();

							if(i == 0) {
								time = date;
							}

							i++;
							item.put("date", date);
							item.put("list", row.getList());
							item.put("spflag", row.getSpflag());
							data.add(item);
						}

                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(103);
					}
				}
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor, so it is tied to the looper of the thread that
	 * constructs the fragment. Every UI action in the switch runs on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after onDestroy cleared the context are dropped, so no toast or
			// dialog is shown without a context.
			if (mContext == null) {
				return;
			}

			switch(msg.what) {
				case 0:
					progress.dismiss();
					break;

				case 1:
					progress.show();
					break;

				case 2:
					bindAdapter();
					break;

				// Sent after a successful county approval. The list is emptied and reloaded
				// through getInfo with the current filter state. Case 4 does the same through
				// getHighInfo.
				case 3:
					data = new ArrayList<Map<String, Object>>();
					getInfo(true, "", mIsFiltrate);
					break;

				case 4:
                    data = new ArrayList<Map<String, Object>>();
                    getHighInfo(true, "", mIsFiltrate);
					break;

				// The timeout path sends no message 0, so this case dismisses the progress dialog
				// itself.
				case 101:
					progress.dismiss();
					Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;

				// Sent for a "noMore" reply, after messages 0 and 2 have closed the progress
				// dialog and rebound the current list.
				case 102:
					Toast.makeText(mContext, "暂无更多信息！", Toast.LENGTH_SHORT).show();
					break;

				case 103:
					Toast.makeText(mContext, "数据解析异常！", Toast.LENGTH_SHORT).show();
					break;

				case 104:
					Toast.makeText(mContext, "操作失败,请联系管理员！", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Fills the county-style detail dialog from child row i. Every label is a string resource
	 * followed by the row value, and a missing value shows as the text "null". The same values go
	 * into excelMap for export. toString on a required key throws if that key is absent.
	 */
	private void showDailyDialog(List<Map<String, Object>> childData, int i, String spflag) {
		final Map<String, Object> excelMap = new HashMap<String, Object>();

		DailyDialog.Builder builder = new DailyDialog.Builder(mContext, "");
		builder.setTitle(childData.get(i).get("kdmc").toString() + childData.get(i).get("createtimedaystr").toString());
		builder.setAllNum(getResources().getString(R.string.total) + childData.get(i).get("socialtotal"));
		builder.setAllAn(getResources().getString(R.string.basis) + childData.get(i).get("tongbi1"));
		builder.setAllJing(getResources().getString(R.string.total_jing) + childData.get(i).get("socialgengdao"));
		builder.setAllXian(getResources().getString(R.string.total_xian) + childData.get(i).get("socialshandao"));
		builder.setCountryNum(getResources().getString(R.string.total) + childData.get(i).get("nationaltotal"));
		builder.setCountryAn(getResources().getString(R.string.basis) + childData.get(i).get("tongbi2"));
		builder.setCountryJing(getResources().getString(R.string.total_jing) + childData.get(i).get("nationalgengdao"));
		builder.setCountryXian(getResources().getString(R.string.total_xian) + childData.get(i).get("nationalshandao"));
		builder.setLocalNum(getResources().getString(R.string.total) + childData.get(i).get("dfgyqyshangpin"));
		builder.setLocalAn(getResources().getString(R.string.basis) + childData.get(i).get("tongbi3"));
		builder.setLocalJing(getResources().getString(R.string.total_jing) + childData.get(i).get("dfgyqygengdao"));
		builder.setLocalXian(getResources().getString(R.string.total_xian) + childData.get(i).get("dfgyqyshandao"));
		builder.setJingMin(getResources().getString(R.string.jing_min) + childData.get(i).get("gengdaominprice"));
		builder.setJingMax(getResources().getString(R.string.jing_max) + childData.get(i).get("gengdaomaxprice"));
		builder.setXianMin(getResources().getString(R.string.xian_min) + childData.get(i).get("shandaominprice"));
		builder.setXianMax(getResources().getString(R.string.xian_max) + childData.get(i).get("shandaomaxprice"));


		excelMap.put("name", childData.get(i).get("kdmc").toString());
		excelMap.put("date", childData.get(i).get("createtimedaystr").toString());
		excelMap.put("allnum", childData.get(i).get("socialtotal").toString());
		excelMap.put("alljing", childData.get(i).get("socialgengdao").toString());
		excelMap.put("allxian", childData.get(i).get("socialshandao").toString());
		excelMap.put("countrynum", childData.get(i).get("nationaltotal").toString());
		excelMap.put("countryjing", childData.get(i).get("nationalgengdao").toString());
		excelMap.put("countryxian", childData.get(i).get("nationalshandao").toString());
		excelMap.put("localnum", childData.get(i).get("dfgyqyshangpin").toString());
		excelMap.put("localjing", childData.get(i).get("dfgyqygengdao").toString());
		excelMap.put("localxian", childData.get(i).get("dfgyqyshandao").toString());

		// The four price keys may be absent. The export map then gets an empty string, while the
		// dialog label shows "null".
		if(childData.get(i).get("gengdaominprice") != null) {
			excelMap.put("jingmin", childData.get(i).get("gengdaominprice").toString());
		} else {
			excelMap.put("jingmin", "");
		}

		if(childData.get(i).get("gengdaomaxprice") != null) {
			excelMap.put("jingmax", childData.get(i).get("gengdaomaxprice").toString());
		} else {
			excelMap.put("jingmax", "");
		}

		if(childData.get(i).get("shandaominprice") != null) {
			excelMap.put("xianmin", childData.get(i).get("shandaominprice").toString());
		} else {
			excelMap.put("xianmin", "");
		}

		if(childData.get(i).get("shandaomaxprice") != null) {
			excelMap.put("xianmax", childData.get(i).get("shandaomaxprice").toString());
		} else {
			excelMap.put("xianmax", "");
		}

		// Exports through exportLow. Only a true result dismisses the dialog and offers to open
		// the file; on false the dialog stays open.
		builder.setExportButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExcelUtil excelUtil = new ExcelUtil();
				boolean result = excelUtil.exportLow(excelMap, mContext);

				if(result) {
					dialog.dismiss();
					showExport(excelMap.get("name").toString(), excelMap.get("date").toString());
				}
			}
		});

		keyid = childData.get(i).get("keyid").toString();
		// Drops the last two characters, so "15.0" becomes "15". The value must therefore be at
		// least two characters long.
		keyid = keyid.substring(0, keyid.length() - 2);

		createtime = childData.get(i).get("createtimestr").toString();

		// The parameter spflag is the group flag, and "1" shows only a close button. Otherwise the
		// row's county flag decides: "1" offers only reject, "2" offers only pass, and any other
		// value offers both. A missing county flag adds no action button.
		if(!spflag.equals("1")) {
			if(childData.get(i).get("spflagcounty") != null) {
				this.spflag = childData.get(i).get("spflagcounty").toString();
				// Same trimming as keyid: "1.0" becomes "1", and the result is compared with "1"
				// and "2".
				this.spflag = this.spflag.substring(0, this.spflag.length() - 2);
				Log.d(TAG, "ssssssssssssssssss" + this.spflag);

				if(this.spflag.equals("1")) {
					builder.setPositiveButton("驳回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isNo();
							dialog.dismiss();
						}
					});
				} else if(this.spflag.equals("2")) {
					builder.setNegativeButton("通过", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isOk();
							dialog.dismiss();
						}
					});
				} else {
					builder.setNegativeButton("驳回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isNo();
							dialog.dismiss();
						}
					});

					builder.setPositiveButton("通过", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isOk();
							dialog.dismiss();
						}
					});
				}
			}
		} else {
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		builder.create().show();
	}

	/**
	 * Fills the wider detail dialog for province and city viewers, titled with the area name. It
	 * adds three more groups of totals, the other, isapp and notapp groups, and exports through
	 * exportHigh. Each of those keys needs a value, because toString is called on them for the
	 * export map.
	 */
	private void showHighDailyDialog(List<Map<String, Object>> childData, int i, String spflag) {
		final Map<String, Object> excelHighMap = new HashMap<String, Object>();

		DailyOtherDialog.Builder builder = new DailyOtherDialog.Builder(mContext, "");
		builder.setTitle(childData.get(i).get("areaname").toString() + childData.get(i).get("createtimedaystr").toString());
		builder.setAllNum(getResources().getString(R.string.total) + childData.get(i).get("socialtotal"));
		builder.setAllAn(getResources().getString(R.string.basis) + childData.get(i).get("tongbi1"));
		builder.setAllJing(getResources().getString(R.string.total_jing) + childData.get(i).get("socialgengdao"));
		builder.setAllXian(getResources().getString(R.string.total_xian) + childData.get(i).get("socialshandao"));
		builder.setCountryNum(getResources().getString(R.string.total) + childData.get(i).get("nationaltotal"));
		builder.setCountryAn(getResources().getString(R.string.basis) + childData.get(i).get("tongbi2"));
		builder.setCountryJing(getResources().getString(R.string.total_jing) + childData.get(i).get("nationalgengdao"));
		builder.setCountryXian(getResources().getString(R.string.total_xian) + childData.get(i).get("nationalshandao"));
		builder.setLocalNum(getResources().getString(R.string.total) + childData.get(i).get("dfgyqyshangpin"));
		builder.setLocalAn(getResources().getString(R.string.basis) + childData.get(i).get("tongbi3"));
		builder.setLocalJing(getResources().getString(R.string.total_jing) + childData.get(i).get("dfgyqygengdao"));
		builder.setLocalXian(getResources().getString(R.string.total_xian) + childData.get(i).get("dfgyqyshandao"));
		builder.setOthNum(getResources().getString(R.string.total) + childData.get(i).get("othersocial"));
		builder.setOthAn(getResources().getString(R.string.basis) + childData.get(i).get("tongbi4"));
		builder.setOthJing(getResources().getString(R.string.total_jing) + childData.get(i).get("ohtersocialgengdao"));
		builder.setOthXian(getResources().getString(R.string.total_xian) + childData.get(i).get("ohtersocialshandao"));
		builder.setIsAppNum(getResources().getString(R.string.total) + childData.get(i).get("isappothersocial"));
		builder.setIsAppAn(getResources().getString(R.string.basis) + childData.get(i).get("tongbi5"));
		builder.setIsAppJing(getResources().getString(R.string.total_jing) + childData.get(i).get("isappothersocialgd"));
		builder.setIsAppXian(getResources().getString(R.string.total_xian) + childData.get(i).get("isappothersocialsd"));
		builder.setNoAppNum(getResources().getString(R.string.total) + childData.get(i).get("notappothersocial"));
		builder.setNoAppAn(getResources().getString(R.string.basis) + childData.get(i).get("tongbi6"));
		builder.setNoAppJing(getResources().getString(R.string.total_jing) + childData.get(i).get("notappothersocialgd"));
		builder.setNoAppXian(getResources().getString(R.string.total_xian) + childData.get(i).get("notappothersocialsd"));
		builder.setJingMin(getResources().getString(R.string.jing_min) + childData.get(i).get("gengdaominprice"));
		builder.setJingMax(getResources().getString(R.string.jing_max) + childData.get(i).get("gengdaomaxprice"));
		builder.setXianMin(getResources().getString(R.string.xian_min) + childData.get(i).get("shandaominprice"));
		builder.setXianMax(getResources().getString(R.string.xian_max) + childData.get(i).get("shandaomaxprice"));

		excelHighMap.put("name", childData.get(i).get("areaname").toString());
		excelHighMap.put("date", childData.get(i).get("createtimedaystr").toString());
		excelHighMap.put("allnum", childData.get(i).get("socialtotal").toString());
		excelHighMap.put("alljing", childData.get(i).get("socialgengdao").toString());
		excelHighMap.put("allxian", childData.get(i).get("socialshandao").toString());
		excelHighMap.put("countrynum", childData.get(i).get("nationaltotal").toString());
		excelHighMap.put("countryjing", childData.get(i).get("nationalgengdao").toString());
		excelHighMap.put("countryxian", childData.get(i).get("nationalshandao").toString());
		excelHighMap.put("localnum", childData.get(i).get("dfgyqyshangpin").toString());
		excelHighMap.put("localjing", childData.get(i).get("dfgyqygengdao").toString());
		excelHighMap.put("localxian", childData.get(i).get("dfgyqyshandao").toString());

		excelHighMap.put("othernum", childData.get(i).get("othersocial").toString());
		excelHighMap.put("otherjing", childData.get(i).get("ohtersocialgengdao").toString());
		excelHighMap.put("otherxian", childData.get(i).get("ohtersocialshandao").toString());

		excelHighMap.put("isappnum", childData.get(i).get("isappothersocial").toString());
		excelHighMap.put("isappjing", childData.get(i).get("isappothersocialgd").toString());
		excelHighMap.put("isappxian", childData.get(i).get("isappothersocialsd").toString());

		excelHighMap.put("noappnum", childData.get(i).get("notappothersocial").toString());
		excelHighMap.put("noappjing", childData.get(i).get("notappothersocialgd").toString());
		excelHighMap.put("noappxian", childData.get(i).get("notappothersocialsd").toString());

		if(childData.get(i).get("gengdaominprice") != null) {
			excelHighMap.put("jingmin", childData.get(i).get("gengdaominprice").toString());
		} else {
			excelHighMap.put("jingmin", "");
		}

		if(childData.get(i).get("gengdaomaxprice") != null) {
			excelHighMap.put("jingmax", childData.get(i).get("gengdaomaxprice").toString());
		} else {
			excelHighMap.put("jingmax", "");
		}

		if(childData.get(i).get("shandaominprice") != null) {
			excelHighMap.put("xianmin", childData.get(i).get("shandaominprice").toString());
		} else {
			excelHighMap.put("xianmin", "");
		}

		if(childData.get(i).get("shandaomaxprice") != null) {
			excelHighMap.put("xianmax", childData.get(i).get("shandaomaxprice").toString());
		} else {
			excelHighMap.put("xianmax", "");
		}

		builder.setExportButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExcelUtil excelUtil = new ExcelUtil();
				boolean result = excelUtil.exportHigh(excelHighMap, mContext);

				if(result) {
					dialog.dismiss();
					showExport(excelHighMap.get("name").toString(), excelHighMap.get("date").toString());
				}
			}
		});

		keyid = childData.get(i).get("keyid").toString();
		keyid = keyid.substring(0, keyid.length() - 2);

		if(!spflag.equals("1")) {
			// Cleared first, so a flag left over from an earlier dialog cannot choose the buttons
			// for this row.
			this.spflag = "";
			// Level "2" reads the province flag and level "3" the city flag, both trimmed as
			// above. Other levels read nothing.
			if(mUserlevel.equals("2")) {
				if(childData.get(i).get("spflagprovince") != null) {
					this.spflag = childData.get(i).get("spflagprovince").toString();
					this.spflag = this.spflag.substring(0, this.spflag.length() - 2);
				}
			} else if(mUserlevel.equals("3")) {
				if(childData.get(i).get("spflagcity") != null) {
					this.spflag = childData.get(i).get("spflagcity").toString();
					this.spflag = this.spflag.substring(0, this.spflag.length() - 2);
				}
			}

			// this.spflag is cleared above, so no action buttons are added unless a province or
			// city flag has been read for this row.
			if(!this.spflag.equals("")) {
				if(this.spflag.equals("1")) {
					builder.setNegativeButton("驳回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isHighNo();
							dialog.dismiss();
						}
					});
				} else if(this.spflag.equals("2")) {
					builder.setNegativeButton("通过", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isHighOk();
							dialog.dismiss();
						}
					});
				} else {
					builder.setNegativeButton("驳回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isHighNo();
							dialog.dismiss();
						}
					});

					builder.setPositiveButton("通过", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isHighOk();
							dialog.dismiss();
						}
					});
				}
			}
		} else {
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		builder.create().show();
	}

	/**
	 * Asks for confirmation. Only the confirm button sets spflagcounty to "1" and starts
	 * updateSpflag; cancel just closes. The field is set before the thread starts, because the
	 * thread reads it.
	 */
	private void isOk(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
		builder.setMessage("确认通过吗？"); 
		builder.setTitle("提示"); 
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				spflagcounty = "1";
				updateSpflag();
                dialog.dismiss();
			} 
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		});

		builder.create().show(); 
	}

	/**
	 * Same as isOk, but confirming sets spflagcounty to "2".
	 */
	private void isNo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
		builder.setMessage("确认驳回吗？"); 
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				spflagcounty = "2";
				updateSpflag();
				dialog.dismiss();
			} 
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		});

		builder.create().show(); 
	}

	/**
	 * Posts keyid, spflagcounty and the stored user name on a new thread. A reply whose "message"
	 * is "1" closes the progress dialog and triggers handler case 3, which reloads the list. Any
	 * other message, and a "noMore" reply, shows the operation-failed toast.
	 */
	private void updateSpflag() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);

				List<NameValuePair> tempList = new ArrayList<NameValuePair>();
				tempList.add(new BasicNameValuePair("ids", keyid));
				tempList.add(new BasicNameValuePair("spflagcounty", spflagcounty));
				tempList.add(new BasicNameValuePair("spusername", sp_user.getString("name", "")));

				GetServeInfo getServeInfo = new GetServeInfo(mContext);
				String result = getServeInfo.getDataFromServer("/grainplat/handleSaving_updateKDRBSpflag", tempList);
				Log.d(TAG, "result:" + result);

				if(result.equals("timeout")) {
					handler.sendEmptyMessage(101);
				} else if(result.equals("noMore")) {
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(104);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						// A missing "message" key or a non-string value throws into the catch,
						// which shows the parse-error toast.
						String message = (String) object.get("message");

						if(message.equals("1")) {
							handler.sendEmptyMessage(0);
                            handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(0);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(103);
					}
				}
			}
		}).start();
	}

	private void isHighNo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 

		builder.setMessage("确认驳回吗？"); 
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Level "2" sets the province flag and level "3" the city flag, to "2" for reject.
				// Any other level sets neither, and the update then carries only keyid.
				if(mUserlevel.equals("2")) {
					spflagprovince = "2";
				} else if(mUserlevel.equals("3")) {
					spflagcity = "2";
				}

				updateHighSpflag();
                dialog.dismiss();
			} 
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		});

		builder.create().show(); 
	}

	private void isHighOk() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 

		builder.setMessage("确认通过吗？"); 
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same as isHighNo, with "1" for pass.
				if(mUserlevel.equals("2")) {
					spflagprovince = "1";
				} else if(mUserlevel.equals("3")) {
					spflagcity = "1";
				}

				updateHighSpflag();
				dialog.dismiss();
			} 
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		});

		builder.create().show();
	}

	/**
	 * Sends one approval for keyid. The JSON object holds the level's flag, the number 2 or 3, the
	 * approver name and keyid. The object is wrapped in brackets so "ids" carries a JSON array
	 * with one element. A "message" of "1" closes the progress dialog and triggers handler case 4,
	 * which reloads through getHighInfo.
	 */
	private void updateHighSpflag() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);

				List<NameValuePair> tempList = new ArrayList<NameValuePair>();
				JSONObject object = new JSONObject();

				try {
					if(mUserlevel.equals("2")) {
						object.put("spflagprovince", spflagprovince);
						object.put("cityOrProvcince", 2);
						object.put("spuserprovince", sp_user.getString("name", ""));
					} else if(mUserlevel.equals("3")) {
						object.put("spflagcity", spflagcity);
						object.put("cityOrProvcince", 3);
						object.put("spusercity", sp_user.getString("name", ""));
					}

					object.put("keyid", keyid);
				} catch (Exception e) {
					e.printStackTrace();
				}

				tempList.add(new BasicNameValuePair("ids", "[" + object.toString() + "]"));

				GetServeInfo getServeInfo = new GetServeInfo(mContext);
				String result = getServeInfo.getDataFromServer("/grainplat/handleSaving_updateSpflag", tempList);
				Log.d(TAG, "result:" + result);

				if(result.equals("timeout")) {
					handler.sendEmptyMessage(101);
				} else if(result.equals("noMore")) {
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(104);
				} else {
					try {
						JSONObject resultObject = new JSONObject(result);
						String message = (String) resultObject.get("message");

						if(message.equals("1")) {
							handler.sendEmptyMessage(0);
                            handler.sendEmptyMessage(4);
						} else {
							handler.sendEmptyMessage(0);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(103);
					}
				}
			}
		}).start();
	}

	/**
	 * Offers to open the exported file. Opening builds the path name_date.xls in the inspection
	 * folder of external storage, so it works only if the export wrote under that same name. The
	 * file is handed to another app with the Excel MIME type, and a missing viewer shows a toast
	 * instead.
	 */
	private void showExport(final String name, String date) {
		final String fileName = name + "_" + date;
		TextViewDialog.Builder builder = new TextViewDialog.Builder(mContext);
		builder.setTitle("友情提示");
		builder.setMessage("导出成功，存于系统目录inspection文件夹下！");
		builder.setNegativiButton("打开", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				File file = new File(Environment.getExternalStorageDirectory() + "/inspection/" + fileName + ".xls");
				File parentFile = new File(file.getParent());

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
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

	/**
	 * Stores the filters and empties the list, but starts no fetch. The filters take effect on the
	 * next getInfo or getHighInfo call with isQuery true, and on every reload once mIsFiltrate is
	 * set.
	 */
	public void setExtrParams(String mState, String mStartTime, String mEndTime, String mSecond) {
		this.mState = mState;
		this.mStartTime = mStartTime;
		this.mEndTime = mEndTime;
		this.mSecond = mSecond;
		data = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Replaces the list with an empty one. The bound adapter keeps the old list until the next
	 * message 2 rebinds it.
	 */
	public void setData() {
		data = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Changes which detail dialog a child click opens, and the style given to the next adapter.
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Null until a reply has been parsed; afterwards, the creation time of the first row of the
	 * latest non-empty reply.
	 */
	public String getFirstDate() {
		return time;
	}
}
