/*
 * Reads the CourseList array of a zone's JSON, parsing each element with ZoneDetailItem.parse and
 * keeping the array's order.
 */
package com.solvito.newer.tiku.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses of one VIP zone.
 */
public class VipZoneDetailResponse {
	private List<ZoneDetailItem> CourseList;

	public static VipZoneDetailResponse parse(JSONObject json) {
		VipZoneDetailResponse response = new VipZoneDetailResponse();
		JSONArray array = json.optJSONArray("CourseList");
		// Without a CourseList array the list stays null, not empty, so callers of getCourseList
		// must check for null; an empty array gives an empty list.
		if (array != null) {
			response.CourseList = new ArrayList<ZoneDetailItem>();
			for (int i = 0; i < array.length(); i++)
				response.CourseList.add(ZoneDetailItem.parse(array.optJSONObject(i)));
		}
		return response;
	}

	public List<ZoneDetailItem> getCourseList() {
		return CourseList;
	}
}
