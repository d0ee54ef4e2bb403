/*
 * Callback that receives the clicked item position from a popup menu list.
 */
package com.solvino.popup;

/**
 * 暴露PopupMenu的Item点击
 */
public interface PopupInterface {
    void onItemPopupListener(int position);
}
