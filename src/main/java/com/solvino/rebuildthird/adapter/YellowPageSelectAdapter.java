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
 * Single-choice chips of the yellow-page filter dialog. index is the checked position, -1 for
 * none; YellowPageFragment resets it to -1 and redraws.
 */
public class YellowPageSelectAdapter extends RecyclerView.Adapter<YellowPageSelectAdapter.ViewHolder> {

    private final Context mContext;
    private final List<String> mList;
    public int index = -1;

    //点击事件
    public interface OnAttentionListener {
        void onAttentionClick(int position);
    }

    private OnAttentionListener onAttentionListener;

    /**
     * Must be called before any chip is clicked, because onClick calls the listener without a
     * check.
     */
    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }


    public YellowPageSelectAdapter(Context mContext, List<String> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_yellow_page_select, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvContent.setText(mList.get(position));
        // Both states are set on every bind, so a recycled chip does not keep another chip's look.
        if (position == index) {
            holder.tvContent.setBackgroundResource(R.drawable.bg_green);
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.tvContent.setBackgroundResource(R.drawable.bg_supply_2);
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.text_color));
        }
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = position;
                notifyDataSetChanged();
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
