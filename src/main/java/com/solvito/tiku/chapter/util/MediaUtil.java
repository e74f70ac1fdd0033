package com.solvito.tiku.chapter.util;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded chapter videos and handouts are kept on the storage card, and whether one has
 * been downloaded.
 */
public class MediaUtil {
	private static final String ROOT = "zhaobiao";

	public static File getVadioFile(String videoId) {
		// The file name is the id plus ".mp4"; for example "abc" gives zhaobiao/video/abc.mp4 on
		// the storage card.
		return new File(dir("video"), videoId + ".mp4");
	}

	public static boolean getVideoFileStuas(String videoId) {
		// Only a regular file counts; a folder with that name does not.
		return getVadioFile(videoId).isFile();
	}

	public static File getHandoutFile(String handoutId) {
		return new File(dir("handout"), handoutId + ".html");
	}

	public static boolean getHandoutFileStuas(String handoutId) {
		return getHandoutFile(handoutId).isFile();
	}

	private static File dir(String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), ROOT), name);
		// The folder is created on every lookup, so a download can write the file straight away.
		dir.mkdirs();
		return dir;
	}
}
