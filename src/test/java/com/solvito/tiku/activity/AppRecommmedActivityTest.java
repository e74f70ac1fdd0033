/*
 * Checks the recommended-apps screen's two lists. After StandIn.start(), the daxue list is polled
 * until it holds two app rows. The zhiye list is then read without waiting again and is expected
 * to hold its header row and one app.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class AppRecommmedActivityTest {

	/**
	 * Sleeps 20 ms and runs the main looper between checks. It gives up silently after 10 s, so a
	 * condition that never held surfaces in the following assertion.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Inflates a fresh row for the position instead of reading a laid-out child, so it works for
	 * rows that are not on screen.
	 */
	private static String text(ListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheRecommendedAppsByGroup() throws Exception {
		StandIn.start();
		AppRecommmedActivity screen = Robolectric.buildActivity(AppRecommmedActivity.class).setup().get();
		ListView daxue = (ListView) screen.findViewById(R.id.app_list_daxue);
		ListView zhiye = (ListView) screen.findViewById(R.id.app_list_zhiye);
		idleUntil(() -> daxue.getAdapter() != null && daxue.getAdapter().getCount() == 2);
		assertEquals("英语四级题库", text(daxue, 0, R.id.tv_app));
		assertEquals("计算机二级题库", text(daxue, 1, R.id.tv_app));
		// The 职业 list starts with its group's header row, then its app.
		assertEquals(2, zhiye.getAdapter().getCount());
		assertEquals("造价工程师题库", text(zhiye, 1, R.id.tv_app));
	}
}
