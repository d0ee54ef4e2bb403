/*
 * Turns a list of message beans into chat rows: type 1 messages fill the left-hand layout and type
 * 2 messages fill the right-hand one. Within each side, style 1 shows decoded text, style 2 shows
 * an image that opens a larger dialog when tapped, and style 3 shows a video player. RecyclerView
 * recycles holders, so every bind sets the visibility of each view its branch uses. The time line
 * is filled for every row.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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

import java.net.URLDecoder;
import java.util.List;

public class TrackItemAdapter extends RecyclerView.Adapter<TrackItemAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied. getItemCount and onBindViewHolder read it live, so a caller
     * that changes the list must notify the adapter before the next layout pass.
     */
    private final List<MessageInfoBean> mList;
    private final Context mContext;

    public TrackItemAdapter(Context context, List<MessageInfoBean> list) {
        mContext = context;
        mList = list;
    }

    /** Chat text is URL-encoded text wrapped in Base64, as the senders send it; what fails to decode shows as it is. */
    private static String text(String content) {
        // Example: "YSUyMGI=" Base64-decodes to "a%20b", which URL-decodes to "a b". Invalid
        // Base64 or a broken percent escape throws, and the catch then returns the input
        // unchanged.
        try {
            return URLDecoder.decode(new String(Base64.decode(content, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return content;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView, while the RecyclerView still does the attaching.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_rv_message_board, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageInfoBean messageInfoBean = mList.get(position);
        // A holder may last have shown the other side or another style, which is why each branch
        // resets the views it owns. A type other than 1 or 2 changes no layout visibility, and
        // only the time is set.
        if (messageInfoBean.getType() == 1) {

            //留言人
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftLayout.setVisibility(View.VISIBLE);
            // Null and empty avatar URLs both take the placeholder path.
            if (messageInfoBean.getUserpic()!=null&&!"".equals(messageInfoBean.getUserpic())){
                Glide.with(mContext).load(messageInfoBean.getUserpic()).into(holder.iv_pic_1);
            } else {
                // Loading a null model with a placeholder replaces any avatar left in the recycled
                // holder from its earlier row.
                Glide.with(mContext).load((String) null).placeholder(R.drawable.ph_image).into(holder.iv_pic_1);
            }
            // Style 1 is text, 2 is image and 3 is video. Any other style leaves the content views
            // as the holder last had them.
            if (1 == messageInfoBean.getStyle()) {
                holder.leftMsg.setVisibility(View.VISIBLE);
                holder.ivPicture1.setVisibility(View.GONE);
                holder.rlPicture.setVisibility(View.GONE);
                holder.videoPlayer1.setVisibility(View.GONE);
                holder.leftMsg.setText(text(messageInfoBean.getContent()));
            } else if (2 == messageInfoBean.getStyle()) {
                holder.leftMsg.setVisibility(View.GONE);
                holder.ivPicture1.setVisibility(View.VISIBLE);
                holder.rlPicture.setVisibility(View.VISIBLE);
                holder.videoPlayer1.setVisibility(View.GONE);
                // The listener is set again on every bind, so a tap opens the content URL of the
                // row now bound, not that of an earlier row.
                holder.ivPicture1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageDialog(messageInfoBean.getContent());
                    }
                });
                Log.e("------>>>>>", "onBindViewHolder: "+ messageInfoBean.getContent());
                Glide.with(mContext).load(messageInfoBean.getContent()).into(holder.ivPicture1);
            } else if (3 == messageInfoBean.getStyle()) {
                holder.leftMsg.setVisibility(View.GONE);
                holder.ivPicture1.setVisibility(View.GONE);
                holder.rlPicture.setVisibility(View.GONE);
                holder.videoPlayer1.setVisibility(View.VISIBLE);
                // The message content is passed as the video URL, along with a fixed title.
                holder.videoPlayer1.setUp(
                        messageInfoBean.getContent(), 0, "视频");
            }

        } else if (messageInfoBean.getType() == 2) {
            //回复人
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightMsg.setText(text(messageInfoBean.getContent()));

            if (messageInfoBean.getUserpic()!=null&&!"".equals(messageInfoBean.getUserpic())){
                Glide.with(mContext).load(messageInfoBean.getUserpic().toString().trim()).into(holder.iv_pic_2);
            } else {
                Glide.with(mContext).load((String) null).placeholder(R.drawable.ph_image).into(holder.iv_pic_2);
            }


            // Mirrors the left-side style switch, using the right-hand views.
            if (1 == messageInfoBean.getStyle()) {
                holder.rightMsg.setVisibility(View.VISIBLE);
                holder.ivPicture2.setVisibility(View.GONE);
                holder.rlPicture2.setVisibility(View.GONE);
                holder.videoPlayer2.setVisibility(View.GONE);
                holder.rightMsg.setText(text(messageInfoBean.getContent()));
            } else if (2 == messageInfoBean.getStyle()) {
                holder.rightMsg.setVisibility(View.GONE);
                holder.ivPicture2.setVisibility(View.VISIBLE);
                holder.rlPicture2.setVisibility(View.VISIBLE);
                holder.videoPlayer2.setVisibility(View.GONE);
                holder.ivPicture2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageDialog(messageInfoBean.getContent());
                    }
                });
                Log.e("------>>>>>", "onBindViewHolder: "+messageInfoBean.getContent()+"null");
                // The image is loaded only when the content is non-null. trim removes surrounding
                // whitespace from the URL first.
                if (messageInfoBean.getContent()!=null){
                    Glide.with(mContext).load(""+messageInfoBean.getContent().toString().trim()).into(holder.ivPicture2);
                }

            } else if (3 == messageInfoBean.getStyle()) {
                holder.rightMsg.setVisibility(View.GONE);
                holder.ivPicture2.setVisibility(View.GONE);
                holder.rlPicture2.setVisibility(View.GONE);
                holder.videoPlayer2.setVisibility(View.VISIBLE);
                holder.videoPlayer2.setUp(
                        messageInfoBean.getContent(), 0, "视频");
            }
        }
        // Runs after both type branches, so every row gets its time whatever its type or style.
        holder.tvTime.setText(messageInfoBean.getTime());

    }

    /**
     * The dialog view is inflated without a parent because the dialog supplies its own window.
     * show() runs before Glide starts, so the image appears in the open dialog once it loads. The
     * dialog is final so the click listener can capture it, and tapping the image dismisses it.
     */
    private void showImageDialog(String url) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_image, null);
       final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).show();
        ImageView iv_image = view.findViewById(R.id.iv_image);
        Glide.with(mContext).load(url).into(iv_image);
        iv_image.setOnClickListener(new View.OnClickListener() {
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
     * Each view is looked up once per inflated row. Views with a 1 or _1 suffix are used by the
     * type 1 branch and those with 2 or _2 by the type 2 branch. leftMsg, rightMsg and tvTime are
     * shared as named.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView leftMsg;
        TextView rightMsg;
      ImageView ivPicture1;
        ImageView ivPicture2;
         RelativeLayout rlPicture;
         RelativeLayout rlPicture2;
        private View view;
        private TextView tvTime;
        ImageView iv_pic_1;
        ImageView iv_pic_2;

        JZVideoPlayerStandard videoPlayer1;
        JZVideoPlayerStandard videoPlayer2;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            leftLayout = view.findViewById(R.id.left_layout);
            rightLayout = view.findViewById(R.id.right_layout);
            leftMsg = view.findViewById(R.id.tv_left_message);
            rightMsg = view.findViewById(R.id.tv_right_message);
            tvTime = view.findViewById(R.id.tv_time);

            ivPicture1 = view.findViewById(R.id.iv_picture_1);
            ivPicture2 = view.findViewById(R.id.iv_picture_2);

            iv_pic_1 = view.findViewById(R.id.iv_pic_1);
            iv_pic_2 = view.findViewById(R.id.iv_pic_2);

            rlPicture = view.findViewById(R.id.rl_picture);
            rlPicture2 = view.findViewById(R.id.rl_picture_2);


            videoPlayer1 = view.findViewById(R.id.videoplayer_1);
            videoPlayer2 = view.findViewById(R.id.videoplayer_2);
        }
    }
}
