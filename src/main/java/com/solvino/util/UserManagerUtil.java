/*
 * Holds the signed-in user's level and area ids and appends them as request parameters to a
 * caller's list. The values are read once from the "user" preferences in the constructor, so later
 * edits to those preferences are not seen by an existing instance. Each add method only appends
 * pairs, so a caller that combines methods can send a key twice, for example cityids from both
 * addCityids and addSelectArea.
 */
package com.solvino.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户管理
 */
public class UserManagerUtil {
    private String userlevel;           //用户等级
    private String provinceids;         //所选省级id
    private String cityids;             //所选市级id
    private String id;                  //账号所属区域或单位id
    private String userid;              //用户id
    private SharedPreferences sp_user;

    /**
     * Missing keys default to empty strings, so every field is non-null after construction. The
     * stored keys "provinceid" and "cityid" are singular, unlike the fields.
     */
    public UserManagerUtil(Context context) {
        sp_user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        userlevel = sp_user.getString("userlevel", "");
        provinceids = sp_user.getString("provinceid", "");
        cityids = sp_user.getString("cityid", "");
        id = sp_user.getString("id", "");
        userid = sp_user.getString("userid", "");
        Log.i("UserManageUtil", "userlevel:" + userlevel + "  id:" + id);
    }

    /**
     * 添加等级参数
     *
     * @param type 未使用
     */
    public void addLevel(List<NameValuePair> netParams, int type) {
        netParams.add(new BasicNameValuePair("userlevel", "7"));
    }

    /**
     * 添加市级id，市级id为all时改为添加省级id 10和空的市级id
     */
    public void addCityids(List<NameValuePair> netParams) {
        // The value "all" replaces the city filter with provinceids 10 and an empty cityids. An
        // empty stored value takes the else branch and sends an empty cityids.
        if (cityids.equals("all")) {
            netParams.add(new BasicNameValuePair("provinceids", "10"));
            netParams.add(new BasicNameValuePair("cityids", ""));
        } else {
            netParams.add(new BasicNameValuePair("cityids", cityids));
        }
    }

    /**
     * 按用户等级添加网络参数
     */
    public void addParams(List<NameValuePair> netParams) {
        // Levels 2, 4, 5 and 6 send the shared id under a level-specific key, and level 3 sends
        // the city ids instead of id. Any other level, including an empty one, falls back to
        // userid.
        if (userlevel.equals("2")) {
            netParams.add(new BasicNameValuePair("provinceids", id));
        } else if (userlevel.equals("3")) {
            netParams.add(new BasicNameValuePair("cityids", cityids));
        } else if (userlevel.equals("4")) {
            netParams.add(new BasicNameValuePair("countyids", id));
        } else if (userlevel.equals("5")) {
            netParams.add(new BasicNameValuePair("companyids", id));
        } else if (userlevel.equals("6")) {
            netParams.add(new BasicNameValuePair("graindepotids", id));
        } else {
            netParams.add(new BasicNameValuePair("userid", userid));
        }

    }

    /**
     * 添加用户所选的省id和市id
     */
    public void addSelectArea(List<NameValuePair> netParams) {
        netParams.add(new BasicNameValuePair("provinceids", provinceids));
        netParams.add(new BasicNameValuePair("cityids", cityids));
    }


}
