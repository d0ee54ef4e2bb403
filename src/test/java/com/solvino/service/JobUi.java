package com.solvino.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvino.AppDriver;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Small helpers for the drying-service and yellow-page job tests: list rows, dialogs, texts. */
public class JobUi {
    private final AppDriver d;

    public JobUi(AppDriver d) {
        this.d = d;
    }

    /** Lays the list out tall enough for every row and returns the row at pos. */
    public static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, h);
        return h.itemView;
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

    /** Clicks the cell of a grid or list whose view shows the text. */
    public void clickCell(final AdapterView<?> grid, final String label) throws Exception {
        final int[] at = {-1};
        d.waitFor("cell " + label, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    if (shows(grid.getAdapter().getView(i, null, (ViewGroup) grid), label)) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        grid.performItemClick(grid.getAdapter().getView(at[0], null, (ViewGroup) grid), at[0], at[0]);
        d.idle();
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

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    public void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View b = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        b.performClick();
        d.idle();
    }

    /** The screen that the current one started last, without opening it. */
    public String started() {
        Intent i = shadowOf(d.current).getNextStartedActivity();
        if (i == null) {
            fail("no screen started");
        }
        return i.getComponent().getClassName();
    }

    public static final int YES = DialogInterface.BUTTON_POSITIVE;
}
