package com.solvito.tiku.info;

import java.util.ArrayList;
import java.util.List;

/**
 * A personal question (ask) or an answer to one: the asker or replier, the text and pictures, the
 * reward, the state of the question, and for "my responses" the question's source and the user's
 * own reply.
 */
public class PersonalQuizInfo {
	public String nick;
	public int askId;
	public int replyId;
	public int questionId;
	public int userId;
	public String faceUrl;
	public int rewardScore;
	public int userScore;
	public int userExpValue;
	public String userExpValueFormat;
	public String askContent;
	public int askState;
	public int replyCount;
	public int replyDialogCount;
	public int isAccept;
	public String replyContent;
	public String createDate;
	public String createDateFormat;
	/**
	 * Starts as an empty list, so pictures can be added without creating it first.
	 */
	public List<String> imageList = new ArrayList<String>();
	public int IsToll;
	public int ExamSiteId;
	public int SubjectId;
	/**
	 * Created with the object, so source fields can be set straight away.
	 */
	public PersonalQuestionSourceInfo mSourceInfo = new PersonalQuestionSourceInfo();
	/** The user's own reply to this question (one level deep: a reply has none). */
	public PersonalQuizInfo mReplyInfo;

	/**
	 * Builds one nested reply for the user's own answer.
	 */
	public PersonalQuizInfo() {
		this(true);
	}

	/**
	 * The reply is built with false, so it gets no reply of its own; this stops endless recursion.
	 */
	private PersonalQuizInfo(boolean withReply) {
		if (withReply)
			mReplyInfo = new PersonalQuizInfo(false);
	}
}
