/*
 * Shows a list of market news rows in three tabs, filtered by the chosen city and the search box
 * text, loaded from the server with RxJava into a RecyclerView. initView runs the steps in a fixed
 * order: views are found, then the saved city, user level and font flag are read, then listeners
 * are set, then the adapter is built, then the first fetch runs, which needs the adapter, and last
 * the city list is built, which needs the user level. Picking a city saves it in shared
 * preferences and the application object, refetches, and posts event code 4. An incoming event
 * with code 2 also refetches. The font switch asks for confirmation and sends the choice to the
 * server; on success it stores the flag and restarts the app from the welcome screen, and
 * otherwise it flips the switch back.
 */
package com.solvino.rebuildthird.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvino.R;
import com.solvino.activity.WelcomeActivity;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.activity.MainActivity;
import com.solvino.rebuildthird.activity.NewsDetailActivity;
import com.solvino.rebuildthird.adapter.HomeTopAdapter;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SellMarketFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvTitle;
    private LinearLayout llShowAdd;
    private ImageView ivBack;
    private LinearLayout llCity;
    private ImageView ivCity;
    private TextView tvCity;
    private LinearLayout llShowSearch;
    private ImageView ivSearch;
    private EditText etSearch;
    private TextView tvSearch;
    private TextView tv1;
    private View v1;
    private TextView tv2;
    private View v2;
    private TextView tv3;
    private View v3;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvMarket;
    /**
     * Server list type for the current tab (15, 16 or 11), set by getDataFromServer and sent on to
     * the detail screen.
     */
    private int type;
    private List<BannerBean.Rows> mList = new ArrayList<>();
    private HomeTopAdapter mAdapter;
    private String isbig;
    private Switch switchSize;
    private AlertDialog mChangeTextBigdialog;
    /**
     * True only while revertSwitch runs, so the change listener skips the confirmation dialog for
     * that flip.
     */
    private boolean mRevertingSwitch;
    /**
     * Latest list request, kept so that the next fetch can cancel it.
     */
    private Subscription mListSubscription;

    /**
     * Flips the switch back to its previous state after a failed save, without prompting again.
     */
    private void revertSwitch() {
        mRevertingSwitch = true;
        switchSize.setChecked(!switchSize.isChecked());
        mRevertingSwitch = false;
    }

    /**
     * Selected tab, 1 to 3; getDataFromServer maps it to type.
     */
    int tabIndex = 1;
    /**
     * Index into namestr and idstr of the city checked in the dialog; it starts at 0, so the first
     * entry is preselected.
     */
    private int selectid;
    /**
     * City id sent with every list request; getBaseData copies it from the application object and
     * the city dialog replaces it.
     */
    String cityid = "";
    /**
     * Parallel to idstr: the same index names the same city; both arrays are filled by getCity.
     */
    private String[] namestr;
    private String[] idstr;
    private JSONObject areaObj;
    private ArrayList<Map<String, String>> cityList = new ArrayList<Map<String, String>>();
    private HashMap<String, String> cityMap = new HashMap<String, String>();
    /**
     * Read from preferences in getBaseData; "1" or "2" adds a province-wide entry to the city
     * list.
     */
    private String userlevel;

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so events reach this fragment for its
        // whole life.
        EventBus.getDefault().register(this);
        findViews();
        getBaseData();
        setTab();
        setRecyclerView();
        getDataFromServer();
        getCity();
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_sell_market;
    }

    private void findViews() {
        tvTitle = (TextView) getView().findViewById(R.id.tv_title);
        llShowAdd = (LinearLayout) getView().findViewById(R.id.ll_show_add);
        ivBack = (ImageView) getView().findViewById(R.id.iv_back);
        llCity = (LinearLayout) getView().findViewById(R.id.ll_city);
        ivCity = (ImageView) getView().findViewById(R.id.iv_city);
        tvCity = (TextView) getView().findViewById(R.id.tv_city);
        llShowSearch = (LinearLayout) getView().findViewById(R.id.ll_show_search);
        ivSearch = (ImageView) getView().findViewById(R.id.iv_search);
        etSearch = (EditText) getView().findViewById(R.id.et_search);
        tvSearch = (TextView) getView().findViewById(R.id.tv_search);
        tv1 = (TextView) getView().findViewById(R.id.tv_1);
        v1 = getView().findViewById(R.id.v_1);
        tv2 = (TextView) getView().findViewById(R.id.tv_2);
        v2 = getView().findViewById(R.id.v_2);
        tv3 = (TextView) getView().findViewById(R.id.tv_3);
        v3 = getView().findViewById(R.id.v_3);
        smartRefresh = (SmartRefreshLayout) getView().findViewById(R.id.smart_refresh);
        rvMarket = (RecyclerView) getView().findViewById(R.id.rv_market);
        switchSize = (Switch) getView().findViewById(R.id.switch_size);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getCode()) {
            case 2:
                getDataFromServer();
                break;
        }
    }

    private void selectCity(final View view) {
        // Not cancelable, so the dialog closes only by choosing a city or through the negative
        // button check below.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle("请选择城市")
                .setIcon(R.mipmap.ic_dialog_info)
                .setCancelable(false)
                .setSingleChoiceItems(namestr, selectid, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap commits at once; there is no confirm button.
                        selectid = which;
                        tvCity.setText(namestr[selectid]);

                        SharedPreferences.Editor editor = sp_user.edit();
                        editor.putString("cityid", idstr[selectid]);
                        // commit writes the city id synchronously, before the refetch below uses
                        // cityid.
                        editor.commit();
                        cityid = idstr[selectid];
                        MyApplicantion mapp = (MyApplicantion) getActivity().getApplication();
                        mapp.setCityName(namestr[selectid]);
                        mapp.setCityId(cityid);
                        mapp.setSet(1);
                        Log.d("TAG", cityid);
                        getDataFromServer();
                        // Tells other subscribers that the city changed, after this list has
                        // started reloading.
                        EventBus.getDefault().post(MessageEvent.event(4, "切换城市"));
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("取消", null)
                .show();
        // Setting this listener after show() replaces the button's default dismissal, so
        // cancelling is refused while cityid is empty, null or the text "null"; in that case the
        // user has to pick a city.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cityid == null || cityid.equals("") || cityid.equals("null")) {
                    Toast.makeText(context, "请选择城市！", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Parses the asset cities.txt as a JSON array of objects with areaName and areaId fields. For
     * user level 1 or 2, a first entry named 江苏省 with id "all" is added, which shifts each area up
     * by one: with 13 areas the arrays hold 14 entries and area i sits at index i+1. Any
     * exception, such as a missing file or bad JSON, is printed, and namestr and idstr keep their
     * previous values.
     */
    private void getCity() {
        try {
            String citystr = ConvertUtils.toString(context.getAssets().open("cities.txt"));
            JSONArray jsonArray = JSON.parseArray(citystr);
            cityList = new ArrayList<Map<String, String>>();
            cityMap = new HashMap<String, String>();

            // userlevel must already be set by getBaseData, which initView runs first.
            if (userlevel.equals("2") || userlevel.equals("1")) {
                cityMap.put("name", "江苏省");
                cityMap.put("id", "all");
                cityList.add(cityMap);

                for (int i = 0; i < jsonArray.size(); i++) {
                    // A new map for each entry; reusing one map would leave every list entry
                    // pointing at the last area.
                    cityMap = new HashMap<String, String>();
                    areaObj = jsonArray.getJSONObject(i);
                    cityMap.put("name", areaObj.getString("areaName"));
                    cityMap.put("id", areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }
                int mlength = cityList.size();
                namestr = new String[mlength];
                idstr = new String[mlength];
                for (int i = 0; i < mlength; i++) {
                    namestr[i] = cityList.get(i).get("name");
                    idstr[i] = cityList.get(i).get("id");
                }
            } else {
                for (int i = 0; i < jsonArray.size(); i++) {
                    cityMap = new HashMap<String, String>();
                    areaObj = jsonArray.getJSONObject(i);
                    cityMap.put("name", areaObj.getString("areaName"));
                    cityMap.put("id", areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }
                int mlength = cityList.size();
                namestr = new String[mlength];
                idstr = new String[mlength];
                for (int i = 0; i < mlength; i++) {
                    namestr[i] = cityList.get(i).get("name");
                    idstr[i] = cityList.get(i).get("id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getBaseData() {
        // City name and id come from the application object, while the user level and font flag
        // come from the user's preferences.
        MyApplicantion mapp = (MyApplicantion) getActivity().getApplication();
        tvCity.setText(mapp.getCityName());
        cityid = mapp.getCityId();
        userlevel = sp_user.getString("userlevel", "");
        isbig = sp_user.getString("isbig", "");
        // Only "1" turns the switch on. The switch is set here, before setTab adds its listener,
        // so opening the screen shows no dialog.
        if (DataHandleUtil.handleNull(isbig).equals("1")) {
            switchSize.setChecked(true);
        } else {
            switchSize.setChecked(false);
        }
    }

    private void setTab() {
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        switchSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips made by revertSwitch are not user choices and must not prompt.
                if (mRevertingSwitch) {
                    return;
                }
                String msg = "";
                if (isChecked) {
                    msg = "是否开启大字体";
                } else {
                    msg = "是否关闭大字体";
                }
                // The dialog is built once; its buttons read the switch state when they are
                // clicked, not when the dialog is built.
                if (mChangeTextBigdialog == null) {
                    mChangeTextBigdialog = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage(msg)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the state the switch now shows.
                                    user_configDaZiTi();
                                }

                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (switchSize.isChecked()) {
                                        switchSize.setChecked(false);
                                    } else {
                                        switchSize.setChecked(true);
                                    }
                                }

                            }).setCancelable(false).create();
                }
                // The dialog is reused, so the prompt must follow the current switch state
                mChangeTextBigdialog.setMessage(msg);
                // If the dialog is already open, it is closed and shown again with the new
                // message.
                if (mChangeTextBigdialog.isShowing()) {
                    mChangeTextBigdialog.dismiss();
                }
                mChangeTextBigdialog.show();
            }
        });
    }

    private void user_configDaZiTi() {
        // 1 means large text on and 2 means off; the same codes are stored as isbig on success.
        int fontType = switchSize.isChecked() ? 1 : 2;

        Observable<ResultBean2> observable = ApiManager.getInstance().httpService().user_configDaZiTi(fontType);
        // The request runs on an io thread and the callbacks run on the main thread, so they can
        // touch the switch and the views.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResultBean2>() {
            @Override
            public void onCompleted() {
                L.e("complete");
            }

            @Override
            public void onError(Throwable e) {
                L.e(e.toString());
                // A network or parse failure undoes the switch change.
                revertSwitch();
            }

            @Override
            public void onNext(ResultBean2 resultBean) {
                if (resultBean == null) {
                    revertSwitch();
                    return;
                }
                if (resultBean.getMessage() == null) {
                    revertSwitch();
                    return;
                }
                // Only the exact message "success" counts; any other message reverts the switch.
                if (resultBean.getMessage().equals("success")) {
                    ToastUtil.toast(context, "修改成功，下次进入APP即可看到");
                    SharedPreferences.Editor edit = sp_user.edit();
                    // Saved so that getBaseData sets the switch the same way on the next launch.
                    edit.putString("isbig", switchSize.isChecked() ? "1" : "2");
                    edit.commit();
                    // Restarts through the welcome screen, then finishes the host activity and the
                    // activity held in MainActivity.mainActivity.
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    try {
                        // If that static reference is null or its finish throws, the exception is
                        // printed and the restart still goes ahead.
                        MainActivity.mainActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    revertSwitch();
                }
            }
        });
    }

    /**
     * The list is emptied right away and the adapter told, and told again in onCompleted. Tab 1 uses
     * type 15, tab 2 uses 16 and tab 3 uses 11. Any other tabIndex keeps 15. The search box text
     * is sent as is, even when empty.
     */
    private void getDataFromServer() {
        // A reply still pending for an earlier tab or search is dropped, so it adds no rows.
        if (mListSubscription != null) {
            mListSubscription.unsubscribe();
        }
        // Because the adapter shares mList, clearing it here empties the screen until the new rows
        // arrive.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        type = 15;
        if (tabIndex == 1) {
            type = 15;
        } else if (tabIndex == 2) {
            type = 16;
        } else if (tabIndex == 3) {
            type = 11;
        }
        String searchStr = etSearch.getText().toString();

        // cityid may be "all" when the province-wide entry was picked; for example, tab 2 with an
        // empty search box sends (cityid, 16, "").
        Observable<BannerBean> observable = ApiManager.getInstance().httpService().news_findLiangQingNews(cityid, type, searchStr);
        mListSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BannerBean>() {
            @Override
            public void onCompleted() {
                L.e("complete");
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                L.e(e.toString());
            }

            @Override
            public void onNext(BannerBean bannerBean) {
                if (bannerBean == null) {
                    return;
                }
                if (bannerBean.getRows() == null) {
                    return;
                }
                for (BannerBean.Rows rows : bannerBean.getRows()) {

                    // Rows are added without notifying the adapter; they appear when onCompleted
                    // calls notifyDataSetChanged.
                    mList.add(rows);
                }
            }
        });
    }

    /**
     * The adapter holds mList itself, so the clearing and adding in getDataFromServer change what
     * it shows. This must run before the first getDataFromServer, which calls mAdapter. type is
     * passed as it stands when the adapter is built, which is before the first fetch sets it.
     */
    private void setRecyclerView() {
        rvMarket.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new HomeTopAdapter(context, mList, type);
        rvMarket.setAdapter(mAdapter);
        mAdapter.setOnAttentionClickListener(new HomeTopAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position) {
                // The detail screen receives the row position, the current type and the search box
                // text, so that it re-fetches the rows the position indexes.
                Intent intent = new Intent(context, NewsDetailActivity.class);
                // The position indexes the rows fetched for the current type and search text, so
                // the detail screen gets the same inputs.
                intent.putExtra("position", position);
                intent.putExtra("type", type);
                intent.putExtra("searchStr", etSearch.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab click sets tabIndex before fetching, so the request uses the new type; a search
        // keeps the current tab and reads the box text.
        switch (v.getId()) {
            case R.id.tv_1:
                setSelectTab(1);
                getDataFromServer();
                break;
            case R.id.tv_2:
                setSelectTab(2);
                getDataFromServer();
                break;
            case R.id.tv_3:
                setSelectTab(3);
                getDataFromServer();
                break;
            case R.id.tv_city:
                selectCity(v);
                break;
            case R.id.tv_search:
                getDataFromServer();
                break;
        }
    }

    /**
     * Resets all three tabs, then highlights one. Any index other than 1 to 3 leaves every tab
     * plain and tabIndex unchanged.
     */
    private void setSelectTab(int index) {
        setDefaultTab();
        switch (index) {
            case 1:
                tv1.setTextColor(getResources().getColor(R.color.color_green1));
                v1.setVisibility(View.VISIBLE);
                tabIndex = 1;
                break;
            case 2:
                tv2.setTextColor(getResources().getColor(R.color.color_green1));
                v2.setVisibility(View.VISIBLE);
                tabIndex = 2;
                break;
            case 3:
                tv3.setTextColor(getResources().getColor(R.color.color_green1));
                v3.setVisibility(View.VISIBLE);
                tabIndex = 3;
                break;
        }
    }

    private void setDefaultTab() {
        tv1.setTextColor(getResources().getColor(R.color.text_color));
        tv2.setTextColor(getResources().getColor(R.color.text_color));
        tv3.setTextColor(getResources().getColor(R.color.text_color));
        v1.setVisibility(View.GONE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
    }
}
