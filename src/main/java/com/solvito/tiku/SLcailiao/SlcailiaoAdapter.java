package com.solvito.tiku.SLcailiao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a list whose items fall into titled sections, for SLcailiaoListView: an item shows
 * its section's title above it when it is the first of its section, and the list keeps the title
 * of the section at the top pinned. Subclasses give the sections (SectionIndexer), the item views
 * (getAmazingView), how a title is shown (bindSectionHeader, configurePinnedHeader), and load
 * further pages when the end is reached (onNextPageRequested).
 */
public abstract class SlcailiaoAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
	/** Pinned header: hidden, shown, or being pushed up by the next section's title. */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * The last page requested; starting at 1 makes the first request ask for page 2.
	 */
	private int page = 1;
	/**
	 * totalItemCount at the last request, so each list size triggers at most one request; -1 means
	 * no request yet.
	 */
	private int requestedTotalItemCount = -1;

	/**
	 * Final so every row goes through bindSectionHeader; subclasses build rows in getAmazingView.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		// A title shows only on a section's first item; a negative section shows none.
		bindSectionHeader(view, position, section >= 0 && getPositionForSection(section) == position);
		return view;
	}

	/** How the pinned header should look with POSITION as the first visible item. */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		if (section < 0) {
			return PINNED_HEADER_GONE;
		}
		// PUSHED_UP when POSITION is the last item before the next section, e.g. the next section
		// starts at 8 and the first visible item is 7.
		int nextSectionPosition = getPositionForSection(section + 1);
		// The bounds check keeps the last section from being pushed up.
		if (nextSectionPosition != -1 && section + 1 < getSections().length && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof SLcailiaoListView) {
			((SLcailiaoListView) view).configureHeaderView(firstVisibleItem);
		}
		// Requests only when the last item is visible, the list is not empty, and the total
		// differs from the last request's. For example, a total of 20 with first 15 and 5 visible
		// requests page 2, then nothing more while the total stays 20.
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0
				&& totalItemCount != requestedTotalItemCount) {
			requestedTotalItemCount = totalItemCount;
			onNextPageRequested(++page);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
