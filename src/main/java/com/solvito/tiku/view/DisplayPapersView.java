/*
 * Renders one exam page from a PaperXiaoTiInfo. The page is either a description text, an answer
 * card with a submit button, or a question built from context material, stem text, images and
 * tappable choices. initview must be called first: it inflates the layout, and setUI picks one of
 * those three branches. Answers live in the shared mHashMap under the question ID as a string of
 * option keys, and SignQuestionAnswer reads them back to mark choices. The material panel's height
 * follows drag and fling gestures through rectMoveHight, while submitting posts JSON on a worker
 * and the result handler opens a report and finishes the activity.
 */
package com.solvito.tiku.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.DisplayPapersActivity;
import com.solvito.tiku.activity.PastExamActivity;
import com.solvito.tiku.activity.SimulationPaperActivity;
import com.solvito.tiku.adapter.PaperAnswerCartAdapter;
import com.solvito.tiku.info.ContextQuestionsInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.util.ActivitySubmitPapersUtils;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.UpdateDownloadPapers;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DisplayPapersView extends LinearLayout {
	private Activity mContext;
	private LinearLayout mLinQuestionIntroduceContext;
	private ExamTextView mTvQuestinoStemContent;
	private ExamTextView mTvMaterialContent;
	private ExamTextView mTvQuestionIntroduceContent;
	private TextView mTvMaterialContent1;
	private TextView mTvQuestionIntroduceContent1;
	private TextView mTvQuestinoStemContent1;
	private ScrollView mScrollViewMaterial;
	private LinearLayout mLinearLayoutMaterial;
	private LinearLayout mLinList;
	private Handler mHandler;
	private HashMap<String, Object> mHashMap;
	private LinearLayout mQestionContentImages;
	/**
	 * Offset for generated image view IDs, computed as questionId + 1000 + image index; for
	 * example, question 42 with its third image (index 2) gets ID 1044.
	 */
	private final int mContentImageIDdefault = 1000;
	private PaperXiaoTiInfo mPaperXiaoTiInfo;
	private TextView mTvQuestionDesContent;
	private TextView mTvQuestionOrigin;
	private LinearLayout mContainerAllView;
	private LinearLayout mAnswerCartContentView;
	private LinearLayout mDescriptionStemContentView;
	private View mDividerContent;
	/**
	 * Stays false in this class, so the stem always loses its <p> tags and choice options are
	 * always built.
	 */
	private boolean isMainType = false;
	private int mBulking = 10;
	private LinearLayout mQuestionIntroduceContentView;
	private View mViewDivider;
	private View mView;
	private LinearLayout mViewLinMaterial,mSubjectiveexaplain;
	private GestureDetector mGestureDetector;

	private TextView mTvQuestinoStemContentTag, tvSubjectiveExplain;
	private View mLine01, mLine02;
	private PaperAnswerCartAdapter mPaperAnswerCartAdapter;
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	private LinearLayout mQuestionIntroduceImages;
	private int TypefaceColorOrigin;
	private int TypefaceColorPapers;
	private int TypefaceColorType;
	private SubmitPapersDialog mSubmitPapersDialog;
	private MyDialog mMyDialog;
	private int mUserExamPaperID;
	/**
	 * Forwards touches on the pack-up button to mGestureDetector, which initMaterialViewShow
	 * creates. Every gesture callback returns false, so this mostly returns false and the button
	 * still runs its own touch handling and click listener.
	 */
	private OnTouchListener cBtnOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * Runs on the main thread: each message from the animation threads resizes the material panel
	 * by the current AnimationDx, because layout params are changed here rather than on those
	 * threads.
	 */
	private Handler mMaterialHandlerMaterial = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			rectMoveHight(AnimationDx);
		}
	};
	/**
	 * Pixel step per animation message: +5 expands and -5 collapses. It is volatile because the
	 * animation loops test its sign, so setting the opposite sign ends a running loop.
	 */
	private volatile int AnimationDx = 5;
	/**
	 * Current material panel height in pixels, kept within 0..mViewHight by rectMoveHight; 0 means
	 * collapsed.
	 */
	private volatile int mViewHightCach;
	/**
	 * Largest allowed material panel height, computed in initMaterialViewShow and possibly shrunk
	 * to the scroll view's measured height.
	 */
	private volatile int mViewHight;
	private Button mPackUp;
	private int BgtvQuestionType;
	private int BgViewDivider;
	private int BgLineDivider;
	private int BgStemContentTag;
	private int BgContainerAllView;
	private int BgMaterial;
	private int BgDevider;
	private Button btSubmit;

	/**
	 * Only this constructor assigns mContext, and initview inflates with mContext, so the page
	 * must be built through this Activity constructor.
	 */
	public DisplayPapersView(Activity context) {
		super(context);
		mContext = context;
	}

	public DisplayPapersView(Context context) {
		super(context);
	}

	public DisplayPapersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores the page data and rebuilds the whole view tree; the other public methods use the
	 * views found here, so they need this to run first. mHashMap is shared paper state keyed by
	 * strings such as "ExamType", "context_questions" plus an ID, "key_value" plus the page info,
	 * and plain question IDs.
	 */
	public void initview(HashMap<String, Object> mHashMap,
			List<PaperXiaoTiInfo> mPaperXiaoTiInfoList,
			PaperXiaoTiInfo mPaperXiaoTiInfo) {

		this.mPaperXiaoTiInfo = mPaperXiaoTiInfo;
		this.mHashMap = mHashMap;
		this.mPaperXiaoTiInfoList = mPaperXiaoTiInfoList;
		// Created on the calling thread and used for the 500 ms material collapse and the 200 ms
		// auto page advance.
		mHandler = new Handler();
		// Clears earlier children so a second call replaces the page instead of stacking another
		// copy below it.
		removeAllViews();
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_display_papers, null);
		mContainerAllView = (LinearLayout) mView
				.findViewById(R.id.container_all);
		mTvQuestionDesContent = (TextView) mView
				.findViewById(R.id.tv_description_content);
		mDescriptionStemContentView = (LinearLayout) mView
				.findViewById(R.id.deDescription_stemContent_view);
		mQuestionIntroduceImages = (LinearLayout) mView
				.findViewById(R.id.question_introduce_images);
		mQestionContentImages = (LinearLayout) mView
				.findViewById(R.id.question_content_images);
		mQuestionIntroduceContentView = (LinearLayout) mView
				.findViewById(R.id.question_introduce_content_view);
		mAnswerCartContentView = (LinearLayout) mView
				.findViewById(R.id.answer_cart_content_view);
		mViewLinMaterial = (LinearLayout) mView
				.findViewById(R.id.view_lin_material);
		mSubjectiveexaplain = (LinearLayout) mView.findViewById(R.id.subjective_questions);
		mViewDivider = mView.findViewById(R.id.view_divider);
		mLinList = (LinearLayout) mView.findViewById(R.id.lin_list);
		addView(mView);

		setUI();
	}

	/**
	 * Does nothing when the page info is null; otherwise exactly one of description, answer card
	 * or question content is built.
	 */
	private void setUI() {

		if (mPaperXiaoTiInfo != null) {
			// The description text is hidden by default and shown only on description pages.
			mTvQuestionDesContent.setVisibility(View.GONE);
			if (mPaperXiaoTiInfo.isIsDeDescription()) {// 描述
				mTvQuestionDesContent.setVisibility(View.VISIBLE);
				initDescriptionView();
			} else if (mPaperXiaoTiInfo.isIsAnswerCart()) {// 答题卡
				initAnswerCart();
			} else {

				// initQuestionContent must run before initQuestionContentImageView, because it
				// assigns mLinQuestionIntroduceContext, the container that the images go into.
				initQuestionContent();// 大题题文
				initQuestionContentImageView();// 大题题文图片
				initQuestionStemContent();// 小题题干
				initQuestionStemContentImageView();// 小题题干图片
				if (!isMainType)
					initChoiceAnswerList();// 选项
				
				initSubjectiveExplainView();
				initMaterialViewShow();// 材料
			}
		}
	}

	/**
	 * Only for question type 50: adds a fixed grey notice in place of answering. refreshModeUI
	 * later recolors it through tvSubjectiveExplain.
	 */
	private void initSubjectiveExplainView() {
		if(mPaperXiaoTiInfo.getQuestionTypeId() == 50){
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_subjective_questions_explain, null);
			tvSubjectiveExplain = (TextView) view.findViewById(R.id.tv_subjective_questions_explain);
			tvSubjectiveExplain.setText("主观题暂不支持答题，请交卷后直接查看解析");
			tvSubjectiveExplain.setTextColor(Color.parseColor("#666666"));
			mSubjectiveexaplain.addView(view);
		}
	}

	// 根据分辨率进行适配
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 获得状态栏的高度
	public int getStatusBarHeight() {
		int statusBarHeight = 0;

		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusBarHeight;
	}

	/**
	 * Rebuilds the answer card, and clears its container first so repeated calls leave one card.
	 * When Utils.checkPaperAnswer returns true, the submit button shows a confirmation dialog;
	 * otherwise it submits at once.
	 */
	private void initAnswerCart() {
		mAnswerCartContentView.removeAllViews();

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_adapter_answer_cart, null);
		btSubmit = (Button) view.findViewById(R.id.btn_submit);
		btSubmit.setBackgroundResource(submitDraw);
		btSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean bHasUnanswered = Utils.checkPaperAnswer(
						mPaperXiaoTiInfoList, mHashMap);
				if (bHasUnanswered) {
					mSubmitPapersDialog = new SubmitPapersDialog(mContext);
					mSubmitPapersDialog.show();
				} else {
					submitPapers();
				}
			}
		});

		ExpandableListView expandableListView = (ExpandableListView) view
				.findViewById(R.id.adpater_answer_cart_list);

		List<String> parentList = new ArrayList<String>();
		Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap = new HashMap<String, List<PaperAnswerCartInfo>>();

		// Fills parentList and paperAnswerCartMap in place. ExamType is parsed from its string
		// form here but cast to Integer on the next call, so the map must hold an Integer for both
		// to work.
		Utils.initPaperAnswerCartMember(mPaperXiaoTiInfoList, parentList,
				paperAnswerCartMap, mHashMap,
				Integer.parseInt(mHashMap.get("ExamType").toString()));
		mPaperAnswerCartAdapter = new PaperAnswerCartAdapter(true, parentList,
				paperAnswerCartMap, (Integer) mHashMap.get("ExamType"),
				mContext);
		expandableListView.setAdapter(mPaperAnswerCartAdapter);
		// While every group is still collapsed, getCount equals the group count, so this loop
		// expands every group.
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
		// Returning true consumes group clicks, so groups cannot be collapsed by tapping.
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
		expandableListView.setSelector(android.R.color.white);

		mAnswerCartContentView.addView(view);
	}

	private void initDescriptionView() {
		mTvQuestionDesContent.setText(mPaperXiaoTiInfo.getQuestionDescription());
	}

	/**
	 * Builds the intro block of a question that belongs to a context question. Content with "<img
	 * " goes to the ExamTextView as raw text after init; other content goes to the plain TextView
	 * through Html.fromHtml. The inflated view is added only when the context entry exists in
	 * mHashMap.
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

		// A context question ID of 0 marks a stand-alone question, which has no intro block.
		if (mPaperXiaoTiInfo.getContextQuestionId() != 0) {
			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap
					.get("context_questions"
							+ mPaperXiaoTiInfo.getContextQuestionId());
			if (contextQuestionsInfo != null) {
				if (contextQuestionsInfo.getFormatContent().contains("<img ")) {
					mTvQuestionIntroduceContent.init(mContext);
					mTvQuestionIntroduceContent
							.setText(contextQuestionsInfo.getFormatContent());
					mTvQuestionIntroduceContent.setVisibility(View.VISIBLE);
					mTvQuestionIntroduceContent1.setVisibility(View.GONE);
				} else {
					mTvQuestionIntroduceContent.setVisibility(View.GONE);
					mTvQuestionIntroduceContent1.setVisibility(View.VISIBLE);
					mTvQuestionIntroduceContent1.setText(Html
							.fromHtml(contextQuestionsInfo.getFormatContent()));
				}
				

				mQuestionIntroduceContentView.addView(view);
			}

		}

	}

	/**
	 * Appends the context question's images into mLinQuestionIntroduceContext, which belongs to
	 * the view inflated by initQuestionContent.
	 */
	private void initQuestionContentImageView() {
		if (mPaperXiaoTiInfo.getContextQuestionId() != 0) {
			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap
					.get("context_questions"
							+ mPaperXiaoTiInfo.getContextQuestionId());
			if (contextQuestionsInfo != null) {
				resetImageView(contextQuestionsInfo.getFormatImages(),
						mLinQuestionIntroduceContext);
			}
		}

	}

	/**
	 * Builds the stem block, using the same img-versus-HTML split as the intro. It also shows the
	 * origin text in parentheses and, for questions under a context, a numbered type tag.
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
		// 判断大小题
		if (mPaperXiaoTiInfo.getContextQuestionId() == 0) {
			strContent = strContent
					.replaceAll("<span style=\"text-decoration:\\s*underline;\\s*\">",
							"<u>").replace("</span>", "</u>");
		} else {
			// Sub-questions show a tag of order number plus type name, for example "3. " followed
			// by the text Utils returns for the type ID; line01 is shown and line02 hidden.
			mTvQuestinoStemContentTag.setVisibility(View.VISIBLE);
			mLine01.setVisibility(View.VISIBLE);
			mLine02.setVisibility(View.GONE);
			String source = mPaperXiaoTiInfo.getOrderNumber() + ". "
					+ Utils.getStrQuestionTyple(mPaperXiaoTiInfo.getQuestionTypeId());
			mTvQuestinoStemContentTag.setText(source);
		}
		if (!isMainType) {
			// Only opening <p> tags are removed; closing </p> tags stay in the string.
			strContent = strContent.replace("<p>", "");
		}
		if (strContent.contains("<img ")) {
			mTvQuestinoStemContent.init(mContext);
			mTvQuestinoStemContent.setText(strContent);
			mTvQuestinoStemContent.setVisibility(View.VISIBLE);
			mTvQuestinoStemContent1.setVisibility(View.GONE);
		} else {
			mTvQuestinoStemContent.setVisibility(View.GONE);
			mTvQuestinoStemContent1.setVisibility(View.VISIBLE);
			mTvQuestinoStemContent1.setText(Html.fromHtml(strContent));
		}
		mDescriptionStemContentView.addView(view);
	}

	private void initQuestionStemContentImageView() {
		resetImageView(mPaperXiaoTiInfo.getFormatImages(),
				mQestionContentImages);

	}

	/**
	 * For each URL, adds an ImageView and a centred caption numbered from 1, as "(图1)", "(图2)" and
	 * so on. The image shows a placeholder drawable until the shared image loader fills it in.
	 * Tapping opens the preview activity with the URL under "previewURL". An empty list adds
	 * nothing.
	 */
	private void resetImageView(List<String> imageList,
			LinearLayout qestionContentImages) {
		if (imageList.size() != 0) {
			for (int i = 0; i < imageList.size(); i++) {
				final String url = imageList.get(i);
				final ImageView imageView = new ImageView(mContext);
				final TextView textView = new TextView(mContext);
				imageView.setTag(i);
				// One params object is shared by the image and its caption: full width, wrap
				// height, 10 px margins at the bottom, left and right.
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						new LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
				lParams.bottomMargin = 10;
				lParams.leftMargin = 10;
				lParams.rightMargin = 10;
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(lParams);
				imageView.setImageResource(R.drawable.data_empty_dip);
				// Example: question 42, image index 0 gets ID 42 + 1000 + 0 = 1042.
				imageView.setId(mPaperXiaoTiInfo.getQuestionId()
						+ mContentImageIDdefault + i);
				ExamApplication.imageLoader.displayImage(url, imageView,
						Utils.options);
				textView.setLayoutParams(lParams);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.parseColor("#b8b8b8"));
				textView.setText("(图" + (i + 1) + ")");
				qestionContentImages.addView(imageView);
				qestionContentImages.addView(textView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("previewURL", url);
						IntentUtil.startPreviewPictureActivity(mContext,
								bundle);
					}
				});

			}
		}
	}

	/**
	 * Builds the collapsible material panel for sub-questions. Maximum height = screen height −
	 * status bar − 120 dp − 60 dp; for example, 1920 − 75 − 360 − 180 = 1305 px at density 3.
	 * After 500 ms the panel collapses to 0, and then drags and flings resize it.
	 */
	private void initMaterialViewShow() {
		if (mPaperXiaoTiInfo.getContextQuestionId() != 0) {
			// Cleared so a rebuilt page holds one material bar.
			mViewLinMaterial.removeAllViews();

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
				mDividerContent = view.findViewById(R.id.divider_content);

				mLinearLayoutMaterial = (LinearLayout) view
						.findViewById(R.id.linearLayout_material);

				resetImageView(contextQuestionsInfo.getFormatImages(),
						mLinearLayoutMaterial);

				mPackUp = (Button) view.findViewById(R.id.pack_up);
				mPackUp.setOnTouchListener(cBtnOnTouchListener);
				mPackUp.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The hint toast appears only while the panel is collapsed, meaning its
						// height is 0.
						if (mViewHightCach == 0)
							MyToast.show(mContext, "拉一下试试呗~~", 0);

					}
				});

				mGestureDetector = new GestureDetector(new CGestureDetector());
				mGestureDetector.setIsLongpressEnabled(false);

				if (contextQuestionsInfo.getFormatContent().contains("<img ")) {
					mTvMaterialContent.init(mContext);
					mTvMaterialContent.setText(contextQuestionsInfo
							.getFormatContent());
					mTvMaterialContent.setVisibility(View.VISIBLE);
					mTvMaterialContent1.setVisibility(View.GONE);
				} else {
					mTvMaterialContent1.setVisibility(View.VISIBLE);
					mTvMaterialContent.setVisibility(View.GONE);
					mTvMaterialContent1.setText(Html
							.fromHtml(contextQuestionsInfo.getFormatContent()));
				}
				mViewLinMaterial.setVisibility(View.VISIBLE);

				int height = getStatusBarHeight();// 状态栏
				int height1 = dip2px(mContext, 120); // 题干+单选
				int height2 = dip2px(mContext, 60); // 材料查看

				DisplayMetrics mDisplayMetrics = new DisplayMetrics();
				mContext.getWindowManager().getDefaultDisplay()
						.getMetrics(mDisplayMetrics);
				int H = mDisplayMetrics.heightPixels;// 屏幕高度
				mViewHight = H - height - height1 - height2;
				// Delayed so the scroll view has been laid out. Before layout its height reads 0,
				// which is why 0 is excluded. The cache is then set to the maximum and reduced by
				// the same amount, leaving the panel at 0.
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
	 * Starts a thread that posts a message about every 1 ms while the panel is below maximum and
	 * AnimationDx stays positive; each message grows it 5 px. From 0 to 1305 px that takes 261
	 * messages. Extra queued messages are harmless because rectMoveHight clamps.
	 */
	public void ScroollAnimationDown() {
		AnimationDx = 5;
		Thread thread = new Thread() {
			@Override
			public void run() {
				while (mViewHightCach < mViewHight && AnimationDx > 0) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mMaterialHandlerMaterial.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	/** 上卷动画 */
	public void ScroollAnimationUp() {

		AnimationDx = -5;
		Thread thread = new Thread() {
			@Override
			public void run() {
				while (mViewHightCach > 0 && AnimationDx < 0) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mMaterialHandlerMaterial.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	// 根据高度，移动布局
	private void rectMoveHight(int increment) {

		Rect rect = new Rect();
		mContext.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		int top = rect.top;
		int i = mContext.getWindowManager().getDefaultDisplay().getHeight()
				- top;
		int width = mContext.getWindowManager().getDefaultDisplay().getWidth();

		ViewGroup.LayoutParams lp1 = mScrollViewMaterial.getLayoutParams();
		mViewHightCach += increment;
		if (mViewHightCach > mViewHight) {
			mViewHightCach = mViewHight;
		} else if (mViewHightCach < 0) {
			mViewHightCach = 0;
		}
		if (mViewHightCach != 0)
			mDividerContent.setVisibility(View.VISIBLE);
		else
			mDividerContent.setVisibility(View.GONE);

		lp1.height = mViewHightCach;
		lp1.width = width;
		mScrollViewMaterial.setLayoutParams(lp1);
	}

	/**
	 * 手势监听
	 */
	class CGestureDetector implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Start Y minus current Y: a negative value means the finger moved down, which expands
			// the panel, and a positive one collapses it. Moves of 10 px or less in either
			// direction start no animation.
			int DyonFling = (int) (e1.getY() - e2.getY());
			Log.v("onFling", "DyonFling = " + DyonFling);
			if (DyonFling < (-10)) {
				ScroollAnimationDown();
			} else if (DyonFling > 10) {
				ScroollAnimationUp();
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Uses the total displacement since the down event, not the per-event distance, so
			// each callback adds the whole drag so far. Three callbacks at 10, 20 and 30 px down
			// add 60 px, before clamping.
			int DX = -(int) (e1.getY() - e2.getY());

			Log.v("postDelayed0", "DX == " + DX);
			rectMoveHight(DX);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

	}

	/**
	 * Builds one option view per entry of the "key_value" list after restoring selection from the
	 * stored answer. A click on an excluded option only clears the exclusion. Otherwise it marks
	 * the answer changed, enforces single selection for type 10, toggles the option and saves the
	 * selected keys in list order; options B and D selected store "BD" under the question ID. A
	 * long press deselects the option and marks it excluded.
	 */
	private void initChoiceAnswerList() {
		final List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) mHashMap
				.get("key_value" + mPaperXiaoTiInfo.toString());

		SignQuestionAnswer(paperQuestionList);

		mLinList.removeAllViews();

		for (int i = 0; i < paperQuestionList.size(); i++) {
			final ChoicePapersAnswerView childView = new ChoicePapersAnswerView(
					mContext, paperQuestionList.get(i));
			childView.setClickable(true);
			childView.setBackgroundResource(R.drawable.selector_choice_blue);
			final int position = i;
			childView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (!paperQuestionList.get(position).isExclusions()) {
						// Static flag on the host activity, set on every accepted option click.
						DisplayPapersActivity.mbIsChangeAnswer = true;
						// Question type 10 allows one selection: every other option is cleared
						// before the toggle.
						if (paperQuestionList.get(position).getQuestionType() == 10) {
							for (int i = 0; i < paperQuestionList.size(); i++) {
								PaperQuestionKeyValueInfo keyValueInfo = paperQuestionList
										.get(i);
								// 是否是当前点击的位置
								if (!paperQuestionList
										.get(position)
										.equals(keyValueInfo)) {
									keyValueInfo.setSlelected(false);
								}
							}

						}
						paperQuestionList.get(position).setSlelected(
								!paperQuestionList.get(position).isSlelected());
						paperQuestionList.get(position).setExclusions(false);

						StringBuilder strBulider = new StringBuilder();
						for (int i = 0; i < paperQuestionList.size(); i++) {
							PaperQuestionKeyValueInfo keyValueInfo = paperQuestionList
									.get(i);
							if (keyValueInfo.isSlelected()) {
								strBulider.append(keyValueInfo.getKey());
							}
						}
						// 保存作答结果
						mHashMap.put(paperQuestionList.get(position)
								.getQuestionID() + "", strBulider.toString());

						// For type 10, a click that leaves the option selected moves to the next
						// page after 200 ms.
						if (paperQuestionList.get(position).getQuestionType() == 10
								&& paperQuestionList.get(position).isSlelected()
								&& !paperQuestionList.get(position)
										.isExclusions()) {
							mHandler.postDelayed(new OnPageNextRunnable(), 200);
						}

						invalidateLinList(paperQuestionList);
					} else {
						paperQuestionList.get(position).setExclusions(false);
						invalidateLinList(paperQuestionList);
					}

				}

			});

			childView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					paperQuestionList.get(position).setSlelected(false);
					paperQuestionList.get(position).setExclusions(true);
					invalidateLinList(paperQuestionList);
					return true;
				}
			});

			mLinList.addView(childView);

		}

	}

	/**
	 * 刷新选项视图
	 * 
	 * @param paperQuestionList
	 */
	private void invalidateLinList(
			List<PaperQuestionKeyValueInfo> paperQuestionList) {
		for (int i = 0; i < paperQuestionList.size(); i++) {
			((ChoicePapersAnswerView) mLinList.getChildAt(i))
					.setPaperQuestionKeyValueInfo(paperQuestionList.get(i));
		}
	}

	/**
	 * Re-reads stored answers into the option list and refreshes the existing option views without
	 * rebuilding them; children that are missing are skipped.
	 */
	private void initChoiceAnswer() {
		final List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) mHashMap
				.get("key_value" + mPaperXiaoTiInfo.toString());

		SignQuestionAnswer(paperQuestionList);

		for (int i = 0; i < paperQuestionList.size(); i++) {
			if (mLinList != null) {
				if (mLinList.getChildAt(i) != null)
					((ChoicePapersAnswerView) mLinList.getChildAt(i))
							.setPaperQuestionKeyValueInfo(paperQuestionList
									.get(i));
			}
		}

	}

	/**
	 * Clears every option, then selects each one whose key occurs anywhere in the answer string
	 * stored under its question ID; a stored "BD" selects B and D. A missing answer leaves all
	 * options cleared.
	 */
	private void SignQuestionAnswer(
			List<PaperQuestionKeyValueInfo> paperQuestionList) {
		for (int i = 0; i < paperQuestionList.size(); i++) {
			PaperQuestionKeyValueInfo paperQuestionKeyValueInfo = paperQuestionList
					.get(i);

			paperQuestionKeyValueInfo.setSlelected(false);

			String questionAnswer = (String) mHashMap
					.get(paperQuestionKeyValueInfo.getQuestionID() + "");

			if (questionAnswer != null
					&& questionAnswer.indexOf(paperQuestionKeyValueInfo
							.getKey()) != -1) {
				paperQuestionKeyValueInfo.setSlelected(true);
			}
		}
	}

	/**
	 * 延迟自动下一页
	 */
	class OnPageNextRunnable implements Runnable {
		/**
		 * Casts mContext to DisplayPapersActivity, so auto advance needs that activity as the
		 * host.
		 */
		public void run() {
			((DisplayPapersActivity) mContext).onPagePosition(-1);
		}
	}

	/**
	 * Full-screen confirmation dialog whose layout follows ConfigExam.bNightMode at construction
	 * time. The positive button submits, and submitPapers dismisses the dialog; the negative
	 * button dismisses it through the outer mSubmitPapersDialog field.
	 */
	class SubmitPapersDialog extends Dialog implements View.OnClickListener {

		TextView tvNegative;
		TextView tvPositive;

		public SubmitPapersDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_submit_papers_dialog_night);
			} else {
				setContentView(R.layout.view_submit_papers_dialog);
			}
			
			setCanceledOnTouchOutside(false);
			// Calls the no-argument helper below, not Dialog's findViewById(int).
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
				submitPapers();
				break;
			case R.id.btn_negative:
				mSubmitPapersDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提交答案
	 */
	private void submitPapers() {
		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils
				.getPaperXiaoTiInfoList();
		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
				.getPaperMap();
		String strJson = Utils.getSubmitPapersJeson(paperXiaoTiInfoList,
				papersHashMap);
		PaperInfo paperInfo = (PaperInfo) papersHashMap.get("paperInfo");
		String strSubjectID = papersHashMap.get("SubjectID").toString();
		Object userExamPaperId = papersHashMap.get("UserExamPaperId");
		// A missing UserExamPaperId is sent as "0".
		String UserExamPaperId = userExamPaperId == null ? "0" : userExamPaperId.toString();
		int userID = ExamApplication.getAccountInfo().userId;
		int paperID = paperInfo.getPaperId();
		int IsSavePaper = 1;// 是否是暂交卷,查看答案

		if (mSubmitPapersDialog != null && mSubmitPapersDialog.isShowing()) {
			mSubmitPapersDialog.dismiss();
		}

		mMyDialog = new MyDialog(mContext, R.style.dialog, true);
		mMyDialog.setTextTip(mContext.getString(R.string.tip_submit));
		mMyDialog.show();

		Utils.executeTask(new SubmitPapersRunnable(strJson, strSubjectID,
				UserExamPaperId, userID, paperID, IsSavePaper));

	}

	/**
	 * Only ExamType 2 does anything: it builds the paper URL and runs UpdateDownloadPapers with
	 * the area from this view's own mHashMap "paperInfo". Every other type returns without work.
	 */
	protected void upateDownloadPapers(int ExamType, int paperID) {
		String Md5 = "";
		String Url = "";
		Md5 = Utils.buildSecureCode("GetArticleList");
		// 如果是历年真题则更新为下载状态
		switch (ExamType) {
		case 2:// 历年真题
			Url = getDisplayPapersURL(ExamType, paperID, Md5);
			PaperInfo paperInfo = (PaperInfo) mHashMap.get("paperInfo");
			UpdateDownloadPapers updateDownloadPaper = new UpdateDownloadPapers(
					Url, paperInfo.getAreaId(), paperID, mContext);
			Utils.executeTask(updateDownloadPaper);
			break;

		default:
			break;
		}

	}

	/**
	 * Fills the url_past_papers format string with subject ID, user ID and paper ID in that order,
	 * then appends the secure code.
	 */
	private String getDisplayPapersURL(int ExamType, int paperID, String md5) {

		String paperUrl = "";

		paperUrl = String.format(mContext.getString(R.string.url_past_papers),
				ExamApplication.getAccountInfo().subjectId,
				ExamApplication.getAccountInfo().userId, paperID);

		paperUrl += md5;
		return paperUrl;
	}

	/**
	 * Posts the answer JSON on a worker thread and reports through submitHandlerPapers. The
	 * reply's "SaveUserPaperResult" object must have S equal to "1" for success; any other value,
	 * or any exception from network or JSON parsing, sends the error message.
	 */
	class SubmitPapersRunnable implements Runnable {
		String strJeson, strSubjectID, UserExamPaperId;
		int userID, paperID, IsSavePaper;

		public SubmitPapersRunnable(String strJeson, String strSubjectID,
				String userExamPaperId, int userID, int paperID,
				int isSavePaper) {
			this.strJeson = strJeson;
			this.strSubjectID = strSubjectID;
			UserExamPaperId = userExamPaperId;
			this.userID = userID;
			this.paperID = paperID;
			IsSavePaper = isSavePaper;
		}

		@Override
		public void run() {
			String Md5 = "";
			Md5 = Utils.buildSecureCode("GetArticleList");

			String url = buildSubmitPapersURL(Md5);

			try {
				String jsonForScore = HttpUtil.postGetString(url, strJeson,
						"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonForScore)
						.getJSONObject("SaveUserPaperResult");
				if ("1".equals(jsonObject.optString("S"))) {// 提交试卷成功
					// Written before the success message is sent, so the handler reads the new ID
					// when building the report bundle.
					mUserExamPaperID = jsonObject.getInt("UserExamPaperId");
					// Sent only when S was "1".
					submitHandlerPapers.sendEmptyMessage(Submit_Sucess);
				} else {
					submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				}
			} catch (Exception e) {
				submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				e.printStackTrace();
			}

		}

		/**
		 * Argument order must match the url_submit_papers format: subject ID, user ID, paper ID,
		 * user exam paper ID, save flag; the secure code is appended after formatting.
		 */
		private String buildSubmitPapersURL(String md5) {
			String url = "";
			url = mContext.getString(R.string.url_submit_papers);

			url = String.format(url, strSubjectID, userID, paperID,
					UserExamPaperId, IsSavePaper);
			url += md5;
			return url;
		}
	}

	/**
	 * Message codes for submitHandlerPapers; only their being distinct matters.
	 */
	private final int Submit_Sucess = 0x88;
	private final int Submit_Erro = 0x99;

	/**
	 * Handles upload results on the thread that built this view. On success it closes the progress
	 * dialog and builds the report bundle from the StaticMemberUtils map plus the new paper ID and
	 * the activity's DisplayTitle extra. It then updates the download state, opens a report
	 * activity chosen by ExamType, and finishes this activity along with those tracked by
	 * ActivitySubmitPapersUtils. On error it only closes the dialog and shows a toast.
	 */
	Handler submitHandlerPapers = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Submit_Sucess:
				mMyDialog.cancel();

				Bundle bunlde = new Bundle();
				HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
						.getPaperMap();
				int ExamType = Integer.parseInt(papersHashMap.get("ExamType")
						.toString());
				bunlde.putInt("ExamType", ExamType);
				bunlde.putString("ExamSiteId", papersHashMap.get("ExamSiteId")
						.toString());
				bunlde.putString("PaperID", papersHashMap.get("PaperID")
						.toString());
				bunlde.putString("SubjectID", papersHashMap.get("SubjectID")
						.toString());
				bunlde.putString("ParseMark", papersHashMap.get("ParseMark")
						.toString());
				bunlde.putString("UserExamPaperId", mUserExamPaperID + "");
				String displayTitle = mContext.getIntent().getExtras()
						.getString("DisplayTitle");
				bunlde.putString("DisplayTitle", displayTitle);

				// PaperID is cast to Integer here while earlier read through toString, so the map
				// must store it as an Integer.
				upateDownloadPapers(ExamType,
						(Integer) papersHashMap.get("PaperID"));

				// ExamType 1, 2, 16, 29 and 35 open the papers report; every other type opens the
				// capacity report and, unless it is 0, also clears ExamApplication.homeState.
				switch (ExamType) {
				case 1:
				case 2:
				case 16:
				case 29:
				case 35:
					IntentUtil.startPapersReportActivity(mContext, bunlde);
					break;

				default:
					IntentUtil.startCapacityReportActivity(mContext, bunlde);
					if (ExamType != 0) {
						ExamApplication.homeState = false;
					}
					break;
				}
				Utils.CountIncrease();
				MyToast.show(mContext,
						mContext.getString(R.string.submit_success),
						Toast.LENGTH_LONG);
				SimulationPaperActivity.SimulationPaperState = 1;
				PastExamActivity.PastExamState = 1;

				mContext.setResult(Activity.RESULT_OK);
				mContext.finish();
				ActivitySubmitPapersUtils.getInstance().finishAll();
				break;
			case Submit_Erro:
				mMyDialog.cancel();
				MyToast.show(mContext,
						mContext.getString(R.string.collect_failed),
						Toast.LENGTH_LONG);
				break;
			}
		};
	};
	/**
	 * Holds the day drawable until restMode runs; initAnswerCart applies whatever value it holds
	 * at that moment.
	 */
	private int submitDraw = R.drawable.selector_btn_login;

	/**
	 * 刷新答题卡
	 */
	public void refrshAnserCart() {
		if (mPaperAnswerCartAdapter != null && mPaperXiaoTiInfo.isIsAnswerCart()) {
			List<String> parentList = new ArrayList<String>();
			Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
			Utils.initPaperAnswerCartMember(mPaperXiaoTiInfoList, parentList,
					paperAnswerCartMap, mHashMap,
					Integer.parseInt(mHashMap.get("ExamType").toString()));
			mPaperAnswerCartAdapter.setPaperAnswerCartMemeber(parentList,
					paperAnswerCartMap);
		}
	}

	/**
	 * Calls restMode first so the resource fields match the current mode, then applies them to
	 * this page type. Question pages also take ConfigExam.TypefaceSize and re-sync the choice
	 * selection. Material views are styled only when initMaterialViewShow created them.
	 */
	public void refreshModeUI() {
		restMode();
		if (mPaperXiaoTiInfo.isIsAnswerCart()) {
			mPaperAnswerCartAdapter.notifyDataSetChanged();
			mViewDivider.setVisibility(View.GONE);
			mAnswerCartContentView.setVisibility(View.VISIBLE);
		} else {
			mAnswerCartContentView.setVisibility(View.GONE);

			if (mPaperXiaoTiInfo.isIsDeDescription()) {
				mViewDivider
						.setBackgroundColor(mContext.getResources().getColor(
								BgViewDivider));
				mTvQuestionDesContent.setTextColor(mContext.getResources().getColor(
						TypefaceColorPapers));
			} else {
				if (mLine01 != null) {
					mLine01.setBackgroundColor(mContext.getResources().getColor(
							BgLineDivider));
					mLine02.setBackgroundColor(mContext.getResources().getColor(
							BgLineDivider));
					mTvQuestinoStemContentTag
							.setBackgroundColor(mContext.getResources().getColor(
									BgStemContentTag));
				}
				mTvQuestinoStemContent1.setTextSize(ConfigExam.TypefaceSize);
				mTvQuestinoStemContent.setTextSize(ConfigExam.TypefaceSize);
				mTvQuestionIntroduceContent1
						.setTextSize(ConfigExam.TypefaceSize);
				mTvQuestionIntroduceContent.setTextSize(ConfigExam.TypefaceSize);
				if (mTvMaterialContent != null) {
					mTvMaterialContent.setTextSize(ConfigExam.TypefaceSize);
					mTvMaterialContent1.setTextSize(ConfigExam.TypefaceSize);
					mLinearLayoutMaterial.setBackgroundColor(mContext.getResources()
							.getColor(BgMaterial));
					mLinQuestionIntroduceContext.setBackgroundColor(mContext.getResources().getColor(BgMaterial));
					mDividerContent
							.setBackgroundResource(BgDevider);
				}
				// Re-reads stored answers so options reflect choices made after this page was
				// built.
				initChoiceAnswer();
				mViewDivider.setBackgroundColor(mContext.getResources().getColor(
						BgViewDivider));
				mContainerAllView.setBackgroundColor(mContext.getResources().getColor(
						BgContainerAllView));
				mLinList.setBackgroundColor(mContext.getResources().getColor(
						BgContainerAllView));

				mTvQuestionOrigin.setTextColor(mContext.getResources().getColor(
						TypefaceColorOrigin));
				if(tvSubjectiveExplain != null)
					tvSubjectiveExplain.setTextColor(mContext.getResources().getColor(TypefaceColorOrigin));

				mTvQuestinoStemContent.setTextColor(mContext.getResources().getColor(
						TypefaceColorPapers));
				mTvQuestinoStemContent1.setTextColor(mContext.getResources().getColor(
						TypefaceColorPapers));
				mTvQuestionIntroduceContent.setTextColor(mContext.getResources()
						.getColor(TypefaceColorPapers));
				mTvQuestionIntroduceContent1.setTextColor(mContext.getResources()
						.getColor(TypefaceColorPapers));
				if (mTvMaterialContent != null) {
					mTvMaterialContent.setTextColor(mContext.getResources().getColor(
							TypefaceColorPapers));
					mTvMaterialContent1.setTextColor(mContext.getResources().getColor(
							TypefaceColorPapers));
				}
				if(btSubmit != null)
					btSubmit.setBackgroundResource(submitDraw);
			}
		}
	}

	/**
	 * Only assigns resource IDs for night or day mode according to ConfigExam.bNightMode;
	 * refreshModeUI and initAnswerCart apply them.
	 */
	private void restMode() {
		if (ConfigExam.bNightMode) {
			BgtvQuestionType = R.drawable.selector_button_blueround_night;
			TypefaceColorPapers = R.color.yj_gray_two;
			TypefaceColorOrigin = R.color.yj_question_origin_night;
			TypefaceColorType = R.color.yj_question_type_night;
			BgViewDivider = R.color.yj_black_one;
			BgLineDivider = R.color.yj_linebg_night;
			BgStemContentTag = R.color.yj_titlebg_night;
			BgContainerAllView = R.color.yj_mainbg_night;
			BgMaterial = R.color.yj_material_night;
			BgDevider = R.drawable.material_devider_night;
			submitDraw = R.drawable.selector_btn_blue_night;
		} else {
			BgtvQuestionType = R.drawable.selector_button_blueround;
			TypefaceColorPapers = R.color.yj_black_papers_day;
			TypefaceColorOrigin = R.color.yj_question_origin_day;
			TypefaceColorType = R.color.yj_analysis_show_type;
			BgViewDivider = R.color.yj_white_four;
			BgLineDivider = R.color.yj_linebg_light;
			BgStemContentTag = R.color.yj_titlebg_light;
			BgContainerAllView = R.color.yj_mainbg_light;
			BgMaterial = R.color.yj_material_day;
			BgDevider = R.drawable.material_devider_day;
			submitDraw = R.drawable.selector_btn_login;
		}
	}

}
