package com.solvito.tiku.info;

/**
 * The head teacher who hands out study materials: reached on WeChat (QQOrWeChat 0, weChat is
 * the WeChat id) or in a QQ group (otherwise, weChat holds the group number). masterId 0: none.
 */
public class HeadMasterInfo {
	/**
	 * 0 is also the default, so an unfilled instance reads as having no head teacher.
	 */
	public int masterId;
	public String masterName;
	public String weChat;
	public int QQOrWeChat;
}
