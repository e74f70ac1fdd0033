/*
 * Holds one system message: its content, a user photo, a numeric message id and a date kept as a
 * String. Each field is private and is reached through a getter and setter pair.
 */
package com.solvito.tiku.info;

public class CommunityMesgInfo {
	private String MsgContent;
	private String UserPhoto;
	private int SysMsgId;
	private String DateStr;
	public String getUserPhoto() {
		return UserPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}
	public String getMsgContent() {
		return MsgContent;
	}
	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}
	public int getSysMsgId() {
		return SysMsgId;
	}
	public void setSysMsgId(int sysMsgId) {
		SysMsgId = sysMsgId;
	}
	public String getDateStr() {
		return DateStr;
	}
	public void setDateStr(String dateStr) {
		DateStr = dateStr;
	}
	
}
