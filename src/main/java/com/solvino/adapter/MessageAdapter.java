package com.solvino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvino.R;

import java.util.List;
import java.util.Map;

/**
 * News list of MessageActivity. Keys: "one" icon URL, "two" subject, "thr" isup ("1" = pinned),
 * "fou" upload time, "fiv" type name, "viewcounts". "six" (content) and "newsid" are only read by
 * the activity when a row is tapped.
 */
public class MessageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, Object>> data;
    private Context context;

    public MessageAdapter(List<Map<String, Object>> list, Context context) {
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
            convertView = mInflater.inflate(R.layout.item_message, null);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_viewcounts = (TextView) convertView.findViewById(R.id.tv_viewcounts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = data.get(position);
        holder.tv_title.setText((String) map.get("two"));
        // Visibility is set both ways on every bind, so a recycled row does not keep the mark.
        holder.tv_top.setVisibility("1".equals(map.get("thr")) ? View.VISIBLE : View.GONE);
        holder.tv_type.setText((String) map.get("fiv"));
        holder.tv_time.setText((String) map.get("fou"));
        holder.tv_viewcounts.setText("浏览数" + (map.get("viewcounts") == null ? "0" : map.get("viewcounts")));
        // "one" is the full icon URL built by MessageActivity. news_default shows while loading and
        // when the load fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.news_default)
                .error(R.mipmap.news_default);
        Glide.with(context)
                .load((String) map.get("one"))
                .apply(options)
                .into(holder.iv_image);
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
        public ImageView iv_image;
        public TextView tv_title;
        public TextView tv_top;
        public TextView tv_type;
        public TextView tv_time;
        public TextView tv_viewcounts;
    }
}
