/*
 * Shows the signed-in user's practice history for the current subject as a paged list, with day
 * and night styling. initData first shows any cached first-page JSON from MySharedPreferences. It
 * then starts an ExerciseRunnable on a background task, which downloads and parses a page and
 * posts SUCCESS or FAILED to mHandler. The handler merges the rows into listAll and updates the
 * loading, footer and empty views on the UI thread. Scrolling to the end fetches later pages until
 * currentPage reaches totalPage, which parser sets. Row buttons open a report, resume a practice
 * or start a purchase, and a successful purchase result clears the toll flag on the matching rows.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.ExamPagerEntity;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseHistoryActivity extends BaseActivity implements OnScrollListener,OnClickListener{
	
    /**
     * Rows shown by ExerciseAdapter; it is replaced with a new list on every initData call and is
     * only changed on the UI thread.
     */
    private List<ExamPagerEntity> listAll;
	/**
	 * Message codes for mHandler; each message's arg1 is 11 for a first-page request and 10 for a
	 * later page.
	 */
	private final int SUCCESS = 819;
	private final int FAILED=1092;
	private SubjectListView mCustomListView;
	private ExerciseAdapter adapter = null;
	private LayoutInflater inflater = null;
	private View mFootView;
	/**
	 * Written by onScroll; mLastItem is one past the last visible adapter position and is read by
	 * onScrollStateChanged.
	 */
	private int mFirstItem,mLastItem;
	private boolean mbNextPage = true;//是否可以加载下一页，false 表示正在加载
	private int totalPage, currentPage = 1;//总页数和当前页
	private  MySharedPreferences mMySharedPreferences;
	private CheckedTextView mTitleText;
	private CheckedTextView checkLeft;//左边的返回按钮
	private RelativeLayout mRootLL;//Root
	private RelativeLayout mTitleLL;//标题
	private TextView mDivider;
    private LinearLayout mLinEmpty;
    private View mIncludeNetwork;
    private ImageView mIvLoading;
    private Button mReLoading;
    /**
     * Cached first-page JSON; empty means no cache exists, and only then does a failed request
     * show the network error view.
     */
    private String value ="";
    private AnimationDrawable background;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_execisehistory);
		// initView must run before initData, because initData sets the adapter on mCustomListView,
		// which initView looks up.
		findViewById();
		initView();
		initData();
	}
	/**
	 * Runs on the UI thread and applies the results that ExerciseRunnable posts from its
	 * background thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// A first-page response replaces all rows, including any rows that showCache added
				// from the cache, instead of appending to them.
				if(msg.arg1 == 11){
					listAll.clear();
				}
				mIncludeNetwork.setVisibility(View.GONE);//加载成功后隐藏网络错误提示
				// msg.obj is null when the response's "S" field is "0" (no practice yet).
				if (msg.obj != null)
					listAll.addAll((List<ExamPagerEntity>) msg.obj);
				adapter.notifyDataSetChanged();
				mCustomListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				mbNextPage = true;// 允许继续加载下一页
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				// The empty view is only ever made visible here; nothing in this class hides it
				// again.
				if(listAll.size() == 0){
					mLinEmpty.setVisibility(View.VISIBLE);
				}
				break;

			case FAILED:
				// With cached rows already on screen, a failure leaves them visible and does not
				// show the error view.
				if("".equals(value)){
					mIncludeNetwork.setVisibility(View.VISIBLE);
				}
				mCustomListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				// Resetting the flag on failure as well as success keeps paging from staying
				// locked after one failed request; a failed later page steps currentPage back.
				if (msg.arg1 == 10) {
					currentPage--;
				}
				mbNextPage = true;// 允许继续加载下一页
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Wires the retry button. The anonymous listener set second replaces the activity as listener,
	 * so a tap calls OnReLoading and never reaches onClick.
	 */
	private void findViewById() {
		mIncludeNetwork =  findViewById(R.id.include_network);
		mReLoading =  (Button) findViewById(R.id.reLoading);
		mReLoading.setOnClickListener(this);
		mReLoading.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnReLoading();
				
			}
		});
	}
	/**
	 * Hides the error view and restarts loading from page 1 with a fresh list and adapter.
	 */
	protected void OnReLoading() {
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}
	/**
	 * Rebuilds the list and adapter, then either shows the pull-refresh indicator when there is no
	 * cache, or shows the cache with the loading animation; in both cases it then fetches page 1.
	 */
	private void initData() {
		listAll = new ArrayList<ExamPagerEntity>();
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		//动态加载背景图片
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		background = (AnimationDrawable) mIvLoading.getBackground();
		// The cache key is userId, subjectId and a fixed tag joined by "#$$#", the same key that
		// ExerciseRunnable writes the first page under.
		mMySharedPreferences=MySharedPreferences.getMySharedPreferences(this);
		inflater = getLayoutInflater();
		adapter = new ExerciseAdapter();
		mCustomListView.setAdapter(adapter);
		//获取用户缓存
		value = mMySharedPreferences.getValue(ExamApplication
				.getAccountInfo().userId
				+ "#$$#"
				+ ExamApplication
				.getAccountInfo().subjectId
				+ "#$$#"
				+ "ExerciseHistroyActivity", "");
		// 判断缓存数据是否存在
		if ("".equals(value)) {
		// With no cache there is nothing to show, so only the list's refresh indicator signals
		// loading.
		mCustomListView.pullRefreshGoing();
		Utils.executeTask(new ExerciseRunnable());
		} else {
			showCache(value);
			mIvLoading.setVisibility(View.VISIBLE);
			// Stopping before starting restarts the frame animation from its first frame.
			background.stop();
			background.start();
			Utils.executeTask(new ExerciseRunnable());
		}
	}
	/**
	 * Parses cached JSON into listAll. Both a JSONException and an "S" value of "0" leave
	 * listCache null, which sends FAILED with arg1 0, so currentPage is not changed.
	 */
	private void showCache(String value2) {
		List<ExamPagerEntity> listCache = null;
		try {
			listCache = parser(value2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (listCache == null) {
			mHandler.sendEmptyMessage(FAILED);
		}else{
			listAll.addAll(listCache);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Adds the load_more footer, which stays in the list and is hidden or shown through
	 * visibility.
	 */
	private void initView() {
		mTitleText=(CheckedTextView) findViewById(R.id.title_bar);
		checkLeft= (CheckedTextView) findViewById(R.id.checked_left);
	    mRootLL = (RelativeLayout) findViewById(R.id.exercise_bg);
		mTitleLL = (RelativeLayout) findViewById(R.id.title_layout);
		mDivider=(TextView)findViewById(R.id.view_divider);
		mLinEmpty = (LinearLayout) findViewById(R.id.lin_empty);
		checkLeft.setOnClickListener(this);
		mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		mCustomListView = (SubjectListView) findViewById(R.id.lv_execise_history);
		mCustomListView.setOnScrollListener(this);
		mCustomListView.addFooterView(mFootView);
	}
	/**
	 * 设置日夜间模式
	 */
	private void setMode() {
		// Applies day or night colours from ConfigExam.bNightMode; the colours that differ per row
		// are set in getView instead.
		if (!ConfigExam.bNightMode) {
			mLinEmpty.setBackgroundResource(R.color.yj_mainbg_light);
			mRootLL.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
			mTitleLL.setBackgroundColor(getResources().getColor(R.color.yj_white_one));
			mDivider.setBackgroundColor(getResources().getColor(R.color.yj_linebg_light));
			mCustomListView.setDivider(getResources().getDrawable(R.color.yj_linebg_light));
			mCustomListView.setDividerHeight(1);
			Drawable mLeft = getResources().getDrawable(R.drawable.back);
			checkLeft.setCompoundDrawablesWithIntrinsicBounds(mLeft, null, null, null);
			mTitleText.setTextColor(Color.BLACK);
		} else {
			mLinEmpty.setBackgroundResource(R.color.yj_mainbg_night);
			mRootLL.setBackgroundColor(getResources().getColor(R.color.yj_color_report_night3));
			mTitleLL.setBackgroundColor(getResources().getColor(R.color.yj_night_one));
		    mDivider.setBackgroundColor(getResources().getColor(R.color.yj_linebg_night));
		    mCustomListView.setDivider(getResources().getDrawable(R.color.yj_linebg_night));
		    mCustomListView.setDividerHeight(1);
			Drawable mLeft = getResources().getDrawable(R.drawable.back_night);
			checkLeft.setCompoundDrawablesWithIntrinsicBounds(mLeft, null, null, null);
			mTitleText.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume so a mode change made in another screen shows on return;
		// notifyDataSetChanged redraws rows in the new colours.
		setMode();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Binds listAll rows; every getView call sets colours, visibility, text and click listeners,
	 * because a recycled view keeps the previous row's state.
	 */
	private class ExerciseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listAll.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entity; rows read listAll directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when there is one and inflates only when convertView is
			// null.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.exercise_item, null);
			}
			final ExamPagerEntity examPagerEntity = listAll.get(position);
			TextView mTvName = (TextView) convertView.findViewById(R.id.tv_PaperName);
			TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			TextView mTvNum = (TextView) convertView.findViewById(R.id.tv_exercisenum);
			TextView mTvNum1 = (TextView) convertView.findViewById(R.id.tv_exercisenum1);
			ImageButton btn_Execute = (ImageButton) convertView.findViewById(R.id.btn_execute);
			TextView mTvBuyOutdataDip = (TextView) convertView.findViewById(R.id.buy_outdata_dip);
			Button mBtnBuy = (Button) convertView.findViewById(R.id.btn_buy);
			mTvName.setText(examPagerEntity.pagerName);
			mTvTime.setText(examPagerEntity.createDateStr);
			if (!ConfigExam.bNightMode) {
				mTvName.setTextColor(getResources().getColor(R.color.yj_black_three));
				mTvTime.setTextColor(Color.parseColor("#A0A0A0"));
				mTvNum.setTextColor(Color.parseColor("#A0A0A0"));
				mTvNum1.setTextColor(Color.parseColor("#A0A0A0"));
				mBtnBuy.setTextColor(Color.parseColor("#ffffff"));
				mBtnBuy.setBackgroundResource(R.drawable.selector_button_yellowround);
				mTvBuyOutdataDip.setTextColor(Color.parseColor("#ff4444"));
			} else {
				mTvName.setTextColor(getResources().getColor(R.color.yj_gray_two));
				mTvTime.setTextColor(getResources().getColor(R.color.yj_main_text_night_color));
				mTvNum.setTextColor(getResources().getColor(R.color.yj_main_text_night_color));
				mTvNum1.setTextColor(getResources().getColor(R.color.yj_main_text_night_color));
				mBtnBuy.setTextColor(Color.parseColor("#cccccc"));
				mBtnBuy.setBackgroundResource(R.drawable.selector_button_yellowround_night);
				mTvBuyOutdataDip.setTextColor(Color.parseColor("#cc0000"));
			}
			// IsToll 0 shows the practice or report button; any other value shows the purchase
			// prompt and buy button instead.
			if (examPagerEntity.IsToll == 0) {
				mTvBuyOutdataDip.setVisibility(View.GONE);
				mBtnBuy.setVisibility(View.GONE);
				btn_Execute.setVisibility(View.VISIBLE);
			} else {
				mTvBuyOutdataDip.setVisibility(View.VISIBLE);
				mBtnBuy.setVisibility(View.VISIBLE);
				btn_Execute.setVisibility(View.GONE);
			}
			// IsState "1" opens results for a finished paper; any other value resumes the
			// practice.
			if ("1".equals(examPagerEntity.isState)) {
				mTvNum.setText(String.format(getResources().getString(R.string.execise_numcontinue),
						examPagerEntity.userQuestionCount));
				mTvNum1.setText(String.format(getResources().getString(R.string.execise_numcontinue1),
						examPagerEntity.totalQuestionsCount));
				btn_Execute.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.error_look_button));
				// Puts ParseMark and DisplayTitle twice with the same values. It also writes the
				// paper name into the shared AccountInfo before starting the next screen.
				btn_Execute.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle bundle = new Bundle();
						bundle.putString("SubjectID", (ExamApplication.getAccountInfo().subjectId) + "");
						bundle.putString("PaperID", examPagerEntity.pagerId);
						bundle.putString("ParseMark", "PaperResult");
						bundle.putString("DisplayTitle", examPagerEntity.pagerName);
						bundle.putString("UserExamPaperId", examPagerEntity.userExamPagerId);
						int examType = 0;
						// isGenerate maps to ExamType as "0"→2, "1"→1, "2"→3, "3"→0, and anything
						// else →18 in this branch only; the resume branch leaves other values at
						// 0.
						if (examPagerEntity.isGenerate.equals("0")) {
							examType = 2;
						} else if (examPagerEntity.isGenerate.equals("1")) {
							examType = 1;
						} else if (examPagerEntity.isGenerate.equals("2")) {
							examType = 3;
						} else if (examPagerEntity.isGenerate.equals("3")) {
							examType = 0;
						} else {
							examType = 18;
						}
						String nameString = examPagerEntity.pagerName;
						bundle.putInt("ExamType", examType);
						bundle.putBoolean("IsExercise", true);
						bundle.putString("ParseMark", "PaperResult");
						AccountInfo accountInfo = ExamApplication.getAccountInfo();
						accountInfo.displayTitle = nameString;
						ExamApplication.setAccountInfo(accountInfo);
						bundle.putString("DisplayTitle", nameString);

						// When papers are not marked as loaded it always opens the analysis view;
						// otherwise IsGenerate "0" or "1" opens the paper report and any other
						// value opens the capacity report.
						if (!VersionConfig.getPapersLoadedState()) {
							bundle.putBoolean("AnalysisModle", true);
							bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId + "");
							bundle.putString("PaperID", examPagerEntity.pagerId + "");
							IntentUtil.startDisplayAnalysisActivity(ExerciseHistoryActivity.this, bundle);
						} else if(examPagerEntity.isGenerate.equals("0") || examPagerEntity.isGenerate.equals("1")){
							IntentUtil.startPapersReportActivity(ExerciseHistoryActivity.this, bundle);
						}else {
							IntentUtil.startCapacityReportActivity(ExerciseHistoryActivity.this, bundle);
						}

					}
				});

			} else {
				mTvNum.setText(String.format(getResources().getString(R.string.execise_numcontinue),
						examPagerEntity.userQuestionCount));
				mTvNum1.setText(String.format(getResources().getString(R.string.execise_numcontinue1),
						examPagerEntity.totalQuestionsCount));
				btn_Execute.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_practice_normal));
				btn_Execute.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle bundle = new Bundle();
						bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
						// Integer.parseInt needs pagerId to be a decimal integer string, or it
						// throws NumberFormatException inside the click handler.
						bundle.putInt("PaperId", Integer.parseInt(examPagerEntity.pagerId));
						int examType = 0;
						if (examPagerEntity.isGenerate.equals("0")) {
							examType = 2;
						} else if (examPagerEntity.isGenerate.equals("1")) {
							examType = 1;
						} else if (examPagerEntity.isGenerate.equals("2")) {
							examType = 3;
						} else if (examPagerEntity.isGenerate.equals("3")) {
							examType = 0;
						}
						bundle.putInt("ExamType", examType);
						bundle.putBoolean("IsExercise", true);
						bundle.putString("ParseMark", "PaperResult");
						bundle.putString("DisplayTitle", examPagerEntity.pagerName);
						IntentUtil.startDisplayPapersAcitvity(ExerciseHistoryActivity.this, bundle);
					}
				});

			}
			mBtnBuy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					MobclickAgent.onEvent(ExerciseHistoryActivity.this, "V2_5_BuyStart");
					// Keeps the tapped row so onActivityResult can match the bought chapter;
					// request code 273 is checked there.
					paperEntity = examPagerEntity;
					Intent intent = new Intent(ExerciseHistoryActivity.this, SecurePayInfo2Activity.class);
					intent.putExtra("ExamSiteId", examPagerEntity.ChapterExamSiteId);
					intent.putExtra("subjectId", examPagerEntity.SubjectId);
					startActivityForResult(intent, 273);
					ExerciseHistoryActivity.this.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				}
			});
			return convertView;
		}

	}
	/**
	 * Fetches one page. Instances made by the no-argument constructor load page 1, cache the raw
	 * response and replace the list; instances made by the other constructor append a later page.
	 */
	class ExerciseRunnable implements Runnable {
		/**
		 * This field hides the activity's currentPage; the request uses only this copy.
		 */
		public int currentPage = 1;
		public boolean tagFirst = true;

		public ExerciseRunnable() {
		}

		/**
		 * The tag string is not stored; calling this constructor is what marks the request as a
		 * later page.
		 */
		public ExerciseRunnable(String tag, int currentPage) {
			this.tagFirst = false;
			this.currentPage = currentPage;
		}

		/**
		 * Fills url_exercise with the subjectId, the userId and the page index, then appends the
		 * secure code.
		 */
		private String getExerciseURL(String md5, int index) {
			String url = "";
			url = String.format(getString(R.string.url_exercise), ExamApplication.getAccountInfo().subjectId,
					ExamApplication.getAccountInfo().userId, index);
			return url + md5;
		}

		@Override
		public void run() {
			// The secure code is derived from the fixed method name "GetMyExecise".
			String Md5 = Utils.buildSecureCode("GetMyExecise");
			String url = getExerciseURL(Md5, currentPage);
			try {
				HttpDownload download = new HttpDownload(url);
				List<ExamPagerEntity> listCache = parser(download.getContent());
				// Only first-page responses are cached, and they overwrite the previous cache
				// under the key read in initData.
				if (tagFirst == true) {
						mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId +
								"#$$#" + ExamApplication.getAccountInfo().subjectId+
								"#$$#" + "ExerciseHistroyActivity",
								download.getContent());
				}
				Message msg = new Message();
				msg.what = SUCCESS;
				msg.obj = listCache;
				// arg1 tells the handler whether to clear listAll (11) or append (10).
				msg.arg1 = tagFirst == true ? 11 : 10;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				// Any exception, from the network or from parsing, becomes FAILED with the same
				// first-page or later-page marker.
				mHandler.obtainMessage(FAILED, tagFirst == true ? 11 : 10, 0).sendToTarget();
				e.printStackTrace();
			}

		}
	}
	/**
	 * Returns null when "S" is "0"; otherwise it sets totalPage from PageCount and returns one
	 * entity per array element. This side effect on totalPage also happens for cached content.
	 */
	public List<ExamPagerEntity> parser(String content) throws JSONException {
		List<ExamPagerEntity> list = null;
		JSONObject jobj1 = new JSONObject(content);
		JSONObject jobj = jobj1.getJSONObject("GetMyExeciseResult");
		// A missing key or wrongly typed value makes the JSONObject getters throw JSONException,
		// which callers handle.
		if (!"0".equals(jobj.getString("S"))) {
			totalPage = jobj.getInt("PageCount");
			list = new ArrayList<ExamPagerEntity>();
			JSONArray jarr = jobj.getJSONArray("TKUserExamPaperEntityList");
			for (int i = 0; i < jarr.length(); i++) {
				ExamPagerEntity ep = new ExamPagerEntity();
				jobj = jarr.getJSONObject(i);
				ep.pagerId = jobj.getString("PaperId");
				ep.pagerName = jobj.getString("PaperName");
				ep.userExamPagerId = jobj.getString("UserExamPaperId");
				ep.isState = jobj.getString("IsState");
				ep.userScore = jobj.getString("UserScore");
				ep.isGenerate = jobj.getString("IsGenerate");
				ep.lastQuestionNumber = jobj.getString("LastQuestionNumber");
				ep.tkUserAnswerEntityList = jobj.getString("TkUserAnswerEntityList");
				ep.totalQuestionsCount = jobj.getString("TotalQuestionsCount");
				ep.rightQuestionsCount = jobj.getString("RightQuestionsCount");
				// Keeps only the text before the first space; a value with no space is kept whole.
				ep.createDateStr = jobj.getString("CreateDateStr").split(" ")[0];
				ep.userQuestionCount = jobj.getString("UserQuestionCount");
				// ChapterInfo is optional; without it ChapterExamSiteId, IsToll and SubjectId keep
				// the entity's default values.
				if (jobj.has("ChapterInfo")) {
					JSONObject jsonChapterInfo = jobj.getJSONObject("ChapterInfo");
					ep.ChapterExamSiteId = jsonChapterInfo.getInt("ChapterExamSiteId");
					ep.IsToll = jsonChapterInfo.getInt("IsToll");
					ep.SubjectId = jsonChapterInfo.getInt("SubjectId");
				}

				list.add(ep);
			}
		}
		return list;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 10 with 12 visible rows gives mLastItem 22.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;// 保存在最上边的item序号
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The scroll must be idle, no page may be loading, and mLastItem minus 2 must equal the
		// row count. For example, 20 rows and mLastItem 22 pass the check, so the next page loads
		// while currentPage is below totalPage.
		if (mLastItem - 2 == listAll.size() && scrollState == SCROLL_STATE_IDLE && mbNextPage == true) {
			if (currentPage < totalPage)
				refreshLoadMoreList();
		}
		
	}
	/**
	 * Advances currentPage before the request; the handler steps it back if this page fails.
	 */
	private void refreshLoadMoreList() {
		mFootView.setVisibility(View.VISIBLE);
		currentPage++;
		// Blocks further page loads until the handler handles this request's result.
		mbNextPage = false;
		Utils.executeTask(new ExerciseRunnable("more", currentPage));
		
	}
	 @Override
		public void onBackTopPressed() {
			super.onBackTopPressed();
		}
	 /**
	  * Only the back control is handled here; the retry button has its own listener.
	  */
	 @Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.checked_left:
				 onBackTopPressed();
				break;
			
			}
			
		}
	 /**
	  * The row whose buy button was tapped last; set only by that button's listener.
	  */
	 protected ExamPagerEntity paperEntity;
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a successful result for request 273 changes rows; any other request code or
			// result code leaves them as they are.
			if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
				// An "all" extra of true means everything was bought, so every row is unlocked;
				// otherwise only the chapter saved in paperEntity is unlocked.
				if (data.getBooleanExtra("all", false)) {
					for (int i = 0; i < listAll.size(); i++) {
						listAll.get(i).IsToll = 0;
						adapter.notifyDataSetChanged();
					}
				} else {

                    // Rows match when both ChapterExamSiteId and SubjectId equal those of
                    // paperEntity; each match has IsToll set to 0 and is redrawn.
                    for(int i=0;i<listAll.size();i++){
                        if(listAll.get(i).ChapterExamSiteId==paperEntity.ChapterExamSiteId && listAll.get(i).SubjectId==paperEntity.SubjectId){
                            listAll.get(i).IsToll = 0;
                            adapter.notifyDataSetChanged();
                        }
                    }

				}
			}
		}
}
