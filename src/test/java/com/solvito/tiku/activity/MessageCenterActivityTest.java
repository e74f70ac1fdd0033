/*
 * Loads the message center for user 10001 and checks the first row's text. It then deletes that
 * message through the long-press dialog and asks the service's message list directly to confirm
 * that two messages remain.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsTheMessagesAndDeletesOne() throws Exception {
		StandIn.start();
		AccountInfo info = new AccountInfo();
		info.userId = 10001;
		ExamApplication.setAccountInfo(info);
		MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
		// More than two rows are awaited, so that after one is deleted the two counted at the end
		// are still there.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// The refreshable list may carry header rows, so the first data row comes after them in
		// child order.
		int first = list.getHeaderViewsCount();
		// populateItems makes the ListView create its child views, which Robolectric does not lay
		// out on its own, so getChildAt can return a row.
		shadowOf(list).populateItems();
		View row = list.getChildAt(first);
		assertEquals("你的帖子《招标文件的编制要点》收到一条新回复", ((TextView) row.findViewById(R.id.msg_content)).getText().toString());

		// A long press asks to delete the message; confirming removes it here and on the server.
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Page 1 is read straight from the service, so the count reflects the server's state
		// rather than the adapter's.
		assertEquals(2, new JSONObject(new HttpDownload("http://api.exam.example/profile/community_msg?Page=1").getContent())
				.getJSONArray("msgs").length());
	}
}
