/*
 * Shows a list of reservation records as rows built from the adapter_order_high layout, with one
 * map per row. Each row shows a name, an "one:two" pair, and a status label taken from the "six"
 * key. It has no buttons or click handling; it only displays data.
 */
package com.solvino.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvino.R;

import java.util.List;
import java.util.Map;

public class QueryHighAdapter extends BaseAdapter {
    private List<Map<String, Object>> data;
    private LayoutInflater mInflater = null;

    public QueryHighAdapter(List<Map<String, Object>> data, Context context) {
        super();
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
            // Inflation and lookups run only for new views. Recycled views get their holder back
            // from the tag.
            convertView = mInflater.inflate(R.layout.adapter_order_high, null);
            viewHolder.tv_luffy = (TextView) convertView.findViewById(R.id.tv_luffy);
            viewHolder.tv_natuto = (TextView) convertView.findViewById(R.id.tv_naruto);
            viewHolder.tv_natsu = (TextView) convertView.findViewById(R.id.tv_natsu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            // Uses "kdmc" when it is non-null and not "", and falls back to "companyname"
            // otherwise. The try catches a ClassCastException from either String cast.
            if (data.get(position).get("kdmc") != null&&!data.get(position).get("kdmc").equals(""))
                viewHolder.tv_luffy.setText((String) data.get(position).get("kdmc"));
            else{
                viewHolder.tv_luffy.setText((String) data.get(position).get("companyname"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built by string concatenation, so a missing value prints as "null". For example, one="A"
        // with two absent gives "A:null".
        viewHolder.tv_natuto.setText(data.get(position).get("one") + ":" + data.get(position).get("two"));


        // Uses the same status codes and labels as QueryAdapter, but reads them from the "six"
        // key.
        if ("0".equals(data.get(position).get("six"))) {
            viewHolder.tv_natsu.setText("待确认");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#CD0000"));
        }else if ("1".equals(data.get(position).get("six"))) {
            viewHolder.tv_natsu.setText("预约成功");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#008B00"));
        } else if ("2".equals(data.get(position).get("six"))) {
            viewHolder.tv_natsu.setText("预约退回");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#000000"));
        } else if ("-1".equals(data.get(position).get("six"))) {
            viewHolder.tv_natsu.setText("预约取消");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#000000"));
        } else if ("3".equals(data.get(position).get("six"))) {
            viewHolder.tv_natsu.setText("已交易");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#000000"));
        } else if ("4".equals(data.get(position).get("six"))) {
            viewHolder.tv_natsu.setText("未交易");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#000000"));
        } else {
            // Any unlisted status clears the label so a recycled view does not keep the previous
            // row's text.
            viewHolder.tv_natsu.setText("");
        }

        return convertView;
    }

    /**
     * Replaces the list reference only. The caller must invoke notifyDataSetChanged for rows to
     * redraw.
     */
    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    static class ViewHolder {
        public TextView tv_luffy;
        public TextView tv_natuto;
        public TextView tv_natsu;
    }
}
