/*
 * Builds the side-menu entries for one subject from the Funcs array of a JSON response. Each entry
 * takes its name and type from ExamTypeName and ExamType, plus the SubjectID passed in. Entries of
 * type 13 are left out of the list and instead set the "chapter" flag in the returned map.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.SlidingMenuContentInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingMenuContentInfoPare {
	private String error;

	public final String TAG = SlidingMenuContentInfoPare.class.getSimpleName();

	public String getError() {
		return error;
	}

	public HashMap<String, Object> parser(String returnData, int SubjectID) {
		HashMap<String, Object> examMap = null;
		if (TextUtils.isEmpty(returnData))
			return examMap;
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			// optInt accepts both a numeric and a string 1; any other or missing MsgCode stores
			// Msg and returns null.
			if (jsonObject.optInt("MsgCode") != 1) {
				error = jsonObject.optString("Msg");
			} else {
				JSONArray jsonFirstItemArray = jsonObject.getJSONArray("Funcs");
				examMap = new HashMap<String, Object>();
				ArrayList<SlidingMenuContentInfo> slidingMenuContentInfoList = new ArrayList<SlidingMenuContentInfo>();
				JSONObject jsonobjFirst;
				SlidingMenuContentInfo slidingMenuContentInfo;
				int lenFirst = jsonFirstItemArray.length();
				for (int iFirst = 0; iFirst < lenFirst; iFirst++) {
					slidingMenuContentInfo = new SlidingMenuContentInfo();
					jsonobjFirst = jsonFirstItemArray.getJSONObject(iFirst);
					slidingMenuContentInfo.setName(jsonobjFirst
							.optString("ExamTypeName"));
					slidingMenuContentInfo.setType(jsonobjFirst
							.optInt("ExamType"));
					slidingMenuContentInfo.setSubjectID(SubjectID);
					// type 13 only flags that chapters are available
					if (jsonobjFirst.optInt("ExamType") != 13) {
						slidingMenuContentInfoList.add(slidingMenuContentInfo);
					}else{
						// The chapter key is only ever set to true and is absent when no type-13
						// entry appears, so callers must test for its presence. For example, types
						// 1, 13 and 2 yield two list entries plus chapter=true.
						examMap.put("chapter",true);
					}
				}
				examMap.put("slidingMenuEaxmList", slidingMenuContentInfoList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return examMap;
	}
}
