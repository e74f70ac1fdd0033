package com.solvito.tiku.json;

/**
 * A coupon of the user: its id and name, the amount it takes off, the least payment it applies
 * to, and when it was given and expires.
 */
public class Coupon {
	public String couponid;
	public String couponName;
	/**
	 * Amounts are text as received; parse them before comparing with a payment.
	 */
	public String deductmoney;
	public String minPayment;
	public String expirationDateFormat;
	public String createDateFormat;
}
