/*
 * Submits a real attempt to the ExamServer that StandIn.start() runs, then checks what two parsers
 * make of the server's replies. DynamicDataParser fills the caller's maps with each answered
 * question's user answer and statistics. CapacityReportParser returns its own map with the report
 * summary, the answer card and the exam tree. Both tests call submitted() first, because the
 * analysis and report URLs need the attempt id it returns, and each test adds its own account.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CapacityReportInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PapersAnalysisStatisticInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The analysis and the capacity report of a submitted paper, as the stand-in answers and the parsers read them. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisReportParsersTest {

	/**
	 * Fills the placeholders of a URL template kept in the app's string resources, in the order
	 * the template declares them.
	 */
	private static String url(int id, Object... args) {
		return String.format(RuntimeEnvironment.getApplication().getString(id), args);
	}

	/** A new user's finished attempt at paper 1001: 100101 wrong (B), 100102 right (D), the rest unanswered. */
	private static int submitted(Account a) throws Exception {
		// Fetching the past paper opens the attempt, and its UserExamPaperId is then named by the
		// submit call and by both report requests.
		JSONObject paper = new JSONObject(new HttpDownload(url(R.string.url_past_papers, "5661", a.userId, "1001")).getContent());
		int attempt = paper.getJSONObject("PaperResult").getInt("UserExamPaperId");
		// Only two questions are in the body, which is why 100103 onward stay unanswered.
		String body = "{\"Answers\":{\"AnswerList\":[{\"QuestionId\":100101,\"AnswerDuration\":5,\"Options\":\"B\"},"
				+ "{\"QuestionId\":100102,\"AnswerDuration\":5,\"Options\":\"D\"}]}}";
		// The reply is ignored here; if the submit failed, the calling test's assertions fail
		// instead.
		HttpUtil.postGetString(url(R.string.url_submit_papers, "5661", a.userId, 1001, attempt + "", 1), body, "UTF-8");
		return attempt;
	}

	@Test
	public void theAnalysisShowsTheUsersAnswersAndTheStatistics() throws Exception {
		Account a = StandIn.start().store().addAccount("analysis01");
		int attempt = submitted(a);
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<Integer, Integer> collect = new HashMap<Integer, Integer>();
		// Nothing is returned: the parser writes into both maps, with keys in map built from the
		// prefix analysis__, a kind and the question id.
		new DynamicDataParser().parser(new HttpDownload(url(R.string.url_all_question_dynamic_data, "1001", a.userId, attempt + "")).getContent(), map, collect);

		PapersAnalysisUserAnswerInfo wrong = (PapersAnalysisUserAnswerInfo) map.get("analysis__UserAnswer100101");
		assertEquals("B", wrong.getUserAnswer());
		assertEquals(0, wrong.getIsState());
		assertEquals(1, ((PapersAnalysisUserAnswerInfo) map.get("analysis__UserAnswer100102")).getIsState());
		// An unanswered question gets no user-answer entry at all, not one with an empty answer.
		assertNull(map.get("analysis__UserAnswer100103"));
		PapersAnalysisStatisticInfo stats = (PapersAnalysisStatisticInfo) map.get("analysis__Statistics100101");
		assertEquals(1, stats.getAnswerCount());
		assertEquals(1, stats.getAnswerErrorCount());
		// Only a lower bound is asserted for TotalCount, unlike the exact counts above.
		assertTrue(stats.getTotalCount() >= 1);
		assertEquals(Integer.valueOf(0), collect.get(100101));
	}

	@Test
	public void theCapacityReportCountsRightAnswersAndTheAnswerCard() throws Exception {
		Account a = StandIn.start().store().addAccount("capacity01");
		int attempt = submitted(a);
		HashMap<String, Object> map = new CapacityReportParser().parser(new HttpDownload(url(R.string.url_capcity_report, "5661", a.userId, attempt + "")).getContent());

		CapacityReportInfo info = (CapacityReportInfo) map.get("CapacityReportInfo");
		assertEquals(1, info.getRightAnswerQuestion());
		// TotalQuestions is 5 although only two were answered, so unanswered questions are counted
		// too.
		assertEquals(5, info.getTotalQuestions());
		@SuppressWarnings("unchecked")
		List<PaperAnswerCartInfo> card = (List<PaperAnswerCartInfo>) map.get("PaperAnswerCartInfoList");
		assertEquals(5, card.size());
		// The card follows paper order: 100101, answered B and wrong, has state 3, and 100102,
		// answered right, has state 2.
		assertEquals(3, card.get(0).answerState);
		assertEquals(2, card.get(1).answerState);
		assertNotNull(map.get("ReportExamTreeInfoListFirst"));

		// Another user's attempt gives no report.
		HashMap<String, Object> none = new CapacityReportParser().parser(new HttpDownload(url(R.string.url_capcity_report, "5661", 10001, attempt + "")).getContent());
		// User 10001 is not the account that made this attempt, so the parsed map has no
		// CapacityReportInfo.
		assertNull(none.get("CapacityReportInfo"));
	}
}
