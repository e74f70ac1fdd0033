package com.solvito.tiku.info;

/**
 * One question group (大题) of a paper. Its toString() is the key of the group's question
 * list in the parsed paper map.
 */
public class PaperDaTiInfo {
	/**
	 * toString() is not overridden, so the key is this object's identity. Another instance with
	 * the same titles does not find the group's question list.
	 */
	private String QuestionTitle;
	private String QuestionDescription;
	private String ShortTitle;

	public String getQuestionTitle() {
		return QuestionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		QuestionTitle = questionTitle;
	}

	public String getQuestionDescription() {
		return QuestionDescription;
	}

	public void setQuestionDescription(String questionDescription) {
		QuestionDescription = questionDescription;
	}

	public String getShortTitle() {
		return ShortTitle;
	}

	public void setShortTitle(String shortTitle) {
		ShortTitle = shortTitle;
	}
}
