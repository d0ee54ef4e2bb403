/*
 * Registers or updates a grain-grower account for the phone number passed in the launching intent.
 * The user picks a province, city and county, and enters a password, real name, address and grain
 * area. A click on the register button checks the password and area, then register() posts the
 * form on a worker thread. The worker reports the outcome to the main-thread Handler through
 * message codes 2, 101 and 102. Code 2 shows a dialog whose confirm button returns result 1 to the
 * caller and closes the screen.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.solvino.R;
import com.solvino.adapter.LevelCalculateAdapter;
import com.solvino.application.ExitApplication;
import com.solvino.custom.TextViewDialog;
import com.solvino.util.AddressPickTask;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.UserManagerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    private String TAG = "RegisterActivity";
    private Context context;
    private EditText et_name, et_password, et_address, et_area;
    private TextView tv_username, tv_area, tv_level;
    private Button b_register;

    private LinearLayout ll_area;
    private View view_area;

    private LevelCalculateAdapter adapter;
    private List<Map<String, Object>> data;
    /**
     * levelName has a single entry, so selectLevel stays 0; it picks the label shown in tv_level
     * and is also passed to UserManagerUtil.addLevel.
     */
    private String[] levelName = {"种粮大户"};
    private double areaNum;
    private int selectLevel = 0;

    /**
     * The three ids stay null until the address picker callback sets them, and register() sends
     * them as they are.
     */
    private String mProvinceId;//选择的省id
    private String mCityId;//选择的市id
    private String mCountyId;//选择的县id

    /**
     * The layout must be set before init() looks up views, and init() must run before
     * initListener(), which attaches listeners to those views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_old);
        init();
        initListener();
        // 添加Activity到容器中
        ExitApplication.getInstance().addActivity(this);
    }

    private void init() {
        context = this;
        tv_username = (TextView) findViewById(R.id.tv_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_area = (TextView) findViewById(R.id.tv_area);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_level = (TextView) findViewById(R.id.tv_level);
        et_area = (EditText) findViewById(R.id.et_area);
        b_register = (Button) findViewById(R.id.b_register);

        ll_area = (LinearLayout) findViewById(R.id.ll_area);
        view_area = findViewById(R.id.view_area);

        tv_level.setText(levelName[selectLevel]);
    }

    private void initListener() {
        // The same "phone" extra is shown as the username here and sent again as telphone in
        // register().
        tv_username.setText(getIntent().getStringExtra("phone"));
        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddressPicker(v);
            }
        });
        b_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops when DataUtil.viewIsNull returns true for the password field.
                if (DataUtil.viewIsNull(et_password, "密码", context)) {
                    return;
                }
                // The length check counts the untrimmed text, while register() sends the trimmed
                // value.
                if (et_password.getText().length() < 6) {
                    Toast.makeText(context, "密码长度不少于六位", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty or non-numeric area throws NumberFormatException and becomes 0, so it
                // fails the check below; for example, "49.5" is rejected and "50" passes.
                try {
                    areaNum = Double.valueOf(et_area.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // 面积为空或格式不对时按0处理
                    areaNum = 0;
                }
                // Only areas of at least 50 reach register(); smaller ones get a toast and nothing
                // is sent.
                if (areaNum < 50) {
                    Toast.makeText(context, "您为未到达种粮大户，请走游客入口", Toast.LENGTH_SHORT).show();
                    return;
                }
                register();

            }
        });

    }

    /**
     * 选择地址
     */
    public void onAddressPicker(View view) {
        // Both hide flags are false, so all three levels can be picked, and the three names passed
        // to execute are the initial selection.
        AddressPickTask task = new AddressPickTask(this);
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                Log.d(TAG, "数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // The visible text joins the three area names, while the ids are kept separately
                // for the request.
                tv_area.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
                //选择的地址id
                mProvinceId = province.getAreaId();
                mCityId = city.getAreaId();
                mCountyId = county.getAreaId();
                Log.d(TAG, "省：" + mProvinceId + "市:" + mCityId + "县:" + mCountyId);
            }
        });
        task.execute("江苏省", "南京市", "玄武区");
    }


    /**
     * The request runs on a new thread because Android forbids network calls on the main thread;
     * UI feedback is sent back only through handler.
     */
    public void register() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                //用户权限
                UserManagerUtil umu = new UserManagerUtil(context);
                // UserManagerUtil adds the level-related entries for selectLevel before the form
                // fields are appended.
                umu.addLevel(params, selectLevel);
                params.add(new BasicNameValuePair("username", tv_username.getText().toString().trim()));
                params.add(new BasicNameValuePair("password", et_password.getText().toString().trim()));
                params.add(new BasicNameValuePair("telphone", getIntent().getStringExtra("phone")));
                params.add(new BasicNameValuePair("address", et_address.getText().toString().trim()));
                params.add(new BasicNameValuePair("realname", et_name.getText().toString().trim()));
                params.add(new BasicNameValuePair("provinceid", mProvinceId));
                params.add(new BasicNameValuePair("cityid", mCityId));
                params.add(new BasicNameValuePair("countyid", mCountyId));
                params.add(new BasicNameValuePair("grainarea", et_area.getText().toString().trim()));
                GetServeInfo gsi = new GetServeInfo(context);
                String result;
                // A userType extra of "0" sends the form to the save endpoint; any other value
                // sends it to the update endpoint.
                if (getIntent().getStringExtra("userType").equals("0")) {
                    result = gsi.getDataFromServerNoLogin("/grainplat/user_saveSL", params);
                } else {
                    result = gsi.getDataFromServerNoLogin("/grainplat/user_updateSL", params);
                }
                // GetServeInfo signals failure with the strings "timeout" or "noMore"; both become
                // code 101, the same code as an unparseable reply.
                if (result.equals("timeout") || result.equals("noMore")) {
                    Log.d(TAG, "result:" + result);
                    handler.sendEmptyMessage(101);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String message = jsonObject.getString("message");
                        // Only a message of "2" counts as success; any other message becomes code
                        // 102.
                        if (message.equals("2")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            Log.d(TAG, "注册返回message:" + message);
                            handler.sendEmptyMessage(102);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);
                    }
                }
            }
        }).start();
    }

    /**
     * The Handler is created while the activity is built on the main thread, so handleMessage runs
     * there and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // On success, a dialog waits for confirmation before leaving, so the user sees
                    // that the request is under review.
                    TextViewDialog.Builder builder = new TextViewDialog.Builder(RegisterActivity.this);
                    builder.setTitle("友情提示");
                    builder.setMessage("申请提交成功，正在审核，请等待！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            toUpActivity();
                        }
                    });
                    builder.create().show();
                    break;
                case 101:
                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(context, "用户名已存在！", Toast.LENGTH_SHORT).show();
                    break;


            }
        }
    };

    //返回上一界面并设置结果
    public void toUpActivity() {
        Intent intent = new Intent();
        // Result code 1 with an empty intent tells the calling activity that the submission went
        // through.
        setResult(1, intent);
        finish();
    }


    /**
     * Public with a single View parameter, which is the signature that the XML onClick attribute
     * requires.
     */
    public void history_back(View view) {
        finish();
    }
}
