package com.solvino.service;

import static com.solvino.AppDriver.row;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvino.AppDriver;
import com.solvino.R;
import com.solvino.caledarDialog.MonthDateView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Small helpers for the drying-service and yellow-page job tests: list rows, dialogs, texts. */
public class JobUi {
    private final AppDriver d;

    public JobUi(AppDriver d) {
        this.d = d;
    }

    /** The text of a view in the row at pos, or "" while the list has no such row. */
    public static String rowText(RecyclerView rv, int pos, int id) {
        if (rv.getAdapter() == null || rv.getAdapter().getItemCount() <= pos) {
            return "";
        }
        return text(row(rv, pos), id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until the list holds n rows. */
    public void waitRows(final RecyclerView rv, final int n) throws Exception {
        d.waitFor(n + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
            }
        });
        settle();
    }

    /** Lets the screen finish what it does after an answer (the refresh spinner closes after 500 ms). */
    public void settle() {
        for (int i = 0; i < 12; i++) {
            d.idle();
        }
    }

    static boolean shows(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert dialog shown last. */
    public void press(int which) {
        Dialog dialog = null;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && dialog == null; i--) {
            Dialog one = shown.get(i);
            if (one.isShowing() && (one instanceof android.support.v7.app.AlertDialog || one instanceof android.app.AlertDialog)) {
                dialog = one;
            }
        }
        assertNotNull("no dialog", dialog);
        View b = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        b.performClick();
        d.idle();
    }

    /** The open dialog shown last that holds a view of that id (another screen's dialog may come up meanwhile). */
    public static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** The open dialog of that kind shown last. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(Class<T> kind) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && kind.isInstance(shown.get(i))) {
                return (T) shown.get(i);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** The screen that the current one started last, without opening it. */
    public String started() {
        Intent i = shadowOf(d.current).getNextStartedActivity();
        if (i == null) {
            fail("no screen started");
        }
        return i.getComponent().getClassName();
    }

    /** The view of that id on the tab (fragment) now shown in the frame. */
    @SuppressWarnings("unchecked")
    public <V extends View> V tab(int frame, int id) {
        ViewGroup f = d.view(frame);
        for (int i = 0; i < f.getChildCount(); i++) {
            View v = f.getChildAt(i).findViewById(id);
            if (f.getChildAt(i).getVisibility() == View.VISIBLE && v != null) {
                return (V) v;
            }
        }
        throw new AssertionError("no view " + d.app.getResources().getResourceEntryName(id) + " on the tab shown");
    }

    /** Taps a day of the month shown by the CalendarDialog now open, after paging months ahead. */
    public void pickDay(int monthsAhead, int day) {
        Dialog dialog = dialog(R.id.monthDateView);
        for (int i = 0; i < monthsAhead; i++) {
            dialog.findViewById(R.id.iv_right).performClick();
        }
        MonthDateView month = (MonthDateView) dialog.findViewById(R.id.monthDateView);
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        month.layout(0, 0, 700, 700);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(month.getmSelYear(), month.getmSelMonth(), 1);
        int at = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        float weekRow = Math.min(32 * d.app.getResources().getDisplayMetrics().density, 100);
        float rowSize = (700 - weekRow) / 6;
        float x = 100 * (at % 7) + 50;
        float y = weekRow + rowSize * (at / 7) + rowSize / 2;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        d.idle();
    }

    public static final int YES = DialogInterface.BUTTON_POSITIVE;
}
