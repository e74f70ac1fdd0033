package com.solvito.tiku.db;

/**
 * How far a video was played: its id and the position in milliseconds, as text.
 */
public class VedioTime {
	private String vid;
	private String len;

	/**
	 * len is stored as given and is never checked to be a number.
	 */
	public VedioTime(String vid, String len) {
		this.vid = vid;
		this.len = len;
	}

	public String getVid() {
		return vid;
	}

	public String getLen() {
		return len;
	}
}
