/*
 * Shows a notes screen with up to two pages, one NoteFragmentZhenTi and one NoteFragmentMoni,
 * chosen from codes in ExamApplication.startTag, under a three-button header whose colours follow
 * ConfigExam.bNightMode. The field currentTag holds the selected tab. Header taps in onClick and
 * page changes in onPageSelected both write currentTag and then call doChange, which recolours
 * through setMode and resizes the header underlines. onCreate must look up the views before it
 * wires listeners and builds the pages, and onStart reapplies the day or night theme each time the
 * screen becomes visible.
 */
package com.solvito.tiku.activity;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.view.CustomViewPager;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NoteTwoTopicActivity extends FragmentActivity implements
		View.OnClickListener {
	private Button mZhentiBtn, mJiaocaiBtn, mMoniBtn;
	private TextView mMoniLine, mJiaocaiLine;
	private View mTitleLayout;
	private AnimationDrawable background;
	private NoteFragmentMoni framgentmoni;
	private NoteFragmentZhenTi framgentzhenti;
	private CheckedTextView mTitleBar, checkZhenti;
	private CustomViewPager mViewPager;
	private TextView mHeaderLineMoni, mHeaderLineJiaocai, mHeaderLineZhenti;

	// 0 = 真题, 1 = 教材, 2 = 模考
	private int currentTag = 0;
	/**
	 * Pages in display order, filled once by initData before the adapter is set; MyPagerAdapter
	 * reads this list directly, so its order fixes which page index belongs to which tab.
	 */
	private ArrayList<Fragment> list = null;
	private ImageView mIvLoading;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_collectionfragment);
		// Order matters: findViewById fills the fields that initListener and initView use, and
		// initView must set mViewPager before initData attaches the adapter to it.
		findViewById();
		initListener();
		initView();
		initData();
	}

	private void initListener() {
		mZhentiBtn.setOnClickListener(this);
		mJiaocaiBtn.setOnClickListener(this);
		mMoniBtn.setOnClickListener(this);
	}

	/**
	 * 获取各种控件
	 */
	private void findViewById() {
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTitleLayout = findViewById(R.id.title_layout);
		checkZhenti = (CheckedTextView) findViewById(R.id.checked_left);
		checkZhenti.setOnClickListener(this);
		mJiaocaiLine = (TextView) findViewById(R.id.line_jiaocai);
		mMoniLine = (TextView) findViewById(R.id.line_moni);
		mZhentiBtn = (Button) findViewById(R.id.btn_zhenti);
		mJiaocaiBtn = (Button) findViewById(R.id.btn_jiaocai);
		mMoniBtn = (Button) findViewById(R.id.btn_moni);
		mHeaderLineZhenti = (TextView) findViewById(R.id.tv_zhenti);
		mHeaderLineJiaocai = (TextView) findViewById(R.id.tv_jiocai);
		mHeaderLineMoni = (TextView) findViewById(R.id.tv_moni);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// Both loading and loading_night must be AnimationDrawable resources, or this cast throws
		// ClassCastException; the variant is picked once here and is not refreshed in onStart.
		background = (AnimationDrawable) mIvLoading.getBackground();
	}

	private void initView() {
		mTitleBar.setText("笔记题目");
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setScanScroll(false);
		mZhentiBtn.setText("真题笔记");
		mJiaocaiBtn.setText("教材笔记");
		mMoniBtn.setText("模考笔记");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a night-mode change made while this screen was stopped shows
		// when the user returns.
		if (ConfigExam.bNightMode) {
			showBlackBg();
		} else {
			showWhiteBg();
		}
		setMode();
	}

	/**
	 * Day mode gives the selected button #666666 text and the others #999999, with the selected
	 * underline blue; night mode gives the selected tab the lighter text instead. A currentTag
	 * outside 0–2 changes only the button backgrounds and divider lines.
	 */
	private void setMode() {
		if (!ConfigExam.bNightMode) {
			mJiaocaiLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
			mMoniLine.setBackgroundColor(Color.parseColor("#CCCCCC"));

			mZhentiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
			mJiaocaiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
			mMoniBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
			if (currentTag == 0) {
				mZhentiBtn.setTextColor(Color.parseColor("#666666"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));
				mMoniBtn.setTextColor(Color.parseColor("#999999"));
				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#0d79ff"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
			} else if (currentTag == 1) {
				mZhentiBtn.setTextColor(Color.parseColor("#999999"));
				mMoniBtn.setTextColor(Color.parseColor("#999999"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));
				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#0d79ff"));
			} else if (currentTag == 2) {
				mZhentiBtn.setTextColor(Color.parseColor("#999999"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));
				mMoniBtn.setTextColor(Color.parseColor("#666666"));
				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#0d79ff"));
			}
		} else {
			mJiaocaiLine.setBackgroundColor(Color.parseColor("#000000"));
			mMoniLine.setBackgroundColor(Color.parseColor("#000000"));

			mZhentiBtn.setBackgroundColor(Color.parseColor("#20282f"));
			mJiaocaiBtn.setBackgroundColor(Color.parseColor("#20282f"));
			mMoniBtn.setBackgroundColor(Color.parseColor("#20282f"));
			if (currentTag == 0) {
				mZhentiBtn.setTextColor(Color.parseColor("#999999"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));
				mMoniBtn.setTextColor(Color.parseColor("#666666"));
				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#2d65b8"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#000000"));
			} else if (currentTag == 1) {
				mZhentiBtn.setTextColor(Color.parseColor("#666666"));
				mMoniBtn.setTextColor(Color.parseColor("#666666"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));
				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#2d65b8"));
			} else if (currentTag == 2) {
				mZhentiBtn.setTextColor(Color.parseColor("#666666"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));
				mMoniBtn.setTextColor(Color.parseColor("#999999"));
				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#2d65b8"));
			}
		}
	}

	/**
	 * 切换黑色背景
	 */
	private void showBlackBg() {
		mTitleBar.setTextColor(this.getResources().getColor(
				R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);

		Drawable drawable = getResources().getDrawable(R.drawable.back_night);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		findViewById(R.id.container_root).setBackgroundResource(
				R.color.yj_mainbg_night);
		findViewById(R.id.view_divider).setBackgroundResource(
				R.color.yj_linebg_night);
	}

	/**
	 * 切换白色背景
	 */
	private void showWhiteBg() {
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		mTitleBar.setTextColor(this.getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
		findViewById(R.id.container_root).setBackgroundResource(
				R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(
				R.color.yj_linebg_light);
	}

	/**
	 * Builds the page list from the comma-wrapped codes in startTag and hides the header cell of
	 * each kind that is absent; the jiaocai cell is always hidden and never gets a page.
	 */
	private void initData() {
		list = new ArrayList<Fragment>();
		String stringExtra = ExamApplication.startTag;
		// The surrounding commas force a whole-code match: for startTag ",3001,310," the check for
		// ",300," fails and only the moni page is added, and a code without a comma on both sides
		// does not match.
		if (!stringExtra.contains(",300,")) {// 真题
			findViewById(R.id.rl_zhenti).setVisibility(View.GONE);
		} else {
			framgentzhenti = new NoteFragmentZhenTi();
			list.add(framgentzhenti);
		}

		findViewById(R.id.rl_jiaocai).setVisibility(View.GONE);

		if (!stringExtra.contains(",310,")) {// 模考
			findViewById(R.id.rl_moni).setVisibility(View.GONE);
		} else {
			framgentmoni = new NoteFragmentMoni();
			list.add(framgentmoni);
		}
		// error_real_text_item is hidden only when none of 300, 306 or 310 appear; 306 affects
		// nothing else in this method.
		if (!stringExtra.contains(",300,") && !stringExtra.contains(",306,")
				&& !stringExtra.contains(",310,")) {// 如果既没有真题有没有试卷
			findViewById(R.id.error_real_text_item).setVisibility(View.GONE);
		}
		// Set only after the list is complete, since getCount and getItem read it.
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 maps to tag 0 and page 1 to tag 2, following the zhenti-then-moni order
				// in which initData fills the list when both are present.
				if (arg0 == 0) {
					currentTag = 0;
					doChange(0);
				} else if (arg0 == 1) {
					currentTag = 2;
					doChange(2);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;

		case R.id.btn_zhenti:
			// The guard skips work when the tapped tab is already current; the pager index passed
			// below follows the list order built in initData.
			if (currentTag != 0) {
				currentTag = 0;
				doChange(0);
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.btn_jiaocai:
			// Only the tag and header styling change here; the pager is not moved, since no
			// jiaocai page is ever added.
			if (currentTag != 1) {
				currentTag = 1;
				doChange(1);
			}
			break;
		case R.id.btn_moni:
			if (currentTag != 2) {
				currentTag = 2;
				doChange(2);
				mViewPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Callers set currentTag first so setMode sees the new value. The chosen tab's underline then
	 * gets height 7 and the other two get 2; for b = 2, zhenti and jiaocai become 2 and moni 7.
	 * These heights are raw pixels in the layout params, so they do not scale with screen density.
	 */
	private void doChange(int b) {
		setMode();
		if (b == 0) {
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 7;
			mHeaderLineZhenti.setLayoutParams(pZhenti);
			ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
			pJiaocai.height = 2;
			mHeaderLineJiaocai.setLayoutParams(pJiaocai);
			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 2;
			mHeaderLineMoni.setLayoutParams(pMoni);
		} else if (b == 1) {
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 2;
			mHeaderLineZhenti.setLayoutParams(pZhenti);
			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 2;
			mHeaderLineMoni.setLayoutParams(pMoni);
			ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
			pJiaocai.height = 7;
			mHeaderLineJiaocai.setLayoutParams(pJiaocai);
		} else if (b == 2) {
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 2;
			mHeaderLineZhenti.setLayoutParams(pZhenti);
			ViewGroup.LayoutParams pJiaocao = mHeaderLineJiaocai.getLayoutParams();
			pJiaocao.height = 2;
			mHeaderLineJiaocai.setLayoutParams(pJiaocao);
			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 7;
			mHeaderLineMoni.setLayoutParams(pMoni);
		}
	}

	/**
	 * Logs the event, then closes with the same exit animation as the system back key.
	 */
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
	
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 标题头部适配器
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter asks only for positions whose fragment is not already attached, and
		 * this returns the instance already stored in list rather than a new one.
		 */
		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

}
