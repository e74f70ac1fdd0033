/*
 * Decides whether a URL-encoded GBK answer-submission response counts as accepted, and stores
 * ErrMsg on rejection.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAnswerParser {
	private static String error;

	public static final String TAG = SubmitAnswerParser.class.getSimpleName();

	public static String getError() {
		return error;
	}

	public static boolean parse(String returnData) {
		boolean isSubmitOver = false;
		if (!TextUtils.isEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(URLDecoder.decode(returnData, "GBK"));
				// Only an explicit S of "0" is a rejection; any other value, including a missing
				// S, counts as success. A JSON parse error returns false.
				if (jsonObject.optString("S").equals("0")) {
					error = jsonObject.getString("ErrMsg");
					return isSubmitOver;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return isSubmitOver;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			isSubmitOver = true;
		}
		return isSubmitOver;
	}
}
