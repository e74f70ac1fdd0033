// Stand-in for the unserved Tencent QQ SDK: holds the QQ session of an app id, shared with Tencent's login.
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {
	private static final Map<String, QQAuth> sInstances = new HashMap<String, QQAuth>();

	private final QQToken mToken;

	private QQAuth() {
		mToken = new QQToken();
	}

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQAuth auth = sInstances.get(appId);
		if (auth == null) {
			auth = new QQAuth();
			sInstances.put(appId, auth);
		}
		return auth;
	}

	public boolean isSessionValid() {
		return mToken.getAccessToken() != null;
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
