/*
 * Runs the sign-up screen. It collects a password, a role type, a name, a region, an address and
 * optional fields, then sends them in one registration call. The role is chosen with five radio
 * buttons and stored as a numeric code. Picking a photo uploads it at once, and the server path
 * that comes back is kept until registration. initView fills the views, reads the intent and the
 * application's location data, and wires the listeners. check() copies and validates the inputs
 * before register() sends them. On success, the open activities are cleared and the login screen
 * opens.
 */
package com.solvino.rebuild.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.android.volley.VolleyLog;
import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.base.SelectPhotoActivity;
import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.util.AddressPickTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fills in the SelectPhotoActivity hooks getLayout, initView and sendImageToServer, and handles
 * every click itself through onClick.
 */
public class RegisterActivity extends SelectPhotoActivity implements View.OnClickListener {
    private Context context = this;
    private CircleImageView civPicture;
    private Button btnRegister;
    private EditText etPassword;
    private EditText etRePassword;
    private ImageButton pullRebackBtn;
    private EditText etAddress;
    private EditText etNumber;
    private TextView etCity;
    private TextView etCountry;
    private TextView etDistrict;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private RadioButton rb6;
    private RadioButton rb7;
    private EditText etAble;
    private TextView tvDefaultCity;
    private LinearLayout llPicture;
    private LinearLayout llLocation;
    private LinearLayout llYw;
    private RadioGroup rgType;
    private RadioGroup rgQuestion;
    private TextView tvUsername;
    private EditText etName;
    private CheckBox cb1;
    private CheckBox cb2;
    private CheckBox cb3;
    private CheckBox cb4;
    private CheckBox cb5;
    private CheckBox cb6;
    private CheckBox cb7;
    /**
     * Region ids stay empty until the address picker callback fills them, and check() rejects
     * registration while any of the three is empty.
     */
    private String mProvinceId = "";
    private String mCityId = "";
    private String mCountyId = "";
    private String mPhone = "";
    /**
     * check() fills these form values and register() reads them, so register() must only run after
     * check() has returned true.
     */
    private String password = "";
    private String rePassword = "";
    private String name = "";
    private String address = "";
    private String number = "";
    private String able = "";
    /**
     * Stays empty until an image upload succeeds, so registering before an upload response arrives
     * sends an empty path.
     */
    private String mFilePath = "";
    private String mCityName = "";
    /**
     * Copied from the application object in getDataFromIntent and sent as-is with the
     * registration.
     */
    private double mLat;
    private double mLon;

    @Override
    public void initView() {
        // findViews must run first, because the later steps use the view fields it assigns.
        findViews();
        getDataFromIntent();
        setView();
        setEvent();
    }

    private void setView() {
        tvUsername.setText(mPhone);
    }

    /**
     * 0 means no role chosen, and check() blocks on it. rb1 to rb5 set it to 8, 9, 7, 11 and 12.
     */
    int mType = 0;
    /**
     * Becomes 1 for rb6 or 2 for rb7. check() does not test it, so 0 is sent if neither is tapped.
     */
    int mReceive = 0;

    /**
     * The default city label and mCityId2 "63" are fixed values here. If the "phone" extra is
     * absent, getStringExtra returns null and mPhone becomes null, replacing its empty default.
     */
    private void getDataFromIntent() {
        tvDefaultCity.setText("南京");
        mCityId2 = "63";
        MyApplicantion myApplicantion = ((MyApplicantion) getApplication());
        mCityName = myApplicantion.getCityName();
        mLat = myApplicantion.getLat();
        mLon = myApplicantion.getLon();
        mPhone = getIntent().getStringExtra("phone");
    }

    /**
     * Radio buttons get plain click listeners, and onClick sets their checked states by hand
     * rather than relying on group behaviour.
     */
    private void setEvent() {
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb3.setOnClickListener(this);
        rb4.setOnClickListener(this);
        rb5.setOnClickListener(this);
        rb6.setOnClickListener(this);
        rb7.setOnClickListener(this);
        llPicture.setOnClickListener(this);
        llLocation.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
        tvDefaultCity.setOnClickListener(this);
    }

