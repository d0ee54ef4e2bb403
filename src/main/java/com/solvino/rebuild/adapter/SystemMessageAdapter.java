/*
 * Shows message-board records as rows of creation time and title. The rows are drawn from a list
 * the adapter keeps by reference, so the host's later changes to that list appear once the adapter
 * is notified.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.bean.ret.MessageBoardRet;

import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.ViewHolder> {

    private final Context mContext;
    private final List<MessageBoardRet.MessageBoard> mList;

    public SystemMessageAdapter(Context context, List<MessageBoardRet.MessageBoard> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_rv_system_message, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageBoardRet.MessageBoard messageBoard = mList.get(position);
        // A null entry leaves the reused row showing its previous record's text.
        if (messageBoard != null) {
            // Appending an empty string turns the value into a String for setText, whatever its
            // type.
            holder.tvTime.setText(messageBoard.getCreatetime() + "");
            holder.tvTitle.setText(messageBoard.getRecordtitle() + "");
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        TextView tvTitle;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
