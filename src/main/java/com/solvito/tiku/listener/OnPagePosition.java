package com.solvito.tiku.listener;

/**
 * A paper screen that turns its pager to a page: a position, or -1 for the next page.
 */
public interface OnPagePosition {
	/**
	 * -1 moves one page on; any other value is taken as a page position.
	 */
	void onPagePosition(int pagePosition);
}
