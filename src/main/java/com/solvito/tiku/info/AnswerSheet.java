/*
 * Holds one large question's place in a paper: its order, type, content key and question id.
 */
package com.solvito.tiku.info;

public class AnswerSheet {
	public int orderNumber; // 大题的顺序号
	public int questionTypeId; // 大题的QuestionTypeId
	public String questionContentKeyValue; // 当前Paper里此大题的QuestionContentKey
	public int questionId; // 真题的话为RealQuestionId；模拟题为QuestionSetId
}
