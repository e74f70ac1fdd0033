// Stand-in for the unserved Baidu Frontia SDK: social sign-in; with no sign-in service it reports a cancelled login unless a test set a result.
package com.baidu.frontia.api;

import android.app.Activity;
import android.content.Intent;

import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorization {

	public enum MediaType {
		SINAWEIBO, RENREN, BAIDU
	}

	private static FrontiaUser sNextResult;

	/** Test hook: the next authorize() call signs in as this user. */
	public static void setNextResult(FrontiaUser user) {
		sNextResult = user;
	}

	public void authorize(Activity activity, String mediaType,
			FrontiaAuthorizationListener.AuthorizationListener listener) {
		FrontiaUser user = sNextResult;
		sNextResult = null;
		if (user != null) {
			listener.onSuccess(user);
		} else {
			listener.onCancel();
		}
	}

	/** The stand-in opens no sign-in screen, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
