/*
 * Robolectric tests of the paid paper lists. A new account from StandIn.start()'s store and
 * subject 5661 go into ExamApplication's AccountInfo. SimulationPaperActivity or
 * ExamSprintActivity is then opened through IntentUtil, as the home grid does, and the test runs
 * the main looper until list rows and the buy button appear. The tests then check the buy button's
 * payment intent, the unpaid toast of the payment screen, and the new-paper image tag at the start
 * of a row title.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimulationPaperActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// The helper returns without failing when the 10 s run out. The caller's later
			// assertion reports that instead.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the mock list for a new account as the home grid's 模拟试卷 does. */
	private static SimulationPaperActivity open(String name) {
		AccountInfo account = new AccountInfo();
		// Only the new account's userId is copied into the AccountInfo. The bundle below carries
		// the subject and the title.
		account.userId = StandIn.start().store().addAccount(name).userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putInt("SubjectID", 5661);
		bundle.putString("DisplayTitle", "模拟试卷");
		IntentUtil.startSimulationPaperActivity(home, bundle);
		// The intent IntentUtil would have started is taken from the home activity's shadow, and
		// the list screen is built from it.
		return Robolectric.buildActivity(SimulationPaperActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theBuyButtonOfTheMockListOpensThePaymentScreen() throws Exception {
		SimulationPaperActivity mock = open("mock_buy01");
		ListView list = (ListView) mock.findViewById(R.id.subject_list_view);
		View buy = mock.findViewById(R.id.btn_test_buy);
		// Both conditions mark a list reply that has been applied: rows are present and the buy
		// button is shown. Clicking earlier would test an empty screen.
		idleUntil(() -> buy.getVisibility() == View.VISIBLE && list.getChildCount() > 0);

		buy.performClick();
		// The payment screen is started for a result, so it is read with
		// getNextStartedActivityForResult, not getNextStartedActivity.
		ShadowActivity.IntentForResult pay = shadowOf(mock).getNextStartedActivityForResult();
		assertEquals(SecurePayInfoActivity.class.getName(), pay.intent.getComponent().getClassName());
		// 1005 is the PaperId this test expects the buy button to pass on for subject 5661.
		assertEquals(1005, pay.intent.getIntExtra("PaperId", 0));
	}

	@Test
	public void aNewPaperShowsTheNewTagBeforeItsName() throws Exception {
		SimulationPaperActivity mock = open("mock_new01");
		ListView list = (ListView) mock.findViewById(R.id.subject_list_view);
		idleUntil(() -> list.getChildCount() > 0);

		// The row title is a Spanned, so the tag can be counted as ImageSpan objects across the
		// whole text.
		Spanned title = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.text_title)).getText();
		assertEquals(1, title.getSpans(0, title.length(), ImageSpan.class).length);
		// the tag is the image's object character; ToDBC makes the name's brackets half-width
		assertEquals("\uFFFC招标采购法律法规与政策模拟试卷(一)", title.toString());
	}

	@Test
	public void theBuyButtonOfTheSprintPapersOpensTheUnpaidPaymentScreen() throws Exception {
		AccountInfo account = new AccountInfo();
		account.userId = StandIn.start().store().addAccount("sprint_buy01").userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		// as the home grid's 考前冲刺 opens it
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putInt("SubjectID", 5661);
		bundle.putString("DisplayTitle", "考前冲刺");
		// The sprint screen receives the same kind of bundle, only with another title and started
		// through its own IntentUtil method.
		IntentUtil.startExamSprintAcitvity(home, bundle);
		ExamSprintActivity sprint = Robolectric.buildActivity(ExamSprintActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) sprint.findViewById(R.id.subject_list_view);
		View buy = sprint.findViewById(R.id.btn_test_buy);
		idleUntil(() -> buy.getVisibility() == View.VISIBLE && list.getChildCount() > 0);

		buy.performClick();
		ShadowActivity.IntentForResult pay = shadowOf(sprint).getNextStartedActivityForResult();
		assertEquals(SecurePayInfoActivity.class.getName(), pay.intent.getComponent().getClassName());
		// The payment intent captured above is turned into a real screen, so its pay button can be
		// pressed.
		SecurePayInfoActivity payment = Robolectric.buildActivity(SecurePayInfoActivity.class, pay.intent).setup().get();
		payment.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		// The account bought nothing, so the test expects the payment reply to produce the toast
		// 未支付.
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
	}
}
