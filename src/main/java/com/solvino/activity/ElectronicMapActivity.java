/*
 * Lets the user narrow a company query to a county and a company inside the city that the
 * application holds, then stores the three ids and opens TermActivity. onCreate reads the city id,
 * init loads the views and the city tree from the province.txt asset, and initSetting builds the
 * county list through getCounty, which in turn starts getCompany. getCompany asks the server on a
 * worker thread and reports back through numeric handler codes that run on the main thread. The
 * county and company pickers show the parallel name and id arrays, and slot 0 of each is an "all"
 * entry with an empty id.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.SearchViewDialogAdapter;
import com.solvino.application.ExitApplication;
import com.solvino.application.MyApplicantion;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.SearchViewDialog;
import com.solvino.listener.SearchViewListener;
import com.solvino.util.GetServeInfo;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import qiu.niorgai.StatusBarCompat;

/**
 *电子地图
 */
public class ElectronicMapActivity extends Activity {

    private String   TAG     = "ElectronicMapActivity";
    private Context  context = this;
    private TextView tv_city, tv_county, tv_company;
    private View     v_city, v_county, v_company;
    private Button btn_query;
    /**
     * Parallel arrays: the name and the id at the same index describe one entry. getCity,
     * getCounty and getCompany put the "all" entry with an empty id at index 0, while handler code
     * 9 empties the company pair to length 0.
     */
    private String[] citys, cityids;
    private String[] countys, countyids;
    private String[] companys, companyids;
    private LinearLayout lin_city, lin_county, lin_company;
    /**
     * An empty string means no filter, and getCompany then leaves that parameter out of the
     * request; onCreate overwrites this value with the application's city id.
     */
    private String   cityid       = "";
    /**
     * Indexes of the current choice in the matching arrays, passed to each picker as the
     * highlighted row; 0 is the "all" entry.
     */
    private int      selectCity   = 0;
    private int      selectCounty = 0;
    private String   countyid     = "";
    private String   nalCountyid  = "";
    private int      selectCompany = 0;
    private String   companyid     = "";
    private String   nalCompanyid  = "";
    private SharedPreferences sp_user;
    /**
     * dataCity holds the whole parsed province list, cityList holds the cities of its first
     * province, and countyList holds the counties of the city that getCounty last matched.
     */
    private ArrayList<Province> dataCity;
    private List<City> cityList;
    private List<County> countyList;
    private String json;
    private ProgressDialog progress;
    private String userlevel;

