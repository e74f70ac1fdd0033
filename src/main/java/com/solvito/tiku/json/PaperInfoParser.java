/*
 * parser walks the reply from the top down. It records the attempt id and the resume point, stores
 * the material texts, and then hands every question of each section to parseXiaoTi. That method
 * writes the question's options, answer and exam sites into the same shared map. getExamSites and
 * getStringList turn optional arrays into lists, which are empty rather than null when the array
 * is absent. Every per-question key is built from toString() of an object made here, so callers
 * must read entries back with the same PaperXiaoTiInfo and PaperDaTiInfo instances this map holds.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.ContextQuestionsInfo;
import com.solvito.tiku.info.PaperDaTiInfo;
import com.solvito.tiku.info.PaperExamSitesInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperQuestionsAnswerInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a whole paper into the map the paper and analysis screens share. parseMark names the
 * object that holds the paper ("PaperResult", "SpecialExercisePaperResult", ...); an empty mark
 * means the reply itself is that object. The map holds:
 * <ul>
 * <li>"paperInfo": the PaperInfo; under its toString() the List of PaperDaTiInfo groups, and
 * under each group's toString() the List of its PaperXiaoTiInfo questions;</li>
 * <li>"key_value" + question: the List of PaperQuestionKeyValueInfo options;
 * "questions_answer" + question: the PaperQuestionsAnswerInfo; "exam_sites" + question and
 * "synBook_exam_sites" + question: Lists of PaperExamSitesInfo;</li>
 * <li>"context_questions" + ContextQuestionId: the ContextQuestionsInfo material;</li>
 * <li>"UserExamPaperId" (Integer), "LastQuestionNumber" (Integer, only when the reply has it), and
 * the user's saved answers as String values under String.valueOf(QuestionId).</li>
 * </ul>
 * When S is not 1 the map comes back without "paperInfo".
 */
public class PaperInfoParser {

