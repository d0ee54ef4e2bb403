/*
 * Callbacks for a list's pull-down refresh and its load-more event.
 */
package com.solvino.listener;

public interface OnRefreshListener {
    void onDownPullRefresh();

    void onLoadingMore();
}
