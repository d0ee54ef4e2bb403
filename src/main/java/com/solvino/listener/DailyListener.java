/*
 * Callback with two positive-click variants, passing either three or four string values.
 */
package com.solvino.listener;

public interface DailyListener {
    void onPositiveClickListener(String gx_documentname, String gx_linkeattention, String eattention);

    void onPositiveClickListenerTwo(String linkeattention, String leadingcadres, String cadrephone, String advice);
}
