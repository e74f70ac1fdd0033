/*
 * Shows a paged list of past exam papers for one subject and area, fetching pages on background
 * tasks and passing results to the UI thread through mHandler. onCreate reads bAll, the title and
 * the area ID from the intent extras, then initData shows any cached first page from shared
 * preferences and always requests page 1 again; bAll picks which runnable and URL template is
 * used. Scrolling to the end while more items remain requests the next page. The runnables write
 * mPageModelInfo from the worker thread before posting SUECESS or FAILED, and the handler reads it
 * to decide whether to clear or append. The public static PastExamState is read in onResume to
 * update the counts of the paper last tapped, then reset to -1.
 */
package com.solvito.tiku.activity;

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
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.info.PastExamInfo;
import com.solvito.tiku.json.PastExamInfoParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 历年真题
 * */
public class PastExamTwoActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Backing list for the adapter; the same instance is passed to the adapter and is cleared and
	 * appended in place, never replaced.
	 */
	private List<PastExamInfo> mPastExaminfoList;
	private PastExamAdapter mPastExamAdapter;
	/**
	 * Paper last tapped in the list; onResume changes its counts.
	 */
	private PastExamInfo mPastExamInfo;
	private View mIncludeNetwork;
	private CheckedTextView mCheckedLeft, mTitleBar;
	private SubjectListView mListView;
	/**
	 * Raw cached response for page 1, or empty when nothing has been stored under this key yet.
	 */
	private String value = "";
	private String mProvince;
	/**
	 * True sends every request through PastExamRunnableAll, false through PastExamRunnable; it is
	 * also part of the cache key.
	 */
	private boolean bAll=false;
	private int mAreaID=0;
	
	
	private ImageView mIvLoading, mIvEmpty;
	private Button mReLoading;
	private View mFootView;// 加载更多View
	/**
	 * One past the last visible row position, from onScroll; onScrollStateChanged compares it with
	 * the list size to detect the end of the list.
	 */
	private int mFirstItem;
	private int mLastItem;
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Paging state of the most recently parsed response, whether from the cache or a worker
	 * thread; null until one of them succeeds.
	 */
	private PageModelInfo mPageModelInfo;
	private int mSubjectID;
	private AnimationDrawable background;
	private int mUserID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_past_exam);
		bAll=getIntent().getExtras().getBoolean("bAll");
		mProvince=getIntent().getExtras().getString("DisplayTitle");
		mAreaID=getIntent().getExtras().getInt("AreaID");
		findViewById();
		initView();
		listListenter();
		initMemeber();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// State 0 marks the tapped paper as unfinished; state 1 clears that mark and adds one
		// finished attempt, e.g. a finish count of 2 becomes 3. The reset to -1 keeps a later
		// resume from counting the same result twice.
		if (PastExamState == 0) {
			mPastExamInfo.setUnFinishCount(1);
			mPastExamAdapter.notifyDataSetChanged();
		} else if (PastExamState == 1) {
			int finishCount = mPastExamInfo.getFinishCount();
			finishCount++;
			mPastExamInfo.setUnFinishCount(0);
			mPastExamInfo.setFinishCount(finishCount);
			mPastExamAdapter.notifyDataSetChanged();
		}
		PastExamState = -1;
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mListView =  (SubjectListView) findViewById(R.id.detail_list);
		mIvEmpty = (ImageView) findViewById(R.id.iv_empty);
		mIncludeNetwork = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);
		// The footer is inflated without a parent; it is added to and removed from the list as
		// paging requests start and finish.
		mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// This cast holds only if both loading drawables are animation lists, and it must follow
		// setBackgroundResource so it picks the drawable for the current mode.
		background = (AnimationDrawable) mIvLoading.getBackground();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Applied in onStart rather than once in onCreate, so a night mode change made while this
		// screen was hidden shows on return.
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
		mCheckedLeft
				.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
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
		Drawable drawable = getResources()
				.getDrawable(R.drawable.selector_bar_home);
		mCheckedLeft
				.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mTitleBar.setTextColor(getResources().getColor(
				R.color.yj_black_one));
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText(mProvince);
		mListView.addFooterView(mFootView);
		mListView.setOnScrollListener(this);
		mReLoading.setOnClickListener(this);
	}

	private void listListenter() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List positions are offset by one from list indices, e.g. position 1 maps to
				// index 0, so position 0 and any position past the last paper, such as the footer,
				// are ignored.
				if (position - 1 < 0 || position - 1 >= mPastExaminfoList.size()) {
					return;
				}
				mPastExamInfo = mPastExaminfoList.get(position - 1);

				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", mSubjectID);
				bundle.putInt("PaperId", mPastExamInfo.getPaperId());
				bundle.putString("DisplayTitle",
						getString(R.string.tip_past_exam_title));

				bundle.putInt("ExamType", 2);
				bundle.putString("ParseMark", "PaperResult");
				bundle.putInt("AreaId", mPastExamInfo.getAreaId());
				// 科目1直接进入解析模式
				if (Utils.getCurrentSubjectId() == 1 )
				{
					bundle.putBoolean("AnalysisModle", true);
					// Bundle keys are replaced on a second put, so on this path SubjectID is sent
					// as a String rather than the int stored above; PaperID is a separate key from
					// PaperId.
					bundle.putString("SubjectID", mSubjectID + "");
					bundle.putString("PaperID", mPastExamInfo.getPaperId() + "");
					IntentUtil.startDisplayAnalysisActivity(PastExamTwoActivity.this, bundle);
				}else
				{
					IntentUtil.startDisplayPapersAcitvity(
						PastExamTwoActivity.this, bundle);
				}
			}
		});
	}

	private void initMemeber() {
		// Clears any value left by an earlier screen so the first onResume changes nothing.
		PastExamState = -1;
	}

	private void initData() {
		mMySharedPreferences = MySharedPreferences
		.getMySharedPreferences(PastExamTwoActivity.this);
		mPastExaminfoList = new ArrayList<PastExamInfo>();
		mPastExamAdapter = new PastExamAdapter(PastExamTwoActivity.this,
				mPastExaminfoList);
		mListView.setAdapter(mPastExamAdapter);
		mSubjectID = getIntent().getExtras().getInt("SubjectID");
		mUserID = ExamApplication.getAccountInfo().userId;
		// The key joins user ID, subject ID, a fixed tag, bAll and area ID, e.g. user 5, subject
		// 1, bAll false, area 3 gives "5#$$#1#$$#PastExamActivity:false:3"; the runnables write
		// under the same pattern, so both must change together.
		value = mMySharedPreferences.getValue(ExamApplication
				.getAccountInfo().userId
				+ "#$$#"
				+ ExamApplication.getAccountInfo().subjectId
				+ "#$$#"
				+ "PastExamActivity"
				+ ":"+bAll+":" + mAreaID, "");
		// Without a cache the pull-refresh indicator shows progress; with one, the cached rows
		// appear at once and the loading image animates while page 1 is fetched again.
		if ("".equals(value)) {
			mListView.pullRefreshGoing();
			if(!bAll){
				Utils.executeTask(new PastExamRunnable(1, mSubjectID, 20,mAreaID));
			}else{
				Utils.executeTask(new PastExamRunnableAll(1, mSubjectID, 20,mAreaID));
			}
		} else {
			showCache(value);
			mIvLoading.setVisibility(View.VISIBLE);
			// 启动动画效果
			background.stop();
			background.start();
			if(!bAll){
				Utils.executeTask(new PastExamRunnable(1, mSubjectID, 20,mAreaID));
			}else{
				Utils.executeTask(new PastExamRunnableAll(1, mSubjectID, 20,mAreaID));
			}
			
		}
	}

	private void showCache(String value) {
		PastExamInfoParser pastExamInfoParser = new PastExamInfoParser();
		// The cache holds a raw response, so it is parsed exactly like a network reply; setting
		// mPageModelInfo here lets scroll paging work before the fresh reply arrives.
		HashMap<String, Object> hashMap = pastExamInfoParser.parserTwo(value);
		Message msg = new Message();
		if (hashMap != null) {
			List<PastExamInfo> pastExamList = (List<PastExamInfo>) hashMap
					.get("pastExamInfoList");
			PageModelInfo pageModelInfo = (PageModelInfo) hashMap
					.get("pageModelInfo");
			mPageModelInfo = pageModelInfo;
			if (pastExamList != null) {
				mPastExaminfoList.addAll(pastExamList);
				mPastExamAdapter.setPastExamInfoList(mPastExaminfoList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left: {
			onBackTopPressed();
		}
			break;
		case R.id.reLoading:
			// 点击重新加载
			onReLoadding();
			break;
		default:
			break;
		}
	}

   private void onReLoadding(){
		// A retry always restarts from page 1, so the handler clears the list on success.
		mIncludeNetwork.setVisibility(View.GONE);
		mListView.pullRefreshGoing();
		if(!bAll){
			Utils.executeTask(new PastExamRunnable(1, mSubjectID, 20,mAreaID));
		}else{
			Utils.executeTask(new PastExamRunnableAll(1, mSubjectID, 20,mAreaID));
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 10 with 8 rows visible gives 18.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mPageModelInfo != null) {
			// More data exists while current page times page size is below the total, e.g. page 2
			// of size 20 with a total of 45 gives 40 < 45, so page 3 is requested.
			if ((mPageModelInfo.getCurrentPageIndex() * mPageModelInfo
					.getPageSize()) < mPageModelInfo.getTotalSum()) {
				// With the one-row offset used in onItemClick, mLastItem - 1 equals the list size
				// only when the last paper row is on screen; requiring the idle state fires one
				// request per stop rather than one per scroll event.
				if ((mLastItem - 1) == mPastExaminfoList.size()
						&& scrollState == SCROLL_STATE_IDLE) {
					mListView.addFooterView(mFootView);
					mPastExamAdapter.notifyDataSetChanged();
					refreshLoadMoreList();
				}
			}
		}
	}

	private void refreshLoadMoreList() {
		mFootView.setVisibility(View.VISIBLE);
		if(!bAll){
			// The next page is one more than the page last parsed; page size stays 20.
			Utils.executeTask(new PastExamRunnable(mPageModelInfo
					.getCurrentPageIndex() + 1, mSubjectID, 20,mAreaID));
		}else{
			Utils.executeTask(new PastExamRunnableAll(mPageModelInfo
					.getCurrentPageIndex() + 1, mSubjectID, 20,mAreaID));
		}
	}

	/**
	 * Message codes that tell mHandler whether a runnable produced a list.
	 */
	private final int SUECESS = 273;
	private final int FAILED = 546;

	/**
	 * Created while the activity is built on the main thread, so it runs on the main looper and
	 * may touch views that the worker threads must not.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:
				mIncludeNetwork.setVisibility(View.GONE);
				// A page 1 reply replaces the cached or previously shown rows instead of appending
				// to them; later pages are appended.
				if (mPageModelInfo.getCurrentPageIndex() == 1) {
					mPastExaminfoList.clear();
				}
				mListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				mListView.removeFooterView(mFootView);
				List<PastExamInfo> pastExaminfoList = (List<PastExamInfo>) msg.obj;
				mPastExaminfoList.addAll(pastExaminfoList);
				mPastExamAdapter.setPastExamInfoList(mPastExaminfoList);
				mIvLoading.setVisibility(View.GONE);
				background.stop();
				// An empty result after a successful reply shows the empty image instead of the
				// list.
				if (mPastExaminfoList.size() == 0) {
					mListView.setVisibility(View.GONE);
					mIvEmpty.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mIvEmpty.setVisibility(View.GONE);
				}
				break;
			case FAILED:
				// The network error view appears only when there is nothing to show, so a failed
				// refresh leaves cached rows visible.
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

	/**
	 * Inner runnable that fetches one page with the GetGwyRecommendPaperNew code and the
	 * url_getPapers1 template; it shares the activity's fields and posts its result to mHandler.
	 */
	class PastExamRunnable implements Runnable {
		int pageNumber;
		int subjectID;
		int pageSize;
		int areaID;

		/**
		 * Every call site passes 20 for pageSize, and it fills the last format slot of the URL.
		 */
		public PastExamRunnable(int pageNumber, int subjectID, int pageSize, int areaID) {
			this.pageNumber = pageNumber;
			this.subjectID = subjectID;
			this.pageSize = pageSize;
			this.areaID=areaID;
		}

		@Override
		public void run() {
			// The secure code is appended to the end of the formatted URL by
			// getPastExamInfoListURL.
			String Md5 = Utils.buildSecureCode("GetGwyRecommendPaperNew");
			String url = getPastExamInfoListURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				PastExamInfoParser pastExamInfoParser = new PastExamInfoParser();
				HashMap<String, Object> hashMap = pastExamInfoParser
						.parserTwo(downloader.getContent());
				Message msg = new Message();
				if (hashMap == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
					return;
				}
				List<PastExamInfo> pastExamList = (List<PastExamInfo>) hashMap
						.get("pastExamInfoList");

				PageModelInfo pageModelInfo = (PageModelInfo) hashMap
						.get("pageModelInfo");
				// Set before the list is checked, so a reply with paging data but no list still
				// updates the paging state even though FAILED is sent.
				mPageModelInfo = pageModelInfo;
				if (pastExamList == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
					return;
				}
				String value = downloader.getContent();

				// Only page 1 is cached, so the cache never holds later pages and always matches
				// what a fresh screen first shows.
				if (pageNumber == 1)
				mMySharedPreferences
						.setValue(ExamApplication.getAccountInfo().userId
								+ "#$$#"
								+ ExamApplication.getAccountInfo().subjectId
								+ "#$$#"
								+ "PastExamActivity"
								+ ":"+bAll+":" + mAreaID, value);
				msg.what = SUECESS;
				msg.obj = pastExamList;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
				return;
			}
		}

		/**
		 * 获取完整的URL地址
		 */
		private String getPastExamInfoListURL(String md5) {
			// The argument order must match the placeholders in the url_getPapers1 string:
			// subject, area, account user ID, page number, then the page size.
			String url = String
					.format(getString(R.string.url_getPapers1),
							subjectID,areaID,
							ExamApplication.getAccountInfo().userId, pageNumber,
							pageSize);
			url += md5;
			return url;
		}
	}
	
	/**
	 * Same flow as PastExamRunnable, but it builds its code from GetGwyPaper and its URL from the
	 * url_getareaPapers1 template; it is used when bAll is true.
	 */
	class PastExamRunnableAll implements Runnable {
		int pageNumber;
		int subjectID;
		int pageSize;
		int areaID;

		public PastExamRunnableAll(int pageNumber, int subjectID, int pageSize, int areaID) {
			this.pageNumber = pageNumber;
			this.subjectID = subjectID;
			this.pageSize = pageSize;
			this.areaID=areaID;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetGwyPaper");
			String url = getPastExamInfoListURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				PastExamInfoParser pastExamInfoParser = new PastExamInfoParser();
				HashMap<String, Object> hashMap = pastExamInfoParser
						.parserTwo(downloader.getContent());
				Message msg = new Message();
				if (hashMap == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
					return;
				}
				List<PastExamInfo> pastExamList = (List<PastExamInfo>) hashMap
						.get("pastExamInfoList");

				PageModelInfo pageModelInfo = (PageModelInfo) hashMap
						.get("pageModelInfo");
				mPageModelInfo = pageModelInfo;
				if (pastExamList == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
					return;
				}
				String value = downloader.getContent();

				// Writes under the same key as initData and PastExamRunnable, so both fetch modes
				// keep separate caches only through the bAll part of the key.
				if (pageNumber == 1)
				mMySharedPreferences
						.setValue(ExamApplication.getAccountInfo().userId
								+ "#$$#"
								+ ExamApplication.getAccountInfo().subjectId
								+ "#$$#"
								+ "PastExamActivity"
								+ ":"+bAll+":" + mAreaID, value);
				msg.what = SUECESS;
				msg.obj = pastExamList;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
				return;
			}
		}

		/**
		 * 获取完整的URL地址
		 */
		private String getPastExamInfoListURL(String md5) {
			// The arguments go in the same order as in PastExamRunnable, so this template must use
			// the same placeholder order: subject, area, user ID, page number, then page size.
			String url = String
					.format(getString(R.string.url_getareaPapers1),
							subjectID,areaID,
							ExamApplication.getAccountInfo().userId, pageNumber,
							pageSize);
			url += md5;
			return url;
		}
	}

	/**
	 * Static, so the value is shared by every instance of this screen; onResume treats any value
	 * other than 0 or 1 as no change.
	 */
	public static int PastExamState;// 0-未完成 1-已完成
}
