/*
 * Shows one mock-exam contest: it fetches the contest details and the user's registration state,
 * fills the sign-up page, and relabels the main button every second as the exam window opens and
 * closes. ExamFightRunable loads the data on a worker thread and hands off to mHandler, which
 * renders the page and starts timeRunnable. The button's label decides what a tap does. Depending
 * on that label, a tap registers the user through ExamFightIdRunnable, opens the paper or a
 * countdown screen, or launches a WeChat mini program. DownloadMoKaoPapers caches the contest
 * paper in ExamApplication ahead of time. Several flags shared through ExamApplication (HadEntry,
 * HadSubmitPager, VipPrivilege) steer the display.
 */
package com.solvito.newer.tiku.test_fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.VipPrivilegeRes;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.dialog.MockSignUpDialog;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.test_activity.MKHistoryActivity;
import com.solvito.newer.tiku.test_activity.MoKaoMatchActivity;
import com.solvito.newer.tiku.test_activity.MokaoCountDownActivity;
import com.solvito.newer.tiku.tools.DialogUtils2;
import com.solvito.newer.tiku.tools.TouristManager;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.MoKaoSignUpInfo;
import com.solvito.tiku.live.vod.AllLiveVodInfo;
import com.solvito.tiku.live.vod.LiveCourseDetailActivity;
import com.solvito.tiku.live.vod.LiveVodMainActivity;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.LogUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment for a running or upcoming mock contest, identified by the contest id and paper id
 * passed to its constructor.
 */
