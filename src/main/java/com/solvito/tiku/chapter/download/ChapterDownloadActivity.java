/*
 * Reuses the two-tab topic layout with its buttons relabelled. A ViewPager holds one video
 * fragment and one handout fragment, in page order 0 then 1, matching the button ids and the
 * currentTag extra. Tapping a button switches the page; back finishes with a slide-out animation.
 */
package com.solvito.tiku.chapter.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.solvito.tiku.chapter.ChapterHandoutFragment;
import com.solvito.tiku.chapter.ChapterVedioFragment;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;

/**
 * The downloaded chapter courses: a video tab and a handout tab (the chapter fragments in their
 * "vedio" and "jiangyi" modes). The "currentTag" extra (0 video, 1 handout) picks the tab.
 */
public class ChapterDownloadActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private Button mVedioBtn;
	private Button mHandoutBtn;
	/**
	 * The pager adapter returns these same two instances, so the page index equals the list index.
	 */
	private final ArrayList<Fragment> list = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		((CheckedTextView) findViewById(R.id.title_bar)).setText("已下载");
		findViewById(R.id.checked_save).setVisibility(View.GONE);
		findViewById(R.id.checked_left).setOnClickListener(this);
		mVedioBtn = (Button) findViewById(R.id.btn_zhenti);
		mHandoutBtn = (Button) findViewById(R.id.btn_moni);
		mVedioBtn.setText("视频");
		mHandoutBtn.setText("讲义");
		mVedioBtn.setOnClickListener(this);
		mHandoutBtn.setOnClickListener(this);

		ChapterVedioFragment vedioFragment = new ChapterVedioFragment();
		// Each fragment gets its mode string through init before it is added to the pager.
		vedioFragment.init("vedio");
		list.add(vedioFragment);
		ChapterHandoutFragment handoutFragment = new ChapterHandoutFragment();
		handoutFragment.init("jiangyi");
		list.add(handoutFragment);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return list.get(position);
			}

			@Override
			public int getCount() {
				return list.size();
			}
		});
		// With no extra present the video tab opens.
		mViewPager.setCurrentItem(getIntent().getIntExtra("currentTag", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			finish();
			// Called right after finish so the leaving screen slides out.
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			break;
		case R.id.btn_zhenti:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.btn_moni:
			mViewPager.setCurrentItem(1);
			break;
		}
	}
}
