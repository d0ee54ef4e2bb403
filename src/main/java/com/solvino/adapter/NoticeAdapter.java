/*
 * Binds each notice map to an item_notice row showing its message text, push time and a read-state
 * label. getView inflates a row only when no recycled view is passed in, keeps its three TextViews
 * in a ViewHolder stored as the view's tag, and reads them back when the row is reused. The list
 * is held by reference, so getCount and getView always reflect its current contents, and setData
 * swaps in a different list.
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
 * Notice list of NoticeActivity. Keys: "one" message text, "two" push time, "thr" isyd ("0" =
 * unread). "messageid" is only read by the activity when a row is tapped.
 */
public class NoticeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, Object>> data;
    private Context context;

    public NoticeAdapter(List<Map<String, Object>> list, Context context) {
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
            convertView = mInflater.inflate(R.layout.item_notice, null);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing "one" or "two" key yields null, which TextView shows as empty text.
        holder.tv_message.setText((String) data.get(position).get("one"));
        holder.tv_time.setText((String) data.get(position).get("two"));
        // "0" is the server's unread state, the same value MainActivity checks for its notice dot.
        if ("0".equals(data.get(position).get("thr"))) {
            holder.tv_state.setText("未读");
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.color_red1));
        } else {
            // Any "thr" other than "0", including null from a missing key, shows as read; both
            // branches set text and colour, so a recycled row never keeps the unread look.
            holder.tv_state.setText("已读");
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.gray_text));
        }
        return convertView;
    }

    /**
     * This only replaces the reference; the caller must then call notifyDataSetChanged for the
     * list to redraw.
     */
    public void setData(List<Map<String, Object>> list) {
        this.data = list;
    }

    static class ViewHolder {
        public TextView tv_state;
        public TextView tv_message;
        public TextView tv_time;
    }
}
