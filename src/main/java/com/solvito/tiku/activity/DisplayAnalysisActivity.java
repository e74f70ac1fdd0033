/*
 * Shows a downloaded exam paper's questions with their analysis, one question per ViewPager page,
 * and adds audio clips, a favourites toggle, day/night and font-size settings, and a side menu.
 * onCreate reads the intent extras and builds a URL by exam type. FastIntelligentRunnable then
 * loads the paper map on a worker thread, from the shared cache, the local database or the
 * network. It posts the flattened page list to mHandler, which starts DynamicDataRunnable, and
 * DynamicDataHandler finally builds the adapter and picks the first page. mPapersHashMap,
 * mQuestionCollectMap and the global ConfigExam flags are shared by the adapter, the runnables and
 * the handlers. Audio is driven by broadcasts to MusicPlayService and read back by InnerReceiver.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.SLcailiao.DataCailiao;
import com.solvito.tiku.SLcailiao.SLcailiaoListView;
import com.solvito.tiku.SLcailiao.SlcailiaoAdapter;
import com.solvito.tiku.adapter.DisplayAnalysisAdapter;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.fragment.BackFragment;
import com.solvito.tiku.fragment.JieXiRightFragment;
import com.solvito.tiku.fragment.MyFragment;
import com.solvito.tiku.fragment.RightFragment;
import com.solvito.tiku.http.AudioFileUtils;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.ContextQuestionsInfo;
import com.solvito.tiku.info.PaperDaTiInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PapersAnalysisStatisticInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.json.DynamicDataParser;
import com.solvito.tiku.json.PaperInfoParser;
import com.solvito.tiku.json.PaperSiteInfoParser;
import com.solvito.tiku.json.QuestionCollectMapParser;
import com.solvito.tiku.json.SingleQuestionCollectParser;
import com.solvito.tiku.listener.OnPagePosition;
import com.solvito.tiku.service.MusicPlayService;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.InfoManager;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.ShareDialog;
import com.solvito.zhaobiao.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.scrshot.UMScrShotController;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.sensor.UMSensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DisplayAnalysisActivity extends SlidingFragmentActivity
	 implements OnClickListener, OnPagePosition,OnSeekBarChangeListener{
	
	/**
	 * Settings popup with the day, night, larger-font and smaller-font buttons. It is built once
	 * in initPopupWindow and shown under the settings button by showPopUp.
	 */
	private PopupWindow mPopupSetting = null;
	private CheckedTextView mCheckedTextCollect, mShare;
	private TextView mPaperAnswerNumber,mPaperTitle, mTextTime, mTextTop,mTextBackTop;
	private TextView mTextDisplaySetting, mTextBack, mTextAnswers, mTextRemoveErro,mPaperAnswerNumber1;
	/**
	 * Taken from the optional "flag" extra. When false, onPagePosition and
	 * AllQuestionCollectRunnalbe move one page further for exam types 1, 2, 29 and 35. For those
	 * types page 0 is a section description page, so the screen opens on the first question.
	 */
	private boolean isFlag=true;
	private LinearLayout mShenlunLinLayout,mLinearTop,mPaperAnswerNumberLayout;
	private Button mBtnQuestion,mBtnCailiao;
	private TextView mLineViewQuesion,mLinViewCailiao,mMindleLine;
	private ImageView mImageView=null;
	public ViewPager mViewPager;
	/**
	 * PaperDaTiInfo entries read from the paper map under the PaperInfo's toString() key. Their
	 * count is subtracted from the page count in difAnalysisXiaoTiInfoList.
	 */
	private List<PaperDaTiInfo> mPaperDaTiInfoList;
	/**
	 * One entry per ViewPager page, including description pages and answer-card pages. Every page
	 * index used by this class is an index into this list.
	 */
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	/**
	 * Entry of the page now shown. play() and setDataSource read the audio URL and the clip start
	 * and end from it, so it must be updated before setDataSource is called.
	 */
	protected PaperXiaoTiInfo paperXiaoTiInfo;
	private DisplayAnalysisAdapter mDisplayAnalysisAdapter;
	/**
	 * Drawable resource ids that resetModeUI puts on the collect button and the settings button.
	 */
	private int mCollectBg, mDisplaySettingBg;
	/**
	 * Maps a real question id to 1 when collected and to 0 when not. A missing key is treated as
	 * not collected. The background runnables replace the whole map, and the collect button edits
	 * it in place.
	 */
	private HashMap<Integer, Integer> mQuestionCollectMap;
	private String mSubjectID, mPaperID, mExamSiteId, mUserExamPaperId, mstrParserMark, contentStr, appStr;
	/**
	 * mbWrongOnly comes from the "AnalysisAll" extra and narrows the page list in
	 * difAnalysisXiaoTiInfoList. mQuizDetail hides the bottom bar and the question counter.
	 */
	private boolean mbWrongOnly, mBAnalysisModle,mIsExercise, mQuizDetail;
	/**
	 * Question to open first. It is matched against both the question id and the real question id.
	 * onAnserCartPosition overwrites it when the answer card picks a question.
	 */
	private int mQuestionID,mIsReset,mHighFrequencyType;
	private IntentFilter filter;
	private InnerReceiver receiver;
	private AudioManager mAM;
	private SLcailiaoListView mLscailiaoList;
	private SLcailiaoAdapter mLscailiaoAdapter;
	/**
	 * True while the material list is shown in place of the pager. headViewRefresh reads it to
	 * decide which of the two tabs is highlighted.
	 */
	private boolean mBState=false;
	private RelativeLayout mContainerRoot;
	private ImageButton mBtnPlay;
	private SeekBar mSeekBar;
	private TextView mTvTotal,mSwitchValue;
	/**
	 * Set in initData for a fixed set of exam types. When true, the side menu can be slid open
	 * only on the last page.
	 */
	private boolean isContinue=false;
	private SlidingMenu sm;
	private MyFragment rightFragment;
	private AnimationDrawable mBackground;
	private ImageView mIvLoading;
	private boolean isStop = true;
	private RelativeLayout mRlAudio;
	/**
	 * Set when onPause pauses a playing clip, or when the tip dialog opens the profile screen.
	 * onResume then calls play(1) to resume and clears the flag.
	 */
	private boolean formPause = false;
	private PopupWindow popupWindow;
	/**
	 * Clip length in milliseconds, from the question's audio start and end. It scales the seek bar
	 * and the time label.
	 */
	private int totalDuration = 0;
	/**
	 * Raw audio URL last passed to setDataSource. switchButton passes it again so the same clip
	 * reloads at the new quality.
	 */
	private String orginPath;
	/**
	 * Playback state mirrored from the service: -1 means no clip is loaded, 0 means paused and 1
	 * means playing. play() changes it for pause and resume, and PLAY_STATE broadcasts set it,
	 * including the first 1 after a load.
	 */
	private int isPlaying = -1;
	/**
	 * False between onPause and onResume. If a "playing" state broadcast arrives in that window,
	 * the receiver calls play(), which pauses the clip again.
	 */
	private boolean canPlay = true;
	/**
	 * Offset of the clip inside the audio file, in milliseconds. Progress broadcasts report
	 * absolute positions, so this is subtracted before the bar is updated, and seeks add it back.
	 */
	private int startMills;
	private View mViewNetworkErro,mViewTitle,mViewBar,mViewLine01;
	private Button mReLoading;
	private HintDialog mHintDialog;
	private TipDialog mTipDialog;
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Parsed paper data shared with the adapter and, through StaticMemberUtils, with other
	 * screens. It holds paperInfo, per-question analysis entries, ExamType, SubjectID, the collect
	 * map and the "DysamicDataParser" done flag.
	 */
	private HashMap<String, Object> mPapersHashMap;
	private PaperInfo mPaperInfo;
	private MyDialog mMyDialog;
	private String mUrl;
	private int mUserID,mExamType,mAreaId;
	private View mViewBottom,mViewBottomBar;
	/**
	 * What codes for mHandler: SUESESS carries the page list and FAILED signals a load error.
	 * Codes 136 and 153 are handled as well and finish the screen.
	 */
	private final int SUESESS = 0x111;
	private final int FAILED = 0x222;
	/**
	 * Created on the main thread, so worker runnables can post load results here and have them
	 * applied to views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUESESS:
				// The list from FastIntelligentRunnable replaces the empty one from initView. The
				// map is then published through StaticMemberUtils with the mode, exam type and
				// subject added, so the adapter and later screens see the same values.
				mPaperXiaoTiInfoList = (List<PaperXiaoTiInfo>) msg.obj;
				mPapersHashMap.put("AnalysisModle", mBAnalysisModle);
				mPapersHashMap.put("ExamType", mExamType);
				mPapersHashMap.put("SubjectID", mSubjectID);
				StaticMemberUtils.setPaperXiaoTiInfoList(mPaperXiaoTiInfoList);
				StaticMemberUtils.setPaperMap(mPapersHashMap);
				// Second stage: analysis and user-answer data are fetched before any page is
				// built. DynamicDataHandler takes over from here.
				Utils.executeTask(new DynamicDataRunnable(mSubjectID, mUserID,mPaperID, mUserExamPaperId));
				// These buttons start disabled in initView and are enabled only once the page list
				// exists, because their handlers index into it.
				mTextDisplaySetting.setEnabled(true);
				mCheckedTextCollect.setEnabled(true);
				mTextAnswers.setEnabled(true);
				mTextTime.setEnabled(true);
				break;
				
			case FAILED:
				mMyDialog.dismiss();
				if (!Utils.isNetConnected(DisplayAnalysisActivity.this)) {
					MyToast.show(DisplayAnalysisActivity.this, R.string.no_net_work_message, 0);
				} else {
					MyToast.show(DisplayAnalysisActivity.this, "试卷解析加载失败", 0);
				}
				// Shows the error view, whose reload button calls onReLoading. Buttons that would
				// index into the empty list are disabled.
				mViewNetworkErro.setVisibility(View.VISIBLE);
				mPaperAnswerNumber.setEnabled(false);
				mTextDisplaySetting.setEnabled(false);
				mCheckedTextCollect.setEnabled(false);
				mTextRemoveErro.setEnabled(false);
				mTextAnswers.setEnabled(false);
				break;
			// Normal exit after saving, or when nothing needs saving. Cached paper data is cleared
			// for the exam types handled by clearPapersCache before the screen finishes with
			// RESULT_OK.
			case 136:
				mMyDialog.dismiss();
				setResult(RESULT_OK);
				clearPapersCache();
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
				break;
			// The screen exits even when saving fails, without RESULT_OK, after a toast.
			case 153:
				mMyDialog.dismiss();
				clearPapersCache();
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
				MyToast.show(DisplayAnalysisActivity.this, "进度保存失败~", 1);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message codes for DynamicDataHandler, posted by DynamicDataRunnable.
	 */
	private final int DynamicDataSuccess = 0x444;
	private final int DynamicDataFailed = 0x333;
	/**
	 * Final loading step on the main thread. It filters the list, builds the pager adapter, picks
	 * the start page and starts the collect-state request.
	 */
	private Handler DynamicDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DynamicDataSuccess:
				mMyDialog.dismiss();
				// Must run before the adapter is created, because the adapter is handed the list
				// that this call filters in place and the page count it sets.
				difAnalysisXiaoTiInfoList();
				mDisplayAnalysisAdapter = new DisplayAnalysisAdapter(mPaperXiaoTiInfoList, mPapersHashMap,DisplayAnalysisActivity.this);
				mViewPager.setAdapter(mDisplayAnalysisAdapter);
				// Keeps five pages on each side of the current one, so nearby analysis pages are
				// not rebuilt on every swipe.
				mViewPager.setOffscreenPageLimit(5);
				// Jumps to the page of mQuestionID, or to page 0, and fills the counter, icons and
				// audio bar for it.
				refreshLoadSuesessUI();
				headViewRefresh();
				// The material list exists only when the current subject id is 1. That matches
				// headViewRefresh, which shows the question/material tabs only in that case.
				if (Utils.getCurrentSubjectId() == 1) {
					initSlcailiaoMember();
				}
				// Collect states are requested again only when the paper map carries a
				// UserExamPaperId. Otherwise the map from the parsers stays in use.
				Integer UserExamPaperId = (Integer) mPapersHashMap.get("UserExamPaperId");
				if (UserExamPaperId != null) {
					Utils.executeTask(new AllQuestionCollectRunnalbe(mSubjectID + "", mUserID + "",mPaperInfo.getPaperId() + "", UserExamPaperId + ""));
				}
				// With a single page, onPageSelected never fires, so the side menu has to be
				// enabled here for it to be reachable.
				if(mDisplayAnalysisAdapter.getCount() == 1 && isContinue){
					sm.setSlidingEnabled(true);
				}
				getIntent().getExtras().getInt("ExamType");
				break;
			case DynamicDataFailed:
				mMyDialog.dismiss();
				mViewNetworkErro.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message codes for mQuestionCollectHandler, posted by SingleQuestionCollectRunnable.
	 */
	private final int CollectSucess = 1;
	private final int CollectFailed = 2;

	/**
	 * Shows the question/material tab header only when the subject id is 1 and the current page is
	 * not a description page. Otherwise it hides the header. mBState picks the highlighted tab,
	 * and ConfigExam.bNightMode picks the day or night palette for the text, underline and
	 * background colours.
	 */
	private void headViewRefresh() {
		if (Utils.getCurrentSubjectId() != 1) {
			mShenlunLinLayout.setVisibility(View.GONE);
		} else {
			PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(mViewPager.getCurrentItem());
			if (paperXiaoTiInfo.isIsDeDescription()) {
				mShenlunLinLayout.setVisibility(View.GONE);
			} else {
				mShenlunLinLayout.setVisibility(View.VISIBLE);
				if (mBState) {
					if (ConfigExam.bNightMode) {
						mBtnQuestion.setTextColor(Color.parseColor("#61666b"));
						mBtnCailiao.setTextColor(Color.parseColor("#999999"));
						mLineViewQuesion.setBackgroundColor(Color.parseColor("#000000"));
						mLinViewCailiao.setBackgroundColor(Color.parseColor("#2d65b8"));
					} else {
						mBtnQuestion.setTextColor(Color.parseColor("#999999"));
						mBtnCailiao.setTextColor(Color.parseColor("#61666b"));
						mLineViewQuesion.setBackgroundColor(Color.parseColor("#D4D4D4"));
						mLinViewCailiao.setBackgroundColor(Color.parseColor("#0d79ff"));
					}
				} else {
					if (ConfigExam.bNightMode) {
						mBtnQuestion.setTextColor(Color.parseColor("#999999"));
						mBtnCailiao.setTextColor(Color.parseColor("#61666b"));
						mLineViewQuesion.setBackgroundColor(Color.parseColor("#2d65b8"));
						mLinViewCailiao.setBackgroundColor(Color.parseColor("#000000"));
					} else {
						mBtnQuestion.setTextColor(Color.parseColor("#666666"));
						mBtnCailiao.setTextColor(Color.parseColor("#999999"));
						mLineViewQuesion.setBackgroundColor(Color.parseColor("#0d79ff"));
						mLinViewCailiao.setBackgroundColor(Color.parseColor("#D4D4D4"));
					}
				}
				if (ConfigExam.bNightMode) {
					mMindleLine.setBackgroundColor(Color.parseColor("#000000"));
					mBtnQuestion.setBackgroundColor(Color.parseColor("#20282f"));
					mBtnCailiao.setBackgroundColor(Color.parseColor("#20282f"));
				} else {
					mMindleLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
					mBtnQuestion.setBackgroundColor(Color.parseColor("#F7F7F7"));
					mBtnCailiao.setBackgroundColor(Color.parseColor("#F7F7F7"));
				}
			}
		}
	}
	/**
	 * The two tabs swap which view is visible, the pager or the material list, and recolour the
	 * header. mLscailiaoList exists only after initSlcailiaoMember, which runs for subject 1, the
	 * only case where these tabs are visible.
	 */
	private void headViewListener(){
		mBtnQuestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBState = false;
				headViewRefresh();
				mLscailiaoList.setVisibility(View.GONE);
				mViewPager.setVisibility(View.VISIBLE);
			}
		});
		
		mBtnCailiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBState = true;
				headViewRefresh();
				mLscailiaoList.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Request 2457 returns an updated ask count under "number". The count is written into the
	 * statistics entry stored under "analysis__Statistics" plus the current page's question id,
	 * and only that page is redrawn. A count of 0 or a missing entry leaves everything unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2457 && resultCode == RESULT_OK){
			int number = data.getIntExtra("number",0);
			PapersAnalysisStatisticInfo papersAnalysisStatisticInfo =
				(PapersAnalysisStatisticInfo) mPapersHashMap.get("analysis__Statistics" + mPaperXiaoTiInfoList.get(mViewPager.getCurrentItem()).getQuestionId());
			if(number != 0 && papersAnalysisStatisticInfo != null){
				papersAnalysisStatisticInfo.setAskCount(number);
				mDisplayAnalysisAdapter.refreshPaperQuestionNumber(mViewPager.getCurrentItem());
			}
		}
	}

	/**
	 * Attaches the menu on the right side and disables sliding until the page listener allows it.
	 * The fragment depends on the mode: BackFragment for exercises, JieXiRightFragment for
	 * analysis mode, RightFragment otherwise. It must run after initData, which sets mIsExercise.
	 */
	private void initLeftSlidingMenu(){
		sm = getSlidingMenu();
        sm.setMode(SlidingMenu.RIGHT);
        sm.setBehindOffsetRes(R.dimen.yj_margin_eleven);
        setBehindContentView(R.layout.left_fram);
        sm.setSlidingEnabled(false);
        sm.setTouchModeAbove(1);
        sm.setBackgroundColor(Color.parseColor("#333333"));
        boolean AnalysisModle = getIntent().getExtras().getBoolean("AnalysisModle", false);
        if(mIsExercise){
        	rightFragment = new BackFragment();
        }else if(AnalysisModle){
        	// In analysis mode the fragment reloads its data each time the menu opens.
        	// rightFragment is assigned just below, before the listener can fire.
        	sm.setOnOpenedListener(new OnOpenedListener() {
				@Override
				public void onOpened() {
					rightFragment.setData();
				}
			});
        	rightFragment = new JieXiRightFragment();
        }else{
        	rightFragment = new RightFragment();
        }
    	getSupportFragmentManager().beginTransaction().replace(R.id.left_frame,rightFragment).commit();
	}
	
	/**
	 * Builds the loading, hint and tip dialogs. refreshDayNightMode calls it again because
	 * TipDialog picks its day or night layout in its constructor.
	 */
	private void initPopupView() {
		mMyDialog = new MyDialog(DisplayAnalysisActivity.this, R.style.dialog,true);
		mMyDialog.setTextTip(getString(R.string.tip_analysis));
		mHintDialog = new HintDialog(DisplayAnalysisActivity.this,R.style.dialog);
		mHintDialog.setCancelable(true);
		mHintDialog.setCanceledOnTouchOutside(true);
		mTipDialog = new TipDialog(DisplayAnalysisActivity.this);
		mTipDialog.setCancelable(false);
	}

	/**
	 * Saves progress only in analysis mode, outside exercises, and when Utils.ScanQuestionState()
	 * is true, with mHandler passed to the save call. Every other case sends message 136 directly
	 * to exit.
	 */
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(DisplayAnalysisActivity.this,"BackEvent");
		if(mBAnalysisModle && Utils.ScanQuestionState() && !mIsExercise){
			mMyDialog.setTextTip("正在保存记录");
			mMyDialog.show();
			Utils.submitAnalysisPapers(mHandler, DisplayAnalysisActivity.this);
		}else{
			mHandler.sendEmptyMessage(136);
		}
		
	}

	/**
	 * Clears the shared papers cache and redraws the adapter, if one exists. This happens for the
	 * listed exam types, when the papers-loaded state is false, or for exercises. Other cases keep
	 * the cache, and FastIntelligentRunnable reuses a non-empty cached map on the next load.
	 */
	public void clearPapersCache() {
		Log.v("clearPapersCache", "mExamType -- clearPapersCache :: "+mExamType);
		if(mExamType == 10 || mExamType == 12 || mExamType == 11 || mExamType == 13 
				|| mExamType == 15 || mExamType == 18|| mExamType == 20|| mExamType == 21
				|| mExamType == 23|| mExamType == 26|| mExamType == 27 || mExamType == 36
				|| mExamType == 28 || mExamType == 30 || mExamType == 31 || mExamType == 32
				|| !VersionConfig.getPapersLoadedState()|| mIsExercise){
			Utils.ClearPapersCache();
			if(mDisplayAnalysisAdapter != null){
				mDisplayAnalysisAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same save-or-exit logic as onBackPressed, reached from both back buttons in the title bar.
	 */
	public void onBackTopPressed() {
		MobclickAgent.onEvent(DisplayAnalysisActivity.this,"BackTop");
		if(mBAnalysisModle && Utils.ScanQuestionState() && !mIsExercise){
			mMyDialog.setTextTip("正在保存记录");
			mMyDialog.show();
			Utils.submitAnalysisPapers(mHandler, DisplayAnalysisActivity.this);
		}else{
			mHandler.sendEmptyMessage(136);
		}
		
	}

	/**
	 * When audio is enabled, a playing clip is paused and marked for resume, and canPlay is
	 * cleared so a late "playing" broadcast is paused too.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(VersionConfig.getSettingAudioState(DisplayAnalysisActivity.this.getApplicationContext())){
			if (isPlaying == 1) {
				play(1);
				formPause = true;
			}
			canPlay = false;
		}
		MobclickAgent.onPause(DisplayAnalysisActivity.this);
	}

	/**
	 * Unregisters under the same audio-setting check that onStart used to register, so the two
	 * calls stay paired. receiver and filter exist only when that setting was on in initData.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(VersionConfig.getSettingAudioState(DisplayAnalysisActivity.this.getApplicationContext())){
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Also closes the audio-quality popup if it was left open when the screen went into the
	 * background.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(VersionConfig.getSettingAudioState(DisplayAnalysisActivity.this.getApplicationContext())){
			registerReceiver(receiver, filter);
		}
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	/**
	 * Removes this screen from the application's activity list and clears the isAnalysis flag set
	 * in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExamApplication.mActivityList.remove(DisplayAnalysisActivity.this);
		ExamApplication.isAnalysis = false;
		mDisplayAnalysisAdapter = null;
		mViewPager.removeAllViews();
	}
	
	/**
	 * The order matters: views are bound first, the dialogs exist before initData shows the
	 * loading dialog, and initMemeber loads night mode before initPopupWindow picks its icons.
	 * initData sets mIsExercise before initLeftSlidingMenu chooses the menu fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_analysis);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		contentStr = getResources().getString(R.string.share_text);
		appStr = getResources().getString(R.string.app_name);
		findViewById();
		ExamApplication.mActivityList.add(DisplayAnalysisActivity.this);
		ExamApplication.isAnalysis = true;
		initView();
		initPopupView();
		viewPageListener();
		initMemeber();
		initPopupWindow();
		initData();
		initLeftSlidingMenu();
		headViewListener();
	}

	/**
	 * No-argument overload that binds the layout's views to the fields. The share button starts
	 * hidden, and refreshUI keeps it hidden.
	 */
	private void findViewById() {
		mTextBack = (TextView) findViewById(R.id.text_back);
		mTextBackTop = (TextView) findViewById(R.id.text_back_top);
		mTextAnswers = (TextView) findViewById(R.id.text_answers);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mPaperTitle = (TextView) findViewById(R.id.paper_title);
		mTextTime = (TextView) findViewById(R.id.text_time);
		mPaperAnswerNumber = (TextView) findViewById(R.id.paper_answer_number);
		mPaperAnswerNumber1 = (TextView) findViewById(R.id.paper_answer_number1);
		mPaperAnswerNumberLayout = (LinearLayout) findViewById(R.id.ll_answer_number);
		mTextDisplaySetting = (TextView) findViewById(R.id.text_display_setting);
		mCheckedTextCollect = (CheckedTextView) findViewById(R.id.checked_text_collect);
		mTextRemoveErro = (TextView) findViewById(R.id.text_remove_erro);
		mViewTitle = findViewById(R.id.rel_title);
		mViewBar = findViewById(R.id.tv_display_bar);
		mViewLine01 = findViewById(R.id.line01);
		mViewBottom = findViewById(R.id.ll_view_question);
		mViewBottomBar = findViewById(R.id.ll_view_bar);
		mShare = (CheckedTextView) findViewById(R.id.checked_share);
		mBtnQuestion = (Button)findViewById(R.id.btn_question);
		mBtnCailiao = (Button) findViewById(R.id.btn_cailiao);
		mLineViewQuesion = (TextView) findViewById(R.id.line_question);
		mLinViewCailiao = (TextView) findViewById(R.id.line_cailiao);
		mMindleLine = (TextView) findViewById(R.id.mindle_Line);
		mShenlunLinLayout = (LinearLayout) findViewById(R.id.shenlun_lin_layout);
		mContainerRoot = (RelativeLayout)findViewById(R.id.container_root);
		mViewNetworkErro = findViewById(R.id.include);
		mReLoading = (Button) findViewById(R.id.reLoading);
		mLinearTop = (LinearLayout) findViewById(R.id.ll_topviewpager);
		mTextTop = (TextView) findViewById(R.id.tv_toptext);
		mShare.setVisibility(View.GONE);
	}

	/**
	 * Registers this activity as click handler for the bars and initialises the empty lists.
	 * Data-dependent buttons start disabled until mHandler receives SUESESS. It also binds the
	 * audio-bar views.
	 */
	private void initView() {
		mTextBack.setOnClickListener(this);
		mTextBackTop.setOnClickListener(this);
		mPaperAnswerNumberLayout.setOnClickListener(this);
		mTextDisplaySetting.setOnClickListener(this);
		mCheckedTextCollect.setOnClickListener(this);
		mTextRemoveErro.setOnClickListener(this);
		mTextAnswers.setOnClickListener(this);
		mTextTime.setVisibility(View.GONE);
		mQuestionCollectMap = new HashMap<Integer, Integer>();
		mPaperXiaoTiInfoList = new ArrayList<PaperXiaoTiInfo>();
		mPaperDaTiInfoList = new ArrayList<PaperDaTiInfo>();
		mReLoading.setOnClickListener(this);
		mTextDisplaySetting.setEnabled(false);
		mCheckedTextCollect.setEnabled(false);
		mTextAnswers.setEnabled(false);
		mTextTime.setEnabled(false);
		mRlAudio = (RelativeLayout) findViewById(R.id.rl_audio);
		mTvTotal = (TextView) findViewById(R.id.mediacontroller_time_total);
		mBtnPlay = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		mIvLoading = (ImageView) findViewById(R.id.mediacontroller_play_loading);
		mBackground = (AnimationDrawable) mIvLoading.getBackground();
		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mSwitchValue = (TextView) findViewById(R.id.switch_value);
	}

	/**
	 * Resumes a clip paused by onPause and registers this screen in StaticMemberUtils. It
	 * refreshes the video state of the current page when InfoManager reports a player callback,
	 * and reapplies the root background for the current mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Sets up the share platforms again each time the screen returns to the foreground.
		ShareUtils shareUtils = new ShareUtils(DisplayAnalysisActivity.this, "", null, null, null);
		shareUtils.configPlatforms();
		if(VersionConfig.getSettingAudioState(DisplayAnalysisActivity.this.getApplicationContext())){
			if(formPause){
				play(1);
			}
			canPlay = true;
			formPause = false;
		}
		StaticMemberUtils.setDisplayAnalysisActivity(this);
		MobclickAgent.onResume(DisplayAnalysisActivity.this);
		boolean isPlayerCallback = InfoManager.getInstance().isPlayyerCallback();
		if(isPlayerCallback){
			InfoManager.getInstance().setPlayyerCallback(false);
			mDisplayAnalysisAdapter.refreshPlayVideoState(mViewPager.getCurrentItem());
		}
		if(ConfigExam.bNightMode){
			mContainerRoot.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_night));
		}else{
			mContainerRoot.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_light));
		}
	}

	private void viewPageListener() {
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshUI(position);
				headViewRefresh();
				DisplayAnalysisActivity.this.showFirstTip(position);
				// paperXiaoTiInfo must be updated before setDataSource, because setDataSource
				// reads the clip start and end from that field, not from its argument.
				paperXiaoTiInfo = mPaperXiaoTiInfoList.get(position);
				DisplayAnalysisActivity.this.setDataSource(paperXiaoTiInfo.getAudioUrl());
				// The side menu can only be slid open on the last page, and only for the exam
				// types that set isContinue.
				if(position == mDisplayAnalysisAdapter.getCount() -1 && isContinue ){
						sm.setSlidingEnabled(true);
				}else{
							sm.setSlidingEnabled(false);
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
	
	/**
	 * Shows each hint image at most once, using preference flags that are cleared after the first
	 * show. The audio hint wins when the page has audio. The analysis-mode hint is skipped on
	 * description pages.
	 */
	protected void showFirstTip(int position) {
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(position);
		if(paperXiaoTiInfo.getIsAudio() == 1 && mMySharedPreferences.getbooleanValue("LoginAudioAnalsysisFirst", true)){
			mHintDialog.setImageView(R.drawable.audio_analysis_dip);
			mHintDialog.show();
			mMySharedPreferences.setbooleanValue("LoginAudioAnalsysisFirst", false);
		}else if(mBAnalysisModle && mMySharedPreferences.getbooleanValue("LoginAnaysisFirst", true) &&
				!paperXiaoTiInfo.isIsDeDescription()){
			mHintDialog.setImageView(R.drawable.analysis_modle_dip);
			mHintDialog.show();
			mMySharedPreferences.setbooleanValue("LoginAnaysisFirst", false);
		}
	}

	/**
	 * Copies the saved font-size index and night mode into the global ConfigExam fields that the
	 * adapters read. It then styles the title and bottom bars. A "tag" extra swaps the back icon
	 * for the home icon.
	 */
	private void initMemeber() {
		mCollectBg = R.drawable.bar_collected;
		mDisplaySettingBg = R.drawable.bar_display_setting_pressed;
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		// The saved index is turned into a text size by Utils.getTypeFaceSize. addTypeface and
		// reduceTypeface keep the index in the range 0 to 2.
		ConfigExam.TypeMemberSize = mMySharedPreferences.getIntValue("FaceSizeMode", 0);
		ConfigExam.TypefaceSize = Utils.getTypeFaceSize(ConfigExam.TypeMemberSize);
		ConfigExam.bNightMode = mMySharedPreferences.getbooleanValue("NightMode", false);
		if (ConfigExam.bNightMode) {
			mShare.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.selector_button_share_night),null);
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBar.setBackgroundResource(R.color.yj_linebg_night);
			mViewLine01.setBackgroundResource(R.color.yj_linebg_night);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_night);
			mPaperTitle.setTextColor(Color.parseColor("#FFFFFF"));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#eaeaea"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#8793a6"));
			mPaperTitle.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			if (!getIntent().getExtras().containsKey("tag")) {
				Drawable backTop_night = getResources().getDrawable(R.drawable.back_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(backTop_night, null, null,null);
			} else{
				Drawable backTop_night = getResources().getDrawable(R.drawable.selector_bar_home_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(backTop_night, null, null,null);
			}
			Drawable img_share_night = getResources().getDrawable(R.drawable.selector_button_share_night);
			mShare.setCompoundDrawablesWithIntrinsicBounds(null,null,img_share_night,null);
			mCheckedTextCollect.setTextColor(Color.parseColor("#b5b5b5"));
			mTextAnswers.setTextColor(Color.parseColor("#b5b5b5"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#b5b5b5"));
			mTextRemoveErro.setTextColor(Color.parseColor("#b5b5b5"));
		} else {
			mShare.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.selector_button_share),null);
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBar.setBackgroundResource(R.color.yj_linebg_light);
			mViewLine01.setBackgroundResource(R.color.yj_linebg_light);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_light);
			mPaperAnswerNumber.setTextColor(Color.parseColor("#007dff"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#000000"));
			mPaperTitle.setTextColor(Color.parseColor("#000000"));
			if (!getIntent().getExtras().containsKey("tag")) {
				Drawable backTop_night = getResources().getDrawable(R.drawable.back);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(backTop_night, null, null,null);
			} else{
				Drawable backTop_night = getResources().getDrawable(R.drawable.selector_bar_home);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(backTop_night, null, null,null);
			}
			Drawable img_share_night = getResources().getDrawable(R.drawable.selector_button_share);
			mShare.setCompoundDrawablesWithIntrinsicBounds(null,null,img_share_night,null);
			mCheckedTextCollect.setTextColor(Color.parseColor("#525252"));
			mTextAnswers.setTextColor(Color.parseColor("#525252"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#525252"));
			mTextRemoveErro.setTextColor(Color.parseColor("#525252"));
		}

	}

	/**
	 * Builds the settings popup once and styles its four buttons for the mode active at that time.
	 * The night and day buttons do nothing except close the popup when that mode is already on.
	 * The two font buttons go to this activity's onClick.
	 */
	private void initPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_mode_setting_popup, null);
		mPopupSetting = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupSetting.setFocusable(true);
		mPopupSetting.setOutsideTouchable(true);
		// A non-null background drawable lets the popup close on touches outside it. It is fully
		// transparent, so the popup layout's own colours show.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupSetting.setBackgroundDrawable(dw);
		mPopupSetting.update();
		final TextView tvNight = (TextView) view.findViewById(R.id.tv_night);
		final TextView tvday = (TextView)view.findViewById(R.id.tv_day);
		final View contain = view.findViewById(R.id.ll_contain);
		final TextView tvAddTypeface = (TextView) view.findViewById(R.id.tv_add_typeface);
		final TextView tvReduceTypeface = (TextView) view.findViewById(R.id.tv_reduce_typeface);
		if (ConfigExam.bNightMode) {
			Drawable drawDay = getResources().getDrawable(R.drawable.sun_night_nor);
			tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
			Drawable drawNight= getResources().getDrawable(R.drawable.night_night_pre);
			tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);
			Drawable drawAdd= getResources().getDrawable(R.drawable.selector_button_wordlargenight);
			tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);
			Drawable drawReduce= getResources().getDrawable(R.drawable.selector_button_wordsmallnight);
			tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);
			tvday.setTextColor(Color.parseColor("#b5b5b5"));
			tvNight.setTextColor(Color.parseColor("#b5b5b5"));
			tvAddTypeface.setTextColor(Color.parseColor("#b5b5b5"));
			tvReduceTypeface.setTextColor(Color.parseColor("#b5b5b5"));
			contain.setBackgroundResource(R.color.yj_titlebg_night);
		} else {
			Drawable drawDay = getResources().getDrawable(R.drawable.sun_pre);
			tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
			Drawable drawNight= getResources().getDrawable(R.drawable.night_nor);
			tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);
			Drawable drawAdd= getResources().getDrawable(R.drawable.selector_button_wordlarge);
			tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);
			Drawable drawReduce= getResources().getDrawable(R.drawable.selector_button_wordsmall);
			tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);
			tvday.setTextColor(Color.parseColor("#b5b5b5"));
			tvNight.setTextColor(Color.parseColor("#b5b5b5"));
			tvAddTypeface.setTextColor(Color.parseColor("#b5b5b5"));
			tvReduceTypeface.setTextColor(Color.parseColor("#b5b5b5"));
			tvday.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvNight.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvAddTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvReduceTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
			contain.setBackgroundResource(R.color.yj_white_three);
		}
		tvNight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ConfigExam.bNightMode) {
					mPopupSetting.dismiss();
				} else {
					MobclickAgent.onEvent(DisplayAnalysisActivity.this, "ModeSwitch");
					refreshDayNightMode();
					headViewRefresh();
					if (mLscailiaoAdapter != null) {
						mLscailiaoAdapter.notifyDataSetChanged();
					}
					Drawable drawDay = getResources().getDrawable(R.drawable.sun_night_nor);
					tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
					Drawable drawNight= getResources().getDrawable(R.drawable.night_night_pre);
					tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);
					Drawable drawAdd= getResources().getDrawable(R.drawable.selector_button_wordlargenight);
					tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);
					Drawable drawReduce= getResources().getDrawable(R.drawable.selector_button_wordsmallnight);
					tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);
					tvday.setTextColor(Color.parseColor("#b5b5b5"));
					tvNight.setTextColor(Color.parseColor("#b5b5b5"));
					tvAddTypeface.setTextColor(Color.parseColor("#b5b5b5"));
					tvReduceTypeface.setTextColor(Color.parseColor("#b5b5b5"));
					contain.setBackgroundResource(R.color.yj_titlebg_night);
				}
			}
		});
		
		tvday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ( !ConfigExam.bNightMode) {
					mPopupSetting.dismiss();
				} else {
					MobclickAgent.onEvent(DisplayAnalysisActivity.this, "ModeSwitch");
					refreshDayNightMode();
					headViewRefresh();
					if (mLscailiaoAdapter != null) {
						mLscailiaoAdapter.notifyDataSetChanged();
					}
					Drawable drawDay = getResources().getDrawable(R.drawable.sun_pre);
					tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
					Drawable drawNight= getResources().getDrawable(R.drawable.night_nor);
					tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);
					Drawable drawAdd= getResources().getDrawable(R.drawable.selector_button_wordlarge);
					tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);
					Drawable drawReduce= getResources().getDrawable(R.drawable.selector_button_wordsmall);
					tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);
					tvday.setTextColor(getResources().getColor(R.color.yj_black_three));
					tvNight.setTextColor(getResources().getColor(R.color.yj_black_three));
					tvAddTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
					tvReduceTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
					contain.setBackgroundResource(R.color.yj_white_three);
				}
			}
		});
		
		tvAddTypeface.setOnClickListener(this);
		tvReduceTypeface.setOnClickListener(this);

	}

	/**
	 * Drops the settings popup one pixel below the clicked bar button.
	 */
	public void showPopUp(View parentView) {
		mPopupSetting.showAsDropDown(parentView, 0, 1);
	}

	/**
	 * Reads the per-user audio quality (0, 1 or 2, default 2) and wires the audio controls. It
	 * starts the music service when audio is enabled, then reads the paper parameters from the
	 * extras and starts the first load.
	 */
	private void initData() {
		MySharedPreferences preferences = MySharedPreferences.getMySharedPreferences(DisplayAnalysisActivity.this);
		int intValue = preferences.getIntValue("AudioDownload"+ ExamApplication.getAccountInfo().userId, 2);
		switch (intValue) {
		case 0:
			mSwitchValue.setText("超清");
			break;
		case 1:
			mSwitchValue.setText("高清");
			break;
		case 2:
			mSwitchValue.setText("流畅");
			break;
		default:
			break;
		}
		mShare.setOnClickListener(this);
		mSwitchValue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Drawable right = getResources().getDrawable(R.drawable.audio_up);
				mSwitchValue.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
				showPopupWindow(v);

				// play() toggles on isPlaying, so this pauses a playing clip, or resumes a paused
				// one, while the one-time tip dialog is up. The dialog's buttons call play()
				// again.
				if (MySharedPreferences.getMySharedPreferences(DisplayAnalysisActivity.this).getbooleanValue("isTipFirst", true)) {
					mTipDialog.show();
					if (isPlaying != -1) {
						play(1);
					}
					MySharedPreferences.getMySharedPreferences(DisplayAnalysisActivity.this).setbooleanValue("isTipFirst", false);
				}
			}
		});
		mSeekBar.setOnSeekBarChangeListener(this);
		mBtnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play(0);
			}
		});
		// The receiver and its filter are created only under this setting, which is why onStart
		// and onStop check the same setting.
		if(VersionConfig.getSettingAudioState(DisplayAnalysisActivity.this.getApplicationContext())){
			Intent service = new Intent(DisplayAnalysisActivity.this, MusicPlayService.class);
			startService(service);
			receiver = new InnerReceiver();
			filter = new IntentFilter();
			filter.addAction("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED");
			filter.addAction("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS");
			filter.addAction("com.solvito.tiku.action.PLAY_STATE");
		}
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("flag")){
			isFlag = bundle.getBoolean("flag");
		}
		mSubjectID = bundle.getString("SubjectID");
		mUserID = ExamApplication.getAccountInfo().userId;
		mPaperID = bundle.getString("PaperID");
		mExamType = bundle.getInt("ExamType");
		mAreaId = bundle.getInt("AreaId");
		if(mExamType == 27 || mExamType == 28){
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "V2_6_0_GPJieXiModel");
		}else if(mExamType == 26){
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "V2_5_JCRushModel");
		}
		// Exam types whose last page opens the sliding menu
		if(mExamType == 10 || mExamType == 0 || mExamType == 3
				|| mExamType == 17 || mExamType == 18 || mExamType == 22
				|| mExamType == 25 || mExamType == 24 || mExamType == 27
				|| mExamType == 28 || mExamType == 26 || mExamType == 36
				|| mExamType == 14 || mExamType == 19 || mExamType == 32){
			isContinue = true;
		}
		mstrParserMark = bundle.getString("ParseMark");
		mExamSiteId = bundle.getString("ExamSiteId");
		mUserExamPaperId = bundle.getString("UserExamPaperId");
		mQuestionID = bundle.getInt("QuestionID");
		mIsReset = bundle.getInt("IsReset");
		mHighFrequencyType =bundle.getInt("HighFrequencyType");
		mQuizDetail = bundle.getBoolean("QuizDetail", false);
		mbWrongOnly = bundle.getBoolean("AnalysisAll");
		mBAnalysisModle = bundle.getBoolean("AnalysisModle");
		mIsExercise = bundle.getBoolean("IsExercise");
		// A paper map cached by an earlier screen can mark this load as an exercise even when the
		// extra says otherwise.
		if(!mIsExercise){
			HashMap<String, Object> hashMapCach = (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
			if(hashMapCach != null && hashMapCach.containsKey("IsExercise")){
				mIsExercise  =(Boolean) hashMapCach.get("IsExercise");
			}
		}
		mPaperTitle.setText(bundle.getString("DisplayTitle"));
		// The code from Utils.buildSecureCode is appended to most request URLs built below.
		String Md5 = Utils.buildSecureCode("GetArticleList");
		// Exercises always use the exam-type 2 URL template, whatever exam type was passed in.
		if(mIsExercise){
			mUrl = getDisplayPapersURL(2, Md5);
		}else{
			mUrl = getDisplayPapersURL(mExamType, Md5);
		}
		
		if(ConfigExam.bNightMode){
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_night));
			mRlAudio.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_night));
		}else{
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
			mRlAudio.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_light));
		}
		// The loading dialog stays up until DynamicDataHandler or the FAILED branch dismisses it.
		mMyDialog.show();
		Utils.executeTask(new FastIntelligentRunnable(mUrl));
		// The remove-error button is shown only for exam types 10, 20 and 32.
		if (mExamType == 10 || mExamType == 20 || mExamType == 32) {
			mTextRemoveErro.setVisibility(View.VISIBLE);
		}
		if (mQuizDetail) {
			mViewBottom.setVisibility(View.GONE);
			mPaperAnswerNumberLayout.setVisibility(View.GONE);
		} else {
			mViewBottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The argument is ignored; the action depends only on isPlaying. With no clip loaded, it shows
	 * the loading animation and asks the service to load and play the current page's clip. When
	 * playing, it pauses. When paused, it resumes. isPlaying changes to 1 for a new clip only when
	 * the service's PLAY_STATE broadcast arrives.
	 */
	protected void play(int mode) {
		Intent intent = new Intent();
		if (isPlaying == -1) {
			mBtnPlay.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.VISIBLE);
			mBackground.start();
			intent.putExtra("newmedia", true);
			String path = paperXiaoTiInfo.getAudioUrl();
			// The URL is first rewritten for the chosen quality. If that file is already stored
			// locally, the local path is sent instead of the URL.
			path = AudioFileUtils.getInstances().getUrlSwitch(path);
			if(AudioFileUtils.getInstances().aduioFileExists(path)){
				path = AudioFileUtils.getInstances().getAudioFilePath(path);
			}
			intent.putExtra("newmediapath", path);
			// The service gets both the clip length and its start offset, so it can play only the
			// question's part of the file.
			intent.putExtra("playduration", Utils.getMills(paperXiaoTiInfo.getAudioStart(), paperXiaoTiInfo.getAudioEnd()));
			intent.putExtra("fromanaly", true);
			intent.putExtra("playstartmills", startMills);
			intent.setAction("com.solvito.tiku.action.PLAY");
		} else if (isPlaying == 1) {
			isPlaying = 0;
			mBtnPlay.setImageResource(R.drawable.mediacontroller_play);
			intent.setAction("com.solvito.tiku.action.PAUSE");
		} else if (isPlaying == 0) {
			isPlaying = 1;
			mBtnPlay.setImageResource(R.drawable.mediacontroller_pause);
			intent.putExtra("newmedia", false);
			intent.setAction("com.solvito.tiku.action.PLAY");
		}
		// Broadcasts the request; when isPlaying holds none of -1, 0 or 1, the intent goes out
		// with no action set.
		sendBroadcast(intent);
	}
	
	/**
	 * Fills the URL template chosen by exam type with the current ids. Unlisted types return an
	 * empty string. Types 13 and 15 share a template, and so do 16, 29 and 35.
	 */
	private String getDisplayPapersURL(int examType, String md5) {

		String url = "";
		switch (examType) {
		case 0:
			url = String.format(getString(R.string.url_FastIntelligentPaper_papers), mSubjectID, mUserID) + md5;
			break;
		case 1:
			url = String.format(getString(R.string.url_IntelligentPaper_papers), mSubjectID, mUserID) + md5;
			break;
		case 2:
			url = String.format(getString(R.string.url_past_papers), mSubjectID, mUserID, mPaperID) + md5;
			break;
		case 3:
			url = String.format(getString(R.string.url_SpecialExercisePaper_papers), mSubjectID, mUserID,
					mExamSiteId) + md5;
			break;
		case 10:
			url = String.format(getString(R.string.url_IncorrectBySite), mSubjectID, mUserID, mExamSiteId) + md5;
			break;
		case 11:
			url = String.format(getString(R.string.url_ReMarkBySite), mSubjectID, mUserID, mExamSiteId) + md5;
			break;
		case 12:
			url = String.format(getString(R.string.url_FavorBySite), mSubjectID, mUserID, mExamSiteId) + md5;
			break;
		case 13:
			url = String.format(getString(R.string.url_SearchQuestion), mSubjectID, mUserID, mQuestionID) + md5;
			break;
		case 15:
			url = String.format(getString(R.string.url_SearchQuestion), mSubjectID, mUserID, mQuestionID) + md5;
			break;
		// Types 17 to 28 and 30 to 36 build their URLs without the security code appended.
		case 17:
			url = String.format(getString(R.string.url_synbook_capacity), mExamSiteId, mUserID, mSubjectID);
			break;
		case 18:
			url = String.format(getString(R.string.url_synbook_brush_question), mUserID, mExamSiteId, mIsReset, mSubjectID);
			break;
		case 19:
			url = String.format(getString(R.string.url_synbook_erro_redo_papers), mExamSiteId, mSubjectID, mUserID);
			break;	
		case 20:
			url = String.format(getString(R.string.url_SynBook_IncorrectBySite), mUserID,mSubjectID,mExamSiteId);
			break;
		case 21:
			url = String.format(getString(R.string.url_syncbook_favor), mUserID,mSubjectID,mExamSiteId);
			break;
		case 22:
			url = String.format(getString(R.string.url_FastIntelligentPaper_brush_question_papers), mUserID,mExamSiteId,mIsReset,mSubjectID);
			break;
		case 23:
			url = String.format(getString(R.string.url_synBook_ReMarkBySite), mUserID,mSubjectID,mExamSiteId);
			break;
		case 24:
			url = String.format(getString(R.string.url_hight_frequency_erro_papers), mUserID,mHighFrequencyType,mIsReset,mSubjectID);
			break;
		case 25:
			url = String.format(getString(R.string.url_hight_frequency_real_papers),mUserID,mHighFrequencyType,mIsReset,mSubjectID);
			break;
		case 26:
			url = String.format(getString(R.string.url_synbook_jiexi_brush_question),mUserID,mExamSiteId,mIsReset,mSubjectID);
			break;
		case 27:
			url = String.format(getString(R.string.url_hight_frequency_erro_anaysis_papers),mUserID,mHighFrequencyType,mIsReset,mSubjectID);
			break;
		case 28:
			url = String.format(getString(R.string.url_hight_frequency_real_anaysis_papers),mUserID,mHighFrequencyType,mIsReset,mSubjectID);
			break;
		case 16:
			url = String.format(getString(R.string.url_exam_sprint_papers), mPaperID, mUserID,mExamSiteId);
			break;
		case 29:
			url = String.format(getString(R.string.url_exam_sprint_papers), mPaperID, mUserID,mExamSiteId);
			break;
		case 35:
			url = String.format(getString(R.string.url_exam_sprint_papers), mPaperID, mUserID,mExamSiteId);
			break;
		case 36:
			url = String.format(getString(R.string.url_spac_jiexi_brush_question),mUserID,mExamSiteId,mIsReset,mSubjectID);
			break;
		case 30:
			url = String.format(getString(R.string.url_simulation_favor), mUserID,mSubjectID,mExamSiteId);
			break;
		case 31:
			url = String.format(getString(R.string.url_simulation_ReMarkBySite), mUserID,mSubjectID,mExamSiteId);
			break;
		case 32:
			url = String.format(getString(R.string.url_simulation_IncorrectBySite), mUserID,mSubjectID,mExamSiteId);
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * Routes clicks from the bars, the settings popup's font buttons and the reload button.
	 * Actions that index into the page list return early while it is empty.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_typeface:
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestFont");
			addTypeface();
			break;
		case R.id.tv_reduce_typeface:
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestFont");
			reduceTypeface();
			break;
		case R.id.ll_answer_number:
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestCardTop");
			if(mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0){
				return;
			}
			onClickAnswer();
			break;
		case R.id.reLoading:
			onReLoading();
			break;
		case R.id.text_display_setting:
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestScan");
			if(mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0){
				return;
			}
			showPopUp(v);
			break;
		case R.id.text_time:
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestTimer");
			break;
		case R.id.text_answers:
			if(mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0){
				return;
			}
			onClickAnswer();
			break;
		case R.id.checked_text_collect:
			// Some exam types, and questions whose paper type is 40, cannot be collected. A toast
			// explains this and nothing is sent.
			if (mExamType == 16) {
				MyToast.show(DisplayAnalysisActivity.this, "阅后即焚试题暂不支持收藏~", 1);
				break;
			}
			if (mExamType == 24 || mExamType == 27) {
				MyToast.show(DisplayAnalysisActivity.this, "高频错题试题暂不支持收藏~", 1);
				break;
			}
			if (mExamType == 25 || mExamType == 28) {
				MyToast.show(DisplayAnalysisActivity.this, "高频考点试题暂不支持收藏~", 1);
				break;
			}
			if (mPaperXiaoTiInfoList.get(mViewPager.getCurrentItem()).getExamPaperType() == 40) {
				MyToast.show(DisplayAnalysisActivity.this, "大数据班专用试题暂不支持收藏~", 1);
				break;
			}
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestCollect");
			int curentPostion = mViewPager.getCurrentItem();
			PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(curentPostion);
			// Description and answer-card pages have no question to collect, so the click does
			// nothing on them.
			if (paperXiaoTiInfo.isIsDeDescription() || paperXiaoTiInfo.isIsAnswerCart()) {
			} else {
				int RealQuestionId = paperXiaoTiInfo.getRealQuestionId();
				Integer IsFavor = mQuestionCollectMap.get(RealQuestionId);
				// A question missing from the map counts as not collected
				if (IsFavor == null||IsFavor == 0) {
					IsFavor = 1;
				} else {
					IsFavor = 0;
				}
				// The local map and the icon change before the request is sent. The server reply
				// only decides which toast mQuestionCollectHandler shows.
				mQuestionCollectMap.put(RealQuestionId, IsFavor);
				resetCollect(curentPostion);
				Utils.executeTask(new SingleQuestionCollectRunnable(mSubjectID, mUserID, paperXiaoTiInfo.getRealQuestionId(), IsFavor));
			}
			break;
		case R.id.checked_share:
			onShareClick();
			break;
		case R.id.text_remove_erro:
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestDelete");
			if(mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0){
				return;
			}
			removeErroQuestion();
			break;
		case R.id.text_back_top :
		case R.id.text_back :
			onBackTopPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the share dialog for the question on the current page.
	 */
	private void onShareClick() {
			ShareDialog shareDialog = new ShareDialog(DisplayAnalysisActivity.this, R.style.dialog);
			shareDialog.initDialog(mPaperXiaoTiInfoList.get(mViewPager.getCurrentItem())); 
			shareDialog.show();
	}
	/**
	 * Retries the same URL built in initData. The cached-map check in FastIntelligentRunnable runs
	 * again first.
	 */
	private void onReLoading() {
		mMyDialog.show();
		mViewNetworkErro.setVisibility(View.GONE);
		Utils.executeTask(new FastIntelligentRunnable(mUrl));
	}

	/**
	 * Raises the global font-size index, capped at 2. For example, at 2 it becomes 3, is set back
	 * to 2 and shows a toast. The value is saved, then the current page and the material list are
	 * redrawn.
	 */
	private void addTypeface() {
		ConfigExam.TypeMemberSize += 1;
		if (ConfigExam.TypeMemberSize >= 3) {
			ConfigExam.TypeMemberSize = 2;
			MyToast.show(getApplicationContext(), "已是最大字号", 0);
		}
		mMySharedPreferences.setIntValue("FaceSizeMode", ConfigExam.TypeMemberSize);
		ConfigExam.TypefaceSize = Utils.getTypeFaceSize(ConfigExam.TypeMemberSize);
		mDisplayAnalysisAdapter.refreshDisplayPapersView(mViewPager.getCurrentItem());
		if (mLscailiaoAdapter != null) {
			mLscailiaoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lowers the index with a floor of 0, then saves and redraws in the same way as addTypeface.
	 */
	private void reduceTypeface() {
		ConfigExam.TypeMemberSize -= 1;
		if (ConfigExam.TypeMemberSize < 0) {
			ConfigExam.TypeMemberSize = 0;
			MyToast.show(getApplicationContext(), "已是最小字号", 0);
		}
		mMySharedPreferences.setIntValue("FaceSizeMode", ConfigExam.TypeMemberSize);
		ConfigExam.TypefaceSize = Utils.getTypeFaceSize(ConfigExam.TypeMemberSize);
		mDisplayAnalysisAdapter.refreshDisplayPapersView(mViewPager.getCurrentItem());
		if (mLscailiaoAdapter != null) {
			mLscailiaoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Flips the global night-mode flag and recolours the pager, the audio bar, the top bar and the
	 * root. The dialogs are rebuilt so TipDialog gets the matching layout. The choice is saved,
	 * the current page is redrawn, and the title and bottom bars are restyled.
	 */
	private void refreshDayNightMode() {
		if (ConfigExam.bNightMode) {
			ConfigExam.bNightMode = false;
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
			mRlAudio.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_light));
			mLinearTop.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_light));
			mContainerRoot.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_light));
		} else {
			ConfigExam.bNightMode = true;
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_night));
			mRlAudio.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_night));
			mLinearTop.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_night));
			mContainerRoot.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_night));
		}
		// The menu fragment exists from onCreate onward, so it is recoloured along with the
		// screen.
		if(rightFragment != null){
			rightFragment.setBg();
		}
		initPopupView();
		mMySharedPreferences.setbooleanValue("NightMode", ConfigExam.bNightMode);
		mDisplayAnalysisAdapter.refreshDisplayPapersView(mViewPager.getCurrentItem());
		if (ConfigExam.bNightMode) {
			if (!getIntent().getExtras().containsKey("tag")) {
				Drawable backTop_night = getResources().getDrawable(R.drawable.back_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(backTop_night, null,null, null);
			} else{
				Drawable backTop_night = getResources().getDrawable(R.drawable.selector_bar_home_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(backTop_night, null,null, null);
			}
			Drawable img_share_night = getResources().getDrawable(R.drawable.selector_button_share_night);
			mShare.setCompoundDrawablesWithIntrinsicBounds(null,null,img_share_night,null);
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBar.setBackgroundResource(R.color.yj_linebg_night);
			mViewLine01.setBackgroundResource(R.color.yj_linebg_night);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_night);
			mPaperTitle.setTextColor(Color.parseColor("#FFFFFF"));
			mPaperAnswerNumber1.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			mPaperTitle.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#eaeaea"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#8793a6"));
			mCheckedTextCollect.setTextColor(Color.parseColor("#b5b5b5"));
			mTextAnswers.setTextColor(Color.parseColor("#b5b5b5"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#b5b5b5"));
			mTextRemoveErro.setTextColor(Color.parseColor("#b5b5b5"));
		} else {
			Drawable img_share_night = getResources().getDrawable(R.drawable.selector_button_share);
			mShare.setCompoundDrawablesWithIntrinsicBounds(null,null,img_share_night,null);
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBar.setBackgroundResource(R.color.yj_linebg_light);
			mViewLine01.setBackgroundResource(R.color.yj_linebg_light);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_light);
			mPaperAnswerNumber.setTextColor(Color.parseColor("#007dff"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#000000"));
			mPaperTitle.setTextColor(Color.parseColor("#000000"));
			if (!getIntent().getExtras().containsKey("tag")) {
				Drawable backTop_night = getResources().getDrawable(R.drawable.back);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(backTop_night, null,	null, null);
			} else{
				Drawable backTop_night = getResources().getDrawable(R.drawable.selector_bar_home);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(backTop_night, null,null, null);
			}
			img_share_night = getResources().getDrawable(R.drawable.selector_button_share);
			mShare.setCompoundDrawablesWithIntrinsicBounds(null,null,img_share_night,null);
			mCheckedTextCollect.setTextColor(Color.parseColor("#525252"));
			mTextAnswers.setTextColor(Color.parseColor("#525252"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#525252"));
			mTextRemoveErro.setTextColor(Color.parseColor("#525252"));
		}
	}

	/**
	 * Removes the current question from the list and asks the server to drop it from the error
	 * list, without waiting for the reply. When the removed page was last, the previous page is
	 * selected. For example, with 5 pages and page 4 current, page 3 is selected. The screen
	 * finishes when no page is left.
	 */
	private void removeErroQuestion() {
		int currentItem = mViewPager.getCurrentItem();
		int removeResult = currentItem;
		if (currentItem == mPaperXiaoTiInfoList.size() - 1) {
			removeResult = currentItem - 1;
		}
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.remove(currentItem);
		Utils.executeTask(new RemoveErroQuestion(paperXiaoTiInfo.getRealQuestionId()));
		MyToast.show(DisplayAnalysisActivity.this, getString(R.string.remove_question_success), 0);
		if (mPaperXiaoTiInfoList.size() == 0) {
			finish();
		} else {
			// The adapter is set on the pager again so the pager drops its cached pages and lays
			// out the shorter list.
			mDisplayAnalysisAdapter.setPaperXiaoTiInfoList(mPaperXiaoTiInfoList);
			mViewPager.setAdapter(mDisplayAnalysisAdapter);
			mViewPager.setCurrentItem(removeResult);
			refreshUI(removeResult);
		}
	}

	/**
	 * Besides the wrong-only filtering, this sets the paper's question count used by the counter
	 * in refreshUI.
	 */
	protected void difAnalysisXiaoTiInfoList() {

		// In wrong-only mode, keep questions with no recorded answer, with state 0, or of
		// question type 50. The list is filtered in place, so the adapter built next sees the
		// reduced list.
		ArrayList<PaperXiaoTiInfo> paperXiaoTiInfoListCache = null;
		if (mbWrongOnly) {
			paperXiaoTiInfoListCache = new ArrayList<PaperXiaoTiInfo>();
			for (int i = 0; i < mPaperXiaoTiInfoList.size(); i++) {
				PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(i);
				PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo = (PapersAnalysisUserAnswerInfo) mPapersHashMap.get("analysis__UserAnswer" + paperXiaoTiInfo.getRealQuestionId());
				if (papersAnalysisUserAnswerInfo == null) {
					paperXiaoTiInfoListCache.add(paperXiaoTiInfo);
				} else if (papersAnalysisUserAnswerInfo.getIsState() == 0 || paperXiaoTiInfo.getQuestionTypeId() == 50) {
					paperXiaoTiInfoListCache.add(paperXiaoTiInfo);
				}
			}
		}
		if (paperXiaoTiInfoListCache != null) {
			Log.v("mPaperXiaoTiInfoList", "paperXiaoTiInfoListCache = " + paperXiaoTiInfoListCache.size());
			mPaperXiaoTiInfoList.clear();
			mPaperXiaoTiInfoList.addAll(paperXiaoTiInfoListCache);
		}
		// Whole-paper types have one description page per section, so subtracting the section
		// count gives the question count. For example, 3 sections and 23 pages give 20. Other
		// types use pages minus sections plus one; for example, 15 pages and 1 entry give 15.
		if (mExamType == 2
				|| mExamType == 1 || mExamType == 16 || mExamType == 29
				|| mExamType == 35 ) {
			mPaperInfo.setQuestionsCount(mPaperXiaoTiInfoList.size() - mPaperDaTiInfoList.size());
		} else {
			mPaperInfo.setQuestionsCount(mPaperXiaoTiInfoList.size() - mPaperDaTiInfoList.size() + 1);
		}
	}

	/**
	 * Opens the answer card with the exam type and paper name. The card's choice comes back
	 * through onAnserCartPosition.
	 */
	private void onClickAnswer() {
		Bundle extras = new Bundle();
		extras.putInt("ExamType", mExamType);
		extras.putString("SourcePName", mPaperInfo.getPaperName());
		extras.putBoolean("ClassType", true);
		IntentUtil.startAnserCartActivity(this, extras);
	}

	/**
	 * Selects the start page after loading: the page of mQuestionID, or page 0.
	 */
	protected void refreshLoadSuesessUI() {
		int position = getViewPostionByID();
		onPagePosition(position);
	}

	/**
	 * Returns the first page whose question id or real question id equals mQuestionID. It returns
	 * 0 when mQuestionID is 0 or no page matches.
	 */
	private int getViewPostionByID() {
		int viewPostion = 0;
		if (mQuestionID != 0) {
			for (int i = 0; i < mPaperXiaoTiInfoList.size(); i++) {
				PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(i);
				if (paperXiaoTiInfo.getQuestionId() == mQuestionID
						|| paperXiaoTiInfo.getRealQuestionId() == mQuestionID) {
					viewPostion = i;
					break;
				}
			}
		}
		return viewPostion;
	}

	/**
	 * Updates everything outside the pager for the given page: the collect and settings icons, the
	 * top bar, and the title or question type, depending on the exam type. It also sets the "n
	 * /total" counter, which is hidden on description and answer-card pages.
	 */
	private void refreshUI(int pagePosition) {
		resetCollect(pagePosition);
		resetDisplaySetting(pagePosition);
		int totalQuestionNumber = mPaperInfo.getQuestionsCount();
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(pagePosition);
		if (!mQuizDetail) {
			mPaperAnswerNumberLayout.setVisibility(View.VISIBLE);
		}
		// Answer-card pages hide the top bar. The separator line stays hidden on every page.
		if (mPaperXiaoTiInfoList.get(pagePosition).isIsAnswerCart()) {
			mLinearTop.setVisibility(View.GONE);
			mViewLine01.setVisibility(View.GONE);
		} else {
			mLinearTop.setVisibility(View.VISIBLE);
			mViewLine01.setVisibility(View.GONE);
		}
		// Read from the paper map, where mHandler stored it on SUESESS, not from the field.
		int ExamType = (Integer) mPapersHashMap.get("ExamType");
		if(ExamType == 16 || ExamType == 2 || ExamType == 1 || ExamType == 29){
			mTextTop.setText(mPaperXiaoTiInfoList.get(pagePosition).getShortTitle());
		}else{
			mTextTop.setText(Utils.getStrQuestionTyple(mPaperXiaoTiInfoList.get(pagePosition).getQuestionTypeId()));
		}
		if (!paperXiaoTiInfo.isIsDeDescription() && !paperXiaoTiInfo.isIsAnswerCart()) {
			mShare.setVisibility(View.GONE);
			int currentPostion = paperXiaoTiInfo.getOrderNumber();
			// For types 10 and 32, the counter uses the pager position and the list size instead
			// of the question's order number and paper count. For example, the 3rd page of 12
			// shows "3" and "  /12".
			if(mExamType == 10||mExamType == 32){
				currentPostion = mViewPager.getCurrentItem() + 1;
				totalQuestionNumber = mPaperXiaoTiInfoList.size();
			}
			String.format(getString(R.string.tv_quantity), currentPostion, totalQuestionNumber);
			mPaperAnswerNumber.setText(currentPostion+"");
			mPaperAnswerNumber1.setText("  /"+totalQuestionNumber);
		} else {
			mShare.setVisibility(View.GONE);
			mPaperAnswerNumberLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the collect icon from mQuestionCollectMap. Out-of-range positions are ignored, which
	 * matters because AllQuestionCollectRunnalbe can pass a position one past the end.
	 */
	private void resetCollect(int lastQuestionNumber) {
		if (lastQuestionNumber < mPaperXiaoTiInfoList.size()) {
			PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(lastQuestionNumber);
			if (paperXiaoTiInfo.isIsDeDescription() || paperXiaoTiInfo.isIsAnswerCart()) {
				if (!ConfigExam.bNightMode) {
					mCollectBg = R.drawable.bar_collect_disable;
				} else {
					mCollectBg = R.drawable.bar_collect_disable;
				}
				resetModeUI();
			} else {
				// A question that is missing from the map, or stored as 0, gets the disabled icon.
				Integer IsFavor = mQuestionCollectMap.get(paperXiaoTiInfo.getRealQuestionId());
				if (IsFavor != null && IsFavor == 1) {
					if (!ConfigExam.bNightMode) {
						mCollectBg = R.drawable.bar_collected;
					} else {
						mCollectBg = R.drawable.bar_collected_night;
					}
				} else {
					if (!ConfigExam.bNightMode) {
						mCollectBg = R.drawable.bar_collect_disable;
					} else {
						mCollectBg = R.drawable.bar_collect_disable;
					}
				}
				resetModeUI();
			}
		}
	}

	/**
	 * Uses the same settings drawable in both modes and reapplies both icons.
	 */
	private void resetDisplaySetting(int pagePosition) {
		if (!ConfigExam.bNightMode) {
			mDisplaySettingBg = R.drawable.selector_bar_item_display_setting;
		} else {
			mDisplaySettingBg = R.drawable.selector_bar_item_display_setting;
		}
		resetModeUI();
	}

	/**
	 * Applies the two icon ids chosen by resetCollect and resetDisplaySetting, and recolours the
	 * top bar for the current mode.
	 */
	private void resetModeUI() {
		Drawable drawableCollect = getResources().getDrawable(mCollectBg);
		Drawable drawableDisplaySetting = getResources().getDrawable(mDisplaySettingBg);
		mCheckedTextCollect.setCompoundDrawablesWithIntrinsicBounds(null, drawableCollect, null, null);
		mTextDisplaySetting.setCompoundDrawablesWithIntrinsicBounds(null, drawableDisplaySetting, null, null);
		if (ConfigExam.bNightMode) {
			mLinearTop.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_night));
		} else {
			mLinearTop.setBackgroundColor(getResources().getColor(R.color.yj_titlebg_light));
		}
	}

	/**
	 * Called by the adapter and after loading. A position of -1 means the next page. Positions
	 * past the end are ignored. It selects the page, refreshes the bars, may show a hint and loads
	 * that page's audio into the bar.
	 */
	@Override
	public void onPagePosition(int pagePosition) {
		if (pagePosition == -1) {
			pagePosition = mViewPager.getCurrentItem() + 1;
		}
		if (pagePosition < mPaperXiaoTiInfoList.size()) {
			// Skips one page ahead for these types when isFlag is false and a next page exists.
			// For example, position 0 in a 10-page list becomes 1.
			if(mExamType == 1 ||mExamType == 2
					||mExamType == 29 ||mExamType == 35){
				if(!isFlag && pagePosition + 1 < mPaperXiaoTiInfoList.size())
					pagePosition +=1;
			}
			mViewPager.setCurrentItem(pagePosition);
			refreshUI(pagePosition);
			showFirstTip(pagePosition);
			paperXiaoTiInfo = mPaperXiaoTiInfoList.get(pagePosition);
			setDataSource(paperXiaoTiInfo.getAudioUrl());
		}
	}

	/**
	 * Jumps to the question chosen on the answer card and refreshes the bars. Unlike
	 * onPagePosition, it does not touch the audio bar or the hints.
	 */
	public void onAnserCartPosition(int questionID) {
		mQuestionID = questionID;
		int pagePosition = getViewPostionByID();
		if (pagePosition == -1) {
			pagePosition = mViewPager.getCurrentItem() + 1;
		}
		if (pagePosition < mPaperXiaoTiInfoList.size()) {
			mViewPager.setCurrentItem(pagePosition);
			refreshUI(pagePosition);
		}
	}

	/**
	 * Lets other screens redraw the note area of one page.
	 */
	public void refreshPapersNoteView(int position) {
		mDisplayAnalysisAdapter.refreshPaperNoteView(position);
	}

	/**
	 * Clears the cache where clearPapersCache applies and returns RESULT_OK with the launching
	 * intent.
	 */
	public void close() {
		clearPapersCache();
		setResult(RESULT_OK,getIntent());
		finish();
	}

	/**
	 * Formats "mm:ss/mm:ss" from milliseconds, clamping the current time to the duration first.
	 * For example, 65000 and 130000 give "01:05/02:10". Minutes are not wrapped into hours, so
	 * 6000000 ms shows as "100:00".
	 */
	public String getTimeString(int currentTime, int duration) {
		if (currentTime > duration)
			currentTime = duration;
		currentTime = currentTime / 1000;
		duration = duration / 1000;

		StringBuilder sb = new StringBuilder();
		int currentMinute = currentTime / 60;
		if (currentMinute < 10) {
			sb.append("0" + currentMinute + ":");
		} else {
			sb.append(currentMinute + ":");
		}
		int currentSecond = currentTime % 60;
		if (currentSecond < 10) {
			sb.append("0" + currentSecond + "/");
		} else {
			sb.append(currentSecond + "/");
		}
		int totalMinute = duration / 60;
		if (totalMinute < 10) {
			sb.append("0" + totalMinute + ":");
		} else {
			sb.append(totalMinute + ":");
		}
		int totalSecond = duration % 60;
		if (totalSecond < 10) {
			sb.append("0" + totalSecond);
		} else {
			sb.append(totalSecond);
		}
		return sb.toString();
	}

	/**
	 * Resets the audio bar for the current page. It hides the bar when there is no URL, counting
	 * the text "null" as none. Otherwise it computes the clip length and offset from
	 * paperXiaoTiInfo. Both branches stop any playing clip, which leaves isPlaying at -1.
	 */
	public void setDataSource(String path) {
		orginPath = path;
		if (path == null || path.equals("") || path.equals("null")) {
			mRlAudio.setVisibility(View.GONE);
			stop();
		} else {
			path = AudioFileUtils.getInstances().getUrlSwitch(path);
			mRlAudio.setVisibility(View.VISIBLE);
			totalDuration = Utils.getMills(paperXiaoTiInfo.getAudioStart(), paperXiaoTiInfo.getAudioEnd());
			String[] split2 = paperXiaoTiInfo.getAudioStart().split(":");
			// The start time is read as "mm:ss". For example, "02:30" gives (2*60+30)*1000 =
			// 150000 ms.
			startMills = (Integer.parseInt(split2[0]) * 60 + Integer.parseInt(split2[1])) * 1000;
			stop();
		}
	}
	
	public void setTimer(String audioStart, String audioEnd) {
	}

	/**
	 * Converts bar progress to an absolute file position. For example, with 60000 ms of clip, a
	 * maximum of 100, progress 25 and a start of 150000, the seek goes to 165000. Only user drags
	 * are sent, and a paused clip is resumed first, because play() toggles from 0.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int seekMills = totalDuration * progress / seekBar.getMax() + startMills;
		if (fromUser) {
			if (isPlaying == 0) {
				play(2);
			}
			Intent intent = new Intent("com.solvito.tiku.action.SEEKTO");
			intent.putExtra("currentProgress", seekMills);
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
	 * Tells the service to stop, hides the loading animation and resets the bar and state to "no
	 * clip loaded".
	 */
	private void stop() {
		Intent intent = new Intent("com.solvito.tiku.action.STOP");
		sendBroadcast(intent);
		mIvLoading.setVisibility(View.GONE);
		mBtnPlay.setVisibility(View.VISIBLE);
		initMediaState();
	}

	/**
	 * Resets the play icon, both progress values and the time label, and stops the loading
	 * animation. isPlaying becomes -1, so the next play() loads the clip again.
	 */
	public void initMediaState() {
		mBtnPlay.setImageResource(R.drawable.mediacontroller_play);
		mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(0);
		mTvTotal.setText(getTimeString(0, totalDuration));
		if (mBackground.isRunning()) {
			mBackground.stop();
		}
		isPlaying = -1;
	}

	/**
	 * Receives the service's broadcasts while the screen is started. onStart registers it and
	 * onStop unregisters it, both only when audio is enabled.
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
			// Buffering is reported as a percentage. For example, 40 with a maximum of 100 sets
			// the secondary progress to 40.
			if ("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED".equals(action)) {
				int currentPosition = intent.getIntExtra("secondaryProgress", 0);
				mSeekBar.setSecondaryProgress(mSeekBar.getMax() * currentPosition / 100);
			} else if ("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS".equals(action)) {
				// Positions arrive as absolute file times and are made relative to the clip. For
				// example, a start of 150000, a length of 60000 and a position of 180000 give
				// 30000 ms, which sets progress 50 with a maximum of 100.
				int currentPosition = intent.getIntExtra("currentProgress", 0);
				currentPosition = currentPosition - startMills;
				int currentPositionlenght = 0;
				if(totalDuration != 0){
					currentPositionlenght = mSeekBar.getMax() * (currentPosition) / totalDuration;
					// Once the position passes the clip end, for example 211000 giving 61000
					// against 60000, the clip is stopped, because the service is playing past the
					// question's part of the file.
					if(currentPosition > totalDuration){
						currentPosition = mSeekBar.getMax() -startMills;
						mBtnPlay.setImageResource(R.drawable.mediacontroller_play);
						mTvTotal.setText(getTimeString(0, totalDuration));
						mSeekBar.setProgress(0);
						isStop = true;
						mTvTotal.setText(getTimeString(0, totalDuration));
						stop();
					}else{
						mSeekBar.setProgress(currentPositionlenght);
						mTvTotal.setText(getTimeString(currentPosition, totalDuration));
					}
				}else{
					mSeekBar.setProgress(currentPositionlenght);
					mTvTotal.setText(getTimeString(currentPosition, totalDuration));
				}
			} else if ("com.solvito.tiku.action.PLAY_STATE".equals(action)) {
				// State 1 is playing, 2 paused and 4 stopped. The default of 3 matches none of
				// them and is ignored.
				int state = intent.getIntExtra("playState", 3);
				if (state == 1) {
					isPlaying = 1;
					mBtnPlay.setImageResource(R.drawable.mediacontroller_pause);
					mBtnPlay.setVisibility(View.VISIBLE);
					mIvLoading.setVisibility(View.GONE);
					isStop = false;
					mTvTotal.setText(getTimeString(0, totalDuration));
					// The clip started while the screen was paused. isPlaying was just set to 1,
					// so play() sends a pause.
					if (!canPlay) {
						play(3);
					}
				} else if (state == 2) {
					isPlaying = 0;
					mBtnPlay.setImageResource(R.drawable.mediacontroller_play);
					mBtnPlay.setVisibility(View.VISIBLE);
					isStop = false;
				} else if (state == 4) {
					isPlaying = -1;
					mBtnPlay.setImageResource(R.drawable.mediacontroller_play);
					mTvTotal.setText(getTimeString(0, totalDuration));
					mSeekBar.setProgress(0);
					isStop = true;
				}
			}
		}
	}

	/**
	 * Builds a new quality popup on each click, using the layout for the current mode. Closing it
	 * restores the down-arrow icon. Each of the three buttons closes it and passes its quality, 0,
	 * 1 or 2, to switchButton.
	 */
	private void showPopupWindow(View view) {
		View contentView;
		if (ConfigExam.bNightMode) {
			contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_night, null);
		} else {
			contentView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
		}
		// The last argument makes the popup focusable, so it takes touches and can be closed with
		// back.
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable right = getResources().getDrawable(R.drawable.audio_down);
				mSwitchValue.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			}
		});

		Button button = (Button) contentView.findViewById(R.id.btn_chaoqing);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				switchButton(0);
			}
		});

		Button button1 = (Button) contentView.findViewById(R.id.btn_gaoqing);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				switchButton(1);
			}
		});

		Button button2 = (Button) contentView.findViewById(R.id.btn_liuchang);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				switchButton(2);
			}
		});

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.yj_white_two));
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Updates the label and saves the quality per user when it changed. If a clip is loaded, it
	 * restarts the clip: setDataSource resets the bar for the same page, and play() then loads the
	 * file at the new quality.
	 */
	@SuppressWarnings("deprecation")
	protected void switchButton(int quality) {

		switch (quality) {
		case 0:
			mSwitchValue.setText("超清");
			break;
		case 1:
			mSwitchValue.setText("高清");
			break;
		case 2:
			mSwitchValue.setText("流畅");
			break;
		default:
			break;
		}
		MySharedPreferences preferences = MySharedPreferences.getMySharedPreferences(this);
		int intValue = preferences.getIntValue("AudioDownload"+ ExamApplication.getAccountInfo().userId, 2);
		if (intValue != quality) {
			MySharedPreferences.getMySharedPreferences(this).setIntValue("AudioDownload"+ ExamApplication.getAccountInfo().userId, quality);
			if(isPlaying != -1){
				stop();
				isPlaying = -1;
				setDataSource(orginPath);
				play(1);
			}
		}
		Drawable right = getResources().getDrawable(R.drawable.audio_down);
		mSwitchValue.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
	}
	
	/**
	 * One-time tip dialog shown from the quality switch. It fills the screen and cannot be
	 * cancelled by touching outside. Its constructor picks the day or night layout, which is why
	 * initPopupView rebuilds it after a mode change.
	 */
	class TipDialog extends Dialog implements android.view.View.OnClickListener{
		TextView tvNegative,tvPositive;
		Activity content;
		public TipDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_tip_dialog_night);
			} else {
				setContentView(R.layout.view_tip_dialog);
			}
			this.setCanceledOnTouchOutside(false);
			content = context;
			findViewById();
		}

		private void findViewById(){
			tvNegative = (TextView)findViewById(R.id.btn_negative);
			tvPositive = (TextView)findViewById(R.id.btn_positive);
			
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}
		
		public void onClick(View v){
			switch (v.getId()) {
			// Closes the dialog unless the screen is finishing, then toggles playback back unless
			// a resume is already pending in formPause.
			case R.id.btn_negative:
				if (DisplayAnalysisActivity.this == null || DisplayAnalysisActivity.this.isFinishing() == true) {
				}else{
					mTipDialog.dismiss();
				} 
				if(!formPause){
					play(1);
				}
				break;	
				
			// Opens the profile screen and sets formPause, so onResume calls play() when the user
			// comes back.
			case R.id.btn_positive:
				if (DisplayAnalysisActivity.this == null || DisplayAnalysisActivity.this.isFinishing() == true) {
				}else{
					mTipDialog.dismiss();
				} 
				ExamApplication.homeState = false;
				Intent intent = new Intent(DisplayAnalysisActivity.this, ProfileActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				formPause = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets up the material list with a pinned header. Its adapter reads the material for mPaperID
	 * once, when it is built.
	 */
	private void initSlcailiaoMember() {
		mLscailiaoList = (SLcailiaoListView) findViewById(R.id.lsComposer);
		mLscailiaoList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_sl_cailiao_header, mLscailiaoList, false));
		mLscailiaoList.setAdapter(mLscailiaoAdapter = new SLcailiaoAdapter());
	}

	/**
	 * Second-stage load of dynamic analysis data. If the paper map is already flagged as parsed,
	 * it only posts success. Otherwise it downloads and parses into the shared paper map and the
	 * collect map, stores a non-empty collect map in the paper map, and sets the flag. Any
	 * exception posts DynamicDataFailed.
	 */
	class DynamicDataRunnable implements Runnable{
		
		String SubjectId;
		int UserId;
		String PaperId;
		String UserExamPaperId;
		
		public DynamicDataRunnable(String subjectId, int userId, String paperId, String userExamPaperId){
			SubjectId  = subjectId;
			UserId = userId;
			PaperId = paperId;
			UserExamPaperId = userExamPaperId;
		}
		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = getQuestionCollectURL(Md5);
			try {
				// The flag is set by the site-parser path, by the paper-parser path except for
				// exercises in the loaded state, and by an earlier run of this runnable.
				Integer isDynamicDataParsered = (Integer) mPapersHashMap.get("DysamicDataParser");
				if(isDynamicDataParsered != null && isDynamicDataParsered == 1){
					DynamicDataHandler.sendEmptyMessage(DynamicDataSuccess);
				}else{
					HttpDownload downloader = new HttpDownload(url);
					DynamicDataParser dynamicDataParser = new DynamicDataParser();
					dynamicDataParser.parser(downloader.getContent(), mPapersHashMap, mQuestionCollectMap);
					if(mQuestionCollectMap != null && mQuestionCollectMap.size() > 0){
						mPapersHashMap.put("QuestionCollectMap", mQuestionCollectMap);
					}
					DynamicDataHandler.sendEmptyMessage(DynamicDataSuccess);
					mPapersHashMap.put("DysamicDataParser", 1);
				}
			} catch (Exception e) {
				DynamicDataHandler.sendEmptyMessage(DynamicDataFailed);
				e.printStackTrace();
			}
		}
		
		
		private String getQuestionCollectURL(String md5) {

			return String.format(getString(R.string.url_all_question_dynamic_data), PaperId, UserId,UserExamPaperId);
		}
	}
	
	/**
	 * First-stage load on a worker thread. It fills mPapersHashMap from the shared cache, a
	 * site-list parse, or a paper parse with optional database caching. It then posts SUESESS with
	 * the flattened page list, or FAILED.
	 */
	class FastIntelligentRunnable implements Runnable{
		String URL;
		
		public FastIntelligentRunnable(String url){
			URL = url;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			Utils.buildSecureCode("GetArticleList");
			try {
				Message msg = new Message();
				HashMap<String, Object> hashMapCach = (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
				// Reuse the paper map cached by a previous screen when there is one
				if(hashMapCach != null && hashMapCach.size() > 0){
					mPapersHashMap = hashMapCach;
					if((HashMap<Integer, Integer>)mPapersHashMap.get("QuestionCollectMap") != null){
						mQuestionCollectMap = (HashMap<Integer, Integer>)mPapersHashMap.get("QuestionCollectMap") ;
					}
				}else{
					HttpDownload downloader = new HttpDownload(URL);
					// Site based question lists use the site parser, whole papers the paper parser
					if(mExamType == 12 || mExamType == 10 ||
							mExamType == 11 || mExamType == 13 ||
							mExamType == 15||mExamType==20
							||mExamType == 21||mExamType == 23
							||mExamType==30||mExamType == 31
							||mExamType==32){
						PaperSiteInfoParser paperSiteInfoParser = new PaperSiteInfoParser();
						mPapersHashMap = paperSiteInfoParser.parser(downloader.getContent(), mstrParserMark);
						if(mPapersHashMap != null){
							mQuestionCollectMap = (HashMap<Integer, Integer>) mPapersHashMap.get("QuestionCollectMap") ;
							mPapersHashMap.put("DysamicDataParser", 1);
						}
					}else{
						PaperInfoParser paperInfoParser = new PaperInfoParser();
						String jsonContent = null;
						// Type 2 papers in the not-loaded state first look for a stored copy,
						// keyed by paper id and area id.
						if(!VersionConfig.getPapersLoadedState() && mExamType == 2){
							try {
								jsonContent = ExamORM.getInstance(DisplayAnalysisActivity.this).queryPapersJson(Integer.parseInt(mPaperID),mAreaId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						boolean bJson = false;
						if(jsonContent == null){
							jsonContent = downloader.getContent();
							bJson = true;
						}else{
							// A stored copy is kept only when its PaperResult "S" value is 1.
							// Otherwise the paper is downloaded. If the stored JSON cannot be
							// parsed, the stored copy is kept.
							try {
								JSONObject jsonObject = new JSONObject(jsonContent);
								int optInt = jsonObject.getJSONObject("PaperResult").optInt("S");
								if(optInt != 1){
									jsonContent = downloader.getContent();
									bJson = true;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						// For type 2, the stored copy is replaced with the paper's JSON. When the
						// stored copy had been accepted, a fresh download is made here, and that
						// download is also what the parser below reads.
						if(mExamType == 2){
							try {
								if(!bJson){
									jsonContent = downloader.getContent();
								}
								ExamORM.getInstance(DisplayAnalysisActivity.this).insertExamDownload(mAreaId,Integer.parseInt(mPaperID), jsonContent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						mPapersHashMap = paperInfoParser.parser(jsonContent, mstrParserMark);
						// Exercises in the loaded state leave the flag unset, so
						// DynamicDataRunnable still downloads their dynamic data.
						if(!mIsExercise||!VersionConfig.getPapersLoadedState()){
							mPapersHashMap.put("DysamicDataParser", 1);
						}
					}
				}
				// The paper id from the parsed paper replaces the id from the intent. The section
				// list is looked up under the PaperInfo's toString() key.
				mPaperInfo = (PaperInfo) mPapersHashMap.get("paperInfo");
				mPaperID = mPaperInfo.getPaperId() +"";
				if (mPaperInfo == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				}else{
					mPaperDaTiInfoList = (List<PaperDaTiInfo>) mPapersHashMap.get(mPaperInfo.toString());
					if(mPaperDaTiInfoList == null){
						msg.what = FAILED;
						mHandler.sendMessage(msg);
					}else{
						List<PaperXiaoTiInfo> paperXiaoTiInfoList = getXiaoTiInfoList(mPaperDaTiInfoList, mPapersHashMap);
						msg.what = SUESESS;
						msg.obj = paperXiaoTiInfoList;
						mHandler.sendMessage(msg);
					}	
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

		/**
		 * Concatenates each section's question list, stored under the section's toString() key,
		 * into one page list. Whole-paper types get a description page in front of each section.
		 * For example, sections of 3 and 2 questions give 7 pages. A section without a list adds
		 * only its description page, or nothing.
		 */
		private List<PaperXiaoTiInfo> getXiaoTiInfoList(List<PaperDaTiInfo> paperDaTiInfoList,
				HashMap<String, Object> hashMap) {
			
			
			List<PaperXiaoTiInfo> paperXiaoTiInfoListCache = new ArrayList<PaperXiaoTiInfo>();
			List<PaperXiaoTiInfo> paperXiaoTiInfoList;
			int iEnd = paperDaTiInfoList.size();
			for (int i = 0; i < iEnd; i++) {
				PaperDaTiInfo paperDaTiInfo = paperDaTiInfoList.get(i);
				paperXiaoTiInfoList = (List<PaperXiaoTiInfo>) hashMap.get(paperDaTiInfo.toString());
				// Whole papers get a description page in front of each section
				if(mExamType == 2
						|| mExamType == 1
					|| mExamType == 16
					|| mExamType == 29
					|| mExamType == 35){
					PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
					paperXiaoTiInfo.setIsDeDescription(true);
					paperXiaoTiInfo.setQuestionTitle(paperDaTiInfo.getQuestionTitle());
					paperXiaoTiInfo.setQuestionDescription(paperDaTiInfo.getQuestionDescription());
					paperXiaoTiInfo.setShortTitle(paperDaTiInfo.getShortTitle());
					paperXiaoTiInfoListCache.add(paperXiaoTiInfo);
				}
				if(paperXiaoTiInfoList != null){
					paperXiaoTiInfoListCache.addAll(paperXiaoTiInfoList);
				}
			}
			return paperXiaoTiInfoListCache;
		}

	}
	
	/**
	 * Asks the server to drop one question from the error list. The response is read but ignored,
	 * and exceptions are swallowed, so the local removal stands either way.
	 */
	class RemoveErroQuestion implements Runnable {
		int RealQuestionId;

		public RemoveErroQuestion(int realQuestionId) {
			RealQuestionId = realQuestionId;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String Url = getRemoveErroURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(Url);
				downloader.getContent();
			} catch (Exception e) {

			}
		}

		private String getRemoveErroURL(String md5) {
			return String.format(getString(R.string.url_remove_erro), mSubjectID, mUserID,RealQuestionId) + md5;
		}
	}

	/**
	 * Sends the new collect state for one question. On success the state is passed back in arg1,
	 * so the handler can tell collecting from uncollecting.
	 */
	class SingleQuestionCollectRunnable implements Runnable {
		String SubjectId;
		int UserId, RealQuestionId, IsFavor;

		public SingleQuestionCollectRunnable(String subjectId, int userId, int realQuestionId, int isFavor) {
			SubjectId = subjectId;
			UserId = userId;
			RealQuestionId = realQuestionId;
			IsFavor = isFavor;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = getSingleQuestionCollect(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				SingleQuestionCollectParser singleQuestionCollectParser = new SingleQuestionCollectParser();
				boolean bFavored = singleQuestionCollectParser.parser(downloader.getContent());
				Message msg = new Message();
				if (bFavored) {
					msg.what = CollectSucess;
					msg.arg1 = IsFavor;
					mQuestionCollectHandler.sendMessage(msg);
				} else {
					mQuestionCollectHandler.sendEmptyMessage(CollectFailed);
				}
			} catch (Exception e) {
				mQuestionCollectHandler.sendEmptyMessage(CollectFailed);
				e.printStackTrace();
			}
		}

		private String getSingleQuestionCollect(String md5) {

			return String.format(getString(R.string.url_single_question_collect), SubjectId, UserId, RealQuestionId, IsFavor) + md5;
		}
	}

	/**
	 * Replaces mQuestionCollectMap with the server's map for the paper, then reapplies the collect
	 * icon on the main thread. If the download or the parse throws, the old map stays.
	 */
	class AllQuestionCollectRunnalbe implements Runnable {
		String SubjectId;
		String UserId;
		String PaperId;
		String UserExamPaperId;

		public AllQuestionCollectRunnalbe(String subjectId, String userId, String paperId,String userExamPaperId) {
			SubjectId = subjectId;
			UserId = userId;
			PaperId = paperId;
			UserExamPaperId = userExamPaperId;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = getQuestionCollectURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				QuestionCollectMapParser questionCollectParser = new QuestionCollectMapParser();
				mQuestionCollectMap = questionCollectParser.parser(downloader.getContent());
				// The position is computed in the same way as refreshLoadSuesessUI and
				// onPagePosition. resetCollect ignores the one-past-the-end position that the +1
				// shift can produce.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int position = getViewPostionByID();
						if(position == -1){
							position = mViewPager.getCurrentItem()+1;
						}
						if(mExamType == 1 ||mExamType == 2
								||mExamType == 29 ||mExamType == 35){
							if(!isFlag)
								position +=1;
						}
						resetCollect(position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getQuestionCollectURL(String md5) {
			return String.format(getString(R.string.url_all_question_collect), SubjectId, UserId, PaperId, UserExamPaperId) + md5;
		}
	}

	/**
	 * Created on the main thread. It only shows toasts for collect results, because the icon was
	 * already changed when the button was clicked.
	 */
	private Handler mQuestionCollectHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CollectSucess:
				int IsFavor = msg.arg1;
				if (IsFavor == 0) {
					MyToast.show(DisplayAnalysisActivity.this, getString(R.string.collect_cancel), 0);
				} else {
					MyToast.show(DisplayAnalysisActivity.this,getString(R.string.collect_sucess), 0);
				}
				break;
			case CollectFailed:
				MyToast.show(DisplayAnalysisActivity.this,getString(R.string.collect_failed), 0);
				break;
			default:
					break;
			}
		}
	};
	
		/**
		 * Sharing sensor callback: only a cancel button press produces a toast.
		 */
		private UMSensor.OnSensorListener mSensorListener = new UMSensor.OnSensorListener() {

			@Override
			public void onStart() {
			
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
			}

			@Override
			public void onActionComplete(SensorEvent event) {
			
			}

			@Override
			public void onButtonClick(UMSensor.WhitchButton button) {
				if (button == UMSensor.WhitchButton.BUTTON_CANCEL) {
					MyToast.show(DisplayAnalysisActivity.this, "取消分享",0);
				}
			}
		};
		/**
		 * Puts a finished screenshot into mImageView when both exist.
		 */
		private UMScrShotController.OnScreenshotListener mScreenshotListener = new UMScrShotController.OnScreenshotListener() {
	
			@Override
			public void onComplete(Bitmap bmp) {
				if (bmp != null && mImageView!= null) {
					mImageView.setImageBitmap(bmp);
				}
			}
		};
		/**
		 * Material adapter in which each pair is its own section holding exactly one item. The
		 * pair's first value is the header title and its second is the content. Position i
		 * therefore maps to section i and to item i. For example, 3 pairs give a count of 3,
		 * section 2 for position 2, and position 2 for a requested section 5 after clamping.
		 */
		class SLcailiaoAdapter extends SlcailiaoAdapter {
			/**
			 * A snapshot taken once, when the adapter is created, for the paper id in force at
			 * that time.
			 */
			List<Pair<String, ContextQuestionsInfo>> ContextQuestionsInfoList = DataCailiao.getAllData(mPaperID);
			/**
			 * Counts one row per pair, which equals the list size, and returns 0 when the list is
			 * null.
			 */
			@Override
			public int getCount() {
				int res = 0;
				if(ContextQuestionsInfoList != null){
					for (int i = 0; i < ContextQuestionsInfoList.size(); i++) {
						res++;
					}
					return res;
				}else{
					return res;
				}
			}

			/**
			 * With one item per section this returns entry position's content. A position past the
			 * end returns null.
			 */
			@Override
			public ContextQuestionsInfo getItem(int position) {
				int sectionStart = 0;
				for (int i = 0; i < ContextQuestionsInfoList.size(); i++) {
					if (position >= sectionStart && position < sectionStart + 1) {
						return ContextQuestionsInfoList.get(i).second;
					}
					sectionStart++;
				}

				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			protected void onNextPageRequested(int page) {
			}

			/**
			 * Shows or hides the inline header and gives it the day or night colours. The title
			 * comes from the section that contains the position.
			 */
			@Override
			protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
				if (displaySectionHeader) {
					view.findViewById(R.id.header).setVisibility(View.VISIBLE);
					TextView lSectionTitle = ((TextView) view.findViewById(R.id.header));
					if (ConfigExam.bNightMode) {
						lSectionTitle.setTextColor(Color.parseColor("#2f2db6"));
						lSectionTitle.setBackgroundColor(Color.parseColor("#20282f"));
					}else{
						lSectionTitle.setTextColor(Color.parseColor("#136ad1"));
						lSectionTitle.setBackgroundColor(Color.parseColor("#ffffff"));
					}
					lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
				} else {
					view.findViewById(R.id.header).setVisibility(View.GONE);
				}
			}

			/**
			 * Reuses the recycled row when there is one. The content is rendered from HTML at the
			 * current global font size, in day or night colours.
			 */
			@Override
			public View getAmazingView(int position, View convertView, ViewGroup parent) {
				View res = convertView;
				if (res == null){
					res = getLayoutInflater().inflate(R.layout.item_sl_cailiao_adpter, null);
				}
				TextView lContentText = (TextView) res.findViewById(R.id.lName);
				LinearLayout lItemSlLin = (LinearLayout) res.findViewById(R.id.item_sl_lin);
				ContextQuestionsInfo contextQuestionsInfo = getItem(position);
				lContentText.setText(Html.fromHtml(contextQuestionsInfo.getFormatContent()));
				lContentText.setTextSize(Utils.getTypeFaceSize(ConfigExam.TypeMemberSize));
				if(ConfigExam.bNightMode){
					lContentText.setTextColor(Color.parseColor("#999999"));
					lItemSlLin.setBackgroundColor(Color.parseColor("#36414b"));
				}else{
					lContentText.setTextColor(Color.parseColor("#666666"));
					lItemSlLin.setBackgroundColor(Color.parseColor("#f7f7f7"));
				}
				return res;
			}

			/**
			 * The header fades as the list scrolls: alpha fills the top byte of the colour. For
			 * example, alpha 255 with 0x136ad1 gives 0xFF136AD1, fully opaque.
			 */
			@Override
			public void configurePinnedHeader(View header, int position, int alpha) {
				TextView lSectionHeader = (TextView)header;
				lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
				if(ConfigExam.bNightMode){
					lSectionHeader.setTextColor(alpha << 24 | (0x2f2db6));
					lSectionHeader.setBackgroundColor(alpha << 24 | (0x20282f));
				}else{
					lSectionHeader.setTextColor(alpha << 24 | (0x136ad1));
					lSectionHeader.setBackgroundColor(alpha << 24 | (0xffffff));
				}
			}
			@Override
			public int getPositionForSection(int section) {
				// Requested sections are clamped into range. With an empty list the section
				// becomes -1, the loop does not run, and 0 is returned.
				if (section < 0) section = 0;
				if (section >= ContextQuestionsInfoList.size()) section = ContextQuestionsInfoList.size() - 1;
				int positionStart = 0;
				for(int i = 0; i < ContextQuestionsInfoList.size(); i++){
					if(section == i){
						return positionStart;
					}
					positionStart++;
				}
				return 0;
			}

			/**
			 * Returns -1 for positions past the last section.
			 */
			@Override
			public int getSectionForPosition(int position) {
				int sectionStart = 0;
				for(int i = 0; i < ContextQuestionsInfoList.size(); i++){
					if(position >= sectionStart && position < sectionStart + 1){
						return i;
					}
					sectionStart++;
				}
				return -1;
			}

			@Override
			public String[] getSections() {
				String[] res = new String[ContextQuestionsInfoList.size()];
				for (int i = 0; i < ContextQuestionsInfoList.size(); i++) {
					res[i] = ContextQuestionsInfoList.get(i).first;
				}
				return res;
			}

		}

}
