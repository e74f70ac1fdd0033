package com.solvito.tiku.util;

import android.content.Context;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.UpdateInfo;
import com.solvito.zhaobiao.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the service for the newest app package. Blocking: call it off the main thread.
 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/** The newest package, or null when the service reports none. */
	public UpdateInfo getUpDateInfo() throws IOException, JSONException {
		// The installed version code is filled into the address.
		String url = context.getString(R.string.url_update_info, Utils.getVersionNumber(context));
		String content = new HttpDownload(url).getContent();
		JSONObject json = new JSONObject(content);
		// When S is missing or not 1 (optInt reads a missing S as 0), there is no update.
		if (json.optInt("S") != 1)
			return null;
		// A missing VersionCode or Url throws JSONException; a missing name or description becomes
		// "".
		return new UpdateInfo(json.getInt("VersionCode"), json.optString("VersionName"),
				json.optString("Description"), json.getString("Url"));
	}
}
