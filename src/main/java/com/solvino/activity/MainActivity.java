/*
 * Builds the home screen: a grid of feature entries, a city picker, a short news list, a notice
 * marker and a title-bar menu, all chosen by the user level and city saved in shared preferences.
 * initView runs the setup in a fixed order: judgeUserlevel opens the preference files and sets the
 * visibility fields, init fills the menu arrays, the flag array and the city arrays from an asset,
 * initSetting picks the city label, and refreshView builds the grid and asks for news. Network
 * calls run on plain background threads and report back only by posting a message code to the
 * single handler, which updates the views on the main thread. A broadcast with action
 * "com.solvino.updateUI" reloads the notices, and a one-shot location request stores the
 * coordinates into the "user" preferences.
 */
package com.solvino.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.GridAdapter;
import com.solvino.adapter.TitleAdapter;
import com.solvino.application.ExitApplication;
import com.solvino.application.MyApplicantion;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.TextViewDialog;
import com.solvino.popup.PopupInterface;
import com.solvino.popup.TitlePopup;
import com.solvino.rebuild.activity.GoToActivity;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.rebuild.activity.MineInfoActivity;
import com.solvino.rebuild.activity.MyQuestionActivity;
import com.solvino.rebuild.activity.PlantingOrdersActivity;
import com.solvino.rebuild.activity.SupplyAndDemandActivity;
import com.solvino.rebuild.base.QuestionDialogActivity;
import com.solvino.rebuild.bean.QuestionBean;
import com.solvino.rebuild.bean.ret.QuestionRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.util.GetServeInfo;
import com.solvino.util.LocalUtil;
import com.solvino.util.UserManagerUtil;
import com.solvino.util.VersionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Supplies getLayout, initView and refreshData to QuestionDialogActivity, and uses its
 * showToQuestionDialog to show a fetched questionnaire.
 */
public class MainActivity extends QuestionDialogActivity {
	private String TAG = "TAG";
	private Context context = this;
	private GridView gv_main;
	/**
	 * text and image are parallel arrays, and flag uses the same index for each entry, so the
	 * three must stay the same length and in the same order.
	 */
	private String[] text;// 菜單欄目文字
	private int[] image; // 菜單欄目圖片
	private GridAdapter adapter;
	private RelativeLayout rl_go_to,rl_message;
	private TextView tv_number,tv_title, tv_bottom, tv_city;// 主標題
	private LinearLayout ll_number,lin_city;
	private ImageView iv_setting,iv_city,iv_message;
	private SharedPreferences sp_main, sp_user;
	/**
	 * These are defaults. judgeUserlevel overwrites some of them before init reads them into flag.
	 */
	private boolean isShowMonitor = false, isShowMap = true, isShowOrder = true, isShowDaily = false;// 是否显示价格监测，是否显示库点分布，是否显示在线预约，是否显示收储日报
	private boolean isShowVisualization = false;// 是否显示可视化设备
	/**
	 * namestr and idstr are parallel arrays for the city dialog, both indexed by selectid.
	 */
	private String[] namestr, idstr;// 城市数组
	private JSONObject areaObj; // 城市节点对象
	private String json;// 从assets获取的地域json文件
	private JSONArray areaArray; // 地域信息节点组数组
	/**
	 * The default 0 picks the first entry. For user levels "1" and "2" that entry is the
	 * province-wide item with id "all".
	 */
	private int selectid = 0; // 当前选中地域下标
	/**
	 * Loaded from the "cityid2" preference, while picking a city here writes the "cityid" key.
	 */
	private String cityids;// 选择城市id
	private ListView lv_message;
	/**
	 * data2 holds the news rows shown in lv_message, and data4 holds the notice rows read by
	 * setNotice.
	 */
	private List<Map<String,Object>> data2,data4;
	private List<Map<String,Object>> data;
	private Map<String,Object> map;
	private String userlevel;//用户类型
	/**
	 * The permission set that hasBasePhoneAuth checks, all four of which must be granted for it to
	 * return true.
	 */
	private static final String[] authBaseArr ={
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION  };
	private static final int authBaseRequestCode =1;
	private MyLocationListener myLocationListener;
	private MyBroadCastReceiver receiver;//广播接收者
	/**
	 * One entry per menu item, in the same order as text. refreshView may overwrite it from the
	 * saved "flag" preference.
	 */
	private boolean[] flag;//菜单显示判断,true表示显示，false表示不显示
	private SharedPreferences sp_version;//版本更新信息
	/**
	 * checkVersion sets version, and getVersionInfo sets content, appSize and appUrl. Handler case
	 * 4 reads all four to show the update dialog.
	 */
	private String version;//服务器上的版本号
	private String content;//更新内容
	private String appSize;//app大小
	private String appUrl;// app下载路径
	private TitlePopup titlePopup;//标题栏弹窗
	private List<Map<String,Object>> data3;
	/**
	 * Sent to GoToActivity as the "number" extra.
	 */
	private String mNumber = "";
	private int issent = 1;

