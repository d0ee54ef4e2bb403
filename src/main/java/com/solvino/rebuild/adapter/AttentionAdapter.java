/*
 * RecyclerView adapter for a list of followed supply-and-demand entries. onBindViewHolder fills
 * the avatar, name, type label, phone and address from one entry and attaches a click listener.
 * Entries whose userlevel is "6" are shown as grain depots with a status panel and open
 * GraintInfoActivity. All other entries hide the panel and reopen SupplyAndDemandActivity for that
 * user. The list is held by reference, so changes made by the owner need a notify call.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.activity.GraintInfoActivity;
import com.solvino.rebuild.activity.SupplyAndDemandActivity;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;

import java.util.List;
import com.solvino.rebuild.util.Contants;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Shared with the caller rather than copied; getItemCount reads its current size.
     */
    private final List<SupplyAndDemandRet.SupplyAndDemand> mList;

    public AttentionAdapter(Context context, List<SupplyAndDemandRet.SupplyAndDemand> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_attention, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SupplyAndDemandRet.SupplyAndDemand supplyAndDemand = mList.get(position);
        if (supplyAndDemand != null) {
            // The whole bind runs inside one try block, so an exception from any getter or view
            // call is printed and the remaining fields of that row are left unset.
            try {
                Log.e("------>>>", "onBindViewHolder: " + supplyAndDemand.toString());
                //头像
                if (!"".equals(supplyAndDemand.getKdqmpath()) && supplyAndDemand.getKdqmpath() != null) {
                    Glide.with(mContext).load(Contants.BASE_URL+ supplyAndDemand.getKdqmpath()).into(holder.ivImage);
                } else {
                    // Loading a null model with a placeholder makes the row show ph_image.
                    Glide.with(mContext).load((String) null).placeholder(R.drawable.ph_image).into(holder.ivImage);
                }
                // Userlevel "6" marks a depot row. Its status panel is shown, the status falls
                // back to "仓容不足" when condition is null, the name comes from kdmc rather than
                // realname, and the type label is fixed to "粮库".
                if ("6".equals(supplyAndDemand.getUserlevel())) {
                    holder.rl_status.setVisibility(View.VISIBLE);
                    //状态
                    if (supplyAndDemand.getCondition() != null) {
                        holder.tvStatus.setText(supplyAndDemand.getCondition());
                    } else {
                        holder.tvStatus.setText("仓容不足");
                    }
                    //名字
                    if (supplyAndDemand.getKdmc() != null) {
                        holder.tvName.setText(supplyAndDemand.getKdmc() + "");
                    } else {
                        holder.tvName.setText("");
                    }
                    holder.tvType.setText("粮库");
                    //添加点击事件
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The depot detail screen gets a "from" code of 10000, the entry's
                            // user, depot, gx and attention ids, and latitude as "wd" and
                            // longitude as "jd". gxid is sent in its string form.
                            Intent intent = new Intent(mContext, GraintInfoActivity.class);
                            intent.putExtra("from", 10000);
                            intent.putExtra("user_id", supplyAndDemand.getGxuserid());
                            intent.putExtra("grain_id", supplyAndDemand.getGraindepotid() );
                            intent.putExtra("gxid", supplyAndDemand.getGxid() + "");
                            intent.putExtra("attention_id", supplyAndDemand.getAttentid());
                            intent.putExtra("wd", supplyAndDemand.getLatitude());
                            intent.putExtra("jd", supplyAndDemand.getLongitude());
                            mContext.startActivity(intent);
                        }
                    });

                } else {
                    holder.rl_status.setVisibility(View.GONE);
                    // Non-depot levels map to fixed labels: 2, 3, 4, 5, 7, 8, 9, 11 and 12 each
                    // have one, and any other code leaves tvType's text unchanged.
                    if ("8".equals(supplyAndDemand.getUserlevel())) {
                        holder.tvType.setText("普通市民");
                    } else if ("9".equals(supplyAndDemand.getUserlevel())) {
                        holder.tvType.setText("普通农户");
                    } else if ("11".equals(supplyAndDemand.getUserlevel())) {
                        holder.tvType.setText("加工企业");
                    } else if ("12".equals(supplyAndDemand.getUserlevel())) {
                        holder.tvType.setText("其他");
                    } else if ("7".equals(supplyAndDemand.getUserlevel())) {
                        holder.tvType.setText("种粮大户");
                    } else if ("5".equals(supplyAndDemand.getUserlevel())) {
                        holder.tvType.setText("企业");
                    } else if ("2".equals(supplyAndDemand.getUserlevel())) {
                        holder.tvType.setText("省级");
                    } else if ("3".equals(supplyAndDemand.getUserlevel())) {
                        holder.tvType.setText("市级");
                    } else if ("4".equals(supplyAndDemand.getUserlevel())) {
                        holder.tvType.setText("区县");
                    }
                    //名字
                    if (supplyAndDemand.getRealname() != null) {
                        holder.tvName.setText(supplyAndDemand.getRealname() + "");
                    } else {
                        holder.tvName.setText("");
                    }
                    //添加点击事件
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("--->>>", "onClick: " + supplyAndDemand.getGxuserid());
                            // Before a new SupplyAndDemandActivity starts on page 2 for the
                            // entry's gxuserid, the instance held in the static
                            // SupplyAndDemandActivity.supplyAndDemandActivity field is finished,
                            // so that screen is replaced rather than stacked.
                            Intent intent = new Intent(mContext, SupplyAndDemandActivity.class);
                            intent.putExtra("page", 2);
                            intent.putExtra("p", 2);
                            intent.putExtra("mid", supplyAndDemand.getGxuserid());
                            SupplyAndDemandActivity.supplyAndDemandActivity.finish();
                            mContext.startActivity(intent);
                        }
                    });
                }
                //电话
                if (supplyAndDemand.getTelphone() != null) {
                    holder.tvPhone.setText(supplyAndDemand.getTelphone() + "");
                } else {
                    holder.tvPhone.setText("");
                }
                //地址1
                if (supplyAndDemand.getCityname() != null) {
                    holder.tvAddress.setText(supplyAndDemand.getCityname() + "");
                } else {
                    holder.tvAddress.setText("");
                }
                //地址2
                if (supplyAndDemand.getCountyname() != null) {
                    holder.tvAddress.setText((supplyAndDemand.getCityname() != null ? supplyAndDemand.getCityname() : "") + supplyAndDemand.getCountyname());
                }
                //地址3
                if (supplyAndDemand.getAddress() != null) {
                    holder.tvLocation.setText(supplyAndDemand.getAddress() + "");
                } else {
                    holder.tvLocation.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole row view, kept so that bind can attach the click listener to it.
         */
        private View view;
        private ImageView ivImage;
        private TextView tvName;
        private TextView tvType;
        private TextView tvPhone;
        private TextView tvAddress;
        private TextView tvLocation;
        private TextView tvStatus;
        private RelativeLayout rl_status;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            rl_status = (RelativeLayout) itemView.findViewById(R.id.rl_status);
        }
    }
}
