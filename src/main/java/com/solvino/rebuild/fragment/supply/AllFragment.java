/*
 * Lists supply or demand posts in a RecyclerView and lets the user filter and sort them through
 * three dropdown panels (search form, sort order, owner type), hot-search tags and a city label,
 * fetching results through DBManager.selectionSupply. Every reload goes through change, which
 * clears the shared list mList, sends a query built from the fields holding the current filters,
 * and refills the list when the response arrives. A single onClick switch updates those filter
 * fields and the panel visibility and usually calls change; pull-to-refresh, the adapter's
 * attention callback and a change of the city label also reload. initView must find the views
 * first, create the adapter before the first load in selected(1), and attach listeners last. Three
 * booleans track which panel is open, so opening one closes the other two.
 */
package com.solvino.rebuild.fragment.supply;

import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.MyApplicantion;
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

/**
 * Acts as the click listener for every control in setEvent and as the TextWatcher of etPrice only;
 * tvCity gets its own anonymous watcher.
 */
public class AllFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private LinearLayout llCity;                //城市选择
    private ImageView ivCity;
    private TextView tvCity;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvInfo;
    private TextView tvTitle;
    private TextView tvSupply;                  //供应信息
    private TextView tvDemand;                  //需求信息
    private ImageView ivSearch;                 //搜索按钮
    private LinearLayout llSort;                //排序按钮
    private LinearLayout llAll;                 //全部选择
    private LinearLayout llSearch;
    private LinearLayout llSortBy;
    private TextView tv_clear_all;

    /**
     * The three hot-search tags; which one is selected is tracked in index and its text is kept in
     * mHotSpeech.
     */
    TextView tvHot1;
    TextView tvHot2;
    TextView tvHot3;
    /**
     * Free-text search box: its trimmed text becomes mContent on search, and this class's
     * onTextChanged shows or hides the help strip as it empties or fills.
     */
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
    private LinearLayout llShowAdd;
    private LinearLayout llShowAll;
    private LinearLayout llShowSearch;
    /**
     * Help strip holding up to three suggestions (tvHelp1 to tvHelp3), filled from the response's
     * select list in change.
     */
    private LinearLayout llSearchHelp;
    private TextView tvHelp1;
    private TextView tvHelp2;
    private TextView tvHelp3;

    /**
     * Dividers shown in front of tvHelp2 and tvHelp3 when those suggestions are visible.
     */
    private View v_1;
    private View v_2;
    private LinearLayout ll;
    private LinearLayout llAllBy;

    private RelativeLayout rlAllBy;
    private RelativeLayout rlAll;
    private ImageView ivAll1;
    private TextView tvAll1;
    private RelativeLayout rlEnterprise;
    private ImageView ivEnterprise2;
    private TextView tvEnterprise2;
    private RelativeLayout rlPersonal;
    private ImageView ivPersonal3;
    private TextView tvPersonal3;
    private TextView tvNameAll;
    private TextView tvNameOrderby;
    private RelativeLayout rl_cr;
    private LinearLayout ll_layout;


    /**
     * The same list instance is handed to the adapter in setRecyclerView, so it is cleared and
     * refilled in place followed by notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<SupplyAndDemandRet.SupplyAndDemand> mList = new ArrayList<>();
    private SupplyAndDemandAdapter mAdapter;
    /**
     * Incremented by each change call; a response whose captured id no longer equals this value
     * belongs to an older query and is dropped.
     */
    private int mRequestId = 0;

    /**
     * Each flag mirrors whether its panel (llSearch, llSortBy, llAllBy) is open; the hide methods
     * act only when the flag is true and flip it back.
     */
    private boolean isSearch = false;
    private boolean isSort = false;
    private int sortFlag = 1;     // 1 离我最近  2 最新发布

    private boolean isAll = false;
    private int allFlag = 1;  //   1 全部   2 企业     3 个人

    private String mFlag = "1";    //1供应    2 需求
    /**
     * Always set together with sortFlag: sortFlag 1 goes with "1" (by distance), sortFlag 2 with
     * "0" (by release time).
     */
    private String isDistance = "1";    //0 为否 发布时间   1 为是 离我多少公里

    /**
     * Set with allFlag in onClick: allFlag 1 gives "", allFlag 2 gives "2", allFlag 3 gives "1",
     * so enterprise and personal map to reversed numbers.
     */
    private String userType = "";      //1 个人  2 企业


    private String mSearchString;       //帮助搜索tview值
    private String mHotSpeech;          //热门搜索
    private String mCondition;          //状况选择的位置
    private String mContent;            // editext编辑文本

    /**
     * Overwritten from the application on every change call, so "63" only holds until the first
     * load.
     */
    private String cityid2 = "63";      //定位城市Id
    /**
     * 0 means no hot tag is selected; 1 to 3 name the selected tag, and tapping that tag again
     * returns it to 0.
     */
    private int index = 0;              //点击了热门搜索
    /**
     * Posts the delayed refresh reload and the delayed city reload; keeping one handler lets
     * onDestroy cancel both.
     */
    private Handler mHandler = new Handler();

    private boolean isCity = true;
    /**
     * Text of tvCity just before its latest change, recorded in beforeTextChanged and compared in
     * afterTextChanged.
     */
    private String lastCity = "";

    /**
     * The order matters: views must be found before anything uses them, the adapter must exist
     * before selected(1) triggers the first change, and setEvent comes last so setShow's city text
     * does not fire the city watcher.
     */
    @Override
    protected void initView() {
        findViews();
        setShow();
        setRecyclerView();
        setRefresh();
        selected(1);
        setEvent();

    }

    /**
     * Pull-to-refresh reloads after a 1500 ms delay; the refresh spinner is stopped inside
     * change's response or failure callback, not here.
     */
    private void setRefresh() {
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // mFlag "1" passes page 1 and anything else passes page 2, and
                        // getDataFromServer turns both into change(1).
                        if ("1".equals(mFlag)) {
                            getDataFromServer(1);
                        } else {
                            getDataFromServer(2);
                        }
                    }
                }, 1500);
            }
        });

        smartRefresh.setEnableFooterTranslationContent(false);
        smartRefresh.setDisableContentWhenLoading(true);
        smartRefresh.setDisableContentWhenRefresh(true);
        smartRefresh.setEnableAutoLoadmore(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reload still waiting when the screen closes would run without an activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the fixed titles and the city label from the application's current city; the watcher on
     * tvCity is not yet attached at this point, so this does not trigger a reload.
     */
    private void setShow() {
        llShowSearch.setVisibility(View.VISIBLE);
        llShowAdd.setVisibility(View.GONE);
        llShowAll.setVisibility(View.VISIBLE);

        tvTitle.setText("产销衔接");
        tvSupply.setText("供应信息");
        tvDemand.setText("需求信息");

        MyApplicantion mApplication = (MyApplicantion) getActivity().getApplication();
        String cityName = mApplication.getCityName();
        tvCity.setText("" + cityName);

    }


    /**
     * Every control routes to onClick; etPrice additionally feeds this class's TextWatcher
     * methods.
     */
    private void setEvent() {
        ll_layout.setOnClickListener(this);
        tvSupply.setOnClickListener(this);
        tvDemand.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        llSort.setOnClickListener(this);
        rlLatestRelease.setOnClickListener(this);
        rlFromMe.setOnClickListener(this);
        etPrice.setOnClickListener(this);
        tvHelp1.setOnClickListener(this);
        tvHelp2.setOnClickListener(this);
        tvHelp3.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvStatus.setOnClickListener(this);
        tvSpecies.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        ll.setOnClickListener(this);
        rlAll.setOnClickListener(this);
        tv_clear_all.setOnClickListener(this);
        llAll.setOnClickListener(this);
        rlAllBy.setOnClickListener(this);
        rlEnterprise.setOnClickListener(this);
        rlPersonal.setOnClickListener(this);
        llCity.setOnClickListener(this);

        tvHot1.setOnClickListener(this);
        tvHot2.setOnClickListener(this);
        tvHot3.setOnClickListener(this);

        etPrice.addTextChangedListener(this);

        // 城市变化后重新加载
        tvCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the old city before the label changes so afterTextChanged can tell a
                // real change from a repeat of the same name.
                Log.e("--->>", "beforeTextChanged: " + s);
                lastCity = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Reloads only when the name differs, half a second later: a label going from "A"
                // to "A" does nothing, from "A" to "B" calls change(1) after 500 ms.
                if (!lastCity.equals(s.toString())) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            change(1);
                        }
                    }, 500);
                }
            }
        });

    }

    /**
     * The adapter shares mList with this fragment, so change's clear and refill show up directly
     * after each notify.
     */
    private void setRecyclerView() {
        rvInfo.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new SupplyAndDemandAdapter(context, mList);
        rvInfo.setAdapter(mAdapter);

        mAdapter.setOnAttentionClickListener(new SupplyAndDemandAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick() {
                // After an attention action in a row, reloads the first page of the current supply
                // or demand list with the current filters.
                if ("1".equals(mFlag)) {
                    getDataFromServer(1);
                } else {
                    getDataFromServer(2);
                }
            }
        });

    }

    /**
     * Looks everything up in the fragment's root view, so it must run after that view exists;
     * initView calls it first because every later step uses these fields.
     */
    private void findViews() {

        smartRefresh = getView().findViewById(R.id.smart_refresh);
        rvInfo = getView().findViewById(R.id.rv_info);
        tvTitle = getView().findViewById(R.id.tv_title);
        llCity = getView().findViewById(R.id.ll_city);
        ivCity = getView().findViewById(R.id.iv_city);
        tvCity = getView().findViewById(R.id.tv_city);
        ivSearch = getView().findViewById(R.id.iv_search);
        tvSupply = getView().findViewById(R.id.tv_supply);
        tvDemand = getView().findViewById(R.id.tv_demand);

        llAll = getView().findViewById(R.id.ll_all);
        llSort = getView().findViewById(R.id.ll_sort);

        llSearch = getView().findViewById(R.id.ll_search);
        llSortBy = getView().findViewById(R.id.ll_sort_by);
        tv_clear_all = getView().findViewById(R.id.tv_clear_all);
        tvHot1 = getView().findViewById(R.id.tv_hot_1);
        tvHot2 = getView().findViewById(R.id.tv_hot_2);
        tvHot3 = getView().findViewById(R.id.tv_hot_3);
        etPrice = getView().findViewById(R.id.et_price);
        tvType = getView().findViewById(R.id.tv_type);
        tvStatus = getView().findViewById(R.id.tv_status);
        tvSpecies = getView().findViewById(R.id.tv_species);
        tvAddress = getView().findViewById(R.id.tv_address);
        btnSearch = getView().findViewById(R.id.btn_search);
        ivSelected1 = getView().findViewById(R.id.iv_selected_1);
        tvFromMe = getView().findViewById(R.id.tv_from_me);
        ivSelected2 = getView().findViewById(R.id.iv_selected_2);
        tvLatestRelease = getView().findViewById(R.id.tv_latest_release);
        rlLatestRelease = getView().findViewById(R.id.rl_latest_release);
        rlFromMe = getView().findViewById(R.id.rl_from_me);

        llShowAdd = getView().findViewById(R.id.ll_show_add);
        llShowAll = getView().findViewById(R.id.ll_show_all);
        llShowSearch = getView().findViewById(R.id.ll_show_search);
        llSearchHelp = getView().findViewById(R.id.ll_search_help);
        tvHelp1 = getView().findViewById(R.id.tv_help_1);
        tvHelp2 = getView().findViewById(R.id.tv_help_2);
        tvHelp3 = getView().findViewById(R.id.tv_help_3);

        v_1 = getView().findViewById(R.id.v_1);
        v_2 = getView().findViewById(R.id.v_2);

        ll = getView().findViewById(R.id.ll);
        llAllBy = getView().findViewById(R.id.ll_all_by);
        rlAllBy = getView().findViewById(R.id.rl_all_by);
        rlAll = getView().findViewById(R.id.rl_all);
        ivAll1 = getView().findViewById(R.id.iv_all_1);
        tvAll1 = getView().findViewById(R.id.tv_all_1);
        rlEnterprise = getView().findViewById(R.id.rl_enterprise);
        ivEnterprise2 = getView().findViewById(R.id.iv_enterprise_2);
        tvEnterprise2 = getView().findViewById(R.id.tv_enterprise_2);
        rlPersonal = getView().findViewById(R.id.rl_personal);
        ivPersonal3 = getView().findViewById(R.id.iv_personal_3);
        tvPersonal3 = getView().findViewById(R.id.tv_personal_3);
        tvNameAll = getView().findViewById(R.id.tv_name_all);
        tvNameOrderby = getView().findViewById(R.id.tv_name_orderby);
        rl_cr = getView().findViewById(R.id.rl_cr);
        ll_layout = getView().findViewById(R.id.ll_layout);

    }

    /**
     * Empties the list, then page 1 and page 2 both lead to change(1), which clears the list again
     * and reloads the first page.
     */
    public void getDataFromServer(int page) {
        mList.clear();
        if (page == 1) {
            change(1);
        } else if (page == 2) {
            change(1);
        }
    }

    /**
     * Marks one owner option (1 all, 2 enterprise, 3 personal) with its check icon and highlight
     * color, greys the other two, then closes the owner panel and resets isAll.
     */
    private void selectAll(int all) {
        if (all == 1) {
            ivAll1.setVisibility(View.VISIBLE);
            ivEnterprise2.setVisibility(View.GONE);
            ivPersonal3.setVisibility(View.GONE);
            tvAll1.setTextColor(getResources().getColor(R.color.title_bg));
            tvEnterprise2.setTextColor(getResources().getColor(R.color.text_color));
            tvPersonal3.setTextColor(getResources().getColor(R.color.text_color));
        } else if (all == 2) {
            ivAll1.setVisibility(View.GONE);
            ivEnterprise2.setVisibility(View.VISIBLE);
            ivPersonal3.setVisibility(View.GONE);
            tvAll1.setTextColor(getResources().getColor(R.color.text_color));
            tvEnterprise2.setTextColor(getResources().getColor(R.color.title_bg));
            tvPersonal3.setTextColor(getResources().getColor(R.color.text_color));
        } else if (all == 3) {
            ivAll1.setVisibility(View.GONE);
            ivEnterprise2.setVisibility(View.GONE);
            ivPersonal3.setVisibility(View.VISIBLE);
            tvAll1.setTextColor(getResources().getColor(R.color.text_color));
            tvEnterprise2.setTextColor(getResources().getColor(R.color.text_color));
            tvPersonal3.setTextColor(getResources().getColor(R.color.title_bg));
        }
        llAllBy.setVisibility(View.GONE);
        isAll = false;
    }

    /**
     * Marks sort option 1 (distance) or 2 (latest release) as chosen, then closes the sort panel
     * and resets isSort.
     */
    private void selectSort(int sort) {
        if (sort == 1) {
            ivSelected1.setVisibility(View.VISIBLE);
            ivSelected2.setVisibility(View.GONE);
            tvFromMe.setTextColor(getResources().getColor(R.color.title_bg));
            tvLatestRelease.setTextColor(getResources().getColor(R.color.text_color));
        } else if (sort == 2) {
            ivSelected1.setVisibility(View.GONE);
            ivSelected2.setVisibility(View.VISIBLE);
            tvFromMe.setTextColor(getResources().getColor(R.color.text_color));
            tvLatestRelease.setTextColor(getResources().getColor(R.color.title_bg));
        }
        llSortBy.setVisibility(View.GONE);
        isSort = false;
    }

    /**
     * Closes whichever of the three panels is open; each hide method checks its flag first, so
     * closed panels are left alone.
     */
    private void hideAll() {
        hideSearch();
        hideSort();
        hideAllSelect();
    }

    private void hideSearch() {
        if (isSearch) {
            isSearch = !isSearch;
            llSearch.setVisibility(View.GONE);
        }
    }

    private void hideAllSelect() {
        if (isAll) {
            isAll = !isAll;
            llAllBy.setVisibility(View.GONE);
        }
    }

    private void hideSort() {
        if (isSort) {
            isSort = !isSort;
            llSortBy.setVisibility(View.GONE);
        }
    }

    /**
     * Opening the owner panel closes the search and sort panels so at most one panel shows at a
     * time.
     */
    private void showAllSelect(boolean flag) {
        if (flag) {
            llAllBy.setVisibility(View.VISIBLE);
            hideSearch();
            hideSort();
        } else {
            llAllBy.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as showAllSelect: opening the sort panel closes the other two.
     */
    private void showSort(boolean flag) {
        if (flag) {
            llSortBy.setVisibility(View.VISIBLE);
            hideSearch();
            hideAllSelect();
        } else {
            llSortBy.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule: opening the search form closes the sort and owner panels.
     */
    private void showSearch(boolean flag) {
        if (flag) {
            llSearch.setVisibility(View.VISIBLE);
            hideSort();
            hideAllSelect();
        } else {
            llSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between supply (1) and demand (2): swaps the tab colors and backgrounds, sets mFlag
     * and reloads the first page.
     */
    private void selected(int i) {
        switch (i) {
            case 1:
                tvSupply.setTextColor(getResources().getColor(R.color.title_bg));
                tvSupply.setBackgroundResource(R.drawable.bg_supply_1);
                tvDemand.setTextColor(getResources().getColor(R.color.color_white));
                tvDemand.setBackgroundResource(R.drawable.bg_supply_2);
                mFlag = "1";
                change(1);
                break;
            case 2:
                tvDemand.setTextColor(getResources().getColor(R.color.title_bg));
                tvDemand.setBackgroundResource(R.drawable.bg_supply_1);
                tvSupply.setTextColor(getResources().getColor(R.color.color_white));
                tvSupply.setBackgroundResource(R.drawable.bg_supply_2);
                mFlag = "2";
                change(1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll:               //背景点击，隐藏搜索帮助框
                llSearchHelp.setVisibility(View.GONE);
                break;
            case R.id.btn_search:       //搜索关闭搜索框，解析所有参数
                llSearch.setVisibility(View.GONE);
                // Trimmed, so input of only spaces is sent as an empty content filter.
                mContent = etPrice.getText().toString().trim();
                // The labels are emptied after each search below, so a search sends only the
                // conditions whose labels show.
                if (tvType.getText().length() == 0) mPersonId = "";
                if (tvStatus.getText().length() == 0) mCondition = "";
                if (tvSpecies.getText().length() == 0) { mTypeId1 = ""; mTypeId2 = ""; mOtherName = ""; }
                if (tvAddress.getText().length() == 0) { mCityId = ""; mCountyId = ""; }
                // change reads the filter fields when it builds the request, so clearing the
                // labels below does not alter this query.
                change(1);

                //清空搜索框
                tvType.setText("");
                tvStatus.setText("");
                tvSpecies.setText("");
                tvAddress.setText("");
                // Emptying etPrice fires onTextChanged with length 0, which makes the help strip
                // visible again.
                etPrice.setText("");
                break;
            case R.id.tv_help_1:
                // Copies the suggestion into the search box; the non-empty text then hides the
                // help strip through onTextChanged.
                mSearchString = tvHelp1.getText().toString();
                etPrice.setText(mSearchString);
                break;
            case R.id.tv_help_2:
                mSearchString = tvHelp2.getText().toString();
                etPrice.setText(mSearchString);
                break;
            case R.id.tv_help_3:
                mSearchString = tvHelp3.getText().toString();
                etPrice.setText(mSearchString);
                break;
            case R.id.et_price:
                llSearchHelp.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_search:        //点击搜索显示，搜索条
                // Toggles the search form: the first tap opens it and closes the other panels, the
                // next tap closes it.
                isSearch = !isSearch;
                showSearch(isSearch);
                break;
            case R.id.ll_layout:
                hideAll();
                llSearchHelp.setVisibility(View.GONE);
                break;
            case R.id.ll_sort:          //点击排序，显示下拉框
                isSort = !isSort;
                showSort(isSort);
                break;
            case R.id.ll_all:          //点击全部类别，显示下拉框
                isAll = !isAll;
                showAllSelect(isAll);
                break;
            case R.id.rl_from_me:       //点击离我最近，改变sortFlag = 1，按距离排列
                // Distance order sends isDistance "1"; selectSort also closes the sort panel
                // before the reload.
                sortFlag = 1;
                selectSort(sortFlag);
                isDistance = "1";
                change(1);
                break;
            case R.id.rl_latest_release:    //点击最新发布，改变sortFlag = 2，按时间排列
                // Release-time order sends isDistance "0".
                selectSort(2);
                sortFlag = 2;
                isDistance = "0";
                change(1);
                break;
            case R.id.tv_supply:        //点击供应信息，改变mFlag = 1
                // Tapping the tab that is already active does nothing, which avoids a redundant
                // reload.
                if ("1".equals(mFlag)) {
                    break;
                }
                selected(1);
                break;
            case R.id.tv_demand:        //点击需求信息,改变mFlag = 2
                if ("2".equals(mFlag)) {
                    break;
                }
                selected(2);
                break;
            case R.id.ll_city:     //点击城市选择 隐藏 搜索 全部 排序
                // Closes all panels before the city picker opens for tvCity.
                hideAll();
                selectCity(tvCity);
                break;
            case R.id.tv_type:          //搜索条件类型选择
                showPersonDialog(tvType,rl_cr);
                llSearchHelp.setVisibility(View.GONE);
                break;
            case R.id.tv_status:        //搜索条件状态选择
                // This local list hides the field mList inside this case; the three capacity
                // states are offered and the chosen position becomes mCondition through
                // showStringDialog with index 2.
                List<String> mList = new ArrayList<>();
                mList.add("仓容充足");
                mList.add("仓容紧张");
                mList.add("无空仓暂停收购");
                showStringDialog(mList, 2);
                llSearchHelp.setVisibility(View.GONE);
                break;
            case R.id.tv_species:       //搜索条件种类选择
                showTypeDialog(tvSpecies);
                llSearchHelp.setVisibility(View.GONE);
                break;
            case R.id.tv_address:       //搜索条件地址选择
                showAddressDialog(tvAddress);
                llSearchHelp.setVisibility(View.GONE);
                break;
            case R.id.tv_clear_all:     //下拉框 清空条件
                hideAll();

                // Resets every query filter and the owner type, then reloads by release time. The
                // sort dropdown is set to 最新发布 and the owner dropdown back to 全部.
                mHotSpeech = "";
                mPersonId = "";
                mCityId = "";
                mCountyId = "";
                mTypeId1 = "";
                mTypeId2 = "";
                mOtherName = "";
                mCondition = "";
                mContent = "";
                userType = "";

                isDistance = "0";
                sortFlag = 2;
                selectSort(sortFlag);
                allFlag = 1;
                selectAll(allFlag);
                tvNameAll.setText("全部");
                change(1);
                break;
            case R.id.rl_all_by:        //全部选择
                // Choosing all sends an empty userType; each owner choice closes the panel through
                // selectAll and reloads.
                allFlag = 1;
                selectAll(allFlag);
                tvNameAll.setText("全部");
                userType = "";
                change(1);
                break;
            case R.id.rl_enterprise:        //企业类型
                allFlag = 2;
                selectAll(allFlag);
                tvNameAll.setText("企业");
                userType = "2";
                change(1);
                break;
            case R.id.rl_personal:          //个人类型
                allFlag = 3;
                selectAll(allFlag);
                tvNameAll.setText("个人");
                userType = "1";
                change(1);
                break;
            case R.id.rl_all:
                hideAll();
                break;
            case R.id.tv_hot_1:
                // Tapping the selected tag again clears mHotSpeech and sets index to 0; tapping
                // another tag selects it and keeps its trimmed text. Tags do not reload by
                // themselves, so the value goes out with the next change call.
                if (index == 1) {
                    mHotSpeech = "";
                    index = 0;
                    tvHot1.setTextColor(getResources().getColor(R.color.title_bg));
                    tvHot1.setBackgroundResource(R.drawable.bg_green);
                } else {
                    index = 1;
                    mHotSpeech = tvHot1.getText().toString().trim();
                    tvHot1.setTextColor(getResources().getColor(R.color.color_white));
                    tvHot1.setBackgroundResource(R.color.title_bg);
                }
                // Whichever branch ran, the other two tags are drawn unselected, so at most one
                // tag looks active.
                tvHot2.setTextColor(getResources().getColor(R.color.title_bg));
                tvHot2.setBackgroundResource(R.drawable.bg_green);
                tvHot3.setTextColor(getResources().getColor(R.color.title_bg));
                tvHot3.setBackgroundResource(R.drawable.bg_green);
                break;
            case R.id.tv_hot_2:
                if (index == 2) {
                    mHotSpeech = "";
                    index = 0;
                    tvHot2.setTextColor(getResources().getColor(R.color.title_bg));
                    tvHot2.setBackgroundResource(R.drawable.bg_green);
                } else {
                    index = 2;
                    mHotSpeech = tvHot2.getText().toString().trim();
                    tvHot2.setTextColor(getResources().getColor(R.color.color_white));
                    tvHot2.setBackgroundResource(R.color.title_bg);
                }
                tvHot1.setTextColor(getResources().getColor(R.color.title_bg));
                tvHot1.setBackgroundResource(R.drawable.bg_green);
                tvHot3.setTextColor(getResources().getColor(R.color.title_bg));
                tvHot3.setBackgroundResource(R.drawable.bg_green);
                break;
            case R.id.tv_hot_3:
                if (index == 3) {
                    mHotSpeech = "";
                    index = 0;
                    tvHot3.setTextColor(getResources().getColor(R.color.title_bg));
                    tvHot3.setBackgroundResource(R.drawable.bg_green);
                } else {
                    index = 3;
                    mHotSpeech = tvHot3.getText().toString().trim();
                    tvHot3.setTextColor(getResources().getColor(R.color.color_white));
                    tvHot3.setBackgroundResource(R.color.title_bg);
                }
                tvHot1.setTextColor(getResources().getColor(R.color.title_bg));
                tvHot1.setBackgroundResource(R.drawable.bg_green);
                tvHot2.setTextColor(getResources().getColor(R.color.title_bg));
                tvHot2.setBackgroundResource(R.drawable.bg_green);
                break;
        }
    }

    /**
     * Builds and sends the query for page i from the current filter fields; every caller here
     * passes 1.
     */
    private void change(int i) {

        // Clears the rows and redraws at once, so the old results vanish while the request is in
        // flight.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        // Captured in the callback: if change runs again before this response arrives, mRequestId
        // moves on and this response is ignored, e.g. ids 1 and 2 sent, then 1 answers late and is
        // dropped.
        final int requestId = ++mRequestId;

        MyApplicantion mApplication = (MyApplicantion) getActivity().getApplication();

        // Coordinates come from the application and are sent as text, as is the page number.
        String lat = "" + mApplication.getLat();
        String lon = "" + mApplication.getLon();
        cityid2 = mApplication.getCityId();

        Log.e("------------------->", "change: "+mOtherName );
        DBManager.selectionSupply(sessionid, mHotSpeech, mPersonId, mFlag, mCityId,
                mCountyId, mTypeId1, mTypeId2, mOtherName,
                mCondition, mContent, cityid2, userType, isDistance, lat, lon, i + "", new Callback<SupplyAndDemandRet>() {
                    @Override
                    public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                        if (requestId != mRequestId) {
                            return;
                        }
                        try {
                            // A missing body or rows list throws here; the catch below leaves the
                            // list empty and still ends the refresh.
                            List<SupplyAndDemandRet.SupplyAndDemand> mRows = response.body().getRows();

                            for (int i = 0; i < mRows.size(); i++) {
                                mList.add(mRows.get(i));
                            }
                            mAdapter.notifyDataSetChanged();

                            //供应信息帮助条
                            List<String> select = response.body().getSelect();
                            // Without a select list the help labels keep whatever they showed
                            // before; with one, all are hidden first and then only non-empty
                            // entries are shown.
                            if (select != null) {
                                //消失
                                tvHelp1.setVisibility(View.GONE);
                                tvHelp2.setVisibility(View.GONE);
                                tvHelp3.setVisibility(View.GONE);
                                v_1.setVisibility(View.GONE);
                                v_2.setVisibility(View.GONE);
                                // With three or more entries only the first three are used, e.g.
                                // ["a", "", "c"] shows tvHelp1 "a", hides tvHelp2 and shows
                                // tvHelp3 "c" with v_2.
                                if (select.size() > 0) {
                                    if (select.size() >= 3) {
                                        if (select.get(0) != null && !"".equals(select.get(0))) {
                                            tvHelp1.setVisibility(View.VISIBLE);
                                            tvHelp1.setText(select.get(0));
                                        }
                                        if (select.get(1) != null && !"".equals(select.get(1))) {
                                            tvHelp2.setVisibility(View.VISIBLE);
                                            tvHelp2.setText(select.get(1));
                                            v_1.setVisibility(View.VISIBLE);
                                        }
                                        if (select.get(2) != null && !"".equals(select.get(2))) {
                                            tvHelp3.setVisibility(View.VISIBLE);
                                            tvHelp3.setText(select.get(2));
                                            v_2.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    if (select.size() == 2) {
                                        if (select.get(0) != null && !"".equals(select.get(0))) {
                                            tvHelp1.setVisibility(View.VISIBLE);
                                            tvHelp1.setText(select.get(0));
                                        }
                                        if (select.get(1) != null && !"".equals(select.get(1))) {
                                            tvHelp2.setVisibility(View.VISIBLE);
                                            tvHelp2.setText(select.get(1));
                                            v_1.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // With a single entry v_1 is shown as well, although tvHelp2
                                    // stays hidden.
                                    if (select.size() == 1) {
                                        if (select.get(0) != null && !"".equals(select.get(0))) {
                                            tvHelp1.setVisibility(View.VISIBLE);
                                            tvHelp1.setText(select.get(0));
                                            v_1.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }


                            // Only stops the spinner when a pull-to-refresh started this load;
                            // loads from filter clicks leave it untouched.
                            if (smartRefresh.isRefreshing()) {
                                smartRefresh.finishRefresh();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (smartRefresh.isRefreshing()) {
                                smartRefresh.finishRefresh();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {
                        if (smartRefresh.isRefreshing()) {
                            smartRefresh.finishRefresh();
                        }
                    }
                });
    }

    /**
     * @param mList  数据
     * @param index: 1 类型  2 状况  3 物种 4 地址
     */
    public void showStringDialog(final List<String> mList, final int index) {
        // Shows a list dialog for the given strings and writes the tapped entry into the label
        // picked by index; within this class only index 2 (status) is used.
        View mLayout = LayoutInflater.from(context).inflate(R.layout.dialog_list_select, null);
        alertDialog = new AlertDialog.Builder(context).setView(mLayout).show();
        ListView lv = mLayout.findViewById(R.id.lv_select);
        // This local adapter hides the RecyclerView adapter field of the same name inside this
        // method.
        ArrayAdapter mAdapter = new ArrayAdapter(context
                , android.R.layout.simple_list_item_1, mList);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectStr = mList.get(position);
                switch (index) {
                    case 1:
                        tvType.setText(selectStr);
                        break;
                    case 2:
                        // The status is sent as its list position: "仓容充足" gives "0", "仓容紧张" "1",
                        // "无空仓暂停收购" "2".
                        mCondition = position + "";
                        tvStatus.setText(selectStr);
                        break;
                    case 3:
                        tvSpecies.setText(selectStr);
                        break;
                    case 4:
                        tvAddress.setText(selectStr);
                        break;
                }
                // Closes the dialog after any tap, including indexes that set no label.
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Required by TextWatcher; etPrice's changes are handled in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when the fragment is shown or hidden: the city label is reset from the application,
        // which reloads through the tvCity watcher only if the name changed, and any open panel is
        // closed.
        super.onHiddenChanged(hidden);
        MyApplicantion mApplication = (MyApplicantion) getActivity().getApplication();
        tvCity.setText(mApplication.getCityName());

        hideAll();
    }


    /**
     * Layout resource inflated for this screen.
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_supply_and_demand;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shows the help strip while etPrice is empty and hides it as soon as it holds any text,
     * including text set by a help suggestion or by the search reset.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            llSearchHelp.setVisibility(View.VISIBLE);
        } else {
            llSearchHelp.setVisibility(View.GONE);
        }
    }
}
