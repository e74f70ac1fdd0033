// Stand-in for the unserved Tencent QQ SDK: reads the signed-in QQ user's profile; with no QQ service it reports an error unless a test set a result.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	private static Object sNextResult;

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	/** Test hook: the next getUserInfo() with a valid session completes with this profile (a JSONObject). */
	public static void setNextResult(Object profile) {
		sNextResult = profile;
	}

	public void getUserInfo(IUiListener listener) {
		Object profile = sNextResult;
		sNextResult = null;
		if (mToken.getAccessToken() == null) {
			listener.onError(new UiError(-1, "not signed in"));
		} else if (profile == null) {
			listener.onError(new UiError(-1, "no QQ service"));
		} else {
			listener.onComplete(profile);
		}
	}
}
