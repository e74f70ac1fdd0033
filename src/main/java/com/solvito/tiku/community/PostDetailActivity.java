/*
 * Shows one community post with its paged replies, and plays the post's voice clip and reply voice
 * clips through MusicPlayService. The post arrives as a serialized CommunityBaseInfo extra and is
 * drawn into a header view, and the replies load on worker threads whose results reach mHandler as
 * Messages. Playback is driven only by broadcasts: play, stop, setDataSource and the seek bar send
 * them, and InnerReceiver reads the service's progress and state broadcasts back. The fields
 * isPlaying, currentState, vadio and currentMusicPath hold the shared playback state that all of
 * these paths read and update. onCreate binds the views before it reads data, and every reload
 * goes back through initView.
 */
package com.solvito.tiku.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.MyPostActivity;
import com.solvito.tiku.adapter.CommunityPostDetailAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AddPostInfo;
import com.solvito.tiku.info.BadgeInfo;
import com.solvito.tiku.info.CommunityBaseInfo;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.info.PostDetialListItemInfo;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.json.CommunityPostDetailParser;
import com.solvito.tiku.service.MusicPlayService;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.UiUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SendTopicView;
import com.solvito.tiku.view.VadioView;
import com.solvito.zhaobiao.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and seek-bar listener; onClick dispatches on view id, and
 * onProgressChanged turns drags into seek broadcasts.
 */
public class PostDetailActivity extends FragmentActivity implements OnClickListener ,OnSeekBarChangeListener{
	
	/**
	 * Wraps mList and shares it, so the handler changes mList in place and then calls
	 * notifyDataSetChanged.
	 */
	private CommunityPostDetailAdapter mCommunityPostDetailAdapter;
	private CheckedTextView mTitleBar;
	private CheckedTextView mCheckedLeft;
	private PullToRefreshListView mListView;
	private ImageView mCoverUserPhoto;
	private TextView mPostTime;
	private TextView mPostTitle;
	private TextView mNickName;
	private TextView mPosterContent;
	private RelativeLayout mRlAudioLayout1;
	private ImageView mImagePost;
	private TextView mPosterOrigin;
	private TextView mPraise;
	private TextView mReply;
	private CommunityBaseInfo mCommunityBaseInfo;
	private TextView footerView;
	private TextView mTvPostComments;
	private ImageButton mBtnPlay;
	private ImageButton mBtnPause;
	private RelativeLayout mRlPlay;
	private SeekBar mSeekBar;
	/**
	 * Shows the time left in the main post's clip, formatted by getTimeString with a leading minus
	 * sign.
	 */
	public TextView mTvTotal;
	private ImageView mIvLoading;
	private LinearLayout mUserBadgeLin;
	private ImageView mBagde1;
	private ImageView mBagde2;
	private ImageView mBagde3;
	/**
	 * Filled by UserBadgeRunnable; the badge click handlers check its size before reading an
	 * index, because it is empty or null until the download finishes.
	 */
	private List<BadgeInfo> mbadgeNewList;

	/**
	 * Registered in onStart and unregistered in onStop, so playback broadcasts are only handled
	 * while the activity is visible.
	 */
	private InnerReceiver receiver;
	private IntentFilter filter;
	/**
	 * The path the next new-media PLAY broadcast sends; setDataSource sets it and play reads it.
	 */
	private String currentMusicPath;
	
	/**
	 * Clip length in milliseconds, taken from the playduration extra once the main clip is
	 * prepared; it is reset to 0 in initMediaState, and progress math checks for 0 before
	 * dividing.
	 */
	private int totalDuration;
	
	/**
	 * Playback state: -1 means nothing is loaded, 1 playing, 0 paused; play() picks start, pause
	 * or resume from it.
	 */
	public int isPlaying = -1;
	private AnimationDrawable mBackground;
	/**
	 * Header view holding the post, its audio controls and badges; it is inflated here rather than
	 * found in the activity layout, so its widgets are looked up through child.
	 */
	private View child;
	/**
	 * 当前正在播放的vadio 刷新状态
	 */
	protected VadioView vadio;
	/**
	 * Length of the reply voice recording, passed in by sendTime and sent as AudioLen when a reply
	 * is posted.
	 */
	protected int recodeTime;
	/**
	 * Image chosen for the reply being written; together with orginPath it decides whether leaving
	 * needs a confirmation.
	 */
	protected String imgUrl;
	private SendTopicView sendTopicView;
	/**
	 * 排序类型 0为默认新回复排序
	 * */
	private int mSortType = 0;
	
	/**
	 * The inner ListView of the pull-to-refresh widget, used for header and footer changes.
	 */
	private ListView mListView1;
	/**
	 * 标记点击状态 0为点击主贴语音的状态，1为点击回帖的语音
	 */
	private int currentState = 0;
	private MyDialog myDialog = null;
	
