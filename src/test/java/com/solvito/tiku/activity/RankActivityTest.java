/*
 * Drives RankActivity under Robolectric with account 10001 set through
 * ExamApplication.setAccountInfo after StandIn.start(). One test waits for the rank list to fill
 * and checks the first rows' names and count. The other clears the active network before the
 * screen is built, then checks the network view and the toast from the share button. Both tests
 * rely on idleUntil, which pumps the main looper so loaded results can reach the views, and on
 * text, which reads one view out of a rendered list row.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

	/**
	 * Checks the condition, sleeps 20 ms and idles the main looper, repeating until it holds.
	 * After 10 seconds it gives up without failing and leaves the asserts that follow to report
	 * it.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(ListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		// Builds the row afresh through the adapter with no convertView, so the text can be read
		// even for rows that were never laid out.
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDailyBoardInOrder() throws Exception {
		StandIn.start();
		AccountInfo info = new AccountInfo();
		info.userId = 10001;
		ExamApplication.setAccountInfo(info);
		RankActivity screen = Robolectric.buildActivity(RankActivity.class).setup().get();
		// The first tab's first page: the daily answer board.
		ListView list = (ListView) screen.findViewById(R.id.list_rank);
		// Waits for at least one row beyond headers and footers, since a list holding only a
		// header already reports a nonzero count.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Data rows come after the header views, so every position below is offset by the header
		// count.
		int first = list.getHeaderViewsCount();
		assertEquals("阿杰", text(list, first, R.id.tv_name));
		assertEquals("310", text(list, first, R.id.tv_number));
		assertEquals("小林", text(list, first + 1, R.id.tv_name));
		assertEquals("演示考生", text(list, first + 2, R.id.tv_name));
		assertEquals(View.GONE, screen.findViewById(R.id.include_network).getVisibility());
	}

	@Test
	public void sharingWhileOfflineSaysItFailed() throws Exception {
		StandIn.start();
		AccountInfo info = new AccountInfo();
		info.userId = 10001;
		ExamApplication.setAccountInfo(info);
		// The network is cleared before setup, because the next assert reads the network view
		// right after setup without idling.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RankActivity screen = Robolectric.buildActivity(RankActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.include_network).getVisibility());
		screen.findViewById(R.id.checked_share).performClick();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}
}
