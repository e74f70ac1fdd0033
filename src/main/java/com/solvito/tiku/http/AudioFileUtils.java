package com.solvito.tiku.http;

import android.os.Environment;

import com.solvito.tiku.util.ConfigExam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the audio of listening questions is kept. Each audio address names its quality by a
 * folder in its path, "/large/", "/middle/" or "/normal/" (the server lists "normal" addresses).
 * Downloaded files are kept per quality in Exam8/audio/<quality>/ on the external storage,
 * under the file name of the address; files of older versions lie directly in Exam8/audio/.
 */
public class AudioFileUtils {
	/**
	 * Order matters: the first folder found in an address decides its quality.
	 */
	private static final String[] QUALITIES = { "large", "middle", "normal" };
	private static AudioFileUtils instance;

	public static synchronized AudioFileUtils getInstances() {
		if (instance == null)
			instance = new AudioFileUtils();
		return instance;
	}

	private File getAudioDir() {
		return new File(Environment.getExternalStorageDirectory(), "Exam8/audio");
	}

	/** The address of the same audio in the quality chosen in ConfigExam.Audioroot. */
	public String getUrlSwitch(String url) {
		return switchQuality(url, ConfigExam.Audioroot);
	}

	/**
	 * Replaces every occurrence of the found folder: ".../normal/a.mp3" with "large" becomes
	 * ".../large/a.mp3". An address without a quality folder comes back unchanged.
	 */
	private String switchQuality(String url, String quality) {
		for (String q : QUALITIES) {
			if (url.contains("/" + q + "/"))
				return url.replace("/" + q + "/", "/" + quality + "/");
		}
		return url;
	}

	private String getQuality(String url) {
		for (String q : QUALITIES) {
			if (url.contains("/" + q + "/"))
				return q;
		}
		// An address with no quality folder is stored under normal.
		return "normal";
	}

	private String getFileName(String url) {
		// Everything after the last '/', query included. Without any '/' it is the whole string.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** Folder that the audio of this address is stored in, by its quality. */
	public String getAudioNewDir(String url) {
		return new File(getAudioDir(), getQuality(url)).getPath();
	}

	/** Local file of this address (it may not exist yet). */
	public String getAudioFilePath(String url) {
		// Two addresses with the same quality and file name share one local file.
		return new File(getAudioNewDir(url), getFileName(url)).getPath();
	}

	public boolean aduioFileExists(String url) {
		return new File(getAudioFilePath(url)).exists();
	}

	/** Where an older version of the app kept this audio, before there were quality folders. */
	public String getAudioOldFilePath(String url) {
		return new File(getAudioDir(), getFileName(url)).getPath();
	}

	public void deleteAudioOldFilePath(String url) {
		new File(getAudioOldFilePath(url)).delete();
	}

	/** The addresses in the quality chosen in ConfigExam.Audioroot. */
	public List<String> getDownloadSwitch(List<String> urlList) {
		List<String> list = new ArrayList<String>();
		for (String url : urlList) {
			list.add(getUrlSwitch(url));
		}
		return list;
	}

	/** How many of the addresses are downloaded. */
	public int getDownlaodedFileCount(List<String> urlList) {
		int downloaded = 0;
		for (String url : urlList) {
			if (aduioFileExists(url))
				downloaded++;
		}
		return downloaded;
	}

	/** 1 when every address is downloaded, 3 when none is (or the list is empty), else 0. */
	public int getAudioDownloadState(List<String> urlList) {
		// 3 of 5 gives 0, 5 of 5 gives 1, and 0 of 0 gives 3, because zero is tested before the
		// size.
		int downloaded = getDownlaodedFileCount(urlList);
		if (downloaded == 0)
			return 3;
		return downloaded == urlList.size() ? 1 : 0;
	}

	/**
	 * The state as above for the addresses in one quality: 0 large, 1 middle, 2 normal (the codes
	 * saved under "AudioDownload").
	 */
	public int getAudioDownloadState(List<String> urlList, int quality) {
		List<String> list = new ArrayList<String>();
		for (String url : urlList) {
			// quality indexes QUALITIES; a value outside 0 to 2 throws
			// ArrayIndexOutOfBoundsException.
			list.add(switchQuality(url, QUALITIES[quality]));
		}
		return getAudioDownloadState(list);
	}

	/** Deletes every downloaded audio file, of all qualities. */
	public void deleteAudioDir() {
		// Also removes the older files lying directly in the audio folder, and the folder itself.
		delete(getAudioDir());
	}

	private void delete(File file) {
		// Children go first, because File.delete leaves a non-empty folder. listFiles is null for
		// a plain file or a missing folder.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
