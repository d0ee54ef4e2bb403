/*
 * Reads the signed-in user's session fields from the "user" preferences before the subclass builds
 * its views, scales every font by a stored flag, and gives subclasses dialog helpers that each
 * fill a TextView they are handed. The pickers cover a city list read from a bundled asset, a
 * guest sign-up prompt, a province/city/county picker, two two-level variety pickers filled by
 * asynchronous DBManager callbacks, and date pickers. Picked ids are left in public fields such as
 * mTypeId1, mProvinceId and mCityId2 for the subclass to read after the dialog closes. Dates move
 * between helpers as strings of seconds since the epoch, through getTime and getStrTime.
 */
package com.solvino.rebuild.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyLog;
import com.solvino.R;
import com.solvino.activity.CheckPhoneActivity;
import com.solvino.application.ExitApplication;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.adapter.AddressAdapter;
import com.solvino.rebuild.bean.TypeBean;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.util.AddressPickTask;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Subclasses supply the layout and view setup; onCreate calls getLayout, then initView, so views
 * exist and the user fields are loaded before initView runs.
 */
public abstract  class BaseActivity extends AppCompatActivity {

    /**
     * Set when the instance is created, so every dialog helper can build views and dialogs on this
     * activity without a parameter.
     */
    public Context context=this;
    /**
     * Resource id passed to setContentView in onCreate.
     */
    protected abstract int getLayout();
    /**
     * Called once from onCreate, after setContentView and after the user fields are read, so
     * findViewById and sessionid both work here.
     */
    protected abstract void initView();

    /**
     * idstr and namestr are parallel arrays rebuilt by selectCity: index i of namestr is the city
     * whose id is idstr[i].
     */
    private String[] idstr;
    private String[] namestr;
    /**
     * Index of the last city chosen; it stays set between calls, so the city dialog reopens with
     * that row checked, and row 0 is checked at first.
     */
    private int selectid=0;

    /**
     * Assigned at the start of onCreate; selectCity reads and writes the "cityid" key through it.
     */
    private SharedPreferences sp_user;
    public String sessionid="";

    private String mTypeStr1="";//品种一
    private String mTypeStr2="";//品种二
    /**
     * mTypeId1 also marks which first-level request is current, so late subtype replies for an
     * earlier tap are dropped.
     */
    public String mTypeId2="";//品种二id
    public String mTypeId1="";//品种一id
    public String mOtherName ="";//输入的品种名称
    /**
     * Start date in seconds, set by showDate2Dialog and then moved forward by the picked period.
     */
    private Long mDate;//时间控件
    /**
     * "1" selects the 1.5 font scale in getResources; any other value, or no stored value ("0"
     * default), gives 1.0.
     */
    private String isbig;
    public  String userId ="";
    /**
     * mProvinceId, mCityId and mCountyId are written only by showAddressDialog's callback.
     */
    public  String mProvinceId="";
    public  String mCityId="";
    public  String mCountyId="";
    public  String realName ="";
    public  String userLevel ="";
    /**
     * Written only by selectCity, with the id of the city picked.
     */
    public String mCityId2="";
    public String telphone ="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        isbig = sp_user.getString("isbig", "0");
        setContentView(getLayout());

        // Missing keys fall back to "", so these fields are never null after onCreate.
        userId = sp_user.getString("userid", "");
        sessionid = sp_user.getString("sessionid", "");
        realName = sp_user.getString("realname", "");
        userLevel = sp_user.getString("userlevel", "");
        telphone = sp_user.getString("telphone", "");


        // Runs after the user fields are set, so the subclass can use userId or sessionid in its
        // requests.
        initView();
        // Adds each created activity to the ExitApplication instance.
        ExitApplication.getInstance().addActivity(this);

