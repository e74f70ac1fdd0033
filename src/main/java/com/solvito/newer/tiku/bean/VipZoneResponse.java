/*
 * Parses the zone list JSON. Both arrays go through ZoneItem.parseList, which builds one ZoneItem
 * per element from its id, title, picture and lesson count, keeping the array's order.
 */
package com.solvito.newer.tiku.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP zones: the newest ones (NewList) and the earlier, selected ones (HistoryList).
 */
public class VipZoneResponse {
	private List<ZoneItem> NewList;
	private List<ZoneItem> HistoryList;

	public static VipZoneResponse parse(JSONObject json) {
		VipZoneResponse response = new VipZoneResponse();
		response.NewList = ZoneItem.parseList(json.optJSONArray("NewList"));
		response.HistoryList = ZoneItem.parseList(json.optJSONArray("HistoryList"));
		return response;
	}

	public List<ZoneItem> getNewList() {
		return NewList;
	}

	public List<ZoneItem> getHistoryList() {
		return HistoryList;
	}

	/** One zone: its title, picture and number of lessons. */
	public static class ZoneItem {
		private int ID;
		private String ZoneTitle;
		private String ZonePic;
		private int DetailCount;

		static List<ZoneItem> parseList(JSONArray array) {
			// An absent array yields null rather than an empty list, so getNewList and
			// getHistoryList can each return null on their own; an empty array yields an empty
			// list.
			if (array == null)
				return null;
			List<ZoneItem> list = new ArrayList<ZoneItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				ZoneItem item = new ZoneItem();
				// Fields missing from an element fall back to 0 for the ints and an empty string
				// for the texts.
				item.ID = o.optInt("ID");
				item.ZoneTitle = o.optString("ZoneTitle");
				item.ZonePic = o.optString("ZonePic");
				item.DetailCount = o.optInt("DetailCount");
				list.add(item);
			}
			return list;
		}

		public int getId() {
			return ID;
		}

		public String getZoneTitle() {
			return ZoneTitle;
		}

		public String getZonePic() {
			return ZonePic;
		}

		public int getDetailCount() {
			return DetailCount;
		}
	}
}
