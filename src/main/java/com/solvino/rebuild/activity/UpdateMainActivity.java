/*
 * Lets a logged-in user either change their password or edit their profile on one screen, chosen
 * by the "page" intent extra. On start it shows or hides sections by user level, loads the current
 * profile through DBManager.getUserInfo and copies it into the form, the area ids and the checkbox
 * flags. Picking an area, choosing a storage status from a list dialog or choosing a new photo
 * (uploaded at once, with the returned path kept in mFilePath) updates that state. The submit
 * button validates the form and posts it on a worker thread to user_updateSL. Progress and error
 * toasts go through the handler so that worker code can reach the UI.
 */
package com.solvino.rebuild.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.android.volley.VolleyLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvino.R;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.base.SelectPhotoActivity;
import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.bean.ret.UserInfoRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.Contants;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.activity.MainActivity;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.solvino.util.AddressPickTask;
import com.solvino.util.GetServeInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Relies on the base photo activity for the layout hook, for photo selection that calls back into
 * sendImageToServer, and for the session, user and area-id fields used here but not declared here.
 */
public class UpdateMainActivity extends SelectPhotoActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ImageButton pullRebackBtn;
    private LinearLayout llUpdatePassword;
    private EditText etOldPassword;
    private EditText etPassword;
    private EditText etRepassword;
    private LinearLayout llUpdateInfo;
    private LinearLayout llStatus;
    private TextView etStatus;
    private EditText etName;
    private TextView tvDefaultCity;
    private LinearLayout llLocation;
    private TextView etCountry;
    private TextView etCity;
    private TextView etDistrict;
    private EditText etAddress;
    private EditText etNumber;
    private EditText etAble;
    private LinearLayout llPicture,llYw;
    private CircleImageView civPicture;
    private RadioGroup rgQuestion;
    private RadioButton rb6;
    private RadioButton rb7;
    private Button btnSubmit;
    /**
     * Screen mode read from the intent: 1 means the password form, and any other value means the
     * profile form. It also decides which parameters submitToServer sends.
     */
    private int mPage = 1;
    private SharedPreferences sp_user;
    private ProgressDialog progress;
    private TextView tvLevel;
    private TextView tvUsername;
    private TextView tvPhone;
    /**
     * Service flags as strings from the server, after handleNull. Only the value "1" ticks the
     * matching checkbox in setView.
     */
    private String isgongzhong,isnongji,isnongzi,ishonggan,iszhengli,isrengong,isqita;
    private CheckBox cb1,cb2,cb3,cb4,cb5,cb6,cb7;

    /**
     * The handler is created on the main thread, so messages sent from the upload thread are
     * handled there. 0 hides the progress dialog, 1 shows it and 101 shows the save-failure toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    progress.dismiss();
                }
                break;
                case 1: {
                    progress.show();
                }
                break;
                case 101:{
                    Toast.makeText(context, "保存失败，请检查重试！", Toast.LENGTH_SHORT).show();
                }
                break;

            }

        };
    };
    private String mProvinceName ="";
    private String mCityName = "" ;
    private String mCountyName = "" ;
    private String password,oldPasswordStr,passwordStr = "", rePasswordStr = "", nameStr ="",
            defaultCityStr = "", addressStr = "" , numberStr = "" ,ableStr = "";
    /**
     * Receive choice sent as "issent": 1 for rb6 and 2 for rb7. It stays 0 if the server returned
     * no issent and the user never taps either button.
     */
    private int mReceive = 0;
    /**
     * Server-side path of the avatar. It is first loaded from the profile and then replaced when
     * an upload succeeds, and it is sent back as "userpic" on submit.
     */
    private String mFilePath = "";
    private AlertDialog alertDialog;
    /**
     * Storage status text. It is set from the profile, the list dialog or the status field, and
     * sent as "condition".
     */
    private String mCondition = "";
    private String issent = "";
    private String jd = "";
    private String wd = "";
    private String selectStr = "";
    private HashMap<String,Object> map;

    @Override
    protected int getLayout() {
        return R.layout.activity_update_main;
    }

    /**
     * 视图初始化
     */
    private void findViews() {

        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llUpdatePassword = (LinearLayout) findViewById(R.id.ll_update_password);
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etPassword = (EditText) findViewById(R.id.et_password);
        etRepassword = (EditText) findViewById(R.id.et_repassword);
        llUpdateInfo = (LinearLayout) findViewById(R.id.ll_update_info);
        etName = (EditText) findViewById(R.id.et_name);
        tvDefaultCity = (TextView) findViewById(R.id.tv_default_city);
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
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvUsername = (TextView) findViewById(R.id.tv_username);
        llStatus = (LinearLayout) findViewById(R.id.ll_status);
        etStatus = (TextView) findViewById(R.id.et_status);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        cb1 = (CheckBox) findViewById(R.id.cb_1);
        cb2 = (CheckBox) findViewById(R.id.cb_2);
        cb3 = (CheckBox) findViewById(R.id.cb_3);
        cb4 = (CheckBox) findViewById(R.id.cb_4);
        cb5 = (CheckBox) findViewById(R.id.cb_5);
        cb6 = (CheckBox) findViewById(R.id.cb_6);
        cb7 = (CheckBox) findViewById(R.id.cb_7);
        llYw = (LinearLayout) findViewById(R.id.ll_yw);

    }

    @Override
    protected void initView() {
        // The views must be bound before the level switch below touches tvLevel, llYw and
        // llStatus.
        findViews();
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        // Maps the numeric level string to a label and shows the status or business sections for
        // some levels. For example, level "6" shows the status row and hides the business row. An
        // unmatched level keeps the layout's defaults.
        if("8".equals(userLevel)){
            tvLevel.setText("普通市民");
        }else if("9".equals(userLevel)){
            tvLevel.setText("普通农户");
        }else if("11".equals(userLevel)){
            tvLevel.setText("加工企业");
            llYw.setVisibility(View.VISIBLE);
        }else if("12".equals(userLevel)){
            tvLevel.setText("其他企业");
            llYw.setVisibility(View.VISIBLE);
        }else if("7".equals(userLevel)){
            tvLevel.setText("种粮大户");
        }else if("6".equals(userLevel)){
            tvLevel.setText("库点");
            llStatus.setVisibility(View.VISIBLE);
            llYw.setVisibility(View.GONE);
        }else if("2".equals(userLevel)){
            tvLevel.setText("省级");
            llStatus.setVisibility(View.VISIBLE);
            llYw.setVisibility(View.VISIBLE);
        }else if("3".equals(userLevel)){
            tvLevel.setText("市级");
            llStatus.setVisibility(View.VISIBLE);
            llYw.setVisibility(View.VISIBLE);
        }else if("4".equals(userLevel)){
            tvLevel.setText("区县");
            llStatus.setVisibility(View.VISIBLE);
            llYw.setVisibility(View.VISIBLE);
        }else if("5".equals(userLevel)){
            tvLevel.setText("企业");
            llStatus.setVisibility(View.VISIBLE);
            llYw.setVisibility(View.VISIBLE);
        }
        // The saved password is only used to check the "old password" field in getDataFromUI.
        password = sp_user.getString("password", "");
        progress = new ProgressDialog.Builder(this).create();
        map = new HashMap<>();
        // The intent is read before the request starts, so mPage is already set when the profile
        // callback checks it.
        getDataFromIntent();
        getDataFromServer();
        setEvent();
    }

    /**
     * Only ticks boxes whose flag is "1" and never unticks any. It runs after the profile has
     * loaded and fills the flags.
     */
    private void setView() {
        if("1".equals(isgongzhong)){
            cb1.setChecked(true);
        }
        if("1".equals(isnongji)){
            cb2.setChecked(true);
        }
        if("1".equals(isnongzi)){
            cb3.setChecked(true);
        }
        if("1".equals(ishonggan)){
            cb4.setChecked(true);
        }
        if("1".equals(iszhengli)){
            cb5.setChecked(true);
        }
        if("1".equals(isrengong)){
            cb6.setChecked(true);
        }
        if("1".equals(isqita)){
            cb7.setChecked(true);
        }
    }

    private void setEvent() {
        btnSubmit.setOnClickListener(this);
        tvDefaultCity.setOnClickListener(this);
        llLocation.setOnClickListener(this);
        llPicture.setOnClickListener(this);
        rb6.setOnClickListener(this);
        rb7.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
        etStatus.setOnClickListener(this);
    }

    /**
     * Shows progress, then fetches the profile. On success it copies area ids and names, status,
     * avatar path and coordinates into fields that submitToServer later sends back unchanged
     * unless the user edits them.
     */
    private void getDataFromServer() {
        handler.sendEmptyMessage(1);
        DBManager.getUserInfo(sessionid, userId, new retrofit2.Callback<UserInfoRet>() {
            @Override
            public void onResponse(Call<UserInfoRet> call, Response<UserInfoRet> response) {
                try {
                    // A null body throws here and is handled by the catch below, the same as any
                    // other parse error.
                    UserInfoRet.UserInfo user = response.body().getUser();
                    if(user != null) {
                        mProvinceId = user.getProvinceid();
                        mCityId = user.getCityid();
                        mCountyId = user.getCountyid();

                        mProvinceName = user.getProvincename();
                        mCityName = user.getCityname();
                        mCountyName = user.getCountyname();

                        mCityId2 = user.getCityid2();
                        mCondition = user.getCondition();
                        issent = user.getIssent();
                        mFilePath = user.getUserpic();
                        ableStr = user.getHgnl();
                        numberStr = user.getHgsbsl();
                        jd = user.getLongitude();
                        wd = user.getLatitude();

                        // Any issent value other than "1" selects rb7 and sets mReceive to 2. A
                        // null issent leaves both buttons and mReceive untouched.
                        if(issent != null){
                            Log.e("---00000", "onResponse: "+issent );
                            if("1".equals(issent)){
                                mReceive = 1;
                                rb6.setChecked(true);
                                rb7.setChecked(false);
                            }else{
                                mReceive = 2;
                                rb6.setChecked(false);
                                rb7.setChecked(true);
                            }
                        }
                        // Appending "" turns a null value into the text "null" rather than
                        // throwing.
                        tvPhone.setText(user.getTelphone() +"");
                        etName.setText(user.getRealname()+"");
                        etCountry.setText(mProvinceName);
                        etCity.setText(mCityName);
                        etDistrict.setText(mCountyName);
                        etAddress.setText(user.getAddress()+"");
                        tvDefaultCity.setText(user.getCityname2()+"");
                        etAble.setText(ableStr);
                        etNumber.setText(numberStr);
                        tvUsername.setText(user.getUsername() + "");
                        // The stored avatar path is relative, so it is joined to the base URL. The
                        // default image covers both loading and load errors.
                        Glide.with(context).load(Contants.BASE_URL + mFilePath).apply(new RequestOptions()
                                .placeholder(R.mipmap.news_default)
                                .error(R.mipmap.news_default)).into(civPicture);
                        etStatus.setText(mCondition + "");
                        isgongzhong = DataHandleUtil.handleNull(user.getIsgongzhong());
                        isnongji = DataHandleUtil.handleNull(user.getIsnongji());
                        isnongzi = DataHandleUtil.handleNull(user.getIsnongzi());
                        ishonggan = DataHandleUtil.handleNull(user.getIshonggan());
                        iszhengli = DataHandleUtil.handleNull(user.getIszhengli());
                        isrengong = DataHandleUtil.handleNull(user.getIsrengong());
                        isqita = DataHandleUtil.handleNull(user.getIsqita());
                        setView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toast(context,"获取用户信息失败");
                    // On the profile form, a failed load disables submit, so fields that were
                    // never loaded are not sent back. The password form stays usable.
                    if(mPage != 1){
                        btnSubmit.setEnabled(false);
                    }
                }
                // Dismisses the progress dialog on every path through onResponse, including the
                // catch.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Call<UserInfoRet> call, Throwable t) {
                // A network failure only hides the progress dialog, with no toast and no change to
                // the form.
                handler.sendEmptyMessage(0);
            }
        });
    }

    private void getDataFromIntent() {
        // If no "page" extra is passed, the password form is shown.
        mPage = getIntent().getIntExtra("page",1);
        if(mPage == 1){
            llUpdateInfo.setVisibility(View.GONE);
            llUpdatePassword.setVisibility(View.VISIBLE);
        }else{
            llUpdateInfo.setVisibility(View.VISIBLE);
            llUpdatePassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                getDataFromUI();
                break;
            case R.id.ll_picture:
                selectPhoto();
                break;
            case R.id.pull_reback_btn:
                finish();
                break;
            case R.id.tv_default_city:
                selectCity(tvDefaultCity);
                break;
            // The two radio buttons are also toggled by hand here, so that mReceive tracks the one
            // tapped.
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
            case R.id.ll_location:
                onAddressPicker();
                break;
            case R.id.et_status:
                // These three options are the only values the status dialog offers. The index 2
                // tells showStringDialog to write the choice into the status field.
                List<String> list = new ArrayList<>();
                list.add("仓容充足");
                list.add("仓容紧张");
                list.add("无空仓暂停收购");
                showStringDialog(list,2);
                break;
        }
    }

    /**
     * Shows the strings in a list dialog. Tapping an item stores it in selectStr and, only for
     * index 2, writes it to the status field and mCondition. For any index the tap closes the
     * dialog.
     */
    public void showStringDialog(final List<String> mList , final int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_select,null);;
        alertDialog = new AlertDialog.Builder(context).setView(view).show();
        ListView listView = (ListView) view.findViewById(R.id.lv_select);
        ArrayAdapter adapter = new ArrayAdapter(context,android.R.layout.simple_list_item_1,mList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectStr = mList.get(position);
                if(index == 2){
                    etStatus.setText(selectStr);
                    mCondition = selectStr;
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Opens the province, city and county picker with all three levels shown. A pick replaces both
     * the shown names and the ids that submitToServer sends.
     */
    public void onAddressPicker() {
        AddressPickTask task = new AddressPickTask(this);
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                // If the area data fails to load, this is only logged, and the form keeps its
                // previous area.
                Log.d(VolleyLog.TAG , "数据初始化失败") ;
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                etCountry.setText(province.getAreaName());
                etCity.setText(city.getAreaName());
                etDistrict.setText(county.getAreaName());
                mProvinceId = province.getAreaId();
                mCityId = city.getAreaId();
                mCountyId = county.getAreaId();
            }
        });
        task.execute("江苏省", "南京市", "玄武区");
    }

    private void getDataFromUI() {
        // Password checks run in order and stop at the first failure: old password match, minimum
        // length, letter-and-digit rule, then confirmation match.
        if(mPage == 1){
            oldPasswordStr = etOldPassword.getText().toString();
            passwordStr = etPassword.getText().toString();
            rePasswordStr = etRepassword.getText().toString();
            if(!oldPasswordStr.equals(password) ){
                ToastUtil.toast(context,"原密码不正确");
                return;
            }
            if(passwordStr.length()<8){
                ToastUtil.toast(context,"密码不能少于8位！");
                return;
            }
            // Allows 8 to 16 ASCII letters and digits, but not all digits and not all letters. For
            // example, "abc12345" passes, "12345678" fails the first lookahead, "abcdefgh" fails
            // the second, and a 17-character mix fails the length range.
            if(!passwordStr.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")){
                ToastUtil.toast(context,"必须包含数字和字母");
                return;
            }
            if(!passwordStr.equals(rePasswordStr)){
                ToastUtil.toast(context,"两次密码输入不一致！");
                return;
            }
            submitToServer();

        }else{
            // The profile form is snapshotted into fields here, because submitToServer reads them
            // later from its own thread.
            nameStr = etName.getText().toString();
            defaultCityStr = tvDefaultCity.getText().toString();
            addressStr = etAddress.getText().toString();
            numberStr = etNumber.getText().toString();
            ableStr = etAble.getText().toString();
            mCondition = etStatus.getText().toString();
            submitToServer();
        }
    }

    /**
     * Runs the request on a new thread, since the call below is synchronous. The id always comes
     * from the saved "userid". Page 1 sends only the new password, and other pages send the full
     * profile.
     */
    protected void submitToServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                List pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("id", sp_user.getString("userid", "")));
                if(mPage == 1){
                    pairs.add(new BasicNameValuePair("password", passwordStr));
                }else{
                    // Each checkbox becomes "1" if ticked and "0" if not, so every flag is sent on
                    // each profile save.
                    Integer isgongzhong = 0;
                    Integer isnongji = 0;
                    Integer isnongzi = 0;
                    Integer ishonggan = 0;
                    Integer iszhengli = 0;
                    Integer isrengong = 0;
                    Integer isqita = 0;
                    if(cb1.isChecked()){
                        isgongzhong = 1;
                    }
                    if(cb2.isChecked()){
                        isnongji = 1;
                    }
                    if(cb3.isChecked()){
                        isnongzi = 1;
                    }
                    if(cb4.isChecked()){
                        ishonggan = 1;
                    }
                    if(cb5.isChecked()){
                        iszhengli = 1;
                    }
                    if(cb6.isChecked()){
                        isrengong = 1;
                    }
                    if(cb7.isChecked()){
                        isqita = 1;
                    }
                    pairs.add(new BasicNameValuePair("realname", nameStr));
                    pairs.add(new BasicNameValuePair("address", addressStr));
                    pairs.add(new BasicNameValuePair("hgsbsl", numberStr));
                    pairs.add(new BasicNameValuePair("hgnl", ableStr));
                    pairs.add(new BasicNameValuePair("userpic", mFilePath));
                    pairs.add(new BasicNameValuePair("issent", mReceive+""));
                    pairs.add(new BasicNameValuePair("cityid2", mCityId2));
                    pairs.add(new BasicNameValuePair("jd", jd));
                    pairs.add(new BasicNameValuePair("wd", wd));
                    // Area ids come from the profile load unless the address picker replaced them.
                    pairs.add(new BasicNameValuePair("provinceid", mProvinceId));
                    pairs.add(new BasicNameValuePair("cityid", mCityId));
                    pairs.add(new BasicNameValuePair("countyid", mCountyId));
                    pairs.add(new BasicNameValuePair("condition", mCondition));
                    pairs.add(new BasicNameValuePair("isgongzhong", isgongzhong.toString()));
                    pairs.add(new BasicNameValuePair("isnongji", isnongji.toString()));
                    pairs.add(new BasicNameValuePair("isnongzi", isnongzi.toString()));
                    pairs.add(new BasicNameValuePair("ishonggan", ishonggan.toString()));
                    pairs.add(new BasicNameValuePair("iszhengli", iszhengli.toString()));
                    pairs.add(new BasicNameValuePair("isrengong", isrengong.toString()));
                    pairs.add(new BasicNameValuePair("isqita", isqita.toString()));
                }
                GetServeInfo info = new GetServeInfo(context);
                String returnStr = info.getDataFromServer2(sessionid, "/grainplat/user_updateSL",pairs);
                // The progress dialog is hidden before the result is checked, so it closes on
                // success and on failure alike.
                handler.sendEmptyMessage(0);

                // These two sentinel return strings are treated as failed saves, the same as a bad
                // response.
                if (returnStr.equals("timeout") || returnStr.equals("noMore")) {
                    handler.sendEmptyMessage(101);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(returnStr);
                        String message = jsonObject.getString("message");
                        // Only a "message" of "2" counts as success. Any other value, a missing
                        // key or a null result shows the save-failure toast.
                        if(message.trim().equals("2")){
                            // A toast needs the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    ToastUtil.toast(context,"修改成功！");
                                    // After a password change, the main screen is closed through
                                    // its static reference, the saved "user" preferences are
                                    // cleared and login is opened, so the user must sign in with
                                    // the new password.
                                    if(mPage == 1){
                                        MainActivity.mainActivity.finish();
                                        sp_user.edit().clear().commit();
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }else{
                            handler.sendEmptyMessage(101);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        handler.sendEmptyMessage(101);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void sendImageToServer(Bitmap bitmap ,String filePath) {
        civPicture.setImageBitmap(bitmap);

        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RequestBody name = RequestBody
                        .create(MediaType.parse("multipart/form-data"), file.getName());
        DBManager.uploadImage(body, new retrofit2.Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // An empty body is passed to onFailure, so the user sees the same retry toast as
                // on a network error.
                if(response.body() == null){
                    onFailure(call, new Exception("upload failed: " + response.code()));
                    return;
                }
                mFilePath = response.body().getFilePath();
                Log.e("------>>>", "onResponse: "+response.body().getFilePath() );
            }
            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                Log.e("------>>>", "onResponse: "+t.toString() );
                ToastUtil.toast(context,"图片上传失败，请重试！");
            }
        });

    }
}