	/**
	 * Never returns null. The map is empty for empty text, for an S other than 1, and for a
	 * missing parseMark object. A JSONException midway is printed, and the entries stored up to
	 * that point stay in the map.
	 */
	public HashMap<String, Object> parser(String returnData, String parseMark) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(returnData)) {
			return hashMap;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			// With a mark such as "PaperResult", the reply {"PaperResult":{"S":"1",...}} is
			// unwrapped. If the named object is absent, getJSONObject throws and the map stays
			// empty.
			if (!TextUtils.isEmpty(parseMark)) {
				jsonObject = jsonObject.getJSONObject(parseMark);
			}
			if (!"1".equals(jsonObject.optString("S"))) {
				return hashMap;
			}

			// optInt gives 0 when UserExamPaperId is absent, and it cannot throw, so this key is
			// present whenever S is 1.
			hashMap.put("UserExamPaperId", jsonObject.optInt("UserExamPaperId"));
			// Stored only when the reply has it, so readers can tell a missing resume point from
			// question 0.
			if (jsonObject.has("LastQuestionNumber")) {
				hashMap.put("LastQuestionNumber", jsonObject.optInt("LastQuestionNumber"));
			}

			// 试卷信息
			JSONObject jsonPaper = jsonObject.getJSONObject("Paper");
			PaperInfo paperInfo = new PaperInfo();
			paperInfo.setPaperId(jsonPaper.optInt("PaperId"));
			paperInfo.setPaperName(jsonPaper.optString("PaperName"));
			paperInfo.setAreaId(jsonPaper.optInt("AreaId"));
			paperInfo.setQuestionsCount(jsonPaper.optInt("QuestionsCount"));

			// 材料
			JSONArray jsonContextArray = jsonObject.optJSONArray("ContextQuestions");
			// Materials are optional. There is one entry per ContextQuestionId, so a repeated id
			// keeps the last one. Questions point to their material through their own
			// ContextQuestionId, which is 0 when absent.
			if (jsonContextArray != null) {
				for (int i = 0; i < jsonContextArray.length(); i++) {
					JSONObject jsonContext = jsonContextArray.getJSONObject(i);
					ContextQuestionsInfo contextQuestionsInfo = new ContextQuestionsInfo();
					contextQuestionsInfo.setFormatContent(jsonContext.optString("FormatContent"));
					contextQuestionsInfo.setFormatImages(getStringList(jsonContext, "FormatImages"));
					hashMap.put("context_questions" + jsonContext.optInt("ContextQuestionId"),
							contextQuestionsInfo);
				}
			}

			// 大题
			JSONArray jsonDaTiArray = jsonObject.getJSONArray("PaperQuestionTypes");
			// PaperQuestionTypes, Paper and each group's Questions are required. getJSONArray or
			// getJSONObject throws when one is missing, which ends the parse before "paperInfo" is
			// stored.
			List<PaperDaTiInfo> paperDaTiInfoList = new ArrayList<PaperDaTiInfo>();
			for (int i = 0; i < jsonDaTiArray.length(); i++) {
				JSONObject jsonDaTi = jsonDaTiArray.getJSONObject(i);
				PaperDaTiInfo paperDaTiInfo = new PaperDaTiInfo();
				paperDaTiInfo.setQuestionTitle(jsonDaTi.optString("QuestionTitle"));
				paperDaTiInfo.setQuestionDescription(jsonDaTi.optString("QuestionDescription"));
				paperDaTiInfo.setShortTitle(jsonDaTi.optString("ShortTitle"));

				// 小题
				JSONArray jsonXiaoTiArray = jsonDaTi.getJSONArray("Questions");
				List<PaperXiaoTiInfo> paperXiaoTiInfoList = new ArrayList<PaperXiaoTiInfo>();
				for (int j = 0; j < jsonXiaoTiArray.length(); j++) {
					// parseXiaoTi writes each question's side entries as it goes. If a later
					// question fails, the earlier questions' entries are already in the map.
					PaperXiaoTiInfo paperXiaoTiInfo = parseXiaoTi(jsonXiaoTiArray.getJSONObject(j),
							paperInfo, paperDaTiInfo, hashMap);
					paperXiaoTiInfoList.add(paperXiaoTiInfo);
				}
				// A section's questions are stored under the toString() of the same PaperDaTiInfo
				// kept in paperDaTiInfoList. That is how a reader goes from a section to its
				// questions.
				hashMap.put(paperDaTiInfo.toString(), paperXiaoTiInfoList);
				paperDaTiInfoList.add(paperDaTiInfo);
			}

			// 用户已保存的答案
			JSONArray jsonUserAnswerArray = jsonObject.optJSONArray("TkUserAnswerEntityList");
			if (jsonUserAnswerArray != null) {
				for (int i = 0; i < jsonUserAnswerArray.length(); i++) {
					JSONObject jsonUserAnswer = jsonUserAnswerArray.getJSONObject(i);
					// Saved answers are keyed by the question id as text, e.g. QuestionId 1024
					// becomes "1024". A repeated id keeps the last UserAnswer, and an absent
					// answer is stored as an empty string.
					hashMap.put(jsonUserAnswer.optInt("QuestionId") + "",
							jsonUserAnswer.optString("UserAnswer"));
				}
			}

			// These two entries are stored last. A reader that finds "paperInfo" can rely on the
			// sections list under its toString() and on every question entry being present.
			hashMap.put(paperInfo.toString(), paperDaTiInfoList);
			hashMap.put("paperInfo", paperInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Builds one question. As side effects, it stores the question's options, answer and two
	 * exam-site lists in hashMap under fixed prefixes joined to the question's toString(). PaperId
	 * and ShortTitle are copied from the enclosing paper and section, so each question carries
	 * them itself.
	 */
	private PaperXiaoTiInfo parseXiaoTi(JSONObject jsonXiaoTi, PaperInfo paperInfo,
			PaperDaTiInfo paperDaTiInfo, HashMap<String, Object> hashMap) throws JSONException {
		PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
		paperXiaoTiInfo.setPaperId(paperInfo.getPaperId());
		paperXiaoTiInfo.setShortTitle(paperDaTiInfo.getShortTitle());
		paperXiaoTiInfo.setQuestionId(jsonXiaoTi.optInt("QuestionId"));
		paperXiaoTiInfo.setRealQuestionId(jsonXiaoTi.optInt("RealQuestionId"));
		paperXiaoTiInfo.setQuestionTypeId(jsonXiaoTi.optInt("QuestionTypeId"));
		paperXiaoTiInfo.setOrderNumber(jsonXiaoTi.optInt("OrderNumber"));
		paperXiaoTiInfo.setContextQuestionId(jsonXiaoTi.optInt("ContextQuestionId"));
		paperXiaoTiInfo.setFormatContent(jsonXiaoTi.optString("FormatContent"));
		paperXiaoTiInfo.setFormatImages(getStringList(jsonXiaoTi, "FormatImages"));
		paperXiaoTiInfo.setRealPaperName(jsonXiaoTi.optString("RealPaperName"));
		paperXiaoTiInfo.setExamPaperType(jsonXiaoTi.optInt("ExamPaperType"));
		paperXiaoTiInfo.setAudioUrl(jsonXiaoTi.optString("AudioUrl"));
		paperXiaoTiInfo.setAudioStart(jsonXiaoTi.optString("AudioStart"));
		paperXiaoTiInfo.setAudioEnd(jsonXiaoTi.optString("AudioEnd"));
		paperXiaoTiInfo.setIsAudio(jsonXiaoTi.optInt("IsAudio"));

		// 选项
		List<PaperQuestionKeyValueInfo> keyValueList = new ArrayList<PaperQuestionKeyValueInfo>();
		JSONArray jsonKeyValueArray = jsonXiaoTi.optJSONArray("QuestionContentKeyValue");
		if (jsonKeyValueArray != null) {
			for (int i = 0; i < jsonKeyValueArray.length(); i++) {
				JSONObject jsonKeyValue = jsonKeyValueArray.getJSONObject(i);
				PaperQuestionKeyValueInfo keyValueInfo = new PaperQuestionKeyValueInfo();
				keyValueInfo.setKey(jsonKeyValue.optString("Key"));
				keyValueInfo.setValue(jsonKeyValue.optString("Value"));
				// The type and id come from paperXiaoTiInfo, which is already filled above. Each
				// option therefore tells on its own which question and type it belongs to.
				keyValueInfo.setQuestionType(paperXiaoTiInfo.getQuestionTypeId());
				keyValueInfo.setQuestionID(paperXiaoTiInfo.getQuestionId());
				keyValueList.add(keyValueInfo);
			}
		}
		// Stored even when empty, so looking up a question without options yields an empty list
		// rather than null.
		hashMap.put("key_value" + paperXiaoTiInfo.toString(), keyValueList);

		// 答案与解析
		JSONObject jsonAnswer = jsonXiaoTi.getJSONObject("Answer");
		// The Answer object read just above is required. Without it, getJSONObject throws and the
		// paper stops parsing. VId is kept as text and is empty when absent.
		PaperQuestionsAnswerInfo answerInfo = new PaperQuestionsAnswerInfo();
		answerInfo.setAnswerArray(getStringList(jsonAnswer, "AnswerArray"));
		answerInfo.setFormatContent(jsonAnswer.optString("FormatContent"));
		answerInfo.setFormatImages(getStringList(jsonAnswer, "FormatImages"));
		answerInfo.setVId(jsonAnswer.optString("VId"));
		hashMap.put("questions_answer" + paperXiaoTiInfo.toString(), answerInfo);

		// 考点
		hashMap.put("exam_sites" + paperXiaoTiInfo.toString(),
				getExamSites(jsonXiaoTi, "ExamSites"));
		// Both site lists are stored even when empty, because getExamSites returns an empty list
		// for an absent array.
		hashMap.put("synBook_exam_sites" + paperXiaoTiInfo.toString(),
				getExamSites(jsonXiaoTi, "SynBookExamSites"));
		return paperXiaoTiInfo;
	}

	private List<PaperExamSitesInfo> getExamSites(JSONObject jsonObject, String name)
			throws JSONException {
		List<PaperExamSitesInfo> list = new ArrayList<PaperExamSitesInfo>();
		JSONArray jsonArray = jsonObject.optJSONArray(name);
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonSite = jsonArray.getJSONObject(i);
				PaperExamSitesInfo paperExamSitesInfo = new PaperExamSitesInfo();
				paperExamSitesInfo.setExamSiteId(jsonSite.optInt("ExamSiteId"));
				paperExamSitesInfo.setExamSiteName(jsonSite.optString("ExamSiteName"));
				paperExamSitesInfo.setExamFrequency(jsonSite.optInt("ExamFrequency"));
				list.add(paperExamSitesInfo);
			}
		}
		return list;
	}

	/**
	 * The strings of the named array, or an empty list when the array is missing.
	 */
	private List<String> getStringList(JSONObject jsonObject, String name) {
		List<String> list = new ArrayList<String>();
		JSONArray jsonArray = jsonObject.optJSONArray(name);
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// optString reads every slot by index, so the list is as long as the array.
				list.add(jsonArray.optString(i));
			}
		}
		return list;
	}
}
