package com.solvito.tiku.info;

/**
 * A recommended app, or (when GroupName is set) the header row of a group of apps.
 */
public class AppRecommendInfo {
	public String appId;
	public String appName;
	public String appSize;
	public String appIconURL;
	public String version;
	public String downloadURL;
	public String packageName;
	public String introduce;
	/**
	 * Non-null GroupName marks a group header row rather than an app.
	 */
	public String GroupName;
	public String GroupSubName;
}
