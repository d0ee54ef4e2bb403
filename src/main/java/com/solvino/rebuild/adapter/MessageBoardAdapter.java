/*
 * Shows chat-style message rows. Type 1 messages use the left bubble and type 2 the right, each
 * with an avatar, and style chooses text (1), picture (2) or video (3) content. Text content is
 * decoded from Base64 and then URL-decoded through utf8ToString before it is shown. Tapping a
 * picture calls showImageDialog, which shows the same URL in a dialog, and video rows pass the
 * content URL to the JZ video player. Within each style branch, the views for the other styles are
 * hidden, so a recycled row does not show another message's content.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.rebuild.bean.MessageInfoBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 留言板
 *
 */
public class MessageBoardAdapter extends RecyclerView.Adapter<MessageBoardAdapter.ViewHolder> {

    private final Context mContext;
    private final List<MessageInfoBean> mList;
    public MessageBoardAdapter(Context mContext, List<MessageInfoBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_message_board, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The variable is final so the picture click listeners below can read its content.
        final MessageInfoBean messageInfoBean = mList.get(position);

        // 文字消息先Base64解码再URL解码，失败时按原样显示
        if(messageInfoBean.getType() == 1){ // 左侧布局
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftLayout.setVisibility(View.VISIBLE);
            // The avatar loads only for a non-empty URL. Otherwise the ImageView is reset to the
            // layout's default picture, so a recycled row does not keep the previous avatar.
            if (messageInfoBean.getUserpic() != null && !"".equals(messageInfoBean.getUserpic())) {
                Glide.with(mContext).load(messageInfoBean.getUserpic()).into(holder.iv_pic_1);
            } else {
                Glide.with(mContext).load((String) null).placeholder(R.drawable.ph_image).into(holder.iv_pic_1);
            }

            if (1 == messageInfoBean.getStyle()) { // style 1文字 2图片 3视频
                holder.leftMsg.setVisibility(View.VISIBLE);
                holder.ivPicture1.setVisibility(View.GONE);
                holder.rlPicture.setVisibility(View.GONE);
                holder.videoPlayer1.setVisibility(View.GONE);
                if (messageInfoBean.getContent() != null) {
                    try {
                        // Base64.DEFAULT accepts line breaks in the encoded text. new String uses
                        // the platform default charset, which is UTF-8 on Android. The result is
                        // then URL-decoded, so decoded text "a%20b" is shown as "a b".
                        byte[] decodedString = Base64.decode(messageInfoBean.getContent() , Base64.DEFAULT);
                        holder.leftMsg.setText(utf8ToString(new String(decodedString)));
                    }catch (Exception e){
                        holder.leftMsg.setText(messageInfoBean.getContent());
                        e.printStackTrace();
                    }
                }
            } else if (2 == messageInfoBean.getStyle()) {
                holder.leftMsg.setVisibility(View.GONE);
                holder.ivPicture1.setVisibility(View.VISIBLE);
                holder.rlPicture.setVisibility(View.VISIBLE);
                holder.videoPlayer1.setVisibility(View.GONE);
                // The listener is set again on every bind, so it always opens this row's picture
                // URL.
                holder.ivPicture1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDialog(messageInfoBean.getContent());
                    }
                });
                Log.e("------>>>>>", "onBindViewHolder: "+messageInfoBean.getContent() );
                Glide.with(mContext).load(messageInfoBean.getContent()).into(holder.ivPicture1);
            } else if (3 == messageInfoBean.getStyle()) {
                holder.leftMsg.setVisibility(View.GONE);
                holder.ivPicture1.setVisibility(View.GONE);
                holder.rlPicture.setVisibility(View.GONE);
                holder.videoPlayer1.setVisibility(View.VISIBLE);
                // The content is used as the video URL, and "视频" is the title the player shows.
                holder.videoPlayer1.setUp(messageInfoBean.getContent(), 0,
                        "视频");
            }
        } else if (messageInfoBean.getType() == 2){// 右侧布局
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);
            try {
                // Right-side text is URL-decoded here without Base64 decoding. For style 1 this
                // text is replaced below, and for styles 2 and 3 rightMsg is hidden.
                holder.rightMsg.setText(utf8ToString(messageInfoBean.getContent()));
            } catch (Exception e) {
                holder.rightMsg.setText(messageInfoBean.getContent());
            }
            if (messageInfoBean.getUserpic() != null && !"".equals(messageInfoBean.getUserpic())) {
                // The avatar URL is trimmed before loading, so surrounding whitespace is not part
                // of the request.
                Glide.with(mContext).load(messageInfoBean.getUserpic().toString().trim()).into(holder.iv_pic_2);
            } else {
                Glide.with(mContext).load((String) null).placeholder(R.drawable.ph_image).into(holder.iv_pic_2);
            }

            if (1 == messageInfoBean.getStyle()) {
                holder.rightMsg.setVisibility(View.VISIBLE);
                holder.ivPicture2.setVisibility(View.GONE);
                holder.rlPicture2.setVisibility(View.GONE);
                holder.videoPlayer2.setVisibility(View.GONE);

                if (messageInfoBean.getContent() != null) {
                    try {
                        byte[] decodedString = Base64.decode(messageInfoBean.getContent() , Base64.DEFAULT);
                        holder.rightMsg.setText(utf8ToString(new String(decodedString)));
                    }catch (Exception e){
                        holder.rightMsg.setText(messageInfoBean.getContent());
                        e.printStackTrace();
                    }
                }
            } else if (2 == messageInfoBean.getStyle()) {
                holder.rightMsg.setVisibility(View.GONE);
                holder.ivPicture2.setVisibility(View.VISIBLE);
                holder.rlPicture2.setVisibility(View.VISIBLE);
                holder.videoPlayer2.setVisibility(View.GONE);
                holder.ivPicture2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDialog(messageInfoBean.getContent());
                    }
                });

                Log.e("------>>>>>", "onBindViewHolder: "+messageInfoBean.getContent()+"null" );
                // The picture URL is trimmed before loading, and a null URL skips the load call.
                if (messageInfoBean.getContent() != null) {
                    Glide.with(mContext).load(messageInfoBean.getContent().toString().trim()).into(holder.ivPicture2);
                }
            } else if (3 == messageInfoBean.getStyle()) {
                holder.rightMsg.setVisibility(View.GONE);
                holder.ivPicture2.setVisibility(View.GONE);
                holder.rlPicture2.setVisibility(View.GONE);
                holder.videoPlayer2.setVisibility(View.VISIBLE);
                holder.videoPlayer2.setUp(messageInfoBean.getContent(), 0,
                        "视频");
            }

        }

        // The time is set for every row, whatever its type or style.
        holder.tvTime.setText(messageInfoBean.getTime());
    }

    /**
     * Returns the URL-decoded form of utfString: "%XX" escapes are read as UTF-8 bytes and "+"
     * becomes a space, so "a+b%21" gives "a b!". A malformed escape throws
     * IllegalArgumentException to the caller. The UnsupportedEncodingException branch, which would
     * return null, cannot occur, because Java always supports UTF-8.
     */
    public static String utf8ToString(String utfString) {
        String name = null;
        try {
            name = URLDecoder.decode(utfString, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return name;
    }

    /**
     * Inflates dialog_image without a parent because the AlertDialog attaches it, shows the dialog
     * at once, and loads content into its image. Tapping the image dismisses the dialog, which is
     * why dialog is final.
     */
    private void showImageDialog(String content) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_image, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).show();
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
        Glide.with(mContext).load(content).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the views of both the left and the right bubble. Each bind of a type 1 or type 2
     * message shows one side and hides the other.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        LinearLayout leftLayout ,rightLayout; // 左右布局
        TextView leftMsg ,rightMsg; // 左右消息
        private TextView tvTime; // 消息时间
        ImageView ivPicture1, ivPicture2; // 图片消息
        ImageView iv_pic_1, iv_pic_2; // 头像

        RelativeLayout rlPicture ,rlPicture2; // 图片消息布局
        /**
         * There is one player per side, and for style 3 only the player on the shown side is made
         * visible.
         */
        JZVideoPlayerStandard videoPlayer1 ,videoPlayer2;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
            rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
            leftMsg = (TextView) view.findViewById(R.id.tv_left_message);
            rightMsg = (TextView) view.findViewById(R.id.tv_right_message);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            ivPicture1 = (ImageView) view.findViewById(R.id.iv_picture_1);
            ivPicture2 = (ImageView) view.findViewById(R.id.iv_picture_2);

            iv_pic_1 = (ImageView) view.findViewById(R.id.iv_pic_1);
            iv_pic_2 = (ImageView) view.findViewById(R.id.iv_pic_2);
            rlPicture = (RelativeLayout) view.findViewById(R.id.rl_picture);
            rlPicture2 = (RelativeLayout) view.findViewById(R.id.rl_picture_2);
            videoPlayer1 = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer_1);
            videoPlayer2 = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer_2);
        }
    }

}
