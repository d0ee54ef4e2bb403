package com.solvino.rebuildthird.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.activity.CheckPhoneActivity;
import com.solvino.application.MyApplicantion;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.rebuild.activity.OrderReleaseActivity;
import com.solvino.rebuild.bean.ret.Result;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.fragment.order.MessageFragment;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.fragment.HomeFragment;
import com.solvino.rebuildthird.fragment.MineFragment;
import com.solvino.rebuildthird.fragment.ReleaseFragment;
import com.solvino.rebuildthird.fragment.YellowPageFragment;
import com.solvino.util.GetServeInfo;
import com.solvino.util.LocalUtil;
import com.solvino.util.VersionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	private String version;
	private String appUrl;
	private String content;
	private String appSize;
	public static MainActivity mainActivity;
	private SharedPreferences  sp_user;
	private String userlevel;
	// 首页
	private HomeFragment homeFragment;
	// 我的
	private MineFragment mineFragment;
	// 消息
	private MessageFragment messageFragment;
	// 发布
	private ReleaseFragment releaseFragment;
	// 黄页
	private YellowPageFragment yellowPageFragment;
	private Fragment mCurrentFragment;
	private FragmentTransaction mTransaction;
	//首页
	private LinearLayout llhome;
	private LinearLayout llYellowPage;
	private LinearLayout llRelease;
	private LinearLayout llMessage;
	private LinearLayout llMine;
	private TextView tvHome;
	private TextView tvYellowPage;
	private TextView tvRelease;
	private TextView tvMessage;
	private TextView tvMine;
	private ImageView ivHome;
	private ImageView ivYellowPage;
	private ImageView ivRelease;
	private ImageView ivMessage;
	private ImageView ivMine;
	private String isbig;
	private View vDialog;
	public static String cityids;// 城市id
    private String[] namestr;     //城市名称
    private String[] idstr; //城市Id
    private int selectid = 0;
    private JSONArray areaArray;
    private JSONObject areaObj;
    private ArrayList<Map<String, String>> cityList;
    private HashMap<String, String> cityMap;
	private ArrayList<Map<String, Object>> data4;
	private ImageView iv_msg;
	private CustomPopWindow customPopWindow;
	private String json;
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 2:
				getVersionInfo();
				break;
			case 3:
				setNotice();
				break;
			case 4:
				VersionUtil versionUtil = new VersionUtil(context);
