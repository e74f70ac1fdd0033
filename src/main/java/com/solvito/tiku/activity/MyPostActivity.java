/*
 * Shows a user's posts and replies as two pages in a ViewPager, with tab buttons above it whose
 * colors and underline heights follow the selected page. Tab clicks, page swipes and the "isfirst"
 * extra all set currentTag and call doChange, which restyles through setMode. Each fragment gets a
 * MyTouch callback that keeps one VadioView active and drives audio by sending broadcasts from
 * play and stop, while InnerReceiver reads the broadcast play state back into isPlaying and the
 * view. The receiver and filter are built in initData during onCreate, registered in onStart and
 * unregistered in onStop. GetRankRunnable downloads an image on a worker thread and hands it to
 * ShareUtils on the UI thread.
 */
package com.solvito.tiku.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.solvito.tiku.community.BadgeActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.service.MusicPlayService;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.VadioView;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.InputStream;
import java.util.ArrayList;

public class MyPostActivity extends FragmentActivity implements View.OnClickListener {
	private  ViewPager mViewPager;
	private Button mZhentiBtn, mMoniBtn;
	private TextView mHeaderLineZhenti,mHeaderLineMoni;


	private ImageView mIvLoading;

	private AnimationDrawable background;


	private CheckedTextView checkZhenti;

	private CheckedTextView mBtnSend;

	private View mTitleLayout;


	/**
	 * 0 means the posts page and 1 the replies page; it must match the ViewPager position, because
	 * setMode reads it to choose tab colors.
	 */
	private int currentTag = 0;


	/**
	 * VadioView that was touched last; the callbacks compare against it so that touching another
	 * item first resets the previous view to stopped.
	 */
	protected VadioView vadio;


	private MyPostFragment framgent_tuhao;

	private MyAnswerPostFragment framgent_zuixin;

	/**
	 * Filled in initData before the adapter is set; the list index is the pager position.
	 */
	private ArrayList<Fragment> list = null;


	private CheckedTextView mTitleBar;
	
	private TextView mMoniLine;

	private MyDialog mShereDialog;


	private String contentStr;

	private String appStr;

	private InnerReceiver receiver;
	private IntentFilter filter;

	
	/**
	 * Set from the "id" extra only when the screen shows another user; otherwise it stays -1.
	 */
	private int id= -1;


	private boolean bIsMine;
	
	///////audio/////////////
	public int isPlaying=-1;
	/**
	 * Path last accepted by setDataSource; play sends it as "newmediapath" when isPlaying is -1.
	 */
	private String currentMusicPath;
	/**
	 * Raw argument of setDataSource, kept even when it is null, empty or the text "null".
	 */
	private String orginPath;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views are looked up before listeners are attached, and initView sets
		// mViewPager before initData gives it an adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		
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
		
		mMoniLine=(TextView)findViewById(R.id.line_moni);
		
		mZhentiBtn = (Button) findViewById(R.id.btn_zhenti);
		mMoniBtn = (Button) findViewById(R.id.btn_moni);
		mHeaderLineZhenti=(TextView)findViewById(R.id.tv_zhenti);
		mHeaderLineMoni=(TextView)findViewById(R.id.tv_moni);
		

		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		// The cast on the next line works only because the background was just set from
		// R.drawable.loading, so getBackground must come after setBackgroundResource.
		mIvLoading.setBackgroundResource(R.drawable.loading);
		background = (AnimationDrawable) mIvLoading.getBackground();

