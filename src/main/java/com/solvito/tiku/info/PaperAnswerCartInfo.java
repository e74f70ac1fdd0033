package com.solvito.tiku.info;

/**
 * One question on the answer card: its id, its number in the paper and its state (unanswered,
 * answered, right or wrong, as set by Utils when the card is built).
 */
public class PaperAnswerCartInfo {
	/**
	 * All three are public and read 0 until Utils fills them.
	 */
	public int qustionId; // 小题的QuestionId
	public int orderNumber; // 小题的顺序号
	public int answerState; // 作答状态
}
