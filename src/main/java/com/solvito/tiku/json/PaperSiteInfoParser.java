package com.solvito.tiku.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Parses the questions of a knowledge point (wrong answers, notes or collections of a site) that
 * come as one paper with their dynamic data: the object named parseMark holds what
 * PaperInfoParser reads, plus "DynamicData", the question entries DynamicDataParser reads. The map
 * is PaperInfoParser's with the dynamic data added and the collect state under
 * "QuestionCollectMap" (HashMap of RealQuestionId to IsFavor). Null when the text is no such reply.
 */
public class PaperSiteInfoParser {

	public HashMap<String, Object> parser(String returnData, String parseMark) {
		if (TextUtils.isEmpty(returnData))
			return null;
		// PaperInfoParser never returns null, so the dynamic data is always added to a map, even
		// one without "paperInfo".
		HashMap<String, Object> hashMap = new PaperInfoParser().parser(returnData, parseMark);
		try {
			// Parsed again to reach DynamicData, which PaperInfoParser does not read.
			JSONObject jsonObject = new JSONObject(returnData);
			if (!TextUtils.isEmpty(parseMark)) {
				jsonObject = jsonObject.getJSONObject(parseMark);
			}
			HashMap<Integer, Integer> questionCollectMap = new HashMap<Integer, Integer>();
			DynamicDataParser.parseQuestions(jsonObject.optJSONArray("DynamicData"), hashMap,
					questionCollectMap);
			hashMap.put("QuestionCollectMap", questionCollectMap);
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply, or a missing parseMark object, gives null here even though
			// PaperInfoParser returned a map.
			return null;
		}
	}
}
