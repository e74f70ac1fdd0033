// Stand-in for the unserved Baidu Frontia SDK: entry point that hands out the social sign-in object.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

public class Frontia {
	private static FrontiaAuthorization sAuthorization;

	public static void init(Context context, String apiKey) {
		if (sAuthorization == null) {
			sAuthorization = new FrontiaAuthorization();
		}
	}

	public static FrontiaAuthorization getAuthorization() {
		return sAuthorization;
	}
}
