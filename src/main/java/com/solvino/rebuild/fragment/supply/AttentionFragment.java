/*
 * Shows a two-tab list of favourites fetched from the server through DBManager.getAttention and
 * drawn by an AttentionAdapter over mList. Tab 1 sends the flag "0" and tab 2 sends "1". The
 * current tab is held in mFlag, and every reload path (tab tap, pull-to-refresh, city text change)
 * goes through getDataFromServer and then change. Each call to change empties the list first and
 * bumps mRequestId, so only the newest response fills it. The city label follows the application's
 * city name, and a real change of that text triggers a reload.
 */
package com.solvino.rebuild.fragment.supply;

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
import com.solvino.rebuild.adapter.AttentionAdapter;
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

public class AttentionFragment extends BaseFragment implements View.OnClickListener {
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvInfo;
    private TextView tvTitle;
    private LinearLayout llCity;
    private ImageView ivCity;
    private TextView tvCity;
    private ImageView ivSearch;
    private TextView tvSupply;
    private TextView tvDemand;

    /**
     * Passed to the adapter in setRecyclerView and afterwards only cleared and appended to, never
     * reassigned.
     */
    private List<SupplyAndDemandRet.SupplyAndDemand> mList = new ArrayList<>();
    private AttentionAdapter mAdapter;

    private boolean isSearch = false;
    private boolean isSort = false;

    /**
     * Selected tab: 1 for the left tab, 2 for the right; it starts at 1, so initView loads the
     * left tab first.
     */
    private int mFlag = 1;
    /**
     * City text seen just before the latest edit of tvCity; afterTextChanged compares against it
     * to skip reloads when the text is set to the same value.
     */
    private String lastCity = "";
    private Handler mHandler = new Handler();
    /**
     * Counter of requests issued by change; a response is applied only if its captured id still
     * equals this value.
     */
    private int mRequestId = 0;

    private LinearLayout ll_search;
    private LinearLayout llAll;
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
    private RelativeLayout rlLatestRelease;
    private RelativeLayout rlFromMe;
    private RelativeLayout rlAll;
    private LinearLayout llShowAdd;
    private LinearLayout llShowAll;
    private LinearLayout llShowSearch;

    @Override
    protected int getLayout() {
        return R.layout.fragment_supply_and_demand;
    }

    @Override
    protected void initView() {
        // Order matters: views must be found before setShow touches them, and the adapter must
        // exist before selected starts the first load, because change calls
        // mAdapter.notifyDataSetChanged.
        findViews();
        setShow();
        setRecyclerView();
        selected(mFlag);
        // Listeners are attached after setShow has written the initial city name, so that first
        // write does not trigger the city watcher.
        setEvent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pull-to-refresh listener and layout options are applied on every resume rather than
        // once in initView.
        setRefresh();
    }

    private void setRefresh() {
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull waits 1.5 s, then reloads whichever tab is current at that moment; the
                // spinner is stopped in change's callbacks, not here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (1 == mFlag) {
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

    private void setEvent() {
        tvSupply.setOnClickListener(this);
        tvDemand.setOnClickListener(this);
        llCity.setOnClickListener(this);
        // Any real change of the city text, from selectCity or onHiddenChanged, reloads the
        // current tab 500 ms later; writing the same name again is skipped by the comparison with
        // lastCity.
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
                            if (1 == mFlag) {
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

    /**
     * Maps the tab number to the server flag: 1 becomes "0" and 2 becomes "1"; any other value
     * sends nothing and leaves the list as it was.
     */
    private void getDataFromServer(int type) {
        if (type == 1) {
            change("0");
        } else if (type == 2) {
            change("1");
        }
    }

    /**
     * Empties the list and redraws before the request, so rows from the previous tab never linger
     * while the new ones load; if the request fails, the list stays empty.
     */
    private void change(String flag) {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        // Example: tapping tab 2 (id 3) and then tab 1 (id 4) before either answers means the
        // reply for id 3 finds mRequestId at 4 and is dropped.
        final int requestId = ++mRequestId;
        Log.e("--->", "onResponse: " + flag);
        DBManager.getAttention(sessionid, flag, new Callback<SupplyAndDemandRet>() {
            @Override
            public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                if (requestId != mRequestId) {
                    return;
                }
                SupplyAndDemandRet body = response.body();
                Log.e("--->", "onResponse: " + body);
                // A null body or null rows leaves the list empty, but the list is still redrawn
                // and the spinner still stops.
                List<SupplyAndDemandRet.SupplyAndDemand> list = body != null ? body.getRows() : null;
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        mList.add(list.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
                if (smartRefresh.isRefreshing()) {
                    smartRefresh.finishRefresh();
                }
            }

            @Override
            public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {
                // Unlike onResponse, this path does not compare request ids; it only logs and
                // stops the spinner, leaving the already cleared list empty.
                Log.e("--->", "onFailure: " + t.toString());
                if (smartRefresh.isRefreshing()) {
                    smartRefresh.finishRefresh();
                }
            }
        });
    }

    private void setRecyclerView() {
        rvInfo.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new AttentionAdapter(context, mList);
        rvInfo.setAdapter(mAdapter);
    }


    /**
     * Hides the search, add and filter panels that the shared layout carries, sets the title and
     * tab labels, and shows the application's current city; this runs before the city watcher
     * exists.
     */
    private void setShow() {
        llShowSearch.setVisibility(View.GONE);
        llShowAdd.setVisibility(View.GONE);
        llShowAll.setVisibility(View.GONE);
        tvTitle.setText("收藏");
        tvSupply.setText("我收藏的");
        tvDemand.setText("收藏我的");
        String name = ((MyApplicantion) getActivity().getApplication()).getCityName();
        tvCity.setText("" + name);
    }

    /**
     * Binds widgets of the shared supply-and-demand layout; getView() must already return the
     * inflated view.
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

    @Override
    public void onClick(View v) {
        // The tab cases ignore a tap on the tab that is already selected, so reloading that tab
        // needs pull-to-refresh or a city change.
        switch (v.getId()) {
            case R.id.ll_city:
                selectCity(tvCity);
                break;
            case R.id.tv_supply:
                if (mFlag != 1) {
                    selected(1);
                }
                break;
            case R.id.tv_demand:
                if (mFlag != 2) {
                    selected(2);
                }
                break;
        }
    }

    /**
     * 左:1   右:2
     */
    private void selected(int flag) {
        // Recolours the tabs so the chosen one gets the title_bg text colour and the bg_supply_1
        // background, starts its load, then records it in mFlag; getDataFromServer receives the
        // tab explicitly, so this order does not change which flag is sent.
        switch (flag) {
            case 1:
                tvSupply.setTextColor(getResources().getColor(R.color.title_bg));
                tvSupply.setBackgroundResource(R.drawable.bg_supply_1);
                tvDemand.setTextColor(getResources().getColor(R.color.color_white));
                tvDemand.setBackgroundResource(R.drawable.bg_supply_2);
                getDataFromServer(1);
                mFlag = 1;
                break;
            case 2:
                tvDemand.setTextColor(getResources().getColor(R.color.title_bg));
                tvDemand.setBackgroundResource(R.drawable.bg_supply_1);
                tvSupply.setTextColor(getResources().getColor(R.color.color_white));
                tvSupply.setBackgroundResource(R.drawable.bg_supply_2);
                getDataFromServer(2);
                mFlag = 2;
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs on both hide and show; writing the application's city name into tvCity reloads the
        // current tab only when the name differs from what was shown.
        MyApplicantion appicantion = (MyApplicantion) getActivity().getApplication();
        tvCity.setText(appicantion.getCityName());
    }
}
