/*
 * Every field is public and most also have a getter and setter, so code may change a node either
 * way, and no accessor adds checks. The links are plain references: Parent points up and ChildList
 * points down, and nothing here keeps them, HasChild or LastSibling in step, so whoever builds the
 * tree must set all of them together.
 */
package com.solvito.tiku.info;

import java.util.List;

/**
 * One node of the exam-site / chapter trees. Level, position, parent, children and the expanded
 * flag drive the tree adapters; the other fields come from the server. Height is -1 until a row
 * has measured itself.
 */
public class TreeElementInfo {
	public int ExamSiteId;
	public String ExamSiteName;
	public int ExamParentId;
	public int ExamFrequency;
	/**
	 * The level from the server, separate from Level below, which the tree code sets; this class
	 * never links the two.
	 */
	public int SiteLevel;
	public int SubjectId;
	public int RealCount;
	public int TotalQuestions;
	/**
	 * Server counts stored as received; nothing checks that UserRightCount stays within
	 * UserTotalQuestions, or that either stays within TotalQuestions.
	 */
	public int UserRightCount;
	public int UserTotalQuestions;
	public int StartCount;
	/**
	 * BuyState, IsFree and ExpireDate are kept as sent; no code here relates them to each other or
	 * parses the date text.
	 */
	public int BuyState;
	public int IsFree;
	public String ExpireDate;
	public int PaperId;
	public String PaperName;
	public String VideoId;
	public int ChapterCourseId;
	public float ChapterSize;
	/**
	 * A double, so added prices can show binary rounding: 0.1 + 0.2 gives 0.30000000000000004 in
	 * Java.
	 */
	public double ChapterPrice;
	public int LectureId;
	public String LectureURL;
	public int IsGuide;
	public int IsUpload;
	public int Learncount;
	/**
	 * Starts at 0 and is never recomputed here when Parent changes; the tree code must set it.
	 */
	public int Level;
	/**
	 * Stored as given; nothing here updates it when the list holding the node changes.
	 */
	public int Position;
	/**
	 * False by default, so a new node starts collapsed until setExpanded(true) is called.
	 */
	public boolean Expanded;
	/**
	 * Set apart from ChildList, so HasChild may be true while ChildList is still null or empty.
	 */
	public boolean HasChild;
	public boolean LastSibling;
	/**
	 * Null for a root, and for any node whose parent was never set.
	 */
	public TreeElementInfo Parent;
	/**
	 * Null until set; setChildList keeps the caller's list and getChildList returns that same
	 * list, so edits made through either are shared.
	 */
	public List<TreeElementInfo> ChildList;
	public boolean Sprint;
	/**
	 * Sprint and SprintFirst both start false; nothing here requires Sprint to be true when
	 * SprintFirst is set.
	 */
	public boolean SprintFirst;
	public int Height = -1;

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

	public void setExamParentId(int examParentId) {
		ExamParentId = examParentId;
	}

	public void setExamFrequency(int examFrequency) {
		ExamFrequency = examFrequency;
	}

	public int getSiteLevel() {
		return SiteLevel;
	}

	public void setSiteLevel(int siteLevel) {
		SiteLevel = siteLevel;
	}

	public int getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}

	public void setRealCount(int realCount) {
		RealCount = realCount;
	}

	public int getTotalQuestions() {
		return TotalQuestions;
	}

	public void setTotalQuestions(int totalQuestions) {
		TotalQuestions = totalQuestions;
	}

	public void setUserRightCount(int userRightCount) {
		UserRightCount = userRightCount;
	}

	public int getUserTotalQuestions() {
		return UserTotalQuestions;
	}

	public void setUserTotalQuestions(int userTotalQuestions) {
		UserTotalQuestions = userTotalQuestions;
	}

	public int getStartCount() {
		return StartCount;
	}

	public void setStartCount(int startCount) {
		StartCount = startCount;
	}

	public int getBuyState() {
		return BuyState;
	}

	public void setBuyState(int buyState) {
		BuyState = buyState;
	}

	public int getIsFree() {
		return IsFree;
	}

	public void setIsFree(int isFree) {
		IsFree = isFree;
	}

	public String getExpireDate() {
		return ExpireDate;
	}

	public void setExpireDate(String expireDate) {
		ExpireDate = expireDate;
	}

	public void setPaperId(int paperId) {
		PaperId = paperId;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public String getVideoId() {
		return VideoId;
	}

	public void setVideoId(String videoId) {
		VideoId = videoId;
	}

	public int getChapterCourseId() {
		return ChapterCourseId;
	}

	public void setChapterCourseId(int chapterCourseId) {
		ChapterCourseId = chapterCourseId;
	}

	public float getChapterSize() {
		return ChapterSize;
	}

	public void setChapterSize(float chapterSize) {
		ChapterSize = chapterSize;
	}

	public double getChapterPrice() {
		return ChapterPrice;
	}

	public void setChapterPrice(double chapterPrice) {
		ChapterPrice = chapterPrice;
	}

	public int getLectureId() {
		return LectureId;
	}

	public void setLectureId(int lectureId) {
		LectureId = lectureId;
	}

	public String getLectureURL() {
		return LectureURL;
	}

	public void setLectureURL(String lectureURL) {
		LectureURL = lectureURL;
	}

	public int getIsGuide() {
		return IsGuide;
	}

	public void setIsGuide(int isGuide) {
		IsGuide = isGuide;
	}

	public int getIsUpload() {
		return IsUpload;
	}

	public void setIsUpload(int isUpload) {
		IsUpload = isUpload;
	}

	public int getLearncount() {
		return Learncount;
	}

	public void setLearncount(int learncount) {
		Learncount = learncount;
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

	public void setLastSibling(boolean lastSibling) {
		LastSibling = lastSibling;
	}

	public TreeElementInfo getParent() {
		return Parent;
	}

	public void setParent(TreeElementInfo parent) {
		Parent = parent;
	}

	public List<TreeElementInfo> getChildList() {
		return ChildList;
	}

	public void setChildList(List<TreeElementInfo> childList) {
		ChildList = childList;
	}

	public boolean isSprint() {
		return Sprint;
	}

	public void setSprint(boolean sprint) {
		Sprint = sprint;
	}

	public boolean isSprintFirst() {
		return SprintFirst;
	}

	public void setSprintFirst(boolean sprintFirst) {
		SprintFirst = sprintFirst;
	}

	public int getHeight() {
		return Height;
	}

	/**
	 * Accepts any int, -1 included, without checks.
	 */
	public void setHeight(int height) {
		Height = height;
	}
}
