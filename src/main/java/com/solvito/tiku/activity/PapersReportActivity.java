/*
 * Shows a user's report for one finished exam paper. onCreate looks up the views, wires the click
 * listeners, builds a waiting dialog and then starts PapersReportRunnable on a worker thread; it
 * downloads and parses the report into mCapacityMap and posts Success or Failed to
 * CaptacityReportHanlder. On the main thread the handler fills the score header, the capacity tree
 * list, the optional comparison list and the expandable answer card. onResume re-applies day or
 * night colors to the views and to any adapters already built. The buttons open the analysis
 * screen with the same paper extras, and sharing captures the report area as a picture with a QR
 * code added.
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
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PapersReportInfo;
import com.solvito.tiku.info.TreeElementReportExamInfo;
import com.solvito.tiku.json.PapersReportParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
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
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class PapersReportActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Distinct message codes that the worker thread sends to CaptacityReportHanlder: one for a
	 * complete report, one for any failure.
	 */
	private static final int Success = 0x111;
	private static final int Failed = 0x222;
	private TextView mTitleLine;
	private View mDividerLine;
	private CheckedTextView mTitleText;
	private RelativeLayout mContentRoot;
	private RelativeLayout mTitleLayout;
	private Button mBtnSolutionWrong,mBtnSolutionAll;;
	private CheckedTextView mCheckedLeft,mCheckedShare,mCheckedDataStatistics;	
	private String mDisplayTitle;
	private boolean mIsExercise;
	private String mUserExamPaperId; //试卷ID
	private int mExamType; //考试业ID
	private String mExamSiteId; //考试站ID
	private String mPaperID;
	private String mSubjectID; 
	private String mParseMark; //标识试题解析的来源
	private int mUserId; //用户ID
	private CapacityReportTreeViewAdapter mCapacityReportTreeViewAdapter;
	private List<TreeElementReportExamInfo> mReportExamTreeInfoListFirst;//第一层的试题分解
	private MyDialog mMyDialog;
	private PapersReportInfo mPapersReportInfo;
	private List<CapabilityReportCompareInfo> mCapabilityCompareList;
	private TextView mExamContain;
	private TextView mCapacityChange;
	private MyListView mCapacityReportList;
	private MyListView mCapacityCompareList;
	private CapacityCompareTreeViewAdapter mCapacityCompareTreeViewAdapter;
	private LinearLayout mLinCapacityCompare;
	private MyExpanbleListView mMyExapanbleListView;
	private PaperAnswerCartAdapter mPaperAnswerCartAdapter;
	private TextView mTvCapactityRight,mTvBeatStudent,mTvAvgScore,mTvRigthRatio;
	private TextView mLine1,mLine2,mLine3;
	private TextView mTvPaperTotalScore;
	/**
	 * Map returned by PapersReportParser; the worker reads report info, comparison and tree lists
	 * from it, and later code reads "PaperAnswerCartInfoList", "ParentList" and
	 * "PaperAnswerCartMap" from it.
	 */
	private Map<String, Object> mCapacityMap;
	private LinearLayout mReportLL;
	/**
	 * Root of the area that onClickShare captures as a bitmap; resetMode also colors it.
	 */
	private LinearLayout mContainLin;
	private String contentStr,appStr;
	/**
	 * The last captured view picture and the merged share picture, kept so the next share can
	 * recycle them before capturing again.
	 */
	private Bitmap bitmap,viewBitmap;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_papers_report);		
		contentStr = getResources().getString(R.string.share_text);		
		appStr = getResources().getString(R.string.app_name);

		// Order matters: views must exist before listeners are set, and initPopupView must run
		// before initData because initData shows mMyDialog.
		findViewById();
		initView();
		initPopupView();
		initData();
	}
	
	/**
	 * Each themed view gets one color set for day mode and another for night mode, chosen from
	 * ConfigExam.bNightMode. Called from onResume, so a mode change made on another screen shows
	 * when the user returns here.
	 */
	private void resetMode()
	{
		//设置夜间、日间模式
		if (ConfigExam.bNightMode == false) 
		{
			mContentRoot.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
			mTitleLayout.setBackgroundColor(getResources().getColor(R.color.yj_white_one));
			mContainLin.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
			mCheckedDataStatistics.setBackgroundColor(getResources().getColor(R.color.yj_color_report_day));
			mCheckedDataStatistics.setTextColor(getResources().getColor(R.color.yj_titlebg_light));
			mReportLL.setBackgroundColor(getResources().getColor(R.color.yj_color_report_day));
			mTvPaperTotalScore.setTextColor(getResources().getColor(R.color.yj_mainbg_light));
			mTvCapactityRight.setTextColor(getResources().getColor(R.color.yj_mainbg_light));
			mTvBeatStudent.setTextColor(getResources().getColor(R.color.yj_mainbg_light));
			mTvAvgScore.setTextColor(getResources().getColor(R.color.yj_mainbg_light));
			mTvRigthRatio.setTextColor(getResources().getColor(R.color.yj_mainbg_light));
			mLine1.setBackgroundColor(getResources().getColor(R.color.yj_linebg_light));
			mLine2.setBackgroundColor(getResources().getColor(R.color.yj_linebg_light));
			mLine3.setBackgroundColor(getResources().getColor(R.color.yj_linebg_light));
			mDividerLine.setBackgroundColor(getResources().getColor(R.color.yj_white_four));
			mTitleLine.setBackgroundColor(getResources().getColor(R.color.yj_linebg_light));
			mTitleText.setTextColor(Color.BLACK);
			// Day mode uses drawable selectors for the two buttons, while night mode below uses
			// plain background colors, so switching modes replaces the whole background.
			mBtnSolutionAll.setBackgroundResource(R.drawable.selector_btn_login);
			mBtnSolutionWrong.setBackgroundResource(R.drawable.selector_button_red_color);
			mBtnSolutionAll.setTextColor(getResources().getColor(R.color.yj_white_one));
			mBtnSolutionWrong.setTextColor(getResources().getColor(R.color.yj_white_one));
			Drawable left = getResources().getDrawable(R.drawable.selector_bar_home);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			Drawable left2 = getResources().getDrawable(R.drawable.selector_button_share);
			mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(left2, null, null, null);
			mExamContain.setTextColor(getResources().getColor(R.color.yj_linebg_night));
			mCapacityChange.setTextColor(getResources().getColor(R.color.yj_linebg_night));
		} else {
			//夜间模式
			mContentRoot.setBackgroundColor(getResources().getColor(R.color.yj_color_report_night3));
			mTitleLayout.setBackgroundColor(getResources().getColor(R.color.yj_night_one));
			mContainLin.setBackgroundColor(getResources().getColor(R.color.yj_keycolor_select_night));
			mCheckedDataStatistics.setBackgroundColor(getResources().getColor(R.color.yj_color_report_night2));
			mCheckedDataStatistics.setTextColor(getResources().getColor(R.color.yj_color_report_text_night1));
			mReportLL.setBackgroundColor(getResources().getColor(R.color.yj_color_report_night2));
			mTvPaperTotalScore.setTextColor(getResources().getColor(R.color.yj_color_report_text_night1));
			mTvCapactityRight.setTextColor(getResources().getColor(R.color.yj_color_report_text_night1));
			mTvBeatStudent.setTextColor(getResources().getColor(R.color.yj_color_report_text_night1));
			mTvAvgScore.setTextColor(getResources().getColor(R.color.yj_color_report_text_night1));
			mTvRigthRatio.setTextColor(getResources().getColor(R.color.yj_color_report_text_night1));
			mLine1.setBackgroundColor(getResources().getColor(R.color.yj_color_report_text_night1));
			mLine2.setBackgroundColor(getResources().getColor(R.color.yj_color_report_text_night1));
			mLine3.setBackgroundColor(getResources().getColor(R.color.yj_color_report_text_night1));
			mDividerLine.setBackgroundColor(getResources().getColor(R.color.yj_color_report_text_night2));
			mTitleLine.setBackgroundColor(getResources().getColor(R.color.yj_color_report_night2));
			mTitleText.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			mBtnSolutionAll.setBackgroundColor(getResources().getColor(R.color.yj_analysis_note_night));
			mBtnSolutionWrong.setBackgroundColor(getResources().getColor(R.color.yj_wrong_night_color));			
			mBtnSolutionAll.setTextColor(getResources().getColor(R.color.yj_linebg_light));
			mBtnSolutionWrong.setTextColor(getResources().getColor(R.color.yj_linebg_light));			
			Drawable left = getResources().getDrawable(R.drawable.selector_bar_home_night);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			Drawable left2 = getResources().getDrawable(R.drawable.selector_button_share_night);
			mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(left2, null, null, null);
			mExamContain.setTextColor(getResources().getColor(R.color.yj_report_night_color));
			mCapacityChange.setTextColor(getResources().getColor(R.color.yj_report_night_color));
		}
		// Applied after either branch so the back view is refreshed in both modes.
		Utils.refeshBackView(PapersReportActivity.this, mCheckedLeft);
	}
	
	private void initPopupView() 
	{
		// The dialog stays up from initData until the handler gets Success or Failed.
		mMyDialog = new MyDialog(PapersReportActivity.this, R.style.dialog,true);
		mMyDialog.setTextTip(getString(R.string.tip_report));
	}


	private void findViewById()
	{
		mContentRoot = (RelativeLayout) findViewById(R.id.container_root);
		mTitleLine = (TextView) findViewById(R.id.title_bar_line);
		mTitleText = (CheckedTextView) findViewById(R.id.title_bar);
		mDividerLine = findViewById(R.id.capacity_report_hor_divider);
		mLine1 = (TextView) findViewById(R.id.tv_capacity_line1);
		mLine2 = (TextView) findViewById(R.id.tv_capacity_line2);
		mLine3 = (TextView) findViewById(R.id.tv_capacity_line3);
		mReportLL = (LinearLayout) findViewById(R.id.papers_report_bg_ll);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);	
		mCheckedShare = (CheckedTextView) findViewById(R.id.checked_share);	
		mMyExapanbleListView = (MyExpanbleListView) findViewById(R.id.report_cart_list);
		mExamContain = (TextView) findViewById(R.id.tx_paper_exam_contain);
		mCapacityChange = (TextView) findViewById(R.id.tx_paper_capacity_change);
		mBtnSolutionWrong = (Button) findViewById(R.id.btn_solution_wrong);
		mBtnSolutionAll= (Button) findViewById(R.id.btn_solution_all);	
		mTvCapactityRight = (TextView) findViewById(R.id.tv_capactity_right);
		mTvBeatStudent = (TextView) findViewById(R.id.tv_beat_student);
		mTvAvgScore = (TextView) findViewById(R.id.tv_avgScore);
		mTvRigthRatio = (TextView) findViewById(R.id.tv_rigthRatio);
		mTvPaperTotalScore = (TextView) findViewById(R.id.tv_paper_total_score);
		mCheckedDataStatistics = (CheckedTextView) findViewById(R.id.checked_data_statistics);
		mCapacityReportList = (MyListView) findViewById(R.id.capacity_report_exam_content_list);
		mCapacityCompareList = (MyListView) findViewById(R.id.capacity_report_compare_list);
		mLinCapacityCompare = (LinearLayout) findViewById(R.id.lin_capacity_compare);
		mContainLin = (LinearLayout) findViewById(R.id.contain_lin);
	}
	
	private void initView() 
	{
		mCheckedLeft.setOnClickListener(this);
		mCheckedShare.setOnClickListener(this);
		mBtnSolutionWrong.setOnClickListener(this);
		mBtnSolutionAll.setOnClickListener(this);
	}
	
	/**
	 * Requires the launching intent to carry extras; getExtras returns null otherwise and the
	 * first getInt would throw. The same keys are written back out in startDisplayAnalysis and
	 * startAsynsisPapers.
	 */
	private void initData() 
	{		
		Bundle bundle = getIntent().getExtras();
		mExamType = bundle.getInt("ExamType");
		mExamSiteId = bundle.getString("ExamSiteId");
		mPaperID = bundle.getString("PaperID");
		mSubjectID = bundle.getString("SubjectID");
		mParseMark = bundle.getString("ParseMark");
		mUserExamPaperId = bundle.getString("UserExamPaperId");
		// The user id comes from the logged-in account, not from the intent.
		mUserId = ExamApplication.getAccountInfo().userId;
		mDisplayTitle = bundle.getString("DisplayTitle");
		mIsExercise = bundle.getBoolean("IsExercise");
		mMyDialog.show();
		// The network request runs off the main thread; its result arrives through
		// CaptacityReportHanlder.
		Utils.executeTask(new PapersReportRunnable(mSubjectID,mUserId,mUserExamPaperId));			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display too, after onCreate has found every view resetMode touches.
		resetMode();	
		// The adapters are still null until the report has loaded, so each is re-themed and
		// redrawn only if it exists.
		if (mPaperAnswerCartAdapter!= null) 
		{
			mPaperAnswerCartAdapter.notifyDataSetChanged();
		}
		if (mCapacityReportTreeViewAdapter!= null) 
		{
			mCapacityReportTreeViewAdapter.resetMode();
			mCapacityReportTreeViewAdapter.notifyDataSetChanged();
		}
		if (mCapacityCompareTreeViewAdapter!= null) 
		{
			mCapacityCompareTreeViewAdapter.resetMode();
			mCapacityCompareTreeViewAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackTopPressed() {
		// Both back paths clear the cached paper data before finishing, then play the slide-out
		// animation.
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
			MobclickAgent.onEvent(PapersReportActivity.this, "ReportShare");
			onClickShare();
			break;
		case R.id.btn_solution_all:
			startDisplayAnalysis(false,false);
			break;
		case R.id.btn_solution_wrong:
			// mCapacityMap is null until the report has loaded, and the list entry may be missing
			// even after loading.
			List<PaperAnswerCartInfo> PaperAnswerCartInfoList = null;
			if (mCapacityMap != null && mCapacityMap.get("PaperAnswerCartInfoList") != null) 
			{
				PaperAnswerCartInfoList = (List<PaperAnswerCartInfo>) mCapacityMap.get("PaperAnswerCartInfoList");
			}			
			if (PaperAnswerCartInfoList != null) {
				boolean isAllRight = Utils.isAllRight(PaperAnswerCartInfoList);					
				// When every answer is right there are no wrong questions to show, so a toast
				// appears instead of opening the analysis screen.
				if (isAllRight) {
					MyToast.show(PapersReportActivity.this, "亲，你全对了，没错题~", Toast.LENGTH_LONG);
				} else {
					startDisplayAnalysis(true,false);
				}
			} else {
				// Without answer-card data the wrong-answer analysis opens anyway.
				startDisplayAnalysis(true,false);
			}
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Shares a picture of the report area. A width or height of zero means the area has not been
	  * laid out, so a toast reports that no report exists yet.
	  */
	 private void onClickShare()
	 {
		 if (mContainLin != null && mContainLin.getWidth()>0 && mContainLin.getHeight()>0) {
				// Frees the bitmaps from an earlier share before making new ones, so repeated
				// shares do not keep old pictures in memory.
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (viewBitmap != null) {
					viewBitmap.recycle();
				}
			 viewBitmap = ScreenShot.convertViewToBitmap(mContainLin);
			 // Puts the app's QR code image together with the view picture; a null result counts
			 // as a failed screenshot.
			 bitmap = ScreenShot.mergeThumbnailBitmap(viewBitmap, Utils.getQRCodeImage(PapersReportActivity.this));
			 if (bitmap == null) {
					MyToast.show(getApplicationContext(), "截屏失败", Toast.LENGTH_SHORT);
				} else {
					// Sends the share text loaded in onCreate along with the merged picture.
					new ShareUtils(PapersReportActivity.this, contentStr, bitmap,null,null).share();					
				}
				
		
		} else {
			MyToast.show(getApplicationContext(), "未生成报告", Toast.LENGTH_SHORT);
		}

						
	 }

	/**
	 * wrongOnly is true for the wrong-answer button and false for the all-answers button. The
	 * extras match those read in initData, so the analysis screen gets the same paper context.
	 */
	private void startDisplayAnalysis(boolean wrongOnly,boolean flag) 
	{
		Bundle bundle = new Bundle();
		bundle.putInt("ExamType", mExamType);
		bundle.putString("ExamSiteId", mExamSiteId);
		bundle.putString("PaperID", mPaperID);
		bundle.putString("SubjectID", mSubjectID);
		bundle.putString("ParseMark", mParseMark);							
		bundle.putString("UserExamPaperId", mUserExamPaperId);
		bundle.putString("ParseMark", mParseMark);
		bundle.putString("DisplayTitle", mDisplayTitle);	
		bundle.putBoolean("AnalysisAll", wrongOnly);
		bundle.putBoolean("IsExercise", mIsExercise);
		// The wrong-only choice is sent under the "AnalysisAll" key; "flag" is forwarded
		// unchanged.
		bundle.putBoolean("flag", flag);
		IntentUtil.startDisplayAnalysisActivity(PapersReportActivity.this, bundle);
	}

	/**
	 * Builds the answer card from mCapacityMap; the handler calls it only after a Success message,
	 * so the map is set by then.
	 */
	protected void refreshAnswerCart() {
		List<String> parentList = (List<String>) mCapacityMap.get("ParentList");
		Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap = (Map<String, List<PaperAnswerCartInfo>>) mCapacityMap.get("PaperAnswerCartMap");
		mPaperAnswerCartAdapter = new PaperAnswerCartAdapter(false, parentList, paperAnswerCartMap,mExamType, PapersReportActivity.this);
		mMyExapanbleListView.setAdapter(mPaperAnswerCartAdapter);		
		// Read before any group is expanded, so the count covers only the group rows; expanding
		// adds child rows to getCount, but the loop keeps the first count.
		int groupCount = mMyExapanbleListView.getCount();
		for (int i= 0 ; i < groupCount; ++i) 
		{
			mMyExapanbleListView.expandGroup(i);
		}
		
		
		// Returning true consumes group clicks, so the groups stay expanded and cannot be
		// collapsed by tapping their headers.
		mMyExapanbleListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {					
				return true;
			}
		});
		mMyExapanbleListView.setSelector(android.R.color.white);		
		// Makes the header text focusable even in touch mode and asks for focus once the answer
		// card has been filled.
		mCheckedDataStatistics.setFocusable(true);
		mCheckedDataStatistics.setFocusableInTouchMode(true);
		mCheckedDataStatistics.requestFocus();
	}
	

	
	
	/**
	 * Runs on the main thread. Both outcomes close the waiting dialog, and only Success builds the
	 * views from the fields the worker set.
	 */
	Handler CaptacityReportHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				mMyDialog.dismiss();
				refreshView();
				// refreshView runs first and sets the header and tree lists; refreshAnswerCart
				// then fills the expandable answer card.
				refreshAnswerCart();
				break;
			case Failed:
				mMyDialog.dismiss();
				// A failed download, a failed parse or a missing report part all end here with the
				// same toast.
				MyToast.show(PapersReportActivity.this, getString(R.string.collect_failed),Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Expects the report's beat count and right ratio to be strings that parse as floats holding
	 * fractions. For example, a ratio of "0.8532" times 100 is formatted with "0.00" as "85.32%".
	 */
	protected void refreshView() 
	{
		DecimalFormat fnum = new DecimalFormat("0.00");			
		String strBeatStudent = fnum.format(Float.parseFloat(mPapersReportInfo.getBeatCount()) * 100) + "%";
		String strRigthRatio = fnum.format(Float.parseFloat(mPapersReportInfo.getRigthRatio()) * 100) + "%";
		// The total score goes into the format pattern of a string resource.
		String strPaperTotalScore = String.format(getString(R.string.papers_total_score), mPapersReportInfo.getPaperTotalScore()); 
		// The user's score is shown as a bare number; the average score gets the unit string added
		// to the end.
		mTvCapactityRight.setText(mPapersReportInfo.getUserScore()+"");
		mTvBeatStudent.setText("已击败考生\n" + strBeatStudent);
		mTvAvgScore.setText("全站平均分\n" +  mPapersReportInfo.getAvgScore() + getString(R.string.fen));
		mTvRigthRatio.setText("正确率\n"+strRigthRatio);
		mTvPaperTotalScore.setText(strPaperTotalScore);
		mCapacityReportTreeViewAdapter = new CapacityReportTreeViewAdapter(PapersReportActivity.this, R.layout.adapter_capacity_report_tree_item,
				mReportExamTreeInfoListFirst);
		mCapacityReportList.setAdapter(mCapacityReportTreeViewAdapter);
		mCheckedDataStatistics.setText("报告生成时间:"+mPapersReportInfo.getCreateDate());
		// The comparison block is shown only when the list has entries; the worker has already
		// made sure the list is not null.
		if (mCapabilityCompareList.size() > 0) {
			mLinCapacityCompare.setVisibility(View.VISIBLE);
			mCapacityCompareTreeViewAdapter = new CapacityCompareTreeViewAdapter(PapersReportActivity.this, R.layout.adapter_capacity_compare_tree, mCapabilityCompareList);
			mCapacityCompareList.setAdapter(mCapacityCompareTreeViewAdapter);
		} else {
			mLinCapacityCompare.setVisibility(View.GONE);
		}
	}



	
	/**
	 * Holds its own copies of the subject, user and user-paper ids so the request uses the values
	 * taken when it was created. It writes its results into the activity's fields before posting a
	 * message.
	 */
	class PapersReportRunnable implements Runnable
	{
		String SubjectId;
		int UserId;
		String UserExamPaperId;
		public PapersReportRunnable(String subjectId,int userId,String userExamPaperId) {
			super();
			SubjectId = subjectId;
			UserId = userId;
			UserExamPaperId = userExamPaperId;
		}


		@Override
		public void run() 
		{			
			// The secure code is built from the method name and added to the end of the URL.
			String Md5 = Utils.buildSecureCode("GetPaperReport");

			String url = getPapersReportURL(Md5);
			try 
			{
	    		HttpDownload downloader = new HttpDownload(url);
	    		PapersReportParser papersReportParser = new PapersReportParser();
	    		// getContent runs the HTTP request on this worker thread; any exception from it or
	    		// from the parser lands in the catch below.
	    		mCapacityMap = papersReportParser.parser(downloader.getContent()); 
	    		if (mCapacityMap == null) 
	    		{
	    			CaptacityReportHanlder.sendEmptyMessage(Failed);
	    		} else {
		    		mPapersReportInfo = (PapersReportInfo) mCapacityMap.get("PapersReportInfo");
		    		mCapabilityCompareList = (List<CapabilityReportCompareInfo>) mCapacityMap.get("capabilityReportList");
		    		mReportExamTreeInfoListFirst = (List<TreeElementReportExamInfo>) mCapacityMap.get("ReportExamTreeInfoListFirst");
					// The report counts as loaded only if all three parts are present; a missing
					// one sends Failed, though the fields stay assigned.
					if (mPapersReportInfo == null) 
					{
						CaptacityReportHanlder.sendEmptyMessage(Failed);
					} else if (mCapabilityCompareList == null) {
						CaptacityReportHanlder.sendEmptyMessage(Failed);
					} else if (mReportExamTreeInfoListFirst == null) {
						CaptacityReportHanlder.sendEmptyMessage(Failed);
					} else {
						CaptacityReportHanlder.sendEmptyMessage(Success);
					}
				}
			} 
			catch (Exception e) 
			{
				CaptacityReportHanlder.sendEmptyMessage(Failed);//请求页面失败
				e.printStackTrace();
			}
		}

		/**
		 * 获取试卷报告的地址
		 * @param md5
		 * @return
		 */
		private String getPapersReportURL(String md5) 
		{
			// The url_papers_report pattern takes subject id, user id and user-paper id in that
			// order; the secure code is added after the formatted text.
			return String.format(getString(R.string.url_papers_report),SubjectId,UserId,UserExamPaperId)+md5;
		}
	}
	
	/**
	 * 跳转到指定试题的解析界面
	 * @param paperAnswerCartInfo
	 */
	public void startAsynsisPapers(PaperAnswerCartInfo paperAnswerCartInfo)
	{
		// Sends the same paper extras as startDisplayAnalysis, plus the chosen question's id, and
		// does not set "AnalysisAll".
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
		IntentUtil.startDisplayAnalysisActivity(PapersReportActivity.this, bundle);
	}
	
	/**
	 * Same extras as the single-argument version, plus a "flag" extra set to true.
	 */
	public void startAsynsisPapers(PaperAnswerCartInfo paperAnswerCartInfo,boolean flag)
	{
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
		bundle.putBoolean("flag", true);
		IntentUtil.startDisplayAnalysisActivity(PapersReportActivity.this, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Umeng single-sign-on handler that matches this request code, if
		// there is one, so a login started while sharing can finish.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

}
