package com.solvito.tiku.info;

/**
 * The header of a paper. Its toString() (the object identity) is the key of the paper's
 * question-group list in the parsed paper map.
 */
public class PaperInfo {
	/**
	 * Neither equals nor toString is overridden, so two headers with the same PaperId are
	 * different keys in the paper map.
	 */
	private int PaperId;
	private String PaperName;
	private int AreaId;
	private int QuestionsCount;

	public int getPaperId() {
		return PaperId;
	}

	public void setPaperId(int paperId) {
		PaperId = paperId;
	}

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public int getAreaId() {
		return AreaId;
	}

	public void setAreaId(int areaId) {
		AreaId = areaId;
	}

	public int getQuestionsCount() {
		return QuestionsCount;
	}

	public void setQuestionsCount(int questionsCount) {
		QuestionsCount = questionsCount;
	}
}
