/*
 * Builds a date-picker dialog around a MonthDateView. The Builder inflates the layout and looks up
 * all its views in its constructor, so setDefaultDate can act on the view before create is called.
 * create wires the arrow buttons to month and year paging, the today button to jumping to today,
 * and the outer container to dismissing the dialog. It also forwards date taps to the caller's
 * CalendarInterface. Months are 1-based on the caller's side and 0-based inside MonthDateView, and
 * the Builder converts in both directions.
 */
package com.solvino.caledarDialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;

public class CalendarDialog extends Dialog {
	
	public CalendarDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}
	
	
	
	
	/**
	 * Each Builder inflates its own layout once; create attaches that layout as the content of a
	 * new dialog.
	 */
	public static class Builder {
		private Context context;
		private MonthDateView monthDateView;
		private LinearLayout ll_view;
		private ImageView iv_left;
		private ImageView iv_right;
		private ImageView iv_left_f;
		private ImageView iv_right_r;
		private TextView tv_date;
		private TextView tv_week;
		private TextView tv_today;
		private CalendarInterface mListener;
		private View layout;
		
		public Builder(Context context) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.dialog_calendar, null);
			ll_view = (LinearLayout) layout.findViewById(R.id.ll_view);
			iv_left = (ImageView) layout.findViewById(R.id.iv_left);
			iv_right = (ImageView) layout.findViewById(R.id.iv_right);
			iv_left_f = (ImageView) layout.findViewById(R.id.iv_left_f);
			iv_right_r = (ImageView) layout.findViewById(R.id.iv_right_r);
			monthDateView = (MonthDateView) layout.findViewById(R.id.monthDateView);
			tv_date = (TextView) layout.findViewById(R.id.date_text);
			tv_week = (TextView) layout.findViewById(R.id.week_text);
			tv_today = (TextView) layout.findViewById(R.id.tv_today);
		}
		
		/**
		 * The caller passes a 1-based month and MonthDateView takes it 0-based, so a month of 3 is
		 * passed on as 2.
		 */
		public Builder setDefaultDate(int year , int month , int day){
			monthDateView.setSelectYearMonth(year,month-1,day);
			return this;
		}
		/**
		 * mListener is read only when a date is tapped, so it may be set before or after create.
		 * It must be set before the first tap, or that tap hits a null listener.
		 */
		public Builder setOnClickDateListener(CalendarInterface listener){
			this.mListener=listener;
			return this;
		}
		
		public CalendarDialog create(){
			final CalendarDialog dialog = new CalendarDialog(context , R.style.MyDialogStyle);
			
			monthDateView.setTextView(tv_date, tv_week);
			monthDateView.setDateClick(new MonthDateView.DateClick() {
				@Override
				public void onClickOnDate() {
					// Adds 1 back to the selected month, so the listener sees the same 1-based
					// month that setDefaultDate takes. The dialog is passed along so the listener
					// can dismiss it.
					mListener.onClickDate(dialog, monthDateView.getmSelYear(), monthDateView.getmSelMonth()+1, monthDateView.getmSelDay());
				}
			});

			iv_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					monthDateView.onLeftClick();
				}
			});
			iv_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					monthDateView.onRightClick();
				}
			});
			iv_left_f.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					monthDateView.onLeftYearClick();
				}
			});
			iv_right_r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					monthDateView.onRightYearClick();
				}
			});
			tv_today.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					monthDateView.setTodayToView();
				}
			});
			// Tapping the outer container closes the dialog without reporting a date.
			ll_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
		
	}
	
	

}
