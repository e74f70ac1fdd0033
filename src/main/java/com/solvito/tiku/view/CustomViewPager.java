package com.solvito.tiku.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by swipe can be turned off with setScanScroll(false); setCurrentItem
 * still changes the page.
 */
public class CustomViewPager extends ViewPager {

	private boolean mScanScroll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		mScanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, touches are neither intercepted nor consumed, so they reach the
		// children and the parent.
		return mScanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false means the pager does not handle a drag that starts on it.
		return mScanScroll && super.onTouchEvent(ev);
	}

}
