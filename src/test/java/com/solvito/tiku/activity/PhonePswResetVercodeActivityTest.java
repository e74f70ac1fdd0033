/*
 * Robolectric tests of resetting a password by a phone code against the exam server's store, which
 * records the texts it sends. The full path goes from the sign-in screen through the code screen
 * and the new-password screen back to sign-in; the other cases cover an unregistered number, a
 * wrong code, and a wrong-code reply that arrives after the user left. Each waits for replies with
 * idleUntil and reads the sent code out of the recorded text.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;
import examserver.Store;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhonePswResetVercodeActivityTest {

	/**
	 * Polls for up to ten seconds, running the main looper each round so replies from the app's
	 * threads are handled; on timeout it returns without failing.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String codeIn(String sms) {
		// The first run of six digits in the text; null when there is none.
		Matcher m = Pattern.compile("\\d{6}").matcher(sms);
		return m.find() ? m.group() : null;
	}

	/** Asks for a code for the number, then submits a code other than the one sent. */
	private static void submitAWrongCode(Store store, Activity screen, String mobile) throws InterruptedException {
		((EditText) screen.findViewById(R.id.Edit_phone)).setText(mobile);
		screen.findViewById(R.id.btn_verification_code).performClick();
		idleUntil(() -> store.lastSms(mobile) != null);
		// Any code but the sent one is wrong: if the text carries 000000 the test types 111111,
		// else 000000.
		String wrong = "000000".equals(codeIn(store.lastSms(mobile))) ? "111111" : "000000";
		((EditText) screen.findViewById(R.id.Edit_verification_code)).setText(wrong);
		screen.findViewById(R.id.btn_Regist).performClick();
	}

	@Test
	public void resetsThePasswordByAPhoneCodeAndSignsInWithTheNewOne() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("phoneuser01");
		// The mobile and password are what the reset and the later sign-in use.
		a.mobile = "13912340001";
		a.setPassword("oldpass1");
		a.examSubjects = "5671";
		a.subjectLevel = 5670;
		a.enterAreaId = 1;
		Activity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		login.findViewById(R.id.reset_password).performClick();
		ActivityController<PhonePswResetVercodeActivity> controller = Robolectric.buildActivity(
				PhonePswResetVercodeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		Activity screen = controller.get();

		((EditText) screen.findViewById(R.id.Edit_phone)).setText("13912340001");
		assertTrue(screen.findViewById(R.id.btn_verification_code).isEnabled());
		screen.findViewById(R.id.btn_verification_code).performClick();
		// Tapping disables the code button while the code is requested.
		assertTrue(!screen.findViewById(R.id.btn_verification_code).isEnabled());
		idleUntil(() -> store.lastSms("13912340001") != null);
		String code = codeIn(store.lastSms("13912340001"));
		assertNotNull(code);

		((EditText) screen.findViewById(R.id.Edit_verification_code)).setText(code);
		screen.findViewById(R.id.btn_Regist).performClick();
		// peek leaves the intent queued, so the get below still returns it.
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(PasswordResetActivity.class.getName(), next.getComponent().getClassName());
		// The verified number is kept in the application.
		assertEquals("13912340001", ExamApplication.getRegMobile());

		// the new password: empty or mismatched shows its message; then back to the sign-in
		Activity reset = Robolectric.buildActivity(PasswordResetActivity.class, next).setup().get();
		// With both fields empty the first check fires.
		reset.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		((EditText) reset.findViewById(R.id.et_reset_password_reset)).setText("newpass2");
		((EditText) reset.findViewById(R.id.et_reset_password_confirm)).setText("newpass3");
		reset.findViewById(R.id.btn_confirm).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) reset.findViewById(R.id.et_reset_password_confirm)).setText("newpass2");
		reset.findViewById(R.id.btn_confirm).performClick();
		idleUntil(reset::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// Both reset screens finish, leaving the sign-in screen as the one to use.
		assertTrue(screen.isFinishing() && !login.isFinishing());

		// signing in: the old password is refused with the service's message, the new one goes home
		((EditText) login.findViewById(R.id.Edit_UserName)).setText("13912340001");
		((EditText) login.findViewById(R.id.Edit_password)).setText("oldpass1");
		login.findViewById(R.id.btn_login).performClick();
		// The refusal arrives from another thread, so the test waits until the toast is no longer
		// the success one.
		idleUntil(() -> !"密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.Edit_password)).setText("newpass2");
		login.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Ends the code screen's lifecycle, which setup left resumed.
		controller.pause().stop().destroy();
	}

	@Test
	public void anUnregisteredNumberOrAWrongCodeIsRefused() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("phoneuser02");
		a.mobile = "13912340002";
		// Built without an intent, as the code screen needs none to start.
		ActivityController<PhonePswResetVercodeActivity> controller = Robolectric
				.buildActivity(PhonePswResetVercodeActivity.class).setup();
		Activity screen = controller.get();

		// An unregistered number: the service's message, and the code button is usable again.
		((EditText) screen.findViewById(R.id.Edit_phone)).setText("13912349999");
		screen.findViewById(R.id.btn_verification_code).performClick();
		// Waits for the first toast, which here is the refusal.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.btn_verification_code).isEnabled());
		// A refused number gets no text.
		assertNull(store.lastSms("13912349999"));

		// The registered number with a code other than the one sent: the code error dialog.
		submitAWrongCode(store, screen, "13912340002");
		// The wait requires the tip view and a showing dialog, so a dialog without that view, or
		// one not yet shown, does not end it.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.text_tip) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("验证码错误", ((TextView) dialog.findViewById(R.id.text_tip)).getText().toString());
		assertEquals("验证码不正确", ((TextView) dialog.findViewById(R.id.text_Content)).getText().toString());
		// A wrong code starts no next screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
		controller.pause().stop().destroy();
	}

	@Test
	public void aWrongCodeWhoseReplyComesAfterTheUserLeftShowsNoErrorDialog() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("phoneuser03");
		a.mobile = "13912340003";
		ActivityController<PhonePswResetVercodeActivity> controller = Robolectric
				.buildActivity(PhonePswResetVercodeActivity.class).setup();
		Activity screen = controller.get();
		submitAWrongCode(store, screen, "13912340003");
		// The user leaves before the server's reply to the wrong code is handled.
		screen.onBackPressed();
		// The reply comes to the finished screen: waits as long as the case above for the error dialog.
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_tip) != null);
		// The latest dialog has no tip view: the late reply showed no error dialog on the finished
		// screen.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.text_tip));
		controller.pause().stop().destroy();
	}
}
