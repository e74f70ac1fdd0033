/*
 * Shows a downloaded exam paper as one swipeable page per question, with a study timer, a favorite
 * toggle, font and day/night settings, and an audio player panel. At startup the paper is built on
 * a worker thread: a locally stored copy of the paper JSON is used if there is one, otherwise it
 * is downloaded. The thread then parses it into a flat page list and posts the result to mHandler,
 * which builds the ViewPager adapter and publishes the list and paper map through
 * StaticMemberUtils for saving. Audio playback is driven by broadcasts sent to MusicPlayService,
 * and its state comes back through InnerReceiver. The formPause/formPause1 and canPlay/canPlay1
 * flags decide whether playback paused by the activity or by a dialog is resumed later. Leaving
 * with changed answers opens a dialog that can submit them on a worker thread before finishing.
 */
package com.solvito.tiku.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.DisplayPaperAdapter;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.http.AudioFileUtils;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PaperDaTiInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.json.PaperInfoParser;
import com.solvito.tiku.json.QuestionCollectMapParser;
import com.solvito.tiku.json.SingleQuestionCollectParser;
import com.solvito.tiku.json.SubmitPapersParser;
import com.solvito.tiku.listener.OnPagePosition;
import com.solvito.tiku.service.MusicPlayService;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.UpdateDownloadPapers;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.ShareDialog;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DisplayPapers Activity
 */
