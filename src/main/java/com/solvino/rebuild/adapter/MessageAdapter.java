package com.solvino.rebuild.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.rebuild.activity.MessageBoardActivity;
import com.solvino.rebuild.bean.ret.MessageBoardRet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 消息列表
 *
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Conversation list, one row per counterpart: the latest message, its time and the unread
     * count. Tapping a row opens MessageBoardActivity for that conversation.
     */
    private final Context mContext;
    private final List<MessageBoardRet.MessageBoard> mList;
    public MessageAdapter(Context mContext, List<MessageBoardRet.MessageBoard> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_message, parent, false);
        return new ViewHolder(view);
    }

    /**
     * URL-decodes percent-encoded UTF-8 text, e.g. "a%20b+c" becomes "a b c". A malformed escape
     * throws IllegalArgumentException, and a null argument throws as well.
     */
    public static String utf8ToString(String utfString) {
        String name = null;
        try {
            name = URLDecoder.decode(utfString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return  name!=null? name: null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MessageBoardRet.MessageBoard messageBoard = mList.get(position);
        if (messageBoard != null) {
            // The raw title is set first, so the row still shows it if the decode below is skipped
            // or throws.
            holder.tvContent.setText(messageBoard.getRecordtitle()); // 最新一条消息内容
            if (messageBoard.getRecordtitle() != null){
                try {
                    // Titles are URL-encoded text wrapped in Base64. The steps are: decode the
                    // Base64, build a String with the platform default charset, then URL-decode.
                    // Bad Base64 or bad escapes fall back to the raw title.
                    byte[] decodedString = Base64.decode(messageBoard.getRecordtitle() , Base64.DEFAULT);
                    holder.tvContent.setText(utf8ToString(new String(decodedString)));
                }catch (Exception e){
                    holder.tvContent.setText(messageBoard.getRecordtitle());
                    e.printStackTrace();
                }
            }
            // The name is set only when it is non-empty. Otherwise the view keeps its previous
            // text.
            if (messageBoard.getRealname() != null && !"".equals(messageBoard.getRealname())) { // 名字
                holder.tvName.setText(messageBoard.getRealname());
            }
            holder.tvTime.setText(messageBoard.getCreatetime());
            // The badge is hidden for a null, "" or "0" unread count. Any other string is shown
            // unchanged, even if it is not numeric.
            if ("0".equals(messageBoard.getBnumb()) || "".equals(messageBoard.getBnumb()) || messageBoard.getBnumb() == null) {
                holder.llNumber.setVisibility(View.GONE);// 消息数量
            } else {
                holder.llNumber.setVisibility(View.VISIBLE);
                holder.tvNumber.setText(messageBoard.getBnumb());
            }

            if (holder.iv_pic != null && !"".equals(holder.iv_pic)) {
                Glide.with(mContext).load(messageBoard.getUserpic()).into(holder.iv_pic);
            }
        }
        // The entry is captured at bind time. The click passes that entry's order id, counterpart
        // id and name to the detail screen.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MessageBoardActivity.class);
                intent.putExtra("page", 1); // 跳转到消息详情
                intent.putExtra("type", "2");
                intent.putExtra("orderId", messageBoard.getOrderid());
                intent.putExtra("id", messageBoard.getDuifangid()); // 另一方的id
                intent.putExtra("name", messageBoard.getRealname());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        private TextView tvName; // 客户名字
        private TextView tvContent; // 客户消息
        private TextView tvTime; // 客户消息时间
        private LinearLayout llNumber; // 消息数量布局
        private TextView tvNumber; // 消息未读数量
        private ImageView iv_pic; // 头像
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            llNumber = (LinearLayout) view.findViewById(R.id.ll_number);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            iv_pic =  (ImageView) view.findViewById(R.id.iv_pic);
        }
    }

}