	@Override
	protected int getLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void initView() {
		MyApplicantion application=(MyApplicantion) getApplication();
		MyApplicantion.addActivity(this);
		// Must run first, because it opens sp_main, sp_user and sp_version and sets the visibility
		// fields that init copies into flag.
		judgeUserlevel();
		init();
		initSetting();
		initListener();
		ExitApplication.getInstance().addActivity(this);
		StatusBarCompat.translucentStatusBar(this);
		StatusBarCompat.translucentStatusBar(this, true);
		// Runs last, because it needs flag, text, image, gv_main and cityids, which the calls
		// above have filled.
		refreshView();
	}

	/**
	 * Rebuilds the grid from flag, and then reloads the news if a city id is known.
	 */
	private void refreshView(){
		if(!sp_main.getString("flag","").equals("")){
			// A saved value such as "[true, false, true]" becomes "true,false,true". After the
			// split, flag[0]=true, flag[1]=false and flag[2]=true, while later slots keep their
			// defaults.
			String flagText= sp_main.getString("flag","").replace("[","").replace("]","").replace(" ","");
			String[] flagValues=flagText.split(",");
			for (int i=0;i<flagValues.length;i++){
				// Values map to flag by position, so the saved list may hold at most flag.length
				// (12) values. parseBoolean gives false for anything other than "true", ignoring
				// case.
				flag[i]=Boolean.parseBoolean(flagValues[i]);
			}
		}
		data= new ArrayList<>();
		for (int i = 0; i < text.length; i++) {
			// Hidden entries are skipped, so a grid position no longer equals a text index. This
			// is why the click listener matches items by label and not by position.
			if(flag[i]){
				map =new HashMap<String, Object>();
				map.put("text", text[i]);
				map.put("image", image[i]);
				data.add(map);
			}

		}
		adapter = new GridAdapter(data, context);
		gv_main.setAdapter(adapter);
		gv_main.setOnItemClickListener(listener);
		// With no city id the news list is left as it is, and no request is made.
		if(cityids.equals("")||cityids==null){

		}else{
			data2= new ArrayList<Map<String,Object>>();
			// Clears the old rows right away. Handler case 1 attaches a new TitleAdapter once
			// getServerInfo has refilled data2.
			lv_message.setAdapter(null);
			getServerInfo();
		}
	}

	/**
	 * The user level decides the visibility fields. The level is compared against the
	 * visitor_level string resource, so visitors lose the daily report and the visualization
	 * flags.
	 */
	private void judgeUserlevel() {
		sp_main = getSharedPreferences("main", MODE_PRIVATE);
		sp_user = getSharedPreferences("user", MODE_PRIVATE);
		sp_version = getSharedPreferences("version", MODE_PRIVATE);
		userlevel=sp_user.getString("userlevel", "");
		cityids= sp_user.getString("cityid2","");
		Log.d(TAG + " cityid",cityids);
		if (userlevel.equals(getResources().getString(R.string.visitor_level))) {
			isShowMap = true;// 是否显示监测坐标图
			isShowDaily = false;//是否显示收储日报
			isShowVisualization = false;//是否显示收储可视化
		} else {
			isShowDaily = true;
			// Only when the launching intent carries extra "flag" equal to 2 (the default is 1) is
			// the server asked for a pending questionnaire. The first row returned, if any, is
			// shown through showToQuestionDialog.
			if(getIntent().getIntExtra("flag",1) == 2){
				DBManager.findQuestion(sp_user.getString("sessionid",""), new retrofit2.Callback<QuestionRet>() {
					@Override
					public void onResponse(Call<QuestionRet> call, retrofit2.Response<QuestionRet> response) {
						Log.e("--------->>>>", "onResponse: "+  response.body());
						if(response.body()!=null&&response.body().getRows()!=null&&response.body().getRows().size()>0){
							QuestionBean questionBean = response.body().getRows().get(0);
							if(questionBean != null){
								showToQuestionDialog(questionBean);
							}
						}

					}

					@Override
					public void onFailure(Call<QuestionRet> call, Throwable t) {
						Log.e("--------->>>>", "onResponse: "+  t.toString());
					}
				});
			}
		}
	}

