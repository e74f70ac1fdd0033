package com.solvito.tiku.info;

import java.util.List;

/**
 * The shared material (材料) that several questions of a paper refer to by ContextQuestionId.
 */
public class ContextQuestionsInfo {
	private String FormatContent;
	private List<String> FormatImages;

	public String getFormatContent() {
		return FormatContent;
	}

	public void setFormatContent(String formatContent) {
		FormatContent = formatContent;
	}

	/**
	 * Returns the stored list itself, so a caller's changes alter this material. It is null until
	 * set.
	 */
	public List<String> getFormatImages() {
		return FormatImages;
	}

	public void setFormatImages(List<String> formatImages) {
		FormatImages = formatImages;
	}
}
