/*
 * Turns server JSON for purchased content into model objects: parsePaper builds a flat list of
 * PaperInfo, while parse builds a three-level tree of TreeElementInfo nodes. Both read the array
 * stored under the key given to the constructor. Both return null when the body is empty or
 * MsgCode is not "1", and in that case they record the server's Msg for getError. Results come
 * back in a HashMap whose "MyPurchaseList" entry holds the top-level list. parse also stores each
 * node's child list under the node's toString() key, so callers can reach children from a node.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.TreeElementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPurchaseExamParser {
	/**
	 * Key of the JSON array that both parse methods read; fixed for the life of the instance.
	 */
	private String tag;
	/**
	 * Set only when MsgCode is not "1" and never cleared by a successful call, so it can still
	 * hold a message from an earlier response.
	 */
	private String error;
	public final String TAG = MyPurchaseExamParser.class.getSimpleName();

	public MyPurchaseExamParser(String tag) {
		this.tag = tag;
	}

	public String getError() {
		return error;
	}
	/**
	 * MsgCode is compared as a string, and optString renders a numeric 1 as "1", so both the
	 * number and the text pass the check.
	 */
	public HashMap<String, Object> parsePaper(String returnData) {
		HashMap<String, Object> examMap = null;
		if (TextUtils.isEmpty(returnData))
			return examMap;
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			if (!"1".equals(jsonObject.optString("MsgCode"))) {
				error = jsonObject.optString("Msg");
				return examMap;
			}
			// The map exists before the array is read, so a JSONException from a missing tag,
			// PaperId or PaperName returns a non-null map that lacks the MyPurchaseList key.
			examMap = new HashMap<String, Object>();
			JSONArray jsonFirstItemArray = jsonObject.getJSONArray(tag);
			List<PaperInfo> SpecialFirstList = new ArrayList<PaperInfo>();
			JSONObject jsonobjFirst;
			PaperInfo specialFirstInfo;
			int lenFirst = jsonFirstItemArray.length();
			for (int iFirst = 0; iFirst < lenFirst; iFirst++) {
				jsonobjFirst = jsonFirstItemArray.getJSONObject(iFirst);
				specialFirstInfo = new PaperInfo();
				specialFirstInfo.setPaperId(jsonobjFirst.getInt("PaperId"));
				specialFirstInfo.setPaperName(jsonobjFirst.getString("PaperName"));
				SpecialFirstList.add(specialFirstInfo);
			}
			examMap.put("MyPurchaseList", SpecialFirstList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return examMap;
	}
	/**
	 * mTreePostion offsets only top-level positions: with mTreePostion 10, the first three items
	 * get positions 10, 11 and 12, while second- and third-level nodes restart at 0 within their
	 * parent. Every field is read with getInt or getString, so any missing key stops the whole
	 * parse in the JSONException handler and leaves a partly filled map.
	 */
	public HashMap<String, Object> parse(String returnData,int mTreePostion) {
		HashMap<String, Object> examMap = null;
		if (TextUtils.isEmpty(returnData))
			return examMap;
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			if (!"1".equals(jsonObject.optString("MsgCode"))) {
				error = jsonObject.optString("Msg");
				return examMap;
			}
			examMap = new HashMap<String, Object>();
			JSONArray jsonFirstItemArray = jsonObject.getJSONArray(tag);
			List<TreeElementInfo> SpecialFirstList = new ArrayList<TreeElementInfo>();
			JSONObject jsonobjFirst;
			TreeElementInfo specialFirstInfo;
			int lenFirst = jsonFirstItemArray.length();
			for (int iFirst = 0; iFirst < lenFirst; iFirst++) {
				jsonobjFirst = jsonFirstItemArray.getJSONObject(iFirst);
				specialFirstInfo = new TreeElementInfo();
				specialFirstInfo
						.setExamFrequency(jsonobjFirst.getInt("ExamFrequency"));
				specialFirstInfo.setExamParentId(jsonobjFirst
						.getInt("ExamParentId"));
				specialFirstInfo.setExamSiteId(jsonobjFirst
						.getInt("ExamSiteId"));
				specialFirstInfo.setExamSiteName(jsonobjFirst
						.getString("ExamSiteName"));
				specialFirstInfo.setRealCount(jsonobjFirst.getInt("RealCount"));
				specialFirstInfo.setSiteLevel(jsonobjFirst.getInt("SiteLevel"));
				specialFirstInfo.setSubjectId(jsonobjFirst.getInt("SubjectId"));
				specialFirstInfo.setTotalQuestions(jsonobjFirst.getInt("TotalQuestions"));
				specialFirstInfo.setUserRightCount(jsonobjFirst.getInt("UserRightCount"));
				specialFirstInfo.setUserTotalQuestions(jsonobjFirst.getInt("UserTotalQuestions"));
				specialFirstInfo.setStartCount(jsonobjFirst.getInt("StarCount"));
				// Level is filled from the same SiteLevel key as siteLevel.
				specialFirstInfo.setLevel(jsonobjFirst.getInt("SiteLevel"));
				specialFirstInfo.setBuyState(jsonobjFirst.getInt("BuyState"));
				specialFirstInfo.setIsFree(jsonobjFirst.getInt("IsFree"));
				specialFirstInfo.setExpireDate(jsonobjFirst.getString("ExpireDate"));
				specialFirstInfo.setExpanded(false);
				specialFirstInfo.setPosition(iFirst + mTreePostion);
				// Each top-level item must carry a SiteQuestionUserList array, even if it is
				// empty, because getJSONArray throws when the key is absent.
				JSONArray jsonSecondItemArray = jsonobjFirst
						.getJSONArray("SiteQuestionUserList");
				JSONObject jsonobjSecond;
				TreeElementInfo specialSecondInfo;
				List<TreeElementInfo> specialSecondList = new ArrayList<TreeElementInfo>();
				int lenSecond = jsonSecondItemArray.length();
				for (int iSecond = 0; iSecond < lenSecond; iSecond++) {
					jsonobjSecond = jsonSecondItemArray.getJSONObject(iSecond);
					specialSecondInfo = new TreeElementInfo();
					specialSecondInfo.setExamFrequency(jsonobjSecond
							.getInt("ExamFrequency"));
					specialSecondInfo.setExamParentId(jsonobjSecond
							.getInt("ExamParentId"));
					specialSecondInfo.setExamSiteId(jsonobjSecond
							.getInt("ExamSiteId"));
					specialSecondInfo.setExamSiteName(jsonobjSecond
							.getString("ExamSiteName"));
					specialSecondInfo.setRealCount(jsonobjSecond.getInt("RealCount"));
					specialSecondInfo.setSiteLevel(jsonobjSecond
							.getInt("SiteLevel"));
					specialSecondInfo.setSubjectId(jsonobjSecond.getInt("SubjectId"));
					specialSecondInfo.setTotalQuestions(jsonobjSecond.getInt("TotalQuestions"));
					specialSecondInfo.setUserRightCount(jsonobjSecond.getInt("UserRightCount"));
					specialSecondInfo.setUserTotalQuestions(jsonobjSecond.getInt("UserTotalQuestions"));
					specialSecondInfo.setStartCount(jsonobjSecond.getInt("StarCount"));
					// BuyState, IsFree, Level and ExpireDate come from the enclosing top-level
					// item rather than from this child, so every node in one branch shares the
					// first level's values for them.
					specialSecondInfo.setBuyState(jsonobjFirst.getInt("BuyState"));
					specialSecondInfo.setIsFree(jsonobjFirst.getInt("IsFree"));
					specialSecondInfo.setLevel(jsonobjFirst.getInt("SiteLevel"));
					specialSecondInfo.setExpireDate(jsonobjFirst.getString("ExpireDate"));
					specialSecondInfo.setExpanded(false);
					specialSecondInfo.setPosition(iSecond);
					// Third-level items come from this second-level item's own nested
					// SiteQuestionUserList; they are treated as leaves and no deeper list is read.
					JSONArray jsonThreeItemArray = jsonobjSecond
							.getJSONArray("SiteQuestionUserList");
					JSONObject jsonobjThree;
					TreeElementInfo specialThreeInfo;
					List<TreeElementInfo> specialThreeList = new ArrayList<TreeElementInfo>();
					int lenThree = jsonThreeItemArray.length();
					for (int iThree = 0; iThree < lenThree; iThree++) {
						jsonobjThree = jsonThreeItemArray.getJSONObject(iThree);
						specialThreeInfo = new TreeElementInfo();
						specialThreeInfo.setExamFrequency(jsonobjThree
								.getInt("ExamFrequency"));
						specialThreeInfo.setExamParentId(jsonobjThree
								.getInt("ExamParentId"));
						specialThreeInfo.setExamSiteId(jsonobjThree
								.getInt("ExamSiteId"));
						specialThreeInfo.setExamSiteName(jsonobjThree
								.getString("ExamSiteName"));
						specialThreeInfo.setRealCount(jsonobjThree.getInt("RealCount"));
						specialThreeInfo.setSiteLevel(jsonobjThree.getInt("SiteLevel"));
						specialThreeInfo.setSubjectId(jsonobjThree.getInt("SubjectId"));
						specialThreeInfo.setTotalQuestions(jsonobjThree.getInt("TotalQuestions"));
						specialThreeInfo.setUserRightCount(jsonobjThree.getInt("UserRightCount"));
						specialThreeInfo.setUserTotalQuestions(jsonobjThree.getInt("UserTotalQuestions"));
						specialThreeInfo.setStartCount(jsonobjThree.getInt("StarCount"));
						
						specialThreeInfo.setBuyState(jsonobjFirst.getInt("BuyState"));
						specialThreeInfo.setIsFree(jsonobjFirst.getInt("IsFree"));
						specialThreeInfo.setLevel(jsonobjFirst.getInt("SiteLevel"));
						specialThreeInfo.setExpireDate(jsonobjFirst.getString("ExpireDate"));
						specialThreeInfo.setExpanded(false);
						// Leaves are marked childless and last-sibling, and they link back to
						// their second-level parent; second-level nodes get no parent link here.
						specialThreeInfo.setHasChild(false);
						specialThreeInfo.setLastSibling(true);
						specialThreeInfo.setParent(specialSecondInfo);
						specialThreeInfo.setPosition(iThree);
						specialThreeList.add(specialThreeInfo);
					}
					// A node is flagged as having children, and not as last sibling, only when its
					// list is non-empty; with an empty list, childList stays unset.
					if (specialThreeList.size() > 0) {
						specialSecondInfo.setHasChild(true);
						specialSecondInfo.setLastSibling(false);
						specialSecondInfo.setChildList(specialThreeList);
					} else {
						specialSecondInfo.setHasChild(false);
						specialSecondInfo.setLastSibling(true);
					}
					specialSecondList.add(specialSecondInfo);
					// The child list is filed under the node's toString() even when it is empty,
					// so the map holds an entry for every second-level node.
					examMap.put(specialSecondInfo.toString(), specialThreeList);
				}
				if (specialSecondList.size() > 0) {
					specialFirstInfo.setHasChild(true);
					specialFirstInfo.setChildList(specialSecondList);
					specialFirstInfo.setLastSibling(false);
				} else {
					specialFirstInfo.setHasChild(false);
					specialFirstInfo.setLastSibling(true);
				}
				SpecialFirstList.add(specialFirstInfo);
				examMap.put(specialFirstInfo.toString(), specialSecondList);
			}
			// The top-level list is put in last, so it is present only when every item parsed
			// without an exception.
			examMap.put("MyPurchaseList", SpecialFirstList);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return examMap;
	}
}