	/**
	 * Binds the views, builds the menu and popup data, parses the city asset, and finally starts
	 * the location request.
	 */
	private void init() {
		myLocationListener = new  MyLocationListener();
		rl_go_to = (RelativeLayout) findViewById(R.id.rl_go_to);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		tv_city = (TextView) findViewById(R.id.tv_city);
		iv_city = (ImageView) findViewById(R.id.iv_city);
		lin_city = (LinearLayout) findViewById(R.id.lin_city);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		ll_number = (LinearLayout) findViewById(R.id.ll_number);
		tv_number = (TextView) findViewById(R.id.tv_number);
		//判断是不是显示公司入口按钮
		data4 = new ArrayList<>();
		// Visitors get no company-entry button. Every other level gets one that opens
		// GoToActivity.
		if (getResources().getString(R.string.visitor_level).equals(userlevel)) {
            rl_go_to.setVisibility(View.GONE);
        } else {
            rl_go_to.setVisibility(View.VISIBLE);
            rl_go_to.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GoToActivity.class);
					intent.putExtra("number",mNumber);
					startActivity(intent);
				}
			});
        }
		gv_main = (GridView) findViewById(R.id.gv_main);
			// Twelve labels. The click listener refers to them by index, so reordering this array
			// changes which screen each label opens.
			text = new String[] { "政策信息", "库点分布", "收储可视化", "质价标准", "价格测算", "价格监测",
					"收储日报", "在线预约", "问卷调查", "供需对接", "订单种植", "联系我们" };// 0-->菜单栏文字

			image = new int[] { R.mipmap.icon_main_4, R.mipmap.icon_main_5,
					R.mipmap.main_05, R.mipmap.icon_main_6, R.mipmap.icon_main_7,
					R.mipmap.main_02, R.mipmap.main_08, R.mipmap.icon_main_8,
					R.mipmap.icon_main_3,R.mipmap.icon_main_1, R.mipmap.icon_main_2,
					R.mipmap.icon_main_9};// 1-->菜单栏图片
		//菜单显示判断
			flag=new boolean[]{true,isShowMap,isShowVisualization,true,true,isShowMonitor,false,true,true,true,true,true};
		// Holds all 12 entries for now. refreshView replaces data with the filtered list before
		// the grid shows it.
		data= new ArrayList<Map<String,Object>>();
		for (int i = 0; i < text.length; i++) {
				Map<String, Object> map =new HashMap<String, Object>();
				map.put("text", text[i]);
				map.put("image", image[i]);
				data.add(map);
		}

		adapter = new GridAdapter(data, context);

		lv_message = (ListView) findViewById(R.id.lv_message);
		data2= new ArrayList<Map<String,Object>>();
		//标题栏弹窗
		data3=new ArrayList<Map<String, Object>> ();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("image", R.mipmap.popup1); map1.put("text", "切换用户");
		data3.add(map1);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("image", R.mipmap.popup3); map3.put("text", "版本信息");
		data3.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("image", R.mipmap.popup4); map4.put("text", "关于我们");
		data3.add(map4);
		if(userlevel.equals("6")){
			Map<String, Object> map5 = new HashMap<String, Object>();
			map5.put("image", R.mipmap.popup5); map5.put("text", "信息发布");
			data3.add(map5);
		}
		if (!userlevel.equals("8")) {
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("image", R.mipmap.popup2); map2.put("text", "菜单管理");
			data3.add(map2);
		}
		titlePopup = new TitlePopup(context, data3);
		try {
			// Reads the whole asset as one string. It is expected to be a JSON array of objects
			// with "areaName" and "areaId".
			json = ConvertUtils.toString(context.getAssets().open("cities.txt"));
			areaArray=JSON.parseArray(json);
			cityList = new ArrayList<Map<String, String>>();
			cityMap = new HashMap<String, String>();
			// Levels "2" and "1" get an extra first entry with id "all" ahead of the areas. With
			// 13 areas the arrays hold 14 entries, and index 0 is that entry.
			if (userlevel.equals("2") || userlevel.equals("1")) {
				cityMap.put("name", "江苏省");
				cityMap.put("id","all");
				cityList.add(cityMap);
				for (int i=0;i<areaArray.size();i++){
					cityMap=new HashMap<String, String>();
					areaObj=areaArray.getJSONObject(i);
					cityMap.put("name", areaObj.getString("areaName"));
					cityMap.put("id", areaObj.getString("areaId"));
	        		cityList.add(cityMap);
				}
				int count = cityList.size();
				namestr = new String[count];
				idstr = new String[count];
				for (int i = 0; i < count; i++) {
					namestr[i] = cityList.get(i).get("name");
					idstr[i] = cityList.get(i).get("id");
				}
			} else {
				for (int i=0;i<areaArray.size();i++){
					cityMap=new HashMap<String, String>();
					areaObj=areaArray.getJSONObject(i);
					cityMap.put("name", areaObj.getString("areaName"));
					cityMap.put("id", areaObj.getString("areaId"));
					cityList.add(cityMap);
				}
				int count = cityList.size();
				namestr = new String[count];
				idstr = new String[count];
				for (int i = 0; i < count; i++) {
					namestr[i] = cityList.get(i).get("name");
					idstr[i] = cityList.get(i).get("id");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getbdMessage();
	}

	/**
	 * Registers the update receiver, which onDestroy unregisters, and checks the app version
	 * unless the user turned auto-check off (the default is on). It then decides the city label.
	 */
	private void initSetting() {
		tv_bottom.setText(getResources().getString(R.string.bottom));
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter("com.solvino.updateUI");//过滤器
		registerReceiver(receiver, filter);//注册广播
		if (sp_version.getBoolean("isAutoCheckVersion", true)) {
			checkVersion();
		}
		// When a saved city id exists, only the first pass in the process (application set flag 0)
		// resolves the name from the asset and stores it on the application. Later instances reuse
		// the stored name.
		if (cityids != null && !cityids.equals("null") && !cityids.equals("")) {
			MyApplicantion application=(MyApplicantion) getApplication();
			if(application.getSet()==0){
				String id=sp_user.getString("cityid2", "");
				String cityName= getCityString(id);
				if("".equals(cityName)||cityName==null){
					// The id was not found in the asset, so a fixed default name is shown. The
					// empty name is still what gets stored on the application below.
					tv_city.setText("南京");
				}else{
					tv_city.setText(cityName);
				}
				application.setCityName(cityName);
				application.setCityId(id);
				application.setSet(1);
			}else{
				tv_city.setText(application.getCityName());
			}
		} else {
			Log.d(TAG  + " cityid","进来了");
			// Level "2" without a saved city takes idstr[selectid], which is index 0, the "all"
			// entry. Every other level must pick a city in the dialog.
			if(userlevel.equals("2")){
				tv_city.setText("南京");
				SharedPreferences.Editor editor = sp_user.edit();
				editor.putString("cityid", idstr[selectid]);
				editor.commit();
				cityids= idstr[selectid];
				MyApplicantion application=(MyApplicantion) getApplication();
				tv_city.setText("南京");
				application.setCityId(cityids);
			}else{
				selectCity((View) null);
			}
		}
	}


	/**
	 * Linear scan of areaArray. The last matching area wins, and "" is returned when no area
	 * matches.
	 */
	private String getCityId(String name){
		String id="";
		for (int i = 0; i < areaArray.size(); i++) {
			areaObj=areaArray.getJSONObject(i);
			if(name.equals(areaObj.get("areaName"))){
				id=areaObj.get("areaId").toString();
			}
		}
		return id;
	}
	/**
	 * Reverse of getCityId. areaId is compared through toString, so numeric ids in the JSON still
	 * match the stored string.
	 */
	private String getCityString(String id){
		String name="";
		for (int i = 0; i < areaArray.size(); i++) {
			areaObj=areaArray.getJSONObject(i);
			if(id.equals(areaObj.get("areaId").toString())){
				name=areaObj.get("areaName").toString();
			}
		}
		return name;
	}

	private void initListener() {
		lin_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCity(v);
			}
		});

		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG,"position:"+position);
				try {
					// Tells the server the news item was read. The response is ignored, and the
					// detail screen opens whatever the outcome.
					DBManager.readNumber(sp_user.getString("sessionid",""),
							""+data2.get(position).get("newsid"), new retrofit2.Callback<ResponseBody>() {
								@Override
								public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

								}

								@Override
								public void onFailure(Call<ResponseBody> call, Throwable t) {

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// position indexes data2 directly, because the list's TitleAdapter is built from
				// data2 in handler case 1.
				Intent intent = new Intent(context, ContentActivity.class);
				intent.putExtra("title",(String) data2.get(position).get("title"));
				intent.putExtra("content",(String) data2.get(position).get("content"));
				intent.putExtra("author",(String) data2.get(position).get("author"));
				startActivity(intent);
			}
		});
		iv_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,MineInfoActivity.class);
				startActivity(intent);
			}
		});
		titlePopup.setOnItemPopupListener(new PopupInterface() {
			@Override
			public void onItemPopupListener(int position) {
				//是切换用户、还是版本信息
				Log.d(TAG,"position:"+position);
				// Positions follow the data3 order built in init. For position 3, level "6"
				// publishes messages, level "7" opens InfoUpdateActivity, and any other level
				// opens InfoUpdateHighActivity. Position 4 only exists for level "6".
				switch (position) {
					case 0:
						changeUser();
						break;
					case 1:
						Intent intent = new Intent(context, VersionInfoActivity.class);
						startActivity(intent);
						break;
					case 2:
						Intent intent2 = new Intent(context, AboutUsActivity.class);
						startActivity(intent2);
						break;
					case 3:
						if (userlevel.equals("6")) {
							Intent intent3 = new Intent(context, MessageSendActivity.class);
							startActivity(intent3);
						} else {
							if(userlevel.equals("7")){
								Intent intent6 = new Intent(context,InfoUpdateActivity.class);
								startActivity(intent6);
							}else {
								Intent intent7 = new Intent(context,InfoUpdateHighActivity.class);
								startActivity(intent7);
							}
						}
						break;
					case 4:
						if (userlevel.equals("6")) {
							Intent intent4 = new Intent(context, InfoUpdateHighActivity.class);
							startActivity(intent4);
						}
						break;
					default:
						break;
				}
			}
		});

	}

	/**
	 * Scratch lists used by init to build namestr and idstr.
	 */
	private List<Map<String, String>> cityList;
	private Map<String, String> cityMap;
	/**
	 * Shows a non-cancelable single-choice city dialog with selectid preselected. A pick saves
	 * "cityid", updates the application, reloads the news and closes the dialog.
	 */
	private void selectCity(View view) {
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).setTitle("请选择城市")
				.setIcon(R.mipmap.ic_dialog_info).setCancelable(false)
				.setSingleChoiceItems(namestr, selectid, new DialogInterface.OnClickListener() { // 默认选中当前下标
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectid = which;
						tv_city.setText(namestr[selectid]);
						SharedPreferences.Editor editor = sp_user.edit();
						editor.putString("cityid", idstr[selectid]);
						editor.commit();
						cityids = idstr[selectid];
						MyApplicantion application=(MyApplicantion) getApplication();
						application.setCityName(namestr[selectid]);
						application.setCityId(cityids);
						application.setSet(1);
						Log.d("TAG", cityids);
						lv_message.setAdapter(null);
						data2= new ArrayList<Map<String,Object>>();
						getServerInfo();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
		// The negative button's listener is replaced after show(), because getButton returns the
		// button only once the dialog is shown. The dialog then closes only if a city id is
		// already set, and otherwise shows a toast and stays open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cityids!=null&&!cityids.equals("")&&!cityids.equals("null")) {
					dialog.dismiss();
				} else {
					Toast.makeText(context, "请选择城市！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Asks for confirmation before logging out. Level "8" skips the server call and goes straight
	 * to handler case 10, which clears local data.
	 */
	public void changeUser() {
		TextViewDialog.Builder builder = new TextViewDialog.Builder(context);
		builder.setTitle("切换用户");
		builder.setMessage("    确定要注销当前用户吗！");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if(userlevel.equals("8")){
							handler.sendEmptyMessage(10);
						}else {
							logoutFromServe();
							dialog.dismiss();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Runs the logout request off the main thread. The result is only logged, and case 10 is
	 * posted anyway, so the local logout happens even when the server call fails.
	 */
	private void logoutFromServe() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				new UserManagerUtil(context).addParams(params);
				params.add(new BasicNameValuePair("user.username", sp_user
						.getString("username", "")));
				//从服务器上退出，并清空本地数据
				String datas = new GetServeInfo(context).getDataFromServer(
						"/grainplat/login_logout", params);
				if (datas.equals("timeout") || datas.equals("noMore")) {
					Log.d(TAG, "从服务器登出失败");
				}
				handler.sendEmptyMessage(10);
			}
		}).start();
	}

	/**
	 * Created in a field initializer during construction on the main thread, so it handles
	 * messages on the main looper. Codes: 0 news timeout, 1 news ready, 2 newer version found, 3
	 * up to date, 4 show update dialog, 10 logout, 11 exit, 12 notices ready, 13 no news, 14 read
	 * location.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(context, "获取新闻失败",
							Toast.LENGTH_SHORT).show();

					break;
				case 1:
					lv_message.setAdapter(new TitleAdapter(data2, context));
					break;
				case 2:
					SharedPreferences.Editor editor =sp_version.edit();
					editor.putBoolean("isShowNew", true);
					editor.commit();
					// A newer version was found, so the change log, size and URL are fetched next.
					// That fetch then posts case 4.
					getVersionInfo();
					break;
				case 3:
					SharedPreferences.Editor editor2 =sp_version.edit();
					editor2.putBoolean("isShowNew", false);
					editor2.commit();
					break;
				case 4:
					VersionUtil versionUtil=new VersionUtil(context);
					versionUtil.showVersionDialog(version,appSize,content,appUrl);
					break;
				case 10: //注销成功
					// Both preference files are cleared before LoginActivity starts, so the next
					// login begins with no saved level, city or menu flags.
					sp_user.edit().clear().commit();
					sp_main.edit().clear().commit();
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					break;
				case 11:
					// The stored data is cleared on exit only when the "save" preference is false.
					if (!getSharedPreferences("user", MODE_PRIVATE)
							.getBoolean("save", false)) {
						getSharedPreferences("user", MODE_PRIVATE).edit()
								.clear().commit();
						getSharedPreferences("main", MODE_PRIVATE).edit()
								.clear().commit();
					}
					ExitApplication.getInstance().exit();
					break;
				case 12:
					setNotice();
					break;
				case 13:
					Toast.makeText(context, "暂无新闻信息",
							Toast.LENGTH_SHORT).show();
					break;
				case 14:
					// The location result comes asynchronously, so it is read 2000 ms after the
					// request starts. If no fix has arrived by then, the listener fields are still
					// null.
					new Handler().postDelayed(new Runnable(){
						public void run() {
							cityfromBd = myLocationListener.citystr;
							currlatitude = myLocationListener.latitude;
							currlongitude = myLocationListener.longitude;

							SharedPreferences.Editor sEditor= sp_user.edit();
							sEditor.putString("currlatitude",currlatitude);
							sEditor.putString("currlongitude",currlongitude);
							sEditor.commit();

							Log.d(TAG,"cityfromBd:"+cityfromBd);
						}
					}, 2000);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Matches a tap by the label text of the tapped cell, because hidden entries shift positions.
	 * For example, with entry 1 hidden, grid position 1 shows text[2].
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// GridView children exist only for visible cells, so the adapter position is turned
			// into a child index by subtracting the first visible position.
			int firstPosition = gv_main.getFirstVisiblePosition();
			LinearLayout childAt = (LinearLayout) gv_main
					.getChildAt(position - firstPosition);
			String label = ((TextView) childAt.findViewById(R.id.tv_text))
					.getText().toString();
			if (label.equals(text[0])) {
				Intent intent = new Intent(MainActivity.this, MessageActivity.class);
				intent.putExtra("title",text[0]);
				startActivity(intent);
			} else if (label.equals(text[1])) {
				Intent intent = new Intent(MainActivity.this,ElectronicMapActivity.class);
				startActivity(intent);
			} else if (label.equals(text[2])) {
				Toast.makeText(context, "暂未开放", Toast.LENGTH_SHORT).show();
			} else if (label.equals(text[3])) {
				Intent intent = new Intent(MainActivity.this, MessageActivity.class);
				intent.putExtra("title",text[3]);
				startActivity(intent);
			} else if (label.equals(text[4])) {
				Intent intent = new Intent(MainActivity.this,PriceCalculateActivity.class);
				intent.putExtra("title",text[4]);
				intent.putExtra("flag", "1");
				startActivity(intent);
			} else if (label.equals(text[5])) {
				Toast.makeText(context, "暂未开放", Toast.LENGTH_SHORT).show();
				return;
			} else if (label.equals(text[6])) {
				Intent intent = new Intent(MainActivity.this,DailyListActivity.class);
				startActivity(intent);
			} else if (label.equals(text[7])) {
				// A visitor gets a register prompt instead of a booking screen. Choosing to
				// register finishes this activity.
				if (userlevel.equals(getResources().getString(R.string.visitor_level))) {
					final View view2=LayoutInflater.from(context).inflate(R.layout.dialog_generate_consign, null);

					final AlertDialog dialog = new AlertDialog.Builder(context)
							.setView(view2)
							.setCancelable(false)
							.show();

					TextView tv_content = (TextView) view2.findViewById(R.id.tv_content);
					TextView tv_ok = (TextView) view2.findViewById(R.id.tv_ok);
					TextView tv_cancel = (TextView) view2.findViewById(R.id.tv_cancel);
					tv_content.setText("您目前的身份是游客，无法继续本操作，注册后可以正常使用");
					tv_ok.setText("去注册");
					tv_cancel.setText("以后再说");

					tv_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent =new Intent(context, CheckPhoneActivity.class);
							startActivity(intent);
							finish();
						}
					});

					tv_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					return;
				} else if (userlevel.equals("7")||userlevel.equals("8")||userlevel.equals("9")||userlevel.equals("11")||userlevel.equals("12")) {
					Intent intent = new Intent(MainActivity.this, OrderActivity.class);
					intent.putExtra("from", "0");
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this, OrderHighActivity.class);
					startActivity(intent);
				}
			} else if (label.equals(text[11])) {
				// Level "2" sees the full contact list. Others get the list filtered by the saved
				// "cityid".
				if (userlevel.equals("2")) {
					Intent intent = new Intent(MainActivity.this, PhoneAllActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this, PhoneActivity.class);
					intent.putExtra("cityids", sp_user.getString("cityid", ""));
					startActivity(intent);
				}
			}else if (label.equals(text[9])){
				((MyApplicantion) getApplication()).setCityName(tv_city.getText().toString().trim());

				// The city label was just copied onto the application so the next screen can read
				// it.
				Intent intent = new Intent(MainActivity.this,SupplyAndDemandActivity.class);
				startActivity(intent);
			}else if (label.equals(text[10])){
				((MyApplicantion) getApplication()).setCityName(tv_city.getText().toString().trim());

				Intent intent = new Intent(MainActivity.this,PlantingOrdersActivity.class);
				startActivity(intent);
			}else if (label.equals(text[8])){
				Intent intent = new Intent(MainActivity.this,MyQuestionActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Requests up to 5 published news items for province "10" and the user's cities. The result is
	 * appended to data2, which callers reset first, and "timeout" or "noMore" map to handler codes
	 * 0 and 13.
	 */
	private void getServerInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
					String datas = "";
				  UserManagerUtil userManagerUtil = new UserManagerUtil(context);
					params.add(new BasicNameValuePair("provinceids","10"));
					userManagerUtil.addCityids(params);
					params.add(new BasicNameValuePair("rows","5"));
					params.add(new BasicNameValuePair("noticestatus","1"));
					datas = new GetServeInfo(context).getDataFromServer(
							"/grainplat/news_findIndexNewsByRow", params);

				if (datas.equals("timeout")) {
					handler.sendEmptyMessage(0);
				} else if (datas.equals("noMore")) {
					handler.sendEmptyMessage(13);
				} else {
					Log.d("TAG", datas);
					Gson gson = new Gson();
					// Each row becomes a map whose "title", "content", "author" and "newsid" keys
					// are the ones the list click listener reads.
					JsonBean jsonBean = gson.fromJson(datas, JsonBean.class);
					List<Rows> rowsList = jsonBean.getRows();

					for (Rows rows : rowsList) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title",rows.getSubject());
						map.put("content",rows.getContent());
						map.put("author",rows.getAuthor());
						map.put("newsid",rows.getNewsid());
						map.put("viewcounts",rows.getViewcounts());
						data2.add(map);
					}
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	/**
	 * Asks for the latest app version without login. Both version strings are turned into ints by
	 * LocalUtil and compared, and only a strictly greater server value posts code 2.
	 */
	protected void checkVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("apptype", "2"));
				String data = new GetServeInfo(context)
						.getDataFromServerNoLogin(
								"/grainplat/sysMessage_findLastAppversion",
								params);
				// A response that is not JSON, such as "timeout", throws here and is only logged.
				// Neither 2 nor 3 is posted in that case.
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(
							data);
					String serverVersion = jsonObject.getString("version");
					String localVersion = LocalUtil.getLocalVersion(context);
					Log.d(TAG, "serverVersion:" + serverVersion);
					Log.d(TAG, "localVersion:" + localVersion);
					int serverVersionCode = LocalUtil
							.convertIntVersion(serverVersion);
					int localVersionCode = LocalUtil
							.convertIntVersion(localVersion);
					Log.d(TAG, "serverVersionCode:" + serverVersionCode
							+ "  localVersionCode:" + localVersionCode);
					if (serverVersionCode>localVersionCode) {
						version = serverVersion;
						handler.sendEmptyMessage(2);
					} else {
						Log.d(TAG, "已经是最新版本");
						handler.sendEmptyMessage(3);
					}
				} catch (JSONException e1) {
					Log.d(TAG, "检测版本的json数据异常");
				}
			}
		}).start();
	}
	/**
	 * Finds the row for app type "2" whose version equals the one checkVersion stored, and then
	 * asks the handler to show the update dialog.
	 */
	protected void getVersionInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String data = new GetServeInfo(context)
						.getDataFromServer("/grainplat/sysMessage_findPageAppversion", null);
				// A failed request ("timeout" or "noMore") is no JSON; no dialog is requested then.
				if (data.equals("timeout") || data.equals("noMore")) {
					return;
				}
				Gson gson = new Gson();
				JsonBean jsonBean = gson.fromJson(data, JsonBean.class);
				List<Rows> rowsList = jsonBean.getRows();

				// Only the first matching row is used. If none matches, content, appSize and
				// appUrl keep their earlier values (null the first time), and case 4 is still
				// posted.
				for (Rows rows : rowsList) {
					if (rows.getApptype().equals("2")
							&& rows.getVersion().equals(version)) {
						content = rows.getVersioninfo();
						if(content!=null){
							// The pattern is the two characters backslash and n, sent literally in
							// the text. They are turned into real line breaks.
							content = content.replace("\\n", "\n");
						}
						appSize = rows.getAppsize();
						appUrl= rows.getUrl();

						break;
					}
				}
				handler.sendEmptyMessage(4);
			}

		}).start();
	}

	/**
	 * Nothing is reloaded through this hook.
	 */
	@Override
	protected void refreshData() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press opens the exit dialog, so held-key repeats do
		// not stack dialogs. super is never called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			TextViewDialog.Builder builder = new TextViewDialog.Builder(this);
			builder.setTitle("退出");
			builder.setMessage("    确定要退出吗？");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							logoutFromServeAndExit();
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		return false;
	}
	/**
	 * Same request as logoutFromServe, but it posts code 11, which exits the app instead of
	 * opening the login screen.
	 */
	private void logoutFromServeAndExit() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				new UserManagerUtil(context).addParams(params);
				params.add(new BasicNameValuePair("user.username", sp_user.getString("username", "")));
				String datas = new GetServeInfo(context).getDataFromServer("/grainplat/login_logout", params);
				if (datas.equals("timeout") || datas.equals("noMore")) {
					Log.d(TAG, "从服务器登出失败");
				}
				handler.sendEmptyMessage(11);
			}
		}).start();
	}
