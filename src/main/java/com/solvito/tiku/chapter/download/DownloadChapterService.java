package com.solvito.tiku.chapter.download;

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
public class DownloadChapterService extends QueueDownloadService {
	/**
	 * Log tag shared by every message of this service.
	 */
	private static final String TAG = "DownloadChapterService";

	public DownloadChapterService() {
		super("chapter.service.downloading", "videoId");
	}

	@Override
	protected void startQueue(String videoId) {
		// A null id comes from the queued broadcast. Only a video still waiting (100) is logged.
		if (videoId != null && DataSetVadio.getDownloadStateById(videoId) == 100) {
			Log.w(TAG, "video " + videoId + " stays queued: the CC video service is not reachable");
		}
		// Nothing is fetched here, so the service leaves the idle state behind and ends at once.
		downloadStatus = 100;
		stop = true;
		stopSelf();
	}
}
