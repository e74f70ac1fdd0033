package com.solvito.tiku.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to url_single_question_collect: {"QuestionFavorResult":{"S":"1"}}.
 */
public class SingleQuestionCollectParser {

	/** Whether the collection was changed. */
	public boolean parser(String returnData) throws JSONException {
		// Throws instead of returning false when the reply is malformed or lacks
		// QuestionFavorResult.
		return "1".equals(new JSONObject(returnData).getJSONObject("QuestionFavorResult").optString("S"));
	}
}