        // getResources below is used for the color lookup too, so the font-scale update also runs
        // here.
        StatusBarCompat.setStatusBarColor(BaseActivity.this, getResources().getColor(R.color.color_status_bar));


    }
    /**
     * Overridden so every lookup, including those made while views inflate, sees the fontScale
     * that matches isbig.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Runs on every resource lookup and changes the shared Configuration in place, so the
        // scale follows the current value of isbig. Before onCreate reaches the isbig read, the
        // value is null and 1.0 applies; the read comes before setContentView, so the layout gets
        // the chosen scale.
        if("1".equals(isbig))
            configuration.fontScale= 1.5f;   //1为默认字体大小
        else
            configuration.fontScale= 1.0f;   //1为默认字体大小
        // Pushes the edited fontScale back into the resources; changing the Configuration object
        // alone does not alter metrics already in use.
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;

    }

    // 选择城市
    public void selectCity(final TextView tv_city){
        // The asset holds a JSON array of objects with areaName and areaId; each becomes a name/id
        // map in list order.
        try {
            InputStream inputStream = context.getAssets().open("cities.txt");
            String json = ConvertUtils.toString(inputStream);
            JSONArray array = JSON.parseArray(json);
            List<Map<String, String>> list = new ArrayList<>();
            Map<String, String> map_1 = new HashMap<>();
            for (int i = 0;i < array.size(); i ++) {
                Map<String, String> map = new HashMap<>();
                JSONObject jsonObject = array.getJSONObject(i);
                map.put("name", jsonObject.getString("areaName"));
                map.put("id", jsonObject.getString("areaId"));
                list.add(map);
            }

            int length = list.size();

            // Both arrays are sized from the list and rebuilt on every call, so the dialog rows
            // always match the asset.
            namestr = new String[length];
            idstr = new String[length];


            for (int i = 0; i < namestr.length; i++) {
                namestr[i] = list.get(i).get("name");
                idstr[i] = list.get(i).get("id");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        final String cityid = sp_user.getString("cityid", "");
        // Non-cancelable single-choice list; one tap both applies the city and closes the dialog,
        // so there is no confirm step.
        new AlertDialog.Builder(context).setTitle("请选择城市").setIcon(R.mipmap.ic_dialog_info).setCancelable(false).setSingleChoiceItems(namestr, selectid, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which indexes namestr and idstr alike, so the shown name and the stored id come
                // from the same row.
                selectid = which;
                tv_city.setText(namestr[selectid]);

                SharedPreferences.Editor editor = sp_user.edit();
                editor.putString("cityid", idstr[selectid]);
                // commit writes synchronously, so a read of "cityid" right after this sees the new
                // value.
                editor.commit();

                String cityID = idstr[selectid];

                // The choice is also stored on the application object, so activities that do not
                // read the preferences can see the name and id.
                MyApplicantion mapp = (MyApplicantion) BaseActivity.this.getApplication();
                mapp.setCityName(namestr[selectid]);
                mapp.setCityId(cityID);
                mapp.setSet(1);// 标识已操作
                mCityId2 =cityID;
                dialog.dismiss();
            }
        }).show();
    }

    //显示游客是否进行注册的dialog
    public void showLoginDialog(){
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_generate_consign, null);
        // Cannot be cancelled, so the user must tap one of the two buttons to leave.
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setView(inflate)
                .setCancelable(false)
                .show();
        TextView tv_content = inflate.findViewById(R.id.tv_content);
        TextView tv_ok = inflate.findViewById(R.id.tv_ok);
        TextView tv_cancel = inflate.findViewById(R.id.tv_cancel);

        tv_content.setText("您目前的身份是游客，无法继续本操作，注册后可以正常使用");
        tv_ok.setText("去注册");
        tv_cancel.setText("以后再说");

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, CheckPhoneActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from
                // CheckPhoneActivity does not return to the blocked action.
                finish();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 显示地址选择
    public void showAddressDialog(final TextView tv_address) {

        // Province and county columns are both shown, so the callback always gets all three
        // levels.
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
                // Names are joined with no separator, so the text reads as one address string.
                String address = province.getAreaName() + city.getAreaName() + county.getAreaName();
                tv_address.setText(address);
                // Ids go to public fields the subclass reads when it submits the form.
                mProvinceId = province.getAreaId();
                mCityId = city.getAreaId();
                mCountyId = county.getAreaId();
            }
        });

        //显示江苏省南京市玄武区
        task.execute("江苏省", "南京市", "玄武区");
    }

    /**
     * Two-level picker: first-level kinds load when the dialog opens, tapping one loads its
     * subtypes, and the subtype list ends with an "其他" row (id -1) that opens free-text input. The
     * label written back is first + second (+ typed text).
     */
    public void showTypeDialog(final TextView textView){

        // Lists are local to this dialog, filled by network callbacks, and displayed by the two
        // adapters below.
        final List<TypeBean> list_1 = new ArrayList<>();
        final List<TypeBean> list_2 = new ArrayList<>();

        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_address, null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setView(inflate)
                .show();

        TextView tvOk = inflate.findViewById(R.id.tv_ok);
        final LinearLayout llOK = inflate.findViewById(R.id.ll_ok);
        final EditText etName =inflate.findViewById(R.id.et_content);
        ListView lv1 = inflate.findViewById(R.id.lv_1);
        final ListView lv2 = inflate.findViewById(R.id.lv_2);
        ListView lv3 = inflate.findViewById(R.id.lv_3);

        // Only two columns are used; the second appears after a first-level tap and the third
        // stays hidden.
        lv2.setVisibility(View.GONE);
        lv3.setVisibility(View.GONE);

        final AddressAdapter adapter1 = new AddressAdapter(context,R.layout.item_lv_address,list_1);
        final AddressAdapter adapter2 = new AddressAdapter(context,R.layout.item_lv_address,list_2);
        lv1.setAdapter(adapter1);
        lv2.setAdapter(adapter2);
        try {

            // The request finishes later in the callback; the try only catches errors thrown while
            // the call is being started.
            DBManager.getGrainName(sessionid, "", new retrofit2.Callback<SupplyAndDemandRet>() {
                @Override
                public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {

                    // A null body, such as an error status, leaves the first column empty.
                    if (response.body() == null) return;
                    List<SupplyAndDemandRet.SupplyAndDemand> rows = response.body().getRows();

                    for (int i = 0; i < rows.size(); i++) {
                        TypeBean typeBean = new TypeBean();

                        typeBean.setId(rows.get(i).getAppgraintypeid());
                        String name ="";
                        // equals("") on a null name returns false, so the null test after it still
                        // decides, and a missing name becomes "".
                        if (!"".equals(rows.get(i).getAppgraintypename())&&rows.get(i).getAppgraintypename()!=null){
                            name = rows.get(i).getAppgraintypename().toString().trim();
                        }

                        typeBean.setName(name);
                        typeBean.setSelected(0);
                        list_1.add(typeBean);
                    }
                    adapter1.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {
                    Log.e("--->", "onFailure: "+t.toString() );
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list_2.clear();
                llOK.setVisibility(View.GONE);
                // "烘干" is a final choice that fills the label and closes the dialog, but the
                // handler keeps running, so the code below still records this item and requests
                // its subtypes.
                if ("烘干".equals(list_1.get(position).getName())){
                    mTypeStr1 ="烘干";
                    textView.setText(mTypeStr1);
                    dialog.dismiss();
                }

                // Keeps exactly one first-level row selected: the tapped row gets 1, every other
                // row 0, and its id becomes the parent for the subtype request.
                String parentid = "";
                for (int i = 0; i < list_1.size(); i++) {
                    if (i == position) {
                        list_1.get(position).setSelected(1);
                        parentid =list_1.get(position).getId();
                    } else {
                        list_1.get(i).setSelected(0);
                    }
                }
                adapter1.notifyDataSetChanged();

                // A row with an empty id sends no subtype request, and the second column stays
                // empty.
                if (!"".equals(parentid)){
                    final String requestParentId = parentid;
                    DBManager.getTypeName(sessionid, parentid, null, new retrofit2.Callback<SupplyAndDemandRet>() {
                        @Override
                        public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                            // Drops replies for an earlier tap: the id set on mTypeId1 below
                            // happens in this same handler, before any reply. Example: tap row A,
                            // then row B before A replies; A's reply then finds mTypeId1 equal to
                            // B's id and is ignored.
                            if (response.body() == null || !TextUtils.equals(requestParentId, mTypeId1)) return;
                            list_2.clear();
                            List<SupplyAndDemandRet.SupplyAndDemand> rows = response.body().getRows();
                            for (int i = 0; i<rows.size(); i++) {
                                TypeBean typeBean = new TypeBean();
                                typeBean.setId(rows.get(i).getAppgrainid());
                                typeBean.setName(rows.get(i).getAppgrainname());
                                typeBean.setSelected(0);

                                list_2.add(typeBean);
                            }

                            // Added after the server rows, so "其他" is always the last subtype.
                            TypeBean typeBean = new TypeBean();
                            typeBean.setId("-1");
                            typeBean.setName("其他");
                            typeBean.setSelected(0);
                            list_2.add(typeBean);
                            adapter2.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {

                        }
                    });
                }


                // Every first-level tap clears the second-level choice and typed name, so a
                // subtype from another kind cannot carry over.
                mTypeStr1 = list_1.get(position).getName();
                mTypeStr2 = "";
                mTypeId1 = list_1.get(position).getId();
                mTypeId2 = "";
                mOtherName = "";
                // Redraws the list emptied above, so the old subtypes vanish before the new reply
                // arrives.
                adapter2.notifyDataSetChanged();
                lv2.setVisibility(View.VISIBLE);

            }
        });

        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0;i<list_2.size();i++){
                    if (i == position){
                        list_2.get(position).setSelected(1);

                        // Id -1 is the "其他" row: it shows the input row and keeps the dialog open;
                        // any other row sets the subtype, writes first + second to the label and
                        // closes.
                        if ("-1".equals(list_2.get(position).getId())){
                            llOK.setVisibility(View.VISIBLE);
                        }else {
                            llOK.setVisibility(View.GONE);

                            mTypeStr2 = list_2.get(position).getName();
                            mTypeId2 = list_2.get(position).getId();
                            textView.setText(mTypeStr1 + mTypeStr2);
                            dialog.dismiss();
                        }


                    }else {
                        list_2.get(i).setSelected(0);
                    }
                }
                adapter2.notifyDataSetChanged();
                // Runs after any second-level tap, so the input field shows even when the dialog
                // has just closed.
                etName.setVisibility(View.VISIBLE);

            }
        });
        // 确定按钮
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty trimmed input keeps the dialog open with a prompt. Otherwise, mTypeStr2
                // and mTypeId2 are still "" from the last first-level tap, so the label is the
                // first-level name plus the typed text.
                String otherName = etName.getText().toString().trim();
                if (otherName.length()==0){
                    ToastUtil.toast(context,"请输入具体品种！");
                }else {
                    textView.setText(mTypeStr1+mTypeStr2+otherName);
                    mOtherName =otherName;
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Same two columns, but both requests pass "1", there is no "其他" row, and the input row is
     * visible from the start. A subtype tap only records the choice; the confirm button checks
     * that both levels are picked, and the typed text is optional.
     */
    public void showType2Dialog(final TextView textView){

        // Cleared on each call, so confirm refuses until both levels are picked in this dialog.
        mTypeStr1 = "";
        mTypeStr2 = "";
        final List<TypeBean> list_1 = new ArrayList<>();
        final List<TypeBean> list_2 = new ArrayList<>();

        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_address, null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setView(inflate)
                .show();

        TextView tvOk = inflate.findViewById(R.id.tv_ok);
        final LinearLayout llOK = inflate.findViewById(R.id.ll_ok);
        final EditText etName =inflate.findViewById(R.id.et_content);
        ListView lv1 = inflate.findViewById(R.id.lv_1);
        final ListView lv2 = inflate.findViewById(R.id.lv_2);
        ListView lv3 = inflate.findViewById(R.id.lv_3);

        lv2.setVisibility(View.GONE);
        lv3.setVisibility(View.GONE);
        llOK.setVisibility(View.VISIBLE);
        etName.setVisibility(View.VISIBLE);

        final AddressAdapter adapter1 = new AddressAdapter(context,R.layout.item_lv_address,list_1);
        final AddressAdapter adapter2 = new AddressAdapter(context,R.layout.item_lv_address,list_2);
        lv1.setAdapter(adapter1);
        lv2.setAdapter(adapter2);

        try {
            DBManager.getGrainName(sessionid, "1", new retrofit2.Callback<SupplyAndDemandRet>() {
                @Override
                public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {

                    if (response.body() == null) return;
                    List<SupplyAndDemandRet.SupplyAndDemand> rows = response.body().getRows();

                    for (int i = 0; i < rows.size(); i++) {
                        TypeBean typeBean = new TypeBean();

                        typeBean.setId(rows.get(i).getAppgraintypeid());
                        String name ="";
                        if (!"".equals(rows.get(i).getAppgraintypename())&&rows.get(i).getAppgraintypename()!=null){
                            name = rows.get(i).getAppgraintypename().toString().trim();
                        }

                        typeBean.setName(name);
                        typeBean.setSelected(0);
                        list_1.add(typeBean);
                    }
                    adapter1.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {
                    Log.e("--->", "onFailure: "+t.toString() );
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list_2.clear();

                String parentid = "";
                for (int i = 0; i < list_1.size(); i++) {
                    if (i == position) {
                        list_1.get(position).setSelected(1);
                        parentid =list_1.get(position).getId();
                    } else {
                        list_1.get(i).setSelected(0);
                    }
                }
                adapter1.notifyDataSetChanged();

                if (!"".equals(parentid)){
                    final String requestParentId = parentid;
                    DBManager.getTypeName(sessionid, parentid, "1", new retrofit2.Callback<SupplyAndDemandRet>() {
                        @Override
                        public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                            // Same stale-reply check as in showTypeDialog, keyed on the
                            // first-level id set below.
                            if (response.body() == null || !TextUtils.equals(requestParentId, mTypeId1)) return;
                            list_2.clear();
                            List<SupplyAndDemandRet.SupplyAndDemand> rows = response.body().getRows();
                            for (int i = 0; i<rows.size(); i++) {
                                TypeBean typeBean = new TypeBean();
                                typeBean.setId(rows.get(i).getAppgrainid());
                                typeBean.setName(rows.get(i).getAppgrainname());
                                typeBean.setSelected(0);

                                list_2.add(typeBean);
                            }

                            adapter2.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {

                        }
                    });
                }

                // mTypeStr2 is cleared, so after changing the first level a new subtype must be
                // picked before confirm passes.
                mTypeStr1 = list_1.get(position).getName();
                mTypeStr2 = "";
                mTypeId1 = list_1.get(position).getId();
                adapter2.notifyDataSetChanged();
                lv2.setVisibility(View.VISIBLE);
            }
        });

        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0;i<list_2.size();i++){
                    if (i == position){
                        list_2.get(position).setSelected(1);

                        // Only records the choice; the dialog stays open until the confirm button.
                        mTypeStr2 = list_2.get(position).getName();
                        mTypeId2 = list_2.get(position).getId();
                    }else {
                        list_2.get(i).setSelected(0);
                    }
                }
                adapter2.notifyDataSetChanged();
            }
        });
        // 确定按钮
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otherName = etName.getText().toString().trim();
                // The first level is checked before the second, so one tap can show only one
                // prompt.
                if (mTypeStr1.length()==0){
                    ToastUtil.toast(context,"请选择品种！");
                }else if (mTypeStr2.length()==0){
                    ToastUtil.toast(context,"请选择二级品种！");
                }
                else {
                    textView.setText(mTypeStr1+mTypeStr2+otherName);
                    mOtherName =otherName;
                    dialog.dismiss();
                }
            }
        });
    }


    public void showDateDialog(final TextView textView) {

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to give the 1–12 month the picker takes.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DATE);
        Log.e("--->>>>>>", "showDateDialog: "+year+"- "+month+"--"+day );
        DatePicker picker = new DatePicker(BaseActivity.this);
        // The range starts today, so past days cannot be picked.
        picker.setRangeStart(year, month, day);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picker's year, month and day strings are joined with dashes, the form
                // getTime parses.
                textView.setText(year + "-" + month + "-" + day);
            }
        });
        // A failure to preselect today is only logged; the picker still opens.
        try {
            picker.setSelectedItem(year, month, day);
        } catch (Exception e) {
            Log.e("error", "showDateDialog: "+e.toString() );
            e.printStackTrace();
        }
        picker.show();
    }

    /**
     * Parses yyyy-MM-dd in the default time zone to epoch milliseconds and keeps the first 10
     * digits as seconds. Example: 1500000000000 ms gives "1500000000". This equals dividing by
     * 1000 only while the milliseconds have 13 digits. It returns null when parsing fails.
     */
    public static String getTime(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = sdf.parse(user_time);
            long millis = date.getTime();

            re_time = String.valueOf(millis).substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }

    /**
     * Reverse of getTime: seconds times 1000 gives milliseconds, then it formats as yyyy-MM-dd.
     * Long.valueOf throws on null or non-numeric text.
     */
    public static String getStrTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long lcc_time = Long.valueOf(time);
        // The 1000L factor keeps the multiplication in long, so large second counts do not
        // overflow int.
        return sdf.format(new Date(lcc_time * 1000L));
    }

    /**
     * Needs the start date already in tvStartDate as yyyy-MM-dd; it then offers one week, one
     * month or one year and writes start + period into textView2.
     */
    public void showDate2Dialog(final TextView tvStartDate, final TextView textView2){
        String startDate = tvStartDate.getText().toString().trim();
        // Empty start text shows a prompt and returns before any picker opens.
        if (!"".equals(startDate)&&startDate!=null){
            mDate = Long.valueOf(getTime(startDate));
        }else {
            ToastUtil.toast(context, "请先选择开始日期!");
            return;
        }

        // Index 1, one month, is preselected.
        String[] items = {"一周","一月","一年"};
        OptionPicker picker = new OptionPicker(this, items);
        picker.setOffset(2);
        picker.setSelectedIndex(1);
        picker.setTextSize(11);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // Periods are fixed day counts in seconds: 604800 = 7 × 86400, 2678400 = 31 ×
                // 86400, 31536000 = 365 × 86400. Example: a start of 1500000000 with "一周" gives
                // 1500604800.
                if (index == 0){
                    mDate = mDate + 604800;
                }else if (index == 1){
                    mDate = mDate + 2678400;
                }else if (index == 2){
                    mDate = mDate + 31536000;
                }


                try {
                    Log.e("00---->", "onOptionPicked: "+String.valueOf(mDate) );
                    // Converts the new seconds value back to yyyy-MM-dd; any error is logged and
                    // textView2 stays unchanged.
                    String strTime = getStrTime(String.valueOf(mDate));// 转换成yyyy-MM-dd 格式

                    Log.e("00---->", "onOptionPicked: "+strTime );

                    textView2.setText(strTime);

                } catch (Exception e) {
                    Log.e("00---->", "onOptionPicked: "+e.toString() );
                    e.printStackTrace();
                }

            }
        });
        picker.show();
    }




}
