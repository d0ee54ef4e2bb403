/*
 * Shows a swipeable intro built from two string-array resources. The enter button records that the
 * intro was seen and opens the login screen. onCreate runs init, which builds every page view,
 * before initSetting attaches the pager adapter, so the pages exist before the pager asks for
 * them. The adapter hands out these prebuilt views instead of inflating new ones. The flag is
 * written through SpUtils under the key "first_open".
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.rebuild.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * 第一次打开app时的引导界面。
 * WelcomeActivity opens it while the "first_open" flag is unset. The "进入" button sets the flag,
 * so later launches go through the normal login check, and opens the login screen.
 */
public class FirstActivity extends Activity {
	/**
	 * This activity itself, captured when the field is initialised. The click listener and
	 * createPage both use it.
	 */
	private Context context = this;
	private ViewPager vp_first;
	private Button btn_enter;
	/** 引导页 */
	private List<View> pages;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		init();
		initSetting();
		initListener();
		// Registering lets ExitApplication.exit finish this screen together with the other open
		// screens.
		ExitApplication.getInstance().addActivity(this);
		// 修改状态栏颜色
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
	}

	private void init() {
		vp_first = (ViewPager) findViewById(R.id.vp_first);
		btn_enter = (Button) findViewById(R.id.btn_enter);
		pages = new ArrayList<View>();
		// One page per title; both arrays have the same length.
		String[] titles = getResources().getStringArray(R.array.first_page_titles);
		String[] texts = getResources().getStringArray(R.array.first_page_texts);
		// The loop bound comes from titles, so texts needs at least as many entries, and any extra
		// entries in texts are ignored.
		for (int i = 0; i < titles.length; i++) {
			pages.add(createPage(titles[i], texts[i]));
		}
	}

	private void initSetting() {
		vp_first.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so comparing by
				// identity is enough to match them.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view object is added each time its position comes into range.
				// destroyItem detaches it first, so it is never attached twice.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void initListener() {
		// The button is shown on every page, so the intro can be skipped.
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpUtils.putBoolean(context, "first_open", true);
				// 和没有保存登录信息时的正常启动一样，进入登录界面
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				// Finishing removes the intro from the back stack, so pressing back on the login
				// screen does not return here.
				finish();
			}
		});
	}

	/**
	 * 一页引导：标题和说明文字
	 */
	private View createPage(String title, String text) {
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		// Converts 32 dp to pixels. For example, density 2.0 gives 64 px, and the body text below
		// gets half of that, 32 px, as its top padding.
		int padding = (int) (32 * getResources().getDisplayMetrics().density);
		page.setPadding(padding, padding, padding, padding);

		TextView tv_title = new TextView(context);
		tv_title.setText(title);
		// The single-argument setTextSize takes sp units, so 28 here and 17 below scale with the
		// user's font setting.
		tv_title.setTextSize(28);
		tv_title.setTextColor(getResources().getColor(R.color.color_green1));
		tv_title.setGravity(Gravity.CENTER);
		page.addView(tv_title);

		TextView tv_text = new TextView(context);
		tv_text.setText(text);
		tv_text.setTextSize(17);
		tv_text.setTextColor(getResources().getColor(R.color.text_color));
		tv_text.setGravity(Gravity.CENTER);
		tv_text.setPadding(0, padding / 2, 0, 0);
		page.addView(tv_text);
		return page;
	}
}
