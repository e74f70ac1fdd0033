package com.solvito.tiku.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply to saving a question's note: {"SaveNoteResult":{"S":"1"}} when it was saved.
 */
public class NoteEditParser {

	public static boolean parse(String content) {
		if (TextUtils.isEmpty(content))
			return false;
		try {
			// A reply without SaveNoteResult throws and gives false; any S other than "1" is false
			// too.
			return "1".equals(new JSONObject(content).getJSONObject("SaveNoteResult").optString("S"));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
