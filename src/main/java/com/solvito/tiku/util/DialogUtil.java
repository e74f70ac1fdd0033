/*
 * Builds two network warning dialogs whose buttons can open the system settings screen. Each
 * method only creates the Dialog and returns it, so the caller decides when to show it. Both
 * dialogs can be dismissed with the back key because setCancelable is true.
 */
package com.solvito.tiku.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

public class DialogUtil {
	
	/**
	 * Dialog for when no network is available: the positive button goes to settings and the
	 * neutral button only cancels.
	 */
	public static Dialog buildNetworkErrorDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("初始化失败，请检查网络是否正常").setMessage("没有找到可用的网络，请确认WLAN、3G、2G至少一项可以使用");
		builder.setCancelable(true);
		
		builder.setPositiveButton("网络设置", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// API level 11 and above opens the general settings screen; level 10 and below
				// opens the wireless settings screen directly.
				if (Build.VERSION.SDK_INT>10 ) {
					activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					} else {
					activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
			}
		}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		return builder.create();
	}
	
	/**
	 * Dialog for mobile-data use with three choices: keep going (cancel), switch network
	 * (settings, with the same API split as above), or quit.
	 */
	public static Dialog build3G_2GDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("友好提示")
				.setMessage("您正在使用3G/2G网络访问应用，建议使用WLAN减少流量费用！");
		builder.setCancelable(true);
		
		builder.setPositiveButton("继续使用", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).setNeutralButton("切换网络", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (Build.VERSION.SDK_INT>10 ) {
					activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					} else {
					activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
			}
		}).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends the whole process at once instead of finishing the activity, so no later
				// lifecycle callbacks run.
				System.exit(0);
			}
		});
		return builder.create();
	}
	
	
	
}
