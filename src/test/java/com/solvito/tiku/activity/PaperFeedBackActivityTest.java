/*
 * Tests PaperFeedBackActivity and AnalysisFeedBackActivity. Both screens take a QuestionId extra,
 * post the chosen error type or types with optional text, and toast the outcome. open() signs in
 * user 10001 and launches a screen through a host activity's startActivity.
 * AnalysisEndpoints.feedbacks reads the feedback held in the StandIn store, and each test compares
 * that count before and after to tell whether a submission was stored. For the unknown question
 * 999999, both screens must show "提交失败" and leave the store unchanged.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.AnalysisEndpoints;
import examserver.StandIn;
import examserver.Store;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaperFeedBackActivityTest {

	/**
	 * Same polling helper: stops when the condition holds or after ten seconds, without failing.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Opens SCREEN for question QUESTIONID, with the seeded user signed in, as the analysis view opens
	 * the paper feedback (the analysis feedback, which no screen opens, the same way).
	 */
	private static <T extends Activity> T open(Class<T> screen, int questionId) {
		AccountInfo info = new AccountInfo();
		info.userId = 10001;
		ExamApplication.setAccountInfo(info);
		Bundle bundle = new Bundle();
		bundle.putInt("QuestionId", questionId);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Starting through the host and taking the recorded intent lets the next assertion confirm
		// the component resolved to the requested class before the screen is built from it.
		host.startActivity(new Intent(host, screen).putExtras(bundle));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static int stored(Store store) {
		// Counts every stored feedback, from any screen or earlier submission, so callers compare
		// with a count taken first rather than an absolute number.
		return AnalysisEndpoints.feedbacks(store).size();
	}

	@Test
	public void reportsTheCheckedErrorTypesOfAQuestion() throws Exception {
		Store store = StandIn.start().store();
		int before = stored(store);
		PaperFeedBackActivity screen = open(PaperFeedBackActivity.class, 100102);
		ListView list = (ListView) screen.findViewById(R.id.MyList);
		// The paper screen offers five error types, one list row each.
		assertEquals(5, list.getAdapter().getCount());

		// Nothing checked: the screen refuses and sends nothing.
		screen.findViewById(R.id.btn_submit).performClick();
		// The toast is read right after the click with no waiting, so the refusal happens
		// synchronously, before any request.
		assertEquals("请选择试题错误类型", ShadowToast.getTextOfLatestToast());

		// Rows 0 and 2 are checked; the stored FBType "1,3," shows each checked row sent as its
		// index plus one, with a comma after every entry.
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		((EditText) screen.findViewById(R.id.et_yijian)).setText("答案应为D");
		screen.findViewById(R.id.btn_submit).performClick();
		// The screen finishes only after a successful submission, so isFinishing serves as the
		// completion signal here.
		idleUntil(screen::isFinishing);

		assertTrue(screen.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> all = AnalysisEndpoints.feedbacks(store);
		assertEquals(before + 1, all.size());
		// The new feedback is taken as the last element, which relies on the store appending in
		// order.
		JSONObject fb = all.get(all.size() - 1);
		assertEquals(100102, fb.getInt("QuestionId"));
		assertEquals("1,3,", fb.getString("FBType"));
		assertEquals("答案应为D", fb.getString("FBContent"));
	}

	@Test
	public void anUnknownQuestionIsNotStoredAndTheScreenStays() throws Exception {
		Store store = StandIn.start().store();
		int before = stored(store);
		PaperFeedBackActivity screen = open(PaperFeedBackActivity.class, 999999);
		ListView list = (ListView) screen.findViewById(R.id.MyList);
		// One row is checked so the submit passes the empty-selection check and actually reaches
		// the server.
		list.getChildAt(1).performClick();
		screen.findViewById(R.id.btn_submit).performClick();
		// Waits on the failure toast because the screen stays open on failure, so isFinishing
		// cannot signal completion.
		idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(before, stored(store));
	}

	@Test
	public void givesFeedbackOnAnAnalysis() throws Exception {
		Store store = StandIn.start().store();
		int before = stored(store);
		AnalysisFeedBackActivity screen = open(AnalysisFeedBackActivity.class, 100303);
		((RadioButton) screen.findViewById(R.id.rb4)).setChecked(true);
		((EditText) screen.findViewById(R.id.et_yijian)).setText("解析可以再详细一些");
		// With rb4 checked, the stored FBType is "4", a single value without the trailing comma
		// the paper screen adds.
		screen.findViewById(R.id.btn_submit).performClick();
		// Waits for both the store to grow and the success toast, since this screen's completion
		// is not observed through isFinishing.
		idleUntil(() -> stored(store) > before && "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> all = AnalysisEndpoints.feedbacks(store);
		JSONObject fb = all.get(all.size() - 1);
		assertEquals(100303, fb.getInt("QuestionId"));
		assertEquals("4", fb.getString("FBType"));
		assertEquals("解析可以再详细一些", fb.getString("FBContent"));
	}

	@Test
	public void analysisFeedbackOnAnUnknownQuestionReportsFailure() throws Exception {
		Store store = StandIn.start().store();
		int before = stored(store);
		AnalysisFeedBackActivity screen = open(AnalysisFeedBackActivity.class, 999999);
		((RadioButton) screen.findViewById(R.id.rb2)).setChecked(true);
		screen.findViewById(R.id.btn_submit).performClick();
		// Accepting either toast ends the wait promptly even if success arrives, leaving the
		// assertion below to report which one it was.
		idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())
				|| "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, stored(store));
	}
}
