/*
 * Shows a farmer's profile fetched from the server, opens an editor screen for each field, and
 * writes the edited value back into the view when the editor returns. onCreate binds the views,
 * starts the fetch on a worker thread and wires the row click listeners. The worker stores the
 * first returned row in map and the region fields, then posts message codes to handler, which is
 * the only code touching the views. Each row starts its editor with startActivityForResult, and
 * onActivityResult matches both the request code and the editor's result code before updating the
 * text. A completed password change clears the stored login and goes to LoginActivity.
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
import com.solvino.application.ExitApplication;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import qiu.niorgai.StatusBarCompat;

/**
 * 农户 个人信息---修改
 * 在个人-用户基本信息展示页面修改用户基本信息
 */

public class InfoUpdateActivity extends Activity {
    private TextView tv_bottom;//底部版权信息
    private TextView tv_username, tv_password;//用户名、密码
    private TextView tv_name, tv_phone, tv_area, tv_province, tv_address;//真实姓名、联系电话、粮田面积、所在地区、家庭住址
    private LinearLayout lin_password, lin_name, lin_phone, lin_area, lin_location, lin_address;//密码修改、真实姓名修改、联系电话修改、粮田面积修改、所在地区修改、家庭住址修改
    private ProgressDialog progress;
    /**
     * Keys filled by the fetch are username, password, name, phone, area and address; handler case
     * 2 and the password-change result read them.
     */
    private Map<String, Object> map;//存储服务器获取的用户信息
    private SharedPreferences sp_user;//本地存储的用户信息
    private Context context = this;
    private String TAG = "InfoUpdateActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_update);
        init();
        initSetting();
        initListener();
        ExitApplication.getInstance().addActivity(this);//加入Activity管理
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));//设置状态栏的颜色
    }

    /**
     * 初始化
     */
    private void init() {
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        progress = new ProgressDialog.Builder(this).create();
        // The stored "username" entry is sent as refusername in the fetch, and the whole file is
        // cleared after a password change.
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_password = (TextView) findViewById(R.id.tv_password);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_address = (TextView) findViewById(R.id.tv_address);
        lin_password = (LinearLayout) findViewById(R.id.lin_password);
        lin_name = (LinearLayout) findViewById(R.id.lin_name);
        lin_phone = (LinearLayout) findViewById(R.id.lin_phone);
        lin_area = (LinearLayout) findViewById(R.id.lin_area);
        lin_location = (LinearLayout) findViewById(R.id.lin_location);
        lin_address = (LinearLayout) findViewById(R.id.lin_address);
        map = new HashMap<>();
    }

    /**
     * 初始化设置
     */
    private void initSetting() {
        tv_bottom.setText(getResources().getString(R.string.bottom));
        // The fetch starts after init, so sp_user, map and progress already exist when the worker
        // thread uses them.
        getServerInfo();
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
                // Each row passes its own flag with the title: 1 for password, 2 for name, 3 for
                // area, 4 for address and 5 for region.
                intent.putExtra("flag", 1);
                intent.putExtra("content", "");
                // onActivityResult treats request code 1 with result code 1 as a completed
                // password change.
                startActivityForResult(intent, 1);
            }
        });

        //真实姓名修改
        lin_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditTextFarmerActivity.class);
                intent.putExtra("title", "修改真实姓名");
                intent.putExtra("flag", 2);
                intent.putExtra("content", tv_name.getText().toString());
                startActivityForResult(intent, 2);
            }
        });

        //联系电话修改
        lin_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditTextPhoneActivity.class);
                intent.putExtra("title", "修改联系电话");
                // Request code 3 is shared with the area row; onActivityResult tells them apart by
                // result code, 1 for phone and 3 for area.
                startActivityForResult(intent, 3);
            }
        });

        //粮田面积修改
        lin_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditTextFarmerActivity.class);
                intent.putExtra("title", "修改粮田面积");
                intent.putExtra("flag", 3);
                // tv_area shows the value with the 亩 suffix added in handler case 2, and the
                // editor receives that text after DataUtil.formatString.
                intent.putExtra("content", DataUtil.formatString(tv_area.getText().toString()));
                startActivityForResult(intent, 3);

            }
        });

        //所在区域修改
        lin_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditTextFarmerActivity.class);
                intent.putExtra("title", "修改所在区域");
                intent.putExtra("flag", 5);
                intent.putExtra("content", tv_province.getText().toString());
                // The region ids and names come from the fetch and stay null until it succeeds, so
                // the editor can be opened with null extras.
                intent.putExtra("provincename", mProvinceName);
                intent.putExtra("cityname", mCityName);
                intent.putExtra("countyname", mCountyName);
                intent.putExtra("provinceid", mProvinceId);
                intent.putExtra("cityid", mCityId);
                intent.putExtra("countyid", mCountyId);
                Log.d(TAG, mProvinceName + mProvinceId + mCityName + mCityId + mCountyName + mCountyId);
                startActivityForResult(intent, 5);

            }
        });

        //用户地址修改
        lin_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditTextFarmerActivity.class);
                intent.putExtra("title", "修改居住地址");
                intent.putExtra("flag", 4);
                intent.putExtra("content", tv_address.getText().toString());
                startActivityForResult(intent, 4);

            }
        });
    }

    /**
     * 获得服务器的用户信息
     */
    public void getServerInfo() {
        // Network work runs off the UI thread, and every outcome is reported to handler as a
        // message code instead of touching views here.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Code 1 shows the progress dialog and code 0 hides it; 0 is sent before the
                // result is examined, so the dialog closes on success and failure alike.
                handler.sendEmptyMessage(1);

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("refusername", sp_user.getString("username", "")));
                GetServeInfo getServeInfo = new GetServeInfo(context);
                String result = getServeInfo.getDataFromServer("/grainplat/user_findAllUser", params);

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
                        // Only the first row is used, however many rows are returned.
                        map.put("username", rows.get(0).getUsername());
                        map.put("password", rows.get(0).getPassword());
                        map.put("name", rows.get(0).getRealname());
                        map.put("phone", rows.get(0).getTelphone());
                        map.put("area", rows.get(0).getGrainarea());
                        map.put("address", rows.get(0).getAddress());
                        // The region values are kept apart from map because the region editor both
                        // receives them and returns them as ids and names.
                        mProvinceId = rows.get(0).getProvinceid();
                        mCityId = rows.get(0).getCityid();
                        mCountyId = rows.get(0).getCountyid();
                        mProvinceName = rows.get(0).getProvincename();
                        mCityName = rows.get(0).getCityname();
                        mCountyName = rows.get(0).getCountyname();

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
     * activity and runs handleMessage there; the worker only posts codes 0, 1, 2 and 101.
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
                    tv_name.setText((String) map.get("name"));
                    tv_phone.setText((String) map.get("phone"));
                    // A missing area shows as "null亩", because string concatenation turns null
                    // into the text null.
                    tv_area.setText((String) map.get("area") + "亩");
                    // The region is the three names joined without separators: province A, city B
                    // and county C show as ABC.
                    tv_province.setText(mProvinceName + mCityName + mCountyName);
                    tv_address.setText((String) map.get("address"));
                    break;
                case 101: //连接不上服务器

                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * These are set by the fetch and replaced by the region editor's result, and are null until
     * either happens.
     */
    private String mProvinceId;
    private String mCityId;
    private String mCountyId;
    private String mProvinceName;
    private String mCityName;
    private String mCountyName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs both the request code and the result code to match, so an editor
        // cancelled with result code 0 changes nothing.
        if (requestCode == 1 && resultCode == 1) { //修改密码完成，清除登陆信息，并跳转到登陆界面

            // clear() removes every entry in the "user" file, not just the password, and commit
            // writes synchronously before LoginActivity starts.
            sp_user.edit().clear().commit();//清除用户登陆信息
            Intent intent = new Intent(context, LoginActivity.class);
            // The username comes from the fetched map; if the fetch failed, the key is absent and
            // a null extra is sent.
            intent.putExtra("username", (String) map.get("username")); //传递用户名
            startActivity(intent);
            finish();
        } else if (requestCode == 2 && resultCode == 2) { //更新用户真实姓名成功
            tv_name.setText(data.getStringExtra("content"));
        } else if (requestCode == 3 && resultCode == 1) { //更新用户联系电话成功
            tv_phone.setText(data.getStringExtra("content"));
        } else if (requestCode == 3 && resultCode == 3) { //更新用户粮田面积
            tv_area.setText(data.getStringExtra("content") + "亩");
        } else if (requestCode == 4 && resultCode == 4) { //更新用户居住地址
            tv_address.setText(data.getStringExtra("content"));
        } else if (requestCode == 5 && resultCode == 5) { //更新用户所在区域ID和name
            // The new ids and names are kept along with the shown text, so the next region edit
            // opens with them.
            tv_province.setText(data.getStringExtra("content"));
            mProvinceId = data.getStringExtra("provinceid");
            mCityId = data.getStringExtra("cityid");
            mCountyId = data.getStringExtra("countyid");
            mProvinceName = data.getStringExtra("provincename");
            mCityName = data.getStringExtra("cityname");
            mCountyName = data.getStringExtra("countyname");
        }
    }

    /**
     * 返回上一个界面
     */
    public void history_back(View v) {
        finish();
    }
}
