/*
 * Shows rows of two text values from the item_reservoir layout, taken from the "one" and "two"
 * keys. Only the row whose position equals showItemMenu shows its detail block and divider.
 * Callers change that row through setShowItemMenu and then redraw.
 */
package com.solvino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;

import java.util.List;
import java.util.Map;

/**
 * 蓄水区详情_基础信息
 */
public class ReservoirRegionAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;
	private LayoutInflater mInflater = null;
	/**
	 * Never initialized, so it starts at 0 and the first row is expanded until setShowItemMenu
	 * changes it. A value such as -1 collapses every row.
	 */
	private int showItemMenu;

	public ReservoirRegionAdapter(List<Map<String, Object>> data, Context context) {
		super();
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_reservoir, null);
			viewHolder.tv_luffy = (TextView) convertView.findViewById(R.id.tv_luffy);
			viewHolder.ll_one = (LinearLayout) convertView.findViewById(R.id.ll_one);
			viewHolder.tv_one = (TextView) convertView.findViewById(R.id.tv_one);
			viewHolder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both values are cast to String, so a non-String value throws ClassCastException here,
		// since there is no catch.
		viewHolder.tv_luffy.setText((String) data.get(position).get("one"));
		viewHolder.tv_one.setText((String) data.get(position).get("two"));
		// Visibility is set on every bind, so a recycled view that was expanded collapses again
		// unless it is now at the chosen position.
		viewHolder.ll_one.setVisibility(position == showItemMenu ? View.VISIBLE : View.GONE);
		viewHolder.view_line.setVisibility(position == showItemMenu ? View.VISIBLE : View.GONE);
		convertView.setBackgroundColor(context.getResources().getColor(R.color.color_grey));
		return convertView;
	}

	public int getShowItemMenu() {
		return showItemMenu;
	}

	public void setShowItemMenu(int showItemMenu) {
		this.showItemMenu = showItemMenu;
	}

	/**
	 * Swaps the list reference only; rows redraw after notifyDataSetChanged.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	static class ViewHolder {
		public TextView tv_luffy;
		public LinearLayout ll_one;
		public TextView tv_one;
		public View view_line;
	}
}
