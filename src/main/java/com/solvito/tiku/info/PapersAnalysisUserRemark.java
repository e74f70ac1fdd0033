package com.solvito.tiku.info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's note on one question: its text, and the URLs and ids of its pictures. The setters
 * of the lists take the comma-joined form the note screen builds ("url1,url2", "12,13").
 */
public class PapersAnalysisUserRemark implements Serializable {
	/**
	 * Changing this value makes notes serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String Remark = "";
	private ArrayList<String> ListUrls = new ArrayList<String>();
	private ArrayList<Integer> ListIds = new ArrayList<Integer>();

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public ArrayList<String> getListUrls() {
		return ListUrls;
	}

	/**
	 * A null argument throws, and empty parts are dropped: " a, ,b" gives [a, b] and "" an empty
	 * list.
	 */
	public void setListUrls(String urls) {
		ListUrls = new ArrayList<String>();
		for (String url : urls.split(",")) {
			if (url.trim().length() > 0) {
				ListUrls.add(url.trim());
			}
		}
	}

	public ArrayList<Integer> getListIds() {
		return ListIds;
	}

	/**
	 * A part that is not a whole number throws NumberFormatException, leaving ListIds with only
	 * the ids parsed before it.
	 */
	public void setListIds(String ids) {
		ListIds = new ArrayList<Integer>();
		for (String id : ids.split(",")) {
			if (id.trim().length() > 0) {
				ListIds.add(Integer.parseInt(id.trim()));
			}
		}
	}
}
