// Stand-in for the unserved JPush SDK: there is no push service here, so the lifecycle calls do nothing and tags are only accepted locally.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Accepts the alias and tags locally and reports success (code 0) with them. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		if (callback != null) {
			// Calls back at once on the caller's thread, whereas JPush answers later, once its
			// service replies.
			callback.gotResult(0, alias, tags);
		}
	}
}
