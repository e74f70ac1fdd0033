package com.solvito.tiku.info;

/**
 * The user's recorded answer to one question, as shown in the analysis. IsState 0 means the
 * answer was wrong; AnswerDuration is the answer time in seconds.
 */
public class PapersAnalysisUserAnswerInfo {
	/**
	 * A new instance also reads 0, so an answer never set looks wrong.
	 */
	private int IsState;
	private String UserAnswer;
	/**
	 * Seconds: 95 shows as 1 min 35 s.
	 */
	private int AnswerDuration;

	public int getIsState() {
		return IsState;
	}

	public String getUserAnswer() {
		return UserAnswer;
	}

	public int getAnswerDuration() {
		return AnswerDuration;
	}

	public void setIsState(int isState) {
		IsState = isState;
	}

	public void setUserAnswer(String userAnswer) {
		UserAnswer = userAnswer;
	}

	public void setAnswerDuration(int answerDuration) {
		AnswerDuration = answerDuration;
	}
}
