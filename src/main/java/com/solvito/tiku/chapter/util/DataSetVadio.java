package com.solvito.tiku.chapter.util;

import android.content.Context;

import com.solvito.tiku.chapter.download.DownloadInfo;

/**
 * The chapter videos the user has queued or downloaded, keyed by video id, kept in
 * "vadio_download.db" (see DownloadInfoStore).
 */
public class DataSetVadio {

	/**
	 * Keyed by video id. In this database the videoId column is the primary key.
	 */
	private static final DownloadInfoStore store = new DownloadInfoStore("vadio_download.db", "videoId") {
		@Override
		String keyOf(DownloadInfo info) {
			return info.getVideoId();
		}
	};

	public static void init(Context context) {
		store.init(context);
	}

	/**
	 * An entry with the same video id is replaced.
	 */
	public static void addDownloadInfo(DownloadInfo info) {
		store.addDownloadInfo(info);
	}

	public static boolean hasDownloadInfo(String videoId) {
		return store.hasDownloadInfo(videoId);
	}

	/**
	 * The download state of the video, or 0 when it was never queued.
	 */
	public static int getDownloadStateById(String videoId) {
		return store.getDownloadStateById(videoId);
	}

	public static int getDownloadFinishNumber() {
		return store.getDownloadFinishNumber();
	}

	public static void saveData() {
		store.saveData();
	}
}
