/*
 * Hosts two topic list pages in a ViewPager behind a pair of tab buttons, and plays one audio clip
 * at a time for them through MusicPlayService. Each fragment reports a tap with a MyTouch.down
 * call carrying its VadioView and an audio path. The activity keeps the active VadioView in vadio
 * and the playback flag in isPlaying, then sends PLAY, PAUSE or STOP broadcasts. InnerReceiver
 * updates both from the service's PLAY_STATE broadcasts. onCreate builds the receiver and filter,
 * onStart registers them, and onStop stops playback and unregisters.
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

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.service.MusicPlayService;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.VadioView;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.InputStream;
import java.util.ArrayList;

public class TopicActivity extends FragmentActivity implements View.OnClickListener {
	
	private CheckedTextView mTitleBar;
	private CheckedTextView checkZhenti;
	/** 标题布局 */
	private View mTitleLayout;
	
	/**
	 * Index of the selected page, 0 or 1. It decides which tab setMode highlights and lets onClick
	 * skip taps on the tab that is already selected.
	 */
	private int currentTag=0;
	
	private ViewPager mViewPager;
	private ArrayList<Fragment> list=null;
	
	private TextView mMoniLine;
	private Button mZhentiBtn;
	private Button mMoniBtn;
	
	private TextView mHeaderLineZhenti;
	private TextView mHeaderLineMoni;
	
	private AnimationDrawable background;
	/** 加载图片 */
	private ImageView mIvLoading;
	
	private MyDialog mShereDialog;
	private String contentStr;
	private String orginPath;
	/** app名 */
	private String appStr;
	private CheckedTextView mBtnSend;
	private  TopicNewFragment  framgent_tuhao;
	private  TopicHotFragment  framgent_zuixin;

	
	protected VadioView vadio;
	/**
	 * Set by setDataSource and sent as "newmediapath" when play() starts new media.
	 */
	private String currentMusicPath;
	/**
	 * Playback flag: 1 means playing and 0 means paused. -1 means nothing is loaded; stop(),
	 * initMediaState and a PLAY_STATE of 4 set it.
	 */
	public int isPlaying=-1;
	private IntentFilter filter;
	private InnerReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		
		// Order matters: initListener uses the views found here, and initData creates the receiver
		// and filter that onStart registers.
		findViewById();
		initListener();
		initView();
		initData();
	}
	
	 
	/**
	 * 设置监听
	 */
	private void initListener() {
		mZhentiBtn.setOnClickListener(this);
		mMoniBtn.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
	}
	
	private void findViewById() {
		mTitleBar=(CheckedTextView)findViewById(R.id.title_bar);
		mTitleLayout=findViewById(R.id.title_layout);
		checkZhenti=(CheckedTextView) findViewById(R.id.checked_left);
		checkZhenti.setOnClickListener(this);
		
		mMoniLine=(TextView) findViewById(R.id.line_moni);
		
		mZhentiBtn=(Button) findViewById(R.id.btn_zhenti);
		mMoniBtn=(Button) findViewById(R.id.btn_moni);
		
		mHeaderLineZhenti=(TextView) findViewById(R.id.tv_zhenti);
		mHeaderLineMoni=(TextView) findViewById(R.id.tv_moni);
		
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);

		mIvLoading.setBackgroundResource(R.drawable.loading);
		// The cast works only if R.drawable.loading is an animation drawable; any other drawable
		// throws ClassCastException here.
		background = (AnimationDrawable) mIvLoading.getBackground();
		
		
		mBtnSend=(CheckedTextView) findViewById(R.id.checked_save);
	}
	
	
	private void initView(){
		mViewPager=(ViewPager) findViewById(R.id.pager);
		mShereDialog = new MyDialog(this,R.style.dialog);
		mShereDialog.setTextTip("正在生成图片");
	}
	 
	@Override
	protected void onStart() {
		super.onStart();
		
		showWhiteBg();
		setMode();
		// receiver and filter already exist because initData ran in onCreate. This registration is
		// undone in onStop.
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Gives both tabs the same background, then shows the selected tab with darker text and a
	 * #0d79ff underline. A currentTag other than 0 or 1 gets only the shared reset.
	 */
	private void setMode(){
		mMoniLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
		mZhentiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
		mMoniBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
		if(currentTag==0){
			mZhentiBtn.setTextColor(Color.parseColor("#666666"));
			mMoniBtn.setTextColor(Color.parseColor("#999999"));
			mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#0d79ff"));
			mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
		}else if(currentTag==1){
			mZhentiBtn.setTextColor(Color.parseColor("#999999"));
			mMoniBtn.setTextColor(Color.parseColor("#666666"));
			mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
			mHeaderLineMoni.setBackgroundColor(Color.parseColor("#0d79ff"));
		}
		Drawable drawable = getResources().getDrawable(R.drawable.selector_button_share);
		
	}
	
	
	/**
	 * Night-color version of showWhiteBg; it restyles the same title, back icon, root and divider
	 * views.
	 */
	private void showBlackBg() {
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		
		Drawable drawable = getResources()
				.getDrawable(R.drawable.back_night);
		 checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                 null, null);
		
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
		
	}

	/**
	 * 白天模式
	 */
	private void showWhiteBg() {
		// onStart calls this, so day colors are applied again each time the activity becomes
		// visible.
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		 checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
               null, null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);

		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
		
	}
	
	/**
	 * Reads the outer list on each call, so list must be filled before setAdapter. Position 0 is
	 * framgent_tuhao and position 1 is framgent_zuixin.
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
	
	private void initData(){
		// Share text that GetRankRunnable passes to ShareUtils with the downloaded image.
		contentStr="考试刷题还能赚钱？土豪养成记...\n万题库带你轻松通关"
				+getString(R.string.app_paper)+"~";
		mTitleBar.setText(this.getIntent().getStringExtra("name"));
		appStr = getResources().getString(R.string.app_name);
		
		list=new ArrayList<Fragment>();
		framgent_tuhao=new  TopicNewFragment();
		// Trace: a second tap on the view that is playing (isPlaying 1) stops it and returns,
		// acting as a toggle. A tap on another view first resets the old view to stopped. For a
		// new path, setDataSource sees a change and calls stop(), so isPlaying is -1 and play()
		// sends a fresh PLAY. For the same path while paused, the else branch calls stop() first,
		// so play() also starts from the beginning.
		framgent_tuhao.init(new MyTouch(){

			@Override
			public void down(VadioView mVadio,String path) {
				if (vadio!=null){
					if (vadio!=mVadio){
						vadio.RefreshVadioView(VadioView.STATE_STOPPED);
					}else if (vadio==mVadio){
						if(isPlaying==1){
							vadio.RefreshVadioView(VadioView.STATE_STOPPED);
							setDataSource(null);
							stop();
						 return;
						}
					}
				}
				vadio=mVadio;
				if(path==null){
					vadio.RefreshVadioView(VadioView.STATE_STOPPED);
					 setDataSource(null);
					 stop();
				}else{
					
					vadio.RefreshVadioView(VadioView.STATE_LOADING);	
					if(isPlaying==-1){
						setDataSource(path);
						play();
					}else{
						stop();
						setDataSource(path);
						play();
					}
				}
				
			}
			
		});
		list.add(framgent_tuhao);
		
		framgent_zuixin=new TopicHotFragment();
		// Same logic as the first fragment's callback. Both write the shared vadio field, so a tap
		// on one page stops a view playing on the other page.
		framgent_zuixin.init(new MyTouch(){

			@Override
			public void down(VadioView mVadio,String path) {
				if (vadio!=null){
					if (vadio!=mVadio){
						vadio.RefreshVadioView(VadioView.STATE_STOPPED);
					}else if (vadio==mVadio){
						if(isPlaying==1){
						 vadio.RefreshVadioView(VadioView.STATE_STOPPED);
						 setDataSource(null);
						 stop();
						 return;
						}
					}
				}
				vadio=mVadio;
				if(path==null){
					vadio.RefreshVadioView(VadioView.STATE_STOPPED);
					 setDataSource(null);
					 stop();
				}else{
					vadio.RefreshVadioView(VadioView.STATE_LOADING);
					if(isPlaying==-1){
						setDataSource(path);
						play();
					}else{
						stop();
						setDataSource(path);
						play();
					}
					
				}
				
				
			}
			
		});
		list.add(framgent_zuixin);
		
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		 // Keeps currentTag and the tab styling in sync when the user swipes instead of tapping a
		 // tab.
		 mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageScrollStateChanged(int state) {

				}

				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				public void onPageSelected(int position) {
					if (position == 0) {
						  currentTag=0;
						  doChange(0);
					}else if(position==1){
						  currentTag=1;
						  doChange(1);
							
					}  
				}
			});
		 
		 // Starts the service on every onCreate. Of the three actions, only PLAY_STATE changes any
		 // state in InnerReceiver.
		 Intent service=new Intent(this,MusicPlayService.class);
		 startService(service);
		 receiver=new InnerReceiver();
		 filter=new IntentFilter();
		 filter.addAction("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED");
		 filter.addAction("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS");
		 filter.addAction("com.solvito.tiku.action.PLAY_STATE");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		 // Only stops when something is loaded, and resets the active view so it does not keep
		 // showing loading or playing after the activity is hidden.
		 if(isPlaying!=-1){
			 if(vadio!=null){
				 vadio.RefreshVadioView(VadioView.STATE_STOPPED);
			 }
			 
			 stop(); 
		 }
		 
		 // Must pair with registerReceiver in onStart; calling it without a prior registration
		 // throws IllegalArgumentException.
		 unregisterReceiver(receiver);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.checked_save:
			Intent intent = new Intent(this,SendTopicActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			// Passes this activity's "id" extra on. onActivityResult handles request code 273 by
			// refreshing both fragments.
			startActivityForResult(intent,273);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.btn_zhenti:
			// setCurrentItem can also fire onPageSelected, which runs doChange a second time with
			// the same value; the result is the same either way.
			if(currentTag!=0){
				currentTag=0;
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
	 * Calls setMode for colors, then sets the selected underline to 7 and the other to 2.
	 * LayoutParams heights are in pixels, so these do not scale with screen density.
	 */
	private void doChange(int position){
		setMode();
		if(position==0){
			ViewGroup.LayoutParams p=mHeaderLineZhenti.getLayoutParams();
			p.height=7;
			mHeaderLineZhenti.setLayoutParams(p);
			ViewGroup.LayoutParams p1=mHeaderLineMoni.getLayoutParams();
			p1.height=2;
			mHeaderLineMoni.setLayoutParams(p1);
     }
     else if(position==1){
    	 ViewGroup.LayoutParams p=mHeaderLineZhenti.getLayoutParams();
 		 p.height=2;
 		 mHeaderLineZhenti.setLayoutParams(p);
 		 
 		 ViewGroup.LayoutParams p1=mHeaderLineMoni.getLayoutParams();
 		 p1.height=7;
 		 mHeaderLineMoni.setLayoutParams(p1);
    	 
     }
	}

	/**
	 * Logged as "BackTop", unlike the "BackEvent" from onBackPressed, so analytics can tell the
	 * title-bar back button from the system back key.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 处理 SSO 授权回调 */
		  UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode) ;
		  if(ssoHandler != null){
			 ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		  }
		// 546 comes from start(); when BonusRecordActivity returns OK, this activity closes too.
		if(requestCode==546&&resultCode==RESULT_OK){
			this.finish();
		}
		//我要发帖 完成后刷新
		if (requestCode == 273 && resultCode == RESULT_OK) {
			if (framgent_tuhao!=null){
				framgent_tuhao.refresh();
			}
			if (framgent_zuixin!=null){
			    framgent_zuixin.refresh();
			}

			
		}
	}
	
	/**
	 * Public entry that opens BonusRecordActivity with the caller's extras under request code 546.
	 */
	public void start(Bundle b) {
		Intent intent=new Intent(this, BonusRecordActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, 546);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}
	
	/**
	 * run() fetches and decodes the image on whatever thread runs it and touches views only inside
	 * runOnUiThread blocks. Every path dismisses mShereDialog: a decoded bitmap goes to
	 * ShareUtils, and a null bitmap or any exception shows a "分享失败" toast.
	 */
	class GetRankRunnable implements Runnable {
		String tag;
		private Bitmap bitmap;
		public GetRankRunnable(String shareUrl) {
			tag = shareUrl;
		}

		public void run() {
			String url = tag;
			try {
				HttpDownload downloader = new HttpDownload();
				InputStream inStream = downloader.getInputStreamFromURL(url);
				// bitmap is null on the first run; it holds a value only if the same runnable
				// object runs again.
				if(bitmap != null){
					bitmap.recycle();
				}
				// decodeStream returns null for data it cannot decode, which leads to the failure
				// toast below.
				bitmap = BitmapFactory.decodeStream(inStream);
				runOnUiThread(new Runnable() {
					public void run() {
						mShereDialog.dismiss();
						if(bitmap != null){
							ShareUtils share = new ShareUtils(TopicActivity.this, contentStr,bitmap,null,null);
							share.share();
						}else{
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
	 * Resets only the flag; unlike stop(), it sends no broadcast to the service.
	 */
	public void initMediaState(){
		isPlaying=-1;
	}
   
	/**
	 * Acts on isPlaying. At -1 it sends PLAY with newmedia true and currentMusicPath, leaving the
	 * flag for the PLAY_STATE 1 broadcast to set. At 1 it sends PAUSE and sets 0 at once, and at 0
	 * it resumes and sets 1 at once. Any other value sends an intent with no action.
	 */
	protected void play(){
        Intent intent=new Intent();
        if(isPlaying==-1){
                intent.putExtra("newmedia", true);
                intent.putExtra("newmediapath", currentMusicPath);
                intent.putExtra("fromanaly", false);
                intent.setAction("com.solvito.tiku.action.PLAY");
        }else if(isPlaying==1){
                isPlaying=0;
                intent.setAction("com.solvito.tiku.action.PAUSE");
               
        }else if(isPlaying==0){	
	    	   isPlaying=1;		       	
               intent.putExtra("newmedia", false);
               intent.setAction("com.solvito.tiku.action.PLAY");
               
        }
		
		sendBroadcast(intent);
	}

	
	/**
	 * Marks the flag -1 right away instead of waiting for the service to report that it stopped.
	 */
	private void stop(){
		Intent intent = new Intent("com.solvito.tiku.action.STOP");
		sendBroadcast(intent);
		isPlaying=-1;
	}
	
	/**
	 * null, "" and the text "null" all count as no source. A path that differs from
	 * currentMusicPath stops playback so the next play() loads new media. The same path leaves
	 * playback as it is.
	 */
	public void setDataSource(String path){
		orginPath=path;
		if(path==null||path.equals("")||path.equals("null")){
			currentMusicPath=null;
			stop();
		}else if(!path.equals(currentMusicPath)){
			currentMusicPath=path;
			stop();
		}
	}
	
	 private class InnerReceiver extends BroadcastReceiver{

	        @Override
	        public void onReceive(Context context, Intent intent) {
	                String action = intent.getAction();
	                if("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED".equals(action)){
	                        int secondPro = intent.getIntExtra("secondaryProgress", 0);
	                }else if("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS".equals(action)){
	                        int progress = intent.getIntExtra("currentProgress", 0);
	                }else if("com.solvito.tiku.action.PLAY_STATE".equals(action)){
	                        // A missing extra defaults to 3, which matches no branch, so nothing
	                        // changes. State 1 sets playing and shows it on the view. State 2 sets
	                        // paused without touching the view. State 4 sets -1 and shows stopped.
	                        int playState = intent.getIntExtra("playState", 3);
	                        if(playState == 1){
	                        	      isPlaying=1;
	                        	  if(vadio!=null){
	                        		  vadio.RefreshVadioView(VadioView.STATE_PLAYING);
	                        	  }
	                        	 
	                        }else if(playState == 2){
	                        	isPlaying=0;
	                        	 
	                        }else if(playState == 4){
	                        	isPlaying=-1;	                        	
	                        	
                                if(vadio!=null){
	                        		  vadio.RefreshVadioView(VadioView.STATE_STOPPED);
	                        	  }
	                        }
	                }
	        }
		
	}
	
}
