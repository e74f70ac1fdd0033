package com.solvito.tiku.info;

import org.json.JSONObject;

/**
 * A video of a bought pass paper: its CC video id, name and the time it opens
 * (yyyy-MM-dd'T'HH:mm:ss).
 */
public class MiJuanVedioInfo {
	public String VideoId;
	public String VideoName;
	public String OpenTime;

	/**
	 * optString gives "" for a missing key, so no field is ever null. A null o throws
	 * NullPointerException.
	 */
	public static MiJuanVedioInfo parse(JSONObject o) {
		MiJuanVedioInfo info = new MiJuanVedioInfo();
		info.VideoId = o.optString("VideoId");
		info.VideoName = o.optString("VideoName");
		info.OpenTime = o.optString("OpenTime");
		return info;
	}
}
