/*
 * Holds one badge group's three level pictures, its name and its introduction as strings, each
 * passed through a getter and setter that do no checks.
 */
package com.solvito.tiku.info;

/**
 * A badge group: the pictures of its three levels, its name and its introduction.
 */
public class BadgeLevelInfo {
	/**
	 * No field has a default value, so each string stays null until its setter runs.
	 */
	private String badgeGroupIcon1;
	private String badgeGroupIcon2;
	private String badgeGroupIcon3;
	private String badgeGroupName;
	private String badgeGroupIntro;

	public String getBadgeGroupIcon1() {
		return badgeGroupIcon1;
	}

	public void setBadgeGroupIcon1(String badgeGroupIcon1) {
		this.badgeGroupIcon1 = badgeGroupIcon1;
	}

	public String getBadgeGroupIcon2() {
		return badgeGroupIcon2;
	}

	public void setBadgeGroupIcon2(String badgeGroupIcon2) {
		this.badgeGroupIcon2 = badgeGroupIcon2;
	}

	public String getBadgeGroupIcon3() {
		return badgeGroupIcon3;
	}

	public void setBadgeGroupIcon3(String badgeGroupIcon3) {
		this.badgeGroupIcon3 = badgeGroupIcon3;
	}

	public String getBadgeGroupName() {
		return badgeGroupName;
	}

	public void setBadgeGroupName(String badgeGroupName) {
		this.badgeGroupName = badgeGroupName;
	}

	public String getBadgeGroupIntro() {
		return badgeGroupIntro;
	}

	public void setBadgeGroupIntro(String badgeGroupIntro) {
		this.badgeGroupIntro = badgeGroupIntro;
	}
}
