/*
 * Turns a JSON reply into a map that holds one BadgeInfo under "BadgeInfo" and one BadgeLevelInfo
 * under "BadgeLevelInfo". A caller runs parser first; when it returns null because of a non-"1"
 * status, getError gives the server's Msg. Missing fields read as 0 or "" through optInt and
 * optString, but a missing BadgeModel or BadgeGroupModel object throws and stops the parse.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.BadgeInfo;
import com.solvito.tiku.info.BadgeLevelInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityBadgeLevelParser {

	private String TAG = PaperInfoParser.class.getSimpleName();

	/**
	 * This is set only when status S is not "1" and is never cleared, so a later successful call
	 * leaves the earlier message in place.
	 */
	private String error;
	
	public String getError(){
		return error;
	}
	
	public HashMap<String, Object> parser(String returnData) {
		// Null or empty input returns null without setting error.
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		HashMap<String,Object> hashMap = null;
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			// optString turns a numeric S of 1 into "1", so both forms pass; a missing S reads as
			// "" and fails the check.
			if (!jsonObject.optString("S").equals("1")) {
				error = jsonObject.optString("Msg");
				return null;
			}
			
			hashMap = new HashMap<String, Object>();
			// 解析BadgeModel
			JSONObject jsonObjectBadge = jsonObject.getJSONObject("BadgeModel");
			BadgeInfo badgeInfo = new BadgeInfo();
			badgeInfo.setBadgeId(jsonObjectBadge.optInt("BadgeId"));
			badgeInfo.setBadgeLevel(jsonObjectBadge.optInt("BadgeLevel"));
			badgeInfo.setBadgeName(jsonObjectBadge.optString("BadgeName"));
			badgeInfo.setBadgeUrl(jsonObjectBadge.optString("BadgeUrl"));
			hashMap.put("BadgeInfo", badgeInfo);
			// 解析BadgeGroupModel
			JSONObject jsonObjectGroupModel = jsonObject.getJSONObject("BadgeGroupModel");
			BadgeLevelInfo badgeLevelInfo = new BadgeLevelInfo();
			badgeLevelInfo.setBadgeGroupIcon1(jsonObjectGroupModel.optString("BadgeGroupIcon1"));
			badgeLevelInfo.setBadgeGroupIcon2(jsonObjectGroupModel.optString("BadgeGroupIcon2"));
			badgeLevelInfo.setBadgeGroupIcon3(jsonObjectGroupModel.optString("BadgeGroupIcon3"));
			badgeLevelInfo.setBadgeGroupName(jsonObjectGroupModel.optString("BadgeGroupName"));
			badgeLevelInfo.setBadgeGroupIntro(jsonObjectGroupModel.optString("BadgeGroupIntro"));
			hashMap.put("BadgeLevelInfo", badgeLevelInfo);
			
		} catch (JSONException e) {
			// Text that is not valid JSON leaves hashMap null. A missing BadgeModel returns an
			// empty map, and a missing BadgeGroupModel returns the map with only "BadgeInfo".
			e.printStackTrace();
		}
		return hashMap;
	}
}
