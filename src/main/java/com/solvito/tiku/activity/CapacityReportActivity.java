/*
 * Shows the report for one finished paper and lets the user open answer analysis or share a
 * screenshot of the report. onCreate binds the views, reads the intent extras and shows a progress
 * dialog. It then hands a CaptacityReportRunnable to Utils.executeTask. The runnable downloads and
 * parses the report into mCapacityMap and posts Success or Failed to CaptacityReportHanlder. On
 * Success the handler fills the summary, the point lists and the answer cart; on Failed it shows a
 * toast. Every resume re-applies the day or night colours, and the analysis launchers forward the
 * same paper identifiers plus shengyuCount and remainQuesiton to DisplayAnalysisActivity.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.CapacityCompareTreeViewAdapter;
import com.solvito.tiku.adapter.CapacityReportTreeViewAdapter;
import com.solvito.tiku.adapter.PaperAnswerCartAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CapabilityReportCompareInfo;
import com.solvito.tiku.info.CapacityReportInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.TreeElementReportExamInfo;
import com.solvito.tiku.json.CapacityReportParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.ScreenShot;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyExpanbleListView;
import com.solvito.tiku.view.MyListView;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the back, share and two analysis buttons; onClick tells them
 * apart by view id.
 */
public class CapacityReportActivity extends BaseActivity implements
		View.OnClickListener {

	private boolean mMyBuy;

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mCheckedShare;
	private Button mBtnSolutionAll, mBtnSolutionWrong;
	/**
	 * contentStr is the text passed to ShareUtils with the screenshot, and appStr holds the app
	 * name; both are loaded once in onCreate.
	 */
	private String contentStr;
	private String appStr;
	private MyExpanbleListView mMyExapanbleListView;
	private TextView mTvCapactityTotal, mTvCapactityRight, mTvCapactityText, mTitleLine, mLine1;
	private CheckedTextView mCheckedDataStatistics, mTitleText;
	private MyListView mCapacityReportList;
	private MyListView mCapacityCompareList;
	private RelativeLayout mTitleLayout;
	private LinearLayout mReportLL;
	private TextView mExamContain, mCapacityChange;
	private List<TreeElementReportExamInfo> mReportExamTreeInfoListFirst;
	private List<CapabilityReportCompareInfo> mCapabilityCompareList;
	/**
	 * Holds the parser's result map. Its keys "CapacityReportInfo", "capabilityReportList",
	 * "ReportExamTreeInfoListFirst" and "PaperAnswerCartInfoList" feed the fields below, the
	 * answer cart and the all-right check on the wrong-answers button.
	 */
	private Map<String, Object> mCapacityMap;
	private LinearLayout mLinCapacityCompare, mContainLin;
	private RelativeLayout mContentRoot;

	/**
	 * Message codes that the download runnable sends to CaptacityReportHanlder; any other code
	 * falls through to the default branch and is ignored.
	 */
	private final int Success = 273, Failed = 546;
	private CapacityReportInfo mCapacityReportInfo;
	private CapacityReportTreeViewAdapter mCapacityReportTreeViewAdapter;
	private CapacityCompareTreeViewAdapter mCapacityCompareTreeViewAdapter;
	private PaperAnswerCartAdapter mPaperAnswerCartAdapter;
	private MyDialog mMyDialog;
	
	/************* 传递给分析界面的参数 **************/
	private int mExamType;
	private String mExamSiteId, mPaperID, mSubjectID, mParseMark,
			mUserExamPaperId;
	private int mUserId;
	private String mDisplayTitle;
	/**
	 * Both bitmaps are kept as fields so that the next share can recycle them before capturing
	 * again.
	 */
	private Bitmap viewBitmap;
	private Bitmap bitmap;
	private boolean mIsExercise;
	/**
	 * Forwarded to the analysis screen under "shengyuCount". It stays -1 unless the exam type is
	 * 14 or 19; for those it is set to 0 on Success and then replaced by the server's ErrorCount
	 * if that lookup returns S == 1.
	 */
	private int shengyuCount = -1;
	/**
	 * Computed once in onCreate from ExamApplication.shengYuTiShu and passed to the analysis
	 * screen as the "shengyu" extra.
	 */
	private int remainQuesiton;

	/**
	 * Built during construction on the main thread, so the no-argument Handler posts to the main
	 * looper. That is why the background runnable can report here and the view updates run on the
	 * UI thread.
	 */
	Handler CaptacityReportHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				// Type 14 starts a second background request for the error count. That request
				// does not block the report refresh below, so the count may still be 0 if an
				// analysis screen is opened right away.
				if(mExamType == 14){
					// Reset before the request so that a failed download or a status other than 1
					// leaves 0 rather than -1.
					shengyuCount = 0;
					Utils.executeTask(new Runnable() {
						@Override
						public void run() {
						try {
							String url = String.format(getString(R.string.url_error_count),
									mSubjectID, mUserId, mExamSiteId);
							HttpDownload downloader = new HttpDownload(url);
							String content = downloader.getContent();
							JSONObject jobj = new JSONObject(content);
							int status = jobj.getInt("S");
							if (status == 1) {
							// The count is only overwritten when the response has S == 1; a parse
							// or network exception is printed and leaves the value at 0.
							shengyuCount = jobj.getInt("ErrorCount");
								}
							} catch (Exception e) {
								e.printStackTrace();
								}
							}
					});
					
				}
				// Same flow as type 14, but it uses the url_errorsync_count address with the same
				// three arguments: subject, user and exam site.
				if(mExamType == 19){
					shengyuCount = 0;
					Utils.executeTask(new Runnable() {
								@Override
								public void run() {
								try {
								String url = String.format(getString(R.string.url_errorsync_count),
								mSubjectID, mUserId, mExamSiteId);
								HttpDownload downloader = new HttpDownload(url);
								String content = downloader.getContent();
								JSONObject jobj = new JSONObject(content);
								int status = jobj.getInt("S");
								if (status == 1) {
								shengyuCount = jobj.getInt("ErrorCount");
											}
										} catch (Exception e) {
											e.printStackTrace();
											}
										}
								});
				}
				// The dialog is dismissed only while the activity is not finishing, so a window
				// that is being torn down is not touched.
				if(CapacityReportActivity.this != null && !CapacityReportActivity.this.isFinishing())
					mMyDialog.dismiss();
				// Both refresh methods read the fields the runnable set. Success is sent only
				// after the report info, compare list and tree list were all non-null.
				refreshView();
				refreshPaperAnswerCart();
				break;
			case Failed:
				// On failure the dialog is closed the same way, and only a toast is shown; the
				// report views keep their layout defaults.
				if(CapacityReportActivity.this != null && !CapacityReportActivity.this.isFinishing())
					mMyDialog.dismiss();
				MyToast.show(CapacityReportActivity.this,
						getString(R.string.collect_failed), Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capacity_report);
		contentStr = getResources().getString(R.string.share_text);
		appStr = getResources().getString(R.string.app_name);
		// The dialog is created before initData, which shows it while the report downloads.
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip( getString(R.string.tip_report));
        // Order matters: views must be bound before listeners are attached and before onResume
        // calls resetMode on them.
        findViewById();
        initView();
        initData();
		// Runs after the download has been started and does not depend on its result.
		remainQuesiton = Utils.getRemainQuestion(ExamApplication.shengYuTiShu);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Colours are re-applied on every resume, so a day/night switch made on another screen
		// shows up when the user returns. The adapters that already exist are told to reset and
		// redraw as well.
		resetMode();
		if (mPaperAnswerCartAdapter != null) {
			mPaperAnswerCartAdapter.notifyDataSetChanged();
		}
		if (mCapacityReportTreeViewAdapter != null) {
			mCapacityReportTreeViewAdapter.resetMode();
			mCapacityReportTreeViewAdapter.notifyDataSetChanged();
		}
		if (mCapacityCompareTreeViewAdapter != null) {
			mCapacityCompareTreeViewAdapter.resetMode();
			mCapacityCompareTreeViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Picks one of two fixed colour and drawable sets from ConfigExam.bNightMode. Every view set
	 * here must already be bound by findViewById, or this throws on the first resume.
	 */
	@SuppressWarnings("deprecation")
	private void resetMode() {

		if (!ConfigExam.bNightMode) {
			mContentRoot.setBackgroundColor(getResources().getColor(
					R.color.yj_mainbg_light));

			mTitleLayout.setBackgroundColor(getResources().getColor(
					R.color.yj_white_one));
			mContainLin.setBackgroundColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mCheckedDataStatistics.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_day));
			mCheckedDataStatistics.setTextColor(getResources().getColor(
					R.color.yj_titlebg_light));
			mReportLL.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_day));

			mTvCapactityRight.setTextColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mTvCapactityText.setTextColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mTvCapactityTotal.setTextColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mLine1.setBackgroundColor(getResources().getColor(
					R.color.yj_linebg_light));
			mTitleLine.setBackgroundColor(getResources().getColor(
					R.color.yj_linebg_light));
			mTitleText.setTextColor(Color.BLACK);
			
			mBtnSolutionAll.setTextColor(getResources().getColor(R.color.yj_white_one));
			mBtnSolutionWrong.setTextColor(getResources().getColor(R.color.yj_white_one));
			mBtnSolutionAll.setBackgroundResource(R.drawable.selector_btn_login);
			mBtnSolutionWrong.setBackgroundResource(R.drawable.selector_button_red_color);
			
			Drawable leftDrawable_dayCH = getResources().getDrawable(
					R.drawable.selector_bar_home);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable_dayCH, null, null,
					null);
			Drawable shareDrawable_dayCH = getResources().getDrawable(
					R.drawable.selector_button_share);
			mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(shareDrawable_dayCH, null, null,
					null);
			mExamContain.setTextColor(getResources().getColor(
					R.color.yj_linebg_night));
			mCapacityChange.setTextColor(getResources().getColor(
					R.color.yj_linebg_night));

		} else {
			mContentRoot.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night3));
			mTitleLayout.setBackgroundColor(getResources().getColor(
					R.color.yj_night_one));
			mContainLin.setBackgroundColor(getResources().getColor(
					R.color.yj_keycolor_select_night));
			mCheckedDataStatistics.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night2));
			mCheckedDataStatistics.setTextColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mReportLL.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night2));
			mTvCapactityRight.setTextColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mTvCapactityText.setTextColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mTvCapactityTotal.setTextColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mLine1.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mTitleLine.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night2));
			mTitleText.setTextColor(getResources().getColor(
					R.color.yj_black_papers_night));
			mBtnSolutionAll.setBackgroundColor(getResources().getColor(R.color.yj_analysis_note_night));
			mBtnSolutionWrong.setBackgroundColor(getResources().getColor(R.color.yj_wrong_night_color));
			mBtnSolutionAll.setTextColor(getResources().getColor(R.color.yj_linebg_light));
			mBtnSolutionWrong.setTextColor(getResources().getColor(R.color.yj_linebg_light));

			Drawable leftDrawable_nightCH = getResources().getDrawable(
					R.drawable.selector_bar_home_night);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable_nightCH, null,
					null, null);
			Drawable shareDrawable_nightCH = getResources().getDrawable(
					R.drawable.selector_button_share_night);
			mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(shareDrawable_nightCH, null,
					null, null);
			mExamContain.setTextColor(getResources().getColor(
					R.color.yj_report_night_color));
			mCapacityChange.setTextColor(getResources().getColor(
					R.color.yj_report_night_color));
		}

		// Called in both modes after the back button's drawable has been replaced.
		Utils.refeshBackView(this, mCheckedLeft);

	}

	/**
	 * Casts each id to the widget type the rest of the class uses; a layout with a different type
	 * at one of these ids fails here with a ClassCastException.
	 */
	private void findViewById() {
		mContentRoot = (RelativeLayout) findViewById(R.id.container_root);
		mTitleText = (CheckedTextView) findViewById(R.id.title_bar);
		mTitleLine = (TextView) findViewById(R.id.title_bar_line);
		mLine1 = (TextView) findViewById(R.id.tv_capacity_line1);
		mReportLL = (LinearLayout) findViewById(R.id.papers_report_bg_ll);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedShare = (CheckedTextView) findViewById(R.id.checked_share);
		mMyExapanbleListView = (MyExpanbleListView) findViewById(R.id.report_cart_list);
		mTvCapactityTotal = (TextView) findViewById(R.id.tv_capactity_total);
		mTvCapactityRight = (TextView) findViewById(R.id.tv_capactity_right);
		mTvCapactityText = (TextView) findViewById(R.id.tv_capactity_text);
		mExamContain = (TextView) findViewById(R.id.tx_exam_contain);
		mCapacityChange = (TextView) findViewById(R.id.tx_capacity_change);
		mCheckedDataStatistics = (CheckedTextView) findViewById(R.id.checked_data_statistics);

		// 答案解析
		mBtnSolutionWrong = (Button) findViewById(R.id.btn_solution_wrong);
		mBtnSolutionAll = (Button) findViewById(R.id.btn_solution_all);
		// 考点掌握情况列表
		mCapacityReportList = (MyListView) findViewById(R.id.capacity_report_exam_content_list);
		mCapacityCompareList = (MyListView) findViewById(R.id.capacity_report_compare_list);
		mLinCapacityCompare = (LinearLayout) findViewById(R.id.lin_capacity_compare);

		mContainLin = (LinearLayout) findViewById(R.id.contain_lin);

	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mCheckedShare.setOnClickListener(this);
		mBtnSolutionWrong.setOnClickListener(this);
		mBtnSolutionAll.setOnClickListener(this);
	}

	/**
	 * The extras bundle is required. A missing bundle throws on the first getInt, and missing keys
	 * fall back to 0, null or false.
	 */
	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		mExamType=bundle.getInt("ExamType");
		mExamSiteId=bundle.getString("ExamSiteId");
		mPaperID=bundle.getString("PaperID");
		mSubjectID=bundle.getString("SubjectID");
		mParseMark=bundle.getString("ParseMark");
		mUserExamPaperId=bundle.getString("UserExamPaperId");
        mUserId = ExamApplication.getAccountInfo().userId ;
        mDisplayTitle=bundle.getString("DisplayTitle");
        mIsExercise=bundle.getBoolean("IsExercise");
		mMyBuy = bundle.getBoolean("MyBuy");
		
        // Shows the dialog, then starts the download. The handler closes the dialog on either
        // outcome.
        mMyDialog.show();
        Utils.executeTask(new CaptacityReportRunnable(mSubjectID, mUserId, mUserExamPaperId));
	}

	/**
	 * Only called from the Success branch, where mCapacityMap is non-null. The answer cart is
	 * shown as one expandable group whose key is the empty string.
	 */
	private void refreshPaperAnswerCart() {
		List<String> parentList = new ArrayList<String>();
		// The single parent label is "", which matches the key used in the map below, so the
		// adapter finds every cart entry under that one group.
		parentList.add("");
		List<PaperAnswerCartInfo> PaperAnswerCartInfoList = (List<PaperAnswerCartInfo>) mCapacityMap
				.get("PaperAnswerCartInfoList");
		Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
		paperAnswerCartMap.put("", PaperAnswerCartInfoList);

		mPaperAnswerCartAdapter = new PaperAnswerCartAdapter(false, parentList,
				paperAnswerCartMap, mExamType, this);
		mMyExapanbleListView.setAdapter(mPaperAnswerCartAdapter);

		// Expands every group so the cart is fully visible; with the single group built above this
		// expands one.
		int groupCount = mMyExapanbleListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			mMyExapanbleListView.expandGroup(i);
		}
		// Returning true consumes the group click, so the user cannot collapse the cart.
		mMyExapanbleListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// 父项单击事件
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});

		mMyExapanbleListView.setSelector(android.R.color.white);
		// Moves focus to the report-time view after the list is filled, which it could not take
		// before being made focusable.
		mCheckedDataStatistics.setFocusable(true);
		mCheckedDataStatistics.setFocusableInTouchMode(true);
		mCheckedDataStatistics.requestFocus();
	}

	@Override
	public void onBackTopPressed() {
		// Both back paths clear the papers cache before finishing and use the same exit animation.
		Utils.ClearPapersCache();
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		Utils.ClearPapersCache();
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.checked_share:
			MobclickAgent.onEvent(this, "ReportShare");
			onClickShare();
			break;
		case R.id.btn_solution_all:
			startDisplayAnalysis(false);
			break;
		case R.id.btn_solution_wrong:
			// The wrong-answers button checks the cart first. If every entry is right it only
			// shows a toast. If the map or list is missing, it opens the analysis in wrong-only
			// mode anyway.
			List<PaperAnswerCartInfo> PaperAnswerCartInfoList = null;
			if (mCapacityMap != null
					&& mCapacityMap.get("PaperAnswerCartInfoList") != null) {
				PaperAnswerCartInfoList = (List<PaperAnswerCartInfo>) mCapacityMap
						.get("PaperAnswerCartInfoList");
			}
			if (PaperAnswerCartInfoList != null
					&& Utils.isAllRight(PaperAnswerCartInfoList)) {
				MyToast.show(this, "亲，你全对了，没错题~", Toast.LENGTH_LONG);
			} else {
				startDisplayAnalysis(true);
			}

			break;
		default:
			break;
		}
	}

	private void onClickShare() {
		// A width or height of zero means the report has not been laid out yet, so there is
		// nothing to capture and the "not generated" toast is shown.
		if (mContainLin != null && mContainLin.getWidth() > 0
				&& mContainLin.getHeight() > 0) {
			// Recycling the bitmaps from the previous share frees their pixel memory before two
			// new bitmaps are allocated.
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (viewBitmap != null) {
				viewBitmap.recycle();
			}
			viewBitmap = ScreenShot
					.convertViewToBitmap(mContainLin);
			// The report screenshot is merged with the QR code image; a null result aborts the
			// share with the "screenshot failed" toast.
			bitmap = ScreenShot
					.mergeThumbnailBitmap(viewBitmap,
									Utils.getQRCodeImage(this));
			if (bitmap == null) {
				MyToast.show(getApplicationContext(), "截屏失败", Toast.LENGTH_SHORT);
				return;
			}
			new ShareUtils(this, contentStr, bitmap, null, null).share();
		} else {
			MyToast.show(getApplicationContext(), "未生成报告", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * wrongOnly == true opens only the wrong answers, as the wrong-answers button calls it with
	 * true and the all-answers button with false.
	 */
	private void startDisplayAnalysis(boolean wrongOnly) {
		// Passes the same paper identifiers the report was opened with, so the analysis screen
		// loads the same paper.
		Bundle bundle = new Bundle();
		bundle.putInt("ExamType", mExamType);
		bundle.putString("ExamSiteId", mExamSiteId);
		bundle.putString("PaperID", mPaperID);
		bundle.putString("SubjectID", mSubjectID);
		bundle.putString("ParseMark", mParseMark);
		bundle.putString("UserExamPaperId", mUserExamPaperId);
		bundle.putString("ParseMark", mParseMark);
		bundle.putString("DisplayTitle", mDisplayTitle);
		// The boolean goes out under the key "AnalysisAll", carrying the wrongOnly value
		// unchanged.
		bundle.putBoolean("AnalysisAll", wrongOnly);
		bundle.putBoolean("IsExercise", mIsExercise);
		// Passes whatever shengyuCount holds at click time: -1, 0, or the fetched count for types
		// 14 and 19.
		bundle.putInt("shengyuCount", shengyuCount);

		
		Intent intent = new Intent(this, DisplayAnalysisActivity.class);
		intent.putExtra("shengyu",remainQuesiton);
		intent.putExtras(bundle);
		// Started for a result with RESULT_ASALYSIS, so onActivityResult can close this report
		// when the analysis returns RESULT_OK.
		startActivityForResult(intent, RESULT_ASALYSIS);
		overridePendingTransition(R.anim.animation_right_in,
				R.anim.animation);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the analysis screen returns RESULT_OK, the report passes RESULT_OK back to its own
		// caller and closes. The SSO check below still runs for that same result.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.animation,
					R.anim.animation_right_out);
		}

		// 分享 SSO 授权回调
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		// Any request code the share SDK recognises is handed to its SSO handler so a share
		// authorisation can finish; other codes give a null handler and are skipped.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Relies on mCapacityReportInfo, mReportExamTreeInfoListFirst and mCapabilityCompareList being
	 * non-null, which the runnable checks before sending Success.
	 */
	protected void refreshView() {
		String strTotal = String.format(
				this.getString(R.string.report_question_total),
				mCapacityReportInfo.getTotalQuestions());
		mTvCapactityRight.setText(mCapacityReportInfo.getRightAnswerQuestion()
				+ "");
		mTvCapactityTotal.setText(strTotal);
		// The row layout is chosen from the night-mode flag at the moment the report loads. A
		// later mode switch only reaches the adapter through its resetMode call in onResume.
		if (ConfigExam.bNightMode) {
			mCapacityReportTreeViewAdapter = new CapacityReportTreeViewAdapter(
					this, R.layout.adapter_capacity_report_tree_item_night,
					this.mReportExamTreeInfoListFirst);
		} else {
			mCapacityReportTreeViewAdapter = new CapacityReportTreeViewAdapter(
					this, R.layout.adapter_capacity_report_tree_item,
					this.mReportExamTreeInfoListFirst);
		}
		mCapacityReportList.setAdapter(mCapacityReportTreeViewAdapter);
		mCheckedDataStatistics.setText("报告生成时间:"
				+ mCapacityReportInfo.getCreateDate());
		// The compare section is shown only for a non-empty list and hidden otherwise. For
		// example, a report with no compare entries gets View.GONE and no compare adapter.
		if (mCapabilityCompareList.size() > 0) {
			mLinCapacityCompare.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mCapacityCompareTreeViewAdapter = new CapacityCompareTreeViewAdapter(
						this, R.layout.adapter_capacity_compare_tree_night,
						this.mCapabilityCompareList);
			} else {
				mCapacityCompareTreeViewAdapter = new CapacityCompareTreeViewAdapter(
						this, R.layout.adapter_capacity_compare_tree,
						this.mCapabilityCompareList);
			}
			mCapacityCompareList.setAdapter(mCapacityCompareTreeViewAdapter);
		} else {
			mLinCapacityCompare.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the report download off the UI thread, with the identifiers copied in at construction.
	 * It writes mCapacityMap and the three report fields before posting a message, so the handler
	 * reads values that are already set.
	 */
	class CaptacityReportRunnable implements Runnable {
		String SubjectId;
		int UserId;
		String UserExamPaperId;

		public CaptacityReportRunnable(String subjectId, int userId,
				String userExamPaperId) {
			super();
			this.SubjectId = subjectId;
			this.UserId = userId;
			this.UserExamPaperId = userExamPaperId;
		}

		@Override
		public void run() {
			HttpDownload downloader;
			CapacityReportParser capacityReportParser;
			// The secure code is built for the action name "GetFastReport" and is appended only to
			// the non-synced report URL.
			String Md5 = Utils.buildSecureCode("GetFastReport");
			String url = getCapactityReportURL(Md5);

			try {
				downloader = new HttpDownload(url);
				capacityReportParser = new CapacityReportParser();
				// A null map or any missing one of the three required entries gives Failed. For
				// example, a response with report info but no "capabilityReportList" posts Failed.
				mCapacityMap = capacityReportParser.parser(downloader.getContent());
				if (mCapacityMap != null) {
					mCapacityReportInfo = (CapacityReportInfo) mCapacityMap.get("CapacityReportInfo");
					mCapabilityCompareList = (List<CapabilityReportCompareInfo>) mCapacityMap.get("capabilityReportList");
					mReportExamTreeInfoListFirst = (List<TreeElementReportExamInfo>) mCapacityMap
							.get("ReportExamTreeInfoListFirst");
					if (mCapacityReportInfo == null) {
						CaptacityReportHanlder.sendEmptyMessage(Failed);
					} else {
						if (mCapabilityCompareList == null) {
							CaptacityReportHanlder.sendEmptyMessage(Failed);
						} else {
							if (mReportExamTreeInfoListFirst == null) {
								CaptacityReportHanlder.sendEmptyMessage(Failed);
							} else {
								CaptacityReportHanlder.sendEmptyMessage(Success);
							}
						}
					}
				} else {
					CaptacityReportHanlder.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
				// Exceptions from the download or the parser also post Failed, so the progress
				// dialog is closed in every case.
				CaptacityReportHanlder.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
		}

		/**
		 * The choice depends on the activity's mExamType, while the subject, user and paper ids
		 * come from the runnable's own copies.
		 */
		private String getCapactityReportURL(String md5) {
			String url="";
			// 类型 17、18、19 使用同步教材报告接口，不带校验码
			if(mExamType==17||mExamType==18||mExamType==19){
				url=String.format(getString(R.string.url_synbook_report), SubjectId, UserId, UserExamPaperId);
			}else{
				url=String.format(getString(R.string.url_capcity_report), SubjectId, UserId, UserExamPaperId)+md5;
			}
			return url;
		}
	}
	/**
	 * Opens the analysis at one question from the answer cart, using its qustionId as
	 * "QuestionID". It sends no "AnalysisAll" value, unlike startDisplayAnalysis.
	 */
	public void startAsynsisPapers(PaperAnswerCartInfo paperAnswerCartInfo) {
		Bundle bundle = new Bundle();

		bundle.putInt("ExamType", mExamType);
		bundle.putString("ExamSiteId", mExamSiteId);
		bundle.putString("PaperID", mPaperID);
		bundle.putString("SubjectID", mSubjectID);
		bundle.putString("ParseMark", mParseMark);
		bundle.putString("UserExamPaperId", mUserExamPaperId);
		bundle.putString("ParseMark", mParseMark);
		// A null paperAnswerCartInfo throws here, before the activity is started.
		bundle.putInt("QuestionID", paperAnswerCartInfo.qustionId);
		bundle.putString("DisplayTitle", mDisplayTitle);
		
		bundle.putBoolean("IsExercise", mIsExercise);
		bundle.putInt("shengyuCount", shengyuCount);
		
		Intent intent = new Intent(this, DisplayAnalysisActivity.class);
		intent.putExtra("shengyu",remainQuesiton);
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_ASALYSIS);
		overridePendingTransition(R.anim.animation_right_in,
				R.anim.animation);
	}
	/**
	 * 直接启动分析界面
	 */
	public void startAsynsisPapers(PaperAnswerCartInfo paperAnswerCartInfo, boolean b) {
		// Builds the same bundle as the one-argument overload; the only extra is the "flag" key
		// set to true.
		Bundle bundle = new Bundle();

		bundle.putInt("ExamType", mExamType);
		bundle.putString("ExamSiteId", mExamSiteId);
		bundle.putString("PaperID", mPaperID);
		bundle.putString("SubjectID", mSubjectID);
		bundle.putString("ParseMark", mParseMark);
		bundle.putString("UserExamPaperId", mUserExamPaperId);
		bundle.putString("ParseMark", mParseMark);
		bundle.putInt("QuestionID", paperAnswerCartInfo.qustionId);
		bundle.putString("DisplayTitle", mDisplayTitle);
		
		
		bundle.putBoolean("IsExercise", mIsExercise);
		// The boolean parameter b is not read; the flag is written as true on every call of this
		// overload.
		bundle.putBoolean("flag",true);
		bundle.putInt("shengyuCount", shengyuCount);
		
		Intent intent = new Intent(this, DisplayAnalysisActivity.class);
		intent.putExtra("shengyu",remainQuesiton);
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_ASALYSIS);
		overridePendingTransition(R.anim.animation_right_in,
				R.anim.animation);
	}

	/**
	 * Request code shared by all three analysis launchers, so onActivityResult treats their
	 * results the same way.
	 */
	private int RESULT_ASALYSIS = 273;
}
