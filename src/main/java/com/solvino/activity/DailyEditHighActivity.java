/*
 * Runs a daily purchase-report screen where the user types three non-app figures (num, jing and
 * xian) and sees the "other" and overall totals update as they type. On start, a background thread
 * loads either a new report for the intent's date (getInfo) or a stored one by key
 * (getUpdateInfo). It stores the response in string and BigDecimal fields and returns control to
 * the UI thread through handler messages that fill the views. Submit and export both run isNull,
 * then checkTotal, then getData, each step only if the previous one left isOk true. Submit then
 * posts the snapshot to the server; export writes it into a copy of a bundled spreadsheet
 * template.
 */
package com.solvino.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.DataUtil;
import com.solvino.util.ExcelUtil;
import com.solvino.util.GetServeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jxl.CellType;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class DailyEditHighActivity extends Activity {
	private Button btn_export;
	private Button btn_submit;
	
	/**
	 * Non-cancelable progress dialog. Handler message 1 shows it; messages 0, 2 and 3 dismiss it.
	 */
	private ProgressDialog progress;
	private EditText ed_noappnum;
	private EditText ed_noappjing;
	private EditText ed_noappxian;
	private TextView tv_allnum;
	private TextView tv_alljing;
	private TextView tv_allxian;
	private TextView tv_jingmin;
	private TextView tv_xianmin;
	private TextView tv_jingmax;
	private TextView tv_xianmax;
	private TextView tv_date;
	
	private TextView tv_countynum;
	private TextView tv_countyjing;
	private TextView tv_countyxian;
	private TextView tv_localnum;
	private TextView tv_localjing;
	private TextView tv_localxian;
	private TextView tv_othernum;
	private TextView tv_otherjing;
	private TextView tv_otherxian;
	private TextView tv_isappnum;
	private TextView tv_isappjing;
	private TextView tv_isappxian;
	
	private LinearLayout lin_brash;
	private TextView tv_brash;
	private TextView tv_brashtotal;
	private TextView tv_brashjing;
	private TextView tv_brashxian;
	private String TAG = "DailyEditHighActivity";
	/**
	 * The activity itself, used for toasts, dialogs, the server helper and resource access.
	 */
	private Context context = this;
	private boolean isNumFirst = true;
	/**
	 * Base sums that the watchers add the typed non-app amounts to: socTotal for num, socJingdao
	 * for jing, socXiandao for xian. In edit mode getUpdateInfo first lowers them by the saved
	 * non-app amounts.
	 */
	private BigDecimal socTotal = new BigDecimal("0");
	private BigDecimal othTotal = new BigDecimal("0");
	private boolean isJDFirst = true;
	private BigDecimal socJingdao = new BigDecimal("0");
	private BigDecimal othJingdao = new BigDecimal("0");
	private boolean isXDFirst = true;
	private BigDecimal socXiandao = new BigDecimal("0");
	private BigDecimal othXiandao = new BigDecimal("0");
	/**
	 * Preferences file "user", read for userlevel, id, userid and name.
	 */
	private SharedPreferences sp_user;
	/**
	 * Compared with "2", "3" and "4" to choose the brash row label, which location ids are read
	 * and which approval flag is reset on update. It defaults to "", which matches none of these.
	 */
	private String userlevel;
	
	/**
	 * These strings first hold the loaded server values. getData later overwrites them with the
	 * screen's text, and gotoSubmit and export send exactly these, so getData must run before
	 * either.
	 */
	private String allnum = "";
	private String alljing = "";
	private String allxian = "";
	private String countynum = "";
	private String countyjing = "";
	private String countyxian = "";
	private String localnum = "";
	private String localjing = "";
	private String localxian = "";
	private String othernum = "";
	private String otherjing = "";
	private String otherxian = "";
	private String isappnum = "";
	private String isappjing = "";
	private String isappxian = "";
	private String noappnum = "";
	private String noappjing = "";
	private String noappxian = "";
	private String jingmin = "";
	private String jingmax = "";
	private String xianmin = "";
	private String xianmax = "";
	
	/**
	 * The value "0" marks the subordinate reports as incomplete and clears isAll.
	 */
	private String completeflag = "";
	private String date = "";
	/**
	 * Values for the brash row in edit mode, taken from the stored report's notapp fields.
	 */
	private String brashtotal = "";
	private String brashjing ="";
	private String brashxian = "";
	/**
	 * Empty for a new report. Otherwise it holds the intent key shortened by two characters in
	 * initSetting, which is used for the lookup and sent back as handleSaving.keyid on update.
	 */
	private String keyid = "";
	
	/**
	 * Cleared when a load or a check fails. setData shows the submit button only while it is true,
	 * and checkData and checkDataExport reset it to true before validating.
	 */
	private boolean isOk = true;
	/**
	 * Becomes false when the loaded report has completeflag "0". checkData then asks for
	 * confirmation with a warning that subordinate reports are incomplete.
	 */
	private boolean isAll = true;

	/**
	 * Location ids read from the load response's "user" object. cityid is read only for levels 3
	 * and 4, and countyid only for level 4; gotoSubmit leaves out any id still empty.
	 */
	private String repotrProvinceid = "";
	private String reportCityid = "";
	private String reportCoutyid = "";
	
	/**
	 * The iftingbao value from the load response. "1" keeps the submit button hidden in message 4
	 * and shows a stopped-reporting toast.
	 */
	private String iftb ;
	/**
	 * Divider made visible together with lin_brash.
	 */
	private View v_brash;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_other_high);
		// init must run first because initSetting reads sp_user, userlevel and the views it finds.
		// The load started in initSetting reports back through handler messages, which the UI
		// thread handles only after onCreate returns. So the watchers added by initListener are
		// already in place when setData or setHighData fill the edit fields.
		init();
		initSetting();
		initListener();
		ExitApplication.getInstance().addActivity(this);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}

	private void init() {
		// The dialog is built once here and reused by every load and submit.
		progress = new ProgressDialog.Builder(context).create();
		sp_user = getSharedPreferences("user", MODE_PRIVATE);
		// Read once at start; the level comparisons in initSetting, the load methods and
		// gotoSubmit all use this copy.
		userlevel = sp_user.getString("userlevel","");
		tv_date = (TextView)findViewById(R.id.tv_date);
		btn_export = (Button) findViewById(R.id.btn_export);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_countynum = (TextView)findViewById(R.id.tv_countryNum);
		tv_countyjing = (TextView)findViewById(R.id.tv_countryjing);
		tv_countyxian = (TextView)findViewById(R.id.tv_countryxian);
		tv_localnum = (TextView)findViewById(R.id.tv_localNum);
		tv_localjing = (TextView)findViewById(R.id.tv_localjing);
		tv_localxian = (TextView)findViewById(R.id.tv_localxian);
		
		tv_jingmin = (TextView)findViewById(R.id.tv_japmin);
		tv_jingmax = (TextView)findViewById(R.id.tv_japmax);
		tv_xianmin = (TextView)findViewById(R.id.tv_indmin);
		tv_xianmax = (TextView)findViewById(R.id.tv_indmax);
		
		tv_othernum = (TextView)findViewById(R.id.tv_otherNum);
		tv_otherjing = (TextView)findViewById(R.id.tv_otherjing);
		tv_otherxian = (TextView)findViewById(R.id.tv_otherxian);
		
		tv_isappnum = (TextView)findViewById(R.id.tv_isappNum);
		tv_isappjing = (TextView)findViewById(R.id.tv_isappjing);
		tv_isappxian = (TextView)findViewById(R.id.tv_isappxian);
		
		ed_noappnum = (EditText)findViewById(R.id.ed_noAppNum);
		ed_noappjing = (EditText)findViewById(R.id.ed_noAppjing);
		ed_noappxian = (EditText)findViewById(R.id.ed_noAppxian);
		
		tv_allnum = (TextView)findViewById(R.id.tv_allNum);
		tv_alljing = (TextView)findViewById(R.id.tv_alljing);
		tv_allxian = (TextView)findViewById(R.id.tv_allxian);
		
		
		lin_brash = (LinearLayout) findViewById(R.id.lin_brash);
		tv_brash = (TextView) findViewById(R.id.tv_brash);
		tv_brashtotal = (TextView) findViewById(R.id.tv_brashtotal);
		tv_brashjing = (TextView) findViewById(R.id.tv_brashjing);
		tv_brashxian = (TextView) findViewById(R.id.tv_brashxian);
		v_brash = findViewById(R.id.v_brash);
		
		
		// The date extra is the report day. getInfo sends it as uploadday and gotoSubmit as
		// handleSaving.uploadday.
		date = getIntent().getStringExtra("date");
		Log.d("TAG","DATE:" + date + "," + getIntent().getExtras().get("date"));
		if(date != null){
			tv_date.setText(date);
		}
	}

	private void initSetting() {
		
		// The brash row appears for every level except "4", and not for the stored id "372".
		// getInfo and getUpdateInfo use the same test when they read the notapp fields.
		if(!userlevel.equals("4") && !sp_user.getString("id","").equals("372")){
			lin_brash.setVisibility(View.VISIBLE);
			v_brash.setVisibility(View.VISIBLE);
			// Level "2" gets the per-city label; every other level that reaches here gets the
			// per-district label.
			if(userlevel.equals("2"))
				tv_brash.setText("各市未纳入APP的其他社会合计收购");
			else
				tv_brash.setText("各区县未纳入APP的其他社会合计收购");
		}
		
		keyid = getIntent().getStringExtra("keyid");
		// An empty keyid starts a new report for the date; any other value loads an existing
		// report for editing.
		if(keyid.equals("")){
			date = getIntent().getStringExtra("date");
			getInfo();
		}else{
			
			// Drops the last two characters before the lookup, e.g. "4507" becomes "45".
			keyid = keyid.substring(0, keyid.length()-2);
			getUpdateInfo();
		}
	}

	private void initListener() {
		
		// Each watcher passes the current text, or "0" when the field is empty, so clearing a
		// field brings its totals back to the base values. The watchers also fire when setData or
		// setHighData set the fields in code.
		ed_noappnum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				Log.d("TAG","S:"+editable.toString());
				if(editable.toString() != null) {
					if (!editable.toString().equals("")) {
						setNum(editable.toString());
					} else {
						setNum("0");
					}
				}
			}
		});
		
		ed_noappjing.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if(editable!= null) {
					if (!editable.toString().equals("")) {
						setJing(editable.toString());
					} else {
						setJing("0");
					}
				}
			}
		});
		
		ed_noappxian.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if(editable!= null) {
					if (!editable.toString().equals("")) {
						setXian(editable.toString());
					} else {
						setXian("0");
					}
				}
			}
		});
		
		
		btn_export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Making the button focusable in touch mode and requesting focus moves focus off
				// any edit field before the checks read the screen.
				btn_export.setFocusableInTouchMode(true);
				btn_export.setFocusable(true);
				btn_export.requestFocus();
				checkDataExport();
			}
		});
		

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same focus step as export, followed by validation and a confirmation dialog
				// before anything is sent.
				btn_submit.setFocusableInTouchMode(true);
				btn_submit.setFocusable(true);
				btn_submit.requestFocus();
				checkData();
			}
		});
	}
	
	
	private void getFace(){
		allnum = getIntent().getStringExtra("allnum");
		alljing = getIntent().getStringExtra("alljing");
		allxian = getIntent().getStringExtra("allxian");
		socTotal = new BigDecimal(allnum);
		socJingdao = new BigDecimal(alljing);
		socXiandao = new BigDecimal(allxian);
		
		countynum = getIntent().getStringExtra("countynum");
		countyjing = getIntent().getStringExtra("countyjing");
		countyxian = getIntent().getStringExtra("countyxian");
		
		localnum = getIntent().getStringExtra("localnum");
		localjing = getIntent().getStringExtra("localjing");
		localxian = getIntent().getStringExtra("localxian");
		
		othernum = getIntent().getStringExtra("othnum");
		otherjing = getIntent().getStringExtra("othjing");
		otherxian = getIntent().getStringExtra("othxian");
		

		isappnum = getIntent().getStringExtra("isAppnum");
		isappjing = getIntent().getStringExtra("isAppjing");
		isappxian = getIntent().getStringExtra("isAppxian");

		noappnum = getIntent().getStringExtra("noAppnum");
		noappjing = getIntent().getStringExtra("noAppjing");
		
		noappxian = getIntent().getStringExtra("noAppxian");
		jingmin = getIntent().getStringExtra("jingmin");
		jingmax = getIntent().getStringExtra("jingmax");
		xianmin = getIntent().getStringExtra("xianmin");
		xianmax = getIntent().getStringExtra("xianmax");
		
		date = getIntent().getStringExtra("date");
		Log.d("TAG","date:"+date);
		setData();
	}

	
	/**
	 * Fills the screen for a new report after message 4. The isapp views are filled before the
	 * edit fields. Setting each edit field runs its watcher, which reads the isapp view and writes
	 * the matching tv_other and tv_all views.
	 */
	private void setData(){
		if(isOk)
			btn_submit.setVisibility(View.VISIBLE);
		tv_countynum.setText(countynum);
		tv_countyjing.setText(countyjing);
		tv_countyxian.setText(countyxian);
		tv_localnum.setText(localnum);
		tv_localjing.setText(localjing);
		tv_localxian.setText(localxian);
		tv_jingmin.setText(jingmin);
		tv_jingmax.setText(jingmax);
		tv_xianmin.setText(xianmin);
		tv_xianmax.setText(xianmax);
		// These texts stay only when the watcher finds isapp plus non-app equal to zero. In that
		// case the watcher writes the same field value back.
		tv_othernum.setText(othernum);
		tv_otherjing.setText(otherjing);
		tv_otherxian.setText(otherxian);

		//初始化时某些字段还没有时
		if(isappnum!=null&&!isappnum.equals("null")){
			tv_isappnum.setText(isappnum);
		}else {
			tv_isappnum.setText("");
		}

		if(isappjing!=null&&!isappjing.equals("null")){
			tv_isappjing.setText(isappjing);
		}else {
			tv_isappjing.setText("");
		}

		if(isappxian!=null&&!isappxian.equals("null")){
			tv_isappxian.setText(isappxian);
		}else {
			tv_isappxian.setText("");
		}

		// Setting these three fields runs setNum, setJing and setXian in turn. A "null" or missing
		// value becomes "", which the watcher treats as "0".
		if(noappnum!=null&&!noappnum.equals("null")){
			ed_noappnum.setText(noappnum);
		}else {
			ed_noappnum.setText("");
		}

		if(noappjing!=null&&!noappjing.equals("null")){
			ed_noappjing.setText(noappjing);
		}else {
			ed_noappjing.setText("");
		}

		if(noappxian!=null&&!noappxian.equals("null")){
			ed_noappxian.setText(noappxian);
		}else {
			ed_noappxian.setText("");
		}

		// The brash row shows the server's notapp figures, which getInfo stored in othernum,
		// otherjing and otherxian.
		if(othernum!=null&&!othernum.equals("null")){
			tv_brashtotal.setText(othernum);
		}else {
			tv_brashtotal.setText("");
		}

		if(otherjing!=null&&!otherjing.equals("null")){
			tv_brashjing.setText(otherjing);
		}else {
			tv_brashjing.setText("");
		}

		if(otherxian!=null&&!otherxian.equals("null")){
			tv_brashxian.setText(otherxian);
		}else {
			tv_brashxian.setText("");
		}

		// Written last, so the totals show the server's social sums and replace what the watchers
		// computed from the base plus the non-app values.
		tv_allnum.setText(allnum);
		tv_alljing.setText(alljing);
		tv_allxian.setText(allxian);
	}
	
	/**
	 * Used for editing. Here the ed_noapp* fields are set before tv_isapp*, so the watchers read
	 * the earlier isapp values. The other fields are then overwritten with the stored server
	 * values; the totals stay as the watchers computed them, the loaded base plus the non-app
	 * figures, as saved.
	 */
	private void setHighData(){
		btn_submit.setVisibility(View.VISIBLE);
		if(noappnum!=null&&!noappnum.equals("null")){
			ed_noappnum.setText(noappnum);
		}else {
			ed_noappnum.setText("");
		}

		if(noappjing!=null&&!noappjing.equals("null")){
			ed_noappjing.setText(noappjing);
		}else {
			ed_noappjing.setText("");
		}

		if(noappxian!=null&&!noappxian.equals("null")){
			ed_noappxian.setText(noappxian);
		}else {
			ed_noappxian.setText("");
		}

		tv_countynum.setText(countynum);
		tv_countyjing.setText(countyjing);
		tv_countyxian.setText(countyxian);
		tv_localnum.setText(localnum);
		tv_localjing.setText(localjing);
		tv_localxian.setText(localxian);

		tv_jingmin.setText(jingmin);
		tv_jingmax.setText(jingmax);
		tv_xianmin.setText(xianmin);
		tv_xianmax.setText(xianmax);

		tv_othernum.setText(othernum);
		tv_otherjing.setText(otherjing);
		tv_otherxian.setText(otherxian);

		tv_isappnum.setText(isappnum);
		tv_isappjing.setText(isappjing);
		tv_isappxian.setText(isappxian);

		// In edit mode the brash row shows the stored notapp values, not the other values used for
		// a new report.
		tv_brashtotal.setText(brashtotal);
		tv_brashjing.setText(brashjing);
		tv_brashxian.setText(brashxian);

		tv_date.setText(date);

	}
	
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there. The
	 * worker threads send codes here instead of touching views. They send 2 or 0 before a result
	 * code, so the dialog is gone before the screen updates or a toast appears.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					progress.dismiss();
					// Re-enables the button that gotoSubmit disabled, so a failed submit can be
					// retried.
					btn_submit.setClickable(true);
					break;
				case 1:
					progress.setCancelable(false);
					progress.show();
					break;
				case 2:
					progress.dismiss();
					break;
				case 3:
					progress.dismiss();
					// Sent only after the server answers message "1" to a submit.
					goBack();
					break;
				case 4:
					// The constant comes first in the comparison, so a null iftb, as after a parse
					// failure before that key, counts as not stopped.
					if(!"1".equals(iftb)){
						btn_submit.setVisibility(Button.VISIBLE);
					}
					else {
						Toast.makeText(context,"已停报！",Toast.LENGTH_SHORT).show();
					}
					// Runs whether reporting is stopped or not, so the loaded figures are shown
					// either way.
					setData();
					break;
				case 5:
					Toast.makeText(context,"下属数据并未全部上报！",Toast.LENGTH_SHORT).show();
					break;
				case 6:
					// Edit-mode counterpart of message 4; it always shows the submit button.
					setHighData();
					break;
				case 101:
					Toast.makeText(context,"连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();;
					break;
				case 102:
					Toast.makeText(context,"暂无上报点，请稍后再试！", Toast.LENGTH_SHORT).show();;
					break;
				case 103:
					Toast.makeText(context,"日报提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();;
					break;
				case 106:
					Toast.makeText(context,"暂无汇总数据，请先审批！", Toast.LENGTH_SHORT).show();;
					break;
			}
		}
	};
	
	
	private void getInfo() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Shows the dialog through the handler, since views are only touched on the UI
				// thread.
				handler.sendEmptyMessage(1);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("isapp","1"));
				params.add(new BasicNameValuePair("uploadday",date));
				GetServeInfo getInfo = new GetServeInfo(context);
				String result = getInfo.getDataFromServer("/grainplat/handleSaving_goaddHandleSavingDay", params);
				// The helper's result is compared with the sentinels "timeout" and "noMore" before
				// any JSON parsing. Each path dismisses the dialog and shows its own toast.
				if(result.equals("timeout")){
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(101);
					return;
				}else if(result.equals("noMore")){
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(102);
					return;
				}else{
					try {
						//获取上报点信息
						JSONObject jsonObject = new JSONObject(result).getJSONObject("user");
						repotrProvinceid = jsonObject.getString("provinceid");
						// Levels 3 and 4 also read cityid, and only level 4 reads countyid. For
						// other levels these ids stay "" and gotoSubmit leaves them out.
						if(userlevel.equals("3") || userlevel.equals("4")){
							reportCityid = jsonObject.getString("cityid");
							if(userlevel.equals("4")){
								reportCoutyid = jsonObject.getString("countyid");
							}
						}
						// getString throws JSONException when a key is missing, which lands in the
						// catch below and clears isOk.
						iftb = new JSONObject(result).getString("iftingbao");

						JSONObject grjson = new JSONObject(result).getJSONObject("handleSaving");
						if(grjson != null){
							// The social sums serve both as the displayed totals and as the
							// watcher bases. With an empty non-app field, tv_allnum therefore
							// shows exactly allnum.
							allnum = grjson.getString("socialtotal");
							socTotal = new BigDecimal(allnum);
							alljing = grjson.getString("socialgengdao");
							socJingdao = new BigDecimal(alljing);
							allxian = grjson.getString("socialshandao");
							socXiandao = new BigDecimal(allxian);
							
							countynum = grjson.getString("nationaltotal");
							countyjing = grjson.getString("nationalgengdao");
							countyxian = grjson.getString("nationalshandao");
							
							localnum = grjson.getString("dfgyqyshangpin");
							localjing = grjson.getString("dfgyqygengdao");
							localxian = grjson.getString("dfgyqyshandao");
							
							isappnum = grjson.getString("isappothersocial");
							isappjing = grjson.getString("isappothersocialgd");
							isappxian = grjson.getString("isappothersocialsd");
							
							// org.json returns a JSON null from getString as the text "null". Here
							// that case is stored as "0", and the BigDecimal is updated only for
							// real values.
							if(!userlevel.equals("4") && !sp_user.getString("id","").equals("372")) {
								if (!grjson.getString("notappothersocial").equals("null")) {
									othernum = grjson.getString("notappothersocial");
									othTotal = new BigDecimal(othernum);
								} else {
									othernum = "0";
								}

								if (!grjson.getString("notappothersocialgd").equals("null")) {
									otherjing = grjson.getString("notappothersocialgd");
									othJingdao = new BigDecimal(otherjing);
								} else {
									otherjing = "0";
								}

								if (!grjson.getString("notappothersocialsd").equals("null")) {
									otherxian = grjson.getString("notappothersocialsd");
									othXiandao = new BigDecimal(otherxian);
								} else {
									otherxian = "0";
								}
							}



							// A null price leaves the previous value, "" at first.
							if(!grjson.getString("gengdaominprice").equals("null"))
								jingmin	=	grjson.getString("gengdaominprice");
							if(!grjson.getString("gengdaomaxprice").equals("null"))
								jingmax	=	grjson.getString("gengdaomaxprice");
							if(!grjson.getString("shandaominprice").equals("null"))
								xianmin	=	grjson.getString("shandaominprice");
							if(!grjson.getString("shandaomaxprice").equals("null"))
								xianmax	=	grjson.getString("shandaomaxprice");
							completeflag = grjson.getString("completeflag");
							// Any other completeflag value leaves isAll true.
							if(completeflag.equals("0")){
								isAll = false;
							}
						}else{
							isOk = false;
						}
						
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(4);
					} catch (JSONException e) {
						e.printStackTrace();
						isOk = false;
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(4);
						handler.sendEmptyMessage(106);
					}
				}
			}
		
		}).start();
		
	}


	private void getUpdateInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("isapp","1"));
				// Looks up the stored report by the shortened keyid instead of by date.
				params.add(new BasicNameValuePair("id",keyid));
				GetServeInfo getInfo = new GetServeInfo(context);
				String result = getInfo.getDataFromServer("/grainplat/handleSaving_goUpdateHandleSavingDay", params);
				if(result.equals("timeout")){
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(101);
					return;
				}else if(result.equals("noMore")){
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(102);
					return;
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result).getJSONObject("user");
						repotrProvinceid = jsonObject.getString("provinceid");
						if(userlevel.equals("3") || userlevel.equals("4")){
							reportCityid = jsonObject.getString("cityid");
							if(userlevel.equals("4")){
								reportCoutyid = jsonObject.getString("countyid");
							}
						}
						iftb = new JSONObject(result).getString("iftingbao");
						JSONObject grjson = new JSONObject(result).getJSONObject("handleSaving");
						if(grjson != null){
							allnum = grjson.getString("socialtotal");
							socTotal = new BigDecimal(allnum);
							alljing = grjson.getString("socialgengdao");
							socJingdao = new BigDecimal(alljing);
							allxian = grjson.getString("socialshandao");
							socXiandao = new BigDecimal(allxian);
							
							countynum = grjson.getString("nationaltotal");
							countyjing = grjson.getString("nationalgengdao");
							countyxian = grjson.getString("nationalshandao");
							
							localnum = grjson.getString("dfgyqyshangpin");
							localjing = grjson.getString("dfgyqygengdao");
							localxian = grjson.getString("dfgyqyshandao");

							isappnum = grjson.getString("isappothersocial");
							isappjing = grjson.getString("isappothersocialgd");
							isappxian = grjson.getString("isappothersocialsd");


							// Same visibility test as initSetting. The stored notapp values go to
							// the brash fields, with "0" for a JSON null.
							if(!userlevel.equals("4") && !sp_user.getString("id","").equals("372")){
								if(!grjson.getString("notappothersocial").equals("null")){
									brashtotal = grjson.getString("notappothersocial");
								}else{
									brashtotal = "0";
								}
								if(!grjson.getString("notappothersocialgd").equals("null")){
									brashjing = grjson.getString("notappothersocialgd");
								}else{
									brashjing = "0";
								}
								if(!grjson.getString("notappothersocialsd").equals("null")){
									brashxian = grjson.getString("notappothersocialsd");
								}else{
									brashxian = "0";
								}
							}

							// In edit mode the other values come from the stored othersocial
							// fields and become the watchers' zero-sum fallback. They are parsed
							// as BigDecimal, so they must be numeric.
							othernum = grjson.getString("othersocial");
							othTotal = new BigDecimal(othernum);
							otherjing = grjson.getString("ohtersocialgengdao");
							othJingdao = new BigDecimal(otherjing);
							otherxian = grjson.getString("ohtersocialshandao");
							othXiandao = new BigDecimal(otherxian);

							// data1 to data3 hold the stored non-app inputs that setHighData puts
							// back into the edit fields.
							noappnum = grjson.getString("data1");
							noappjing = grjson.getString("data2");
							noappxian = grjson.getString("data3");
							// the saved totals hold the non-app figures, which the watchers add to the base again
							if(!noappnum.equals("") && !noappnum.equals("null")) socTotal = socTotal.subtract(new BigDecimal(noappnum));
							// Example: a saved socialtotal "1030.5" with data1 "30.5" leaves
							// socTotal at 1000. When setHighData sets ed_noappnum to "30.5",
							// setNum shows 1030.5 again.
							if(!noappjing.equals("") && !noappjing.equals("null")) socJingdao = socJingdao.subtract(new BigDecimal(noappjing));
							if(!noappxian.equals("") && !noappxian.equals("null")) socXiandao = socXiandao.subtract(new BigDecimal(noappxian));

							if(!grjson.getString("gengdaominprice").equals("null"))
								jingmin	=	grjson.getString("gengdaominprice");
							if(!grjson.getString("gengdaomaxprice").equals("null"))
								jingmax	=	grjson.getString("gengdaomaxprice");
							if(!grjson.getString("shandaominprice").equals("null"))
								xianmin	=	grjson.getString("shandaominprice");
							if(!grjson.getString("shandaomaxprice").equals("null"))
								xianmax	=	grjson.getString("shandaomaxprice");
							
						}else{
							isOk = false;
						}

						handler.sendEmptyMessage(2);
						// Message 6 runs setHighData. A parse failure also sends 6, so the fields
						// read so far are shown.
						handler.sendEmptyMessage(6);
					} catch (JSONException e) {
						e.printStackTrace();
						isOk = false;
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(6);
					}
				}



			}

		}).start();

	}

	/**
	 * 未纳入APP的其他社会收购企业收购数量 计算
	 */
	public void setNum(String num){
		// isNum comes from the isapp view's text, so that view must hold a number or be empty
		// whenever the edit field changes.
		BigDecimal noNun;
		BigDecimal isNum = new BigDecimal("0");;
		if(!tv_isappnum.getText().toString().equals("")){
			isNum = new BigDecimal(tv_isappnum.getText().toString());
		}
		Log.d("TAG","num:"+num+","+(num == null)+","+num.equals("null")+","+num.equals(""));
		if(num.equals("") || num.equals("null") || num == null){
			noNun = new BigDecimal("0");
			Log.d("TAG","noNun1:"+noNun);
		}else{
			// A lone "." cannot be parsed by BigDecimal, so it counts as zero. The field is then
			// replaced by "0", which runs this watcher once more with "0". Any other text must
			// parse as a BigDecimal.
			if(num.length()==1 && num.equals(".")){
				Log.d("TAG","noNun2:"+new BigDecimal("0"));
				noNun = new BigDecimal("0");
				ed_noappnum.setText("0");
			}else{
				noNun = new BigDecimal(num);
				Log.d("TAG","noNun3:"+noNun);
			}
		}

		Log.d("TAG","isNum:"+isNum);
		Log.d("TAG","othTotal:"+othTotal);
		// Example: isapp "120" and typed "30.5" give tv_othernum "150.5". With socTotal 1000,
		// tv_allnum becomes "1030.5". When the sum is zero, the field othernum is shown instead.
		BigDecimal totalother = isNum.add(noNun);
		if(totalother.compareTo(new BigDecimal("0")) != 0) {
			tv_othernum.setText(totalother.toString());
		}else{
			tv_othernum.setText(othernum);

		}
		// The total adds only the non-app value to the base, not the isapp value.
		BigDecimal all = socTotal.add(noNun);
		tv_allnum.setText(all.toString());
	}

	/**
	 * 未纳入APP的其他社会收购企业收购粳稻 计算
	 */
	public void setJing(String num){
		// Same steps as setNum, using the jing views, socJingdao and the otherjing fallback.
		BigDecimal noJing ;
		BigDecimal isJing = new BigDecimal("0");;

		if(!tv_isappjing.getText().toString().equals("")){
			isJing = new BigDecimal(tv_isappjing.getText().toString());
		}
		if(num.equals("") || num.equals("null") || num == null){
			noJing = new BigDecimal("0");
		}else{
			if(num.length()==1 && num.equals(".")){
				noJing = new BigDecimal("0");
				ed_noappjing.setText("0");
			}else{
				noJing = new BigDecimal(num);
			}
		}
		
		BigDecimal totalother = isJing.add(noJing);
		if(totalother.compareTo(new BigDecimal("0")) != 0) {
			tv_otherjing.setText(totalother.toString());
		}else{
			tv_otherjing.setText(otherjing);

		}
		BigDecimal all = socJingdao.add(noJing);
		tv_alljing.setText(all.toString());
	}

	/**
	 * 未纳入APP的其他社会收购企业收购籼稻 计算
	 */
	public void setXian(String num){
		// Same steps as setNum, using the xian views, socXiandao and the otherxian fallback.
		BigDecimal noXian ;
		BigDecimal isXian = new BigDecimal("0");;
		if(!tv_isappxian.getText().toString().equals("")){
			isXian = new BigDecimal(tv_isappxian.getText().toString());
		}

		if(num.equals("") || num.equals("null") || num == null){
			noXian = new BigDecimal("0");
		}else{
			if(num.length()==1 && num.equals(".")){
				noXian = new BigDecimal("0");
				ed_noappxian.setText("0");
			}else{
				noXian = new BigDecimal(num);
			}
		}

		BigDecimal totalother = isXian.add(noXian);
		if(totalother.compareTo(new BigDecimal("0")) != 0) {
			tv_otherxian.setText(totalother.toString());
		}else{
			tv_otherxian.setText(otherxian);

		}

		BigDecimal all = socXiandao.add(noXian);
		tv_allxian.setText(all.toString());

	}
	
	private void checkData(){
		// isOk is reset here because an earlier failed check or load may have left it false. Each
		// later step runs only if all earlier ones passed.
		isOk = true;
		isNull();
		if(isOk){
			checkTotal();
		}
		if(isOk){
			getData();
		}
		if(isOk){
			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			if(!isAll){
				adb.setMessage("目前下属用户日报未全部上报，确认提交吗？");
			}else{
				adb.setMessage("确认提交吗？");
			}
			adb.setTitle("提示");
			// gotoSubmit runs only after the user confirms. Cancelling keeps the snapshot taken by
			// getData, and the next attempt takes a new one.
			adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					gotoSubmit();
					dialogInterface.dismiss();
				}
			});

			adb.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			adb.create().show();

		}
	}

	private void checkDataExport(){
		// Same checks and snapshot as checkData, but the spreadsheet is written directly, with no
		// dialog and no server call.
		isOk = true;
		isNull();
		if(isOk){
			checkTotal();
		}
		if(isOk){
			getData();
		}
		if(isOk){
			export();
		}
	}
	
	
	private void isNull(){
		// Stops at the first field that DataUtil.viewIsNull reports, so only one field is flagged
		// per attempt.
		if(DataUtil.viewIsNull(ed_noappnum, "未纳入APP系统累计收购 数量",context)){
			isOk = false;
			return;
		}

		if(DataUtil.viewIsNull(ed_noappjing, "未纳入APP系统累计收购 粳稻",context)){
			isOk = false;
			return;
		}

		if(DataUtil.viewIsNull(ed_noappxian, "未纳入APP系统累计收购 籼稻",context)){
			isOk = false;
			return;
		}
	}
	private void checkTotal(){
		// Runs only after isNull has passed. All six texts are parsed before either rule is
		// checked.
		BigDecimal noNum = new BigDecimal(ed_noappnum.getText().toString());
		BigDecimal nojing = new BigDecimal(ed_noappjing.getText().toString());
		BigDecimal noxian = new BigDecimal(ed_noappxian.getText().toString());
		BigDecimal allnum = new BigDecimal(tv_allnum.getText().toString());
		BigDecimal alljing = new BigDecimal(tv_alljing.getText().toString());
		BigDecimal allxian = new BigDecimal(tv_allxian.getText().toString());

		// compareTo returns -1 only when strictly less, so equality passes. Example: num 100
		// against 60 + 50 = 110 fails, while 110 passes.
		if(noNum.compareTo(nojing.add(noxian)) == -1){
			isOk = false;
			Toast.makeText(context,"未纳入APP系统累计收购数量必须大于等于粳稻+籼稻",Toast.LENGTH_SHORT).show();
			return;
		}

		// The same rule applied to the totals on screen, which the watchers computed.
		if(allnum.compareTo(alljing.add(allxian)) == -1){
			isOk = false;
			Toast.makeText(context,"全社会累计收购数量必须大于等于粳稻+籼稻",Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	private void getData(){
		// Snapshot of the screen taken after validation. gotoSubmit and export therefore send what
		// the user checked, including the watcher totals rather than the loaded values.
		allnum = tv_allnum.getText().toString();
		alljing = tv_alljing.getText().toString();
		allxian = tv_allxian.getText().toString();
		countynum = tv_countynum.getText().toString();
		countyjing = tv_countyjing.getText().toString();
		countyxian = tv_countyxian.getText().toString();
		localnum = tv_localnum.getText().toString();
		localjing = tv_localjing.getText().toString();
		localxian = tv_localxian.getText().toString();
		othernum = tv_othernum.getText().toString();
		otherjing = tv_otherjing.getText().toString();
		otherxian = tv_otherxian.getText().toString();
		isappnum = tv_isappnum.getText().toString();
		isappjing = tv_isappjing.getText().toString();
		isappxian = tv_isappxian.getText().toString();
		noappnum = ed_noappnum.getText().toString();
		noappjing = ed_noappjing.getText().toString();
		noappxian = ed_noappxian.getText().toString();
		jingmin = tv_jingmin.getText().toString();
		jingmax = tv_jingmax.getText().toString();
		xianmin = tv_xianmin.getText().toString();
		xianmax = tv_xianmax.getText().toString();
	}
	
	
	private void gotoSubmit() {
		// The button stays unclickable until message 0 re-enables it after a failure. On success,
		// message 3 closes the screen instead.
		btn_submit.setClickable(false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("isapp","1"));
				params.add(new BasicNameValuePair("handleSaving.uploadday",date));
				params.add(new BasicNameValuePair("handleSaving.upuserid",sp_user.getString("userid", "")));
				params.add(new BasicNameValuePair("handleSaving.provinceid",repotrProvinceid));
				// City and county ids are sent only when the load filled them, which depends on
				// the level.
				if(!reportCityid.equals(""))
					params.add(new BasicNameValuePair("handleSaving.cityid",reportCityid));
				if(!reportCoutyid.equals(""))
					params.add(new BasicNameValuePair("handleSaving.countyid",reportCoutyid));
				// An update also sends the key and resets one approval flag to "0": spflagcity for
				// level 4, spflagprovince for level 3. Other levels send neither flag.
				if(!keyid.equals("")){
					params.add(new BasicNameValuePair("handleSaving.keyid",keyid));
					if(userlevel.equals("4")){
						params.add(new BasicNameValuePair("handleSaving.spflagcity","0"));
					}else if(userlevel.equals("3")){
						params.add(new BasicNameValuePair("handleSaving.spflagprovince","0"));
					}
				}
				// The remaining values are the getData snapshot, sent under the same names the
				// load responses use, with the non-app inputs as notapp fields.
				params.add(new BasicNameValuePair("handleSaving.socialtotal",allnum));
				params.add(new BasicNameValuePair("handleSaving.socialgengdao",alljing));
				params.add(new BasicNameValuePair("handleSaving.socialshandao",allxian));
				params.add(new BasicNameValuePair("handleSaving.nationaltotal",countynum));
				params.add(new BasicNameValuePair("handleSaving.nationalgengdao",countyjing));
				params.add(new BasicNameValuePair("handleSaving.nationalshandao",countyxian));
				
				params.add(new BasicNameValuePair("handleSaving.dfgyqyshangpin",localnum));
				params.add(new BasicNameValuePair("handleSaving.dfgyqygengdao",localjing));
				params.add(new BasicNameValuePair("handleSaving.dfgyqyshandao",localxian));
				params.add(new BasicNameValuePair("handleSaving.othersocial",othernum));
				params.add(new BasicNameValuePair("handleSaving.ohtersocialgengdao",otherjing));
				params.add(new BasicNameValuePair("handleSaving.ohtersocialshandao",otherxian));
				
				params.add(new BasicNameValuePair("handleSaving.isappothersocial",isappnum));
				params.add(new BasicNameValuePair("handleSaving.isappothersocialgd",isappjing));
				params.add(new BasicNameValuePair("handleSaving.isappothersocialsd",isappxian));
				params.add(new BasicNameValuePair("handleSaving.notappothersocial",noappnum));
				params.add(new BasicNameValuePair("handleSaving.notappothersocialgd",noappjing));
				params.add(new BasicNameValuePair("handleSaving.notappothersocialsd",noappxian));
				
				
				params.add(new BasicNameValuePair("handleSaving.gengdaominprice",jingmin));
				params.add(new BasicNameValuePair("handleSaving.gengdaomaxprice",jingmax));
				params.add(new BasicNameValuePair("handleSaving.shandaominprice",xianmin));
				params.add(new BasicNameValuePair("handleSaving.shandaomaxprice",xianmax));
				GetServeInfo getInfo = new GetServeInfo(context);
				String result;
				// The endpoint is chosen by keyid, as in initSetting: save for a new report,
				// update otherwise.
				if(keyid.equals("")){
					result = getInfo.getDataFromServer("/grainplat/handleSaving_saving", params);
				}else{
					result = getInfo.getDataFromServer("/grainplat/handleSaving_update", params);
				}
				if(result.equals("timeout")){
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(101);
					return;
				}else if(result.equals("noMore")){
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(101);
					return;
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						// Only message "1" counts as success. Any other value, or any exception
						// while parsing, shows 103 and re-enables the button.
						if(message.equals("1")){
							handler.sendEmptyMessage(3);
						}else{
							handler.sendEmptyMessage(0);
							handler.sendEmptyMessage(103);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(103);
					}
				}
				
				
			}
		}).start();
		
	}

	private void export(){
		Workbook workbook = null;
		WritableWorkbook workbookCopy = null;
		try {
			// Copies the template resource to external storage first, because jxl opens the
			// template from that file.
			SaveFile("highradiate.xls",context,R.raw.highradiate);
			String path = Environment.getExternalStorageDirectory() + "/inspection/highradiate.xls";
			// The output sits in the same folder, named from the stored user name and the report
			// date.
			String fileName = Environment.getExternalStorageDirectory() + "/inspection/" + sp_user.getString("name","")+"_"+date+".xls";
			File file = new File(path);
			workbook = Workbook.getWorkbook(file);
			// createWorkbook with the template builds a writable copy, so the template file on
			// disk is only read.
			workbookCopy = Workbook.createWorkbook(new File(fileName),workbook);
			WritableSheet sheet = workbookCopy.getSheet(0);

			// getWritableCell takes column then row. All values go to column 6, rows 1 to 22,
			// except countyjing, which goes to column 7, row 5.
			WritableCell cell1 = sheet.getWritableCell(6, 1);
			WritableCell cell2 = sheet.getWritableCell(6, 2);
			WritableCell cell3 = sheet.getWritableCell(6, 3);
			WritableCell cell4 = sheet.getWritableCell(6, 4);
			WritableCell cell5 = sheet.getWritableCell(7, 5);
			WritableCell cell6 = sheet.getWritableCell(6, 6);
			WritableCell cell7 = sheet.getWritableCell(6, 7);
			WritableCell cell8 = sheet.getWritableCell(6, 8);
			WritableCell cell9 = sheet.getWritableCell(6, 9);
			WritableCell cell10 = sheet.getWritableCell(6, 10);
			WritableCell cell11 = sheet.getWritableCell(6, 11);
			WritableCell cell12 = sheet.getWritableCell(6, 12);
			WritableCell cell13 = sheet.getWritableCell(6, 13);
			WritableCell cell14 = sheet.getWritableCell(6, 14);
			WritableCell cell15 = sheet.getWritableCell(6, 15);
			WritableCell cell16 = sheet.getWritableCell(6, 16);
			WritableCell cell17 = sheet.getWritableCell(6, 17);
			WritableCell cell18 = sheet.getWritableCell(6, 18);
			WritableCell cell19 = sheet.getWritableCell(6, 19);
			WritableCell cell20 = sheet.getWritableCell(6, 20);
			WritableCell cell21 = sheet.getWritableCell(6, 21);
			WritableCell cell22 = sheet.getWritableCell(6, 22);

			// A label cell keeps its formatting and only its text changes. Any other cell type is
			// replaced by a new plain Label at the same position, so every value is written as
			// text.
			if(cell1.getType() == CellType.LABEL){
				Label label=(Label) cell1;
				label.setString(allnum);
			}else{
				Label label1 = new Label(6, 1,allnum);
				sheet.addCell(label1);
			}

			if(cell2.getType() == CellType.LABEL){
				Label label=(Label) cell2;
				label.setString(alljing);
			}else{
				Label label1 = new Label(6, 2,alljing);
				sheet.addCell(label1);
			}

			if(cell3.getType() == CellType.LABEL){
				Label label=(Label) cell3;
				label.setString(allxian);
			}else{
				Label label1 = new Label(6, 3,allxian);
				sheet.addCell(label1);
			}


			if(cell4.getType() == CellType.LABEL){
				Label label=(Label) cell4;
				label.setString(countynum);
			}else{
				Label label1 = new Label(6, 4,countynum);
				sheet.addCell(label1);
			}


			if(cell5.getType() == CellType.LABEL){
				Label label=(Label) cell5;
				label.setString(countyjing);
			}else{
				Label label1 = new Label(7, 5,countyjing);
				sheet.addCell(label1);
			}

			if(cell6.getType() == CellType.LABEL){
				Label label=(Label) cell6;
				label.setString(countyxian);
			}else{
				Label label1 = new Label(6, 6,countyxian);
				sheet.addCell(label1);
			}

			if(cell7.getType() == CellType.LABEL){
				Label label=(Label) cell7;
				label.setString(localnum);
			}else{
				Label label1 = new Label(6, 7,localnum);
				sheet.addCell(label1);
			}


			if(cell8.getType() == CellType.LABEL){
				Label label=(Label) cell8;
				label.setString(localjing);
			}else{
				Label label1 = new Label(6, 8,localjing);
				sheet.addCell(label1);
			}


			if(cell9.getType() == CellType.LABEL){
				Label label=(Label) cell9;
				label.setString(localxian);
			}else{
				Label label1 = new Label(6, 9,localxian);
				sheet.addCell(label1);
			}

			if(cell10.getType() == CellType.LABEL){
				Label label=(Label) cell10;
				label.setString(othernum);
			}else{
				Label label1 = new Label(6, 10,othernum);
				sheet.addCell(label1);
			}


			if(cell11.getType() == CellType.LABEL){
				Label label=(Label) cell11;
				label.setString(otherjing);
			}else{
				Label label1 = new Label(6, 11,otherjing);
				sheet.addCell(label1);
			}


			if(cell12.getType() == CellType.LABEL){
				Label label=(Label) cell12;
				label.setString(otherxian);
			}else{
				Label label1 = new Label(6, 12,otherxian);
				sheet.addCell(label1);
			}



			if(cell13.getType() == CellType.LABEL){
				Label label=(Label) cell13;
				label.setString(isappnum);
			}else{
				Label label1 = new Label(6, 13,isappnum);
				sheet.addCell(label1);
			}


			if(cell14.getType() == CellType.LABEL){
				Label label=(Label) cell14;
				label.setString(isappjing);
			}else{
				Label label1 = new Label(6, 14,isappjing);
				sheet.addCell(label1);
			}


			if(cell15.getType() == CellType.LABEL){
				Label label=(Label) cell15;
				label.setString(isappxian);
			}else{
				Label label1 = new Label(6, 15,isappxian);
				sheet.addCell(label1);
			}



			if(cell16.getType() == CellType.LABEL){
				Label label=(Label) cell16;
				label.setString(noappnum);
			}else{
				Label label1 = new Label(6, 16,noappnum);
				sheet.addCell(label1);
			}


			if(cell17.getType() == CellType.LABEL){
				Label label=(Label) cell17;
				label.setString(noappjing);
			}else{
				Label label1 = new Label(6, 17,noappjing);
				sheet.addCell(label1);
			}


			if(cell18.getType() == CellType.LABEL){
				Label label=(Label) cell18;
				label.setString(noappxian);
			}else{
				Label label1 = new Label(6, 18,noappxian);
				sheet.addCell(label1);
			}



			if(cell19.getType() == CellType.LABEL){
				Label label=(Label) cell19;
				label.setString(jingmin);
			}else{
				Label label1 = new Label(6, 19,jingmin);
				sheet.addCell(label1);
			}

			if(cell20.getType() == CellType.LABEL){
				Label label=(Label) cell20;
				label.setString(jingmax);
			}else{
				Label label1 = new Label(6, 20,jingmax);
				sheet.addCell(label1);
			}

			if(cell21.getType() == CellType.LABEL){
				Label label=(Label) cell21;
				label.setString(xianmin);
			}else{
				Label label1 = new Label(6, 21,xianmin);
				sheet.addCell(label1);
			}

			if(cell22.getType() == CellType.LABEL){
				Label label=(Label) cell22;
				label.setString(xianmax);
			}else{
				Label label1 = new Label(6, 22,xianmax);
				sheet.addCell(label1);
			}
			
			

			workbookCopy.write();

			// Each book is closed and its reference set to null, so the finally call receives only
			// books left open when an exception cut the work short.
			workbookCopy.close();
			workbookCopy = null;
			workbook.close();
			workbook = null;
			Toast.makeText(context, "导出成功，存于inspection文件夹下！", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Failures are only printed. The success toast above is the only message the user
			// sees.
			e.printStackTrace();
		} finally {
			ExcelUtil.closeBooks(workbook, workbookCopy);
		}
	}

	/**
	 * Copies a raw resource to the inspection folder on external storage, creating that folder if
	 * it is missing; mkdir creates only that last folder. FileOutputStream writes the file from
	 * the start, so each export refreshes the template. Errors are printed and swallowed.
	 */
	private void SaveFile(String SaveAs, Context context, int id) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {

			File path = new File(Environment.getExternalStorageDirectory() + "/inspection/");
			if (!path.exists()) {
				path.mkdir();
			}
			File DestinationFile = new File(path, SaveAs);
			if (!DestinationFile.exists()) {
				DestinationFile.createNewFile();
			}

			inputStream = context.getResources().openRawResource(id);

			outputStream = new FileOutputStream(DestinationFile);

			// Copies in 1024-byte chunks until read returns -1, writing only the count actually
			// read each time.
			byte[] buffer = new byte[1024];

			int count;

			while ((count = inputStream.read(buffer)) != -1) {

				outputStream.write(buffer, 0, count);
			}
			// Closed here on success and also passed to ExcelUtil.closeStreams in the finally
			// block.
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ExcelUtil.closeStreams(inputStream, outputStream);
		}
	}

	public void goBack(){
		// Result code 2 with an empty intent is set only from message 3, after a successful
		// submit.
		setResult(2, new Intent());
		finish();
	}
	
	public void history_back(View v) {
		// Finishes without setting a result, so the caller receives RESULT_CANCELED.
		this.finish();
	}

}
