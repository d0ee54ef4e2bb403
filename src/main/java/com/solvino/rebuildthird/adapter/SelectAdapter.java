/*
 * Shows a list of strings in a RecyclerView, one row per string. Rows are inflated from
 * itemLayout, and a click on a row sends its position to the listener given to
 * setOnAttentionClickListener. YellowPageSelectAdapter reuses this class: it sets itemLayout in
 * its constructor and replaces the click handler after calling this bind.
 */
package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvino.R;

import java.util.List;

/**
 * Single-text picker list for the option dialogs. Each row shows one string and reports its
 * position when clicked.
 */
public class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.ViewHolder> {

    protected final Context mContext;
    /**
     * Kept as given, so changes to this list show only after the caller notifies the adapter.
     */
    private final List<String> mList;

    //点击事件
    public interface OnAttentionListener {
        void onAttentionClick(int position);
    }

    protected OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }


    /** The row; a subclass may show its rows differently. */
    protected int itemLayout = R.layout.item_rv_select;

    public SelectAdapter(Context mContext, List<String> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * itemLayout is read only when a row is first created, so a subclass must set it in its
     * constructor, as YellowPageSelectAdapter does.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same one-line row as CompanySelectAdapter.
        View view = LayoutInflater.from(mContext).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvContent.setText(mList.get(position));
        // The handler is set again on every bind because holders are recycled, and it reports the
        // position bound here.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set through setOnAttentionClickListener before the user can
                // click a row.
                onAttentionListener.onAttentionClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View view;

        protected TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            // Any layout used as itemLayout must contain a TextView with the id tv_content.
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

}
