/*
 * A mutable holder; each setter stores its string unchanged, and no field is checked or given any
 * default beyond null.
 */
package com.solvito.tiku.info;

/**
 * 找回密码：服务器返回的用户名及其密码提示问题和答案。
 */
public class RetrievePasswordInfo {
	private String question;
	private String answer;
	private String userName;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
