// Stand-in for the unserved Baidu Frontia SDK: the user a social sign-in returns.
package com.baidu.frontia;

public class FrontiaUser {
	private final String id;
	private final String name;
	private final String mediaUserId;
	private final String accessToken;
	private final long expiresIn;

	public FrontiaUser(String id, String name, String mediaUserId, String accessToken, long expiresIn) {
		this.id = id;
		this.name = name;
		this.mediaUserId = mediaUserId;
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMediaUserId() {
		return mediaUserId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
