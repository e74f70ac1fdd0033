/*
 * Runs the whole past-paper cycle for user 10001 against the local ExamServer. PaperInfoParser
 * turns the downloaded paper into one map of groups and questions, and the answers are put into
 * that same map. Utils.getSubmitPapersJeson builds the submit body from it, and SubmitPapersParser
 * reads the server's verdict. The test then parses the score report, checks the server's error
 * collection, and lets UpdateDownloadPapers refresh the stored copy. The second test shows the
 * server refusing answers from an unknown user id.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PaperDaTiInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PapersReportInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.UpdateDownloadPapers;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

import examserver.CollectionState;
import examserver.ExamServer;
import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Answering a past paper, submitting it for scoring, and the score report of it. */
@RunWith(RobolectricTestRunner.class)
public class PaperSubmitTest {
	private static final int USER = 10001;

	@SuppressWarnings("unchecked")
	@Test
	public void submittedPaperIsScoredFromTheKeyAndReported() throws Exception {
		ExamServer server = StandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		// Each request URL gets a buildSecureCode suffix, and the report request passes a
		// different name to it.
		String paperUrl = String.format(context.getString(R.string.url_past_papers), "5661", USER, "1001")
				+ Utils.buildSecureCode("GetArticleList");
		HashMap<String, Object> paper = new PaperInfoParser().parser(new HttpDownload(paperUrl).getContent(),
				"PaperResult");
		PaperInfo paperInfo = (PaperInfo) paper.get("paperInfo");
		List<PaperXiaoTiInfo> questions = new ArrayList<PaperXiaoTiInfo>();
		// The parser's map is keyed by the toString() of parent objects: paperInfo gives the list
		// of groups, and each group gives its questions.
		for (PaperDaTiInfo group : (List<PaperDaTiInfo>) paper.get(paperInfo.toString()))
			questions.addAll((List<PaperXiaoTiInfo>) paper.get(group.toString()));
		assertEquals(5, questions.size());

		// right, wrong, right (multiple choice), right, unanswered
		paper.put("100101", "C");
		// Answers go in under question-id strings, where the submit-body builder looks for them;
		// 100105 gets none.
		paper.put("100102", "A");
		paper.put("100103", "BAC");
		paper.put("100104", "A");
		String userExamPaperId = paper.get("UserExamPaperId").toString();
		String submitUrl = String.format(context.getString(R.string.url_submit_papers), "5661", USER, 1001,
				userExamPaperId, 1) + Utils.buildSecureCode("GetArticleList");
		assertTrue(SubmitPapersParser.parse(HttpUtil.postGetString(submitUrl,
				Utils.getSubmitPapersJeson(questions, paper), "UTF-8")));

		String reportUrl = String.format(context.getString(R.string.url_papers_report), "5661", USER, userExamPaperId)
				+ Utils.buildSecureCode("GetPaperReport");
		HashMap<String, Object> report = new PapersReportParser().parser(new HttpDownload(reportUrl).getContent());
		PapersReportInfo info = (PapersReportInfo) report.get("PapersReportInfo");
		assertEquals("4", info.getUserScore());
		assertEquals("6", info.getPaperTotalScore());
		// The ratio counts questions, not points: 3 right of 5 gives 0.6, while the score is 4 of
		// 6.
		assertEquals(0.6f, Float.parseFloat(info.getRigthRatio()), 0.001f);
		Map<String, List<PaperAnswerCartInfo>> cart = (Map<String, List<PaperAnswerCartInfo>>) report
				.get("PaperAnswerCartMap");
		// Sized for states 0 to 3; an answerState outside that range would throw
		// ArrayIndexOutOfBoundsException.
		int[] states = new int[4];
		for (List<PaperAnswerCartInfo> group : cart.values())
			for (PaperAnswerCartInfo q : group)
				states[q.answerState]++;
		assertEquals(1, states[0]); // unanswered
		assertEquals(3, states[2]); // right
		assertEquals(1, states[3]); // wrong
		// The wrong answer to 100102 is recorded in the user's error collection on the server.
		assertNotNull(CollectionState.of(server.store()).find(USER, CollectionState.ERROR, 100102));

		// the finished paper opens as a new attempt, and the device's copy is refreshed to it
		new UpdateDownloadPapers(paperUrl, paperInfo.getAreaId(), 1001, context).run();
		String kept = ExamORM.getInstance(context).queryPapersJson(1001, paperInfo.getAreaId());
		HashMap<String, Object> again = new PaperInfoParser().parser(kept, "PaperResult");
		// A new UserExamPaperId and no saved answer for 100101 show that the stored copy comes
		// from a fresh attempt.
		assertFalse(userExamPaperId.equals(again.get("UserExamPaperId").toString()));
		assertFalse(again.containsKey("100101"));
	}

	@Test
	public void answersOfAnUnknownUserAreNotSaved() throws Exception {
		StandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		String submitUrl = String.format(context.getString(R.string.url_submit_papers), "5661", 999999, 1001, "0", 1)
				+ Utils.buildSecureCode("GetArticleList");
		String body = "{\"Answers\":{\"AnswerList\":[{\"QuestionId\":100101,\"AnswerDuration\":0,\"Options\":\"C\"}]}}";
		// SubmitPapersParser.parse turns the server's refusal into false.
		assertFalse(SubmitPapersParser.parse(HttpUtil.postGetString(submitUrl, body, "UTF-8")));
	}
}
