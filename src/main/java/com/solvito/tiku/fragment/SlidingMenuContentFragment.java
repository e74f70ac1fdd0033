/*
 * Drives the home content pane of a sliding-menu activity: a grid of practice entries, title
 * texts, sign-in buttons, shortcut icons and an optional ad banner. The host activity pushes data
 * in through public methods such as refreshMenuContent, setExamTitle, sendStatus and requestAd,
 * while onActivityCreated and requestAd start network Runnables through Utils.executeTask. The
 * sign-in result is cached in shared preferences under "sign" and read back by signed and
 * signedsingle on each onStart and after each fetch; the ad result reaches the UI through
 * mHandler. Most clicks log an analytics event and open another screen, and several write global
 * state in ExamApplication such as homeState, currentExamName and the account's displayTitle.
 */
package com.solvito.tiku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.MainActivity;
import com.solvito.tiku.activity.SignInActivity;
import com.solvito.tiku.adapter.SlidingMenuContentAdapter;
import com.solvito.tiku.chapter.ChapterActivity;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.AdInfo;
import com.solvito.tiku.info.AdIntentType;
import com.solvito.tiku.info.SlidingMenuContentInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SlidingMenuContentView;
import com.solvito.zhaobiao.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick serves every view registered in initListener,
 * dispatching on the view id.
 */
