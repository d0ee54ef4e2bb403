package com.solvino.fragement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.ElectronicAdapter;
import com.solvino.application.MyApplicantion;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.listener.OnRefreshListener;
import com.solvino.route.BNDemoGuideActivity;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 库点列表(电子地图)。
 * The map renderer is not available, so the depots are shown as a list through ElectronicAdapter.
 * The area comes from the ids ElectronicMapActivity stores ("currcityid", "currcountyid",
 * "currcompanyid" in the "user" preferences); the filter comes from EleFiltrateFragment through
 * TermActivity (setExtrParams, then getInfo).
 */
public class ElectronicMapFragment extends Fragment implements OnRefreshListener {

	private View view;
	private String TAG = "ElectronicMapFragment";

	/**
	 * Shared by all instances, set by newInstance and again by onCreateView from the host, so a
	 * fragment the system recreates uses its new host. It is the hosting TermActivity, which
	 * ElectronicAdapter starts GraintInfoActivity from.
	 */
	private static Context mContext;

	private RefreshListView lv_depot;
	private TextView tv_empty;
	private List<Map<String, Object>> data;
	private ElectronicAdapter adapter;
	private ProgressDialog progressDialog;
	private int currentPage = 1;
	private int PAGE_SIZE;

	/** 是否按筛选条件查询；一旦筛选过，刷新和加载更多都带着筛选条件 */
	private boolean mIsFiltrate = false;
	/** 筛选条件：库点类别("全部库点"/"托市库点")、仓容状态(""为全部)、供需("全部"/"供应"/"需求")、库点名称 */
	private String mAddress = "", mGrainName = "", mCaosName = "", mStartTime = "";

	/**
	 * Codes: 0 puts the rows of msg.obj into the list (arg1 1 appends, 0 replaces), 2 timeout, 3
	 * hides the footer, 4 no more rows, 5 hides the header, 10 shows progress, 11 hides it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.arg1 == 0) {
					data.clear();
				}
				data.addAll((List<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				tv_empty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case 2:
				Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				lv_depot.hideFooterView();
				break;
			case 4:
				Toast.makeText(mContext, "暂无更多信息！", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				lv_depot.hideHeaderView();
				break;
			case 10:
				progressDialog.show();
				break;
			case 11:
				progressDialog.dismiss();
				break;
			}
		}
	};

	public static ElectronicMapFragment newInstance(Context context) {
		mContext = context;
		return new ElectronicMapFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_electronic_map, null);
		mContext = getActivity();
		init();
		initSetting();
		initListener();
		return view;
	}

	private void init() {
		progressDialog = new ProgressDialog.Builder(mContext).create();
		lv_depot = (RefreshListView) view.findViewById(R.id.lv_depot);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		data = new ArrayList<Map<String, Object>>();
		PAGE_SIZE = getResources().getInteger(R.integer.PAGE_SIZE);
	}

	private void initSetting() {
		// The adapter keeps the list by reference; the handler changes that same list.
		adapter = new ElectronicAdapter(data, mContext, "");
		lv_depot.setAdapter(adapter);
		getInfo(true, "", "", false);
	}

	private void initListener() {
		// Rows open GraintInfoActivity through ElectronicAdapter's own click listener.
		lv_depot.setOnRefreshListener(this);
	}

	/**
	 * 保存筛选条件，不查询；查询由调用者随后的getInfo完成。
	 * TermActivity passes EleFiltrateFragment's values in this order: depot kind, capacity state,
	 * supply/demand choice, depot name text.
	 */
	public void setExtrParams(String address, String grainName, String caosName, String startTime) {
		mAddress = address == null ? "" : address;
		mGrainName = grainName == null ? "" : grainName;
		mCaosName = caosName == null ? "" : caosName;
		mStartTime = startTime == null ? "" : startTime;
	}

