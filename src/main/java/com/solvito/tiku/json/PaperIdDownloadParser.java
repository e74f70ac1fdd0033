package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.PaperDownloadIdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The papers of a subject that can be stored for offline use: url_paper_download's
 * {"GetPaperIdsResult":{"S":"1","Papers":[{"PaperId","SubjectId"},...]}}. The map holds
 * "listPaperId" (a List of PaperDownloadIdInfo) only when S is "1"; null when the text is not
 * such a reply.
 */
public class PaperIdDownloadParser {

	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData))
			return null;
		try {
			JSONObject result = new JSONObject(returnData).getJSONObject("GetPaperIdsResult");
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// S other than "1" gives an empty map, not null, so callers must check for
			// "listPaperId".
			if (!"1".equals(result.optString("S")))
				return hashMap;
			List<PaperDownloadIdInfo> list = new ArrayList<PaperDownloadIdInfo>();
			JSONArray papers = result.getJSONArray("Papers");
			for (int i = 0; i < papers.length(); i++) {
				JSONObject paper = papers.getJSONObject(i);
				PaperDownloadIdInfo info = new PaperDownloadIdInfo();
				// Missing ids read as 0.
				info.setPaperId(paper.optInt("PaperId"));
				info.setSubjectId(paper.optInt("SubjectId"));
				list.add(info);
			}
			hashMap.put("listPaperId", list);
			return hashMap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
