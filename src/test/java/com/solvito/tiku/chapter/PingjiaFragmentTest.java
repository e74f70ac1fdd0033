/*
 * Hosts the course rating fragment for course 501 in a plain FragmentActivity and checks its
 * rating count. It then submits a new rating through the screen the fragment starts and waits for
 * the count to rise from 2 to 3.
 */
package com.solvito.tiku.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingjiaFragmentTest {

	@Test
	public void showsACoursesRatingsAndAddsTheUsersOwn() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);

		// the player screen hosts the rating tab for the course being played
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PingjiaFragment fragment = new PingjiaFragment();
		// The course id is given before the fragment is added and its view is created.
		fragment.initChapterCourseId(501);
		// commitNow adds the fragment at once, so getView() is not null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// The count is looked up from the window's root view rather than from the fragment's own
		// view.
		TextView count = (TextView) fragment.getView().getRootView().findViewById(R.id.tv_comment_number);
		waitFor(count, "共2次");
		assertEquals("共2次", count.getText().toString());

		fragment.getView().findViewById(R.id.btn_pingjia_assess).performClick();
		Intent rate = shadowOf(host).getNextStartedActivity();
		assertEquals("501", rate.getStringExtra("ChapterCourseId"));
		ChapterPingjiaAcitvity screen = Robolectric.buildActivity(ChapterPingjiaAcitvity.class, rate).setup().get();
		((EditText) screen.findViewById(R.id.comment_content)).setText("讲义和视频配合得很好");
		screen.findViewById(R.id.btn_submit).performClick();

		long deadline = System.currentTimeMillis() + 10000;
		// Submission counts as done when the rating screen finishes; this is polled the same way
		// as waitFor, for up to 10 seconds.
		while (!screen.isFinishing() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(screen.isFinishing());
		// the broadcast makes the list reload with the new rating
		waitFor(count, "共3次");
		assertEquals("共3次", count.getText().toString());
	}

	private static void waitFor(TextView view, String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// getText returns a CharSequence, so contentEquals compares its characters with the
		// expected text.
		while (!text.contentEquals(view.getText()) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
