package com.solvito.newer.tiku.bean;

import org.json.JSONObject;

/**
 * The user's VIP membership: IsValid 1 while it runs, EndTime its last day.
 */
public class VipUserStatus {
	private int IsValid;
	private String EndTime;

	/**
	 * A missing IsValid reads as 0 (not a member). A missing EndTime reads as an empty string.
	 */
	public static VipUserStatus parse(JSONObject json) {
		VipUserStatus status = new VipUserStatus();
		status.IsValid = json.optInt("IsValid");
		status.EndTime = json.optString("EndTime");
		return status;
	}

	public int getIsValid() {
		return IsValid;
	}

	public String getEndTime() {
		return EndTime;
	}
}
