/*
 * A single static method maps the head-teacher JSON onto a new HeadMasterInfo.
 */
package com.solvito.tiku.json;

import com.solvito.tiku.info.HeadMasterInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the head-teacher answer: {"S":1,"HeadMaster":{"MasterId","MasterName","WeChat",
 * "QQOrWeChat"}}; null when there is none.
 */
public class HeadMasterParser {

	/**
	 * Text that is not a JSON object throws JSONException to the caller instead of giving null.
	 */
	public static HeadMasterInfo parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		JSONObject master = json.optJSONObject("HeadMaster");
		// Either S not being 1 or the object being missing gives null; missing inner fields become
		// 0 or "".
		if (json.optInt("S") != 1 || master == null)
			return null;
		HeadMasterInfo info = new HeadMasterInfo();
		info.masterId = master.optInt("MasterId");
		info.masterName = master.optString("MasterName");
		info.weChat = master.optString("WeChat");
		info.QQOrWeChat = master.optInt("QQOrWeChat");
		return info;
	}
}
