/*
 * Binds a caller's list of collected BannerBean.Rows news entries into item_rv_collection_zixun
 * rows showing a title, content, a ten-character date, the view count and a cover picture, each
 * with a visible remove button. Tapping the row opens NewsDetailActivity and passes the item's
 * title, content, id, collect state and bind-time position in the intent. Tapping the button
 * forwards the position, the newsid as text and the constant 1 to the listener set through
 * setOnAttentionClickListener, which has to be set before any tap. The adapter itself never
 * changes its list after a tap.
 */
package com.solvino.rebuildthird.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.solvino.rebuildthird.activity.NewsDetailActivity;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;

public class MyCollectionZixunAdapter extends RecyclerView.Adapter<MyCollectionZixunAdapter.ViewHolder> {
    private final Context mContext;
    private final List<BannerBean.Rows> mList;
    private final int toType;

    public MyCollectionZixunAdapter(Context mContext, List<BannerBean.Rows> mList, int toType) {
        this.mContext = mContext;
        this.mList = mList;
        this.toType = toType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_collection_zixun, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Forced visible on each bind so that recycled holders always offer the remove button.
        holder.tvAttention.setVisibility(View.VISIBLE);
        final BannerBean.Rows rows = mList.get(position);
        holder.tvTitle.setText(DataHandleUtil.handleNull(rows.getSubject()));
        holder.tvContent.setText(DataHandleUtil.handleNull(rows.getContent()));
        // Defaults to empty because substring(0, 10) throws for text shorter than ten characters
        // and the catch keeps this value; a 16-character time shows its first 10 characters, while
        // a 7-character one shows nothing.
        String uptime="";
        try {
             uptime = DataHandleUtil.handleNull(rows.getUptimestr()).substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.tvTime.setText(uptime);
        holder.tvNumber.setText("浏览数" + DataHandleUtil.handleNull(rows.getViewcounts()));

        // A null icon uses the bundled placeholder directly; otherwise the path is appended to
        // Contants.BASE_URL, with the placeholder as the error fallback.
        if (rows.getSubjecticon() == null) {
            Glide.with(mContext)
                    .load(R.mipmap.news_default)
                    .into(holder.ivImage);
        } else {
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.news_default);
            Glide.with(mContext)
                    .load(Contants.BASE_URL + rows.getSubjecticon())
                    .apply(options)
                    .into(holder.ivImage);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("title", DataHandleUtil.handleNull(rows.getSubject()));
                intent.putExtra("content", DataHandleUtil.handleNull(rows.getContent()));
                // This adapter passes 0 as the type, whereas SearchResultAdapter opens its detail
                // screen with -1.
                intent.putExtra("type", 0);
                // This is the bind-time position, which matches the list only if rows have not
                // moved since the last bind.
                intent.putExtra("position", position);
                intent.putExtra("id", DataHandleUtil.handleNull(rows.getNewsid()));
                // Passed as an int by way of handleNUllToInt, so the detail screen receives a
                // primitive value.
                intent.putExtra("iscollect", DataHandleUtil.handleNUllToInt(rows.getIscollect()));
                mContext.startActivity(intent);
            }
        });

        holder.tvAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenation gives the id as text, e.g. newsid 12 becomes "12"; the 1 is fixed
                // for this adapter, while KdCollectionAdapter sends 4 through a callback of the
                // same shape.
                onAttentionListener.onAttentionClick(position, "" + rows.getNewsid(), 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }

    public interface OnAttentionListener {
        void onAttentionClick(int position, String id, int attentionType);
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
            view = itemView;

            tvAttention = (TextView) itemView.findViewById(R.id.tv_attention);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
