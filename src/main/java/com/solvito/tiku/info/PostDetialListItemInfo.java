/*
 * A mutable bean: setters store each value unchanged and getters return it, with no validation.
 * Unset fields keep the Java defaults, 0 for the ints and null for the strings and the badge list.
 */
package com.solvito.tiku.info;

import java.util.List;
/**
 * One reply to a community post: its floor, author, the user it answers, text, picture, audio, praises and the author's badges.
 */
public class PostDetialListItemInfo {
	/**
	 * The floor number as the caller gives it; nothing here enforces order or uniqueness among
	 * replies.
	 */
	private int orderNum;
	/**
	 * Stays 0 unless set, so a reply built without audio has length 0 and a null audioUrl.
	 */
	private int audioLen;
	private String audioUrl;
	private String imageUrl;
	private String photoUrl;
	/**
	 * An int rather than a boolean; the class places no limit on its values.
	 */
	private int isApprove;
	private int replyId;
	private int postId;
	private int userId;
	private String userNickName;
	private String replyUserNickName;
	private int replyApproveCount;
	/**
	 * A ready string; this class neither parses nor formats a date.
	 */
	private String dateStr;
	private String replyContent;
	/**
	 * With replyUserNickName, names the user this reply answers; it stays 0 when the setter is
	 * never called.
	 */
	private int replyUserId;
	private String clientVersion;
	private String subjectName;
	private String clientSystemInfo;
	/**
	 * Null until setUserBadgesList is called; the setter keeps the caller's list reference, so
	 * later changes to that list show through this item.
	 */
	private List<BadgeInfo> userBadgesList;

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getAudioLen() {
		return audioLen;
	}

	public void setAudioLen(int audioLen) {
		this.audioLen = audioLen;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getIsApprove() {
		return isApprove;
	}

	public void setIsApprove(int isApprove) {
		this.isApprove = isApprove;
	}

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getReplyUserNickName() {
		return replyUserNickName;
	}

	public void setReplyUserNickName(String replyUserNickName) {
		this.replyUserNickName = replyUserNickName;
	}

	public int getReplyApproveCount() {
		return replyApproveCount;
	}

	public void setReplyApproveCount(int replyApproveCount) {
		this.replyApproveCount = replyApproveCount;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getClientSystemInfo() {
		return clientSystemInfo;
	}

	public void setClientSystemInfo(String clientSystemInfo) {
		this.clientSystemInfo = clientSystemInfo;
	}

	/**
	 * Returns the stored reference itself, so a caller that edits the returned list changes this
	 * item's badges.
	 */
	public List<BadgeInfo> getUserBadgesList() {
		return userBadgesList;
	}

	public void setUserBadgesList(List<BadgeInfo> userBadgesList) {
		this.userBadgesList = userBadgesList;
	}
}
