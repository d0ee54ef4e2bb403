package com.solvino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.solvino.R;

/**
 * One input row per label. Callers read the rows back with ListView.getChildAt(i), so every row
 * is a LinearLayout holding the label tv_luffy and the input et_naruto, in the order of texts.
 */
public class PriceCalculateAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private String[] texts;
    private Context context;

    public PriceCalculateAdapter(String[] texts, Context context) {
        this.texts = texts;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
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
            convertView = mInflater.inflate(R.layout.item_price_calculate, null);
            holder.tv_luffy = (TextView) convertView.findViewById(R.id.tv_luffy);
            holder.et_naruto = (EditText) convertView.findViewById(R.id.et_naruto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Callers check whether the label contains "%" to decide how the typed value is sent.
        holder.tv_luffy.setText(texts[position]);
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_luffy;
        public EditText et_naruto;
    }
}
