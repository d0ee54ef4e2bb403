/*
 * Stand-in for MarqueeView (com.gongwen.marqueen), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener<V extends View, E> {
    void onItemClickListener(V mView, E mData, int mPosition);
}
