package com.solvito.tiku.info;

/**
 * One option of a choice question: its key ("A"), its text, the question's type and id.
 * Slelected and Exclusions are the user's marks on the option while answering.
 */
public class PaperQuestionKeyValueInfo {
	private String Key;
	private String Value;
	/**
	 * These are copied onto every option, so all options of one question must hold the same type
	 * and id.
	 */
	private int QuestionType;
	private int QuestionID;
	/**
	 * Selected and excluded are separate flags, both false at first. Nothing here stops an option
	 * from having both set.
	 */
	private boolean Slelected;
	private boolean Exclusions;

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public int getQuestionType() {
		return QuestionType;
	}

	public void setQuestionType(int questionType) {
		QuestionType = questionType;
	}

	public int getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(int questionID) {
		QuestionID = questionID;
	}

	public boolean isSlelected() {
		return Slelected;
	}

	public void setSlelected(boolean slelected) {
		Slelected = slelected;
	}

	public boolean isExclusions() {
		return Exclusions;
	}

	public void setExclusions(boolean exclusions) {
		Exclusions = exclusions;
	}
}
