package com.solvito.tiku.info;

import java.util.List;

/**
 * One exam-site node of the trees of collected, noted and wrong questions. Level, position, the
 * children and the expanded flag drive the tree adapters; the other fields come from the server.
 * ErrorCount and UserTotalQuestions both hold the number of the user's questions under the site.
 */
public class NoteTreeElementInfo {
	public int ExamSiteId;
	public String ExamSiteName;
	public int SiteLevel;
	public int SubjectId;
	public int IsFree;
	public int BuyState;
	public int ErrorCount;
	public int UserTotalQuestions;
	public int Level;
	public int Position;
	public boolean Expanded;
	/**
	 * HasChild is stored apart from ChildList, so it must be updated whenever children are added
	 * or removed. ChildList is null until set.
	 */
	public boolean HasChild;
	public List<NoteTreeElementInfo> ChildList;

	/**
	 * Returns the stored list itself, so adding to it changes this node's children.
	 */
	public List<NoteTreeElementInfo> getChildList() {
		return ChildList;
	}

	public void setChildList(List<NoteTreeElementInfo> childList) {
		ChildList = childList;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	public int getPosition() {
		return Position;
	}

	public void setPosition(int position) {
		Position = position;
	}

	public boolean isExpanded() {
		return Expanded;
	}

	public void setExpanded(boolean expanded) {
		Expanded = expanded;
	}

	public boolean isHasChild() {
		return HasChild;
	}

	public void setHasChild(boolean hasChild) {
		HasChild = hasChild;
	}
}
