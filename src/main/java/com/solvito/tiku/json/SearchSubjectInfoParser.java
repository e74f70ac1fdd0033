/*
 * parser checks MsgCode, turns every QuestionList entry into a SearchSubjectInfo, and returns them
 * together with the total.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.SearchSubjectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a question-search page: {"MsgCode":1, "TotalCount":n, "QuestionList":[{"QuestionId",
 * "QuestionTypeName", "Content"}...]} into "SearchInfoList" and "TotalCount" (Integer); null
 * when the reply is empty, not MsgCode 1 or malformed.
 */
public class SearchSubjectInfoParser {

	public HashMap<String, Object> parser(String content) {
		if (TextUtils.isEmpty(content))
			return null;
		try {
			JSONObject json = new JSONObject(content);
			// optInt gives 0 when MsgCode is absent, so a reply without it also yields null.
			if (json.optInt("MsgCode") != 1)
				return null;
			List<SearchSubjectInfo> list = new ArrayList<SearchSubjectInfo>();
			JSONArray array = json.getJSONArray("QuestionList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				SearchSubjectInfo info = new SearchSubjectInfo();
				// getInt makes QuestionId required, so one entry without it discards the whole
				// page.
				info.setQuestionId(o.getInt("QuestionId"));
				info.setQuestionTypeName(o.optString("QuestionTypeName"));
				info.setContent(o.optString("Content"));
				list.add(info);
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("SearchInfoList", list);
			// Without TotalCount, the total falls back to this page's size. For example, a page of
			// 20 entries and no TotalCount gives 20.
			map.put("TotalCount", json.optInt("TotalCount", list.size()));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
