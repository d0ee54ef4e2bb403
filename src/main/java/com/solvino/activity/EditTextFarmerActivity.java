/*
 * Screen that edits one farmer profile field, chosen by flag: 1 password, 2 real name, 3 land
 * area, 4 address, 5 province/city/county region picked through AddressPickTask. Save rejects
 * blank input with a per-field toast and refuses passwords shorter than six characters. It then
 * calls submitToServer, which posts to user_updateSL on a background thread using the "userid"
 * preference. Handler messages 0/1 hide and show progress, 2 means success, and 101 means failure.
 * For flag 5 the picked region ids and names live in fields; they are sent to the server and
 * returned in the result intent.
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
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.AddressPickTask;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.MeasureUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * 点击更改农户某条信息出现的界面
 * 
 *
 */
public class EditTextFarmerActivity extends Activity{

	private EditText et_content;
	private Button b_save;
	private TextView tv_title;
	private String title, content;
	/**
	 * Selects the edited field and the request key; it is also used as the result code.
	 */
	private int flag;

	private ProgressDialog progress;
	private Context context = this;
	private String TAG = "EditTextFarmerActivity";
	private SharedPreferences sp_user;

	/**
	 * Region names and ids, first filled from the intent for flag 5 and then replaced by
	 * onAddressPicked; they seed the picker and are returned on success.
	 */
	private String mProvinceName, mCityName, mCountyName;
	private String mProvinceId, mCityId, mCountyId;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittext_farmer);

		init();
		initSetting();

		initListener();

		ExitApplication.getInstance().addActivity(this);
		
		//更改状态栏颜色
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}



	private void init() {
		progress = new ProgressDialog.Builder(context).create();

		sp_user = getSharedPreferences("user", MODE_PRIVATE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		et_content = (EditText) findViewById(R.id.et_content);
		b_save = (Button) findViewById(R.id.b_save);

		title = getIntent().getStringExtra("title");
		flag = getIntent().getIntExtra("flag", 0);
		content = getIntent().getStringExtra("content");
	}

	private void initSetting() {
		tv_title.setText(title);
		et_content.setText(content);
		if (flag == 1) {
			et_content.setHint("密码由数字和字母组成");
			// Only characters listed in the digits_password string resource can be typed.
			et_content.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.digits_password)));
		} else if (flag == 3) {
			// Digits and a dot only, so the land area may be decimal.
			et_content.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		} else if (flag == 4) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_content
					.getLayoutParams();
			// Converts 60 dp to pixels for a taller address box with text anchored to the top.
			params.height = MeasureUtil.dip2px(context, 60);
			et_content.setLayoutParams(params);
			et_content.setGravity(Gravity.TOP);
		} else if (flag == 5) {
			try {
				mProvinceId = getIntent().getStringExtra("provinceid");
				mCityId = getIntent().getStringExtra("cityid");
				mCountyId = getIntent().getStringExtra("countyid");
				mProvinceName = getIntent().getStringExtra("provincename");
				mCityName = getIntent().getStringExtra("cityname");
				mCountyName = getIntent().getStringExtra("countyname");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Not focusable, so no keyboard opens; tapping opens the picker, and the text is set
			// only from the picked region.
			et_content.setFocusable(false);
			et_content.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onAddressPicker(v);
				}
			});
		}
	}

	private void initListener() {
		b_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For flag 5 a blank field shows no toast and sends nothing.
				if (et_content.getText().toString().trim().equals("")) {
					if (flag == 1) {
						Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
					} else if (flag == 2) {
						Toast.makeText(context, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
					} else if (flag == 3) {
						Toast.makeText(context, "良田面积不能为空", Toast.LENGTH_SHORT).show();
					} else if (flag == 4) {
						Toast.makeText(context, "居住地址不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (flag == 1) {
						// The length is taken before trimming, while the trimmed value is what
						// gets sent.
						if (et_content.getText().length() < 6) {
							Toast.makeText(context, "密码长度不少于六位", Toast.LENGTH_SHORT).show();
							return;
						}
						submitToServer(et_content.getText().toString().trim());
					} else {
						submitToServer(et_content.getText().toString().trim());
					}
				}
			}
		});
	}


	/**
	 * 更改信息，并保存到服务器
	 * 
	 * @param content
	 */
	protected void submitToServer(final String content) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(1);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// User id is read from key "userid" in the "user" preferences, or an empty string
				// if none is stored.
				params.add(new BasicNameValuePair("id", sp_user.getString("userid", "")));
				if(flag == 1) {
					params.add(new BasicNameValuePair("password", content));
				} else if (flag == 2) {
					params.add(new BasicNameValuePair("realname", content));
				} else if (flag == 3) {
					params.add(new BasicNameValuePair("grainarea", content));
				} else if (flag == 4) {
					params.add(new BasicNameValuePair("address", content));
				} else if (flag == 5) {
					// For the region only the three ids are sent; the displayed text is not.
					params.add(new BasicNameValuePair("provinceid", mProvinceId));
					params.add(new BasicNameValuePair("cityid", mCityId));
					params.add(new BasicNameValuePair("countyid", mCountyId));
				}
				
				String result = new GetServeInfo(context).getDataFromServer("/grainplat/user_updateSL", params);
				// Progress is hidden before the result is inspected, so every outcome closes it.
				handler.sendEmptyMessage(0);
				
				if(result.equals("timeout") || result.equals("noMore")) {
					Log.d(TAG, "result:" + result);
					handler.sendEmptyMessage(101);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						if (flag == 1) {
							// The echoed value must equal the trimmed input that was sent.
							if (object.getString("password").trim().equals(content)) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(101);
							}
						} else if (flag == 2) {
							if (object.getString("realname").trim().equals(content)) {
								handler.sendEmptyMessage(2);
								
							} else {
								handler.sendEmptyMessage(101);
							}
						} else if (flag == 3) {
							// Both sides go through DataUtil.formatString with the pattern "0.##"
							// before comparing, so formatted forms are compared, not raw text.
							if (DataUtil.formatString(object.getString("grainarea").trim(), "0.##").equals(
									DataUtil.formatString(content, "0.##"))) {
								handler.sendEmptyMessage(2);
								
							} else {
								handler.sendEmptyMessage(101);
							}
						} else if (flag == 4) {
							if (object.getString("address").trim().equals(content)) {
								handler.sendEmptyMessage(2);
								
							} else {
								handler.sendEmptyMessage(101);
							}
						} else if (flag == 5) {
							// Success for the region is judged by the county id alone.
							if (object.getString("countyid").trim().equals(mCountyId)) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(101);
							}
							return;
						} else {
							handler.sendEmptyMessage(101);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					} catch (NullPointerException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
				}
			}
		}).start();
	}

	/**
	 * 更改成功处理
	 */
	protected void saveSuccess() {
		Intent intent = new Intent();
		// For flag 5 this is the concatenated province, city and county names shown in the box.
		intent.putExtra("content", et_content.getText().toString().trim());
		if (flag == 5) {
			intent.putExtra("provinceid", mProvinceId);
			intent.putExtra("cityid", mCityId);
			intent.putExtra("countyid", mCountyId);
			intent.putExtra("provincename", mProvinceName);
			intent.putExtra("cityname", mCityName);
			intent.putExtra("countyname", mCountyName);
		}
		// Using flag as the result code lets the caller tell which field changed.
		setResult(flag, intent);
		finish();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				progress.dismiss();
				break;
			case 1:
				progress.show();
				break;
			case 2:
				saveSuccess();
				break;
			// No dismiss is needed here because submitToServer always sends 0 before 101.
			case 101:
				Toast.makeText(context, "数据保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 *  返回
	 * 
	 * @param view
	 */
	public void history_back(View view) {
		this.finish();
	}

	/**
	 * 地址选择
	 * 
	 * @param v
	 */
	public void onAddressPicker(View v) {
		AddressPickTask task = new AddressPickTask(EditTextFarmerActivity.this);
		// With both hide options false, all three levels (province, city, county) are offered.
		task.setHideProvince(false);
		task.setHideCounty(false);
		task.setCallback(new AddressPickTask.Callback() {
			@Override
			public void onAddressInitFailed() {
				Log.d(TAG, "数据初始化失败");
			}

			@Override
			public void onAddressPicked(Province province, City city, County county) {
				// Picking only updates the fields and the box text; nothing is sent until save is
				// pressed.
				mProvinceName = province.getAreaName();
				mCityName = city.getAreaName();
				mCountyName = county.getAreaName();
				mProvinceId = province.getAreaId();
				mCityId = city.getAreaId();
				mCountyId = county.getAreaId();
				et_content.setText(mProvinceName + mCityName + mCountyName);
				Log.d(TAG, "省：" + mProvinceId + "市:" + mCityId + "县:" + mCountyId);
			}
		});
		// The current names are passed as the picker's starting selection; they are null when no
		// region extras were supplied.
		String[] defaultAddress = {mProvinceName, mCityName, mCountyName};
		task.execute(defaultAddress);
	}

}
