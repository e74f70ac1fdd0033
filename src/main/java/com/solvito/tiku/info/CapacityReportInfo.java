package com.solvito.tiku.info;

/**
 * Head of a capacity report: when it was made, how many questions were answered right and how many
 * the paper has.
 */
public class CapacityReportInfo {
	/**
	 * Starts as "", so getCreateDate returns null only if null is set.
	 */
	private String CreateDate = "";
	/**
	 * At most TotalQuestions: 18 right of 20 is 90%. TotalQuestions is 0 until set, so a share
	 * taken from these two needs a zero check.
	 */
	private int RightAnswerQuestion;
	private int TotalQuestions;

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public int getRightAnswerQuestion() {
		return RightAnswerQuestion;
	}

	public void setRightAnswerQuestion(int rightAnswerQuestion) {
		RightAnswerQuestion = rightAnswerQuestion;
	}

	public int getTotalQuestions() {
		return TotalQuestions;
	}

	public void setTotalQuestions(int totalQuestions) {
		TotalQuestions = totalQuestions;
	}
}
