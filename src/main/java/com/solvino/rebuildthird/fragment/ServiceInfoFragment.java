/*
 * Shows a paged, pull-to-refresh list of drying service entries loaded from the server, filtered
 * by search text, city, drying type and sort order, and lets the user toggle a favourite on each
 * entry. initView sets everything up in order: it finds views, reads location and user data,
 * attaches the adapter, loads the first page, wires the listeners and loads the city list. Every
 * filter change ends in getDataFromServer(LOAD_REFRESH), often through smartRefresh.autoRefresh().
 * That method and the adapter share mList, mPage and isLoadAll. mRequestId makes the list ignore
 * responses from requests that a later call has replaced.
 */
package com.solvino.rebuildthird.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.adapter.HongganServiceAdapter;
import com.solvino.rebuildthird.adapter.SelectAdapter;
import com.solvino.rebuildthird.bean.HongganServiceBean;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：服务信息碎片页
 */

public class ServiceInfoFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvCity;
    private EditText etSearch;
    private RecyclerView rvService;
    private TextView tv1;
    private TextView tv2;
    private AlertDialog mSelectDialog;
    private TextView tvSearch;
    private SmartRefreshLayout smartRefresh;
    private LinearLayout llOrder;
    /**
     * Backing list passed by reference to HongganServiceAdapter. Code here changes it in place and
     * then calls notifyDataSetChanged, so it must never be reassigned.
     */
    private List<HongganServiceBean.Rows> mList = new ArrayList<>();
    private HongganServiceAdapter mAdapter;
    /**
     * Next page to request. It starts at 1 on a refresh and only advances after a response shows
     * more rows remain.
     */
    int mPage = 1;              //页码
    int LOAD_MORE = 2;         //上拉
    int LOAD_REFRESH = 1;      //下拉
    int totalSize = 0;          //总条数
    boolean isLoadAll = false;  //是否加载完所有
    int dryingtype = 1;         //烘干类型
    int ordertype = 2;          //排序方式：1、离我最近2、最新发布3、活跃度最高
    String jd = "";             //纬度
    String wd = "";             //经度
    String cityid = "";         //城市编码
    String userid = "";
    private String userlevel;       //用户等级
    /**
     * Scratch holder for the JSON object being read in getCity. It is reused on each loop pass.
     */
    private JSONObject areaObj;
    /**
     * Parallel to namestr: index i of both arrays describes the same city, and selectid indexes
     * into both.
     */
    private String[] idstr;
    private String[] namestr;
    /**
     * Index of the checked city in the chooser dialog. It stays 0 until the user picks one.
     */
    private int selectid;
    /**
     * Tracks whether the sort dialog is open. The dialog's dismiss listener clears it.
     */
    private boolean isShow=false;
    /**
     * Incremented for every request sent. A response is applied only if its captured id still
     * equals this value.
     */
    private int mRequestId = 0;

    private  ArrayList<Map<String, String>> cityList = new ArrayList<>();
    private  HashMap<String, String> cityMap = new HashMap<>();
    @Override
    protected int getLayout() {
        return R.layout.fragment_service_info;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        findViews();
        getBaseData();
        // Must run before getDataFromServer, because a refresh calls
        // mAdapter.notifyDataSetChanged.
        setRecyclerView();
        getDataFromServer(LOAD_REFRESH);
        setEvent();
        // Runs after getBaseData, because getCity branches on userlevel.
        getCity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getCode() == 6) {
            getDataFromServer(LOAD_REFRESH);  //刷新数据
        }
    }

    /***
     * 获取基本信息
     */
    private void getBaseData() {
        MyApplicantion app = (MyApplicantion) getActivity().getApplication();
        jd = DataHandleUtil.handleNull(app.getLat());            //纬度
        wd = DataHandleUtil.handleNull(app.getLon());            //经度
        cityid = app.getCityId();
        userlevel = sp_user.getString("userlevel", "");  //用户等级
        userid = sp_user.getString("userid", "");
    }

    /**
     * 完成刷新
     */
    private void finishRefresh(int load_type) {
        // The 500 ms delay is passed through to SmartRefreshLayout. A refresh closes the header,
        // and anything else closes the footer.
        if (load_type == LOAD_REFRESH) {
            smartRefresh.finishRefresh(500);
        } else {
            smartRefresh.finishLoadmore(500);
        }
    }

    /**
     * 网络获取数据
     */
    private void getDataFromServer(final int load_type) {
        String searchtext = etSearch.getText().toString().trim();
        if (load_type == LOAD_REFRESH) {
            mPage = 1;                       //进行初始化处理
            mList.clear();
            // Notifies right after clearing so the RecyclerView never binds positions that no
            // longer exist while the request is in flight.
            mAdapter.notifyDataSetChanged();
            isLoadAll = false;
        }
        if (isLoadAll) {                       //加载完所有的
            finishRefresh(load_type);
            return;
        }
        // The id is captured per call. If the user refreshes again before this response arrives,
        // the check in onNext drops the older result, so its rows are not appended to the new
        // list.
        final int requestId = ++mRequestId;
        ApiManager.getInstance().httpService()
                .dryingOrder_appFindAll(0, userid,
                        searchtext, cityid, dryingtype, ordertype,
                        1, jd, wd, mPage, 10)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HongganServiceBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                        // onCompleted and onError both close the spinner, so it stops even for
                        // stale or failed requests.
                        finishRefresh(load_type);
                    }
                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                        finishRefresh(load_type);
                    }
                    @Override
                    public void onNext(HongganServiceBean result) {
                        if (result == null) return;
                        if (requestId != mRequestId) return;
                        totalSize = result.getTotal();
                        // Example with total 25: page 1 gives 25 > 10, so mPage becomes 2; page 2
                        // gives 25 > 20, so mPage becomes 3; page 3 gives 25 <= 30, so isLoadAll
                        // is set and the next load-more returns early. A total of 0 sets isLoadAll
                        // on the first page.
                        if (totalSize <= (mPage * 10)) {
                            isLoadAll = true;              //加载完所有的数据
                        } else {
                            isLoadAll = false;              //没有加载完所有数据
                            mPage++;                           //页码加1
                        }
                        // A null rows list still counts for paging above, but adds nothing.
                        if(result.getRows()!=null){
                            for (int i = 0; i < result.getRows().size(); i++) {
                                mList.add(result.getRows().get(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void setRecyclerView() {
        rvService.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new HongganServiceAdapter(context, mList);
        rvService.setAdapter(mAdapter);
        // The adapter reports the row position, the entry id and its current favourite flag.
        mAdapter.setOnAttentionClickListener(new HongganServiceAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position, int supplyId, int type) {
                // 收藏
                collect(position, supplyId, type);
            }
        });
    }

    /**
     * 收藏
     */
    private void collect(final int position, int supplyId, final int type) {
        int state = 0;
        if (type == 0) {
            state = 1;
        } else {
            state = 0;
        }
        ApiManager.getInstance().httpService()
                .dryingOrder_appDryingFavour(supplyId, userid, state)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                    public void onNext(ResultBean result) {
                        if (result == null) return;
                        if (result.getMessage() == 2) {
                            if (type == 0) {
                                mList.get(position).setIsfavourate(1);
                            } else {
                                mList.get(position).setIsfavourate(0);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.toast(context, "操作失败");
                        }
                    }
                });
    }

    /**
     * Runs from initView, when getView() is already available. Every later method relies on these
     * fields being set.
     */
    private void findViews() {
        ivBack = (ImageView) getView().findViewById(R.id.iv_back);
        tvCity = (TextView) getView().findViewById(R.id.tv_city);
        etSearch = (EditText) getView().findViewById(R.id.et_search);
        rvService = (RecyclerView) getView().findViewById(R.id.rv_service);
        tv1 = (TextView) getView().findViewById(R.id.tv_1);
        tv2 = (TextView) getView().findViewById(R.id.tv_2);
        tvSearch = (TextView) getView().findViewById(R.id.tv_search);
        smartRefresh = (SmartRefreshLayout) getView().findViewById(R.id.smart_refresh);
        llOrder = (LinearLayout) getView().findViewById(R.id.ll_order);
    }

    private void setEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        MyApplicantion app = (MyApplicantion) getActivity().getApplication();
        // Shows the city name held in the application object, which selectCity also updates.
        tvCity.setText(app.getCityName());
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(v);
            }
        });
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoRefresh triggers the OnRefreshListener set in setRefresh, which reloads page
                // 1 with the current search text.
                smartRefresh.autoRefresh();   //自动刷新
            }
        });
        llOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while isShow is true only clears the flag and shows nothing.
                if(isShow){
                    isShow=false;
                }else{
                    // The sort dialog and its adapter are built once and reused on later clicks.
                    if (mSelectDialog == null) {
                        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_search_list, null);
                        mSelectDialog = new AlertDialog.Builder(context).setView(rootView).create();
                        mSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isShow = false;
                            }
                        });
                        RecyclerView rvSelect = (RecyclerView) rootView.findViewById(R.id.rv_select);
                        List<String> selectList = Arrays.asList("离我最近", "最新发布", "活跃度最高");
                        rvSelect.setLayoutManager(new LinearLayoutManager(context));
                        SelectAdapter mSelectAdapter = new SelectAdapter(context, selectList);
                        rvSelect.setAdapter(mSelectAdapter);
                        mSelectAdapter.setOnAttentionClickListener(new SelectAdapter.OnAttentionListener() {
                            @Override
                            public void onAttentionClick(int position) {
                                // Maps list index 0..2 to the server's sort codes 1..3, in the
                                // same order as selectList.
                                ordertype = position + 1;
                                smartRefresh.autoRefresh();   //自动刷新
                                mSelectDialog.dismiss();
                            }
                        });
                    }
                    mSelectDialog.show();
                    isShow=true;
                }
            }
        });
        // Attaches the listeners that every autoRefresh call depends on.
        setRefresh();
    }

    /**
     * Shows a single-choice list of the cities loaded by getCity, with selectid checked. Choosing
     * a city saves its id to preferences and the application object, marks the application with
     * setSet(1), reloads the list and posts event code 4 so other subscribers can react to the
     * city change.
     */
    private void selectCity(View view) {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle("请选择城市")
                .setIcon(R.mipmap.ic_dialog_info)
                .setCancelable(false)
                .setSingleChoiceItems(namestr, selectid, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectid = which;
                        tvCity.setText(namestr[selectid]);
                        SharedPreferences.Editor editor = sp_user.edit();
                        editor.putString("cityid", idstr[selectid]);
                        editor.commit();
                        cityid=idstr[selectid];
                        // The application object's city id is the one getBaseData reads, so later
                        // setups of this screen start from the chosen city.
                        MyApplicantion app = (MyApplicantion) getActivity().getApplication();
                        app.setCityName(namestr[selectid]);
                        app.setCityId(cityid);
                        app.setSet(1);
                        Log.d("TAG", cityid);
                        getDataFromServer(LOAD_REFRESH);
                        EventBus.getDefault().post(MessageEvent.event(4,"切换城市"));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // getButton returns the button only after show(), so this must come after it. Replacing
        // its listener stops the automatic dismiss on Cancel. Together with setCancelable(false),
        // the dialog stays open until a city id exists.
        Button cancelButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for the literal text "null" as well as null and empty, since the id may
                // come back as that text.
                if(cityid==null||cityid.equals("")||cityid.equals("null")){
                    Toast.makeText(context,"请选择城市！",Toast.LENGTH_SHORT).show();
                }else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds namestr and idstr from the JSON array in assets/cities.txt, using each element's
     * areaName and areaId. For user level "1" or "2", a province-wide entry with id "all" is
     * placed at index 0, which shifts every city one place down. If reading or parsing fails, the
     * exception is only printed and the arrays keep their previous values.
     */
    private void getCity(){
        try {
            JSONArray json = JSON.parseArray(ConvertUtils.toString(context.getAssets().open("cities.txt")));
            // A new list and map are created for each call, so calling this again does not append
            // duplicates.
            cityList = new ArrayList<>();
            cityMap = new HashMap<>();
            if (userlevel.equals("2") || userlevel.equals("1")) {
                cityMap.put("name", "江苏省");
                cityMap.put("id", "all");
                cityList.add(cityMap);
                for (int i = 0; i < json.size(); i++) {
                    // Each city needs its own map. Reusing one map would leave every list entry
                    // pointing to the last city.
                    cityMap = new HashMap<>();
                    areaObj = json.getJSONObject(i);
                    cityMap.put("name", areaObj.getString("areaName"));
                    cityMap.put("id", areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }
                int size = cityList.size();
                namestr = new String[size];
                idstr = new String[size];
                for (int i = 0; i < size; i++) {
                    namestr[i] = cityList.get(i).get("name");
                    idstr[i] = cityList.get(i).get("id");
                }
            } else {
                for (int i = 0; i < json.size(); i++) {
                    cityMap = new HashMap<>();
                    areaObj = json.getJSONObject(i);
                    cityMap.put("name", areaObj.getString("areaName"));
                    cityMap.put("id", areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }
                int size = cityList.size();
                namestr = new String[size];
                idstr = new String[size];
                for (int i = 0; i < size; i++) {
                    namestr[i] = cityList.get(i).get("name");
                    idstr[i] = cityList.get(i).get("id");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setRefresh() {
        // Pull-down reloads from page 1, and pull-up requests the page in mPage.
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDataFromServer(LOAD_REFRESH);
            }
        });
        smartRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getDataFromServer(LOAD_MORE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both tabs follow the same steps: reset both styles, highlight the tapped one, set
        // dryingtype and reload from page 1.
        switch (view.getId()) {
            case R.id.tv_1:
                setDefault();
                tv1.setTextColor(getResources().getColor(R.color.color_white));
                tv1.setBackgroundResource(R.color.color_green1);
                dryingtype = 1;
                smartRefresh.autoRefresh();   //自动刷新
                break;
            case R.id.tv_2:
                setDefault();
                tv2.setTextColor(getResources().getColor(R.color.color_white));
                tv2.setBackgroundResource(R.color.color_green1);
                dryingtype = 2;
                smartRefresh.autoRefresh();   //自动刷新
                break;
        }
    }

    /**
     * Resets both tabs to the unselected style, so only the tab styled afterwards appears
     * selected.
     */
    private void setDefault() {
        tv1.setBackgroundResource(R.drawable.bg_supply_1);
        tv2.setBackgroundResource(R.drawable.bg_supply_1);
        tv1.setTextColor(getResources().getColor(R.color.title_bg));
        tv2.setTextColor(getResources().getColor(R.color.title_bg));
    }

}
