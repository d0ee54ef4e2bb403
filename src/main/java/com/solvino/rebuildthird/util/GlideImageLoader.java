/*
 * Supplies images to the banner widget: for each item the banner passes a path, Glide loads it
 * into the view, and a fixed icon is shown if loading fails.
 */
package com.solvino.rebuildthird.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvino.R;
import com.youth.banner.loader.ImageLoader;

/**图片加载
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        //Glide 加载图片简单用法
        RequestOptions options = new RequestOptions().error(R.mipmap.icon_graint);
        Glide.with(context).load(path).apply(options).into(imageView);

    }
}
