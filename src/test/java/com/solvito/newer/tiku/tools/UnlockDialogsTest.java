/*
 * Robolectric tests of two dialogs: the unlock dialog's WeChat button opens the WeChat screen,
 * which shows the teacher's id, and TU_StudyDialog built with these arguments ignores back and
 * closes only through its close button.
 */
package com.solvito.newer.tiku.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvito.wantiku.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnlockDialogsTest {

	/** "Add the teacher on WeChat" opens the WeChat screen, which shows the teacher's WeChat id. */
	@Test
	public void addWeixinShowsTheTeachersWeChatId() throws Exception {
		StandIn.start();
		// A bare activity hosts the dialog, so any screen the dialog starts is recorded on it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UnlockPastExamDialog2 dialog = new UnlockPastExamDialog2(host);
		dialog.findViewById(R.id.btn_add_weixin).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(AddPastExamWeixinChapterActivity.class.getName(), started.getComponent().getClassName());

		AddPastExamWeixinChapterActivity screen = Robolectric.buildActivity(AddPastExamWeixinChapterActivity.class, started).setup().get();
		long deadline = System.currentTimeMillis() + 10000;
		// The test waits until the copy button is enabled, for at most ten seconds, idling the
		// main looper each round so the screen's reply can be handled.
		while (!screen.findViewById(R.id.button_copy_open_weixin).isEnabled() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("解锁历年真题", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.text_weixin_tip)).getText().toString().contains("zhaobiao_teacher"));
	}

	/** The login prompt built with flag 1 stays open on the back key; only its close button shuts it and calls finish1(). */
	@Test
	public void theStudyDialogWithFlagOneClosesOnlyByItsCloseButton() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// An array so the anonymous listener can count calls: it may only capture a final local.
		final int[] finished = new int[1];
		TU_StudyDialog dialog = new TU_StudyDialog(host, 1, 0, 0, 1, new TU_StudyDialog.Listener() {
			@Override
			public void finish1() {
				finished[0]++;
			}
		});
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertEquals(0, finished[0]);

		dialog.findViewById(R.id.close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, finished[0]);
	}
}
