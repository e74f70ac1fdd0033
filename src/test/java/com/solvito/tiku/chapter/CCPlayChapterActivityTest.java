package com.solvito.tiku.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;

import examserver.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CCPlayChapterActivityTest {

	@Test
	public void playsADownloadedVideoAndSavesHowFarItWasWatched() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		// the video was downloaded: its file is there and its download is finished (400)
		DataSetVadio.init(RuntimeEnvironment.getApplication());
		DataSetVadio.addDownloadInfo(new DownloadInfo("V501", 100, "", 400, "1.1 招标投标法概述", 501, 601,
				"http://api.exam.example/chapter/handout/601.html", 8101, 85.5f, 8100, 12, System.currentTimeMillis()));
		File video = MediaUtil.getVadioFile("V501");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[1024]);
		out.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1200000, 0));

		ArrayList<DownloadInfo> videos = new ArrayList<DownloadInfo>();
		videos.add(new DownloadInfo("V501", 501, 601, "http://api.exam.example/chapter/handout/601.html",
				"1.1 招标投标法概述", 8101, 8100, 12, 85.5f));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CCPlayChapterActivity.class)
				.putParcelableArrayListExtra("CCDownloadInfoList", videos).putExtra("download", true);
		ActivityController<CCPlayChapterActivity> controller = Robolectric.buildActivity(CCPlayChapterActivity.class, intent)
				.setup();
		shadowOf(Looper.getMainLooper()).idle();
		// 90 seconds of playing
		shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.SECONDS);
		controller.pause();

		String courses = "http://api.exam.example/chapter/courses?CourseType=1";
		int watched = 0;
		long deadline = System.currentTimeMillis() + 10000;
		while (watched == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			watched = new JSONObject(new HttpDownload(courses).getContent()).getJSONObject("CourseProgress")
					.getInt("UserTotalCourseDuration");
		}
		assertTrue("watched " + watched, watched >= 60 && watched <= 120);
		assertEquals(501, new JSONObject(new HttpDownload(courses).getContent()).getJSONObject("LastestCourseHistory")
				.getInt("ChapterCourseId"));
	}
}
