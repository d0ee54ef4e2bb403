/*
 * Lists booking orders (MyServiceOrderBean.Rows) in the item_rv_honggan_service_yuyue layout,
 * showing each order's details, a star rating, a status label and action buttons that depend on
 * the status and on whose order it is. The constructor reads a user id from the "user"
 * SharedPreferences. onBindViewHolder compares that id with each order's getUserid() to choose
 * which buttons appear. Button clicks go out through OnAttentionListener, either as the order id
 * with an int action code or, for rating, as string ids with code 100. Tapping the card opens
 * HongganServiceDetailActivity for the order's getDryinginfoid().
 */
package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuildthird.activity.HongganServiceDetailActivity;
import com.solvino.rebuildthird.bean.MyServiceOrderBean;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;

public class HongganServiceMineYuyueAdapter extends RecyclerView.Adapter<HongganServiceMineYuyueAdapter.ViewHolder> {
    private final Context mContext;
    private final List<MyServiceOrderBean.Rows> mList;

    /**
     * This must be set before any action button is tapped, since every button click calls it
     * directly.
     */
    private OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener mOnItemAttentionClickListener) {
        this.onAttentionListener = mOnItemAttentionClickListener;
    }

    /**
     * The int form carries the order id and an action code from 1 to 5. The String form carries
     * the order id, a receiver id taken from getUserid1() or getUserid2(), and code 100.
     */
    public interface OnAttentionListener {
        void onAttentionClick(int id, int type);

        void onAttentionClick(String id, String receiveId, int type);
    }

    /**
     * This is read once in the constructor with "" as the default, so when nothing is stored, an
     * order matches only if its own handled user id is also "".
     */
    String userid = "";

    public HongganServiceMineYuyueAdapter(Context context, List<MyServiceOrderBean.Rows> list) {
        this.mContext = context;
        this.mList = list;
        userid = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", "");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_honggan_service_yuyue, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final int position = i;
        final MyServiceOrderBean.Rows bean = mList.get(position);

        viewHolder.tvTitle.setText(DataHandleUtil.handleNull(bean.getDryingtitle()));
        // Only the first 10 characters of the booking time are shown; a shorter value is shown whole.
        String apptime = DataHandleUtil.handleNull(bean.getApptime());
        viewHolder.tvTime.setText(apptime.substring(0, Math.min(10, apptime.length())));
        viewHolder.tvNumber.setText(DataHandleUtil.handleNull(bean.getAppweight()));
        viewHolder.tvHyd.setText(DataHandleUtil.handleNull(bean.getActivenu()));
        viewHolder.tvMobile.setText(DataHandleUtil.handleNull(bean.getTelphone()));
        viewHolder.tvName.setText(DataHandleUtil.handleNull(bean.getUsername2()));
        viewHolder.tvRemark.setText(DataHandleUtil.handleNull(bean.getMems()));

        // This is compared with userid in cases 0 and 1; a match selects the first button set and
        // any other value selects the second.
        String detailUserId = DataHandleUtil.handleNull(bean.getUserid());

        // An isappointment of 0 hides tvStop and any other value shows it; both branches set it so
        // a recycled holder is not left in the wrong state.
        if (DataHandleUtil.handleNUllToInt(bean.getIsappointment()) == 0) {
            viewHolder.tvStop.setVisibility(View.GONE);
        } else {
            viewHolder.tvStop.setVisibility(View.VISIBLE);
        }

        // Parsing works as in the other rating code, but tvLevel shows the parsed float, so "4"
        // appears as "4.0" and unparsable text as "0.0".
        float star = 0;
        try {
            star = Float.valueOf(DataHandleUtil.handleNull(bean.getAvgapprasise()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.tvLevel.setText("" + star);
        viewHolder.rbStar.setRating(star);

        // For an appstatus outside 0 to 5, statusText stays empty and tvStatus is cleared.
        String statusText = "";
        // tvCancel is re-enabled on every bind because cases 4 and 5 may disable it, and a
        // recycled holder would otherwise keep it disabled.
        viewHolder.tvCancel.setEnabled(true);
        // Each action code sent equals the appstatus whose label matches the button. For example,
        // "退回" sends 2 and case 2 reads "已退回", and "已交易" sends 4 and case 4 reads "已交易".
        switch (DataHandleUtil.handleNUllToInt(bean.getAppstatus())) {
            case 0:
                statusText = "待确认";
                //我的订单
                if (detailUserId.equals(userid)) {
                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvOk.setVisibility(View.GONE);
                    viewHolder.tvCancel.setText("取消");
                    viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAttentionListener.onAttentionClick(DataHandleUtil.handleNUllToInt(bean.getId()), 3);
                        }
                    });
                } else {
                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvOk.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("退回");
                    viewHolder.tvOk.setText("确认");
                    viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAttentionListener.onAttentionClick(DataHandleUtil.handleNUllToInt(bean.getId()), 2);
                        }
                    });
                    viewHolder.tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAttentionListener.onAttentionClick(DataHandleUtil.handleNUllToInt(bean.getId()), 1);
                        }
                    });
                }
                // tvReject shows only for status 2, so every other case hides it explicitly.
                viewHolder.tvReject.setVisibility(View.GONE);
                break;
            case 1:
                statusText = "已确认";

                //我的订单
                if (detailUserId.equals(userid)) {
                    viewHolder.tvCancel.setVisibility(View.GONE);
                    viewHolder.tvOk.setVisibility(View.GONE);
                } else {
                    viewHolder.tvCancel.setVisibility(View.VISIBLE);
                    viewHolder.tvOk.setVisibility(View.VISIBLE);
                    viewHolder.tvCancel.setText("未交易");
                    viewHolder.tvOk.setText("已交易");
                    viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAttentionListener.onAttentionClick(DataHandleUtil.handleNUllToInt(bean.getId()), 5);
                        }
                    });
                    viewHolder.tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAttentionListener.onAttentionClick(DataHandleUtil.handleNUllToInt(bean.getId()), 4);
                        }
                    });
                }

                viewHolder.tvReject.setVisibility(View.GONE);
                break;
            case 2:
                statusText = "已退回";

                // A returned order has no action buttons, and tvReject shows the return reason
                // after the "退回理由：" prefix.
                viewHolder.tvCancel.setVisibility(View.GONE);
                viewHolder.tvOk.setVisibility(View.GONE);

                viewHolder.tvReject.setVisibility(View.VISIBLE);
                viewHolder.tvReject.setText("退回理由：" + DataHandleUtil.handleNull(bean.getDryingrefuse()));
                break;
            case 3:
                statusText = "已取消";
                viewHolder.tvCancel.setVisibility(View.GONE);
                viewHolder.tvOk.setVisibility(View.GONE);

                viewHolder.tvReject.setVisibility(View.GONE);
                break;
            case 4:
                statusText = "已交易";
                // A traded order shows only tvCancel, reused as the rating button whatever the
                // owner check would give.
                viewHolder.tvCancel.setVisibility(View.VISIBLE);
                viewHolder.tvOk.setVisibility(View.GONE);
                viewHolder.tvReject.setVisibility(View.GONE);

                // When getApprasise() returns 0, the button stays enabled as "去评价"; any other
                // value disables it and labels it "已评价".
                if (bean.getApprasise() == 0) {
                    viewHolder.tvCancel.setEnabled(true);
                    viewHolder.tvCancel.setText("去评价");
                    viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String id = DataHandleUtil.handleNull(bean.getId());
                            // The receiver is getUserid1() when its handled value is not "", else
                            // getUserid2(); for example, userid1 "" and userid2 "42" give "42".
                            String receiveId = DataHandleUtil.handleNull(bean.getUserid1()).equals("") ? DataHandleUtil.handleNull(bean.getUserid2()) : DataHandleUtil.handleNull(bean.getUserid1());
                            onAttentionListener.onAttentionClick(id, receiveId, 100);
                        }
                    });
                } else {
                    viewHolder.tvCancel.setEnabled(false);
                    viewHolder.tvCancel.setText("已评价");
                }

                break;
            case 5:
                statusText = "未交易";
                viewHolder.tvCancel.setVisibility(View.VISIBLE);
                viewHolder.tvOk.setVisibility(View.GONE);
                viewHolder.tvReject.setVisibility(View.GONE);

                // This is the same rating flow as case 4, for orders with status 5.
                if (bean.getApprasise() == 0) {
                    viewHolder.tvCancel.setText("去评价");
                    viewHolder.tvCancel.setEnabled(true);
                    viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String id = DataHandleUtil.handleNull(bean.getId());
                            String receiveId = DataHandleUtil.handleNull(bean.getUserid1()).equals("") ? DataHandleUtil.handleNull(bean.getUserid2()) : DataHandleUtil.handleNull(bean.getUserid1());
                            onAttentionListener.onAttentionClick(id, receiveId, 100);
                        }
                    });
                } else {
                    viewHolder.tvCancel.setText("已评价");
                    viewHolder.tvCancel.setEnabled(false);
                }
                break;
            default:
                break;
        }

        viewHolder.tvStatus.setText(statusText);

        // The card opens the detail screen for getDryinginfoid(), not for the order's own getId(),
        // which the buttons send.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HongganServiceDetailActivity.class);
                intent.putExtra("id", DataHandleUtil.handleNUllToInt(bean.getDryinginfoid()));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Child views are found once per holder, and onBindViewHolder sets text, visibility and
     * listeners on them for each row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

        private TextView tvTitle;
        private TextView tvStatus;
        private TextView tvTime;
        private TextView tvNumber;
        private TextView tvName;
        private TextView tvHyd;
        private TextView tvMobile;
        private TextView tvRemark;
        private TextView tvCancel;
        private TextView tvOk;
        private TextView tvStop;
        private TextView tvReject;
        private TextView tvLevel;
        private RatingBar rbStar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            tvTitle = view.findViewById(R.id.tv_title);
            tvStatus = view.findViewById(R.id.tv_status);

            tvTime = view.findViewById(R.id.tv_time);
            tvNumber = view.findViewById(R.id.tv_number);

            tvName = view.findViewById(R.id.tv_name);
            tvHyd = view.findViewById(R.id.tv_hyd);
            tvMobile = view.findViewById(R.id.tv_mobile);
            tvRemark = view.findViewById(R.id.tv_remark);
            tvCancel = view.findViewById(R.id.tv_cancel);
            tvOk = view.findViewById(R.id.tv_ok);
            tvStop = view.findViewById(R.id.tv_stop);

            tvReject = view.findViewById(R.id.tv_reject);

            tvLevel = view.findViewById(R.id.tv_level);
            rbStar = view.findViewById(R.id.rb_star);
        }
    }
}
