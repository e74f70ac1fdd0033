/*
 * Tests the conversation shown under an answer. The test first posts an answer to seeded question
 * 2 through HttpClientUtil's multipart form, the way the app submits it. It then opens
 * PersonalTalkActivity with the extras that PersonalQuizDetailActivity supplies. The screen lists
 * the answer below its headers and shows the input bar. On send, it posts a follow-up, adds it to
 * the list and clears the input. Finally the talk list is fetched from the server to confirm both
 * entries were stored in order.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.HttpClientUtil;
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
public class PersonalTalkActivityTest {

	/**
	 * Same polling helper: stops when the condition holds or after ten seconds, without failing.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Endpoint URLs live in string resources, so the test builds its requests from the same values
	 * the app uses.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void theAnswererTalksUnderTheirAnswer() throws Exception {
		Account a = StandIn.start().store().addAccount("talker01");
		a.nickName = "答题人";
		AccountInfo info = new AccountInfo();
		info.userId = a.userId;
		info.nickName = a.nickName;
		ExamApplication.setAccountInfo(info);
		// the user answers the seeded question 2 (asked by user 20001)
		HttpClientUtil.MultipartForm form = new HttpClientUtil().new MultipartForm();
		form.setAction(string(R.string.url_ask_reply));
		form.addNormalField("UserId", a.userId + "");
		form.addNormalField("AskId", "2");
		form.addNormalField("ReplyContent", "资格后审在开标后进行。");
		// The ReplyId returned by the server is what the talk screen is then opened with.
		int replyId = new JSONObject(HttpClientUtil.submitForm(form)).getInt("ReplyId");

		// As PersonalQuizDetailActivity opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalTalkActivity.class)
				.putExtra("AskId", 2).putExtra("ReplyId", replyId).putExtra("UserId", 20001)
				.putExtra("AskState", 0).putExtra("ReplyUserId", a.userId);
		// The signed-in user equals ReplyUserId and differs from UserId; in that case the
		// assertions below expect the input bar shown and suggest_submit hidden.
		Activity screen = Robolectric.buildActivity(PersonalTalkActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.personal_quiz_list);
		// the answer, under the list's headers
		final int headers = list.getHeaderViewsCount();
		// Waits for the exact count: the headers plus the single answer row.
		idleUntil(() -> list.getAdapter().getCount() == headers + 1);
		assertEquals(headers + 1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.personal_quiz_bottom_bar).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.suggest_submit).getVisibility());
		View row = list.getAdapter().getView(headers, null, list);
		assertEquals("资格后审在开标后进行。", ((TextView) row.findViewById(R.id.tv_personal_talk_content_text)).getText().toString());

		((EditText) screen.findViewById(R.id.personal_quiz_bar_edit)).setText("补充：由评标委员会审查。");
		screen.findViewById(R.id.personal_quiz_bar_button).performClick();
		idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// By the time the success toast shows, the sent text is already in the list, one row past
		// the answer.
		assertEquals(headers + 2, list.getAdapter().getCount());
		assertEquals("", ((EditText) screen.findViewById(R.id.personal_quiz_bar_edit)).getText().toString());

		// The arguments fill the resource's format placeholders in order: user id, 1, then the
		// reply id.
		String url = String.format(string(R.string.url_get_talk_list), a.userId, 1, replyId);
		JSONArray talk = new JSONObject(new HttpDownload(url).getContent()).getJSONArray("Replys");
		// Both entries are on the server: the answer first, then the follow-up at index 1.
		assertEquals(2, talk.length());
		assertEquals("补充：由评标委员会审查。", talk.getJSONObject(1).getString("ReplyContent"));
		assertTrue(talk.getJSONObject(1).getInt("UserId") == a.userId);
	}
}
