package com.solvito.tiku.util;

import android.util.Log;

import com.solvito.zhaobiao.BuildConfig;

/**
 * Debug log: writes the message under the tag in debug builds only.
 */
public class LogUtil {

	public static void print(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf logs a null message as the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}
}
