/*
 * Opens the upgrade screen, waits until its button can be clicked, and clicks it. The latest
 * dialog must show the release notes; its update button must start UpdateService with the download
 * address and version code 200 from the service answer.
 */
package com.solvito.newer.tiku.test_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.solvito.tiku.service.UpdateService;
import com.solvito.wantiku.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

	/** The service reports a newer version: the dialog shows its notes and starts the download. */
	@Test
	public void offersTheNewVersionAndStartsItsDownload() throws Exception {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		TextView button = (TextView) activity.findViewById(R.id.upgrade_btn);
		// The button only becomes clickable once the version check has finished, so clicking
		// earlier would test nothing.
		VipAreaDetailActivityTest.waitUntil(() -> button.isClickable());

		button.performClick();
		// Runs pending main-thread work so the dialog the click opens is up before getLatestDialog
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(((TextView) dialog.findViewById(R.id.text_update_desc)).getText().toString().startsWith("1. 新增高频考点练习"));

		// The update button hands the download to UpdateService through the extras downloadUrl and
		// versioncode.
		dialog.findViewById(R.id.btn_update_now).performClick();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://api.exam.example/download/zhaobiao_200.apk", service.getStringExtra("downloadUrl"));
		assertEquals(200, service.getIntExtra("versioncode", 0));
	}
}
