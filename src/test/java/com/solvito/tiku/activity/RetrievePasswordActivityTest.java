/*
 * Robolectric tests of the password-recovery flow. An account is added to the Store returned by
 * StandIn.start(), and each screen (RetrievePasswordActivity, SubmitAnswerActivity,
 * ResetPasswordActivity) is built from the intent the previous screen started, then driven through
 * its views. Replies come back asynchronously, so idleUntil and nextStarted keep running the main
 * looper until the expected intent, toast or finish appears, and only then assert. The account's
 * passwordMatches calls show whether the store's password changed.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;
import examserver.Store;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time, not a count of passes. Each pass sleeps 20 ms so
		// background work can post its result, then idle() runs whatever has reached the main
		// looper. When time runs out the loop simply stops, and the caller's next assertion
		// reports the failure.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Intent nextStarted(Activity activity) throws InterruptedException {
		// Peeking leaves the intent queued, so the getNextStartedActivity below can still take it.
		// If nothing started within the 10 s, this returns null, and assertNotNull then fails.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Account account(String name) {
		Store store = StandIn.start().store();
		Account a = store.addAccount(name);
		// A known old password, question and answer: later steps type them in or check against
		// them.
		a.setPassword("oldpass1");
		a.question = "我的出生地是？";
		a.answer = "北京";
		return a;
	}

	@Test
	public void recoversThePasswordBySecurityAnswerAndSetsANewOne() throws Exception {
		Account a = account("forgetful01");
		// A plain Activity acts as the caller, so the intent IntentUtil starts is captured by its
		// shadow rather than launched.
		Activity login = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.startRetrievePasswordActivity(login);
		// Robolectric records the start without creating the screen, so the captured intent is
		// passed to buildActivity next.
		Intent intent = shadowOf(login).getNextStartedActivity();

		Activity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
		((EditText) retrieve.findViewById(R.id.cell_account)).setText("forgetful01");
		retrieve.findViewById(R.id.btn_confirm).performClick();
		intent = nextStarted(retrieve);
		assertNotNull(intent);
		assertEquals(SubmitAnswerActivity.class.getName(), intent.getComponent().getClassName());

		Activity submit = Robolectric.buildActivity(SubmitAnswerActivity.class, intent).setup().get();
		assertEquals("我的出生地是？", ((TextView) submit.findViewById(R.id.Tv_Question)).getText().toString());
		((EditText) submit.findViewById(R.id.account_answer)).setText("北京");
		submit.findViewById(R.id.btn_next).performClick();
		intent = nextStarted(submit);
		assertNotNull(intent);
		assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());

		Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
		((EditText) reset.findViewById(R.id.et_reset_password_reset)).setText("newpass2");
		((EditText) reset.findViewById(R.id.et_reset_password_confirm)).setText("newpass2");
		reset.findViewById(R.id.btn_confirm).performClick();
		// The reset screen finishes once the new password is accepted. Waiting on isFinishing
		// keeps the toast and password checks from running before the reply is handled.
		idleUntil(reset::isFinishing);
		assertTrue(reset.isFinishing());
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.passwordMatches("newpass2"));
		// The old password must no longer match after the reset.
		assertFalse(a.passwordMatches("oldpass1"));
	}

	@Test
	public void aWrongAnswerOrAnUnknownUserShowsTheServicesErrorAndGoesNoFurther() throws Exception {
		Account a = account("forgetful02");
		Activity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
		((EditText) retrieve.findViewById(R.id.cell_account)).setText("nobody_here");
		retrieve.findViewById(R.id.btn_confirm).performClick();
		// Waits until any toast is shown; its text is checked next.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// An unknown user must not lead to the question screen.
		assertEquals(null, shadowOf(retrieve).getNextStartedActivity());

		// The extras are built by hand under the keys this test relies on SubmitAnswerActivity
		// reading, so the answer step runs without the retrieve screen.
		Intent intent = new Intent().putExtra("Question", a.question).putExtra("UserName", a.userName);
		Activity submit = Robolectric.buildActivity(SubmitAnswerActivity.class, intent).setup().get();
		((EditText) submit.findViewById(R.id.account_answer)).setText("上海");
		submit.findViewById(R.id.btn_next).performClick();
		// This waits for this exact text rather than for any toast, because the earlier toast in
		// this test would already satisfy a non-null check.
		idleUntil(() -> "答案不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("答案不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(submit).getNextStartedActivity());
		// A wrong answer must leave the stored password as it was.
		assertTrue(a.passwordMatches("oldpass1"));
	}

	@Test
	public void aRightAnswerWhoseReplyComesAfterTheUserLeftOpensNoResetScreen() throws Exception {
		Account a = account("forgetful03");
		Intent intent = new Intent().putExtra("Question", a.question).putExtra("UserName", a.userName);
		Activity submit = Robolectric.buildActivity(SubmitAnswerActivity.class, intent).setup().get();
		((EditText) submit.findViewById(R.id.account_answer)).setText("北京");
		submit.findViewById(R.id.btn_next).performClick();
		// Clicking next shows a sending dialog while the request is out. The dialog is captured
		// here, before leaving the screen.
		Dialog sending = ShadowDialog.getLatestDialog();
		assertTrue(sending.isShowing());
		// Back is pressed while the request is still pending, so the reply arrives for a screen
		// the user has already left.
		submit.onBackPressed();
		// the reply dismisses the sending dialog
		idleUntil(() -> !sending.isShowing());
		assertFalse(sending.isShowing());
		// Even though the answer was right, the late reply must not start ResetPasswordActivity.
		assertEquals(null, shadowOf(submit).getNextStartedActivity());
	}
}
