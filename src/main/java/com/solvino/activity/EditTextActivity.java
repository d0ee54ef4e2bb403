/*
 * Screen that edits one field, chosen by the integer "flag" extra: 1 picks a storage-capacity
 * state from a fixed list through a single-choice dialog, 2 edits a phone number, and 3 edits free
 * text for a price. The save button checks the input and calls submitToServer, which posts the
 * value with the stored user id on a background thread. That worker reaches the UI only through
 * handler messages: 1 shows and 0 hides the progress dialog, 2 means the server echoed the new
 * value back, and 101 means failure. On success, saveSuccess hands the value back through
 * setResult, using flag as the result code, and closes the screen.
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
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.GetServeInfo;
import com.solvino.util.MeasureUtil;
import com.solvino.util.RegularUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * 点击更改某条信息出现的界面
 * 
 *
 */
@SuppressWarnings("deprecation")	
public class EditTextActivity extends Activity{

	private EditText et_content;
	private Button b_save;
	private TextView tv_title, tv_content;// 设置界面上方标题
	private String title, content;
	/**
	 * 1 = capacity state, 2 = contact number, 3 = price text; any other value matches no branch,
	 * so the save button does nothing.
	 */
	private int flag;//标记要更改的是哪一种信息

	private ProgressDialog progress;
	private Context context = this;
	private String TAG = "EditTextActivity";
	private SharedPreferences sp_user;

