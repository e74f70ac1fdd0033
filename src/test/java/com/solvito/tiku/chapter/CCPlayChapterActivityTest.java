/*
 * Plays downloaded chapter videos in CCPlayChapterActivity and checks what watching them records:
 * the total watched time and last course reported over HTTP, the saved place of a video left with
 * the next button, and the screen after a course choice that has no videos. Each test registers
 * its videos with downloaded(), passes them as the CCDownloadInfoList extra with download set to
 * true, and moves the main looper's clock ahead to account for playing time.
 */
package com.solvito.tiku.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.db.DataHelper;
import com.solvito.tiku.db.VedioTime;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.InfoManager;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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
		ArrayList<DownloadInfo> videos = new ArrayList<DownloadInfo>();
		videos.add(downloaded("V501", 501, 601, "1.1 招标投标法概述", 8101, 8100));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CCPlayChapterActivity.class)
				.putParcelableArrayListExtra("CCDownloadInfoList", videos).putExtra("download", true);
		ActivityController<CCPlayChapterActivity> controller = Robolectric.buildActivity(CCPlayChapterActivity.class, intent)
				.setup();
		// The first idle runs the start-up work; idleFor then moves the looper clock 90 seconds
		// ahead, running whatever was posted for that span.
		shadowOf(Looper.getMainLooper()).idle();
		// 90 seconds of playing
		shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.SECONDS);
		controller.pause();

		String courses = "http://api.exam.example/chapter/courses?CourseType=1";
		int watched = 0;
		long deadline = System.currentTimeMillis() + 10000;
		// After the pause, this polls every 50 ms on the real clock, for up to 10 seconds, until
		// the reported total is no longer 0; on timeout it stays 0 and the assertion below fails.
		while (watched == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			watched = new JSONObject(new HttpDownload(courses).getContent()).getJSONObject("CourseProgress")
					.getInt("UserTotalCourseDuration");
		}
		// The total is in seconds and is accepted anywhere from 60 to 120 around the 90 played;
		// the latest course must be 501, the course id given to V501.
		assertTrue("watched " + watched, watched >= 60 && watched <= 120);
		assertEquals(501, new JSONObject(new HttpDownload(courses).getContent()).getJSONObject("LastestCourseHistory")
				.getInt("ChapterCourseId"));
	}

	@Test
	public void nextKeepsTheWatchedVideosPlaceAndResumesTheNextOneWhereItWasLeft() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		ArrayList<DownloadInfo> videos = new ArrayList<DownloadInfo>();
		videos.add(downloaded("V501", 501, 601, "1.1 招标投标法概述", 8101, 8100));
		videos.add(downloaded("V503", 503, 603, "2.1 招标公告与资格审查", 8201, 8200));
		// the second video was left at 5 minutes
		new DataHelper(RuntimeEnvironment.getApplication()).insertVedioTime(new VedioTime("V503", "300000"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CCPlayChapterActivity.class)
				.putParcelableArrayListExtra("CCDownloadInfoList", videos).putExtra("download", true);
		CCPlayChapterActivity activity = Robolectric.buildActivity(CCPlayChapterActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.SECONDS);

		activity.findViewById(R.id.im_playNext).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// V501's saved place is in milliseconds, and 60000 to 120000 covers the 90 seconds played;
		// the player field is read by reflection to see where V503 started.
		int first = Integer.parseInt(new DataHelper(activity).getVedioTime("V501").getLen());
		assertTrue("first at " + first, first >= 60000 && first <= 120000);
		int second = ((MediaPlayer) ReflectionHelpers.getField(activity, "player")).getCurrentPosition();
		assertTrue("second at " + second, second >= 300000);
	}

	@Test
	public void aChoiceWithNoVideoLeavesThePlayingOneAndTheScreenCanBeLeft() throws Exception {
		StandIn.start();
		ArrayList<DownloadInfo> videos = new ArrayList<DownloadInfo>();
		videos.add(downloaded("V501", 501, 601, "1.1 招标投标法概述", 8101, 8100));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CCPlayChapterActivity.class)
				.putParcelableArrayListExtra("CCDownloadInfoList", videos).putExtra("download", true);
		ActivityController<CCPlayChapterActivity> controller = Robolectric.buildActivity(CCPlayChapterActivity.class, intent)
				.setup();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

		// the chosen course has no video
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("XuanKeReceiver")
				.putParcelableArrayListExtra("CCDownloadInfoList", new ArrayList<DownloadInfo>()));
		// Idling delivers the broadcast carrying an empty list to the screen before the screen is
		// paused.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();

		// The title must still be V501's name, and with only that one video queued the next button
		// stays disabled.
		assertEquals("1.1 招标投标法概述", ((TextView) controller.get().findViewById(R.id.title_bar)).getText().toString());
		assertFalse(controller.get().findViewById(R.id.im_playNext).isEnabled());
	}

	/** A video that was downloaded: its file is there and its download is finished (400). */
	private static DownloadInfo downloaded(String videoId, int courseId, int handoutId, String name, int siteId, int chapterSiteId)
			throws Exception {
		DataSetVadio.init(RuntimeEnvironment.getApplication());
		// The stored record uses the long constructor with state 400; the record returned below is
		// the shorter form that goes into the intent list, with the same ids, name, url and site
		// ids.
		DataSetVadio.addDownloadInfo(new DownloadInfo(videoId, 100, "", 400, name, courseId, handoutId,
				"http://api.exam.example/chapter/handout/" + handoutId + ".html", siteId, 85.5f, chapterSiteId, 12, System.currentTimeMillis()));
		File video = MediaUtil.getVadioFile(videoId);
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[1024]);
		out.close();
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; this gives the file a 1,200,000 ms (20 minute) duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1200000, 0));
		return new DownloadInfo(videoId, courseId, handoutId, "http://api.exam.example/chapter/handout/" + handoutId + ".html",
				name, siteId, chapterSiteId, 12, 85.5f);
	}

	@After
	public void forgetThePlayersPlace() {
		// Both values go back to 0 after every test, whether it passed or failed.
		InfoManager.getInstance().setPlayState(0);
		InfoManager.getInstance().setPlayCurrentTime(0);
	}
}
