/*
 * A mutable bean whose setters store the report values unchanged. Nothing here computes the ranks
 * or the ratio, so RightRatio is kept exactly as the text it is given and need not match
 * RightQuestions divided by AnswerQuestions.
 */
package com.solvito.tiku.info;

/**
 * The user's standard report of a subject: questions answered and answered right, the user's
 * rank by each, the averages of all users, and the user's share of right answers ("85%").
 */
public class StandardReportInfo {
	private int AnswerQuestions;
	private int RightQuestions;
	private int AnswerQuestionRank;
	private int AnswerRightQuestionRank;
	/**
	 * The averages are ints, so any fraction must already be dropped or rounded by whoever sets
	 * them.
	 */
	private int AvgAnswerQuestions;
	private int AvgRightrQuestions;
	/**
	 * Text, not a number, so it is shown as given: for 17 right out of 20 answered, the caller
	 * would supply "85%".
	 */
	private String RightRatio;

	public int getAnswerQuestions() {
		return AnswerQuestions;
	}

	public void setAnswerQuestions(int answerQuestions) {
		AnswerQuestions = answerQuestions;
	}

	public int getRightQuestions() {
		return RightQuestions;
	}

	public void setRightQuestions(int rightQuestions) {
		RightQuestions = rightQuestions;
	}

	public int getAnswerQuestionRank() {
		return AnswerQuestionRank;
	}

	public void setAnswerQuestionRank(int answerQuestionRank) {
		AnswerQuestionRank = answerQuestionRank;
	}

	public int getAnswerRightQuestionRank() {
		return AnswerRightQuestionRank;
	}

	public void setAnswerRightQuestionRank(int answerRightQuestionRank) {
		AnswerRightQuestionRank = answerRightQuestionRank;
	}

	public int getAvgAnswerQuestions() {
		return AvgAnswerQuestions;
	}

	public void setAvgAnswerQuestions(int avgAnswerQuestions) {
		AvgAnswerQuestions = avgAnswerQuestions;
	}

	public int getAvgRightrQuestions() {
		return AvgRightrQuestions;
	}

	public void setAvgRightrQuestions(int avgRightrQuestions) {
		AvgRightrQuestions = avgRightrQuestions;
	}

	public String getRightRatio() {
		return RightRatio;
	}

	public void setRightRatio(String rightRatio) {
		RightRatio = rightRatio;
	}
}
