package com.solvito.tiku.chapter.download;

import android.content.Intent;
import android.util.Log;

import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.util.DownloadUtils;
import com.solvito.tiku.util.Utils;

import java.io.File;

/**
 * Downloads the queued chapter handouts one after another into MediaUtil's handout files. An
 * entry goes from 100 (waiting) to 200 (downloading) to 400 (finished); a failed one goes back
 * to waiting. Started with the extras "handoutId" and "downloadUrl" of the entry to begin with;
 * the broadcast "handout.service.downloading" tells a running service that more are queued.
 */
public class DownloadHandoutService extends QueueDownloadService {
	private static final String TAG = "DownloadHandoutService";

	private volatile boolean running;

	public DownloadHandoutService() {
		super("handout.service.downloading", "handoutId");
	}

	@Override
	protected synchronized void startQueue(final String firstHandoutId) {
		// The start and the queued broadcast both call this. A second call while the loop runs
		// returns at once, because the loop already picks up newly queued entries through
		// getNextWaiting.
		if (running) {
			return;
		}
		running = true;
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				// The start id is used only while that entry still waits; otherwise the first
				// waiting entry in store order is used.
				DownloadInfo info = firstHandoutId == null ? null
						: DataSetHandout.getWaitingByHandoutId(firstHandoutId);
				if (info == null) {
					info = DataSetHandout.getNextWaiting();
				}
				// stop is set by a failed download or by onDestroy. Entries not reached then stay
				// waiting.
				while (info != null && !stop) {
					download(info);
					info = DataSetHandout.getNextWaiting();
				}
				// running is cleared before stopSelf so that a later start can run the loop again.
				downloadStatus = 100;
				running = false;
				stopSelf();
			}
		});
	}

	private void download(final DownloadInfo info) {
		downloadStatus = 200;
		DataSetHandout.updateDownloadInfo(info, 200, 0, info.getProgressText());
		File file = MediaUtil.getHandoutFile(info.getHandoutId());
		try {
			DownloadUtils.download(info.getHandoutURL(), file, false, new DownloadUtils.DownloadListener() {
				@Override
				public void downloading(int progress) {
					DataSetHandout.updateDownloadInfo(info, 200, progress, info.getProgressText());
				}

				@Override
				public void downloaded() {
				}
			});
			// Reached only when the download returned without throwing.
			DataSetHandout.updateDownloadInfo(info, 400, 100, info.getProgressText());
		} catch (Exception e) {
			Log.e(TAG, "handout " + info.getHandoutId() + " failed", e);
			// The partial file is removed so that getHandoutFileStuas does not count an unfinished
			// handout as downloaded.
			file.delete();
			DataSetHandout.updateDownloadInfo(info, 100, 0, info.getProgressText());
			// The first failure ends the queue; the rest stay waiting.
			stop = true;
		}
		// Sent after every entry, whether it finished or failed.
		sendBroadcast(new Intent("chapter.chapter.start"));
	}
}
