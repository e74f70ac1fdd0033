/*
 * Built once through its constructor; with private fields and no setters, the four values never
 * change afterwards.
 */
package com.solvito.tiku.info;

/**
 * The newest app package that the update check reports.
 */
public class UpdateInfo {
	private int versionCode;
	private String versionName;
	private String description;
	private String url;

	/**
	 * Stores the arguments as given, nulls included; nothing is checked.
	 */
	public UpdateInfo(int versionCode, String versionName, String description, String url) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.description = description;
		this.url = url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