	/**
	 * The label text itself is what gets sent to the server, and its index here is what selectid
	 * holds.
	 */
	private String[] capacityStr = { "仓容充足", "仓容紧张", "无空仓暂停收购" };// 仓容状态
	/**
	 * Preselected row of the capacity dialog, set in initSetting by matching the incoming content
	 * against capacityStr.
	 */
	private int selectid = 0;// 仓容选择标记

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittext);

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
		tv_content = (TextView) findViewById(R.id.tv_content);
		b_save = (Button) findViewById(R.id.b_save);

		// 从前一个页面那里得到的
		title = getIntent().getStringExtra("title");
		// Defaults to 0 when the extra is absent.
		flag = getIntent().getIntExtra("flag", 0);
		content = getIntent().getStringExtra("content");
	}

	private void initSetting() {
		tv_title.setText(title);
		if (flag == 1) {// 仓容状态
			tv_content.setVisibility(View.VISIBLE);
			et_content.setVisibility(View.GONE);
			tv_content.setText(content);
			// Keeps the last matching index; if content matches no label, selectid stays 0, and
			// content must be non-null here when flag is 1.
			for (int i = 0; i < capacityStr.length; i++) {
				if (content.equals(capacityStr[i])) {
					selectid = i;
				}
			}
		} else if (flag == 2) {// 联系方式
			et_content.setText(content);
			et_content.setInputType(InputType.TYPE_CLASS_PHONE);//设置输入类型
		} else if (flag == 3) {// 质优价格
			et_content.setText(content);
			// 设置输入框的高度
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et_content
					.getLayoutParams();
			// Converts 120 dp to pixels so the price field shows several lines, with text anchored
			// to the top.
			params.height = MeasureUtil.dip2px(context, 120);
			et_content.setLayoutParams(params);
			et_content.setGravity(Gravity.TOP);
		}

	}

	private void initListener() {
		tv_content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectCapacity(null);
			}
		});
		b_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flag == 1) {
					submitToServer(tv_content.getText().toString());
				} else if (flag == 2) {
					// Blank input sends an empty string, clearing the field on the server, and
					// skips phone validation.
					if (et_content.getText().toString().trim().equals("")) {
						submitToServer("");//输入为空
					} else {
						// Accepted if either the mobile or the landline pattern matches; otherwise
						// a toast is shown and nothing is sent.
						if (RegularUtil.matchMobilePhone(et_content.getText().toString()) || RegularUtil.matchTelephone(et_content.getText().toString())) {
							submitToServer(et_content.getText().toString());
						} else {
							Toast.makeText(context, "请输入正确的联系方式！", Toast.LENGTH_SHORT).show();
						}
					}
				} else if (flag == 3) {
					if (et_content.getText().toString().trim().equals("")) {
						submitToServer("");
					} else {
						submitToServer(et_content.getText().toString());
					}
				}
			}
		});
	}

	/**
	 * 选择仓容状态，弹出对话框
	 * 
	 * @param view
	 */
	private void selectCapacity(View view) {
		// Not cancelable, so only picking a row or pressing cancel closes it; picking updates
		// selectid and the label but does not save.
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("请选择仓容状态").setIcon(R.mipmap.ic_dialog_info)
				.setCancelable(false)
				.setSingleChoiceItems(capacityStr, selectid, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectid = which;
								tv_content.setText(capacityStr[selectid]);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", null).show();

		// getButton only returns the button after show(), which is why the chained show() comes
		// first.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 更改信息，并保存到服务器
	 * 
	 * @param content
	 */
	private void submitToServer(final String content) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Progress is shown through the handler because the dialog must be touched on the
				// main thread.
				handler.sendEmptyMessage(1);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// User id from the "user" preferences under key "id", or an empty string if none
				// is stored.
				params.add(new BasicNameValuePair("id", sp_user.getString("id", "")));
				if(flag == 1) {//仓容状态
					params.add(new BasicNameValuePair("condition", content));
				} else if (flag == 2) {//联系方式
					params.add(new BasicNameValuePair("lxdh", content));
				} else if (flag == 3) {//质优价格
					params.add(new BasicNameValuePair("zyprice", content));
				}
				
				String result = new GetServeInfo(context).getDataFromServer("/grainplat/grainquotedprice_addUpdateEffective", params);
				// Progress is hidden before the result is inspected, so every outcome closes it.
				handler.sendEmptyMessage(0);
				
				// These two strings from GetServeInfo are treated as failure markers.
				if(result.equals("timeout") || result.equals("noMore")) {
					Log.d(TAG, "result:" + result);
					handler.sendEmptyMessage(101);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						if (flag == 1) {//仓容状态
							// Success is declared only when the server echoes back exactly the
							// value that was sent.
							if (object.getString("condition").equals(content)) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(101);
							}
						} else if (flag == 2) {//联系方式
							// Compares against the edit box read again on this worker thread,
							// trimmed; a blank entry sent as "" passes when the server echoes an
							// empty or all-space value.
							if (object.getString("lxdh").trim().equals(et_content.getText().toString().trim())) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(101);
							}
						} else if (flag == 3) {
							if (object.getString("zyprice").trim().equals(et_content.getText().toString().trim())) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(101);
							}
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
	 * 更改成功提示
	 */
	private void saveSuccess() {
		Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		// For flags 2 and 3, an emptied field is reported to the caller as the placeholder "未填写"
		// rather than an empty string.
		if (flag == 1) {
			intent.putExtra("content", tv_content.getText().toString().trim());
		} else {
			if (et_content.getText().toString().trim().equals("")) {
				intent.putExtra("content", "未填写");
			} else {
				intent.putExtra("content", et_content.getText().toString().trim());
			}
		}
		// Using flag as the result code lets the caller tell which field changed.
		setResult(flag, intent);
		finish();
	}

	/**
	 * 更改升级处理
	 */
	Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so these cases run on the
		// UI thread.
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0://不显示进度
				progress.dismiss();
				break;
			case 1://显示进度
				progress.show();
				break;
			case 2://成功的处理
				saveSuccess();
				break;
			case 101://失败的处理
				// Dismissing again here is harmless, since case 0 is always sent just before 101.
				progress.dismiss();
				Toast.makeText(context, "数据保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 返回
	 * @param view
	 */
	public void history_back(View view) {
		// Public with a View parameter, the signature a layout onClick attribute needs.
		this.finish();
	}

}
