/*
 * Checks that leaving BigDataActivity while its list is still loading dismisses the loading
 * dialog, opening the screen with the intent the home grid's helper builds.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.IntentUtil;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BigDataActivityTest {

	@Test
	public void leavingWhileTheListLoadsClosesTheLoadingDialog() {
		AccountInfo account = new AccountInfo();
		// A fresh account on the server, signed in for subject 5661.
		account.userId = StandIn.start().store().addAccount("bigdata01").userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		// as the home grid's 大数据 opens it
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putInt("SubjectID", 5661);
		bundle.putString("DisplayTitle", "大数据");
		IntentUtil.startBigDataActivity(home, bundle);
		// no visible(): it would idle the looper, and the reply could close the dialog first
		ActivityController<BigDataActivity> controller = Robolectric.buildActivity(BigDataActivity.class,
				shadowOf(home).getNextStartedActivity()).create().start().resume();
		// The newest dialog is the loading one the screen showed while starting.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// Destroying before the reply is handled is the case under test: the dialog must be closed
		// by the lifecycle, not by the reply.
		controller.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}
}
