package com.solvito.tiku.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

/**
 * Watches connectivity changes (registered by the home screen) and tells the user when the
 * network is gone.
 */
public class NetWorkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only a lost connection is reported; regaining it is silent. Every broadcast without a
		// network shows the message again.
		if (!Utils.isNetConnected(context)) {
			MyToast.show(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT);
		}
	}
}