    private void findViews() {
        rgType = (RadioGroup) findViewById(R.id.rg_type);
        rb1 = (RadioButton) findViewById(R.id.rb_1);
        rb2 = (RadioButton) findViewById(R.id.rb_2);
        rb3 = (RadioButton) findViewById(R.id.rb_3);
        rb4 = (RadioButton) findViewById(R.id.rb_4);
        rb5 = (RadioButton) findViewById(R.id.rb_5);
        etName = (EditText) findViewById(R.id.et_name);
        llLocation = (LinearLayout) findViewById(R.id.ll_location);
        etCountry = (TextView) findViewById(R.id.et_country);
        etCity = (TextView) findViewById(R.id.et_city);
        etDistrict = (TextView) findViewById(R.id.et_district);
        etAddress = (EditText) findViewById(R.id.et_address);
        etNumber = (EditText) findViewById(R.id.et_number);
        etAble = (EditText) findViewById(R.id.et_able);
        llPicture = (LinearLayout) findViewById(R.id.ll_picture);
        civPicture = (CircleImageView) findViewById(R.id.civ_picture);
        rgQuestion = (RadioGroup) findViewById(R.id.rg_question);
        rb6 = (RadioButton) findViewById(R.id.rb_6);
        rb7 = (RadioButton) findViewById(R.id.rb_7);
        tvUsername = (TextView) findViewById(R.id.tv_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        etRePassword = (EditText) findViewById(R.id.et_repassword);
        btnRegister = (Button) findViewById(R.id.btn_register);
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        tvDefaultCity = (TextView) findViewById(R.id.tv_default_city);
        llYw = (LinearLayout) findViewById(R.id.ll_yw);
        cb1 = (CheckBox) findViewById(R.id.cb_1);
        cb2 = (CheckBox) findViewById(R.id.cb_2);
        cb3 = (CheckBox) findViewById(R.id.cb_3);
        cb4 = (CheckBox) findViewById(R.id.cb_4);
        cb5 = (CheckBox) findViewById(R.id.cb_5);
        cb6 = (CheckBox) findViewById(R.id.cb_6);
        cb7 = (CheckBox) findViewById(R.id.cb_7);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each role button first clears rb1 to rb5 through setDefault and then checks itself,
            // so only one role shows as selected.
            case R.id.rb_1:
                setDefault();
                rb1.setChecked(true);
                llYw.setVisibility(View.GONE);
                mType = 8;
                break;
            case R.id.rb_2:
                setDefault();
                rb2.setChecked(true);
                llYw.setVisibility(View.GONE);
                mType = 9;
                break;
            case R.id.rb_3:
                setDefault();
                rb3.setChecked(true);
                llYw.setVisibility(View.GONE);
                mType = 7;
                break;
            case R.id.rb_4:
                setDefault();
                // Only the roles with codes 11 and 12 show llYw. The others hide it.
                llYw.setVisibility(View.VISIBLE);
                rb4.setChecked(true);
                mType = 11;
                break;
            case R.id.rb_5:
                setDefault();
                rb5.setChecked(true);
                llYw.setVisibility(View.VISIBLE);
                mType = 12;
                break;
            // rb6 and rb7 uncheck each other by hand, so exactly one stays checked once either has
            // been tapped.
            case R.id.rb_6:
                rb7.setChecked(false);
                rb6.setChecked(true);
                mReceive = 1;
                break;
            case R.id.rb_7:
                rb6.setChecked(false);
                rb7.setChecked(true);
                mReceive = 2;
                break;
            case R.id.ll_picture:
                // The chosen image comes back later through sendImageToServer, not here.
                selectPhoto();

                break;
            case R.id.ll_location:
                onAddressPicker();
                break;
            case R.id.btn_register:
                // check() both validates and copies the field text into the members that
                // register() sends, so this order is required.
                if (check()) {
                    register();
                }
                break;
            case R.id.pull_reback_btn:
                finish();
                break;
            case R.id.tv_default_city:
                selectCity(tvDefaultCity);
                break;
        }
    }

