/*
 * Feeds menu entries into item_grid_unselected_menu grid cells; each entry is a map with a
 * drawable resource id under "image" and a label under "text". The isShow flag applies to all
 * cells together and controls whether each iv_less icon is shown. setData replaces the list and
 * the flag in one call and then triggers a redraw through notifyDataSetChanged.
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

public class UnselectedMenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<Map<String, Object>> data;
    private int[] colors;
    private boolean isShow;

    public UnselectedMenuAdapter(List<Map<String, Object>> data, Context context, boolean isShow) {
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
        // Yields the index, not the entry map, so item lookups have to go through the caller's own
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
        // Views are inflated and found only for a fresh cell; a reused cell recovers the same
        // holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_grid_unselected_menu, null);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.iv_less = (ImageView) convertView.findViewById(R.id.iv_less);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // "image" must map to a non-null Integer and "text" to a String, or the cast throws during
        // drawing.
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
