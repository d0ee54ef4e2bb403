/*
 * Renders BannerBean.Rows as news-style cards with title, content, date, view count and an icon
 * loaded with Glide. It reuses the collection-item layout and hides that layout's button on every
 * row. A row tap passes only the bound position to the listener set through
 * setOnAttentionClickListener, which must be set before any row is tapped.
 */
package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvino.rebuild.util.Contants;
import com.solvino.R;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;

public class HomeTopAdapter extends RecyclerView.Adapter<HomeTopAdapter.ViewHolder> {

    private final Context mContext;
    private final List<BannerBean.Rows> mList;
    /**
     * Stored by the constructor; onBindViewHolder does not read it.
     */
    private final int toType;

    //点击事件
    public interface OnAttentionListener {
        void onAttentionClick(int position);
    }

    private OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }


    public HomeTopAdapter(Context mContext, List<BannerBean.Rows> mList, int toType) {
        this.mContext = mContext;
        this.mList = mList;
        this.toType = toType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_collection_zixun, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The shared layout carries a collect button that this list never uses, so it is hidden on
        // each bind.
        holder.tvAttention.setVisibility(View.GONE);

        BannerBean.Rows rows = mList.get(position);

        holder.tvTitle.setText(DataHandleUtil.handleNull(rows.getSubject()));
        holder.tvContent.setText(DataHandleUtil.handleNull(rows.getContent()));
        // Keeps the first 10 characters of the upload time, so "yyyy-MM-dd HH:mm:ss" becomes
        // "yyyy-MM-dd". A value shorter than 10 characters is shown whole.
        String uptime = DataHandleUtil.handleNull(rows.getUptimestr());
        holder.tvTime.setText(uptime.substring(0, Math.min(10, uptime.length())));
        // The view count is shown after the "浏览数" label with no separator.
        holder.tvNumber.setText("浏览数"+DataHandleUtil.handleNull( rows.getViewcounts()));
        // The icon path is always appended to Contants.BASE_URL with no null check; news_default
        // is shown whenever the load fails.
        RequestOptions options = new RequestOptions()
                .error(R.mipmap.news_default);
        Glide.with(mContext)
                .load(Contants.BASE_URL + rows.getSubjecticon())
                .apply(options)
                .into(holder.ivImage);


        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver looks the banner up by this position in its own copy of the list.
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

        private TextView tvAttention;
        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            tvAttention = (TextView) itemView.findViewById(R.id.tv_attention);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }

}
