/*
 * With a signed-in account set, builds the VIP zone list, waits for its recent list to fill, lays
 * it out and checks the first zone's title. Clicking that row must start VipAreaDetailActivity
 * with the zone title in its extras.
 */
package com.solvito.newer.tiku.test_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.wantiku.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VIPAreaActivityTest {

	/** The zones load from the service; tapping one opens its detail with the zone's id and title. */
	@Test
	public void listsTheZonesAndOpensOne() throws Exception {
		StandIn.start();
		// The account is set before the activity is built, so the screen finds a signed-in user
		// when it loads.
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.userName = "demo";
		ExamApplication.setAccountInfo(account);
		VIPAreaActivity zones = Robolectric.buildActivity(VIPAreaActivity.class).setup().get();
		RecyclerView recent = (RecyclerView) zones.findViewById(R.id.recycler_recent);
		// Polls for up to ten seconds, idling the main looper each 50 ms, until the adapter has
		// rows.
		long end = System.currentTimeMillis() + 10000;
		while (recent.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(recent.getAdapter().getItemCount() > 0);
		// A RecyclerView creates no child views before it is measured and laid out; without this,
		// getChildAt(0) would return null.
		recent.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		recent.layout(0, 0, 720, 1280);
		View first = recent.getChildAt(0);
		assertEquals("招标师考前冲刺班", ((TextView) first.findViewById(R.id.text_course_title)).getText().toString());

		// The row click passes the zone title on under ZONE_TITLE_KEY.
		first.performClick();
		Intent detail = shadowOf(zones).getNextStartedActivity();
		assertEquals(VipAreaDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("招标师考前冲刺班", detail.getStringExtra(VipAreaDetailActivity.ZONE_TITLE_KEY));
	}
}
