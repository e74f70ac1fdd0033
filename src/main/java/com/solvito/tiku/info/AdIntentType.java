package com.solvito.tiku.info;

/**
 * What an advert tap hands to Utils.startActivityFromAd: the address to open and the account
 * details that go with it.
 */
public class AdIntentType {
	public String adUrl;
	public String displayTitle;
	public int subjectId;
	public int HeadMasterId; // 班主任Id
	/**
	 * Text here as in AdInfo, so it passes over unchanged.
	 */
	public String CourseId; // 课程Id
}
