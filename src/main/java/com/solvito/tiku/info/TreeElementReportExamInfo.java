package com.solvito.tiku.info;

import java.util.ArrayList;
import java.util.List;

/**
 * A knowledge point in a report's breakdown, with its sub-points: how many of the paper's
 * questions were on it and how many the user answered right. Level is 1 for a first-level point;
 * expanded tells whether its sub-points are shown below it.
 */
public class TreeElementReportExamInfo {
	private int ExamSiteId;
	private String ExamSiteName;
	private int TotalCount;
	/**
	 * RightCount counts the right answers among TotalCount questions, e.g. 3 of 5.
	 */
	private int RightCount;
	/**
	 * Starts at 1, so a node built for a sub-point keeps level 1 unless setLevel is called.
	 */
	private int level = 1;
	private boolean expanded;
	/**
	 * Starts empty, not null, so a point with no sub-points iterates without a check; passing null
	 * to setChildList undoes that.
	 */
	private List<TreeElementReportExamInfo> childList = new ArrayList<TreeElementReportExamInfo>();

	public int getExamSiteId() {
		return ExamSiteId;
	}

	public void setExamSiteId(int examSiteId) {
		ExamSiteId = examSiteId;
	}

	public String getExamSiteName() {
		return ExamSiteName;
	}

	public void setExamSiteName(String examSiteName) {
		ExamSiteName = examSiteName;
	}

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	public int getRightCount() {
		return RightCount;
	}

	public void setRightCount(int rightCount) {
		RightCount = rightCount;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public List<TreeElementReportExamInfo> getChildList() {
		return childList;
	}

	public void setChildList(List<TreeElementReportExamInfo> childList) {
		this.childList = childList;
	}
}
