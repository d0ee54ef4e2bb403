/*
 * Shows a manager's username and password fetched from the server and offers only a password
 * change. onCreate binds the views and starts the fetch on a worker thread, which puts the first
 * returned row's username and password into map and posts message codes to handler. Only handler
 * shows or hides the progress dialog, fills the views or shows the failure toast. A completed
 * password change clears the stored login and opens LoginActivity with the fetched username.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solvino.R;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import qiu.niorgai.StatusBarCompat;

/**
 * 一级或二级管理者 个人信息---修改
 * 在个人-用户基本信息展示页面修改用户基本信息
 */

public class InfoUpdateHighActivity extends Activity {

    private TextView tv_username, tv_password;//用户名、密码
    private LinearLayout lin_password;//密码修改

    private ProgressDialog progress;
    /**
     * Holds only username and password, filled by the fetch and read by handler case 2 and by the
     * password-change result.
     */
    private Map<String, Object> map;//存储服务器获取的用户信息
    private SharedPreferences sp_user;//本地存储的用户信息
    private String TAG = "InfoUpdateHighActivity";
    private Context context = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_update_high);
        init();
        initSetting();
        initListener();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));//设置状态栏的颜色
    }

    /**
     * 初始化
     */
    private void init() {
        progress = new ProgressDialog.Builder(this).create();
        // The stored "username" is sent as refusername, and the whole file is cleared after a
        // password change.
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_password = (TextView) findViewById(R.id.tv_password);
        lin_password = (LinearLayout) findViewById(R.id.lin_password);
        map = new HashMap<>();
    }

    /**
     * 初始化设置
     */
    private void initSetting() {
        getSeverInfo();
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        //密码修改
        lin_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditTextFarmerActivity.class);
                intent.putExtra("title", "修改密码");
                intent.putExtra("flag", 1);
                intent.putExtra("content", "");
                // onActivityResult treats request code 1 with result code 1 as a completed
                // password change.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 获得服务器上的用户数据信息
     */
    private void getSeverInfo() {
        // Network work runs off the UI thread, and results reach the views only through handler
        // message codes.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("refusername", sp_user.getString("username", "")));
                GetServeInfo getServeInfo = new GetServeInfo(context);
                String result = getServeInfo.getDataFromServer("/grainplat/user_findAllUser", params);

                // Code 0 hides the dialog shown by code 1 before the result is examined, so the
                // dialog closes on every path.
                handler.sendEmptyMessage(0);
                // A result equal to "timeout" or "noMore" is treated as no data and ends in the
                // code 101 toast.
                if (result.equals("timeout") || result.equals("noMore")) {
                    Log.d(TAG, "result:" + result);
                    handler.sendEmptyMessage(101);
                } else {
                    try {
                        Gson gson = new Gson();
                        JsonBean jsonBean = gson.fromJson(result, JsonBean.class);
                        // Gson's fromJson yields null for an empty body, and that case becomes a
                        // null row list here.
                        ArrayList<Rows> rows = jsonBean == null ? null : jsonBean.getRows();
                        // An empty body or an empty row list gets the same failure toast as a timeout.
                        if (rows == null || rows.isEmpty()) {
                            handler.sendEmptyMessage(101);
                            return;
                        }
                        // Only the first row is read, however many rows are returned.
                        map.put("username", rows.get(0).getUsername());
                        map.put("password", rows.get(0).getPassword());

                        handler.sendEmptyMessage(2);

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);
                    }

                }
            }
        });
        thread.start();
    }

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that creates the
     * activity and runs handleMessage there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //隐藏进度条
                    progress.dismiss();
                    break;
                case 1: //显示进度条
                    progress.show();
                    break;
                case 2:
                    tv_username.setText((String) map.get("username"));
                    tv_password.setText((String) map.get("password"));

                    break;
                case 101: //连接不上服务器

                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so an editor cancelled with result code 0 leaves the login
        // untouched.
        if (requestCode == 1 && resultCode == 1) { //修改密码完成，清除登陆信息，并跳转到登陆界面
            // clear() removes every entry in the "user" file, and commit writes synchronously
            // before LoginActivity starts.
            sp_user.edit().clear().commit();//清除用户登陆信息
            Intent intent = new Intent(context, LoginActivity.class);
            // If the fetch failed, map has no username and a null extra is sent.
            intent.putExtra("username", (String) map.get("username")); //传递用户名
            startActivity(intent);
            finish();
        }
    }

    /**
     * 返回上一个界面
     */
    public void history_back(View v) {
        finish();
    }

}