		mBtnSend = (CheckedTextView) findViewById(R.id.checked_save);
		// The text is cleared so the button shows only its image; clicking it opens BadgeActivity.
		mBtnSend.setText("");
		mBtnSend.setBackgroundResource(R.drawable.huizhang);
		

	}
	

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);

		mShereDialog = new MyDialog(this, R.style.dialog);
		mShereDialog.setTextTip("正在生成图片");
	}


	@Override
	protected void onStart() {
		// registerReceiver uses the receiver and filter built in initData, so onCreate must have
		// run first.
		super.onStart();
		showWhiteBg();
		setMode();
		registerReceiver(receiver, filter);

	}

	/**
	 * Resets the neutral colors, then highlights the active tab: text #666666 and underline
	 * #0d79ff, while the other tab gets #999999 and #D4D4D4. With a currentTag other than 0 or 1,
	 * only the neutral colors are applied.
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
		getResources().getDrawable(R.drawable.selector_button_share);

	}

	/**
	 * Night version of showWhiteBg, applied to the same title, back icon, root and divider views.
	 */
	private void showBlackBg() {
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);

		Drawable drawable = getResources().getDrawable(R.drawable.back_night);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
	}

	private void showWhiteBg() {
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);

		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
	}



	/**
	 * 初始化数据
	 */
	private void initData() {
		// If the extra is missing, the default is true, so the screen treats the content as the
		// current user's own.
		bIsMine = getIntent().getBooleanExtra("ismine", true);
		if (bIsMine) {
			mTitleBar.setText("我的帖子");
			mZhentiBtn.setText("我的帖子");
			mMoniBtn.setText("我的回复");
		} else {
			// For another user, the title comes from the "name" extra and id from the "id" extra,
			// which is -1 when absent.
			mTitleBar.setText(Utils.formatNickName(getIntent().getStringExtra("name")));
			id=getIntent().getIntExtra("id", -1);
			mZhentiBtn.setText("Ta的帖子");
			mMoniBtn.setText("Ta的回复");
		}

		contentStr = "考试刷题还能赚钱？土豪养成记...\n万题库带你轻松通关" + getString(R.string.app_paper) + "~";

		appStr = getResources().getString(R.string.app_name);

		
		list = new ArrayList<Fragment>();
		
		framgent_tuhao = new MyPostFragment();
		// A touch on the same view while isPlaying is 1 stops playback and returns, which acts as
		// a toggle. Otherwise the touched view becomes current, a null path stops playback, and a
		// real path shows loading and plays. Worked case: same view, same path, paused (isPlaying
		// 0). The else branch calls stop(), which sets -1, setDataSource keeps the path, and
		// play() sends a fresh PLAY with newmedia true.
		framgent_tuhao.init(new MyTouch(){

			@Override
			public void down(VadioView mVadio, String path) {
				if (MyPostActivity.this.vadio != null
						&& MyPostActivity.this.vadio != mVadio) {// 播放不是同一个VadioView
					MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_STOPPED);// 停止前一个VadioView的播放状态

				} else if (MyPostActivity.this.vadio != null
						&& MyPostActivity.this.vadio == mVadio
						&& MyPostActivity.this.isPlaying == 1) {
					MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_STOPPED);// 停止播放
					setDataSource(null);
					stop();
					return;
				}

				MyPostActivity.this.vadio = mVadio;
				if (path == null) {
					MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_STOPPED);
					setDataSource(null);
					stop();

				} else {
					MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_LOADING);
					if (isPlaying == -1) {
						setDataSource(path);
						play();
					} else {
						stop();
						setDataSource(path);
						play();
					}
				}
			}
			
		});
		
		list.add(framgent_tuhao);
		
		framgent_zuixin = new MyAnswerPostFragment();
		// Same playback logic as the first callback, so a change to one must be made in the other.
		framgent_zuixin.init(new MyTouch(){

			@Override
			public void down(VadioView mVadio, String path) {
				if (MyPostActivity.this.vadio != null
						&& MyPostActivity.this.vadio != mVadio) {// 播放不是同一个VadioView
					MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_STOPPED);// 停止前一个VadioView的播放状态

				} else if (MyPostActivity.this.vadio != null
						&& MyPostActivity.this.vadio == mVadio
						&& MyPostActivity.this.isPlaying == 1) {
					MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_STOPPED);// 停止播放
					setDataSource(null);
					stop();
					return;
				}

				MyPostActivity.this.vadio = mVadio;
				if (path == null) {
					MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_STOPPED);
					setDataSource(null);
					stop();

				} else {
					MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_LOADING);
					if (isPlaying == -1) {
						setDataSource(path);
						play();
					} else {
						stop();
						setDataSource(path);
						play();
					}
				}
			}
			
		});
		list.add(framgent_zuixin);

		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// Keeps currentTag and tab styling in step with swipes, not only with button clicks.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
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

		boolean bIsFirst = getIntent().getBooleanExtra("isfirst", true);
		// When "isfirst" is false, the screen opens on the replies page instead of the default
		// first page.
		if (!bIsFirst) {
			currentTag = 1;
			doChange(1);
			mViewPager.setCurrentItem(1);
		}
		
		// play and stop never call the service directly; they only send broadcasts.
		Intent mIntent = new Intent(this, MusicPlayService.class);
		startService(mIntent);	
		
		receiver = new InnerReceiver();
		// Only PLAY_STATE changes state in InnerReceiver; the other two actions are matched but
		// lead to no change.
		filter = new IntentFilter();
		filter.addAction("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED");
		filter.addAction("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS");
		filter.addAction("com.solvito.tiku.action.PLAY_STATE");

	}
	@Override
	protected void onStop() {
		super.onStop();
		// Playback is stopped when the screen leaves view, and the view is reset so it does not
		// keep showing playing.
		if(isPlaying!=-1){
			if(vadio!=null) vadio.RefreshVadioView(VadioView.STATE_STOPPED);
			stop();
		}	
		// Matches the registration in onStart; both calls happen once per start/stop cycle.
		this.unregisterReceiver(receiver);
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;

		// Sends the current account's userId for the user's own screen, otherwise the "id" extra,
		// which is -1 when absent.
		case R.id.checked_save:
			Intent intent = new Intent(this, BadgeActivity.class);
			if (getIntent().getBooleanExtra("ismine", true)) {
				intent.putExtra("UserID", ExamApplication.getAccountInfo().userId);
			} else {
				intent.putExtra("UserID", getIntent().getIntExtra("id", -1));
			}
			startActivity(intent);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;

		case R.id.btn_zhenti:
			// Acts only when the tab changes, so clicking the active tab does nothing.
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
	 * The active underline gets height 7 and the inactive one 2; LayoutParams heights are pixels,
	 * so the look depends on screen density.
	 */
	private void doChange(int tag) {
		setMode();
		if (tag == 0) {

			ViewGroup.LayoutParams p = mHeaderLineZhenti.getLayoutParams();
			p.height = 7;
			mHeaderLineZhenti.setLayoutParams(p);
			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height=2;
			mHeaderLineMoni.setLayoutParams(pMoni);
	
		} else if (tag == 1) {
			
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 2;
			mHeaderLineZhenti.setLayoutParams(pZhenti);
			
			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 7;
			mHeaderLineMoni.setLayoutParams(pMoni);
	
		}
	}

	/**
	 * Same exit and animation as onBackPressed, but it logs the "BackTop" event instead.
	 */
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);

	}

	/**
	 * 返回按钮监听
	 */
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 页面数据统计，统计页面，必须和onResume同时存在
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面数据统计，统计页面，必须和onPause同时存在
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Umeng SSO handler for this request code, if there is one, so
		// share logins can complete.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// 546 is the request code used by start(); a RESULT_OK from BonusRecordActivity also
		// closes this screen.
		if (requestCode == 546 && resultCode == RESULT_OK) {//结束界面
			finish();
		}

	}

	
	/**
	 * Does network work, so it must run off the UI thread; it returns to the UI thread to dismiss
	 * the dialog. Both the success and exception paths dismiss mShereDialog, so the dialog never
	 * stays up.
	 */
	class GetRankRunnable implements Runnable {
		private Bitmap bitmap;
		String tag;

		public GetRankRunnable(String shareUrl) {
			this.tag = shareUrl;
		}

		public void run() {
			String url = tag;

			try {
				HttpDownload downloader = new HttpDownload();
				InputStream inStream = downloader.getInputStreamFromURL(url);
				// Recycles the bitmap from an earlier run of the same instance before it is
				// replaced.
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeStream(inStream);
				runOnUiThread(new Runnable() {
					public void run() {
						mShereDialog.dismiss();
						// decodeStream gives null for undecodable data, which shows the failure
						// toast instead of sharing.
						if (bitmap != null) {
							new ShareUtils(MyPostActivity.this, contentStr,
									bitmap, null, null).share();
						} else {
							MyToast.show(getApplicationContext(), "分享失败", 0);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						mShereDialog.dismiss();
						MyToast.show(getApplicationContext(), "分享失败", 0);
					}
				});
			}

		}
	}
	
	/**
	 * Starts with request code 546 so that onActivityResult can finish this screen when the bonus
	 * screen returns RESULT_OK.
	 */
	public void start(Bundle bundle){
		Intent mIntent = new Intent(this,
				BonusRecordActivity.class);
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent, 546);
		overridePendingTransition(R.anim.animation_right_in,
				R.anim.animation);
	}


	/////////////////////audio//////////////////////////

	private class InnerReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED".equals(action)) {
				intent.getIntExtra("secondaryProgress", 0);
			} else if ("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS".equals(action)) {
				intent.getIntExtra("currentProgress", 0);
			} else if ("com.solvito.tiku.action.PLAY_STATE".equals(action)) {
				// A missing extra defaults to 3, which matches no branch and changes nothing.
				// State 1 sets isPlaying to 1 and shows playing, 2 sets it to 0 with no view
				// change, and 4 sets it to -1 and shows stopped.
				int state = intent.getIntExtra("playState",
						3);
				if (state == 1) {
					isPlaying = 1;
					if(MyPostActivity.this.vadio!=null) MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_PLAYING);
				} else if (state == 2) {
					isPlaying = 0;
				} else if (state == 4) {
					isPlaying = -1;
					if(MyPostActivity.this.vadio!=null) MyPostActivity.this.vadio.RefreshVadioView(VadioView.STATE_STOPPED);
				}
			}
		}
	}
	
	/**
	 * Resets the flag only; unlike stop(), it sends no broadcast.
	 */
	public void initMediaState(){
		isPlaying=-1;
	}
	
	
	/**
	 * isPlaying -1 sends PLAY with the new path, 1 sends PAUSE and sets 0, and 0 sends PLAY with
	 * newmedia false and sets 1. Any other value sends an Intent with no action.
	 */
	protected void play() {
		Intent mIntent = new Intent();
		if (isPlaying == -1) {
			mIntent.putExtra("newmedia", true);
			mIntent.putExtra("newmediapath", currentMusicPath);
			mIntent.putExtra("fromanaly", false);
			mIntent.setAction("com.solvito.tiku.action.PLAY");
			
		} else if (isPlaying == 1) {
			isPlaying = 0;
			mIntent.setAction("com.solvito.tiku.action.PAUSE");
		} else if (isPlaying == 0) {
			isPlaying = 1;
			mIntent.putExtra("newmedia", false);
			mIntent.setAction("com.solvito.tiku.action.PLAY");
		}
		sendBroadcast(mIntent);
	}
	
	/**
	 * Sets isPlaying to -1 right after broadcasting, without waiting for a PLAY_STATE broadcast.
	 */
	private void stop() {
		Intent mIntent = new Intent("com.solvito.tiku.action.STOP");
		sendBroadcast(mIntent);
		isPlaying = -1;
	}
	
	
	/**
	 * 音频播放资源， 音频播放url 修改播放音频.
	 */
	public void setDataSource(String item) {
		// Null, empty or "null" clears the path and stops; a different path replaces the old one
		// and stops it so play() starts fresh; the same path changes nothing.
		orginPath = item;
		if (item == null || item.equals("") || item.equals("null")) {
			this.currentMusicPath = null;
			stop();
			return;
		}
		if (!item.equals(this.currentMusicPath)) {
			this.currentMusicPath = item;
			stop();
		}
		return;
	}
	
	/**
	 * Serves the fragments from list by position, so the page count is the list size, two after
	 * initData.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return list.get(index);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

}
