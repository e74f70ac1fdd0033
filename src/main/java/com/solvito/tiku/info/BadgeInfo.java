package com.solvito.tiku.info;

import java.io.Serializable;

/**
 * A community badge: its id, the level the user reached, its name and its picture.
 */
public class BadgeInfo implements Serializable {
	/**
	 * Fields are only ints and Strings, so default serialization covers a badge sent between
	 * screens. A field of any other kind must also be Serializable.
	 */
	private int badgeId;
	private int badgeLevel;
	private String badgeName;
	private String badgeUrl;

	public int getBadgeId() {
		return badgeId;
	}

	public void setBadgeId(int badgeId) {
		this.badgeId = badgeId;
	}

	public int getBadgeLevel() {
		return badgeLevel;
	}

	public void setBadgeLevel(int badgeLevel) {
		this.badgeLevel = badgeLevel;
	}

	public String getBadgeName() {
		return badgeName;
	}

	public void setBadgeName(String badgeName) {
		this.badgeName = badgeName;
	}

	public String getBadgeUrl() {
		return badgeUrl;
	}

	public void setBadgeUrl(String badgeUrl) {
		this.badgeUrl = badgeUrl;
	}
}
