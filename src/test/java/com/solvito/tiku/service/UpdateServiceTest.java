/*
 * Checks the app-update download. UpdateService, started with a URL and version code, fetches the
 * package from the local ExamServer off the test thread and saves it under external storage. It
 * updates a notification with the progress and then stops itself. The test polls until it stops
 * and compares the saved file byte for byte with a second download of the same URL.
 */
package com.solvito.tiku.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.view.UpgradeDialog;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Test
	public void downloadsTheNewPackageAndReportsProgressAndCompletion() throws Exception {
		StandIn.start();
		String url = "http://api.exam.example/download/zhaobiao_200.apk";
		UpgradeDialog dialog = new UpgradeDialog(RuntimeEnvironment.getApplication(), R.style.upgrade_dialog, true);
		dialog.setTextTip("发现新版本，正在下载");
		dialog.show();
		assertEquals("发现新版本，正在下载", ((TextView) dialog.findViewById(R.id.tv_tip_msg)).getText().toString());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
				.putExtra("downloadUrl", url).putExtra("versioncode", 200);
		// startCommand hands the intent to the service, and the download then runs while the test
		// thread polls below.
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();

		// The expected name is the package name plus the version code 200 and .apk, in an external
		// folder under Robolectric's external storage.
		File apk = new File(new File(Environment.getExternalStorageDirectory(), "external"),
				ExamApplication.getPageName() + "200.apk");
		// Polls for up to 10 s and ends early once the service has stopped itself.
		long deadline = System.currentTimeMillis() + 10000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		// Runs whatever the download posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf(service).isStoppedBySelf());
		assertArrayEquals(read(url), Files.readAllBytes(apk.toPath()));
		// The builder field keeps the latest notification state: title 下载完成 and progress 100 mark
		// a finished download.
		Notification last = ((NotificationCompat.Builder) ReflectionHelpers.getField(service, "builder")).build();
		assertEquals("下载完成", last.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(100, last.extras.getInt(Notification.EXTRA_PROGRESS));
		assertFalse(ExamApplication.isUpdate);
	}

	/**
	 * Downloads the URL again through the proxy that StandIn set, to get the expected bytes.
	 */
	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 only at the end of the stream, and n may be smaller than the buffer, so
		// only n bytes are written.
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
