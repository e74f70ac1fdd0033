package com.solvito.tiku.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to url_submit_papers: {"SaveUserPaperResult":{"S":"1", ...}}.
 */
public class SubmitPapersParser {

	/** Whether the server saved the answers (S is 1). */
	public static boolean parse(String returnData) {
		// Empty text, text that does not parse and a reply without SaveUserPaperResult all count
		// as not saved.
		if (TextUtils.isEmpty(returnData))
			return false;
		try {
			JSONObject result = new JSONObject(returnData).getJSONObject("SaveUserPaperResult");
			return "1".equals(result.optString("S"));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
