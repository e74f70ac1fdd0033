package com.solvito.tiku.chapter.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

/**
 * What DownloadChapterService and DownloadHandoutService share: the binder their screens read,
 * the start with the id extra of the entry to begin with, and the broadcast that tells a running
 * service that more are queued (both then call startQueue, with null for the broadcast).
 */
public abstract class QueueDownloadService extends Service {

	private final String queuedAction;
	private final String idExtra;
	private final DownloadBinder binder = new DownloadBinder();
	/**
	 * 100 idle, 200 downloading. volatile because the worker thread writes these while the binder
	 * reads them from the screen's thread.
	 */
	protected volatile int downloadStatus = 100;
	protected volatile boolean stop;

	protected QueueDownloadService(String queuedAction, String idExtra) {
		this.queuedAction = queuedAction;
		this.idExtra = idExtra;
	}

	public class DownloadBinder extends Binder {
		/** 200 while an entry is being downloaded, else 100. */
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
			// null means there is no entry to begin with, so the queue starts from the first
			// waiting entry.
			startQueue(null);
		}
	};

	/** Downloads the queued entries, beginning with the one of firstId when it is given. */
	protected abstract void startQueue(String firstId);

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered for the service's whole life and unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(queuedAction));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cleared so that a service stopped by a failure downloads again on the next start.
		stop = false;
		startQueue(intent == null ? null : intent.getStringExtra(idExtra));
		// The service is not restarted after its process is killed. Queued entries stay waiting in
		// the store until the next start.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Set before the receiver goes, so a running loop ends after its current entry.
		stop = true;
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
