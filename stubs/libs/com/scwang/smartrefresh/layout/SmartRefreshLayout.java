/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), a library that no package
 * registry serves in this version. Written from the app's calls; not the library's own code.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds its content (the children from XML) like a FrameLayout, with a header line shown while
 * refreshing and a footer line shown while loading more.
 * <p>
 * autoRefresh() starts a refresh and calls the refresh listener at once; autoLoadmore() does the
 * same for loading more. With auto load-more enabled (the default) a load-more also starts when
 * a content view (a direct child) that was scrolled down reaches its end, as seen after a scroll
 * or a layout pass. finishRefresh(ms)/finishLoadmore(ms) end the state after that many
 * milliseconds on the main looper (0 or no argument: at once). While a refresh or load-more is
 * running, a new one is not started.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;
    private boolean enableAutoLoadmore = true;
    private boolean footerTranslationContent = true;
    private boolean contentAtEnd;
    private TextView header;
    private TextView footer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkContentEnd();
        }
    };
    private final ViewTreeObserver.OnGlobalLayoutListener layoutWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkContentEnd();
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = makeBar("正在刷新...");
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        footer = makeBar("正在加载...");
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView makeBar(String text) {
        TextView bar = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        bar.setPadding(pad, pad, pad, pad);
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        bar.setTextColor(Color.DKGRAY);
        bar.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        bar.setVisibility(GONE);
        return bar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutWatcher);
        super.onDetachedFromWindow();
    }

    /**
     * Starts a load-more when the content has just reached its end: it was scrolled down and
     * cannot scroll further. Checked after scrolls and after layouts.
     */
    private void checkContentEnd() {
        boolean atEnd = false;
        for (View child : contentViews()) {
            if (child.canScrollVertically(-1) && !child.canScrollVertically(1)) {
                atEnd = true;
            }
        }
        if (atEnd && !contentAtEnd && enableAutoLoadmore) {
            autoLoadmore();
        }
        contentAtEnd = atEnd;
    }

    private List<View> contentViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                views.add(child);
            }
        }
        return views;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    /**
     * Starts a refresh and calls the refresh listener; without a listener the refresh ends by
     * itself after 3 seconds. Returns false (and does nothing) while a refresh or load-more is
     * still running.
     */
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        refreshing = true;
        if (header != null) {
            header.setVisibility(VISIBLE);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh(3000);
        }
        return true;
    }

    /**
     * Starts a load-more and calls the load-more listener. Returns false (and does nothing) when
     * no load-more listener is set or a refresh or load-more is still running.
     */
    public boolean autoLoadmore() {
        if (refreshing || loading || loadmoreListener == null) {
            return false;
        }
        loading = true;
        if (footer != null) {
            footer.setVisibility(VISIBLE);
            if (footerTranslationContent) {
                int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                footer.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                for (View child : contentViews()) {
                    child.setTranslationY(-footer.getMeasuredHeight());
                }
            }
        }
        loadmoreListener.onLoadmore(this);
        return true;
    }

    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    public SmartRefreshLayout finishRefresh(int delayed) {
        runAfter(delayed, new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                if (header != null) {
                    header.setVisibility(GONE);
                }
            }
        });
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        return finishLoadmore(0);
    }

    public SmartRefreshLayout finishLoadmore(int delayed) {
        runAfter(delayed, new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (footer != null) {
                    footer.setVisibility(GONE);
                }
                for (View child : contentViews()) {
                    child.setTranslationY(0);
                }
            }
        });
        return this;
    }

    private void runAfter(int delayed, Runnable action) {
        if (delayed > 0) {
            handler.postDelayed(action, delayed);
        } else {
            action.run();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
        return this;
    }

    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    /**
     * Whether scrolling the content to its end starts a load-more.
     */
    public SmartRefreshLayout setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        return this;
    }

    /**
     * Whether the content moves up by the footer's height while loading more (otherwise the
     * footer covers the content's bottom).
     */
    public SmartRefreshLayout setEnableFooterTranslationContent(boolean enable) {
        footerTranslationContent = enable;
        return this;
    }

    private boolean contentDisabled() {
        return (refreshing && disableContentWhenRefresh) || (loading && disableContentWhenLoading);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return contentDisabled() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return contentDisabled() || super.onTouchEvent(event);
    }
}
