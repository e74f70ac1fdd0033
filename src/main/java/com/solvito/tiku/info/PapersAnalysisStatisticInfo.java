package com.solvito.tiku.info;

/**
 * Answer statistics of one question on the analysis screen: how often this user answered it and
 * got it wrong, how often everyone answered it and got it right, the most chosen wrong option
 * (ErrorItem, "" when none) and how many questions were asked about it.
 */
public class PapersAnalysisStatisticInfo {
	private int AnswerCount;
	private int AnswerErrorCount;
	/**
	 * TotalCount and RightCount are everyone's figures; AnswerCount and AnswerErrorCount are this
	 * user's. All start at 0, so a share like RightCount / TotalCount needs a zero check.
	 */
	private int TotalCount;
	private int RightCount;
	/**
	 * Starts as "", so an unset ErrorItem is never null.
	 */
	private String ErrorItem = "";
	private int AskCount;

	public int getAnswerCount() {
		return AnswerCount;
	}

	public void setAnswerCount(int answerCount) {
		AnswerCount = answerCount;
	}

	public int getAnswerErrorCount() {
		return AnswerErrorCount;
	}

	public void setAnswerErrorCount(int answerErrorCount) {
		AnswerErrorCount = answerErrorCount;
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

	public String getErrorItem() {
		return ErrorItem;
	}

	public void setErrorItem(String errorItem) {
		ErrorItem = errorItem;
	}

	public int getAskCount() {
		return AskCount;
	}

	public void setAskCount(int askCount) {
		AskCount = askCount;
	}
}
