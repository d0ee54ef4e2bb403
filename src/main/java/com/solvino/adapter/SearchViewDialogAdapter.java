/*
 * Shows a single-choice list of strings, each row with a text and a radio-style image. The row at
 * checkedItem gets the ratio_true image and every other row gets ratio_false.
 */
package com.solvino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvino.R;

public class SearchViewDialogAdapter extends BaseAdapter {
	private String[] name;
	private LayoutInflater mInflater;
	/**
	 * Fixed at construction with no setter, so showing a different selection needs a new adapter.
	 */
	private int checkedItem;

	public SearchViewDialogAdapter(Context context, String[] name, int checkedItem) {
		mInflater = LayoutInflater.from(context);
		this.name = name;
		this.checkedItem = checkedItem;
	}

	@Override
	public int getCount() {
		// The row count comes from the array length, so setName changes the count as well as the
		// text.
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_dialog_search, null);

			viewHolder.tv_luffy = (TextView) convertView.findViewById(R.id.tv_luffy);
			viewHolder.iv_luffy = (ImageView) convertView.findViewById(R.id.iv_luffy);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_luffy.setText(name[position]);
		// Both branches set the image, so a recycled view never keeps the checked image from an
		// earlier row.
		if (position == checkedItem) {
			viewHolder.iv_luffy.setBackgroundResource(R.mipmap.ratio_true);
		} else {
			viewHolder.iv_luffy.setBackgroundResource(R.mipmap.ratio_false);
		}
		return convertView;
	}

	/**
	 * checkedItem is not adjusted, so it keeps pointing at the same index in the new array, and
	 * rows redraw after notifyDataSetChanged.
	 */
	public void setName(String[] name) {
		this.name = name;
	}

	static class ViewHolder {
		public TextView tv_luffy;
		public ImageView iv_luffy;
	}
}
