/*
 * Positive-click callback passing the dialog plus the chosen year, month, day, hour and minute.
 */
package com.solvino.listener;

import android.content.DialogInterface;

public interface DatePickerListener {
    void onPositiveClick(DialogInterface dialog, int year, int month, int dayOfMonth, int hourOfDay, int minute);
}
