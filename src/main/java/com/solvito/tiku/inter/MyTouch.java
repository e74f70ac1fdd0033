package com.solvito.tiku.inter;

import com.solvito.tiku.view.VadioView;

/**
 * Callbacks of the community's voice and reply views to their screen. Each screen overrides the
 * ones it handles; the others do nothing.
 */
public abstract class MyTouch {

	/** A voice clip was tapped: play the clip at path in this view (path null: stop). */
	public void down(VadioView vadio, String path) {
	}

	/** The record button was tapped. */
	public void down() {
	}

	/** A recording of time seconds was made; vadio shows it. */
	public void sendTime(VadioView vadio, int time) {
	}

	/** The recorded clip is at path. */
	public void sendAudio(String path) {
	}

	/** The picture chosen for the post. */
	public void setImgUrl(String imgUrl) {
	}

	/** Post content as a reply to the user name with id uid. */
	public void post(String content, String name, String uid) {
	}

	/** Reply to the user name with id userId. */
	public void reply(String name, int userId) {
	}
}
