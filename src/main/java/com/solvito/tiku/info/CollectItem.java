/*
 * Records one collected item: its paper, its question and its position in the list.
 */
package com.solvito.tiku.info;

public class CollectItem {
	public int PaperId;
	public String PaperName; // 真题的话是试卷名称；收藏的模拟题是唯一标识符Guid
	public int QuestionId; // 真题的话是RealQuestionId；收藏的模拟题是QuestionNumber，试题号，从1开始
	public int OrderNumber; // 序号，从0开始
}
