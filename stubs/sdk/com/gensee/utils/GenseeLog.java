// Stand-in for the unserved Gensee SDK: its logger, writing to the Android log.
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
