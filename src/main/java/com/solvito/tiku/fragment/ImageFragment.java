/*
 * Shows a list of topics as a grid, each cell with the topic's title and its picture loaded from
 * its address. The list travels in the fragment's arguments: the list constructor stores it there,
 * onCreateView reads it back into mTopics, and the inner adapter serves cells from that field.
 */
package com.solvito.tiku.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.json.Topics;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the banner: its topics (up to 8) in a grid, each with its picture and title.
 */
@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment {
	/**
	 * Set in onCreateView before the adapter is attached; the adapter reads it on every call.
	 */
	private List<Topics> mTopics;

	public ImageFragment() {
		super();
	}

	public ImageFragment(List<Topics> topics) {
		super();
		Bundle args = new Bundle();
		// Copied into an ArrayList because putSerializable takes a Serializable, which a List need
		// not be.
		args.putSerializable("topics", new ArrayList<Topics>(topics));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTopics = (List<Topics>) getArguments().getSerializable("topics");
		View layout = inflater.inflate(R.layout.fragment_image, container, false);
		GridView grid = (GridView) layout.findViewById(R.id.grid_topics);
		grid.setAdapter(new TopicsAdapter(inflater));
		return layout;
	}

	class TopicsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		TopicsAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return mTopics.size();
		}

		@Override
		public Object getItem(int position) {
			return mTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated only when the grid has none to recycle; a recycled one has its
			// title and picture overwritten below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_topic_item, parent, false);
			}
			Topics topic = mTopics.get(position);
			((TextView) convertView.findViewById(R.id.topic_title)).setText(topic.title);
			ExamApplication.imageLoader.displayImage(topic.imageUrl,
					(ImageView) convertView.findViewById(R.id.topic_image), Utils.options);
			return convertView;
		}
	}
}
