/*
 * Plain holder for one evaluation record, filled through setters and read through getters, with no
 * logic or checks.
 */
package com.solvito.tiku.info;

/**
 * One of the user's evaluations (of a question's video analysis): the question it is about, the text, the stars given and when.
 */
public class PersonalEvaluatInfo {
	private int videoCommentId;
	/**
	 * The field is vId with a lower-case v, while its accessors are getVId and setVId.
	 */
	private String vId;
	private int paperId;
	private String paperName;
	/**
	 * questionId, orderNumber, paperId and paperName are independent fields; nothing here checks
	 * that they describe the same question.
	 */
	private int questionId;
	private int orderNumber;
	private int subjectId;
	private String subjectName;
	private int examSiteId;
	/**
	 * isToll is an int taken as set; this class gives its values no meaning of its own.
	 */
	private int isToll;
	private String msgContent;
	/**
	 * starLevel is a float, so fractional ratings are kept exactly as set, and no range is
	 * enforced here.
	 */
	private float starLevel;
	/**
	 * createDateFormat is stored and returned as text and is never parsed here, so sorting or
	 * comparing by date is left to the caller.
	 */
	private String createDateFormat;

	public void setVideoCommentId(int videoCommentId) {
		this.videoCommentId = videoCommentId;
	}

	public String getVId() {
		return vId;
	}

	public void setVId(String vId) {
		this.vId = vId;
	}

	public int getPaperId() {
		return paperId;
	}

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public int getExamSiteId() {
		return examSiteId;
	}

	public void setExamSiteId(int examSiteId) {
		this.examSiteId = examSiteId;
	}

	public int getIsToll() {
		return isToll;
	}

	public void setIsToll(int isToll) {
		this.isToll = isToll;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public float getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(float starLevel) {
		this.starLevel = starLevel;
	}

	public String getCreateDateFormat() {
		return createDateFormat;
	}

	public void setCreateDateFormat(String createDateFormat) {
		this.createDateFormat = createDateFormat;
	}
}
