package com.solvito.tiku.img;

import android.widget.ImageView;

/**
 * Uploads a picture of the user (a head portrait or a question's picture).
 */
public interface ImgInterface {
	/**
	 * Uploads the picture file at path as the given type ("head": the user's portrait); view shows
	 * the picture once the server took it. The listener hears begin, then complete or error.
	 */
	void imgUpLoad(String type, String path, ImageView view, ImgListener listener);
}
