/*
 * Fills a RecyclerView with one card per HongganServiceBean.Rows entry, using the
 * item_rv_honggan_service_mine layout. ViewHolder looks up each child view once, and
 * onBindViewHolder writes a row's fields into those views. It picks one of two layouts by
 * getDryingtype(): type 1 shows the rl_1 group with the tvSl and tvNl values, and any other type
 * shows the ll_2 group with a begin and end date. Tapping a card opens
 * HongganServiceDetailActivity with the row's id as the int extra "id". The adapter keeps the
 * caller's list reference rather than a copy, so the caller must notify the adapter after changing
 * that list.
 */
package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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

public class HongganServiceMineAdapter extends RecyclerView.Adapter<HongganServiceMineAdapter.ViewHolder> {
    private final Context mContext;
    private final List<HongganServiceBean.Rows> mList;

    /**
     * Set only through setOnAttentionClickListener and null until a caller sets it.
     */
    private OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener mOnItemAttentionClickListener) {
        this.onAttentionListener = mOnItemAttentionClickListener;
    }

    public interface OnAttentionListener {
        void onAttentionClick();
    }

    /**
     * The context must be an Activity, because it both inflates rows and starts
     * HongganServiceDetailActivity without FLAG_ACTIVITY_NEW_TASK.
     */
    public HongganServiceMineAdapter(Context context, List<HongganServiceBean.Rows> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // RecyclerView, while the RecyclerView itself attaches the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_honggan_service_mine, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final int position = i;
        final HongganServiceBean.Rows bean = mList.get(position);
        // When the entry is null, nothing is written, so the holder keeps whatever an earlier bind
        // set.
        if (bean != null) {
            viewHolder.tvTitle.setText(DataHandleUtil.handleNull(bean.getDryingtitle()));
            viewHolder.tvAddress.setText(DataHandleUtil.handleNull(bean.getDryingaddr()));
            viewHolder.tvPrice.setText(DataHandleUtil.handleNull(bean.getDryingprice()));
            // Only the first 10 characters are shown, so a "yyyy-MM-dd HH:mm:ss" value shows as
            // "yyyy-MM-dd"; a shorter value is shown whole.
            String createtime = DataHandleUtil.handleNull(bean.getCreatetime());
            viewHolder.tvCreateTime.setText(createtime.substring(0, Math.min(10, createtime.length())));
            viewHolder.tvUsername.setText(DataHandleUtil.handleNull(bean.getUsername()));
            viewHolder.tvHyd.setText(DataHandleUtil.handleNull(bean.getActivenu()));
            // The booking count is read as an int, so an ordernumb of 3 shows "已有3人预约".
            viewHolder.tvYuyueNumber.setText("已有" + DataHandleUtil.handleNUllToInt(bean.getOrdernumb()) + "人预约");

            // The listener is set again on every bind and captures this row's bean, so a recycled
            // holder opens the item it now shows.
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, HongganServiceDetailActivity.class);
                    intent.putExtra("id", DataHandleUtil.handleNUllToInt(bean.getId()));
                    mContext.startActivity(intent);
                }
            });

            // Each branch sets the visibility of rl_1, ll_2, tv_stop and tvYuyueNumber, because a
            // recycled holder may still carry the other branch's settings from an earlier row.
            if (DataHandleUtil.handleNUllToInt(bean.getDryingtype()) == 1) {
                viewHolder.rl_1.setVisibility(View.VISIBLE);
                viewHolder.ll_2.setVisibility(View.GONE);

                viewHolder.tvSl.setText(DataHandleUtil.handleNull(bean.getHgsbsl2()));
                viewHolder.tvNl.setText(DataHandleUtil.handleNull(bean.getHgnl2()));
                // Within type 1, an isappointment of 0 keeps the booking count and hides tv_stop;
                // any other value, such as 1, swaps them.
                if (DataHandleUtil.handleNUllToInt(bean.getIsappointment()) == 0) {
                    viewHolder.tv_stop.setVisibility(View.GONE);
                    viewHolder.tvYuyueNumber.setVisibility(View.VISIBLE);
                } else {
                    //暂停服务
                    viewHolder.tv_stop.setVisibility(View.VISIBLE);
                    viewHolder.tvYuyueNumber.setVisibility(View.GONE);
                }
            } else {
                // Rows that are not type 1 always show the booking count and never the tv_stop
                // label.
                viewHolder.tv_stop.setVisibility(View.GONE);
                viewHolder.tvYuyueNumber.setVisibility(View.VISIBLE);

                viewHolder.rl_1.setVisibility(View.GONE);
                viewHolder.ll_2.setVisibility(View.VISIBLE);
                // Both dates are cut to 10 characters as the create time is.
                String begin = DataHandleUtil.handleNull(bean.getDryingbegintime());
                String end = DataHandleUtil.handleNull(bean.getDryingendtime());
                viewHolder.tv_start_time.setText(begin.substring(0, Math.min(10, begin.length())));
                viewHolder.tv_end_time.setText(end.substring(0, Math.min(10, end.length())));
            }

            // tvLevel shows the average as the raw string, while the rating bar below needs it as
            // a float.
            viewHolder.tvLevel.setText(DataHandleUtil.handleNull(bean.getAvgapprasise()));

            float star = 0;
            // Float.valueOf throws NumberFormatException on text such as "abc", and the catch
            // leaves the stars at 0; "4.5" gives four and a half stars.
            try {
                star = Float.valueOf(DataHandleUtil.handleNull(bean.getAvgapprasise()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.rbStar.setRating(star);

        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the caller's list, so that list must not be null.
        return mList.size();
    }


    /**
     * A non-static inner class, so each holder refers to its adapter; it finds every child view
     * once here instead of on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

        private TextView tvTitle;
        private TextView tvYuyueNumber;

        private RelativeLayout rl_1;
        private TextView tvSl;
        private TextView tvNl;

        private LinearLayout ll_2;
        private TextView tv_start_time;
        private TextView tv_end_time;

        private TextView tvAddress;
        private TextView tvPrice;
        private TextView tvCreateTime;
        private TextView tvUsername;
        private TextView tvHyd;
        private TextView tvOk;
        private TextView tv_stop;

        private TextView tvLevel;
        private RatingBar rbStar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            tvTitle = view.findViewById(R.id.tv_title);
            tvYuyueNumber = view.findViewById(R.id.tv_yuyue_number);

            tvSl = view.findViewById(R.id.tv_sl);
            tvNl = view.findViewById(R.id.tv_nl);

            tvAddress = view.findViewById(R.id.tv_address);
            tvPrice = view.findViewById(R.id.tv_price);
            tvCreateTime = view.findViewById(R.id.tv_create_time);
            tvUsername = view.findViewById(R.id.tv_username);
            tvHyd = view.findViewById(R.id.tv_hyd);
            tvOk = view.findViewById(R.id.tv_ok);

            ll_2 = view.findViewById(R.id.ll_2);
            rl_1 = view.findViewById(R.id.rl_1);
            tv_start_time = view.findViewById(R.id.tv_start_time);
            tv_end_time = view.findViewById(R.id.tv_end_time);

            tv_stop = view.findViewById(R.id.tv_stop);

            tvLevel = view.findViewById(R.id.tv_level);
            rbStar = view.findViewById(R.id.rb_star);
        }
    }
}
