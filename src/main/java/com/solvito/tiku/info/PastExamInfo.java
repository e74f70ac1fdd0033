package com.solvito.tiku.info;

/**
 * A past paper in the paper lists: its name and year, the province (area) it is from, how many
 * people took it, and how often the user finished it or left it unfinished.
 */
public class PastExamInfo {
	private int PaperId;
	private String PaperName;
	private int AreaId;
	/**
	 * Year reads 0 until set.
	 */
	private int Year;
	/**
	 * ExamUserCount counts everyone who took the paper. FinishCount and UnFinishCount count only
	 * this user's attempts.
	 */
	private int ExamUserCount;
	private int FinishCount;
	private int UnFinishCount;

	public int getPaperId() {
		return PaperId;
	}

	public void setPaperId(int paperId) {
		PaperId = paperId;
	}

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public int getAreaId() {
		return AreaId;
	}

	public void setAreaId(int areaId) {
		AreaId = areaId;
	}

	public int getYear() {
		return Year;
	}

	public void setYear(int year) {
		Year = year;
	}

	public int getExamUserCount() {
		return ExamUserCount;
	}

	public void setExamUserCount(int examUserCount) {
		ExamUserCount = examUserCount;
	}

	public int getFinishCount() {
		return FinishCount;
	}

	public void setFinishCount(int finishCount) {
		FinishCount = finishCount;
	}

	public int getUnFinishCount() {
		return UnFinishCount;
	}

	public void setUnFinishCount(int unFinishCount) {
		UnFinishCount = unFinishCount;
	}
}
