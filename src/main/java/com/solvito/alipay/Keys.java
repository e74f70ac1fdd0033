package com.solvito.alipay;

/**
 * The app's ids at the outside services it opens (WeChat).
 */
public class Keys {
	/** WeChat open-platform app id (the one VersionConfig shares). */
	public static final String APP_ID = "wx0000000000000000";
}
