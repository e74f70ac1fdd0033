package com.solvito.tiku.community;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file: Environment.getExternalStorageDirectory()/my/NAME.amr.
 */
public class AudioRecorder {
	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String name) {
		path = new File(Environment.getExternalStorageDirectory(), "my/" + name + ".amr").getAbsolutePath();
	}

	/** Prepares the recorder and starts recording. */
	public void start() throws IOException {
		File dir = new File(path).getParentFile();
		// mkdirs also answers false for a folder that already exists, so existence is checked
		// first.
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("Path to file could not be created: " + dir);
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source, output format, encoder, output file, then
		// prepare before start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	/** Stops recording and releases the recorder. */
	public void stop() throws IOException {
		if (recorder == null)
			return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() leaves no valid file
			throw new IOException(e);
		} finally {
			// Released even when stop throws. Clearing recorder makes a second stop return at
			// once.
			recorder.release();
			recorder = null;
		}
	}

	/** The largest amplitude since the last call, 0 when not recording. */
	public double getAmplitude() {
		// getMaxAmplitude resets with each call.
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}
}
