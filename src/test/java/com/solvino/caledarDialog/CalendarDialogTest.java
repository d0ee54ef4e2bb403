/*
 * Drives CalendarDialog through its builder, its header labels, its paging arrows and a tap on its
 * month grid. It checks that months go in and come out 1-based and that paging clamps the day to
 * the new month's length. The listener writes year, month and day into a shared array that the
 * final asserts read.
 */
package com.solvino.caledarDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvino.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CalendarDialog: 1-based months in and out, month and year paging, a tap picks a day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDialogTest {

    @Test
    public void datesInAndOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, because the anonymous listener can only capture effectively final locals; its
        // slots stay zero until a day is tapped.
        final int[] picked = new int[3];
        CalendarDialog dialog = new CalendarDialog.Builder(activity)
                .setDefaultDate(2024, 1, 31)
                .setOnClickDateListener(new CalendarInterface() {
                    @Override
                    public void onClickDate(DialogInterface d, int year, int month, int day) {
                        picked[0] = year;
                        picked[1] = month;
                        picked[2] = day;
                    }
                }).create();
        dialog.show();
        TextView date = (TextView) dialog.findViewById(R.id.date_text);
        TextView week = (TextView) dialog.findViewById(R.id.week_text);
        assertEquals("2024年1月31日", date.getText().toString());
        assertEquals("星期三", week.getText().toString());

        dialog.findViewById(R.id.iv_right).performClick();   // next month keeps the day inside February
        assertEquals("2024年2月29日", date.getText().toString());
        dialog.findViewById(R.id.iv_right_r).performClick(); // next year: 2025 has no 29 February
        assertEquals("2025年2月28日", date.getText().toString());
        dialog.findViewById(R.id.iv_left).performClick();
        assertEquals("2025年1月28日", date.getText().toString());

        // Gives the grid a fixed 700 by 700 size, because the tap below is placed by coordinates
        // and the grid needs a size for them to fall on.
        MonthDateView month = (MonthDateView) dialog.findViewById(R.id.monthDateView);
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        month.layout(0, 0, 700, 700);
        // 1 January 2025 is a Wednesday: the first week row, fourth column
        float x = 700f / 7 * 3.5f;
        float y = 80; // below the weekday row, in the first week row
        // A down and an up at the same point, 10 ms apart, so the grid sees a tap rather than a
        // drag.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The month comes back as 1, so the dialog hands out 1-based months.
        assertEquals(2025, picked[0]);
        assertEquals(1, picked[1]);
        assertEquals(1, picked[2]);

        // A click on the outer layout must close the dialog.
        dialog.findViewById(R.id.ll_view).performClick();
        assertFalse(dialog.isShowing());
    }
}