	/**
	 * Reply items shown by the adapter; a first-page result replaces them and a next-page result
	 * appends to them.
	 */
	private List<PostDetialListItemInfo> mList;
	protected boolean bIsFirst = true;
	/**
	 * Paging state used to build the next-page request and to decide whether more replies remain;
	 * initView resets it and each successful fetch replaces it.
	 */
	private PageModelInfo mPageModelInfo;
	private CancelDialog mCancelDialog;
	/**
	 * Path of the recorded reply audio, sent as the reply's voice file and checked on back press.
	 */
	private String orginPath;
	/**
	 * Set to false once the header is taller than the screen minus 100dp; an empty first page then
	 * disables pulling altogether.
	 */
	protected boolean bScroll = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		// Order matters: findViewById reads the intent extra and binds every view that initData
		// and initView use after it.
		findViewById();
		onRefreshScrollViewListener();
		initData();
		initView();
		onUserBadgeBtnClick();
	}
	/**
	 * Wires the three badge images so that badge image n opens a BadgeDialog for the nth badge,
	 * and only when that many badges have loaded.
	 */
	private void onUserBadgeBtnClick() {
		mBagde1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Index 0 needs at least one badge; the other two handlers need more than one and
				// more than two.
				if ((mbadgeNewList!=null)&&(mbadgeNewList.size()>0)) {
					BadgeDialog badgeDialog = new BadgeDialog(PostDetailActivity.this, R.style.dialog);
					badgeDialog.initView(mbadgeNewList.get(0)); 
					badgeDialog.initData(mCommunityBaseInfo.getUserId(), mbadgeNewList.get(0).getBadgeId());
					badgeDialog.show();
					
				}
			}
		});
		mBagde2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if ((mbadgeNewList!=null)&&(mbadgeNewList.size()>1)) {
					BadgeDialog badgeDialog = new BadgeDialog(PostDetailActivity.this, R.style.dialog);
					badgeDialog.initView(mbadgeNewList.get(1)); 
					badgeDialog.initData(mCommunityBaseInfo.getUserId(), mbadgeNewList.get(1).getBadgeId());
					badgeDialog.show();
					
				}
			}
		});
		mBagde3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if ((mbadgeNewList!=null)&&(mbadgeNewList.size()>2)) { 
					BadgeDialog badgeDialog = new BadgeDialog(PostDetailActivity.this, R.style.dialog);
					badgeDialog.initView(mbadgeNewList.get(2)); 
					badgeDialog.initData(mCommunityBaseInfo.getUserId(), mbadgeNewList.get(2).getBadgeId());
					badgeDialog.show();
					
				}
			}
		});
	}
	/**
	 * Builds the list and adapter, connects the seek bar, starts MusicPlayService and prepares the
	 * broadcast filter; it runs after findViewById because it uses the bound views and
	 * mCommunityBaseInfo.
	 */
	private void initData() {
		mList = new ArrayList<PostDetialListItemInfo>();
		mPageModelInfo = new PageModelInfo();
		
		mCommunityPostDetailAdapter = new CommunityPostDetailAdapter(mList, this);
		
	
		mListView.setAdapter(mCommunityPostDetailAdapter);
		
		mSeekBar.setOnSeekBarChangeListener(this);
		
		// Returning false leaves the touch unconsumed, so the seek bar still handles drags and
		// reports them through onProgressChanged.
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		// The service is started here, but playback is only ever commanded by broadcasts sent from
		// play, stop and onProgressChanged.
		Intent service = new Intent(this, MusicPlayService.class);
        startService(service);
        receiver = new InnerReceiver();
        // These are the three actions InnerReceiver handles: buffer percentage, playback position
        // and player state.
        filter = new IntentFilter();
        filter.addAction("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED");
        filter.addAction("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS");
        filter.addAction("com.solvito.tiku.action.PLAY_STATE");
        mCoverUserPhoto.setOnClickListener(this);
      //设置主贴语音总时间
        mTvTotal.setText(getTimeString(0, mCommunityBaseInfo.getAudioLen()*1000));
        
        
		sendTopicView.clearFocus();
		
		// Any touch on the reply list hides the soft keyboard of the reply box and still lets the
		// list scroll.
		mListView.getRefreshableView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sendTopicView.clearSoft();
				return false;
			}
		});
        
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with the unregisterReceiver call in onStop.
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
		
		// Leaving the screen while a clip is loaded or paused resets the reply clip view, the
		// remaining-time label and the service.
		if (isPlaying!=-1) {
			if (vadio!=null) {
				vadio.RefreshVadioView(VadioView.STATE_STOPPED);
			}
			//设置主贴语音总时间
			mTvTotal.setText(getTimeString(0, mCommunityBaseInfo.getAudioLen()*1000));
			stop();
		}
	}
	private void findViewById()
	{
		// Inflated with no parent; it is attached as the list header at the end of this method.
		child=getLayoutInflater().inflate(R.layout.item_post_detail,null);
		
		// Every later step reads this post object, so the activity expects the launching intent to
		// carry it.
		mCommunityBaseInfo = (CommunityBaseInfo) getIntent().getSerializableExtra("CommunityBaseInfo");
		
		mCheckedLeft = (CheckedTextView)findViewById(R.id.checked_left);
		// The "no more data" footer; it is added and removed as the loaded count reaches the
		// server's total.
		footerView = new TextView(this);
		footerView.setTextSize(17);
		footerView.setClickable(false);
		footerView.setPadding(Utils.dip2px(this, 15), Utils.dip2px(this, 15), Utils.dip2px(this, 15), Utils.dip2px(this, 15));
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.parseColor("#999999"));
		footerView.setText("没有更多数据");
		mListView = (PullToRefreshListView) findViewById(R.id.list);
		mReply = (TextView)child.findViewById(R.id.reply_poster);
		mTitleBar = (CheckedTextView)findViewById(R.id.title_bar);
		mCoverUserPhoto = (ImageView)child.findViewById(R.id.cover_user_photo);
		mPostTime = (TextView)child.findViewById(R.id.post_time);
		mPostTitle = (TextView)child.findViewById(R.id.post_title);
		mNickName = (TextView)child.findViewById(R.id.nick_Name);
		mPosterContent = (TextView)child.findViewById(R.id.poster_content);
		mRlAudioLayout1 = (RelativeLayout)child.findViewById(R.id.rl_audio_layout1);
		mImagePost = (ImageView)child.findViewById(R.id.image_post);
		mPosterOrigin = (TextView)child.findViewById(R.id.poster_origin);
		mPraise = (TextView)child.findViewById(R.id.praise);
		mTvPostComments = (TextView) child.findViewById(R.id.tv_post_comments);
		mUserBadgeLin = (LinearLayout) child.findViewById(R.id.user_badge_lin);
		mBtnPlay = (ImageButton) child.findViewById(R.id.mediacontroller_vadio_play);
	    mRlPlay = (RelativeLayout) child.findViewById(R.id.re_vadio);
		mSeekBar = (SeekBar) child.findViewById(R.id.mediacontroller_seekbar);
		mBagde1 = (ImageView) child.findViewById(R.id.bagde1);
		mBagde2 = (ImageView) child.findViewById(R.id.bagde2);
		mBagde3 = (ImageView) child.findViewById(R.id.bagde3);
		mIvLoading = (ImageView) child.findViewById(R.id.mediacontroller_play_loading);
		
        // Kept so that initMediaState can stop the loading animation; play re-reads it before
        // starting it.
        mBackground = (AnimationDrawable) mIvLoading.getBackground();
		mPraise.setOnClickListener(this);
		
		mCheckedLeft.setOnClickListener(this);
		mUserBadgeLin.setOnClickListener(this);
		mTitleBar.setOnClickListener(this);
		mReply.setOnClickListener(this);
		sendTopicView = (SendTopicView) findViewById(R.id.sendtopicview);
		mTvTotal = (TextView) child.findViewById(R.id.media_time);
		//开始播放主贴语音
		mRlPlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//标记点击主贴语音
				currentState = 0;
				
				setDataSource(mCommunityBaseInfo.getAudioUrl());
				play();
			}
		});
		// Callbacks from the reply box: playing the draft recording, its length, the chosen image,
		// posting and stopping playback.
		sendTopicView.initView(this, new MyTouch() {
			
			@Override
			public void down(VadioView vadio, String path) {
				// Stored before any check, so the draft audio path is kept even when this tap only
				// stops playback.
				orginPath = path;
				//标记点击回帖语音
				currentState = 1;
				// A tap on a different clip view resets the old one; a second tap on the clip that
				// is playing stops it and returns.
				if (PostDetailActivity.this.vadio!=null&&PostDetailActivity.this.vadio!=vadio) {
					PostDetailActivity.this.vadio.RefreshVadioView(VadioView.STATE_STOPPED);
				}else if (PostDetailActivity.this.vadio!=null&&PostDetailActivity.this.vadio == vadio&&isPlaying==1) {
					vadio.RefreshVadioView(VadioView.STATE_STOPPED);
					setDataSource(null);
					stop();
					return;
				}
				// A null path means there is no audio, so playback is stopped instead of started.
				if (path==null) {
					vadio.RefreshVadioView(VadioView.STATE_STOPPED);
					setDataSource(null);
					stop();
				}else {
					PostDetailActivity.this.vadio=vadio;
					vadio.RefreshVadioView(VadioView.STATE_LOADING);	
					// With nothing loaded it can play right away; otherwise the current clip is
					// stopped first, so play() sees -1 and starts the new media instead of
					// toggling pause.
					if (isPlaying==-1) {
						setDataSource(path);
						play();
						
					}else {
						stop();
						setDataSource(path);
						play();
					}
				}
			}
			
			@Override
			public void sendTime(VadioView mVadio,int time) {
				// The recorded length goes both to the clip view and to recodeTime, which the
				// posted reply uses.
				PostDetailActivity.this.vadio=mVadio;
				recodeTime = time;
				PostDetailActivity.this.vadio.setVadioTime(time);
			}
			
			@Override
			public void setImgUrl(String imgUrl) {
				PostDetailActivity.this.imgUrl = imgUrl;
			}
			
			@Override
			public void post(String content,String name,String uid) {
				// A reply is refused only when text, image and audio are all empty.
				if ("".equals(content)&&(imgUrl==null||"".equals(imgUrl))&&(orginPath==null||"".equals(orginPath))) {
					MyToast.show(PostDetailActivity.this, "回复不能为空", Toast.LENGTH_SHORT);
				}else {
					AddPostInfo addPostInfo = new AddPostInfo();
					addPostInfo.setAudioLen(recodeTime);
					addPostInfo.setImageFile(imgUrl==null?"":imgUrl);
					addPostInfo.setNickName(ExamApplication.getAccountInfo().nickName);
					addPostInfo.setPostTitle("");
					addPostInfo.setTopicId(mCommunityBaseInfo.getPostId());
					addPostInfo.setReplyUserId(uid+"");
					addPostInfo.setReplyUserNickName(name);
					
					// Non-empty text is prefixed with the replied-to name, e.g. name "Li" and text
					// "ok" give "@Li:ok".
					if(!TextUtils.isEmpty(content)){
						addPostInfo.setTopicSummary("@"+name+":"+content);
					}else{
						addPostInfo.setTopicSummary(content);
					}
					addPostInfo.setVoiceFile(orginPath==null?"":orginPath);
					// The progress dialog stays up until the worker thread's result is handled on
					// the UI thread.
					myDialog.show();
					new Thread(){
						public void run() {
							final String content = Utils.PostAddPostInfo(addPostInfo,getResources().getString(R.string.url_Community_add_Reply),"reply");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									myDialog.dismiss();
									try {
										JSONObject jsonObject = new JSONObject(content);
										// MsgCode 1 counts as success: the local reply count goes
										// up by one and initView reloads the header and the first
										// page of replies.
										if (jsonObject.getInt("MsgCode")==1) {
											MyToast.show(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT);
											sendTopicView.clearFocus();
											//回复成功之后，更新回复数量
											mCommunityBaseInfo.setReplyCount(mCommunityBaseInfo.getReplyCount() + 1);
											//重新刷新
											initView();
										}else{
											MyToast.show(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										MyToast.show(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT);
									}	
								}
							});
						};
					}.start();
				}
			}
			
			@Override
			public void sendAudio(String path) {
				orginPath = path;
			}
			
			@Override
			public void down() {
				if (isPlaying !=-1) {
					stop();
				}
			}
		}, mCommunityBaseInfo.getNickName(), mCommunityBaseInfo.getUserId()+"", new ArrayList<View>());
		
		//提交(回复)框初始化
		myDialog = new MyDialog(this, R.style.dialog);
		myDialog.setTextTip("正在提交");
		
		mListView1 = mListView.getRefreshableView();
		
		// Posted so that it runs after layout, when the header's measured height is known.
		child.post(new Runnable() {
			@Override
			public void run() {
				int height = child.getHeight();
				
				if (height>UiUtil.getScreenHeight()-Utils.dip2px(PostDetailActivity.this, 100)) {
					bScroll = false;
				}
			}
		});
		  
		// The header is added here, before initData calls setAdapter, which older ListView
		// versions require.
		mListView1.addHeaderView(child);
	}
	/**
	 * 下拉刷新上拉加载更多
	 */
	private void onRefreshScrollViewListener() {
		// Pull-down reloads everything through initView; pull-up asks for the page after
		// mPageModelInfo's current index, keeping the current sort.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				//刷新论坛详情列表
				initView();
			}

			@Override 
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				Log.v("onPullUpToRefresh", "pageIndex = " + mPageModelInfo.getCurrentPageIndex());
					// The true flag makes the result arrive as SuccessNext, so the page is
					// appended instead of replacing the list.
					Utils.executeTask(new PostDetialRunable(true,mPageModelInfo.getCurrentPageIndex()+1, mCommunityBaseInfo.getPostId(),  mSortType));
			}

		});
	}
	
    /**
     * Turns service broadcasts into UI and state updates; the buffer and progress updates only
     * touch the main post's controls, when currentState is 0.
     */
    private class InnerReceiver extends BroadcastReceiver {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //更新播放缓存
            if ("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED".equals(action)) {
                // Buffer percentage is scaled to the seek bar, e.g. max 100 and 40 percent give
                // secondary progress 40; multiplying first keeps integer division from losing the
                // value.
                int percent = intent.getIntExtra("secondaryProgress", 0);
                if (currentState == 0) {
					
                	mSeekBar.setSecondaryProgress(mSeekBar.getMax() * percent / 100);
				}
            //更新播放进度
            } else if ("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS".equals(action)) {
                int currentPosition = intent.getIntExtra("currentProgress", 0);
                if (currentState == 0) {
					
                	int currentPositionlenght ; 
                	
                	// Guards against division by zero before a duration arrives; otherwise, e.g.
                	// max 100, position 30000 and duration 120000 give progress 25.
                	if(totalDuration==0){
                		currentPositionlenght = 0;
                	}else{
                	currentPositionlenght =  mSeekBar.getMax() * currentPosition / totalDuration;
                	}
                	mSeekBar.setProgress(currentPositionlenght);
                	mTvTotal.setText(getTimeString( currentPosition,totalDuration));
                
				}
            } else if ("com.solvito.tiku.action.PLAY_STATE".equals(action)) {
                // The default 3 matches none of the branches below, so a broadcast without
                // playState changes nothing.
                int state = intent.getIntExtra("playState", 3);
                //准备状态
                if (state == 1) {
					// State 1 means playing; a reply clip's view switches to playing, and the main
					// post's controls take the duration and show the pause icon.
					isPlaying = 1;
					if (currentState==1&&vadio!=null) {
						vadio.RefreshVadioView(VadioView.STATE_PLAYING);
					}
					if (currentState == 0) {
						
					
					totalDuration = intent.getIntExtra("playduration", 0);
					mBtnPlay.setImageResource(R.drawable.community_post_vadio_pause);	
					mBtnPlay.setVisibility(View.VISIBLE);
					mIvLoading.setVisibility(View.GONE);
					mTvTotal.setText(getTimeString(0, totalDuration));
					}
                //播放状态
                } else if (state == 2) {
                	// State 2 means paused; for the main post the icon returns to play and the
                	// loading spinner is hidden.
                	isPlaying = 0;
                	if (currentState == 0) {
                	
					mBtnPlay.setImageResource(R.drawable.community_post_vadio_play);	
					mBtnPlay.setVisibility(View.VISIBLE);
					mIvLoading.setVisibility(View.GONE);
				
                	}
                  
                	
                //暂停或其它状态
                } else if (state == 4) {
                    // State 4 resets all playback state, which puts isPlaying back to -1.
                    initMediaState();
                }
            }
        }
    }
	/**
	 * Fetches one page of replies on a worker thread and hands the list to mHandler; NextDetail
	 * picks append or replace.
	 */
	class PostDetialRunable implements Runnable{
		
		int PageIndex;
		int PostId;
		int SortType;
		boolean NextDetail;
		
		public PostDetialRunable(boolean NextDetail,int pageIndex,int postId, int sortType) {
			PageIndex = pageIndex;
			PostId = postId;
			SortType = sortType;
			this.NextDetail = NextDetail;
		}

		@Override
		public void run() {
			String detialUrl = getDetailUrl();
			Log.v("PostDetailActivity", "detialUrl = " + detialUrl);
			try {
				HttpDownload httpDownload = new HttpDownload(detialUrl);
				String content = httpDownload.getContent();
				Log.v("PostDetailActivity", "content = " + content);
				CommunityPostDetailParser communityPostDetailParser = new CommunityPostDetailParser();
				// Any exception from the download or the parse is caught below and reported as
				// Faild, the same as a null map.
				HashMap<String, Object> hashMap = communityPostDetailParser.parser(content);
				Log.v("PostDetailActivity", "hashMap = " + hashMap);
				// A null parse result is reported as Faild, so it shows the load failure toast.
				if (hashMap==null) {
					mHandler.sendEmptyMessage(Faild);
				}else {
					final List<PostDetialListItemInfo> list = (List<PostDetialListItemInfo>) hashMap.get("postDetialList");
					// Written from the worker thread before the message is sent, so the handler's
					// "more data" check sees this page's totals.
					mPageModelInfo = (PageModelInfo) hashMap.get("pageModelInfo");
					Message msg = new Message();
					msg.what = Success;
					// Both success codes carry the list in msg.obj.
					if (NextDetail) {
						msg.what = SuccessNext;
					}
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Log.v("PostDetailActivity", "Exception = " + e.toString());
				mHandler.sendEmptyMessage(Faild);
				e.printStackTrace();
			}
		}
		
		private String getDetailUrl() {
			return String.format(getString(R.string.url_community_postreply_list), PageIndex, PostId, SortType);
		}
	}
	/**
	 * Message codes that mHandler switches on: first page, load failure and next page.
	 */
	private final int Success = 273;
	private final int Faild = 8738;
	private final int SuccessNext = 819;
	/**
	 * Created on the main thread, so the worker results are applied to the views and mList on the
	 * UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// First page: stop the refresh spinner and replace the list contents.
			case Success://成功
				bIsFirst = true;
				mListView.onRefreshComplete();
				
				@SuppressWarnings("unchecked")
				List<PostDetialListItemInfo> listCach = (List<PostDetialListItemInfo>) msg.obj;
				
				// With a null list the old items stay, but the mode and footer are still
				// recomputed.
				if (listCach!=null) {
					mList.clear();
					mList.addAll(listCach);			
			
					// The adapter gets a fresh callback on each load; reply opens the reply box
					// aimed at that user, and down toggles that reply's clip as in the reply-box
					// handler.
					mCommunityPostDetailAdapter.setCommunityBaseInfoList(mList,new MyTouch() {
								@Override
								public void reply(String name,int userId) {
									
							sendTopicView.showMethodManager(name,userId+"");
									
							}
								@Override
								public void down(VadioView mVadio, String path) {
									//标记点击回帖语音
									currentState = 1;
									if (vadio!=null&&vadio!=mVadio) {
										vadio.RefreshVadioView(VadioView.STATE_STOPPED);
									}else if (vadio!=null&&vadio==mVadio&&isPlaying==1) {
										vadio.RefreshVadioView(VadioView.STATE_STOPPED);
										setDataSource(null);
										stop();
										return;
									}
									vadio=mVadio;
									if (path==null) {
										vadio.RefreshVadioView(VadioView.STATE_STOPPED);
										setDataSource(null);
										stop();
									}else {
										if (isPlaying==-1) {
											setDataSource(path);
											play();
										}else {
											stop();
											setDataSource(path);
											play();
										}
										vadio.RefreshVadioView(VadioView.STATE_LOADING);
									}
								}
							});
					mCommunityPostDetailAdapter.notifyDataSetChanged();
				}
				//判断是否有更多数据
				if((mList.size())>=mPageModelInfo.getTotalSum()){
					
					// When everything is loaded only pull-down stays on, unless there are no
					// replies and the header was too tall, which disables pulling.
					if (mList.size()==0&&!bScroll) {
						mListView.setMode(Mode.DISABLED);
					}else{
					mListView.setMode(Mode.PULL_FROM_START);
					}
					//如果已经有更多数据提示了，就不再提示
					try {
						// Removing any footer before adding it keeps exactly one "no more data"
						// footer after repeated reloads.
						if(mListView1.getFooterViewsCount()>0){
							mListView1.removeFooterView(footerView);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					mListView1.addFooterView(footerView);
				}
				else{
					// More replies remain, so pull-up paging is turned on and the end footer is
					// taken off.
					mListView.setMode(Mode.BOTH);
					try {
						
						if(mListView1.getFooterViewsCount()>0){
							
							mListView1.removeFooterView(footerView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				
			// Next page: the new items are added after the existing ones and the adapter is
			// refreshed.
			case SuccessNext://成功
				bIsFirst = true;
				mListView.onRefreshComplete();
				
				@SuppressWarnings("unchecked")
				List<PostDetialListItemInfo> listNextCach = (List<PostDetialListItemInfo>) msg.obj;
				// Appends in place because the adapter shares this list.
				mList.addAll(listNextCach);			
		
				mCommunityPostDetailAdapter.setCommunityBaseInfoList(mList,new MyTouch() {
							@Override
							public void reply(String name,int userId) {
								
						sendTopicView.showMethodManager(name,userId+"");
								
						}
							@Override
							public void down(VadioView mVadio, String path) {
								//标记点击回帖语音
								currentState = 1;
								if (vadio!=null&&vadio!=mVadio) {
									vadio.RefreshVadioView(VadioView.STATE_STOPPED);
								}else if (vadio!=null&&vadio==mVadio&&isPlaying==1) {
									vadio.RefreshVadioView(VadioView.STATE_STOPPED);
									setDataSource(null);
									stop();
									return;
								}
								vadio=mVadio;
								if (path==null) {
									vadio.RefreshVadioView(VadioView.STATE_STOPPED);
									setDataSource(null);
									stop();
								}else {
									if (isPlaying==-1) {
										setDataSource(path);
										play();
									}else {
										stop();
										setDataSource(path);
										play();
									}
									vadio.RefreshVadioView(VadioView.STATE_LOADING);
								}
							}
						});
				mCommunityPostDetailAdapter.notifyDataSetChanged();
				
				//判断是否有更多数据
				if((mList.size())>=mPageModelInfo.getTotalSum()){
					
					// All replies are loaded, so pull-up is turned off and the end footer is shown
					// once.
					mListView.setMode(Mode.PULL_FROM_START);
					//如果已经有更多数据提示了，就不再提示
					try {
						
						if(mListView1.getFooterViewsCount()>0){
							
							mListView1.removeFooterView(footerView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mListView1.addFooterView(footerView);
				}
				else {
					
					mListView.setMode(Mode.BOTH);
					// Here the footer is only removed when the list reports more than one footer
					// view.
					if (mListView1.getFooterViewsCount()>1) {
						mListView1.removeFooterView(footerView);
					}
				}
				break;
				
			// A failure leaves the list as it was; it only ends the refresh and shows the load
			// failure toast.
			case Faild://失败
				bIsFirst = true;
				mListView.onRefreshComplete();
				MyToast.show(PostDetailActivity.this, "加载失败", Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * Redraws the header from mCommunityBaseInfo and restarts loading: the first reply page for
	 * the current sort and the author's badges; the create, pull-down, reply-success and
	 * sort-change paths all come here.
	 */
	private void initView() {
		
		mNickName.setText(Utils.formatNickName(mCommunityBaseInfo.getNickName()));
		
		mPostTime.setText(mCommunityBaseInfo.getDateCreateStr());
		
		mPostTitle.setText(mCommunityBaseInfo.getPostTitle());
	
		mPosterContent.setText(mCommunityBaseInfo.getPostDetail());
		
		mPosterOrigin.setText(getOrginString(mCommunityBaseInfo));
		
		mTvPostComments.setText("跟帖("+mCommunityBaseInfo.getReplyCount()+")");
		
		// Sections with an empty URL are hidden; the audio section is only ever hidden here.
		if (mCommunityBaseInfo.getAudioUrl().equals("")) {
			mRlAudioLayout1.setVisibility(View.GONE);
		}
		if (mCommunityBaseInfo.getPicUrl().equals("")) {
			mImagePost.setVisibility(View.GONE);
		}else{
			// The listener only acts on completion, where it resizes the image view to the loaded
			// bitmap.
			ExamApplication.imageLoader.displayImage(mCommunityBaseInfo.getPicUrl(), mImagePost, Utils.options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					
					// Fits the image to the screen width minus 16dp and keeps its aspect ratio,
					// e.g. an 800x600 bitmap with a 1000px view width becomes 1000x750.
					int view_width = UiUtil.getScreenWidth()-Utils.dip2px(PostDetailActivity.this, 16);
					// The float cast makes the division keep its fraction until the final
					// truncation.
					int view_height = (int) (((float)(height*view_width))/width);
					LayoutParams layoutParams = mImagePost.getLayoutParams();
					layoutParams.width = view_width;
					layoutParams.height = view_height;
					mImagePost.setLayoutParams(layoutParams);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
			
			
			
		}
		// The avatar is loaded only for a non-empty URL; otherwise the view keeps its current
		// image.
		if (!mCommunityBaseInfo.getPhotoUrl().equals("")) {
			ExamApplication.imageLoader.displayImage(mCommunityBaseInfo.getPhotoUrl(), mCoverUserPhoto,Utils.optionshead);
		}
		mPraise.setText("赞("+mCommunityBaseInfo.getApproveCount()+")");
		
		//刷新UI
		if (mCommunityBaseInfo.getIsApprove() == 1) {
			// A post already approved gets the done style and a disabled button, so it cannot be
			// approved twice from here.
			mPraise.setBackgroundResource(R.drawable.community_post_approve_done);
			mPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.community_post_approve_small_finger_done), null, null, null);
			mPraise.setTextColor(Color.parseColor("#FFFFFF"));
			mPraise.setEnabled(false);
		}else{
			mPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.community_post_approve_small_finger), null, null, null);
			mPraise.setBackgroundResource(R.drawable.community_post_approve);
			mPraise.setTextColor(Color.parseColor("#8E8E8E"));
		}
		
		// A fresh paging object makes the request below start again from the first page, e.g.
		// after a sort change.
		mPageModelInfo = new PageModelInfo();
		Utils.executeTask(new PostDetialRunable(false,mPageModelInfo.getCurrentPageIndex()+1, mCommunityBaseInfo.getPostId(),  mSortType));

		// Badges are fetched again on every reload; UserBadgeRunnable replaces mbadgeNewList.
		Utils.executeTask(new UserBadgeRunnable(mCommunityBaseInfo.getUserId()));
	}
	
	/**
	 * Joins client system, subject name and formatted client version into the "from" line.
	 */
	private String getOrginString(CommunityBaseInfo communityBaseInfo) {
		return "来自 " + communityBaseInfo.getClientSystemInfo() + " " + 
				communityBaseInfo.getSubjectName() + " " + Utils.formatVersion(communityBaseInfo.getClientVersion());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;
		case R.id.title_bar:
			onTitleBar();
			break;
		case R.id.cover_user_photo:
			Intent intent = new Intent(this,MyPostActivity.class);
			// Viewing your own post's author opens the screen in "mine" mode; another author
			// passes their id and nickname.
			if(mCommunityBaseInfo.getUserId()==ExamApplication.getAccountInfo().userId)
			{
				intent.putExtra("ismine", true);
			}else{
				intent.putExtra("ismine", false);
				intent.putExtra("id", mCommunityBaseInfo.getUserId());
				intent.putExtra("name", mCommunityBaseInfo.getNickName());
			}
			intent.putExtra("isfirst", true);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.praise:
			onPraiseClick();
			break;
		case R.id.reply_poster:
			onReplyPosterClick();
			break;
		default:
			break;
		}
		
	}
	private void onUserBadgeLinClick(){
		if ((mbadgeNewList!=null)&&(mbadgeNewList.size()>0)) {
			BadgeDialog badgeDialog = new BadgeDialog(PostDetailActivity.this, R.style.dialog);
			badgeDialog.initView(mbadgeNewList.get(0)); 
			badgeDialog.initData(mCommunityBaseInfo.getUserId(), mbadgeNewList.get(0).getBadgeId());
			badgeDialog.show();
			
		}
	}
	/**
	 * Updates the count and the button style at once, then sends the approval in the background;
	 * the server result only decides whether the confirming toast appears.
	 */
	private void onPraiseClick() {
		if (!Utils.isNetConnected(this)) {
			MyToast.show(PostDetailActivity.this, R.string.no_net_work_message, Toast.LENGTH_SHORT);
		}else{
			// The local count and flag change before the request, so a failed request leaves them
			// changed on this screen and in the back-press result.
			mCommunityBaseInfo.setApproveCount(mCommunityBaseInfo.getApproveCount()+1);
			mPraise.setText("赞("+mCommunityBaseInfo.getApproveCount()+")");
			mCommunityBaseInfo.setIsApprove(1);
			if (mCommunityBaseInfo.getIsApprove()==1) {
				mPraise.setBackgroundResource(R.drawable.community_post_approve_done);
				mPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.community_post_approve_small_finger_done), null, null, null);
				mPraise.setTextColor(Color.parseColor("#FFFFFF"));
				mPraise.setEnabled(false);
			}else{
				mPraise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.community_post_approve_small_finger), null, null, null);
				mPraise.setBackgroundResource(R.drawable.community_post_approve);
				mPraise.setTextColor(Color.parseColor("#8E8E8E"));
			}
			// Runs only when a network connection is reported.
			Utils.executeTask(new postPraiseRunnable());
		}
	}
	
	/**
	 * Posts the approval as key/value form fields; failures are only printed.
	 */
	class postPraiseRunnable implements Runnable{
		
		@Override
		public void run() {
			try{
			// Each map is one form field with "key" and "value" entries, which is the list shape
			// HttpUtil.post takes.
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			 
			HashMap<String, String> PostIdMap = new HashMap<String, String>();
			PostIdMap.put("key", "PostId");
			PostIdMap.put("value", mCommunityBaseInfo.getPostId()+"");
			
			HashMap<String, String> OwnerUserIdMap = new HashMap<String, String>();
			OwnerUserIdMap.put("key", "OwnerUserId");
			OwnerUserIdMap.put("value", mCommunityBaseInfo.getUserId()+"");
			
			HashMap<String, String> OwnerUserNickNameMap = new HashMap<String, String>();
			OwnerUserNickNameMap.put("key", "OwnerUserNickName");
			OwnerUserNickNameMap.put("value", mCommunityBaseInfo.getNickName());
			
			maPlist.add(PostIdMap);
			maPlist.add(OwnerUserIdMap);
			maPlist.add(OwnerUserNickNameMap);
			
			String result;
			result = HttpUtil.post(getString(R.string.url_community_post_praise_count), maPlist);
			
			JSONObject jsonObject;
				jsonObject = new JSONObject(result);
				if (jsonObject.getInt("MsgCode") == 1) {
					// The toast is shown on the UI thread; a worker thread cannot show one.
					runOnUiThread(new Runnable() {
						public void run() {
							MyToast.show(PostDetailActivity.this, "已点赞", 10);
						}
					});
				}
				
			}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
	}
	
	
	
	/**
	 * Opens the reply box aimed at the post's author.
	 */
	private void onReplyPosterClick() {
		sendTopicView.showMethodManager(mCommunityBaseInfo.getNickName(),mCommunityBaseInfo.getUserId()+"");
	}
	
	/**
	 * Sort picker: each option sets mSortType, 0 new reply, 1 last reply, 2 approvals, and reloads
	 * through initView.
	 */
	class TitleBarDialog extends Dialog implements OnClickListener{

		TextView tvNewReply;
		TextView tvLastReply;
		TextView tvZanReply;
		public TitleBarDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_post_detail_title_dialog);
			findViewById();
		}

		private void findViewById() {
			tvNewReply = (TextView)findViewById(R.id.tv_new_reply);
			tvLastReply = (TextView)findViewById(R.id.tv_last_reply);
			tvZanReply = (TextView)findViewById(R.id.tv_zan_reply);
			
			tvNewReply.setOnClickListener(this);
			tvLastReply.setOnClickListener(this);
			tvZanReply.setOnClickListener(this);
		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_new_reply://新回复
				
				// The dialog is dismissed before initView, which resets paging so the new sort
				// starts from the first page.
				mSortType = 0;
				
				dismiss();
				
				initView();
				
				break;
			case R.id.tv_last_reply://最后回复
			
				mSortType = 1;
				
				dismiss();
				
				initView();
				
				break;
			case R.id.tv_zan_reply://点赞排序
				
				mSortType = 2;
				
				dismiss();
				
				initView();
				
				break;

			default:
				break;
			}
		}
		
	}
	/**
	 * A new dialog instance is created on each title tap.
	 */
	private void onTitleBar() {
		TitleBarDialog mTitleBarDialog = new TitleBarDialog(this, R.style.dialog);
		mTitleBarDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open reply box; only a second press leaves.
		if (sendTopicView.hasShow) {
			sendTopicView.closeView();
		}else{
		
		// With no draft audio or image it leaves at once; otherwise CancelDialog asks first.
		if (orginPath==null&&imgUrl==null) {
			MobclickAgent.onEvent(this, "BackEvent");
			hideSoftWindow();
			Intent intent = new Intent();
			intent.putExtra("CommunityBaseInfo", mCommunityBaseInfo);
			// The possibly updated post, with new reply and approval counts, goes back to the
			// caller under result code 273.
			setResult(273, intent);
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
		}else {
			 mCancelDialog = new CancelDialog(this);
			 mCancelDialog.setCancelable(false);
			 mCancelDialog.show();
		}
		}
	}
	/**
	 * Asks whether to drop the draft reply; it cannot be cancelled by back or by an outside touch,
	 * so a button must be chosen.
	 */
	class CancelDialog extends Dialog implements OnClickListener{
		TextView tvNegative;
		TextView tvPositive;
		private TextView tvTitle;
		Activity content;
		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setContentView(R.layout.view_cancel_dialog);
			setCanceledOnTouchOutside(false);
			content = context;
			findViewById();
		}
		private void findViewById() {
			
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvTitle = (TextView) findViewById(R.id.text_title);

			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
			tvTitle.setText("确定放弃当前输入吗？");
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// Confirming returns the same result as a normal back and stops any loaded clip.
			case R.id.btn_positive:
				dismiss();
				Intent intent = new Intent();
				intent.putExtra("CommunityBaseInfo", mCommunityBaseInfo);
				setResult(273, intent);
				finish();
				if (isPlaying!=-1) {
					stop();
				}
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
				break;
			case R.id.btn_negative:
				dismiss();
				break;
			}
		
		}
	}
	
	
	/**
	 * Uses the window token of the ReMain view in the activity layout.
	 */
	private void hideSoftWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.ReMain).getWindowToken(), 0);
	}
	

	
	/**
	 * 时间换算
	 */
	public String getTimeString(int position,int duration){
        // Remaining seconds, with the position capped at the duration, e.g. duration 75000 and
        // position 5000 give 70 s, shown as "-01:10"; a position past the end shows "-00:00".
        int times = (duration - (position > duration ? duration : position)) / 1000;
        StringBuilder sb = new StringBuilder();
        sb.append("-");
        if(times / 60 < 10){
            sb.append("0" + times / 60+":");
        }else{
        sb.append(times / 60+":");}
        if(times % 60 < 10){
            sb.append("0" + times % 60);
        }else{
        sb.append(times % 60);
        }
        return sb.toString();
    }
	
	/**
	 * Puts the main controls, the current reply clip view and isPlaying back to the idle state;
	 * stop() and the state 4 broadcast both end here.
	 */
	public void initMediaState() {
		mBtnPlay.setImageResource(R.drawable.community_post_vadio_play);
		mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(0);
		//停止loading动画
		if (mBackground.isRunning()) {
			mBackground.stop();
		}
		totalDuration = 0;
		if(vadio!=null){
			vadio.RefreshVadioView(VadioView.STATE_STOPPED);
		}
		isPlaying = -1;
	}
	
	/**
	 * One tap handler for three cases chosen by isPlaying: start new media, pause or resume; the
	 * broadcast is sent in every case.
	 */
	protected void play() {
        Intent intent = new Intent();
        // New media: the main post shows the loading animation until the state 1 broadcast
        // arrives, and the service is given currentMusicPath.
        if (isPlaying == -1) {
        	if (currentState==0) {
        		mBtnPlay.setVisibility(View.GONE);
            	mIvLoading.setVisibility(View.VISIBLE);
            	//开始播放图片才执行
            	mBackground = (AnimationDrawable) mIvLoading.getBackground();
            	mBackground.start();
			}
            intent.putExtra("newmedia", true);
            intent.putExtra("newmediapath", currentMusicPath);
            intent.putExtra("fromanaly", false);
            intent.setAction("com.solvito.tiku.action.PLAY");
        } else if(isPlaying == 1){
        	isPlaying = 0;
        	if (currentState==0) {
        		mBtnPlay.setImageResource(R.drawable.community_post_vadio_play);
			}
        	intent.setAction("com.solvito.tiku.action.PAUSE");
        }else if(isPlaying == 0){
        	isPlaying = 1;
        	if (currentState==0) {
        		mBtnPlay.setImageResource(R.drawable.community_post_vadio_pause);
			}
        	intent.putExtra("newmedia", false);
        	intent.setAction("com.solvito.tiku.action.PLAY");
        }
        sendBroadcast(intent);
    }
	/**
	 * Sends STOP, then resets local state through initMediaState, which sets isPlaying to -1 so
	 * the next play() starts new media.
	 */
	private void stop() {
        Intent intent = new Intent("com.solvito.tiku.action.STOP");
        sendBroadcast(intent);
	        if (currentState==0) {
	        	mIvLoading.setVisibility(View.GONE);
		        mBtnPlay.setVisibility(View.VISIBLE);
			}
        initMediaState();
        
    }
	/**
	 * An empty, null or "null" path clears the source and stops playback; a new path stops
	 * playback so play() starts it fresh.
	 */
	public void setDataSource(String path) {
        if ((path == null)|| path.equals("")|| path.equals("null")) {
			
        	currentMusicPath = null;
        	stop();
        	
		}else {
			// The same path again does nothing, so tapping the main clip twice reaches play() with
			// isPlaying 1 and pauses it.
			if(!path.equals(currentMusicPath)){
			currentMusicPath = path;
			stop();
			}
		}
        
    }
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Maps the bar position to milliseconds, e.g. duration 120000, progress 25 and max 100
		// give 30000.
		int i = totalDuration * progress /seekBar.getMax();
		if(fromUser){
			// Only user drags seek, so progress set by the receiver does not send seeks back; a
			// paused clip is resumed before the seek.
			if (isPlaying == 0) {
				play();
			}

			Intent intent = new Intent("com.solvito.tiku.action.SEEKTO");
			intent.putExtra("currentProgress", i);
			sendBroadcast(intent);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	/**
	 * Downloads the author's badges on a worker thread and shows up to three badge images on the
	 * UI thread.
	 */
	class UserBadgeRunnable implements Runnable{
		int UserId;
		
		public UserBadgeRunnable(int userId) {
			UserId = userId;
		}


		@Override
		public void run() {
			String BadgeUrl = getBadgeUrl();
			Log.v("UserBadgeRunnable", "BadgeUrl = " + BadgeUrl);
			try {
				// The list is replaced before the download, so the click handlers see it empty
				// until it is filled.
				mbadgeNewList = new ArrayList<BadgeInfo>();
				HttpDownload httpDownload = new HttpDownload(BadgeUrl);
				String content = httpDownload.getContent();
				Log.v("UserBadgeRunnable", "content = " + content);
				JSONObject jsonObject = new JSONObject(content);
				// Badges are only read when the field S is 1; otherwise the badge views keep their
				// state.
				if (jsonObject.optInt("S")==1) {
					JSONArray jsonArray = jsonObject.getJSONArray("BadgeList");
					for(int i=0;i<jsonArray.length();i++){
						BadgeInfo badgeInfo = new BadgeInfo();
						JSONObject badgeObject = jsonArray.getJSONObject(i);
						badgeInfo.setBadgeId(badgeObject.optInt("BadgeId"));
						badgeInfo.setBadgeUrl(badgeObject.optString("BadgeUrl"));
						mbadgeNewList.add(badgeInfo);
					}
					runOnUiThread(new Runnable() {
						

						@Override
						public void run() {
							// The branches cover 0 to 3 badges; with more than three none of them
							// runs and the badge views stay as they were.
							if (mbadgeNewList.size()==0) {
								
								mBagde1.setVisibility(View.GONE);
								mBagde2.setVisibility(View.GONE);
								mBagde3.setVisibility(View.GONE);
							}
							if (mbadgeNewList.size()==1) {
								mBagde1.setVisibility(View.VISIBLE);
								mBagde2.setVisibility(View.GONE);
								mBagde3.setVisibility(View.GONE);
								ExamApplication.imageLoader.displayImage(mbadgeNewList.get(0).getBadgeUrl(), mBagde1, Utils.Badgeoptions);
							}
							if (mbadgeNewList.size()==2) {
								mBagde1.setVisibility(View.VISIBLE);
								mBagde2.setVisibility(View.VISIBLE);
								mBagde3.setVisibility(View.GONE);
								ExamApplication.imageLoader.displayImage(mbadgeNewList.get(0).getBadgeUrl(), mBagde1, Utils.Badgeoptions);
								ExamApplication.imageLoader.displayImage(mbadgeNewList.get(1).getBadgeUrl(), mBagde2, Utils.Badgeoptions);
							}
							if (mbadgeNewList.size()==3) {
								mBagde1.setVisibility(View.VISIBLE);
								mBagde2.setVisibility(View.VISIBLE);
								mBagde3.setVisibility(View.VISIBLE);
								ExamApplication.imageLoader.displayImage(mbadgeNewList.get(0).getBadgeUrl(), mBagde1, Utils.Badgeoptions);
								ExamApplication.imageLoader.displayImage(mbadgeNewList.get(1).getBadgeUrl(), mBagde2, Utils.Badgeoptions);
								ExamApplication.imageLoader.displayImage(mbadgeNewList.get(2).getBadgeUrl(), mBagde3, Utils.Badgeoptions);
							}
						}
					});
					}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		
		private String getBadgeUrl() {
			return String.format(getString(R.string.url_community_newbadge),UserId);
		}
		
	}
}
