package com.solvito.tiku.img;

/**
 * Progress of an image upload, reported on the main thread.
 */
public interface ImgListener {
	/** The upload starts. */
	void begin();

	/** The server answered: its reply text, and the local path of the uploaded picture. */
	void complete(String result, String imgUrl);

	/** The upload failed (no answer from the server). */
	void error(String errorStr);
}
