// Stand-in for the unserved Baidu push SDK: there is no push service here, so starting it does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
