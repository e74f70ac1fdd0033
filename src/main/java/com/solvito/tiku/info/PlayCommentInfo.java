/*
 * A plain holder of four strings, each with a getter and setter that store or return the field
 * exactly as given, with no checks, trimming or null handling.
 */
package com.solvito.tiku.info;

/**
 * One evaluation of a chapter course as the rating list shows it.
 */
public class PlayCommentInfo {
	private String username;
	private String userheadURL;
	private String commentContent;
	/**
	 * Kept as a String; this class never parses or formats it.
	 */
	private String commentData;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserheadURL() {
		return userheadURL;
	}

	public void setUserheadURL(String userheadURL) {
		this.userheadURL = userheadURL;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentData() {
		return commentData;
	}

	public void setCommentData(String commentData) {
		this.commentData = commentData;
	}
}
