package com.solvito.tiku.chapter.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.solvito.tiku.chapter.util.DataSetVadio;

/**
 * The service that downloads queued chapter videos (DataSetVadio entries) from the CC video
 * service into MediaUtil's video files. Started with the extra "videoId"; the broadcast
 * "chapter.service.downloading" tells a running service that more are queued. The CC video
 * service is outside this program (its SDK is a stand-in that only plays local files), so a
 * queued video cannot be fetched here: it stays waiting (status 100) and the service stops
 * (isStop() then answers true, so the next queued video starts the service again).
 */
public class DownloadChapterService extends Service {
	private static final String TAG = "DownloadChapterService";

	private final DownloadBinder binder = new DownloadBinder();
	private volatile int downloadStatus = 100;
	private volatile boolean stop;

	public class DownloadBinder extends Binder {
		/** 200 while a video is being downloaded, else 100. */
		public int getDownloadStatus() {
			return downloadStatus;
		}

		public boolean isStop() {
			return stop;
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startVideo(null);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter("chapter.service.downloading"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stop = false;
		startVideo(intent == null ? null : intent.getStringExtra("videoId"));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		stop = true;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void startVideo(String videoId) {
		if (videoId != null && DataSetVadio.getDownloadStateById(videoId) == 100) {
			Log.w(TAG, "video " + videoId + " stays queued: the CC video service is not reachable");
		}
		downloadStatus = 100;
		stop = true;
		stopSelf();
	}
}
