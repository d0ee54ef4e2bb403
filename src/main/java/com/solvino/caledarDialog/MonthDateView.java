package com.solvino.caledarDialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.solvino.R;

import java.util.Calendar;

/**
 * Month calendar drawn on a Canvas: a row of weekday names over a 7-column grid of day numbers,
 * weeks starting on Sunday. The selected day is a filled circle, today a ringed number. Months are
 * 0-based here, as in Calendar; CalendarDialog converts to and from 1-based months.
 */
public class MonthDateView extends View {

	private static final int NUM_COLUMNS = 7;
	private static final int NUM_ROWS = 6;
	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

	private Paint mPaint;
	private float mDensity;
	private int mTouchSlop;

	private int mSelYear;
	private int mSelMonth;
	private int mSelDay;

	private int mCurrYear;
	private int mCurrMonth;
	private int mCurrDay;

	private float mWeekRowHeight;
	private float mColumnSize;
	private float mRowSize;

	private float mDownX;
	private float mDownY;

	private TextView tv_date;
	private TextView tv_week;
	private DateClick dateClick;

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Calendar calendar = Calendar.getInstance();
		mCurrYear = calendar.get(Calendar.YEAR);
		mCurrMonth = calendar.get(Calendar.MONTH);
		mCurrDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Until setSelectYearMonth is called, today is selected.
		mSelYear = mCurrYear;
		mSelMonth = mCurrMonth;
		mSelDay = mCurrDay;
	}

	/**
	 * Without an exact height (e.g. wrap_content, or a weight inside a wrap_content parent), the
	 * view asks for a weekday row of 32dp and six day rows of 40dp.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (NUM_COLUMNS * 44 * mDensity);
		}
		int height = (int) ((32 + NUM_ROWS * 40) * mDensity);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Cell sizes follow the view size, so taps can be mapped to days before the first draw.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mColumnSize = w / (float) NUM_COLUMNS;
		mWeekRowHeight = Math.min(32 * mDensity, h / (float) (NUM_ROWS + 1));
		mRowSize = (h - mWeekRowHeight) / NUM_ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 星期栏
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
		mPaint.setColor(getResources().getColor(R.color.gray_text));
		for (int i = 0; i < NUM_COLUMNS; i++) {
			drawCenteredText(canvas, WEEK_NAMES[i], mColumnSize * i + mColumnSize / 2, mWeekRowHeight / 2);
		}

		// 日期
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		int firstOffset = getFirstDayOffset(mSelYear, mSelMonth);
		int monthDays = getMonthDays(mSelYear, mSelMonth);
		float radius = Math.min(mColumnSize, mRowSize) / 2 - 2 * mDensity;
		boolean isCurrMonth = mSelYear == mCurrYear && mSelMonth == mCurrMonth;
		for (int day = 1; day <= monthDays; day++) {
			int index = firstOffset + day - 1;
			float cx = mColumnSize * (index % NUM_COLUMNS) + mColumnSize / 2;
			float cy = mWeekRowHeight + mRowSize * (index / NUM_COLUMNS) + mRowSize / 2;
			if (day == mSelDay) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(getResources().getColor(R.color.title_bg));
				canvas.drawCircle(cx, cy, radius, mPaint);
				mPaint.setColor(getResources().getColor(R.color.color_white));
			} else if (isCurrMonth && day == mCurrDay) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(1.5f * mDensity);
				mPaint.setColor(getResources().getColor(R.color.color_orange));
				canvas.drawCircle(cx, cy, radius, mPaint);
			} else {
				mPaint.setColor(getResources().getColor(R.color.text_color));
			}
			mPaint.setStyle(Paint.Style.FILL);
			drawCenteredText(canvas, String.valueOf(day), cx, cy);
		}
	}

	private void drawCenteredText(Canvas canvas, String text, float cx, float cy) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
	}

	/**
	 * A tap (down and up within the touch slop) on a day number selects it and calls the
	 * DateClick. Taps on the weekday row or on empty cells do nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				float upX = event.getX();
				float upY = event.getY();
				if (Math.abs(upX - mDownX) < mTouchSlop && Math.abs(upY - mDownY) < mTouchSlop) {
					performClick();
					doClickAction(upX, upY);
				}
				return true;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	private void doClickAction(float x, float y) {
		if (mColumnSize <= 0 || mRowSize <= 0 || y < mWeekRowHeight) {
			return;
		}
		int column = Math.min((int) (x / mColumnSize), NUM_COLUMNS - 1);
		int row = (int) ((y - mWeekRowHeight) / mRowSize);
		int day = row * NUM_COLUMNS + column - getFirstDayOffset(mSelYear, mSelMonth) + 1;
		if (day < 1 || day > getMonthDays(mSelYear, mSelMonth)) {
			return;
		}
		setSelectYearMonth(mSelYear, mSelMonth, day);
		if (dateClick != null) {
			dateClick.onClickOnDate();
		}
	}

	/**
	 * Selects a date and shows its month. month is 0-based.
	 */
	public void setSelectYearMonth(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;
		setTextDate();
		invalidate();
	}

	/**
	 * The two TextViews are kept showing the selected date, as "2018年3月5日", and its weekday,
	 * as "星期一". They are filled at once.
	 */
	public void setTextView(TextView date, TextView week) {
		this.tv_date = date;
		this.tv_week = week;
		setTextDate();
	}

	private void setTextDate() {
		if (tv_date != null) {
			tv_date.setText(mSelYear + "年" + (mSelMonth + 1) + "月" + mSelDay + "日");
		}
		if (tv_week != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(mSelYear, mSelMonth, mSelDay);
			tv_week.setText("星期" + WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	public int getmSelYear() {
		return mSelYear;
	}

	/**
	 * 0-based, as Calendar.MONTH.
	 */
	public int getmSelMonth() {
		return mSelMonth;
	}

	public int getmSelDay() {
		return mSelDay;
	}

	/**
	 * Previous month. The selected day is kept, or cut to the month's last day (31 March goes to
	 * 28 or 29 February).
	 */
	public void onLeftClick() {
		int year = mSelYear;
		int month = mSelMonth - 1;
		if (month < 0) {
			year--;
			month = 11;
		}
		setSelectYearMonth(year, month, Math.min(mSelDay, getMonthDays(year, month)));
	}

	/**
	 * Next month, with the day cut as in onLeftClick.
	 */
	public void onRightClick() {
		int year = mSelYear;
		int month = mSelMonth + 1;
		if (month > 11) {
			year++;
			month = 0;
		}
		setSelectYearMonth(year, month, Math.min(mSelDay, getMonthDays(year, month)));
	}

	/**
	 * Same month of the previous year; 29 February becomes the 28th in a common year.
	 */
	public void onLeftYearClick() {
		int year = mSelYear - 1;
		setSelectYearMonth(year, mSelMonth, Math.min(mSelDay, getMonthDays(year, mSelMonth)));
	}

	public void onRightYearClick() {
		int year = mSelYear + 1;
		setSelectYearMonth(year, mSelMonth, Math.min(mSelDay, getMonthDays(year, mSelMonth)));
	}

	/**
	 * Selects today and shows its month. It does not call the DateClick.
	 */
	public void setTodayToView() {
		setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
	}

	private static int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Column of the month's first day: 0 for Sunday up to 6 for Saturday.
	 */
	private static int getFirstDayOffset(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public interface DateClick {
		void onClickOnDate();
	}
}
