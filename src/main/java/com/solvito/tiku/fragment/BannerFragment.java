/*
 * Shows a looping, auto-advancing pager of topic pages with a row of indicator images under it. A
 * caller passes the topic list and indicator views through initBannerData, which may run before or
 * after onCreateView; whichever runs second builds the indicators and the pager. The pager reports
 * a huge page count and starts in the middle, and each position is reduced modulo the indicator
 * count to pick a page of up to eight topics, so swiping in either direction seems endless. A
 * Handler runnable advances one page every two seconds between onStart and onStop, skipping ticks
 * while the user drags.
 */
package com.solvito.tiku.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvito.tiku.json.Topics;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BannerFragment extends Fragment {
	private static final long AUTO_SCROOL = 2000;
	private View layout;
	private ViewPager mViewPager;
	private BannerAdapter bannerAdapter;
	/**
	 * Raised on each data refresh and folded into item ids, so cached page fragments from older
	 * data are not reused.
	 */
	private int mDataVersion;
	private Handler mHandler = new Handler();
	private boolean mIsDragging;
	private Runnable mRun;
	private List<Topics> mImageRes = null;
	private ImageView[] mImageViewID = null;
	private LinearLayout mLinearImages;
	private ArrayList<ImageView> ListImageView = new ArrayList<ImageView>();
	/**
	 * Page count given to the pager; from a start of 50000, a user would need tens of thousands of
	 * swipes to reach either end.
	 */
	private static final int BANNER_COUNT = 100000;
	
	public BannerFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_banner,container, false);
		mLinearImages = (LinearLayout) layout.findViewById(R.id.linearLayout1);
		// The indicators arrive through initBannerData; if that has not run yet, it builds these
		// views itself once the data comes.
		if(null != mImageViewID){
			initImgItdi(layout);
			initViewPager(layout);
		}
		return layout;
	}

	public void initBannerData(List<Topics> listComm2 ,ImageView[] mImageViewID){
		mImageRes = listComm2;
		this.mImageViewID = mImageViewID;
		if(null != layout){
			initImgItdi(layout);
			if(null != bannerAdapter){
				// The existing adapter is kept: raising the version changes every item id, and
				// POSITION_NONE makes the pager drop and recreate all its pages.
				mDataVersion++;
				bannerAdapter.notifyDataSetChanged();
			}else{
				initViewPager(layout);
			}
			// A single topic needs no scrolling, and the null check keeps a second loop from being
			// posted.
			if(mRun == null && mImageRes.size()>1){
				autoScrollBanner();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if(null != mImageRes && mImageRes.size() > 1)
			autoScrollBanner();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the loop; onStart builds and posts a fresh runnable.
		mHandler.removeCallbacks(mRun);
	}

	private void autoScrollBanner() {
		mRun = new Runnable() {
			@Override
			public void run() {
				if (!mIsDragging) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
				// Reposts itself, so the tick repeats every AUTO_SCROOL milliseconds until its
				// callbacks are removed.
				mHandler.postDelayed(this, AUTO_SCROOL);
			}
		};
		mHandler.postDelayed(mRun, AUTO_SCROOL);
	}

	private void initViewPager(View layout) {
		mViewPager = (ViewPager) layout.findViewById(R.id.viewPager1);
		mViewPager.setOnPageChangeListener(new PageChangeListenerImpl());
		FragmentManager fm = getChildFragmentManager();
		bannerAdapter = new BannerAdapter(fm);
		mViewPager.setAdapter(bannerAdapter);
		// Starts mid-range so the user can also swipe backward; the page shown is 50000 modulo the
		// indicator count, for example index 2 with three indicators.
		mViewPager.setCurrentItem(50000);
	}
	
	private void initImgItdi(View layout){
		ListImageView.clear();
		mLinearImages.removeAllViews();
		if(null != mImageViewID && mImageViewID.length > 1){
			mLinearImages.setVisibility(View.VISIBLE);
		}else{
			mLinearImages.setVisibility(View.GONE);
		}
		for (int i = 0; i < mImageViewID.length; i++) {
			ImageView imageView = mImageViewID[i];
			if (i == 0)
				imageView.setImageResource(R.drawable.guide_unselect);
			else
				imageView.setImageResource(R.drawable.guide_select);
			ListImageView.add(imageView);
			// A view can have only one parent, so each indicator is detached from any earlier
			// container before it is added.
			if (imageView.getParent() != null)
				((ViewGroup) imageView.getParent()).removeView(imageView);
			mLinearImages.addView(imageView);
		}
	}
	
	class BannerAdapter extends FragmentPagerAdapter {

		public BannerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Example with three indicators and 20 topics: position 50002 gives index 1 and topics 8
		 * to 15, while 50003 gives index 2 and sublist(16, 20), cut short at the list size.
		 */
		@Override
		public Fragment getItem(int position) {
			// each page shows up to 8 topics
			return new ImageFragment(mImageRes.subList(position % mImageViewID.length * 8 ,position % mImageViewID.length * 8 + 8 > mImageRes.size()?mImageRes.size():position % mImageViewID.length * 8 + 8));
		}

		@Override
		public int getCount() {
			return BANNER_COUNT;
		}

		@Override
		public long getItemId(int position) {
			// Cast to long first, since version times 100000 overflows int after about 21000
			// refreshes; version 1 at position 50000 gives id 150000.
			return (long) mDataVersion * BANNER_COUNT + position;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	class PageChangeListenerImpl implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Only an active drag pauses auto-scrolling; settling and idle both let it resume.
			if (ViewPager.SCROLL_STATE_DRAGGING == arg0) {
				mIsDragging = true;
			} else {
				mIsDragging = false;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) { 
			for (int i = 0; i < mImageViewID.length; i++) {
				ImageView imageView = ListImageView.get(i);
				// Marks the indicator whose index equals the position modulo the count, using the
				// drawable that initImgItdi gives index 0.
				if (position % mImageViewID.length == i)
					imageView.setImageResource(R.drawable.guide_unselect);
				else
					imageView.setImageResource(R.drawable.guide_select);
			}  
		}
	}
}
