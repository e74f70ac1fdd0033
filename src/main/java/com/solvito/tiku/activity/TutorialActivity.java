/*
 * Runs a first-run tutorial: onCreate reads the page texts from a string array, adds one dot per
 * page and gives the texts to a ViewPager through the inner adapter, which builds one centred
 * TextView per page. Every page change goes through showPage, which restyles the dots and shows
 * the start button only on the last page. The button's click picks the next screen from the
 * sign-in state and closes this one.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;

/**
 * The first-run tutorial: a few pages that the user swipes through; the last page's button goes
 * on to the home screen when signed in, else to the entry screen.
 */
public class TutorialActivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager;
	private LinearLayout mDots;
	private Button mBtnStart;
	/**
	 * The page texts; their count sets the number of pages, the number of dots and the index of
	 * the last page.
	 */
	private String[] mPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		mViewPager = (ViewPager) findViewById(R.id.tutorial_pager);
		mDots = (LinearLayout) findViewById(R.id.tutorial_dots);
		mBtnStart = (Button) findViewById(R.id.tutorial_start);
		mPages = getResources().getStringArray(R.array.tutorial_pages);
		// One dot per page, added in order, so dot i stands for page i in showPage.
		for (int i = 0; i < mPages.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(6, 0, 6, 0);
			mDots.addView(dot);
		}
		mViewPager.setAdapter(new TutorialAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		mBtnStart.setOnClickListener(this);
		// onPageSelected is not called for the page shown at first, so page 0's dots and button
		// are set here.
		showPage(0);
	}

	/**
	 * Called from onCreate for page 0 and from the page listener on each change.
	 */
	private void showPage(int position) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			((ImageView) mDots.getChildAt(i))
					.setImageResource(i == position ? R.drawable.guide_unselect : R.drawable.guide_select);
		}
		// The button is gone on every page but the last; with an empty array the last index is -1,
		// so it never shows.
		mBtnStart.setVisibility(position == mPages.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (ExamApplication.getLogined()) {
			IntentUtil.startMainActivity(this);
		} else {
			IntentUtil.startLoginPreActivity(this);
		}
		// Closing the tutorial means Back from the next screen does not return here.
		finish();
	}

	class TutorialAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's view is also its key, as instantiateItem returns the TextView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(TutorialActivity.this);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(22);
			page.setTextColor(0xFF333333);
			page.setText(mPages[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
