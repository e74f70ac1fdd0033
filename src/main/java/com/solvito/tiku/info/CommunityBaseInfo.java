/*
 * Holds one post's values behind plain getters and setters, with no logic of its own; each getter
 * returns what the matching setter last stored. Every field is an int or a String, so the whole
 * object serializes as it stands with no custom handling. Some fields have only a setter here, so
 * the code shown never reads them back.
 */
package com.solvito.tiku.info;

import java.io.Serializable;

/**
 * A community post as the post lists show it: title, text, author, picture, audio, counts of praises and replies, and whether the user praised it. Passed between screens as an extra.
 */
public class CommunityBaseInfo implements Serializable {
	/**
	 * isApprove, isRecomment, isEssence and isHot are ints, not booleans, so they keep whatever
	 * number is set and this class gives those numbers no meaning of its own.
	 */
	private int isApprove;
	private int isRecomment;
	private int isEssence;
	/**
	 * The text and URL fields stay null until set; nothing here swaps null for an empty string, so
	 * readers must handle null.
	 */
	private String postDetail;
	private String photoUrl;
	private int postId;
	private String postTitle;
	private int userId;
	private String nickName;
	private String picUrl;
	/**
	 * approveCount and replyCount are stored as given; setting isApprove does not change
	 * approveCount, so whoever records a praise has to update both fields.
	 */
	private int approveCount;
	private int replyCount;
	private int topicId;
	private int subjectParentId;
	/**
	 * Both dates are kept as strings exactly as set; this class never parses them into a date
	 * type.
	 */
	private String dateCreateStr;
	private String dateUpdateStr;
	/**
	 * audioLen and audioUrl are independent fields; nothing here checks that a length comes with a
	 * URL, or the other way round.
	 */
	private int audioLen;
	private int isHot;
	private String audioUrl;
	/**
	 * clientVersion and clientSystemInfo are free text carried with the post and returned
	 * unchanged.
	 */
	private String clientVersion;
	private String subjectName;
	private String clientSystemInfo;

	public int getIsApprove() {
		return isApprove;
	}

	public void setIsApprove(int isApprove) {
		this.isApprove = isApprove;
	}

	public int getIsRecomment() {
		return isRecomment;
	}

	public void setIsRecomment(int isRecomment) {
		this.isRecomment = isRecomment;
	}

	public void setIsEssence(int isEssence) {
		this.isEssence = isEssence;
	}

	public String getPostDetail() {
		return postDetail;
	}

	public void setPostDetail(String postDetail) {
		this.postDetail = postDetail;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getApproveCount() {
		return approveCount;
	}

	public void setApproveCount(int approveCount) {
		this.approveCount = approveCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setSubjectParentId(int subjectParentId) {
		this.subjectParentId = subjectParentId;
	}

	public String getDateCreateStr() {
		return dateCreateStr;
	}

	public void setDateCreateStr(String dateCreateStr) {
		this.dateCreateStr = dateCreateStr;
	}

	public void setDateUpdateStr(String dateUpdateStr) {
		this.dateUpdateStr = dateUpdateStr;
	}

	public int getAudioLen() {
		return audioLen;
	}

	public void setAudioLen(int audioLen) {
		this.audioLen = audioLen;
	}

	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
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
}
