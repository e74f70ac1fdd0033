package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.CapabilityReportCompareInfo;
import com.solvito.tiku.info.CapacityReportInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.TreeElementReportExamInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reply to url_capcity_report / url_synbook_report: {"CapacityReportResult":{"S":"1",
 * "CreateDate", "RightAnswerQuestion", "TotalQuestions", "ExamSites":[{ExamSiteId, ExamSiteName,
 * TotalCount, RightCount, Children:[...]}], "CapabilityCompare":[{ExamSiteName, UserRatio,
 * AvgRatio}], "Questions":[{QuestionId, OrderNumber, AnswerState}]}}.
 * The map holds "CapacityReportInfo", "ReportExamTreeInfoListFirst" (first-level points, each with
 * its sub-points), "capabilityReportList" and "PaperAnswerCartInfoList" (the answer card, in
 * order). Empty when S is not 1; null when the text is not such a reply.
 */
public class CapacityReportParser {

	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData))
			return null;
		try {
			JSONObject result = new JSONObject(returnData).getJSONObject("CapacityReportResult");
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			if (!"1".equals(result.optString("S")))
				return hashMap;

			CapacityReportInfo info = new CapacityReportInfo();
			info.setCreateDate(result.optString("CreateDate"));
			info.setRightAnswerQuestion(result.optInt("RightAnswerQuestion"));
			info.setTotalQuestions(result.optInt("TotalQuestions"));
			hashMap.put("CapacityReportInfo", info);

			hashMap.put("ReportExamTreeInfoListFirst", parseSites(result.optJSONArray("ExamSites"), 1));

			List<CapabilityReportCompareInfo> compareList = new ArrayList<CapabilityReportCompareInfo>();
			JSONArray compare = result.optJSONArray("CapabilityCompare");
			for (int i = 0; compare != null && i < compare.length(); i++) {
				JSONObject item = compare.getJSONObject(i);
				CapabilityReportCompareInfo compareInfo = new CapabilityReportCompareInfo();
				compareInfo.setExamSiteName(item.optString("ExamSiteName"));
				compareInfo.setUserRatio((float) item.optDouble("UserRatio", 0));
				compareInfo.setAvgRatio((float) item.optDouble("AvgRatio", 0));
				compareList.add(compareInfo);
			}
			hashMap.put("capabilityReportList", compareList);

			List<PaperAnswerCartInfo> cartList = new ArrayList<PaperAnswerCartInfo>();
			JSONArray questions = result.optJSONArray("Questions");
			for (int i = 0; questions != null && i < questions.length(); i++) {
				JSONObject item = questions.getJSONObject(i);
				PaperAnswerCartInfo cartInfo = new PaperAnswerCartInfo();
				cartInfo.qustionId = item.optInt("QuestionId");
				cartInfo.orderNumber = item.optInt("OrderNumber");
				cartInfo.answerState = item.optInt("AnswerState");
				cartList.add(cartInfo);
			}
			hashMap.put("PaperAnswerCartInfoList", cartList);
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private List<TreeElementReportExamInfo> parseSites(JSONArray sites, int level) throws JSONException {
		List<TreeElementReportExamInfo> list = new ArrayList<TreeElementReportExamInfo>();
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
