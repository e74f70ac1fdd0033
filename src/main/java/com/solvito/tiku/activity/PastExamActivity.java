/*
 * Shows a paged list of past exam papers for one subject and opens the chosen paper in a papers or
 * analysis screen. On create it shows the first page saved in shared preferences, if there is one,
 * then always fetches page 1 again through a PastExamRunnable run by Utils.executeTask. The
 * runnable downloads and parses the page and posts SUECESS or FAILED to mHandler, which merges the
 * rows into mPastExaminfoList on the main thread. Scrolling to the last row while idle asks for
 * the next page while mPageModelInfo reports more rows. onResume updates the counters of the last
 * tapped paper according to the static PastExamState, then resets it.
 */
package com.solvito.tiku.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.PastExamAdapter;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.info.PastExamInfo;
import com.solvito.tiku.json.PastExamInfoParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.LogUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PastExamActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private SubjectListView mListView;
	private PastExamAdapter mPastExamAdapter;
	private List<PastExamInfo> mPastExaminfoList;
	/**
	 * Both are filled by onScroll. mLastItem is the position just past the last visible row.
	 */
	private int mFirstItem;
	private int mLastItem;
	private View mFootView;
	/**
	 * Paging state from the most recent parse, from the cache or the network. It stays null until
	 * one succeeds, and the worker thread in run() writes it.
	 */
	private PageModelInfo mPageModelInfo;
	private int mSubjectID;
	private int mUserID;
	private ImageView mIvLoading;
	private MySharedPreferences mMySharedPreferences;
	private String value = "";
	private AnimationDrawable background;
	private PastExamInfo mPastExamInfo;
	/**
	 * Read once in onResume and then reset to -1. Only 0 and 1 change the tapped paper's counters.
	 */
	public static int PastExamState;
	/**
	 * Message codes exchanged between PastExamRunnable and mHandler.
	 */
	private final int SUECESS = 0x111;
	private final int FAILED = 0x222;
	private View mIncludeNetwork;
	private Button mReLoading;

	/**
	 * Built while the activity's fields are set up on the main thread, so handleMessage runs there
	 * and can touch views and the adapter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:
				// Page 1 replaces whatever is shown, including rows from the cache, while later
				// pages are appended.
				if (mPageModelInfo.getCurrentPageIndex() == 1) {
					mPastExaminfoList.clear();
				}
				mIncludeNetwork.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				// The footer is removed after each load and added again in onScrollStateChanged
				// when another page is requested.
				mListView.removeFooterView(mFootView);

				List<PastExamInfo> list = (List<PastExamInfo>) msg.obj;
				mPastExaminfoList.addAll(list);
				mPastExamAdapter.setPastExamInfoList(mPastExaminfoList);
				mIvLoading.setVisibility(View.GONE);
				background.stop();
				break;
			case FAILED:
				// The network error view appears only when there is nothing to show, so cached or
				// earlier rows stay visible after a failed load.
				if (mPastExaminfoList == null
						|| mPastExaminfoList.size() == 0) {
					mIncludeNetwork.setVisibility(View.VISIBLE);
				}
				mListView.onRefreshComplete();
				mListView.removeFooterView(mFootView);
				mFootView.setVisibility(View.GONE);
				mIvLoading.setVisibility(View.GONE);
				background.stop();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_past_exam);

		// findViewById must run first because initView and initData use the views and the
		// background animation it sets.
		findViewById();
		initView();
		listListenter();
		initMemeber();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mPastExamInfo is set only on an item click. initMemeber resets the static to -1 in
		// onCreate, so the first onResume skips both branches.
		if (PastExamState == 0) {
			mPastExamInfo.setUnFinishCount(1);
			mPastExamAdapter.notifyDataSetChanged();

		} else if (PastExamState == 1) {
			// For example, a finish count of 2 becomes 3 and the unfinished count becomes 0.
			int finishcount = mPastExamInfo.getFinishCount();
			finishcount++;
			mPastExamInfo.setUnFinishCount(0);
			mPastExamInfo.setFinishCount(finishcount);
			mPastExamAdapter.notifyDataSetChanged();
		}
		// Reset so the change is applied only once per return to this screen.
		PastExamState = -1;
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mListView = (SubjectListView) findViewById(R.id.detail_list);
		// Inflated without a parent so the same view can be added to and removed from the list
		// many times.
		mFootView = LayoutInflater.from(PastExamActivity.this).inflate(
				R.layout.load_more, null);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		mIncludeNetwork = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);
		if (ConfigExam.bNightMode)
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		else
			mIvLoading.setBackgroundResource(R.drawable.loading);

		// The cast expects both loading resources to be frame animations.
		background = (AnimationDrawable) mIvLoading.getBackground();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The theme is applied again on every start, so a night mode change made while away shows
		// when the user returns.
		if (ConfigExam.bNightMode) {
			showBlackBg();
		} else {
			showWhiteBg();
		}
		if (mPastExamAdapter != null) {
			mPastExamAdapter.notifyDataSetChanged();
		}
	}

	private void showBlackBg() {
		findViewById(R.id.title_layout).setBackgroundResource(
				R.color.yj_titlebg_night);
		findViewById(R.id.container_root).setBackgroundResource(
				R.color.yj_mainbg_night);
		findViewById(R.id.titleline).setBackgroundResource(
				R.color.yj_linebg_night);
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_bar_home_night);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		mTitleBar.setTextColor(getResources().getColor(
				R.color.yj_black_papers_night));

	}

	private void showWhiteBg() {
		findViewById(R.id.title_layout).setBackgroundResource(
				R.color.yj_titlebg_light);
		findViewById(R.id.container_root).setBackgroundResource(
				R.color.yj_mainbg_light);
		findViewById(R.id.titleline).setBackgroundResource(
				R.color.yj_linebg_light);
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_bar_home);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		mTitleBar
				.setTextColor(getResources().getColor(R.color.yj_black_one));
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText(getString(R.string.tip_past_exam_title));
		// The footer is added here, before initData sets the adapter.
		mListView.addFooterView(mFootView);
		mListView.setOnScrollListener(this);
		mReLoading.setOnClickListener(this);
	}

	private void listListenter() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one skips a leading row that comes before the data, so position 1
				// maps to list index 0.
				mPastExamInfo = mPastExaminfoList.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", mSubjectID);
				bundle.putInt("PaperId",
						mPastExamInfo.getPaperId());
				bundle.putString("DisplayTitle",
						getString(R.string.tip_past_exam_title));
				bundle.putInt("ExamType", 2);
				bundle.putString("ParseMark",
						"PaperResult");
				// Bundle.putString under "SubjectID" replaces the int stored above, so the
				// analysis path carries SubjectID as a string. PaperID is added as a string too.
				if (VersionConfig.getPapersLoadedState()) {
					IntentUtil.startDisplayPapersAcitvity(PastExamActivity.this, bundle);
				} else {
					bundle.putBoolean("AnalysisModle", true);
					bundle.putString("SubjectID",
							mSubjectID + "");
					bundle.putString("PaperID",
							mPastExamInfo.getPaperId() + "");
					IntentUtil.startDisplayAnalysisActivity(PastExamActivity.this, bundle);
				}

			}
		});
	}

	private void initMemeber() {
		PastExamState = -1;
	}

	private void initData() {
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(PastExamActivity.this);
		mPastExaminfoList = new ArrayList<PastExamInfo>();
		mPastExamAdapter = new PastExamAdapter(PastExamActivity.this,
				mPastExaminfoList);
		mListView.setAdapter(mPastExamAdapter);
		// Missing extras would throw here. A missing "SubjectID" key gives 0.
		mSubjectID = getIntent().getExtras().getInt("SubjectID");
		mUserID = ExamApplication.getAccountInfo().userId;
		// The key joins userId, subjectId and the class name with "#$$#". run() writes page 1
		// under the same key.
		value = mMySharedPreferences.getValue(
				ExamApplication.getAccountInfo().userId
						+ "#$$#"
						+ ExamApplication.getAccountInfo().subjectId
						+ "#$$#"
						+ "PastExamActivity", "");
		// With no cache, the pull refresh header shows progress. Otherwise the cached rows show at
		// once, and the small animation runs while page 1 is fetched again. stop() before start()
		// restarts it from the first frame.
		if ("".equals(value)) {// 第一次加载
			mListView.pullRefreshGoing();
			Utils.executeTask(new PastExamRunnable(1, mSubjectID, mUserID));
		} else {
			showCache(value);
			mIvLoading.setVisibility(View.VISIBLE);
			background.stop();
			background.start();
			Utils.executeTask(new PastExamRunnable(1, mSubjectID, mUserID));
		}
	}

	@SuppressWarnings("unchecked")
	private void showCache(String value) {
		PastExamInfoParser pastExamInfoParser = new PastExamInfoParser();
		HashMap<String, Object> hashMap = pastExamInfoParser.parser(value);
		new Message();
		if (hashMap != null) {
			List<PastExamInfo> pastExaminfoList = (List<PastExamInfo>) hashMap
					.get("pastExamInfoList");
			mPageModelInfo = (PageModelInfo) hashMap.get("pageModelInfo");
			if (pastExaminfoList != null) {

				mPastExaminfoList.addAll(pastExaminfoList);
				mPastExamAdapter.setPastExamInfoList(mPastExaminfoList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.reLoading:
			onReLoadding();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts again from page 1 and hides the error view while the request runs.
	 */
	private void onReLoadding() {
		mListView.pullRefreshGoing();
		mIncludeNetwork.setVisibility(View.GONE);
		Utils.executeTask(new PastExamRunnable(1, mSubjectID, mUserID));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More pages exist while pageIndex × pageSize < totalSum. For example, page 2 × 10 = 20 <
		// 25, so page 3 is requested. After page 3, 30 is not below 25, so paging stops.
		if (mPageModelInfo != null
				&& mPageModelInfo.getCurrentPageIndex()
						* mPageModelInfo.getPageSize() < mPageModelInfo
						.getTotalSum()) {

			// With one leading row, mLastItem − 1 equals the row count only when the final data
			// row is visible. The request fires only once the scroll has stopped.
			if (mLastItem - 1 == mPastExaminfoList.size()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mListView.addFooterView(mFootView);
				mPastExamAdapter.notifyDataSetChanged();
				refreshLoadMoreList();
			}
		}

	}

	/**
	 * The next page number comes from mPageModelInfo, which the reply then replaces.
	 */
	private void refreshLoadMoreList() {
		mFootView.setVisibility(View.VISIBLE);
		Utils.executeTask(new PastExamRunnable(
				mPageModelInfo.getCurrentPageIndex() + 1, mSubjectID, mUserID));
	}

	/**
	 * Holds the page, subject and user fixed when it is created, so each request is independent of
	 * later changes to the fields.
	 */
	class PastExamRunnable implements Runnable {
		int pageNumber = 0;
		int subjectID = 0;
		int userID = 0;

		public PastExamRunnable(int pageNumber, int subjectID, int userID) {
			this.pageNumber = pageNumber;
			this.subjectID = subjectID;
			this.userID = userID;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetPapers");
			String url = getPastExamInfoListURL(Md5);
			HttpDownload downloader;
			try {
				downloader = new HttpDownload(url);
				PastExamInfoParser pastExamInfoParser = new PastExamInfoParser();
				String content = downloader.getContent();
				HashMap<String, Object> hashMap = pastExamInfoParser
						.parser(content);
				LogUtil.print("PastExamContent", content);
				Message msg = new Message();
				// A null parse, a missing list or any exception in the try block all end as
				// FAILED.
				if (hashMap == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				} else {
					List<PastExamInfo> pastExaminfoList = (List<PastExamInfo>) hashMap
							.get("pastExamInfoList");
					// Assigned on the worker thread before the message is posted, even when the
					// list is missing.
					mPageModelInfo = (PageModelInfo) hashMap.get("pageModelInfo");
					if (pastExaminfoList == null) {
						msg.what = FAILED;
						mHandler.sendMessage(msg);
					} else {
						// Only page 1 is saved, so the cache always holds the first page, which
						// initData shows on the next visit.
						if (pageNumber == 1) {
							mMySharedPreferences
									.setValue(
											ExamApplication.getAccountInfo().userId
													+ "#$$#"
													+ ExamApplication
															.getAccountInfo().subjectId
													+ "#$$#"
													+ "PastExamActivity",
											downloader.getContent());
						}

						msg.what = SUECESS;
						msg.obj = pastExaminfoList;
						mHandler.sendMessage(msg);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

		/**
		 * 生成URL.
		 * 
		 * @param Md5
		 * @return
		 */
		private String getPastExamInfoListURL(String Md5) {
			// The format fills subjectID, userID and pageNumber, in that order, into the
			// url_getPapers resource. The security code is then appended.
			String url = String.format(getString(R.string.url_getPapers),
					subjectID, userID, pageNumber);
			url += Md5;
			return url;
		}
	}
}
