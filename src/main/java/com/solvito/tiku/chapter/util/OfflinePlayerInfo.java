package com.solvito.tiku.chapter.util;

/**
 * Play progress of one chapter video watched offline, kept until it can be sent to the server.
 * currentPosition is in seconds.
 */
public class OfflinePlayerInfo {
	private int chapterCourseId;
	private int currentPosition;
	private int siteId;
	private int subjectId;
	/**
	 * Together with chapterCourseId, this forms the row key in DataOfflinePlayer.
	 */
	private int userId;

	public int getChapterCourseId() {
		return chapterCourseId;
	}

	public void setChapterCourseId(int chapterCourseId) {
		this.chapterCourseId = chapterCourseId;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
