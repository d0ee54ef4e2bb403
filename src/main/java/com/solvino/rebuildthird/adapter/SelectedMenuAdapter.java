/*
 * Feeds a grid of menu entries into item_grid_selected_menu cells; each entry is a map whose
 * "image" key holds a drawable resource id and whose "text" key holds the label. A single isShow
 * flag decides for every cell at once whether the iv_less icon is visible. setData swaps both the
 * list and the flag, then asks the grid to redraw.
 */
package com.solvino.rebuildthird.adapter;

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

public class SelectedMenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<Map<String, Object>> data;
    private int[] colors;
    private boolean isShow;

    public SelectedMenuAdapter(List<Map<String, Object>> data, Context context, boolean isShow) {
        this.data = data;
        this.isShow = isShow;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<Map<String, Object>> data, boolean isShow) {
        this.data = data;
        this.isShow = isShow;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map, so callers read entries from their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated and its views are looked up once; recycled cells get them back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_grid_selected_menu, null);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.iv_less = (ImageView) convertView.findViewById(R.id.iv_less);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The casts need a non-null Integer under "image" and a String under "text"; any other
        // value throws here.
        holder.iv_image.setImageResource((int) data.get(position).get("image"));
        holder.tv_text.setText((String) data.get(position).get("text"));
        if (isShow) {
            holder.iv_less.setVisibility(View.VISIBLE);
        } else {
            holder.iv_less.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        public ImageView iv_image;
        public TextView tv_text;
        public ImageView iv_less;
    }
}
