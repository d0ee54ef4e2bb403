/*
 * Binds BannerBean.Rows news entries into item_rv_collection_zixun rows showing a title, content,
 * a date cut to ten characters, the view count, a cover picture and a collect toggle label. A row
 * tap is not handled here but is handed to the hosting LiangShiTopActivity through
 * startAction(position), so the adapter's Context has to be that activity or the cast fails. The
 * toggle button reports the row's newsid and its current iscollect value to the listener set
 * through setOnAttentionClickListener. The adapter never changes the label itself, so the label
 * only moves after the host updates the row and it is bound again.
 */
package com.solvino.rebuildthird.adapter;

import android.annotation.SuppressLint;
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
import com.solvino.rebuildthird.activity.LiangShiTopActivity;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.List;

public class LiangshiTopAdapter extends RecyclerView.Adapter<LiangshiTopAdapter.ViewHolder> {
    private final Context mContext;
    private final List<BannerBean.Rows> mList;
    private final int toType;

    public LiangshiTopAdapter(Context mContext, List<BannerBean.Rows> mList,int toType) {
        this.mContext = mContext;
        this.mList = mList;
        this.toType=toType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_collection_zixun, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BannerBean.Rows rows = mList.get(position);

        holder.tvTitle.setText(DataHandleUtil.handleNull(rows.getSubject()));
        holder.tvContent.setText(DataHandleUtil.handleNull(rows.getContent()));
        // Only the first 10 characters of uptimestr are kept, and a shorter value is shown whole.
        String uptime = DataHandleUtil.handleNull(rows.getUptimestr());
        holder.tvTime.setText(uptime.substring(0, Math.min(10, uptime.length())));
        holder.tvNumber.setText("浏览数" + DataHandleUtil.handleNull(rows.getViewcounts()));

        // An iscollect of 0 shows 收藏, and any other value, such as 1, shows 取消收藏; the button sends
        // this same converted int.
        if (DataHandleUtil.handleNUllToInt(rows.getIscollect())==0){
            holder.tvAttention.setText("收藏");
        }else {
            holder.tvAttention.setText("取消收藏");
        }

        // Logs the icon path; concatenating with an empty string lets a missing icon be logged as
        // the text null.
        L.e(rows.getSubjecticon()+"");
        // A null icon goes straight to the bundled placeholder; otherwise the icon is treated as a
        // path appended to Contants.BASE_URL, and the placeholder serves only as the error
        // fallback.
        if (rows.getSubjecticon()==null){
            Glide.with(mContext)
                    .load(R.mipmap.news_default)
                    .into(holder.ivImage);
        }else{
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.news_default);
            Glide.with(mContext)
                    .load(Contants.BASE_URL + rows.getSubjecticon())
                    .apply(options)
                    .into(holder.ivImage);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            // The cast ties this adapter to LiangShiTopActivity; position is the bind-time value,
            // so it matches the list only while rows have not moved since the last bind.
            @Override
            public void onClick(View v) {
                ((LiangShiTopActivity)mContext).startAction(position);
            }
        });

        holder.tvAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the pre-tap iscollect, e.g. 0 for an item not yet collected, leaving the
                // listener to decide whether to collect or uncollect.
                onAttentionListener.onAttentionClick(rows.getNewsid(),DataHandleUtil.handleNUllToInt(rows.getIscollect()));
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
        /**
         * iscollect is the value the row held before the tap, not the state the tap asks for.
         */
        void onAttentionClick(Integer newsId, int iscollect);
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
