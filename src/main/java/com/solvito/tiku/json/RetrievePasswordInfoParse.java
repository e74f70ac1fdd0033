/*
 * Decodes a URL-encoded GBK response holding a security question, its answer and the user name
 * into a RetrievePasswordInfo. When S is not "1", it returns null and records ErrMsg in the static
 * error.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.RetrievePasswordInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordInfoParse {
	private static String error;

	public static final String TAG = RetrievePasswordInfoParse.class
			.getSimpleName();

	public static String getError() {
		return error;
	}

	public static RetrievePasswordInfo parse(String returnData) {
		RetrievePasswordInfo infoRetrievePassword = null;
		if (!TextUtils.isEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(URLDecoder.decode(
						returnData, "GBK"));
				// Missing Question, Answer or UserName fields become empty strings. A missing
				// ErrMsg throws, is caught, and returns null without updating error.
				if (!jsonObject.optString("S").equals("1")) {
					error = jsonObject.getString("ErrMsg");
				} else {
					infoRetrievePassword = new RetrievePasswordInfo();
					infoRetrievePassword.setQuestion(jsonObject
							.optString("Question"));
					infoRetrievePassword.setAnswer(jsonObject.optString("Answer"));
					infoRetrievePassword.setUserName(jsonObject.optString("UserName"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return infoRetrievePassword;
	}
}
