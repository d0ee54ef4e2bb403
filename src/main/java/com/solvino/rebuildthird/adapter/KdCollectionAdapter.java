/*
 * Binds a caller-owned list of KdBean.Rows into item_rv_collection_mine rows, each showing a name,
 * an activity figure and a fixed placeholder picture. Every row's button reads 取消收藏 and forwards
 * its bind-time position, the graindepotid as text and the constant 4 to the listener given
 * through setOnAttentionClickListener, which has to be set before any button is tapped. Tapping
 * elsewhere on the row opens GraintInfoActivity when the constructor's type is 1, and
 * YellowPageDetailActivity for any other type.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.activity.GraintInfoActivity;
import com.solvino.rebuildthird.activity.YellowPageDetailActivity;
import com.solvino.rebuildthird.bean.KdBean;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;

public class KdCollectionAdapter extends RecyclerView.Adapter<KdCollectionAdapter.ViewHolder> {
    private final Context mContext;
    private final List<KdBean.Rows> mList;
    /**
     * Fixed for the adapter's life; only the value 1 is told apart, and it decides which detail
     * screen a row tap opens.
     */
    private final int type;

    public KdCollectionAdapter(Context mContext, List<KdBean.Rows> mList, int type) {
        this.mContext = mContext;
        this.mList = mList;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_collection_mine, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The field keeps the caller's list reference, so this lookup and getItemCount both follow
        // whatever the caller later puts in it.
        final KdBean.Rows rows = mList.get(position);
        // Made visible on every bind so that a recycled holder never keeps an earlier hidden
        // state.
        holder.tvAttention.setVisibility(View.VISIBLE);
        holder.tvAttention.setText("取消收藏");
        holder.tvAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenation turns the depot id into text, e.g. 37 becomes "37"; position is
                // the value captured at bind time and is not read again at tap time.
                onAttentionListener.onAttentionClick(position, rows.getGraindepotid() + "", 4);
            }
        });
        holder.tvName.setText(DataHandleUtil.handleNull(rows.getKdmc()));
        holder.tvHyd.setText("活跃度 " + DataHandleUtil.handleNull(rows.getActivenu()));

        // Always the bundled placeholder; no field of the row chooses the picture.
        Glide.with(mContext)
                .load(R.mipmap.news_default)
                .into(holder.ivFace);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    Intent intent = new Intent(mContext, GraintInfoActivity.class);
                    // This branch passes both ids through handleNull, while the other branch
                    // passes getUserid() as it comes.
                    intent.putExtra("user_id", DataHandleUtil.handleNull(rows.getUserid()));
                    intent.putExtra("grain_id", DataHandleUtil.handleNull(rows.getGraindepotid()));
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, YellowPageDetailActivity.class);
                    intent.putExtra("user_id", rows.getUserid());
                    mContext.startActivity(intent);
                }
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
        private ImageView ivFace;
        private TextView tvName;
        private TextView tvAttention;
        private RatingBar rbStar;
        private TextView tvHyd;
        private LinearLayout ll1;
        private TextView tvAddress;
        private TextView tvFw;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            ivFace = (ImageView) itemView.findViewById(R.id.iv_face);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAttention = (TextView) itemView.findViewById(R.id.tv_attention);
            rbStar = (RatingBar) itemView.findViewById(R.id.rb_star);
            tvHyd = (TextView) itemView.findViewById(R.id.tv_hyd);
            ll1 = (LinearLayout) itemView.findViewById(R.id.ll_1);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvFw = (TextView) itemView.findViewById(R.id.tv_fw);
        }
    }
}
