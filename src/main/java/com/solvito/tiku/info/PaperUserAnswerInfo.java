/*
 * Carries one user's answer record for a paper question. It holds the ids that tie it to a user,
 * paper, subject and question, plus the answer text, score, duration and several int flags. Every
 * field is private and is reached only through its getter and setter pair, which store and return
 * values with no checks or conversion.
 */
package com.solvito.tiku.info;

public class PaperUserAnswerInfo {
	private int AnswerDuration;
	/**
	 * IsRandomPaper, IsRemoveError and IsState are ints rather than booleans, so any int a caller
	 * sets is kept as it is.
	 */
	private int IsRandomPaper;
	private int IsRemoveError;
	private int IsState;
	private int PaperId;
	private int QuestionId;
	private int QuestionNumber;
	/**
	 * QuestionScore is a String, unlike the numeric fields beside it, so callers must parse it
	 * before doing arithmetic.
	 */
	private String QuestionScore;
	private int RealQuestionId;
	private int SubjectId;
	private String UserAnswer;
	public int getAnswerDuration() {
		return AnswerDuration;
	}
	public void setAnswerDuration(int answerDuration) {
		AnswerDuration = answerDuration;
	}
	public int getIsRandomPaper() {
		return IsRandomPaper;
	}
	public void setIsRandomPaper(int isRandomPaper) {
		IsRandomPaper = isRandomPaper;
	}
	public int getIsRemoveError() {
		return IsRemoveError;
	}
	public void setIsRemoveError(int isRemoveError) {
		IsRemoveError = isRemoveError;
	}
	public int getIsState() {
		return IsState;
	}
	public void setIsState(int isState) {
		IsState = isState;
	}
	public int getPaperId() {
		return PaperId;
	}
	public void setPaperId(int paperId) {
		PaperId = paperId;
	}
	public int getQuestionId() {
		return QuestionId;
	}
	public void setQuestionId(int questionId) {
		QuestionId = questionId;
	}
	public int getQuestionNumber() {
		return QuestionNumber;
	}
	public void setQuestionNumber(int questionNumber) {
		QuestionNumber = questionNumber;
	}
	public String getQuestionScore() {
		return QuestionScore;
	}
	public void setQuestionScore(String questionScore) {
		QuestionScore = questionScore;
	}
	public int getRealQuestionId() {
		return RealQuestionId;
	}
	public void setRealQuestionId(int realQuestionId) {
		RealQuestionId = realQuestionId;
	}
	public int getSubjectId() {
		return SubjectId;
	}
	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}
	public String getUserAnswer() {
		return UserAnswer;
	}
	public void setUserAnswer(String userAnswer) {
		UserAnswer = userAnswer;
	}
	public int getUserAnswerId() {
		return UserAnswerId;
	}
	public void setUserAnswerId(int userAnswerId) {
		UserAnswerId = userAnswerId;
	}
	public int getUserExamPaperId() {
		return UserExamPaperId;
	}
	public void setUserExamPaperId(int userExamPaperId) {
		UserExamPaperId = userExamPaperId;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	/**
	 * These three fields are declared after their accessors; Java allows this and their order has
	 * no effect.
	 */
	private int UserAnswerId;
	private int UserExamPaperId;
	private int UserId;
}
