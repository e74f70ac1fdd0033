package com.solvito.tiku.info;

/**
 * One question that a user asked about an exam question: its text, date, the asker's name and
 * portrait, the number of replies, whether an answer was accepted (AskState 1), its id, the
 * asker's id, the reward offered and the URL of its picture ("" when none).
 */
public class AskQuestionInfo {
	/**
	 * Text fields start as "", so an unset one reads as empty rather than null. A setter given
	 * null still stores null.
	 */
	private String AskContent = "";
	private String AskData = "";
	private String AskUserHeader = "";
	private String AskUserName = "";
	/**
	 * The reply count is kept as text, exactly as given.
	 */
	private String AskQuestinoNumber = "";
	/**
	 * These numbers are 0 until set.
	 */
	private int QuestionAccept;
	private int AskID;
	private int UserId;
	private int RewardScore;
	/**
	 * "" when there is no picture, the same as the default.
	 */
	private String AskContentPhoto = "";

	public String getAskContent() {
		return AskContent;
	}

	public void setAskContent(String askContent) {
		AskContent = askContent;
	}

	public String getAskData() {
		return AskData;
	}

	public void setAskData(String askData) {
		AskData = askData;
	}

	public String getAskUserHeader() {
		return AskUserHeader;
	}

	public void setAskUserHeader(String askUserHeader) {
		AskUserHeader = askUserHeader;
	}

	public String getAskUserName() {
		return AskUserName;
	}

	public void setAskUserName(String askUserName) {
		AskUserName = askUserName;
	}

	public String getAskQuestinoNumber() {
		return AskQuestinoNumber;
	}

	public void setAskQuestinoNumber(String askQuestinoNumber) {
		AskQuestinoNumber = askQuestinoNumber;
	}

	public int getQuestionAccept() {
		return QuestionAccept;
	}

	public void setQuestionAccept(int questionAccept) {
		QuestionAccept = questionAccept;
	}

	public int getAskID() {
		return AskID;
	}

	public void setAskID(int askID) {
		AskID = askID;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public int getRewardScore() {
		return RewardScore;
	}

	public void setRewardScore(int rewardScore) {
		RewardScore = rewardScore;
	}

	public String getAskContentPhoto() {
		return AskContentPhoto;
	}

	public void setAskContentPhoto(String askContentPhoto) {
		AskContentPhoto = askContentPhoto;
	}
}
