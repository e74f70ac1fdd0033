package com.solvito.tiku.util;

import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the app's launcher icon: the launcher badge broadcast with the count, the
 * package and the launcher activity (a count of 0 clears it).
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		// A negative count is sent as 0, which clears the badge.
		if (count < 0)
			count = 0;
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Without a launcher activity there is no class name to send, so nothing is broadcast.
		if (launch == null || launch.getComponent() == null)
			return;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		// Launchers that do not listen for this action ignore it, and no error comes back.
		context.sendBroadcast(intent);
	}
}
