/*
 * Touch listener that, on each touch-down, moves focus to the given LinearLayout and hides the
 * soft keyboard for that layout's window.
 */
package com.solvino.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

/**
 * 点击输入框以外的区域时,让布局取得焦点(输入框失去焦点)并隐藏软键盘
 */
public class RequestFocusListener implements View.OnTouchListener {

    private Context context;
    private LinearLayout layout;

    public RequestFocusListener(Context context, LinearLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // In touch mode, requestFocus succeeds only on a view that is focusable in touch mode.
            // Without this, the input field would keep focus.
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            layout.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The layout's window token identifies the window whose keyboard is hidden. Flag 0
                // requests no special behaviour.
                imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still receives it and
        // its own clicks and scrolling continue.
        return false;
    }
}
