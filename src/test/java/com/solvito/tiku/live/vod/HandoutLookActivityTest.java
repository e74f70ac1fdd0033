/*
 * A Robolectric test of HandoutLookActivity. Started with an empty handout URL and a lecture PDF
 * URL, the activity must load the PDF in its web view. When the web view reports that URL as a
 * download, it must start an ACTION_VIEW intent on it.
 */
package com.solvito.tiku.live.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solvito.wantiku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandoutLookActivityTest {

	/** A lecture PDF, which the web view reports as a download, opens in the device's viewer. */
	@Test
	public void theLecturePdfOpensInTheDevicesViewer() {
		String pdf = "http://api.exam.example/newer/vip/note/101.pdf";
		// as VipAreaDetailActivity's "check pdf" button opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandoutLookActivity.class)
				.putExtra("HandloutUrl", "")
				.putExtra("LecturePdfUrl", pdf)
				.putExtra("Tittle", "招标采购法律法规精讲");
		HandoutLookActivity activity = Robolectric.buildActivity(HandoutLookActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webview_handout);
		assertEquals(pdf, shadowOf(webView).getLastLoadedUrl());

		// The download listener the activity set on its web view is called directly, as WebView
		// would call it for a file it does not display.
		shadowOf(webView).getDownloadListener().onDownloadStart(pdf, "", "", "application/pdf", 1024);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(pdf, viewer.getDataString());
	}
}
