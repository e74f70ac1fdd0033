package com.solvito.tiku.info;

/**
 * One practice paper of the user (unfinished or in the history list), as the exercise lists
 * parse it from TKUserExamPaperEntityList. ChapterExamSiteId, IsToll and SubjectId come from the
 * optional ChapterInfo.
 */
public class ExamPagerEntity {
	/**
	 * Counts and scores here are Strings and must be parsed before arithmetic. The three int
	 * fields from ChapterInfo stay 0 unless set, as when ChapterInfo is absent.
	 */
	public String pagerId;
	public String pagerName;
	public String userExamPagerId;
	public String isState;
	public String userScore;
	public String isGenerate;
	public int ExamPaperType;
	public String lastQuestionNumber;
	public String tkUserAnswerEntityList;
	public String totalQuestionsCount;
	public String rightQuestionsCount;
	public String createDateStr;
	public String userQuestionCount;
	public int ChapterExamSiteId;
	public int IsToll;
	public int SubjectId;
}
