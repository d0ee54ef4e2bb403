package com.solvino.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.listener.OnRefreshListener;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Both are list header/footer
 * views, so item positions count the header: callers use position - 1 as the data index.
 * The owner ends each refresh with hideHeaderView and each load with hideFooterView.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PULL_DOWN_REFRESH = 0;	// 下拉刷新
	private static final int RELEASE_REFRESH = 1;	// 松开刷新
	private static final int REFRESHING = 2;		// 正在刷新

	private LinearLayout headerView;
	private ProgressBar pb_header;
	private TextView tv_header;
	private int headerViewHeight;
	private int currentState = PULL_DOWN_REFRESH;
	/** Y of the touch that started the gesture; -1 until one is seen. */
	private float downY = -1;
	/** True while a gesture is moving the header rather than scrolling the list. */
	private boolean isPulling = false;

	private LinearLayout footerView;
	private int footerViewHeight;
	private boolean isLoadingMore = false;

	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
		initFooterView();
		setOnScrollListener(this);
	}

	/**
	 * The header is hidden by a top padding of minus its own height, and pulled into view by
	 * raising that padding.
	 */
	private void initHeaderView() {
		headerView = createBar("下拉刷新");
		pb_header = (ProgressBar) headerView.getChildAt(0);
		tv_header = (TextView) headerView.getChildAt(1);
		pb_header.setVisibility(View.GONE);
		headerView.measure(0, 0);
		headerViewHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		addHeaderView(headerView);
	}

	private void initFooterView() {
		footerView = createBar("正在加载更多...");
		footerView.measure(0, 0);
		footerViewHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		addFooterView(footerView);
	}

	/**
	 * A centred row holding a small ProgressBar (child 0) and a TextView (child 1).
	 */
	private LinearLayout createBar(String text) {
		Context context = getContext();
		int padding = dp(12);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(dp(20), dp(20));
		pbParams.rightMargin = dp(8);
		bar.addView(progressBar, pbParams);

		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(context.getResources().getColor(R.color.text_color));
		textView.setPadding(0, padding, 0, padding);
		bar.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return bar;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY == -1) {
					downY = ev.getY();
				}
				// While a refresh runs, the header stays where it is and the list scrolls normally.
				if (currentState == REFRESHING) {
					break;
				}
				// Half the finger distance, so the header follows with some resistance.
				int paddingTop = -headerViewHeight + (int) ((ev.getY() - downY) / 2);
				// Only at the top of the list, and only while pulling down, does the gesture move
				// the header instead of scrolling. Once pulling, the rest of the gesture is kept.
				if (isPulling || (getFirstVisiblePosition() == 0 && paddingTop > -headerViewHeight)) {
					if (!isPulling) {
						isPulling = true;
						// The list already saw the down event; cancelling it there keeps the
						// release from also clicking the row under the finger.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					headerView.setPadding(0, Math.max(paddingTop, -headerViewHeight), 0, 0);
					if (paddingTop >= 0 && currentState == PULL_DOWN_REFRESH) {
						currentState = RELEASE_REFRESH;
						refreshHeaderView();
					} else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {
						currentState = PULL_DOWN_REFRESH;
						refreshHeaderView();
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				if (!isPulling) {
					break;
				}
				isPulling = false;
				if (currentState == RELEASE_REFRESH) {
					// Pulled far enough: the header stays fully shown until hideHeaderView.
					currentState = REFRESHING;
					headerView.setPadding(0, 0, 0, 0);
					refreshHeaderView();
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onDownPullRefresh();
					}
				} else {
					// Not pulled far enough: the header slides back out of sight.
					headerView.setPadding(0, -headerViewHeight, 0, 0);
				}
				return true;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Shows the text and progress of currentState in the header.
	 */
	private void refreshHeaderView() {
		switch (currentState) {
			case PULL_DOWN_REFRESH:
				pb_header.setVisibility(View.GONE);
				tv_header.setText("下拉刷新");
				break;
			case RELEASE_REFRESH:
				pb_header.setVisibility(View.GONE);
				tv_header.setText("松开刷新");
				break;
			case REFRESHING:
				pb_header.setVisibility(View.VISIBLE);
				tv_header.setText("正在刷新...");
				break;
			default:
				break;
		}
	}

	/**
	 * When scrolling stops with the last row (the footer) in view, the footer is shown and
	 * onLoadingMore is called once, until hideFooterView.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			setSelection(getCount());
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mOnRefreshListener = listener;
	}

	/**
	 * Ends a pull-down refresh: hides the header and returns it to the pull state.
	 */
	public void hideHeaderView() {
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		currentState = PULL_DOWN_REFRESH;
		refreshHeaderView();
	}

	/**
	 * Ends a load-more: hides the footer so the next scroll to the end loads again.
	 */
	public void hideFooterView() {
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		isLoadingMore = false;
	}
}
