/*
 * Pages a list of CardItem records as cards in a ViewPager and lets the host read values from, or
 * write totals into, cards that are on screen. addCardItem fills mData and a parallel mViews slot,
 * instantiateItem inflates and binds a page and stores its CardView in that slot, and destroyItem
 * clears the slot. bind picks a layout by page index: 5 gets editable fields that report to
 * DailyHighActivity on focus loss, 6 gets price fields, and any other index gets read-only counts.
 * getDetails and the setTotal methods reach cards through mViews, so they need that page to be
 * instantiated.
 */
package com.solvino.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.activity.DailyHighActivity;
import com.solvino.util.CardItem;
import com.solvino.util.CardViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardHighAdapter extends PagerAdapter implements CardViewListener {
	/**
	 * Read from the first inflated card; it stays 0 until then, so getBaseElevation returns 0
	 * before any page exists.
	 */
	private float mBaseElevation;//阴影
	private List<CardItem> mData;
	/**
	 * One CardView per page, index-aligned with mData; a slot holds null while its page is not
	 * instantiated.
	 */
	private List<CardView> mViews;
	private List<Map<String, Object>> data;
	/**
	 * Set from the pager container on each instantiateItem; the focus listeners cast it to
	 * DailyHighActivity, so the pager must live in that activity.
	 */
	private Context context;

	public CardHighAdapter() {
		mData = new ArrayList<>();
		mViews = new ArrayList<>();

	}

	/**
	 * A null view slot is added with each item so mViews and mData keep the same size and
	 * mViews.set in instantiateItem stays in range.
	 */
	public void addCardItem(CardItem item) {
		mViews.add(null);
		mData.add(item);
	}

	@Override
	public float getBaseElevation() {
		return mBaseElevation;
	}

	@Override
	public CardView getCardViewAt(int position) {
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// instantiateItem returns the inflated root view itself as the page key, so an identity
		// check is enough.
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		context = container.getContext();
		View view = LayoutInflater.from(context)
				.inflate(R.layout.adapter_card_high, container, false);

		// Inflated with attachToRoot false so the container supplies layout params, then added
		// here because PagerAdapter leaves adding the page to instantiateItem.
		container.addView(view);
		bind(mData.get(position), view, position);
		CardView cardView = (CardView)view.findViewById(R.id.cardView);

		// Only a card with nonzero elevation sets the base, and later cards reuse it, so each card
		// gets the same max elevation; if the layout elevation is 0 the read repeats on every
		// page.
		if (mBaseElevation == 0) {
			mBaseElevation = cardView.getCardElevation();

		}//典型的添加阴影
		// Max elevation is the base scaled by MAX_ELEVATION_FACTOR, inherited from
		// CardViewListener.
		cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
		mViews.set(position, cardView);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
		// Clearing the slot makes getCardViewAt return null for this page until it is instantiated
		// again.
		mViews.set(position, null);

	}

	/**
	 * number is the page position, and it, not the item, decides whether lin_num, lin_price or the
	 * default lin_all section is shown; getmOne fills the count, getmThr and getmFou the two grain
	 * fields, and getmTwo is used only on the price page.
	 */
	private void bind(CardItem item, View view, final int number) {
		TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);
		titleTextView.setText(item.getmTitle());
		String time = item.getmDate();
		// The date must not be null since equals is called on it; an empty string is replaced by
		// today's date in year-month-day form.
		if (time.equals("")) {
			//获取系统日期
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			time = format.format(new Date());
		}

		TextView time_text = (TextView)view.findViewById(R.id.tv_time);
		time_text.setText(time);
		final LinearLayout lin_all = (LinearLayout)view.findViewById(R.id.lin_all);
		final LinearLayout lin_num = (LinearLayout)view.findViewById(R.id.lin_num);
		final LinearLayout lin_price = (LinearLayout)view.findViewById(R.id.lin_price);
		// Page 5 hides lin_all, shows the editable lin_num section and prefills it from the item.
		if (number == 5) {
			lin_all.setVisibility(View.GONE);
			lin_num.setVisibility(View.VISIBLE);
			final EditText ed_num = (EditText)view.findViewById(R.id.ed_num);
			ed_num.setText(item.getmOne());
			final EditText ed_jd = (EditText)view.findViewById(R.id.ed_japonica);
			ed_jd.setText(item.getmThr());
			final EditText ed_xd = (EditText)view.findViewById(R.id.ed_indica);
			ed_xd.setText(item.getmFou());
			ed_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Acts only when focus leaves; v is the EditText itself, and findViewById on a
					// view returns that view when its id matches, so this lookup yields v.
					if (!hasFocus) {
						EditText ed_num = (EditText)v.findViewById(R.id.ed_num);
						((DailyHighActivity)context).changeNum(ed_num.getText().toString());
					}
				}
			});
			ed_jd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						EditText ed_jd = (EditText)v.findViewById(R.id.ed_japonica);
						((DailyHighActivity)context).changJD(ed_jd.getText().toString());
					}
				}
			});
			ed_xd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						EditText ed_xd = (EditText)v.findViewById(R.id.ed_indica);
						((DailyHighActivity)context).changXD(ed_xd.getText().toString());
					}
				}
			});
		} else if (number == 6) {
			// Page 6 shows four read-only price labels: getmOne and getmTwo as one min/max pair,
			// getmThr and getmFou as the other.
			lin_all.setVisibility(View.GONE);
			lin_price.setVisibility(View.VISIBLE);
			TextView tv_jpmin = (TextView)view.findViewById(R.id.tv_japmin);
			tv_jpmin.setText(item.getmOne());
			TextView tv_jpmax = (TextView)view.findViewById(R.id.tv_japmax);
			tv_jpmax.setText(item.getmTwo());
			TextView tv_ndmin = (TextView)view.findViewById(R.id.tv_indmin);
			tv_ndmin.setText(item.getmThr());
			TextView tv_ndmax = (TextView)view.findViewById(R.id.tv_indmax);
			tv_ndmax.setText(item.getmFou());
		} else {
			// Every other page keeps lin_all and fills the read-only count views that the setTotal
			// methods later overwrite.
			TextView tv_num = (TextView)view.findViewById(R.id.tv_num);
			TextView tv_japonica = (TextView)view.findViewById(R.id.tv_japonica);
			TextView tv_indica = (TextView)view.findViewById(R.id.tv_indica);
			tv_num.setText(item.getmOne());
			tv_japonica.setText(item.getmThr());
			tv_indica.setText(item.getmFou());
		}

	}

	/**
	 * Uses the same index rule as bind, so the keys match the layout shown: "num", "jingdao" and
	 * "xiandao" for page 5 and default pages, "japmin", "japmax", "indmin" and "indmax" for page
	 * 6. For page 5 it reads the typed text even if focus has not yet left the field.
	 */
	public Map<String, Object> getDetails(int number) {
		Map<String, Object> map = new HashMap<>();
		if (number == 5) {
			EditText ed_num = (EditText)mViews.get(number).findViewById(R.id.ed_num);
			EditText ed_jd = (EditText)mViews.get(number).findViewById(R.id.ed_japonica);
			EditText ed_xd = (EditText)mViews.get(number).findViewById(R.id.ed_indica);
			String num = ed_num.getText().toString();
			String jd = ed_jd.getText().toString();
			String xd = ed_xd.getText().toString();
			map.put("num", num);
			map.put("jingdao", jd);
			map.put("xiandao", xd);
		} else if (number == 6) {
			TextView tv_jpmin = (TextView)mViews.get(number).findViewById(R.id.tv_japmin);
			TextView tv_jpmax = (TextView)mViews.get(number).findViewById(R.id.tv_japmax);
			TextView tv_ndmin = (TextView)mViews.get(number).findViewById(R.id.tv_indmin);
			TextView tv_ndmax = (TextView)mViews.get(number).findViewById(R.id.tv_indmax);
			String japmin = tv_jpmin.getText().toString();
			String japmax = tv_jpmax.getText().toString();
			String indmin = tv_ndmin.getText().toString();
			String indmax = tv_ndmax.getText().toString();
			map.put("japmin", japmin);
			map.put("japmax", japmax);
			map.put("indmin", indmin);
			map.put("indmax", indmax);
		} else {
			TextView tv_num = (TextView)mViews.get(number).findViewById(R.id.tv_num);
			TextView tv_japonica = (TextView)mViews.get(number).findViewById(R.id.tv_japonica);
			TextView tv_indica = (TextView)mViews.get(number).findViewById(R.id.tv_indica);
			String num = tv_num.getText().toString();
			String jd = tv_japonica.getText().toString();
			String xd = tv_indica.getText().toString();
			map.put("num", num);
			map.put("jingdao", jd);
			map.put("xiandao", xd);
		}
		return map;
	}

	/**
	 * Overwrites the read-only count; use only on a default-layout page that is currently
	 * instantiated, since its mViews slot is null otherwise.
	 */
	public void setTotalNum(int number, String num) {

		TextView tv_num = (TextView)mViews.get(number).findViewById(R.id.tv_num);
		tv_num.setText(num);

	}

	/**
	 * Same rule as setTotalNum, for the tv_japonica field.
	 */
	public void setTotalJap(int number, String jd) {

		TextView tv_jd = (TextView)mViews.get(number).findViewById(R.id.tv_japonica);
		tv_jd.setText(jd);

	}

	/**
	 * Same rule as setTotalNum, for the tv_indica field.
	 */
	public void setTotalInd(int number, String xd) {

		TextView tv_xd = (TextView)mViews.get(number).findViewById(R.id.tv_indica);
		tv_xd.setText(xd);

	}
}
