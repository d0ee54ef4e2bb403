/*
 * Search dialog callbacks: text-change and search events pass the dialog's adapter so results can
 * be updated, and item clicks pass the dialog and the position.
 */
package com.solvino.listener;

import android.content.DialogInterface;

import com.solvino.adapter.SearchViewDialogAdapter;

public interface SearchViewListener {

    // 搜索框文字变化时触发
    void onQueryTextChange(String strText, SearchViewDialogAdapter adapter);

    // 开始搜索时触发
    void onSearchFor(String strText, SearchViewDialogAdapter adapter);

    // 点击列表项时触发
    void onItemClick(DialogInterface dialog, int position);
}
