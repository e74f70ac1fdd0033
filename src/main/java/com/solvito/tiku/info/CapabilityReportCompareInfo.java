package com.solvito.tiku.info;

/**
 * One knowledge point in a report's comparison: the user's share of right answers on it against
 * the average of all users (fractions, 0..1).
 */
public class CapabilityReportCompareInfo {
	private String ExamSiteName;
	/**
	 * These are fractions, not percents: 0.75 shows as 75%. UserRatio above AvgRatio means the
	 * user beats the average on this point.
	 */
	private float UserRatio;
	private float AvgRatio;

	public String getExamSiteName() {
		return ExamSiteName;
	}

	public void setExamSiteName(String examSiteName) {
		ExamSiteName = examSiteName;
	}

	public float getUserRatio() {
		return UserRatio;
	}

	public void setUserRatio(float userRatio) {
		UserRatio = userRatio;
	}

	public float getAvgRatio() {
		return AvgRatio;
	}

	public void setAvgRatio(float avgRatio) {
		AvgRatio = avgRatio;
	}
}
