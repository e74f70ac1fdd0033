/*
 * Shows a paged list of community posts in a pull-to-refresh list, loading either the user's own
 * posts or another user's posts depending on the host activity's intent extras. onCreateView
 * builds the views, and onActivityCreated wires the refresh listeners and starts the first load.
 * GetRankRunnable downloads and parses one page, then updates the shared list, page counter,
 * footer and adapter inside a runOnUiThread callback. Tapping a row opens a detail screen, and the
 * post it returns replaces the entry with the same post id.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class MyPostFragment extends Fragment {
	private LayoutInflater inflater;
	private View mainView;
	private RelativeLayout	mRelativeEmpty;

	private MyTouch myTouch;

	/**
	 * Next page number to request. Pull-down resets it to 1, and each successful load adds one, so
	 * after page 1 loads it holds 2.
	 */
	protected int position = 1;
	private ListView mListView;

	private PullToRefreshListView mPullList;
	private TextView footerView;

	private CommunityBaseAdapter adapter;
	/**
	 * A pull-down load replaces this list with the parsed page, and a pull-up load appends the
	 * page to it.
	 */
	public List<CommunityBaseInfo> list = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		footerView = new TextView(getActivity());
		footerView.setTextSize(17);
		footerView.setClickable(false);
		footerView.setPadding(Utils.dip2px(getActivity(), 15), Utils.dip2px(getActivity(), 15), Utils.dip2px(getActivity(), 15), Utils.dip2px(getActivity(), 15));
		footerView.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
		footerView.setTextColor(Color.parseColor("#999999"));
		footerView.setText("没有更多数据");
		mPullList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Reset before the task is built so the URL asks for page 1.
				position = 1;
				getDataTask("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getDataTask("up");
			}
		});
		// 初始化
		getDataTask("down");
		list = new ArrayList<CommunityBaseInfo>();
		adapter = new CommunityBaseAdapter(list, getActivity());
		mPullList.setAdapter(adapter);

		mPullList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// List positions are shifted by one, so position 1 maps to element 0; positions
				// outside 1..size, such as the footer, are ignored.
				if (index >= 1 && index <= list.size()) {
					Intent intent = new Intent();
					intent.putExtra("CommunityBaseInfo", list.get(index - 1));
					intent.setClass(getActivity(), PostDetailActivity.class);
					// onActivityResult does not check this request code; any result carrying data
					// is treated as an updated post.
					startActivityForResult(intent, 0x111);
				}
			}
		});

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			CommunityBaseInfo communityBaseInfoResult = (CommunityBaseInfo) data.getSerializableExtra("CommunityBaseInfo");
			// A post with 20 or more replies is flagged hot: 20 replies sets the flag to 1, while
			// 19 leaves it unchanged.
			if(communityBaseInfoResult.getReplyCount()>=20){
				communityBaseInfoResult.setIsHot(1);
			}
			// The first entry with a matching post id is replaced at the same index, keeping the
			// order. If none matches, the list is left as it was.
			for (int i = 0; i < list.size(); i++) {
				CommunityBaseInfo communityBaseInfo = list.get(i);
				if(communityBaseInfoResult.getPostId()==communityBaseInfo.getPostId()){
					list.remove(i);
					list.add(i, communityBaseInfoResult);
					break;
				}
			}
			adapter.setCommunityBaseInfoList(list);
			adapter.notifyDataSetChanged();
		}
	}

	/** 获取网络数据 */
	protected void getDataTask(String tag) {
		Utils.executeTask(new GetRankRunnable(tag));
	}

	class GetRankRunnable implements Runnable {
		String tag;
		private List<CommunityBaseInfo> listCache;

		public GetRankRunnable(String tag) {
			this.tag = tag;
		}

		public void run() {
			if (MyPostFragment.this.isAdded()) {
				String url = getTextBookURL();
				try {
					HttpDownload downloader = new HttpDownload(url);
					String content = downloader.getContent();
					listCache = (List<CommunityBaseInfo>) new CommunityPostBaseParser().parser(content).get("communityBaseInfoList");
					// The same content is parsed a second time, this time to read the page count.
					PageModelInfo pageInfo = (PageModelInfo) new CommunityPostBaseParser().parser(content).get("PageModelInfo");
					final int totalcount = pageInfo.getPageCount();
					final android.app.Activity activity = getActivity();
					// The fragment may have been detached during the download, leaving no activity
					// to post the result to.
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (!MyPostFragment.this.isAdded()) {
								return;
							}
							mPullList.onRefreshComplete();
							// position still holds the page just loaded, because it is incremented
							// further down. For example, page 3 of 3 turns off pull-up and shows
							// the "no more data" footer.
							if (position >= totalcount) {
								mPullList.setMode(Mode.PULL_FROM_START);
								// The footer is removed before it is added, so repeated loads of
								// the last page never attach it twice.
								if (mListView.getFooterViewsCount() > 0) {
									mListView.removeFooterView(footerView);
								}
								mListView.addFooterView(footerView);

							} else {
								mPullList.setMode(Mode.BOTH);
								if (mListView.getFooterViewsCount() > 0) {
									mListView.removeFooterView(footerView);
								}
							}
							if (tag.equals("down")) {
								list = listCache;
								// The empty placeholder depends only on a pull-down load;
								// appending an empty page leaves it as it is.
								if(listCache.size()==0){
									mRelativeEmpty.setVisibility(View.VISIBLE);
								}else{
									mRelativeEmpty.setVisibility(View.GONE);
								}
							} else {
								list.addAll(listCache);
							}
							position += 1;
							// Passes the callback stored by init, which is null if init was never
							// called.
							adapter.setCommunityBaseInfoList(list,myTouch);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					// position is not advanced on failure, so the next pull asks for the same page
					// again.
					final android.app.Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						public void run() {
							if (MyPostFragment.this.isAdded()) {
								mPullList.onRefreshComplete();
								MyToast.show(getActivity(), "加载失败", 0);
							}
						}
					});
					e.printStackTrace();
				}
			}
		}

		private String getTextBookURL() {
			String url = "";
			// Defaults to the user's own posts. Otherwise the URL takes the user id (-1 if
			// missing) and then the page number.
			boolean ismine = getActivity().getIntent().getBooleanExtra("ismine", true);
			if(ismine){
				url = String.format(getString(R.string.url_community_getmyposts), position+"");
			}else{
				int id = getActivity().getIntent().getIntExtra("id", -1);
				url = String.format(getString(R.string.url_community_getotherposts), id+"", position+"");
			}
			return url;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		mainView = inflater.inflate(R.layout.topics_list, null);
		
		mRelativeEmpty = (RelativeLayout) mainView.findViewById(R.id.re_meg_empty);
		
		mPullList = (PullToRefreshListView) mainView.findViewById(R.id.list_topics);
		// Pull-up stays off until a load shows that more pages remain.
		mPullList.setMode(Mode.PULL_FROM_START);
		mListView = mPullList.getRefreshableView();
		return mainView;

	}

	public void init(MyTouch myTouch){
		this.myTouch = myTouch;
	}
	

}
