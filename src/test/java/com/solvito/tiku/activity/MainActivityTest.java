package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.view.SlidingMenuContentView;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theGridComesFromTheServiceAndAnEntryOpensItsScreen() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.userName = "demo";
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		ExamApplication.setLogined(true);

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridView_mock);
		long end = System.currentTimeMillis() + 10000;
		while ((grid.getAdapter() == null || grid.getAdapter().getCount() == 0) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter entries = grid.getAdapter();
		assertTrue(entries.getCount() > 0);

		int past = -1;
		for (int i = 0; i < entries.getCount(); i++) {
			View cell = entries.getView(i, null, grid);
			if (((SlidingMenuContentView) cell).getmMockInfo().getType() == 0) {
				past = i;
				grid.performItemClick(cell, i, entries.getItemId(i));
				break;
			}
		}
		assertTrue("the grid has the past papers entry", past >= 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(PastExamActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(5661, opened.getIntExtra("SubjectID", 0));
	}
}
