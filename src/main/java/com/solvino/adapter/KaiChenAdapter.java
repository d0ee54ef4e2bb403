/*
 * Binds a list of maps to depot rows. Each row is inflated from item_kaichen once and then reused
 * through the ViewHolder kept in its tag. Only two entries per map are read, and both are cast to
 * String, so any other value type there throws ClassCastException. A missing entry shows as empty
 * text. Item ids are simply the positions.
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
 * Depot list of SetBranchStyle: the depot name ("kdmc") over its company ("companyname").
 */
public class KaiChenAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, Object>> data;
    private Context context;

    public KaiChenAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.data = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The size is read from the current list on each call, so after setData the new length
        // takes effect once the caller notifies.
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

        // A recycled row arrives with its holder already in its tag, so findViewById runs only
        // when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null root drops the layout_ attributes of the item's root view.
            convertView = mInflater.inflate(R.layout.item_kaichen, null);
            holder.tv_kdmc = (TextView) convertView.findViewById(R.id.tv_kdmc);
            holder.tv_companyname = (TextView) convertView.findViewById(R.id.tv_companyname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_kdmc.setText((String) data.get(position).get("kdmc"));
        holder.tv_companyname.setText((String) data.get(position).get("companyname"));
        return convertView;
    }

    /**
     * This only swaps the list reference. The caller must call notifyDataSetChanged for the list
     * to redraw.
     */
    public void setData(List<Map<String, Object>> list) {
        this.data = list;
    }

    static class ViewHolder {
        public TextView tv_kdmc;
        public TextView tv_companyname;
    }
}
