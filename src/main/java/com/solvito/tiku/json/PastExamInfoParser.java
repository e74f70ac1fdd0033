package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.info.PastExamInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged paper lists: parser reads url_getPapers' {"GetPapersResult":{...}}, parserTwo the
 * province lists' {"GetAreaPapersResult":{...}}; both hold "S", "Pager" {PageCount,
 * CurrentPageIndex, PageSize, TotalSum} and "Papers" [{PaperId, PaperName, AreaId, Year,
 * ExamUserCount, FinishCount, UnFinishCount}]. The map holds "pastExamInfoList" and
 * "pageModelInfo", both left out when S is not 1; null when the text is not such a reply.
 */
public class PastExamInfoParser {

	public HashMap<String, Object> parser(String returnData) {
		return parse(returnData, "GetPapersResult");
	}

	public HashMap<String, Object> parserTwo(String returnData) {
		return parse(returnData, "GetAreaPapersResult");
	}

	/**
	 * mark names the object that wraps S, Pager and Papers; it differs between the two endpoints.
	 */
	private HashMap<String, Object> parse(String returnData, String mark) {
		if (TextUtils.isEmpty(returnData))
			return null;
		try {
			JSONObject result = new JSONObject(returnData).getJSONObject(mark);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// S other than "1" gives an empty map with neither key.
			if (!"1".equals(result.optString("S")))
				return hashMap;
			// Pager and Papers are required even on success; without either, the whole reply gives
			// null.
			JSONObject pager = result.getJSONObject("Pager");
			PageModelInfo pageModelInfo = new PageModelInfo();
			pageModelInfo.setPageCount(pager.optInt("PageCount"));
			pageModelInfo.setCurrentPageIndex(pager.optInt("CurrentPageIndex"));
			pageModelInfo.setPageSize(pager.optInt("PageSize"));
			pageModelInfo.setTotalSum(pager.optInt("TotalSum"));

			List<PastExamInfo> list = new ArrayList<PastExamInfo>();
			JSONArray papers = result.getJSONArray("Papers");
			for (int i = 0; i < papers.length(); i++) {
				JSONObject paper = papers.getJSONObject(i);
				PastExamInfo info = new PastExamInfo();
				info.setPaperId(paper.optInt("PaperId"));
				info.setPaperName(paper.optString("PaperName"));
				info.setAreaId(paper.optInt("AreaId"));
				info.setYear(paper.optInt("Year"));
				info.setExamUserCount(paper.optInt("ExamUserCount"));
				info.setFinishCount(paper.optInt("FinishCount"));
				info.setUnFinishCount(paper.optInt("UnFinishCount"));
				list.add(info);
			}
			// Both keys are put together, so if one is present the other is too.
			hashMap.put("pastExamInfoList", list);
			hashMap.put("pageModelInfo", pageModelInfo);
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
