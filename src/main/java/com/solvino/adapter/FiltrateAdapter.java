package com.solvino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvino.R;

import java.util.List;

/**
 * Single-choice chips for the filter grids. Exactly one cell is checked; it starts at 0, the same
 * index the filter fragments send when no cell was tapped.
 */
public class FiltrateAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<String> data;
    private Context context;
    private int checkedItem = 0;

    public FiltrateAdapter(List<String> list, Context context) {
        this.data = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_filtrate, null);
            holder.tv_filtrate = (TextView) convertView.findViewById(R.id.tv_filtrate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_filtrate.setText(data.get(position));
        // Both states are set on every bind, so a recycled cell does not keep another cell's look.
        if (position == checkedItem) {
            holder.tv_filtrate.setBackgroundResource(R.drawable.bg_green);
            holder.tv_filtrate.setTextColor(context.getResources().getColor(R.color.color_white));
        } else {
            holder.tv_filtrate.setBackgroundResource(R.drawable.bg_supply_2);
            holder.tv_filtrate.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        return convertView;
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    /**
     * Only stores the position. The caller calls notifyDataSetChanged to redraw the grid.
     */
    public void setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
    }

    static class ViewHolder {
        public TextView tv_filtrate;
    }
}
