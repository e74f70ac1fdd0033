/*
 * One pass over List fills a map from question id to favourite flag.
 */
package com.solvito.tiku.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The reply to url_all_question_collect: {"QuestionCollectResult":{"S":"1","List":[
 * {"RealQuestionId":..,"IsFavor":1}, ...]}}, as RealQuestionId to IsFavor. Empty when S is not 1.
 */
public class QuestionCollectMapParser {

	/**
	 * JSONException is not caught here. A missing QuestionCollectResult or an entry without
	 * RealQuestionId aborts the whole call and reaches the caller.
	 */
	public HashMap<Integer, Integer> parser(String returnData) throws JSONException {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		JSONObject result = new JSONObject(returnData).getJSONObject("QuestionCollectResult");
		if (!"1".equals(result.optString("S")))
			return map;
		JSONArray list = result.optJSONArray("List");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			// A repeated RealQuestionId keeps the last IsFavor, and an absent IsFavor is stored as
			// 0.
			map.put(item.getInt("RealQuestionId"), item.optInt("IsFavor"));
		}
		return map;
	}
}
