/*
 * Decodes a URL-encoded, GBK-charset account response into an AccountInfo; both methods run
 * identical steps. When S is "1", the user fields are copied and the Token is stored through
 * ExamApplication.setToken as a side effect. Otherwise ErrMsg goes into the shared static error
 * and null is returned.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParser {
	/**
	 * Static, so it is shared by both methods and every caller; a successful parse does not clear
	 * it.
	 */
	private static String error;

	public static final String TAG = RegisterParser.class.getSimpleName();

	public static String getError() {
		return error;
	}

	public static AccountInfo parse(String returnData,String password) {
		AccountInfo account = null;
		if (!TextUtils.isEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(URLDecoder.decode(
						returnData, "GBK"));
				// A missing S reads as the empty string and counts as failure. A missing ErrMsg
				// makes getString throw, which returns null and leaves error at its previous
				// value.
				if (!jsonObject.optString("S").equals("1")) {
					error = jsonObject.getString("ErrMsg");
				} else {
					account = new AccountInfo();
					account.userId = jsonObject.optInt("UserID");
					account.userName = jsonObject.optString("UserName");
					account.password = jsonObject.optString("PassWord");
					ExamApplication.setToken(jsonObject.optString("Token"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return account;
	}
	public static AccountInfo parseThirdLogin(String returnData,String password) {
		AccountInfo account = null;
		if (!TextUtils.isEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(URLDecoder.decode(
						returnData, "GBK"));
				if (!jsonObject.optString("S").equals("1")) {
					error = jsonObject.getString("ErrMsg");
				} else {
					account = new AccountInfo();
					account.userId = jsonObject.optInt("UserID");
					account.userName = jsonObject.optString("UserName");
					account.password = jsonObject.optString("PassWord");
					ExamApplication.setToken(jsonObject.optString("Token"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return account;
	}
}