//				version 版本
//				appSize APK文件的大小
//				content 更新的内容
//				appUrl  APK文件路径
				versionUtil.showVersionDialog(version, appSize, content, appUrl);
				break;

			}
			return false;
		}
	});

	@Override
	protected int getLayout() {
		return R.layout.activity_main_thrid;
	}
	
	private void setNotice() {
		boolean allRead = true;
		for (int i = 0; i < data4.size(); i++) {
			if (data4.get(i).get("isyd").equals("0")) {
				allRead = false;
				break;
			}
		}
		if(allRead){
			iv_msg.setVisibility(View.GONE);
		}else{
			iv_msg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initView() {
		EventBus.getDefault().register(this);
		
		StatusBarCompat.setStatusBarColor(MainActivity.this,getResources().getColor(R.color.color_green1),0);
		sp_user = getSharedPreferences("user", MODE_PRIVATE);
		isbig = sp_user.getString("isbig", "0");
		mainActivity=this;
		//检查版本更新
		if (getSharedPreferences("version", MODE_PRIVATE).getBoolean("isAutoCheckVersion", true)) {
			checkVersion();
		}

        //初始化界面
		findViews();

		getCityData();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			DBManager.getMessageForNot(sp_user.getString("sessionid", ""), new retrofit2.Callback<Result>() {
				
				@Override
				public void onResponse(Call<Result> call, Response<Result> response) {
					if (response.body() != null) {
						String  number = response.body().getNumber();
						if (number != null ) {
							if ("0".equals(number)) {
								iv_msg.setVisibility(View.GONE);
							} else {
								iv_msg.setVisibility(View.VISIBLE);
							}
						} else {
							iv_msg.setVisibility(View.GONE);
						}
					} else {
						iv_msg.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onFailure(Call<Result> call, Throwable e) {
					iv_msg.setVisibility(View.GONE);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void getCityData() {
        cityids = sp_user.getString("cityid", "");
		userlevel = sp_user.getString("userlevel", "");
		try {
			json = ConvertUtils.toString(getAssets().open("cities.txt"));
			areaArray = JSON.parseArray(json);
            cityList = new ArrayList<>();
            cityMap = new HashMap<String, String>();
			//根据帐号判断权限
			if(userlevel.equals("2")||userlevel.equals("1")){
				cityMap.put("name", "江苏省");
				cityMap.put("id", "all");
				cityList.add(cityMap);
				for (int i = 0; i < areaArray.size(); i++) {
					cityMap = new HashMap<String, String>();
					areaObj = areaArray.getJSONObject(i);
					cityMap.put("name", areaObj.getString("areaName"));
					cityMap.put("id", areaObj.getString("areaId"));
					cityList.add(cityMap);
				}
				int size = cityList.size();
				namestr = new String[size];
				idstr = new String[size];
				for (int i = 0; i < size; i++) {
					namestr[i] = cityList.get(i).get("name");
					idstr[i] = cityList.get(i).get("id");
				}
			}else{
				for (int i = 0; i < areaArray.size(); i++) {
					cityMap = new HashMap<String, String>();
					areaObj = areaArray.getJSONObject(i);
					cityMap.put("name", areaObj.getString("areaName"));
					cityMap.put("id", areaObj.getString("areaId"));
					cityList.add(cityMap);
				}
				int size = cityList.size();
				namestr = new String[size];
				idstr = new String[size];
				for (int i = 0; i < size; i++) {
					namestr[i] = cityList.get(i).get("name");
					idstr[i] = cityList.get(i).get("id");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		final MyApplicantion myApplicantion = (MyApplicantion) getApplication();
		String cn = "";
		for (int i = 0; i < idstr.length; i++) {
			if (idstr[i].equals(cityids)) {
				cn = namestr[i];
				break;
			}
		}
		if (cn.isEmpty()) {
			cn = "南京市";
		}

		for (int i = 0; i < namestr.length; i++) {
			if (namestr[i].equals(myApplicantion.getCityName2())) {
				myApplicantion.setCityId(idstr[i]);
				myApplicantion.setCityName(namestr[i]);
				myApplicantion.setCityName2(namestr[i]);
				break;
			}
		}

		Log.e("-->", cn + "---" + myApplicantion.getCityName2());

		if (cn.equals(myApplicantion.getCityName2())) {
			for (int i = 0; i < namestr.length; i++) {
				if (namestr[i].equals(cn)) {
					myApplicantion.setCityId(idstr[i]);
					myApplicantion.setCityName(namestr[i]);
					myApplicantion.setCityName2(namestr[i]);
					break;
				}
			}
            //添加首个fragment和设置首页tab
			setManager();
			setTabSelected(1);
		} else {
			final String finalCN = cn;
			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("系统定位到您当前不在" + cn + "，是否切换到当前城市")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = 0; i < namestr.length; i++) {
										if (namestr[i].equals(myApplicantion
												.getCityName())) {
											myApplicantion.setCityId(idstr[i]);
											myApplicantion
													.setCityName(namestr[i]);
											myApplicantion
													.setCityName2(namestr[i]);
											cityids = idstr[i];
											break;
										}
									}
                                    //添加首个fragment和设置首页tab
									setManager();
									setTabSelected(1);
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = 0; i < namestr.length; i++) {
										if (namestr[i].equals(finalCN)) {
											myApplicantion.setCityId(idstr[i]);
											myApplicantion
													.setCityName(namestr[i]);
											myApplicantion
													.setCityName2(namestr[i]);
											break;
										}
									}
                                    //添加首个fragment和设置首页tab
									setManager();
									setTabSelected(1);
								}
							}).setCancelable(false).show();
		}
	}

	@Override
	public void setEvent() {
		llhome.setOnClickListener(this);
		llYellowPage.setOnClickListener(this);
		llRelease.setOnClickListener(this);
		llMessage.setOnClickListener(this);
		llMine.setOnClickListener(this);
	}
	
	/**
	 * 初始化View
	 */
	private void findViews() {
		llhome = findViewById(R.id.ll_home);
		llYellowPage = findViewById(R.id.ll_yellow_page);
		llRelease = findViewById(R.id.ll_release);
		llMessage = findViewById(R.id.ll_message);
		llMine = findViewById(R.id.ll_mine);
		tvHome = findViewById(R.id.tv_home);
		tvYellowPage = findViewById(R.id.tv_yellow_page);
		tvRelease = findViewById(R.id.tv_release);
		tvMessage = findViewById(R.id.tv_message);
		tvMine = findViewById(R.id.tv_mine);
		ivHome = findViewById(R.id.iv_home);
		ivYellowPage = findViewById(R.id.iv_yellow_page);
		ivRelease = findViewById(R.id.iv_release);
		ivMessage = findViewById(R.id.iv_message);
		ivMine = findViewById(R.id.iv_mine);
		vDialog = findViewById(R.id.v_dialog);
		iv_msg =  findViewById(R.id.iv_msg);
	}

	/**
	 * 添加首页fragment
	 */
	private void setManager() {
		mTransaction = getSupportFragmentManager().beginTransaction();
		// 创建首页
		homeFragment = new HomeFragment();
		mTransaction.add(R.id.frame_content, homeFragment).commit();
		mCurrentFragment = homeFragment;
	}

	/**
	 * 更新tab
	 */
	private void setTabSelected(int index) {
		setDefaultTab();
		switch (index) {
		case 1:// 首页
			//切换tab
			tvHome.setTextColor(getResources().getColor(R.color.color_green1));
			ivHome.setImageResource(R.mipmap.select_home_icon);
			break;
		case 2:// 黄页
			//切换tab
			tvYellowPage.setTextColor(getResources().getColor(
					R.color.color_green1));
			ivYellowPage.setImageResource(R.mipmap.select_company_icon);
			break;
		case 3:// 发布信息
			tvRelease.setTextColor(getResources().getColor(R.color.color_green1));
			ivRelease.setImageResource(R.mipmap.publish_icon);
			break;
		case 4:// 消息
			//切换tab
			tvMessage.setTextColor(getResources().getColor(R.color.color_green1));
			ivMessage.setImageResource(R.mipmap.select_message_icon);
			break;
		case 5:// 我的
			//切换tab
			tvMine.setTextColor(getResources().getColor(R.color.color_green1));
			ivMine.setImageResource(R.mipmap.select_mysl_icon);
			break;
		}
	}

	/**
	 * 默认设置
	 */
	private void setDefaultTab() {
		tvHome.setTextColor(getResources().getColor(R.color.gray_text));
		tvYellowPage.setTextColor(getResources().getColor(R.color.gray_text));
		tvRelease.setTextColor(getResources().getColor(R.color.gray_text));
		tvMessage.setTextColor(getResources().getColor(R.color.gray_text));
		tvMine.setTextColor(getResources().getColor(R.color.gray_text));
		ivHome.setImageResource(R.mipmap.unselect_home_icon);
		ivYellowPage.setImageResource(R.mipmap.unselect_company_icon);
		ivRelease.setImageResource(R.mipmap.publish_icon);
		ivMessage.setImageResource(R.mipmap.unselect_message_icon);
		ivMine.setImageResource(R.mipmap.unselect_mysl_icon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home:
			if (null == homeFragment) {
				homeFragment = new HomeFragment();
			}
			switchFragment(homeFragment);
			setTabSelected(1);
			break;
		case R.id.ll_yellow_page:
			if (null == yellowPageFragment) {
				yellowPageFragment = new YellowPageFragment();
			}
			switchFragment(yellowPageFragment);
			setTabSelected(2);
			break;
		case R.id.ll_release:
			if (getResources().getString(R.string.visitor_level) // 游客
					.equals(userlevel)) {
				showLoginDialog();
			} else {
				showRelease();
			}
			break;
		case R.id.ll_message:
			if (null == messageFragment) {
				messageFragment = new MessageFragment();
			}
			switchFragment(messageFragment);
			setTabSelected(4);

			break;
		case R.id.ll_mine:
			if (null == mineFragment) {
				mineFragment = new MineFragment();
			}
			switchFragment(mineFragment);
			setTabSelected(5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查是否有新版本
	 */
	protected void checkVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("apptype", "2"));
				GetServeInfo getServeInfo = new GetServeInfo(context);
				String result = getServeInfo.getDataFromServerNoLogin("/grainplat/sysMessage_findLastAppversion", params);
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					String serverVersion = jsonObject.getString("version");
					String localVersion = LocalUtil.getLocalVersion(context);
					if (LocalUtil.convertIntVersion(serverVersion) > LocalUtil.convertIntVersion(localVersion)) {
						version = serverVersion;
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(5);
					}
				} catch (JSONException e) {
				}
			}
		}).start();
	}

	/**
	 * 获得版本相关信息
	 */
	protected void getVersionInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetServeInfo getServeInfo2 = new GetServeInfo(context);
				String result2 = getServeInfo2.getDataFromServer("/grainplat/sysMessage_findPageAppversion", null);
				// A failed request ("timeout" or "noMore") is no JSON; no dialog is requested then.
				if (result2.equals("timeout") || result2.equals("noMore")) {
					return;
				}
				Gson gson1 = new Gson();
				JsonBean jsonBean = gson1.fromJson(result2, JsonBean.class);
				List<Rows> rows = jsonBean.getRows();
				for (Rows r : rows) {
					if (r.getApptype().equals("2") && r.getVersion().equals(version)) {
						content = r.getVersioninfo();
						if (content != null) {
							content = content.replace("\\n", "\n");
						}
						appSize = r.getAppsize();
						appUrl = r.getUrl();
						break;
					}
				}
				handler.sendEmptyMessage(4);
			}
		}).start();
	}

	/**
	 * 显示登录弹出框
	 */
	public void showLoginDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_generate_consign, null);
		final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context).setView(view).setCancelable(false).show();
		TextView tvContent = view.findViewById(R.id.tv_content);
		TextView tvOk = view.findViewById(R.id.tv_ok);
		TextView tvCancel = view.findViewById(R.id.tv_cancel);
		tvContent.setText("您目前的身份是游客，无法继续本操作，注册后可以正常使用");
		tvOk.setText("去注册");
		tvCancel.setText("以后再说");
		//跳转到注册验证手机号界面
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(context,CheckPhoneActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

    /**
     * 显示发布弹出框
     */
    @TargetApi(19)
    private void showRelease() {
        if (customPopWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_release, null);
            customPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                    .setBgDarkAlpha(0.7f) // 控制亮度
                    .setFocusable(true)
                    .setOutsideTouchable(false)
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    })
                    .setAnimationStyle(R.style.pop_anim_style)
                    .create();
			LinearLayout llSell = contentView.findViewById(R.id.ll_sell);
			LinearLayout llOrder = contentView.findViewById(R.id.ll_order);
			LinearLayout llHgRelease = contentView.findViewById(R.id.ll_hg_release);
			llSell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainActivity.this, SellActivity.class);
					intent.putExtra("pIndex", 3);
					startActivity(intent);
					customPopWindow.dissmiss();
				}
			});

			llOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainActivity.this, OrderReleaseActivity.class);
					startActivity(intent);
					customPopWindow.dissmiss();
				}
			});

			llHgRelease.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainActivity.this, HongganServiceActivity.class);
					intent.putExtra("pIndex",1);
					startActivity(intent);
					customPopWindow.dissmiss();
				}
			});
        }
        customPopWindow.showAtLocation(vDialog, Gravity.BOTTOM, 0, 0);
    }

	/**
	 * 切换Fragment
	 */
	private void switchFragment(Fragment to) {
		if (mCurrentFragment != to) {
			mTransaction = getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) {
				mTransaction.hide(mCurrentFragment)
						.add(R.id.frame_content, to).commit();
			} else {
				mTransaction.hide(mCurrentFragment).show(to).commit();
			}
			mCurrentFragment = to;
		}
	}

	private void selectCity(View v) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("请选择城市")
				.setIcon(R.mipmap.ic_dialog_info)
				.setCancelable(false)
				.setSingleChoiceItems(namestr, selectid,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectid = which;
								SharedPreferences.Editor edit = sp_user.edit();
								edit.putString("cityid", idstr[selectid]);
								edit.commit();
								cityids = idstr[selectid];
								MyApplicantion myApp = (MyApplicantion) getApplication();
								myApp.setCityName(namestr[selectid]);
								myApp.setCityId(cityids);
								myApp.setSet(1);
								Log.d("TAG", cityids);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
		// 覆盖取消按钮：未选择城市时不关闭对话框
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cityids == null || cityids.equals("")
								|| cityids.equals("null")) {
							Toast.makeText(MainActivity.this, "请选择城市！",
									Toast.LENGTH_SHORT).show();
						} else {
							dialog.dismiss();
						}
					}
				});
	}

	private String getCityString(String id) {
		String cityString = "";
		for (int i = 0; i < areaArray.size(); i++) {
			areaObj = areaArray.getJSONObject(i);
			if (id.equals(areaObj.get("areaId").toString())) {
				cityString = areaObj.get("areaName").toString();
			}
		}
		return cityString;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(MessageEvent event) {
		//跳转到消息界面
		if (event.getCode()==3){
			if (null == messageFragment) {
				messageFragment = new MessageFragment();
			}
			switchFragment(messageFragment);
			setTabSelected(4);

		}


	}
	
}
