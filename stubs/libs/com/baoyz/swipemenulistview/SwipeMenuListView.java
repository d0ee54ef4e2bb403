/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), a library that no package registry
 * serves. Written from the app's calls; not the library's own code.
 */
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows have a menu of buttons. Instead of swiping a row open, a long click on a
 * row (or smoothOpenMenu(position)) builds that row's menu through the SwipeMenuCreator and shows
 * its buttons side by side in a dialog. Tapping a button calls the OnMenuItemClickListener with
 * the row position, the menu and the button index; the dialog then closes unless the listener
 * returned true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return smoothOpenMenu(position);
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /**
     * Shows the menu of the row at position. Returns false when there is no menu creator.
     */
    public boolean smoothOpenMenu(final int position) {
        if (menuCreator == null) {
            return false;
        }
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(buttons).create();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.title);
            if (item.titleSize > 0) {
                button.setTextSize(item.titleSize);
            }
            button.setTextColor(item.titleColor);
            button.setBackground(item.background);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = menuItemClickListener != null
                            && menuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        dialog.dismiss();
                    }
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(
                    item.width > 0 ? item.width : LinearLayout.LayoutParams.WRAP_CONTENT, height));
        }
        dialog.show();
        return true;
    }
}
