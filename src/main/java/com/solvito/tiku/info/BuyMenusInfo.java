package com.solvito.tiku.info;

/**
 * One item of the exam's buy menu: its id (which screen it opens), name and type (20 marks the
 * item that the purchase screens go to, 30 the items that start with a free part).
 */
public class BuyMenusInfo {
	private int itemId;
	private String itemName;
	/**
	 * This is compared as a number. 0, the value of an unset item, is neither 20 nor 30.
	 */
	private int itemType;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
