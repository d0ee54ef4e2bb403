/*
 * Binds headline maps to rows of title, author and view count, recycled through a ViewHolder kept
 * in each row's tag. Each bind fetches the row's map once and replaces all three texts. Fallbacks
 * make a missing author show as empty and a missing count show as 0.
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
 * Headline list on the old home screen. Keys: "title", "author", "viewcounts". "content" and
 * "newsid" are only read by MainActivity when a row is tapped.
 */
public class TitleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, Object>> data;
    private Context context;

    public TitleAdapter(List<Map<String, Object>> list, Context context) {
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

        // Only a newly inflated row needs its views looked up; a recycled row's holder comes from
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_title, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            holder.tv_viewcounts = (TextView) convertView.findViewById(R.id.tv_viewcounts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = data.get(position);
        // A null title shows as empty text, but a non-String value would throw ClassCastException.
        holder.tv_title.setText((String) map.get("title"));
        // A null author becomes "" explicitly, while any other value must be a String to pass the
        // cast.
        holder.tv_author.setText(map.get("author") == null ? "" : (String) map.get("author"));
        // The count is concatenated, so it may be a number or a string. For example, 12 shows
        // "浏览数12" and null shows "浏览数0".
        holder.tv_viewcounts.setText("浏览数" + (map.get("viewcounts") == null ? "0" : map.get("viewcounts")));
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_title;
        public TextView tv_author;
        public TextView tv_viewcounts;
    }
}
