/*
 * Shows two ranking pages in a swipeable pager with two header tabs, and lets the user share the
 * visible page as an image. The field currentTag (0 or 1) ties them together: tab clicks and page
 * swipes both set it, and setMode and doChange use it to restyle the header. Sharing asks the
 * current fragment for a URL, downloads it as a bitmap on a background task, and hands the bitmap
 * to ShareUtils on the UI thread. Umeng analytics records lifecycle and click events, and
 * onActivityResult forwards results to the Umeng sign-on handler.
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

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.InputStream;
import java.util.ArrayList;

public class LuckyRankActivity extends FragmentActivity implements View.OnClickListener {

    private CheckedTextView  mTitleBar;
    private TextView mHeaderLineZhenti, mHeaderLineMoni;
    private TextView mMoniLine;
    private Button mZhentiBtn, mMoniBtn;

	private CheckedTextView mCheckedShare;
    private ViewPager mViewPager;
	private AnimationDrawable background;
	private ImageView mIvLoading;
    /**
     * Index of the selected page, 0 or 1, matching the order of fragments in list; onClick uses it
     * to choose which fragment to ask for a share URL.
     */
    private int currentTag = 0;
    private RankTuHaoFragment framgent_tuhao;
    private RankZuiXinFragment framgent_zuixin;
    /**
     * Backs MyPagerAdapter; the order in which fragments are added sets each one's pager position.
     */
    private ArrayList<Fragment> list = null;
    private CheckedTextView checkZhenti;
    private View mTitleLayout;
    private MyDialog mShereDialog;
    private String contentStr;
	private String appStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_luckyrank);

        // Views must be looked up before initListener attaches click handlers to them, and before
        // initData gives mViewPager its adapter.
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
		
		mIvLoading.setBackgroundResource(R.drawable.loading);
		background = (AnimationDrawable) mIvLoading.getBackground();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
		mShereDialog = new MyDialog(this, R.style.dialog);
		mShereDialog.setTextTip("正在生成图片");
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the light colours and the tab styling for the current currentTag
		// are applied again when the activity returns to the foreground.
		showWhiteBg();
		setMode();
	}

    /**
     * Resets the shared colours, then highlights the tab for currentTag with darker text and a
     * blue underline; any other value leaves the text and underline colours from the previous
     * call.
     */
    private void setMode() {
        mMoniLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
        mZhentiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
        mMoniBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));

        if (currentTag == 0) {
            mZhentiBtn.setTextColor(Color.parseColor("#666666"));
            mMoniBtn.setTextColor(Color.parseColor("#999999"));
            mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#0d79ff"));
            mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
        } else if (currentTag == 1) {
            mZhentiBtn.setTextColor(Color.parseColor("#999999"));
            mMoniBtn.setTextColor(Color.parseColor("#666666"));
            mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
            mHeaderLineMoni.setBackgroundColor(Color.parseColor("#0d79ff"));
        }
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_button_share);
		mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(null,
				null, drawable, null);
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
		mTitleBar.setTextColor(getResources()
				.getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
		findViewById(R.id.container_root).setBackgroundResource(
				R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(
				R.color.yj_linebg_light);
	}
    
    private void initData()
	{
		contentStr = "考试刷题还能赚钱？土豪养成记...\n万题库带你轻松通关" + getString(R.string.app_paper) + "~";
		 appStr = getResources().getString(R.string.app_name);
		// Position 0 is the first fragment and position 1 the second, matching currentTag 0 and 1
		// in setMode, doChange and the share branch.
		list = new ArrayList<Fragment>();
		framgent_tuhao = new RankTuHaoFragment();
		list.add(framgent_tuhao);
		framgent_zuixin = new RankZuiXinFragment();
		list.add(framgent_zuixin);
		// The adapter reads list from this activity, so list must be filled before this call.
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				if(arg0 == 0){
					currentTag = 0;
					doChange(0);
				}else if(arg0 == 1){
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checked_left:
            onBackTopPressed();
            break;
        case R.id.checked_share:
			MobclickAgent.onEvent(LuckyRankActivity.this, "ShareluckyRank");
			// Any currentTag other than 0 asks the second fragment; a null or empty URL skips the
			// download and shows the failure toast at once.
			String shareUrl = "";
			if (currentTag == 0) {
				shareUrl = framgent_tuhao.getShareUrl();
			} else {
				shareUrl = framgent_zuixin.getShareUrl();
			}
			if (shareUrl != null && !"".equals(shareUrl)) {
				// The progress dialog opens here and is closed only by GetRankRunnable on the UI
				// thread, on success and on failure.
				mShereDialog.show();
				Utils.executeTask(new GetRankRunnable(shareUrl));
			} else {
				MyToast.show(getApplicationContext(), "分享失败", 0);
			}
            break;
        case R.id.btn_zhenti:
            // The guard skips work when the tab is already selected; setCurrentItem then moves the
            // pager, and its onPageSelected sets the same tag again.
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
        default:
            break;
        }
    }
    
    /**
     * Restyles the colours through setMode, then makes the selected tab's underline 7 pixels tall
     * and the other 2 pixels; for example, num 1 gives the left underline 2 and the right 7.
     */
    private void doChange(int num) {
        setMode();
        if (num == 0) {
        	ViewGroup.LayoutParams p = mHeaderLineZhenti.getLayoutParams();
			p.height = 7;
			mHeaderLineZhenti.setLayoutParams(p);
			ViewGroup.LayoutParams p1 = mHeaderLineMoni.getLayoutParams();
			p1.height = 2;
			mHeaderLineMoni.setLayoutParams(p1);
        } else if (num == 1) {
        	ViewGroup.LayoutParams p = mHeaderLineZhenti.getLayoutParams();
			p.height = 2;
			mHeaderLineZhenti.setLayoutParams(p);
			ViewGroup.LayoutParams p1 = mHeaderLineMoni.getLayoutParams();
			p1.height = 7;
			mHeaderLineMoni.setLayoutParams(p1);
        }
    }

    /**
     * Same exit path as onBackPressed, recorded under a different analytics event name.
     */
    public void onBackTopPressed() {
        MobclickAgent.onEvent(LuckyRankActivity.this, "BackTop");
        finish();
        overridePendingTransition(R.anim.animation,
                                  R.anim.animation_right_out);
    }

    @Override
    public void onBackPressed() {
        MobclickAgent.onEvent(LuckyRankActivity.this, "BackEvent");
        finish();
        overridePendingTransition(R.anim.animation,
                                  R.anim.animation_right_out);
    }

    /**
     * Umeng session tracking needs onPause and onResume called in matching pairs.
     */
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

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据requestCode获取对应的SsoHandler
		UMSsoHandler ssoHandler = UMServiceFactory
				.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// 546 is the request code used in start; a RESULT_OK from that screen also closes this
		// one.
		if (requestCode == 546 && resultCode == RESULT_OK) {
			finish();
		}
	}
    
    /**
     * Forwards the given extras unchanged to BonusRecordActivity and waits for its result under
     * request code 546.
     */
    public void start(Bundle bundle){
    	Intent intent = new Intent(LuckyRankActivity.this, BonusRecordActivity.class);
    	intent.putExtras(bundle);
		startActivityForResult(intent, 546);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
    }
    
    /**
     * Background task that turns a share URL into a bitmap; each outcome, including an exception,
     * ends on the UI thread by dismissing the dialog.
     */
    class GetRankRunnable implements Runnable {
    	/**
    	 * Holds the URL given to the constructor.
    	 */
    	String tag;

    	public GetRankRunnable(String shareUrl) {
    		tag = shareUrl;
		}

		private Bitmap bitmap;
		@Override
		public void run() {
			String urlPath = tag;
			try {
				HttpDownload downloader = new HttpDownload();
				InputStream inStream = downloader.getInputStreamFromURL(urlPath);
				if(bitmap != null)
					bitmap.recycle();
				// decodeStream returns null if the stream is not a decodable image, and that case
				// leads to the failure toast instead of sharing.
				bitmap = BitmapFactory.decodeStream(inStream);
				// The dialog and the share UI are views, so they must be touched on the main
				// thread rather than on this worker.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mShereDialog.dismiss();
						if(bitmap != null){
							// The share text is contentStr, built in initData, sent together with
							// the downloaded bitmap.
							new ShareUtils(LuckyRankActivity.this, contentStr,
									bitmap, null, null).share();
						}else{
							MyToast.show(getApplicationContext(), "分享失败", 0);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mShereDialog.dismiss();
						MyToast.show(getApplicationContext(), "分享失败", 0);
					}
				});
			}
		}
    }
}
