/*
 * Lists supply and demand entries for grain points, one row per entry, with a supply or demand
 * marker, the grain name, the amount and the price. Rows only display data; no click handling is
 * set.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.bean.ret.GrainPointRet;

import java.util.List;

/**
 * 粮点供需行情
 *
 */
public class GrainInfoAdapter extends RecyclerView.Adapter<GrainInfoAdapter.ViewHolder> {

    private final Context mContext;
    private final List<GrainPointRet.GrainPoint> mList;
    public GrainInfoAdapter(Context mContext, List<GrainPointRet.GrainPoint> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_graint_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        GrainPointRet.GrainPoint bean = mList.get(position);
        if (bean != null) {
            // A gxtype of "1" means supply. Every other value, including null, is shown as demand.
            if ("1".equals(bean.getGxtype())) {
                holder.tv1.setText("供");
            } else {
                holder.tv1.setText("需");
            }
            // Concatenating with "" turns each value into a String, so setText treats it as text
            // and not as a resource id. A null value shows as the word "null".
            holder.tv2.setText("" + bean.getAppgrainname());
            holder.tv3.setText("" + bean.getGxamount());
            holder.tv4.setText("" + bean.getGxprice());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the four column TextViews, found once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;
        private TextView tv4;
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tv1 = (TextView) view.findViewById(R.id.tv_1);
            tv2 = (TextView) view.findViewById(R.id.tv_2);
            tv3 = (TextView) view.findViewById(R.id.tv_3);
            tv4 = (TextView) view.findViewById(R.id.tv_4);
        }
    }

}
