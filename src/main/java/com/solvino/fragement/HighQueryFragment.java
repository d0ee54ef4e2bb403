/*
 * Lists grain-sale appointments fetched from the server in a pull-to-refresh list, and opens
 * detail dialogs that confirm, return, mark traded or untraded, or rate an appointment. getInfo
 * runs on a worker thread and builds request parameters from either the stored filter fields or
 * the user's defaults. It parses the reply into maps in the shared data list and posts message
 * codes to the handler, which updates the adapter, progress dialog and list header or footer on
 * the UI thread. submit and the rating request report back the same way, and each success triggers
 * a pull-down reload. The context and user level live in static fields set by newInstace, and
 * setExtrParams must run before any filtered load because getInfo then reads the filter fields.
 */
package com.solvino.fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.activity.OrderHighActivity;
import com.solvino.adapter.QueryHighAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.OrderHighDialog;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.listener.OnRefreshListener;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.UserManagerUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnRefreshListener so the RefreshListView calls onDownPullRefresh and onLoadingMore.
 */
public class HighQueryFragment extends Fragment implements OnRefreshListener{
	
	private View view;
	/**
	 * Static, so it is shared by every instance; newInstace sets it, onCreateView falls back to
	 * the activity, and onDestroy may clear it, which is why the handler and onNext drop work when
	 * it is null.
	 */
	private static Context mContext;
	private String TAG = "HighQueryFragment";
	/**
	 * One-based page counter. onLoadingMore increments it before a pull-up and a failed or empty
	 * pull-up decrements it again; a pull-down always asks for page 1 and sizes rows from this
	 * counter.
	 */
	private int currentPage = 1;
	/**
	 * Read from resources in init, but setExtrParams overwrites it with 10.
	 */
	private int PAGE_SIZE;
	private RefreshListView lv;
	/**
	 * One map per row with keys one to sev, pj, userid, appointmentid, companyname and kdmc. The
	 * dialogs read it by list position, pull-down and setExtrParams replace it, and pull-up
	 * appends to it.
	 */
	private List<Map<String,Object>> data;
	/**
	 * Raw "totalmap" string from the last reply, handed to the activity by message 12 and emptied
	 * when a refresh finds no records.
	 */
	private String totalMap = "";
	/**
	 * Becomes true once a filtered load starts, so later refreshes, pull-ups and post-submit
	 * reloads keep sending the filter.
	 */
	private boolean mIsFiltrate = false;
	private QueryHighAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Level "6" gets the confirm and return buttons in the pending dialog and does not see the
	 * company and depot lines.
	 */
	private static String mUserlevel;
	private String mStartTime,mEndTime,mCityid,mCountyid,mCompanyid,mGraindeportid,mState;
	
