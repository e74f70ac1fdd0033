/*
 * Checks the about screen for a signed-in user. It calls StandIn.start(), sets an AccountInfo with
 * userId 10001 and waits until the QQ group text carries more than its label. Then yingyong starts
 * WebviewActivity, which is built from the captured intent and polled until its list holds three
 * apps.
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
public class AboutActivityTest {

	/**
	 * Checks the condition, then sleeps 20 ms and runs the main looper's queued work, for up to 10
	 * s. On timeout it returns without failing, so the next assertion reports the miss.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Asks the adapter for a new row, with no view to recycle, so the text can be read even when
	 * the list has not laid out that row.
	 */
	private static String text(ListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheQQGroupAndOpensTheRecommendedApps() throws Exception {
		StandIn.start();
		AccountInfo info = new AccountInfo();
		info.userId = 10001;
		ExamApplication.setAccountInfo(info);
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView qq = (TextView) screen.findViewById(R.id.text_QQ);
		idleUntil(() -> qq.getText().toString().startsWith("QQ交流群："));
		// A length beyond the label shows the group number was filled in, not just the prefix.
		assertTrue(qq.getText().toString().length() > "QQ交流群：".length());

		// The 应用推荐 entry opens the in-app page with the recommended apps; it lists them.
		screen.yingyong(null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
		ListView apps = (ListView) web.findViewById(R.id.lv_list);
		idleUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals("造价工程师题库", text(apps, 2, R.id.tv_app));
	}
}
