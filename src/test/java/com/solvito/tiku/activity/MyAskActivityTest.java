/*
 * Submits an ask about one real question through MyAskActivity and checks the list of asks the
 * service returns for that question. asks() fills the url_user_question_list format with user
 * 10001, the question id, 1 and 0, and reads the result with HttpDownload. The question reaches
 * the screen as a PaperXiaoTiInfo under the "data" extra.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAskActivityTest {

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static JSONObject asks(int questionId) throws Exception {
		String url = String.format(RuntimeEnvironment.getApplication().getString(R.string.url_user_question_list), 10001, questionId, 1, 0);
		return new JSONObject(new HttpDownload(url).getContent());
	}

	@Test
	public void asksAQuestionThatThenListsFirst() throws Exception {
		Account a = StandIn.start().store().addAccount("asker01");
		AccountInfo info = new AccountInfo();
		info.userId = a.userId;
		ExamApplication.setAccountInfo(info);
		PaperXiaoTiInfo question = new PaperXiaoTiInfo();
		question.setRealQuestionId(100104);
		question.setFormatContent("评标委员会成员的名单在中标结果确定前应当保密。");
		// As AskActivity's "我要提问" opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAskActivity.class).putExtra("data", question);
		MyAskActivity screen = Robolectric.buildActivity(MyAskActivity.class, intent).setup().get();
		// Counted before submitting, since earlier runs may already have added asks; only the
		// increase of one is asserted.
		int before = asks(100104).getJSONObject("Pager").getInt("TotalSum");

		screen.findViewById(R.id.btn_ask_submit).performClick();
		// An empty field is refused with a toast and the screen stays open.
		assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.et_ask_content)).setText("名单在什么时候可以公开？");
		screen.findViewById(R.id.btn_ask_submit).performClick();
		// Finishing marks the end of the submission; the wait is bounded at ten seconds, and the
		// assertion below reports a timeout.
		idleUntil(screen::isFinishing);

		assertTrue(screen.isFinishing());
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		JSONObject list = asks(100104);
		assertEquals(before + 1, list.getJSONObject("Pager").getInt("TotalSum"));
		// The newest ask is expected at index 0, with the typed content and the account's user id.
		JSONObject first = list.getJSONArray("Asks").getJSONObject(0);
		assertEquals("名单在什么时候可以公开？", first.getString("AskContent"));
		assertEquals(a.userId, first.getInt("UserId"));
	}
}
