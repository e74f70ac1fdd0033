// Stand-in for the unserved Tencent QQ SDK: QQ sign-in; with no QQ client it reports a cancelled login unless a test set a result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONObject;

public class Tencent {
	private static Object sNextResult;

	private final QQAuth mAuth;

	private Tencent(QQAuth auth) {
		mAuth = auth;
	}

	/** Test hook: the next login() completes with this response (a JSONObject with "access_token"). */
	public static void setNextResult(Object response) {
		sNextResult = response;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Object response = sNextResult;
		sNextResult = null;
		if (response == null) {
			listener.onCancel();
			return;
		}
		if (response instanceof JSONObject) {
			mAuth.getQQToken().setAccessToken(((JSONObject) response).optString("access_token", null));
		}
		listener.onComplete(response);
	}

	/** The stand-in opens no QQ screen, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
