/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), a library that no package registry
 * serves in this package. Written from the app's calls; not the library's own code.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView. The library's pinch zoom is not part of the stand-in.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
