// Stand-in for the unserved SlidingMenu library: a FragmentActivity whose window holds a SlidingMenu, with the content view above and the behind view as its menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	/**
	 * Unlike SlidingFragmentActivity, skipping this call throws nothing; the menu stays empty.
	 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}
}
