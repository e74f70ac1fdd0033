package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.TreeElementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the knowledge-point and textbook-chapter trees. The reply is
 * {"MsgCode":1, "ExamSiteId":last studied site (0 none), "ExamSiteName":..., "SiteList":[site...]},
 * each site carrying its counts and its children in "SiteList". The result map holds
 * "SpecialFirstList" (the top-level rows, children attached), "ExamSiteId" (Integer) and
 * "ExamSiteName"; null when the reply is empty, not MsgCode 1 or malformed.
 */
public class SpacialExamInfoParser {

	/** The intelligent-practice tree (capacity: right answers and stars per site). */
	public HashMap<String, Object> parser(String content) {
		// All three public methods parse alike, because the reply format is the same.
		return parseTree(content);
	}

	/** The practice (ShuaTi) tree of knowledge points. */
	public HashMap<String, Object> parserS(String content) {
		return parseTree(content);
	}

	/** The textbook-chapter trees and the analysis tree. */
	public HashMap<String, Object> parserAsyncShuaTi(String content) {
		return parseTree(content);
	}

	private HashMap<String, Object> parseTree(String content) {
		if (TextUtils.isEmpty(content))
			return null;
		try {
			JSONObject json = new JSONObject(content);
			if (json.optInt("MsgCode") != 1)
				return null;
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 0 when no site was studied last, and also when the field is absent.
			map.put("ExamSiteId", json.optInt("ExamSiteId"));
			map.put("ExamSiteName", json.optString("ExamSiteName"));
			map.put("SpecialFirstList", parseLevel(json.getJSONArray("SiteList"), 1, null));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private List<TreeElementInfo> parseLevel(JSONArray array, int level, TreeElementInfo parent) throws JSONException {
		List<TreeElementInfo> list = new ArrayList<TreeElementInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			TreeElementInfo info = new TreeElementInfo();
			// ExamSiteId and ExamSiteName are required; a site without either makes the whole tree
			// null.
			info.setExamSiteId(o.getInt("ExamSiteId"));
			info.setExamSiteName(o.getString("ExamSiteName"));
			info.setExamParentId(o.optInt("ExamParentId"));
			info.setExamFrequency(o.optInt("ExamFrequency"));
			// Level comes from depth in the tree, starting at 1, not from the reply.
			info.setSiteLevel(level);
			info.setSubjectId(o.optInt("SubjectId"));
			info.setRealCount(o.optInt("RealCount"));
			info.setTotalQuestions(o.optInt("TotalQuestions"));
			info.setUserRightCount(o.optInt("UserRightCount"));
			info.setUserTotalQuestions(o.optInt("UserTotalQuestions"));
			info.setStartCount(o.optInt("StarCount"));
			info.setBuyState(o.optInt("BuyState"));
			info.setIsFree(o.optInt("IsFree"));
			info.setExpireDate(o.optString("ExpireDate"));
			info.setLevel(level);
			info.setExpanded(false);
			info.setPosition(i);
			// Set before the children are read, which receive this node as their parent.
			info.setParent(parent);
			JSONArray children = o.optJSONArray("SiteList");
			List<TreeElementInfo> childList = children == null ? new ArrayList<TreeElementInfo>()
					: parseLevel(children, level + 1, info);
			// An empty or missing SiteList gives hasChild false, and no child list is set.
			info.setHasChild(childList.size() > 0);
			// For example, three siblings get positions 0, 1 and 2, and only position 2 is the
			// last sibling.
			info.setLastSibling(i == array.length() - 1);
			if (childList.size() > 0)
				info.setChildList(childList);
			list.add(info);
		}
		return list;
	}
}
