/*
 * Carries one paper row through plain setters and getters, with no checks or derived values.
 * Several values that look numeric (DifficultyFactor, ExamDuration, Score) are held as strings, so
 * any arithmetic on them needs parsing by the reader. Counts, ids and Price are ints. Many fields
 * have a setter but no getter, so the code shown only writes them.
 */
package com.solvito.tiku.info;

/**
 * One paper of the sprint, big-data, up-score and mock lists. BeginTime and EndTime hold the
 * server's formatted show and expiry dates; OrderState 1 means bought.
 */
public class ExamSprintInfo {
	private int AreaId;
	private int Average;
	private String DifficultyFactor;
	private String ExamDuration;
	private int ExamUserCount;
	private int FinishCount;
	private int IsGenerate;
	private int IsRecommend;
	private int IsNew;
	private int PaperId;
	/**
	 * Price is a bare int; no unit or currency is fixed by this class.
	 */
	private int Price;
	private int QuestionsCount;
	private String Score;
	private int SubjectId;
	/**
	 * FinishCount and UnFinishCount are separate counters; this class neither adds them up nor
	 * checks them against ExamUserCount.
	 */
	private int UnFinishCount;
	private String PaperName;
	/**
	 * OrderState is a plain int; this class defines no value but the 1 named above and does no
	 * check on what is set.
	 */
	private int OrderState;
	private int ExamPaperType;
	/**
	 * BeginTime and EndTime are kept as text and returned unchanged; comparing them with the
	 * current time means parsing them first.
	 */
	private String BeginTime;
	private String EndTime;

	public void setAreaId(int areaId) {
		AreaId = areaId;
	}

	public void setAverage(int average) {
		Average = average;
	}

	public String getDifficultyFactor() {
		return DifficultyFactor;
	}

	public void setDifficultyFactor(String difficultyFactor) {
		DifficultyFactor = difficultyFactor;
	}

	public void setExamDuration(String examDuration) {
		ExamDuration = examDuration;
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

	public void setIsGenerate(int isGenerate) {
		IsGenerate = isGenerate;
	}

	public void setIsRecommend(int isRecommend) {
		IsRecommend = isRecommend;
	}

	public int getIsNew() {
		return IsNew;
	}

	public void setIsNew(int isNew) {
		IsNew = isNew;
	}

	public int getPaperId() {
		return PaperId;
	}

	public void setPaperId(int paperId) {
		PaperId = paperId;
	}

	public void setPrice(int price) {
		Price = price;
	}

	public void setQuestionsCount(int questionsCount) {
		QuestionsCount = questionsCount;
	}

	public void setScore(String score) {
		Score = score;
	}

	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}

	public int getUnFinishCount() {
		return UnFinishCount;
	}

	public void setUnFinishCount(int unFinishCount) {
		UnFinishCount = unFinishCount;
	}

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public int getOrderState() {
		return OrderState;
	}

	public void setOrderState(int orderState) {
		OrderState = orderState;
	}

	public void setExamPaperType(int examPaperType) {
		ExamPaperType = examPaperType;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
}
