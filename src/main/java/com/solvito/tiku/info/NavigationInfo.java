package com.solvito.tiku.info;

/**
 * One tab of a subject navigation bar: the subject id and the name shown.
 */
public class NavigationInfo {
	/**
	 * NavID identifies the subject and NavName is only the shown label. Both are unset (0, null)
	 * on a new tab.
	 */
	private int NavID;
	private String NavName;

	public int getNavID() {
		return NavID;
	}

	public void setNavID(int navID) {
		NavID = navID;
	}

	public String getNavName() {
		return NavName;
	}

	public void setNavName(String navName) {
		NavName = navName;
	}
}
