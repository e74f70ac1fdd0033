/*
 * Login JSON goes in and an AccountInfo comes out. On success, the one-argument parse also writes
 * the token, portrait, bound mobile and MobileContext through ExamApplication's static setters as
 * a side effect, before the caller sees the result.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口（url_login）返回结果的解析：MsgCode 为 1 时登录成功，返回账户信息并保存会话令牌。
 */
public class LoginParser {

	public static final String TAG = LoginParser.class.getSimpleName();

	/**
	 * 解析登录结果，password 为登录时提交的密码，保存在返回的账户中以便自动登录。
	 * 登录失败返回 null。
	 */
	public static AccountInfo parse(String returnData, String password) {
		AccountInfo account = parse(returnData);
		if (account != null) {
			// Replaces the server's Password with the submitted one; on failure account stays null
			// and nothing is set.
			account.password = password;
		}
		return account;
	}

	/**
	 * 解析登录结果：成功时保存会话令牌、头像、绑定手机，返回账户（密码为服务器返回的值）；失败返回 null。
	 */
	public static AccountInfo parse(String returnData) {
		AccountInfo account = null;
		if (!TextUtils.isEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(returnData);
				// optInt yields 0 when MsgCode is missing, so such replies count as a failure.
				if (jsonObject.optInt("MsgCode") == 1) {
					account = new AccountInfo();
					account.userId = jsonObject.optInt("UserID");
					account.userName = jsonObject.optString("UserName");
					account.password = jsonObject.optString("Password");
					account.nickName = jsonObject.optString("NickName");
					account.picUrl = jsonObject.optString("Portrait");
					// These global writes happen only on success; a failed or malformed reply
					// leaves the earlier token and the other values as they were.
					ExamApplication.setToken(jsonObject.optString("Token"));
					ExamApplication.setPortrait(jsonObject.optString("Portrait"));
					ExamApplication.setRegMobile(jsonObject.optString("RegMobile"));
					ExamApplication.setMobileContext(jsonObject.optString("MobileContext"));
				}
			} catch (JSONException e) {
				// A malformed reply fails in the JSONObject constructor before account is
				// assigned, so null is returned after the trace is printed.
				e.printStackTrace();
			}
		}
		return account;
	}
}
