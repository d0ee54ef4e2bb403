/*
 * Shows a list of consignment orders in a RecyclerView, one inflated row per entry of the caller's
 * list, and opens a detail screen when a row is tapped. The constructor reads the current user's
 * id once from the "user" preferences. onBindViewHolder compares that id with each order's user id
 * to choose which of two names to show, and maps the order's status code to a label. The list is
 * kept by reference rather than copied, so after changing it the caller must call the adapter's
 * notify methods.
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
import com.solvino.rebuild.activity.ConsignDetailsActivity;
import com.solvino.rebuild.bean.ret.ConsignRet;

import java.util.List;

/**
 * 委托列表
 *
 */
public class ConsignAdapter extends RecyclerView.Adapter<ConsignAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ConsignRet.Consign> mList;
    /**
     * This is read once at construction, with "" as the default. With no stored id, the comparison
     * in onBindViewHolder only matches orders whose user id is also the empty string.
     */
    private final String userId;
    public ConsignAdapter(Context mContext, List<ConsignRet.Consign> mList) {
        this.mContext = mContext;
        this.mList = mList;
        SharedPreferences user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        userId = user.getString("userid","");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_consign, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The variable is final because the click listener created below captures it.
        final ConsignRet.Consign consign = mList.get(position);
        if (consign != null) {
            Log.e("--->>>", "onBindViewHolder: "+consign.toString() );
            Log.e("--->>>", "onBindViewHolder: "+consign.getOrdertitle() );
            holder.tvOrderName.setText(consign.getOrdertitle());
            // When the order belongs to the current user, realname1 is shown instead of realname.
            // userId is never null here because of the "" default.
            if (userId.equals(consign.getUserid())) {
                holder.tvPersonName.setText(consign.getRealname1());
            } else {
                holder.tvPersonName.setText(consign.getRealname());
            }
            holder.tvType.setText(consign.getTypeapp());
            // The area gets the mu unit appended, so an ordernumber of "12" shows as "12亩".
            holder.tvArea.setText(consign.getOrdernumber()+"亩");
            holder.tvPrice.setText(consign.getPriceapp());
            holder.tvPlayTime.setText(consign.getValidday());
            holder.tvOther.setText(consign.getOrderrequest());
            // Status codes "0" to "3" mean pending submission, pending confirmation, confirmed and
            // cancelled. Any other value clears the status text, so a recycled row does not keep
            // the text from its previous entry.
            if ("0".equals(consign.getOrderstatus()) ){
                holder.tvStatus.setText("待提交");
            }else if ("1".equals(consign.getOrderstatus()) ){
                holder.tvStatus.setText("待确认");
            }else if ("2".equals(consign.getOrderstatus()) ){
                holder.tvStatus.setText("已确认");
            }else if ("3".equals(consign.getOrderstatus()) ){
                holder.tvStatus.setText("已取消");
            }else {
                holder.tvStatus.setText("");
            }
        }
        // A new listener is set on every bind because it captures this row's consign. Without
        // this, a recycled row would open the order it showed before.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (consign == null) {
                    return;
                }
                Intent intent = new Intent(mContext, ConsignDetailsActivity.class);
                // The detail screen receives the contact id under the "id" extra, not the order
                // number.
                intent.putExtra("id", consign.getContactid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding only has to set text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvOrderName;
        private TextView tvPersonName;
        private TextView tvType;
        private TextView tvArea;
        private TextView tvPrice;
        private TextView tvPlayTime;
        private TextView tvOther;
        private TextView tvStatus;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvOrderName = (TextView) view.findViewById(R.id.tv_order_name);
            tvPersonName = (TextView) view.findViewById(R.id.tv_person_name);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvArea = (TextView) view.findViewById(R.id.tv_area);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvPlayTime = (TextView) view.findViewById(R.id.tv_play_time);
            tvOther = (TextView) view.findViewById(R.id.tv_other);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
        }
    }

}
