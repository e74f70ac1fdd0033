/*
 * Small replacement for the PullToRefresh UI library (com.handmark.pulltorefresh), used because no
 * package registry serves it. Written from this app's calls only: a layout holding a refreshable
 * view; a pull past the start (or end) of the content calls the OnRefreshListener2's
 * onPullDownToRefresh (or onPullUpToRefresh), as the Mode permits, and shows a loading row until
 * onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private View mStartIndicator;
	private View mEndIndicator;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mStartReady;
	private boolean mEndReady;
	private final int mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mStartIndicator = createIndicator(context, "正在刷新...");
		addStartIndicator(mStartIndicator);
		mEndIndicator = createIndicator(context, "正在加载...");
		addView(mEndIndicator, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Places the row shown while a pull-down refresh runs; by default above the content. */
	protected void addStartIndicator(View indicator) {
		addView(indicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	private View createIndicator(Context context, String text) {
		LinearLayout indicator = new LinearLayout(context);
		indicator.setOrientation(HORIZONTAL);
		indicator.setGravity(Gravity.CENTER);
		int padding = mPullDistance / 4;
		indicator.setPadding(padding, padding, padding, padding);
		indicator.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView label = new TextView(context);
		label.setText(text);
		label.setPadding(padding, 0, 0, 0);
		indicator.addView(label);
		indicator.setVisibility(View.GONE);
		return indicator;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * The loading rows simply disappear, where the library scrolls its header back out of view
	 * with an animation.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mStartIndicator.setVisibility(View.GONE);
		mEndIndicator.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mStartReady = isReadyForPullStart();
			mEndReady = isReadyForPullEnd();
			break;
		// A refresh is decided only when the finger lifts, from the straight vertical distance
		// since touch-down (48dp, measured in the constructor), and the touch still passes on to
		// the content unchanged. The library instead drags its header into view while the finger
		// moves.
		case MotionEvent.ACTION_UP:
			float distance = ev.getY() - mDownY;
			if (distance > mPullDistance && mStartReady
					&& (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)) {
				startRefresh(true);
			} else if (-distance > mPullDistance && mEndReady
					&& (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)) {
				startRefresh(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh(boolean fromStart) {
		if (mRefreshing || mOnRefreshListener2 == null) {
			return;
		}
		mRefreshing = true;
		if (fromStart) {
			mStartIndicator.setVisibility(View.VISIBLE);
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mEndIndicator.setVisibility(View.VISIBLE);
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

}
