/*
 * Hosts two pages in a ViewPager, a satisfaction survey and a feedback list, with a two-button
 * header whose colors and underline heights follow the selected page. Header taps and page swipes
 * both write currentTag and call doChange, which calls setMode, so the header matches the page
 * either way. On creation it either marks a passed-in notice as read and opens the feedback page,
 * or fetches a reply count that decides whether the feedback button shows a badge. Network work
 * runs in Runnables handed to Utils.executeTask, and view changes go back through runOnUiThread.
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

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AppNotice;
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

import org.json.JSONObject;

public class SuggestionActivity extends FragmentActivity implements View.OnClickListener{
	private CheckedTextView mTitleBar;
	private CheckedTextView checkZhenti;
	private View mTitleLayout;
	private MyDialog mShereDialog;
	private String contentStr;
	private String appStr;

	private Button mZhentiBtn;
	private Button mMoniBtn;
	private TextView mMoniLine;
	private TextView mHeaderLineZhenti;
	private TextView mHeaderLineMoni;

	/**
	 * Selected page: 0 is the survey page and 1 is the feedback page; setMode reads it to pick
	 * header colors.
	 */
	private int currentTag = 0;


	private ViewPager mViewPager;
	private ImageView mIvLoading;
	private AnimationDrawable background;


	private UserSuggestionFragment framgent_tuhao;
	private UserSuggestion2Fragment framgent_zuixin;


	/**
	 * Filled in initData with two fragments whose indexes are the page positions and the
	 * currentTag values; MyPagerAdapter reads it, so it must be filled before the adapter is set.
	 */
	private ArrayList<Fragment> list = null;

	private AppNotice object;
	/**
	 * Written by GetNumberRunnable from its task and read inside the posted UI Runnable; it stays
	 * 0 unless a response with MsgCode 1 sets it.
	 */
	public int count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_suggest);
		// Order matters: initListener attaches to buttons bound here, and initData sets the
		// adapter on the pager that initView binds.
		findViewById();
		initListener();
		initView();
		initData();

		if(getIntent().hasExtra("msg")){
			// The notice must be stored before TotalNotifyRead starts, because its URL reads
			// object.ID; moving to page 1 fires the page listener set in initData, which updates
			// the header.
			object = (AppNotice) (getIntent().getSerializableExtra("msg"));
			Utils.executeTask(new TotalNotifyRead());
			mViewPager.setCurrentItem(1);
		}else{
			Utils.executeTask(new GetNumberRunnable());
		}

	}



	private void initListener() {
		mZhentiBtn.setOnClickListener(this);
		mMoniBtn.setOnClickListener(this);
		findViewById(R.id.rl_zhenti).setOnClickListener(this);
		findViewById(R.id.rl_moni).setOnClickListener(this);
	}

	/**
	 * Binds the views and sets the header labels; listeners for the buttons themselves are added
	 * in initListener.
	 */
	private void findViewById() {
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTitleLayout = findViewById(R.id.title_layout);
		checkZhenti = (CheckedTextView) findViewById(R.id.checked_left);
		checkZhenti.setOnClickListener(this);

		mMoniLine = (TextView)findViewById(R.id.line_moni);
		mZhentiBtn = (Button) findViewById(R.id.btn_zhenti);
		mMoniBtn = (Button) findViewById(R.id.btn_moni);

		mZhentiBtn.setText("满意度调查");
		mMoniBtn.setText("意见反馈");

		mHeaderLineZhenti = (TextView) findViewById(R.id.tv_zhenti);
		mHeaderLineMoni = (TextView) findViewById(R.id.tv_moni);

		mIvLoading = (ImageView)findViewById(R.id.iv_loading);
		mIvLoading.setBackgroundResource(R.drawable.loading);
		background = (AnimationDrawable) mIvLoading.getBackground();
	}

	private void initView()
	{
		mViewPager = (ViewPager)findViewById(R.id.pager);

		mShereDialog = new MyDialog(SuggestionActivity.this, R.style.dialog);
		mShereDialog.setTextTip("正在生成图片");
	}



	@Override
	protected void onStart() {
		super.onStart();
		showWhiteBg();
		setMode();
	}

	/**
	 * Sets colors only; underline heights are set in doChange. For example, with currentTag 1 the
	 * first label turns #999999, the second #666666, and the blue line moves under the second
	 * button.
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
	}

	/**
	 * Night-theme counterpart of showWhiteBg, using the night color and back-arrow resources for
	 * the same views.
	 */
	private void showBlackBg()
	{
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);

		Drawable drawable= getResources().getDrawable(R.drawable.back_night);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);

	}

	private void showWhiteBg()
	{
		Drawable drawable= getResources().getDrawable(R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);

		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
	}

	private void initData() {
		// Text shared alongside the downloaded image in GetRankRunnable.
		contentStr = "考试刷题还能赚钱？土豪养成记...\n万题库带你轻松通关" + getString(R.string.app_paper) + "~";
		appStr = getResources().getString(R.string.app_name);

		list = new ArrayList<Fragment>();
		framgent_tuhao = new UserSuggestionFragment();
		list.add(framgent_tuhao);
		framgent_zuixin = new UserSuggestion2Fragment();
		list.add(framgent_zuixin);

		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int item) {
				if (item == 0) {
					currentTag = 0;
					doChange(0);
				} else if (item == 1) {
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
		// Each container and its button share a case, so a tap anywhere in the tab area switches
		// pages.
		switch (v.getId()) {
			case R.id.checked_left:
				onBackTopPressed();
				break;

			case R.id.rl_zhenti:
			case R.id.btn_zhenti:
				// The guard skips work when the tab is already selected; setCurrentItem then fires
				// onPageSelected, which repeats doChange with the same tag and leaves the result
				// unchanged.
				if (currentTag != 0) {
					currentTag = 0;
					doChange(0);
					mViewPager.setCurrentItem(0);
				}
				break;

			case R.id.rl_moni:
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
	 * Underline heights are raw pixel values, 7 for the selected tab and 2 for the other.
	 * Selecting the feedback tab also clears the badge drawable set by GetNumberRunnable or
	 * loadData.
	 */
	private void doChange(int tag) {
		setMode();

		// 满意度调查
		if (tag == 0) {
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 7;
			mHeaderLineZhenti.setLayoutParams(pZhenti);

			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height =2;

			mHeaderLineMoni.setLayoutParams(pMoni);
		}
		// 意见反馈
		else if (tag == 1) {
			mMoniBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 2;
			mHeaderLineZhenti.setLayoutParams(pZhenti);

			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 7;
			mHeaderLineMoni.setLayoutParams(pMoni);
		}
	}


	public void onBackTopPressed()
	{
		MobclickAgent.onEvent(this,"BackTop");
		// Result code 111 is set before finish on both exit paths, so the caller gets the same
		// code from the title back button and the system back key.
		this.setResult(111);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this,"BackEvent");
		this.setResult( 111);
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

	/**
	 * Request code 546 is matched in onActivityResult, where RESULT_OK from the started activity
	 * also closes this one.
	 */
	public void start(Bundle bd) {
		Intent intent = new Intent(this, BonusRecordActivity.class);
		intent.putExtras(bd);
		startActivityForResult(intent, 546);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}


	/**
	 * Downloads an image from the given URL, decodes it, then on the UI thread dismisses the
	 * dialog and either shares the bitmap with contentStr or shows a failure toast. A stream that
	 * decodes to null takes the failure path as well.
	 */
	class GetRankRunnable implements Runnable {
		private Bitmap bitmap;

		String tag;

		public GetRankRunnable(String shareUrl) {
			this.tag = shareUrl;
		}

		@Override
		public void run() {
			InputStream inStream;
			String url = tag;
			try {
				HttpDownload downloader = new HttpDownload();
				inStream = downloader.getInputStreamFromURL(url);
				// Frees a bitmap left from an earlier run of the same instance before it is
				// replaced.
				if (bitmap != null)
					bitmap.recycle();
				bitmap = BitmapFactory.decodeStream(inStream);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mShereDialog.dismiss();
						if (bitmap != null) {
							new ShareUtils(SuggestionActivity.this, contentStr, bitmap, null, null).share();
						} else {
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

	class GetNumberRunnable implements Runnable {

		public GetNumberRunnable() {

		}

		@Override
		public void run() {
			String url = getTextBookURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				String content = downloader.getContent();
				final JSONObject jsonObject = new JSONObject(content);
				// ReplyCount is read only when MsgCode is 1; otherwise count keeps its previous
				// value.
				if (jsonObject.getInt("MsgCode") == 1)  {

					count = jsonObject.getInt("ReplyCount");
				}
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
							// For example, a ReplyCount of 3 adds the badge to the right of the
							// feedback label, and 0 removes it.
							if(count > 0){

								mMoniBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.msg_tag), null);
							}else{
								mMoniBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							}

					}
				});

			} catch (Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
				e.printStackTrace();
			}
		}

		private String getTextBookURL() {
			// No format arguments are passed, so the resource text is used as a format string with
			// nothing substituted.
			return String.format(getString(R.string.url_recommed_count));
		}
	}

	/**
	 * Marks the notice from the intent as read on the server. A MsgCode of 1 posts an empty
	 * Runnable, so success and failure leave the screen the same.
	 */
	class TotalNotifyRead implements Runnable {

		public TotalNotifyRead() {

		}

		@Override
		public void run() {
			String URL = getPaperAllFastList();
			try {
				HttpDownload downloader = new HttpDownload(URL);
				String content = downloader.getContent();

				JSONObject jsonObject = new JSONObject(content);
				// getString turns a numeric MsgCode into text, so a number 1 and a string "1" both
				// match.
				String result = jsonObject.getString("MsgCode");
				if ("1".equals(result)) {

					SuggestionActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 获取将该消息标记为已读的URL
		 *
		 * @return
		 */
		private String getPaperAllFastList() {
			// Needs object to be set and account info to be available; onCreate starts this task
			// only when the "msg" extra is present.
			return String.format(getString(R.string.url_updatesystemsgstate), ExamApplication.getAccountInfo().userId, object.ID);
		}
	}

	/**
	 * A true flag adds the badge, and false leaves any current badge as it is; in both cases the
	 * feedback fragment is asked to reload.
	 */
	public void loadData(boolean bRedPoint){
		if(bRedPoint){
			mMoniBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.msg_tag), null);
		}

		if(framgent_zuixin != null)
		{
			framgent_zuixin.loadData();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			 /** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share")
				.getConfig().getSsoHandler(requestCode);
		// Passes the result to the Umeng SSO handler registered for this request code, if one
		// exists, before checking for this activity's own request.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if(requestCode==546&&resultCode==RESULT_OK){
			finish();
		}
	}

	/**
	 * Serves pages from list by position, so the page count and order follow the fragments added
	 * in initData.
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
}
