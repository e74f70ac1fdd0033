/*
 * Builds the same two-page header and pager as ChapterActivity, but on ChapterBuyVedioFragment and
 * ChapterBuyHandoutFragment. The first page comes from the caller's index extra rather than from
 * saved preferences. doChange still writes each tab change under chapter_index, the key
 * ChapterActivity reads when choosing its opening page, so switching tabs here changes where that
 * screen opens. currentTag ties the click handler, the page listener and setMode together. Back
 * navigation logs to Umeng and slides out, and activity results pass through Umeng SSO before two
 * request codes are acted on.
 */
package com.solvito.tiku.chapter;

import android.content.Intent;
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

import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

public class ChapterBuyActivity extends FragmentActivity implements
		View.OnClickListener {
	private CheckedTextView checkZhenti;// 左边按钮
	private TextView mMoniLine;// 横线
	private CheckedTextView mBtnSend;
	private Button mZhentiBtn; // 视频按钮
	private Button mMoniBtn; // 讲义按钮

	private TextView mHeaderLineZhenti; // 视频
	private TextView mHeaderLineMoni; // 讲义
	private AnimationDrawable background;
	/**
	 * Selected page, 0 or 1; setMode reads it, so it is assigned before each doChange call.
	 */
	private int currentTag = 0;
	private CheckedTextView mTitleBar;
	private View mTitleLayout;
	/**
	 * Read by MyPagerAdapter on every getItem and getCount, so it is filled before the adapter is
	 * attached.
	 */
	private ArrayList<Fragment> list = null;

	private ViewPager mViewPager;
	private ChapterBuyVedioFragment framgent_tuhao;
	private ChapterBuyHandoutFragment framgent_zuixin;
	private ImageView mIvLoading;
	private MyDialog mShereDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);

		// The order is required: findViewById sets the fields that initListener uses, and initView
		// creates mViewPager before initData calls setAdapter on it.
		findViewById();
		initListener();
		initView();
		initData();
	}

	private void initListener() {
		mZhentiBtn.setOnClickListener(this);
		mMoniBtn.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
	}

	private void findViewById() {
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTitleLayout = findViewById(R.id.title_layout);
		checkZhenti = (CheckedTextView) findViewById(R.id.checked_left);
		checkZhenti.setOnClickListener(this);

		mMoniLine = (TextView) findViewById(R.id.line_moni);
		mZhentiBtn = (Button) findViewById(R.id.btn_zhenti);
		mMoniBtn = (Button) findViewById(R.id.btn_moni);
		mHeaderLineZhenti = (TextView) findViewById(R.id.tv_zhenti);
		mHeaderLineMoni = (TextView) findViewById(R.id.tv_moni);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		mIvLoading.setBackgroundResource(R.drawable.loading);
		background = (AnimationDrawable) mIvLoading.getBackground();
		mBtnSend = (CheckedTextView) findViewById(R.id.checked_save);
		mBtnSend.setText(R.string.download);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mShereDialog = new MyDialog(ChapterBuyActivity.this, R.style.dialog);
		mShereDialog.setTextTip("正在生成图片");
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reapplied on every start, so the theme and tab colours match currentTag after the screen
		// returns from another activity.
		showWhiteBg();
		setMode();
	}

	/**
	 * With currentTag 0, the video button has #666666 text over a #0033cc underline and the
	 * handout button #999999 over #D4D4D4; with 1 the two swap.
	 */
	private void setMode() {

		mMoniLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
		mZhentiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
		mMoniBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
		if (currentTag == 0) {
			mZhentiBtn.setTextColor(Color.parseColor("#666666"));
			mMoniBtn.setTextColor(Color.parseColor("#999999"));
			mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#0033cc"));
			mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));

		} else if (currentTag == 1) {
			mZhentiBtn.setTextColor(Color.parseColor("#999999"));
			mMoniBtn.setTextColor(Color.parseColor("#666666"));
			mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
			mHeaderLineMoni.setBackgroundColor(Color.parseColor("#0033cc"));
		}

		this.getResources().getDrawable(
				R.drawable.selector_button_share);
	}

	@SuppressWarnings("unused")
	private void showBlackBg() {
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		Drawable drawable = getResources().getDrawable(R.drawable.back_night);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
	}

	private void showWhiteBg() {
		// The back icon is drawn as the left compound drawable of the left button, at the
		// drawable's own size.
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
	}

	/**
	 * Builds the page list, attaches the adapter and listener, and then jumps to the index extra.
	 * A missing extra gives 0, and ViewPager clamps a value past the last page. A start other than
	 * 0 fires onPageSelected, which also overwrites chapter_index.
	 */
	private void initData() {

		list = new ArrayList<Fragment>();
		// Looks up the tag FragmentPagerAdapter gave each page, so that after recreation the
		// fragments held by the FragmentManager are reused and refreshLoad acts on the visible
		// ones.
		Fragment restored = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":0");
		framgent_tuhao = restored != null ? (ChapterBuyVedioFragment) restored
				: new ChapterBuyVedioFragment();
		list.add(framgent_tuhao);

		restored = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":1");
		framgent_zuixin = restored != null ? (ChapterBuyHandoutFragment) restored
				: new ChapterBuyHandoutFragment();
		list.add(framgent_zuixin);

		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					currentTag = 0;
					doChange(0);

				} else if (arg0 == 1) {
					currentTag = 1;
					doChange(1);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mTitleBar.setText("章节课");
		mZhentiBtn.setText("视频");
		mMoniBtn.setText("讲义");
		// 打开调用方传入的页
		mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}

	/**
	 * Serves fragments straight from the outer list; getCount is 2 once initData has run.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager arg0) {
			super(arg0);
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.checked_save:
			// The current tab index travels as the currentTag extra; the slide-in animation is set
			// right after startActivity so it applies to this launch.
			Intent intent = new Intent(ChapterBuyActivity.this,
					ChapterLoadActivity.class);
			intent.putExtra("currentTag", currentTag);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);
			break;
		case R.id.btn_zhenti:
			// A repeat click on the selected tab is ignored; otherwise currentTag and the header
			// change before the pager moves, and the page listener repeats the same doChange.
			if (currentTag != 0) {
				currentTag = 0;
				doChange(0);
				mViewPager.setCurrentItem(0);

			}
			break;

		case R.id.btn_moni:
			if (currentTag != 1) {
				currentTag = 1;
				doChange(1);
				mViewPager.setCurrentItem(1);

			}
			break;

		}
	}

	/**
	 * Restyles the header, saves tag under chapter_index, then swaps underline heights: 0 gives 7
	 * and 2 pixels, 1 gives 2 and 7; setLayoutParams applies each new height.
	 */
	private void doChange(int tag) {
		setMode();
		// 记住位置
		MySharedPreferences.getMySharedPreferences(this).setIntValue(
				"chapter_index", tag);

		if (tag == 0) {
			ViewGroup.LayoutParams p_zhenti = mHeaderLineZhenti.getLayoutParams();
			p_zhenti.height = 7;
			mHeaderLineZhenti.setLayoutParams(p_zhenti);

			ViewGroup.LayoutParams p_moni = mHeaderLineMoni.getLayoutParams();
			p_moni.height = 2;
			mHeaderLineMoni.setLayoutParams(p_moni);
		} else if (tag == 1) {
			ViewGroup.LayoutParams p_zhenti = mHeaderLineZhenti.getLayoutParams();
			p_zhenti.height = 2;
			mHeaderLineZhenti.setLayoutParams(p_zhenti);

			ViewGroup.LayoutParams p_moni = mHeaderLineMoni.getLayoutParams();
			p_moni.height = 7;
			mHeaderLineMoni.setLayoutParams(p_moni);
		}
	}

	/**
	 * 返回键点击事件
	 */
	public void onBackTopPressed() { // 监听返回键的方法
		// BackTop is logged for the title-bar button, unlike BackEvent for the hardware key; both
		// exits then finish and slide out to the right.
		MobclickAgent.onEvent(this, "BackTop");
		this.finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	/**
	 * 手机返回键
	 */
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		this.finish();

		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches MobclickAgent.onResume so Umeng can measure time spent on this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result whose request code has a registered Umeng SSO handler is passed to
		// authorizeCallBack before the codes below are checked.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// Each check stands alone: 546 with RESULT_OK finishes this screen, and 273 with RESULT_OK
		// asks both page fragments to refreshLoad.
		if (requestCode == 546 && resultCode == RESULT_OK) {
			finish();
		}
		if (requestCode == 273 && resultCode == RESULT_OK) {
			framgent_tuhao.refreshLoad();
			framgent_zuixin.refreshLoad();
		}

	}
}
