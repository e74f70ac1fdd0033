/*
 * Tests the zone detail screen: with a zone id and title in its extras it loads the zone's
 * courses, and without an id it closes. waitUntil, also used by the other activity tests, polls a
 * Condition while idling the main looper.
 */
package com.solvito.newer.tiku.test_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvito.wantiku.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VipAreaDetailActivityTest {

	/** A zone's courses load from the service; a user without VIP who taps play is offered VIP. */
	@Test
	public void showsTheZoneCoursesAndOffersVipToAnUnpaidUser() throws Exception {
		StandIn.start();
		// Zone 1 with its title; ZONE_ID_KEY is the extra whose absence closes the screen in
		// closesWithoutAZoneId.
		Bundle zone = new Bundle();
		zone.putInt(VipAreaDetailActivity.ZONE_ID_KEY, 1);
		zone.putString(VipAreaDetailActivity.ZONE_TITLE_KEY, "招标师考前冲刺班");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipAreaDetailActivity.class).putExtras(zone);
		ActivityController<VipAreaDetailActivity> controller = Robolectric.buildActivity(VipAreaDetailActivity.class, intent).setup();
		VipAreaDetailActivity activity = controller.get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_course);
		// The adapter is filled asynchronously from the service answer, so the test waits for its
		// first row.
		waitUntil(() -> list.getAdapter().getItemCount() > 0);
		// Measured and laid out at 720 by 1280 so the list creates its row views.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);

		assertEquals("招标师考前冲刺班", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		// The count line holds the number of courses: "2课时" for the two courses of zone 1.
		assertEquals("系列课程（2课时）", ((TextView) activity.findViewById(R.id.text_course_count)).getText().toString());
		View first = list.getChildAt(0);
		assertEquals("招标采购法律法规精讲", ((TextView) first.findViewById(R.id.text_name)).getText().toString());
		assertEquals("王老师", ((TextView) first.findViewById(R.id.text_master_name)).getText().toString());
		assertEquals("120人在看", ((TextView) first.findViewById(R.id.text_saw_count)).getText().toString());
		// Only the first course offers a PDF: its view is shown while the second row's view is
		// gone.
		assertEquals(View.VISIBLE, first.findViewById(R.id.text_check_pdf).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.text_check_pdf).getVisibility());

		// A user without VIP who taps play gets a dialog holding btn_vip_zone_open, the same
		// button id as the VIP zone prompt, and no player activity is started.
		first.findViewById(R.id.image_play_video).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_vip_zone_open));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** A zone without an id is no usable screen: it closes at once. */
	@Test
	public void closesWithoutAZoneId() {
		// An intent without extras: the screen finishes during setup.
		VipAreaDetailActivity activity = Robolectric.buildActivity(VipAreaDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VipAreaDetailActivity.class)).setup().get();
		assertTrue(activity.isFinishing());
	}

	/**
	 * A check that waitUntil evaluates repeatedly; the tests pass it as a lambda.
	 */
	interface Condition {
		boolean holds();
	}

	/**
	 * Idles the main looper, then checks the condition, every 20 ms for up to ten seconds. On
	 * timeout it returns silently, so it is the caller's next assertion that fails.
	 */
	static void waitUntil(Condition condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
				return;
			Thread.sleep(20);
		}
	}
}
