/*
 * Exercises SendTopicActivity for a signed-in account. One test sends a titled post and confirms
 * through the community posts URL that the title, text and nickname were stored. The other gives a
 * blank title and confirms that nothing was stored. signedIn adds the account to the store of
 * StandIn.start() and copies its id, name and nickname into ExamApplication's AccountInfo. open
 * builds the screen as for topic "1", and postsOf fetches the user's first page of posts through
 * HttpDownload.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.http.HttpDownload;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTopicActivityTest {

	/**
	 * Idles the main looper every 20 ms for at most 10 seconds, so results posted back to the main
	 * thread get run.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Account signedIn(String name) {
		Account a = StandIn.start().store().addAccount(name);
		// The nickname is set before it is copied into AccountInfo, so the stored post can carry
		// the nickname that the first test expects.
		a.nickName = "发帖的人";
		AccountInfo info = new AccountInfo();
		info.userId = a.userId;
		info.userName = a.userName;
		info.nickName = a.nickName;
		ExamApplication.setAccountInfo(info);
		return a;
	}

	/** As TopicActivity opens it: the topic id as the String extra "id". */
	private static Activity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendTopicActivity.class).putExtra("id", "1");
		return Robolectric.buildActivity(SendTopicActivity.class, intent).setup().get();
	}

	private static JSONArray postsOf(int userId) throws Exception {
		// The string resource is a format with two slots, filled with the user id and page "1",
		// both passed as strings.
		String url = String.format(RuntimeEnvironment.getApplication().getString(R.string.url_community_getotherposts),
				userId + "", "1");
		return new JSONObject(new HttpDownload(url).getContent()).getJSONArray("PostList");
	}

	@Test
	public void sendsThePostAndTheTopicListShowsIt() throws Exception {
		Account a = signedIn("poster01");
		Activity screen = open();
		((EditText) screen.findViewById(R.id.edit_title)).setText("招标文件的澄清期限");
		((EditText) screen.findViewById(R.id.edit_content)).setText("澄清要在投标截止15日前发出吗？");
		screen.findViewById(R.id.checked_save).performClick();
		// The screen finishing is the sign that sending has ended, after which the result, toast
		// and stored post are checked.
		idleUntil(screen::isFinishing);

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		JSONArray posts = postsOf(a.userId);
		assertEquals(1, posts.length());
		assertEquals("招标文件的澄清期限", posts.getJSONObject(0).getString("PostTitle"));
		assertEquals("澄清要在投标截止15日前发出吗？", posts.getJSONObject(0).getString("PostDetail"));
		assertEquals("发帖的人", posts.getJSONObject(0).getString("NickName"));
	}

	@Test
	public void aPostWithoutTitleIsNotSent() throws Exception {
		Account a = signedIn("poster02");
		Activity screen = open();
		((EditText) screen.findViewById(R.id.edit_title)).setText("   ");
		((EditText) screen.findViewById(R.id.edit_content)).setText("只有内容");
		screen.findViewById(R.id.checked_save).performClick();
		// A single idle pass is enough, because the refusal is expected without any reply from the
		// service.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// Asking the service shows that no post was stored, not merely that the screen stayed
		// open.
		assertEquals(0, postsOf(a.userId).length());
	}
}
