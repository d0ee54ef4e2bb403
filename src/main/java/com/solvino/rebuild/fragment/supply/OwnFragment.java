/*
 * Shows supply or demand listings loaded through DBManager.getMyGrain into a
 * SupplyAndDemandAdapter: the current user's own listings, or, when SupplyAndDemandActivity.PAGE
 * is 2, another member's listings identified by SupplyAndDemandActivity.MID. The selected tab is
 * kept in mFlag as "1" or "2" and sent to the server as that same number. mType, chosen in setShow
 * and forced in change, is "2" or "3". Tab taps, pull-to-refresh, city text changes and the
 * adapter's attention callback all call getDataFromServer, which empties the list and hands off to
 * change. The static PAGE and MID fields are both read and reset by this class.
 */
package com.solvino.rebuild.fragment.supply;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.activity.InformationReleaseActivity;
import com.solvino.rebuild.activity.SupplyAndDemandActivity;
import com.solvino.rebuild.adapter.SupplyAndDemandAdapter;
import com.solvino.rebuild.base.BaseFragment;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OwnFragment extends BaseFragment implements View.OnClickListener {
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvInfo;
    private TextView tvTitle;
    private LinearLayout llCity;
    private ImageView ivCity;
    private TextView tvCity;
    private ImageView ivSearch;
    private TextView tvSupply;
    private TextView tvDemand;
    private LinearLayout llAll;
    /**
     * Passed to the adapter in setRecyclerView and afterwards only cleared and appended to, never
     * reassigned.
     */
    private List<SupplyAndDemandRet.SupplyAndDemand> mList = new ArrayList<>();
    private SupplyAndDemandAdapter mAdapter;
    /**
     * Incremented by each change call; a response whose captured id no longer matches is ignored.
     */
    private int mRequestId = 0;

    private boolean isSearch = false;
    private boolean isSort = false;

    /**
     * Current tab as text, "1" for the left tab and "2" for the right; checks use "1".equals, so
     * any other value is treated as the right tab.
     */
    private String mFlag = "1";
    /**
     * Sent as the fourth argument of getMyGrain: "3" only when PAGE is 2 and MID is non-empty,
     * otherwise "2".
     */
    private String mType = "2";

    /**
     * Runs the delayed pull-to-refresh and city reloads, so clearing its queue in onDestroy drops
     * both kinds.
     */
    private Handler mHandler = new Handler();
    private LinearLayout ll_search;

    private LinearLayout llSort;
    private LinearLayout llSearch;
    private LinearLayout llSortBy;
    TextView tvHot1;
    TextView tvHot2;
    TextView tvHot3;
    EditText etPrice;
    TextView tvType;
    TextView tvStatus;
    TextView tvSpecies;
    TextView tvAddress;
    Button btnSearch;
    private ImageView ivSelected1;
    private TextView tvFromMe;
    private ImageView ivSelected2;
    private TextView tvLatestRelease;
    private LinearLayout llShowAdd;
    private RelativeLayout rlLatestRelease;
    private RelativeLayout rlFromMe;
    private RelativeLayout rlAll;
    private LinearLayout llShowAll;
    private LinearLayout llShowSearch;

    private int num = 0;

    @Override
    protected int getLayout() {
        return R.layout.fragment_supply_and_demand;
    }

    @Override
    protected void initView() {
        // Order matters: setShow sets mType before the first request, and setRecyclerView creates
        // mAdapter before selected(1) clears and redraws the list through it.
        findViews();
        setShow();
        setRecyclerView();
        setRefresh();
        selected(1);
        // The city watcher is attached after setShow has written the initial city name, so that
        // first write does not queue a second load.
        setEvent();
    }

    private void setRefresh() {
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // After 1.5 s this reloads the tab named by mFlag at that moment; the spinner is
                // stopped in change's callbacks.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ("1".equals(mFlag)) {
                            getDataFromServer(1);
                        } else {
                            getDataFromServer(2);
                        }
                    }
                }, 1500L); //延迟
            }
        });
        smartRefresh.setEnableFooterTranslationContent(false);
        smartRefresh.setDisableContentWhenLoading(true); //刷新或加载更多时禁止内容拖动
        smartRefresh.setDisableContentWhenRefresh(true);
        smartRefresh.setEnableAutoLoadmore(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reload still waiting when the screen closes would run without an activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setEvent() {
        tvSupply.setOnClickListener(this);
        tvDemand.setOnClickListener(this);
        llShowAdd.setOnClickListener(this);
        llCity.setOnClickListener(this);
        // Reloads the current tab 500 ms after the city text actually changes; lastCity, captured
        // just before each edit, filters out writes of the same name.
        tvCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastCity = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!lastCity.equals(s.toString())) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ("1".equals(mFlag)) {
                                getDataFromServer(1);
                            } else {
                                getDataFromServer(2);
                            }
                        }
                    }, 500L);
                }
            }
        });
    }


    private void getDataFromServer(int flag) {
        // The list is cleared and redrawn before any request. A flag other than 1 or 2 leaves it
        // empty and sends no request.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        if (flag == 1) {
            change(flag);
        } else if (flag == 2) {
            change(flag);
        }
    }

    private void change(final int flag) {
        // Example: with mRequestId at 5, two quick taps give ids 6 and 7; if reply 6 arrives last,
        // it sees mRequestId at 7 and returns without touching the list.
        final int requestId = ++mRequestId;
        Log.e("--->>>>>>>>>>>>", "onHiddenChanged: 执行");
        Log.e("--->>>>>>>>>>>>", "change: " + sessionid + "--" + mType + "---" + SupplyAndDemandActivity.MID + "----" + SupplyAndDemandActivity.PAGE);
        // When PAGE is 1, each request re-applies own-listing mode: type "2", the own title and a
        // visible add button.
        if (SupplyAndDemandActivity.PAGE == 1) {
            mType = "2";
            tvTitle.setText("我的供需一览");
            llShowAdd.setVisibility(View.VISIBLE);
        }
        // Location and city code are read from the application object at request time; lat and lon
        // are sent as their string forms.
        MyApplicantion appicantion = (MyApplicantion) getActivity().getApplication();
        String lat = appicantion.getLat() + "";
        String lon = appicantion.getLon() + "";
        String citycode = appicantion.getCityId();
        // Arguments in order: session, tab number as text ("1" or "2"), a fixed "0", mType, the
        // member id, city code, latitude and longitude.
        DBManager.getMyGrain(sessionid, flag + "", "0", mType, SupplyAndDemandActivity.MID, citycode, lat, lon, new Callback<SupplyAndDemandRet>() {
            @Override
            public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                if (requestId != mRequestId) {
                    return;
                }
                try {


                    Log.e("OwnFragment", "onResponse: " + response.headers().toString());
                    // If the body or its rows are null, this throws; the catch below then only
                    // stops the spinner, leaving the list empty.
                    List<SupplyAndDemandRet.SupplyAndDemand> list = response.body().getRows();
                    for (int i = 0; i < list.size(); i++) {
                        mList.add(list.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    if (smartRefresh.isRefreshing()) {
                        smartRefresh.finishRefresh();
                    }
                } catch (Exception e) {
                    if (smartRefresh.isRefreshing()) {
                        smartRefresh.finishRefresh();
                    }
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {
                // A failure stops the spinner and shows the emptied list.
                mAdapter.notifyDataSetChanged();
                if (smartRefresh.isRefreshing()) {
                    smartRefresh.finishRefresh();
                }
            }
        });
    }

    private void setRecyclerView() {
        rvInfo.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new SupplyAndDemandAdapter(context, mList);
        rvInfo.setAdapter(mAdapter);
        // After an attention action in a row, the current tab is reloaded from the server, and the
        // list is cleared first.
        mAdapter.setOnAttentionClickListener(new SupplyAndDemandAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick() {
                if ("1".equals(mFlag)) {
                    getDataFromServer(1);
                } else {
                    getDataFromServer(2);
                }
            }
        });
    }

    /**
     * Binds widgets of the layout shared with the favourites screen; getView() must already return
     * the inflated view.
     */
    private void findViews() {
        smartRefresh = (SmartRefreshLayout) getView().findViewById(R.id.smart_refresh);
        rvInfo = (RecyclerView) getView().findViewById(R.id.rv_info);
        tvTitle = (TextView) getView().findViewById(R.id.tv_title);
        llCity = (LinearLayout) getView().findViewById(R.id.ll_city);
        ivCity = (ImageView) getView().findViewById(R.id.iv_city);
        tvCity = (TextView) getView().findViewById(R.id.tv_city);
        ivSearch = (ImageView) getView().findViewById(R.id.iv_search);
        tvSupply = (TextView) getView().findViewById(R.id.tv_supply);
        tvDemand = (TextView) getView().findViewById(R.id.tv_demand);
        llAll = (LinearLayout) getView().findViewById(R.id.ll_all);
        llSort = (LinearLayout) getView().findViewById(R.id.ll_sort);
        llSearch = (LinearLayout) getView().findViewById(R.id.ll_search);
        llSortBy = (LinearLayout) getView().findViewById(R.id.ll_sort_by);
        tvHot1 = (TextView) getView().findViewById(R.id.tv_hot_1);
        tvHot2 = (TextView) getView().findViewById(R.id.tv_hot_2);
        tvHot3 = (TextView) getView().findViewById(R.id.tv_hot_3);
        etPrice = (EditText) getView().findViewById(R.id.et_price);
        tvType = (TextView) getView().findViewById(R.id.tv_type);
        tvStatus = (TextView) getView().findViewById(R.id.tv_status);
        tvSpecies = (TextView) getView().findViewById(R.id.tv_species);
        tvAddress = (TextView) getView().findViewById(R.id.tv_address);
        btnSearch = (Button) getView().findViewById(R.id.btn_search);
        ivSelected1 = (ImageView) getView().findViewById(R.id.iv_selected_1);
        tvFromMe = (TextView) getView().findViewById(R.id.tv_from_me);
        ivSelected2 = (ImageView) getView().findViewById(R.id.iv_selected_2);
        tvLatestRelease = (TextView) getView().findViewById(R.id.tv_latest_release);
        rlLatestRelease = (RelativeLayout) getView().findViewById(R.id.rl_latest_release);
        rlFromMe = (RelativeLayout) getView().findViewById(R.id.rl_from_me);
        llShowAdd = (LinearLayout) getView().findViewById(R.id.ll_show_add);
        llShowAll = (LinearLayout) getView().findViewById(R.id.ll_show_all);
        llShowSearch = (LinearLayout) getView().findViewById(R.id.ll_show_search);
    }

    /**
     * Starts in own-listing mode with the add button visible. Example: PAGE 2 with MID "" hides
     * the add button, uses the user title and keeps type "2"; PAGE 2 with MID set gives type "3";
     * any other PAGE gives type "2".
     */
    private void setShow() {
        llShowSearch.setVisibility(View.GONE);
        llShowAdd.setVisibility(View.VISIBLE);
        llShowAll.setVisibility(View.GONE);
        //用户
        if (SupplyAndDemandActivity.PAGE == 2) {
            tvTitle.setText("用户供需一览");
            llShowAdd.setVisibility(View.GONE);

            if (SupplyAndDemandActivity.MID == null || "".equals(SupplyAndDemandActivity.MID)) {
                mType = "2";
            } else {
                mType = "3";
            }
        } else {
            tvTitle.setText("我的供需一览");
            mType = "2";
        }
        tvSupply.setText("供应信息");
        tvDemand.setText("需求信息");
        String name = ((MyApplicantion) getActivity().getApplication()).getCityName();
        tvCity.setText("" + name);
    }

    @Override
    public void onClick(View v) {
        // Tab taps reload even when that tab is already selected, and the add button opens
        // InformationReleaseActivity.
        switch (v.getId()) {
            case R.id.ll_city:
                selectCity(tvCity);
                break;
            case R.id.ll_show_add:
                startActivity(new Intent(context, InformationReleaseActivity.class));
                break;
            case R.id.tv_supply:
                selected(1);
                break;
            case R.id.tv_demand:
                selected(2);
                break;
        }
    }

    /**
     * 左:1   右:2
     */
    private void selected(int flag) {
        num++;
        // Recolours the tabs so the chosen one gets title_bg text and the bg_supply_1 background,
        // then loads it. For tab 1 mFlag is set before the load and for tab 2 after it;
        // getDataFromServer takes the tab explicitly, so the flag sent is the same either way.
        switch (flag) {
            case 1:
                tvSupply.setTextColor(getResources().getColor(R.color.title_bg));
                tvSupply.setBackgroundResource(R.drawable.bg_supply_1);
                tvDemand.setTextColor(getResources().getColor(R.color.color_white));
                tvDemand.setBackgroundResource(R.drawable.bg_supply_2);
                mFlag = flag + "";
                getDataFromServer(1);
                break;
            case 2:
                tvDemand.setTextColor(getResources().getColor(R.color.title_bg));
                tvDemand.setBackgroundResource(R.drawable.bg_supply_1);
                tvSupply.setTextColor(getResources().getColor(R.color.color_white));
                tvSupply.setBackgroundResource(R.drawable.bg_supply_2);
                getDataFromServer(2);
                mFlag = flag + "";
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show: it resets the static PAGE to 1 and MID to empty, so setShow
        // switches to own-listing mode with type "2", and then the current tab is reloaded.
        SupplyAndDemandActivity.PAGE = 1;
        SupplyAndDemandActivity.MID = "";
        setShow();
        if ("1".equals(mFlag)) {
            getDataFromServer(1);
        } else {
            getDataFromServer(2);
        }
    }

    /**
     * Text of tvCity just before the latest edit, written in beforeTextChanged and compared in
     * afterTextChanged; it is declared at the end of the class but used by the watcher set up in
     * setEvent.
     */
    private String lastCity="";
}
