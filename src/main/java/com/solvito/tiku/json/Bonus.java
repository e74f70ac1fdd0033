package com.solvito.tiku.json;

/**
 * One win of the scratch-card event (amount and date), or, for the user's own summary, the
 * user's name, picture, total, largest single win and balance.
 */
public class Bonus {
	/**
	 * Every value, money included, is text as received, so parse before adding.
	 */
	public String singlemoney;
	public String singletime;
	public String picurl;
	public String nickname;
	public String maxsingle;
	public String elsemoney;
}
