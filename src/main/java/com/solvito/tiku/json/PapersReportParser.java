/*
 * parser unwraps PaperReportResult, checks S, and then fills the map through three static helpers
 * that CapacityReportParser shares. parseSites recurses through each site's Children, raising the
 * tree level by one per step. parseCompare turns the comparison rows into floats, and
 * parseCartInfo reads one answer-card row. The answer card itself is grouped in parser, by each
 * question's ShortTitle.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.CapabilityReportCompareInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PapersReportInfo;
import com.solvito.tiku.info.TreeElementReportExamInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reply to url_papers_report: {"PaperReportResult":{"S":"1", "UserScore", "PaperTotalScore",
 * "AvgScore", "BeatCount", "RigthRatio", "CreateDate", "ExamSites":[{ExamSiteId, ExamSiteName,
 * TotalCount, RightCount, Children:[...]}], "CapabilityCompare":[{ExamSiteName, UserRatio,
 * AvgRatio}], "Questions":[{QuestionId, OrderNumber, ShortTitle, AnswerState}]}}.
 * The map holds "PapersReportInfo", "ReportExamTreeInfoListFirst" (first-level points, each with
 * its sub-points), "capabilityReportList", and the answer card as "ParentList" (section names in
 * order) and "PaperAnswerCartMap" (each section's questions). Empty when S is not 1; null when
 * the text is not such a reply.
 */
public class PapersReportParser {

	/**
	 * Empty text gives null. Any JSONException, including a missing PaperReportResult, gives null.
	 * An S other than 1 gives an empty map, so callers must handle both null and empty.
	 */
	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData))
			return null;
		try {
			JSONObject result = new JSONObject(returnData).getJSONObject("PaperReportResult");
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			if (!"1".equals(result.optString("S")))
				return hashMap;

			PapersReportInfo info = new PapersReportInfo();
			info.setUserScore(result.optString("UserScore"));
			info.setPaperTotalScore(result.optString("PaperTotalScore"));
			info.setAvgScore(result.optString("AvgScore"));
			info.setBeatCount(result.optString("BeatCount"));
			info.setRigthRatio(result.optString("RigthRatio"));
			info.setCreateDate(result.optString("CreateDate"));
			hashMap.put("PapersReportInfo", info);

			// Top-level sites start at level 1, and an absent ExamSites gives an empty list.
			hashMap.put("ReportExamTreeInfoListFirst", parseSites(result.optJSONArray("ExamSites"), 1));

			hashMap.put("capabilityReportList", parseCompare(result.optJSONArray("CapabilityCompare")));

			// The HashMap keeps no order, so parentList records section names in the order they
			// are first seen. Example: ShortTitles A, A, B, A give parentList [A, B], with A
			// holding three entries and B one, each list in reply order.
			List<String> parentList = new ArrayList<String>();
			Map<String, List<PaperAnswerCartInfo>> cartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
			JSONArray questions = result.optJSONArray("Questions");
			// The null check sits in the loop condition, so an absent Questions array yields an
			// empty card instead of throwing.
			for (int i = 0; questions != null && i < questions.length(); i++) {
				JSONObject item = questions.getJSONObject(i);
				String group = item.optString("ShortTitle");
				List<PaperAnswerCartInfo> groupList = cartMap.get(group);
				if (groupList == null) {
					groupList = new ArrayList<PaperAnswerCartInfo>();
					cartMap.put(group, groupList);
					parentList.add(group);
				}
				groupList.add(parseCartInfo(item));
			}
			hashMap.put("ParentList", parentList);
			hashMap.put("PaperAnswerCartMap", cartMap);
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** One answer-card entry of "Questions" (also used by CapacityReportParser). */
	static PaperAnswerCartInfo parseCartInfo(JSONObject item) {
		// Absent fields become 0 through optInt, and AnswerState is stored exactly as the reply
		// gives it.
		PaperAnswerCartInfo cartInfo = new PaperAnswerCartInfo();
		cartInfo.qustionId = item.optInt("QuestionId");
		cartInfo.orderNumber = item.optInt("OrderNumber");
		cartInfo.answerState = item.optInt("AnswerState");
		return cartInfo;
	}

	/** "CapabilityCompare" (also used by CapacityReportParser). */
	static List<CapabilityReportCompareInfo> parseCompare(JSONArray compare) throws JSONException {
		List<CapabilityReportCompareInfo> compareList = new ArrayList<CapabilityReportCompareInfo>();
		for (int i = 0; compare != null && i < compare.length(); i++) {
			JSONObject item = compare.getJSONObject(i);
			CapabilityReportCompareInfo compareInfo = new CapabilityReportCompareInfo();
			compareInfo.setExamSiteName(item.optString("ExamSiteName"));
			// A ratio that is absent or not numeric defaults to 0, and each ratio is narrowed from
			// double to float.
			compareInfo.setUserRatio((float) item.optDouble("UserRatio", 0));
			compareInfo.setAvgRatio((float) item.optDouble("AvgRatio", 0));
			compareList.add(compareInfo);
		}
		return compareList;
	}

	/** "ExamSites" with their "Children" (also used by CapacityReportParser). */
	static List<TreeElementReportExamInfo> parseSites(JSONArray sites, int level) throws JSONException {
		List<TreeElementReportExamInfo> list = new ArrayList<TreeElementReportExamInfo>();
		// sites may be null, which ends the recursion at leaves. A site without Children gets an
		// empty child list, never null.
		for (int i = 0; sites != null && i < sites.length(); i++) {
			JSONObject site = sites.getJSONObject(i);
			TreeElementReportExamInfo info = new TreeElementReportExamInfo();
			info.setExamSiteId(site.optInt("ExamSiteId"));
			info.setExamSiteName(site.optString("ExamSiteName"));
			info.setTotalCount(site.optInt("TotalCount"));
			info.setRightCount(site.optInt("RightCount"));
			info.setLevel(level);
			info.setChildList(parseSites(site.optJSONArray("Children"), level + 1));
			list.add(info);
		}
		return list;
	}
}
