package com.solvito.newer.tiku.tools;

import static org.junit.Assert.assertEquals;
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
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog is built on a bare Activity, so the screen it starts is recorded on that
		// host.
		UnlockPastExamDialog2 dialog = new UnlockPastExamDialog2(host);
		dialog.findViewById(R.id.btn_add_weixin).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(AddPastExamWeixinChapterActivity.class.getName(), started.getComponent().getClassName());

		// Built from the started intent itself, so the screen gets the dialog's extras.
		AddPastExamWeixinChapterActivity screen = Robolectric.buildActivity(AddPastExamWeixinChapterActivity.class, started).setup().get();
		long deadline = System.currentTimeMillis() + 10000;
		// Ends once the copy button is enabled, and the asserts below expect the WeChat id to be
		// shown by then. After 10 s the loop stops anyway and the asserts report.
		while (!screen.findViewById(R.id.button_copy_open_weixin).isEnabled() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("解锁历年真题", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.text_weixin_tip)).getText().toString().contains("zhaobiao_teacher"));
	}
}
