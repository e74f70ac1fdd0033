/*
 * Lets the user search questions by keyword within a row of subject tabs and shows paged results
 * in a list. onCreate finds the views and wires the listeners, then a background NavRunnable
 * builds the tab list from the cached exam list and posts it to mHandler, which creates one tab
 * view per entry and selects the first. Searching runs SearchRunnnable for page one, and scrolling
 * to the end runs SearchLoadMoreRunnnable for later pages. Both report through mSearchHandler on
 * the main thread, which merges pages into mSearchInfoList and caches them per tab and keyword.
 * Per-tab state (next page, total count, scroll position) lives in maps keyed by the tab's nav ID,
 * so switching back to a tab can restore its results without a new request.
 */
package com.solvito.tiku.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.SearchAdapter;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.NavigationInfo;
import com.solvito.tiku.info.SearchSubjectInfo;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.json.SearchSubjectInfoParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.SearchSubjectInfoView;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the clear icon, the cancel/search button and every tab, and as
 * the scroll listener that drives paging of the result list.
 */
public class SearchSubjectActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private ImageView mDeleteAllInput;
	private TextView mBtnCancle;
	private EditText mSearchInput;
	/**
	 * Tabs in display order; a tab view's tag is its index in this list, which onClick uses to
	 * look the tab up.
	 */
	private List<NavigationInfo> mNavigationInfoList;
	private SubjectListView mCustomListView;
	/**
	 * Page used for the first request of a new search; it is only set, to 1, in search().
	 */
	private int mCurrentPage;
	/**
	 * True while the input has any characters, which makes the cancel button start a search
	 * instead of closing.
	 */
	private boolean mbSearch;
	/**
	 * Result lists keyed by the tab ID followed by the trimmed keyword; tab 12 and keyword "abc"
	 * give "12abc". Values are the copies made in mSearchHandler.
	 */
	private HashMap<String, Object> mHashListCache;
	/**
	 * Tab views keyed by NavigationInfo.toString(), filled in mHandler and read whenever tabs are
	 * restyled.
	 */
	private HashMap<String, TextView> mHashTextView;
	/**
	 * Total result count per tab, keyed by the tab ID as a string; SearchRunnnable writes it and
	 * onScrollStateChanged compares it with the loaded size.
	 */
	private HashMap<String, Integer> mTotaolPageCountMap;
	/**
	 * First visible list position per tab ID, saved on each scroll state change and restored when
	 * a cached tab is shown again.
	 */
	private HashMap<Integer, Integer> mHashSelectionCache;
	private MyDialog mMyDialog;
	private View mFootView;
	/**
	 * mFirstItem and mLastItem are updated by onScroll; mLastItem is one past the last visible
	 * position.
	 */
	private int mFirstItem;
	private int mLastItem;
	private SearchAdapter mAdapterSearch;
	private List<SearchSubjectInfo> mSearchInfoList;
	/**
	 * Last requested page per tab ID as a string; raised before each load-more request and lowered
	 * again if that page fails.
	 */
	private HashMap<String, Integer> mNextpageMap;

	private LinearLayout mNav;
	/**
	 * Nav ID of the selected tab; requests carry it back in arg1 so that responses for a different
	 * tab are ignored.
	 */
	private int mSearchID;
	private LinearLayout mDataEmptyLin;
	private TextView mTextEmptyTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// findViewById must run first because the later steps use the found views, and initMember
		// must create the maps before initData starts NavRunnable, whose result fills
		// mHashTextView.
		findViewById();
		initMember();
		initView();
		initPopupView();
		initData();
		searchInputLisener();
		onEditorActionListener();
		CustomListLisonListener();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Theme and tab styles are reapplied on each start so the current value of
		// ConfigExam.bNightMode is shown whenever the screen becomes visible.
		if (ConfigExam.bNightMode) {
			showBlackBg();
		} else {
			showWhiteBg();
		}

		int size = mNavigationInfoList.size();

		// Index of the tab whose results are shown, so it stays highlighted.
		int targ = 0;
		for (int i = 0; i < size; i++) {
			if (mNavigationInfoList.get(i).getNavID() == mSearchID) {
				targ = i;
				break;
			}
		}

		for (int i = 0; i < size; i++) {
			NavigationInfo nav = mNavigationInfoList.get(i);

			if (null != mHashTextView) {
				TextView textView = mHashTextView.get(nav.toString());

				try {
					// Reapply the tab styles for the current day or night mode, keeping the
					// tab whose results are shown highlighted.
					resetBackground(i, size, textView, targ);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		// Forces the visible rows to be rebound on each start.
		if (null != mAdapterSearch) {
			mAdapterSearch.notifyDataSetChanged();
		}
	}

	/**
	 * Day theme: light backgrounds, blue divider and button text, and the day icons for the clear
	 * button and the search field.
	 */
	private void showWhiteBg() {
		findViewById(R.id.main_layout).setBackgroundResource(
				R.color.yj_mainbg_light);
		findViewById(R.id.title_layout).setBackgroundResource(
				R.color.yj_titlebg_light);
		findViewById(R.id.title_line).setBackgroundResource(
				R.color.yj_linebg_light);
		findViewById(R.id.tv_vline).setBackgroundColor(
				Color.parseColor("#007dff"));
		mBtnCancle.setTextColor(Color.parseColor("#007dff"));
		mDeleteAllInput
				.setBackgroundResource(R.drawable.selector_button_close);

		Drawable drawable = getResources().getDrawable(R.drawable.search_nor);
		mSearchInput.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
	}

	/**
	 * Night theme: dark backgrounds, grey divider and button text, and the night icons for the
	 * clear button and the search field.
	 */
	private void showBlackBg() {
		findViewById(R.id.main_layout).setBackgroundResource(
				R.color.yj_mainbg_night);
		findViewById(R.id.title_layout).setBackgroundResource(
				R.color.yj_titlebg_night);
		findViewById(R.id.title_line).setBackgroundResource(
				R.color.yj_linebg_night);
		findViewById(R.id.tv_vline).setBackgroundColor(
				Color.parseColor("#8793a6"));
		mBtnCancle.setTextColor(Color.parseColor("#8793a6"));
		mDeleteAllInput
				.setBackgroundResource(R.drawable.selector_button_close_night);
		Drawable drawable = getResources().getDrawable(
				R.drawable.search_nor_night);
		mSearchInput.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void findViewById() {
		mBtnCancle = (TextView) findViewById(R.id.btn_cancel);
		mNav = (LinearLayout) findViewById(R.id.nav);
		mDeleteAllInput = (ImageView) findViewById(R.id.image_delete_all);
		mSearchInput = (EditText) findViewById(R.id.edit_text);

		// Shows the clear icon only while the field has text; the second watcher added in
		// searchInputLisener handles the button label.
		mSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (arg0.length() == 0) {
					mDeleteAllInput.setVisibility(View.INVISIBLE);
				} else {
					mDeleteAllInput.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		mCustomListView = (SubjectListView) findViewById(R.id.detail_list);

		// Footer that is shown while a further page loads; initView adds it to the list.
		mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);

		mDataEmptyLin = (LinearLayout) findViewById(R.id.data_empty_lin);
		mTextEmptyTip = (TextView) findViewById(R.id.text_empty_tip);
	}

	private void initView() {
		mBtnCancle.setOnClickListener(this);
		mDeleteAllInput.setOnClickListener(this);
		mCustomListView.setOnScrollListener(this);
		// The footer is added here, before initData calls setAdapter.
		mCustomListView.addFooterView(mFootView);
	}

	private void initPopupView() {
		// Loading dialog that mHandler dismisses once the tab list result arrives.
		mMyDialog = new MyDialog(SearchSubjectActivity.this, R.style.dialog,
				true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
	}

	private void initData() {

		// Working list for the current tab's results; the adapter and the cache receive copies
		// through setSearchInfoList and mHashListCache.
		mSearchInfoList = new ArrayList<SearchSubjectInfo>();
		mAdapterSearch = new SearchAdapter(mSearchInfoList,
				SearchSubjectActivity.this);
		mCustomListView.setAdapter(mAdapterSearch);

		mNavigationInfoList = new ArrayList<NavigationInfo>();

		// Builds the tabs off the main thread; the result reaches the views through mHandler.
		Utils.executeTask(new NavRunnable());
	}

	private void initMember() {
		mHashTextView = new HashMap<String, TextView>();
		mHashListCache = new HashMap<String, Object>();
		mHashSelectionCache = new HashMap<Integer, Integer>();
		mNextpageMap = new HashMap<String, Integer>();
		mTotaolPageCountMap = new HashMap<String, Integer>();
		mbSearch = false;
	}

	private void CustomListLisonListener() {
		// Rows that are not SearchSubjectInfoView, such as the footer, are ignored. The clicked
		// question's ID, the account's subject ID and fixed display values are passed to the
		// analysis screen.
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				if (!(view instanceof SearchSubjectInfoView)) {
					return;
				}
				SearchSubjectInfoView searchSubjectInfoView = (SearchSubjectInfoView) view;
				SearchSubjectInfo searchSubjectInfo = searchSubjectInfoView
						.getMockInfo();

				Bundle bundle = new Bundle();

				bundle.putString("SubjectID", ""
						+ ExamApplication.getAccountInfo().subjectId);
				bundle.putInt("ExamType", 13);
				bundle.putString("ParseMark", "GetSearchQuestionInfoResult");
				bundle.putInt("QuestionID",
						searchSubjectInfo.getQuestionId());
				bundle.putString("DisplayTitle",
						getString(R.string.search_quesiton));

				IntentUtil.startDisplayAnalysisActivity(
						SearchSubjectActivity.this, bundle);
			}
		});

	}

	private void onEditorActionListener() {
		mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after search().
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return false;
			}
		});

	}

	// 监听输入框，如果有文字，按钮变成搜索，如果没有文字，按钮变成取消
	private void searchInputLisener() {
		// temp is captured in onTextChanged and read in afterTextChanged, which runs after it for
		// the same edit.
		mSearchInput.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (temp.length() > 0) {
					mbSearch = true;
					mBtnCancle.setText(getString(R.string.search));
				} else {
					mbSearch = false;
					mBtnCancle.setText(getString(R.string.cancel));
				}
			}
		});
	}

	/**
	 * Builds one tab. Its view ID is 100000 plus the nav ID (nav ID 7 gives 100007), and its tag
	 * is its index. Index 0 is styled as selected, matching mHandler choosing the first tab as
	 * mSearchID.
	 */
	protected TextView getTextView(String textViewName, int textviewId,
			int textviewTag, int size) {
		TextView textView = new TextView(this);
		textView.setGravity(android.view.Gravity.CENTER);
		textView.setId(100000 + textviewId);
		resetBackground(textviewTag, size, textView, 0);
		textView.setTextSize(16);
		textView.setText(textViewName);
		textView.setTag(textviewTag);
		textView.setOnClickListener(this);
		return textView;
	}

	/**
	 * Styles one tab by position and mode. Index 0 gets the left-edge drawable, index size-1 the
	 * right-edge drawable, and the tabs between them the left drawable, while the tab equal to
	 * targ gets the selected drawable and white text instead. Only the two edge tabs get
	 * wrap-content layout params (-2 is WRAP_CONTENT). With 4 tabs and targ 2 the result is left,
	 * left, selected, right. A single tab takes the index 0 branch.
	 */
	private void resetBackground(int textviewTag, int size, TextView textView,
			int targ) {

		if (ConfigExam.bNightMode) {
			if (textviewTag == 0) {
				// Padding values are in pixels.
				textView.setPadding(15, 5, 15, 5);
				if (textviewTag == targ) {
					textView.setBackgroundResource(R.drawable.search_select_night);
					textView.setTextColor(getResources().getColor(
							R.color.yj_white_two));
				} else {
					textView.setBackgroundResource(R.drawable.search_left_night);
					textView.setTextColor(getResources().getColor(
							R.color.yj_gray_two));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						-2, -2);
				textView.setLayoutParams(params);

			} else if (textviewTag == size - 1) {
				textView.setPadding(15, 5, 15, 5);
				if (textviewTag == targ) {
					textView.setBackgroundResource(R.drawable.search_select_night);
					textView.setTextColor(getResources().getColor(
							R.color.yj_white_two));
				} else {
					textView.setBackgroundResource(R.drawable.search_right_night);
					textView.setTextColor(getResources().getColor(
							R.color.yj_gray_two));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						-2, -2);
				textView.setLayoutParams(params);
			} else {
				textView.setPadding(15, 5, 15, 5);
				if (textviewTag == targ) {
					textView.setBackgroundResource(R.drawable.search_select_night);
					textView.setTextColor(getResources().getColor(
							R.color.yj_white_two));
				} else {
					textView.setBackgroundResource(R.drawable.search_left_night);
					textView.setTextColor(getResources().getColor(
							R.color.yj_gray_two));
				}
			}
		} else {
			if (textviewTag == 0) {
				textView.setPadding(15, 5, 15, 5);
				if (textviewTag == targ) {
					textView.setBackgroundResource(R.drawable.search_select);
					textView.setTextColor(getResources().getColor(
							R.color.yj_white_two));
				} else {
					textView.setBackgroundResource(R.drawable.search_left);
					textView.setTextColor(getResources().getColor(
							R.color.yj_black_two));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						-2, -2);
				textView.setLayoutParams(params);

			} else if (textviewTag == size - 1) {
				textView.setPadding(15, 5, 15, 5);
				if (textviewTag == targ) {
					textView.setBackgroundResource(R.drawable.search_select);
					textView.setTextColor(getResources().getColor(
							R.color.yj_white_two));
				} else {
					textView.setBackgroundResource(R.drawable.search_right);
					textView.setTextColor(getResources().getColor(
							R.color.yj_black_two));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						-2, -2);
				textView.setLayoutParams(params);
			} else {
				textView.setPadding(15, 5, 15, 5);
				if (textviewTag == targ) {
					textView.setBackgroundResource(R.drawable.search_select);
					textView.setTextColor(getResources().getColor(
							R.color.yj_white_two));
				} else {
					textView.setBackgroundResource(R.drawable.search_left);
					textView.setTextColor(getResources().getColor(
							R.color.yj_black_two));
				}
			}
		}

	}

	private void deletAll() {
		mbSearch = false;
		// Setting empty text also fires both watchers, which hide the clear icon and set the same
		// flag and label.
		mSearchInput.setText("");
		mBtnCancle.setText(getString(R.string.cancel));
	}

	private void search() {

		// The empty view is hidden at the start; the handler shows it again if the search finds
		// nothing or fails.
		mDataEmptyLin.setVisibility(View.GONE);

		String strTargSearch = mSearchInput.getText().toString().trim();

		if (strTargSearch.equals("")) {
			// An empty keyword sends no request and reports SEARCH_FAILED for the current tab with
			// arg2 0, so the handler clears the list and does not change any page counter.
			Message msg = new Message();
			msg.what = SEARCH_FAILED;
			msg.arg1 = mSearchID;
			mSearchHandler.sendMessage(msg);
		} else {
			// The adapter is emptied, the tab's page counter restarts at 1 and page one is fetched
			// in the background while the pull-refresh indicator shows.
			mAdapterSearch.setSearchInfoList(new ArrayList<SearchSubjectInfo>());
			mCurrentPage = 1;
			mNextpageMap.put(mSearchID + "", mCurrentPage);// 记录页面对应的页数
			Utils.hideSoftInputFromWindow(this);
			mCustomListView.pullRefreshGoing();// 下拉刷新
			Utils.executeTask(new SearchRunnnable(mSearchID, strTargSearch,
					mCurrentPage));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_delete_all:
			deletAll();
			break;
		case R.id.btn_cancel:
			// The button is labelled search while the field has text; otherwise it hides the
			// keyboard and closes the screen.
			if (mbSearch) {
				search();
			} else {
				Utils.hideSoftInputFromWindow(SearchSubjectActivity.this);
				finish();
			}

			break;

		default:

			// Any other clicked view is a tab. Its tag is its index, so the tab becomes mSearchID,
			// every tab is restyled with it highlighted, and then the cached or newly searched
			// results are shown.
			int targ = Integer.parseInt(v.getTag().toString());

			mSearchID = mNavigationInfoList.get(targ).getNavID();

			int size = mNavigationInfoList.size();

			for (int i = 0; i < size; i++) {
				NavigationInfo nav = mNavigationInfoList.get(i);
				TextView textView = mHashTextView.get(nav.toString());
				resetBackground(i, size, textView, targ);
			}

			searchOnClickNav();
			break;
		}

	}

	private void searchOnClickNav() {

		// Stops any running pull-refresh before switching the content.
		mCustomListView.onRefreshComplete();

		String strTargCache = mSearchID
				+ mSearchInput.getText().toString().trim();
		List<SearchSubjectInfo> searchInfoList = (List<SearchSubjectInfo>) mHashListCache
				.get(strTargCache);

		// A cache hit, even an empty list, is shown with the empty view set to match and the tab's
		// saved scroll position restored. Only a missing entry leads to a new search.
		if (searchInfoList != null) {

			mSearchInfoList.clear();
			mSearchInfoList.addAll(searchInfoList);

			if (mSearchInfoList.size() == 0) {
				mDataEmptyLin.setVisibility(View.VISIBLE);
			} else {
				mDataEmptyLin.setVisibility(View.GONE);
			}

			mAdapterSearch.setSearchInfoList(searchInfoList);

			Integer selection = mHashSelectionCache.get(mSearchID);

			if (null != selection) {
				mCustomListView.setSelection(selection);
			}

		} else {
			search();// 调用搜索接口
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// For example, first visible 15 with 7 visible gives mLastItem 22.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (mSearchInfoList != null) {
			// The top position is saved for this tab on every state change so that
			// searchOnClickNav can restore it.
			mHashSelectionCache.put(mSearchID,
					mCustomListView.getFirstVisiblePosition());
			Integer totalCount = mTotaolPageCountMap.get(mSearchID + "");
			boolean nextPage = false;
			if (totalCount == null)
				nextPage = false;
			// More pages exist only when the total from SearchRunnnable is known and larger than
			// the loaded count, as with a total of 35 and 20 rows loaded.
			if (totalCount != null && mSearchInfoList.size() < totalCount) {
				nextPage = true;
			}
			// Loading starts once scrolling stops at the end, which is when mLastItem equals the
			// result count plus two, the rows past the results including the footer. With 20
			// results, first 15 and 7 visible gives 22, so page loading starts.
			if ((mLastItem - 2 == mSearchInfoList.size())
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& nextPage) {
				refreshLoadMoreList();
			} else if (mFirstItem == 0) {
			}
		}
	}

	private void refreshLoadMoreList() {
		// A blank keyword does nothing. Otherwise the tab's counter is raised first, so it holds
		// the page in flight, and mSearchHandler lowers it again if that page fails.
		String searchText = mSearchInput.getText().toString().trim();
		if (!searchText.equals("")) {
			int Nextpage = mNextpageMap.get(mSearchID + "") + 1;
			mNextpageMap.put(mSearchID + "", Nextpage);// 记录页面对应的页数

			mFootView.setVisibility(View.VISIBLE);
			Utils.executeTask(new SearchLoadMoreRunnnable(mSearchID,
					searchText, Nextpage));
		}
	}

	/**
	 * Message codes for the tab-list result posted by NavRunnable.
	 */
	private final int SUECESS = 0x111;
	private final int FAILED = 0x222;
	/**
	 * Created during construction on the main thread, so it handles messages there and can change
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:

				mMyDialog.dismiss();

				List<NavigationInfo> infoList = (List<NavigationInfo>) msg.obj;

				if (infoList != null) {

					int size = infoList.size();

					// Tabs are only added when the count differs from the current child count, so
					// a repeated result of the same size adds nothing. The first tab becomes
					// selected, matching the highlight that getTextView gives index 0.
					if (size != mNav.getChildCount()) {
						for (int i = 0; i < size; i++) {

							NavigationInfo nav = infoList.get(i);
							TextView navTextView = getTextView(infoList.get(i)
									.getNavName(), nav.getNavID(), i, size);

							mNav.addView(navTextView);

							mHashTextView.put(nav.toString(), navTextView);

							navTextView.setOnClickListener(SearchSubjectActivity.this);
						}
						mSearchID = infoList.get(0).getNavID();
					}
				}
				break;

			case FAILED:
				mMyDialog.dismiss();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message codes for search results: arg1 holds the tab ID, and arg2 holds 0 for page one or
	 * the page number for a later page.
	 */
	private final int SEARCH_SUCCESS = 0X333;
	private final int SEARCH_FAILED = 0X444;
	private Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_SUCCESS:
				// Results for a tab other than the selected one are dropped.
				if (msg.arg1 == mSearchID) {

					mCustomListView.onRefreshComplete();

					mFootView.setVisibility(View.GONE);

					List<SearchSubjectInfo> infoList = (List<SearchSubjectInfo>) msg.obj;

					// Page one (arg2 of 0) replaces the current results, and a later page is
					// appended to them.
					if (msg.arg2 == 0) {
						mSearchInfoList.clear();
					}
					mSearchInfoList.addAll(infoList);

					// The cache and the adapter get their own copy, so later clear and addAll
					// calls on mSearchInfoList do not change what is stored.
					List<SearchSubjectInfo> infoCache = new ArrayList<SearchSubjectInfo>();

					infoCache.addAll(mSearchInfoList);

					// The cache key combines the selected tab ID with the text currently in the
					// field.
					String strTargCache = mSearchID
							+ mSearchInput.getText().toString().trim();
					mHashListCache.put(strTargCache, infoCache);

					mAdapterSearch.setSearchInfoList(infoCache);// 这里放入取到的列表

					// An empty result shows a tip naming the keyword, which is coloured red
					// through HTML.
					if (infoCache == null || infoCache.size() == 0) {
						mDataEmptyLin.setVisibility(View.VISIBLE);
						String strHtml = "没有找到与<font color='#ff0000'>"
								+ mSearchInput.getText().toString().trim()
								+ "</font>相关的题目";
						mTextEmptyTip.setText(Html.fromHtml(strHtml));
					} else {
						mDataEmptyLin.setVisibility(View.GONE);
					}

				}

				break;
			case SEARCH_FAILED:
				// A failed later page (arg2 above 0) gives its page number back to its tab.
				Integer page = mNextpageMap.get(msg.arg1 + "");
				// Example: page 3 fails while the map holds 3, so it goes back to 2 and the next
				// scroll to the end asks for page 3 again.
				if (msg.arg2 > 0 && page != null && page == msg.arg2) {
					mNextpageMap.put(msg.arg1 + "", msg.arg2 - 1);
				}
				// For the selected tab the footer and refresh indicator are stopped. With a
				// keyword the empty view is shown; without one the list is cleared.
				if (msg.arg1 == mSearchID) {
					mFootView.setVisibility(View.GONE);
					if (!mSearchInput.getText().toString().trim().equals("")) {
						mDataEmptyLin.setVisibility(View.VISIBLE);
					} else {
						mAdapterSearch
								.setSearchInfoList(new ArrayList<SearchSubjectInfo>());
					}
					mCustomListView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs in the background and builds the tab list: a first entry with the parent subject ID
	 * from VersionConfig, then one entry per cached exam with its subject ID and name. A null
	 * cache sends FAILED, and no tabs are built.
	 */
	class NavRunnable implements Runnable {

		@Override
		public void run() {

			mNavigationInfoList = new ArrayList<NavigationInfo>();

			// 获取本地缓存
			List<SlidingMenuEaxmListInfo> listInfoCache = StaticMemberUtils
					.geSlidingMenuExamList();

			if (listInfoCache != null) {

				NavigationInfo navigationInfo = new NavigationInfo();
				navigationInfo.setNavID(VersionConfig
						.getSubjectParent(SearchSubjectActivity.this));
				navigationInfo.setNavName("全部");
				mNavigationInfoList.add(navigationInfo);

				for (int i = 0; i < listInfoCache.size(); i++) {
					SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = listInfoCache
							.get(i);
					NavigationInfo navSlidingMenuInfo = new NavigationInfo();
					navSlidingMenuInfo.setNavID(slidingMenuEaxmListInfo
							.getSubjectID());
					navSlidingMenuInfo.setNavName(slidingMenuEaxmListInfo
							.getExamName());
					mNavigationInfoList.add(navSlidingMenuInfo);
				}

				Message msg = new Message();
				msg.what = SUECESS;
				msg.obj = mNavigationInfoList;
				mHandler.sendMessage(msg);
			} else {

				mHandler.sendEmptyMessage(FAILED);
			}
		}
	}

	/**
	 * Fetches page one for a tab. The URL is the url_papers_search format filled with tab ID,
	 * keyword and page, with the buildSecureCode result appended, then passed through
	 * Utils.getURL. A null parse result, a missing SearchInfoList or any exception, including a
	 * missing TotalCount failing to unbox, is reported as SEARCH_FAILED. On success the tab's
	 * total is stored before the message is sent, and arg2 stays 0 so the handler replaces the
	 * list.
	 */
	class SearchRunnnable implements Runnable {

		private int searchID;
		private String searchText;
		private int currentPage;

		public SearchRunnnable(int searchID, String searchText, int currentPage) {
			this.searchID = searchID;
			this.searchText = searchText;
			this.currentPage = currentPage;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetSearch");
			String url = getGetSearchURL(Md5);

			Message msg = new Message();
			msg.arg1 = searchID;

			try {
				HttpDownload downloader = new HttpDownload(url);
				SearchSubjectInfoParser searchSubjectInfoParser = new SearchSubjectInfoParser();
				HashMap<String, Object> hashMap = searchSubjectInfoParser
						.parser(downloader.getContent());

				if (hashMap == null) {
					msg.what = SEARCH_FAILED;
					mSearchHandler.sendMessage(msg);
					return;
				}

				List<SearchSubjectInfo> searchInfoList = (List<SearchSubjectInfo>) hashMap
						.get("SearchInfoList");
				if (searchInfoList == null) {
					msg.what = SEARCH_FAILED;
					mSearchHandler.sendMessage(msg);
					return;
				}

				int totalCount = (Integer) hashMap.get("TotalCount");
				mTotaolPageCountMap.put(searchID + "", totalCount);
				msg.what = SEARCH_SUCCESS;
				msg.obj = searchInfoList;
				mSearchHandler.sendMessage(msg);

			} catch (Exception e) {
				msg.what = SEARCH_FAILED;
				mSearchHandler.sendMessage(msg);
				e.printStackTrace();
			}

		}

		private String getGetSearchURL(String md5) {
			String Url = String.format(
					getString(R.string.url_papers_search),
					searchID, searchText, currentPage)
					+ md5;
			return Utils.getURL(Url);
		}
	}

	/**
	 * Fetches a later page with the same request but leaves the stored total as it is. It sets
	 * arg2 to the page, which makes the handler append the rows on success or lower the page
	 * counter on failure.
	 */
	class SearchLoadMoreRunnnable implements Runnable {

		private int searchID;
		private String searchText;
		private int currentPage;

		public SearchLoadMoreRunnnable(int searchID, String searchText,
				int currentPage) {
			this.searchID = searchID;
			this.searchText = searchText;
			this.currentPage = currentPage;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.arg1 = searchID;
			// arg2 is set before the request so that every failure path reports which page failed.
			msg.arg2 = currentPage;

			String Md5 = Utils.buildSecureCode("GetSearch");
			String url = getGetSearchURL(Md5);

			try {
				HttpDownload downloader = new HttpDownload(url);
				SearchSubjectInfoParser searchSubjectInfoParser = new SearchSubjectInfoParser();
				HashMap<String, Object> hashMap = searchSubjectInfoParser
						.parser(downloader.getContent());

				if (hashMap == null) {
					msg.what = SEARCH_FAILED;
					mSearchHandler.sendMessage(msg);
					return;
				}
				List<SearchSubjectInfo> searchInfoList = (List<SearchSubjectInfo>) hashMap
						.get("SearchInfoList");
				if (searchInfoList == null) {
					msg.what = SEARCH_FAILED;
					mSearchHandler.sendMessage(msg);
					return;
				}

				// Sends the new page. SEARCH_SUCCESS appends it to the shown results and caches
				// every page loaded so far under the same key.
				msg.what = SEARCH_SUCCESS;
				msg.obj = searchInfoList;
				mSearchHandler.sendMessage(msg);

			} catch (Exception e) {
				msg.what = SEARCH_FAILED;
				mSearchHandler.sendMessage(msg);
				e.printStackTrace();
			}

		}

		private String getGetSearchURL(String md5) {
			String Url = String.format(
					getString(R.string.url_papers_search),
					searchID, searchText, currentPage)
					+ md5;
			return Utils.getURL(Url);
		}
	}

}
