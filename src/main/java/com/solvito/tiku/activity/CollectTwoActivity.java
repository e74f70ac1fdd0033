/*
 * Shows the user's saved questions under tab buttons, with a pager whose pages are rebuilt from
 * ExamApplication.startTag each time the activity resumes. onCreate binds views and click
 * listeners, onStart applies the day or night palette from ConfigExam.bNightMode, and onResume
 * starts analytics and rebuilds the fragment list and adapter. The shared currentTag (0, 1 or 2)
 * records the selected tab. setMode colors buttons and header lines from it, and doChange also
 * resizes the lines, so tab clicks and page changes must set currentTag before calling doChange.
 * The textbook tab is always hidden, leaving at most two pages.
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

/**
 * Silences deprecation warnings from calls below such as Resources.getColor, Resources.getDrawable
 * and ViewPager.setOnPageChangeListener.
 */
@SuppressWarnings("deprecation")
public class CollectTwoActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Title bar container whose background switches between the day and night color resources in
	 * showWhiteBg and showBlackBg.
	 */
	private View mTitleLayout;
	/***真题收藏**/
	private Button mZhentiBtn;
	/***教材收藏**/
	private Button mJiaocaiBtn;
	/***模考收藏**/
	private Button mMoniBtn;

	/**
	 * Separator views recolored by setMode according to the night-mode flag only, not the selected
	 * tab.
	 */
	private TextView mJiaocaiLine;
	private TextView mMoniLine;
	private CheckedTextView mTitleBar;

    /**
     * Header lines under the three tabs: the selected one gets the accent color in setMode and
     * height 7 in doChange, the others a neutral color and height 2.
     */
    private TextView mHeaderLineZhenti;
	private TextView mHeaderLineJiaocai;
	private TextView mHeaderLineMoni;

	/******存放各科目的fragment*******/
	private ArrayList<Fragment> list = null;
	/**
	 * Each fragment is created only when startTag contains its code, so either may stay null, and
	 * new instances replace them on every resume.
	 */
	private CollectFragmentZhenTi framgentzhenti ;
	private CollectFragmentMoni framgentmoni ;
	/**
	 * The pager has no adapter until initData runs from onResume.
	 */
	private CustomViewPager mViewPager;
	/***layout加载**/
	private ImageView mIvLoading;
	/***加载动画**/
	private AnimationDrawable background;
	
	/**
	 * Bound to the checked_left view; its clicks route to onBackTopPressed, and its left drawable
	 * follows the day or night mode.
	 */
	private CheckedTextView checkZhenti;
	/**
	 * 当前的标记为真题为0，教材为1，模考为2
	 */
	private int currentTag = 0;
	/**
	 * Order matters: views must be bound before initListener and initView dereference them, and
	 * the pager adapter is attached later in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_collectionfragment);
		findViewById();
		initListener();
		initView();
	}

	/**
	 * Only the three tab buttons are registered here; the back control gets its listener in
	 * findViewById.
	 */
	private void initListener() {
		mZhentiBtn.setOnClickListener(this);
		mJiaocaiBtn.setOnClickListener(this);
		mMoniBtn.setOnClickListener(this);
	}

	/**
	 * Takes no argument, so it overloads rather than overrides Activity.findViewById, and the
	 * calls inside resolve to the framework method. The loading image's background is chosen by
	 * mode and cast to AnimationDrawable, which throws ClassCastException if that resource is not
	 * an animation list.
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
		background = (AnimationDrawable) mIvLoading.getBackground();
	}

	/**
	 * Sets the title and tab captions; setScanScroll(false) is applied to the custom pager before
	 * any adapter exists.
	 */
	private void initView() {
		mTitleBar.setText(getString(R.string.collect));
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setScanScroll(false);
		mZhentiBtn.setText("真题收藏");
		mJiaocaiBtn.setText("教材收藏");
		mMoniBtn.setText("模考收藏");
	}

	/**
	 * Runs on every return to the foreground, so a night-mode change made elsewhere is picked up.
	 * The base layout for the mode is applied first, then setMode recolors the tabs for the
	 * current currentTag.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (ConfigExam.bNightMode) {
			showBlackBg();
		} else {
			showWhiteBg();
		}
		setMode();
	}

	
	/**
	 * 动态改变夜间模式样式
	 */
	private void setMode() {
		// Rebuilds all tab colors from scratch. The day or night branch sets the separators and
		// button backgrounds, then currentTag picks which button gets the distinct text color and
		// which header line gets the accent. For example, currentTag 2 at night gives the
		// mock-exam line the accent and the other two the shared neutral value. A currentTag
		// outside 0 to 2 leaves text and line colors unchanged.
		if (ConfigExam.bNightMode == false) {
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

			}else if(currentTag==2){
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

			}else if(currentTag==2){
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
	 * 设置夜间模式布局
	 */
	private void showBlackBg() {
		// Night layout covers title text, title background, back icon, root background and
		// divider; showWhiteBg sets the same five targets to day resources, so the two must be
		// kept in step.
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		Drawable drawable = getResources().getDrawable(R.drawable.back_night);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null, null);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
	}

	/**
	 * 白天模式布局
	 */
	private void showWhiteBg() {
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
	}

	/**
	 * Called from every onResume, so the list, the fragments and the adapter are rebuilt each
	 * time. startTag must be non-null or contains throws, and each code only matches when wrapped
	 * in commas. The real-exam fragment is added before the mock-exam one: with both codes the
	 * pages are 0 and 1, and with only ",310," the mock-exam fragment sits at position 0.
	 */
	private void initData() {
		list = new ArrayList<Fragment>();
		
		String stringExtra = ExamApplication.startTag;
		
		/**
		 * 如果含有真题
		 */
		if (!stringExtra.contains(",300,")) {
			findViewById(R.id.rl_zhenti).setVisibility(View.GONE);
		} else {

			framgentzhenti = new CollectFragmentZhenTi();
			list.add(framgentzhenti);
		
		}
		/**
		 * 教材收藏始终隐藏
		 */
		findViewById(R.id.rl_jiaocai).setVisibility(View.GONE);
		/**
		 * 如果含有模考
		 */
		if (!stringExtra.contains(",310,")) {
			findViewById(R.id.rl_moni).setVisibility(View.GONE);
		} else {
			
			framgentmoni = new CollectFragmentMoni();
			list.add(framgentmoni);
			
			
		}
		
		// This extra item is hidden only when neither ",306," nor ",310," appears in startTag.
		if (!stringExtra.contains(",306,") && !stringExtra.contains(",310,")) {
			findViewById(R.id.error_real_text_item).setVisibility(View.GONE);
		}
		
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// Maps page position 0 to tag 0 and position 1 to tag 2, mirroring the button handlers,
		// which select page 0 for the real-exam tab and page 1 for the mock-exam tab; other
		// positions change nothing.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					currentTag = 0;
					doChange(0);
				} else if (position == 1) {
					currentTag = 2;
					doChange(2);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Each tab button acts only when it is not already selected, which avoids redundant restyling
	 * and page changes. The textbook button updates the tag and styles but moves no page, since
	 * the list never holds a textbook fragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_zhenti:
			if (currentTag != 0) {
				currentTag = 0;
				doChange(0);
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.btn_jiaocai:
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
	 * Calls setMode for the colors first, then sets the selected tab's header line to height 7 and
	 * the other two to 2. LayoutParams.height is in pixels, so the thickness does not scale with
	 * screen density, and setting the params again triggers a relayout.
	 */
	private void doChange(int tag) {
		
		setMode();
		
		if (tag == 0) {
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 7;
			mHeaderLineZhenti.setLayoutParams(pZhenti);

			ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
			pJiaocai.height = 2;
			mHeaderLineJiaocai.setLayoutParams(pJiaocai);

			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 2;
			mHeaderLineMoni.setLayoutParams(pMoni);

		} else if (tag == 1) {
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 2;
			mHeaderLineZhenti.setLayoutParams(pZhenti);
			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 2;
			mHeaderLineMoni.setLayoutParams(pMoni);
			ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
			pJiaocai.height = 7;
			mHeaderLineJiaocai.setLayoutParams(pJiaocai);

		} else if (tag == 2) {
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
	 * Back control on the title bar; it logs "BackTop" rather than "BackEvent", so the two exits
	 * are counted separately, and overridePendingTransition after finish sets the exit animation.
	 */
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");

		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		// Does not call super; it finishes directly with the same exit animation as the title-bar
		// back control.
		MobclickAgent.onEvent(this, "BackEvent");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	/**
	 * Inner rather than static because getItem and getCount read the activity's list, so the count
	 * is 0, 1 or 2 depending on startTag.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	/**
	 * MobclickAgent.onResume pairs with onPause for session tracking; initData runs after onStart
	 * has already styled the views.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
}
