/*
 * Checks that the application has set up its image loader on start, and that a signed-in account
 * saved through setAccountInfo is read back after the in-memory field is cleared. The restored
 * account must keep its id, names and subject id.
 */
package com.solvito.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvito.tiku.info.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExamApplicationTest {

	@Test
	public void startsAndKeepsTheSignedInAccountAcrossARestart() {
		// Under Robolectric the application object is created before the test, so the loader must
		// already be initialised.
		assertTrue(ExamApplication.imageLoader.isInited());

		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.userName = "demo";
		account.nickName = "演示考生";
		account.subjectId = 5661;
		// setAccountInfo keeps the account in memory and also saves it in the preferences.
		ExamApplication.setAccountInfo(account);

		// A new process starts with no account in memory: it comes back from the preferences.
		ReflectionHelpers.setStaticField(ExamApplication.class, "accountInfo", null);
		// With the static field null, getAccountInfo rebuilds the account from the preferences.
		AccountInfo restored = ExamApplication.getAccountInfo();
		assertEquals(10001, restored.userId);
		assertEquals("demo", restored.userName);
		assertEquals("演示考生", restored.nickName);
		// getSubjectID follows the restored account's subjectId.
		assertEquals(5661, ExamApplication.getSubjectID());
	}
}
