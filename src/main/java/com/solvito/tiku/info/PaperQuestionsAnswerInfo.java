package com.solvito.tiku.info;

import java.util.List;

/**
 * The right answer of a question with its explanation and the id of its explanation video
 * (empty when there is none).
 */
public class PaperQuestionsAnswerInfo {
	/**
	 * Returned as stored, so a caller's changes to the list alter this answer. It is null until
	 * set.
	 */
	private List<String> AnswerArray;
	private String FormatContent;
	private List<String> FormatImages;
	/**
	 * Without a setter call VId is null, so a check for no video must accept null as well as
	 * empty.
	 */
	private String VId;

	public List<String> getAnswerArray() {
		return AnswerArray;
	}

	public void setAnswerArray(List<String> answerArray) {
		AnswerArray = answerArray;
	}

	public String getFormatContent() {
		return FormatContent;
	}

	public void setFormatContent(String formatContent) {
		FormatContent = formatContent;
	}

	public List<String> getFormatImages() {
		return FormatImages;
	}

	public void setFormatImages(List<String> formatImages) {
		FormatImages = formatImages;
	}

	public String getVId() {
		return VId;
	}

	public void setVId(String vId) {
		VId = vId;
	}
}
