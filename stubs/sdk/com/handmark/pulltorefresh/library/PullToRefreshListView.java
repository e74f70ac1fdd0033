/*
 * Small replacement for the PullToRefresh UI library (com.handmark.pulltorefresh), used because no
 * package registry serves it. Written from this app's calls only: a PullToRefreshBase around a
 * ListView whose first row (position 0) holds the pull-down loading row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected void addStartIndicator(View indicator) {
		FrameLayout row = new FrameLayout(getContext());
		row.addView(indicator);
		getRefreshableView().addHeaderView(row, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		if (listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getListPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int childCount = listView.getChildCount();
		if (childCount == 0) {
			return true;
		}
		return listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight()
						- listView.getListPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

}
