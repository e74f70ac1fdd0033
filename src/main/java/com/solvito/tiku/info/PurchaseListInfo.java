package com.solvito.tiku.info;

/**
 * One module of the user's purchases: its type (which screen opens it), name and question count.
 */
public class PurchaseListInfo {
	/**
	 * An int code, not a name; moduleName holds the text shown.
	 */
	public int moduleType;
	public String moduleName;
	public int questionCount;
}
