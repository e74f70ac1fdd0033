/*
 * Shows a paged list of community posts in a pull-to-refresh list, loading pages on a background
 * task and applying them on the UI thread. The shared `position` field is the next page to
 * request: pull-down resets it to 1 and replaces `list`, pull-up appends the next page, and each
 * successful load increments it. Tapping a post opens its detail screen, and the returned post
 * replaces the entry with the same post id. `onCreateView` must run before `onActivityCreated`,
 * which uses the views it looks up.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.adapter.CommunityBaseAdapter;
import com.solvito.tiku.community.PostDetailActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CommunityBaseInfo;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.json.CommunityPostBaseParser;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyAnswerPostFragment extends Fragment {

	private View mainView;
	private ListView mListView;
	private LayoutInflater inflater;
	/**
	 * One-based page number put into the request URL; it is read before each load and incremented
	 * after each successful one.
	 */
	protected int position = 1;
	private TextView footerView;
	private PullToRefreshListView mPullList;
	private CommunityBaseAdapter adapter;
	public List<CommunityBaseInfo> list = null;
	private RelativeLayout mRelativeEmpty;
	/**
	 * Stored by `init` and handed to the adapter on every successful load.
	 */
	private MyTouch myTouch;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built once and added to or removed from the list as a footer depending on whether the
		// last page has been reached.
		footerView = new TextView(getActivity());
		footerView.setTextSize(17f);
		footerView.setClickable(false);
		footerView.setPadding(Utils.dip2px(getActivity(), 15f),
				Utils.dip2px(getActivity(), 15f),
				Utils.dip2px(getActivity(), 15f),
				Utils.dip2px(getActivity(), 15f));
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.parseColor("#999999"));
		footerView.setText("没有更多数据");
		mPullList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// Restarting at page 1 makes the load fetch the first page, and the "down"
						// tag makes it replace the list rather than append.
						position = 1;
						getDataTask("down");
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						getDataTask("up");
					}
				});
		getDataTask("down");

		list = new ArrayList<CommunityBaseInfo>();
		adapter = new CommunityBaseAdapter(list, getActivity());
		mPullList.setAdapter(adapter);
		mPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// index 0 is the pull-to-refresh header
				if (index >= 1) {
					// The upper bound skips a click on the footer view, whose index is one past
					// the last post.
					if (index <= list.size()) {
						Intent intent = new Intent();
						intent.putExtra("CommunityBaseInfo",
								list.get(index - 1));
						intent.setClass(getActivity(),
								PostDetailActivity.class);
						// The result comes back to `onActivityResult`, which does not check this
						// request code.
						startActivityForResult(intent, 273);
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// `data` is null when the detail screen finishes without setting a result, and then the
		// list is left unchanged.
		if (data != null) {
			CommunityBaseInfo communityBaseInfoResult = (CommunityBaseInfo) data
					.getSerializableExtra("CommunityBaseInfo");
			// A post whose reply count reached 20 or more while being viewed is flagged hot before
			// it goes back into the list.
			if (communityBaseInfoResult.getReplyCount() >= 20) {
				communityBaseInfoResult.setIsHot(1);
			}
			for (int i = 0; i < list.size(); i++) {
				CommunityBaseInfo communityBaseInfo = list.get(i);
				// Matching is by post id; the returned object takes the old entry's slot so the
				// order is kept, and the loop stops at the first match.
				if (communityBaseInfoResult.getPostId() == communityBaseInfo
						.getPostId()) {
					list.remove(i);
					list.add(i, communityBaseInfoResult);
					break;
				}
			}
			adapter.setCommunityBaseInfoList(list);
			adapter.notifyDataSetChanged();
		}
	}

	protected void getDataTask(String string) {
		Utils.executeTask(new GetRankRunnable(string));
	}

	class GetRankRunnable implements Runnable {

		private List<CommunityBaseInfo> listCache;
		String tag;

		public GetRankRunnable(String tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			// A fragment that is no longer attached has no activity or resources to build the URL,
			// so the task does nothing.
			if (isAdded()) {
				String url = getTextBookURL();
				HttpDownload downloader;
				try {
					downloader = new HttpDownload(url);
					String content = downloader.getContent();

					// The parser returns a map from which the post list and the paging info are
					// taken by key; the content is parsed once for each.
					listCache = (List<CommunityBaseInfo>) new CommunityPostBaseParser()
							.parser(content).get("communityBaseInfoList");
					final int totalcount = ((PageModelInfo) new CommunityPostBaseParser()
							.parser(content).get("PageModelInfo"))
							.getPageCount();

					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							mPullList.onRefreshComplete();
							// on the last page, disable pull-up and show the "no more data" footer
							if (position >= totalcount) {
								mPullList
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								// Removing the footer first keeps it from being added twice when
								// several last-page loads happen in a row.
								if (mListView.getFooterViewsCount() > 0) {
									mListView.removeFooterView(footerView);
								}
								mListView.addFooterView(footerView);
							} else {
								mPullList
										.setMode(PullToRefreshBase.Mode.BOTH);
								if (mListView.getFooterViewsCount() > 0) {
									mListView.removeFooterView(footerView);
								}
							}

							if (tag.equals("down")) {
								// A refresh swaps in the new page's list object, which is why the
								// adapter is given `list` again below.
								list = listCache;
								if (listCache.size() == 0) {
									mRelativeEmpty.setVisibility(View.VISIBLE);
								} else {
									mRelativeEmpty.setVisibility(View.GONE);
								}
							} else {
								list.addAll(listCache);
							}
							// After loading page 1, `position` becomes 2, so the next pull-up
							// requests page 2.
							position++;
							adapter.setCommunityBaseInfoList(list,myTouch);
							adapter.notifyDataSetChanged();
						}
					});

				} catch (Exception e) {
					// Any failure, from the network or from parsing, ends the refresh spinner and
					// shows a failure toast, but only while the fragment is still attached.
					final Activity activity = getActivity();
					if (activity == null) {
						e.printStackTrace();
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isAdded()) {
								mPullList.onRefreshComplete();
								MyToast.show(getActivity(), "加载失败",
										Toast.LENGTH_SHORT);
							}
						}
					});
					e.printStackTrace();
				}
			}
		}

		private String getTextBookURL() {
			String url = null;

			// When the hosting intent has no "ismine" extra, the user's own posts are loaded;
			// otherwise the URL also needs the "id" extra, which defaults to -1.
			boolean isMine = getActivity().getIntent().getBooleanExtra(
					"ismine", true);
			if (isMine) {
				url = String.format(getString(R.string.url_community_getmyanswerposts),
						position + "");
			} else {
				url = String
						.format(getString(R.string.url_community_getotheranswerposts),
								getActivity().getIntent().getIntExtra("id", -1)
										+ "", position + "");
			}

			return url;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mainView = inflater.inflate(R.layout.topics_list, null);
		mRelativeEmpty = (RelativeLayout) mainView
				.findViewById(R.id.re_meg_empty);
		mPullList = (PullToRefreshListView) mainView
				.findViewById(R.id.list_topics);
		mPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = mPullList.getRefreshableView();
		return mainView;
	}

	/**
	 * Sets the touch handler passed to the adapter; a load that finishes before this call passes
	 * null.
	 */
	public void init(MyTouch myTouch) {
		this.myTouch = myTouch;
	}
}
