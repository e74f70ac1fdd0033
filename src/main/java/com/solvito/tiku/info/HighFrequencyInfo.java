package com.solvito.tiku.info;

/**
 * One row of the high-frequency lists: a frequent point (HighFrequencyType 1) or a frequent
 * wrong-question group (HighFrequencyType 0), with its question count and the user's count.
 */
public class HighFrequencyInfo {
	public String FrequencyName;
	public int TotalNumber;
	public int UserTotalCount;
	public int Type;
	/**
	 * Defaults to 0, so a row whose type was never set is taken as a wrong-question group.
	 */
	public int HighFrequencyType;
}