    /**
     * Turns each checkbox into a 0 or 1 flag. The flags are read whether or not llYw is visible.
     */
    private void register() {
        Integer isOut1 = 0;
        Integer isOut2 = 0;
        Integer isOut3 = 0;
        Integer isOut4 = 0;
        Integer isOut5 = 0;
        Integer isOut6 = 0;
        Integer isOut7 = 0;
        if (cb1.isChecked()) {
            isOut1 = 1;
        }
        if (cb2.isChecked()) {
            isOut2 = 1;
        }
        if (cb3.isChecked()) {
            isOut3 = 1;
        }
        if (cb4.isChecked()) {
            isOut4 = 1;
        }
        if (cb5.isChecked()) {
            isOut5 = 1;
        }
        if (cb6.isChecked()) {
            isOut6 = 1;
        }
        if (cb7.isChecked()) {
            isOut7 = 1;
        }
        // mType goes out as a string, for example rb4 sends "11". mPhone is passed in two argument
        // positions.
        DBManager.register(mPhone, password, mType + "", mPhone, mLon, mLat, mCityId2,
                mProvinceId, mCityId, mCountyId, address, number, able, mFilePath,
                mReceive, name, isOut1, isOut2, isOut3, isOut4, isOut5, isOut6, isOut7,
                new Callback<ResultBean>() {
                    @Override
                    public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                        // Retrofit gives a null body when the response is unsuccessful or cannot
                        // be converted, so this case is reported as a failure.
                        if (response.body() == null) {
                            ToastUtil.toast(context, "注册失败！");
                            return;
                        }
                        Log.e(VolleyLog.TAG, "onResponse: " + response.body().getMessage());
                        // A message of 0 shows the server's error text and 2 means success. Any
                        // other value gives the user no feedback.
                        int message = response.body().getMessage();
                        if (message == 0) {
                            ToastUtil.toast(context, response.body().getErrorMsg());
                        } else if (message == 2) {
                            ToastUtil.toast(context, "注册成功！");
                            // The try block keeps an exception from clearActivity from stopping
                            // the move to the login screen.
                            try {
                                ((MyApplicantion) getApplication()).clearActivity();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean> call, Throwable t) {
                        Log.e(VolleyLog.TAG, "onFailure: " + t.toString());
                        ToastUtil.toast(context, "注册失败！");
                    }
                });
    }

    /**
     * 校验
     */
    private boolean check() {
        // Checks run in a fixed order and stop at the first failure, each with its own toast. The
        // password is trimmed before it is measured.
        password = etPassword.getText().toString().trim();
        if (password.length() < 8) {
            ToastUtil.toast(context, "密码不能少于8位！");
            return false;
        }
        // Accepts 8 to 16 ASCII letters or digits, but not all digits and not all letters. For
        // example, "abc12345" passes, while "12345678", "abcdefgh" and "abc_1234" fail. A
        // 17-character password also fails here and gets this same message.
        if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {//必须包含数字和字母
            ToastUtil.toast(context, "必须包含数字和字母");
            return false;
        }
        // Both entries are trimmed, so entries that differ only by surrounding spaces count as
        // equal.
        rePassword = etRePassword.getText().toString().trim();
        if (!password.equals(rePassword)) {
            ToastUtil.toast(context, "两次密码输入不一致！");
            return false;
        }
        if (mType == 0) {
            ToastUtil.toast(context, "请选择类型！");
            return false;
        }

        name = etName.getText().toString().trim();
        // trim() never returns null, so only the empty check matters here.
        if ("".equals(name) || name == null) {
            ToastUtil.toast(context, "请输入姓名！");
            return false;
        }

        // All three ids must be set, and only onAddressPicked assigns them.
        if ("".equals(mProvinceId) || "".equals(mCityId) || "".equals(mCountyId)) {
            ToastUtil.toast(context, "请选择所在地区！");
            return false;
        }
        address = etAddress.getText().toString().trim();
        if ("".equals(address) || address == null) {
            ToastUtil.toast(context, "请输入详细地址！");
            return false;
        }
        // Number and able are optional and may be sent empty.
        number = etNumber.getText().toString().trim();
        able = etAble.getText().toString().trim();
        return true;

    }

    /**
     * Clears only the five role buttons and leaves rb6 and rb7 untouched.
     */
    private void setDefault() {
        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
        rb5.setChecked(false);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_register;
    }

    /**
     * 城市选择
     */
    public void onAddressPicker() {

        // Province and county columns stay visible, so the picker returns all three levels.
        AddressPickTask task = new AddressPickTask(this);
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                Log.d(VolleyLog.TAG, "数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // Names go to the text views for display, while ids go to the fields that
                // register() sends.
                etCountry.setText(province.getAreaName());
                etCity.setText(city.getAreaName());
                etDistrict.setText(county.getAreaName());
                mProvinceId = province.getAreaId();
                mCityId = city.getAreaId();
                mCountyId = county.getAreaId();
            }
        });
        // These strings set the picker's initial selection and do not pick anything until the user
        // confirms.
        task.execute("江苏省", "南京市", "玄武区");
    }

    //选择照片后回调：显示头像并上传
    @Override
    protected void sendImageToServer(Bitmap photo, String photoFileName) {
        // The preview shows at once, before the upload result is known.
        civPicture.setImageBitmap(photo);
        File file = new File(photoFileName);
        //创建 RequestBody，用于封装 构建RequestBody
        RequestBody headImg = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        //  MultipartBody.Part  和后端约定好的 Key 为 file
        MultipartBody.Part headImgFile = MultipartBody.Part.createFormData("file", file.getName(), headImg);
        //添加描述
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());

        // Runs asynchronously. mFilePath changes only when a response with a body arrives, so a
        // failed or empty response leaves the earlier path, or the empty default, in place.
        DBManager.uploadImage(headImgFile, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                if (response.body() == null) {
                    return;
                }
                // The latest successful upload wins, so picking a second photo replaces the path
                // sent at registration.
                mFilePath = response.body().getFilePath();
                Log.e("------>>>", "onResponse: " + response.body().getFilePath());
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                // A failed upload is only logged, and the user sees no message.
                Log.e("------>>>", "onResponse: " + t.toString());
            }
        });
    }
}