	/**
	 * Stores its arguments in static fields instead of a Bundle, so every instance shares the last
	 * context and level passed in.
	 */
	public static HighQueryFragment newInstace(Context context,String userlevel) {
		mContext = context;
		mUserlevel = userlevel;
		HighQueryFragment fragment = new HighQueryFragment();
		return fragment;
		
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_query,null);
		// init must come first: getInfo needs progressDialog, PAGE_SIZE and data, and the click
		// listener needs data.
		init();
		initSetting();
		initListener();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared context only when it is this fragment's own activity, so a context
		// that another caller stored is kept.
		if (mContext == getActivity()) {
			mContext = null;
		}
	}

	private void init() {
		progressDialog = new ProgressDialog.Builder(mContext).create();
		lv = (RefreshListView) view.findViewById(R.id.lv_options);
		data = new ArrayList<Map<String,Object>>();
		PAGE_SIZE = getResources().getInteger(R.integer.PAGE_SIZE);
	}
	/**
	 * 初始化
	 */
	private void initSetting() {
		// The first load shows the progress dialog. Its empty pullState matches neither pull
		// branch, so it appends page currentPage with PAGE_SIZE rows and hides neither header nor
		// footer.
		getInfo(true,"",mIsFiltrate);
	}
	/**
	 * 监听
	 */
	private void initListener() {
		lv.setOnRefreshListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带头布局，位置需减一
				int pos=position-1;
				// The status string "six" chooses the dialog: 0 pending, 1, 2 or -1 booked,
				// returned or cancelled, 3 or 4 traded or untraded. Any other value opens nothing.
				if ( "0".equals(data.get(pos).get("six")) ) {
					showOrderingDialog(pos);
				} else if ( "1".equals(data.get(pos).get("six")) || "2".equals(data.get(pos).get("six")) || "-1".equals(data.get(pos).get("six"))) {
					showOrderedDialog(pos);
				} else if ( "3".equals(data.get(pos).get("six")) ) {
					showOrderDialog(pos);
				} else if ( "4".equals(data.get(pos).get("six")) ) {
					showOrderDialog(pos);
				}
			}
		});
	}
	/**
	 * Created as a field on the UI thread, so handleMessage runs there. Codes: 0 refresh the list,
	 * 2 timeout, 3 hide the footer, 4 no more items, 5 hide the header, 6 submit failed, 7 submit
	 * succeeded, 8 no records, 9 load failed, 10 show progress, 11 hide progress, 12 pass totalMap to the
	 * activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// The adapter is built and attached on the first message 0; later messages hand it
				// the current list, which may be a new object after a pull-down.
				if (adapter != null) {
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new QueryHighAdapter(data, mContext);
					lv.setAdapter(adapter);
				}
				break;
			case 2:
				Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				lv.hideFooterView();
				break;
			case 4:
				Toast.makeText(mContext, "暂无更多信息！", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				lv.hideHeaderView();
				break;
			case 6:
				Toast.makeText(mContext, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(mContext, "提交成功！", Toast.LENGTH_SHORT).show();
				// The reload sends its own message 11, which hides the progress dialog that submit
				// showed.
				getInfo(false,"pullDown",mIsFiltrate);
				break;
			case 8:
				Toast.makeText(mContext, "暂无预约，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(mContext, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				progressDialog.show();
				break;
			case 11:
				progressDialog.dismiss();
				break;
			case 12:
				Log.d(TAG, "来过的");
				((OrderHighActivity)mContext).getTotal(totalMap);
				break;
			}
		}
	};
	/**
	 * 交易预约dialog
	 */
	private void showOrderDialog(final int position){
		// Used for traded (3) and untraded (4) appointments; the only action it offers is to rate
		// the appointment or go back.
		final OrderHighDialog.Builder builder = new OrderHighDialog.Builder(mContext,mUserlevel);
		builder.setTitle("预约详情");
		builder.setOne("粮食品种："+data.get(position).get("one"));
		builder.setTwo("预约数量："+data.get(position).get("two"));
		builder.setThr("预约时间："+data.get(position).get("thr"));
		builder.setFou((String) data.get(position).get("fou"));
		builder.setFiv((String) data.get(position).get("fiv"));
		if (!mUserlevel.equals("6")){			
			builder.setCompany("目标企业："+data.get(position).get("companyname"));
			builder.setKdmc("目标库点："+data.get(position).get("kdmc"));
		}
		// A rating counts as missing when pj is null, empty, "0" or "0.0"; only then is the rating
		// button offered instead of "返回".
		if ("0".equals(data.get(position).get("pj")) || "0.0".equals(data.get(position).get("pj")) || data.get(position).get("pj") == null || "".equals(data.get(position).get("pj"))) {
			builder.setPositiveButton("去评价",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_evaluate, null);
					// The rating dialog is built from getActivity() rather than the shared
					// context.
					final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).show();
					final RatingBar star = (RatingBar) dialogView.findViewById(R.id.star);
					TextView tv_ok = (TextView) dialogView.findViewById(R.id.tv_ok);
					ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);
					tv_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							float rating = star.getRating();
							// A zero rating only shows a prompt and leaves the rating dialog open.
							if (rating == 0) {
								ToastUtil.toast(getActivity(), "请输入评分");
							}else {
								if (alertDialog != null)
									alertDialog.dismiss();
								// Sends pjid 2 with the row's user id, rating and appointment id.
								// String concatenation turns a null map value into "null".
								appraise_updateAppraise(2,data.get(position).get("userid") + "",rating+"",data.get(position).get("appointmentid") + "");
							}
						}
					});
					iv_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (alertDialog != null)
								alertDialog.dismiss();
						}

					});

				}
			});
		} else {
			builder.setPositiveButton("返回",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	/**
	 * 提交评价
	 */
	private void appraise_updateAppraise(Integer pjid, String okUserId, String apprasiseGrade,String appointmentid){
		// The call passes the appointment id first, in a different order from this method's
		// parameters. It runs on the io scheduler and delivers its callbacks on the main thread.
		ApiManager.getInstance().httpService().appraise_updateAppraise(appointmentid,okUserId,pjid,apprasiseGrade)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ResultBean>() {
					@Override
					public void onCompleted() {
						L.e("complete");
					}

					@Override
					public void onError(Throwable e) {
						L.e(e.toString());
						// A failed rating only shows the submit-failed message and reloads
						// nothing.
						handler.sendEmptyMessage(6);
					}

					@Override
					public void onNext(ResultBean resultBean) {
						// A null result, or a reply arriving after onDestroy released the
						// context, skips the reload.
						if (resultBean == null || mContext == null)
							return;
						getInfo(false,"pullDown",mIsFiltrate);
					}
				});
	}

	/** A failed load: a pull-up gives back its page and hides the footer, a pull-down hides the header. */
	private void endPullOnError(String pullState) {
		// An empty pullState, as used by the first load, matches neither branch.
		if (pullState.equals("pullUp")) {
			currentPage--;
			handler.sendEmptyMessage(3);
		} else if (pullState.equals("pullDown")) {
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * 获取互联网数据
	 */
	public void getInfo(final boolean isLoadProgress,final String pullState,final boolean isFiltrate) {
		// Each call starts a new thread. currentPage, data, totalMap and mIsFiltrate are written
		// here and read on the UI thread when the handler runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isLoadProgress) {
					// Message 10 is sent only when asked for, but every exit path below sends 11.
					handler.sendEmptyMessage(10);
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();	
				if (isFiltrate) {
					mIsFiltrate = true;
					// Maps the state label to an appstatus code; a label not listed sends no
					// appstatus, so no status filter applies.
					if (mState.equals("待确认")) {
						params.add(new BasicNameValuePair("appstatus", "0"));
					} else if (mState.equals("预约成功")) {
						params.add(new BasicNameValuePair("appstatus", "1"));
					} else if(mState.equals("预约退回")){
						params.add(new BasicNameValuePair("appstatus","2"));
					} else if(mState.equals("预约取消")) {
						params.add(new BasicNameValuePair("appstatus", "-1"));
					} else if(mState.equals("已交易")) {
						params.add(new BasicNameValuePair("appstatus", "3"));
					} else if(mState.equals("未交易")) {
						params.add(new BasicNameValuePair("appstatus", "4"));
					}
					// Start and end times are always sent when filtering. Each id below is sent
					// only when it is non-empty.
					params.add(new BasicNameValuePair("yytime", mStartTime));
					params.add(new BasicNameValuePair("ddtime", mEndTime));
					if (!mCityid.equals("")){
						params.add(new BasicNameValuePair("cityids", mCityid));
					}
					if (!mCountyid.equals("")){
						params.add(new BasicNameValuePair("countyids", mCountyid));
					}
					if (!mCompanyid.equals("")){
						params.add(new BasicNameValuePair("companyids", mCompanyid));
					}
					if (!mGraindeportid.equals("")){
						params.add(new BasicNameValuePair("graindepotids", mGraindeportid));
					}
				} else {
					// Unfiltered loads take their parameters from UserManagerUtil instead of the
					// filter fields.
					new UserManagerUtil(mContext).addParams(params);
				}
			    if (pullState.equals("pullDown")) {  //下拉刷新
			    	// A fresh list keeps reloaded rows from being appended to the old ones.
			    	data = new ArrayList<Map<String, Object>>();
			    	params.add(new BasicNameValuePair("page", "1"));
					// A refresh reloads everything shown so far in one request: after two pages of
					// 10, it sends page 1 with rows 20.
					params.add(new BasicNameValuePair("rows", String.valueOf(currentPage*PAGE_SIZE)));
			    } else {                               //上拉加载
					// onLoadingMore has already incremented currentPage, so the third pull-up
					// sends page 3 with rows 10.
					params.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
					params.add(new BasicNameValuePair("rows", String.valueOf(PAGE_SIZE)));
			    }
				GetServeInfo serveInfo = new GetServeInfo(mContext);
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
				String sessionID = sharedPreferences.getString("sessionid", "");	
				// The reply is either the sentinel "timeout", the sentinel "noMore" or a JSON
				// body, and each is handled below.
				String result = serveInfo.getDataFromServer2(sessionID, "/grainplat/appointment_findAll", params);
				Log.e("------>>>>","run: "+result);
				// Order on timeout: restore the page and hide the header or footer, redraw the
				// list, hide the progress dialog, then show the timeout toast.
				if (result.equals("timeout")) {
					endPullOnError(pullState);
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(11);
					handler.sendEmptyMessage(2);
					return;
				}
				// On a pull-up this only means the end was reached. Any other load treats it as an
				// empty result: totalMap is cleared and passed on, and the list is redrawn with
				// its current contents.
				if (result.equals("noMore")) {
					handler.sendEmptyMessage(11);
					if(pullState.equals("pullUp")){
						//上拉加载的时候,没有信息,已经上拉到底
						currentPage--;    //当前页-1
						handler.sendEmptyMessage(3);    //隐藏脚布局
						handler.sendEmptyMessage(4);  //无更多信息提示
					} else {
						totalMap = "";
						handler.sendEmptyMessage(12);
						handler.sendEmptyMessage(8);   //暂无信息提示
						handler.sendEmptyMessage(0);   //更新适配器
						handler.sendEmptyMessage(5);   //隐藏头布局
					}
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					// A reply without "totalmap" throws here. The catch then hides the progress
					// dialog, header and footer and shows a failure message.
					totalMap = object.getString("totalmap");
					Log.d(TAG, "totalMap:"+totalMap);
					Gson gson = new Gson();
					// Gson parses the same string a second time, into JsonBean, to read the rows.
					JsonBean jsonBean = gson.fromJson(result, JsonBean.class);
					List<Rows> rows = jsonBean.getRows();
					for (int i = 0; i < rows.size(); i++) {
						Rows row = rows.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("one", row.getGrainname());
						map.put("appointmentid", row.getAppointmentid());
						map.put("companyname", row.getCompanyname());
						map.put("kdmc", row.getKdmc());
						// An empty or missing weight shows as an empty string. Otherwise the
						// weight is scaled with DataUtil.zoomString by 0.5, formatted with "0.##"
						// and given the 斤 suffix.
						if (row.getAppweight() != null && !row.getAppweight().equals("")){
							map.put("two", DataUtil.formatString(DataUtil.zoomString(row.getAppweight(),0.5),"0.##") + "斤");
						} else {
							map.put("two",  "");
						}
						map.put("thr", row.getAppselltimestr());
						map.put("fou", "卖  粮  人：" + row.getUsername());
						map.put("fiv", "手机号码：" + row.getUserphone());
						// Keeps the raw status, which the click listener and the dialogs compare
						// as strings.
						map.put("six", row.getAppstatus());
						map.put("sev","退回原因："+row.getReason());
						map.put("pj",row.getApprasise());
						map.put("userid",row.getUserid());
						data.add(map);
					}
					// The total is passed on first, then the progress dialog is hidden and the
					// list redrawn.
					handler.sendEmptyMessage(12);
					handler.sendEmptyMessage(11);
					handler.sendEmptyMessage(0);  //更新适配器
					if (pullState.equals("pullUp")) {
						handler.sendEmptyMessage(3);  //隐藏脚布局
					} else if (pullState.equals("pullDown")) {
						handler.sendEmptyMessage(5);
					}
				}catch (Exception e) {
					e.printStackTrace();
					endPullOnError(pullState);
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(11);
					handler.sendEmptyMessage(9);
					Log.d(TAG, "请求网络数据出错!");
				}
			}
		}).start();
	}
	/**
	 * 待确认dialog
	 */
	private void showOrderingDialog(final int i) {
		// Used for pending (0) rows. Level 6 gets confirm and return buttons with a reason field;
		// every other level only sees the details and a back button.
		final OrderHighDialog.Builder builder = new OrderHighDialog.Builder(mContext,mUserlevel);
		builder.setTitle("预约详情");
		builder.setOne("粮食品种：" + data.get(i).get("one"));
		builder.setTwo("预约数量：" + data.get(i).get("two"));
		builder.setThr("预约时间：" + data.get(i).get("thr"));
		builder.setFou((String) data.get(i).get("fou"));
		builder.setFiv((String) data.get(i).get("fiv"));
		if (!mUserlevel.equals("6")){			
			builder.setCompany("目标企业："+data.get(i).get("companyname"));
			// When the row has no depot name, the company name is shown in its place.
			if (data.get(i).get("kdmc") != null && !data.get(i).get("kdmc").equals("")) {
				builder.setKdmc("目标库点："+data.get(i).get("kdmc"));
			} else {
				builder.setKdmc("目标库点："+data.get(i).get("companyname"));
			}
			if (data.get(i).get("six").equals("2")) {
				builder.setSev((String) data.get(i).get("sev"));
			}
			builder.setPositiveButton("返回",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setContentHint("退回预约需要输入原因");
			final String appointmentid = (String) data.get(i).get("appointmentid");
			
			// Confirm sends status 1 to the confirm endpoint. An empty appointment id sends
			// nothing, but the dialog is still dismissed.
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				if (!appointmentid.equals("")) {
					submit(appointmentid, "确认",1,"");
				}
				dialog.dismiss();
				}
				});
			builder.setNegativeButton("退回", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Return needs a reason: an empty one only shows a toast and does not call
					// dismiss.
					String content = builder.getContent();
					if(content.equals("")){
						Toast.makeText(mContext, "退回需要输入原因！", Toast.LENGTH_SHORT).show();
					}else{						
						if (!appointmentid.equals("")) {
							submit(appointmentid, "退回",2,content);
						}
						dialog.dismiss();
					}
				}
            });
		}
		builder.create().show();
	}
	/**
	 * 已预约dialog
	 */
	private void showOrderedDialog(final int i) {
		// Used for statuses 1, 2 and -1; only status 1 gets the traded and untraded buttons.
		final OrderHighDialog.Builder builder = new OrderHighDialog.Builder(mContext,mUserlevel);
		builder.setTitle("预约详情");
		builder.setOne("粮食品种："+data.get(i).get("one"));
		builder.setTwo("预约数量："+data.get(i).get("two"));
		builder.setThr("预约时间："+data.get(i).get("thr"));
		builder.setFou((String) data.get(i).get("fou"));
		builder.setFiv((String) data.get(i).get("fiv"));
		if (!mUserlevel.equals("6")){			
			builder.setCompany("目标企业："+data.get(i).get("companyname"));
			builder.setKdmc("目标库点："+data.get(i).get("kdmc"));
		}
		// Returned rows also show the return reason, which is stored under "sev".
		if (data.get(i).get("six").equals("2")) {
			builder.setSix((String) data.get(i).get("sev"));
		}
		final String appointmentid = (String) data.get(i).get("appointmentid");
		if ("1".equals(data.get(i).get("six"))) {
			// Both outcomes go through the confirm endpoint, with appstatus 3 for traded and 4 for
			// untraded.
			builder.setPositiveButton("已交易",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					submit(appointmentid, "确认",3,"");
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("未交易", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					submit(appointmentid, "确认",4,builder.getContent());
					dialog.dismiss();
				}
			});
		} else {
			builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
		
		
	}
	/**
	 * state selects the endpoint ("确认" confirm, "退回" return) and status is sent as appstatus.
	 * Success is signalled by message 7, which reloads the list.
	 */
	private void submit(final String ids,final String state,final Integer status,final String reason) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(10);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ids", ids));
				params.add(new BasicNameValuePair("appstatus", status + ""));
				GetServeInfo serveInfo = new GetServeInfo(mContext);
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
				String sessionID = sharedPreferences.getString("sessionid", "");	
				String result = null;
				if (state.equals("确认")) {
					result = serveInfo.getDataFromServer2(sessionID, "/grainplat/appointment_confirm", params);
				}else if (state.equals("退回")) {
					// The reason is added only for a return; a confirm sends ids and appstatus
					// alone.
					params.add(new BasicNameValuePair("reason", reason));
					result = serveInfo.getDataFromServer2(sessionID, "/grainplat/appointment_returnAppointment", params);
				}
				if (result.equals("timeout")) {
					handler.sendEmptyMessage(11);
					handler.sendEmptyMessage(2);
					return;
				}
				if (result.equals("noMore")) {
					Log.d(TAG, "提交数据noMOre");
					handler.sendEmptyMessage(11);
					handler.sendEmptyMessage(6);
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					String messString = object.getString("message");
					Log.d(TAG, "message:"+messString);
					// Only a "message" of "1" counts as success; any other value, "noMore" or
					// unparsable JSON shows the submit-failed message.
					if (messString != null && messString.equals("1")) {
						handler.sendEmptyMessage(7);
					}else {
						Log.d(TAG, "提交数据message不为1");
						handler.sendEmptyMessage(11);
						handler.sendEmptyMessage(6);//提交失败
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(11);
					handler.sendEmptyMessage(6);
				}
			}
		}).start();
		
	}

	@Override
	public void onDownPullRefresh() {
		getInfo(false,"pullDown",mIsFiltrate);
	}
	
	@Override
	public void onLoadingMore() {
		// Fewer rows than a page means there is nothing more: with PAGE_SIZE 10 and 7 rows the
		// footer is hidden and no request is sent.
		if (data.size() < PAGE_SIZE) {  //信息条数不满一页
			lv.hideFooterView();
		} else {   //信息条数满一页
			currentPage++;
			getInfo(false,"pullUp",mIsFiltrate);
		}
	}
	
	public void setExtrParams(String state, String startTime, String endTime, String cityid, String countyid,
	                          String companyid, String graindeportid) {
		mState = state;
		mStartTime = startTime;
		mEndTime = endTime;
		mCityid = cityid;
		mCountyid = countyid;
		mCompanyid = companyid;
		mGraindeportid = graindeportid;
		// Resets the list and the page but loads nothing itself; the next getInfo call with
		// isFiltrate true sends these values.
		data = new ArrayList<Map<String,Object>>();
		currentPage = 1;
		PAGE_SIZE = 10;
		
	}

}
