/*
 * Sets up process-wide state when the app starts. It builds Contants.BASE_URL from the "ip" and
 * "port" stored in the "server" preferences, falling back to the string resources. It also sets
 * the SMS service URL and initialises the shared ImageLoader. A static list tracks the activities
 * registered with addActivity, so that clearActivity can finish them all together. The remaining
 * fields keep city, location and choice values that are read and written only through their
 * getters and setters.
 */
package com.solvino.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solvino.R;
import com.solvino.rebuild.util.Contants;
import com.solvino.verification.MobileMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口:保存全局的城市、经纬度信息,记录打开的界面
 */
public class MyApplicantion extends Application {

    private static List<Activity> activityList = new LinkedList<Activity>();

    private String cityName;    //当前城市名称
    private String cityId;      //当前城市id
    private String cityName2;   //定位(中心)城市名称
    private String cityId2;     //定位(中心)城市id
    private double lat;         //纬度
    private double lon;         //经度
    private int set;            //0:城市来自定位 1:用户已手动选择

    @Override
    public void onCreate() {
        super.onCreate();
        //服务器地址
        SharedPreferences sp_serve = getSharedPreferences("server", MODE_PRIVATE);
        String ip = sp_serve.getString("ip", getResources().getString(R.string.ip));
        String port = sp_serve.getString("port", getResources().getString(R.string.port));
        Contants.BASE_URL = "http://" + ip + ":" + port + "/grainplat/";
        //短信验证服务地址
        MobileMessage.SMS_URL = getResources().getString(R.string.sms_url);
        //图片加载
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 记录界面
     */
    public static void addActivity(Activity activity) {
        // The check keeps each activity listed at most once, so registering one twice does not
        // finish it twice.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭记录的所有界面
     */
    public void clearActivity() {
        for (Activity activity : activityList) {
            // Activities that are already finishing are skipped rather than finished again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied only after the loop, because removing entries while iterating would
        // throw a ConcurrentModificationException.
        activityList.clear();
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName2() {
        return cityName2;
    }

    public void setCityName2(String cityName2) {
        this.cityName2 = cityName2;
    }

    public void setCityId2(String cityId2) {
        this.cityId2 = cityId2;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getSet() {
        return set;
    }

    public void setSet(int set) {
        this.set = set;
    }
}
