/*
 * Binds a list of planting orders to RecyclerView rows and shows each order's title, validity,
 * quantity with an area unit, price, type, area text, a status label and a collect toggle. The
 * user id is read from the "user" SharedPreferences when the adapter is built and hides the toggle
 * on the user's own orders. A click on the toggle calls DBManager.changeCollect with the order's
 * id and mfid, and notifies the listener set through setOnAttentionClickListener when the reply's
 * message is "2". Tapping a row opens OrderDetailsActivity with the order id and a status extra.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.activity.OrderDetailsActivity;
import com.solvino.rebuild.bean.ret.OrderPlantingRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlantingOrderAdapter extends RecyclerView.Adapter<PlantingOrderAdapter.ViewHolder> {

    private final Context mContext;
    private final List<OrderPlantingRet.Order> mList;
    private final String userId;
    private OnAttentionListener onAttentionListener;

    public PlantingOrderAdapter(Context mContext, List<OrderPlantingRet.Order> mList) {
        this.mContext = mContext;
        this.mList = mList;
        SharedPreferences sp=mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
        // Defaults to "" when no id is stored, and is compared with each order's userid during
        // binding to decide whether the toggle is shown.
        userId = sp.getString("userid","");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_planting_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderPlantingRet.Order order = mList.get(position);
        if (order != null) {
            holder.tvName.setText(order.getOrdertitle()+"");
            holder.tvEndTime.setText(order.getValidday()+"");
            holder.tvArea.setText(order.getOrdernumber()+"亩");
            holder.tvPrice.setText(""+order.getPriceapp());
            holder.tvType.setText(""+order.getTypeapp());
            holder.tvDistance.setText(""+order.getAreaapp());
            // A non-null mfid counts as already collected and gets the cancel label with filled
            // colors; null gets the collect label with the outlined style. Both branches set text,
            // background and color, so a recycled row never keeps the previous order's look.
            if (order.getMfid()!=null){
                holder.tvAttention.setText("取消收藏");
                holder.tvAttention.setBackgroundResource(R.color.title_bg);
                holder.tvAttention.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }else {
                holder.tvAttention.setText("收藏");
                holder.tvAttention.setBackgroundResource(R.drawable.bg_green);
                holder.tvAttention.setTextColor(mContext.getResources().getColor(R.color.title_bg));
            }
            // Status codes other than "0" to "3" clear tvStatus, so a recycled row does not keep
            // the text from its previous order.
            if ("0".equals(order.getOrderstatus())){
                holder.tvStatus.setText("草稿");
            }else if ("1".equals(order.getOrderstatus())){
                holder.tvStatus.setText("已发布");
            }else if ("2".equals(order.getOrderstatus())){
                holder.tvStatus.setText("已失效");
            }else if ("3".equals(order.getOrderstatus())){
                holder.tvStatus.setText("已删除");
            }else {
                holder.tvStatus.setText("");
            }

            // Visibility is set in both branches for the same recycling reason; only orders whose
            // userid equals the stored id hide the toggle.
            if (userId.equals(order.getUserid())){
                holder.tvAttention.setVisibility(View.GONE);
            }else {
                holder.tvAttention.setVisibility(View.VISIBLE);
            }

            holder.tvAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Session id and user id are read again at click time instead of using the
                    // userId field, so a login change after the adapter was built is picked up.
                    SharedPreferences sp=mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
                    String sessionId = sp.getString("sessionid","");
                    String myId = sp.getString("userid","");
                    // Repeats the visibility rule at click time and shows a toast instead of
                    // sending a request for the user's own order.
                    if (myId.equals(order.getUserid())){
                        ToastUtil.toast(mContext, "不能收藏自己发布的订单哦！");
                    }else {
                        // The order's current mfid is passed unchanged, and the reply arrives
                        // asynchronously through the Retrofit callback.
                        DBManager.changeCollect(sessionId,order.getOrderid(),order.getMfid(), new Callback<OrderPlantingRet.Order>() {
                            @Override
                            public void onResponse(Call<OrderPlantingRet.Order> call, Response<OrderPlantingRet.Order> response) {
                                OrderPlantingRet.Order body = response.body();
                                Log.e("---->>", "onResponse: "+(body!=null ? body.getMessage() : null) );
                                // Only a non-null body whose message is "2" triggers the listener;
                                // other messages and failed calls leave the row as it is, because
                                // the adapter does not change the order or its label itself.
                                if (body!=null && "2".equals(body.getMessage())){
                                    onAttentionListener.onAttentionClick();
                                }
                            }

                            @Override
                            public void onFailure(Call<OrderPlantingRet.Order> call, Throwable t) {

                            }
                        });
                    }

                }
            });
        }

        // Set on every bind, so the captured order always matches the position being shown.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every status except the draft code is passed to the details screen unchanged.
                String orderstatus = order.getOrderstatus();
                // Drafts are opened in the details screen with status "2"
                if ("0".equals(orderstatus)){
                    orderstatus="2";
                }
                Intent intent=new Intent(mContext, OrderDetailsActivity.class);
                intent.putExtra("id",order.getOrderid());
                intent.putExtra("status",orderstatus);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so whoever changes it must also notify the adapter for
        // the count and rows to match.
        return mList.size();
    }

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }

    /**
     * Called once the server confirms a collect change, which lets the host refresh its data.
     */
    public interface OnAttentionListener{
        void onAttentionClick();
    }

    /**
     * Looks up the row's child views once per inflated item, so binding does not search for them
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvName;
        private TextView tvAttention;
        private TextView tvStatus;
        private TextView tvEndTime;
        private TextView tvArea;
        private TextView tvType;
        private TextView tvPrice;
        private TextView tvDistance;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAttention = (TextView) itemView.findViewById(R.id.tv_attention);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvEndTime = (TextView) itemView.findViewById(R.id.tv_end_time);
            tvArea = (TextView) itemView.findViewById(R.id.tv_area);
           tvType= (TextView) itemView.findViewById(R.id.tv_type);
          tvPrice= (TextView) itemView.findViewById(R.id.tv_price);
          tvDistance= (TextView) itemView.findViewById(R.id.tv_distance);
        }
    }
}
