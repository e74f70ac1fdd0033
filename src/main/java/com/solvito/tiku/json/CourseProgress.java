package com.solvito.tiku.json;

/**
 * The user's progress through a chapter course: total length and the part watched, in seconds
 * and as display text.
 */
public class CourseProgress {
	/**
	 * Seconds as a long; the Format fields hold ready text for the same values.
	 */
	public long TotalCourseDuration;
	public String TotalCourseDurationFormat;
	public long UserTotalCourseDuration;
	public String UserTotalCourseDurationFormat;
}
