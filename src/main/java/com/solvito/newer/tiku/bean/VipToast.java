package com.solvito.newer.tiku.bean;

/**
 * The VIP launch prompt: its title, slogan and price ("PRICE/UNIT", e.g. "99/年").
 */
public class VipToast {
	private String ToastTitle;
	private String Desc;
	/**
	 * The price is kept as the text given, unit included, not as a number.
	 */
	private String Price;

	public VipToast(String toastTitle, String desc, String price) {
		ToastTitle = toastTitle;
		Desc = desc;
		Price = price;
	}

	public String getToastTitle() {
		return ToastTitle;
	}

	public String getDesc() {
		return Desc;
	}

	public String getPrice() {
		return Price;
	}
}
