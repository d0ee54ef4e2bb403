/*
 * Shows a list of entries, each with a name and an image resource, and passes a tap to the hosting
 * activity by its position. One count string, given at construction, appears as a badge on the
 * last entry only. The context must be a GoToActivity, because the click handler casts it to call
 * toMain.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.activity.GoToActivity;
import com.solvino.rebuild.bean.GoToBean;

import java.util.List;

public class GoToAdapter extends RecyclerView.Adapter<GoToAdapter.ViewHolder> {

    private final Context mContext;
    private final List<GoToBean> mList;
    /**
     * This is the badge text for the last row. The field is final, so it stays fixed for the
     * adapter's lifetime.
     */
    private final String number;
    public GoToAdapter(Context mContext, List<GoToBean> mList, String number) {
        this.mContext = mContext;
        this.mList = mList;
        this.number = number;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_go_to, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        GoToBean bean = mList.get(position);
        if(bean != null) {
            holder.textView.setText(bean.getName());
            // getImage is passed as a drawable resource id, so it must hold an id from R.
            holder.imageView.setImageResource(bean.getImage());
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GoToActivity)mContext).toMain(position);
                }
            });
            // Only the last entry carries the count badge. If number is null, "" or "0", the badge
            // is hidden. Otherwise the badge shows it as is, e.g. "5". Rows other than the last
            // have the badge hidden.
            if (position == mList.size()-1) {
                if (number != null) {
                    if ("0".equals(number) || "".equals(number)) {
                        holder.ll_number.setVisibility(View.GONE);
                    } else {
                        holder.ll_number.setVisibility(View.VISIBLE);
                        holder.tv_number.setText(""+number);
                    }
                } else {
                    holder.ll_number.setVisibility(View.GONE);
                }
            } else {
                holder.ll_number.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's click target, label, icon, and the badge container with its count text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
         TextView textView;
         ImageView imageView;
        LinearLayout ll_number;
        TextView tv_number;
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            textView = (TextView) view.findViewById(R.id.tv_name);
            ll_number = (LinearLayout) view.findViewById(R.id.ll_number);
            tv_number = (TextView) view.findViewById(R.id.tv_number);
        }
    }

}
