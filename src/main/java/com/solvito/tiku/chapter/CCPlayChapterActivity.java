/*
 * Plays a chapter's list of videos in a surface, either streamed by video id or from a downloaded
 * file depending on the download state, with a three-tab pager below for handout, course list and
 * rating pages. The list comes from the intent or from a broadcast; getNextDownlaodInfo walks
 * mPlayPostion forward, skipping entries without a video id, and palyNext saves progress for the
 * entry being left, resets the player and prepares the next one. Resume positions are kept per
 * video in the local database in milliseconds and copied into the InfoManager singleton, which
 * onPrepared reads to seek and to restore a paused state. Progress in seconds is also posted to
 * the server, or stored offline when there is no network. A Timer wakes once a second and, while
 * isPrepared, asks the handler to refresh the seek bar and time. onResume builds a player when
 * needNewPlayer is set or none exists, onPause saves progress and play state, and surfaceDestroyed
 * releases the player.
 */
package com.solvito.tiku.chapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataOfflinePlayer;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.chapter.util.OfflinePlayerInfo;
import com.solvito.tiku.db.DataHelper;
import com.solvito.tiku.db.VedioTime;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.InfoManager;
import com.solvito.tiku.util.ParamsUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CCPlayChapterActivity extends FragmentActivity  implements OnClickListener,OnBufferingUpdateListener, OnPreparedListener,SurfaceHolder.Callback{
	private Context mContext;
	//本地播放
	private  boolean isLocalPlay = false;
	//媒体播放
	private DWMediaPlayer player;
	//cc播放器必须使用surfaceView播放
	private SurfaceView surfaceView;
	//Holder控制器
	private SurfaceHolder surfaceHolder;
	//UI
	private RelativeLayout playerBottomLayout;
	private ImageView mImPlayStart,mImPlay,mImPlaySize,mImPlayNext;
	private CheckedTextView mCheckedLeft,mCheckedTitle;
	private Button mBtnXuanke,mBtnJiangyi,mBtnPingjia;
	private TextView mLineJiangyi,mLinePingjia,mTvXuankeButtom,mTvJiangyiButtom,mTvPingjiaButtom;

	private SeekBar skbProgress;
	private TextView playDuration,videoDuration,mEmptyDip;
	//上方视频容器
	private RelativeLayout mRlVideo;
	//DRM服务端口
	private int drmServerPort;
	
	/**
	 * Set true only in onPrepared and cleared whenever the player is rebuilt, reset or released;
	 * the timer, handler, touch toggle, play button and progress saving all check it before using
	 * the player.
	 */
	private boolean isPrepared;
	private Handler playerHandler;
	private TimerTask timerTask;
	/**
	 * Runs for the whole activity; onCreate schedules timerTask on it every 1000 ms starting at
	 * once, and onDestroy cancels only the task.
	 */
	private Timer timer = new Timer();
	private ProgressBar mProgressWaiting;
	//title
	private View mRlTitle;
	
	//是否全屏
	private boolean BscreenBig = false;
	
	//当前播放的位置
	private int mPlayPostion ;
	//下载章节信息
	private List<DownloadInfo> mDownloadInfoList ;
	//当前播放的章节信息
	private DownloadInfo mCurrentDownnloadInfo;
	
	//注册广播接收者--播放点击列表变化
		private XuanKeReceiver mXuanKeReceiver;
		
		//无网情况下，点击播放
		private LinearLayout mNetWorkErro;
		//切换布局
		private int currentTag=0;//讲义
	
	//讲义、选课、评价页面
	private ViewPager mViewPager;
	
	private ChapterVedioFragment1 mXuankeFragment;   //选课
	private JiangyiFragment mJiangyiFragment;        //讲义
	private PingjiaFragment mPingjiaFragment;        //评价
	
	private ArrayList<Fragment> list = null;
	private DataHelper dataHelper;
	
	private MyDialog mMyDialog;
	
	/**
	 * Set true at the end of onCreate and cleared only when a streamed video is set up in
	 * playDRMVideo; while it stays true, the local-file branch reuses the current player instead
	 * of building a new one.
	 */
	private boolean isOnCreate;
	
	/**
	 * Starts true so the first onResume builds a player; onPause clears it, and surfaceDestroyed
	 * sets it again after releasing the player, so onResume can tell whether the existing player
	 * is still usable.
	 */
	private boolean needNewPlayer = true;
	private String mcomplemPlayId="";//记录播放完成的id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Opened here and closed in onDestroy; it holds each video's resume position in
		// milliseconds, stored as a string.
		dataHelper = new DataHelper(mContext);		
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_play_chapter);

		int ScreenWidth =getWindowManager().getDefaultDisplay().getWidth();
		
		mRlVideo = (RelativeLayout) findViewById(R.id.rl);
		 android.view.ViewGroup.LayoutParams para = mRlVideo.getLayoutParams();
		 int heigth =getWindowManager().getDefaultDisplay().getHeight(); 
		 // The video box height is width squared over height, the same formula screenToSmall uses;
		 // for example, 1080×1920 gives 1166400/1920 = 607 px.
		 para.height =(int)((float)( ScreenWidth* ScreenWidth)/heigth);
		
		mRlVideo.setLayoutParams(para);
		
		drmServerPort = ExamApplication.drmServerPort;
		
		surfaceView = (SurfaceView)findViewById(R.id.surfaceView1);
		surfaceHolder = surfaceView.getHolder();
		// With this callback registered, surfaceCreated can attach the display to a player that
		// already exists.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setOnTouchListener(touchListener);
		
		// Order matters here: views must be found before initView and initMember use them;
		// initPlayHander must run before timer.schedule because it creates timerTask; initMember
		// must run before initData because the fragments receive mCurrentDownnloadInfo.
		findViewById();
		initView();
		
		initPlayHander();
		initMember();
		initData();
		
		registerXuankeReceiver();
		
		//定时刷新播放进度
		timer.schedule(timerTask, 0, 1000);
		isOnCreate = true;
	}
	
	private void registerXuankeReceiver(){
		//注册广播接收器--点击
		mXuanKeReceiver = new XuanKeReceiver();
		registerReceiver(mXuanKeReceiver, new IntentFilter("XuanKeReceiver"));
		
	}
	
	/**
	 * Replaces the playlist contents with the list carried by the broadcast and sets the position
	 * to -1, so palyNext's increment starts from index 0. palyNext first saves progress for the
	 * entry that was playing.
	 */
	private class XuanKeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("DownloadChapterService", "XuanKeReceiver");
			//列表改变，内容改变，则更新和刷新适配器
			List<DownloadInfo> downloadInfoListCache = intent.getParcelableArrayListExtra("CCDownloadInfoList");
			Log.v("DownloadChapterService", "downloadInfoListCache:: " + downloadInfoListCache.size() );
			// The list is cleared and refilled in place rather than replaced, so every holder of
			// this list object sees the new entries.
			mDownloadInfoList.clear();
			mDownloadInfoList.addAll(downloadInfoListCache);
			Log.v("DownloadChapterService", "mDownloadInfoList:: " + mDownloadInfoList.size() );
			mPlayPostion = -1;
			palyNext();
		}

		
	}
	
	private void playExceptionListener(){
		// Errors show the retry panel and hide the spinner on the UI thread. Returning false
		// means, under the platform MediaPlayer contract, that the completion listener is called
		// as well, where the isPrepared guard decides what happens.
		player.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.v("DownloadChapterService", "what :: " + what );
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mNetWorkErro.setVisibility(View.VISIBLE);
						mProgressWaiting.setVisibility(View.GONE);
					}
				});
				
				return false;
			}
		});
	}
	
	/**
	 * Builds a fresh player with no display attached; surfaceCreated attaches the surface when it
	 * comes later. Callers must then call playMonitor and playExceptionListener, as onResume does,
	 * because those listeners are set on this particular instance.
	 */
	private void initPlayInfo(){
		mProgressWaiting.setVisibility(View.VISIBLE);
		isPrepared = false;
		//创建媒体播放器
		player = new DWMediaPlayer();
		player.setOnPreparedListener(this);
		player.reset();
		//设置drm服务器端口
		player.setDRMServerPort(drmServerPort);
		//播放 本地或者网络视频
		if(mCurrentDownnloadInfo == null){
			Log.v("DownloadChapterService", "initPlayInfo null");
		}else{
			playDRMVideo();
		}
	}
	
	
	private void playDRMVideo(){
		Log.v("DRMServerPort", "DRMServerPort = "+drmServerPort+",isLocalPlay = "+MediaUtil.getVideoFileStuas(mCurrentDownnloadInfo.getVideoId())+",videoId = "+mCurrentDownnloadInfo.getVideoId()+" ,MediaUtil.getVadioFile(videoId) ="+MediaUtil.getVadioFile(mCurrentDownnloadInfo.getVideoId()));
		try {
			
			// Any state other than 400 streams the video by its id through the SDK; state 400
			// plays the downloaded file found by MediaUtil.
			if( DataSetVadio.getDownloadStateById(mCurrentDownnloadInfo.getVideoId()) != 400){
				isOnCreate = false;
				player.setVideoPlayInfo(mCurrentDownnloadInfo.getVideoId(), "YOUR_CC_USER_ID", "YOUR_CC_API_KEY", this);
			}else{
				String path = MediaUtil.getVadioFile(mCurrentDownnloadInfo.getVideoId()).getAbsolutePath();
				Log.v("DRMServerPort", "path = "+path);
				try {
					// A rebuilt player gets the display, audio stream and every listener again,
					// because the old instance is released and a new one carries none of them.
					if(!isOnCreate){
						if(player != null){
							player.release();
						}
						isPrepared = false;
						//创建媒体播放器
				        player = new DWMediaPlayer();
				        player.reset();
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.setDisplay(surfaceHolder);						
						player.setOnBufferingUpdateListener(this);
						player.setOnPreparedListener(this);
						playMonitor();
						playExceptionListener();
						isOnCreate = false;
					}
					// If this throws IOException, the exception is only printed and prepareAsync
					// below still runs.
					player.setDRMVideoPath(path,this);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Both branches prepare asynchronously; playback actually starts later in onPrepared.
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			Log.e("player error", e.getMessage());
		} catch (SecurityException e) {
			Log.e("player error", e.getMessage());
		} catch (IllegalStateException e) {
			Log.e("player error", "illegal", e);
		}
	}
	
	private void initPlayHander(){
		//刷新播放时间和进度条
		playerHandler = new Handler(){

			public void handleMessage(Message msg) {
					// Skips the update until a source is prepared, because position and duration
					// are only read from a prepared player.
					if(player == null || !isPrepared)return;
				//获得当前播放时间和当前视频的长度
					int currentPosition = player.getCurrentPosition();
					int total = player.getDuration();
					if(total > 0){
						// The seek bar position is scaled from milliseconds to the bar's range;
						// for example, max 100, position 30000 and total 120000 give
						// 100*30000/120000 = 25.
						long pos = skbProgress.getMax() * currentPosition / total;

						playDuration.setText(ParamsUtil.millsecondsToStr(player.getCurrentPosition()));
						skbProgress.setProgress((int)pos);
					}
			}
			
		};
		//定时器记录播放时间与进度条
		timerTask = new TimerTask(){
			@Override
			public void run() {
				// Runs on the Timer's own thread, so it only posts a message; the handler was
				// created in onCreate on the main thread, so the views are touched there.
				if(isPrepared){
					playerHandler.sendEmptyMessage(0);
				}
			}
		};
	}
	
	private void initData(){
		list = new ArrayList<Fragment>();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". After
		// recreation the fragments already exist in the fragment manager, so they are reused
		// rather than added twice. Position 1 is the course list, 0 the handout and 2 the rating
		// page.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		mXuankeFragment = restored != null ? (ChapterVedioFragment1) restored : new ChapterVedioFragment1();
		// The "download" extra wins over "jiangyi"; with neither extra present the fragment is set
		// up in "vedio" mode.
		if(getIntent().hasExtra("download")){
			mXuankeFragment.init("download");	
		}else if(getIntent().hasExtra("jiangyi")){
			mXuankeFragment.init("jiangyi");	
		}else{
			mXuankeFragment.init("vedio");
		}
		restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		mJiangyiFragment = restored != null ? (JiangyiFragment) restored : new JiangyiFragment();
		restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		mPingjiaFragment = restored != null ? (PingjiaFragment) restored : new PingjiaFragment();
		
		// The order of this list sets the pager positions and must match the tag positions looked
		// up above.
		list.add(mJiangyiFragment);
		list.add(mXuankeFragment);
		list.add(mPingjiaFragment);
		
		mJiangyiFragment.initURl(mCurrentDownnloadInfo);
		if(mCurrentDownnloadInfo != null){
			mPingjiaFragment.initChapterCourseId(mCurrentDownnloadInfo.getChapterCourseId());
		}
		
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// A limit of 3 keeps all three pages alive, so the handout and rating fragments can always
		// be reloaded from palyNext.
		mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				if(arg0 == 0){//讲义
					currentTag = 0;
					doChange(currentTag);
				}else if(arg0 == 1){
					currentTag = 1;
					doChange(currentTag);
				}else if(arg0 == 2){
					currentTag = 2;
					doChange(currentTag);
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
	
	//vp的adapter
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
	
	private void initMember(){
		//获取播放列表
		mDownloadInfoList = getIntent().getParcelableArrayListExtra("CCDownloadInfoList");
		// Set to -1 so the first increment in getNextDownlaodInfo lands on index 0.
		mPlayPostion = -1;
		mCurrentDownnloadInfo= getNextDownlaodInfo();
		
		if(mCurrentDownnloadInfo == null){
			Log.v("DownloadChapterService", "initMember null");
		}else{
			// A stored resume point is copied into InfoManager so onPrepared seeks there; for
			// example, a stored "45000" resumes at 45 s.
			if(dataHelper.getVedioTime(mCurrentDownnloadInfo.getVideoId()) ==null){
				
			}else{
				
				InfoManager.getInstance().setPlayCurrentTime(Integer.parseInt(dataHelper.getVedioTime(mCurrentDownnloadInfo.getVideoId()).getLen()));
			}
			// Next is enabled only when some entry exists after the current index; with a size of
			// 3, index 0 enables it and index 2 disables it.
			if(mPlayPostion+1 >=mDownloadInfoList.size()){
				Log.v("DownloadChapterService", "CurrentDownlaodInfo --  poston+1 null");
				mImPlayNext.setImageResource(R.drawable.chapter_play_next_disable);
				mImPlayNext.setEnabled(false);
			}else{
				mImPlayNext.setImageResource(R.drawable.chapter_play_next);
				mImPlayNext.setEnabled(true);
			}
			Log.v("DownloadChapterService", "videoId = " + mCurrentDownnloadInfo.getVideoId()
					+",handoutId = "+ mCurrentDownnloadInfo.getHandoutId()
					+",handoutURL = "+ mCurrentDownnloadInfo.getHandoutURL()
					+", chapterId = " + mCurrentDownnloadInfo.getChapterCourseId()
					+",mDownloadInfoList.size() = "+mDownloadInfoList.size()
					);
			mCheckedTitle.setText(mCurrentDownnloadInfo.getName());
		}
	}
	
	/**
	 * 获取当前下一个列表中下一个对象
	 * */
	private DownloadInfo getNextDownlaodInfo(){
		DownloadInfo mDownloadInfo = null;
		Log.v("DownloadChapterService", "getNextDownlaodInfo() --  mPlayPostion::"+mPlayPostion+",mDownloadInfoList.size = "+mDownloadInfoList.size());
		// The position advances before the bounds check, so running past the end leaves it at size
		// and returns null; for example, size 2 and position 1 become 2, and null is returned.
		mPlayPostion = mPlayPostion + 1;
		if(mDownloadInfoList == null){
			Log.v("DownloadChapterService", "CurrentDownlaodInfo --  null");
		}else if(mPlayPostion >= mDownloadInfoList.size()){
			//不处理
			Log.v("DownloadChapterService", "CurrentDownlaodInfo --  next is null -- finish");
		}else{
			//处理当前对象
			mDownloadInfo = mDownloadInfoList.get(mPlayPostion);
			// An entry with an empty video id is skipped by recursing, and each call advances the
			// position by one, so a list ending in such entries yields null.
			if(mDownloadInfo.getVideoId().equals("")){
				Log.v("DownloadChapterService", "当前无视频继续回调--");
				mDownloadInfo = getNextDownlaodInfo();
			}
			
		}
		return mDownloadInfo;
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.v("onKeyDown", "onKeyDown");
			// In normal mode Back closes the activity; in fullscreen it only returns to portrait
			// and consumes the key.
			if(!BscreenBig){
				finish();
				return false;
			}else{
				screenToSmall();
			}
			return true; 
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void screenToSmall(){
		mImPlaySize.setImageResource(R.drawable.selector_btn_screen_big);
		setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_PORTRAIT);  
		//此处设置为了动态修改RelativeLayout控件的高宽属性
		int ScreenWidth =getWindowManager().getDefaultDisplay().getWidth(); 
		android.view.ViewGroup.LayoutParams para =mRlVideo.getLayoutParams();
		int ScreenHeight =getWindowManager().getDefaultDisplay().getHeight(); 
		// The same width-squared-over-height rule as onCreate, so leaving fullscreen restores the
		// original box size.
		para.height=	(int)((float)( ScreenWidth* ScreenWidth)/ScreenHeight);
		mRlVideo.setLayoutParams(para);
		mRlTitle.setVisibility(View.VISIBLE);
		BscreenBig = false;
	}
	private void screenToBig(){
		mImPlaySize.setImageResource(R.drawable.selector_btn_screen_small);
		setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_LANDSCAPE);  
		//此处设置为了动态修改RelativeLayout控件的高宽属性
		android.view.ViewGroup.LayoutParams para = mRlVideo.getLayoutParams();
		// Fullscreen gives the video box the full display width and height and records the mode in
		// BscreenBig, which Back and the title button read.
		para.height = getWindowManager().getDefaultDisplay().getHeight(); 
		para.width = getWindowManager().getDefaultDisplay().getWidth(); 
		mRlVideo.setLayoutParams(para);
		mRlTitle.setVisibility(View.VISIBLE);
		BscreenBig = true;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffering percent is written as-is as the bar's secondary progress.
		skbProgress.setSecondaryProgress(percent);
	}
	
	private void findViewById(){
		mImPlayNext = (ImageView) findViewById(R.id.im_playNext);
		mImPlay = (ImageView) findViewById(R.id.ImagePlay);
		mImPlaySize = (ImageView) findViewById(R.id.playScreenSizeBtn);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		playDuration = (TextView) findViewById(R.id.playDuration);
		videoDuration = (TextView) findViewById(R.id.videoDuration);
		playerBottomLayout = (RelativeLayout) findViewById(R.id.playerBottomLayout);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitle = (CheckedTextView) findViewById(R.id.title_bar);
		mEmptyDip = (TextView) findViewById(R.id.empty_dip);
		
		mNetWorkErro = (LinearLayout) findViewById(R.id.net_work_erro);
		mImPlayStart = (ImageView) findViewById(R.id.im_play_start);
		mProgressWaiting = (ProgressBar) findViewById(R.id.progress_waiting);
		mRlTitle = findViewById(R.id.include);
		
		mBtnXuanke = (Button) findViewById(R.id.btn_xuanke);
		mBtnJiangyi = (Button) findViewById(R.id.btn_jiangyi);
		mBtnPingjia = (Button) findViewById(R.id.btn_pingjia);
		
		mLineJiangyi = (TextView) findViewById(R.id.line_jiangyi);
		mLinePingjia = (TextView) findViewById(R.id.line_pingjia);
		
		mTvXuankeButtom = (TextView) findViewById(R.id.tv_xuanke);
		mTvJiangyiButtom = (TextView) findViewById(R.id.tv_jiangyi);
		mTvPingjiaButtom = (TextView) findViewById(R.id.tv_pingjia);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.getLayoutParams();

		
	}
	
	private void initView(){
		mImPlay.setOnClickListener(this);
		mImPlayNext.setOnClickListener(this);
		mImPlaySize.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mBtnXuanke.setOnClickListener(this);
		mBtnJiangyi.setOnClickListener(this);
		mBtnPingjia.setOnClickListener(this);
		mImPlayStart.setOnClickListener(this);
		mNetWorkErro.setOnClickListener(this);
		skbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
		// Both time labels start at zero; videoDuration is filled in onPrepared and playDuration
		// by the handler.
		playDuration.setText(ParamsUtil.millsecondsToStr(0));
		videoDuration.setText(ParamsUtil.millsecondsToStr(0));
		mMyDialog = new MyDialog(this,R.style.dialog);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.checked_left:
			if(!BscreenBig){
				finish();
			}else{
				screenToSmall();
			}
			break;
		case R.id.ImagePlay:
			// Taps are ignored until a source is prepared.
			if(isPrepared){
				if(isLocalPlay && !player.isPlaying()){
					try {
						player.prepare();
					} catch (IllegalArgumentException e2) {
						Log.e("player error", e2.getMessage());
					} catch (SecurityException e2) {
						Log.e("player error", e2.getMessage());
					} catch (IllegalStateException e2) {
						Log.e("player error", "" + e2);
					} catch (IOException e2) {
						Log.e("player error", "" + e2);
					}
				}
				// Toggles play and pause; clearing mcomplemPlayId on start lets progress for a
				// replayed, finished video be saved again.
				if(player.isPlaying()){
					player.pause();
					mImPlay.setImageResource(R.drawable.selector_btn_play);
					
				}else{
					mProgressWaiting.setVisibility(View.GONE);
					mcomplemPlayId="";
					player.start();
					mImPlay.setImageResource(R.drawable.selector_btn_pause);
					
				}
			}
			break;
			
		case R.id.im_playNext:
			palyNext();
			break;
		case R.id.playScreenSizeBtn:
			MobclickAgent.onEvent(mContext, "V2_CCPalyerFullScreen");
			if(!BscreenBig){
				screenToBig();
			}else{
				screenToSmall();
			}
			break;
		case R.id.im_play_start:
			onPlayStart();
			break;
		case R.id.btn_xuanke:
			// A tap on the current tab does nothing. Otherwise currentTag is set, the tab is
			// restyled and the pager is moved, which fires onPageSelected again with the same
			// value.
			if(currentTag != 1){
				currentTag = 1;
				doChange(currentTag);
				mViewPager.setCurrentItem(currentTag);
			}
			break;
		case R.id.btn_jiangyi:
			if(currentTag != 0){
				currentTag = 0;
				doChange(currentTag);
				mViewPager.setCurrentItem(currentTag);
			}
			break;
		case R.id.btn_pingjia:
			if(currentTag != 2){
				currentTag = 2;
				doChange(currentTag);
				mViewPager.setCurrentItem(currentTag);
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 重新开始播放点击
	 */
	private void onPlayStart() {
		//点击播放，
		//如果播放成功，则播放错误展示消失，
		//如果播放失败则继续展示，然后不操作
		//解决思路：立即开始播放点击
		Log.v("DownloadChapterService", " onPlayStart--isPrepared :: "+isPrepared );
		// Steps back one place so that palyNext's increment lands on the same entry and retries
		// it; if the entry is already prepared, playback simply starts.
		mPlayPostion = mPlayPostion - 1;
		mNetWorkErro.setVisibility(View.GONE);
		if(isPrepared){
			mcomplemPlayId="";
			player.start();	
		}else{
			palyNext();
		}
	}
	
	public void palyNext(){
		/**
		 * 1.0 获取下个播放章节属性并设置
		 * 2.0 设置当前播放到的时间
		 * 3.0 停止当前播放的--初始化下个播放
		 * 4.0 更新播放列表状态
		 * */
		//1.0 获取下个播放章节属性并设置
		DownloadInfo lastDownloadInfo = mCurrentDownnloadInfo;
		mCurrentDownnloadInfo= getNextDownlaodInfo();
		
		if(mCurrentDownnloadInfo != null){
			// Stores the new entry's site id in the application-wide field.
			ExamApplication.examidchapter = mCurrentDownnloadInfo.getSiteId();
		}
		if(mXuankeFragment!=null){
			mXuankeFragment.notifyDataChanged();
		}
		if(mPlayPostion+1 >=mDownloadInfoList.size()){
			Log.v("DownloadChapterService", "CurrentDownlaodInfo --  poston+1 null");
			mImPlayNext.setImageResource(R.drawable.chapter_play_next_disable);
			mImPlayNext.setEnabled(false);
		}else{
			mImPlayNext.setImageResource(R.drawable.chapter_play_next);
			mImPlayNext.setEnabled(true);
		}
		
		//2.0 设置当前播放到的时间
		//更数据库 h5能读取到
		//更服务器
		if(mCurrentDownnloadInfo == null){
			Log.v("palyNext", "palyNext --  erro");
		}else{
			Log.v("SavePlayProgress", "isPrepared :: "+isPrepared+" player.getCurrentPosition() :: " +player.getCurrentPosition());
			// Progress is saved only if something played on a prepared player. It is skipped for
			// the video in mcomplemPlayId, so the zero stored at completion is not overwritten.
			if(lastDownloadInfo != null && player.getCurrentPosition() > 0 && isPrepared){
				if(!mcomplemPlayId.equals(lastDownloadInfo.getVideoId())){
					if(dataHelper.getVedioTime(lastDownloadInfo.getVideoId())==null){
						dataHelper.insertVedioTime(new VedioTime(lastDownloadInfo.getVideoId(),player.getCurrentPosition()+""));
					}else{
						dataHelper.updateVedioTime(new VedioTime(lastDownloadInfo.getVideoId(),player.getCurrentPosition()+""));
					}
				}
				// Offline, the position is queued in the local offline store; online, it is
				// posted. Both use seconds, so 65400 ms becomes 65.
				if(!Utils.isNetConnected(CCPlayChapterActivity.this)){
					OfflinePlayerInfo info = new OfflinePlayerInfo();
					info.setChapterCourseId(lastDownloadInfo.getChapterCourseId());
					info.setCurrentPosition(player.getCurrentPosition()/1000);
					info.setSiteId(lastDownloadInfo.getSiteId());
					info.setSubjectId(ExamApplication.getSubjectID());
					info.setUserId(ExamApplication.getAccountInfo().userId);
					//离线数据存入数据库
					DataOfflinePlayer.insertofflineData(info);
				}else{
					//在线数据更新
					Utils.executeTask(new SavePlayProgress(lastDownloadInfo.getSiteId()+"",lastDownloadInfo.getChapterCourseId()+"",player.getCurrentPosition()/1000+""));
				}
				
			}
			//3.0 停止当前播放的--初始化下个播放
			InfoManager.getInstance().setPlayState(0);
			InfoManager.getInstance().setPlayCurrentTime(0);
			if(dataHelper.getVedioTime(mCurrentDownnloadInfo.getVideoId()) !=null){
				InfoManager.getInstance().setPlayCurrentTime(Integer.parseInt(dataHelper.getVedioTime(mCurrentDownnloadInfo.getVideoId()).getLen()));
			}
			//停止当前
			if(player!=null){
				// The player is stopped and reset before playDRMVideo; the streamed branch reuses
				// this same instance, while the local branch may replace it.
				player.stop();
				player.reset();
				mProgressWaiting.setVisibility(View.VISIBLE);
				isPrepared = false;
			}
			mCheckedTitle.setText(mCurrentDownnloadInfo.getName());
			//初始化播放
			playDRMVideo();
			mImPlay.setImageResource(R.drawable.selector_btn_pause);
			// The handout and rating pages are reloaded for the new entry after playback setup has
			// begun.
			mJiangyiFragment.loadWebUrl(mCurrentDownnloadInfo);
			mPingjiaFragment.loadData(mCurrentDownnloadInfo.getChapterCourseId());
		}
		
	}
	private void playMonitor(){
		player.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				//将播放进度记录数据库和调接口传给H5播放完成之后将进度置为0？
				if(!isPrepared || mCurrentDownnloadInfo == null){
					Log.v("isPrepared", "isPrepared");
					return;
				}
				Log.v("SavePlayProgress", "onCompletion() --  mCurrentDownnloadInfo.getName()::"+mCurrentDownnloadInfo.getName()+",player.getDration():: "+player.getDuration());
				if(player.getCurrentPosition() > 0 && isPrepared){
					// The finished video is marked so later saves skip it. Its stored position is
					// set to 0 so it restarts from the beginning, while the server gets the final
					// position in seconds.
					mcomplemPlayId = mCurrentDownnloadInfo.getVideoId();
					if(dataHelper.getVedioTime(mCurrentDownnloadInfo.getVideoId())==null){
						dataHelper.insertVedioTime(new VedioTime(mCurrentDownnloadInfo.getVideoId(),"0"));
					}else{
						dataHelper.updateVedioTime(new VedioTime(mCurrentDownnloadInfo.getVideoId(),"0"));
					}
					if(!Utils.isNetConnected(CCPlayChapterActivity.this)){
						OfflinePlayerInfo info = new OfflinePlayerInfo();
						info.setChapterCourseId(mCurrentDownnloadInfo.getChapterCourseId());
						info.setCurrentPosition(player.getCurrentPosition()/1000);
						info.setSiteId(mCurrentDownnloadInfo.getSiteId());
						info.setSubjectId(ExamApplication.getSubjectID());
						info.setUserId(ExamApplication.getAccountInfo().userId);
						//离线数据存入数据库
						DataOfflinePlayer.insertofflineData(info);
					}else{
						//在线数据更新
						Utils.executeTask(new SavePlayProgress(mCurrentDownnloadInfo.getSiteId()+"",mCurrentDownnloadInfo.getChapterCourseId()+"",player.getCurrentPosition()/1000+""));
					}
				}
				// After the last entry nothing plays next; the player only leaves fullscreen.
				if(mPlayPostion+1 >=mDownloadInfoList.size()){
					Log.v("DownloadChapterService", "playMonitor --  poston+1 null");
					if(BscreenBig){
						screenToSmall();
					}
				}else{
					palyNext();
				}
			}
		});
	}
	
	
	/***
	 * 切换UI
	 * @param b
	 */
	private void doChange(int b){
		// setMode reads currentTag, not b, so every caller assigns currentTag = b before calling
		// this method.
		setMode();

		// The selected tab's underline is 4 px high and the other two are 2 px, since LayoutParams
		// heights are in pixels.
		if(b == 0){
			ViewGroup.LayoutParams pXuanke = mTvXuankeButtom.getLayoutParams();
			pXuanke.height = 2;
			mTvXuankeButtom.setLayoutParams(pXuanke);
			ViewGroup.LayoutParams pJiangyi = mTvJiangyiButtom.getLayoutParams();
			pJiangyi.height = 4;
			mTvJiangyiButtom.setLayoutParams(pJiangyi);
			ViewGroup.LayoutParams pPingjia = mTvPingjiaButtom.getLayoutParams();
			pPingjia.height = 2;
			mTvPingjiaButtom.setLayoutParams(pPingjia);
		}
		else if(b == 1){
			ViewGroup.LayoutParams pXuanke = mTvXuankeButtom.getLayoutParams();
			pXuanke.height = 4;
			mTvXuankeButtom.setLayoutParams(pXuanke);
			ViewGroup.LayoutParams pJiangyi = mTvJiangyiButtom.getLayoutParams();
			pJiangyi.height = 2;
			mTvJiangyiButtom.setLayoutParams(pJiangyi);
			ViewGroup.LayoutParams pPingjia = mTvPingjiaButtom.getLayoutParams();
			pPingjia.height = 2;
			mTvPingjiaButtom.setLayoutParams(pPingjia);
		}else if(b == 2){
			ViewGroup.LayoutParams pXuanke = mTvXuankeButtom.getLayoutParams();
			pXuanke.height = 2;
			mTvXuankeButtom.setLayoutParams(pXuanke);
			ViewGroup.LayoutParams pJiangyi = mTvJiangyiButtom.getLayoutParams();
			pJiangyi.height = 2;
			mTvJiangyiButtom.setLayoutParams(pJiangyi);
			ViewGroup.LayoutParams pPingjia = mTvPingjiaButtom.getLayoutParams();
			pPingjia.height = 4;
			mTvPingjiaButtom.setLayoutParams(pPingjia);
		}
	}
	
	/**
	 * Resets the divider and button backgrounds, then colours the text and underline of the tab
	 * chosen by currentTag.
	 */
	private void setMode(){
		mLineJiangyi.setBackgroundColor(Color.parseColor("#CCCCCC"));
		mLinePingjia.setBackgroundColor(Color.parseColor("#CCCCCC"));
		mBtnXuanke.setBackgroundColor(Color.parseColor("#F7F7F7"));
		mBtnJiangyi.setBackgroundColor(Color.parseColor("#F7F7F7"));
		mBtnPingjia.setBackgroundColor(Color.parseColor("#F7F7F7"));
		if(currentTag == 0){
			mBtnXuanke.setTextColor(Color.parseColor("#999999"));
			mBtnJiangyi.setTextColor(Color.parseColor("#666666"));
			mBtnPingjia.setTextColor(Color.parseColor("#999999"));
			
			mTvXuankeButtom.setBackgroundColor(Color.parseColor("#D4D4D4"));
			mTvJiangyiButtom.setBackgroundColor(Color.parseColor("#0d79ff"));
			mTvPingjiaButtom.setBackgroundColor(Color.parseColor("#D4D4D4"));
		}else if(currentTag == 1){
			mBtnXuanke.setTextColor(Color.parseColor("#666666"));
			mBtnJiangyi.setTextColor(Color.parseColor("#999999"));
			mBtnPingjia.setTextColor(Color.parseColor("#999999"));
			
			mTvXuankeButtom.setBackgroundColor(Color.parseColor("#0d79ff"));
			mTvJiangyiButtom.setBackgroundColor(Color.parseColor("#D4D4D4"));
			mTvPingjiaButtom.setBackgroundColor(Color.parseColor("#D4D4D4"));
		}else if(currentTag == 2){
			mBtnXuanke.setTextColor(Color.parseColor("#999999"));
			mBtnJiangyi.setTextColor(Color.parseColor("#999999"));
			mBtnPingjia.setTextColor(Color.parseColor("#666666"));
			
			mTvXuankeButtom.setBackgroundColor(Color.parseColor("#D4D4D4"));
			mTvJiangyiButtom.setBackgroundColor(Color.parseColor("#D4D4D4"));
			mTvPingjiaButtom.setBackgroundColor(Color.parseColor("#0d79ff"));
		}
	}
	OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
		// Holds the target seek position in milliseconds, not the bar's value.
		int progress = 0;	
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the finger lifts. Because onProgressChanged ignores fromUser, the
			// handler's own setProgress calls keep this value near the playing position too.
			player.seekTo(progress);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {		
			// For example, a duration of 120000, progress 25 and max 100 give 120000*25/100 =
			// 30000 ms.
			this.progress = player.getDuration() * progress / skbProgress.getMax();
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Attaches only when a player already exists; a player built later in playDRMVideo's local
		// branch attaches itself.
		if(player != null){
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDisplay(surfaceHolder);
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is released here, so the flag makes the next onResume build a new one instead
		// of calling start on a released instance.
		needNewPlayer = true;
		Log.v("surfaceCreated", "surfaceDestroyed :: surfaceDestroyed");
		if(player != null){
			player.stop();
			player.release();
			isPrepared = false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		//视频播放准备结束
		isPrepared = true;
		mProgressWaiting.setVisibility(View.GONE);
		setLayoutVisibility(View.GONE,false);
		mcomplemPlayId = "";
		player.start();
		// onPause stores state 2 when it paused a stopped player; starting and then pausing keeps
		// a resumed video paused while the seek below is applied.
		if(InfoManager.getInstance().getPlayState() == 2){
			player.pause();
		}
		videoDuration.setText(ParamsUtil.millsecondsToStr(player.getDuration()));
		// Seeks only when the saved time is below the duration; for example, 30000 < 600000 seeks,
		// but a value at or past the end is ignored.
		if(InfoManager.getInstance().getPlayCurrentTime()<player.getDuration()){
			player.seekTo(InfoManager.getInstance().getPlayCurrentTime());
		}
		// Refreshes the bar once at once instead of waiting up to a second for the timer.
		playerHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Records whether the controls and title are showing, so a tap can toggle them.
	 */
	private boolean isDisplay = false;
	private void setLayoutVisibility(int visibility,boolean isDisplay){
		// Does nothing until the duration is known, so the controls cannot be toggled before a
		// prepared source with a positive duration exists.
		if(player == null || player.getDuration() <= 0){
			return;
		}
		this.isDisplay = isDisplay;
		playerBottomLayout.setVisibility(visibility);
		mRlTitle.setVisibility(visibility);
	}
	

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Toggles the controls on finger down; returning false leaves the event unconsumed.
			if(isPrepared && event.getAction() == MotionEvent.ACTION_DOWN){
				if(isDisplay){
					setLayoutVisibility(View.GONE,false);
				}else{
					setLayoutVisibility(View.VISIBLE,true);
				}
			}
			return false;
		}
	};
	
	@Override
	protected void onResume() {
		Log.v("surfaceCreated", "onResume :: ");
		super.onResume();
		// A player kept since onPause is simply restarted; otherwise a new one is built and its
		// completion and error listeners are attached.
		if(needNewPlayer || player == null){
			initPlayInfo();
			playMonitor();
			playExceptionListener();
		}else{
			mcomplemPlayId = "";
			player.start();
		}
	}
	
	@Override
	protected void onStop() {
		Log.v("surfaceCreated", "onStop :: "+player);
		super.onStop();
		// Pauses only a player that onPause kept; one already released by surfaceDestroyed is not
		// touched.
		if(needNewPlayer == false && player != null && player.isPlaying()){
			player.pause();
		}
	}
	
	@Override
	protected void onStart() {
		Log.v("surfaceCreated", "onStart :: ");
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		Log.v("CCPlayChapterTest", "CCPlayChapterActivity onPause :: ");
		if(player != null){
			// The player is treated as reusable unless surfaceDestroyed follows and sets the flag
			// again.
			needNewPlayer = false;
				if(mCurrentDownnloadInfo != null && player.getCurrentPosition() > 0 && isPrepared){
					//已播放完成的视频不覆盖已清零的播放进度
					if(!mcomplemPlayId.equals(mCurrentDownnloadInfo.getVideoId())){
						if(dataHelper.getVedioTime(mCurrentDownnloadInfo.getVideoId())==null){
							dataHelper.insertVedioTime(new VedioTime(mCurrentDownnloadInfo.getVideoId(),player.getCurrentPosition()+""));
						}else{
							dataHelper.updateVedioTime(new VedioTime(mCurrentDownnloadInfo.getVideoId(),player.getCurrentPosition()+""));
						}
					}
					if(!Utils.isNetConnected(this)){
						OfflinePlayerInfo info = new OfflinePlayerInfo();
						info.setChapterCourseId(mCurrentDownnloadInfo.getChapterCourseId());
						info.setCurrentPosition(player.getCurrentPosition()/1000);
						info.setSiteId(mCurrentDownnloadInfo.getSiteId());
						info.setSubjectId(ExamApplication.getSubjectID());
						info.setUserId(ExamApplication.getAccountInfo().userId);
						//离线数据存入数据库
						DataOfflinePlayer.insertofflineData(info);
					}else{
						//在线数据更新
						Utils.executeTask(new SavePlayProgress(mCurrentDownnloadInfo.getSiteId()+"",mCurrentDownnloadInfo.getChapterCourseId()+"",player.getCurrentPosition()/1000+""));
					}
				}
			// Stores the time and state so that, if the player is rebuilt, onPrepared seeks back
			// and restores the paused state: 1 means it was playing and 2 that it was paused.
			InfoManager.getInstance().setPlayCurrentTime(player.getCurrentPosition());
			if(player.isPlaying()){
				InfoManager.getInstance().setPlayState(1);
				
			}else{
				InfoManager.getInstance().setPlayState(2);
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.v("CCPlayChapterTest", "CCPlayChapterActivity onDestroy :: ");
		// Clears the shared play state so the next playback screen does not inherit this one's
		// position.
		InfoManager.getInstance().setPlayState(0);
		InfoManager.getInstance().setPlayCurrentTime(0);
		timerTask.cancel();
		
		if(mXuanKeReceiver != null){
			unregisterReceiver(mXuanKeReceiver);
		}
		dataHelper.Close();
		super.onDestroy();
	}
	
	/***
	 * 记录阅读信息
	 */
	class SavePlayProgress  implements Runnable{

		/**
		 * All three values are sent as strings; LearnDurationLen is the position in seconds.
		 */
		String ChapterCourseSiteId,ChapterCourseId,LearnDurationLen;
		public SavePlayProgress(String ChapterCourseSiteId,String ChapterCourseId,String LearnDurationLen){
			this.ChapterCourseSiteId = ChapterCourseSiteId;
			this.ChapterCourseId = ChapterCourseId;
			this.LearnDurationLen = LearnDurationLen;
		}
		
		
		@Override
		public void run() {
			// The request body is a list of maps, each holding one parameter under "key" and
			// "value"; four parameters are sent, with HistoryType fixed at "1".
			List< HashMap<String,String> > maPlist = new ArrayList< HashMap<String,String> >();
			
			HashMap<String,String> ChapterCourseSiteIdMap = new HashMap<String,String>();
			ChapterCourseSiteIdMap.put("key", "ChapterCourseSiteId");
			ChapterCourseSiteIdMap.put("value", ChapterCourseSiteId);
			
			HashMap<String,String> ChapterCourseIdMap = new HashMap<String,String>();
			ChapterCourseIdMap.put("key", "ChapterCourseId");
			ChapterCourseIdMap.put("value", ChapterCourseId);
			
			HashMap<String,String> LearnDurationLenMap = new HashMap<String,String>();
			LearnDurationLenMap.put("key", "LearnDurationLen");
			LearnDurationLenMap.put("value", LearnDurationLen);
			
			HashMap<String,String> HistoryTypeMap = new HashMap<String,String>();
			HistoryTypeMap.put("key", "HistoryType");
			HistoryTypeMap.put("value", "1");
			
			maPlist.add(ChapterCourseSiteIdMap);
			maPlist.add(ChapterCourseIdMap);
			maPlist.add(LearnDurationLenMap);
			maPlist.add(HistoryTypeMap);
			Log.v("SavePlayProgress", "ChapterCourseSiteId :: "+ChapterCourseSiteId+",ChapterCourseId:: "+ChapterCourseId+",LearnDurationLen:: "+LearnDurationLen);
			// A failed post is only logged; the progress is neither retried nor queued offline.
			try {
				String result = HttpUtil.post(getString(R.string.url_chapterCourse_saveUserCourseHistory), maPlist);
				Log.v("SavePlayProgress", "result::"+result);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("SavePlayProgress", "Exception ::"+e.toString());
			}
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
}
