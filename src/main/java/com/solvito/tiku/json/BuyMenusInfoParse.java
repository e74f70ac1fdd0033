/*
 * Turns the buy-menu JSON into a list of BuyMenusInfo, one per array element, in array order.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.BuyMenusInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the buy menu answer: {"MsgCode":1,"BuyMenus":[{"ItemId":..,"ItemName":..,"ItemType":..}]}.
 * Returns null for empty or malformed content, or a MsgCode other than 1.
 */
public class BuyMenusInfoParse {

	public List<BuyMenusInfo> parser(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			// optInt gives 0 when MsgCode is missing or not numeric, so such replies are rejected
			// as well.
			if (json.optInt("MsgCode") != 1) {
				return null;
			}
			// Throws when BuyMenus is absent or not an array, so the catch returns null; an empty
			// array gives an empty list.
			JSONArray array = json.getJSONArray("BuyMenus");
			List<BuyMenusInfo> list = new ArrayList<BuyMenusInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				BuyMenusInfo info = new BuyMenusInfo();
				// Absent item fields become 0 or "" instead of failing.
				info.setItemId(item.optInt("ItemId"));
				info.setItemName(item.optString("ItemName"));
				info.setItemType(item.optInt("ItemType"));
				list.add(info);
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