public class SlidingMenuContentFragment extends Fragment implements
		View.OnClickListener {
	private static final String TAG = SlidingMenuContentFragment.class
			.getSimpleName();
	/**
	 * Host activity, set in onAttach; used to launch screens, log events and call setAdv, and read
	 * by the background Runnables.
	 */
	private MainActivity mActivity;
	private GridView mGridViewMock;
	/**
	 * The same host seen as the sliding menu container, whose toggle() the menu icon calls.
	 */
	private SlidingFragmentActivity mSlidingMenu;
	private List<SlidingMenuContentInfo> mListMockInfoList;
	private SlidingMenuContentAdapter mContentAdapter;
	/**
	 * Vertical grid spacings in pixels chosen in refreshMenuContent: 180 for up to four entries,
	 * 120 for five or six, 40 for more than six.
	 */
	private int mMinGridSpace = 180;
	private int mMinGridSpace1 = 120;
	private int mMaxGridSpace = 40;
	/**
	 * Upper bound of the middle spacing band; the last band in refreshMenuContent tests the
	 * literal 6, so both values must change together.
	 */
	private int mGridViewNumberMax = 6;
	private TextView mExamTitle, mExamNextTitle;
	private ImageView mSlidingmenuImage, mErrorBtn;
	private TextView mXyhdBtn, mSheQu;
	private String mLuckyURL, mSheQuURL;
	private ImageView mReportBtn, mChapter;
	private RelativeLayout mSlidingmenuBg;
	private RelativeLayout mAdRel;
	private ImageView mAdDel, mAdTitle;
	/**
	 * Ad fields written by GetAdTagRunnable when the server answers MsgCode 1; mAdUrl stays empty
	 * until then, which makes a banner click do nothing.
	 */
	private String mAdUrl = "";
	private int mAdId;
	private int mIntentType = 0;
	private LinearLayout mLinIconRight;
	private TextView mTvSignIn, mTvSignInSingle;
	private HintDialog mHintDialog;

	private int mTempSubjectId = 0;
	private String mTempTitle = "";

	/**
	 * Message codes for mHandler; GetAdTagRunnable sends Success with an AdInfo as msg.obj.
	 */
	private final int Success = 17;
	private final int SuccessDel = 34;

	private ImageView mTipImFirstSign;
	private MySharedPreferences mMySharedPreferences;

	/**
	 * The host must be both a MainActivity and a SlidingFragmentActivity; either cast throws
	 * ClassCastException otherwise.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
		mSlidingMenu = (SlidingFragmentActivity) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against the
		// container; the framework attaches the returned view.
		View centerView = inflater.inflate(R.layout.center_fragment, null);
		Log.d("exam8", "onCreateView");
		mSlidingmenuImage = (ImageView) centerView
				.findViewById(R.id.image_slidingmenu);
		mSlidingmenuBg = (RelativeLayout) centerView.findViewById(R.id.bg);
		mExamTitle = (TextView) centerView.findViewById(R.id.text_title);
		mAdTitle = (ImageView) centerView.findViewById(R.id.ad_title_tv);
		mErrorBtn = (ImageView) centerView
				.findViewById(R.id.main_icon_error_bt);
		mXyhdBtn = (TextView) centerView.findViewById(R.id.main_icon_xyhd_bt);
		mSheQu = (TextView) centerView.findViewById(R.id.main_icon_shequ);
		mChapter = (ImageView) centerView.findViewById(R.id.main_icon_error_tv);
		mReportBtn = (ImageView) centerView
				.findViewById(R.id.main_icon_report_bt);
		mExamNextTitle = (TextView) centerView.findViewById(R.id.text_xtitle);
		mGridViewMock = (GridView) centerView.findViewById(R.id.gridView_mock);
		mLinIconRight = (LinearLayout) centerView
				.findViewById(R.id.lin_icon_right);
		mGridViewMock.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mTvSignIn = (TextView) centerView.findViewById(R.id.user_sign_in);
		mTvSignInSingle = (TextView) centerView
				.findViewById(R.id.user_sign_in_single);
		mAdDel = (ImageView) centerView.findViewById(R.id.ad_title_delete);
		mAdRel = (RelativeLayout) centerView.findViewById(R.id.ad_title_rl);
		mTipImFirstSign = (ImageView) centerView
				.findViewById(R.id.tip_im_first_sign);
		// Preferences helper kept for showFirstDip and its first-run tip flag.
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(getActivity());
		// Listeners are set before initData, and initData must run before onStart because
		// showBlackBg and showWhiteBg call notifyDataSetChanged on the adapter it creates.
		initListener();
		initData();
		return centerView;
	}

	private void initData() {
		// The adapter starts with an empty list that refreshMenuContent later replaces through
		// setMockInfoList.
		mListMockInfoList = new ArrayList<SlidingMenuContentInfo>();
		// A transparent selector removes the default press highlight on grid cells.
		mGridViewMock.setSelector(new ColorDrawable(0));
		mContentAdapter = new SlidingMenuContentAdapter(mListMockInfoList,
				mActivity);
		mGridViewMock.setAdapter(mContentAdapter);
		resetMode();
		onGridViewListener();

	}

	private void initListener() {
		mSlidingmenuImage.setOnClickListener(this);
		mAdTitle.setOnClickListener(this);
		mErrorBtn.setOnClickListener(this);
		mXyhdBtn.setOnClickListener(this);
		mSheQu.setOnClickListener(this);
		mChapter.setOnClickListener(this);
		mReportBtn.setOnClickListener(this);
		mTvSignIn.setOnClickListener(this);
		mTvSignInSingle.setOnClickListener(this);
		mAdDel.setOnClickListener(this);
		mTipImFirstSign.setOnClickListener(this);
	}

	/**
	 * Re-applies the day or night theme and both sign button images each time the fragment starts;
	 * any exception from reading the cached sign state is swallowed, which also skips signedsingle
	 * if signed threw.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			signed();
			signedsingle();
		} catch (Exception e) {
		}
	}

	/**
	 * Repaints the theme, then picks the plain or signed image for the main sign button from the
	 * cached "sign" value of the form userId;yyyyMMdd;flag written by GetSignTagRunnable. The
	 * signed image is used only when the stored user id equals the current account's, the stored
	 * day is today and the flag is 1; a record for another user or an earlier day is cleared to
	 * the empty string so later calls take the first branch.
	 */
	private void signed() {
		int signscore, signscored;

		if (ConfigExam.bNightMode) {
			signscore = R.drawable.selector_btn_signscore_night;
			signscored = R.drawable.signscored_night;
			showBlackBg();
		} else {
			showWhiteBg();
			signscore = R.drawable.selector_btn_signscore;
			signscored = R.drawable.signscored;
		}
		String state = MySharedPreferences.getMySharedPreferences(mActivity)
				.getValue("sign", "");
		// Empty means no sign status is cached for this user and day.
		if (state.equals("")) {
			mTvSignIn.setBackgroundResource(signscore);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String signtime = sdf.format(new Date());
			// For user 42 who signed today the value splits into "42", today's date and "1", so
			// the signed image is chosen; with "0" in the last field the plain image stays.
			String[] ssign = state.split(";");
			if (ExamApplication.getAccountInfo().userId == Integer
					.parseInt(ssign[0])
					&& signtime.equals(ssign[1])) {
				int sign = Integer.parseInt(ssign[2]);
				if (sign == 1) {
					mTvSignIn.setBackgroundResource(signscored);
				} else {
					mTvSignIn.setBackgroundResource(signscore);
				}
			} else {
				mTvSignIn.setBackgroundResource(signscore);
				MySharedPreferences.getMySharedPreferences(mActivity).setValue(
						"sign", "");
			}

		}
	}

	/**
	 * Same decision as signed, applied to the single-mode sign button with its own images; it
	 * reads the same cached record, so both buttons reflect it, and it repaints the theme a second
	 * time.
	 */
	private void signedsingle() {
		int signscore, signscored;

		if (ConfigExam.bNightMode) {
			signscore = R.drawable.single_sign_night;
			signscored = R.drawable.single_signed_night;
			showBlackBg();
		} else {
			showWhiteBg();
			signscore = R.drawable.single_sign;
			signscored = R.drawable.single_signed;
		}
		String state = MySharedPreferences.getMySharedPreferences(mActivity)
				.getValue("sign", "");
		if (state.equals("")) {
			mTvSignInSingle.setBackgroundResource(signscore);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String signtime = sdf.format(new Date());
			String[] ssign = state.split(";");
			if (ExamApplication.getAccountInfo().userId == Integer
					.parseInt(ssign[0])
					&& signtime.equals(ssign[1])) {
				int sign = Integer.parseInt(ssign[2]);
				if (sign == 1) {
					mTvSignInSingle.setBackgroundResource(signscored);
				} else {
					mTvSignInSingle.setBackgroundResource(signscore);
				}
			} else {
				mTvSignInSingle.setBackgroundResource(signscore);
				MySharedPreferences.getMySharedPreferences(mActivity).setValue(
						"sign", "");
			}

		}
	}

	/**
	 * Night-mode paint of the header, icons and titles. The menu icon is decoded only while the
	 * fragment is added, because getResources needs an attached fragment; the title colors here
	 * come from fixed hex strings and need no resources.
	 */
	private void showBlackBg() {
		mSlidingmenuBg.setBackgroundResource(R.drawable.bg_home_night);
		if (isAdded()) {

			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.menu_icon_night);
			mSlidingmenuImage.setImageBitmap(bm);
		}
		mExamTitle.setTextColor(Color.parseColor("#CCCCCC"));
		mExamNextTitle.setTextColor(Color.parseColor("#CCCCCC"));
		mErrorBtn.setImageResource(R.drawable.home_error_collect_icon_night);
		mXyhdBtn.setBackgroundResource(R.drawable.selector_btn_lucky_night);
		mSheQu.setBackgroundResource(R.drawable.selector_btn_shequ_night);
		mReportBtn.setImageResource(R.drawable.home_report_icon_night);
		mChapter.setImageResource(R.drawable.chapter_bg_night);
		// Asks the grid adapter to rebuild its cells after the mode change.
		mContentAdapter.notifyDataSetChanged();
	}

	/**
	 * Day-mode counterpart of showBlackBg; here the title colors are color resources, so they too
	 * are set only while added and otherwise keep their last value.
	 */
	private void showWhiteBg() {
		mSlidingmenuBg.setBackgroundResource(R.drawable.bg_home);
		if (isAdded()) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.menu_icon);
			mSlidingmenuImage.setImageBitmap(bm);
			mExamTitle.setTextColor(getResources().getColor(
					R.color.yj_black_three));
			mExamNextTitle.setTextColor(getResources().getColor(
					R.color.yj_black_two));

		}
		mChapter.setImageResource(R.drawable.chapter_bg_white);
		mSheQu.setBackgroundResource(R.drawable.selector_btn_shequ);
		mXyhdBtn.setBackgroundResource(R.drawable.selector_btn_lucky);

		mErrorBtn.setImageResource(R.drawable.home_error_collect_icon);
		mReportBtn.setImageResource(R.drawable.home_report_icon);
		mContentAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts the sign status fetch once the host activity exists; its result reaches both sign
	 * buttons through the cached "sign" value.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.executeTask(new GetSignTagRunnable());

	}

	// 请求广告
	public void requestAd() {
		// Each call starts a new fetch; results land in mAdId, mAdUrl and mIntentType and reach
		// the banner through mHandler.
		Utils.executeTask(new GetAdTagRunnable());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Sets the tip image matching whether an ad banner is present, then shows the tip only the
	 * first time: "Main_First" defaults to true and is set to false once the tip is made visible,
	 * and the tip is skipped while the right icon state is on.
	 */
	public void showFirstDip(boolean isAd) {

		if (isAd) {
			mTipImFirstSign
					.setBackgroundResource(R.drawable.teacher_first_sign_ad_tip);
		} else {
			mTipImFirstSign
					.setBackgroundResource(R.drawable.teacher_first_sign_tip);
		}

		if (mMySharedPreferences.getbooleanValue("Main_First", true)
				&& VersionConfig.getRightIconState() == false) {
			mTipImFirstSign.setVisibility(View.VISIBLE);
			mMySharedPreferences.setbooleanValue("Main_First", false);
		}
	}

	public void resetMode() {
	}

	// 主要列表块的点击事件
	private void onGridViewListener() {
		// Each grid cell is a SlidingMenuContentView whose info type selects the screen; types 0
		// to 12 are handled, and any other type only updates the account title.
		mGridViewMock.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Without the paid flag only a toast appears and no screen opens.
				if (!ConfigExam.bIsPay) {
					MyToast.show(mActivity, "请到设置中升级到新版本使用", Toast.LENGTH_SHORT);
					return;
				}
				SlidingMenuContentView scv = (SlidingMenuContentView) view;
				SlidingMenuContentInfo info = scv.getmMockInfo();
				int Type = info.getType();
				String DisplayTitle = info.getName();
				// The tapped entry's name becomes the global account's displayTitle, which the
				// report icon in onClick and ad clicks later read.
				AccountInfo accountInfo = ExamApplication.getAccountInfo();
				accountInfo.displayTitle = DisplayTitle;
				ExamApplication.setAccountInfo(accountInfo);

				// Shared extras for most targets: the current SubjectID and the entry name as
				// DisplayTitle; case 4 ignores them and passes an empty Bundle.
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", accountInfo.subjectId);
				bundle.putString("DisplayTitle", DisplayTitle);
				switch (Type) {
				case 0:
					MobclickAgent.onEvent(mActivity, "PaperRealIntelligent");
					// Type 0 opens one of two past-exam screens depending on the version flag.
					if (VersionConfig.getGWyuanState()) {
						IntentUtil
								.startRealPastExamActivity(mActivity, bundle);
					} else {
						IntentUtil.startPastExamActivity(mActivity, bundle);
					}
					break;
				case 1:// 试卷智能
					MobclickAgent.onEvent(mActivity, "PaperExamIntelligent");
					// Types 1 and 3 both open startDisplayPapersAcitvity and differ only in
					// ExamType (1 or 0), ParseMark and, for 3, setting homeState.
					bundle.putInt("ExamType", 1);
					bundle.putString("ParseMark", "IntelligentPaperResult");
					bundle.putBoolean("tag", true);
					IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
					break;
				case 2:
					MobclickAgent.onEvent(mActivity, "SpecialIntelligence");
					IntentUtil.startSpacialExamActivity(mActivity, bundle);
					break;
				case 3:
					MobclickAgent.onEvent(mActivity, "FastIntelligent");
					// 首页状态
					ExamApplication.homeState = true;
					bundle.putInt("ExamType", 0);
					bundle.putString("ParseMark", "FastIntelligentPaperResult");
					bundle.putBoolean("tag", true);
					IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
					break;
				case 4:
					MobclickAgent.onEvent(mActivity, "home_ExerciseError");
					IntentUtil.startErrorActivity(mActivity, new Bundle());
					break;
				case 5:
					MobclickAgent.onEvent(mActivity, "ReportCapacity");
					// Same target and ExamType as the report icon in onClick, but DisplayTitle
					// here is the tapped entry's name.
					bundle.putInt("ExamType", 5);
					IntentUtil.startStandardReportAcitvity(mActivity, bundle);
					break;
				case 6:// 同步冲刺
					MobclickAgent.onEvent(mActivity, "V2_5_SyncBook");
					IntentUtil.startAsyncBookAcitvity(mActivity, bundle);
					break;
				case 7: // 考前冲刺
					MobclickAgent.onEvent(mActivity, "V2_5_BeforeExamRush");
					// When no exam name is set globally, the subtitle text is copied in before the
					// screen opens; cases 10, 11 and 12 repeat this step.
					if (ExamApplication.currentExamName == null
							&& mExamNextTitle != null) {
						ExamApplication.currentExamName = mExamNextTitle
								.getText().toString();
					}

					ExamApplication.homeState = true;
					IntentUtil.startExamSprintAcitvity(mActivity, bundle);
					break;
				case 8: // 错题高频
					MobclickAgent.onEvent(mActivity, "V2_5_ErrorHighFrequency");
					IntentUtil.startHighFrequencyActivity(mActivity, bundle);
					break;
				case 9:// 错题巩固
					MobclickAgent.onEvent(mActivity, "V2_5_ErrorExercise");
					// 首页状态
					ExamApplication.homeState = true;
					IntentUtil.startErrorExerciseAcitvity(mActivity, bundle);
					break;
				case 10: // 模拟试卷
					MobclickAgent.onEvent(mActivity, "V2_8_SimulationPaper");
					if (ExamApplication.currentExamName == null
							&& mExamNextTitle != null) {
						ExamApplication.currentExamName = mExamNextTitle
								.getText().toString();
					}
					// 首页状态
					ExamApplication.homeState = true;
					IntentUtil.startSimulationPaperActivity(mActivity, bundle);
					break;
				case 11: // 大数据
					MobclickAgent.onEvent(mActivity, "V2_8_BigData");
					if (ExamApplication.currentExamName == null
							&& mExamNextTitle != null) {
						ExamApplication.currentExamName = mExamNextTitle
								.getText().toString();
					}
					// 首页状态
					ExamApplication.homeState = true;
					IntentUtil.startBigDataActivity(mActivity, bundle);
					break;
				case 12:// 提分宝典
					MobclickAgent.onEvent(mActivity, "V2_8_UpScore");
					if (ExamApplication.currentExamName == null
							&& mExamNextTitle != null) {
						ExamApplication.currentExamName = mExamNextTitle
								.getText().toString();
					}
					// 首页状态
					ExamApplication.homeState = true;
					IntentUtil.startUpScoreActivity(mActivity, bundle);
					break;
				}

			}
		});
	}

	/**
	 * 屏幕上方的名字
	 * 
	 * @param strName
	 */
	public void setExamTitle(String strName) {
		// Ignored while detached, since getString below needs an attached fragment.
		if (getActivity() == null || !isAdded())
			return;
		// The main title comes from VersionConfig when merge state is on, otherwise from a string
		// resource; strName goes to the subtitle, which grid cases 7, 10, 11 and 12 later copy
		// into currentExamName.
		if (VersionConfig.getMergeState(ExamApplication.getInstance())) {
			mExamTitle.setText(VersionConfig.getTitlteContentName());
		} else {
			mExamTitle.setText(getString(R.string.title_content_name));
		}
		mExamNextTitle.setText(strName);
	}

	/**
	 * 刷新列表数据
	 * 
	 * @param listMockInfoList
	 */
	public void refreshMenuContent(List<SlidingMenuContentInfo> listMockInfoList,
			int chapter) {
		// Ignored until the fragment is attached.
		if (mActivity == null || !isAdded()) {
			return;
		}
		// chapter == 1 shows the chapter icon and records that in ExamApplication.bShowChapter;
		// any other value hides it.
		if (chapter == 1) {
			mChapter.setVisibility(View.VISIBLE);
			ExamApplication.bShowChapter = true;
		} else {
			mChapter.setVisibility(View.GONE);
			ExamApplication.bShowChapter = false;
		}
		mGridViewMock.setVisibility(View.VISIBLE);

		// Example: 5 entries fail the first test, pass the second (5 ≤ 6 and 5 > 4) and get 120; 7
		// entries fall to the last branch and get 40.
		if (listMockInfoList.size() <= 4) {
			mGridViewMock.setVerticalSpacing(mMinGridSpace);

		} else if (listMockInfoList.size() <= mGridViewNumberMax
				&& listMockInfoList.size() > 4) {
			mGridViewMock.setVerticalSpacing(mMinGridSpace1);
		} else if (listMockInfoList.size() > 6) {
			mGridViewMock.setVerticalSpacing(mMaxGridSpace);
		}
		// hasSpecial and LuckyWorkName are global. They are reset on every refresh so a previous
		// subject's menu cannot leak through.
		ExamApplication.hasSpecial = false;
		// Scans for a type 2 entry; with several, the last one's name becomes LuckyWorkName.
		for (int i = 0; i < listMockInfoList.size(); i++) {
			SlidingMenuContentInfo info = listMockInfoList.get(i);
			if (info.getType() == 2) {
				ExamApplication.hasSpecial = true;
				ExamApplication.LuckyWorkName = info.getName();
			}
		}
		// Fallback when no type 2 entry exists: the last type 0 entry's name is used and
		// hasSpecial stays false; with no type 0 entry either, LuckyWorkName keeps what it held
		// before.
		if (!ExamApplication.hasSpecial) {
			for (int i = 0; i < listMockInfoList.size(); i++) {
				SlidingMenuContentInfo info = listMockInfoList.get(i);
				if (info.getType() == 0) {
					ExamApplication.hasSpecial = false;
					ExamApplication.LuckyWorkName = info.getName();
				}
			}
		}
		// Hands the list to the adapter last, after spacing and the global flags are in place.
		mContentAdapter.setMockInfoList(listMockInfoList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_sign_in_single:
		case R.id.user_sign_in:
			MobclickAgent.onEvent(mActivity, "V2_MainActivitySignIn");
			// Both sign buttons open SignInActivity with request code 200 and mark homeState.
			Intent intentSignIn = new Intent(mActivity, SignInActivity.class);
			ExamApplication.homeState = true;
			startActivityForResult(intentSignIn, 200);
			mActivity.overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);
			break;
		case R.id.ad_title_tv:
			MobclickAgent.onEvent(mActivity, "V2_5_Ad_Open");
			// Nothing opens until GetAdTagRunnable has stored a non-empty Url.
			if (mAdUrl == null || "".equals(mAdUrl))
				break;
			AdIntentType adIntentType = new AdIntentType();
			adIntentType.adUrl = mAdUrl;
			adIntentType.displayTitle = ExamApplication.getAccountInfo().displayTitle;
			adIntentType.subjectId = ExamApplication.getAccountInfo().subjectId;
			// mIntentType, taken from the server's ADType, is passed with the URL and the
			// account's title and subject to Utils.startActivityFromAd.
			Utils.startActivityFromAd(mActivity, mIntentType, adIntentType);
			break;
		case R.id.ad_title_delete:
			MobclickAgent.onEvent(mActivity, "V2_5_Ad_Close");
			// The banner is hidden and the activity told there is no ad before the server call, so
			// the UI does not wait on the network; DelAdTagRunnable then reports mAdId for this
			// user.
			mAdRel.setVisibility(View.GONE);
			mActivity.setAdv(false);
			Utils.executeTask(new DelAdTagRunnable());
			break;
		case R.id.image_slidingmenu:
			mSlidingMenu.toggle();
			break;
		case R.id.main_icon_xyhd_bt:
			MobclickAgent.onEvent(mActivity, "XYEvent");
			Bundle Luckybundle = new Bundle();
			// mLuckyURL is null until showLuckyBtn has run.
			Luckybundle.putString("LuckyURL", mLuckyURL);
			ExamApplication.homeState = true;
			IntentUtil.startLuckyEventActivity(mActivity, Luckybundle);
			break;
		case R.id.main_icon_shequ:
			MobclickAgent.onEvent(mActivity, "XYWeiSheQu");
			Bundle SheQubundle = new Bundle();
			// mSheQuURL is null until showSheQuBtn has run.
			SheQubundle.putString("SheQuURL", mSheQuURL);
			IntentUtil.startWeiSheQuActivity(mActivity, SheQubundle);
			break;
		case R.id.main_icon_error_tv:
			MobclickAgent.onEvent(mActivity, "Chapter");
			Intent intentCommunity1 = new Intent();
			intentCommunity1.setClass(mActivity, ChapterActivity.class);
			startActivity(intentCommunity1);
			break;
		case R.id.main_icon_error_bt:

			ExamApplication.homeState = true;
			MobclickAgent.onEvent(mActivity, "MyExercise");
			IntentUtil.startExerciseActivity(mActivity);
			break;
		case R.id.main_icon_report_bt:
			MobclickAgent.onEvent(mActivity, "ReportCapacity");
			Bundle bundle = new Bundle();
			// Extras come from the global account, so DisplayTitle is the name of the last grid
			// entry tapped, if any.
			bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
			bundle.putString("DisplayTitle",
					ExamApplication.getAccountInfo().displayTitle);
			bundle.putInt("ExamType", 5);

			IntentUtil.startStandardReportAcitvity(mActivity, bundle);
			break;
		case R.id.tip_im_first_sign:
			mTipImFirstSign.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Hides the right-hand icon row when VersionConfig's right icon state is on, the same state
	 * that suppresses the first-run tip.
	 */
	public void RefreshRightIcon() {
		if (VersionConfig.getRightIconState()) {
			mLinIconRight.setVisibility(View.GONE);
		} else {
			mLinIconRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the URL here for onClick and in ExamApplication.mLuckyUrl, then shows the button;
	 * doneLuckyBtn hides it again.
	 */
	public void showLuckyBtn(String url) {
		mLuckyURL = url;
		ExamApplication.mLuckyUrl = url;

		// 星缘活动微社区
		mXyhdBtn.setVisibility(View.VISIBLE);
		
	}

	public void showSheQuBtn(String url) {
		mSheQuURL = url;
		mSheQu.setVisibility(View.VISIBLE);
		// 星缘活动微社区
		
	}

	/**
	 * 刷新签到状态
	 */
	public void sendStatus(boolean state) {
		// true shows only the single-mode sign button and sets ExamApplication.isSingle to 1;
		// false shows the other and sets 0. signed and signedsingle keep both images current
		// whichever is visible.
		if (state) {
			mTvSignInSingle.setVisibility(View.VISIBLE);
			mTvSignIn.setVisibility(View.GONE);
			ExamApplication.isSingle = 1;
		} else {
			mTvSignIn.setVisibility(View.VISIBLE);
			mTvSignInSingle.setVisibility(View.GONE);
			ExamApplication.isSingle = 0;
		}

	}

	public void doneLuckyBtn() {
		mXyhdBtn.setVisibility(View.GONE);
	}

	public void doneSheQuBtn() {
		mSheQu.setVisibility(View.GONE);
	}

	/**
	 * Fetches the IsSign flag for the current user, then on the UI thread caches it as
	 * userId;yyyyMMdd;flag under "sign" and repaints both sign buttons. The date is taken when the
	 * reply is applied. On any failure the stack trace is printed and the cached value and buttons
	 * stay as they were.
	 */
	class GetSignTagRunnable implements Runnable {

		@Override
		public void run() {
			// getString below needs an attached fragment, so a detached fragment skips the
			// request.
			if (!isAdded()) {
				return;
			}
			String url = String.format(getString(R.string.url_issigned),
					ExamApplication.getAccountInfo().userId);
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				String content = httpDownload.getContent();
				JSONObject jobj = new JSONObject(content);
				// getInt throws if IsSign is missing, which lands in the catch and leaves the
				// cache unchanged.
				int isSign = jobj.getInt("IsSign");
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						String signtime = sdf.format(new Date());
						String str = ExamApplication.getAccountInfo().userId
								+ ";" + signtime + ";" + isSign;
						MySharedPreferences.getMySharedPreferences(mActivity)
								.setValue("sign", str);
						try {
							signed();
							signedsingle();
						} catch (Exception e) {
						}

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});

			}
		}
	}

	/**
	 * Requests the ad for the subject parent, subject and user; only a MsgCode of 1 yields an
	 * AdInfo, which is stored in the ad fields and sent to mHandler as Success. Any other code or
	 * an exception leaves the banner as it is.
	 */
	class GetAdTagRunnable implements Runnable {

		@Override
		public void run() {
			if (!isAdded()) {
				return;
			}
			String url = String.format(getString(R.string.url_ad),
					VersionConfig.getSubjectParent(mActivity),
					ExamApplication.getAccountInfo().subjectId,
					ExamApplication.getAccountInfo().userId);
			try {
				// 延迟0.1秒
				Thread.sleep(100);
				Log.d("exam8", "ad_url+" + url);
				HttpDownload httpDownload = new HttpDownload(url);
				String content = httpDownload.getContent();
				JSONObject jobj = new JSONObject(content);
				Log.d("exam8", "ad_content+" + content);
				int msgCode = jobj.getInt("MsgCode");
				if (msgCode == 1) {
					AdInfo info = new AdInfo();
					// optInt and optString give 0 and empty strings for missing fields, so a reply
					// without IsDel is treated as a banner to show.
					info.adId = jobj.optInt("ADId");
					info.adTitle = jobj.optString("ADTitle");
					info.isDel = jobj.optInt("IsDel");
					info.adUrl = jobj.optString("Url");
					info.adIntentType = jobj.optInt("ADType");
					// These fields are written on the thread running this Runnable and read later
					// by onClick and DelAdTagRunnable.
					mAdId = info.adId;
					mAdUrl = info.adUrl;
					mIntentType = info.adIntentType;
					Message msg = new Message();
					msg.what = Success;
					msg.obj = info;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts UserId and the current mAdId to the ad delete URL as a list of maps, each with a "key"
	 * and a "value" entry. The reply is only logged: MsgCode 1 logs success, and the user sees
	 * nothing either way.
	 */
	class DelAdTagRunnable implements Runnable {

		@Override
		public void run() {
			if (!isAdded()) {
				return;
			}
			List<HashMap<String, String>> keyandValue = new ArrayList<HashMap<String, String>>();

			HashMap<String, String> keyValueMap1 = null;

			keyValueMap1 = new HashMap<String, String>();
			keyValueMap1.put("key", "UserId");
			keyValueMap1.put("value", ExamApplication.getAccountInfo().userId
					+ "");
			keyandValue.add(keyValueMap1);

			keyValueMap1 = new HashMap<String, String>();
			keyValueMap1.put("key", "ADId");
			// mAdId is read at run time, so it is the id from the last successful ad fetch, or 0
			// if none succeeded.
			keyValueMap1.put("value", mAdId + "");
			keyandValue.add(keyValueMap1);

			try {

				Log.v("strRusult",
						"URL = " + getString(R.string.url_ad_del)
								+ ",userId+" + ExamApplication.getAccountInfo().userId
								+ ",ADId+" + mAdId);
				String strRusult = HttpUtil.post(getString(R.string.url_ad_del),
						keyandValue);
				Log.v("strRusult", "strRusult = " + strRusult);
				JSONObject obj = new JSONObject(strRusult);
				int iMsgCode = obj.getInt("MsgCode");
				if (iMsgCode == 1) {
					Log.d("exam8", "广告删除成功");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Applies ad results on the Looper the Handler was bound to when constructed. For Success with
	 * IsDel 0 it loads the image named by adTitle into the banner; the banner row stays hidden
	 * while loading, on failure and on cancel, and appears only once loading completes. Any other
	 * IsDel hides the banner. Either way showFirstDip picks the matching tip image.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				if (((AdInfo) msg.obj).isDel == 0) {
					ExamApplication.getInstance();
					ExamApplication.imageLoader.displayImage(
							((AdInfo) msg.obj).adTitle,
							mAdTitle, Utils.options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									mAdRel.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									mAdRel.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									// 加载完成后显示广告栏
									mAdRel.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									mAdRel.setVisibility(View.GONE);
								}
							});
					// setAdv(true) is called at once, before the image finishes, so the activity's
					// ad flag can be true while the banner is still hidden.
					mActivity.setAdv(true);
					showFirstDip(true);
				} else {
					mAdRel.setVisibility(View.GONE);
					mActivity.setAdv(false);
					showFirstDip(false);
				}

				break;
			case SuccessDel:
				if (((AdInfo) msg.obj).isDel == 0) {
					mAdRel.setVisibility(View.VISIBLE);
					ExamApplication.getInstance();
					ExamApplication.imageLoader.displayImage(
							((AdInfo) msg.obj).adTitle,
							mAdTitle, Utils.options);
				} else {
					mAdRel.setVisibility(View.GONE);
				}
				break;
			}

		};
	};

}
