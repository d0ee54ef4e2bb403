/*
 * Binds price maps to rows of grain name, grade and price, with the last two wrapped in fixed
 * labels and a per-jin unit. Rows inflate item_price once and are reused through the ViewHolder in
 * their tag. No arithmetic happens here: the price appears exactly as the caller stored it.
 */
package com.solvino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvino.R;

import java.util.List;
import java.util.Map;

/**
 * Depot price list. Keys: "grainname", "graingrade", "price" (already halved by the callers, the
 * server price per kilogram shown per jin). "grainid" and "keyid" are only read by the callers.
 */
public class PriceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, Object>> data;
    private Context context;

    public PriceAdapter(List<Map<String, Object>> list, Context context) {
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

        // Only a new row is inflated and looked up; a recycled row brings its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_price, null);
            holder.tv_grainname = (TextView) convertView.findViewById(R.id.tv_grainname);
            holder.tv_graingrade = (TextView) convertView.findViewById(R.id.tv_graingrade);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the name is cast to String, so it must be a String or absent. A null name shows as
        // empty text.
        holder.tv_grainname.setText((String) data.get(position).get("grainname"));
        // The grade and price are concatenated instead of cast, so they may be numbers or strings,
        // but a missing one prints as "null".
        holder.tv_graingrade.setText("等级：" + data.get(position).get("graingrade"));
        // For example, a stored price of 1.25 shows as "价格：1.25元/斤".
        holder.tv_price.setText("价格：" + data.get(position).get("price") + "元/斤");
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_grainname;
        public TextView tv_graingrade;
        public TextView tv_price;
    }
}
