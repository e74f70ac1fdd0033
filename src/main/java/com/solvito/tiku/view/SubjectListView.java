package com.solvito.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.solvito.zhaobiao.R;

/**
 * A ListView whose first row (position 0) is a refresh header: pullRefreshGoing() shows it while
 * the list is being loaded, onRefreshComplete() hides it again. Data rows start at position 1.
 */
public class SubjectListView extends ListView {

	private View mRefreshView;

	public SubjectListView(Context context) {
		super(context);
		initHeader(context);
	}

	public SubjectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		// Inflated with this list as parent for its layout params but not attached; addHeaderView
		// adds it.
		View header = LayoutInflater.from(context).inflate(
				R.layout.view_subject_list_header, this, false);
		mRefreshView = header.findViewById(R.id.ll_refresh_going);
		// The header cannot be selected and has no data. Item positions count it, so position 1 is
		// the first data row.
		addHeaderView(header, null, false);
	}

	public void pullRefreshGoing() {
		mRefreshView.setVisibility(View.VISIBLE);
	}

	public void onRefreshComplete() {
		mRefreshView.setVisibility(View.GONE);
	}

}
