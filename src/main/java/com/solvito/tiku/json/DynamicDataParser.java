package com.solvito.tiku.json;

import com.solvito.tiku.info.PapersAnalysisStatisticInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.info.PapersAnalysisUserRemark;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The reply to url_all_question_dynamic_data: {"DynamicDataResult":{"S":"1","Questions":[
 * {QuestionId, RealQuestionId, UserAnswer, IsState, AnswerDuration, AnswerCount,
 * AnswerErrorCount, TotalCount, RightCount, ErrorItem, AskCount, IsFavor,
 * Remark:{Remark, ListUrls:[..], ListIds:[..]} (absent without a note)}]}}.
 * Puts into the paper map, per question: "analysis__UserAnswer" + RealQuestionId (when answered),
 * "analysis__Statistics" + QuestionId, "analysis__ReMark" + QuestionId (when noted); and
 * RealQuestionId to IsFavor into the collect map. Nothing is put when S is not 1.
 */
public class DynamicDataParser {

	public void parser(String returnData, HashMap<String, Object> papersHashMap,
			HashMap<Integer, Integer> questionCollectMap) throws JSONException {
		// No empty check here: unreadable text or a missing wrapper throws JSONException to the
		// caller.
		JSONObject result = new JSONObject(returnData).getJSONObject("DynamicDataResult");
		if (!"1".equals(result.optString("S")))
			return;
		// A missing Questions array is allowed; the loop then puts nothing.
		parseQuestions(result.optJSONArray("Questions"), papersHashMap, questionCollectMap);
	}

	/** Puts the dynamic data of each question of QUESTIONS into the two maps (see the class). */
	static void parseQuestions(JSONArray questions, HashMap<String, Object> papersHashMap,
			HashMap<Integer, Integer> questionCollectMap) throws JSONException {
		for (int i = 0; questions != null && i < questions.length(); i++) {
			JSONObject item = questions.getJSONObject(i);
			int questionId = item.optInt("QuestionId");
			int realQuestionId = item.optInt("RealQuestionId");

			// has() rather than optString, so a question without an answer gets no entry instead
			// of an empty one.
			if (item.has("UserAnswer")) {
				PapersAnalysisUserAnswerInfo answer = new PapersAnalysisUserAnswerInfo();
				answer.setUserAnswer(item.optString("UserAnswer"));
				answer.setIsState(item.optInt("IsState"));
				answer.setAnswerDuration(item.optInt("AnswerDuration"));
				// Keyed by RealQuestionId, while statistics and notes use QuestionId; looking up
				// with the other id finds nothing.
				papersHashMap.put("analysis__UserAnswer" + realQuestionId, answer);
			}

			// Put for every question, answered or not.
			PapersAnalysisStatisticInfo statistic = new PapersAnalysisStatisticInfo();
			statistic.setAnswerCount(item.optInt("AnswerCount"));
			statistic.setAnswerErrorCount(item.optInt("AnswerErrorCount"));
			statistic.setTotalCount(item.optInt("TotalCount"));
			statistic.setRightCount(item.optInt("RightCount"));
			statistic.setErrorItem(item.optString("ErrorItem"));
			statistic.setAskCount(item.optInt("AskCount"));
			papersHashMap.put("analysis__Statistics" + questionId, statistic);

			JSONObject remark = item.optJSONObject("Remark");
			if (remark != null) {
				PapersAnalysisUserRemark userRemark = new PapersAnalysisUserRemark();
				userRemark.setRemark(remark.optString("Remark"));
				// Both lists keep the order of the reply.
				userRemark.setListUrls(join(remark.optJSONArray("ListUrls")));
				userRemark.setListIds(join(remark.optJSONArray("ListIds")));
				papersHashMap.put("analysis__ReMark" + questionId, userRemark);
			}

			// The collect map is optional; null skips it.
			if (questionCollectMap != null) {
				questionCollectMap.put(realQuestionId, item.optInt("IsFavor"));
			}
		}
	}

	/**
	 * Joins values with commas: ["a","b"] gives "a,b"; a missing or empty array gives an empty
	 * string.
	 */
	private static String join(JSONArray array) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (i > 0)
				builder.append(',');
			builder.append(array.optString(i));
		}
		return builder.toString();
	}
}
