/*
 * Opens the handout screen with two handouts, then checks that pressing its read-over button once
 * the handout has loaded marks lecture 601 as read; the read state is fetched over HTTP before and
 * after the click.
 */
package com.solvito.tiku.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChapterWebViewActivityTest {

	@Test
	public void readingAHandoutToTheEndIsSavedWithTheStandIn() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		String readState = "http://api.exam.example/chapter/read_state?ChapterLectureId=601";
		// Reading 0 first shows that the later 1 comes from the click and not from earlier state.
		assertEquals(0, new JSONObject(new HttpDownload(readState).getContent()).getInt("IsRead"));

		// as the handout list opens the last studied course's handouts
		ArrayList<DownloadInfo> handouts = new ArrayList<DownloadInfo>();
		handouts.add(new DownloadInfo("V501", 501, 601, "http://api.exam.example/chapter/handout/601.html",
				"1.1 招标投标法概述", 8101, 8100, 12, 85.5f));
		handouts.add(new DownloadInfo("V502", 502, 602, "http://api.exam.example/chapter/handout/602.html",
				"1.2 招标范围与规模标准", 8102, 8100, 12, 96.0f));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterWebViewActivity.class)
				.putParcelableArrayListExtra("CCDownloadInfoList", handouts).putExtra("siteId", "8101");
		ChapterWebViewActivity activity = Robolectric.buildActivity(ChapterWebViewActivity.class, intent).setup().get();
		View readOver = activity.findViewById(R.id.btn_all_stop);
		// The button is expected to become enabled once the handout has loaded; clicking it should
		// disable it again after the read is saved.
		waitFor(readOver, true);
		assertTrue(readOver.isEnabled());

		readOver.performClick();
		waitFor(readOver, false);
		assertFalse(readOver.isEnabled());
		assertEquals(1, new JSONObject(new HttpDownload(readState).getContent()).getInt("IsRead"));
	}

	private static void waitFor(View view, boolean enabled) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// Idles the main looper every 20 ms for up to 10 seconds until the view's enabled state
		// matches; on timeout it returns quietly and leaves the failure to the caller's assertion.
		while (view.isEnabled() != enabled && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
