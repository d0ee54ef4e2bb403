package com.solvino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvino.R;

import java.util.List;
import java.util.Map;

/**
 * Home menu grid. Each map gives the label under "text" (String) and the icon under "image" (an
 * int resource id). MainActivity reads the label back from the cell's tv_text.
 */
public class GridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, Object>> data;
    private Context context;

    /** The cell; PopupAdapter shows the same items as popup menu rows. */
    protected int itemLayout = R.layout.item_grid_main;

    public GridAdapter(List<Map<String, Object>> list, Context context) {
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
            convertView = mInflater.inflate(itemLayout, null);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_text.setText((String) data.get(position).get("text"));
        holder.iv_image.setImageResource((Integer) data.get(position).get("image"));
        return convertView;
    }

    static class ViewHolder {
        public ImageView iv_image;
        public TextView tv_text;
    }
}
