/*
 * Shows a city-filtered list of news rows in four tabs, with a search box, a city picker and a
 * large-font switch. The tabs, the search button and onResume all reload through
 * getDataFromServer, which clears topList and refills it from news_findLiangQingNews using cityid,
 * a type code for the current tab and the search text. The city picker takes its choices from the
 * cities.txt asset parsed by getCity, and a new choice saves the city and reloads the list.
 * Flipping the font switch asks for confirmation and saves the setting to the server; revertSwitch
 * flips it back whenever the change is refused or fails.
 */
package com.solvino.rebuildthird.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.solvino.rebuildthird.adapter.LiangshiTopAdapter;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiangShiTopActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tv1, tv2, tv3, tv4;
    private View v1,v2,v3,v4;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView rvTop;
    private LiangshiTopAdapter mTopAdapter;
    /**
     * Backing list shared with the adapter; getDataFromServer clears it and its subscriber refills
     * it, so the adapter must be notified after every change.
     */
    private List<BannerBean.Rows> topList = new ArrayList<>();
    private TextView tvEditSave,tvCity;
    private EditText etSearch;
    private TextView tvSearch;
    /**
     * Id of the current city, sent with every list request; empty until read from the application
     * object or chosen in the picker.
     */
    String cityid="";
    private JSONObject areaObj;
    private ArrayList<Map<String, String>> cityList = new ArrayList<>();
    private HashMap<String, String> cityMap = new HashMap<>();
    /**
     * namestr and idstr are parallel arrays built by getCity: the same index gives a city's
     * display name and its id.
     */
    private String[] namestr;
    private String[] idstr;
    /**
     * Index highlighted in the city picker; it starts at 0 and afterwards remembers the last
     * choice.
     */
    private int selectid;
    /**
     * Built once on the first switch change and reused, with its message replaced on each change.
     */
    private android.support.v7.app.AlertDialog mChangeTextBigdialog;
    private Switch switchSize;
    /**
     * True only while revertSwitch flips the switch, so the change listener can tell a
     * programmatic undo from a user tap.
     */
    private boolean mRevertingSwitch;
    /**
     * Latest list request, kept so the next reload can unsubscribe it.
     */
    private Subscription mListSubscription;

    /**
     * Undoes a switch change without asking again: the flag makes onCheckedChanged return at once
     * instead of reopening the confirmation dialog.
     */
    private void revertSwitch() {
        mRevertingSwitch = true;
        switchSize.setChecked(!switchSize.isChecked());
        mRevertingSwitch = false;
    }

    /**
     * Read from preferences in getDataFromIntent; getCity depends on it, so that call must come
     * first.
     */
    private String userlevel;
    /**
     * Current tab, 1 to 4, set from the "tab" extra and by setSelectTab; getDataFromServer maps it
     * to the request type.
     */
    int tabIndex = 1;
    @Override
    protected int getLayout() {
        return R.layout.activity_liang_shi_top;
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvEditSave = (TextView) findViewById(R.id.tv_edit_save);
        smartRefresh = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        rvTop = (RecyclerView) findViewById(R.id.rv_top);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);

        tv1 = (TextView) findViewById(R.id.tv_1);
        v1 = findViewById(R.id.v_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        v2 = findViewById(R.id.v_2);
        tv3 = (TextView) findViewById(R.id.tv_3);
        v3 = findViewById(R.id.v_3);
        tv4 = (TextView) findViewById(R.id.tv_4);
        v4 = findViewById(R.id.v_4);
        tvCity = (TextView) findViewById(R.id.tv_city);
        switchSize = (Switch) findViewById(R.id.switch_size);
    }

    /**
     * The order matters: getDataFromIntent needs the views from findViews and sets userlevel,
     * which getCity reads, and setRecyclerView creates the adapter that getDataFromServer
     * notifies.
     */
    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(LiangShiTopActivity.this, getResources().getColor(R.color.color_green1), 0);
        findViews();
        getDataFromIntent();
        setTab();
        setRecyclerView();
        getCity();
    }

    /**
     * Single-choice dialog over namestr with the current selectid highlighted; a choice is applied
     * at once, without a confirm button.
     */
    private void selectCity(View v){
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle("请选择城市")
                .setIcon(R.mipmap.ic_dialog_info)
                .setCancelable(false)
                .setSingleChoiceItems(namestr, selectid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A choice stores the id in the "cityid" preference and in the application
                        // object, then reloads the list and posts event 4 on EventBus.
                        selectid = i;
                        tvCity.setText(namestr[selectid]);
                        SharedPreferences.Editor editor = sp_user.edit();
                        editor.putString("cityid", idstr[selectid]);
                        editor.commit();
                        cityid = idstr[selectid];
                        MyApplicantion application = (MyApplicantion)getApplication();
                        application.setCityName(namestr[selectid]);
                        application.setCityId(cityid);
                        application.setSet(1);
                        Log.d("TAG",cityid);
                        getDataFromServer();
                        etSearch.setText("");
                        EventBus.getDefault().post(MessageEvent.event(4,"切换城市"));
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", null).show();
        // The negative button exists only after show(), and replacing its listener stops the
        // automatic dismiss; with setCancelable(false), the dialog cannot be closed while no city
        // id is set.
        Button cancelButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty, null and the text "null" all count as no city chosen, so a toast is shown
                // and the dialog stays open.
                if (cityid == null || cityid.equals("") || cityid.equals("null")) {
                    Toast.makeText(context, "请选择城市！", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Parses the asset as a JSON array of objects with areaName and areaId and turns it into the
     * parallel namestr and idstr arrays.
     */
    private void getCity() {
        try {
            InputStream ins = context.getAssets().open("cities.txt");
            String result = ConvertUtils.toString(ins);
            JSONArray arrayobj = JSON.parseArray(result);
            cityList = new ArrayList<>();
            cityMap = new HashMap<>();
            // Levels "1" and "2" get an extra first entry whose id is "all" ahead of the file's
            // areas, so with 13 areas in the file they see 14 choices and other users see 13.
            if (userlevel.equals("2") || userlevel.equals("1")) {
                cityMap.put("name", "江苏省");
                cityMap.put("id", "all");
                cityList.add(cityMap);
                for (int i = 0; i < arrayobj.size(); i++) {
                    cityMap = new HashMap<>();
                    areaObj = arrayobj.getJSONObject(i);
                    cityMap.put("name", areaObj.getString("areaName"));
                    cityMap.put("id", areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }
                int num = cityList.size();
                namestr = new String[num];
                idstr = new String[num];
                for (int i = 0; i < num; i++) {
                    namestr[i] = cityList.get(i).get("name");
                    idstr[i] = cityList.get(i).get("id");
                }
            } else {
                for (int i = 0; i < arrayobj.size(); i++) {
                    cityMap = new HashMap<>();
                    areaObj = arrayobj.getJSONObject(i);
                    cityMap.put("name", areaObj.getString("areaName"));
                    cityMap.put("id", areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }
                int num = cityList.size();
                namestr = new String[num];
                idstr = new String[num];
                for (int i = 0; i < num; i++) {
                    namestr[i] = cityList.get(i).get("name");
                    idstr[i] = cityList.get(i).get("id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the back arrow, the city label and the font switch.
     */
    @Override
    protected void setEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCity(view);
            }
        });
        switchSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Without this check, each undo by revertSwitch would ask for confirmation again.
                if (mRevertingSwitch) return;
                String message;
                if (isChecked) {
                    message = "是否开启大字体";
                } else {
                    message = "是否关闭大字体";
                }
                // Only the two buttons close this dialog: "是" sends the new font setting and "否"
                // restores the previous switch state.
                if (mChangeTextBigdialog == null) {
                    mChangeTextBigdialog = new android.support.v7.app.AlertDialog.Builder(LiangShiTopActivity.this.context)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    user_configDaZiTi();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    revertSwitch();
                                }
                            })
                            .setCancelable(false)
                            .create();
                }
                // The message must follow the latest direction, because the builder's message was
                // fixed when the dialog was first created.
                mChangeTextBigdialog.setMessage(message);
                //如果当前Dialog正在显示，就销毁
                if (mChangeTextBigdialog.isShowing()) {
                    mChangeTextBigdialog.dismiss();
                }
                mChangeTextBigdialog.show();
            }
        });
    }
    /**
     * Sends the font choice to the server; any failure puts the switch back without a dialog, and
     * success restarts the app.
     */
    private void user_configDaZiTi(){
        // Checked means large font and is sent as 1, unchecked as 2, the same codes stored in the
        // "isbig" preference.
        int fontType = switchSize.isChecked()? 1:2;
        ApiManager.getInstance().httpService().user_configDaZiTi(fontType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean2>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }
                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                        revertSwitch();
                    }
                    @Override
                    public void onNext(ResultBean2 resultBean2) {
                        // A null reply, a null message and any message other than "success" are
                        // all treated as a refusal.
                        if(resultBean2 == null){
                            revertSwitch();
                            return;
                        }
                        if(resultBean2.getMessage() == null){
                            revertSwitch();
                            return;
                        }
                        if(resultBean2.getMessage().equals("success")){
                            ToastUtil.toast(context,"修改成功，为您重新打开软件");
                            SharedPreferences.Editor editor =  sp_user.edit();
                            // Saved only after the server accepts it, so the preference matches
                            // what getDataFromIntent will read on the next start.
                            editor.putString("isbig",switchSize.isChecked() ? "1" : "2");
                            editor.commit();
                            Intent intent = new Intent(context, WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                            // MainActivity.mainActivity is a static reference; any exception from
                            // finishing it, such as on a null reference, is caught so the restart
                            // still goes ahead.
                            try {
                                MainActivity.mainActivity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            revertSwitch();
                        }
                    }
                });
    }

    /**
     * Reads the starting tab (default 1), the city from the application object, the user level,
     * and the saved font flag.
     */
    private void getDataFromIntent() {
        tabIndex = getIntent().getIntExtra("tab", 1);
        MyApplicantion application = (MyApplicantion) getApplication();
        cityid = application.getCityId();
        tvCity.setText(application.getCityName());
        userlevel = sp_user.getString("userlevel", "");
        isbig = sp_user.getString("isbig","");
        // Only "1" turns the switch on; any other stored value, including a missing one, leaves it
        // off.
        if (DataHandleUtil.handleNull(isbig).equals("1")){
            switchSize.setChecked(true);
        } else {
            switchSize.setChecked(false);
        }
    }

    /**
     * Reloads on every return to the screen, so changes made elsewhere, for example in the detail
     * screen, show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDataFromServer();
    }

    /**
     * Toggles the follow state of one row: an isFollow of 0 sends status 1 and any other value
     * sends 2, and the second argument is always 1.
     */
    private void collect(String id, Integer isFollow) {
        int status = isFollow == 0 ? 1 : 2;
        ApiManager.getInstance().httpService().news_shouCang(id, 1, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean2>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(ResultBean2 resultBean2) {
                        if (resultBean2 == null) return;
                        // The whole list is reloaded to show the new follow state, whatever the
                        // reply's message says; an error changes nothing.
                        getDataFromServer();
                    }
                });
    }

    private void setTab() {
        setSelectTab(tabIndex);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
    }

    /**
     * The adapter shares topList, so adding to or clearing that list and then notifying is enough
     * to refresh the view.
     */
    private void setRecyclerView() {
        rvTop.setLayoutManager(new LinearLayoutManager(context));
        mTopAdapter = new LiangshiTopAdapter(context, topList,tabIndex);
        rvTop.setAdapter(mTopAdapter);
        mTopAdapter.setOnAttentionClickListener(new LiangshiTopAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(Integer id, int isFollow) {
                collect(id + "", isFollow);
            }
        });
    }

    /**
     * Appends rows of type 14, the first tab's code, for the current city with no search key,
     * without clearing the list first; it keeps no Subscription, so getDataFromServer cannot
     * cancel it.
     */
    private void getTop() {
        ApiManager.getInstance().httpService().news_findLiangQingNews(cityid, 14,"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BannerBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(BannerBean bannerBean) {
                        if (bannerBean == null) return;
                        if (bannerBean.getRows() == null) return;
                        for (BannerBean.Rows rows : bannerBean.getRows()
                                ) {
                            topList.add(rows);
                        }
                        mTopAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * A tab click changes tabIndex before reloading; the search button reloads with the current
     * tab and whatever text is in the box.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
            case R.id.tv_4:
                setSelectTab(4);
                getDataFromServer();
                break;
            case R.id.tv_search:
                getDataFromServer();
                break;
            default:
                break;
        }
    }

    private void getDataFromServer() {
        // The list is emptied before the request is sent, and rows are only added in onNext. The
        // adapter is told when the list is emptied and again as rows arrive.
        // A reply still pending for an earlier tab or search is dropped, so it adds no rows.
        if (mListSubscription != null) {
            mListSubscription.unsubscribe();
        }
        topList.clear();
        mTopAdapter.notifyDataSetChanged();
        // Tabs map in reverse: 1 to 14, 2 to 13, 3 to 12 and 4 to 11; any other tabIndex, for
        // example a "tab" extra of 5, sends 0.
        int type = tabIndex == 1 ? 14 : tabIndex == 2 ? 13 : tabIndex == 3 ? 12 : tabIndex == 4 ? 11 : 0;
        String key = etSearch.getText().toString();
        mListSubscription = ApiManager.getInstance().httpService().news_findLiangQingNews(cityid, type,key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BannerBean>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                        // Notifies again on completion, although onNext has already done so after
                        // adding its rows.
                        mTopAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onNext(BannerBean bannerBean) {
                        if (bannerBean == null) return;
                        if (bannerBean.getRows() == null) return;
                        for (BannerBean.Rows rows : bannerBean.getRows()
                                ) {
                            topList.add(rows);
                        }
                        mTopAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Resets every tab first so only one stays highlighted; an index outside 1 to 4 leaves all
     * tabs plain and tabIndex unchanged.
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
            case 4:
                tv4.setTextColor(getResources().getColor(R.color.color_green1));
                v4.setVisibility(View.VISIBLE);
                tabIndex = 4;
                break;
        }
    }

    private void setDefaultTab() {
        tv1.setTextColor(getResources().getColor(R.color.text_color));
        tv2.setTextColor(getResources().getColor(R.color.text_color));
        tv3.setTextColor(getResources().getColor(R.color.text_color));
        tv4.setTextColor(getResources().getColor(R.color.text_color));
        v1.setVisibility(View.GONE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
        v4.setVisibility(View.GONE);
    }

    /**
     * Opens the detail screen for a row; position indexes topList, and type is the tab number 1 to
     * 4, not the request code.
     */
    public void startAction(int position) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("type", tabIndex);
        // The position indexes the list as searched, so the detail asks for the same search.
        intent.putExtra("searchStr", etSearch.getText().toString());
        startActivity(intent);
    }
}
