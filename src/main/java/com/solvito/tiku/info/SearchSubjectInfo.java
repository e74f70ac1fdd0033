package com.solvito.tiku.info;

/**
 * One question found by the question search: its id (opened in the analysis screen), its type
 * and its text.
 */
public class SearchSubjectInfo {
	/**
	 * The id the analysis screen opens with; 0 until set.
	 */
	private int QuestionId;
	private String QuestionTypeName;
	/**
	 * The question text as returned by the search; this class does not trim or shorten it.
	 */
	private String Content;

	public int getQuestionId() {
		return QuestionId;
	}

	public void setQuestionId(int questionId) {
		QuestionId = questionId;
	}

	public String getQuestionTypeName() {
		return QuestionTypeName;
	}

	public void setQuestionTypeName(String questionTypeName) {
		QuestionTypeName = questionTypeName;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}
}
