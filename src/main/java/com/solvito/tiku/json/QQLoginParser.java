package com.solvito.tiku.json;

import org.json.JSONObject;

/**
 * QQ 用户信息（UserInfo.getUserInfo 的返回）的解析：得到第三方登录所用的昵称和 QQ 用户标识。
 */
public class QQLoginParser {

	/**
	 * 返回 {昵称, openid}；返回码 ret 不为 0（获取失败）时返回 null。
	 */
	public static String[] parse(JSONObject response) {
		// A missing ret counts as 0 and is treated as success.
		if (response == null || response.optInt("ret", 0) != 0) {
			return null;
		}
		return new String[] { response.optString("nickname"), response.optString("openid") };
	}
}
