package com.solvito.tiku.info;

/**
 * One function of the home grid: its name, its type (which screen it opens and which icon it
 * shows, see MockBitmapManager) and the subject it belongs to.
 */
public class SlidingMenuContentInfo {

	private String name;
	/**
	 * The type picks both the screen opened and the icon shown, so a new type needs both.
	 */
	private int type;
	private int subjectID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSubjectID(int subjectID) {
		this.subjectID = subjectID;
	}
}
