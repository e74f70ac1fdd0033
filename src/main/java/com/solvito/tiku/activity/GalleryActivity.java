/*
 * Pages through a list of image paths in a ViewPager, one ImageView per page loaded through the
 * shared image loader, with a "current/total" counter. mPaths is the one list shared by the
 * adapter, the counter and the delete button. Deleting removes the visible entry and refreshes the
 * adapter, then either updates the counter or leaves the screen when nothing is left.
 * onBackPressed puts the possibly shortened list into the result with RESULT_OK, so both the back
 * button and the back key return it.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;

/**
 * Shows the pictures of a note ("paths", local files or URLs) one per page, starting at "index".
 * With "canDelete" the picture on screen can be deleted; leaving the screen then returns the
 * remaining "paths" as the result.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private TextView mTvIndex;
	private ArrayList<String> mPaths;
	private GalleryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		Intent intent = getIntent();
		mPaths = intent.getStringArrayListExtra("paths");
		// A missing extra becomes an empty list, so getCount, showIndex and the result never see
		// null.
		if (mPaths == null) {
			mPaths = new ArrayList<String>();
		}
		boolean canDelete = intent.getBooleanExtra("canDelete", false);
		mViewPager = (ViewPager) findViewById(R.id.gallery_pager);
		mTvIndex = (TextView) findViewById(R.id.tv_gallery_index);
		findViewById(R.id.gallery_back).setOnClickListener(this);
		View delete = findViewById(R.id.gallery_delete);
		delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(this);
		mAdapter = new GalleryAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		// Negative start indexes are clamped to 0.
		mViewPager.setCurrentItem(Math.max(0, intent.getIntExtra("index", 0)));
		// This is called directly because setting the current item during setup does not fire
		// onPageSelected when the page stays at 0.
		showIndex();
	}

	private void showIndex() {
		// Shows position+1 over the count, e.g. the third of five pictures reads "3/5"; an empty
		// list shows nothing.
		mTvIndex.setText(mPaths.isEmpty() ? "" : (mViewPager.getCurrentItem() + 1) + "/" + mPaths.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_back:
			onBackPressed();
			break;
		case R.id.gallery_delete:
			if (!mPaths.isEmpty()) {
				// Removes the entry at the visible page's index, e.g. deleting page 2 of 3 leaves
				// a two-entry list.
				mPaths.remove(mViewPager.getCurrentItem());
				mAdapter.notifyDataSetChanged();
				if (mPaths.isEmpty()) {
					// Deleting the last picture leaves at once and returns an empty list.
					onBackPressed();
				} else {
					showIndex();
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The list goes back with RESULT_OK whether or not anything was deleted.
		Intent data = new Intent();
		data.putStringArrayListExtra("paths", mPaths);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	private class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so a deletion does not leave an old image at a shifted position.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String path = mPaths.get(position);
			String uri = path.contains("://") ? path : "file://" + path;
			ExamApplication.imageLoader.displayImage(uri, imageView, Utils.options);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
