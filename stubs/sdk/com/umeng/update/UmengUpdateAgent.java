// Stand-in for the unserved Umeng update SDK: the update check finds no newer version (status 1), or no Wi-Fi (status 2) when limited to Wi-Fi.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static boolean sOnlyWifi = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	/** The stand-in never finds an update, so it never pops up its own dialog either way. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Answers later on the main thread, to the listener set by then. */
	public static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		boolean wifi = network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
		final int status = sOnlyWifi && !wifi ? 2 : 1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(status, null);
				}
			}
		});
	}

	/** The stand-in never finds an update, so there is nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
