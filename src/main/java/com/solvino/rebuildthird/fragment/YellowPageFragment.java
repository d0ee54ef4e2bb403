/*
 * Shows a paged list of companies fetched from the server, filtered by city, search text, a type
 * value and a scope value. A pull-down refresh resets to page 1 and clears the list, and loading
 * more appends the next page until the server's total is reached. The city comes from the
 * application object at start, and later from a choice dialog built from a bundled asset or from
 * an EventBus event. A large-font switch asks for confirmation, saves the choice on the server and
 * restarts the app on success, and otherwise flips the switch back. In initView, getDataFromShared
 * must run before getCity, because getCity reads userlevel.
 */
package com.solvino.rebuildthird.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.solvino.rebuildthird.adapter.YellowPageAdapter;
import com.solvino.rebuildthird.adapter.YellowPageSelectAdapter;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.bean.YellowPageBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YellowPageFragment extends BaseFragment {

    private LinearLayout llCity;
    private ImageView ivCity;
    private TextView tvCity;
    private EditText etSearch;
    private TextView tvSearch;
    private TextView tvSelect;
    private RecyclerView rvCompany;
    private SmartRefreshLayout smartRefresh;
    private Switch switchSize;

    private List<YellowPageBean.Rows> mList = new ArrayList<>();
    private YellowPageAdapter mAdapter;
    /**
     * Passed to getDataFromServer, and from there to finishLoad, to choose between resetting the
     * list and appending a page, and to pick which loading indicator to close.
     */
    private static final int LOAD_REFRESH = 0x001; // 下拉刷新
    private static final int LOAD_MORE = 0x002;  // 上滑加载
    /**
     * The total count the server reports for the current query, compared with mPage * rows to
     * decide whether every page has been fetched.
     */
    private int totalSize = 0; // 总条目数  用于判断是否全部加载完
    private boolean isLoadAll = false;
    private AlertDialog mSelectDialog;

    /**
     * Query fields sent with every list request; load-more pages reuse them, so they change only
     * through the search button, filter dialog, city choice or event. type and scope are 0 at
     * start and after a filter reset.
     */
    String cityid ="";
    String search ="";
    int type = 0;
    int scope = 0;
    int rows = 10;
    /**
     * The next page number to request: set to 1 on refresh and advanced in onNext only while more
     * rows remain.
     */
    int mPage = 1;
    private ArrayList<Map<String, String>> cityList = new ArrayList<>();
    private HashMap<String, String> cityMap = new HashMap<>();
    private String userlevel;
    private JSONObject areaObj;
    /**
     * Parallel arrays built by getCity, where index i of namestr is shown in the city dialog and
     * the same index of idstr is the id stored on selection; selectid is the checked index and
     * starts at 0.
     */
    private String[] namestr;
    private String[] idstr;
    private int selectid;
    private String isbig;
    private AlertDialog mChangeTextBigdialog;
    /**
     * True only while revertSwitch changes the switch, so the change listener returns early
     * instead of opening the confirmation dialog again.
     */
    private boolean mRevertingSwitch;
    private Subscription mSubscription;

    /**
     * Flips the switch back to its state before the user's toggle, after the server call fails or
     * returns something other than success.
     */
    private void revertSwitch() {
        mRevertingSwitch = true;
        switchSize.setChecked(!switchSize.isChecked());
        mRevertingSwitch = false;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_yellow_page_third;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);

        findViews();

        MyApplicantion myApplicantion = (MyApplicantion)getActivity().getApplication();
        tvCity.setText(myApplicantion.getCityName());
        cityid = myApplicantion.getCityId();

        // Only the stored value "1" turns the switch on; any other value, including the empty
        // default, leaves it off. The listener is attached later in setEvent, so setting the state
        // here opens no dialog.
        isbig = sp_user.getString("isbig", "");
        if (DataHandleUtil.handleNull(isbig).equals("1")) {
            switchSize.setChecked(true);
        } else {
            switchSize.setChecked(false);
        }
        setRecyclerView();
        getDataFromShared();
        setEvent();
        getCity();
    }

    /**
     * 获取共享数据
     */
    private void getDataFromShared() {
        userlevel = sp_user.getString("userlevel","");
    }

    /**
     * Undoes the EventBus registration made in initView and cancels the latest list request, so
     * its callbacks no longer touch this fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
    /**
     * Code 4 means the city changed: the new name and id are read back from the application object
     * and the list reloads. selectCity posts this same code, so this also runs after a choice made
     * in this fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if(event.getCode() == 4){
            MyApplicantion myApplicantion = (MyApplicantion)getActivity().getApplication();
            tvCity.setText(myApplicantion.getCityName());
            cityid = myApplicantion.getCityId();
            smartRefresh.autoRefresh();
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer(int flag) {
        try {
            if(flag == LOAD_REFRESH){
                mPage = 1;
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
            if(flag == LOAD_MORE&& isLoadAll){
                smartRefresh.finishLoadmore(500);
                return;
            }
            // Only the latest request is kept, and onDestroy cancels it.
            mSubscription = ApiManager.getInstance().httpService().user_findQiye(cityid,search,type,scope, mPage, rows)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<YellowPageBean>() {
                        @Override
                        public void onCompleted() {
                            L.e("complete");
                            // Rows are added in onNext but the adapter is notified only here, once
                            // per completed request. On error, only the indicator is closed.
                            mAdapter.notifyDataSetChanged();
                            finishLoad(flag);
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e.toString());
                            finishLoad(flag);
                        }

                        @Override
                        public void onNext(YellowPageBean yellowPageBean) {
                            // A null response leaves totalSize, mPage and isLoadAll unchanged.
                            if (yellowPageBean==null){
                                return;
                            }
                            totalSize = yellowPageBean.getTotal();

                            if (totalSize<=mPage*rows){
                                isLoadAll = true;
                            }else {
                                isLoadAll = false;
                                mPage = mPage+1;
                            }

                            // The page counter has already advanced at this point, so a response
                            // without rows still moves paging forward.
                            if (yellowPageBean.getRows()==null){
                                return;
                            }
                            for (int i = 0; i <yellowPageBean.getRows().size() ; i++) {
                                mList.add(yellowPageBean.getRows().get(i));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 找到控件
     */
    private void findViews() {
        llCity = getView().findViewById(R.id.ll_city);
        ivCity = getView().findViewById(R.id.iv_city);
        tvCity = getView().findViewById(R.id.tv_city);
        etSearch = getView().findViewById(R.id.et_search);
        tvSearch = getView().findViewById(R.id.tv_search);
        tvSelect = getView().findViewById(R.id.tv_select);
        rvCompany = getView().findViewById(R.id.rv_company);
        smartRefresh = getView().findViewById(R.id.smart_refresh);
        switchSize = getView().findViewById(R.id.switch_size);
    }

    /**
     * 设置recyclerview
     */
    private void setRecyclerView() {
        rvCompany.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new YellowPageAdapter(context, mList);
        rvCompany.setAdapter(mAdapter);
        mAdapter.setOnAttentionClickListener(new YellowPageAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int adapterPosition, String qiyeId, int flag) {
                collect(adapterPosition, qiyeId, flag);
            }
        });

    }

    /**
     * Closes the footer for load-more and the header for every other flag.
     */
    private void finishLoad(int flag) {
        if(flag == LOAD_MORE){
            smartRefresh.finishLoadmore();
        }else {
            smartRefresh.finishRefresh();
        }
    }

    /**
     * 企业收藏或取消收藏
     *
     * @param adapterPosition
     * @param flag
     */
    private void collect(int adapterPosition, String qiyeId, int flag) {
        ApiManager.getInstance().httpService().news_shouCang(qiyeId, 3, flag)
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
                        if(resultBean2==null){
                            return;
                        }
                        smartRefresh.autoRefresh();
                    }
                });
    }

    /**
     * 设置事件
     */
    private void setEvent() {
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field, so later load-more pages use the same text until the button is
                // pressed again.
                search = etSearch.getText().toString().trim();
                smartRefresh.autoRefresh();
            }
        });
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(v);
            }
        });
        // Both listeners go through getDataFromServer; autoRefresh calls made elsewhere in this
        // class end up in the refresh branch.
        smartRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                getDataFromServer(LOAD_MORE);
            }
        });
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getDataFromServer(LOAD_REFRESH);
            }
        });

        switchSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mRevertingSwitch) {
                    return;
                }
                // The message is chosen from the new state: on means asking to enable large font,
                // off means asking to disable it.
                String bigtext = isChecked ? "是否开启大字体" : "是否关闭大字体";
                // The dialog is built once; its buttons read the switch's state when they are
                // clicked, not the state when the dialog was built.
                if (mChangeTextBigdialog == null) {
                    mChangeTextBigdialog = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage(bigtext)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    user_configDaZiTi();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (switchSize.isChecked()) {
                                        switchSize.setChecked(false);
                                        return;
                                    }
                                    switchSize.setChecked(true);
                                }
                            })
                            .setCancelable(false)
                            .create();
                }
                // The dialog is reused, so the prompt follows the current switch state. A dialog
                // still showing from an earlier toggle is closed before it is shown again.
                mChangeTextBigdialog.setMessage(bigtext);
                if (mChangeTextBigdialog.isShowing()) {
                    mChangeTextBigdialog.dismiss();
                }
                mChangeTextBigdialog.show();
            }
        });
    }

    /**
     * The font type is 1 when the switch is on and 2 when it is off, the same codes written to the
     * "isbig" preference on success.
     */
    private void user_configDaZiTi() {
        int fontType = switchSize.isChecked() ? 1 : 2;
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
                        if (resultBean2 == null) {
                            revertSwitch();
                            return;
                        }
                        if (resultBean2.getMessage() == null) {
                            revertSwitch();
                            return;
                        }
                        // Only the exact message "success" keeps the new state. It saves the
                        // preference, starts WelcomeActivity and finishes both the host activity
                        // and the static MainActivity reference, so the font change applies on the
                        // next launch.
                        if (resultBean2.getMessage().equals("success")) {
                            ToastUtil.toast(context, "修改成功，下次进入APP即可看到");
                            SharedPreferences.Editor edit = sp_user.edit();
                            edit.putString("isbig", switchSize.isChecked() ? "1" : "2");
                            edit.commit();
                            Intent intent = new Intent(context, WelcomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();

                            // Any exception from finishing the static MainActivity reference, such
                            // as a null reference, is printed and does not stop the restart.
                            try {
                                MainActivity.mainActivity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return;
                        }

                        // Any message other than "success" counts as failure and reverts the
                        // switch.
                        revertSwitch();
                    }
                });
    }

    /**
     * 选择城市
     */
    private void selectCity(View v) {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).setTitle("请选择城市")
                .setIcon(R.mipmap.ic_dialog_info)
                .setCancelable(false)
                .setSingleChoiceItems(namestr, selectid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectid = which;
                        tvCity.setText(namestr[selectid]);
                        SharedPreferences.Editor edit = sp_user.edit();
                        edit.putString("cityid", idstr[selectid]);
                        edit.commit();
                        cityid = idstr[selectid];
                        MyApplicantion myApplicantion=(MyApplicantion) getActivity().getApplication();
                        myApplicantion.setCityName(namestr[selectid]);
                        myApplicantion.setCityId(cityid);
                        myApplicantion.setSet(1);
                        Log.d("TAG",cityid);
                        smartRefresh.autoRefresh();

                        EventBus.getDefault().post(MessageEvent.event(4,"地址修改"));

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();

        // The cancel button's listener is replaced after show(), because getButton returns the
        // button only once the dialog is shown. With this listener, cancel closes the dialog only
        // when cityid is non-empty and not the text "null"; otherwise it shows a toast and the
        // dialog stays open.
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
     * Reads a JSON array from the asset cities.txt and takes areaName and areaId from each object.
     * For userlevel "1" or "2", an extra first entry with id "all" is added, so three areas become
     * four entries and every index shifts by one. Any exception is printed and leaves namestr and
     * idstr as they were before the call.
     */
    private void getCity() {
        try {
            InputStream asset = context.getAssets().open("cities.txt");
            String citiesJson = ConvertUtils.toString(asset);
            JSONArray array = JSON.parseArray(citiesJson);
            cityList = new ArrayList<>();
            cityMap = new HashMap<>();
            if(userlevel.equals("2")||userlevel.equals("1")){
                cityMap.put("name","江苏省");
                cityMap.put("id","all");
                cityList.add(cityMap);
                for (int i = 0; i <array.size() ; i++) {
                    cityMap = new HashMap<>();
                    areaObj = array.getJSONObject(i);
                    cityMap.put("name",areaObj.getString("areaName"));
                    cityMap.put("id",areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }

                namestr = new String[cityList.size()];
                idstr = new String[cityList.size()];
                for (int i = 0; i < namestr.length; i++) {
                    namestr[i] = cityList.get(i).get("name");
                    idstr[i] =  cityList.get(i).get("id");
                }
            }else {
                for (int i = 0; i <array.size() ; i++) {
                    cityMap = new HashMap<>();
                    areaObj = array.getJSONObject(i);
                    cityMap.put("name",areaObj.getString("areaName"));
                    cityMap.put("id",areaObj.getString("areaId"));
                    cityList.add(cityMap);
                }

                namestr = new String[cityList.size()];
                idstr = new String[cityList.size()];
                for (int i = 0; i < namestr.length; i++) {
                    namestr[i] = cityList.get(i).get("name");
                    idstr[i] =  cityList.get(i).get("id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择对话框
     */
    private void showSelectDialog() {
        if (mSelectDialog == null) {
            List<String> typeList = Arrays.asList("粮食储备", "粮食加工", "其他");
            List<Integer> typeValueList = Arrays.asList(6, 11, 12);
            List<String> scopeList = Arrays.asList("供种", "农机", "农资", "烘干", "整理", "人工", "其他");
            List<Integer> scopeValueList = Arrays.asList(1, 2, 3, 4, 5, 6, 7);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_yellow_page_select, null);
            mSelectDialog = new AlertDialog.Builder(context).setView(view).create();

            RecyclerView rvStyle = view.findViewById(R.id.rv_style);
            RecyclerView rvService = view.findViewById(R.id.rv_service);
            rvStyle.setLayoutManager(new GridLayoutManager(context, 3));
            final YellowPageSelectAdapter yellowPageSelectStyleAdapter = new YellowPageSelectAdapter(context, typeList );
            rvStyle.setAdapter(yellowPageSelectStyleAdapter);
            yellowPageSelectStyleAdapter.setOnAttentionClickListener(new YellowPageSelectAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int adapterPosition) {
                    type = typeValueList.get(adapterPosition);

                }
            });


            rvService.setLayoutManager(new GridLayoutManager(context, 3));
            final YellowPageSelectAdapter yellowPageSelectServiceAdapter = new YellowPageSelectAdapter(context, scopeList );
            rvService.setAdapter(yellowPageSelectServiceAdapter);
            yellowPageSelectServiceAdapter.setOnAttentionClickListener(new YellowPageSelectAdapter.OnAttentionListener() {
                @Override
                public void onAttentionClick(int adapterPosition) {
                    scope = scopeValueList.get(adapterPosition);
                }
            });
            TextView tvReset = view.findViewById(R.id.tv_reset);
            TextView tvOk = view.findViewById(R.id.tv_ok);

            tvReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset returns both filters to 0, clears both grid highlights, reloads the
                    // list and closes the dialog.
                    type = 0;
                    scope = 0;
                    yellowPageSelectStyleAdapter.index = -1;
                    yellowPageSelectServiceAdapter.index = -1;
                    yellowPageSelectStyleAdapter.notifyDataSetChanged();
                    yellowPageSelectServiceAdapter.notifyDataSetChanged();
                    smartRefresh.autoRefresh();
                    mSelectDialog.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK keeps the chosen type and scope for the reload; only the scope grid's
                    // highlight index is cleared here.
                    yellowPageSelectServiceAdapter.index = -1;
                    smartRefresh.autoRefresh();
                    mSelectDialog.dismiss();
                }

            });
        }

        mSelectDialog.show();
    }

    /**
     * Every resume reloads the list from page 1 with the current filters, including the first show
     * after initView.
     */
    @Override
    public void onResume() {
        super.onResume();
        smartRefresh.autoRefresh();
    }
}
