/*
 * Checks the screen that edits either the nickname or the password, chosen by the "type" extra.
 * signedIn adds an account to the store, gives it a password and nickname, and mirrors it into
 * ExamApplication's AccountInfo; open builds the screen with the extra. The nickname test expects
 * the old-password field hidden and both the store account and AccountInfo updated. The password
 * test expects a wrong current password to be refused with a toast while the screen stays open,
 * and the right one to succeed.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;
import examserver.Store;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeNickPasswordActivityTest {

	/**
	 * Polls the condition for up to 10 s, sleeping 20 ms and running the main looper between
	 * checks. A timeout returns quietly and the caller's assertion fails instead.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A new account of the stand-in, signed in on the app. */
	private static Account signedIn(String name) {
		// The account fields are copied into AccountInfo so that the app and the store agree on
		// id, name and nickname before the screen opens.
		Store store = StandIn.start().store();
		Account a = store.addAccount(name);
		a.setPassword("oldpass1");
		a.nickName = "旧的昵称";
		AccountInfo info = new AccountInfo();
		info.userId = a.userId;
		info.userName = a.userName;
		info.nickName = a.nickName;
		ExamApplication.setAccountInfo(info);
		return a;
	}

	private static Activity open(String type) {
		// As PersonalInfoActivity opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNickPasswordActivity.class)
				.putExtra("type", type);
		return Robolectric.buildActivity(ChangeNickPasswordActivity.class, intent).setup().get();
	}

	@Test
	public void changesTheNickname() throws Exception {
		Account a = signedIn("nickuser01");
		Activity screen = open("nick");
		assertEquals(View.GONE, screen.findViewById(R.id.edit_text_oldpwd).getVisibility());
		((EditText) screen.findViewById(R.id.edit_text)).setText("新的昵称呀");
		screen.findViewById(R.id.suggest_submit).performClick();
		// isFinishing is the completion signal polled here; the result code and both nicknames are
		// checked only after it turns true.
		idleUntil(screen::isFinishing);

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("新的昵称呀", a.nickName);
		assertEquals("新的昵称呀", ExamApplication.getAccountInfo().nickName);
	}

	@Test
	public void changesThePasswordOnlyWithTheRightCurrentOne() throws Exception {
		Account a = signedIn("pwduser01");
		Activity screen = open("password");
		assertEquals(View.GONE, screen.findViewById(R.id.ll_nick).getVisibility());

		((EditText) screen.findViewById(R.id.edit_text_oldpwd)).setText("notmine1");
		((EditText) screen.findViewById(R.id.edit_text_newpwd)).setText("newpass2");
		((EditText) screen.findViewById(R.id.edit_text_newpwd2)).setText("newpass2");
		screen.findViewById(R.id.suggest_submit).performClick();
		// Waits for this specific refusal toast rather than any toast; the old password is then
		// checked to still match.
		idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(a.passwordMatches("oldpass1"));

		((EditText) screen.findViewById(R.id.edit_text_oldpwd)).setText("oldpass1");
		screen.findViewById(R.id.suggest_submit).performClick();
		idleUntil(screen::isFinishing);
		assertTrue(screen.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.passwordMatches("newpass2"));
		// The app keeps the new password (encrypted) for its next sign-in, which the service accepts.
		assertTrue(a.passwordMatches(ExamApplication.getAccountInfo().password));
	}
}
