package com.solvito.tiku.info;

/**
 * The "Pager" block of a paged list reply. A new instance starts at page index 0, so the next
 * request asks for page 1.
 */
public class PageModelInfo {
	private int PageCount; // 总页数
	/**
	 * More pages remain while CurrentPageIndex < PageCount. Both are 0 on a new instance, so that
	 * test is false before the first reply.
	 */
	private int CurrentPageIndex; // 当前页，从1开始
	private int PageSize; // 每页条数
	/**
	 * Pages hold PageSize rows each: 45 rows at 20 a page fill 3 pages.
	 */
	private int TotalSum; // 总条数

	public int getPageCount() {
		return PageCount;
	}

	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}

	public int getCurrentPageIndex() {
		return CurrentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		CurrentPageIndex = currentPageIndex;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public int getTotalSum() {
		return TotalSum;
	}

	public void setTotalSum(int totalSum) {
		TotalSum = totalSum;
	}
}
