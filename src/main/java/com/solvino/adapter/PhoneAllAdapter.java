/*
 * Shows one row per map, with the map's "name" plus a fixed suffix and its "id". Tapping a row
 * opens PhoneActivity with that id as the "cityids" extra. Rows are reused through a ViewHolder
 * kept as the view tag.
 */
package com.solvino.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.activity.PhoneActivity;

import java.util.List;
import java.util.Map;

public class PhoneAllAdapter extends BaseAdapter {
    private String TAG = "PhoneAllAdapter";
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, Object>> data;
    private Context context;

    public PhoneAllAdapter(List<Map<String, Object>> list, Context context) {
        this.data = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_phone_all, null);
            holder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);
            holder.tv_cityname = (TextView) convertView.findViewById(R.id.tv_cityname);
            holder.tv_cityid = (TextView) convertView.findViewById(R.id.tv_cityid);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = (String) data.get(position).get("name");
        // final so the click listener can capture it; each bind installs a fresh listener, so a
        // recycled row opens its current id.
        final String cityid = (String) data.get(position).get("id");
        // A missing "name" gives "null" before the suffix through string concatenation.
        holder.tv_cityname.setText(name + "粮食局联系方式");
        holder.tv_cityid.setText(cityid);

        holder.lin_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhoneActivity.class);
                intent.putExtra("cityids", cityid);
                context.startActivity(intent);
            }
        });
        // Set on every bind, so recycled and fresh rows share the same background.
        convertView.setBackgroundColor(context.getResources().getColor(R.color.color_grey));

        return convertView;
    }


    static class ViewHolder {
        public LinearLayout lin_item;
        public TextView tv_cityname;
        public TextView tv_cityid;

    }


}
