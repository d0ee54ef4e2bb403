/*
 * Stand-in for MarqueeView (com.gongwen.marqueen), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one single-line TextView per item, showing the item's text.
 */
public class SimpleMF<E> {

    private final Context context;
    private final List<E> data = new ArrayList<>();
    private final List<TextView> views = new ArrayList<>();

    public SimpleMF(Context context) {
        this.context = context;
    }

    public void setData(List<E> items) {
        data.clear();
        views.clear();
        for (E item : items) {
            TextView view = new TextView(context);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setText(String.valueOf(item));
            data.add(item);
            views.add(view);
        }
    }

    List<E> getData() {
        return data;
    }

    List<TextView> getViews() {
        return views;
    }
}
