/*
 * Builds a dialog where the user picks a date and a 24-hour time, then reports the chosen values
 * to a DatePickerListener. The Builder inflates the layout and finds its views when it is
 * constructed. Chained setters collect the initial values. create() then loads those values into
 * the pickers, wires the two buttons, narrows the pickers' number columns and sets the layout as
 * the dialog's content. Months are 1-based on the Builder and listener side; create() converts
 * them to and from the DatePicker's 0-based month.
 */
package com.solvino.custom;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvino.R;
import com.solvino.listener.DatePickerListener;
import com.solvino.util.CalenderUtil;
import com.solvino.util.MeasureUtil;

import java.util.ArrayList;
import java.util.List;

public class DatePickerDialog extends Dialog {

	public DatePickerDialog(@NonNull Context context) {
		super(context);
	}

	public DatePickerDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {

		/**
		 * Initial picker values. Any that are never set stay 0. monthOfYear is 1-based, so 3 means
		 * the third month, because create() subtracts one before passing it to the DatePicker.
		 */
		private int year;
		private int monthOfYear;
		private int dayOfMonth;
		private int hourOfDay;
		private int minute;
		private Context context;
		private TextView tv_week;
		private TextView tv_positive;
		private TextView tv_negative;
		private DatePicker picker_date;
		private TimePicker picker_time;

		private DatePickerListener positiveListener;

		private View layout;

		public Builder(Context context) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.dialog_data_pick, null);
			tv_week = (TextView) layout.findViewById(R.id.tv_week);
			tv_positive = (TextView) layout.findViewById(R.id.tv_positive);
			tv_negative = (TextView) layout.findViewById(R.id.tv_negative);
			picker_date = (DatePicker) layout.findViewById(R.id.picker_date);
			picker_time = (TimePicker) layout.findViewById(R.id.picker_time);
		}

		public Builder setYear(int year) {
			this.year = year;
			return this;
		}

		public Builder setMonthOfYear(int monthOfYear) {
			this.monthOfYear = monthOfYear;
			return this;
		}

		public Builder setDayOfMonth(int dayOfMonth) {
			this.dayOfMonth = dayOfMonth;
			return this;
		}

		public Builder setHourOfDay(int hourOfDay) {
			this.hourOfDay = hourOfDay;
			return this;
		}

		public Builder setMinute(int minute){// 分钟
			this.minute=minute;
			return this;
		}

		public Builder setOnPositiveClickListener(
				DatePickerListener positiveListener) {
			this.positiveListener = positiveListener;
			return this;
		}

		public DatePickerDialog create() {
			final DatePickerDialog dialog =new DatePickerDialog(context,R.style.MyDialogStyle);
			// Fills in the weekday label for the starting date before the user touches the picker.
			// The label is the 星期 prefix plus whatever CalenderUtil.getWeek returns for the
			// 1-based month.
			tv_week.setText("星期"+CalenderUtil.getWeek(year, monthOfYear, dayOfMonth));
			picker_date.setCalendarViewShown(false);
			picker_time.setIs24HourView(true);
			// DatePicker months are 0-based, so the stored month is lowered by one here. The
			// change listener adds one back, so getWeek always gets a 1-based month. For example,
			// picker index 11 is passed as 12.
			picker_date.init(year, monthOfYear-1, dayOfMonth,new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker datePicker, int y, int mOfY, int dOfM) {
					tv_week.setText("星期"+CalenderUtil.getWeek(y,mOfY+1,dOfM));
				}
			});
			// The 24-hour view is switched on first, so hourOfDay is shown as given in the range
			// 0–23 with no AM/PM split.
			picker_time.setCurrentHour(hourOfDay);
			picker_time.setCurrentMinute(minute);
			Log.d("DatePickerDialog","日期默认值:"+year + " " + monthOfYear + " " + dayOfMonth + " " + hourOfDay + " " + minute);
			//确定事件
			tv_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Values are read from the pickers at click time, not from the Builder fields,
					// so the user's edits are what get reported. The month is raised back to
					// 1-based: getMonth() returning 4 is reported as 5. This handler does not
					// dismiss the dialog; the listener receives it and decides.
					int positiveYear = picker_date.getYear();
					int positiveMonthOfYear = picker_date.getMonth() + 1;
					int positiveDayOfMonth = picker_date.getDayOfMonth();
					int positiveHourOfDay = picker_time.getCurrentHour();
					int positiveMinute = picker_time.getCurrentMinute();
					if (positiveListener != null) {
						positiveListener.onPositiveClick(dialog, positiveYear, positiveMonthOfYear, positiveDayOfMonth, positiveHourOfDay, positiveMinute);
					}
				}
			});
			tv_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			// Both pickers are FrameLayouts, so the same helper narrows the number columns inside
			// each.
			resizePikcer(picker_date);
			resizePikcer(picker_time);
			dialog.setContentView(layout);
			return dialog;
		}

		private void resizePikcer(FrameLayout tp) {
			List<NumberPicker> npList = findNumberPicker(tp);
			for (NumberPicker np : npList) {
				resizeNumberPicker(np);
			}
		}

		/**
		 * Collects NumberPicker children of viewGroup and descends only into LinearLayout
		 * children. As soon as a nested LinearLayout yields at least one picker, that nested list
		 * is returned at once; pickers already collected at this level and later siblings are not
		 * included. Otherwise the pickers found directly at this level are returned. A null group
		 * gives an empty list.
		 */
		private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
			List<NumberPicker> npList = new ArrayList<NumberPicker>();
			View child = null;
			if (null != viewGroup) {
				for (int i = 0; i < viewGroup.getChildCount(); ++i) {
					child = viewGroup.getChildAt(i);
					if (child instanceof NumberPicker) {
						npList.add((NumberPicker) child);
					} else if (child instanceof LinearLayout) {
						List<NumberPicker> result = findNumberPicker((ViewGroup) child);
						if (result.size() > 0) {
							return result;
						}
					}
				}
			}
			return npList;
		}

		/**
		 * Gives the picker new LinearLayout params: width MeasureUtil.dip2px(context, 40), content
		 * height, and left and right margins of dip2px(context, 4). Top and bottom margins are 0.
		 */
		private void resizeNumberPicker(NumberPicker np) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					MeasureUtil.dip2px(context,40), LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(MeasureUtil.dip2px(context,4), 0, MeasureUtil.dip2px(context,4), 0);
			np.setLayoutParams(params);
		}
	}
}
