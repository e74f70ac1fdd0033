/*
 * Renders one exam question with its answer analysis as a LinearLayout: stem, shared context
 * material, option rows, correct and user answer, source, statistics, analysis text and images,
 * video, knowledge points, notes, feedback and an ask entry. Only the Activity constructor sets
 * mContext and view_width; the other two leave mContext null, and every builder here uses it.
 * initview stores a shared HashMap of per-question data and then inflates the layout. setUI then
 * fills each section, and refreshModeUI applies day or night resources. The data is keyed by a
 * string prefix plus a question id or the question object's toString. The PaperXiaoTiInfo
 * erroAnalysis flag decides whether the analysis sections start collapsed, and the expand text
 * clears it. The material panel's height lives in mViewHightCach, changed by drags on the pack-up
 * button or by worker threads posting to a main-thread Handler.
 */
package com.solvito.tiku.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.AskActivity;
import com.solvito.tiku.activity.CCPlayCommentActivity;
import com.solvito.tiku.activity.GalleryActivity;
import com.solvito.tiku.activity.PaperFeedBackActivity;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.info.ContextQuestionsInfo;
import com.solvito.tiku.info.PaperExamSitesInfo;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperQuestionsAnswerInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PapersAnalysisStatisticInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.info.PapersAnalysisUserRemark;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.UiUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：<br>
 * 试题解析视图<br>
 */
public class DisplayAnalysisView extends LinearLayout {

	// 题目内容
	private LinearLayout mQestionContentImages;
	/**
	 * Holds one ChoiceAnalysisAnswerView per option; initChoiceAnswerList and
	 * refreshChoiceAnalysisAnser rebuild it, while initChoiceAnswer updates the existing children
	 * by index.
	 */
	private LinearLayout mLinList;
	/**
	 * Shows the real paper name in parentheses, set in initQuestionStemContent.
	 */
	private TextView mTvQuestionOrigin; // 试卷来源
	// 答案
	private LinearLayout mAnswerDisplayView;
	/**
	 * For non-subjective questions it ends up showing the combined correct-answer and user-answer
	 * HTML; for subjective ones it shows the answer content itself when that has no image.
	 */
	private TextView mTvRightAnswerResult;
	// 原题目来源
	private LinearLayout mOriginDisplayView;
	/**
	 * Filled with getRealPaperName in initOriginDisplayView.
	 */
	private TextView mTvAnalysisOrigin;
	// 答题统计
	private LinearLayout mStatisticsDisplayView;
	/**
	 * Text comes from the tv_analysis_statistics_personage format string with the answer count and
	 * error count.
	 */
	private TextView mTvAnalysisStatisticsPersonage;
	/**
	 * Text holds the total count, the derived accuracy percent and, except for type 20, the error
	 * item.
	 */
	private TextView mTvAnalysisStatisticsAll;
	// 题目解析
	private LinearLayout mAnalysisContentDisplayView;
	// 题目解析图片
	private LinearLayout mAnalysisContentImages;
	/**
	 * Host for the inflated knowledge-point row; left empty when neither exam-site list has
	 * entries.
	 */
	private LinearLayout mAnalysisKeypointView;
	/**
	 * Used instead of mTvAnalysisContent1 when the analysis HTML contains an img tag.
	 */
	private ExamTextView mTvAnalysisContent;
	// 视频解析
	private LinearLayout mAnalysisVideoView;
	/**
	 * Clicking it opens CCPlayCommentActivity; its row is added only when the answer info has a
	 * non-empty video id.
	 */
	private TextView mTvAnalysisVideo;
	// 考点解析
	private TextView mTvSolutionKeypoint;
	// 笔记
	private LinearLayout mAnalysisNoteView;
	/**
	 * Shows the remark text, or is hidden when no remark exists in the map.
	 */
	private TextView mTextNoteContent;
	/**
	 * Receives one view_image_item2 child per note image URL, cleared before each rebuild in
	 * AnalysisRemark.
	 */
	private LinearLayout mContainImages;
	// 反馈
	private LinearLayout mAnalysisFeedbackView;
	/**
	 * Opens PaperFeedBackActivity with the real question id.
	 */
	private TextView mTvFeedback;
	// 我的问答
	private TextView mTvAnalysisMyQuestions;
	/**
	 * Stays empty for the exam types listed in initAnalysisMyQuestionsView.
	 */
	private LinearLayout mAnalysisMyQuestionsView;
	/**
	 * Shows the ask count from the statistics entry, or 0 when that entry is missing.
	 */
	private TextView mTvMyquestionsNumber;
	// 隐藏与显示
	private LinearLayout mViewAnalysisShow;
	/**
	 * Visible only while the analysis sections are collapsed; tapping it expands them.
	 */
	private TextView mTvAnalysisShow;

	private TextView mTvAnalysisStatisticsTip;
	private TextView mTvAnalysisStatisticsPersonageTip;
	private TextView mTvAnalysisStatisticsAllTip;
	private TextView mTvAnalysisOriginTip;
	private TextView mTvSolutionKeypointTip;
	private TextView mTvAnalysisContentTip;
	private TextView mLabelSolutionNote;
	private TextView mCheckedTextEditNote;
	private TextView mLabelSolutionAnswer;
	/**
	 * Concatenation of every string in the answer array, built in initAnswerDisplayView; for
	 * subjective questions it is the answer content rendered on screen.
	 */
	private String strContent2;

	/**
	 * Needs to be an Activity, not just a Context, for getWindowManager, getWindow,
	 * startActivityForResult and overridePendingTransition.
	 */
	private Activity mContext;
	/**
	 * Shared data store owned by the host. Read keys include ExamType, AnalysisModle, key_value,
	 * questions_answer, exam_sites and synBook_exam_sites plus the question's toString,
	 * context_questions plus the context id, and analysis__Statistics and analysis__ReMark plus
	 * the question id. analysis__UserAnswer plus the real question id is read too.
	 */
	private HashMap<String, Object> mHashMap;
	/**
	 * Set by initAnalysisKeypointView to whichever exam-site list is non-empty; read later by the
	 * knowledge-point click listener.
	 */
	private List<PaperExamSitesInfo> mPaperExamSitesInfoList;
	private PaperXiaoTiInfo mPaperXiaoTiInfo;
	/**
	 * Passed through to the note editor under the key position.
	 */
	private int mPosition;
	// 背景
	private int BgAnalysisMyQuestion;
	private int BgtvQuestionType;
	private int BgAnalysisVideo;
	private int BgKeypoint;
	private int BgViewDivider;
	private int BgContainerAllView;
	private int BgDevider;
	private int BgMaterial;
	private int BgStemContentTag;
	private int BgLineDivider;

	// 字体颜色
	private int TypefaceColorPapers;
	private int TypefaceColorOrigin;
	private int TypefaceColorType;
	private int TypefaceColorRightAnswer;
	private int TypefaceColorUserAnswer;
	private int TypefaceColorKeypoint;
	private int TypefaceColorLabel;
	private int TypefaceColorNote;
	private int DrawableRightBg;
	private int TypefaceColorAnalysisShow;
	private int TypfaceClolorBlue;

	/**
	 * Loaded as a Drawable, not an id, and set as the right compound drawable of the expand text.
	 */
	private Drawable AnalysisShowDrawable;

	private LinearLayout mContainerAllView;
	private TextView mTvQuestionContent;
	private LinearLayout mDescriptionStemContentView;
	private TextView mTvQuestionDesContent;
	private LinearLayout mQuestionIntroduceContentView;
	private LinearLayout mQuestionIntroduceImages;
	private ExamTextView mTvQuestionIntroduceContent;
	private TextView mTvQuestionIntroduceContent1;
	private ExamTextView mTvQuestinoStemContent;
	private TextView mTvAnalysisContent1;
	private TextView mTvQuestinoStemContent1;
	private TextView mTvQuestinoStemContentTag;
	private TextView mLabelSolutionFeedback;
	private View mViewDivider1;
	private View mViewDivider3;
	private View mViewDivider4;
	private View mViewDivider5;
	private View mViewDivider6;
	private View mViewDivider7;
	private View mViewDivider8;
	private View mViewDivider9;
	private View mViewDivider10;
	private View mLine01;
	private View mLine02;
	private View mViewDivider2;
	private ExamTextView mTvRightAnswerResultImg;
	private View mViewFeedbackLine;

	private View mView;

	// 材料
	private LinearLayout mViewLinMaterial;
	private LinearLayout mLinearLayoutMaterial;
	private LinearLayout mLinQuestionIntroduceContext;

	/**
	 * Offset for the ids of content images: question id plus this value plus the image index, so
	 * question 42 gives ids 1042, 1043 and so on.
	 */
	private final int mContentImageIDdefault = 1000;
	/**
	 * Upper bound for the material panel height in pixels. It is volatile because the animation
	 * threads read it.
	 */
	private volatile int mViewHight;
	/**
	 * Current material panel height, kept between 0 and mViewHight by rectMoveHight. Worker
	 * threads read it to decide when to stop.
	 */
	private volatile int mViewHightCach;
	private Button mPackUp;

	/**
	 * True when the question type id is 50. It is set in initQuestionContentView, so every section
	 * built after that call sees the right value.
	 */
	private boolean isMainType = false;
	private View mDividerContent;
	/**
	 * Created in initview and used only for the delayed material sizing.
	 */
	private Handler mHandler;

