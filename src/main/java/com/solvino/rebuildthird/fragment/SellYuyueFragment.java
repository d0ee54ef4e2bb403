/*
 * Runs a screen for booking a grain sale and managing existing bookings, toggled between a booking
 * form (ll1) and a paged booking list (ll2). Worker threads call server paths through
 * GetServeInfo, store parsed results in fields such as companyName, grainDepotName, grainName and
 * data, then send a message code to handler, which updates the views on its own thread. Loading a
 * company leads to a depot load through GET_COMPANY_NAME_SUCCESS. submit() refuses to run until
 * the grain and depot loads have set their flags. Counters discard list and company-search replies
 * that a newer request has overtaken. Status changes and ratings go through RxJava calls, and each
 * successful reply reloads the list.
 */
package com.solvino.rebuildthird.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.QueryAdapter;
import com.solvino.adapter.SearchViewDialogAdapter;
import com.solvino.application.MyApplicantion;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.DatePickerDialog;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.RefreshListView;
import com.solvino.custom.SearchViewDialog;
import com.solvino.listener.DatePickerListener;
import com.solvino.listener.OnRefreshListener;
import com.solvino.listener.SearchViewListener;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.adapter.CompanySelectAdapter;
import com.solvino.rebuildthird.adapter.SelectAdapter;
import com.solvino.rebuildthird.adapter.SellYuyueAdapter;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.bean.CompanyBean;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.util.CalenderUtil;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.RegularUtil;
import com.solvino.util.UserManagerUtil;
import com.nostra13.universalimageloader.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for its own tabs and form fields, and as the pull-down and pull-up
 * listener of the booking list.
 */
