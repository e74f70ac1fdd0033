// Stand-in for the unserved SlidingMenu library: a layout with a menu view behind the content; showing the menu moves the content aside (by call or by a horizontal swipe).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mMenuFrame;
	private final FrameLayout mContentFrame;
	private final int mTouchSlop;
	private int mMode = LEFT;
	private int mBehindOffset;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private Drawable mShadow;
	private int mShadowWidth;
	private boolean mMenuShowing;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.GONE);
		mContentFrame = new FrameLayout(context);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyMenuLayout();
	}

	public void setContent(View view) {
		mContentFrame.removeAllViews();
		mContentFrame.addView(view);
	}

	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view);
	}

	public void setMode(int mode) {
		mMode = mode;
		applyMenuLayout();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		applyMenuLayout();
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * The menu appears and the content jumps aside at once, and onOpened runs before this returns.
	 * The library slides the content over with an animation.
	 */
	public void showMenu() {
		boolean changed = !mMenuShowing;
		mMenuShowing = true;
		mMenuFrame.setVisibility(View.VISIBLE);
		placeContent();
		if (changed && mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	public void showContent() {
		boolean changed = mMenuShowing;
		mMenuShowing = false;
		mMenuFrame.setVisibility(View.GONE);
		placeContent();
		if (changed && mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	/** The menu fills the width but the behind offset, on the side the mode names. */
	private void applyMenuLayout() {
		LayoutParams lp = (LayoutParams) mMenuFrame.getLayoutParams();
		lp.gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mMenuFrame.setLayoutParams(lp);
		placeContent();
	}

	private void placeContent() {
		int menuWidth = Math.max(getWidth() - mBehindOffset, 0);
		mContentFrame.setTranslationX(!mMenuShowing ? 0 : mMode == RIGHT ? -menuWidth : menuWidth);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadow != null && mShadowWidth > 0) {
			int edge = (int) mContentFrame.getTranslationX() + (mMode == RIGHT ? getWidth() : 0);
			if (mMode == RIGHT) {
				mShadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			} else {
				mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			}
			mShadow.draw(canvas);
		}
	}

	/** True where the moved-aside content still shows while the menu is open. */
	private boolean onContent(float x) {
		float left = mContentFrame.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	/** A swipe that would open (or, while open, close) the menu; a child that can scroll that way keeps it. */
	private boolean isMenuSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= 2 * Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		boolean towardsOpen = mMode == RIGHT ? dx < 0 : dx > 0;
		if (mMenuShowing) {
			return !towardsOpen;
		}
		return towardsOpen && mSlidingEnabled && mTouchModeAbove == TOUCHMODE_FULLSCREEN
				&& !canScroll(mContentFrame, (int) -dx, (int) mDownX, (int) mDownY);
	}

	private static boolean canScroll(View view, int direction, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + view.getScrollX() - child.getLeft();
				int cy = y + view.getScrollY() - child.getTop();
				if (child.getVisibility() == View.VISIBLE && cx >= 0 && cx < child.getWidth() && cy >= 0
						&& cy < child.getHeight() && canScroll(child, direction, cx, cy)) {
					return true;
				}
			}
		}
		return view.canScrollHorizontally(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mMenuShowing && onContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			return isMenuSwipe(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mMenuShowing || mSlidingEnabled;
		// The content never follows the finger. A qualifying swipe only toggles the menu when the
		// finger lifts, and then at once, unlike the library, which drags the content along during
		// the swipe.
		case MotionEvent.ACTION_UP:
			if (isMenuSwipe(ev)) {
				toggle();
			} else if (mMenuShowing && onContent(ev.getX())
					&& Math.abs(ev.getX() - mDownX) <= mTouchSlop) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}
}