	/**
	 * Created in initview and again in every resetMode call; shows the joined knowledge-point path
	 * and its frequency rating.
	 */
	private ExamSitesDialog mExamSitesDialog; // 考点

	/**
	 * The only constructor that sets mContext; it also records the screen width, which addPicView
	 * uses to size note images.
	 */
	public DisplayAnalysisView(Activity context) {
		super(context);
		mContext = context;

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		view_width = mDisplayMetrics.widthPixels;
	}

	/**
	 * Leaves mContext and view_width unset, so initview cannot build from an instance made this
	 * way.
	 */
	public DisplayAnalysisView(Context context) {
		super(context);
	}

	public DisplayAnalysisView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds a question and rebuilds the whole view from scratch; removeAllViews drops what an
	 * earlier call added. setUI must run before refreshModeUI because the styling dereferences the
	 * TextViews that the section builders assign.
	 */
	public void initview(HashMap<String, Object> hashMap,
			List<PaperXiaoTiInfo> paperXiaoTiInfoList,
			PaperXiaoTiInfo paperXiaoTiInfo, int postion) {
		this.mPaperXiaoTiInfo = paperXiaoTiInfo;
		this.mHashMap = hashMap;
		this.mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		this.mPosition = postion;
		mHandler = new Handler();
		mExamSitesDialog = new ExamSitesDialog(mContext);
		removeAllViews();
		// Inflated with no parent, so the root's layout params from XML are not applied; the view
		// is then added to this layout.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_display_analysis, null);
		addView(mView);
		mContainerAllView = (LinearLayout) mView
				.findViewById(R.id.container_all);
		mTvQuestionContent = (TextView) mView
				.findViewById(R.id.tv_question_content);
		mDescriptionStemContentView = (LinearLayout) mView
				.findViewById(R.id.deDescription_stemContent_view);

		mQuestionIntroduceContentView = (LinearLayout) mView
				.findViewById(R.id.question_introduce_content_view);
		mQuestionIntroduceImages = (LinearLayout) mView
				.findViewById(R.id.question_introduce_images);

		mTvQuestionDesContent = (TextView) mView
				.findViewById(R.id.tv_description_content);

		mQestionContentImages = (LinearLayout) mView
				.findViewById(R.id.question_content_images);
		mLinList = (LinearLayout) mView.findViewById(R.id.lin_list);
		mAnswerDisplayView = (LinearLayout) mView
				.findViewById(R.id.answer_display_view);
		mOriginDisplayView = (LinearLayout) mView
				.findViewById(R.id.origin_display_view);
		mStatisticsDisplayView = (LinearLayout) mView
				.findViewById(R.id.statistics_display_view);
		mAnalysisContentDisplayView = (LinearLayout) mView
				.findViewById(R.id.analysis_content_display_view);
		mAnalysisContentImages = (LinearLayout) mView
				.findViewById(R.id.analysis_content_images);
		mAnalysisVideoView = (LinearLayout) mView
				.findViewById(R.id.analysis_video_view);
		mAnalysisKeypointView = (LinearLayout) mView
				.findViewById(R.id.analysis_keypoint_view);
		mAnalysisNoteView = (LinearLayout) mView
				.findViewById(R.id.analysis_note_view);
		mAnalysisFeedbackView = (LinearLayout) mView
				.findViewById(R.id.analysis_feedback_view);
		mViewLinMaterial = (LinearLayout) mView
				.findViewById(R.id.view_lin_material);
		mAnalysisMyQuestionsView = (LinearLayout) mView
				.findViewById(R.id.analysis_myquestions_view);
		mViewAnalysisShow = (LinearLayout) mView
				.findViewById(R.id.view_analysis_show);
		mViewDivider1 = mView.findViewById(R.id.view_divider1);
		mViewDivider2 = mView.findViewById(R.id.view_divider2);
		mViewDivider3 = mView.findViewById(R.id.view_divider3);
		mViewDivider4 = mView.findViewById(R.id.view_divider4);
		mViewDivider5 = mView.findViewById(R.id.view_divider5);
		mViewDivider6 = mView.findViewById(R.id.view_divider6);
		mViewDivider7 = mView.findViewById(R.id.view_divider7);
		mViewDivider8 = mView.findViewById(R.id.view_divider8);
		mViewDivider9 = mView.findViewById(R.id.view_divider9);
		mViewDivider10 = mView.findViewById(R.id.view_divider10);
		mViewFeedbackLine = mView.findViewById(R.id.view_feedback_line);
		// Builds the sections, then applies mode colors, then the divider hook.
		setUI();
		refreshModeUI();
		refreshDividerView();

	}

	private void refreshDividerView() {
	}

	@SuppressWarnings("unchecked")
	private void setUI() {

		// A null question leaves the inflated layout blank. A description item shows only its
		// description text, with every divider hidden.
		if (mPaperXiaoTiInfo != null) {
			mTvQuestionDesContent.setVisibility(View.GONE);
			if (mPaperXiaoTiInfo.isIsDeDescription()) {
				mTvQuestionDesContent.setVisibility(View.VISIBLE);
				setViewDividerGone();
				initDescriptionView();
			} else {
				// Runs first because it sets isMainType and the collapse flag, which the builders
				// after it read.
				initQuestionContentView();
				initQuestionContent();
				initQuestionContentImageView();
				initQuestionStemContent();
				initQuestionStemContentImageView();
				// 不为主观题才加载选项列表
				if (!isMainType) {
					// initAnswerDisplayView builds the option list again for the same case; the
					// removeAllViews at the start of each build prevents duplicate rows.
					initChoiceAnswerList();
				}

				// Must come before initAnalysisShow, which toggles mTvAnalysisShow created here.
				initViewAnalysisShow();
				initAnswerDisplayView();
				initOriginDisplayView();
				initStatisticsDisplayView();
				initAnalysisContentDisplayView();
				initAnalysisContentImagesView();
				initAnalysisMyQuestionsView();
				initAnalysisVideoView();
				initAnalysisKeypointView();
				initAnalysisNoteView();
				AnalysisiFeedBack();
				// 材料
				initMaterialViewShow();
				// Runs last so the collapse or expand state applies to sections that are already
				// populated.
				initAnalysisShow();
			}
		}
	}

	private void initDescriptionView() {

		mTvQuestionDesContent.setText(mPaperXiaoTiInfo
				.getQuestionDescription());
	}

