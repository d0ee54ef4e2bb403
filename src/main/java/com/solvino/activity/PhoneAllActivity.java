/*
 * Lists the cities of the first province read from the province.txt asset, as name and id rows
 * shown through PhoneAllAdapter. init parses the assets with fastjson and fills data. initSetting
 * then sets the title and the adapter, so init must run first.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvino.R;
import com.solvino.adapter.PhoneAllAdapter;
import com.solvino.application.ExitApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

public class PhoneAllActivity extends Activity {

    private String TAG = "PhoneAllActivity";

    private TextView tv_title;
    private ListView lv_phoneAll;
    private List<Map<String, Object>> data;

    private Context context = this;

    private JSONArray areaArray;
    private JSONObject arrayObj;

    private String json1;
    private String json;
    private ArrayList<Province> provinces = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_all);
        init();
        initSetting();
        //添加activity实现销毁所有的activity效果
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }


    private void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_phoneAll = (ListView) findViewById(R.id.lv_phone_all);
        data = new ArrayList<>();
        // A failure before the loop, such as a missing asset, a parse error or an empty province
        // list, is caught and leaves data empty, so the list shows no rows.
        try {
            json1 = ConvertUtils.toString(context.getAssets().open("province.txt"));
            provinces.addAll(JSON.parseArray(json1, Province.class));
            Log.d(TAG,String.valueOf(provinces));
            List<City> cities = provinces.get(0).getCities();
            json = ConvertUtils.toString(context.getAssets().open("cities.txt"));
            // Parsed before the loop, so a problem with cities.txt also leaves the list empty even
            // when province.txt was read successfully.
            areaArray = JSON.parseArray(json);
            // Each city becomes one row map with name and id keys, in the order the province's
            // city list gives.
            for (int i=0; i<cities.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", cities.get(i).getAreaName());
                map.put("id", cities.get(i).getAreaId());
                data.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSetting() {
        tv_title.setText("江苏省十三市粮食局联系方式");
        lv_phoneAll.setAdapter(new PhoneAllAdapter(data, context));
    }

    public void history_back(View v) {
        finish();
    }
}
