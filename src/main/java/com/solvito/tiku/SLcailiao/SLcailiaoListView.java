/*
 * Draws a section header over the top of the list. The adapter, registered as scroll listener in
 * setAdapter, calls configureHeaderView with each first visible position. onMeasure sizes the
 * header, onLayout places it at the top and configures it, and dispatchDraw paints it over the
 * items while mHeaderVisible is set. Nothing shows unless setPinnedHeaderView got a view and the
 * adapter is a SlcailiaoAdapter.
 */
package com.solvito.tiku.SLcailiao;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list with the title of the section at its top pinned above the items (SlcailiaoAdapter); the
 * next section's title pushes it up.
 */
public class SLcailiaoListView extends ListView {
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private SlcailiaoAdapter mAdapter;

	public SLcailiaoListView(Context context) {
		super(context);
	}

	public SLcailiaoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SLcailiaoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof SlcailiaoAdapter) {
			mAdapter = (SlcailiaoAdapter) adapter;
			setOnScrollListener(mAdapter);
		}
	}

	/** Places and fills the pinned header for POSITION as the first visible item. */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case SlcailiaoAdapter.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case SlcailiaoAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case SlcailiaoAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			if (firstView == null) {
				break;
			}
			int bottom = firstView.getBottom();
			// y moves the header up by as much as the first item's bottom has passed above the
			// header height: with height 60 and bottom 40, y is -20, and a bottom of 60 or more
			// gives 0.
			int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
			// Alpha falls with the push, so 255 * (60 - 20) / 60 = 170. The height-0 check avoids
			// a division by zero.
			int alpha = mHeaderHeight == 0 ? 255 : 255 * (mHeaderHeight + y) / mHeaderHeight;
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			// The header is laid out again only when its offset changed, not on every scroll
			// event.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// The header is drawn after the items, so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
