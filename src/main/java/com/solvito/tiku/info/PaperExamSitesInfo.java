package com.solvito.tiku.info;

/**
 * One exam site (考点) a question belongs to, with how often it is examined (its star rating).
 */
public class PaperExamSitesInfo {
	private int ExamSiteId;
	private String ExamSiteName;
	/**
	 * The number of stars shown: 3 gives three stars. It is 0 until set.
	 */
	private int ExamFrequency;

	public void setExamSiteId(int examSiteId) {
		ExamSiteId = examSiteId;
	}

	public String getExamSiteName() {
		return ExamSiteName;
	}

	public void setExamSiteName(String examSiteName) {
		ExamSiteName = examSiteName;
	}

	public int getExamFrequency() {
		return ExamFrequency;
	}

	public void setExamFrequency(int examFrequency) {
		ExamFrequency = examFrequency;
	}
}
