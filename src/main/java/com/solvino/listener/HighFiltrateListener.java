/*
 * Positive-click callback passing seven string filter values, including planned start and end
 * dates.
 */
package com.solvino.listener;

public interface HighFiltrateListener {
    void onPositiveClikListener(String projectname, String owner, String mobile, String measurestate, String orgid, String planstartdate, String planendate);
}
