/*
 * Binds HongganServiceBean.Rows into drying-service cards showing title, capacity fields, address,
 * price, date, owner, activity, rating and a favourite button. The constructor reads the logged-in
 * userid from the "user" SharedPreferences so that the button is hidden on the user's own
 * listings. dryingtype chooses the layout: 1 shows rl_1 with an appointment badge, and any other
 * value shows ll_2 with a start and end date. A row tap opens HongganServiceDetailActivity by id,
 * and a button tap hands the position, id and current favourite state to the listener, which must
 * be set beforehand.
 */
package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuildthird.activity.HongganServiceDetailActivity;
import com.solvino.rebuildthird.bean.HongganServiceBean;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;

public class HongganServiceAdapter extends RecyclerView.Adapter<HongganServiceAdapter.ViewHolder> {

    private final Context mContext;
    private final List<HongganServiceBean.Rows> mList;

    //点击事件
    public interface OnAttentionListener {
        /**
         * `isfabourate` is the row's current state, 0 meaning not a favourite, so the receiver can
         * tell whether to add or remove it.
         */
        void onAttentionClick(int position,int id,int isfabourate);
    }

    private OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }


    public HongganServiceAdapter(Context mContext, List<HongganServiceBean.Rows> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // The id is read once here and falls back to "" when absent; a later login change is not
        // seen until a new adapter is built.
        SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        userid=sp.getString("userid","");
    }

    /**
     * Java runs this initializer before the constructor body, so the constructor's assignment
     * replaces the "".
     */
    String userid="";
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_honggan_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final HongganServiceBean.Rows rows = mList.get(position);
        if (rows != null) {
            holder.tvName.setText(DataHandleUtil.handleNull(rows.getDryingtitle()));

            holder.tv1.setText(DataHandleUtil.handleNull(rows.getHgsbsl2()));
            holder.tv2.setText(DataHandleUtil.handleNull(rows.getHgnl2()));
            holder.tv3.setText(DataHandleUtil.handleNull(rows.getDryingaddr()));
            holder.tv4.setText(DataHandleUtil.handleNull(rows.getDryingprice()));
            // substring(0,10) keeps the first 10 characters of the creation time. A shorter value
            // is shown as is.
            String createtime = DataHandleUtil.handleNull(rows.getCreatetime());
            holder.tv5.setText(createtime.length() >= 10 ? createtime.substring(0,10) : createtime);
            holder.tv6.setText(DataHandleUtil.handleNull(rows.getUsername()));
            holder.tv7.setText(DataHandleUtil.handleNull( rows.getActivenu()));

            // The owner id is turned into a string before comparing; e.g. a stored "42" and a row
            // userid of 42 hide the button.
            if (userid.equals(""+rows.getUserid())){
                holder.tvAttention.setVisibility(View.GONE);
            }else {
                holder.tvAttention.setVisibility(View.VISIBLE);
            }

            // The label tracks isfavourate: 0 gives "收藏", any other value gives "取消收藏".
            if (DataHandleUtil.handleNUllToInt(rows.getIsfavourate())==0){
                holder.tvAttention.setText("收藏");
            }else {
                holder.tvAttention.setText("取消收藏");
            }

            if (DataHandleUtil.handleNUllToInt(rows.getDryingtype())==1){
                holder.rl_1.setVisibility(View.VISIBLE);
                holder.ll_2.setVisibility(View.GONE);
                holder.tv1.setText(DataHandleUtil.handleNull(rows.getHgsbsl2()));
                holder.tv2.setText(DataHandleUtil.handleNull(rows.getHgnl2()));
                // A nonzero isappointment shows the tvStop badge; 0 hides it.
                if (DataHandleUtil.handleNUllToInt(rows.getIsappointment())==0){
                    holder.tvStop.setVisibility(View.GONE);
                }else {
                    holder.tvStop.setVisibility(View.VISIBLE);
                }

            }else {
                // tvStop is hidden here as well, because a recycled holder may still show it from
                // a type-1 row.
                holder.tvStop.setVisibility(View.GONE);
                holder.rl_1.setVisibility(View.GONE);
                holder.ll_2.setVisibility(View.VISIBLE);
                String start="";
                String end="";
                // substring(0,10) throws on a value shorter than 10 characters, and the catch
                // leaves that date blank; if only the end date is short, the start date still
                // shows.
                try {
                    start= DataHandleUtil.handleNull(rows.getDryingbegintime()).substring(0,10);
                    end= DataHandleUtil.handleNull(rows.getDryingendtime()).substring(0,10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.tv_start_time.setText(start);
                holder.tv_end_time.setText(end);
            }

        }
        // An avgapprasise that does not parse leaves the rating at 0; e.g. "4.5" gives 4.5 stars
        // and the text "4.5".
        float star=0;
        try {
            star= Float.valueOf(DataHandleUtil.handleNull(rows.getAvgapprasise()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.rbStar.setRating(star);
        // Float concatenation always shows a decimal, so a rating of 4 reads "4.0".
        holder.tvLevel.setText(""+star);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HongganServiceDetailActivity.class);
                intent.putExtra("id",rows.getId());
                mContext.startActivity(intent);
            }
        });

        holder.tvAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The current favourite state is read at tap time from the bound row, so it
                    // reflects any change the host made to that row object.
                    onAttentionListener.onAttentionClick(position,rows.getId(),DataHandleUtil.handleNUllToInt(rows.getIsfavourate()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

            private TextView tvName;

            private TextView tvAttention;
            private TextView tvStop;
            private TextView tv1;
            private TextView tv2;
            private TextView tv3;
            private TextView tv4;
            private TextView tv5;
            private TextView tv6;
            private TextView tv7;
            private LinearLayout ll_2;
            private RelativeLayout rl_1;
            private TextView tv_start_time;
            private TextView tv_end_time;
            private TextView tvLevel;
            private RatingBar rbStar;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            tvName = (TextView) itemView.findViewById(R.id.tv_name);

            tvAttention = (TextView) itemView.findViewById(R.id.tv_attention);
            tvStop = (TextView) itemView.findViewById(R.id.tv_stop);
            tv1 = (TextView) itemView.findViewById(R.id.tv_1);
            tv2 = (TextView) itemView.findViewById(R.id.tv_2);
            tv3 = (TextView) itemView.findViewById(R.id.tv_3);
            tv4 = (TextView) itemView.findViewById(R.id.tv_4);
            tv5 = (TextView) itemView.findViewById(R.id.tv_5);
            tv6 = (TextView) itemView.findViewById(R.id.tv_6);
            tv7 = (TextView) itemView.findViewById(R.id.tv_7);
            ll_2 = (LinearLayout) itemView.findViewById(R.id.ll_2);
            rl_1 = (RelativeLayout) itemView.findViewById(R.id.rl_1);
            tv_start_time = (TextView) itemView.findViewById(R.id.tv_start_time);
            tv_end_time = (TextView) itemView.findViewById(R.id.tv_end_time);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_level);
            rbStar = (RatingBar) itemView.findViewById(R.id.rb_star);
        }
    }

}