    /**
     * Built while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main looper. The worker in getCompany sends 0 to show progress, 1 for a
     * timeout or parse error, 2 on success, 3 to select the first company and 9 when there are
     * none.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                progress.show();
            } else if (msg.what == 1) {
                progress.dismiss();
                Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
            }else if (msg.what == 2) {
                progress.dismiss();
            }else if (msg.what == 3) {
                // Runs after the runnable posted by getCompany has swapped in the new arrays, so
                // index 0 is "所有企业" and companyid falls back to "", which means no company filter.
                selectCompany = 0;
                companyid=companyids[0];
                tv_company.setText(companys[0]);
            }else if (msg.what == 9) {
                progress.dismiss();
                // With empty arrays the company picker opens with no rows, and the empty companyid
                // keeps the query unfiltered by company.
                companys = new String[0];
                companyids = new String[0];
                selectCompany = 0;
                companyid = "";
                tv_company.setText("暂无企业");
                Toast.makeText(context, "该区县下无粮库企业，请重新选择", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic);
        // The city id must be set before initSetting uses it, and init must run first because
        // getCounty walks cityList, which init fills.
        cityid = ((MyApplicantion) getApplication()).getCityId();
        init();
        initSetting();
        initListener();
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
        // 申请权限
        AndPermission.with(this)
                .permission(Permission.Group.STORAGE, Permission.Group.LOCATION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Only a denial gets a reaction; the granted callback does nothing.
                        Toast.makeText(context, "请授权应用否则无法导航", Toast.LENGTH_SHORT).show();
                    }
                })
                .start();
    }

    private void init() {
        // The query button writes the selected ids into this same "user" preferences file.
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
        progress = new ProgressDialog.Builder(context).create();
        lin_city = findViewById(R.id.lin_city);
        tv_city = findViewById(R.id.tv_city);
        tv_city.setText(((MyApplicantion) getApplication()).getCityName()); // the city that the search uses
        v_city = findViewById(R.id.v_city);
        lin_county = findViewById(R.id.lin_county);
        tv_county = findViewById(R.id.tv_county);
        v_county = findViewById(R.id.v_county);
        lin_company = findViewById(R.id.lin_company);
        tv_company = findViewById(R.id.tv_company);
        v_company = findViewById(R.id.v_company);
        btn_query=findViewById(R.id.btn_query);
        //获取城市json
        try {
            dataCity = new ArrayList<>();
            // Only the first province's cities are kept. If reading or parsing fails, the stack
            // trace is printed and cityList stays null.
            json = ConvertUtils.toString(context.getAssets().open("province.txt"));
            dataCity.addAll(JSON.parseArray(json, Province.class));
            cityList = dataCity.get(0).getCities();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initSetting() {
        // Builds the county arrays for the application's city and, when that id is not empty,
        // starts the first company fetch.
        getCounty(cityid);
    }

    private void initListener() {

        lin_county.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityid.equals("")) {
                    Toast.makeText(context, "请先选择城市", Toast.LENGTH_SHORT).show();
                } else {
                    SearchViewDialog.Builder builder = new SearchViewDialog.Builder(context);
                    builder.setTitle("选择区县");
                    builder.setName(countys);
                    builder.setSelectedName(selectCounty);
                    builder.isShowSearch(false);
                    builder.setOnClickListener(new SearchViewListener() {
                        @Override
                        public void onItemClick(DialogInterface dialog, int which) {
                            // Slot 0 is "所有区县" with an empty id, so choosing it drops the county
                            // filter and also resets the company to all. Every choice then
                            // refetches companies, and handler code 3 later moves the selection
                            // back to slot 0.
                            selectCounty = which;
                            countyid=countyids[selectCounty];
                            tv_county.setText(countys[selectCounty]);
                            if(which==0){
                                tv_company.setText("所有企业");
                                companyid = "";
                                selectCompany = 0;
                            }
                            // The worker reads the cityid and countyid fields when it runs, so
                            // countyid must be assigned above before this call.
                            getCompany(true, "");
                            dialog.dismiss();
                        }

                        @Override
                        public void onQueryTextChange(String newText, SearchViewDialogAdapter dialogAdapter) {

                        }

                        @Override
                        public void onSearchFor(String query, SearchViewDialogAdapter dialogAdapter) {

                        }
                    });
                    builder.create().show();
                }
            }
        });

        lin_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens unless both ids are empty; for example, cityid "" with a county
                // id set still opens it.
                if (cityid.equals("") && countyid.equals("")) {
                    Toast.makeText(context, "请先选择城市", Toast.LENGTH_SHORT).show();
                } else {
                    SearchViewDialog.Builder builder = new SearchViewDialog.Builder(context);
                    // Keeps the arrays that are on screen, so if a fetch replaces the fields while
                    // the dialog is open, the index the user picks still lines up with the names
                    // they saw.
                    final String[] shownCompanys = companys;
                    final String[] shownCompanyids = companyids;
                    builder.setTitle("选择企业");
                    builder.setName(shownCompanys);
                    builder.setSelectedName(selectCompany);
                    builder.isShowSearch(false);
                    builder.setOnClickListener(new SearchViewListener() {
                        @Override
                        public void onItemClick(DialogInterface dialog, int which) {
                            selectCompany = which;
                            companyid=shownCompanyids[selectCompany];
                            tv_company.setText(shownCompanys[selectCompany]);
                            dialog.dismiss();
                        }

                        @Override
                        public void onQueryTextChange(String newText, SearchViewDialogAdapter dialogAdapter) {

                        }

                        @Override
                        public void onSearchFor(String query, SearchViewDialogAdapter dialogAdapter) {

                        }
                    });
                    builder.create().show();
                }
            }
        });

        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so all three ids are stored before TermActivity
                // starts; an empty string stands for "all".
                SharedPreferences.Editor sp_user_editor = sp_user.edit();
                sp_user_editor.putString("currcityid", cityid);
                sp_user_editor.putString("currcountyid", countyid);
                sp_user_editor.putString("currcompanyid", companyid);
                sp_user_editor.commit();
                Intent intent = new Intent(context, TermActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the city arrays from cityList with "所有城市" at slot 0 and shows a picker. For example,
     * 3 cities give arrays of length 4, and picking index 2 selects the second city.
     */
    private void getCity() {
        citys = new String[cityList.size() + 1];
        cityids = new String[cityList.size() + 1];
        citys[0] = "所有城市";
        cityids[0] = "";
        for (int i = 0; i < cityList.size(); i++) {
            citys[i + 1] = cityList.get(i).getAreaName();
            cityids[i + 1] = cityList.get(i).getAreaId();
        }
        SearchViewDialog.Builder builder = new SearchViewDialog.Builder(context);
        builder.setTitle("选择城市");
        builder.setName(citys);
        builder.setSelectedName(selectCity);
        builder.isShowSearch(false);
        builder.setOnClickListener(new SearchViewListener() {
            @Override
            public void onItemClick(DialogInterface dialog, int which) {
                selectCity = which;
                cityid=cityids[selectCity];
                tv_city.setText(citys[selectCity]);
                tv_county.setText("所有区县");
                countyid = "";
                selectCounty = 0;
                tv_company.setText("所有企业");
                companyid = "";
                selectCompany = 0;
                // Choosing "所有城市" skips getCounty, so the county arrays keep the previous city's
                // entries while the county and company are reset to all.
                if (which != 0) {
                    getCounty(cityid);
                }
                dialog.dismiss();
            }

            @Override
            public void onQueryTextChange(String newText, SearchViewDialogAdapter dialogAdapter) {

            }

            @Override
            public void onSearchFor(String query, SearchViewDialogAdapter dialogAdapter) {

            }
        });
        builder.create().show();
    }

