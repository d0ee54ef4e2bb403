package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.view.View;

import com.solvino.R;

import java.util.List;

/**
 * Single-choice chips of the yellow-page filter dialog. index is the checked position, -1 for
 * none; YellowPageFragment resets it to -1 and redraws.
 */
public class YellowPageSelectAdapter extends SelectAdapter {

    public int index = -1;

    public YellowPageSelectAdapter(Context mContext, List<String> mList) {
        super(mContext, mList);
        itemLayout = R.layout.item_rv_yellow_page_select;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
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
}
