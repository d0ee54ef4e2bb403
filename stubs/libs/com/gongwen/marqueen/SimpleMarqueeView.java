/*
 * Stand-in for MarqueeView (com.gongwen.marqueen), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gongwen.marqueen.util.OnItemClickListener;

import java.util.List;

/**
 * Shows the TextViews of its SimpleMF one at a time, the first one first; startFlipping() moves
 * on to the next every 3 seconds (ViewFlipper's default). A click on an item reports the view,
 * the item and its position to the OnItemClickListener set at the time of the click.
 */
public class SimpleMarqueeView<E> extends ViewFlipper {

    private OnItemClickListener<TextView, E> listener;

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeFactory(SimpleMF<E> factory) {
        removeAllViews();
        List<TextView> views = factory.getViews();
        final List<E> data = factory.getData();
        for (int i = 0; i < views.size(); i++) {
            final TextView view = views.get(i);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClickListener(view, data.get(position), position);
                    }
                }
            });
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnItemClickListener(OnItemClickListener<TextView, E> listener) {
        this.listener = listener;
    }
}
