/*
 * Lets the user pick a city from the cities.txt asset and stores the choice in the "user"
 * preferences. init parses the asset as a JSON array into parallel name and id arrays; tapping the
 * area text opens a dialog of names, and the picked index sets both the shown text and mCityId.
 * Confirming with non-empty text writes provinceid and cityid and starts MainActivity; otherwise a
 * toast asks for a choice.
 */
package com.solvino.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvino.R;

import qiu.niorgai.StatusBarCompat;

public class SelectAreaActivity extends Activity {
    private TextView tv_area;
    private Button btn_sure;
    private String TAG="SelectAreaActivity";
    private String json;
    private Context context;
    private String areaString;
    private JSONArray areaArray;
    private JSONObject nameObj;
    /**
     * Parallel arrays: index i in both comes from the i-th array entry, so the dialog's which
     * index maps a name to its id.
     */
    private String[] namestr=new String[13];
    private String[] idstr=new String[13];
    private String mProvinceId,mCityId;
    private SharedPreferences sp_user;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        init();
        initListener();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }
    private void init(){
        tv_area=(TextView)findViewById(R.id.tv_selectarea);
        btn_sure=(Button)findViewById(R.id.btn_sure);
        context=this;
        sp_user=getSharedPreferences("user", MODE_PRIVATE);
        try {
            json= ConvertUtils.toString(context.getAssets().open("cities.txt"));
            areaArray= JSON.parseArray(json);
            for(int i=0;i<areaArray.size();i++){
                nameObj=areaArray.getJSONObject(i);
                // Values are looked up by key, so j only decides that "areaName" is read when an
                // object has at least one entry and "areaId" when it has two or more; with fewer,
                // that slot stays null.
                for(int j=0;j<nameObj.size();j++){
                    if(j==0){
                        namestr[i]=nameObj.getString("areaName");
                    }
                    else if(j==1){
                        idstr[i]=nameObj.getString("areaId");
                    }
                }
            }
            sp_user.getString("userlevel","");
            // cities.txt lists the cities of one province: the user's own
            mProvinceId=sp_user.getString("provinceid","");
        } catch (Exception e) {
            // A failure while reading or parsing skips the rest of init, so later slots stay null
            // and mProvinceId may stay null.
            e.printStackTrace();
        }
    }
    private void initListener(){
        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCitySelect(v);
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-empty text is taken as a finished selection.
                areaString=(String)tv_area.getText();
                if(!areaString.equals("")&&  areaString!=null){
                    SharedPreferences.Editor editor=sp_user.edit();
                    // provinceid is written back as init read it, so only cityid is new.
                    editor.putString("provinceid", mProvinceId);
                    editor.putString("cityid", mCityId);
                    // commit writes synchronously, so MainActivity reads the new ids; this screen
                    // is not finished, so Back returns to it.
                    editor.commit();
                    Intent intent=new Intent(SelectAreaActivity.this,MainActivity.class);
                    startActivity(intent);
                }
                else 	{
                    Toast.makeText(context, "所选地址不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Both arrays are indexed by which, so the name shown and mCityId always come from the same
     * entry.
     */
    public void onCitySelect(View view) {
        new AlertDialog.Builder(context).setTitle("请选择城市").setItems(namestr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tv_area.setText(namestr[which]);
                mCityId=idstr[which];
            }
        }).show();
    }
}
