/*
 * Positive-click callback passing a date range, an org id and a task state as strings.
 */
package com.solvino.listener;

public interface EleFiltrateListener {
    void onPositiveClickListener(String startDate, String endDate, String orgid, String taskstate);
}
