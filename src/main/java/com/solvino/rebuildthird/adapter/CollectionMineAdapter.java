/*
 * Binds a list of MyCollectionBean.Rows into RecyclerView rows that show a user's name, avatar,
 * activity count and business-scope tags, with a collect button and a row tap that opens a detail
 * screen. The `type` passed to the constructor decides the button's label and visibility, and
 * which activity a row tap opens. Button taps only go to the listener set through
 * setOnAttentionClickListener, with the row position, the user id and a code taken from the row's
 * userlevel. That listener must be set before any button is tapped, because onClick calls it
 * directly.
 */
package com.solvino.rebuildthird.adapter;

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
import com.bumptech.glide.request.RequestOptions;
import com.solvino.R;
import com.solvino.activity.GraintInfoActivity;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.activity.YellowPageDetailActivity;
import com.solvino.rebuild.util.Contants;
import com.solvino.rebuildthird.bean.MyCollectionBean;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;

public class CollectionMineAdapter extends RecyclerView.Adapter<CollectionMineAdapter.ViewHolder> {

    private final Context mContext;
    private final List<MyCollectionBean.Rows> mList;
    /**
     * Mode of the list: 3 shows the button only for rows not yet collected, any other value always
     * shows "取消收藏", and 1 sends row taps to GraintInfoActivity instead of
     * YellowPageDetailActivity.
     */
    private final int type;

    //点击事件
    public interface OnAttentionListener {
        /**
         * `from` is 4 when the row's userlevel is 6 and 3 when it is 11 or 12; for any other level
         * this callback is not called.
         */
        void onAttentionClick(int position,String userid,int from);
    }

    private OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }


    /**
     * The list is kept by reference, so a caller that changes it must notify the adapter for rows
     * to update.
     */
    public CollectionMineAdapter(Context mContext, List<MyCollectionBean.Rows> mList, int type) {
        this.mContext = mContext;
        this.mList = mList;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_collection_mine, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MyCollectionBean.Rows rows = mList.get(position);
        if (type==3){
            // Both branches set the visibility because holders are recycled, and a hidden button
            // from an earlier row would otherwise stay hidden; an iscollect of 0 offers "收藏", any
            // other value hides the button.
            if (DataHandleUtil.handleNUllToInt(rows.getIscollect())==0){
                holder.tvAttention.setVisibility(View.VISIBLE);
                holder.tvAttention.setText("收藏");
            }else {
                holder.tvAttention.setVisibility(View.GONE);
            }
            holder.tvAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Worked example: userlevel 6 reports from=4, 11 or 12 reports from=3, and a
                    // level such as 5 makes the tap do nothing.
                    if (DataHandleUtil.handleNUllToInt(rows.getUserlevel())==6){
                        onAttentionListener.onAttentionClick(position, rows.getUserid(),4);
                    }else if (DataHandleUtil.handleNUllToInt(rows.getUserlevel())==11|| DataHandleUtil.handleNUllToInt(rows.getUserlevel())==12){
                        onAttentionListener.onAttentionClick(position, rows.getUserid(),3);
                    }
                }
            });
        }else {
            // In every mode other than 3 the button is always visible as "取消收藏", with the same
            // level-to-code mapping as above.
            holder.tvAttention.setVisibility(View.VISIBLE);
            holder.tvAttention.setText("取消收藏");
            holder.tvAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DataHandleUtil.handleNUllToInt(rows.getUserlevel())==6){
                        onAttentionListener.onAttentionClick(position, rows.getUserid(),4);
                    }else if (DataHandleUtil.handleNUllToInt(rows.getUserlevel())==11|| DataHandleUtil.handleNUllToInt(rows.getUserlevel())==12){
                        onAttentionListener.onAttentionClick(position, rows.getUserid(),3);
                    }
                }
            });
        }
        holder.tvName.setText(DataHandleUtil.handleNull(rows.getRealname()));
        holder.tvHyd.setText("活跃度 "+ DataHandleUtil.handleNull(rows.getActivenu()));
        // A null userpic loads the placeholder directly; otherwise the relative path is appended
        // to Contants.BASE_URL and the placeholder is shown only if that load fails.
        if (rows.getUserpic()==null){
            Glide.with(mContext)
                    .load(R.mipmap.news_default)
                    .into(holder.ivFace);
        }
        else {
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.news_default);
            Glide.with(mContext)
                    .load(Contants.BASE_URL+rows.getUserpic())
                    .apply(options)
                    .into(holder.ivFace);
        }
        // Appends "/label" for each flag equal to 1, in this fixed order; e.g. isgongzhong=1 and
        // isrengong=1 give "业务范围：/供种/人工", and no flags leave just the prefix.
        String fw="业务范围：";
        if (DataHandleUtil.handleNUllToInt(rows.getIsgongzhong())==1){
            fw+="/供种";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIsnongji())==1){
            fw+="/农机";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIsnongzi())==1){
            fw+="/农资";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIshonggan())==1){
            fw+="/烘干";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIszhengli())==1){
            fw+="/整理";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIsrengong())==1){
            fw+="/人工";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIsqita())==1){
            fw+="/其他";
        }
        holder.tvFw.setText(fw);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only userlevels 6, 11 and 12 open a detail screen; every other level shows a
                // toast instead.
                if (DataHandleUtil.handleNUllToInt(rows.getUserlevel())==6|| DataHandleUtil.handleNUllToInt(rows.getUserlevel())==11|| DataHandleUtil.handleNUllToInt(rows.getUserlevel())==12){
                    // Mode 1 passes both user_id and grain_id; the other modes pass only userid
                    // under a different extra key.
                    if (CollectionMineAdapter.this.type==1) {
                        Intent intent = new Intent(mContext, GraintInfoActivity.class);
                        intent.putExtra("user_id", rows.getUserid());
                        intent.putExtra("grain_id", rows.getGraindepotid());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, YellowPageDetailActivity.class);
                        intent.putExtra("userid", rows.getUserid());
                        mContext.startActivity(intent);
                    }
                }else {
                    ToastUtil.toast(mContext,"非企业用户无法查看");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated item so binding does not repeat
     * findViewById; `view` is the root that takes the row tap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

            private ImageView ivFace;
            private TextView tvName;
            private LinearLayout ll1;
            private RatingBar rbStar;
            private TextView tvAddress;
            private TextView tvFw;
            private TextView tvHyd;
            private TextView tvAttention;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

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
