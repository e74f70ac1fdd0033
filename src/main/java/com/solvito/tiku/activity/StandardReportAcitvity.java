/*
 * Shows a user's standard report for a subject: counts, rankings, averages, accuracy and a tree
 * list of categories. On start it reads the raw report text cached in shared preferences. If there
 * is a cache it is parsed and shown at once, otherwise a blocking dialog is shown. Either way a
 * StandardReportRunnable then downloads and parses a fresh copy off the main thread and stores it
 * in the cache. It sends Success or Failed to the handler, which updates the views on the main
 * thread. Sharing captures the report container as a bitmap, merges it with a QR code and hands it
 * to ShareUtils.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.ReportTreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.StandardReportInfo;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.StandardReportParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.ScreenShot;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyListView;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StandardReportAcitvity extends BaseActivity implements View.OnClickListener {
	private CheckedTextView mTitleBar;
	private CheckedTextView mCheckedLeft;
	private TextView mTvPapersQuantity;
	private TextView mTvPapersRight;
	private TextView mTvRanking;
	private TextView mTvRightRanking;
	private TextView mTvAnsweredQuantity;
	private TextView mTvAnswerRight;
	private TextView mTvReportAccuracy;
	private CheckedTextView mCheckedShare;

	private MyListView mMyListView;
	private MyDialog mMyDialog;
	private LinearLayout mContainLin;

	private LinearLayout mDataEmptyLin;
	private TextView mTextEmptyTip;

	private Button mReLoading;

	/**
	 * Kept after initData so onReLoading can rerun the download with the same subject and user.
	 */
	private int mSubjecId;
	private int mUserID;

	private StandardReportInfo mStandardReportInfo;
	private ReportTreeViewAdapter mTreeViewAdapter;

	/**
	 * Raw report text read from the cache in initData, or empty when nothing is cached; the
	 * runnable compares the download against it to decide whether to redraw.
	 */
	private String value = "";
	private MySharedPreferences mMySharedPreferences;
	private ImageView mIvLoading;
	private AnimationDrawable background;
	private View mViewNetworkErro;
	private String contentStr;
	private String appStr;
	/**
	 * Both bitmaps are kept so the previous share's images can be recycled before new ones are
	 * made.
	 */
	private Bitmap bitmap;
	private Bitmap viewBitmap;
	/**
	 * The list the adapter currently shows; null until a report has been shown, which the Failed
	 * branch uses to tell whether anything is on screen.
	 */
	private List<TreeElementInfo> mList;

	/**
	 * Message codes for the handler; any other code is ignored.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;
	private final int SHOT = 0x333;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!ConfigExam.bNightMode) {
			setContentView(R.layout.activity_standard_report);
		} else {
			setContentView(R.layout.activity_standard_report_night);
		}
		contentStr = getResources().getString(R.string.share_text);
		appStr = getResources().getString(R.string.app_name);
		findviewById();

		initView();
        // The dialog must exist before initData, which may call show on it.
        initPopupView();
		initData();
	}

    private void initPopupView() {
        mMyDialog = new MyDialog(this, R.style.dialog,true);
        mMyDialog.setTextTip(getString(R.string.tip_report));
    }

	private void findviewById() {
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTvPapersQuantity = (TextView) findViewById(R.id.standard_report_papers_quantity);
		mTvPapersRight = (TextView) findViewById(R.id.standard_report_papers_right);
		mTvRanking = (TextView) findViewById(R.id.tv_standard_report_ranking);
		mTvRightRanking = (TextView) findViewById(R.id.tv_standard_report_rightranking);
		mTvAnsweredQuantity = (TextView) findViewById(R.id.tv_standard_report_answered_quantity);
		mTvAnswerRight = (TextView) findViewById(R.id.tv_standard_report_answer_right);
		mTvReportAccuracy = (TextView) findViewById(R.id.tv_standard_report_accuracy);
		mCheckedShare = (CheckedTextView) findViewById(R.id.checked_share);

		mMyListView = (MyListView) findViewById(R.id.capacity_report_exam_content_list);

		mContainLin = (LinearLayout) findViewById(R.id.contain_lin);

		mDataEmptyLin = (LinearLayout) findViewById(R.id.data_empty_lin);
		mTextEmptyTip = (TextView) findViewById(R.id.text_empty_tip);

		mTextEmptyTip.setText(getString(R.string.empty_text_tip));


		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode){
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// Day and night modes use different loading drawables, so the animation is fetched after
		// choosing the background.
		background = (AnimationDrawable) mIvLoading.getBackground();

		mViewNetworkErro = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);


    }

	private void initView() {
		mTitleBar.setText(getString(R.string.standard_report_title));
		mCheckedLeft.setOnClickListener(this);
		mCheckedShare.setOnClickListener(this);
	}

	private void initData() {
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(this);
		// Cache key joins the account's user id and subject id, e.g. user 7 and subject 3 give
		// "7#$$#3#$$#StandardReportActivity"; the runnable writes under the same key.
		value = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#" + "StandardReportActivity", "");
		Bundle bundle = getIntent().getExtras();
		// The activity needs extras, because getExtras is dereferenced directly; if "SubjectID" is
		// missing, Bundle.getInt yields 0.
		final int SubjectId = bundle.getInt("SubjectID");
		final int UserID = ExamApplication.getAccountInfo().userId;

		mContainLin.setVisibility(View.GONE);
		mSubjecId = SubjectId;
		mUserID = UserID;
		// With no cache the user waits behind the dialog; with a cache the report is shown at once
		// and only the small loading animation runs.
		if ("".equals(value)) {
            mMyDialog.show();
			Utils.executeTask(new StandardReportRunnable(mSubjecId,
					mUserID));
		} else {
			// show the cached report while a fresh one is loaded
			showCache(value);

			mIvLoading.setVisibility(View.VISIBLE);
			// Calling start on an AnimationDrawable that is already running does nothing, so it is
			// stopped first so that it plays again.
			background.stop();
			background.start();
			Utils.executeTask(new StandardReportRunnable(SubjectId,
					UserID));
		}
		mReLoading.setOnClickListener(this);
	}

	/**
	 * Parses cached report text the same way as a download and fills the views from it.
	 */
	private void showCache(String cacheValue) {
		StandardReportParser standardReportParser = new StandardReportParser();
		HashMap<String, Object> hashMap = standardReportParser
				.parser(cacheValue);
		if (hashMap == null) {

			// An unreadable cache goes through the Failed path, which decides between the network
			// error view and the empty view.
			handler.sendEmptyMessage(Failed);
		} else {
			mStandardReportInfo = (StandardReportInfo) hashMap
					.get("StandardReportInfo");
			List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap
					.get("SpecialFirstList");

			mContainLin.setVisibility(View.VISIBLE);
			// A new list is built instead of holding the parser's list.
			mList = new ArrayList<TreeElementInfo>();
			mList.addAll(SpecialFirstList);

			if (!ConfigExam.bNightMode){
				mTreeViewAdapter = new ReportTreeViewAdapter(StandardReportAcitvity.this, R.layout.report_adapter_category_item1,
						mList, false);
			} else {
				mTreeViewAdapter = new ReportTreeViewAdapter(StandardReportAcitvity.this, R.layout.report_adapter_category_item_night1,
						mList, false);
			}

			mMyListView.setAdapter(mTreeViewAdapter);

			refreshView();
		}
	}

	/**
	 * Runs on the main thread; the runnable posts here because views may only be touched from that
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();

				mContainLin.setVisibility(View.VISIBLE);

				// The runnable sets mStandardReportInfo before sending this message, so
				// refreshView below reads the matching report.
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;

				mList = new ArrayList<TreeElementInfo>();
				mList.addAll(SpecialFirstList);
                if (!ConfigExam.bNightMode){
                    mTreeViewAdapter = new ReportTreeViewAdapter(StandardReportAcitvity.this, R.layout.report_adapter_category_item1,
                            mList, false);
                } else {
                    mTreeViewAdapter = new ReportTreeViewAdapter(StandardReportAcitvity.this, R.layout.report_adapter_category_item_night1,
                            mList, false);
                }




				mViewNetworkErro.setVisibility(View.GONE);
				mMyListView.setAdapter(mTreeViewAdapter);
				// 刷新页面
				refreshView();
				break;
			case Failed: {

					// Without network the network error view is shown; with network the empty view
					// is shown only if no list is on screen. A cached report therefore stays
					// visible when the download fails or returns the cached text again.
					if (!Utils.isNetConnected(StandardReportAcitvity.this)) {
						mViewNetworkErro.setVisibility(View.VISIBLE);
					}else{
                        if (mList==null||mList.size()==0){
                            mDataEmptyLin.setVisibility(View.VISIBLE);
                        }

                    }

				// Loading indicators are cleared in every failure case, including when the fresh
				// report equals the cache.
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Downloads one report for the given subject and user; it runs through Utils.executeTask and
	 * reports back only through handler messages.
	 */
	class StandardReportRunnable implements Runnable {
		int SubjectId;
		int UserId;

		public StandardReportRunnable(int SubjectId, int UserId) {
			this.SubjectId = SubjectId;
			this.UserId = UserId;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetReport");
			String url = getStandardReportURL(Md5);
			HttpDownload	downloader = null;
			try {
				downloader = new HttpDownload(url);
				StandardReportParser standardReportParser = new StandardReportParser();
				HashMap<String, Object> hashMap = standardReportParser
						.parser(downloader.getContent());
				if (hashMap == null) {
					handler.sendEmptyMessage(Failed);
				} else {
					mStandardReportInfo = (StandardReportInfo) hashMap
							.get("StandardReportInfo");
					List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap
							.get("SpecialFirstList");

					long time = System.currentTimeMillis();
					Message msg = new Message();
					msg.what = Success;
					// The downloaded text is cached before the comparison, so the next start shows
					// this copy.
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#"
							+ ExamApplication.getAccountInfo().subjectId + "#$$#" + "StandardReportActivity", downloader.getContent());
					// only redraw when the report differs from the cached one
					if (!value.equals(downloader.getContent())) {
						msg.obj = SpecialFirstList;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(Failed);
					}
				}
			} catch (Exception e) {
				// Any exception from download or parsing ends in the Failed path.
				handler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}

		}

		private String getStandardReportURL(String md5) {
			// The url_report format gets subject and user id, and the secure code built for
			// "GetReport" is appended to the end.
			String str = String.format(getString(R.string.url_report), SubjectId,
					UserId);
			return str + md5;
		}

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.checked_share:
			MobclickAgent.onEvent(this, "ReportShare");
			onClickShare();
			break;
		case R.id.reLoading:
			onReLoading();
			break;

		default:
			break;
		}
	}

	/**
	 * Hides the network error view and repeats the first-load flow, behind the blocking dialog.
	 */
	private void onReLoading() {

		mViewNetworkErro.setVisibility(View.GONE);
        mMyDialog.show();
		Utils.executeTask(new StandardReportRunnable(mSubjecId,
				mUserID));
	}

	/**
	 * The two count views are set to half the screen width before capture, e.g. a 1080 pixel wide
	 * screen gives 540 each.
	 */
	private void onClickShare() {
        // 获取屏幕的宽度
        int width = getWidth();
        mTvPapersQuantity.setWidth(width / 2);
        mTvPapersRight.setWidth(width / 2);

        // A container with no size, e.g. still GONE because no report has been shown, cannot be
        // captured, so a "no report" toast is shown instead.
        if (mContainLin!= null&&mContainLin.getWidth() > 0 && mContainLin.getHeight() > 0) {
            // Recycling the previous share's bitmaps before making new ones frees their memory.
            if (bitmap != null){
                bitmap.recycle();
            }

            if (viewBitmap != null){
                viewBitmap.recycle();
            }
            viewBitmap = ScreenShot.convertViewToBitmap(mContainLin);
            bitmap = ScreenShot.mergeThumbnailBitmap(viewBitmap, Utils.getQRCodeImage(this));
            // A null result from the merge is treated as a failed capture and shown as a toast.
            if (bitmap == null){
                MyToast.show(getApplicationContext(), "截屏失败", Toast.LENGTH_SHORT);
            }else {
                new ShareUtils(this, contentStr, bitmap, null, null).share();
            }
       	} else {
            MyToast.show(getApplicationContext(), "未生成报告", Toast.LENGTH_SHORT);
        }
	}

    /**
     * Returns dm.widthPixels, the screen width in pixels.
     */
    private int getWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int screenWidthDip = dm.widthPixels;
        int screenHightDip = dm.heightPixels;
        int screenWidth = (int) (dm.widthPixels * density + 0.5f);
        int screenHight = (int) (dm.heightPixels * density + 0.5f);
        return screenWidthDip;
    }

	/**
	 * Requires mStandardReportInfo to be set. Appending "" passes each value to setText as text.
	 * Rank values get the R.string.ming suffix and averages get R.string.dao.
	 */
	protected void refreshView() {
		mTvPapersQuantity.setText(mStandardReportInfo.getAnswerQuestions()
				+ "");
		mTvPapersRight.setText(mStandardReportInfo.getRightQuestions() + "");
		mTvRanking.setText(mStandardReportInfo.getAnswerQuestionRank() + getString(R.string.ming));
		mTvRightRanking.setText(mStandardReportInfo
				.getAnswerRightQuestionRank() + getString(R.string.ming));
		mTvAnsweredQuantity.setText(mStandardReportInfo
				.getAvgAnswerQuestions() + getString(R.string.dao));
		mTvAnswerRight.setText(mStandardReportInfo.getAvgRightrQuestions()
				+ getString(R.string.dao));
		mTvReportAccuracy.setText(mStandardReportInfo.getRightRatio());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = UMServiceFactory
				.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
