/*
 * Checks that StandardReportAcitvity shows the counts of a handed-in paper. The test first submits
 * paper 1001 for a new store account directly over HTTP. It then signs that account in with
 * subject 5661 and opens the screen with the extras used by the home screen's report entry. Once
 * contain_lin is shown, it reads the quantity and right-answer labels and checks that the empty
 * tip is hidden.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StandardReportAcitvityTest {

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsTheCountsOfAHandedInPaperWithoutTheEmptyTip() throws Exception {
		Account a = StandIn.start().store().addAccount("stdreport01");
		// The user has handed in paper 1001 with two answers, one of them right.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.exam.example/paper/submit?IsSavePaper=1&PaperId=1001&UserId="
				+ a.userId).openConnection();
		// With doOutput set, HttpURLConnection sends the answers as a request body using POST.
		c.setDoOutput(true);
		c.getOutputStream().write("{\"Answers\":{\"AnswerList\":[{\"QuestionId\":100101,\"Options\":\"C\"},{\"QuestionId\":100102,\"Options\":\"A\"}]}}"
				.getBytes("UTF-8"));
		// getResponseCode sends the request and waits for the reply, so the submission is stored
		// before the screen asks for its report.
		assertEquals(200, c.getResponseCode());
		AccountInfo info = new AccountInfo();
		info.userId = a.userId;
		// The subject id is set both here and in the SubjectID extra below, using the same value
		// 5661.
		info.subjectId = 5661;
		ExamApplication.setAccountInfo(info);
		// As the home screen's report entry opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardReportAcitvity.class);
		intent.putExtra("SubjectID", 5661);
		intent.putExtra("DisplayTitle", "历年真题");
		intent.putExtra("ExamType", 5);
		Activity screen = Robolectric.buildActivity(StandardReportAcitvity.class, intent).setup().get();
		// contain_lin becomes visible once the report has loaded, so waiting on it keeps the
		// labels from being read before the data arrives.
		idleUntil(() -> screen.findViewById(R.id.contain_lin).isShown());
		assertEquals("2", ((TextView) screen.findViewById(R.id.standard_report_papers_quantity)).getText().toString());
		assertEquals("1", ((TextView) screen.findViewById(R.id.standard_report_papers_right)).getText().toString());
		// isShown also checks the parent views, so a tip inside a hidden container counts as not
		// shown.
		assertFalse(screen.findViewById(R.id.text_empty_tip).isShown());
	}
}