public class DisplayPapersActivity extends FragmentActivity implements
		OnClickListener, OnPagePosition, OnSeekBarChangeListener {
	private TextView mTextBack;
	private TextView mTextBackTop;
	private TextView mTextAnswers;
	private TextView mTextTime;
	private TextView mPaperTitle;

	private CheckedTextView mCheckedTextCollect;

	private CheckedTextView mShare;

	private TextView mPaperAnswerNumber;
	private TextView mPaperAnswerNumber1;
	private TextView mTextDisplaySetting;

	private View mViewTitle;
	private View mViewBar;
	private View mViewLine01;
	private View mViewBottom;
	private View mViewBottomBar;

	private ViewPager mViewPager;

	private LinearLayout mPaperAnswerNumberLayout;
	private LinearLayout mLinearTop;

	private TextView mTextTop;

	private DisplayPaperAdapter mDisplayPaperAdapter;
	/**
	 * Static flag that onBackPressed and onBackTopPressed read: when true, leaving opens
	 * CancelDialog so the answers can be saved instead of finishing at once. initMember resets it
	 * to false each time the screen is created.
	 */
	public static boolean mbIsChangeAnswer;
	/**
	 * While true, timeRunnable keeps redrawing the clock but stops adding seconds; onPause and the
	 * rest dialog set it, and onResume or the rest dialog's button clear it.
	 */
	private boolean mBtimeStop;
	private MyDialog mMyDialog;

	private int mExamSiteId;
	private int mCollectBg;
	private int mDisplaySettingBg;
	/**
	 * Value of mCurrentTime at the last page change; saveQuestionTimer subtracts it to get the
	 * seconds spent since then.
	 */
	private int mLastTime;
	/**
	 * Seconds counted by timeRunnable while the timer is running; shown in mTextTime and in the
	 * rest dialog.
	 */
	private int mCurrentTime;
	private int mExamType;
	private int mPaperID;

	private int mIsReset;
	private int mSubjectID;
	private int mUserID;
	private int mAreaId;

	private PaperInfo mPaperInfo;

	private MySharedPreferences mMySharedPreferences;

	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	/**
	 * Parsed paper map produced on the worker thread; it holds "paperInfo", per-section lists
	 * keyed by each section object's toString(), and keys that mHandler adds (ExamType, PaperID,
	 * etc.) plus per-question "questions_time" entries.
	 */
	private HashMap<String, Object> mPapersHashMap;
	/**
	 * Maps a real question id to 1 when favored and 0 when not; filled by
	 * AllQuestionCollectRunnalbe and updated locally by the favorite button.
	 */
	private HashMap<Integer, Integer> mQuestionCollectMap;

	private String mstrParserMark;
	/**
	 * Load address built once in initData and reused by the reload button and, after a successful
	 * save of exam type 2, by UpdateDownloadPapers.
	 */
	private String mURL;

	// 音频
	private SeekBar mSeekBar;
	private PopupWindow mPopupSetting = null;
	private TextView mTvTotal;
	private TextView mSwitchValue;
	private ImageButton mBtnPlay;
	private ImageView mIvLoading;
	private RelativeLayout mRlAudio;
	private AnimationDrawable mBackground;

	/**
	 * what-codes for mHandler: SUESESS carries the built page list in msg.obj, FAILED shows the
	 * network error view.
	 */
	private final int SUESESS = 0x111;
	private final int FAILED = 0x222;

	/**
	 * First-run hint flags read from preferences in initMember; each becomes false once its hint
	 * image has been shown.
	 */
	public boolean mIsFirstSingleLogin;
	public boolean mIsFirstDoubleLogin;
	public boolean mIsFirstMaterialLogin;
	public boolean mIsExercise;
	private TipDialog mTipDialog;
	private HintDialog mHintDialog;
	private RestDialog mRestDialog;
	private CancelDialog mCancelDialog;
	private Button mReLoading;
	private View mViewNetworkErro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_papers);

		// Order matters: views must be looked up before listeners are set, initMember must load
		// night mode and the intent extras before the popup and dialogs pick their layouts and tip
		// text, and initData runs last because it shows mMyDialog and starts loading.
		findViewById();
		ExamApplication.mActivityList.add(this);
		initView();
		viewPageListener();
		// 释放上一个Activty
		StaticMemberUtils.setDisplayPapersActivity(null);
		// Clears and then re-registers this instance in StaticMemberUtils, reads the night-mode,
		// font and first-hint preferences, and copies the intent extras into fields.
		initMember();
		// 初始化初始配置弹框
		initPopupWindow();
		// 初始化对话框
		initPopupView();
		// 根据Daytime或NightMode加载View
		resetMode();
		// Sets up the audio panel, builds mURL and starts the paper load on a worker thread.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the once-per-second clock loop so the handler no longer runs timeRunnable against
		// a destroyed activity.
		mHandler.removeCallbacks(timeRunnable);
		if (VersionConfig.getSettingAudioState(getApplicationContext())) {
			Intent intent = new Intent("com.solvito.tiku.action.PLAY_STOP_SERVICE");
			sendBroadcast(intent);
		}
		StaticMemberUtils.setDisplayPapersActivity(null);
		ExamApplication.mActivityList.remove(this);
		// The paper cache is cleared only when the user left by back with no changed answers. A
		// save clears it once the server has saved the answers.
		if (mIsBackClick) {
			// 去除缓存
			Utils.ClearPapersCache();
		}
	}

	/**
	 * True when playback was paused because the activity went to the background; onResume uses it
	 * to restart playback, unless a dialog also paused it (formPause1).
	 */
	private boolean formPause = false;
	/**
	 * Set by the back handlers just before finishing without changed answers; onDestroy reads it.
	 */
	private boolean mIsBackClick=false;

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the clock. With audio enabled, it pauses playing audio and sets canPlay to false,
		// so playback that starts while hidden is paused by InnerReceiver.
		mBtimeStop = true;
		if (VersionConfig.getSettingAudioState(getApplicationContext())) {
			if(isPlaying == 1){
				play();
				formPause = true;
			}
			canPlay = false;
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// The clock resumes unless the rest dialog is open, which must keep it stopped until its
		// own button is pressed.
		if (!isResDialogShow) {
			mBtimeStop = false;
		}
		if (VersionConfig.getSettingAudioState(getApplicationContext())) {
			// Audio resumes only if onPause paused it and no dialog is also holding it paused;
			// otherwise the dialog's button restarts it.
			if (formPause == true && formPause1 == false) {
				play();
			}
			formPause = false;
			canPlay = true;
		}
	}

	/******************************** 初始弹框 ********************************/

	private void initPopupView() {
		// Creates the loading, hint, cancel, tip and rest dialogs. refreshDayNightMode calls this
		// again after a mode switch, because CancelDialog, RestDialog and TipDialog choose their
		// night or day layout only in their constructors. The loading text depends on mExamType,
		// so initMember must have run first.
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		// 加载组卷题
		if (mExamType == 2
				|| mExamType == 16
				|| mExamType == 29
				|| mExamType == 35) {
			mMyDialog.setTextTip(getString(R.string.tip_loading_papers));
		} else if (mExamType == 18
				|| mExamType == 22
				|| mExamType == 24
				|| mExamType == 25) {
			mMyDialog.setTextTip("顺序出题中");
		} else {
			if (mIsExercise) {
				mMyDialog.setTextTip("出题中");
			} else {
				mMyDialog.setTextTip(getString(R.string.tip_intelligenting));
			}
		}
		mHintDialog = new HintDialog(this, R.style.dialog);
		mHintDialog.setCancelable(true);
		mHintDialog.setCanceledOnTouchOutside(true);

		// Cancel and tip dialogs ignore the back key so the user must pick one of their buttons,
		// which is what restores the audio state.
		mCancelDialog = new CancelDialog(this);
		mTipDialog = new TipDialog(this);
		mCancelDialog.setCancelable(false);
		mTipDialog.setCancelable(false);
		mRestDialog = new RestDialog(this);
	}

	/******************************** **************** ********************************/

	// 初始化数据

	private int totalDuration = 0;
	/**
	 * False while the activity is paused; a playback start that arrives while it is false is
	 * immediately paused again by InnerReceiver.
	 */
	private boolean canPlay = true;
	/**
	 * False while a dialog that paused audio (cancel, tip) is open; same effect as canPlay for a
	 * dialog.
	 */
	private boolean canPlay1 = true;
	// -1 未开始，0 暂停，1 播放中
	private int isPlaying = -1;
	private void initData() {
		// Audio quality index is stored per user under "AudioDownload"+userId, default 2; 0, 1 and
		// 2 map to the three labels, other values leave the label unchanged.
		int intValue = MySharedPreferences
				.getMySharedPreferences(DisplayPapersActivity.this).getIntValue(
						"AudioDownload"
								+ ExamApplication.getAccountInfo().userId,
						2);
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
		// The music service is started and the receiver and filter are created only when the audio
		// setting is on; onStart and onStop check the same setting before registering or
		// unregistering, so the receiver is never used while null.
		if(VersionConfig.getSettingAudioState(getApplicationContext())){
			Intent service = new Intent(this, MusicPlayService.class);
			startService(service);
			receiver = new InnerReceiver();
			filter = new IntentFilter();
			
			filter.addAction("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED");
			filter.addAction("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS");
			filter.addAction("com.solvito.tiku.action.PLAY_STATE");
		}
		
		// Exercises always load with the exam-type-2 URL; other sessions use their own exam type.
		String Md5 = Utils.buildSecureCode("GetArticleList");
		if(mIsExercise){
			mURL = getDisplayPapersURL(2, Md5);
		}else{
			mURL = getDisplayPapersURL(mExamType, Md5);
		}
		mBtnPlay.setImageResource(R.drawable.mediacontroller_play);
		mSeekBar.setOnSeekBarChangeListener(this);
		// Returning false leaves touch handling to the SeekBar itself, so dragging still reaches
		// onProgressChanged.
		mSeekBar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mBtnPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				play();
			}
		});
		// Opens the quality popup with an up arrow. On the very first use it also shows TipDialog,
		// pauses playing audio (marking formPause1) and blocks new playback via canPlay1, then
		// stores that the tip was shown.
		mSwitchValue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Drawable right = getResources().getDrawable(
						R.drawable.audio_up);
				mSwitchValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
						right, null);
				showPopupWindow(v);
				if(MySharedPreferences
						.getMySharedPreferences(DisplayPapersActivity.this).getbooleanValue(
								"isTipFirst",true)){
					mTipDialog.show();
					if(isPlaying == 1){
						play();
						formPause1 = true;
					}
					canPlay1 = false;
					MySharedPreferences
							.getMySharedPreferences(DisplayPapersActivity.this).setbooleanValue(
									"isTipFirst",false);
				}
			}
		});
		// The loading dialog stays up until mHandler receives SUESESS or FAILED from
		// FastIntelligentRunnable.
		mMyDialog.show();
		Utils.executeTask(new FastIntelligentRunnable(mURL));

	}

	/**
	 * Fills a string resource template with the ids that the exam type needs, and logs analytics
	 * events for some types. Argument order differs per template: type 2 uses subject, user,
	 * paper, while type 18 uses user, exam site, reset flag, subject. Types 0, 1, 2, 3 and 14
	 * append the md5 code; the other listed types do not.
	 */
	private String getDisplayPapersURL(int examType, String md5) {
		String url = "";
		switch (examType) {
		// 快速出题
		case 0:
			url = String.format(
					getString(R.string.url_FastIntelligentPaper_papers), mSubjectID,
					mUserID)
					+ md5;
			break;
		case 1:
			// 智能出题
			url = String.format(
					getString(R.string.url_IntelligentPaper_papers), mSubjectID, mUserID)
					+ md5;
			break;
		// 真题
		case 2:
			// 统计
			MobclickAgent.onEvent(this, "V2_5_paper");
			url = String.format(
					getString(R.string.url_past_papers), mSubjectID, mUserID,
					mPaperID)
					+ md5;
			break;
		case 3:
			// 统计
			MobclickAgent.onEvent(this, "V2_5_ZhiNengModel");
			MobclickAgent.onEvent(this, "V2_5_ZXZhiNengModel");
			url = String.format(
					getString(R.string.url_SpecialExercisePaper_papers), mSubjectID,
					mUserID, mExamSiteId)
					+ md5;
			break;
		case 14:
			// 统计
			MobclickAgent.onEvent(this, "V2_5_ErroRedo");
			url = String.format(
					getString(R.string.url_erro_redo_papers), mSubjectID, mUserID,
					mExamSiteId)
					+ md5;
			break;
		case 16:
			MobclickAgent.onEvent(this, "V2_5_ExamSprint");
			url = String.format(getString(R.string.url_exam_sprint_papers),
					mPaperID, mUserID, mExamSiteId);
			break;
		case 17:
			url = String
					.format(getString(R.string.url_synbook_capacity), mExamSiteId,
							mUserID, mSubjectID);
			MobclickAgent.onEvent(this, "V2_5_ZhiNengModel");
			MobclickAgent.onEvent(this, "V2_5_JCZhiNengModel");
			break;
		case 18:
			MobclickAgent.onEvent(this, "V2_5_RushModel");
			MobclickAgent.onEvent(this, "V2_5_JCRushModel");
			url = String.format(getString(R.string.url_synbook_brush_question),
					mUserID, mExamSiteId, mIsReset, mSubjectID);
			break;
		case 19:
			// 错题重做
			url = String
					.format(getString(R.string.url_synbook_erro_redo_papers), mExamSiteId,
							mSubjectID, mUserID);
			MobclickAgent.onEvent(this, "V2_5_RushModel");
			break;
		case 22:
			MobclickAgent.onEvent(this, "V2_5_RushModel");
			MobclickAgent.onEvent(this, "V2_5_ZXRushModel");
			url = String.format(getString(R.string.url_FastIntelligentPaper_brush_question_papers),
					mUserID, mExamSiteId, mIsReset, mSubjectID);
			break;
		case 24:
			MobclickAgent.onEvent(this, "V2_6_0_GPSyncModel");
			MobclickAgent.onEvent(this, "V2_5_HighFrequencyErro");
			url = String.format(getString(R.string.url_hight_frequency_erro_papers),
					mUserID, mExamSiteId, mIsReset, mSubjectID);
			break;
		case 25:
			MobclickAgent.onEvent(this, "V2_6_0_GPSyncModel");
			MobclickAgent.onEvent(this, "V2_5_HighFrequencyTest");
			url = String.format(getString(R.string.url_hight_frequency_real_papers),
					mUserID, mExamSiteId, mIsReset, mSubjectID);
			break;
		case 29:
			MobclickAgent.onEvent(this, "do_SimulatedTest");
			url = String.format(getString(R.string.url_exam_sprint_papers),
					mPaperID, mUserID, mExamSiteId);
			break;
		case 33:
			MobclickAgent.onEvent(this, "SimulatedTest_ErroRedo");
			url = String
					.format(getString(R.string.url_simulation_erroRedo), mExamSiteId,
							mSubjectID, mUserID);
			break;
		case 34:
			MobclickAgent.onEvent(this, "SimulatedTest_capacity");
			url = String
					.format(getString(R.string.url_simulation_capacity), mExamSiteId,
							mSubjectID, mUserID);
			break;
		case 35:
			MobclickAgent.onEvent(this, "V2_5_BigData");
			url = String.format(getString(R.string.url_exam_sprint_papers),
					mPaperID, mUserID, mExamSiteId);
			break;
		// An unlisted exam type yields an empty URL, which the loader only reaches when no local
		// copy exists.
		default:
			break;
		}
		return url;
	}

	/******************************** **************** ********************************/

	private void findViewById() {
		mTextBack = (TextView) findViewById(R.id.text_back);
		mTextBackTop = (TextView) findViewById(R.id.text_back_top);
		mTextAnswers = (TextView) findViewById(R.id.text_answers);
		mTextDisplaySetting = (TextView) findViewById(R.id.text_display_setting);
		mCheckedTextCollect = (CheckedTextView) findViewById(R.id.checked_text_collect);
		mTextTime = (TextView) findViewById(R.id.text_time);

		mPaperTitle = (TextView) findViewById(R.id.paper_title);
		mPaperAnswerNumber = (TextView) findViewById(R.id.paper_answer_number);
		mPaperAnswerNumber1 = (TextView) findViewById(R.id.paper_answer_number1);
		mPaperAnswerNumberLayout = (LinearLayout) findViewById(R.id.ll_answer_number);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewTitle = findViewById(R.id.rel_title);
		mViewBar = findViewById(R.id.tv_display_bar);
		mViewLine01 = findViewById(R.id.line01);
		mViewBottom = findViewById(R.id.ll_view_question);
		mViewBottomBar = findViewById(R.id.ll_view_bar);
		mShare = (CheckedTextView) findViewById(R.id.checked_share);
		//网络连接异常
		mViewNetworkErro = findViewById(R.id.include);
		mReLoading = (Button) findViewById(R.id.reLoading);
		
		mLinearTop = (LinearLayout) findViewById(R.id.ll_topviewpager);
		mTextTop = (TextView) findViewById(R.id.tv_toptext);
		
		// Share starts hidden; refreshUI also keeps it hidden on every page.
		mShare.setVisibility(View.GONE);

	}

	private void initView() {

		mTextBack.setOnClickListener(this);
		mTextBackTop.setOnClickListener(this);

		mTextDisplaySetting.setOnClickListener(this);
		mCheckedTextCollect.setOnClickListener(this);
		mTextAnswers.setOnClickListener(this);
		mTextTime.setOnClickListener(this);
		mPaperAnswerNumberLayout.setOnClickListener(this);
		mReLoading.setOnClickListener(this);
		
		// These buttons stay disabled until the paper loads, because their handlers read the page
		// list, the paper info and the adapter.
		mTextDisplaySetting.setEnabled(false);
		mCheckedTextCollect.setEnabled(false);
		mTextAnswers.setEnabled(false);
		mTextTime.setEnabled(false);
		
		mRlAudio = (RelativeLayout) findViewById(R.id.rl_audio);
		mTvTotal = (TextView) findViewById(R.id.mediacontroller_time_total);
		mBtnPlay = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		mIvLoading = (ImageView) findViewById(R.id.mediacontroller_play_loading);
		// Kept so initMediaState can stop the loading animation; play() fetches it again before
		// starting it.
		mBackground = (AnimationDrawable) mIvLoading.getBackground();
		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mSwitchValue = (TextView) findViewById(R.id.switch_value);
	}

	/**
	 * 初始化成员
	 */
	private void initMember() {
		// Resets the static change flag so a new session starts as unchanged.
		mbIsChangeAnswer = false;

		mLastTime = 0;
		mCurrentTime = 0;

		mCollectBg = R.drawable.bar_collected;
		mDisplaySettingBg = R.drawable.bar_display_setting_pressed;

		mQuestionCollectMap = new HashMap<Integer, Integer>();
		mPaperXiaoTiInfoList = new ArrayList<>();

		StaticMemberUtils.setDisplayPapersActivity(this);

		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		// Font size level is shared through ConfigExam statics, so the adapter reads the same
		// size; TypefaceSize is derived from the level by Utils.getTypeFaceSize.
		ConfigExam.TypeMemberSize = mMySharedPreferences.getIntValue(
				"FaceSizeMode", 0);
		ConfigExam.TypefaceSize = Utils
				.getTypeFaceSize(ConfigExam.TypeMemberSize);
		ConfigExam.bNightMode = mMySharedPreferences.getbooleanValue(
				"NightMode", false);

		mIsFirstSingleLogin = mMySharedPreferences.getbooleanValue(
				"LoginSingleFirst", true);
		mIsFirstDoubleLogin = mMySharedPreferences.getbooleanValue(
				"LoginDoubleFirst", true);
		mIsFirstMaterialLogin = mMySharedPreferences.getbooleanValue(
				"LoginMaterialFirst", true);

		if (ConfigExam.bNightMode) {

			mViewTitle.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBar.setBackgroundResource(R.color.yj_linebg_night);
			mViewLine01.setBackgroundResource(R.color.yj_linebg_night);

			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_night);
			mPaperAnswerNumber.setTextColor(Color.parseColor("#eaeaea"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#8793a6"));
			mPaperTitle.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			mTextTime.setTextColor(Color.parseColor("#4C84D6"));
			mShare.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_button_share_night), null);

			// Intents carrying a "tag" extra get a home-style icon on the top back button instead
			// of the back arrow.
			if (!this.getIntent().getExtras().containsKey("tag")) {
				Drawable d1 = getResources().getDrawable(R.drawable.back_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
			} else {
				Drawable d1 = getResources().getDrawable(R.drawable.selector_bar_home_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
			}

			mShare.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_button_share_night), null);
			mCheckedTextCollect.setTextColor(Color.parseColor("#b5b5b5"));
			mTextAnswers.setTextColor(Color.parseColor("#b5b5b5"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#b5b5b5"));

		} else {
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBar.setBackgroundResource(R.color.yj_linebg_light);
			mViewLine01.setBackgroundResource(R.color.yj_linebg_light);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_light);
			mCheckedTextCollect.setTextColor(getResources().getColor(R.color.yj_black_three));
			mTextAnswers.setTextColor(getResources().getColor(R.color.yj_black_three));
			mTextTime.setTextColor(Color.parseColor("#007dff"));
			mPaperTitle.setTextColor(Color.parseColor("#000000"));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#007dff"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#000000"));
			
			mTextDisplaySetting.setTextColor(Color.parseColor("#000000"));
			mShare.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_button_share), null);

			if (!this.getIntent().getExtras().containsKey("tag")) {
				Drawable d1 = getResources().getDrawable(R.drawable.back);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
			} else {
				Drawable d1 = getResources().getDrawable(R.drawable.selector_bar_home);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
			}

			mShare.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.selector_button_share), null);
			mCheckedTextCollect.setTextColor(Color.parseColor("#525252"));
			mTextAnswers.setTextColor(Color.parseColor("#525252"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#525252"));

		}

		// All values come from the launching intent; UserID comes from the logged-in account
		// rather than the extras.
		Bundle bundle = this.getIntent().getExtras();

		int SubjectID = bundle.getInt("SubjectID");
		int UserID = ExamApplication.getAccountInfo().userId;
		int PaperId = bundle.getInt("PaperId");
		int IsReset = bundle.getInt("IsReset");
		mExamType = bundle.getInt("ExamType");
		mstrParserMark = bundle.getString("ParseMark");
		mAreaId = bundle.getInt("AreaId");
		// A HighFrequencyType extra, when present, takes the place of ExamSiteId in the URL
		// templates.
		if (bundle.containsKey("HighFrequencyType"))
			mExamSiteId = bundle.getInt("HighFrequencyType");
		else
			mExamSiteId = bundle.getInt("ExamSiteId");

		String titleName = bundle.getString("DisplayTitle");
		mPaperTitle.setText(titleName);
		mIsExercise = bundle.getBoolean("IsExercise");
		mSubjectID = SubjectID;
		mUserID = UserID;
		mPaperID = PaperId;
		mIsReset = IsReset;
	}

	@SuppressWarnings("deprecation")
	private void initPopupWindow() {
		// 设置模式选择弹框
		View view = ((LayoutInflater) DisplayPapersActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_mode_setting_popup, null);

		// Focusable plus outside-touchable with a background drawable lets a tap outside the popup
		// dismiss it.
		mPopupSetting = new PopupWindow(view,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 点击屏幕其他地方消失
		mPopupSetting.setFocusable(true);
		mPopupSetting.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(00000);
		mPopupSetting.setBackgroundDrawable(dw);

		mPopupSetting.update();

		final TextView tvNight = (TextView) view.findViewById(R.id.tv_night);
		final TextView tvday = (TextView) view.findViewById(R.id.tv_day);

		final View contain = view.findViewById(R.id.ll_contain);

		final TextView tvAddTypeface = (TextView) view
				.findViewById(R.id.tv_add_typeface);
		final TextView tvReduceTypeface = (TextView) view
				.findViewById(R.id.tv_reduce_typeface);

		// 改变Text颜色
		if (ConfigExam.bNightMode) {

			Drawable drawDay = getResources().getDrawable(
					R.drawable.sun_night_nor);
			tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null,
					null);

			Drawable drawNight = getResources().getDrawable(
					R.drawable.night_night_pre);
			tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight,
					null, null);

			Drawable drawAdd = getResources().getDrawable(
					R.drawable.selector_button_wordlargenight);
			tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd,
					null, null);

			Drawable drawReduce = getResources().getDrawable(
					R.drawable.selector_button_wordsmallnight);
			tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null,
					drawReduce, null, null);

			tvday.setTextColor(Color.parseColor("#b5b5b5"));
			tvNight.setTextColor(Color.parseColor("#b5b5b5"));
			tvAddTypeface.setTextColor(Color.parseColor("#b5b5b5"));
			tvReduceTypeface.setTextColor(Color.parseColor("#b5b5b5"));
			contain.setBackgroundResource(R.color.yj_titlebg_night);

		} else {
			Drawable drawDay = getResources().getDrawable(R.drawable.sun_pre);
			tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null,
					null);

			Drawable drawNight = getResources().getDrawable(R.drawable.night_nor);
			tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight,
					null, null);

			Drawable drawAdd = getResources().getDrawable(
					R.drawable.selector_button_wordlarge);
			tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd,
					null, null);

			Drawable drawReduce = getResources().getDrawable(
					R.drawable.selector_button_wordsmall);
			tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null,
					drawReduce, null, null);

			tvday.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvNight.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvAddTypeface.setTextColor(getResources().getColor(
					R.color.yj_black_three));
			tvReduceTypeface.setTextColor(getResources().getColor(
					R.color.yj_black_three));

			contain.setBackgroundResource(R.color.yj_white_three);
		}

		// Night button: if night mode is already on it just closes the popup; otherwise it toggles
		// the mode through refreshDayNightMode and repaints the popup's own icons and colors to
		// the night set.
		tvNight.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						if(ConfigExam.bNightMode){
							if (!(DisplayPapersActivity.this == null || DisplayPapersActivity.this
									.isFinishing())) {
								mPopupSetting.dismiss();
							}
						}else{
							MobclickAgent.onEvent(DisplayPapersActivity.this, "ModeSwitch");
							refreshDayNightMode();
							Drawable drawDay = getResources().getDrawable(
									R.drawable.sun_night_nor);
							tvday.setCompoundDrawablesWithIntrinsicBounds(
									null, drawDay, null, null);

							Drawable drawNight = getResources().getDrawable(
									R.drawable.night_night_pre);
							tvNight.setCompoundDrawablesWithIntrinsicBounds(
									null, drawNight, null, null);

							Drawable drawAdd = getResources()
									.getDrawable(
											R.drawable.selector_button_wordlargenight);
							tvAddTypeface
									.setCompoundDrawablesWithIntrinsicBounds(
											null, drawAdd, null, null);

							Drawable drawReduce = getResources()
									.getDrawable(
											R.drawable.selector_button_wordsmallnight);
							tvReduceTypeface
									.setCompoundDrawablesWithIntrinsicBounds(
											null, drawReduce, null, null);

							tvday.setTextColor(Color.parseColor("#b5b5b5"));
							tvNight.setTextColor(Color.parseColor("#b5b5b5"));
							tvAddTypeface.setTextColor(Color
									.parseColor("#b5b5b5"));
							tvReduceTypeface.setTextColor(Color
									.parseColor("#b5b5b5"));

							contain.setBackgroundResource(R.color.yj_titlebg_night);
						}
					}
				});

		// Day button mirrors the night button: no-op close in day mode, otherwise toggle and
		// repaint the popup in day colors.
		tvday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(!ConfigExam.bNightMode){
					if(!(DisplayPapersActivity.this==null || DisplayPapersActivity.this.isFinishing()))
						mPopupSetting.dismiss();
				}else{
					//统计
					MobclickAgent.onEvent(DisplayPapersActivity.this, "ModeSwitch");
					refreshDayNightMode();
					Drawable drawDay = getResources().getDrawable(
							R.drawable.sun_pre);
					tvday.setCompoundDrawablesWithIntrinsicBounds(null,
							drawDay, null, null);

					Drawable drawNight = getResources().getDrawable(
							R.drawable.night_nor);
					tvNight.setCompoundDrawablesWithIntrinsicBounds(null,
							drawNight, null, null);

					Drawable drawAdd = getResources().getDrawable(
							R.drawable.selector_button_wordlarge);
					tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null,
							drawAdd, null, null);

					Drawable drawReduce = getResources().getDrawable(
							R.drawable.selector_button_wordsmall);
					tvReduceTypeface
							.setCompoundDrawablesWithIntrinsicBounds(null,
									drawReduce, null, null);

					tvday.setTextColor(getResources().getColor(
							R.color.yj_black_three));
					tvNight.setTextColor(getResources().getColor(
							R.color.yj_black_three));
					tvAddTypeface.setTextColor(getResources().getColor(
							R.color.yj_black_three));
					tvReduceTypeface.setTextColor(getResources().getColor(
							R.color.yj_black_three));

					contain.setBackgroundResource(R.color.yj_white_three);
				}
			}
		});

		tvAddTypeface.setOnClickListener(this);
		tvReduceTypeface.setOnClickListener(this);

	}

	/**
	 * Drops the display-settings popup just below the button, offset 2 pixels down.
	 */
	public void showPopUp(View parent) {
		mPopupSetting.showAsDropDown(parent, 0, 2);
	}

	/*
	 * 监听滑动
	 */
	private void viewPageListener() {
		// On each swipe: refresh the top and bottom bars, show any first-time hint, switch the
		// audio source, refresh the answer-card page, then record time spent.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				refreshUI(position);
				showFirstTip(position);
				setDataSource(mPaperXiaoTiInfoList.get(position).getAudioUrl());
				mDisplayPaperAdapter.refreshAnserCartView(position);
				saveQuestionTimer(position);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Shows at most one first-time hint per page change, checked in this order: question type 20,
	 * material question (nonzero context id), type 35, then audio question; each hint's preference
	 * is cleared once shown.
	 */
	protected void showFirstTip(int position) {
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(position);
		if (paperXiaoTiInfo.getQuestionTypeId() == 20
				&& mMySharedPreferences.getbooleanValue("LoginDoubleFirst", true)) {
			mHintDialog.setImageView(R.drawable.dou_topic_switch);
			mHintDialog.show();
			mMySharedPreferences.setbooleanValue("LoginDoubleFirst", false);

		} else if (paperXiaoTiInfo.getContextQuestionId() != 0
				&& mMySharedPreferences.getbooleanValue(
						"LoginMaterialFirst", true)) {

			mHintDialog.setImageView(R.drawable.tip_material);
			mHintDialog.show();
			mMySharedPreferences.setbooleanValue("LoginMaterialFirst", false);

		}else if (paperXiaoTiInfo.getQuestionTypeId() == 35
				&& mMySharedPreferences.getbooleanValue(
						"LoginBuDingXiangFirst", true)) {
			mHintDialog.setImageView(R.drawable.budingxiang_first_tip);
			mHintDialog.show();
			mMySharedPreferences.setbooleanValue("LoginBuDingXiangFirst", false);
		}else if (paperXiaoTiInfo.getIsAudio() == 1
				&& mMySharedPreferences.getbooleanValue(
						"LoginAudioPaperFirst", true)){
			mHintDialog.setImageView(R.drawable.audio_paper_dip);
			mHintDialog.show();
			mMySharedPreferences.setbooleanValue("LoginAudioPaperFirst", false);
		}
	}

	/**
	 * Records the seconds since the last page change under "questions_time" plus the question id
	 * at position. Example: mLastTime 60 and mCurrentTime 95 store 35 and move mLastTime to 95.
	 */
	protected void saveQuestionTimer(int position) {
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(position);
		int dxTime = mCurrentTime - mLastTime;
		mLastTime = mCurrentTime;
		mPapersHashMap.put(
				"questions_time"
						+ paperXiaoTiInfo.getQuestionId(), dxTime);
	}

	@Override
	public void onClick(View v) {
		// One click handler for the bar buttons and for the font buttons inside the settings
		// popup.
		switch (v.getId()) {
		case R.id.checked_share:
			onShareClick();
			break;
		case R.id.text_back_top:
		case R.id.text_back:

			onBackTopPressed();

			break;
		case R.id.ll_answer_number:
			// 统计
			MobclickAgent.onEvent(this, "TestCardTop");

			onShareClick();
			break;

		// 收藏
		case R.id.checked_text_collect:

			// Exam types 16, 24 and 25, and questions whose paper type is 40, refuse favoriting
			// with a toast before any request is sent.
			if (mExamType == 16) {
				MyToast.show(this, "阅后即焚试题暂不支持收藏~", Toast.LENGTH_LONG);
				return;
			} else if (mExamType == 24) {
				MyToast.show(this, "高频错题试题暂不支持收藏~", Toast.LENGTH_LONG);
				return;
			} else if (mExamType == 25) {
				MyToast.show(this, "高频考点试题暂不支持收藏~", Toast.LENGTH_LONG);
				return;
			}else if(mPaperXiaoTiInfoList.get(mViewPager.getCurrentItem()).getExamPaperType()==40){
				MyToast.show(this, "大数据班专用试题暂不支持收藏~", Toast.LENGTH_LONG);
				return;
			}
			// 统计
			MobclickAgent.onEvent(this, "TestCollect");
			// 增加空
			if (mPaperXiaoTiInfoList == null
					|| mPaperXiaoTiInfoList.size() == 0)
				return;

			int curentPostion = mViewPager.getCurrentItem();
			PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList
					.get(curentPostion);

			// 大题描述或答题卡，不需要收藏
			if (paperXiaoTiInfo.isIsDeDescription()
					|| paperXiaoTiInfo.isIsAnswerCart())
				return;

			int RealQuestionId = paperXiaoTiInfo.getRealQuestionId();

			// 判断是否收藏
			Integer IsFavor = mQuestionCollectMap.get(RealQuestionId);
			// Toggle rule: a stored 0 or no entry yet becomes 1, and a stored 1 becomes 0.
			// The map is updated before the request is sent, so the icon changes immediately even
			// if the server call fails.
			if (IsFavor == null || IsFavor == 0)
				IsFavor = 1;
			else {
				IsFavor = 0;
			}
			// 保存收藏
			mQuestionCollectMap.put(RealQuestionId, IsFavor);

			// Redraws the bar icon from the map so the new state shows before the server answers.
			resetCollect(curentPostion);

			// Sends the new favorite state; mQuestionCollectHandler only shows a toast and does
			// not roll back the map.
			Utils.executeTask(new SingleQuestionCollectRunnable(mSubjectID,
					mUserID, paperXiaoTiInfo.getRealQuestionId(), IsFavor));

			break;

		case R.id.text_answers:
			// 增加空
			if (mPaperXiaoTiInfoList == null
					|| mPaperXiaoTiInfoList.size() == 0)
				return;
			onClickAnswer();
			break;
		case R.id.text_display_setting:
			// 统计
			MobclickAgent.onEvent(this, "TestScan");
			// 增加空
			if (mPaperXiaoTiInfoList == null
					|| mPaperXiaoTiInfoList.size() == 0)
				return;
			showPopUp(v);
			break;
		case R.id.text_time:
			// 统计
			MobclickAgent.onEvent(this, "TestTimer");
			// 增加空
			if (mPaperXiaoTiInfoList == null
					|| mPaperXiaoTiInfoList.size() == 0)
				return;
			// Stops the clock, pauses audio and shows the elapsed time until the user continues.
			mRestDialog.restDialogShow();

			break;
		// 放大字体
		case R.id.tv_add_typeface:

			// 统计
			MobclickAgent.onEvent(this, "TestFont");

			addTypeface();
			break;
		case R.id.tv_reduce_typeface:

			// 统计
			MobclickAgent.onEvent(this, "TestFont");

			reduceTypeface();
			break;
		// 网络异常重新加载
		case R.id.reLoading:
			onReLoading();
		}
	}

	/**
	 * Builds a share dialog for the current page's question.
	 */
	private void onShareClick() {
		ShareDialog shareDialog = new ShareDialog(this, R.style.dialog);
		shareDialog.initDialog(mPaperXiaoTiInfoList.get(mViewPager
				.getCurrentItem()));
		shareDialog.show();
	}

	/**
	 * Retries the load with the same URL after a failure, hiding the error view.
	 */
	private void onReLoading() {
		mMyDialog.show();
		mViewNetworkErro.setVisibility(View.GONE);
		Utils.executeTask(new FastIntelligentRunnable(mURL));
	}

	/**
	 * 选择放大字体
	 */
	private void addTypeface() {
		// Level is clamped to 0..2: from 2, adding gives 3, which is set back to 2 with a toast.
		// The level is saved, the size derived from it, and the current page redrawn.
		ConfigExam.TypeMemberSize += 1;
		if (ConfigExam.TypeMemberSize >= 3) {
			ConfigExam.TypeMemberSize = 2;
			MyToast.show(getApplicationContext(), "已是最大字号", Toast.LENGTH_SHORT);
		}
		mMySharedPreferences.setIntValue("FaceSizeMode",
				ConfigExam.TypeMemberSize);
		ConfigExam.TypefaceSize = Utils
				.getTypeFaceSize(ConfigExam.TypeMemberSize);

		mDisplayPaperAdapter.refreshDisplayPapersView(mViewPager
				.getCurrentItem());
	}

	/**
	 * 选择缩小字体
	 */
	private void reduceTypeface() {
		// Level clamped at 0: from 0, subtracting gives -1, which is set back to 0 with a toast.
		ConfigExam.TypeMemberSize -= 1;
		if (ConfigExam.TypeMemberSize < 0) {
			ConfigExam.TypeMemberSize = 0;
			MyToast.show(getApplicationContext(), "已是最小字号", Toast.LENGTH_SHORT);
		}
		mMySharedPreferences.setIntValue("FaceSizeMode",
				ConfigExam.TypeMemberSize);
		ConfigExam.TypefaceSize = Utils
				.getTypeFaceSize(ConfigExam.TypeMemberSize);

		mDisplayPaperAdapter.refreshDisplayPapersView(mViewPager
				.getCurrentItem());
	}

	private void refreshDayNightMode() {

		// Flips the global night flag first, because initPopupView and the repaint below read the
		// new value.
		if (ConfigExam.bNightMode) {
			ConfigExam.bNightMode = false;
			mViewPager
					.setBackgroundColor(getResources().getColor(
							R.color.yj_mainbg_light));
			mRlAudio
			.setBackgroundColor(getResources().getColor(
					R.color.yj_titlebg_light));
			mLinearTop
			.setBackgroundColor(getResources().getColor(
					R.color.yj_titlebg_light));
		} else {
			ConfigExam.bNightMode = true;
			mViewPager
					.setBackgroundColor(getResources().getColor(
							R.color.yj_mainbg_night));
			mRlAudio
					.setBackgroundColor(getResources().getColor(
							R.color.yj_titlebg_night));
			mLinearTop
			.setBackgroundColor(getResources().getColor(
					R.color.yj_titlebg_night));
		}

		// Recreates the dialogs so they are built with the layouts of the new mode.
		initPopupView();

		if (ConfigExam.bNightMode) {

			if (!this.getIntent().getExtras().containsKey("tag")) {
				Drawable d1 = getResources().getDrawable(R.drawable.back_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(d1, null,
						null, null);
			} else {
				Drawable d1 = getResources().getDrawable(
						R.drawable.selector_bar_home_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(d1, null,
						null, null);
			}

			mShare.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources()
							.getDrawable(R.drawable.selector_button_share_night),
					null);

			mViewTitle.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBar.setBackgroundResource(R.color.yj_linebg_night);
			mViewLine01.setBackgroundResource(R.color.yj_linebg_night);

			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_night);
			mPaperTitle.setTextColor(getResources().getColor(
					R.color.yj_black_papers_night));
			mTextTime.setTextColor(Color.parseColor("#4C84D6"));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#eaeaea"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#8793a6"));
			
			mCheckedTextCollect.setTextColor(Color.parseColor("#b5b5b5"));
			mTextAnswers.setTextColor(Color.parseColor("#b5b5b5"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#b5b5b5"));

		} else {
			mShare.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.selector_button_share),
					null);

			mViewTitle.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBar.setBackgroundResource(R.color.yj_linebg_light);
			mViewLine01.setBackgroundResource(R.color.yj_linebg_light);

			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_light);
			mPaperTitle.setTextColor(Color.parseColor("#000000"));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#007dff"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#000000"));
			mTextTime.setTextColor(Color.parseColor("#007dff"));
			if (!this.getIntent().getExtras().containsKey("tag")) {
				Drawable d1 = getResources().getDrawable(R.drawable.back);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(d1, null,
						null, null);
			} else {
				Drawable d1 = getResources().getDrawable(
						R.drawable.selector_bar_home);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(d1, null,
						null, null);
			}

			mShare.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.selector_button_share),
					null);
			mCheckedTextCollect.setTextColor(Color.parseColor("#525252"));
			mTextAnswers.setTextColor(Color.parseColor("#525252"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#525252"));
		}

		// Persists the mode so the next session starts in it, then redraws the current page with
		// it.
		mMySharedPreferences.setbooleanValue("NightMode",
				ConfigExam.bNightMode);
		mDisplayPaperAdapter.refreshDisplayPapersView(mViewPager
				.getCurrentItem());

	}

	/**
	 * 根据bNightModel模式重置Background
	 */
	private void resetMode() {
		// Applies the stored mode to the pager, audio panel and top bar at startup.
		if (ConfigExam.bNightMode) {
			mViewPager
					.setBackgroundColor(getResources().getColor(
							R.color.yj_mainbg_night));
			mRlAudio.setBackgroundColor(getResources().getColor(
					R.color.yj_titlebg_night));
			mLinearTop
			.setBackgroundColor(getResources().getColor(
					R.color.yj_titlebg_night));
		} else {
			mViewPager
					.setBackgroundColor(getResources().getColor(
							R.color.yj_mainbg_light));
			mRlAudio.setBackgroundColor(getResources().getColor(
					R.color.yj_titlebg_light));
			mLinearTop
			.setBackgroundColor(getResources().getColor(
					R.color.yj_titlebg_light));
		}
	}

	private void onClickAnswer() {

		// Opens the answer card with the exam type, paper name and title; the card's result is
		// handled in onActivityResult.
		Bundle bundle = new Bundle();
		bundle.putInt("ExamType", mExamType);
		bundle.putString("SourcePName", mPaperInfo.getPaperName());
		bundle.putBoolean("ClassType", false);
		bundle.putString("displayTitle", getIntent().getExtras()
				.getString("DisplayTitle"));
		Intent intent = new Intent(DisplayPapersActivity.this,
				AnswerCartActivity.class);

		intent.putExtras(bundle);
		// Request code 546 is matched in onActivityResult.
		startActivityForResult(intent, 546);

		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);

	}

	@Override
	public void onBackPressed() {

		//统计.
		MobclickAgent.onEvent(this, "BackEvent");

		// With changed answers, the save dialog opens and playing audio is paused and held by
		// canPlay1 until a button restores it; otherwise the screen closes and marks the back exit
		// for onDestroy.
		if (mbIsChangeAnswer) {
			mCancelDialog.show();

			if(isPlaying == 1){
				play();
				formPause1 = true;
			}
			canPlay1 = false;
		} else {
			finish();
			overridePendingTransition(R.anim.animation,
					R.anim.animation_right_out);
			mIsBackClick = true;
		}

	}
	/**
	 * Same rule as onBackPressed, used by the on-screen back buttons, with its own analytics
	 * event.
	 */
	public void onBackTopPressed() {

		//统计.
		MobclickAgent.onEvent(this, "BackTop");

		if (mbIsChangeAnswer) {
			mCancelDialog.show();
			if(isPlaying == 1){
				play();
				formPause1 = true;
			}
			canPlay1 = false;
		} else {
			finish();
			overridePendingTransition(R.anim.animation,
					R.anim.animation_right_out);
			mIsBackClick = true;
		}

	}
	
	
	/**
	 * refresh loading successfully UI
	 */
	protected void refreshLoadSuesessUI() {
		// Opens the paper at "LastQuestionNumber", or at page 0 when the map has none; an index at
		// or beyond the page count leaves the pager where it is.
		Integer lastQuestionNumber = (Integer) mPapersHashMap
				.get("LastQuestionNumber");
		if (lastQuestionNumber == null)
			lastQuestionNumber = 0;
		if (mPaperXiaoTiInfoList.size() > lastQuestionNumber) {
			onPagePosition(lastQuestionNumber);
			PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList
					.get(lastQuestionNumber);
			// The single-question hint shows once; if the first page is type 20, the double hint
			// is marked as shown too so it does not follow right after.
			if (mIsFirstSingleLogin && !(this == null || this.isFinishing())) {
				mHintDialog.show();
				mMySharedPreferences.setbooleanValue("LoginSingleFirst",
						false);
				if (paperXiaoTiInfo.getQuestionTypeId() == 20) {
					mMySharedPreferences.setbooleanValue("LoginDoubleFirst", false);
				}

			}
		}
	}

	private void refreshUI(int pagePosition) {

		// Updates every bar element for the page at pagePosition; needs mPaperInfo and
		// mPapersHashMap, so it only runs after loading.
		resetCollect(pagePosition);
		resetDisplaySetting(pagePosition);
		// 获取总题数
		int totalQuestionNumber = mPaperInfo.getQuestionsCount();
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList
				.get(pagePosition);

		// The answer card page hides the top title bar.
		if (mPaperXiaoTiInfoList.get(pagePosition).isIsAnswerCart()) {
			mLinearTop.setVisibility(View.GONE);
			mViewLine01.setVisibility(View.GONE);
		} else {
			mLinearTop.setVisibility(View.VISIBLE);
			mViewLine01.setVisibility(View.GONE);
		}
		
		// Exam types 16, 2, 1 and 29 show the section's short title; other types show the question
		// type's name.
		int ExamType = (Integer) mPapersHashMap.get("ExamType");
		if(ExamType == 16 || ExamType == 2 || ExamType == 1 || ExamType == 29){
			mTextTop.setText(mPaperXiaoTiInfoList.get(pagePosition).getShortTitle());
		}else{
			mTextTop.setText(Utils.getStrQuestionTyple(mPaperXiaoTiInfoList.get(pagePosition).getQuestionTypeId()));
		}

		// Description and answer-card pages have no number; question pages show order and total,
		// e.g. "7" and "  /40".
		if (paperXiaoTiInfo.isIsDeDescription() || paperXiaoTiInfo.isIsAnswerCart()) {
			mPaperAnswerNumberLayout.setVisibility(View.GONE);
			mShare.setVisibility(View.GONE);
		} else {
			mShare.setVisibility(View.GONE);
			mPaperAnswerNumberLayout.setVisibility(View.VISIBLE);
			String s = "<font color='#007dff'>" + paperXiaoTiInfo.getOrderNumber()
					 + "</font>  /" + totalQuestionNumber;
			mPaperAnswerNumber.setText(paperXiaoTiInfo.getOrderNumber() + "");
			mPaperAnswerNumber1.setText("  /" + totalQuestionNumber);
		}
	}

	/**
	 * Picks the display-setting icon and redraws both bar icons.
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
	 * Chooses the favorite icon for the page: disabled for description or answer-card pages and
	 * for unfavored questions, and the collected icon (night variant in night mode) when the map
	 * holds 1.
	 */
	private void resetCollect(int lastQuestionNumber) {

		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList
				.get(lastQuestionNumber);

		if (paperXiaoTiInfo.isIsDeDescription()
				|| paperXiaoTiInfo.isIsAnswerCart()) {
			if (!ConfigExam.bNightMode)
				mCollectBg = R.drawable.bar_collect_disable;
			else {
				mCollectBg = R.drawable.bar_collect_disable;
			}
			resetModeUI();
			return;
		}

		Integer IsFavor = mQuestionCollectMap.get(paperXiaoTiInfo
				.getRealQuestionId());
		if (IsFavor != null && IsFavor == 1) {
			if (!ConfigExam.bNightMode)
				mCollectBg = R.drawable.bar_collected;
			else {
				mCollectBg = R.drawable.bar_collected_night;
			}
		} else {
			if (!ConfigExam.bNightMode)
				mCollectBg = R.drawable.bar_collect_disable;
			else {
				mCollectBg = R.drawable.bar_collect_disable;
			}
		}

		resetModeUI();
	}

	/**
	 * Applies both chosen icons as top drawables; resetCollect and resetDisplaySetting set the
	 * resource ids before calling it.
	 */
	private void resetModeUI() {
		Drawable drawableCollect = getResources().getDrawable(mCollectBg);
		Drawable drawableDisplaySetting = getResources().getDrawable(
				mDisplaySettingBg);
		mCheckedTextCollect.setCompoundDrawablesWithIntrinsicBounds(null,
				drawableCollect, null, null);

		mTextDisplaySetting.setCompoundDrawablesWithIntrinsicBounds(null,
				drawableDisplaySetting, null, null);
	}

	@Override
	public void onPagePosition(int pagePosition) {
		// -1 means "next page": from page 4 it goes to 5. A target at or past the page count is
		// ignored, so the last page cannot overflow.
		if (pagePosition == -1)
			pagePosition = mViewPager.getCurrentItem() + 1;
		if (pagePosition < mPaperXiaoTiInfoList.size()) {
			mViewPager.setCurrentItem(pagePosition);
			refreshUI(pagePosition);
			showFirstTip(pagePosition);
			setDataSource(mPaperXiaoTiInfoList.get(pagePosition).getAudioUrl());
		}
	}

	/*
	 * save papers
	 */
	public void saveAnswers() {

		// Reads the page list and paper map published by mHandler through StaticMemberUtils,
		// serializes them to JSON and submits them on a worker thread.
		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils
				.getPaperXiaoTiInfoList();
		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
				.getPaperMap();

		String strJson = Utils.getSubmitPapersJeson(paperXiaoTiInfoList,
				papersHashMap);
		PaperInfo paperInfo = (PaperInfo) papersHashMap.get("paperInfo");

		String strSubjectID = papersHashMap.get("SubjectID")
				.toString();
		Object userExamPaperId = papersHashMap.get("UserExamPaperId");
		// A paper with no user paper id is sent with "0".
		String UserExamPaperId = userExamPaperId == null ? "0" : userExamPaperId.toString();
		int userID = ExamApplication.getAccountInfo().userId;
		int paperID = paperInfo.getPaperId();
		int IsSavePaper = 0;
		/**
		 * show loading dialog
		 */

		mMyDialog.setTextTip(getString(R.string.papers_save_answers));
		// The save dialog cannot be cancelled while the request runs; submitHandlerPapers closes
		// it.
		mMyDialog.setCancelable(false);
		mMyDialog.show();

		// 保存试卷
		Utils.executeTask(new SubmitPapersRunnable(strJson, strSubjectID,
				UserExamPaperId, userID, paperID, IsSavePaper));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the answer card reports RESULT_OK, this screen passes the result up and closes too.
		if (requestCode == 546 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.animation,
					R.anim.animation_right_out);
		}
	}

	/******************************** 返回对话框 ********************************/
	class CancelDialog extends Dialog implements android.view.View.OnClickListener {

		TextView tvNegative;
		TextView tvPositive;
		Activity content;

		/**
		 * Full-screen, untitled dialog with a night or day layout chosen once here, so it must be
		 * rebuilt after a mode switch.
		 */
		public CancelDialog(Activity mContent) {
			super(mContent, R.style.upgrade_dialog);
			// The no-title feature must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_cancel_dialog_night);
			} else
				setContentView(R.layout.view_cancel_dialog);
			setCanceledOnTouchOutside(false);
			content = mContent;
			findViewById();
		}

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Save: closes the dialog and submits; audio stays paused since the screen will close
			// on success.
			case R.id.btn_positive:
				if(!(DisplayPapersActivity.this==null ||DisplayPapersActivity.this.isFinishing()))
					mCancelDialog.dismiss();
				//统计
				MobclickAgent.onEvent(DisplayPapersActivity.this, "SaveAnswers");
				
				saveAnswers();
				break;
			case R.id.btn_negative:
				if(!(DisplayPapersActivity.this==null ||DisplayPapersActivity.this.isFinishing()))
					mCancelDialog.dismiss();
				// Keep editing: restarts audio only if this dialog paused it and the activity did
				// not, then clears the dialog hold.
				if(formPause1 == true && formPause == false){
					play();
				}
				formPause1 = false;
				canPlay1 = true;
				break;
			default:
				break;
			}
		}
	}

	/******************************** 提交对话框 ********************************/

	/**
	 * 提交
	 */

	private final int Submit_Sucess = 0x088;
	/**
	 * what-codes for submitHandlerPapers.
	 */
	private final int Submit_Erro = 0x099;

	/**
	 * Posts the answers JSON to the submit URL and reports the parsed outcome to
	 * submitHandlerPapers; network errors count as failure.
	 */
	class SubmitPapersRunnable implements Runnable {
		String strJeson;
		String strSubjectID;
		String UserExamPaperId;
		int userID;
		int paperID;
		int IsSavePaper;

		public SubmitPapersRunnable(String strJson, String strSubjectID,
				String userexamPperId, int userID, int paperID, int IsSavePaper) {

			this.strJeson = strJson;
			this.strSubjectID = strSubjectID;
			this.UserExamPaperId = userexamPperId;
			this.userID = userID;
			this.paperID = paperID;
			this.IsSavePaper = IsSavePaper;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");

			String url = buildSubmitPapersURL(Md5);
			try {
				String jsonForScore = HttpUtil.postGetString(url, strJeson,
						"UTF-8");

				// A response the parser does not accept is reported the same way as an exception.
				boolean isSaveSuccess = SubmitPapersParser.parse(jsonForScore);
				if (!isSaveSuccess)
					submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				else
					submitHandlerPapers.sendEmptyMessage(Submit_Sucess);
			} catch (Exception e) {
				submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				e.printStackTrace();
			}
		}

		private String buildSubmitPapersURL(String md5) {
			return String
					.format(getString(R.string.url_submit_papers), strSubjectID,
							userID, paperID, UserExamPaperId, IsSavePaper)
					+ md5;
		}
	}

	/**
	 * Runs on the main thread. On success it shows a toast, refreshes the stored download for exam
	 * type 2, resets two other activities' state flags to 0, returns RESULT_OK, clears the paper
	 * cache and closes.
	 */
	@SuppressLint("ShowToast")
	Handler submitHandlerPapers = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Submit_Sucess:
				mMyDialog.cancel();
				MyToast.show(DisplayPapersActivity.this,
						getString(R.string.papers_save_answers_success), Toast.LENGTH_LONG);
				// 真题更新已下载的试卷
				if (mExamType == 2) {
					Utils.executeTask(new UpdateDownloadPapers(mURL, mPaperInfo
							.getAreaId(), mPaperID, DisplayPapersActivity.this));
				}
				// Zeroing these statics signals the paper lists in those activities that something
				// was saved.
				SimulationPaperActivity.SimulationPaperState = 0;
				PastExamActivity.PastExamState = 0;
				setResult(RESULT_OK);
				// 去除缓存
				Utils.ClearPapersCache();
				finish();
				overridePendingTransition(R.anim.animation,
						R.anim.animation_right_out);
				break;
			// On failure the screen stays open with the answers, so the user can save again.
			case Submit_Erro:
				mMyDialog.cancel();
				MyToast.show(DisplayPapersActivity.this,
						getString(R.string.papers_save_answers_failed), Toast.LENGTH_LONG);
				break;
			}
		}
	};

	/******************************** 列表项内存 ********************************/

	/**
	 * 加载试卷，优先使用本地缓存
	 */

	class FastIntelligentRunnable implements Runnable {
		/**
		 * 地址
		 */
		String URL;

		/**
		 * Worker that builds the page list; it writes mPapersHashMap and mPaperInfo before posting
		 * SUESESS, so the handler can read them.
		 */
		public FastIntelligentRunnable(String URL) {
			this.URL = URL;
		}

		@Override
		public void run() {
			Utils.buildSecureCode("GetArticleList");
			System.currentTimeMillis();
			try {
				// 下载试题
				HttpDownload downloader = new HttpDownload(URL);

				PaperInfoParser paperInfoParser = new PaperInfoParser();
				Message msg = new Message();

				// A locally stored copy for this paper and area is preferred; the network is used
				// only when the query returns null.
				String jsonContent = ExamORM.getInstance(
						DisplayPapersActivity.this).queryPapersJson(mPaperID,
						mAreaId);
				if (jsonContent == null) {
					jsonContent = downloader.getContent();
				}

				// 解析试题
				mPapersHashMap = paperInfoParser.parser(jsonContent,
						mstrParserMark);

				// 获取试卷详情
				mPaperInfo = (PaperInfo) mPapersHashMap.get("paperInfo");

				// A parse without "paperInfo" or without its section list is treated as a failed
				// load.
				if (mPaperInfo == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
					return;
				}

				// 获取大题Key
				List<PaperDaTiInfo> paperDaTiInfoList = (List<PaperDaTiInfo>) mPapersHashMap
						.get(mPaperInfo.toString());
				// Section lists are keyed in the parsed map by the paper object's toString().
				if (paperDaTiInfoList == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
					return;
				}
				List<PaperXiaoTiInfo> paperXiaoTiInfoList = getXiaoTiInfoList(
						paperDaTiInfoList, mPapersHashMap);

				// 添加下载记录
				if (mExamType == 2)
					ExamORM.getInstance(DisplayPapersActivity.this)
							.insertExamDownload(mPaperInfo.getAreaId(),
									mPaperID, jsonContent);

				System.currentTimeMillis();

				// The page list travels to the main thread in msg.obj.
				msg.what = SUESESS;
				msg.obj = paperXiaoTiInfoList;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);

			}

		}

		/**
		 * 构造小题集合
		 * 
		 * @param paperDaTiInfoList
		 * @param hashMap
		 * @return
		 */
		private List<PaperXiaoTiInfo> getXiaoTiInfoList(
				List<PaperDaTiInfo> paperDaTiInfoList, HashMap<String, Object> hashMap) {
			// Flattens sections into pages. For exam types 2, 1, 16, 29 and 35 a description page
			// precedes each section. Example: type 2 with sections of 3 and 2 questions gives
			// 1+3+1+2 pages plus the answer card, 8 in all.
			List<PaperXiaoTiInfo> paperXiaoTiInfoList = new ArrayList<PaperXiaoTiInfo>();

			int iEnd = paperDaTiInfoList.size();
			for (int index = 0; index < iEnd; index++) {
				PaperDaTiInfo paperDaTiInfo = paperDaTiInfoList.get(index);
				List<PaperXiaoTiInfo> xiaoTiInfoList = (List<PaperXiaoTiInfo>) hashMap
						.get(paperDaTiInfo.toString());
				// Description pages carry the section's title, description and short title and are
				// skipped by favoriting and numbering.
				if (mExamType == 2
						|| mExamType == 1
						|| mExamType == 16
						|| mExamType == 29
						|| mExamType == 35) {
					// 如果是大题描述信息
					PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
					paperXiaoTiInfo.setIsDeDescription(true);
					paperXiaoTiInfo
							.setQuestionTitle(paperDaTiInfo.getQuestionTitle());
					paperXiaoTiInfo
							.setQuestionDescription(paperDaTiInfo
									.getQuestionDescription());

					paperXiaoTiInfo
							.setShortTitle(paperDaTiInfo.getShortTitle());

					paperXiaoTiInfoList.add(paperXiaoTiInfo);
				}

				if (xiaoTiInfoList != null)
					paperXiaoTiInfoList.addAll(xiaoTiInfoList);

			}

			// The answer card is appended only when there is at least one page, so an empty paper
			// yields an empty list.
			if (paperXiaoTiInfoList.size() > 0) {
				PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
				paperXiaoTiInfo.setIsAnswerCart(true);
				paperXiaoTiInfoList.add(paperXiaoTiInfo);
			}

			return paperXiaoTiInfoList;
		}
	}

	/**
	 * what-codes for mQuestionCollectHandler.
	 */
	private final int CollectSucess = 1;
	private final int CollectFailed = 2;

	/**
	 * 更新UI线程
	 */
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		// Main-thread side of the load: installs the pages and adapter, or shows the error view
		// with the buttons disabled.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 解析试卷成功
			case SUESESS:
				if (!(DisplayPapersActivity.this == null || DisplayPapersActivity.this
						.isFinishing())) {
					mMyDialog.dismiss();
				}

				mPaperXiaoTiInfoList = (List<PaperXiaoTiInfo>) msg.obj;
				mPaperID = mPaperInfo.getPaperId();

				// These keys are added for the adapter and for saveAnswers; refreshUI reads
				// "ExamType" back from this map.
				mPapersHashMap.put("ParseMark", mstrParserMark);
				mPapersHashMap.put("ExamSiteId", mExamSiteId);
				mPapersHashMap.put("PaperID", mPaperID);
				mPapersHashMap.put("ExamType", mExamType);
				mPapersHashMap.put("SubjectID", mSubjectID);
				mPapersHashMap.put("IsExercise", mIsExercise);

				// Publishing here is what lets saveAnswers and other screens reach the same list
				// and map.
				StaticMemberUtils.setPaperXiaoTiInfoList(mPaperXiaoTiInfoList);
				StaticMemberUtils.setPaperMap(mPapersHashMap);
				mDisplayPaperAdapter = new DisplayPaperAdapter(
						mPaperXiaoTiInfoList, mPapersHashMap,
						DisplayPapersActivity.this);

				mViewPager.setAdapter(mDisplayPaperAdapter);
				// Keeps up to five pages on each side alive, so answers on nearby pages keep their
				// views while swiping.
				mViewPager.setOffscreenPageLimit(5);

				// Starts the clock loop; the uptime of 1000 ms is already past, so the first tick
				// runs on the next loop pass and each tick reposts itself one second later.
				mHandler.postAtTime(timeRunnable, 1000);
				
				// 刷新UI
				refreshLoadSuesessUI();

				// 获取化收藏集合
				Integer UserExamPaperId = (Integer) mPapersHashMap
						.get("UserExamPaperId");

				// Favorites are fetched only when the parsed paper has a user paper id.
				if (UserExamPaperId != null) {

					Utils.executeTask(new AllQuestionCollectRunnalbe(
							mSubjectID, mUserID, mPaperInfo.getPaperId(),
							UserExamPaperId));
				}
				mTextDisplaySetting.setEnabled(true);
				mCheckedTextCollect.setEnabled(true);
				mTextAnswers.setEnabled(true);
				mTextTime.setEnabled(true);
				
				break;
			case FAILED:
				if (!(DisplayPapersActivity.this == null || DisplayPapersActivity.this
						.isFinishing())) {
					mMyDialog.dismiss();
				}
				// The toast tells offline from a load error; either way the reload view is shown.
				if(!Utils.isNetConnected(DisplayPapersActivity.this)){
					MyToast.show(DisplayPapersActivity.this, R.string.no_net_work_message, Toast.LENGTH_SHORT);
				}else{
					MyToast.show(DisplayPapersActivity.this, "试卷加载失败",
							Toast.LENGTH_SHORT);
				}

				mViewNetworkErro.setVisibility(View.VISIBLE);
				mTextDisplaySetting.setEnabled(false);
				mCheckedTextCollect.setEnabled(false);
				mTextAnswers.setEnabled(false);
				mTextTime.setEnabled(false);
				
				break;
			default:
				break;
			}

		}

	};

	/******************************** 异步加载 ********************************/

	class AllQuestionCollectRunnalbe implements Runnable {
		int SubjectId;
		int UserId;
		int PaperId;
		int UserExamPaperId;

		/**
		 * Downloads the favorite map for the whole paper and redraws the favorite icon of the
		 * last-question page.
		 */
		public AllQuestionCollectRunnalbe(int SubjectId, int UserId,
				int PaperId, int UserExamPaperId) {
			this.SubjectId = SubjectId;
			this.UserId = UserId;
			this.PaperId = PaperId;
			this.UserExamPaperId = UserExamPaperId;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");

			String url = getQuestionCollectURL(Md5);
			try {
				// 下载收藏数据
				HttpDownload downloader = new HttpDownload(url);

				QuestionCollectMapParser questionCollectParser = new QuestionCollectMapParser();

				// The whole map is replaced by the parsed result, discarding any toggles made
				// before it arrived.
				mQuestionCollectMap = questionCollectParser.parser(downloader
						.getContent());

				// UI must be touched on the main thread; only the page stored as
				// "LastQuestionNumber" is refreshed.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Integer lastQuestionNumber = (Integer) mPapersHashMap
								.get("LastQuestionNumber");
						if (lastQuestionNumber != null)
							resetCollect(lastQuestionNumber);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getQuestionCollectURL(String md5) {
			// 构建收藏地址
			return String
					.format(getString(R.string.url_all_question_collect),
							SubjectId, UserId, PaperId, UserExamPaperId)
					+ md5;
		}
	}

	/**
	 * 单题收藏
	 */
	class SingleQuestionCollectRunnable implements Runnable {
		int SubjectId;
		int UserId;
		int RealQuestionId;
		int IsFavor;

		/**
		 * Sends one favorite change and reports success with the new state in arg1, or failure.
		 */
		public SingleQuestionCollectRunnable(int SubjectId, int UserId,
				int RealQuestionId, int IsFavor) {
			this.SubjectId = SubjectId;
			this.UserId = UserId;
			this.RealQuestionId = RealQuestionId;
			this.IsFavor = IsFavor;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");

			String url = getSingleQuestionCollect(Md5);
			try {
				// 提交收藏
				HttpDownload downloader = new HttpDownload(url);

				SingleQuestionCollectParser singleQuestionCollectParser = new SingleQuestionCollectParser();

				boolean bFavored = singleQuestionCollectParser
						.parser(downloader.getContent());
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
			// 构建收藏地址
			return String.format(
					getString(R.string.url_single_question_collect), SubjectId,
					UserId, RealQuestionId, IsFavor)
					+ md5;
		}
	}

	private Handler mQuestionCollectHandler = new Handler() {
		// Shows a removed or added toast from arg1 on success, and a failure toast otherwise.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CollectSucess:
				int IsFavor = msg.arg1;

				// 成功刷新UI
				if (IsFavor == 0)
					MyToast.show(DisplayPapersActivity.this,
							getString(R.string.collect_cancel), Toast.LENGTH_SHORT);
				else
					MyToast.show(DisplayPapersActivity.this,
							getString(R.string.collect_sucess), Toast.LENGTH_SHORT);
				break;
			case CollectFailed:
				MyToast.show(DisplayPapersActivity.this,
						getString(R.string.collect_failed), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}

		}

	};

	/******************************** 休息对话框 ********************************/

	private boolean isResDialogShow;

	/**
	 * Rest dialog: while open, isResDialogShow keeps onResume from restarting the clock, and
	 * mBtimeStop freezes it.
	 */
	class RestDialog extends Dialog implements android.view.View.OnClickListener {

		TextView textTime;
		TextView btnNegative;

		Activity content;

		public RestDialog(Activity mContent) {
			super(mContent, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_rest_dialog_night);
			} else
				setContentView(R.layout.view_rest_dialog);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			content = mContent;
			findViewById();
		}

		/**
		 * 显示初始化样式
		 */
		public void restDialogShow() {
			// Formats the elapsed seconds with Utils.timeUtil, stops the clock and pauses playing
			// audio, marking formPause1.
			isResDialogShow = true;
			mBtimeStop = true;
			String strTime = String.format(getString(R.string.time_rest),
					Utils.timeUtil(new StringBuilder(String.valueOf(mCurrentTime)).toString()));
			textTime.setText(strTime);
			if(isPlaying == 1){
				play();
				formPause1 = true;
			}
			
			show();
		}

		private void findViewById() {
			textTime = (TextView) findViewById(R.id.text_time);
			btnNegative = (TextView) findViewById(R.id.btn_negative);
			btnNegative.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				if(!(DisplayPapersActivity.this==null ||DisplayPapersActivity.this.isFinishing()))
					dismiss();
				// Continue: resume audio only if this dialog paused it and the activity did not,
				// then restart the clock.
				if(formPause1 == true && formPause == false ){
					play();
				}
				canPlay1 = true;
				formPause1 = false;
				mBtimeStop = false;
				isResDialogShow = false;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs every second on mHandler: adds a second unless stopped, redraws the clock and reposts
	 * itself; onDestroy removes it.
	 */
	private Runnable timeRunnable = new Runnable() {
		public void run() {
			if (!mBtimeStop)
				mCurrentTime++;

			mTextTime.setText(Utils.timeUtil(new StringBuilder(String
					.valueOf(mCurrentTime)).toString()));
			mHandler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Formats millisecond position and duration as "mm:ss/mm:ss", clamping position to duration.
	 * Example: 75000 and 200000 give "01:15/03:20"; a minute count of 100 or more is printed in
	 * full.
	 */
	public String getTimeString(int position, int duration) {
		if (position > duration) {
			position = duration;
		}
		position = position / 1000;
		String timeString = "";
		duration = duration / 1000;
		StringBuilder sb = new StringBuilder();
		if (position / 60 < 10) {
			sb.append("0" + position / 60 + ":");
		} else {
			sb.append(position / 60 + ":");
		}
		if (position % 60 < 10) {
			sb.append("0" + position % 60 + "/");
		} else {
			sb.append(position % 60 + "/");
		}

		if (duration / 60 < 10) {
			sb.append("0" + duration / 60 + ":");
		} else {
			sb.append(duration / 60 + ":");
		}

		if (duration % 60 < 10) {
			sb.append("0" + duration % 60);
		} else {
			sb.append(duration % 60 + "");
		}
		timeString = sb.toString();
		return timeString;
	}

	// 右下角音频
	private InnerReceiver receiver;
	/**
	 * Actions handled by InnerReceiver; both fields are created only when audio is enabled.
	 */
	private IntentFilter filter;
	/**
	 * Resolved source now loaded in the player (local file path or remote address); null when the
	 * page has no audio.
	 */
	private String currentMusicPath;
	/**
	 * Raw audio URL of the current page, kept so a quality change can resolve it again.
	 */
	private String orginPath;

	/**
	 * Called on each page change. Null, empty or the text "null" hide the panel and stop playback.
	 */
	public void setDataSource(String path) {

		orginPath = path;
		if (path == null || path.equals("") || path.equals("null")) {
			mRlAudio.setVisibility(View.GONE);
			currentMusicPath = null;
			stop();
			return;
		}

		// The address is passed through AudioFileUtils, and a downloaded local file is used when
		// it exists.
		String urlSwitch = AudioFileUtils.getInstances().getUrlSwitch(path);
		if (AudioFileUtils.getInstances().aduioFileExists(urlSwitch))
			urlSwitch = AudioFileUtils.getInstances()
					.getAudioFilePath(urlSwitch);

		mRlAudio.setVisibility(View.VISIBLE);
		// Playback restarts only when the resolved source changes, so pages sharing one audio keep
		// playing.
		if (!urlSwitch.equals(currentMusicPath)) {
			currentMusicPath = urlSwitch;
			stop();
			play();
		}
	}

	public void setTimer(String audioStart, String audioEnd) {

	}

	/**
	 * Maps SeekBar progress to a playback position in ms. Example: duration 200000, progress 50 of
	 * max 100 gives 100000. A user drag resumes paused audio first, then sends SEEKTO.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int currentProgress = 0;
		currentProgress = this.totalDuration * progress / seekBar.getMax();
		if (fromUser) {
			if (isPlaying == 0) {
				play();
			}
			Intent intent = new Intent("com.solvito.tiku.action.SEEKTO");
			intent.putExtra("currentProgress", currentProgress);
			sendBroadcast(intent);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop under the same setting check, so each
		// register has a matching unregister.
		if(VersionConfig.getSettingAudioState(getApplicationContext()))
			registerReceiver(receiver, filter);
		// Closes the quality popup when the screen becomes visible again.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(VersionConfig.getSettingAudioState(getApplicationContext()))
			unregisterReceiver(receiver);
	}

	/**
	 * Returns the panel to "not loaded"; isPlaying -1 makes the next play() send a new-media PLAY
	 * request.
	 */
	public void initMediaState() {
		mBtnPlay.setImageResource(R.drawable.mediacontroller_play);
		mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(0);
		mTvTotal.setText(getTimeString(0, totalDuration));
		if (mBackground.isRunning()) {
			mBackground.stop();
		}
		totalDuration = 0;
		isPlaying = -1;
	}

	// 接收音频播放状态信息的BroadcastReceiver
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Three actions: buffered percentage, current position, and player state changes.
			String action = intent.getAction();

			if ("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED".equals(action)) {
				int secondaryProgress = intent.getIntExtra(
						"secondaryProgress", 0);
				// Buffer arrives as a percentage: 40 with a max of 100 sets secondary progress 40.
				mSeekBar.setSecondaryProgress(mSeekBar.getMax()
						* secondaryProgress / 100);
			} else if ("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS"
					.equals(action)) {
				int currentProgress = intent.getIntExtra("currentProgress", 0);
				int currentPositionlenght = 0;
				// Position is scaled to the bar only once a duration is known, avoiding a division
				// by zero.
				if (totalDuration != 0) {
					currentPositionlenght = mSeekBar.getMax()
							* currentProgress / totalDuration;
				}
				mSeekBar.setProgress(currentPositionlenght);
				mTvTotal.setText(getTimeString(currentProgress, totalDuration));
			} else if ("com.solvito.tiku.action.PLAY_STATE".equals(action)) {
				// State 1 means started, 2 paused and 4 reset; other values, including the default
				// 3, change nothing.
				int playState = intent.getIntExtra("playState", 3);
				// 如果转态为开始播放
				if (playState == 1) {
					isPlaying = 1;
					totalDuration = intent.getIntExtra("playduration",0);
					mBtnPlay.setImageResource(R.drawable.mediacontroller_pause);
					mBtnPlay.setVisibility(View.VISIBLE);
					mIvLoading.setVisibility(View.GONE);
					mTvTotal.setText(getTimeString(0, totalDuration));
					
					// If playback starts while the activity is paused or a dialog holds it, it is
					// paused at once and the matching flag is set, so the later resume path
					// restarts it.
					if(canPlay == false || canPlay1 == false){
						play();
						if(canPlay == false){
							formPause = true;
						}
						if(canPlay1 == false){
							formPause1 = true;
						}
					}
				}
				// 如果状态为暂停播放
				else if (playState == 2) {
					isPlaying = 0;
					mBtnPlay.setImageResource(R.drawable.mediacontroller_play);
					mBtnPlay.setVisibility(View.VISIBLE);
					mIvLoading.setVisibility(View.GONE);
				}
				// 如果状态为播放器复位
				else if (playState == 4) {
					initMediaState();
				}
			}
		}

	}

	/**
	 * True when a dialog paused playback; the dialog's button restarts it only if formPause is
	 * false.
	 */
	private boolean formPause1 = false;
	/**
	 * Three-state toggle on isPlaying: -1 shows the loading animation and requests new media at
	 * currentMusicPath, 1 pauses and 0 resumes. From -1 the state stays -1 until a PLAY_STATE 1
	 * broadcast arrives.
	 */
	protected void play() {
		Intent intent = new Intent();
		if (isPlaying == -1) {
			mBtnPlay.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.VISIBLE);
			mBackground = (AnimationDrawable) mIvLoading.getBackground();
			mBackground.start();
			intent.putExtra("newmedia", true);
			intent.putExtra("newmediapath", currentMusicPath);
			intent.putExtra("fromanaly", false);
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
		sendBroadcast(intent);
	}

	/**
	 * Tells the service to stop and resets the panel, so the next play() loads new media.
	 */
	private void stop() {
		Intent intent = new Intent("com.solvito.tiku.action.STOP");
		sendBroadcast(intent);
		mIvLoading.setVisibility(View.GONE);
		mBtnPlay.setVisibility(View.VISIBLE);
		initMediaState();
	}

	private PopupWindow popupWindow;
	/**
	 * Builds a fresh quality popup on each call; dismissing it by any path restores the down
	 * arrow.
	 */
	private void showPopupWindow(View view) {
		View contentView;
		if (ConfigExam.bNightMode) {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.pop_window_night, null);
		} else {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.pop_window, null);
		}

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable right = getResources().getDrawable(
						R.drawable.audio_down);
				mSwitchValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
						right, null);
			}
		});
		Button btnChaoQing = (Button) contentView
				.findViewById(R.id.btn_chaoqing);
		btnChaoQing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				switchButton(0);
			}
		});
		Button btnGaoQing = (Button) contentView.findViewById(R.id.btn_gaoqing);
		btnGaoQing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				switchButton(1);
			}
		});
		Button btnLiuChang = (Button) contentView.findViewById(R.id.btn_liuchang);
		btnLiuChang.setOnClickListener(new OnClickListener() {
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
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}

		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.yj_white_two));
		// 设置好参数之后再show
		popupWindow.showAsDropDown(view);

	}

	/**
	 * Shows the chosen label; if it differs from the stored value, the value is saved and the
	 * current audio is resolved again through setDataSource.
	 */
	protected void switchButton(int switchButton) {
		switch (switchButton) {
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
		int intValue = MySharedPreferences.getMySharedPreferences(DisplayPapersActivity.this).getIntValue("AudioDownload"+
				ExamApplication.getAccountInfo().userId, 2);
		// Picking the already stored quality neither writes the preference nor reloads the audio.
		if(intValue != switchButton){
			MySharedPreferences.getMySharedPreferences(DisplayPapersActivity.this).setIntValue("AudioDownload"+
					ExamApplication.getAccountInfo().userId, switchButton);
			setDataSource(orginPath);
		}
		Drawable right = getResources().getDrawable(R.drawable.audio_down);
		mSwitchValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
				right, null);
	}
	
	/******************************** 提示对话框 ********************************/

	class TipDialog extends Dialog implements android.view.View.OnClickListener {
		TextView tvNegative;
		TextView tvPositive;

		Activity content;

		/**
		 * Full-screen tip dialog shown the first time the quality switch is opened; like the other
		 * dialogs, it is rebuilt after a mode switch.
		 */
		public TipDialog(Activity mContent) {
			super(mContent, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_tip_dialog_night);
			} else
				setContentView(R.layout.view_tip_dialog);
			setCanceledOnTouchOutside(false);
			content = mContent;
			findViewById();
		}

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				if(!(DisplayPapersActivity.this==null || DisplayPapersActivity.this.isFinishing()))
					mTipDialog.dismiss();

				// Opens the profile screen and sets formPause, so onResume restarts the paused
				// audio on return; formPause1 and canPlay1 are cleared because the dialog is gone.
				ExamApplication.homeState = false;
				Intent intent = new Intent(DisplayPapersActivity.this,
						ProfileActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
				formPause = true;
				formPause1 = false;
				canPlay1 = true;
				break;
			case R.id.btn_negative:
				if(!(DisplayPapersActivity.this==null || DisplayPapersActivity.this.isFinishing()))
					mTipDialog.dismiss();
				// Dismiss: restarts audio only if the dialog paused it and the activity did not.
				if(formPause1 == true && formPause == false){
					play();
				}
				formPause1 = false;
				canPlay1 = true;
				break;
			default:
				break;
			}
		}
	}
	
}
