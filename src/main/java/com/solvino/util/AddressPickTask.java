/*
 * Loads province, city and county data from the app's assets on a background thread, then shows an
 * AddressPicker on the main thread, preselected with the names passed to execute. doInBackground
 * records up to three names and parses the JSON into a list. onPostExecute either reports an empty
 * list through Callback, or builds the picker and forwards the user's choice to the same Callback.
 * The hide flags and the callback are only read in onPostExecute and the picker listener, so they
 * must be set before the task finishes.
 */
package com.solvino.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.util.ConvertUtils;

/**
 * 后台读取省市县数据(assets/address.json),然后显示省市县选择框。
 * execute 的参数为默认选中的省、市、县名称。
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {

    private static final String TAG = "AddressPickTask";
    private static final String FILE_NAME = "address.json";

    private Activity activity;
    private Callback callback;
    /**
     * Empty strings stand for no preselection. doInBackground overwrites them only with non-null
     * parameters.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";
    private boolean hideProvince = false;
    private boolean hideCounty = false;

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        // Each of the three positions is optional. execute with a single name sets only the
        // province and leaves city and county empty, and a null entry also keeps the empty
        // default.
        if (params != null) {
            if (params.length > 0 && params[0] != null) {
                selectedProvince = params[0];
            }
            if (params.length > 1 && params[1] != null) {
                selectedCity = params[1];
            }
            if (params.length > 2 && params[2] != null) {
                selectedCounty = params[2];
            }
        }
        ArrayList<Province> data = new ArrayList<Province>();
        // A failure to open or parse the asset is only logged, so the task returns an empty list
        // instead of throwing. onPostExecute treats an empty list as failure.
        try {
            String json = ConvertUtils.toString(activity.getAssets().open(FILE_NAME));
            data.addAll(JSON.parseArray(json, Province.class));
        } catch (Exception e) {
            Log.e(TAG, "读取地址数据失败: " + e);
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        // An empty list means nothing usable was read. The callback is told even when the activity
        // is finishing.
        if (result.isEmpty()) {
            if (callback != null) {
                callback.onAddressInitFailed();
            }
            return;
        }
        // The picker is built on this activity, so it is not shown once the activity is on its way
        // out.
        if (activity.isFinishing()) {
            return;
        }
        AddressPicker picker = new AddressPicker(activity, result);
        picker.setHideProvince(hideProvince);
        picker.setHideCounty(hideCounty);
        // The names come from doInBackground, which runs before this method, so they are already
        // set here.
        picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                if (callback != null) {
                    callback.onAddressPicked(province, city, county);
                }
            }
        });
        picker.show();
    }

    /**
     * onAddressInitFailed is called from onPostExecute on the main thread, and onAddressPicked is
     * called from the picker's listener.
     */
    public interface Callback {
        void onAddressInitFailed();

        void onAddressPicked(Province province, City city, County county);
    }
}
