package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.CapacityReportInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;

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
			// getJSONObject throws when the wrapper key is missing, so such text gives null, not
			// an empty map.
			JSONObject result = new JSONObject(returnData).getJSONObject("CapacityReportResult");
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// A failed S gives an empty map, not null, so callers can tell a refusal from
			// unreadable text.
			if (!"1".equals(result.optString("S")))
				return hashMap;

			CapacityReportInfo info = new CapacityReportInfo();
			info.setCreateDate(result.optString("CreateDate"));
			info.setRightAnswerQuestion(result.optInt("RightAnswerQuestion"));
			info.setTotalQuestions(result.optInt("TotalQuestions"));
			hashMap.put("CapacityReportInfo", info);

			// 1 is the level of the top points, matching TreeElementReportExamInfo's default.
			hashMap.put("ReportExamTreeInfoListFirst", PapersReportParser.parseSites(result.optJSONArray("ExamSites"), 1));

			hashMap.put("capabilityReportList", PapersReportParser.parseCompare(result.optJSONArray("CapabilityCompare")));

			List<PaperAnswerCartInfo> cartList = new ArrayList<PaperAnswerCartInfo>();
			JSONArray questions = result.optJSONArray("Questions");
			// A missing Questions array leaves the card empty rather than failing.
			for (int i = 0; questions != null && i < questions.length(); i++) {
				// One bad entry throws and the whole reply gives null.
				cartList.add(PapersReportParser.parseCartInfo(questions.getJSONObject(i)));
			}
			hashMap.put("PaperAnswerCartInfoList", cartList);
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
