/*
 * Shows a list of image paths as thumbnails with Glide, in the item_rv_image layout. A path
 * containing "http" anywhere is used as it is, and any other path gets Contants.BASE_URL as a
 * prefix. The same rule applies both to loading and to the full-size view that ImageBigActivity
 * opens on tap. When the adapter is built with isShowClose, each thumbnail also shows a close icon
 * that reports its position through OnAttentionListener.
 */
package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.rebuildthird.activity.ImageBigActivity;
import com.nostra13.universalimageloader.utils.L;

import java.util.List;
import com.solvino.rebuild.util.Contants;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private static final String BASE_PHOTO = Contants.BASE_URL;

    private final Context mContext;
    private final List<String> mList;
    /**
     * This is fixed at construction: true shows ivClose on every row and false hides it on every
     * row.
     */
    private final boolean isShowClose;

    /**
     * When isShowClose is true, this must be set before a close icon is tapped, since the click
     * calls it directly.
     */
    private OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener mOnItemAttentionClickListener) {
        this.onAttentionListener = mOnItemAttentionClickListener;
    }

    public interface OnAttentionListener {
        void onAttentionClick(int position);
    }

    public ImageAdapter(Context context, List<String> list, boolean isShowClose) {
        this.mContext = context;
        this.mList = list;
        this.isShowClose = isShowClose;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_image, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final int position = i;
        final String imagePath = mList.get(position);
        L.e(BASE_PHOTO + imagePath);

        // For example, "img/a.jpg" loads BASE_PHOTO + "img/a.jpg", while a path starting with
        // "https:" loads unchanged because it contains "http".
        if (imagePath.contains("http")) {
            Glide.with(mContext).load(imagePath).into(viewHolder.imageView);
        } else {
            Glide.with(mContext).load(BASE_PHOTO + imagePath).into(viewHolder.imageView);
        }

        if (isShowClose) {
            viewHolder.ivClose.setVisibility(View.VISIBLE);
            viewHolder.ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This reports the position captured at this bind, not the holder's current
                    // adapter position.
                    onAttentionListener.onAttentionClick(position);
                }
            });
        } else {
            viewHolder.ivClose.setVisibility(View.GONE);
        }

        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ImageBigActivity.class);
                // The same resolved address that Glide loaded is passed as the "imagePath" extra.
                intent.putExtra("imagePath", imagePath.contains("http") ? imagePath : BASE_PHOTO + imagePath);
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
        private ImageView ivClose;

        private ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            imageView = view.findViewById(R.id.iv_image);
            ivClose = view.findViewById(R.id.iv_close);
        }
    }
}
