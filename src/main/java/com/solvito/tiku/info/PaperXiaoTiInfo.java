/*
 * Puts the fields of all three page kinds into one type, so a single list can feed the pager. The
 * IsDeDescription and IsAnswerCart flags tell the kinds apart. Fields that are never set keep Java
 * defaults: 0 for ints, null for strings and lists, false for booleans. Accessors hold no logic,
 * and setters overwrite with no checks.
 */
package com.solvito.tiku.info;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the paper pager: a question (小题), a group description page (IsDeDescription)
 * or the answer card (IsAnswerCart). A question's toString() prefixes its option, answer and
 * exam-site keys in the parsed paper map. Serializable so it can travel in an Intent.
 */
public class PaperXiaoTiInfo implements Serializable {
	/**
	 * QuestionId and RealQuestionId are set separately; nothing here keeps one tied to the other.
	 */
	private int QuestionId;
	private int RealQuestionId;
	private int PaperId;
	private int QuestionTypeId;
	private int OrderNumber;
	/**
	 * ContextQuestionId stays 0 unless a setter call stores an id.
	 */
	private int ContextQuestionId;
	private String FormatContent;
	/**
	 * The setter stores the list reference it is given, not a copy, so later changes to that list
	 * show through getFormatImages and in every holder of this object.
	 */
	private List<String> FormatImages;
	private String RealPaperName;
	private int ExamPaperType;
	private String AudioUrl;
	/**
	 * AudioStart and AudioEnd are strings, so any offset arithmetic needs parsing first. IsAudio
	 * is an int kept apart from AudioUrl, and nothing checks that the two agree.
	 */
	private String AudioStart;
	private String AudioEnd;
	private int IsAudio;
	/**
	 * These three fields match the three fields of PaperDaTiInfo, which lets a description page
	 * carry its group's text on the page object itself.
	 */
	private String QuestionTitle;
	private String QuestionDescription;
	private String ShortTitle;
	/**
	 * The two flags are independent booleans; nothing stops both being set true, so the order in
	 * which readers test them decides which kind of page wins.
	 */
	private boolean IsDeDescription;
	private boolean IsAnswerCart;
	private boolean ErroAnalysis;
	private String ExamSiteName;
	private String Vid;

	public int getQuestionId() {
		return QuestionId;
	}

	public void setQuestionId(int questionId) {
		QuestionId = questionId;
	}

	public int getRealQuestionId() {
		return RealQuestionId;
	}

	public void setRealQuestionId(int realQuestionId) {
		RealQuestionId = realQuestionId;
	}

	public void setPaperId(int paperId) {
		PaperId = paperId;
	}

	public int getQuestionTypeId() {
		return QuestionTypeId;
	}

	public void setQuestionTypeId(int questionTypeId) {
		QuestionTypeId = questionTypeId;
	}

	public int getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		OrderNumber = orderNumber;
	}

	public int getContextQuestionId() {
		return ContextQuestionId;
	}

	public void setContextQuestionId(int contextQuestionId) {
		ContextQuestionId = contextQuestionId;
	}

	public String getFormatContent() {
		return FormatContent;
	}

	public void setFormatContent(String formatContent) {
		FormatContent = formatContent;
	}

	public List<String> getFormatImages() {
		return FormatImages;
	}

	public void setFormatImages(List<String> formatImages) {
		FormatImages = formatImages;
	}

	public String getRealPaperName() {
		return RealPaperName;
	}

	public void setRealPaperName(String realPaperName) {
		RealPaperName = realPaperName;
	}

	public int getExamPaperType() {
		return ExamPaperType;
	}

	public void setExamPaperType(int examPaperType) {
		ExamPaperType = examPaperType;
	}

	public String getAudioUrl() {
		return AudioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}

	public String getAudioStart() {
		return AudioStart;
	}

	public void setAudioStart(String audioStart) {
		AudioStart = audioStart;
	}

	public String getAudioEnd() {
		return AudioEnd;
	}

	public void setAudioEnd(String audioEnd) {
		AudioEnd = audioEnd;
	}

	public int getIsAudio() {
		return IsAudio;
	}

	public void setIsAudio(int isAudio) {
		IsAudio = isAudio;
	}

	public void setQuestionTitle(String questionTitle) {
		QuestionTitle = questionTitle;
	}

	public String getQuestionDescription() {
		return QuestionDescription;
	}

	public void setQuestionDescription(String questionDescription) {
		QuestionDescription = questionDescription;
	}

	public String getShortTitle() {
		return ShortTitle;
	}

	public void setShortTitle(String shortTitle) {
		ShortTitle = shortTitle;
	}

	/**
	 * Following the isX pattern on fields that already start with Is gives the getter names
	 * isIsDeDescription and isIsAnswerCart, and any code that looks up accessors by name must use
	 * exactly these forms.
	 */
	public boolean isIsDeDescription() {
		return IsDeDescription;
	}

	public void setIsDeDescription(boolean isDeDescription) {
		IsDeDescription = isDeDescription;
	}

	public boolean isIsAnswerCart() {
		return IsAnswerCart;
	}

	public void setIsAnswerCart(boolean isAnswerCart) {
		IsAnswerCart = isAnswerCart;
	}

	public boolean isErroAnalysis() {
		return ErroAnalysis;
	}

	public void setErroAnalysis(boolean erroAnalysis) {
		ErroAnalysis = erroAnalysis;
	}

	public String getExamSiteName() {
		return ExamSiteName;
	}

	public void setExamSiteName(String examSiteName) {
		ExamSiteName = examSiteName;
	}

	public void setVid(String vid) {
		Vid = vid;
	}

	public String getVid() {
		return Vid;
	}
}
