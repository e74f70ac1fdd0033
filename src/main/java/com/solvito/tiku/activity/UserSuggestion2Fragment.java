/*
 * Shows the signed-in user's feedback list: onCreateView binds the list and calls loadData, which
 * fetches a JSON list on a background task, turns each entry into two lines (the text with its
 * date, then the reply or a waiting note) and posts them to the UI thread. mItems is shared
 * between that UI-thread swap and the adapter, which reads it for each row. The empty label shows
 * whenever the swap leaves the list empty.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "意见反馈" page of SuggestionActivity: the user's feedback, newest first, each with the
 * service's reply under it once there is one. loadData() reloads it (after a new feedback).
 */
public class UserSuggestion2Fragment extends Fragment {
	private ListView mListView;
	private TextView mTvEmpty;
	/**
	 * Each item is {first line, second line} as the adapter shows them; it is changed only on the
	 * UI thread.
	 */
	private final List<String[]> mItems = new ArrayList<String[]>();
	private FeedbackAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_suggestion_reply, container, false);
		mListView = (ListView) view.findViewById(R.id.list_feedback);
		mTvEmpty = (TextView) view.findViewById(R.id.tv_feedback_empty);
		mAdapter = new FeedbackAdapter();
		mListView.setAdapter(mAdapter);
		loadData();
		return view;
	}

	/** Fetches the user's feedback and the replies again; does nothing before the page has its views. */
	public void loadData() {
		// mListView is set only in onCreateView, so a call before the views exist returns here.
		if (mListView == null)
			return;
		final String url = String.format(getString(R.string.url_feedback_list), ExamApplication.getAccountInfo().userId);
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				// Built off the UI thread and swapped in whole, so the adapter never reads a
				// half-filled list.
				final List<String[]> items = new ArrayList<String[]>();
				try {
					JSONObject json = new JSONObject(new HttpDownload(url).getContent());
					// Only MsgCode 1 yields items; any other code, or a network or parse
					// exception, leaves the list empty, which clears the page and shows the empty
					// label.
					if (json.optInt("MsgCode") == 1) {
						JSONArray list = json.getJSONArray("FeedbackList");
						for (int i = 0; i < list.length(); i++) {
							JSONObject o = list.getJSONObject(i);
							String reply = o.optString("ReplyContent");
							items.add(new String[] { o.optString("Content") + "  " + o.optString("DateStr"),
									reply.isEmpty() ? "等待回复" : "回复：" + reply });
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The fragment may have been detached while the request ran; then there is no
				// activity to post to.
				if (getActivity() == null)
					return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mItems.clear();
						mItems.addAll(items);
						mAdapter.notifyDataSetChanged();
						mTvEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		});
	}

	class FeedbackAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows use the platform two-line layout: text1 gets item[0], text2 gets item[1].
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(mItems.get(position)[0]);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(mItems.get(position)[1]);
			return convertView;
		}
	}
}
