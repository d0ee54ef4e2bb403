/*
 * Stand-in for Banner 1.4.x (com.youth.banner), a library that no package registry serves in this
 * version. Written from the app's calls; not the library's own code.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts one banner image (whatever the app passed to Banner.setImages) into its ImageView.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