public class SellYuyueFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    private LinearLayout ll1;
    private LinearLayout ll2;
    private Button btSubmit;
    private TextView tv1;
    private TextView tv2;
    private TextView tvCity;
    private TextView tvCompany;
    private TextView tvDeport;
    private TextView tvGrain;
    private TextView tvTime;
    private EditText etQuantity;
    private EditText etSeller;
    private EditText etPhone;
    private ImageView ivCity;
    private ImageView ivBack;
    private TextView tvNameAll;
    private TextView tvNameOrderby;
    private LinearLayout llCity;
    private LinearLayout llSort;
    private TextView tvTitle;
    private ImageView ivSearch;
    private LinearLayout llShowSearch;
    private LinearLayout llShowAll;
    private LinearLayout llShowAdd;
    private LinearLayout llAll;
    private LinearLayout llTool;
    /**
     * Message codes read by handler. Worker threads send only these codes and leave view changes
     * to handler, which runs on the looper of the thread that created the fragment.
     */
    private static final int PROGRESS = 0;// 有进度条，加载框
    private static final int TIMEOUT = 1; // 连接超时
    private static final int GET_COMPANY_NAME_SUCCESS = 2;
    private static final int SUBMIT_FAILED = 5;
    private static final int SUBMIT_OK = 6;
    private static final int GET_DEPORT_SUCCESS = 3;
    private static final int GET_GRAIN_SUCCESS = 4;
    private static final int NODATA = 7;
    private static final int SEARCH_RESULT = 8;
    private static final int SEARCH_NO_DATA = 9;
    private static final int INIT_ADATPER = 10;
    private static final int SHOW_LOADING = 11;
    /**
     * Sent by the list and cancel paths. It is handled the same way as TIMEOUT.
     */
    private static final int TIMEOUT_111 = 12;
    private static final int UPDATE_ADAPTER = 13;
    private static final int NOMORE = 14; // 提示没有更多数据
    private static final int REFRESH_ADAPTER = 15;
    private static final int ERROR = 16; // 解析失败，后台错误
    private static final int REFRESH_ALL = 17; // 刷新数据
    /**
     * The value only needs to differ from the other codes. submit() sends it when the server
     * reports a booking already exists within half an hour.
     */
    private static final int TIME_REPEAT = 124; // 重复预约
    private ProgressDialog progress;
    private List<BannerBean.Rows> mList = new ArrayList<>();
    /**
     * Index into grainDepotName and grainDepotId. GET_DEPORT_SUCCESS resets it and the depot
     * dialog sets it.
     */
    private int selectGrainDepot = 0;
    /**
     * Index into grainName and grainCode. The grain dialog sets it. It is not reset when the
     * grains reload.
     */
    private int selectGrain = 0;
    /**
     * Depot id that submit() sends. It is set from the depot arrays, or directly when the user
     * taps a nearby-depot entry.
     */
    private String graindepotid;
    /**
     * grainDepotName and grainDepotId are parallel arrays that getDeport() replaces as a pair: the
     * same index names and identifies one depot.
     */
    private String[] grainDepotName;
    private String[] grainDepotId;
    /**
     * grainName and grainCode are parallel arrays filled by getGrain(). submit() sends both
     * entries at selectGrain.
     */
    private String[] grainName;
    private String[] grainCode;
    /**
     * Rows shown by the list, one map per booking keyed "one", "thr" and so on. getInfo() replaces
     * this reference on its worker thread instead of editing the list the adapter already holds.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    private RefreshListView lv;
    private QueryAdapter mListAdapter;
    /**
     * Central dispatcher for every message code. It runs on the UI looper, so all dialog, toast
     * and adapter calls below are made from there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS) {
                progress.show();
            } else if (msg.what == TIMEOUT) {
                progress.dismiss();
                Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == GET_COMPANY_NAME_SUCCESS) {
                // Preselects the company whose name equals mDefaultCompany. With no match,
                // selectCompany keeps its previous value, for example the 0 that SUBMIT_OK sets.
                for (int i = 0; i < companyName.length; i++) {
                    if (companyName[i].equals(mDefaultCompany)) {
                        selectCompany = i;
                        break;
                    }
                }
                tvCompany.setText(companyName[selectCompany]);
                // Chains the depot load for the chosen company, so the depot field follows the
                // company field.
                getDeport(companyId[selectCompany]);
                // Lets the query-change search in selectCompany() send requests again.
                isGetServe = false;

            } else if (msg.what == GET_DEPORT_SUCCESS) {
                // Defaults to the first depot, then prefers the one named mDefaultKdmc. For
                // example, with depots [A, B, C] and mDefaultKdmc "B", index 1 is shown and
                // grainDepotId[1] becomes graindepotid.
                selectGrainDepot = 0;
                for (int i = 0; i < grainDepotName.length; i++) {
                    if (grainDepotName[i].equals(mDefaultKdmc)) {
                        selectGrainDepot = i;
                        break;
                    }
                }
                tvDeport.setText(grainDepotName[selectGrainDepot]);
                graindepotid = grainDepotId[selectGrainDepot];
            } else if (msg.what == GET_GRAIN_SUCCESS) {
                tvGrain.setText(grainName[selectGrain]);
            } else if (msg.what == SUBMIT_FAILED) {
                progress.dismiss();
                Toast.makeText(context, "预约提交失败,请稍后再试", Toast.LENGTH_SHORT).show();
            } else if (msg.what == SUBMIT_OK) {
                progress.dismiss();
                etQuantity.setText("");
                Toast.makeText(context, "您的预约已提交", Toast.LENGTH_SHORT).show();
                selectCompany = 0;
                // A first-mode load, so the company id and depot are chosen again through
                // GET_COMPANY_NAME_SUCCESS.
                getCompany(true, "");
                getGrain();
                setTime();
            } else if (msg.what == NODATA) {
                Toast.makeText(context, "该企业下没有库点，暂不支持提交", Toast.LENGTH_SHORT).show();
            } else if (msg.what == SEARCH_RESULT) {
                isGetServe = false;
                selectAdapter.notifyDataSetChanged();
            } else if (msg.what == SEARCH_NO_DATA) {
                Toast.makeText(context, "无匹配信息，请重新输入!", Toast.LENGTH_SHORT).show();
                // Keeps isGetServe true for 5 seconds after an empty search. In selectCompany(),
                // only clearing the text triggers a new query during that time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isGetServe = false;
                    }
                }, 5000);
            } else if (msg.what == INIT_ADATPER) {
                progress.dismiss();
                bindAdapter();
            } else if (msg.what == SHOW_LOADING) {
                progress.show();
            } else if (msg.what == TIMEOUT_111) {
                progress.dismiss();
                Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == UPDATE_ADAPTER) {
                progress.dismiss();
                mListAdapter.setData(data);
                mListAdapter.notifyDataSetChanged();
                lv.hideFooterView();
            } else if (msg.what == NOMORE) {
                progress.dismiss();
                lv.hideFooterView();
                Toast.makeText(context, "暂无更多信息！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == REFRESH_ADAPTER) {
                if (mListAdapter == null) {
                    bindAdapter();
                } else {
                    mListAdapter.setData(data);
                    mListAdapter.notifyDataSetChanged();
                }
                lv.hideHeaderView();
            } else if (msg.what == ERROR) {
                progress.dismiss();
            } else if (msg.what == REFRESH_ALL) {
                progress.dismiss();
                data = new ArrayList<>();
                getInfo(false, "pullDown");
            } else if (msg.what == TIME_REPEAT) {
                //预约时间重复
                progress.dismiss();
                Toast.makeText(context, "半小时内已有预约，请重新选择时间！", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Rows per page. onLoadingMore() also uses it as the threshold below which no further page is
     * requested.
     */
    private int PAGE_SIZE = 10;
    /**
     * Count of pages loaded so far. A pull-down asks for page 1 with currentPage * PAGE_SIZE rows,
     * so a refresh after three pages requests Rows=30 and keeps every loaded row.
     */
    private int currentPage = 1;
    /**
     * Last time picked in the picker, in the same "yyyy-MM-dd HH:mm" form as tvTime.
     */
    String timestr = "";
    /**
     * Last search text. It becomes the initial search text when selectCompany() opens its dialog
     * again.
     */
    private String mDefaultQuery;
    private String mDefaultCompany;
    /**
     * companyId and companyName are parallel arrays replaced by each getCompany() reply, whether a
     * first load or a search. Indices into them, such as selectCompany, refer to the latest reply.
     */
    private String[] companyId;
    private String[] companyName;
    private int selectCompany = 0;
    /**
     * Set once getGrain() has parsed the grain list. submit() refuses to run until it is true.
     */
    private boolean isGrainTrue = false;
    private SearchViewDialogAdapter mSearchAdapter;
    private RecyclerView rvYuyue;
    private SmartRefreshLayout smartRefresh;
    /**
     * Nearby depots from getCompanySecond(), shown in the first list of the company dialog.
     */
    private List<CompanyBean.Rows> companyList = new ArrayList<>();
    /**
     * Company names from the latest getCompany() reply, in the same order as companyName. The
     * dialog's search list shows these.
     */
    private List<String> companyList2 = new ArrayList<>();
    private SelectAdapter selectAdapter;
    /**
     * Built on first use and then reused, so its adapters and listeners are created only once.
     */
    private AlertDialog companySelectDialog;
    private SellYuyueAdapter mAdapter;
    /**
     * Company id that submit() sends. The first company load and both selection lists in the
     * company dialog set it.
     */
    private String companyid;
    /**
     * True from the start of getCompany() until the handler or the timeout path clears it. It
     * throttles the query-change searches in selectCompany().
     */
    private boolean isGetServe;
    /**
     * Incremented for each getCompany() call. A reply whose captured number no longer matches
     * belongs to an older query and is ignored. It is volatile because worker threads read it.
     */
    private volatile int companyQuerySeq;
    /**
     * Incremented for each getInfo() call, so a list reply from an older request is dropped.
     */
    private volatile int infoQuerySeq;
    String searchStr = "";
    private String mDefaultKdmc;
    /**
     * False while getDeport() is loading and true once the depot arrays are filled. submit()
     * checks it.
     */
    private boolean isDeportTrue = false;

    @Override
    protected int getLayout() {
        return R.layout.fragment_sell_yuyue;
    }

    @Override
    protected void initView() {
        // Created before any request starts, so handler messages that show or dismiss it always
        // find an instance.
        progress = new ProgressDialog.Builder(context).create();
        findViews();
        // Binds an adapter straight away. The first page of data replaces it later through
        // INIT_ADATPER.
        bindAdapter();
        setRecyclerView();
        // Users at level "6" get only the list: the tab bar is hidden and the list loads at once.
        // Everyone else gets the form with company, grain and time loaded, and seller and phone
        // prefilled from the stored profile.
        String userlevel = sp_user.getString("userlevel", "");
        if ("6".equals(userlevel)) {
            llTool.setVisibility(View.GONE);
            setDefault();
            tv2.setTextColor(getResources().getColor(R.color.title_bg));
            tv2.setBackgroundResource(R.drawable.bg_supply_1);
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.VISIBLE);
            data.clear();
            getInfo(true, "pullDown");
        } else {
            llTool.setVisibility(View.VISIBLE);
            // Loads nearby depots for the company dialog, separately from the company-name list
            // below.
            getCompanySecond();
            // A first-mode load with no name filter. It ends by choosing a company and loading its
            // depots.
            getCompany(true, "");
            getGrain();
            setTime();
            String realname = sp_user.getString("realname", "");
            etSeller.setText(realname);
            etPhone.setText(sp_user.getString("telphone", ""));
        }
        setEvent();
    }


    /**
     * Loads a page of bookings on a worker thread and reports through handler. isFirst forces
     * INIT_ADATPER. Otherwise pullState picks the paging and the message: "pullDown" reloads from
     * page 1 and leads to REFRESH_ADAPTER, "pullUp" appends page currentPage and leads to
     * UPDATE_ADAPTER. The sequence number is taken on the calling thread before the thread starts.
     */
    public void getInfo(final boolean isFirst, final String pullState) {
        final int seq = ++infoQuerySeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                // UserManagerUtil fills in its own request parameters before the booking type is
                // added.
                new UserManagerUtil(context).addParams(params);
                params.add(new BasicNameValuePair("apptype", "1"));
                if (pullState.equals("pullDown")) {
                    // Replaced here rather than cleared, so the rows parsed below start a new
                    // list. A pull-up copies the existing list and appends to the copy.
                    data = new ArrayList<Map<String, Object>>();
                    params.add(new BasicNameValuePair("page", "1"));
                    params.add(new BasicNameValuePair("Rows", String.valueOf(currentPage * PAGE_SIZE)));
                } else {
                    data = new ArrayList<Map<String, Object>>(data);
                    // Pull-up asks for one page. With currentPage 2 this sends page=2 and Rows=10.
                    params.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
                    params.add(new BasicNameValuePair("Rows", String.valueOf(PAGE_SIZE)));
                }
                SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                String session_id = userPrefs.getString("sessionid", "");
                String json = new GetServeInfo(context).getDataFromServer2(session_id, "/grainplat/appointment_findAll", params);
                // getDataFromServer2 reports a timeout and an empty result with the sentinel
                // strings "timeout" and "noMore" instead of JSON.
                if (json.equals("timeout")) {
                    handler.sendEmptyMessage(TIMEOUT_111);
                    return;
                } else if (json.equals("noMore")) {
                    if (pullState.equals("pullUp")) {
                        // Steps the page back, so the next pull-up asks for the same page again
                        // instead of skipping one.
                        currentPage--;
                    }
                    handler.sendEmptyMessage(NOMORE);
                    return;
                }
                try {
                    JsonBean jsonBean = new Gson().fromJson(json, JsonBean.class);
                    List<Rows> rows = jsonBean.getRows();
                    // A reply is dropped once a newer list request has been sent.
                    if (seq != infoQuerySeq) {
                        return;
                    }
                    // Turns each row into the map keys the adapter reads. Display strings get
                    // their Chinese labels here, while status, id, rating and user id are stored
                    // raw for the row actions.
                    for (Rows bean : rows) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("one", bean.getCompanyname());
                        if (bean.getKdmc() != null) {
                            // When the row has no depot name, the company name is shown as the
                            // target instead.
                            map.put("thr", "目标库点：" + bean.getKdmc());
                        } else {
                            map.put("thr", "目标库点：" + bean.getCompanyname());
                        }
                        map.put("fou", "粮食品种：" + bean.getGrainname());
                        map.put("fiv", "卖  粮  人：" + bean.getUsername());
                        // The stored weight goes through zoomString with factor 0.5 and is
                        // formatted with "0.##". submit() sends the entered quantity through the
                        // same helper with factor 2.
                        map.put("six", "预约数量：" + DataUtil.formatString((DataUtil.zoomString(bean.getAppweight(), 0.5)), "0.##") + "斤");
                        map.put("sev", "预约时间：" + bean.getAppselltimestr());
                        map.put("eig", "手机号码：" + bean.getUserphone());
                        map.put("nin", "退回原因:" + bean.getReason());
                        map.put("ten", bean.getAppstatus());
                        map.put("ele", bean.getAppselltimestr());
                        map.put("formid", bean.getAppointmentid());
                        map.put("pj", bean.getApprasise());
                        map.put("userid", bean.getUserid());
                        data.add(map);
                    }
                    // isFirst takes priority over pullState. A "CANCEL" state only dismisses the
                    // progress dialog through ERROR.
                    if (isFirst) {
                        handler.sendEmptyMessage(INIT_ADATPER);
                    } else if (pullState.equals("pullUp")) {
                        handler.sendEmptyMessage(UPDATE_ADAPTER);
                    } else if (pullState.equals("pullDown")) {
                        handler.sendEmptyMessage(REFRESH_ADAPTER);
                    } else if (pullState.equals("CANCEL")) {
                        handler.sendEmptyMessage(ERROR);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(ERROR);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fills the time field with the current minute. submit() rejects any time less than 6 hours
     * ahead, so this default on its own never passes.
     */
    private void setTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tvTime.setText(sf.format(new Date()));
    }

    /**
     * Wires the booking list: pull events come back to this fragment, and a tap toggles the row
     * menu.
     */
    private void setRecyclerView() {
        data = new ArrayList<>();
        lv.setOnRefreshListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one because the list reports its header as position 0.
                // Tapping position 3 opens the menu of data row 2, and tapping it again closes it
                // with -1.
                if (mListAdapter.getShowItemMenu() == position - 1) {
                    mListAdapter.setShowItemMenu(-1);
                } else {
                    mListAdapter.setShowItemMenu(position - 1);
                }
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setEvent() {
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tvCompany.setOnClickListener(this);
        tvDeport.setOnClickListener(this);
        tvGrain.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    private void findViews() {
        llTool = getView().findViewById(R.id.ll_tool);
        ll1 = getView().findViewById(R.id.ll_1);
        ll2 = getView().findViewById(R.id.ll_2);
        tv1 = getView().findViewById(R.id.tv_1);
        tv2 = getView().findViewById(R.id.tv_2);
        lv = getView().findViewById(R.id.lv_options);
        tvCompany = getView().findViewById(R.id.tv_company);
        tvDeport = getView().findViewById(R.id.tv_deport);
        tvGrain = getView().findViewById(R.id.tv_grain);
        tvTime = getView().findViewById(R.id.tv_time);
        etQuantity = getView().findViewById(R.id.et_quantity);
        etSeller = getView().findViewById(R.id.et_seller);
        etPhone = getView().findViewById(R.id.et_phone);
        btSubmit = getView().findViewById(R.id.bt_submit);
    }


    /**
     * The company field opens the dialog from selectCompanySecond(). The second tab also clears
     * data and reloads the list in first-load mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_company:
                selectCompanySecond();
                break;
            case R.id.tv_deport:
                selectDepot();
                break;
            case R.id.tv_grain:
                selectGrain();
                break;
            case R.id.tv_time:
                selectTime();
                break;
            case R.id.bt_submit:
                submit();
                break;
            case R.id.tv_1:
                setDefault();
                tv1.setTextColor(getResources().getColor(R.color.title_bg));
                tv1.setBackgroundResource(R.drawable.bg_supply_1);
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
                break;
            case R.id.tv_2:
                setDefault();
                tv2.setTextColor(getResources().getColor(R.color.title_bg));
                tv2.setBackgroundResource(R.drawable.bg_supply_1);
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.VISIBLE);
                data.clear();
                getInfo(true, "pullDown");
                break;
        }
    }

    /**
     * Validates the form in a fixed order, so the user sees one message at a time: loads finished,
     * time window, quantity, seller, phone. It then builds a JSON booking and posts it from a
     * worker thread. Every check failure returns before any request is made.
     */
    private void submit() {
        if (!isGrainTrue) {
            Toast.makeText(context, "请等待品种加载完成!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isDeportTrue) {
            Toast.makeText(context, "请等待库点加载完成!", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("apptype", "1");
            json.put("companyid", companyid);
            json.put("graindepotid", graindepotid);
            json.put("grainname", grainName[selectGrain]);
            json.put("graincode", grainCode[selectGrain]);
            // Both times pass through timeStrToSecond at minute precision, so the difference has
            // no seconds component.
            Long cudate = CalenderUtil.timeStrToSecond(CalenderUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
            Long chudate = CalenderUtil.timeStrToSecond(tvTime.getText().toString());
            // The difference is divided by 60*60*1000 with long division, which truncates. With
            // millisecond values, a lead of 5h59m counts as 5 and is refused, while 48h59m counts
            // as 48 and passes.
            Long chaWTime = (chudate - cudate) / (60 * 60 * 1000);
            if (chaWTime < 6 || chaWTime > 48) {
                Toast.makeText(context, "必须提前不少于6小时且不多于48小时预约", Toast.LENGTH_LONG).show();
                return;
            }

            // The field shows minutes only, so ":00" seconds are appended for the server format.
            json.put("appselltimestr", tvTime.getText().toString() + ":00");
            if (!DataUtil.messageIsFull(etQuantity.getText().toString(), context)) {
                messageHint();
                return;
            }
            // The quantity is sent after passing through zoomString with factor 2. The list
            // applies factor 0.5 when it displays the value.
            json.put("appweight", DataUtil.zoomString(etQuantity.getText().toString(),
                    2d));
            if (!DataUtil.messageIsFull(etSeller.getText().toString(), context)) {
                messageHint();
                return;
            }
            json.put("username", etSeller.getText().toString());
            if (!DataUtil.messageIsFull(etPhone.getText().toString(), context)) {
                messageHint();
                return;
            }
            // Either a mobile or a landline pattern is accepted.
            if (!RegularUtil.matchMobilePhone(etPhone.getText().toString()) && !RegularUtil.matchTelephone(etPhone.getText().toString())) {
                Toast.makeText(context, "请输入正确的联系电话！", Toast.LENGTH_SHORT).show();
                return;
            }
            json.put("userphone", etPhone.getText().toString());
            final List<NameValuePair> params = new ArrayList<>();
            // The whole booking travels as a single form parameter named "str".
            params.add(new BasicNameValuePair("str", json.toString()));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sent from the worker so that handler shows the dialog on its own thread.
                    handler.sendEmptyMessage(PROGRESS);
                    SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    String session_id = userPrefs.getString("sessionid", "");
                    String json = new GetServeInfo(context).getDataFromServer2(session_id, "/grainplat/appointment_save", params);
                    if (json.equals("timeout")) {
                        handler.sendEmptyMessage(TIMEOUT);
                        // A raw substring test runs before parsing. A reply carrying "message":"1"
                        // is treated as a duplicate booking within half an hour.
                        return;
                    } else if (json.contains("\"message\":\"1\"")) {
                        //预约时间重复
                        handler.sendEmptyMessage(TIME_REPEAT);
                        return;
                    } else {
                        try {
                            JSONObject object = new JSONObject(json);
                            // A reply with no "item" object makes getJSONObject throw, which the
                            // catch below turns into SUBMIT_FAILED.
                            JSONObject json2 = object.getJSONObject("item");
                            if (json2 == null) {// 如果为空 则预约失败
                                handler.sendEmptyMessage(SUBMIT_FAILED);
                                return;
                            }
                            handler.sendEmptyMessage(SUBMIT_OK);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(SUBMIT_FAILED);
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectTime() {
        // Opens the picker at the time shown. timeToInt's array is read as year, month, day, hour
        // and minute.
        int[] ints = CalenderUtil.timeToInt(tvTime.getText().toString());
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder.setYear(ints[0]);
        builder.setMonthOfYear(ints[1]);
        builder.setDayOfMonth(ints[2]);
        builder.setHourOfDay(ints[3]);
        builder.setMinute(ints[4]);
        builder.setOnPositiveClickListener(new DatePickerListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int year, int months, int day, int hours, int minute) {
                // timestr is only filled once the user confirms a time in the picker; submit()
                // checks and sends the time shown.
                timestr = CalenderUtil.formatDate(year, months, day) + " "
                        + CalenderUtil.formatTime(hours, minute);
                tvTime.setText(timestr);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void messageHint() {
        Toast.makeText(context, "请将信息补充完整！", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Loads the common grain list with no parameters. On a timeout or a parse failure, isGrainTrue
     * stays false and submit() keeps refusing.
     */
    private void getGrain() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                String session_id = userPrefs.getString("sessionid", "");
                String json = new GetServeInfo(context).getDataFromServer2(session_id, "/grainplat/grain_findAllCommonGrain", null);
                if (json.equals("timeout")) {
                    handler.sendEmptyMessage(TIMEOUT);
                } else {
                    try {
                        JSONArray list = new JSONArray(json);
                        grainName = new String[list.length()];
                        grainCode = new String[list.length()];
                        for (int i = 0; i < list.length(); i++) {
                            grainName[i] = list.getJSONObject(i)
                                    .getString("grainname");
                            grainCode[i] = list.getJSONObject(i)
                                    .getString("graincode");
                        }
                        // Set before the message is sent, so by the time the field shows a grain,
                        // submit() already accepts it.
                        isGrainTrue = true;
                        handler.sendEmptyMessage(GET_GRAIN_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * 显示粮食品种的列表
     */

    private void selectGrain() {
        // Search is off, so which is a direct index into grainName and grainCode.
        SearchViewDialog.Builder builder = new SearchViewDialog.Builder(
                context);
        builder.setTitle("请选择粮油品种");
        builder.setName(grainName);
        builder.setSelectedName(selectGrain);
        builder.isShowSearch(false);
        builder.setOnClickListener(new SearchViewListener() {

            @Override
            public void onSearchFor(String query, SearchViewDialogAdapter adapter) {
            }

            @Override
            public void onQueryTextChange(String query, SearchViewDialogAdapter adapter) {

            }

            @Override
            public void onItemClick(final DialogInterface dialog, int which) {
                selectGrain = which;
                tvGrain.setText(grainName[selectGrain]);
                dialog.dismiss();
            }


        });
        builder.create().show();
    }

    /**
     * Same dialog as the grain picker. A choice also updates graindepotid so that submit() sends
     * the chosen depot.
     */
    private void selectDepot() {
        SearchViewDialog.Builder builder = new SearchViewDialog.Builder(
                context);
        builder.setTitle("请选择粮库类型");
        builder.setName(grainDepotName);
        builder.setSelectedName(selectGrainDepot);
        builder.isShowSearch(false);
        builder.setOnClickListener(new SearchViewListener() {

            @Override
            public void onSearchFor(String query, SearchViewDialogAdapter adapter) {
            }

            @Override
            public void onQueryTextChange(String query, SearchViewDialogAdapter adapter) {

            }

            @Override
            public void onItemClick(final DialogInterface dialog, int which) {
                selectGrainDepot = which;
                tvDeport.setText(grainDepotName[selectGrainDepot]);
                graindepotid = grainDepotId[selectGrainDepot];
                dialog.dismiss();
            }


        });
        builder.create().show();
    }

    /**
     * Company picker with a search box. Text changes reload companyName through getCompany(false,
     * query), so which indexes the latest result list. A choice then reloads the depots for that
     * company.
     */
    private void selectCompany() {
        // Cleared before the dialog opens, so the next depot load starts from the first entry.
        selectGrainDepot = 0;
        SearchViewDialog.Builder builder = new SearchViewDialog.Builder(
                context);
        builder.setTitle("请选择企业类型");
        builder.setName(companyName);
        builder.setSelectedName(selectCompany);
        builder.setSearchDefault(mDefaultQuery);
        builder.setOnClickListener(new SearchViewListener() {

            @Override
            public void onSearchFor(String query, final SearchViewDialogAdapter adapter) {
                mSearchAdapter = adapter;
                mDefaultQuery = query;
                getCompany(false, query);
            }


            @Override
            public void onQueryTextChange(String query, SearchViewDialogAdapter adapter) {
                // While a request is running, only clearing the text sends a new query. This keeps
                // typing from starting a request per keystroke while one is pending.
                if (isGetServe == false) {
                    mDefaultQuery = query;
                    mSearchAdapter = adapter;
                    getCompany(false, query);
                } else {
                    if (query.equals("")) {
                        mDefaultQuery = query;
                        mSearchAdapter = adapter;
                        getCompany(false, query);
                    }
                }
            }

            @Override
            public void onItemClick(final DialogInterface dialog, int which) {
                selectCompany = which;
                tvCompany.setText(companyName[selectCompany]);
                getDeport(companyId[selectCompany]);
                dialog.dismiss();
            }


        });
        builder.create().show();
    }

    /**
     * Two-list company dialog. The top list holds nearby depots, which carry both company and
     * depot. The bottom list holds company-name search results, which carry only a company. Either
     * choice reloads the depots through getDeport() and closes the dialog.
     */
    private void selectCompanySecond() {
        if (companySelectDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_searchview_2, null);
            companySelectDialog = new AlertDialog.Builder(context).setView(dialogView).create();
            RecyclerView rvList1 = dialogView.findViewById(R.id.rv_list_1);
            RecyclerView rvList2 = dialogView.findViewById(R.id.rv_list_2);
            Button cancelButton = dialogView.findViewById(R.id.cancelButton);
            SearchView searchView = dialogView.findViewById(R.id.sv_search);

            rvList1.setLayoutManager(new LinearLayoutManager(context));
            CompanySelectAdapter companyAdapter = new CompanySelectAdapter(context, companyList);
            rvList1.setAdapter(companyAdapter);

            rvList2.setLayoutManager(new LinearLayoutManager(context));
            selectAdapter = new SelectAdapter(context, companyList2);
            rvList2.setAdapter(selectAdapter);

            companyAdapter.setOnAttentionClickListener(new CompanySelectAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int position) {
                    // Picking a nearby depot sets the company and depot directly. It also stores
                    // the depot name in mDefaultKdmc, so the GET_DEPORT_SUCCESS that follows
                    // reselects this depot in the reloaded list.
                    try {
                        tvDeport.setText(companyList.get(position).getKdmc());
                        mDefaultKdmc = companyList.get(position).getKdmc();
                        tvCompany.setText(companyList.get(position).getCompanyname());
                        companyid = companyList.get(position).getCompanyid() + "";
                        graindepotid = companyList.get(position).getGraindepotid() + "";
                        getDeport(companyid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    companySelectDialog.dismiss();

                }
            });
            selectAdapter.setOnAttentionClickListener(new SelectAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int position) {
                    try {
                        // The position indexes companyName and companyId, which stay aligned with
                        // companyList2 because getCompany() fills all three from the same rows in
                        // the same order.
                        selectCompany = position;
                        tvCompany.setText(companyName[selectCompany]);
                        companyid = companyId[selectCompany];
                        getDeport(companyId[selectCompany]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    companySelectDialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    companySelectDialog.dismiss();
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    searchView.clearFocus();
                    L.e("onQueryTextSubmit--->" + s);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    getCompany(false, s);
                    searchStr = s;
                    L.e("onQueryTextChange--->" + s);
                    return false;
                }
            });

        }
        companySelectDialog.show();
    }


    /**
     * Loads depots near the position stored in the application (city id, longitude, latitude) into
     * companyList. The request runs on the io scheduler and the reply is handled on the main
     * thread.
     */
    private void getCompanySecond() {
        MyApplicantion application = (MyApplicantion) getActivity().getApplication();
        String cityid = application.getCityId();
        String lon = application.getLon() + "";
        String lat = application.getLat() + "";

        // Cleared before the request, so a reload does not append the same depots twice.
        companyList.clear();
        ApiManager.getInstance().httpService().graindepot_findnear(userid, cityid, lon, lat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CompanyBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, and companyList stays empty.
                        L.e(e.toString());

                    }

                    @Override
                    public void onNext(CompanyBean bean) {
                        if (bean == null) {
                            return;
                        }
                        if (bean.getRows() == null) {
                            return;
                        }
                        for (int i = 0; i < bean.getRows().size(); i++) {
                            companyList.add(bean.getRows().get(i));

                        }
                    }
                });
    }

    /**
     * Resets both tabs to the unselected style. Callers then highlight the chosen tab.
     */
    private void setDefault() {
        tv1.setBackgroundResource(R.drawable.bg_supply_2);
        tv2.setBackgroundResource(R.drawable.bg_supply_2);
        tv1.setTextColor(getResources().getColor(R.color.white));
        tv2.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Loads company names, optionally filtered by name, on a worker thread. isFirst marks the
     * initial load, which picks a default company through GET_COMPANY_NAME_SUCCESS. Otherwise it
     * is a search and reports SEARCH_RESULT or SEARCH_NO_DATA. isGetServe is set at once, so the
     * query-change handler holds further requests.
     */
    private void getCompany(final boolean isFirst, final String query) {
        isGetServe = true;
        final int seq = ++companyQuerySeq;
        // Cleared on the calling thread before the request, so selectAdapter shows an empty list
        // until the reply redraws it.
        companyList2.clear();
        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> names = new ArrayList<>();
                List<NameValuePair> params = new ArrayList<>();
                UserManagerUtil userManagerUtil = new UserManagerUtil(context);
                // Restricts the request with the city ids that UserManagerUtil adds.
                userManagerUtil.addCityids(params);
                if (!query.equals("")) {
                    params.add(new BasicNameValuePair("companyname", query));
                }
                SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                String session_id = userPrefs.getString("sessionid", "");
                String json = new GetServeInfo(context).getDataFromServer2(session_id, "/grainplat/company_findAllCompanyNameIDforHL", params);
                if (json.equals("timeout")) {
                    handler.sendEmptyMessage(TIMEOUT);
                    // A timeout clears the flag here, since no handler message for it does so.
                    isGetServe = false;
                } else if (json.equals("noMore")) {
                    // An empty first load is silent. An empty search shows a toast and releases
                    // isGetServe 5 seconds later.
                    if (!isFirst) {
                        handler.sendEmptyMessage(SEARCH_NO_DATA);
                    }
                    return;
                } else {
                    JsonBean jsonBean = new Gson().fromJson(json, JsonBean.class);
                    ArrayList<Rows> rows = jsonBean.getRows();
                    // A search reply is dropped once a newer query has been sent.
                    if (!isFirst && seq != companyQuerySeq) {
                        return;
                    }
                    // The arrays are replaced as a pair on the worker thread before any message is
                    // sent, so handler code reading them sees the new lists.
                    companyName = new String[rows.size()];
                    companyId = new String[rows.size()];
                    for (int i = 0; i < rows.size(); i++) {
                        companyName[i] = rows.get(i).getCompanyname();
                        companyId[i] = rows.get(i).getCompanyid();
                        names.add(rows.get(i).getCompanyname());
                    }
                    // The visible list changes on the handler thread. The sequence is checked
                    // again there because a newer call may have cleared companyList2 in the
                    // meantime.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (seq != companyQuerySeq) {
                                return;
                            }
                            companyList2.addAll(names);
                            if (selectAdapter != null) {
                                selectAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    if (isFirst) {
                        // On the first load the first company is preselected as the submit
                        // target until the user picks another one.
                        companyid = rows.get(0).getCompanyid();
                        handler.sendEmptyMessage(GET_COMPANY_NAME_SUCCESS);
                    } else {
                        // A search changes what each index means, so the selection falls back to
                        // the first result.
                        selectCompany = 0;
                        handler.sendEmptyMessage(SEARCH_RESULT);
                    }
                }
            }
        }).start();
    }

    /**
     * 获取粮库的列表
     */
    protected void getDeport(final String conpanyid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared on the worker before the request, so submit() refuses while the depots
                // reload. After a timeout or an empty reply it stays false.
                isDeportTrue = false;
                List<NameValuePair> params = new ArrayList<>();
                UserManagerUtil userManagerUtil = new UserManagerUtil(context);
                params.add(new BasicNameValuePair("graindepot.companyid", conpanyid));
                SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                String session_id = userPrefs.getString("sessionid", "");
                String json = new GetServeInfo(context).getDataFromServer2(session_id, "/grainplat/graindepot_findGraindepotByCompanyIdforHL", params);
                // Logs the raw reply at error level.
                Log.e("------------->>>", "run: " + json);
                if (json.equals("timeout")) {
                    handler.sendEmptyMessage(TIMEOUT);
                } else if (json.equals("noMore")) {
                    handler.sendEmptyMessage(NODATA);

                    return;
                } else {
                    JsonBean jsonBean = new Gson().fromJson(json, JsonBean.class);
                    ArrayList<Rows> rows = jsonBean.getRows();
                    grainDepotName = new String[rows.size()];
                    grainDepotId = new String[rows.size()];

                    for (int i = 0; i < rows.size(); i++) {
                        grainDepotName[i] = rows.get(i).getKdmc();
                        grainDepotId[i] = rows.get(i).getGraindepotid();
                    }
                    isDeportTrue = true;
                    handler.sendEmptyMessage(GET_DEPORT_SUCCESS);
                }
            }
        }).start();
    }

    /**
     * Creates a list adapter over the current data reference and attaches the row actions.
     * Rebinding is needed whenever getInfo() has replaced data and the adapter has not received it
     * through setData.
     */
    protected void bindAdapter() {
        mListAdapter = new QueryAdapter(data,
                context);
        lv.setAdapter(mListAdapter);
        mListAdapter.setOnAttentionClickListener(new SellYuyueAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(String formId, int appstatusid) {
                // Chooses the confirmation text by status code. -1 means cancel, while 1, 3 and 4
                // ask to confirm, complete or not complete the deal. 2 and 100 get no text.
                String message = "";
                //取消
                if (appstatusid == -1) {
                    message = "是否取消当前预约？\n取消后您的活跃度值将减2";
                } else {
                    switch (appstatusid) {
                        case 1://确认
                            message = "是否确认当前预约？";
                            break;
                        case 2://退回
                            break;
                        case 3://确认交易
                            message = "是否确定预约人已完成交易？";
                            break;
                        case 4://未完成交易
                            message = "是否确定预约人未完成交易？";
                            break;
                        case 100:
                            break;
                        default:
                            break;
                    }
                }
                // Code 2 asks for a return reason instead of a yes/no dialog. Code 100 does
                // nothing. Any other code, including unknown ones, shows a yes/no dialog, with
                // empty text when no case matched.
                if (appstatusid == 2 || appstatusid == 100) {
                    if (appstatusid == 2) {
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reject_reason, null);
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setView(dialogView)
                                .show();

                        EditText etContent = dialogView.findViewById(R.id.et_content);
                        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
                        TextView tvOk = dialogView.findViewById(R.id.tv_ok);
                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String reason = etContent.getText().toString().trim();
                                // A blank reason, after trimming, keeps the dialog open and shows
                                // a toast.
                                if (reason.isEmpty()) {
                                    ToastUtil.toast(context, "请输入退回理由");
                                    return;
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                appointment_returnAppointment(formId, appstatusid, reason);
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only -1 cancels. Every other code is sent to
                                    // appointment_confirm as the message type.
                                    if (appstatusid == -1) {
                                        cancelOrder(formId);
                                    } else {
                                        appointment_confirm(formId, appstatusid);
                                    }
                                }
                            }).setNegativeButton("否", null).show();
                }


            }

            @Override
            public void onAttentionClick(String formid, String userid, int position) {
                // Rating dialog for a booking. A rating of 0 is refused. Otherwise the rating is
                // sent as text with appraise type 2, so 3.5 stars becomes "3.5" and 4 stars
                // becomes "4.0".
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_evaluate, null);
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setView(dialogView)
                        .show();
                RatingBar star = dialogView.findViewById(R.id.star);
                TextView tvOk = dialogView.findViewById(R.id.tv_ok);
                ImageView ivClose = dialogView.findViewById(R.id.iv_close);
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float rating = star.getRating();
                        if (rating == 0f) {
                            ToastUtil.toast(context, "请输入评分");
                            return;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        appraise_updateAppraise(2, userid, rating + "", formid);
                    }
                });
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }


    /**
     * Reloads from page 1 with all rows loaded so far. See getInfo().
     */
    @Override
    public void onDownPullRefresh() {
        getInfo(false, "pullDown");
    }

    /**
     * Fewer than PAGE_SIZE rows means the last page has already arrived. For example, with 7 rows
     * the footer is closed and no request is made. Otherwise the next page is requested, and
     * getInfo() steps currentPage back if the reply is "noMore".
     */
    @Override
    public void onLoadingMore() {
        if (data.size() < PAGE_SIZE) {
            lv.hideFooterView();
        } else {
            currentPage++;
            getInfo(false, "pullUp");
        }
    }

    /**
     * Cancels one booking on a worker thread. Any reply other than the two sentinels counts as
     * done, and the list is reloaded from page 1.
     */
    public void cancelOrder(final String formid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread its own Looper. Looper.loop is not called.
                Looper.prepare();
                List<NameValuePair> params = new ArrayList<>();
                // The user id here comes from sp_user, while the session id below comes from the
                // "user" preferences.
                params.add(new BasicNameValuePair("userid", sp_user.getString("userid", "")));
                params.add(new BasicNameValuePair("apptype", "1"));
                params.add(new BasicNameValuePair("ids", formid));
                SharedPreferences userPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                String session_id = userPrefs.getString("sessionid", "");
                String json = new GetServeInfo(context).getDataFromServer2(session_id, "/grainplat/appointment_cancel", params);
                if (json.equals("timeout")) {
                    handler.sendEmptyMessage(TIMEOUT_111);
                    return;
                } else if (json.equals("noMore")) {
                    handler.sendEmptyMessage(NOMORE);
                    return;
                }
                progress.dismiss();
                // Starts the refresh on another worker thread from inside this one.
                getInfo(false, "pullDown");
            }
        }).start();
    }

    /**
     * Sends a status change for one booking on the io scheduler and handles the reply on the main
     * thread. Any non-null result reloads the list, whatever it contains, and errors are only
     * logged.
     */
    private void appointment_confirm(String formid, Integer appointmentMessageType) {
        ApiManager.getInstance().httpService().appointment_confirm(formid, appointmentMessageType)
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

                    }

                    @Override
                    public void onNext(ResultBean bean) {
                        if (bean == null) {
                            return;
                        }
                        getInfo(false, "pullDown");
                    }
                });


    }

    /**
     * Same flow as appointment_confirm, with the reason text passed as the return remark.
     */
    private void appointment_returnAppointment(String formid, Integer appointmentMessageType, String returnRemark) {
        ApiManager.getInstance().httpService().appointment_returnAppointment(formid, appointmentMessageType, returnRemark)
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

                    }

                    @Override
                    public void onNext(ResultBean bean) {
                        if (bean == null) {
                            return;
                        }
                        getInfo(false, "pullDown");
                    }
                });
    }

    /**
     * Sends a rating. The parameters arrive in the order (type, user id, remark, form id), and the
     * service call takes them as (form id, user id, type, remark). A non-null result reloads the
     * list.
     */
    private void appraise_updateAppraise(Integer appraiseType, String userid, String appraiseRemark, String formid) {
        ApiManager.getInstance().httpService().appraise_updateAppraise(formid, userid, appraiseType, appraiseRemark)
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

                    }

                    @Override
                    public void onNext(ResultBean bean) {
                        if (bean == null) {
                            return;
                        }
                        getInfo(false, "pullDown");
                    }
                });
    }
}
