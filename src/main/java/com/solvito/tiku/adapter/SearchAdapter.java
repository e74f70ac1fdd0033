/*
 * Lists question search results, each drawn by a SearchSubjectInfoView that setMockInfo fills from
 * one SearchSubjectInfo. setSearchInfoList swaps the list and refreshes.
 */
package com.solvito.tiku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvito.tiku.info.SearchSubjectInfo;
import com.solvito.tiku.view.SearchSubjectInfoView;

import java.util.List;

/**
 * The question search results: one SearchSubjectInfoView a question.
 */
public class SearchAdapter extends BaseAdapter {
	private List<SearchSubjectInfo> mSearchInfoList;
	private Context mContext;

	public SearchAdapter(List<SearchSubjectInfo> searchInfoList, Context context) {
		mSearchInfoList = searchInfoList;
		mContext = context;
	}

	public void setSearchInfoList(List<SearchSubjectInfo> searchInfoList) {
		mSearchInfoList = searchInfoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null, since size() is called on it directly.
		return mSearchInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a SearchSubjectInfoView; otherwise a new one is
		// built, and setMockInfo then fills it.
		SearchSubjectInfoView view = convertView instanceof SearchSubjectInfoView ? (SearchSubjectInfoView) convertView
				: new SearchSubjectInfoView(mContext);
		view.setMockInfo(mSearchInfoList.get(position));
		return view;
	}
}
