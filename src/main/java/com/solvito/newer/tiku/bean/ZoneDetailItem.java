/*
 * Holds one course row of a zone. parse copies each field from the course's JSON object, and the
 * getters only return those fields, so the item does not change once parsed.
 */
package com.solvito.newer.tiku.bean;

import org.json.JSONObject;

/**
 * One course of a VIP zone: its video and handout, how many watched it, and its teacher.
 */
public class ZoneDetailItem {
	private int ID;
	private String CourseTitle;
	private String CourseUrl;
	private float CourseVideoSize;
	/**
	 * Kept as sent by the service; nothing in this class changes it after parse.
	 */
	private int ClickCount;
	private String NoteUrl;
	private String HeadMasterName;
	private String HeadMasterUrl;
	private String HeadMasterIntroduce;
	private String HeadMasterSubjectParentName;

	public static ZoneDetailItem parse(JSONObject o) {
		ZoneDetailItem item = new ZoneDetailItem();
		// Every field uses an opt getter, so a missing key gives 0 for numbers and an empty string
		// for texts instead of throwing.
		item.ID = o.optInt("ID");
		item.CourseTitle = o.optString("CourseTitle");
		item.CourseUrl = o.optString("CourseUrl");
		// optDouble yields a double, which is narrowed to float here; without the key, or with a
		// non-numeric value, the size is 0.
		item.CourseVideoSize = (float) o.optDouble("CourseVideoSize", 0);
		item.ClickCount = o.optInt("ClickCount");
		item.NoteUrl = o.optString("NoteUrl");
		item.HeadMasterName = o.optString("HeadMasterName");
		item.HeadMasterUrl = o.optString("HeadMasterUrl");
		item.HeadMasterIntroduce = o.optString("HeadMasterIntroduce");
		item.HeadMasterSubjectParentName = o.optString("HeadMasterSubjectParentName");
		return item;
	}

	public int getId() {
		return ID;
	}

	public String getCourseTitle() {
		return CourseTitle;
	}

	public String getCourseUrl() {
		return CourseUrl;
	}

	public float getCourseVideoSize() {
		return CourseVideoSize;
	}

	public int getClickCount() {
		return ClickCount;
	}

	public String getNoteUrl() {
		return NoteUrl;
	}

	public String getHeadMasterName() {
		return HeadMasterName;
	}

	public String getHeadMasterUrl() {
		return HeadMasterUrl;
	}

	public String getHeadMasterIntroduce() {
		return HeadMasterIntroduce;
	}

	public String getHeadMasterSubjectParentName() {
		return HeadMasterSubjectParentName;
	}
}
