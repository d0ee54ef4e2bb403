/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

/**
 * Picks a year, month and day in the platform's DatePickerDialog. Months count from 1 here. The
 * listener gets the year as 4 digits and the month and day as 2 digits ("2024", "07", "05") when
 * the dialog's positive button is pressed.
 */
public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int year, int month, int day) {
        rangeStart = dayOf(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        rangeEnd = dayOf(year, month, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    listener.onDatePicked(String.valueOf(year), twoDigits(month + 1), twoDigits(dayOfMonth));
                }
            }
        }, selectedYear, selectedMonth - 1, selectedDay);
        // Each bound is applied only when it lies on the right side of the other one.
        if (rangeStart != null) {
            dialog.getDatePicker().setMinDate(rangeStart.getTimeInMillis());
        }
        if (rangeEnd != null && (rangeStart == null || !rangeEnd.before(rangeStart))) {
            dialog.getDatePicker().setMaxDate(rangeEnd.getTimeInMillis());
        }
        dialog.show();
    }

    private static Calendar dayOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
