/*
 * Checks SelectPhoneAreaActivity's two-step pick. Once the province list loads, clicking a
 * province shows and fills the city list. Clicking a city then stores both choices in
 * ExamApplication and finishes the screen with result code 100.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectPhoneAreaActivityTest {

	@Test
	public void picksAProvinceThenACityAndReturnsThem() throws Exception {
		StandIn.start();
		SelectPhoneAreaActivity screen = Robolectric.buildActivity(SelectPhoneAreaActivity.class).setup().get();
		ListView provinces = (ListView) screen.findViewById(R.id.lv_provice);
		ListView cities = (ListView) screen.findViewById(R.id.lv_city);
		// Polls for at most 10 seconds and idles the main looper every 20 ms, so the loaded
		// provinces can reach the adapter.
		long deadline = System.currentTimeMillis() + 10000;
		while (provinces.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, provinces.getAdapter().getCount());
		View third = provinces.getAdapter().getView(2, null, provinces);
		assertEquals("广东", ((TextView) third.findViewById(R.id.tv_select)).getText().toString());
		// The city list stays hidden until a province is picked.
		assertEquals(View.GONE, cities.getVisibility());

		shadowOf(provinces).performItemClick(2);
		assertEquals(View.VISIBLE, cities.getVisibility());
		assertEquals(3, cities.getAdapter().getCount());
		// The province at list position 2 has id 3, so the id is checked separately from the
		// position.
		assertEquals(3, ExamApplication.getProvinceID());
		assertEquals("广东", ExamApplication.getProvince());

		shadowOf(cities).performItemClick(1);
		assertEquals(302, ExamApplication.getCityID());
		assertEquals("深圳", ExamApplication.getCityName());
		// Result code 100, not RESULT_OK, is what the caller receives when a city has been chosen.
		assertEquals(100, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}
}
