package com.solvito.tiku.info;

/**
 * The score report of a submitted paper: the user's score out of the paper's total, the
 * average score of everyone who took it, the share of takers the user beat and of questions
 * answered right (fractions as text, "0.85"), and when the report was made.
 */
public class PapersReportInfo {
	/**
	 * All values are Strings and must be parsed before comparing. Compared as text, "80" sorts
	 * above "100".
	 */
	private String UserScore;
	private String PaperTotalScore;
	private String AvgScore;
	/**
	 * This is a fraction as text despite the name: "0.85" means the user beat 85% of takers.
	 */
	private String BeatCount;
	private String RigthRatio;
	private String CreateDate;

	public String getUserScore() {
		return UserScore;
	}

	public void setUserScore(String userScore) {
		UserScore = userScore;
	}

	public String getPaperTotalScore() {
		return PaperTotalScore;
	}

	public void setPaperTotalScore(String paperTotalScore) {
		PaperTotalScore = paperTotalScore;
	}

	public String getAvgScore() {
		return AvgScore;
	}

	public void setAvgScore(String avgScore) {
		AvgScore = avgScore;
	}

	public String getBeatCount() {
		return BeatCount;
	}

	public void setBeatCount(String beatCount) {
		BeatCount = beatCount;
	}

	public String getRigthRatio() {
		return RigthRatio;
	}

	public void setRigthRatio(String rigthRatio) {
		RigthRatio = rigthRatio;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
}
