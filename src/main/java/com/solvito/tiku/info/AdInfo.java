package com.solvito.tiku.info;

/**
 * An advert as the service sends it: ADId, ADTitle (the image address), IsDel (0 shows it),
 * Url, ADType (how a tap opens it) and CourseId.
 */
public class AdInfo {
	public int adId;
	/**
	 * Holds the image address, not a title text.
	 */
	public String adTitle;
	public int isDel;
	public String adUrl;
	public int adIntentType;
	/**
	 * Text, unlike the numeric adId.
	 */
	public String CourseId;
}
