/*
 * Shows two ranking pages in a pager and lets the user switch between them, restyle them for night
 * or day mode, and share the current page as an image. onCreate binds the views, sets the
 * listeners, builds the pager and dialog, and then calls initData, which builds the two fragments
 * only when the device is online. onStart applies the current theme. currentTag is shared state
 * that chooses the highlight colours, the underline thickness and which fragment supplies the
 * share URL. Sharing asks the current fragment for a URL, downloads the image in GetRankRunnable,
 * and hands the bitmap to ShareUtils on the UI thread.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Toast;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.CustomViewPager;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.InputStream;
import java.util.ArrayList;

public class RankActivity extends FragmentActivity implements View.OnClickListener{
	private CheckedTextView checkZhenti, mCheckedShare;
	// 主体
	private CustomViewPager mViewPager;
	private RankTiBaFragment framgentzhenti;
	private RankXueBaFragment framgentmoni;
	/**
	 * 0 selects the first page (RankTiBaFragment) and 1 the second (RankXueBaFragment). Both the
	 * header buttons and onPageSelected update it, so it tracks the visible page however the page
	 * was changed.
	 */
	private int currentTag = 0;
	private TextView mMoniLine;
	private TextView mHeaderLineZhenti, mHeaderLineMoni;
	private Button mZhentiBtn, mMoniBtn;
	private Button mReLoading;// 重新加载
	private ImageView mIvLoading;
	private MyDialog mShereDialog;
	private View mIncludeNetwork, mTitleLayout;
	private CheckedTextView mTitleBar;
	private AnimationDrawable background;
	private String contentStr, appStr;
	/**
	 * Stays null until initData runs while online. MyPagerAdapter and the share branch both read
	 * it, so its null state means no pages have been built yet.
	 */
	private ArrayList<Fragment> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_rank);
		// The order matters: initListener and initView use the views bound here, and initData sets
		// an adapter on mViewPager, which initView assigns.
		findViewById();
		initListener();
		initView();
		initData();
	}

	private void initListener() {
		mZhentiBtn.setOnClickListener(this);
		mMoniBtn.setOnClickListener(this);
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
		mCheckedShare = (CheckedTextView) findViewById(R.id.checked_share);
		mCheckedShare.setOnClickListener(this);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// The cast succeeds only while the loading drawables set just above are
		// AnimationDrawables.
		background = (AnimationDrawable) mIvLoading.getBackground();
		// 断网
		mIncludeNetwork = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);
		mReLoading.setOnClickListener(this);
	}

	private void initView() {
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setScanScroll(false);

		mShereDialog = new MyDialog(this, R.style.dialog);
		mShereDialog.setTextTip("正在生成图片");
		// 断网
		if (!Utils.isNetConnected(this)) {
			mIncludeNetwork.setVisibility(View.VISIBLE);
		}
	}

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
	 * Picks the base colours from the mode and then the highlight from currentTag. For example,
	 * day mode with currentTag 1 gives the second button text #666666, the first #999999, and the
	 * second underline #0d79ff.
	 */
	private void setMode() {
		if (!ConfigExam.bNightMode) {
			mMoniLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
			mZhentiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
			mMoniBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
			if (currentTag == 0) {
				mZhentiBtn.setTextColor(Color.parseColor("#666666"));
				mMoniBtn.setTextColor(Color.parseColor("#999999"));
				mHeaderLineZhenti.setBackgroundColor(Color
						.parseColor("#0d79ff"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
			} else if (currentTag == 1) {
				mZhentiBtn.setTextColor(Color.parseColor("#999999"));
				mMoniBtn.setTextColor(Color.parseColor("#666666"));
				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineMoni
						.setBackgroundColor(Color.parseColor("#0d79ff"));

			}
			Drawable drawable = getResources().getDrawable(
					R.drawable.selector_button_share);
			mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
		} else {
			mMoniLine.setBackgroundColor(Color.parseColor("#000000"));
			mZhentiBtn.setBackgroundColor(Color.parseColor("#20282f"));
			mMoniBtn.setBackgroundColor(Color.parseColor("#20282f"));
			if (currentTag == 0) {
				mZhentiBtn.setTextColor(Color.parseColor("#999999"));
				mMoniBtn.setTextColor(Color.parseColor("#666666"));
				mHeaderLineZhenti.setBackgroundColor(Color
						.parseColor("#2d65b8"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#000000"));
			} else if (currentTag == 1) {
				mZhentiBtn.setTextColor(Color.parseColor("#666666"));
				mMoniBtn.setTextColor(Color.parseColor("#999999"));
				mHeaderLineZhenti
						.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineMoni
						.setBackgroundColor(Color.parseColor("#2d65b8"));
			}
			Drawable drawable = getResources().getDrawable(
					R.drawable.selector_button_share_night);
			mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
		}
		Utils.refeshBackView(this, checkZhenti);
	}

	private void showBlackBg() {
		mTitleBar.setTextColor(getResources().getColor(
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

	private void showWhiteBg() {
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);

		findViewById(R.id.container_root).setBackgroundResource(
				R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(
				R.color.yj_linebg_light);
	}

	private void initData() {
		// When offline, only the network panel shows and list stays null. A later share tap then
		// shows the failure toast, and onReLoading can call this method again.
		if (!Utils.isNetConnected(this)) {
			mIncludeNetwork.setVisibility(View.VISIBLE);
		} else {
			// Share text that is later passed to ShareUtils with the image. It is set only on this
			// online branch, which is also the only branch that makes list non-null, so share
			// never runs with it unset.
			contentStr = "羊年祈福，逢考必过！只为一次通关！提分必备神器。" + "\n" + "万题库"
					+ getString(R.string.app_name) + "排行榜，下一个上榜的就是你。";
			appStr = getResources().getString(R.string.app_name);

			list = new ArrayList<Fragment>();
			framgentzhenti = new RankTiBaFragment();
			list.add(framgentzhenti);
			framgentmoni = new RankXueBaFragment();
			list.add(framgentmoni);
			// The adapter reads list when pages are requested, so list must be filled before this
			// call.
			mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Only positions 0 and 1 exist, because list holds exactly two fragments.
					if (position == 0) {
						currentTag = 0;
						doChange(0);
					} else if (position == 1) {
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
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same fragment instances held in list, so the casts in onClick can rely
			// on index 0 being RankTiBaFragment and index 1 being RankXueBaFragment.
			return list.get(position);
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
			this.onBackTopPressed();
			break;
		case R.id.checked_share:
			MobclickAgent.onEvent(this, "ShareRank");
			// list is only built when initData ran with a network connection, so a share tap while
			// list is still null shows the failure toast instead.
			String shareUrl="";
			if (list == null) {
				MyToast.show(this.getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
				break;
			}
			if (currentTag == 0) {
				shareUrl = ((RankTiBaFragment) list.get(0)).getShareUrl();
			} else {
				shareUrl = ((RankXueBaFragment) list.get(1)).getShareUrl();
			}
			// A null URL and an empty URL both count as failure. The dialog is shown before the
			// task is queued, and GetRankRunnable dismisses it on both its success and its error
			// paths.
			if (null != shareUrl && !"".equals(shareUrl)) {
				mShereDialog.show();
				Utils.executeTask(new GetRankRunnable(shareUrl));
			} else {
				MyToast.show(this.getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_zhenti:
			// The guard skips work when the page is already selected. ViewPager also reports this
			// change to onPageSelected, which repeats doChange with the same tag and so sets the
			// same values.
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
		case R.id.reLoading:
			onReLoading();
			break;

		default:
			break;
		}
	}

	private void onReLoading() {
		// Each successful retry runs initData again, creating new fragment instances and a new
		// adapter that replace list and the previous pager content.
		if (!Utils.isNetConnected(this)) {
			MyToast.show(this, R.string.no_net_work_message, Toast.LENGTH_SHORT);
			mIncludeNetwork.setVisibility(View.VISIBLE);
		} else {
			mIncludeNetwork.setVisibility(View.GONE);
			initData();
		}
	}

	/**
	 * Recolours through setMode and then thickens the selected underline. For tag 1 the first
	 * underline gets height 2 and the second gets height 7; LayoutParams heights are raw pixels,
	 * not dp.
	 */
	private void doChange(int tag) {
		setMode();
		if (tag == 0) {
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti
					.getLayoutParams();
			pZhenti.height = 7;
			mHeaderLineZhenti.setLayoutParams(pZhenti);

			ViewGroup.LayoutParams pMoni = mHeaderLineMoni
					.getLayoutParams();
			pMoni.height = 2;
			mHeaderLineMoni.setLayoutParams(pMoni);

		} else if (tag == 1) {
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti
					.getLayoutParams();
			pZhenti.height = 2;
			mHeaderLineZhenti.setLayoutParams(pZhenti);

			ViewGroup.LayoutParams pMoni = mHeaderLineMoni
					.getLayoutParams();
			pMoni.height = 7;
			mHeaderLineMoni.setLayoutParams(pMoni);

		}
	}

	/**
	 * The title-bar back arrow and the system back key log different event names but finish with
	 * the same slide-out transition. overridePendingTransition is called right after finish so the
	 * transition applies to this exit.
	 */
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		this.finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		this.finish();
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

	// 分享返回响应
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// 下载排行榜图片并分享
	 class GetRankRunnable implements Runnable{
		java.lang.String tag;
		private Bitmap bitmap;
		 public GetRankRunnable(java.lang.String shareUrl) {
			 tag=shareUrl;
		}	
		
		@Override
		public void run() {
			java.lang.String imageURL = tag;
			try {
				HttpDownload downloader = new HttpDownload();
				InputStream inStream = downloader.getInputStreamFromURL(imageURL);
				if (null != bitmap) {
					bitmap.recycle();
				}
				// decodeStream returns null when the data cannot be decoded. The UI branch below
				// turns that null into the failure toast instead of sharing.
				bitmap = BitmapFactory.decodeStream(inStream);
				// The dialog, ShareUtils and the toasts touch views, so they must run on the main
				// thread, not the thread running this task.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mShereDialog.dismiss();
						if (null != bitmap) {
							ShareUtils mShareUtils = new ShareUtils(
									RankActivity.this,
									contentStr, 
									bitmap, null, null);
							mShareUtils.share();
						} else {
							MyToast.show(
									RankActivity.this.getApplicationContext(),
									"分享失败", Toast.LENGTH_SHORT);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mShereDialog.dismiss();
						MyToast.show(RankActivity.this.getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
					}
				});
			}
		}
		 
	 } 
}
