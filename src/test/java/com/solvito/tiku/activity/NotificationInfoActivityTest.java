/*
 * Checks the notice detail screen, which receives an AppNotice holding only an ID under the "msg"
 * extra. The screen loads and shows the notice name, reports the notice as read to the server, and
 * on delete finishes with RESULT_OK. The notices() helper queries the same server through
 * HttpDownload, so read state and deletion are verified on the server side rather than in the UI.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.AppNotice;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationInfoActivityTest {

	/**
	 * Same polling helper: returns once the condition holds or ten seconds pass, without failing.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The user's notices as the notice list reports them: id -> IsRead. */
	private static JSONArray notices(int userId) throws Exception {
		// Reads GetAppNoticeListV2Result.EntityList; the test treats entry 0 as the notice under
		// test, so it relies on the order staying the same between calls.
		return new JSONObject(new HttpDownload("http://api.exam.example/profile/notice/list?UserId=" + userId
				+ "&SubjectParentId=12").getContent()).getJSONObject("GetAppNoticeListV2Result").getJSONArray("EntityList");
	}

	@Test
	public void showsTheNoticeMarksItReadAndDeletesIt() throws Exception {
		Account a = StandIn.start().store().addAccount("noticeuser01");
		AccountInfo info = new AccountInfo();
		info.userId = a.userId;
		ExamApplication.setAccountInfo(info);
		// The fresh account's first notice starts unread, which makes the later IsRead == 1 check
		// meaningful.
		assertEquals(0, notices(a.userId).getJSONObject(0).getInt("IsRead"));

		// As the notification list opens it: the notice under "msg".
		AppNotice notice = new AppNotice();
		// Only the ID is filled in, so the name asserted below must come from the screen's own
		// load, not from the extra.
		notice.ID = notices(a.userId).getJSONObject(0).getInt("ID");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationInfoActivity.class).putExtra("msg", notice);
		Activity screen = Robolectric.buildActivity(NotificationInfoActivity.class, intent).setup().get();
		TextView name = (TextView) screen.findViewById(R.id.msgname);
		idleUntil(() -> name.getText().length() > 0);
		assertEquals("2027年招标师考试报名通知", name.getText().toString());
		// Marking as read happens after the screen opens; a failed request counts as not yet read
		// so polling continues instead of throwing.
		idleUntil(() -> {
			try {
				return notices(a.userId).getJSONObject(0).getInt("IsRead") == 1;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(1, notices(a.userId).getJSONObject(0).getInt("IsRead"));

		screen.findViewById(R.id.notify_delete).performClick();
		idleUntil(screen::isFinishing);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The list length is taken from the server, since the finished screen no longer shows
		// anything to inspect.
		assertEquals(1, notices(a.userId).length());
	}
}
