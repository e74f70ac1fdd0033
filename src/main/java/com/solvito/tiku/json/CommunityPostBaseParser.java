/*
 * Converts a post-list reply into a map. The map holds a List of CommunityBaseInfo under
 * "communityBaseInfoList" and the paging data as a PageModelInfo under "PageModelInfo", with a
 * capital P. Callers run parser, and when it returns null they read getError for the server's Msg.
 * Each PostList element is copied field by field with optInt and optString, so absent fields
 * become 0 or "".
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.CommunityBaseInfo;
import com.solvito.tiku.info.PageModelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityPostBaseParser {
	private String TAG = PaperInfoParser.class.getSimpleName();

	/**
	 * This is written only on a non-"1" status and never reset, so it can still hold an earlier
	 * call's message after a success.
	 */
	private String error;

	public String getError() {
		return error;
	}

	public HashMap<String, Object> parser(String returnData) {
		// Null or empty input returns null and leaves error untouched.
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		HashMap<String, Object> hash = null;
		try {
			JSONObject jsonObject = new JSONObject(returnData);

			// A numeric S of 1 also passes, since optString turns it into "1".
			if (!jsonObject.optString("S").equals("1")) {
				error = jsonObject.optString("Msg");
				return null;
			}
			// The map is created before the arrays are read, so a later failure still returns it,
			// possibly empty.
			hash = new HashMap<String, Object>();
			//解析PostList
			JSONArray jsonArray = jsonObject.getJSONArray("PostList");
			List<CommunityBaseInfo> communityBaseInfoList = new ArrayList<CommunityBaseInfo>();
			CommunityBaseInfo communityBaseInfo;
			JSONObject baseInfoObject;
			// An empty PostList still stores an empty list under its key rather than leaving the
			// key out.
			for (int i = 0; i < jsonArray.length(); i++) {
				communityBaseInfo = new CommunityBaseInfo();
				baseInfoObject = jsonArray.getJSONObject(i);
				communityBaseInfo.setIsApprove(baseInfoObject.optInt("IsApprove"));
				// The JSON key IsRecommend is read into setIsRecomment, so renaming either side
				// has to be done on each side separately.
				communityBaseInfo.setIsRecomment(baseInfoObject
						.optInt("IsRecommend"));
				communityBaseInfo.setIsEssence(baseInfoObject.optInt("IsEssence"));
				communityBaseInfo.setPostDetail(baseInfoObject
						.optString("PostDetail"));
				communityBaseInfo
						.setPhotoUrl(baseInfoObject.optString("PhotoUrl"));
				communityBaseInfo.setPostId(baseInfoObject.optInt("PostId"));
				communityBaseInfo.setPostTitle(baseInfoObject
						.optString("PostTitle"));
				communityBaseInfo.setUserId(baseInfoObject.optInt("UserId"));
				communityBaseInfo
						.setNickName(baseInfoObject.optString("NickName"));
				communityBaseInfo.setPicUrl(baseInfoObject.optString("PicUrl"));
				communityBaseInfo.setApproveCount(baseInfoObject
						.optInt("ApproveCount"));
				communityBaseInfo.setReplyCount(baseInfoObject
						.optInt("ReplyCount"));
				communityBaseInfo.setTopicId(baseInfoObject.optInt("TopicId"));
				communityBaseInfo.setSubjectParentId(baseInfoObject
						.optInt("SubjectParentId"));
				communityBaseInfo.setDateCreateStr(baseInfoObject
						.optString("DateCreateStr"));
				communityBaseInfo.setDateUpdateStr(baseInfoObject
						.optString("DateUpdateStr"));
				communityBaseInfo.setAudioLen(baseInfoObject.optInt("AudioLen"));
				communityBaseInfo.setIsHot(baseInfoObject.optInt("IsHot"));
				communityBaseInfo.setAudioUrl(baseInfoObject
						.optString("AudioUrl"));
				communityBaseInfo.setClientVersion(baseInfoObject.optString("ClientVersion"));
				communityBaseInfo.setSubjectName(baseInfoObject.optString("SubjectName"));
				communityBaseInfo.setClientSystemInfo(baseInfoObject.optString("ClientSystemInfo"));
				communityBaseInfoList.add(communityBaseInfo);
			}
			hash.put("communityBaseInfoList", communityBaseInfoList);
			
			//分页
			JSONObject jsonObjectPager = jsonObject.getJSONObject("Pager");
			PageModelInfo pageModelInfo = new PageModelInfo();
			pageModelInfo.setPageCount(jsonObjectPager.optInt("PageCount"));
			// The server's PageIndex is stored as the current page index.
			pageModelInfo.setCurrentPageIndex(jsonObjectPager.optInt("PageIndex"));
			pageModelInfo.setTotalSum(jsonObjectPager.optInt("TotalSum"));
			hash.put("PageModelInfo", pageModelInfo);
			

		} catch (Exception e) {
			// Any exception ends the parse, such as a missing PostList or Pager. A missing
			// PostList returns an empty map, and a missing Pager returns the list without
			// "PageModelInfo".
			e.printStackTrace();
		}
		return hash;
	}
}