@SuppressLint("ValidFragment")
public class MoKaoingFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * The text of this label is also the state machine for taps: onClick compares it against exact
	 * strings, so any label change in refreshSignUpState must keep those strings in step.
	 */
	private ColorTextView tv_sign_up;
	private ColorTextView tv_mokao_title;
	private ColorTextView tv_mokao_time;
	private ColorTextView tv_mokao_number;
	private LinearLayout kaike_layout;

	private ColorTextView tv_mokao_info_context;
	private ColorTextView tv_mokao_analysis_buy;
	private ColorTextView tv_mokao_analysis_context;
	private LinearLayout lin_mokao_analysis;
	
	private ColorTextView tv_mokao_Prize_context;
	private ColorTextView tv_mokao_Prize_dip;
	private LinearLayout lin_Prize;

	private ColorTextView tv_mokao_more;
	private RelativeLayout rl_mokao_history;
	private Button button_more_mk;
	
	
	/**
	 * Optional course attached to the contest. It stays null when the response has no CourseModel,
	 * and onClick passes it on even then.
	 */
	private AllLiveVodInfo mAllLiveVodInfo;
	/**
	 * Filled on a worker thread by ExamFightRunable, then read on the main thread after the Sucess
	 * message. Until that fetch completes, its fields hold their defaults.
	 */
	private MoKaoSignUpInfo mMoKaoSignUpInfo = new MoKaoSignUpInfo();
	VipPrivilegeRes vipPrivilege;

	private int mExamFightID;
	private int mExamFightPaperID;
	
	/**
	 * Cleared in onDestroy so that a timer tick already in progress does not schedule another one.
	 */
	private boolean isRunning = true;

	/**
	 * Both flags are recomputed from ExamApplication.VipPrivilege on every onResume;
	 * hasMokaoFreePrivilege is forwarded to the course detail screen.
	 */
	boolean hasMokaoFreePrivilege = false;
	boolean HasVipPrivilege = false;
	/**
	 * Message codes used only between the worker runnables and mHandler.
	 */
	private final int Sucess = 273;
	private final int Failed = 546;
	/**
	 * Runs on the thread that created the fragment, so the UI updates that follow a network result
	 * happen here rather than on the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Sucess:
				showHideLoading(false);
				showContentView(true);
				refreshView();
				// Starts the once-a-second relabel loop in timeRunnable; it keeps reposting itself
				// until isRunning is false.
				mHandler.postAtTime(timeRunnable, 1000);
				break;
			case Failed:
				showHideLoading(false);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The contest id and paper id arrive only through this constructor and are kept in fields, not
	 * in an arguments Bundle.
	 */
	@SuppressLint("ValidFragment")
	public MoKaoingFragment(int ExamFightID,int ExamFightPaperID) {
		mExamFightID = ExamFightID;
		mExamFightPaperID = ExamFightPaperID;
	}
	/**
	 * Loading stays visible until mHandler receives Sucess or Failed from the fetch.
	 */
	@Override
	public void onFirstUserVisible() {
		showHideLoading(true);
		Utils.executeTask(new ExamFightRunable());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is handed to BaseFragment through setContentView, and the base
		// class's view is what gets returned.
		View view = inflater.inflate(R.layout.new_mokaoing_fragment, null);
		setContentView(view);
		initView(view);
		// Starts the paper prefetch right at view creation. It runs before onFirstUserVisible
		// triggers the details fetch, so it reads whatever PaperId mMoKaoSignUpInfo holds after
		// its one-second wait.
		DownloadMoKaoPapers();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initView(View view) {
		kaike_layout = (LinearLayout) view.findViewById(R.id.kaike_layout);
		// Hidden here and never shown again in this class, but its click still leads to
		// baoMingTixing.
		kaike_layout.setVisibility(View.GONE);
		tv_sign_up = (ColorTextView) view.findViewById(R.id.tv_sign_up);
		tv_mokao_title = (ColorTextView) view.findViewById(R.id.tv_mokao_title);
		tv_mokao_time = (ColorTextView) view.findViewById(R.id.tv_mokao_time);
		tv_mokao_number = (ColorTextView) view
				.findViewById(R.id.tv_mokao_number);

		tv_mokao_info_context = (ColorTextView) view
				.findViewById(R.id.tv_mokao_info_context);
		tv_mokao_analysis_buy = (ColorTextView) view.findViewById(R.id.tv_mokao_analysis_buy);
		tv_mokao_analysis_context = (ColorTextView) view
				.findViewById(R.id.tv_mokao_analysis_context);
		
		tv_mokao_Prize_context = (ColorTextView) view
				.findViewById(R.id.tv_mokao_Prize_context);
		tv_mokao_Prize_dip = (ColorTextView) view
				.findViewById(R.id.tv_mokao_Prize_dip);
		tv_mokao_more = (ColorTextView) view.findViewById(R.id.tv_mokao_more);
		rl_mokao_history = (RelativeLayout) view.findViewById(R.id.rl_mokao_history);
		button_more_mk = (Button) view.findViewById(R.id.button_more_mk);

		lin_mokao_analysis = (LinearLayout) view.findViewById(R.id.lin_mokao_analysis);
		lin_Prize = (LinearLayout) view.findViewById(R.id.lin_Prize);
		
		tv_mokao_analysis_buy.setOnClickListener(this);
		tv_sign_up.setOnClickListener(this);
		kaike_layout.setOnClickListener(this);
		button_more_mk.setOnClickListener(this);
	}

	/**
	 * Shows the history entry and the more link only when the user's privilege list contains
	 * MockMakeUpExam; otherwise both are hidden. The parameter is not read.
	 */
	private void refreshNextMKStatus(boolean isVisible) {
		int MockMakeUpExam = VipPrivilegeRes.VipPrivilege.MockMakeUpExam
				.value();


		if (ExamApplication.VipPrivilege!=null && ExamApplication.VipPrivilege.getPris() != null
				&& ExamApplication.VipPrivilege.getPris().contains(MockMakeUpExam)) {
			tv_mokao_more.setVisibility(View.VISIBLE);
			tv_mokao_more.setOnClickListener(this);
			button_more_mk.setOnClickListener(this);
			rl_mokao_history.setVisibility(View.VISIBLE);
		} else {
			tv_mokao_more.setVisibility(View.GONE);
			rl_mokao_history.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-reads the shared privilege object on each resume, so privileges bought elsewhere apply
	 * when the user returns. If the object is null, the previous flag values are kept.
	 */
	@Override
	public void onResume() {
		super.onResume();
		vipPrivilege = ExamApplication.VipPrivilege;
		if (vipPrivilege != null) {
			HasVipPrivilege = vipPrivilege.getHasVipPrivilege() == 1 ? true
					: false;
			hasMokaoFreePrivilege = vipPrivilege.getPris() == null ? false
					: vipPrivilege
							.getPris()
							.contains(
									VipPrivilegeRes.VipPrivilege.MockParsingFree
											.value()) ? true : false;
			refreshNextMKStatus(false);
		}
	}
	
	/**
	 * Copies the CourseModel fields one by one. JSONObject.optString yields an empty string and
	 * optInt yields 0 for a missing key, so an absent IsBuy reads as not bought.
	 */
	private AllLiveVodInfo parseJsonAllLiveVod(JSONObject JSONObjectAllLive) {
		AllLiveVodInfo allLiveVodInfo = new AllLiveVodInfo();
		allLiveVodInfo.setBeginCourseDateStr(JSONObjectAllLive
				.optString("BeginCourseDateStr"));
		allLiveVodInfo.setBuyInfo(JSONObjectAllLive.optString("BuyInfo"));
		allLiveVodInfo.setIsBuy(JSONObjectAllLive.optInt("IsBuy"));
		allLiveVodInfo
				.setCourseName(JSONObjectAllLive.optString("CourseName"));
		allLiveVodInfo.setCoursePrice(JSONObjectAllLive
				.optString("CoursePrice"));
		allLiveVodInfo.setCourseQuantityStr(JSONObjectAllLive
				.optString("CourseQuantityStr"));
		allLiveVodInfo.setEndCourseDateStr(JSONObjectAllLive
				.optString("EndCourseDateStr"));
		allLiveVodInfo.setEndSaleDateStr(JSONObjectAllLive
				.optString("EndSaleDateStr"));
		allLiveVodInfo.setSaleInfo(JSONObjectAllLive.optString("SaleInfo"));
		allLiveVodInfo.setWebcastCourseId(JSONObjectAllLive
				.optString("WebcastCourseId"));
		allLiveVodInfo
				.setBuyInfoColor(JSONObjectAllLive.optString("BuyInfoColor"));
		allLiveVodInfo.setEndSaleDateStrColor(JSONObjectAllLive
				.optString("EndSaleDateStrColor"));
		return allLiveVodInfo;
	}

	/**
	 * Called on the main thread after a successful fetch. The HTML fields are rendered through
	 * Html.fromHtml, and the remaining fields go in as plain text.
	 */
	private void refreshView() {
		tv_mokao_title.setText(mMoKaoSignUpInfo.ExamName);
		tv_mokao_time.setText(mMoKaoSignUpInfo.ExamTimeTip);
		tv_mokao_number.setText(mMoKaoSignUpInfo.TotalEntryCount + "");
		
		tv_mokao_info_context.setText(Html
				.fromHtml(mMoKaoSignUpInfo.ExamRemark));
		tv_mokao_analysis_context.setText(Html
				.fromHtml(mMoKaoSignUpInfo.AnalysisRemark));
		
		tv_mokao_Prize_context.setText(Html.fromHtml(mMoKaoSignUpInfo.RemarkContent1));
		tv_mokao_Prize_dip.setText(mMoKaoSignUpInfo.RemarkTitle1);
		
		
		// The prize and analysis sections are only ever hidden here, never re-shown, so a later
		// refresh with a non-zero flag leaves them hidden.
		if (mMoKaoSignUpInfo.HasRemark1==0) {
			lin_Prize.setVisibility(View.GONE);
		}
		
		if (mMoKaoSignUpInfo.HasVipCourse==0) {
			lin_mokao_analysis.setVisibility(View.GONE);
		}
		
		
		// Watch label when IsBuy is 1, buy label otherwise; with no course, the layout's text
		// stays.
		if (mAllLiveVodInfo != null) {
			tv_mokao_analysis_buy.setText(mAllLiveVodInfo.getIsBuy() == 1? "观看视频":"立即购买");
		}
		
		refreshSignUpState();
	}

	/**
	 * Recomputes the button label from the current time against BeginDate and EndDate, both in
	 * epoch seconds. It runs every second from timeRunnable and also after registration results.
	 */
	private void refreshSignUpState() {
		Log.v("timeConutDown", "mMoKaoSignUpInfo.BeginDate :: "
				+ mMoKaoSignUpInfo.BeginDate);
		Log.v("timeConutDown", "System.currentTimeMillis() / 1000 :: "
				+ System.currentTimeMillis() / 1000);
		Log.v("timeConutDown",
				"timeConutDown :: "
						+ (mMoKaoSignUpInfo.BeginDate - System
								.currentTimeMillis() / 1000));
		
		refreshNextMKStatus(false);
				
		// A submitted paper takes priority for 30 minutes after the start, e.g. BeginDate = T and
		// now = T + 1000 s gives 1000 < 1800, so the success label shows.
		if (ExamApplication.HadSubmitPager
				&& System.currentTimeMillis() / 1000
						- mMoKaoSignUpInfo.BeginDate < 30 * 60) {
			tv_sign_up.setText("试卷提交成功~");
			tv_sign_up.setColorResource(R.attr.new_wenzi_cheng);
			tv_sign_up.setBackResource(R.attr.new_wenzi_bai);
		} else if (ExamApplication.HadEntry) {
			// the exam room opens 10 minutes before the start and closes 30 minutes after it
			if (mMoKaoSignUpInfo.BeginDate - System.currentTimeMillis() / 1000 < 10 * 60
					&& System.currentTimeMillis() / 1000
							- mMoKaoSignUpInfo.BeginDate < 30 * 60) {
				tv_sign_up.setText("进入考场");
				tv_sign_up.setColorResource(R.attr.new_wenzi_bai);
				tv_sign_up.setBackResource(R.attr.new_wenzi_cheng);
			} else if (mMoKaoSignUpInfo.BeginDate
					- System.currentTimeMillis() / 1000 >= 10 * 60) {
				tv_sign_up.setText("报名成功 " + stampToDate(mMoKaoSignUpInfo.BeginDate * 1000) + "开考");
				tv_sign_up.setColorResource(R.attr.new_wenzi_cheng);
				tv_sign_up.setBackResource(R.attr.new_wenzi_bai);
			} else if (System.currentTimeMillis() / 1000
							- mMoKaoSignUpInfo.BeginDate > 30 * 60 && System.currentTimeMillis() / 1000
									- mMoKaoSignUpInfo.EndDate <0) {

						tv_sign_up.setText("请耐心等待下次模考~");
						tv_sign_up.setColorResource(R.attr.new_wenzi_qian);
						tv_sign_up.setBackResource(R.attr.new_wenzi_bai);
						
						// Because this method runs every second, a preference flag keyed by the
						// contest id limits the notice to a single attempt per contest; the flag
						// is set right after the dialog is built.
						boolean isshow1 = MySharedPreferences.getMySharedPreferences(getActivity())
								.getbooleanValue("isshow1"+mMoKaoSignUpInfo.ExamFightID,false);
						if (!isshow1) {
							DialogUtils2 mDialogUtils2 = new DialogUtils2(getActivity(),
									"开考30分钟后无法进入考场请耐心等待下次模考~",
									"下次通知我", true, new OnDialogListener() {
								
								@Override
								public void onOutCancel() {
									
								}
								
								@Override
								public void onLeftButton() {
									baoMingTixing(false);
								}
							});
							MySharedPreferences.getMySharedPreferences(getActivity()).setbooleanValue("isshow1"+mMoKaoSignUpInfo.ExamFightID, true);
						}
			}  else {

				tv_sign_up.setText("请耐心等待下次模考~");
				tv_sign_up.setColorResource(R.attr.new_wenzi_qian);
				tv_sign_up.setBackResource(R.attr.new_wenzi_bai);
				
				// Covers a registered user after EndDate, and also the exact second where now −
				// BeginDate equals 1800. It uses its own flag key, so this notice is independent
				// of the isshow1 one.
				boolean isshow2 = MySharedPreferences.getMySharedPreferences(getActivity())
						.getbooleanValue("isshow2"+mMoKaoSignUpInfo.ExamFightID,false);
				if (!isshow2) {
					DialogUtils2 mDialogUtils2 = new DialogUtils2(getActivity(),
							"您报名的"+mMoKaoSignUpInfo.ExamName+"已结束，请耐心等待下次模考~",
							"下次通知我", true, new OnDialogListener() {
						
						@Override
						public void onOutCancel() {
							
						}
						
						@Override
						public void onLeftButton() {
							baoMingTixing(false);
						}
					});
					MySharedPreferences.getMySharedPreferences(getActivity()).setbooleanValue("isshow2"+mMoKaoSignUpInfo.ExamFightID, true);
				}
			}

		} else if (mMoKaoSignUpInfo.BeginDate
					- System.currentTimeMillis() / 1000 <=0 || System.currentTimeMillis() / 1000
					- mMoKaoSignUpInfo.BeginDate > 30 * 60){
			// Reached only when the user is neither submitted nor registered and the start time
			// has passed. Before the start, the label is left as it is, which is what allows the
			// sign-up text to be matched in onClick.
			tv_sign_up.setText("请耐心等待下次模考~");
			tv_sign_up.setColorResource(R.attr.new_wenzi_qian);
			tv_sign_up.setBackResource(R.attr.new_wenzi_bai);
		}
		
	}

	/**
	 * Relabels the button every second. The refresh runs before the repost check, so one last tick
	 * can still refresh after isRunning is cleared.
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			refreshSignUpState();
			if (isRunning) {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Removing the callbacks drops a pending tick, and clearing isRunning stops a running tick
	 * from rescheduling itself.
	 */
	@Override
	public void onDestroy() {
		Log.v("Destroy", "Destroy");
		mHandler.removeCallbacks(timeRunnable);
		isRunning = false;
		super.onDestroy();
	}

	/**
	 * Dispatches on the view id; for the sign-up button, the action depends on the button's
	 * current label.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.kaike_layout:
			baoMingTixing(false);
			break;
		case R.id.tv_sign_up:
			ExamApplication.isMakeupMock = false;
			// Enter-exam branch. It first restores a contest id saved in ExamFightIDMakeUpBK,
			// where -1 means nothing was saved.
			if (tv_sign_up.getText().toString().equals("进入考场")) {
				if (ExamApplication.ExamFightIDMakeUpBK != -1) {
					ExamApplication.ExamFightID = ExamApplication
							.ExamFightIDMakeUpBK;
					ExamApplication.ExamFightIDMakeUpBK = -1;
				}
				
				// Once the start time has passed, the paper opens directly; before that, the
				// countdown screen gets the contest id, paper id and both timestamps.
				if (System.currentTimeMillis() / 1000 - mMoKaoSignUpInfo.BeginDate> 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", ExamApplication.getSubjectID());
					bundle.putString("DisplayTitle", "模考大赛");
					bundle.putInt("PaperId", mMoKaoSignUpInfo.PaperId);
					bundle.putInt("ExamType", 37);
					bundle.putString("ParseMark", "PaperResult");
					IntentUtil.startDisplayPapersAcitvity(getActivity(), bundle);
				} else {
					intent = new Intent();
					intent.setClass(getActivity(), MokaoCountDownActivity.class);
					intent.putExtra("ExamFightID", mMoKaoSignUpInfo.ExamFightID);
					intent.putExtra("PaperId", mMoKaoSignUpInfo.PaperId);
					intent.putExtra("BeginDate", mMoKaoSignUpInfo.BeginDate);
					intent.putExtra("EndDate",
							mMoKaoSignUpInfo.EndDate);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.animation_right_in, R.anim.animation);
				}

				// The hosting activity is closed in both cases, so returning from the exam does
				// not land back on this page.
				getActivity().finish();
			}  else if (tv_sign_up.getText().toString().equals("我要报名")) {
				// TouristManager decides whether the callback runs; the arguments 1 and 10 are
				// passed through as they are.
				TouristManager.onClick(getActivity(), 1,
						10,
						new TouristManager.ClickListener() {

							@Override
							public void onClick() {
								// The label is set to registered before the server confirms.
								// ExamFightIdRunnable later recomputes it, and on failure that
								// recomputation puts it back.
								tv_sign_up.setText("报名成功 "
										+ stampToDate(mMoKaoSignUpInfo.BeginDate * 1000)
										+ "开考");
								tv_sign_up
										.setColorResource(R.attr.new_wenzi_cheng);
								tv_sign_up.setBackResource(R.attr.new_wenzi_bai);
								Utils.executeTask(new ExamFightIdRunnable());
								DownloadMoKaoPapers();
							}
						});

			}
			break;
		case R.id.tv_mokao_more:
			goMKHistory();
			break;
		case R.id.tv_mokao_analysis_buy:
			intent = new Intent();
			// Anything other than a bought course, including no course at all, opens the course
			// detail with the free-analysis flag; a bought course opens the video list on tab 1.
			if (mAllLiveVodInfo == null || mAllLiveVodInfo.getIsBuy() != 1) {
				intent.setClass(getActivity(), LiveCourseDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("IsMoKaoVip", hasMokaoFreePrivilege);
				bundle.putSerializable("AllLiveVodInfo", mAllLiveVodInfo);
				intent.putExtras(bundle);
			} else {
				intent.setClass(getActivity(), LiveVodMainActivity.class);
				intent.putExtra("currentTag", 1);
			}
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);
			break;
		case R.id.button_more_mk:
			MobclickAgent.onEvent(getContext(),"mock_history");
			goMKHistory();
			break;
		default:
			break;
		}

	}

	/**
	 * History is opened for the constructor's contest id, not for the id in the fetched details.
	 */
	private void goMKHistory() {
		MKHistoryActivity.show(getActivity(), mExamFightID);
	}

	/**
	 * Fetches the contest for the current user and copies it into mMoKaoSignUpInfo, then reports
	 * Sucess or Failed through mHandler.
	 */
	class ExamFightRunable implements Runnable {
		@Override
		public void run() {
			// Skips the request when the fragment is detached, because getString needs an attached
			// context.
			if (!isAdded()) {
				return;
			}
			String ExamFightUrl = String.format(
					getString(R.string.url_MKExamFight), ExamApplication
							.getAccountInfo().userId, mExamFightID);
			Log.v("ExamFight", "ExamFightUrl = " + ExamFightUrl);
			try {
				HttpDownload httpDownload = new HttpDownload(ExamFightUrl);
				String strContent = httpDownload.getContent();
				Log.v("ExamFight", "strContent = " + strContent);
				JSONObject jsonObject = new JSONObject(strContent);
				int s = jsonObject.optInt("S");
				if (s == 1) {

					// CourseModel may be absent or null; mAllLiveVodInfo is then left unchanged.
					if (!jsonObject.isNull("CourseModel")) {
						JSONObject JSONObjectAllLive = jsonObject
								.optJSONObject("CourseModel");
						mAllLiveVodInfo = parseJsonAllLiveVod(JSONObjectAllLive);
					}

					mMoKaoSignUpInfo.HadEntry = jsonObject
							.optBoolean("HadEntry");
					JSONObject MkExamFightJson = jsonObject
							.optJSONObject("MkExamFight");
					mMoKaoSignUpInfo.AnalysisRemark = MkExamFightJson
							.optString("AnalysisRemark");
					mMoKaoSignUpInfo.BeginDate = MkExamFightJson
							.optLong("BeginDate");
					mMoKaoSignUpInfo.EndDate = MkExamFightJson.optLong("EndDate");
					mMoKaoSignUpInfo.ExamFightID = MkExamFightJson
							.optInt("ExamFightID");
					mMoKaoSignUpInfo.ExamName = MkExamFightJson
							.optString("ExamName");
					mMoKaoSignUpInfo.ExamRemark = MkExamFightJson
							.optString("ExamRemark");
					mMoKaoSignUpInfo.ExamTimeTip = MkExamFightJson
							.optString("ExamTimeTip");
					
					mMoKaoSignUpInfo.HasRemark1 = MkExamFightJson
							.optInt("HasRemark1");
					mMoKaoSignUpInfo.HasVipCourse = MkExamFightJson
							.optInt("HasVipCourse");
					
					mMoKaoSignUpInfo.PaperId = MkExamFightJson
							.optInt("PaperId");
					mMoKaoSignUpInfo.RemarkContent1 = MkExamFightJson
							.optString("RemarkContent1");
					mMoKaoSignUpInfo.RemarkTitle1 = MkExamFightJson
							.optString("RemarkTitle1");
					mMoKaoSignUpInfo.TotalEntryCount = MkExamFightJson
							.optInt("TotalEntryCount");
					// Shares the same info object with the hosting activity when that activity is
					// the match screen, so both see later changes.
					if (getActivity() instanceof MoKaoMatchActivity) {
						((MoKaoMatchActivity) getActivity()).mMoKaoSignUpInfo = mMoKaoSignUpInfo;
					}
					mHandler.sendEmptyMessage(Sucess);
				} else {
					mHandler.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
				// A parse error, including a missing MkExamFight object, ends the same way as a
				// non-success S: loading is hidden and the content stays hidden.
				mHandler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefetches the contest paper and caches it in ExamApplication under the contest id, together
	 * with the paper id it belongs to. This lets a later cache check skip the download.
	 */
	private void DownloadMoKaoPapers() {
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				// isAdded is checked again after the one-second pause, because the fragment may
				// have been detached while sleeping.
				Utils.sleep(1000);
				if (!isAdded()) {
					return;
				}
				String Md5 = Utils.buildSecureCode("GetArticleList");
				String url = String.format(
						getString(R.string.url_past_MoKaoGame),
						ExamApplication.getSubjectID(), ExamApplication
								.getAccountInfo().userId,
								mMoKaoSignUpInfo.PaperId)
						+ Md5;
				Log.v("DownloadMoKaoPapers", "url = " + url);
				try {
					Log.v("DownloadMoKaoPapers","PaperId = " + mMoKaoSignUpInfo.PaperId + ",mExamFightPaperID = " + mExamFightPaperID +",ExamApplication.HadEntry = " +ExamApplication.HadEntry);
					// Only a registered user with a real paper id (not -1) gets a download.
					if (ExamApplication.HadEntry && mExamFightPaperID != -1) {
						Log.v("DownloadMoKaoPapers","ExamApplication.getMonitorPaperState = " + ExamApplication.getMonitorPaperState(mExamFightID+""));
						// download only when the cached paper is missing or belongs to another paper
						if (ExamApplication.getMonitorPaperState(mExamFightID+"") !=mExamFightPaperID 
								|| ExamApplication.getMokaoPapersCach(mExamFightID+"").equals("")) {
							HttpDownload downloader = new HttpDownload(url);
							String jsonContent = downloader.getContent();
							Log.v("DownloadMoKaoPapers", "jsonContent = "
									+ jsonContent);
							JSONObject allJson = new JSONObject(jsonContent);
							JSONObject paperresult = allJson
									.optJSONObject("PaperResult");
							// S is read as a string and only "1" counts as success; the cache is
							// left untouched otherwise.
							int S = paperresult.optString("S").equals("1") ? 1 : 0;
							if (S == 1) {
								ExamApplication.setMonitorPaperState(mExamFightID+"",
										mExamFightPaperID);
								ExamApplication.setMokaoPapersCach(mExamFightID+"",
										jsonContent);
								Log.v("DownloadMoKaoPapers", "SUCESS = "
										+ ExamApplication.getMokaoPapersCach(mExamFightID+""));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Registers the user for the contest with a single examFightId form field and applies the
	 * outcome on the main thread.
	 */
	class ExamFightIdRunnable implements Runnable {
		@Override
		public void run() {
			if(!isAdded()){
				return;
			}
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> ExamFightMap = new HashMap<String, String>();
			ExamFightMap.put("key", "examFightId");
			ExamFightMap.put("value", mMoKaoSignUpInfo.ExamFightID + "");
			maPlist.add(ExamFightMap);
			try {
				String result = HttpUtil.post(
						getString(R.string.url_EntryExamFight), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				int s = jsonObject.optInt("S");
				if (s == 1) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The global registration flag is set before the isAdded check, so it
							// stays set even if the fragment has gone.
							ExamApplication.HadEntry = true;
							if (!isAdded()) {
								return;
							}
							// Shows the fetched count plus one without changing TotalEntryCount,
							// so a repeated success still shows the same number.
							tv_mokao_number.setText(mMoKaoSignUpInfo.TotalEntryCount+1+"");
							new MockSignUpDialog(getActivity(),mExamFightID,new MockSignUpDialog.Listener(){

								@Override
								public void gotoBaoMing() {
									baoMingTixing(true);
								}})
							.show();
							refreshSignUpState();
						}
					});

				} else {
					// A non-success S recomputes the label, which overwrites the optimistic
					// registered text set in onClick.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (isAdded()) {
								refreshSignUpState();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any error the label is recomputed from the current HadEntry, undoing the
				// "registered" text that was set early. A non-success S does the same.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							refreshSignUpState();
						}
					}
				});
			}

		}
	}

	/**
	 * Opens the WeChat mini program's mock detail page, with the contest, subject and area encoded
	 * as query parameters. succSign adds succSign=1 after a successful registration.
	 */
	public void baoMingTixing(boolean succSign) {
		int UserAreaId = 0;
		String InstitutionAreaId = "0";
		// Subject parent 432 sends the province id, 715 sends the institution area id, and any
		// other parent sends 0 and "0".
		if (ExamApplication.subjectParentId == 432) {
			UserAreaId = ExamApplication.getProvinceID();
			InstitutionAreaId = "0";
		} else if(ExamApplication.subjectParentId == 715) {
			UserAreaId = 0;
			InstitutionAreaId = ExamApplication.getShiYeDWAreID();
		}
		// The WeChat app id is the third entry of the share ids.
		String APP_ID = VersionConfig.getShareIds()[2];
		IWXAPI api = WXAPIFactory.createWXAPI(getContext(), APP_ID);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINI_PROGRAM_ID";
		String path = "packageMock/pages/mockDetail/mockDetail?";
		path += "IsShare=1&currentindex=1";
		// The token is only added for non-tourist accounts.
		if(!ExamApplication.getAccountInfo().isTourist) path += "&Token="+ExamApplication.Token;
		path += "&examFightId="+mExamFightID;
		if(succSign) path += "&succSign=1";
		path += "&SubjectParentId="+ExamApplication.subjectParentId;
		path += "&SubjectLevel="+ExamApplication.getSubjectLevel();
		path += "&SubjectId="+ExamApplication.getSubjectID();
		path += "&SubjectParentName=" + ExamApplication.subjectParentName;
		path += "&SubjectName=" + ExamApplication.getExamSubjectName();
		path += "&UserAreaId="+UserAreaId;
		path += "&InstitutionAreaId="+InstitutionAreaId;
		path += "&isApp=true";
		// The logged path has its token value replaced by asterisks; the request itself carries
		// the real token.
		LogUtil.print("MokaoingFragment ", path.replaceAll("&Token=[^&]*", "&Token=***"));
		req.path = path;
		// release version of the mini program
		req.miniprogramType = 0;
		api.sendReq(req);
	}
	/**
	 * Takes epoch milliseconds and formats month, day, hour and minute in the device's default
	 * time zone, with no year.
	 */
	public static String stampToDate(long s){
		 String res;
		 SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
		 Date date = new Date(s);
		 res = simpleDateFormat.format(date);
		 return res;
	}
}
