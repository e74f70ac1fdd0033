package com.solvito.tiku.info;

/**
 * The user's sign-in record: the last sign-in date and how many days of the month are signed.
 */
public class SignInfo {
	public int SignOnId;
	public int UserId;
	/**
	 * The last sign-in date as text; no parsing here.
	 */
	public String SignDate;
	public int IsReSign;
	public int SignNum;
}
