/*
 * Fetches the course tree for getCourseType on a background task and flattens its leaves with
 * IsUpload 0 into path labels shown in a plain list. A null result marks failure. An empty result
 * leaves the ListView's empty view showing the all-online text. Subclasses change only the course
 * type.
 */
package com.solvito.tiku.chapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.StandardReportParser;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chapter video courses that are not online yet (IsUpload 0), by their path in the course
 * tree; the empty text says so when every course is online, or that loading failed.
 */
public class OnLineVedioFragment extends Fragment {
	private ListView mListView;
	private TextView mTvEmpty;

	/** The course type of url_chapter_vedio: "1" videos. */
	protected String getCourseType() {
		return "1";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_online_time, container, false);
		mListView = (ListView) view.findViewById(R.id.listview);
		mTvEmpty = (TextView) view.findViewById(R.id.tv_notify);
		mListView.setEmptyView(mTvEmpty);
		load();
		return view;
	}

	private void load() {
		// The course type fills the format placeholder of url_chapter_vedio.
		final String url = String.format(getString(R.string.url_chapter_vedio), getCourseType());
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				List<String> names = null;
				try {
					HashMap<String, Object> map = new StandardReportParser()
							.parserCapter(new HttpDownload(url).getContent(), false);
					// A null map leaves names null, which the UI step reports as a failure, just
					// as it does for any exception.
					if (map != null) {
						names = new ArrayList<String>();
						collect((List<TreeElementInfo>) map.get("SpecialFirstList"), "", names);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<String> result = names;
				// The fragment may have been detached while loading, leaving no activity to post
				// the result to.
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							mTvEmpty.setText(R.string.online_time_failed);
						} else {
							mTvEmpty.setText(R.string.online_time_all_online);
							mListView.setAdapter(new ArrayAdapter<String>(getActivity(),
									android.R.layout.simple_list_item_1, result));
						}
					}
				});
			}
		});
	}

	/**
	 * Builds labels as "parent > child > leaf". A node with a non-empty child list is only a path
	 * step and is never listed itself. A leaf is listed only when its IsUpload is 0.
	 */
	private static void collect(List<TreeElementInfo> list, String path, List<String> names) {
		for (TreeElementInfo info : list) {
			String name = path.length() == 0 ? info.getExamSiteName() : path + " > " + info.getExamSiteName();
			if (info.getChildList() != null && !info.getChildList().isEmpty()) {
				collect(info.getChildList(), name, names);
			} else if (info.getIsUpload() == 0) {
				names.add(name);
			}
		}
	}
}
