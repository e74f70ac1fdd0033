/*
 * Runs a full-screen search over community posts. Typing turns the cancel button into a search
 * button, and pressing it resets paging and hands a SearchRunable to Utils.executeTask. The
 * runnable downloads the search URL, parses it with CommunityPostBaseParser and posts the
 * resulting list to mHandler. The handler replaces or appends rows in mList, which it shares with
 * CommunityBaseAdapter, and turns pull-up loading on or off by comparing the row count with the
 * total in mPageModelInfo. Clicking a row opens PostDetailActivity.
 */
package com.solvito.tiku.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.tiku.adapter.CommunityBaseAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CommunityBaseInfo;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.json.CommunityPostBaseParser;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostSearchDialog extends Dialog {

	private PullToRefreshListView mPullToRefreshListView;
	private CommunityBaseAdapter mCommunityBaseAdapter;
	private List<CommunityBaseInfo> mList;
	private ListView mListView1;
	private LinearLayout mLinSearchLoading;// 搜索正在加载
	private TextView mTvSearchErro;// 未搜索到结果
	private TextView mTvInit;// 初始状态
	private TextView mTvRefreshBg;// 列表背景
	private RelativeLayout mLin;
	private TextView mBtnCancle;// 取消按钮
	private EditText mSearchInput;// 搜索输入框
	private ImageView mDeleteAllInput;// 删除输入
	/**
	 * True while the input holds text; it decides whether the cancel button runs a search or
	 * closes the dialog.
	 */
	private boolean mbSearch;// 是否处于搜索状态
	private MyTouch myTouch;
	/**
	 * Null until the first search; onClickSearch creates it, and each response replaces it with
	 * the parsed page info used for the next page number and the total count.
	 */
	private PageModelInfo mPageModelInfo;
	/**
	 * Message codes for mHandler: first page loaded, failure, and next page appended.
	 */
	private final int SearchSuccess = 0x111;
	private final int SearchErro = 0x2222;
	private final int SearchNextSuccess = 0x333;
	private TextView footerView;
	private Context context;

	public PostSearchDialog(Context context, MyTouch myTouch) {
		super(context, R.style.dialog);
		this.myTouch = myTouch;
		this.context = context;
		// The layout must be set before findViewById looks up the widgets, and initView must run
		// after that lookup because it attaches the adapter to the found list.
		setContentView(R.layout.view_search_dialog);

		findViewById();
		initView();
		initSearchDialog();
		onRefreshScrollViewListener();
		listOnclick();
		searchInputLisener();
		initFootView();
	}

	/**
	 * Builds the "no more data" label once; mHandler adds it as a list footer when all results are
	 * loaded and removes it otherwise.
	 */
	private void initFootView() {
		footerView = new TextView(context);
		footerView.setTextSize(17);
		footerView.setClickable(false);
		footerView.setPadding(Utils.dip2px(context, 15), Utils.dip2px(context,
				15), Utils.dip2px(context, 15), Utils.dip2px(context, 15));
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.parseColor("#999999"));
		footerView.setText("没有更多数据");
	}

	private void findViewById() {
		mLin = (RelativeLayout) findViewById(R.id.lin);
		mLinSearchLoading = (LinearLayout) findViewById(R.id.lin_searching);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mTvSearchErro = (TextView) findViewById(R.id.tv_search_erro);
		mTvInit = (TextView) findViewById(R.id.tv_init);
		mTvRefreshBg = (TextView) findViewById(R.id.tv_refresh_bg);
		mBtnCancle = (TextView) findViewById(R.id.btn_cancel);
		mDeleteAllInput = (ImageView) findViewById(R.id.image_delete_all);
		mSearchInput = (EditText) findViewById(R.id.edit_text);
		mListView1 = mPullToRefreshListView.getRefreshableView();
		// One button serves both roles: it searches while text is entered and otherwise dismisses,
		// hiding the keyboard in either case.
		mBtnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("Search", "Search = " + mbSearch);
				hideSoftWindow();
				if (mbSearch) {
					onClickSearch();
				} else {
					dismiss();
				}
			}

		});
		mDeleteAllInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deletAll();
			}

		});
		// Touching the initial placeholder closes the dialog; returning false leaves the touch
		// unconsumed.
		mTvInit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
	}

	private void hideSoftWindow() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the dialog supplies the window token; mLin is used here.
		imm.hideSoftInputFromWindow(mLin.getWindowToken(), 0);
	}

	/**
	 * Sizes the window to the whole display, anchors it at the top, dims what lies behind it,
	 * opens the keyboard on show and resizes the layout around the keyboard.
	 */
	private void initSearchDialog() {
		this.setCanceledOnTouchOutside(true);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = this.getWindow()
				.getAttributes();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.width = wm.getDefaultDisplay().getWidth();
		layoutParams.height = wm.getDefaultDisplay().getHeight();
		layoutParams.alpha = 1.0f;
		getWindow().setAttributes(layoutParams);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 上下拉监听
	 */
	private void onRefreshScrollViewListener() {
		// Pulling stays off until a search result shows that more rows remain.
		mPullToRefreshListView.setMode(Mode.DISABLED);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down loads nothing and only ends the refresh animation.
						mPullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up fetches the next page, using the page index from the last
						// response.
						Utils.executeTask(new SearchRunable(true));
					}
				});
	}

	/**
	 * 输入框监听
	 */
	private void searchInputLisener() {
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
				// temp is the text captured in onTextChanged, so its length reflects the edit just
				// made.
				Log.v("Search", "temp.length() = " + temp.length());
				if (temp.length() > 0) {
					mbSearch = true;
					mBtnCancle.setText(PostSearchDialog.this.context
							.getString(R.string.search));
					mDeleteAllInput.setVisibility(View.VISIBLE);
				} else {
					mbSearch = false;
					mBtnCancle.setText(PostSearchDialog.this.context
							.getString(R.string.cancel));
					mDeleteAllInput.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * 列表点击事件
	 */
	private void listOnclick() {
		mPullToRefreshListView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent();
						// The click position counts the list's header row, so the row is
						// mList's arg2 - 1; it must be Serializable to travel in the Intent.
						if (arg2 - 1 >= mList.size()) {
							// Positions past the data, such as the "no more data" footer, open
							// nothing.
							return;
						}
						intent.putExtra("CommunityBaseInfo",
								(Serializable) mList.get(arg2 - 1));
						intent.setClass(context, PostDetailActivity.class);
						context.startActivity(intent);
					}
				});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The keyboard is hidden after the dialog closes, whether the close came from the button,
		// the placeholder or outside touches.
		hideSoftWindow();
	}

	private void deletAll() {
		mSearchInput.setText("");
	}

	/**
	 * 点击搜索事件
	 */
	private void onClickSearch() {
		mLinSearchLoading.setVisibility(View.VISIBLE);
		// A fresh PageModelInfo restarts paging, so the URL is built from its initial index rather
		// than from the previous search's last page.
		mPageModelInfo = new PageModelInfo();
		Utils.executeTask(new SearchRunable(false));
	}

	private void initView() {
		mList = new ArrayList<CommunityBaseInfo>();
		mCommunityBaseAdapter = new CommunityBaseAdapter(mList, context);
		mPullToRefreshListView.setAdapter(mCommunityBaseAdapter);
		mCommunityBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs off the UI thread; bCommunityNext only selects which success code is sent, so the
	 * handler knows whether to replace or append rows.
	 */
	class SearchRunable implements Runnable {

		private boolean bCommunityNext;

		public SearchRunable(boolean next) {
			this.bCommunityNext = next;
		}

		@Override
		public void run() {
			String url = getSearchUrl();
			Log.v("SearchRunable", "url = " + url);
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				String content;
				content = httpDownload.getContent();
				Log.v("SearchRunable", "content = " + content);
				CommunityPostBaseParser communityPostBaseParser = new CommunityPostBaseParser();
				HashMap<String, Object> comunityHashMap = communityPostBaseParser
						.parser(content);
				// A null parse result is reported the same way as an exception: as SearchErro.
				if (comunityHashMap == null) {
					mHandler.sendEmptyMessage(SearchErro);
				} else {
					// mPageModelInfo is replaced here before the message is sent, so the handler's
					// total-count checks see this response's page info.
					mPageModelInfo = (PageModelInfo) comunityHashMap
							.get("PageModelInfo");
					List<CommunityBaseInfo> list = (List<CommunityBaseInfo>) comunityHashMap
							.get("communityBaseInfoList");
					Message msg = new Message();
					if (bCommunityNext) {
						msg.what = SearchNextSuccess;
					} else {
						msg.what = SearchSuccess;
					}
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(SearchErro);
			}
		}

		private String getSearchUrl() {
			// The query is trimmed and UTF-8 URL-encoded, and the page requested is one past the
			// current index: if the last response reported index 2, this asks for 3. If encoding
			// throws, the unencoded text is used.
			String editSearch = mSearchInput.getText().toString().trim();
			// 获取下一个页面
			int pageIntext = mPageModelInfo.getCurrentPageIndex() + 1;
			try {
				editSearch = URLEncoder.encode(editSearch, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The query and the page number fill the url_community_post_search string resource, in
			// that order.
			return String.format(
					PostSearchDialog.this.context
							.getString(R.string.url_community_post_search),
					editSearch, pageIntext);
		}
	}

	/**
	 * Created with the looper of the thread that builds the dialog, so all the list and view
	 * updates from the runnable happen there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String strErro;
			List<CommunityBaseInfo> list;
			switch (msg.what) {
			case SearchSuccess:
				mLinSearchLoading.setVisibility(View.GONE);
				mTvSearchErro.setVisibility(View.GONE);
				mTvInit.setVisibility(View.GONE);
				list = (List<CommunityBaseInfo>) msg.obj;
				// On an empty result the error text is shown, and the rows from the previous
				// search are cleared.
				if (list == null || list.size() == 0) {
					mList.clear();
					mCommunityBaseAdapter.notifyDataSetChanged();
					strErro = "未匹配到‘"
							+ mSearchInput.getText().toString()
							+ "’的帖子";
					mTvSearchErro.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setBackgroundColor(Color
							.parseColor("#00000000"));
					mTvRefreshBg.setVisibility(View.GONE);
				} else {
					// 准备加载更多
					mPullToRefreshListView.setBackgroundColor(Color
							.parseColor("#e8e8e8"));
					mList.clear();
					mList.addAll(list);
					mCommunityBaseAdapter
							.setCommunityBaseInfoList(mList, myTouch);
					mCommunityBaseAdapter.notifyDataSetChanged();
					mTvRefreshBg.setVisibility(View.VISIBLE);
				}
				// With a total of 25, ten loaded rows leave pull-up enabled, while 25 rows disable
				// it. An empty result against a total of 0 also disables it.
				if (mList.size() >= mPageModelInfo.getTotalSum()) {
					// 加载结束
					mPullToRefreshListView.setMode(Mode.DISABLED);
				} else {
					mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
				}
				// The footer is removed before it is added, so repeated searches never attach it
				// twice; it is shown only once every row is loaded.
				if (mList.size() >= mPageModelInfo.getTotalSum()) {
					try {
						if (mListView1.getFooterViewsCount() > 0) {
							mListView1.removeFooterView(footerView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mListView1.addFooterView(footerView);
				} else {
					try {
						if (mListView1.getFooterViewsCount() > 0) {
							mListView1.removeFooterView(footerView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case SearchErro:
				// Ends any pull-up animation. Rows from an earlier search stay in the list, and
				// strErro is only logged, so the error view keeps its own text.
				mPullToRefreshListView.onRefreshComplete();
				strErro = "未匹配到‘"
						+ mSearchInput.getText().toString() + "’的帖子";
				mTvInit.setVisibility(View.GONE);
				Log.v("SearchRunable", "SearchErro - strErro = " + strErro);
				mTvSearchErro.setVisibility(View.VISIBLE);
				mLinSearchLoading.setVisibility(View.GONE);
				break;
			case SearchNextSuccess:
				mPullToRefreshListView.onRefreshComplete();
				list = (List<CommunityBaseInfo>) msg.obj;
				// A null page leaves the loaded rows unchanged, but the total is still checked
				// below.
				if (list != null) {
					mList.addAll(list);
					// Appended rows go to the adapter with a null MyTouch, whereas a first search
					// passes myTouch.
					mCommunityBaseAdapter.setCommunityBaseInfoList(mList, null);
					mCommunityBaseAdapter.notifyDataSetChanged();
				}
				// The same end-of-results rule as a first search: at or past the total, loading
				// stops and the footer is re-added.
				if (mList.size() >= mPageModelInfo.getTotalSum()) {
					mPullToRefreshListView.setMode(Mode.DISABLED);
					try {
						if (mListView1.getFooterViewsCount() > 0) {
							mListView1.removeFooterView(footerView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mListView1.addFooterView(footerView);

				} else {
					mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
					// On this path the footer is removed only when more than one footer view is
					// registered.
					if (mListView1.getFooterViewsCount() > 1) {
						mListView1.removeFooterView(footerView);
					}
				}
				break;
			}
		}
	};
}
