package com.solvito.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that takes the full height of its rows, for use inside a ScrollView.
 */
public class MyExpanbleListView extends ExpandableListView {

	public MyExpanbleListView(Context context) {
		super(context);
	}

	public MyExpanbleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpanbleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec holds. AT_MOST with it measures every
		// row, not the one-row height a ScrollView would allow.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
