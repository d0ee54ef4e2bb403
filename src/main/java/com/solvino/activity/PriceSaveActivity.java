/*
 * Lets the user edit two text values, prefilled from the launching intent's "zygongying" and
 * "zyxuqiu" extras, and save them to the server after a confirmation dialog. The save runs on a
 * worker thread that posts numeric codes to the handler, which shows or dismisses the progress
 * dialog, shows a failure toast, or returns to the caller. The caller gets result code 3 with
 * "supply" and "demand" extras only when the server's reply echoes both saved values back.
 */
package com.solvino.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class PriceSaveActivity extends Activity{

	private TextView tv_title,tv_bottom;
	private Button btn_save;
	private EditText et_supply,et_demand;
	/**
	 * supply and demand start as the intent's values and are overwritten with the field text on
	 * each save, so toUpActivity returns what was actually sent.
	 */
	private String supply,demand,graindepotid;
	private SharedPreferences sp_user;
	private ProgressDialog progress;
	private String TAG="PriceSaveActivity";
	private Context context=this;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_save);
		init();
		initSetting();
		initListener();
        ExitApplication.getInstance().addActivity(this);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}
	private void init(){
		sp_user=getSharedPreferences("user",Activity.MODE_PRIVATE);
		graindepotid=sp_user.getString("id", "");
		// Built once and reused for every save through the show and dismiss codes.
		progress=new ProgressDialog.Builder(context).create();
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_bottom=(TextView)findViewById(R.id.tv_bottom);
		et_supply=(EditText)findViewById(R.id.et_supply);
		et_demand=(EditText)findViewById(R.id.et_demand);
		btn_save=(Button)findViewById(R.id.btn_save);
	}
	private void initSetting(){
		tv_title.setText(getIntent().getStringExtra("title"));
		tv_bottom.setText(getResources().getString(R.string.bottom));
		supply=getIntent().getStringExtra("zygongying");
		demand=getIntent().getStringExtra("zyxuqiu");
		// A field is only filled when its extra is non-empty; an empty extra leaves the field as
		// the layout defines it.
		if(!supply.equals("")){
			et_supply.setText(supply);
		}
		if(!demand.equals("")){
			et_demand.setText(demand);
		}
	}
	private void initListener(){
		btn_save.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				AlertDialog.Builder bd=new AlertDialog.Builder(context);
				bd.setMessage("确认保存吗？");
                bd.setTitle("提示");
	            bd.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
	                @Override
	                 public void onClick(DialogInterface dialog, int which) {
	                	// saveOrUpdate only starts the thread and returns, so this dialog closes
	                	// before the request finishes.
	                	saveOrUpdate();
	                    dialog.dismiss();
	                }
	            });
	            bd.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
	            	 @Override
	                 public void onClick(DialogInterface dialog, int which) {
	                 	dialog.dismiss();
	                 }
	            });
	             bd.create().show();	
			}
		});
	}
	/**
	 * Sends the stored user id and both field texts as form pairs. "timeout" or "noMore" posts 0
	 * then 101 (dismiss, then toast), while a reply that isn't valid JSON or lacks either key
	 * posts only 0, so the dialog closes without a toast.
	 */
	private void saveOrUpdate(){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// Code 1 goes first so the progress dialog is up while the blocking request runs
				// on this thread.
				handler.sendEmptyMessage(1);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", sp_user.getString("id", "")));
				// The field text is read here, at save time, not when the dialog was confirmed.
				supply=et_supply.getText().toString();
				demand=et_demand.getText().toString();
				params.add(new BasicNameValuePair("zygongying", supply));
				params.add(new BasicNameValuePair("zyxuqiu", demand));
				String result= new GetServeInfo(context).getDataFromServer("/grainplat/grainquotedprice_addUpdateEffective", params);
				if(result.equals("timeout") || result.equals("noMore")){
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(101);
				}else{
					try{
						JSONObject resultJson=new JSONObject(result);
						// Success requires the server's echoed values to match the current fields,
						// with both sides trimmed. On a mismatch the progress dialog is dismissed
						// and the failure toast is shown.
						if(resultJson.getString("zygongying").trim().equals(et_supply.getText().toString().trim()) && resultJson.getString("zyxuqiu").trim().equals(et_demand.getText().toString().trim()))
						handler.sendEmptyMessage(3);
						else{
							handler.sendEmptyMessage(0);
							handler.sendEmptyMessage(101);
						}
					}
					catch(Exception e){
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}			
				}
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so the worker's messages run on the UI
	 * thread. Code 101 only toasts and leaves the dialog open, which is why each sender posts 0
	 * before it; code 3 dismisses and finishes.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progress.dismiss();
				break;
			case 1:
				progress.show();
				break;
			case 2:
				progress.dismiss();
				break;
			case 3:
				progress.dismiss();
				toUpActivity();
				break;
			case 101:
				Toast.makeText(context, "数据保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	public void toUpActivity(){
		Intent intent=new Intent();
		intent.putExtra("supply",supply);
		intent.putExtra("demand",demand);
		// Result code 3 is what the caller reads; the extras carry the strings last read from the
		// fields.
		setResult(3,intent);   
		this.finish();
	}
	/**
	 * Has the public View-parameter signature an XML onClick attribute requires; finishing without
	 * setResult gives the caller the canceled result.
	 */
	public void history_back(View view){
		this.finish();
	}
}
