package com.solvito.tiku.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the audio of the papers in the background: one worker thread fetches, one after the
 * other, each address of the list whose file is not stored yet (AudioFileUtils says where).
 * It starts paused; setPause(false) starts or resumes it, setPause(true) stops it after the
 * current file.
 */
public class AudioDownloadService {
	private static AudioDownloadService instance;
	private final List<String> urls = new ArrayList<String>();
	/**
	 * Nothing downloads until setPause(false).
	 */
	private boolean pause = true;
	private Thread worker;

	public static synchronized AudioDownloadService getInstances() {
		if (instance == null) {
			instance = new AudioDownloadService();
		}
		return instance;
	}

	public synchronized boolean isPause() {
		return pause;
	}

	/**
	 * true interrupts nothing. The worker sees the flag in next() after the current file.
	 */
	public synchronized void setPause(boolean pause) {
		this.pause = pause;
		if (!pause) {
			startWorker();
		}
	}

	/** The addresses to download from now on (the list of the chosen quality). */
	public synchronized void setDownlaodURLList(List<String> list) {
		// The contents are copied, so the caller's list can change afterwards. The worker reads
		// the copy under the same lock.
		urls.clear();
		urls.addAll(list);
		if (!pause) {
			startWorker();
		}
	}

	private void startWorker() {
		// At most one worker. A running worker picks up the new list through next().
		if (worker != null && worker.isAlive()) {
			return;
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				String url;
				// next() rescans from the start each time, skipping files already on disk.
				while ((url = next()) != null) {
					download(url);
				}
			}
		}, "audio-download");
		worker.start();
	}

	/** The next address not stored yet, or null when paused or done. */
	private synchronized String next() {
		if (pause) {
			return null;
		}
		for (String url : urls) {
			if (!AudioFileUtils.getInstances().aduioFileExists(url)) {
				return url;
			}
		}
		return null;
	}

	private void download(String url) {
		File file = new File(AudioFileUtils.getInstances().getAudioFilePath(url));
		// Written under .part and renamed at the end, so aduioFileExists counts only complete
		// files.
		File part = new File(file.getPath() + ".part");
		try {
			// Creates the quality folder on first use.
			file.getParentFile().mkdirs();
			InputStream in = new HttpDownload().getInputStreamFromURL(url);
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			part.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			// Drops the partial file so no fragment is left behind.
			part.delete();
			// A failed file stops the run; the user can start it again.
			synchronized (this) {
				pause = true;
			}
		}
	}
}
