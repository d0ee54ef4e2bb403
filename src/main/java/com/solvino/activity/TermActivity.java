/*
 * Stacks a map/list fragment and a hidden filter fragment in one container, and lets the title bar
 * slide the filter panel over the map/list fragment and back. loadFragment creates or reuses both
 * fragments once, and later only shows or hides the filter with an animation. Confirming the
 * filter closes the panel, hands the four chosen values to the map fragment and makes it reload
 * with the dialog shown. initSetting must run before initListener, because the confirm listener is
 * attached to the filter fragment that loadFragment creates.
 */
package com.solvino.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.fragement.EleFiltrateFragment;
import com.solvino.fragement.ElectronicMapFragment;
import com.solvino.listener.EleFiltrateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

/**
 * 显示库点信息的界面
 */
public class TermActivity extends FragmentActivity {
	/**
	 * Selects the branch in loadFragment that creates or looks up both fragments.
	 */
	public static final int ELECTRONIC_FRAGMENT_TYPE = 1;
	private String TAG = TermActivity.class.getSimpleName();
	private Context context = this;
	private SharedPreferences sp_user;
	private String userlevel;
	private TextView tv_title;
	/** title上面的筛选 */
	private LinearLayout lin_filtrate;
	/** title上面的筛选图标 */
	private ImageView iv_filtrate;
	/** title上面的筛选文字 */
	private TextView tv_filtrate;
	private List<Map<String, Object>> data;
	/** 是否是 筛选按钮显示 */
	private boolean isShow = true;
	
	private ElectronicMapFragment electronicMapFragment;
	
	private EleFiltrateFragment filtrateFragment;
	/** 筛选的fragment类别 */
	public static final int FILTRATE_FRAGMENT_TYPE = 2;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 软键盘弹出时平移界面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_term);
		init();
		initSetting();
		// filtrateFragment is only assigned inside loadFragment, so attaching its listener before
		// initSetting would dereference null.
		initListener();
		ExitApplication.getInstance().addActivity(this);
		// 修改状态栏颜色
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}

	private void init() {
		data = new ArrayList<Map<String, Object>>();
		tv_title = (TextView) this.findViewById(R.id.tv_btmc);
		lin_filtrate = (LinearLayout) findViewById(R.id.lin_filtrate);
		iv_filtrate = (ImageView) findViewById(R.id.iv_filtrate);
		tv_filtrate = (TextView) findViewById(R.id.tv_filtrate);
	}

	private void initSetting() {
		tv_title.setText("库点列表");		
		loadFragment(ELECTRONIC_FRAGMENT_TYPE);
	}

	private void initListener() {
		lin_filtrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFitrateState();
			}
		});
		
		/** 筛选条件点击确定 */
		filtrateFragment.setOnPositiveClickListener(new EleFiltrateListener() {
			
			@Override
			public void onPositiveClickListener(String address, String grainName,
					String caosName, String startTime) {
				// isShow is false while the panel is open, so this toggle closes it before the
				// reload starts.
				changeFitrateState();
				electronicMapFragment.setExtrParams(address, grainName, caosName, startTime);
				electronicMapFragment.getInfo(true, "", "", true);
			}
		});
	}
	
	/**
	 * 修改筛选的状态
	 */
	private void changeFitrateState() {
		// isShow true means the panel is hidden and this call opens it: the icon and label turn
		// red while the panel is open and grey again when it closes.
		if (isShow) {
			iv_filtrate.setBackgroundResource(R.mipmap.icon_filter_p);
			tv_filtrate.setTextColor(context.getResources().getColor(R.color.red));
			
		} else {
			iv_filtrate.setBackgroundResource(R.mipmap.icon_filter);
			tv_filtrate.setTextColor(Color.parseColor("#777777"));
		}
		// loadFragment reads isShow, so the flag is flipped only after the transaction is built;
		// swapping these two lines would invert every toggle.
		loadFragment(FILTRATE_FRAGMENT_TYPE);
		isShow =  !isShow;
	}

	/**
	 * 按类别加载fragment或切换筛选fragment的显示
	 * @param type
	 */
	private void loadFragment(int type) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (type) {
		case ELECTRONIC_FRAGMENT_TYPE:
			if (electronicMapFragment == null) {
				// The FragmentManager restores fragments by tag after a configuration change, so
				// they are looked up before new ones are made; adding them again would stack
				// duplicates in fl_content.
				electronicMapFragment = (ElectronicMapFragment) getSupportFragmentManager().findFragmentByTag("electronicMap");
			}
			if (electronicMapFragment == null) {
				electronicMapFragment = ElectronicMapFragment.newInstance(context);
				ft.add(R.id.fl_content, electronicMapFragment, "electronicMap");
			}
			if (filtrateFragment == null) {
				filtrateFragment = (EleFiltrateFragment) getSupportFragmentManager().findFragmentByTag("filtrate");
			}
			if (filtrateFragment == null) {
				filtrateFragment = EleFiltrateFragment.newInstace(context);
				ft.add(R.id.fl_content, filtrateFragment, "filtrate");
				// The filter is added after the map fragment, so it sits above it in the same
				// container, and it starts hidden.
				ft.hide(filtrateFragment);
			}
			break;
		case FILTRATE_FRAGMENT_TYPE:
			// The animations must be set before show or hide so that they apply to that change.
			ft.setCustomAnimations(R.anim.push_top_in, R.anim.push_top_out);
			if (isShow) {
				ft.show(filtrateFragment);
			} else {
					ft.hide(filtrateFragment);
			}
			break;
		default:
			break;
		}
		ft.commit();
	}

	/**
	 * 导航
	 */
	public void startNavi(BNRoutePlanNode.CoordinateType type, String lat, String lng, String map) {
		// Relies on electronicMapFragment, which loadFragment sets during onCreate.
		electronicMapFragment.routeplanToNavi(type, lat, lng, map);
	}

	/**
	 * 返回函数
	 */
	public void history_back(View view) {
		finish();
	}

	private void bindAdapter() {
	}

	private void getInfo(boolean isDialog, String ywbm, String bdh) {
	}
}
