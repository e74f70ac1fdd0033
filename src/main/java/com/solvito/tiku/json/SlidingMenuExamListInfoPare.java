/*
 * parser reads the subject list in one pass and stores it only after every entry has been read.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.SlidingMenuEaxmListInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user's exam list: {"MsgCode":1,"SubjectEntities":[{"SubjectId","SubjectName",
 * "IsOption","IsSelect"}]}. The map holds the list under "slidingMenuEaxmList" when MsgCode is 1;
 * otherwise it is empty (never null).
 */
public class SlidingMenuExamListInfoPare {

	/**
	 * Empty text, a MsgCode other than 1 and malformed JSON each leave the map empty. An absent
	 * MsgCode reads as 0, so it counts as other than 1.
	 */
	public HashMap<String, Object> parser(String returnData) {
		HashMap<String, Object> examMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(returnData))
			return examMap;
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			if (jsonObject.optInt("MsgCode") != 1)
				return examMap;
			JSONArray array = jsonObject.getJSONArray("SubjectEntities");
			ArrayList<SlidingMenuEaxmListInfo> list = new ArrayList<SlidingMenuEaxmListInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				SlidingMenuEaxmListInfo info = new SlidingMenuEaxmListInfo();
				info.setSubjectID(obj.optInt("SubjectId"));
				info.setExamName(obj.optString("SubjectName"));
				info.setIsOption(obj.optInt("IsOption"));
				// Only IsSelect 1 counts as selected; 0, 2 or an absent value give false.
				info.setSelect(obj.optInt("IsSelect") == 1);
				list.add(info);
			}
			// The list is put after the loop, so a malformed entry leaves no partial list. The
			// exception is printed and the empty map is returned.
			examMap.put("slidingMenuEaxmList", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return examMap;
	}
}
