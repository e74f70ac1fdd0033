package com.solvito.tiku.info;

/**
 * The question that a personal question was asked about: its subject, paper and place in the paper.
 */
public class PersonalQuestionSourceInfo {
	/**
	 * Plain public fields with no defaults: ints are 0 and strings null until filled.
	 */
	public int subjectId;
	public int paperId;
	public int questionId;
	public int orderNumber;
	public String subjectName;
	public String paperName;
}
