/*
 * Lists community posts page by page inside a pull-to-refresh list. Each load runs a
 * GetRankRunnable through Utils.executeTask: it builds the request from the host activity's "id"
 * extra, the fixed argument "0" and the page counter, downloads and parses the posts and page
 * count, then applies them on the UI thread. A "down" load (initial, pull-down or refresh)
 * restarts at page 1 and replaces the list; an "up" load appends. The page count decides whether
 * pull-up stays enabled or an end-of-data footer is shown. A post edited in PostDetailActivity is
 * swapped back into the list by its post id.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TopicNewFragment extends Fragment {

	private LayoutInflater inflater;
	private View mainView;
	private ListView mListView;
	private RelativeLayout mRelativeEmpty;
	private PullToRefreshListView mPullList;
	/**
	 * Page to request next; reset to 1 for "down" loads and incremented after each successful
	 * load.
	 */
	protected int position = 1;
	private CommunityBaseAdapter adapter;
	/**
	 * Backing list for the adapter; replaced wholesale by "down" loads and extended by "up" loads.
	 */
	public List<CommunityBaseInfo> list = null;
	/**
	 * Footer shown once the last page has been loaded.
	 */
	private TextView footerView;
	/**
	 * Supplied through init and handed to the adapter on every successful load.
	 */
	private MyTouch myTouch;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		footerView = new TextView(getActivity());
		footerView.setTextSize(17);
		footerView.setClickable(false);
		footerView.setPadding(Utils.dip2px(getActivity(), 15),
				Utils.dip2px(getActivity(), 15),
				Utils.dip2px(getActivity(), 15),
				Utils.dip2px(getActivity(), 15));
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.parseColor("#999999"));
		footerView.setText("没有更多数据");

		// Taken here, after onCreateView has set mPullList, because the load callbacks add and
		// remove the footer on this inner ListView.
		mListView = mPullList.getRefreshableView();
		mPullList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down goes back to page 1, whereas pull-up uses the position left by the
				// previous successful load.
				position = 1;
				getDataTask("down");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getDataTask("up");
			}
		});

		// 开始载入数据
		getDataTask("down");
		list = new ArrayList<CommunityBaseInfo>();
		adapter = new CommunityBaseAdapter(list, getActivity());
		mPullList.setAdapter(adapter);

		mPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// Adapter positions are one ahead of list indices, so index 1 maps to list.get(0);
				// clicks outside 1..list.size(), such as on the footer, do nothing.
				if (index >= 1 && index <= list.size()) {
					Intent intent = new Intent();
					intent.putExtra("CommunityBaseInfo", list.get(index - 1));
					intent.setClass(getActivity(), PostDetailActivity.class);
					startActivityForResult(intent, 0x111);
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The returned post replaces the first list entry with the same post id; when none
			// matches, the list stays unchanged.
			CommunityBaseInfo communityBaseInfoResult = (CommunityBaseInfo) data
					.getSerializableExtra("CommunityBaseInfo");
			// A post returning with, say, 20 replies reaches the threshold and is flagged hot with
			// isHot set to 1.
			if (communityBaseInfoResult.getReplyCount() >= 20)// 回复数达到20时标记为热门
			{
				communityBaseInfoResult.setIsHot(1);
			}
			for (int i = 0; i < list.size(); i++) {
				CommunityBaseInfo communityBaseInfo = list.get(i);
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

	protected void getDataTask(String tag) {
		Utils.executeTask(new GetRankRunnable(tag));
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
		// Pull-up stays off until the first load shows that more pages exist.
		mPullList.setMode(Mode.PULL_FROM_START);

		return mainView;
	}

	class GetRankRunnable implements Runnable {
		String tag;
		private List<CommunityBaseInfo> listCache;

		public GetRankRunnable(String tag) {
			this.tag = tag;
		}

		public void run() {
			// Returns early when the fragment is detached, because getString and getActivity are
			// needed for the URL.
			if (!isAdded())
				return;
			String url = getTextBookURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				String content = downloader.getContent();
				// The same response is parsed twice, once for the post list and once for the page
				// count.
				listCache = (List<CommunityBaseInfo>) new CommunityPostBaseParser()
						.parser(content).get("communityBaseInfoList");
				final int totalcount = ((PageModelInfo) new CommunityPostBaseParser()
						.parser(content).get("PageModelInfo")).getPageCount();// 总页数
				// If the activity has gone by the time the download finishes, the result is
				// dropped and no UI update is posted.
				FragmentActivity activity = getActivity();
				if (activity == null)
					return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPullList.onRefreshComplete();// 表示下拉刷新完成
						// Position still equals the page just loaded here. With a page count of 2,
						// loading page 2 switches to pull-down only and shows the footer, while
						// loading page 1 enables both directions.
						if (position >= totalcount) {// 取消底部刷新
							mPullList.setMode(Mode.PULL_FROM_START);
							// 先移除已添加的底部再重新添加
							if (mListView.getFooterViewsCount() > 0) {
								// Taking the footer off first avoids adding it twice when the last
								// page is loaded again.
								mListView.removeFooterView(footerView);
							}
							mListView.addFooterView(footerView);
						} else {
							mPullList.setMode(Mode.BOTH);
							if (mListView.getFooterViewsCount() > 0) {
								mListView.removeFooterView(footerView);
							}
						}

						// For "down", the parsed page becomes the list and the empty view shows
						// only when it holds no posts; for "up", the page is appended.
						if (tag.equals("down")) {
							list = listCache;
							if (listCache.size() == 0) {
								mRelativeEmpty.setVisibility(View.VISIBLE);
							} else {
								mRelativeEmpty.setVisibility(View.GONE);
							}
						} else {
							list.addAll(listCache);
						}
						// Only reached on success, so after a failure the next pull-up asks for
						// the same page.
						position++;
						adapter.setCommunityBaseInfoList(list, myTouch);
						adapter.notifyDataSetChanged();
					}

				});
			} catch (Exception e) {
				// On any download or parse exception, position is not advanced; if the activity
				// still exists and the fragment is attached, the refresh indicator is stopped and
				// a failure toast is shown.
				FragmentActivity activity = getActivity();
				if (activity == null)
					return;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isAdded())
							return;
						mPullList.onRefreshComplete();// 表示下拉刷新完成
						MyToast.show(getActivity(), "加载失败",
								Toast.LENGTH_SHORT);
					}
				});
				e.printStackTrace();
			}
		}

		private String getTextBookURL() {

			final String urlString = getString(R.string.url_community_getposts);
			// Fills the format string with the host activity's "id" extra, the literal "0" and the
			// current page number.
			return String.format(urlString, getActivity().getIntent()
					.getStringExtra("id"), "0", "" + position);
		}
	}

	public void init(MyTouch myTouch2) {
		myTouch = myTouch2;
	}

	/**
	 * Behaves like a pull-down: go back to page 1 and replace the list.
	 */
	public void refresh() {
		position = 1;
		getDataTask("down");
	}
}