	/**
	 * 获取库点列表
	 *
	 * @param isDialog   是否显示进度框
	 * @param pullState  "pullDown" 下拉刷新，"pullUp" 加载下一页，其他(如"")从第一页重新加载
	 * @param kdmc       库点名称；为空时，筛选过则用筛选条件里的名称
	 * @param isFiltrate 是否按筛选条件查询(筛选后一直有效)
	 */
	public void getInfo(final boolean isDialog, final String pullState, final String kdmc, final boolean isFiltrate) {
		if (isFiltrate) {
			mIsFiltrate = true;
		}
		if (!pullState.equals("pullUp")) {
			currentPage = 1;
		}
		final int page = currentPage;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isDialog) {
					handler.sendEmptyMessage(10);
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 电子地图界面选择的市、区县、企业；空的id不传，即不限
				SharedPreferences sp_user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
				addId(params, "cityids", sp_user.getString("currcityid", ""));
				addId(params, "countyids", sp_user.getString("currcountyid", ""));
				addId(params, "companyids", sp_user.getString("currcompanyid", ""));
				String name = kdmc;
				if (mIsFiltrate) {
					if (mAddress.equals("托市库点")) {
						params.add(new BasicNameValuePair("tssgflag", "1"));
					}
					// "" means every capacity state; otherwise the label itself is sent.
					addId(params, "condition", mGrainName);
					if (mCaosName.equals("供应")) {
						params.add(new BasicNameValuePair("gxtype", "1"));
					} else if (mCaosName.equals("需求")) {
						params.add(new BasicNameValuePair("gxtype", "2"));
					}
					if (name.equals("")) {
						name = mStartTime;
					}
				}
				addId(params, "kdmc", name);
				params.add(new BasicNameValuePair("page", String.valueOf(page)));
				params.add(new BasicNameValuePair("rows", String.valueOf(PAGE_SIZE)));

				String result = new GetServeInfo(mContext).getDataFromServer("/grainplat/graindepot_findPageGraindepot", params);
				handler.sendEmptyMessage(11);
				if (result.equals("timeout")) {
					handler.sendEmptyMessage(2);
					endPull(pullState);
					return;
				}
				// "noMore" means the server returned no records for this request.
				if (result.equals("noMore")) {
					if (pullState.equals("pullUp")) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (currentPage == page) {
									currentPage--;
								}
							}
						});
						handler.sendEmptyMessage(4);
					} else {
						// An empty first page clears the list and shows the empty text.
						handler.obtainMessage(0, 0, 0, new ArrayList<Map<String, Object>>()).sendToTarget();
					}
					endPull(pullState);
					return;
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				try {
					JsonBean jsonBean = new Gson().fromJson(result, JsonBean.class);
					for (Rows r : jsonBean.getRows()) {
						// Keys as ElectronicAdapter reads them.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("one", r.getKdmc());
						map.put("two", r.getLxdh());
						map.put("thr", r.getCondition());
						map.put("fou", r.getXxdz());
						map.put("six", r.getQywd());
						map.put("sev", r.getQyjd());
						map.put("zero", r.getCompanyname());
						map.put("companyid", r.getCompanyid());
						map.put("graindepotid", r.getGraindepotid());
						map.put("tssgflag", r.getTssgflag());
						map.put("zygongying", r.getZygongying());
						map.put("zyxuqiu", r.getZyxuqiu());
						map.put("pic", r.getKdqmpath());
						list.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "库点数据解析异常");
					handler.sendEmptyMessage(2);
					endPull(pullState);
					return;
				}
				handler.obtainMessage(0, pullState.equals("pullUp") ? 1 : 0, 0, list).sendToTarget();
				endPull(pullState);
			}
		}).start();
	}

	private void addId(List<NameValuePair> params, String key, String value) {
		if (value != null && !value.equals("")) {
			params.add(new BasicNameValuePair(key, value));
		}
	}

	/**
	 * 收起下拉头或加载脚
	 */
	private void endPull(String pullState) {
		if (pullState.equals("pullUp")) {
			handler.sendEmptyMessage(3);
		} else if (pullState.equals("pullDown")) {
			handler.sendEmptyMessage(5);
		}
	}

	@Override
	public void onDownPullRefresh() {
		getInfo(false, "pullDown", "", mIsFiltrate);
	}

	@Override
	public void onLoadingMore() {
		// Fewer rows than a full page means there is no further page.
		if (data.size() < currentPage * PAGE_SIZE) {
			lv_depot.hideFooterView();
		} else {
			currentPage++;
			getInfo(false, "pullUp", "", mIsFiltrate);
		}
	}

	/**
	 * 导航到库点：起点为本机位置(MyApplicantion)，终点为给定坐标。
	 * As in GraintInfoActivity, the start node is passed on to BNDemoGuideActivity. A missing or
	 * non-numeric coordinate ends with a toast.
	 */
	public void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, String lat, String lng, String name) {
		MyApplicantion applicantion = (MyApplicantion) getActivity().getApplication();
		BNRoutePlanNode sNode;
		BNRoutePlanNode eNode;
		try {
			sNode = new BNRoutePlanNode(applicantion.getLon(), applicantion.getLat(), "我的位置", null, coType);
			eNode = new BNRoutePlanNode(Double.valueOf(lng), Double.valueOf(lat), name, null, coType);
		} catch (Exception e) {
			Log.e(TAG, "routeplanToNavi: " + e.toString());
			Toast.makeText(mContext, "该库点暂无位置信息", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.d(TAG, "endLocation:" + name);
		// The dialog is dismissed by DemoRoutePlanListener on both success and failure.
		progressDialog.show();
		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);
		BaiduNaviManager.getInstance().launchNavigator(getActivity(), list, 1, true, new DemoRoutePlanListener(sNode), null);
	}

	/**
	 * Passes the start node to BNDemoGuideActivity when navigation begins, and closes the progress
	 * dialog in both outcomes.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(mContext, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(BNDemoGuideActivity.ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
			progressDialog.dismiss();
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(mContext, "算路失败", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}
}
