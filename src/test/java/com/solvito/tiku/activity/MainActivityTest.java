/*
 * Checks the home screen logged in as a fixed demo account. The mock grid is filled from the
 * service, and four of its entry types open their screens with the subject id as an extra. The
 * menu's purchase item opens the purchase list with its exam section shown. open() sets the
 * account and the login flag on ExamApplication before building MainActivity, so the screen starts
 * logged in.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.view.SlidingMenuContentView;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity open() {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.userName = "demo";
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		ExamApplication.setLogined(true);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void theGridComesFromTheServiceAndItsEntriesOpenTheirScreens() throws Exception {
		MainActivity home = open();
		GridView grid = (GridView) home.findViewById(R.id.gridView_mock);
		long end = System.currentTimeMillis() + 10000;
		// Waits until the adapter exists and has at least one entry, polling every 50 ms for up to
		// ten seconds.
		while ((grid.getAdapter() == null || grid.getAdapter().getCount() == 0) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter entries = grid.getAdapter();
		assertTrue(entries.getCount() > 0);

		// past papers, high-frequency practice, big-data papers, score-raising papers
		Map<Integer, Class<? extends Activity>> screens = new HashMap<Integer, Class<? extends Activity>>();
		screens.put(0, PastExamActivity.class);
		screens.put(8, HighFrequencyFragmentActivity.class);
		screens.put(11, BigDataActivity.class);
		screens.put(12, UpScoreActivity.class);
		for (int i = 0; i < entries.getCount(); i++) {
			View cell = entries.getView(i, null, grid);
			// Cells are cast to SlidingMenuContentView, so the adapter must produce those; a type
			// that is not in the map gives null and the cell is skipped.
			Class<? extends Activity> screen = screens.remove(((SlidingMenuContentView) cell).getmMockInfo().getType());
			if (screen == null)
				continue;
			// performItemClick goes through the grid's item click listener as a tap would, and the
			// home screen's shadow records the resulting intent instead of launching it.
			grid.performItemClick(cell, i, entries.getItemId(i));
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(screen.getName(), opened.getComponent().getClassName());
			assertEquals(5661, opened.getIntExtra("SubjectID", 0));
			// Building the target from that intent checks that it accepts the extras without
			// finishing at once.
			assertFalse(Robolectric.buildActivity(screen, opened).setup().get().isFinishing());
		}
		assertTrue("the grid lacks the entries of types " + screens.keySet(), screens.isEmpty());
	}

	@Test
	public void theMenusPurchasesOpenWithTheChapterPurchaseFirst() {
		MainActivity home = open();
		home.findViewById(R.id.text_pay).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MyPurchaseListActivity.class.getName(), opened.getComponent().getClassName());
		MyPurchaseListActivity purchases = Robolectric.buildActivity(MyPurchaseListActivity.class, opened).setup().get();
		assertEquals("我的购买", ((TextView) purchases.findViewById(R.id.title_bar)).getText().toString());
		assertEquals(View.VISIBLE, purchases.findViewById(R.id.lin_exam_layout).getVisibility());
	}
}
