/*
 * Opens the scan screen the way IntentUtil launches it, with QrCamera primed to return a score
 * address. It checks that the decoded text is shown and opened as an ACTION_VIEW intent. The help
 * button then leads to ScanHelpActivity, whose own button closes it.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qrscan.QrCamera;

@RunWith(RobolectricTestRunner.class)
public class MipacaActivityTest {

	@Test
	public void aScannedScoreAddressOpensAndTheHelpPageLeadsBack() throws Exception {
		Activity exercise = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.startMipacaActivity(exercise);
		Intent intent = shadowOf(exercise).getNextStartedActivity();

		// Primed before setup; the idle below lets the result reach the main thread before the
		// text view and started intent are read.
		QrCamera.setNextCode("http://api.exam.example/score/1001");
		MipacaActivity scan = Robolectric.buildActivity(MipacaActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://api.exam.example/score/1001",
				((TextView) scan.findViewById(R.id.tv_scan_result)).getText().toString());
		Intent view = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://api.exam.example/score/1001", view.getDataString());

		scan.findViewById(R.id.btn_scan_help).performClick();
		Intent help = shadowOf(scan).getNextStartedActivity();
		assertEquals(ScanHelpActivity.class.getName(), help.getComponent().getClassName());
		ScanHelpActivity helpPage = Robolectric.buildActivity(ScanHelpActivity.class, help).setup().get();
		assertEquals("扫一扫帮助", ((TextView) helpPage.findViewById(R.id.title_bar)).getText().toString());
		// The help page reuses the id btn_scan_help for the button that finishes it.
		helpPage.findViewById(R.id.btn_scan_help).performClick();
		assertTrue(helpPage.isFinishing());
	}
}
