// Stand-in for the unserved Bokecc (CC video) SDK: the local DRM server; it only reserves a loopback port for the player.
package com.bokecc.sdk.mobile.drm;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class DRMServer {
	private ServerSocket mSocket;

	public void start() {
		try {
			mSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			Log.e("DRMServer", "start failed", e);
		}
	}

	public int getPort() {
		return mSocket == null ? 0 : mSocket.getLocalPort();
	}

	public void stop() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			Log.e("DRMServer", "stop failed", e);
		}
		mSocket = null;
	}
}
