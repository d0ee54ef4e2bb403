/*
 * A filter panel that collects a booking status from a grid, a start and end date, and, depending
 * on the stored user level, a city, county, company and grain depot, then passes them all to a
 * listener when the confirm button is tapped. Cities and counties come from a bundled province.txt
 * asset parsed with fastjson. Companies and depots are fetched on background threads and handed to
 * the main thread through a Handler keyed by message codes. The pickers, worker threads and
 * Handler share the id fields and the parallel name/id arrays. Each picker clears the selections
 * below it and reloads the next list down.
 */
package com.solvino.fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.FiltrateAdapter;
import com.solvino.adapter.SearchViewDialogAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.caledarDialog.CalendarDialog;
import com.solvino.caledarDialog.CalendarInterface;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.SearchViewDialog;
import com.solvino.listener.HighFiltrateListener;
import com.solvino.listener.SearchViewListener;
import com.solvino.util.CalenderUtil;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HighFiltrateFragment extends Fragment implements View.OnTouchListener{
	private String TAG = "HighFiltrateFragment";
	/**
	 * Static, so it is shared by every instance; newInstace sets it, onCreateView falls back to
	 * the hosting activity, and onDestroy clears it.
	 */
	private static Context mContext;
	private View view;
	
	private SharedPreferences sp_user;
	private GridView gv_state;
	private List<String> mData;
	private String[] mText;
	private FiltrateAdapter mAdapter;
	/**
	 * Index into mData of the last tapped status; it stays 0 until a tap, so the button then sends
	 * the first label.
	 */
	private int mPosition;
	private LinearLayout lin_start,lin_end,lin_city,lin_county,lin_company,lin_graindeport;
	private TextView tv_start,tv_end,tv_city,tv_county,tv_company,tv_graindeport;
	private View v_city,v_county,v_company,v_graindeport;
	private Button b_positive;
	
	private String userlevel;
	private ProgressDialog progress;
	
	//城市列表
	private ArrayList<Province> dataCity; 
	private List<City> cityList;
	private String cityid = "";
	private String json,countyid = "";
	private List<County> countyList;
	/**
	 * Indexes into the picker arrays below, highlighted when a dialog opens; each is reset to 0
	 * whenever a level above it changes.
	 */
	private int selectCity = 0,selectCounty=0,selectCompany=0,selectGraindeport=0;
	/**
	 * Parallel arrays: the name at index i pairs with the id at index i, and index 0 is the "all"
	 * entry with id "" when built from data.
	 */
	private String[] citys,cityids,countys,countyids;
	private String nalCountyid = "";
	private String companyid = "",nalCompanyid = "";
	private String[] companys,companyids,graindeports,graindeportids;
	private String graindeportid = "";
	/**
	 * isDeportTrue is true only once getDeport has filled the depot arrays; isGetServe is set when
	 * a company request starts and cleared on timeout.
	 */
	private boolean isDeportTrue,isGetServe;
	/**
	 * Stores the context in the static field and returns a fragment with no arguments, so the
	 * context outlives any one instance.
	 */
	public static HighFiltrateFragment newInstace(Context mContext){
        HighFiltrateFragment.mContext=mContext;
		return new HighFiltrateFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Covers creation without newInstace, or a context cleared by an earlier onDestroy.
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_filtrate, null);
		
		// init must run first, because initSetting reads userlevel and the views it sets, and
		// initListener uses the adapter that initSetting creates.
		init();
		initSetting();
		initListener();
		
		return view;
	}
	private void init(){
		// The "user" preferences supply both the level that decides which rows show and the id
		// used as the preset city, county, company or depot.
		sp_user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		userlevel = sp_user.getString("userlevel", "");
		
		progress = new ProgressDialog.Builder(mContext).create();
		
		gv_state = (GridView) view.findViewById(R.id.gv_state);
		mData = new ArrayList<String>();
		mText = new String[]{"全部","待确认","预约成功","预约退回","预约取消","已交易","未交易"};
		for(int i = 0;i < mText.length;i++){
			mData.add(mText[i]);
		}
		
		lin_start =  (LinearLayout)view.findViewById(R.id.lin_start);
		tv_start =  (TextView)view.findViewById(R.id.tv_start);
		lin_end =  (LinearLayout) view.findViewById(R.id.lin_end);
		tv_end =  (TextView) view.findViewById(R.id.tv_end);
		lin_city =  (LinearLayout) view.findViewById(R.id.lin_city);
		tv_city =  (TextView) view.findViewById(R.id.tv_city);
		v_city = view.findViewById(R.id.v_city);
		lin_county =  (LinearLayout) view.findViewById(R.id.lin_county);
		tv_county =  (TextView) view.findViewById(R.id.tv_county);
		v_county = view.findViewById(R.id.v_county);
		lin_company =  (LinearLayout) view.findViewById(R.id.lin_company);
		tv_company =  (TextView) view.findViewById(R.id.tv_company);
		v_company =  view.findViewById(R.id.v_company);
		lin_graindeport =  (LinearLayout) view.findViewById(R.id.lin_graindeport);
		tv_graindeport =  (TextView) view.findViewById(R.id.tv_graindeport);
		v_graindeport =  view.findViewById(R.id.v_graindeport);
		b_positive = (Button)view.findViewById(R.id.b_positive);
		
		
		
		 //从asset文件中读取省、市、区地址信息
		try {
        	dataCity = new ArrayList<>();
			// Reads the whole asset as text and parses it into provinces; only the first
			// province's cities are used. On any failure the trace is printed and cityList keeps
			// its old value.
			json = ConvertUtils.toString(mContext.getAssets().open("province.txt"));
		    dataCity.addAll(JSON.parseArray(json, Province.class));
		    cityList = dataCity.get(0).getCities();
		    
		} catch (Exception e) {
		    e.printStackTrace();
		}
        
	}
	private void initSetting(){
		// The nesting hides rows from the top down. Level "2" shows all four rows and loads
		// nothing. Level "3" hides the city row and loads counties for the stored id. Level "4"
		// also hides the county row and loads companies for it. Level "5" also hides the company
		// row and loads depots with the stored id as company id. Any other level, "" included,
		// hides every row and uses the stored id as the depot id.
		if(!userlevel.equals("2")){
			lin_city.setVisibility(View.GONE);
			v_city.setVisibility(View.GONE);
			if(!userlevel.equals("3")){
				lin_county.setVisibility(View.GONE);
				v_county.setVisibility(View.GONE);
				if(!userlevel.equals("4")){
					lin_company.setVisibility(View.GONE);
					v_company.setVisibility(View.GONE);
					if(!userlevel.equals("5")){
						lin_graindeport.setVisibility(View.GONE);
						v_graindeport.setVisibility(View.GONE);
						graindeportid = sp_user.getString("id", "");
					}else if(userlevel.equals("5")){
						getDeport(sp_user.getString("id", ""));
					}
				}else if(userlevel.equals("4")){
					countyid = sp_user.getString("id", "");
					getCompany(true, "");
				}
			}else if(userlevel.equals("3")){
				cityid = sp_user.getString("id", "");
				getCounty(cityid);
			}
		}
		mAdapter = new FiltrateAdapter(mData, mContext);
		gv_state.setAdapter(mAdapter);
		
		// The range defaults to today through the date CalenderUtil.getNextWeek returns, both in
		// yyyy-MM-dd, the format the date pickers parse back.
		tv_start.setText(CalenderUtil.getCurrentTime("yyyy-MM-dd"));
		tv_end.setText(CalenderUtil.getNextWeek("yyyy-MM-dd"));
	}
	private void initListener(){
		gv_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "position:" + position);
				// mPosition updates on every tap, but the grid is redrawn only when the checked
				// item actually changes.
				mPosition = position;
				if (mAdapter.getCheckedItem() != position) {  
				    mAdapter.setCheckedItem(position);  
				    mAdapter.notifyDataSetChanged();  
				} 
			}
		});
		lin_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseStartTime();
			}
		});
		
		lin_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseEndTime();
			}
		});
		lin_city.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	getCity();
            }
        });
        lin_county.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The county picker opens only after a city id is set; the company and depot
            	// pickers need one only for users whose level lets them pick a city.
            	if(cityid.equals("")){
            		Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	SearchViewDialog.Builder builder = new SearchViewDialog.Builder(mContext);
    			builder.setTitle("选择区县");
    			builder.setName(countys);
    			builder.setSelectedName(selectCounty);
    			builder.isShowSearch(false);
    			builder.setOnClickListener(new SearchViewListener() {
    				@Override
    				public void onItemClick(DialogInterface dialog, int which) {
    					selectCounty = which;
    					// Index 0 yields "", so getCompany then sends only cityids and lists every
    					// company in the city.
    					countyid = countyids[selectCounty];
    					tv_county.setText(countys[selectCounty]);
        				// Company and depot indexes reset because the company list is reloaded;
        				// when it arrives, message 3 picks its "all" entry and loads depots.
        				selectCompany = 0;
        				selectGraindeport = 0;
        				getCompany(true,"");
    					dialog.dismiss();
    				}

					@Override
					public void onQueryTextChange(String text,
							SearchViewDialogAdapter searchViewDialogAdapter) {
						
					}

					@Override
					public void onSearchFor(String query,
							SearchViewDialogAdapter searchViewDialogAdapter) {
						
					}
    			});

    			builder.create().show();
            }
        });
        lin_company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Users at level 4 or 5 have their scope preset from preferences, so they may open
				// this picker with no city.
				if(cityid.equals("") && !userlevel.equals("4") && !userlevel.equals("5")){
            		Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_SHORT).show();
            		return;
            	}
				SearchViewDialog.Builder builder = new SearchViewDialog.Builder(mContext);
				// The arrays are captured when the dialog opens, so a tap indexes the same arrays
				// that were shown even if a worker replaces companys meanwhile.
				final String[] shownCompanys = companys;
				final String[] shownCompanyids = companyids;
				builder.setTitle("选择企业");
				builder.setName(shownCompanys);
				builder.setSelectedName(selectCompany);
				builder.isShowSearch(false);
				builder.setOnClickListener(new SearchViewListener() {
					@Override
					public void onItemClick(DialogInterface dialog, int which) {
        				selectCompany = which;
        				companyid = shownCompanyids[selectCompany];
        				tv_company.setText(shownCompanys[selectCompany]);
        				selectGraindeport = 0;
        				// Picking entry 0 passes "", so the depot request omits companyids and
        				// filters by city and county only.
        				getDeport(companyid);
						dialog.dismiss();
					}

					@Override
					public void onQueryTextChange(String text,
							SearchViewDialogAdapter searchViewDialogAdapter) {
						
					}

					@Override
					public void onSearchFor(String query,
							SearchViewDialogAdapter searchViewDialogAdapter) {
						
					}
				});

				builder.create().show();
			}
		});
        lin_graindeport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(cityid.equals("") && !userlevel.equals("4") && !userlevel.equals("5")){
            		Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_SHORT).show();
            		return;
            	}
				SearchViewDialog.Builder builder = new SearchViewDialog.Builder(mContext);
				builder.setTitle("选择库点");
				builder.setName(graindeports);
				builder.setSelectedName(selectGraindeport);
				builder.isShowSearch(false);
				builder.setOnClickListener(new SearchViewListener() {
					@Override
					public void onItemClick(DialogInterface dialog, int which) {
        				selectGraindeport = which;
        				graindeportid = graindeportids[selectGraindeport];
						tv_graindeport.setText(graindeports[selectGraindeport]);
						dialog.dismiss();
					}

					@Override
					public void onQueryTextChange(String text,
							SearchViewDialogAdapter searchViewDialogAdapter) {
						
					}

					@Override
					public void onSearchFor(String query,
							SearchViewDialogAdapter searchViewDialogAdapter) {
						
					}
				});

				builder.create().show();
			}
		});
		b_positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mListener must have been set through setOnPositiveClickListener before this tap.
				// Any id still "" means the "all" entry was kept or that level was never chosen.
				mListener.onPositiveClikListener(mData.get(mPosition),tv_start.getText().toString(),tv_end.getText().toString(),
						cityid,countyid,companyid,graindeportid);
			}
		});
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Hooks the root view to onTouch, which consumes its touch events.
		view.setOnTouchListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared context only when it is this fragment's own activity, so a context
		// stored for another instance is kept.
		if (mContext == getActivity()) {
			mContext = null;
		}
	}
	private void chooseStartTime(){
		// The current label is parsed into year, month and day so the calendar opens on the date
		// already shown.
		int[] date = CalenderUtil.calendarToInt(tv_start.getText().toString());
		CalendarDialog.Builder builder = new CalendarDialog.Builder(mContext);
        builder.setDefaultDate(date[0], date[1], date[2]);
        builder.setOnClickDateListener(new CalendarInterface() {

            @Override
            public void onClickDate(DialogInterface dialog, int year, int month, int day) {
            	String date = CalenderUtil.formatDate(year, month, day);
            	// The new start is accepted unless compareDate(newStart, end) returns 1; otherwise
            	// the dialog stays open and a toast explains the range rule.
            	if(CalenderUtil.compareDate(date, tv_end.getText().toString(), "yyyy-MM-dd") != 1){
            		tv_start.setText(date);
                    dialog.dismiss();
            	}else{
            		Toast.makeText(mContext, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        builder.create().show();
	}
	private void chooseEndTime(){
		int[] date = CalenderUtil.calendarToInt(tv_end.getText().toString());
		CalendarDialog.Builder builder = new CalendarDialog.Builder(mContext);
        builder.setDefaultDate(date[0], date[1], date[2]);
        builder.setOnClickDateListener(new CalendarInterface() {

            @Override
            public void onClickDate(DialogInterface dialog, int year, int month, int day) {
            	String date = CalenderUtil.formatDate(year, month, day);
            	// Same check with the arguments as (start, newEnd), so the end can't be set to a
            	// date that compareDate reports as before the start.
            	if(CalenderUtil.compareDate(tv_start.getText().toString(), date, "yyyy-MM-dd") != 1){
            		tv_end.setText(date);
                    dialog.dismiss();
            	}else{
            		Toast.makeText(mContext, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        builder.create().show();
	}
	
	/**
	 * Rebuilds the arrays on every open with "all cities" at index 0; for three cities in cityList
	 * the arrays have length 4 and real cities sit at 1 to 3.
	 */
	private void getCity() {
		citys = new String[cityList.size()+1];
		cityids = new String[cityList.size()+1];
		citys[0] =  "所有城市";
		cityids[0] =  "";
		for(int i = 0;i < cityList.size();i++){
			citys[i+1] = cityList.get(i).getAreaName();
			cityids[i+1] = cityList.get(i).getAreaId();
		}
		SearchViewDialog.Builder builder = new SearchViewDialog.Builder(mContext);
	    builder.setTitle("选择城市");
	    builder.setName(citys);
	    builder.setSelectedName(selectCity);
	    builder.isShowSearch(false);
	    builder.setOnClickListener(new SearchViewListener() {
	        @Override
	        public void onItemClick(DialogInterface dialog, int which) {
	        	// Choosing a city resets county, company and depot to their "all" labels and empty
	        	// ids, so no lower choice from the previous city survives.
	        	selectCity = which;
	        	cityid = cityids[selectCity];
	        	tv_city.setText(citys[selectCity]);
	        	tv_county.setText("所有区县");
				countyid = "";
				selectCounty = 0;
				tv_company.setText("所有企业");
				companyid = "";
				selectCompany = 0;
				tv_graindeport.setText("所有库点");
				graindeportid = "";
				selectGraindeport = 0;
				// Counties are loaded only for a real city; with index 0 cityid is "", so the
				// county picker refuses to open.
				if(which != 0){
					getCounty(cityid);
				}
	            dialog.dismiss();
	        }

			@Override
			public void onQueryTextChange(String text,
					SearchViewDialogAdapter searchViewDialogAdapter) {
				
			}

			@Override
			public void onSearchFor(String query,
					SearchViewDialogAdapter searchViewDialogAdapter) {
				
			}
	    });
	
	    builder.create().show();
	}
	/**
	 * Scans the cities by id, and the last match wins. If none matches, countyList keeps whatever
	 * it held before.
	 */
	private void getCounty(String cityId) {
		for(int i = 0;i < cityList.size();i++){
			if(cityId.equals(cityList.get(i).getAreaId())){
				countyList = cityList.get(i).getCounties();
			}
		}
		// Same layout as the city arrays: "all counties" with id "" at index 0, then each county
		// shifted up by one.
		countys = new String[countyList.size()+1];
		countyids = new String[countyList.size()+1];
		countys[0] =  "所有区县";
		countyids[0] =  "";
		for(int j = 0;j < countyList.size();j++){
			countys[j+1] = countyList.get(j).getAreaName();
			countyids[j+1] = countyList.get(j).getAreaId();
		}
		//已选择城市时，查询企业列表
		if(!cityid.equals("")){
			getCompany(true,"");
		}
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, so these
	 * branches run there and may touch views. Codes: 0 shows progress, 1 reports a timeout, 2
	 * dismisses progress, 3 and 4 apply fetched company and depot lists, and 7 and 9 handle empty
	 * depot and company results.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// After onDestroy clears the context, late messages from finished workers are dropped.
			if (mContext == null) {
				return;
			}
			if (msg.what == 0) {
				progress.show();
			} else if (msg.what == 1) {
				progress.dismiss();
				Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				progress.dismiss();
			}else if (msg.what == 3) {
				// Entry 0 is "all companies" with id "", so the depot load that follows filters by
				// city and county only.
				companyid = companyids[0];
				tv_company.setText(companys[0]);
				getDeport(companyids[0]);
			}else if (msg.what == 4) {
				graindeportid = graindeportids[0];
				tv_graindeport.setText(graindeports[0]);
			}
			else if (msg.what == 7) {
				progress.dismiss();
				// No depots: the lists become empty and the id "", so the depot filter is dropped.
				graindeports = new String[0];
				graindeportids = new String[0];
				selectGraindeport = 0;
				graindeportid = "";
				tv_graindeport.setText("暂无库点");
				Toast.makeText(mContext, "该企业下没有库点", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 9){
				progress.dismiss();
				// No companies: both the company and depot lists are emptied, since depots depend
				// on the company.
				companys = new String[0];
                companyids = new String[0];
                selectCompany = 0;
                companyid = "";
                tv_company.setText("暂无企业");
                Toast.makeText(mContext, "该区县下无粮库企业，请重新选择", Toast.LENGTH_SHORT).show();
				//同时清空库点
                graindeports = new String[0];
                graindeportids = new String[0];
                selectGraindeport = 0;
                graindeportid = "";
                tv_graindeport.setText("暂无库点");
			}
		}

	};
	private void getCompany(final boolean refresh, final String query) {
		// Set before the thread starts and cleared only on timeout.
		isGetServe = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Progress is shown through the Handler because this code runs off the main
				// thread.
				handler.sendEmptyMessage(0);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// cityid and countyid are read from the fields when the thread runs, so picks made
				// after the call still affect this request.
				if(cityid != null && !cityid.equals("")){
					params.add(new BasicNameValuePair("cityids", cityid));
				}
				if(countyid != null && !countyid.equals("")){
					params.add(new BasicNameValuePair("countyids", countyid));
				}
				if(!query.equals("")){
					params.add(new BasicNameValuePair("companyname", query));
				}
				// The reply is compared with "timeout" and "noMore" before being parsed as JSON.
				String json = new GetServeInfo(mContext).getDataFromServer("/grainplat/company_findAllCompanyNameIDforHL",params);
				if(json.equals("timeout")){
					handler.sendEmptyMessage(1);
					isGetServe = false;
				}else if(json.equals("noMore")){
					handler.sendEmptyMessage(9);
					return;
				}else{
					Gson gson = new Gson();
					JsonBean jsonBean = gson.fromJson(json, JsonBean.class);
					List<Rows> rows = jsonBean.getRows();
					// Built in locals first: for two rows the arrays have length 3, with "all
					// companies" and id "" at index 0.
					final String[] newCompanys = new String[rows.size()+1];
					final String[] newCompanyids = new String[rows.size()+1];
					newCompanys[0] =  "所有企业";
					newCompanyids[0] =  "";
					for(int i = 0;i < rows.size();i++){
						newCompanys[i+1] = rows.get(i).getCompanyname();
						newCompanyids[i+1] = rows.get(i).getCompanyid();
					}
					// The arrays are built here and handed to the handler's thread before the
					// messages below. Messages are handled in the order they are posted, so
					// progress is dismissed before message 3 reads the new arrays.
					handler.post(new Runnable() {
						@Override
						public void run() {
							companys = newCompanys;
							companyids = newCompanyids;
						}
					});
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(3);
				}
			}

		}).start();
	
	}
	/**
	 * The request uses the cityid and countyid fields as they are when the thread runs, and
	 * filters by the given company id.
	 */
	protected void getDeport(final String companyId) {
        // The request runs on a new thread; results reach the UI only through Handler messages 1,
        // 2, 4 and 7.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	handler.sendEmptyMessage(0);
            	// Cleared first so the flag is true only after this request has rebuilt the depot
            	// arrays.
            	isDeportTrue = false;
            	List<NameValuePair>params = new ArrayList<NameValuePair>();
            	if(!cityid.equals("")){
            		params.add(new BasicNameValuePair("cityids",cityid));
            	}
            	if(!countyid.equals("")){
	            	params.add(new BasicNameValuePair("countyids",countyid));
            	}
            	if(!companyId.equals("")){
	            	params.add(new BasicNameValuePair("companyids",companyId));
            	}
            	// These two parameters are sent on every depot request with fixed values.
            	params.add(new BasicNameValuePair("isccpc","1"));
            	params.add(new BasicNameValuePair("kdmc",""));
            	String json = new GetServeInfo(mContext).getDataFromServer("/grainplat/graindepot_findPageGraindepotNotClosedApp",params);
                if(json.equals("timeout")){
                	handler.sendEmptyMessage(1);
                }else if(json.equals("noMore")){
                	handler.sendEmptyMessage(7);
                	return;
                }else{
                	Gson gson = new Gson();
        			JsonBean jsonBean = gson.fromJson(json, JsonBean.class);
        			List<Rows> rows = jsonBean.getRows();
        			// Unlike getCompany, the depot arrays are assigned here on the worker thread,
        			// and message 4 reads entry 0 of them afterwards.
        			graindeports = new String[rows.size()+1];
        			graindeportids = new String[rows.size()+1];
        			graindeports[0] =  "所有库点";
        			graindeportids[0] =  "";
        			for(int i = 0;i < rows.size();i++){
        				graindeports[i+1] = rows.get(i).getKdmc();
        				graindeportids[i+1] = rows.get(i).getGraindepotid();
        			}
        			isDeportTrue = true;
                	handler.sendEmptyMessage(2);
                	handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }
  //拦截触摸事件
  	@Override
  	public boolean onTouch(View v, MotionEvent event) {
  		// Returning true consumes every touch that reaches the root view, so none is passed on.
  		return true;
  	}
  	
  	/**
  	 * Receives the status, dates and four ids when the confirm button is tapped.
  	 */
  	private HighFiltrateListener mListener;
	public void setOnPositiveClickListener(HighFiltrateListener mListener){
		this.mListener = mListener;
	}
}
