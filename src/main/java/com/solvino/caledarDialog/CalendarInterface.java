/*
 * Callback for a chosen calendar date with a 1-based month. It receives the dialog so the handler
 * can dismiss it.
 */
package com.solvino.caledarDialog;

import android.content.DialogInterface;

public interface CalendarInterface {
	public void onClickDate(DialogInterface dialog, int year, int month, int day);
}