    /**
     * Scans cityList for the matching id, and a later match overwrites an earlier one. If none
     * matches, countyList keeps its previous value. For example, a city with 5 counties gives
     * arrays of length 6.
     */
    private void getCounty(String cityid) {
        for (int i = 0; i < cityList.size(); i++) {
            if(cityid.equals(cityList.get(i).getAreaId())){
                countyList = cityList.get(i).getCounties();
            }
        }
        countys = new String[countyList.size() + 1];
        countyids = new String[countyList.size() + 1];
        countys[0] = "所有区县";
        countyids[0] = "";
        for (int i = 0; i < countyList.size(); i++) {
            countys[i + 1] = countyList.get(i).getAreaName();
            countyids[i + 1] = countyList.get(i).getAreaId();
        }
        // Checks the field rather than the parameter. The shown callers pass the field, so an
        // empty city id skips the server request.
        if (!this.cityid.equals("")) {
            getCompany(true, "");
        }
    }

    /**
     * Sends the request off the main thread with the current id fields. A "timeout" result sends
     * code 1 and "noMore" sends code 9; any other result is parsed as a JsonBean and turned into
     * the company arrays.
     */
    private void getCompany(final boolean requestMode, final String flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // Only non-empty ids are sent, so with both ids empty the request goes out without
                // any filter.
                if (cityid != null && !cityid.equals("")) {
                    param.add(new BasicNameValuePair("cityids", cityid));
                }
                if (countyid != null && !countyid.equals("")) {
                    param.add(new BasicNameValuePair("countyids", countyid));
                }
                String result = new GetServeInfo(context).getDataFromServer("/grainplat/company_findAllCompanyNameIDforHL", param);
                if (result.equals("timeout")) {
                    handler.sendEmptyMessage(1);
                } else if (result.equals("noMore")) {
                    handler.sendEmptyMessage(9);
                } else {
                    try {
                        Gson gson = new Gson();
                        JsonBean jsonBean = gson.fromJson(result, JsonBean.class);
                        ArrayList<Rows> rows = jsonBean.getRows();
                        // The arrays are built here on the worker thread and handed to the main
                        // thread before code 3 is posted. Slot 0 holds "所有企业" with an empty id.
                        final String[] newCompanys = new String[rows.size() + 1];
                        final String[] newCompanyids = new String[rows.size() + 1];
                        newCompanys[0] = "所有企业";
                        newCompanyids[0] = "";
                        for (int i = 0; i < rows.size(); i++) {
                            newCompanys[i + 1] = rows.get(i).getCompanyname();
                            newCompanyids[i + 1] = rows.get(i).getCompanyid();
                        }
                        // Messages and runnables on one looper run in the order they are queued.
                        // Posting the swap before codes 2 and 3 means code 3 reads the new
                        // companyids[0], and the fields change only on the main thread, where the
                        // pickers read them.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                companys = newCompanys;
                                companyids = newCompanyids;
                            }
                        });
                        handler.sendEmptyMessage(2);
                        handler.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure shows the same timeout toast as a real timeout.
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }).start();
    }


    /**
     * The View parameter matches the signature Android requires for a handler named in a layout's
     * onClick attribute; it closes this screen.
     */
    public void history_back(View view) {
        finish();
    }

}
