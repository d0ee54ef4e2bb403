/*
 * Binds phone-book maps to rows showing a unit name and two numbers, each number preceded by a
 * fixed label. Rows come from item_phone and are recycled through the ViewHolder in their tag, so
 * all three texts are rewritten on every bind. The list is held by reference, and there is no
 * setter to replace it.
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
 * Phone book of PhoneActivity. Keys: "name" unit, "tel" landline, "mob" mobile.
 */
public class PhoneAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, Object>> data;
    private Context context;

    public PhoneAdapter(List<Map<String, Object>> list, Context context) {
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

        // findViewById runs only for a newly inflated row; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_phone, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
            holder.tv_mob = (TextView) convertView.findViewById(R.id.tv_mob);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // PhoneActivity passes the numbers through DataUtil.dealNull, so a missing one is "".
        String tel = (String) data.get(position).get("tel");
        String mob = (String) data.get(position).get("mob");
        // The name is set directly, so a null name shows as empty text.
        holder.tv_name.setText((String) data.get(position).get("name"));
        // Concatenation would render a null number as the text "null", so both values must already
        // be non-null here.
        holder.tv_tel.setText("电话：" + tel);
        holder.tv_mob.setText("手机：" + mob);
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_name;
        public TextView tv_tel;
        public TextView tv_mob;
    }
}
