package com.solvito.tiku.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads the exam-site tree of a user's wrong answers, notes or collected questions of the textbook
 * and mock-exam tabs: {"S":"1","LIST":[site...]}, sites as {@link NoteTopicParser} reads them with
 * their count in QuestionCount. The map holds the top-level sites under "ErrorTextBook"; null when
 * the reply is not a success.
 */
public class ErrorTextBookParser {
	private String listKey;

	/**
	 * listKey names the array holding the sites, such as LIST.
	 */
	public ErrorTextBookParser(String listKey) {
		this.listKey = listKey;
	}

	public HashMap<String, Object> parse(String content) {
		if (TextUtils.isEmpty(content))
			return null;
		try {
			JSONObject result = new JSONObject(content);
			if (!"1".equals(result.optString("S")))
				return null;
			HashMap<String, Object> map = new HashMap<String, Object>();
			// getJSONArray throws when listKey is absent, giving null below; 1 is the level of the
			// top sites.
			map.put("ErrorTextBook", NoteTopicParser.readSites(result.getJSONArray(listKey), "QuestionCount", 1));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
