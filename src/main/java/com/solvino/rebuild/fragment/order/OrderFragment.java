/*
 * Shows a list of planting orders from the server, filtered by a tab flag, the application's
 * current city id and optional search criteria. initView wires the views, reads the user level and
 * triggers the first load. Every later reload (tab click, pull-to-refresh, city text change,
 * search dialog or an attention click in a row) ends in change(), which clears the list, sends the
 * request and fills the list from the response. The same mList object is held by the adapter, so
 * it is only cleared and refilled in place, followed by notifyDataSetChanged. Filter fields keep
 * their values between requests, so each reload resends the last chosen criteria.
 */
package com.solvino.rebuild.fragment.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.activity.OrderReleaseActivity;
import com.solvino.rebuild.adapter.PlantingOrderAdapter;
import com.solvino.rebuild.base.BaseFragment;
import com.solvino.rebuild.bean.ret.OrderPlantingRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 种植页面
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rlAll;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvInfo;
    private LinearLayout llSearch;
    private TextView tvTitle;
    private LinearLayout llCity;
    private ImageView ivCity;
    private TextView tvCity;
    private LinearLayout llShowSearch;
    private ImageView ivSearch;
    private ImageView ivAdd;
    private TextView tvAll;
    private TextView tvMine;
    private TextView tvCollect;
    private TextView tv_name_other;
    /**
     * Built in setRecyclerView around mList; the load paths notify it after every clear or fill.
     */
    private PlantingOrderAdapter mAdapter;
    /**
     * The same instance is given to the adapter and is never reassigned, only cleared and
     * refilled, so the adapter always sees the current rows.
     */
    private List<OrderPlantingRet.Order> mList = new ArrayList<>();
    /**
     * Read once in getUser; only the value "-1" makes add, Mine and Collect show the login dialog
     * instead of acting.
     */
    private String userlevel;
    private SharedPreferences sp_user;
    /**
     * Search filters sent with every list request; set from the search dialog's trimmed inputs and
     * reset to "" by its cancel button.
     */
    private String mLowPrice = "";
    private String mHighPrice = "";
    private String mRequire = "";
    /**
     * Tab filter sent as the flag argument: "1" All (the default), "2" Mine, "3" Collect.
     */
    private String mFlag = "1";
    /**
     * Text of tvCity just before an edit, stored by beforeTextChanged so afterTextChanged can tell
     * whether the city really changed.
     */
    private String lastCity = "";
    /**
     * Main-thread handler that runs the delayed reload after a city change.
     */
    private Handler mHandler = new Handler();
    /**
     * Number of the latest list request; responses from older requests are ignored.
     */
    private int mRequestSeq;

    @Override
    protected int getLayout() {
        return R.layout.fragment_planting_order;
    }

    private void findViews() {
        rlAll = (RelativeLayout) getView().findViewById(R.id.rl_all);
        smartRefresh = (SmartRefreshLayout) getView().findViewById(R.id.smart_refresh);
        rvInfo = (RecyclerView) getView().findViewById(R.id.rv_info);
        llSearch = (LinearLayout) getView().findViewById(R.id.ll_search);
        tvTitle = (TextView) getView().findViewById(R.id.tv_title);
        llCity = (LinearLayout) getView().findViewById(R.id.ll_city);
        ivCity = (ImageView) getView().findViewById(R.id.iv_city);
        tvCity = (TextView) getView().findViewById(R.id.tv_city);
        llShowSearch = (LinearLayout) getView().findViewById(R.id.ll_show_search);
        ivSearch = (ImageView) getView().findViewById(R.id.iv_search);
        ivAdd = (ImageView) getView().findViewById(R.id.iv_add);
        tvAll = (TextView) getView().findViewById(R.id.tv_all);
        tvMine = (TextView) getView().findViewById(R.id.tv_mine);
        tvCollect = (TextView) getView().findViewById(R.id.tv_collect);
        tv_name_other = (TextView) getView().findViewById(R.id.tv_name_other);
    }

    /**
     * A missing key reads as "", which is not "-1", so such a user passes the login checks in
     * onClick.
     */
    private void getUser() {
        sp_user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
    }

    /**
     * Order matters: views must be found before any setup uses them, and the adapter must exist
     * before selected() because the load path clears mList and notifies mAdapter.
     */
    @Override
    protected void initView() {
        // 获得控件
        findViews();
        // 获得用户等级
        getUser();
        // 设置显示
        setShow();
        // 设置RecyclerView
        setRecyclerView();
        // 设置刷新
        setRefresh();
        //设置数据
        selected(1);
        //添加事件
        setEvent();
    }

    /**
     * Pull-to-refresh reloads through change() after the delay; the spinner keeps showing until a
     * request callback calls finishRefresh on success, on a parse error or on failure.
     */
    private void setRefresh() {
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromServer();
                    }
                }, 1500);  //延时1.5秒执行
            }
        });
        smartRefresh.setEnableFooterTranslationContent(false);//上拉时内容不跟随平移
        smartRefresh.setDisableContentWhenLoading(true);//内容禁止加载
        smartRefresh.setDisableContentWhenRefresh(true);//内容禁止刷新
        smartRefresh.setEnableAutoLoadmore(true);//内容自动加载更多
    }

    /**
     * Styles All as active and the other tabs as plain, then loads; mFlag still holds its default
     * "1", which matches the styled tab.
     */
    private void selected(int which) {
        tvAll.setBackgroundResource(R.drawable.bg_supply_1);
        tvAll.setTextColor(getResources().getColor(R.color.title_bg));
        tvMine.setBackgroundResource(0);
        tvMine.setTextColor(getResources().getColor(R.color.color_white));
        tvCollect.setBackgroundResource(0);
        tvCollect.setTextColor(getResources().getColor(R.color.color_white));
        getDataFromServer();
    }

    /**
     * Appending "" turns the name into a String, so a null name is shown as the text "null".
     */
    private void setShow() {
        tv_name_other.setVisibility(View.VISIBLE);
        String cityName = ((MyApplicantion) getActivity().getApplication()).getCityName();
        tvCity.setText(cityName + "");
    }

    private void setEvent() {
        tvAll.setOnClickListener(this);
        tvMine.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        llCity.setOnClickListener(this);

        // 城市变化后重新加载
        tvCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Example: tvCity changes from A to B, so lastCity = A, afterTextChanged sees B
                // and schedules a reload; setting A again leaves both equal and nothing loads.
                lastCity = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!lastCity.equals(s.toString())) {
                    // Each real change posts its own reload; if several overlap, the sequence
                    // check in change() keeps only the newest response.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDataFromServer();
                        }
                    }, 500);
                }
            }
        });
    }

    private void setRecyclerView() {
        rvInfo.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new PlantingOrderAdapter(context, mList);
        rvInfo.setAdapter(mAdapter);
        // An attention click in a row reloads the whole list through change() with the current
        // filters.
        mAdapter.setOnAttentionClickListener(new PlantingOrderAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick() {
                change();
            }
        });
    }

    /**
     * Shared entry for first load, tab, refresh and city reloads; delegating to change() means all
     * of them use the current filter fields.
     */
    private void getDataFromServer() {
        change();
    }

    /**
     * Requests orders by type and city only, without the search filters or the sequence check, and
     * fills mList the same way as change().
     */
    private void getData(String type) {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        String lat = "" + ((MyApplicantion) getActivity().getApplication()).getLat();
        String lon = "" + ((MyApplicantion) getActivity().getApplication()).getLon();
         String cityid = ((MyApplicantion) getActivity().getApplication()).getCityId();
        DBManager.getOrder(sessionid, type,cityid, new Callback<OrderPlantingRet>() {
            @Override
            public void onResponse(Call<OrderPlantingRet> call, Response<OrderPlantingRet> response) {
                try {
                    Log.e("------>>>", "onResponse: " + response.body().getRows());
                    List<OrderPlantingRet.Order> rows = response.body().getRows();
                    for (int i = 0; i < rows.size(); i++) {
                            mList.add(rows.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    if (smartRefresh.isRefreshing()) {
                        smartRefresh.finishRefresh();
                    }
                } catch (Exception e) {
                    // A null body or rows list throws inside the try; the catch still stops the
                    // spinner and leaves the list empty.
                    if (smartRefresh.isRefreshing()) {
                        smartRefresh.finishRefresh();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<OrderPlantingRet> call, Throwable t) {
                if (smartRefresh.isRefreshing()) {
                    smartRefresh.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // City, search and All work for every user; add, Mine and Collect first check userlevel.
        switch (v.getId()) {
            case R.id.ll_city:
                selectCity(tvCity);
                break;
            case R.id.iv_search:
                showSearchDialog();
                break;
            case R.id.iv_add:
                if ("-1".equals(userlevel)) {
                    showLoginDialog();
                } else {
                    Intent intent = new Intent(context, OrderReleaseActivity.class);
                    intent.putExtra("page", 1);
                    startActivity(intent);
                }
                break;
            case R.id.tv_all:
                // Each tab sets mFlag before reloading because change() reads it when it builds
                // the request.
                mFlag = "1";
                tvAll.setBackgroundResource(R.drawable.bg_supply_1);
                tvAll.setTextColor(getResources().getColor(R.color.title_bg));
                tvMine.setBackgroundResource(0);
                tvMine.setTextColor(getResources().getColor(R.color.color_white));
                tvCollect.setBackgroundResource(0);
                tvCollect.setTextColor(getResources().getColor(R.color.color_white));
                getDataFromServer();
                break;
            case R.id.tv_mine:
                if ("-1".equals(userlevel)) {
                    showLoginDialog();
                } else {
                    mFlag = "2";
                    tvAll.setBackgroundResource(0);
                    tvAll.setTextColor(getResources().getColor(R.color.color_white));
                    tvMine.setBackgroundResource(R.color.color_white);
                    tvMine.setTextColor(getResources().getColor(R.color.title_bg));
                    tvCollect.setBackgroundResource(0);
                    tvCollect.setTextColor(getResources().getColor(R.color.color_white));
                    getDataFromServer();
                }
                break;
            case R.id.tv_collect:
                if ("-1".equals(userlevel)) {
                    showLoginDialog();
                } else {
                    mFlag = "3";
                    tvAll.setBackgroundResource(0);
                    tvAll.setTextColor(getResources().getColor(R.color.color_white));
                    tvMine.setBackgroundResource(0);
                    tvMine.setTextColor(getResources().getColor(R.color.color_white));
                    tvCollect.setBackgroundResource(R.drawable.bg_supply_1);
                    tvCollect.setTextColor(getResources().getColor(R.color.title_bg));
                    getDataFromServer();
                }
                break;
        }
    }

    private void showSearchDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_2, null);
        // Not cancelable, so it closes only through its search or cancel button.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).show();
        Button btnSearch = (Button) view.findViewById(R.id.btn_search);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        final TextView tvType = (TextView) view.findViewById(R.id.tv_type);
        final TextView tvSpecies = (TextView) view.findViewById(R.id.tv_species);
        final TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        final EditText etLowPrice = (EditText)  view.findViewById(R.id.et_low_price);
        final EditText etHighPrice = (EditText) view.findViewById(R.id.et_high_price);
        final EditText etRequire = (EditText) view.findViewById(R.id.et_require);

        // Type, species and address labels open picker dialogs; on search, the label texts decide
        // whether their ids are kept.
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPersonDialog1(tvType);
            }
        });
        tvSpecies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType2Dialog(tvSpecies);
            }
        });
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressDialog(tvAddress);
            }
        });
        // Example: type picked and address left blank keeps mPersonId but sets the province, city
        // and county ids to "" before change() runs; price and requirement inputs may be empty
        // strings.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空未选择的条件
                if ("".equals(tvType.getText().toString().trim())) {
                    mPersonId = "";
                }
                if ("".equals(tvSpecies.getText().toString().trim())) {
                    mTypeId1 = "";
                    mTypeId2 = "";
                }
                if ("".equals(tvAddress.getText().toString().trim())) {
                    mProvinceId = "";
                    mCityId = "";
                    mCountyId = "";
                }
                mLowPrice = etLowPrice.getText().toString().trim();
                mHighPrice = etHighPrice.getText().toString().trim();
                mRequire = etRequire.getText().toString().trim();
                change();
                dialog.dismiss();
            }
        });
        // Resets every filter to "" and reloads, so the list is filtered only by the tab flag and
        // the city.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPersonId = "";
                mTypeId1 = "";
                mTypeId2 = "";
                mProvinceId = "";
                mCityId = "";
                mCountyId = "";
                mLowPrice = "";
                mHighPrice = "";
                mRequire = "";
                change();
            }
        });
    }

    /**
     * Returns early when detached, because the request reads the application through
     * getActivity(). Otherwise it takes a new sequence number, empties the list at once so old
     * rows disappear while loading, and sends all filters plus mFlag and the application's city
     * id.
     */
    private void change() {
        if (getActivity() == null) {
            return;
        }
        final int seq = ++mRequestSeq;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        Log.e("---->", "change: " + mPersonId);
        String lat = "" + ((MyApplicantion) getActivity().getApplication()).getLat();
        String lon = "" + ((MyApplicantion) getActivity().getApplication()).getLon();
        String cityid = ((MyApplicantion) getActivity().getApplication()).getCityId();

        DBManager.getOrderList(sessionid, mPersonId, mTypeId1, mTypeId2, mProvinceId,
                mCityId, mCountyId, mLowPrice, mHighPrice, mRequire, mFlag,cityid, new Callback<OrderPlantingRet>() {
            @Override
            public void onResponse(Call<OrderPlantingRet> call, Response<OrderPlantingRet> response) {
                // Example: a Mine tap makes seq 1, then All makes seq 2; if the seq 1 response
                // arrives last, 1 != 2 and it is dropped, so rows from two requests never mix.
                if (seq != mRequestSeq) {
                    return;
                }
                // A null body or rows list throws here; the catch stops the spinner and the list
                // stays empty.
                try {
                    Log.e("------>>>", "onResponse: " + response.body().getRows());
                    List<OrderPlantingRet.Order> rows = response.body().getRows();
                    for (int i = 0; i < rows.size(); i++) {
                            mList.add(rows.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    // The isRefreshing guard means loads not started by a pull leave the refresh
                    // layout untouched.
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
            public void onFailure(Call<OrderPlantingRet> call, Throwable t) {
                if (smartRefresh.isRefreshing()) {
                    smartRefresh.finishRefresh();
                }
            }
        });
    }
}
