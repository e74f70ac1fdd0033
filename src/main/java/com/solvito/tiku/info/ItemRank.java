package com.solvito.tiku.info;

/**
 * One row of a rank list: the user's place, name, avatar and the count or amount ranked on.
 */
public class ItemRank {
	public int rank;
	public int userid;
	public String username;
	public String picurl;
	/**
	 * number and elsemoney are text, so the ranked value keeps the server's formatting. rank and
	 * bonusnumber read 0 until set.
	 */
	public String number;
	public int bonusnumber;
	public String dateformat;
	public String elsemoney;
}