//获取公告及其已读状态
	public void setMessageData() {
		// Requests page 1 with one row of the user's notices and their read state. The response is
		// parsed as a JSON array of objects with "title" and "isyd", which replaces data4 before
		// code 12 is posted. Parse failures leave data4 unchanged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", sp_user.getString("userid","")));
				params.add(new BasicNameValuePair("page", String.valueOf(1)));
				params.add(new BasicNameValuePair("rows", String.valueOf(1)));
				String datas = new GetServeInfo(context).getDataFromServerTwo(
						"/grainplat/sysMessage_findSysMessageReadByUserId", params);
				if (datas.equals("timeout")) {
					Log.d(TAG, "获取通知窗口数据-超时");
				} else if (datas.equals("noMore")) {
					Log.d(TAG, "获取通知窗口数据-异常");
				} else {
					Log.d(TAG, "获取通知窗口数据-成功");
						try {
							data4 = new ArrayList<Map<String, Object>>();
							org.json.JSONArray array = new org.json.JSONArray(datas);
							for (int i = 0;i < array.length();i++){
								Map<String,Object> map = new HashMap<>();
								map.put("text",array.getJSONObject(i).getString("title"));
								map.put("isyd",array.getJSONObject(i).getString("isyd"));
								data4.add(map);
							}
							handler.sendEmptyMessage(12);
						}catch (JSONException e) {
							e.printStackTrace();
							Log.d(TAG, "解析通知窗口数据异常");
						}
				}
			}
		}).start();
	}
	//設置公告显示状态
	protected void setNotice() {
		// An empty data4 counts as all read, so the marker is hidden.
		boolean allRead = true;
		//判断是否存在未读（isyd为"0"）的公告
		for(int i = 0 ; i < data4.size(); i++){
			if(data4.get(i).get("isyd").equals("0")){
				allRead = false;
				break;
			}
		}
		//全部已读时隐藏提示图标，存在未读时显示
		if(allRead){
			iv_message.setVisibility(View.GONE);
		}else{
			iv_message.setVisibility(View.VISIBLE);
		}
		// Set again on every refresh. The first notice's title is passed as "btmc" only when there
		// is at least one notice.
		rl_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NoticeActivity.class);
				String noticeTitle = data4.isEmpty() ? null : (String) data4.get(0).get("text");
				if(noticeTitle != null){
					intent.putExtra("btmc",noticeTitle);
				}
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initSetting.
		unregisterReceiver(receiver);
	}
	/*
	*广播接收者
	* */
	class MyBroadCastReceiver extends BroadcastReceiver{
		/**
		 * Registered without a handler, so it runs on the main thread. It only starts the
		 * background notice fetch.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//更新UI
			Log.d(TAG,"接受到广播，更新UI");
			setMessageData();
		}
	}
	/**
	 * Returns false at the first permission that is not granted to this package.
	 */
	private boolean hasBasePhoneAuth() {
		//检查基础权限是否都已授予
		PackageManager pm = this.getPackageManager();
		for (String auth :authBaseArr) {
			if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	private LocationClient mlocationClient = null;
	/**
	 * Filled by handler case 14 from MyLocationListener. The coordinates are also saved as
	 * "currlatitude" and "currlongitude" in the "user" preferences.
	 */
	public String cityfromBd= "";
	public String currlatitude = "";
	public String currlongitude = "";
	//使用百度定位
	private void getbdMessage() {
		// Built on the application context and given the listener created at the start of init.
		mlocationClient = new LocationClient(getApplicationContext());
		mlocationClient.registerLocationListener(myLocationListener);
		//配置定位SDK各配置参数
		LocationClientOption option = new LocationClientOption();
		//设置定位模式为高精度
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//返回百度经纬度坐标
		option.setCoorType("bd09ll");
		//0表示仅定位一次
		option.setScanSpan(0);
		//使用gps
		option.setOpenGps(true);
		//stop时杀死定位进程
		option.setIgnoreKillProcess(false);
		//需要地址信息
		option.setIsNeedAddress(true);

		mlocationClient.setLocOption(option);
		mlocationClient.start();
		// Posted right after start, so the delayed read in case 14 runs about 2000 ms after the
		// request begins.
		handler.sendEmptyMessage(14);
	}


	/**
	 * Keeps the last result in package-private fields, which handler case 14 reads later.
	 */
	public class MyLocationListener implements BDLocationListener {
		String citystr,latitude,longitude;
		@Override
		public void onReceiveLocation(BDLocation location) {
			int locType = location.getLocType();
			// The city and coordinates are stored before locType is checked, so a failed fix still
			// overwrites the fields.
			citystr = location.getAddress().city;
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());

			// The location type is only logged here. Nothing else depends on it.
			switch (locType) {
				case BDLocation.TypeNetWorkLocation:
					Log.i("meg:","定位成功");
					break;
				case BDLocation.TypeServerError:
					Log.i("error:","网路定位失败");
					break;
				case BDLocation.TypeNetWorkException:
					Log.i("error:","当前网络不通");
					break;
				case 62:
					Log.i("error:","用户未授权");
					break;
				default:
					break;
			}
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {

		}
	}

}
