/*
 * Holds one exam entry for a sliding menu. It has a name, subject id, URL, an int option value,
 * three boolean states and an explanation name, each behind a getter and setter.
 */
package com.solvito.tiku.info;

public class SlidingMenuEaxmListInfo {

	private String examName;
	private int subjectID;
	private String examURL;
	private int IsOption;
	private boolean isSelect;
	/**
	 * isChoice is set to false explicitly; isSelect and isExplain also start false, as Java's
	 * boolean default.
	 */
	private boolean isChoice =false;
	private boolean isExplain;
	private String explainName;
	
	
	public String getExplainName() {
		return explainName;
	}
	public void setExplainName(String explainName) {
		this.explainName = explainName;
	}
	public boolean isExplain() {
		return isExplain;
	}
	public void setExplain(boolean isExplain) {
		this.isExplain = isExplain;
	}
	public boolean isChoice() {
		return isChoice;
	}
	public void setChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public int getIsOption() {
		return IsOption;
	}
	public void setIsOption(int isOption) {
		this.IsOption = isOption;
	}
	public String getExamName() {
		return examName;
	}
	public void setExamName(String examName) {
		this.examName = examName;
	}
	/**
	 * The parameter is named ID but only sets subjectID.
	 */
	public void setSubjectID(int ID){
		this.subjectID = ID;
	}
	public int getSubjectID(){
		return subjectID;
	}
	public String getExamURL() {
		return examURL;
	}
	public void setExamURL(String examURL) {
		this.examURL = examURL;
	}
	
	
}
