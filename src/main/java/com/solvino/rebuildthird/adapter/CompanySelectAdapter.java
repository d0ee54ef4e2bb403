/*
 * Shows each CompanyBean.Rows as one line of text, its kdmc value, and reports a tapped row's
 * position to the listener set through setOnAttentionClickListener. The host keeps the same list
 * and uses that position to find the chosen company, so the listener must be set before any row is
 * tapped.
 */
package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuildthird.bean.CompanyBean;

import java.util.List;

public class CompanySelectAdapter extends RecyclerView.Adapter<CompanySelectAdapter.ViewHolder> {

    private final Context mContext;
    private final List<CompanyBean.Rows> mList;

    //点击事件
    public interface OnAttentionListener {
        void onAttentionClick(int position);
    }

    private OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }


    /**
     * The list is held by reference, so the host's index into its own list matches the reported
     * position.
     */
    public CompanySelectAdapter(Context mContext, List<CompanyBean.Rows> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        CompanyBean.Rows rows = mList.get(position);

        holder.tvContent.setText(rows.getKdmc());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index bound at this time is passed; the receiver reads the row itself.
                onAttentionListener.onAttentionClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

            private TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

}
