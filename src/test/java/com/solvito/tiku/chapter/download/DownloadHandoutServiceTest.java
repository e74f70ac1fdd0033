/*
 * Runs the handout download service on one queued handout and checks the stored download state
 * afterwards. A handout that downloads ends finished with its file saved, and one whose url fails
 * goes back to waiting with no file. Each test first queues the record in DataSetHandout, then
 * starts the service with the handout id and url as extras.
 */
package com.solvito.tiku.chapter.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.MediaUtil;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandoutServiceTest {

	@Test
	public void downloadsAQueuedHandoutAndMarksItFinished() throws Exception {
		StandIn.start();
		DataSetHandout.init(RuntimeEnvironment.getApplication());
		String url = "http://api.exam.example/chapter/handout/601.html";
		// as the chapter list queues a handout: waiting (100), then the service is started
		DataSetHandout.addDownloadInfo(new DownloadInfo("V501", 0, "0.00 K / 0.00 K", 100, "1.1 招标投标法概述",
				501, 601, url, 8101, 85.5f, 8100, 12, System.currentTimeMillis()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadHandoutService.class)
				.putExtra("handoutId", "601").putExtra("downloadUrl", url);
		// create() followed by startCommand(0, 1) delivers the intent with no flags and start id
		// 1.
		DownloadHandoutService service = Robolectric.buildService(DownloadHandoutService.class, intent).create()
				.startCommand(0, 1).get();

		long deadline = System.currentTimeMillis() + 10000;
		// The download finishes on its own, so the test waits on the real clock, up to 10 seconds,
		// for the service to call stopSelf; idling the looper afterwards runs anything it posted
		// to the main thread.
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(400, DataSetHandout.getDownloadStateById("601"));
		// The finished count is 1 because this is the only record the test queued and it reached
		// 400.
		assertEquals(1, DataSetHandout.getDownloadFinishNumber());
		File file = MediaUtil.getHandoutFile("601");
		assertTrue(MediaUtil.getHandoutFileStuas("601"));
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("招标投标法概述"));
	}

	@Test
	public void aFailedDownloadGoesBackToWaiting() throws Exception {
		StandIn.start();
		DataSetHandout.init(RuntimeEnvironment.getApplication());
		String url = "http://api.exam.example/chapter/handout/604.html"; // not online yet: 404
		DataSetHandout.addDownloadInfo(new DownloadInfo("V504", 0, "", 100, "2.2 开标评标与定标",
				504, 604, url, 8202, 0f, 8200, 12, System.currentTimeMillis()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadHandoutService.class)
				.putExtra("handoutId", "604").putExtra("downloadUrl", url);
		DownloadHandoutService service = Robolectric.buildService(DownloadHandoutService.class, intent).create()
				.startCommand(0, 1).get();

		long deadline = System.currentTimeMillis() + 10000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline)
			Thread.sleep(20);

		// After the failure the record is at 100 again, and getHandoutFileStuas reports no file
		// for 604.
		assertEquals(100, DataSetHandout.getDownloadStateById("604"));
		assertTrue(!MediaUtil.getHandoutFileStuas("604"));
	}
}
