package com.solvito.tiku.chapter.util;

import android.content.Context;

import com.solvito.tiku.chapter.download.DownloadInfo;

/**
 * The chapter handouts the user has queued or downloaded, keyed by handout id, kept in
 * "handout_download.db" (see DownloadInfoStore).
 */
public class DataSetHandout {

	/**
	 * Keyed by the handout id as text. Two videos sharing one handout id share one entry.
	 */
	private static final DownloadInfoStore store = new DownloadInfoStore("handout_download.db", "handoutId") {
		@Override
		String keyOf(DownloadInfo info) {
			return info.getHandoutId();
		}
	};

	/**
	 * Must run before any other method here; it loads the stored entries.
	 */
	public static void init(Context context) {
		store.init(context);
	}

	/**
	 * An entry with the same handout id is replaced.
	 */
	public static void addDownloadInfo(DownloadInfo info) {
		store.addDownloadInfo(info);
	}

	public static boolean hasDownloadInfo(String handoutId) {
		return store.hasDownloadInfo(handoutId);
	}

	/**
	 * The download state of the handout, or 0 when it was never queued.
	 */
	public static int getDownloadStateById(String handoutId) {
		return store.getDownloadStateById(handoutId);
	}

	public static int getDownloadFinishNumber() {
		return store.getDownloadFinishNumber();
	}

	public static void saveData() {
		store.saveData();
	}

	/**
	 * The entry of this handout id that is still waiting (status 100), or null.
	 */
	public static DownloadInfo getWaitingByHandoutId(String handoutId) {
		return store.getWaitingById(handoutId);
	}

	/**
	 * The first entry still waiting (status 100), or null.
	 */
	public static DownloadInfo getNextWaiting() {
		return store.getNextWaiting();
	}

	/**
	 * Sets an entry's state and progress and stores it.
	 */
	public static void updateDownloadInfo(DownloadInfo info, int status, int progress,
			String progressText) {
		store.updateDownloadInfo(info, status, progress, progressText);
	}
}
