package com.solvito.tiku.info;

/**
 * One exam level (a group of subjects) in the level picker. Its name keys the list of subjects
 * shown under it.
 */
public class SelectExamLevelInfo {
	/**
	 * The level's id, held in the field named SubjectId.
	 */
	private int SubjectId;
	private int IsOption;
	private int IsSelect;
	/**
	 * Keys the list of subjects shown under this level, so levels need distinct names.
	 */
	private String SubjectName;

	public int getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}

	public void setIsOption(int isOption) {
		IsOption = isOption;
	}

	public void setIsSelect(int isSelect) {
		IsSelect = isSelect;
	}

	public String getSubjectName() {
		return SubjectName;
	}

	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
}