	/**
	 * 初始化展开视图
	 */
	private void initViewAnalysisShow() {
		// Gives the expand row the full screen width in pixels; the -2 height is WRAP_CONTENT.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_show, null);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(W, -2);

		view.setLayoutParams(params);
		mTvAnalysisShow = (TextView) view.findViewById(R.id.tv_analysis_show);
		mViewAnalysisShow.addView(view);

		mTvAnalysisShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In global analysis mode it writes "z" under analysis_modle plus the question id
				// before expanding. The map must hold a Boolean under AnalysisModle, since
				// unboxing a missing value throws.
				if ((Boolean) mHashMap.get("AnalysisModle")) {
					mHashMap.put(
							"analysis_modle"
									+ mPaperXiaoTiInfo.getQuestionId(), "z");
				}
				// Clearing the flag makes initAnalysisShow take the expand path, and
				// SignQuestionAnswer then marks options again.
				mPaperXiaoTiInfo.setErroAnalysis(false);
				initAnalysisShow();
			}
		});
	}

	/**
	 * Shows every analysis section, then hides statistics again when the papers-loaded state is
	 * false, the question is subjective, or the current subject id is 1. It finishes by applying
	 * the expanded divider pattern.
	 */
	protected void resetAnalysisShow() {
		mAnswerDisplayView.setVisibility(View.VISIBLE);
		mOriginDisplayView.setVisibility(View.VISIBLE);
		mStatisticsDisplayView.setVisibility(View.VISIBLE);
		mAnalysisContentDisplayView.setVisibility(View.VISIBLE);
		mAnalysisContentImages.setVisibility(View.VISIBLE);
		mAnalysisVideoView.setVisibility(View.VISIBLE);
		mAnalysisKeypointView.setVisibility(View.VISIBLE);
		mAnalysisNoteView.setVisibility(View.VISIBLE);
		mAnalysisFeedbackView.setVisibility(View.VISIBLE);
		mAnalysisMyQuestionsView.setVisibility(View.VISIBLE);
		mViewDivider2.setVisibility(View.VISIBLE);
		mTvAnalysisShow.setVisibility(View.GONE);
		// 用户答案校验

		if (!isMainType) {
			// The options are rebuilt here because the selection marks depend on the collapse flag
			// just cleared.
			refreshChoiceAnalysisAnser();
		}
		if (!VersionConfig.getPapersLoadedState() || isMainType) {
			mStatisticsDisplayView.setVisibility(View.GONE);
		}
		if (Utils.getCurrentSubjectId() == 1) {
			mStatisticsDisplayView.setVisibility(View.GONE);
		}
		setViewDividerVisible();
	}

	/**
	 * 刷新客观题解析答案
	 */
	private void refreshChoiceAnalysisAnser() {

		// Same rebuild as initChoiceAnswerList; the map must hold a list under key_value plus the
		// question's toString, or size() throws.
		List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) mHashMap
				.get("key_value" + mPaperXiaoTiInfo.toString());
		SignQuestionAnswer(paperQuestionList);
		mLinList.removeAllViews();
		for (int i = 0; i < paperQuestionList.size(); i++) {
			ChoiceAnalysisAnswerView childView = new ChoiceAnalysisAnswerView(
					mContext, paperQuestionList.get(i));
			mLinList.addView(childView);
		}

	}

	/**
	 * Hides every analysis section and shows only the expand text; options are rebuilt so that
	 * none stays marked while collapsed.
	 */
	protected void resetAnalysisGone() {
		mAnswerDisplayView.setVisibility(View.GONE);
		mOriginDisplayView.setVisibility(View.GONE);
		mStatisticsDisplayView.setVisibility(View.GONE);
		mAnalysisContentDisplayView.setVisibility(View.GONE);
		mAnalysisContentImages.setVisibility(View.GONE);
		mAnalysisVideoView.setVisibility(View.GONE);
		mAnalysisKeypointView.setVisibility(View.GONE);
		mAnalysisNoteView.setVisibility(View.GONE);
		mAnalysisFeedbackView.setVisibility(View.GONE);
		mAnalysisMyQuestionsView.setVisibility(View.GONE);
		mViewDivider2.setVisibility(View.GONE);
		mTvAnalysisShow.setVisibility(View.VISIBLE);
		if (!isMainType) {
			refreshChoiceAnalysisAnser();
		}
		setViewDividerGone();
	}

	/**
	 * Chooses the collapsed or expanded layout from the question's erroAnalysis flag.
	 */
	private void initAnalysisShow() {
		if (mPaperXiaoTiInfo.isErroAnalysis()) {
			resetAnalysisGone();
		} else {
			resetAnalysisShow();
		}
	}

	/**
	 * Hides dividers 2 to 10 and the feedback line; divider 1 is never hidden.
	 */
	private void setViewDividerGone() {
		mViewDivider2.setVisibility(View.GONE);
		mViewDivider3.setVisibility(View.GONE);
		mViewDivider4.setVisibility(View.GONE);
		mViewDivider5.setVisibility(View.GONE);
		mViewDivider6.setVisibility(View.GONE);
		mViewDivider7.setVisibility(View.GONE);
		mViewDivider8.setVisibility(View.GONE);
		mViewDivider9.setVisibility(View.GONE);
		mViewDivider10.setVisibility(View.GONE);
		mViewFeedbackLine.setVisibility(View.GONE);
	}

	/**
	 * Despite the name, it hides dividers 2 to 6 and 8 and shows only 7, 9, 10 and the feedback
	 * line. Later checks then narrow that set.
	 */
	private void setViewDividerVisible() {
		mViewDivider2.setVisibility(View.GONE);
		mViewDivider3.setVisibility(View.GONE);
		mViewDivider4.setVisibility(View.GONE);
		mViewDivider5.setVisibility(View.GONE);
		mViewDivider6.setVisibility(View.GONE); // 统计正确率隐藏
		mViewDivider7.setVisibility(View.VISIBLE);
		mViewDivider8.setVisibility(View.GONE);
		mViewDivider9.setVisibility(View.VISIBLE);
		mViewDivider10.setVisibility(View.VISIBLE);
		mViewFeedbackLine.setVisibility(View.VISIBLE);

		List<PaperExamSitesInfo> PaperExamSitesInfoList = (List<PaperExamSitesInfo>) mHashMap
				.get("exam_sites" + mPaperXiaoTiInfo.toString());
		List<PaperExamSitesInfo> PaperSynBookExamSitesInfoList = (List<PaperExamSitesInfo>) mHashMap
				.get("synBook_exam_sites" + mPaperXiaoTiInfo.toString());
		// The feedback line is hidden when both exam-site lists are null or empty, which covers
		// the both-null check too.
		if (PaperExamSitesInfoList == null
				&& PaperSynBookExamSitesInfoList == null) {
			mViewFeedbackLine.setVisibility(View.GONE);

		}
		if ((PaperExamSitesInfoList == null || PaperExamSitesInfoList.size() == 0)
				&& (PaperSynBookExamSitesInfoList == null || PaperSynBookExamSitesInfoList.size() == 0)) {
			mViewFeedbackLine.setVisibility(View.GONE);
		}
		// Parsed from toString here, while initQuestionContentView casts the same value to
		// Integer, so the map entry has to be an Integer.
		int ExamType = Integer
				.parseInt(mHashMap.get("ExamType").toString());
		// 以下试卷类型不显示'我的问答'
		if (ExamType == 24
				|| ExamType == 25
				|| ExamType == 27
				|| ExamType == 28
				|| ExamType == 16
				|| mPaperXiaoTiInfo.getExamPaperType() == 30
				|| mPaperXiaoTiInfo.getExamPaperType() == 40
				|| ExamType == 35) {
			mViewDivider10.setVisibility(View.GONE);
		} else {
			mViewDivider10.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 我的问答
	 */
	private void initAnalysisMyQuestionsView() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_myquestions, null);

		mTvAnalysisMyQuestions = (TextView) view
				.findViewById(R.id.tv_analysis_myquestions);
		mTvMyquestionsNumber = (TextView) view
				.findViewById(R.id.tv_analysis_myquestions_number);
		mTvMyquestionsNumber.setClickable(true);

		PapersAnalysisStatisticInfo papersAnalysisStatisticInfo = (PapersAnalysisStatisticInfo) mHashMap
				.get("analysis__Statistics" + mPaperXiaoTiInfo.getQuestionId());

		int number = 0;

		if (papersAnalysisStatisticInfo == null) {
			number = 0;
		} else {
			number = papersAnalysisStatisticInfo.getAskCount();
		}
		final int ExamType = Integer
				.parseInt(mHashMap.get("ExamType").toString());
		mTvMyquestionsNumber.setText(number + "");
		// Captured once at build time; refreshNumberUI later changes only the label, so the number
		// put in the intent stays the value read here.
		final int askNumber = number;
		mTvAnalysisMyQuestions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,
						"V2_QuizFromAnalysis");

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("PaperXiaoTiInfo", mPaperXiaoTiInfo);
				bundle.putInt("ExamType", ExamType);
				intent.setClass(mContext, AskActivity.class);
				bundle.putInt("number", askNumber);
				intent.putExtras(bundle);
				// The host Activity gets the result back under request code 2457 in its
				// onActivityResult.
				mContext.startActivityForResult(intent, 2457);
				mContext.overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
			}
		});

		mTvMyquestionsNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,
						"V2_QuizNumberFromAnalysis");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("PaperXiaoTiInfo", mPaperXiaoTiInfo);
				bundle.putInt("ExamType", ExamType);
				intent.setClass(mContext, AskActivity.class);
				bundle.putInt("number", askNumber);
				intent.putExtras(bundle);

				mContext.startActivityForResult(intent, 2457);
				mContext.overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);

			}
		});

		// 以下试卷类型不显示'我的问答'
		if (ExamType == 24
				|| ExamType == 25
				|| ExamType == 27
				|| ExamType == 28
				|| ExamType == 16
				|| mPaperXiaoTiInfo.getExamPaperType() == 30
				|| mPaperXiaoTiInfo.getExamPaperType() == 40
				|| ExamType == 35) {
			mViewDivider10.setVisibility(View.GONE);
		} else {
			mAnalysisMyQuestionsView.addView(view);
		}

	}

	/**
	 * 初始化题目类型
	 */
	private void initQuestionContentView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_question_type, null);

		// A direct cast: the map value must be an Integer, unlike the toString parsing used
		// elsewhere.
		int ExamType = (Integer) mHashMap.get("ExamType");

		mTvQuestionContent.setText(Html.fromHtml(mPaperXiaoTiInfo
				.getFormatContent()));

		isMainType = false;
		if (mPaperXiaoTiInfo.getQuestionTypeId() == 50) {
			isMainType = true;
		}

		boolean BAnalysisModle = (Boolean) (mHashMap.get("AnalysisModle"));
		if (ExamType == 10 || ExamType == 20 || BAnalysisModle) {
			mPaperXiaoTiInfo.setErroAnalysis(true);
		}
	}

	/**
	 * 题干内容
	 */
	private void initQuestionContent() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_question_introduce_content, null);
		mTvQuestionIntroduceContent = (ExamTextView) view
				.findViewById(R.id.tv_question_introduce_content);
		mTvQuestionIntroduceContent1 = (TextView) view
				.findViewById(R.id.tv_question_introduce_content1);
		mLinQuestionIntroduceContext = (LinearLayout) view
				.findViewById(R.id.lin_question_introduce_context);

		if (mPaperXiaoTiInfo.getContextQuestionId() != 0) {
			if (Utils.getCurrentSubjectId() == 1) {
				return;
			}
			// Nothing is added when the map has no entry for this context id.
			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap
					.get("context_questions"
							+ mPaperXiaoTiInfo.getContextQuestionId());
			if (contextQuestionsInfo != null) {
				if (contextQuestionsInfo.getFormatContent().contains("<img ")) {
					mTvQuestionIntroduceContent.init(mContext);
					mTvQuestionIntroduceContent.setText(contextQuestionsInfo
							.getFormatContent());
					mTvQuestionIntroduceContent.setVisibility(View.VISIBLE);
					mTvQuestionIntroduceContent1.setVisibility(View.GONE);
				} else {
					mTvQuestionIntroduceContent.setVisibility(View.GONE);
					mTvQuestionIntroduceContent1.setVisibility(View.VISIBLE);
					mTvQuestionIntroduceContent1.setText(Html.fromHtml(contextQuestionsInfo
							.getFormatContent()));
				}
				mQuestionIntroduceContentView.addView(view);
			}

		}
	}

	/**
	 * Adds the context images; unlike initQuestionContent it has no subject-id check.
	 */
	private void initQuestionContentImageView() {
		if (mPaperXiaoTiInfo.getContextQuestionId() != 0) {

			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap
					.get("context_questions"
							+ mPaperXiaoTiInfo.getContextQuestionId());
			if (contextQuestionsInfo != null) {
				resetImageViews(contextQuestionsInfo
						.getFormatImages(), mQuestionIntroduceImages);
			}

		}
	}

	/**
	 * 题干
	 */
	private void initQuestionStemContent() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_question_stem_content, null);
		mTvQuestinoStemContent = (ExamTextView) view
				.findViewById(R.id.tv_questino_stem_content);
		mTvQuestinoStemContent1 = (TextView) view
				.findViewById(R.id.tv_questino_stem_content1);
		mTvQuestinoStemContentTag = (TextView) view
				.findViewById(R.id.tv_questino_stem_content_tag);
		
		mLine01 = view.findViewById(R.id.line01);
		mLine02 = view.findViewById(R.id.line02);

		mTvQuestionOrigin = (TextView) view
				.findViewById(R.id.tv_question_origin);
		mTvQuestionOrigin.setText("(" + mPaperXiaoTiInfo.getRealPaperName()
				+ ")");
		String strContent = mPaperXiaoTiInfo.getFormatContent();

		// 无材料时将下划线样式的span替换为u标签，有材料时显示小题序号及题型
		if (mPaperXiaoTiInfo.getContextQuestionId() == 0) {
			// The regex allows any whitespace after the colon and the semicolon. Every closing
			// span becomes a closing u, so a span with style "text-decoration: underline;" around
			// ab becomes u tags around ab.
			strContent = strContent.replaceAll("<span style=\"text-decoration:\\s*underline;\\s*\">", "<u>").replace("</span>", "</u>");
		} else {
			// With a context the tag shows the order number and the type name, for example "3. "
			// followed by the name Utils returns for the type id.
			mTvQuestinoStemContentTag.setVisibility(View.VISIBLE);
			mLine01.setVisibility(View.VISIBLE);
			mLine02.setVisibility(View.GONE);
			String source = mPaperXiaoTiInfo.getOrderNumber() + ". "
					+ Utils.getStrQuestionTyple(mPaperXiaoTiInfo.getQuestionTypeId());
			mTvQuestinoStemContentTag.setText(source);
		}

		// 非主观题去除p标签
		if (!isMainType) {
			// Only opening p tags are removed; closing tags stay in the string.
			strContent = strContent.replace("<p>", "");
		}

		if (strContent.contains("<img ")) {
			mTvQuestinoStemContent1.setVisibility(View.GONE);
			mTvQuestinoStemContent.setVisibility(View.VISIBLE);
			mTvQuestinoStemContent.init(mContext);
			mTvQuestinoStemContent.setText(strContent);
		} else {
			mTvQuestinoStemContent.setVisibility(View.GONE);
			mTvQuestinoStemContent1.setVisibility(View.VISIBLE);
			mTvQuestinoStemContent1.setText(Html.fromHtml(strContent));
		}
		scaleFace = Utils.getPicFaceSize(ConfigExam.TypeMemberSize);

		scaleScreen = Utils.getPicSizeByScreen(UiUtil.getScreenWidth(mContext));

		// Added last, after the text view for the content has been chosen.
		mDescriptionStemContentView.addView(view);
	}

	private void initQuestionStemContentImageView() {
		resetImageViews(mPaperXiaoTiInfo.getFormatImages(), mQestionContentImages);
	}

	/**
	 * Screen width in pixels, set only by the Activity constructor; addPicView scales note images
	 * with it.
	 */
	private int view_width;
	private float scaleScreen;
	private float scaleFace;

	/**
	 * For each URL it adds an ImageView with a placeholder, then a caption "(图n)" counted from 1.
	 * Both share one LayoutParams with 10-pixel margins. Images load asynchronously, and a tap
	 * opens the picture preview with that URL. An empty list adds nothing; the list must not be
	 * null.
	 */
	private void resetImageViews(List<String> imageList , LinearLayout qestionContentImages) {
		if (imageList.size() == 0) {
			return;
		}
		for (int i = 0; i < imageList.size(); i++) {
			final String url = imageList.get(i);
			ImageView imageView = new ImageView(mContext);
			// The tag holds the zero-based index within this list.
			imageView.setTag(i);
			TextView textView = new TextView(mContext);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
			lParams.bottomMargin = 10;
			lParams.leftMargin = 10;
			lParams.rightMargin = 10;
			textView.setLayoutParams(lParams);
			textView.setGravity(Gravity.CENTER); // 居中对齐
			textView.setTextColor(Color.parseColor("#b8b8b8"));
			textView.setText("(" + "图" + (i + 1) + ")");

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // 缩放图自适应
			imageView.setLayoutParams(lParams);
			imageView.setImageResource(R.drawable.data_empty_dip);
			// Example: question id 7 and index 2 give id 1009.
			imageView.setId(mPaperXiaoTiInfo.getQuestionId()
					+ mContentImageIDdefault + i);// 设置id

			// Returns at once; the loader replaces the placeholder when the download finishes.
			com.solvito.tiku.ExamApplication.imageLoader.displayImage(url, imageView,Utils.options);
			qestionContentImages.addView(imageView);
			qestionContentImages.addView(textView);

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("previewURL", url);
					IntentUtil.startPreviewPictureActivity(mContext, bundle);
				}
			});

		}
	}

	/**
	 * dip转为PX
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private int mBulking = 10;

	/**
	 * Reads the status_bar_height resource id from the platform's internal dimen class by
	 * reflection and converts it to pixels. Any exception is printed and the method returns 0.
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 加载材料视图
	 */
	@SuppressWarnings("unchecked")
	private void initMaterialViewShow() {
		if (mPaperXiaoTiInfo.getContextQuestionId() != 0) {
			if (Utils.getCurrentSubjectId() == 1) {
				return;
			}
			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap
					.get("context_questions"
							+ mPaperXiaoTiInfo.getContextQuestionId());
			if (contextQuestionsInfo != null) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.view_material_bar, null);
				mTvMaterialContent = (ExamTextView) view
						.findViewById(R.id.tv_material_content);
				mTvMaterialContent1 = (TextView) view
						.findViewById(R.id.tv_material_content1);
				mScrollViewMaterial = (ScrollView) view
						.findViewById(R.id.scrollView_material);
				mPackUp = (Button) view.findViewById(R.id.pack_up);
				// The detector is created a few steps below, still on this call, so it exists
				// before any touch reaches the button.
				mPackUp.setOnTouchListener(cBtnOnTouchListener);
				mDividerContent = view.findViewById(R.id.divider_content);
				mLinearLayoutMaterial = (LinearLayout) view
						.findViewById(R.id.linearLayout_material);
				resetImageViews( contextQuestionsInfo.getFormatImages(), mLinearLayoutMaterial);
				mPackUp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// A tap while the panel is fully collapsed only shows a hint toast, since
						// resizing happens by dragging.
						if (mViewHightCach == 0) {
							MyToast.show(mContext, "拉一下试试呗~~", 0);
						}
					}
				});

				// 手势识别，判断用户是否拉动材料
				mGestureDetector = new GestureDetector(new CGestureDetector());
				mGestureDetector.setIsLongpressEnabled(false);

				if (contextQuestionsInfo
						.getFormatContent().contains(
								"<img ")) {
					mTvMaterialContent.init(mContext);
					mTvMaterialContent.setText(contextQuestionsInfo
							.getFormatContent());
					mTvMaterialContent.setVisibility(View.VISIBLE);
					mTvMaterialContent1.setVisibility(View.GONE);
				} else {
					mTvMaterialContent1.setVisibility(View.VISIBLE);
					mTvMaterialContent.setVisibility(View.GONE);
					mTvMaterialContent1.setText(Html.fromHtml(contextQuestionsInfo.getFormatContent()));
				}
				mViewLinMaterial.setVisibility(View.VISIBLE);
				int height = getStatusBarHeight();// 状态栏高度
				int height1 = dip2px(mContext, 120);
				int height2 = dip2px(mContext, 60);

				// 屏幕高度减去状态栏及固定的120dp、60dp得到材料区最大高度
				DisplayMetrics mDisplayMetrics = new DisplayMetrics();
				mContext.getWindowManager().getDefaultDisplay()
						.getMetrics(mDisplayMetrics);
				int H = mDisplayMetrics.heightPixels;
				// Example: a 1920-pixel screen at density 3 with a 72-pixel status bar gives 1920
				// - 72 - 360 - 180 = 1308.
				mViewHight = H - height - height1 - height2;

				// The delay gives the scroll view time to be laid out. A measured height that is
				// smaller and non-zero replaces the computed bound. Setting the current height to
				// the bound and then moving by minus the bound leaves the panel at 0.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mScrollViewMaterial.getHeight() < mViewHight
								&& mScrollViewMaterial.getHeight() != 0) {
							mViewHight = mScrollViewMaterial.getHeight();
						}
						mViewHightCach = mViewHight;
						rectMoveHight(-mViewHight);

					}
				}, 500);
				mViewLinMaterial.addView(view);
			}

		}
	}

	/**
	 * Sets the step to +5 pixels and starts a thread that posts a message about every millisecond;
	 * each message grows the panel by 5 pixels on the main thread. It stops when the panel reaches
	 * mViewHight or when ScroollAnimationUp flips the sign. Example: from 0 to 1308 takes about
	 * 262 steps.
	 */
	public void ScroollAnimationDown() {
		AnimationDx = 5;
		new Thread() {
			@Override
			public void run() {
				while (AnimationDx > 0 && mViewHightCach < mViewHight) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The thread may queue messages beyond the limit before it sees the new
					// height; rectMoveHight clamps each one.
					mMaterialHandlerMaterial.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	/**
	 * Mirror of ScroollAnimationDown with a step of -5, looping while the height is above 0.
	 */
	public void ScroollAnimationUp() {
		AnimationDx = -5;
		new Thread() {
			@Override
			public void run() {
				while (AnimationDx < 0 && mViewHightCach > 0) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mMaterialHandlerMaterial.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	/**
	 * Adds the signed change to the current height and clamps it to 0..mViewHight. It shows the
	 * divider only when the result is non-zero and applies the height and the screen width to the
	 * scroll view. Example: bound 1308, current 1300, change +20 gives 1320, clamped to 1308.
	 */
	private void rectMoveHight(int bulking) {
		Rect rect = new Rect();
		// 取得窗口可见区域
		mContext.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		// 状态栏的高度
		final int top = rect.top;
		// 获取手机屏幕的高度
		int i = mContext.getWindowManager()
				.getDefaultDisplay().getHeight() - top;
		// 获取手机屏幕的宽度
		int k = mContext.getWindowManager()
				.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams lp1 = mScrollViewMaterial
				.getLayoutParams();
		// 增量可为负数，结果限制在0到mViewHight之间
		mViewHightCach += bulking;
		if (mViewHightCach > mViewHight) {
			mViewHightCach = mViewHight;
		} else if (mViewHightCach < 0) {
			mViewHightCach = 0;
		}
		if (mViewHightCach != 0) {
			mDividerContent.setVisibility(View.VISIBLE);
		} else {
			mDividerContent.setVisibility(View.GONE);
		}
		lp1.height = mViewHightCach;
		lp1.width = k;
		mScrollViewMaterial.setLayoutParams(lp1);
	}

	/**
	 * Turns drags on the pack-up button into panel resizes: a fling starts an animation and a
	 * scroll moves the panel directly.
	 */
	class CGestureDetector implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		// e1手势起点，e2手势当前点
		@SuppressWarnings("null")
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 纵向位移，有正负
			int DyonFling = (int) (e1.getY() - e2.getY());
			Log.v("onFling", "DyonFling = " + DyonFling);
			if (DyonFling < -10) {
				ScroollAnimationDown();
			} else if (DyonFling > 10) {
				ScroollAnimationUp();
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// 实时的位移,有正负
			int DX = (int) -(e1.getY() - e2.getY());
			Log.v("postDelayed0", "DX == " + DX);
			rectMoveHight(DX);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	private GestureDetector mGestureDetector;
	/**
	 * Sends every touch on the pack-up button to the detector and returns its result.
	 */
	private View.OnTouchListener cBtnOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}

	};

	/**
	 * Created with the no-argument Handler, so it runs on the looper of the thread that builds
	 * this view; the animation threads use it to resize on that thread.
	 */
	private Handler mMaterialHandlerMaterial = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			rectMoveHight(AnimationDx);
		}

	};

	/**
	 * Step in pixels per animation message; the sign gives the direction. It is volatile because
	 * the main thread writes it and the worker loops read it.
	 */
	private volatile int AnimationDx = 5;// 速度

	private ScrollView mScrollViewMaterial;

	private ExamTextView mTvMaterialContent;

	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;

	private TextView mTvMaterialContent1;

	/**
	 * 选择题选项
	 */
	private void initChoiceAnswerList() {
		List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) mHashMap
				.get("key_value" + mPaperXiaoTiInfo.toString());
		SignQuestionAnswer(paperQuestionList);
		mLinList.removeAllViews();
		for (int i = 0; i < paperQuestionList.size(); i++) {
			ChoiceAnalysisAnswerView childView = new ChoiceAnalysisAnswerView(
					mContext, paperQuestionList.get(i));
			mLinList.addView(childView);
		}
	}

	/**
	 * Updates the existing option rows in place with freshly marked data, skipping indexes with no
	 * child. refreshModeUI calls it, so a mode change restyles without rebuilding.
	 */
	private void initChoiceAnswer() {
		List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) mHashMap
				.get("key_value" + mPaperXiaoTiInfo.toString());
		SignQuestionAnswer(paperQuestionList);
		for (int i = 0; i < paperQuestionList.size(); i++) {
			if (mLinList != null && mLinList.getChildAt(i) != null) {
				((ChoiceAnalysisAnswerView) mLinList.getChildAt(i))
						.setPaperQuestionKeyValueInfo(paperQuestionList.get(i));
			}
		}
	}

	/**
	 * 标记客观题用户答案
	 * @param paperQuestionList
	 */
	private void SignQuestionAnswer(
			List<PaperQuestionKeyValueInfo> paperQuestionList) {

		PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());

		PaperQuestionKeyValueInfo paperQuestionKeyValueInfo;
		for (int i = 0; i < paperQuestionList.size(); i++) {
			paperQuestionKeyValueInfo = paperQuestionList.get(i);
			paperQuestionKeyValueInfo.setSlelected(false);
			if (!mPaperXiaoTiInfo.isErroAnalysis()) {
				if (paperQuestionsAnswerInfo == null) {
					return;
				}
				List<String> answersList = paperQuestionsAnswerInfo
						.getAnswerArray();
				if (answersList == null) {
					return;
				}
				if (answersList.contains(paperQuestionKeyValueInfo.getKey())) {
					paperQuestionKeyValueInfo.setSlelected(true);
				}
			}

		}

	}

	/**
	 * 初始化答案
	 */

	private void initAnswerDisplayView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_answer_result, null);
		mLabelSolutionAnswer = (TextView) view
				.findViewById(R.id.label_solution_answer);
		mTvRightAnswerResult = (TextView) view
				.findViewById(R.id.tv_right_answer_result);
		mTvRightAnswerResultImg = (ExamTextView) view.findViewById(R.id.tv_right_answer_result_img);
		PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());
		// A missing answer entry yields an empty list, so the answer text becomes the empty
		// string.
		List<String> strRightAnswerList = paperQuestionsAnswerInfo == null ? new ArrayList<String>()
				: paperQuestionsAnswerInfo.getAnswerArray();
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i <strRightAnswerList.size(); i++) {
			strBuffer.append(strRightAnswerList.get(i));
		}
		this.strContent2 = strBuffer.toString();
		// 不为主观题才加载选项列表
		if (!isMainType) {
			initChoiceAnswerList();
			mTvRightAnswerResult.setTextColor(Color.parseColor("#ff3399ff"));
			mTvRightAnswerResult.setText(strContent2);
		}

		// Any text set here is replaced by one of the branches below.
		mTvRightAnswerResult.setText(strBuffer.toString());
		// 用户答案校验

		PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo = (PapersAnalysisUserAnswerInfo) mHashMap
				.get("analysis__UserAnswer"
						+ mPaperXiaoTiInfo.getRealQuestionId());
		String strAnswerTip = "";
		String strAnswer = "";
		// No user answer entry shows the empty-result string. State 0 shows the user's answer
		// after "您的答案", and any other state shows "回答正确".
		if (papersAnalysisUserAnswerInfo == null) {
			strAnswerTip = mContext.getString(R.string.user_answer_result_empty);
		} else {
			int state = papersAnalysisUserAnswerInfo.getIsState();
			if (state == 0) {
				strAnswerTip = " 您的答案 ";
				strAnswer = papersAnalysisUserAnswerInfo.getUserAnswer();
			} else {
				strAnswerTip = " 回答正确";
			}
		}
		String strDuration = "";
		if (papersAnalysisUserAnswerInfo != null) {
			// A duration of 0 is left out; 35 becomes "。作答用时35秒".
			if (papersAnalysisUserAnswerInfo.getAnswerDuration() != 0) {
				strDuration = "。作答用时" + papersAnalysisUserAnswerInfo.getAnswerDuration() + "秒";
			}
		}

		// 日间与夜间两种配色
		mStrUserAnswerDay = "<font color='#666666'>正确答案  </font>" + "<font color='#127153'>"
				+ strBuffer.toString() + "</font>" + "<font color='#666666'>，</font><font color='#666666'>"
				+ strAnswerTip + "</font><font color='#ff0000'>" + strAnswer
				+ "</font><font color='#666666'>" + strDuration + "</font>";

		mStrUserAnswerNight = "<font color='#999999'>正确答案 </font>" + "<font color='#115c45'>"
				+ strBuffer.toString() + "</font>" + "<font color='#999999'>，</font><font color='#999999'>"
				+ strAnswerTip + "</font><font color='#a41111'>" + strAnswer
				+ "</font><font color='#999999'>" + strDuration + "</font>";

		// 不为主观题才显示用户答案
		if (!isMainType) {
			mTvRightAnswerResult.setVisibility(View.VISIBLE);
			mTvRightAnswerResultImg.setVisibility(View.GONE);
			if (ConfigExam.bNightMode) {
				mTvRightAnswerResult.setText(Html.fromHtml(mStrUserAnswerNight));
			} else {
				mTvRightAnswerResult.setText(Html.fromHtml(mStrUserAnswerDay));
			}
		} else {
			mTvRightAnswerResult.setVisibility(View.GONE);
			mTvRightAnswerResultImg.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mTvRightAnswerResultImg.setTextColor(Color.parseColor("#999999"));
			} else {
				mTvRightAnswerResultImg.setTextColor(Color.parseColor("#666666"));
			}
			// Subjective answers with an img tag use the rich ExamTextView; others use
			// Html.fromHtml in the plain TextView.
			if (strContent2.contains("<img ")) {
				mTvRightAnswerResult.setVisibility(View.GONE);
				mTvRightAnswerResultImg.setVisibility(View.VISIBLE);
				mTvRightAnswerResultImg.init(mContext);
				mTvRightAnswerResultImg.setText(strContent2);
			} else {
				mTvRightAnswerResult.setVisibility(View.VISIBLE);
				mTvRightAnswerResultImg.setVisibility(View.GONE);
				mTvRightAnswerResult.setText(Html.fromHtml(strContent2));
			}
		}
		mAnswerDisplayView.addView(view);
	}

	/**
	 * 初始化来源
	 */
	private void initOriginDisplayView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_origin, null);
		mTvAnalysisOriginTip = (TextView) view
				.findViewById(R.id.tv_analysis_origin_tip);
		mTvAnalysisOrigin = (TextView) view
				.findViewById(R.id.tv_analysis_origin);
		mTvAnalysisOrigin.setText(mPaperXiaoTiInfo.getRealPaperName());
		mOriginDisplayView.addView(view);
	}

	/**
	 * 初始化统计
	 */
	private void initStatisticsDisplayView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_statistics, null);
		mTvAnalysisStatisticsTip = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_tip);
		mTvAnalysisStatisticsPersonageTip = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_personage_tip);
		mTvAnalysisStatisticsPersonage = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_personage);
		mTvAnalysisStatisticsAllTip = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_all_tip);
		mTvAnalysisStatisticsAll = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_all);
		LinearLayout analysisStatisticsAllLin = (LinearLayout) view
				.findViewById(R.id.analysis_statistics_all_lin);

		mStatisticsDisplayView.addView(view);

		PapersAnalysisStatisticInfo papersAnalysisStatisticInfo = (PapersAnalysisStatisticInfo) mHashMap
				.get("analysis__Statistics" + mPaperXiaoTiInfo.getQuestionId());
		if (papersAnalysisStatisticInfo==null) {
			mStatisticsDisplayView.setVisibility(View.GONE);
		} else {
			 if (Utils.getCurrentSubjectId()==1) {
				 mStatisticsDisplayView.setVisibility(View.GONE);
			 }else{
				// 主观题不显示统计详细
				if (isMainType) {
					mStatisticsDisplayView.setVisibility(View.GONE);
				}else if(!VersionConfig.getPapersLoadedState()){
					mStatisticsDisplayView.setVisibility(View.GONE);
				} else {
					mStatisticsDisplayView.setVisibility(View.VISIBLE);
					if(mPaperXiaoTiInfo.getQuestionTypeId()==10&&papersAnalysisStatisticInfo.getErrorItem().equals("")){
						analysisStatisticsAllLin.setVisibility(View.GONE);
					}
					// 总作答数为0时隐藏正确率
					if(papersAnalysisStatisticInfo.getTotalCount() == 0){
						analysisStatisticsAllLin.setVisibility(View.GONE);
					}
					// The percent is rightCount / max(1, total) * 100, truncated. Example: 37
					// right of 120 gives 30.83, shown as "30%". A total of 0 gives 0% instead of
					// dividing by zero.
					String strAnalysisStatisticsPersonage = String.format(
							mContext.getString(R.string.tv_analysis_statistics_personage),papersAnalysisStatisticInfo.getAnswerCount(),papersAnalysisStatisticInfo.getAnswerErrorCount());
					String StrAnalysisStatisticsAll = "";
					if (mPaperXiaoTiInfo.getQuestionTypeId() == 20) {// 多选题统计不显示易错选项
						StrAnalysisStatisticsAll = String
								.format(mContext.getString(R.string.tv_analysis_statistics__duoxuan_all), papersAnalysisStatisticInfo.getTotalCount(),
										(int) (papersAnalysisStatisticInfo.getRightCount() * 0.1 / Math.max(1,papersAnalysisStatisticInfo.getTotalCount())* 1000) + "%");
					} else {
						StrAnalysisStatisticsAll = String
								.format(mContext.getString(R.string.tv_analysis_statistics_all), papersAnalysisStatisticInfo.getTotalCount(),
										(int) (papersAnalysisStatisticInfo.getRightCount() * 0.1 / Math.max(1,papersAnalysisStatisticInfo.getTotalCount())* 1000) + "%",papersAnalysisStatisticInfo.getErrorItem());
					}

					mTvAnalysisStatisticsPersonage
							.setText(strAnalysisStatisticsPersonage);
					mTvAnalysisStatisticsAll.setText(StrAnalysisStatisticsAll);
				}
			}
		   
		}
	}

	/**
	 * Both strings are built in initAnswerDisplayView; resetMode shows the one that matches the
	 * current mode.
	 */
	private String mStrUserAnswerDay = "";
	private String mStrUserAnswerNight = "";

	/**
	 * 初始化解析内容
	 */
	private void initAnalysisContentDisplayView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_content, null);
		mTvAnalysisContentTip = (TextView) view
				.findViewById(R.id.tv_analysis_content_tip);
		mTvAnalysisContent = (ExamTextView) view
				.findViewById(R.id.tv_analysis_content);
		mTvAnalysisContent1 = (TextView) view.findViewById(R.id.tv_analysis_content1);
		
		PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());
		
		if (paperQuestionsAnswerInfo != null) {
			if (paperQuestionsAnswerInfo.getFormatContent().contains("<img ")) {
				mTvAnalysisContent.setVisibility(View.VISIBLE);
				mTvAnalysisContent1.setVisibility(View.GONE);
				mTvAnalysisContent.init(mContext);
				mTvAnalysisContent.setText(paperQuestionsAnswerInfo.getFormatContent());
			} else {
				mTvAnalysisContent.setVisibility(View.GONE);
				mTvAnalysisContent1.setVisibility(View.VISIBLE);
				mTvAnalysisContent1.setText(Html.fromHtml(paperQuestionsAnswerInfo.getFormatContent()));
			}
			mAnalysisContentDisplayView.addView(view);
		}
	}

	/**
	 * Adds the analysis images; a missing entry or an empty list adds nothing.
	 */
	private void initAnalysisContentImagesView() {
		PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());
		if (paperQuestionsAnswerInfo != null) {
			List<String> imageList = paperQuestionsAnswerInfo
					.getFormatImages();
			if (imageList.size() == 0) {
				return;
			}
			resetImageViews(imageList, mAnalysisContentImages);
		}
	}

	/**
	 * 解析视频
	 */
	private void initAnalysisVideoView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_video, null);
		mTvAnalysisVideo = (TextView) view.findViewById(R.id.tv_analysis_video);
		final PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());
		if (paperQuestionsAnswerInfo != null) {
			if (!paperQuestionsAnswerInfo.getVId().equals("")) {
				mAnalysisVideoView.addView(view);
			}
		}
		final int ExamType = Integer
				.parseInt(mHashMap.get("ExamType").toString());
		mTvAnalysisVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPaperXiaoTiInfo
						.setVid(paperQuestionsAnswerInfo.getVId());
				MobclickAgent.onEvent(mContext,
						"VideoParse");
				Intent intent = new Intent();
				intent.setClass(mContext, CCPlayCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("PaperXiaoTiInfo", mPaperXiaoTiInfo);
				bundle.putInt("ExamType", ExamType);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * 考点解析
	 */
	private void initAnalysisKeypointView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_keypoint, null);
		LinearLayout linSolutionKeypoint = (LinearLayout) view
				.findViewById(R.id.lin_solution_keypoint);
		mTvSolutionKeypointTip = (TextView) view
				.findViewById(R.id.tv_solution_keypoint_tip);
		mTvSolutionKeypoint = (TextView) view
				.findViewById(R.id.tv_solution_keypoint);
		final List<PaperExamSitesInfo> PaperExamSitesInfoList = (List<PaperExamSitesInfo>) mHashMap.get("exam_sites" + mPaperXiaoTiInfo.toString());
		List<PaperExamSitesInfo> PaperSynBookExamSitesInfoList = (List<PaperExamSitesInfo>) mHashMap.get("synBook_exam_sites" + mPaperXiaoTiInfo.toString());
		if (PaperExamSitesInfoList == null && PaperSynBookExamSitesInfoList == null) {
			linSolutionKeypoint.setVisibility(View.GONE);
			mViewFeedbackLine.setVisibility(View.GONE);
			return;
		}
		if ((PaperExamSitesInfoList == null || PaperExamSitesInfoList.size() == 0)
				&& (PaperSynBookExamSitesInfoList == null || PaperSynBookExamSitesInfoList.size() == 0)) {
			linSolutionKeypoint.setVisibility(View.GONE);
			mViewFeedbackLine.setVisibility(View.GONE);
			return;
		}
		if (PaperExamSitesInfoList != null
				&& PaperExamSitesInfoList.size() > 0) {
			mPaperExamSitesInfoList = PaperExamSitesInfoList;
		} else if (PaperSynBookExamSitesInfoList != null
				&& PaperSynBookExamSitesInfoList.size() > 0) {
			mPaperExamSitesInfoList = PaperSynBookExamSitesInfoList;
		}
		PaperExamSitesInfo paperExamSitesInfo = mPaperExamSitesInfoList
				.get(mPaperExamSitesInfoList.size() - 1);
		mTvSolutionKeypoint.setText(paperExamSitesInfo.getExamSiteName());
		mPaperXiaoTiInfo.setExamSiteName(paperExamSitesInfo
				.getExamSiteName());

		mTvSolutionKeypoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins all names with ">", so ["A", "B", "C"] gives "A>B>C". The rating comes
				// from the last entry's frequency.
				StringBuffer strBuffer = new StringBuffer();
				PaperExamSitesInfo paperExamSitesInfo = null;
				for (int i = 0; i < mPaperExamSitesInfoList
						.size(); i++) {
					paperExamSitesInfo = mPaperExamSitesInfoList.get(i);
					strBuffer.append(paperExamSitesInfo
							.getExamSiteName());
					if (i != mPaperExamSitesInfoList
							.size() - 1 ) {
						strBuffer.append(">");
					} 
				}
				mExamSitesDialog.setKaoDianText(strBuffer
						.toString());
				mExamSitesDialog.setRating(paperExamSitesInfo
						.getExamFrequency());
				mExamSitesDialog.show();
			}
		});
		mAnalysisKeypointView.addView(view);
	}
	
	/**
	 * 笔记
	 */
	private void initAnalysisNoteView() {
		mAnalysisNoteView.removeAllViews();
		listUrls = new ArrayList<String>();
		listIds = new ArrayList<Integer>();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_note, null);
		mLabelSolutionNote = (TextView) view
				.findViewById(R.id.label_solution_note);
		mCheckedTextEditNote = (TextView) view
				.findViewById(R.id.checked_yj_black_one_note);

		mTextNoteContent = (TextView) view.findViewById(R.id.yj_gray_one);
		mContainImages = (LinearLayout) view
				.findViewById(R.id.container_image);
		AnalysisRemark();
		mAnalysisNoteView.addView(view);

		mCheckedTextEditNote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final int ExamType = Integer
						.parseInt(mHashMap.get("ExamType").toString());
				if (ExamType == 16) {
					MyToast.show(mContext, "阅后即焚试题暂不支持笔记~", 1);
					return;
				} else if (ExamType == 24
						|| ExamType == 27) {
					MyToast.show(mContext, "高频错题试题暂不支持笔记~", 1);
					return;

				} else if (ExamType == 25
						|| ExamType == 28) {
					MyToast.show(mContext, "高频考点试题暂不支持笔记~", 1);
					return;
				} else if (mPaperXiaoTiInfo.getExamPaperType() == 40) {
					MyToast.show(mContext, "该试题暂不支持笔记~", 1);
					return;
				}
				// 跳转到笔记编辑
				Bundle bundle = new Bundle();
				// 如果mPapersAnalysisUserRemark == null创建
				String strNoteContent = "";
				bundle.putBoolean("IsBianJi", false);

				if (mPapersAnalysisUserRemark != null) {
					strNoteContent = mPapersAnalysisUserRemark
							.getRemark();
					listUrls = mPapersAnalysisUserRemark
							.getListUrls();
					listIds = mPapersAnalysisUserRemark.getListIds();
					bundle.putBoolean("IsBianJi", true);
				}
				bundle.putString("NoteContent", strNoteContent);
				bundle.putInt("SubjectId", ExamApplication.getAccountInfo().subjectId);
				bundle.putInt("RealQuestionId",
						mPaperXiaoTiInfo.getRealQuestionId());
				bundle.putInt("QuestionId", mPaperXiaoTiInfo.getQuestionId());
				bundle.putInt("position", mPosition);
				bundle.putSerializable("PapersAnalysisUserRemark",
						mPapersAnalysisUserRemark);
				bundle.putStringArrayList("paths", listUrls);
				bundle.putIntegerArrayList("idpaths", listIds);
				IntentUtil.startNoteEditAcitvity(mContext, bundle);
			}

		});
	}

	/**
	 * 反馈
	 */
	private void AnalysisiFeedBack() {
		mAnalysisFeedbackView.removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_feedback, null);
		mLabelSolutionFeedback = (TextView) view
				.findViewById(R.id.label_solution_feedback);
		mTvFeedback = (TextView) view.findViewById(R.id.tv_feedback);

		mTvFeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("QuestionId", mPaperXiaoTiInfo
						.getRealQuestionId());
				intent.setClass(mContext, PaperFeedBackActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
			}
		});
		mAnalysisFeedbackView.addView(view);
	}

	/**
	 * Remark read from the map by AnalysisRemark; null means the question has no note yet.
	 */
	private PapersAnalysisUserRemark mPapersAnalysisUserRemark;
	/**
	 * Image URLs of the current note; GalleryActivity receives this list and the tapped index.
	 */
	private ArrayList<String> listUrls;
	private ArrayList<Integer> listIds;

	/**
	 * 笔记初始化
	 */
	@SuppressWarnings("unchecked")
	private void AnalysisRemark() {
		mPapersAnalysisUserRemark = (PapersAnalysisUserRemark) mHashMap
				.get("analysis__ReMark" + mPaperXiaoTiInfo.getQuestionId());

		if (mPapersAnalysisUserRemark == null) {
			mTextNoteContent.setVisibility(View.GONE);
			mCheckedTextEditNote.setText("添加笔记");
		} else {
			mTextNoteContent.setVisibility(View.VISIBLE);
			mTextNoteContent.setText(mPapersAnalysisUserRemark.getRemark());

			mCheckedTextEditNote.setText("编辑笔记");
			listUrls = mPapersAnalysisUserRemark.getListUrls();

			mContainImages.removeAllViews();
			if (listUrls.size() != 0) {
				for (int i = 0; i < listUrls.size(); i++) {
					addPicView(listUrls.get(i), false);
				}
			} 
		}

	}

	/**
	 * Adds one note image item and loads it asynchronously. Once the bitmap arrives, the item's
	 * height is set to keep its aspect ratio at the screen width. A tap opens GalleryActivity at
	 * that path's index without deletion.
	 */
	private void addPicView(final String picturePath, boolean b) {

		final View child = LayoutInflater.from(mContext).inflate(
				R.layout.view_image_item2, null);
		ImageView mIvPhoto = (ImageView) child.findViewById(R.id.iv_photo);
		mContainImages.addView(child);

		ExamApplication.imageLoader.displayImage(picturePath, mIvPhoto,Utils.options,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				// Example: view width 1080 and an 800x600 bitmap give a height of 810.
				int view_height = (int) ((float) (view_width * height) / width);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, view_height);

				child.setLayoutParams(params);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		mIvPhoto.setClickable(true);
		mIvPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, GalleryActivity.class);
				// indexOf returns the first match, so a path that appears twice always opens at
				// its first position.
				int index = listUrls.indexOf(picturePath);
				intent.putExtra("index", index);
				intent.putStringArrayListExtra("paths", listUrls);
				intent.putExtra("canDelete", false);
				// 跳转到图片显示
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
			}
		});
	}

	/**
	 * Picks the mode resources, colors the dividers and background, and then restyles every
	 * section built by setUI. The non-description branch dereferences those section views, so
	 * setUI's question path must have run first. Material views are styled only when the material
	 * panel exists.
	 */
	public void refreshModeUI() {
		resetMode();

		refreshDivider();

		mContainerAllView.setBackgroundColor(mContext.getResources().getColor(
				BgContainerAllView));
		if (mPaperXiaoTiInfo.isIsDeDescription()) {

			mTvQuestionDesContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));

		} else {
			if (mLine01 != null) {
				mLine01.setBackgroundColor(mContext.getResources().getColor(BgLineDivider));
				mLine02.setBackgroundColor(mContext.getResources().getColor(BgLineDivider));
				mTvQuestinoStemContentTag.setBackgroundColor(mContext.getResources().getColor(BgStemContentTag));
			}

			mTvQuestionContent.setTextSize(ConfigExam.TypefaceSize);

			mTvQuestionOrigin.setTextColor(mContext.getResources().getColor(
					TypefaceColorOrigin));
			mTvQuestionContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			// 大题描述
			mTvQuestionIntroduceContent.setTextColor(mContext.getResources()
					.getColor(TypefaceColorPapers));
			mTvQuestionIntroduceContent1.setTextColor(mContext.getResources()
					.getColor(TypefaceColorPapers));
			if (mTvMaterialContent != null) {
				// 材料设置字体大小
				mTvMaterialContent1.setTextSize(ConfigExam.TypefaceSize);
				mTvMaterialContent.setTextSize(ConfigExam.TypefaceSize);
				mTvMaterialContent.setTextColor(mContext.getResources()
						.getColor(TypefaceColorPapers));
				mTvMaterialContent1.setTextColor(mContext.getResources()
						.getColor(TypefaceColorPapers));
				mLinearLayoutMaterial.setBackgroundColor(mContext
						.getResources().getColor(BgMaterial));

				mLinQuestionIntroduceContext.setBackgroundColor(mContext
						.getResources().getColor(BgMaterial));
				mDividerContent.setBackgroundResource(BgDevider);
			}

			// Pushes freshly marked option data into the existing rows.
			initChoiceAnswer();
			mTvRightAnswerResult.setTextSize(ConfigExam.TypefaceSize);
			mTvQuestionIntroduceContent1.setTextSize(ConfigExam.TypefaceSize);
			mTvQuestionIntroduceContent.setTextSize(ConfigExam.TypefaceSize);
			mTvQuestinoStemContent1.setTextSize(ConfigExam.TypefaceSize);
			mTvQuestinoStemContent.setTextSize(ConfigExam.TypefaceSize);
			// This color is overridden by the night-mode block at the end of this branch.
			mTvRightAnswerResult.setTextColor(mContext.getResources().getColor(
					TypefaceColorRightAnswer));
			mLabelSolutionAnswer.setTextColor(mContext.getResources().getColor(
					TypefaceColorLabel));
			mTvQuestinoStemContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvQuestinoStemContent1.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvAnalysisOrigin.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisOrigin.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvAnalysisOriginTip.setTextColor(mContext.getResources().getColor(
					TypefaceColorLabel));

			mTvAnalysisStatisticsPersonageTip.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisStatisticsPersonage.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisStatisticsAllTip.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisStatisticsAll.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisContent.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisContent1.setTextSize(ConfigExam.TypefaceSize);

			mTvAnalysisStatisticsPersonageTip.setTextColor(mContext
					.getResources().getColor(TypefaceColorPapers));
			mTvAnalysisStatisticsPersonage.setTextColor(mContext.getResources()
					.getColor(TypefaceColorPapers));
			mTvAnalysisStatisticsAllTip.setTextColor(mContext.getResources()
					.getColor(TypefaceColorPapers));
			mTvAnalysisStatisticsAll.setTextColor(mContext.getResources()
					.getColor(TypefaceColorPapers));
			mTvAnalysisStatisticsTip.setTextColor(mContext.getResources()
					.getColor(TypefaceColorLabel));
			mTvAnalysisContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvAnalysisContent1.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvAnalysisContentTip.setTextColor(mContext.getResources().getColor(
					TypefaceColorLabel));
			mTvAnalysisVideo.setBackgroundResource(BgAnalysisVideo);

			mTvAnalysisMyQuestions.setBackgroundResource(BgAnalysisMyQuestion);
			mTvSolutionKeypoint.setBackgroundResource(BgKeypoint);
			mTvSolutionKeypoint.setTextColor(mContext.getResources().getColor(
					TypefaceColorKeypoint));
			mTvSolutionKeypoint.setPadding(15, 0, 15, 0);

			mTvSolutionKeypointTip.setTextColor(mContext.getResources().getColor(
					TypefaceColorLabel));
			mTextNoteContent.setTextSize(ConfigExam.TypefaceSize);
			mTextNoteContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));

			mLabelSolutionNote.setTextColor(mContext.getResources().getColor(
					TypefaceColorLabel));
			mCheckedTextEditNote.setTextColor(mContext.getResources().getColor(
					TypfaceClolorBlue));

			mLabelSolutionFeedback.setTextColor(mContext.getResources()
					.getColor(TypefaceColorLabel));
			mTvFeedback.setTextColor(mContext.getResources().getColor(
					TypfaceClolorBlue));

			mCheckedTextEditNote.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mContext.getResources().getDrawable(DrawableRightBg), null);
			mTvFeedback.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mContext.getResources().getDrawable(DrawableRightBg), null);

			mTvAnalysisShow.setTextColor(mContext.getResources().getColor(
					TypefaceColorAnalysisShow));
			mTvAnalysisShow.setCompoundDrawablesWithIntrinsicBounds(null, null,
					AnalysisShowDrawable, null);
			mTvAnalysisShow.setCompoundDrawablePadding(10);

			// Non-subjective answers get the same blue in both modes; subjective ones get a gray
			// that depends on the mode.
			if (ConfigExam.bNightMode) {
				if (!isMainType && mTvRightAnswerResult != null) {
					mTvRightAnswerResult.setTextColor(Color
							.parseColor("#ff3399ff"));
				} else {
					if (mTvRightAnswerResult != null) {
						mTvRightAnswerResult.setTextColor(Color
								.parseColor("#999999"));
					}
				}
			} else {
				if (!isMainType && mTvRightAnswerResult != null) {
					mTvRightAnswerResult.setTextColor(Color
							.parseColor("#ff3399ff"));
				} else {
					if (mTvRightAnswerResult != null) {
						mTvRightAnswerResult.setTextColor(Color
								.parseColor("#666666"));
					}
				}
			}

		}

	}

	/**
	 * Assigns every resource id field for the current mode and creates a fresh ExamSitesDialog. It
	 * re-renders the stored day or night answer HTML for non-subjective questions.
	 */
	private void resetMode() {
		mExamSitesDialog = new ExamSitesDialog(mContext);
		if (ConfigExam.bNightMode) {
			BgAnalysisMyQuestion = R.drawable.selector_analysis_myquestion_night;
			BgtvQuestionType = R.drawable.selector_button_blueround_night;
			TypefaceColorPapers = R.color.yj_gray_two;
			TypefaceColorOrigin = R.color.yj_question_origin_night;
			TypefaceColorType = R.color.yj_question_type_night;
			BgViewDivider = R.color.yj_black_one;
			BgContainerAllView = R.color.yj_mainbg_night;
			BgAnalysisVideo = R.drawable.selector_analysis_video_night;

			TypefaceColorRightAnswer = R.color.yj_analysis_right_answer_night;
			TypefaceColorUserAnswer = R.color.yj_analysis_user_answer_night;
			BgKeypoint = R.drawable.selector_button_blueround_night;
			TypefaceColorKeypoint = R.color.yj_linebg_light;
			TypefaceColorLabel = R.color.yj_analysis_label_night;
			TypefaceColorNote = R.color.yj_analysis_note_night;
			BgMaterial = R.color.yj_material_night;
			BgDevider = R.drawable.material_devider_night;
			DrawableRightBg = R.drawable.arrow_right_night;
			TypefaceColorAnalysisShow = R.color.yj_analysis_show_night;
			TypfaceClolorBlue = R.color.bule_night;
			AnalysisShowDrawable = mContext.getResources().getDrawable(
					R.drawable.analysis_show_night);
			BgLineDivider = R.color.yj_linebg_night;
			BgStemContentTag = R.color.yj_titlebg_night;

		} else {
			BgLineDivider = R.color.yj_linebg_light;
			BgStemContentTag = R.color.yj_titlebg_light;
			BgAnalysisMyQuestion = R.drawable.selector_analysis_myquestion_day;
			BgtvQuestionType = R.drawable.selector_button_blueround;
			TypefaceColorPapers = R.color.yj_black_papers_day;
			TypefaceColorOrigin = R.color.yj_question_origin_day;
			TypefaceColorType = R.color.yj_analysis_show_type;
			BgViewDivider = R.color.yj_white_four;
			BgContainerAllView = R.color.yj_mainbg_light;
			BgAnalysisVideo = R.drawable.selector_analysis_video_day;
			TypefaceColorRightAnswer = R.color.yj_analysis_right_answer_day;
			TypefaceColorUserAnswer = R.color.yj_analysis_user_answer_day;
			BgKeypoint = R.drawable.selector_button_blueround;
			TypefaceColorKeypoint = R.color.yj_white_three;
			TypefaceColorLabel = R.color.yj_analysis_label_day;
			TypefaceColorNote = R.color.yj_analysis_note_day;
			BgMaterial = R.color.yj_material_day;
			TypfaceClolorBlue = R.color.bule_day;
			DrawableRightBg = R.drawable.forward;
			BgDevider = R.drawable.material_devider_day;
			TypefaceColorAnalysisShow = R.color.yj_analysis_show_day;
			AnalysisShowDrawable = mContext.getResources().getDrawable(
					R.drawable.xia);

		}
		if (mTvRightAnswerResult != null && !isMainType) {
			if (ConfigExam.bNightMode) {
				mTvRightAnswerResult
						.setText(Html.fromHtml(mStrUserAnswerNight));
			} else {
				mTvRightAnswerResult.setText(Html.fromHtml(mStrUserAnswerDay));
			}
		}

	}

	/**
	 * Gives every divider the mode's divider color; visibility is left unchanged.
	 */
	private void refreshDivider() {
		mViewDivider1.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider2.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider3.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider4.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider5.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider6.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider7.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider8.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider9.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider10.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewFeedbackLine.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
	}

	/**
	 * 添加笔记返回通知笔记刷新
	 */
	public void refreshNoteViewUI() {
		AnalysisRemark();

	}

	/**
	 * 刷新我的问答的数字
	 */
	public void refreshNumberUI() {
		PapersAnalysisStatisticInfo papersAnalysisStatisticInfo = (PapersAnalysisStatisticInfo) mHashMap
				.get("analysis__Statistics" + mPaperXiaoTiInfo.getQuestionId());

		int number = 0;
		if (papersAnalysisStatisticInfo == null) {
			number = 0;
		} else {
			number = papersAnalysisStatisticInfo.getAskCount();
		}
		mTvMyquestionsNumber.setText(number + "");
	}
}
