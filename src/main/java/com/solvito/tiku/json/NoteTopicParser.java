package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.NoteTreeElementInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the exam-site tree of a user's wrong answers, notes or collected questions (the past-paper
 * tab): {"RESULT":{"S":"1","LIST":[site...]}}, each site with ExamSiteId, ExamSiteName, SiteLevel,
 * SubjectId, IsFree, BuyState, its count of the user's questions and its sub-sites in ChildList.
 * The map holds the top-level sites under "SpecialFirstList"; null when the reply is not a success.
 */
public class NoteTopicParser {
	/**
	 * The name of the object that holds S and the list; it is passed in because it differs per
	 * endpoint.
	 */
	private String resultKey;
	private String listKey;

	public NoteTopicParser(String resultKey, String listKey) {
		this.resultKey = resultKey;
		this.listKey = listKey;
	}

	/** Wrong answers and notes: the count is each site's QuestionCount. */
	public HashMap<String, Object> parser(String content) {
		return parse(content, "QuestionCount");
	}

	/** Collected questions: the count is each site's FavorCount. */
	public HashMap<String, Object> parserCollect(String content) {
		return parse(content, "FavorCount");
	}

	private HashMap<String, Object> parse(String content, String countKey) {
		if (TextUtils.isEmpty(content))
			return null;
		try {
			JSONObject result = new JSONObject(content).getJSONObject(resultKey);
			if (!"1".equals(result.optString("S")))
				return null;
			HashMap<String, Object> map = new HashMap<String, Object>();
			// A missing list, or a site without ExamSiteId or ExamSiteName, throws, and the whole
			// reply gives null rather than a partial tree.
			map.put("SpecialFirstList", readSites(result.getJSONArray(listKey), countKey, 1));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads a list of sites at tree level LEVEL with their sub-sites; top-level positions are their indexes. */
	static List<NoteTreeElementInfo> readSites(JSONArray array, String countKey, int level) throws JSONException {
		List<NoteTreeElementInfo> list = new ArrayList<NoteTreeElementInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			NoteTreeElementInfo info = new NoteTreeElementInfo();
			info.ExamSiteId = o.getInt("ExamSiteId");
			info.ExamSiteName = o.getString("ExamSiteName");
			// A site without SiteLevel takes its depth in the tree, 1 at the top.
			info.SiteLevel = o.optInt("SiteLevel", level);
			info.SubjectId = o.optInt("SubjectId");
			info.IsFree = o.optInt("IsFree");
			info.BuyState = o.optInt("BuyState");
			// Whichever count key is read, the value lands in ErrorCount and is mirrored to
			// UserTotalQuestions.
			info.ErrorCount = o.optInt(countKey);
			info.UserTotalQuestions = info.ErrorCount;
			info.setLevel(level);
			// Position is the index within its own sibling list, so sub-sites restart at 0.
			info.setPosition(i);
			info.setExpanded(false);
			JSONArray children = o.optJSONArray("ChildList");
			// An empty ChildList counts as none: setHasChild is not called and no child list is
			// attached.
			if (children != null && children.length() > 0) {
				info.setChildList(readSites(children, countKey, level + 1));
				info.setHasChild(true);
			}
			list.add(info);
		}
		return list;
	}
}
