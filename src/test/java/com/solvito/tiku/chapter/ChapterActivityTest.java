/*
 * Opens the chapter screen the way another screen would, through an intent started from a host
 * activity, and checks the course tree and study time it shows for an account that has bought
 * nothing.
 */
package com.solvito.tiku.chapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

	@Test
	public void showsTheUnpaidCourseTreeWithItsFreeCourseAndStudyTime() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.startActivity(new Intent(host, ChapterActivity.class)); // as the home screen's 考点串讲 opens it
		// Building from the intent the host actually started keeps the test on whatever extras a
		// caller would pass.
		Intent started = shadowOf(host).getNextStartedActivity();
		ActivityController<ChapterActivity> controller = Robolectric.buildActivity(ChapterActivity.class, started).setup();
		ChapterActivity activity = controller.get();

		ListView list = null;
		long deadline = System.currentTimeMillis() + 10000;
		// The tree loads asynchronously, so the loop idles the main looper every 20 ms for up to
		// 10 seconds until the list holds more than one row.
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			list = (ListView) activity.findViewById(R.id.capacity_report_exam_content_list);
			if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1)
				break;
			Thread.sleep(20);
		}
		// The list has header views, so its adapter is a HeaderViewListAdapter wrapping the
		// ChapterTreeViewAdapter whose treeElementList holds the two chapters.
		ChapterTreeViewAdapter adapter = (ChapterTreeViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, adapter.treeElementList.size());
		TreeElementInfo first = adapter.treeElementList.get(0);
		assertEquals("第一章 招标投标法律制度", first.getExamSiteName());
		// nothing was bought: the chapter and its courses are unpaid, only the free course is open
		assertEquals(0, first.getBuyState());
		assertEquals(0, first.getChildList().get(1).getBuyState());
		// Child 0 is the chapter's free course (IsFree 1); child 1 is neither free nor bought.
		assertEquals(1, first.getChildList().get(0).getIsFree());
		assertEquals(0, first.getChildList().get(1).getIsFree());
		assertEquals("总学时：1时50分", ((TextView) activity.findViewById(R.id.chapter_tv_all)).getText().toString());
	}
}
