package com.solvino.rebuild.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.bean.TypeBean;

import java.util.List;

/**
 * Picker list of the address and grain-type dialogs. Each row shows TypeBean.name; the row whose
 * selected is 1 is drawn in the title colour. Callers change selected and call
 * notifyDataSetChanged.
 */
public class AddressAdapter extends ArrayAdapter<TypeBean> {

    private final Context mContext;
    private final int resourceId;

    public AddressAdapter(@NonNull Context context, int resource, @NonNull List<TypeBean> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TypeBean typeBean = getItem(position);
        holder.tvName.setText(typeBean.getName());
        // Both colours are set on every bind, so a recycled row does not keep the highlight.
        if (typeBean.getSelected() == 1) {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.title_bg));
        } else {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_color));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
    }
}
