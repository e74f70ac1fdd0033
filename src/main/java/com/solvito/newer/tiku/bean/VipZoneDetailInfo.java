package com.solvito.newer.tiku.bean;

import org.json.JSONObject;

/**
 * The service's answer to a course being opened: the course and its new watch count.
 */
public class VipZoneDetailInfo {
	private int ID;
	private int ClickCount;

	/**
	 * Missing keys read as 0. Only ID and ClickCount are kept.
	 */
	public static VipZoneDetailInfo parse(JSONObject json) {
		VipZoneDetailInfo info = new VipZoneDetailInfo();
		info.ID = json.optInt("ID");
		info.ClickCount = json.optInt("ClickCount");
		return info;
	}
}
