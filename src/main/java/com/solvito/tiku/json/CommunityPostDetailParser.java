/*
 * Builds the reply list for a post. Each ReplyList element becomes a PostDetialListItemInfo that
 * carries its own list of BadgeInfo, and the Pager object becomes a PageModelInfo. Both go into
 * one map under "postDetialList" and "pageModelInfo"; the second key is lowercase, unlike the key
 * used by the post-list parser. On a status other than "1" the method returns null, and getError
 * then gives the server's Msg.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.BadgeInfo;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.info.PostDetialListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityPostDetailParser {

	private String TAG = PaperInfoParser.class.getSimpleName();

	/**
	 * This is written only on a failed status and never cleared, so it can hold a message from an
	 * earlier call.
	 */
	private String error;

	public String getError() {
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
			if (!jsonObject.optString("S").equals("1")) {
				error = jsonObject.optString("Msg");
				return null;
			}
			
			hashMap = new HashMap<String, Object>();
			//解析ReplyList
			JSONArray jsonArray = jsonObject.getJSONArray("ReplyList");
			List<PostDetialListItemInfo> postDetialList = new ArrayList<PostDetialListItemInfo>();
			PostDetialListItemInfo postDetialListItemInfo;
			JSONObject postDetialObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				postDetialListItemInfo = new PostDetialListItemInfo();
				postDetialObject = jsonArray.getJSONObject(i);
				// This key is lowercase orderNum, while every other key here starts with a capital
				// letter.
				postDetialListItemInfo.setOrderNum(postDetialObject.optInt("orderNum"));
				postDetialListItemInfo.setAudioLen(postDetialObject.optInt("AudioLen"));
				postDetialListItemInfo.setAudioUrl(postDetialObject.optString("AudioUrl"));
				postDetialListItemInfo.setImageUrl(postDetialObject.optString("ImageUrl"));
				postDetialListItemInfo.setPhotoUrl(postDetialObject.optString("PhotoUrl"));
				postDetialListItemInfo.setIsApprove(postDetialObject.optInt("IsApprove"));
				postDetialListItemInfo.setReplyId(postDetialObject.optInt("ReplyId"));
				postDetialListItemInfo.setPostId(postDetialObject.optInt("PostId"));
				postDetialListItemInfo.setUserId(postDetialObject.optInt("UserId"));
				postDetialListItemInfo.setUserNickName(postDetialObject.optString("UserNickName"));
				postDetialListItemInfo.setReplyUserNickName(postDetialObject.optString("ReplyUserNickName"));
				postDetialListItemInfo.setReplyApproveCount(postDetialObject.optInt("ReplyApproveCount"));
				postDetialListItemInfo.setDateStr(postDetialObject.optString("DateStr"));
				postDetialListItemInfo.setReplyContent(postDetialObject.optString("ReplyContent"));
				postDetialListItemInfo.setReplyUserId(postDetialObject.optInt("ReplyUserId"));
				postDetialListItemInfo.setClientVersion(postDetialObject.optString("ClientVersion"));
				postDetialListItemInfo.setSubjectName(postDetialObject.optString("SubjectName"));
				postDetialListItemInfo.setClientSystemInfo(postDetialObject.optString("ClientSystemInfo"));
				// The list is attached to the item before it is filled, so badges added below show
				// up in the item through the same reference.
				List<BadgeInfo>  UserBadgeList = new ArrayList<BadgeInfo>();
				postDetialListItemInfo.setUserBadgesList(UserBadgeList);
				// UserBadges is read with getJSONArray, so one reply without it throws and ends
				// the whole parse. The replies read up to that point are then never put into the
				// map.
				JSONArray JsonArrayBadge = postDetialObject.getJSONArray("UserBadges");
				for (int j = 0; j < JsonArrayBadge.length(); j++) {
					// Only BadgeId and BadgeUrl are copied into each badge; its other fields are
					// left unset.
					BadgeInfo badgeInfo = new BadgeInfo();
					JSONObject jsoObjectBadgeInfo = JsonArrayBadge.getJSONObject(j);
					badgeInfo.setBadgeId(jsoObjectBadgeInfo.optInt("BadgeId"));
					badgeInfo.setBadgeUrl(jsoObjectBadgeInfo.optString("BadgeUrl"));
					UserBadgeList.add(badgeInfo);
				}
				
				postDetialList.add(postDetialListItemInfo);
			}
			hashMap.put("postDetialList", postDetialList);
			
			//分页
			JSONObject jsonObjectPager = jsonObject.getJSONObject("Pager");
			PageModelInfo pageModelInfo = new PageModelInfo();
			pageModelInfo.setPageCount(jsonObjectPager.optInt("PageCount"));
			pageModelInfo.setCurrentPageIndex(jsonObjectPager.optInt("PageIndex"));
			pageModelInfo.setTotalSum(jsonObjectPager.optInt("TotalSum"));
			hashMap.put("pageModelInfo", pageModelInfo);
			
		} catch (Exception e) {
			// Because Exception is caught, a missing ReplyList returns an empty map, and a missing
			// Pager returns the replies with no "pageModelInfo".
			e.printStackTrace();
		}
		return hashMap;
	}
}
