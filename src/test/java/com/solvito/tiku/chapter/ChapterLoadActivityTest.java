/*
 * Checks that the chapter download screen lists every course of the subject's chapters, while the
 * downloaded screen opened from it lists, under its handout tab, only courses that have a stored
 * handout download. courses() finds a tab fragment by its class, waits for that fragment's list,
 * and flattens the chapters' child courses into names.
 */
package com.solvito.tiku.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.download.ChapterDownloadActivity;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChapterLoadActivityTest {

	/** The courses the screen's tab of that kind lists under its chapters, once loaded (10 s at most). */
	private static List<String> courses(FragmentActivity screen, Class<?> tab) throws InterruptedException {
		ListView list = null;
		// When more than one fragment matches the tab class, the last match's list is used.
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if (tab.isInstance(f))
				list = (ListView) f.getView().findViewById(R.id.capacity_report_exam_content_list);
		List<String> names = new ArrayList<String>();
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to 10 seconds until at least one course name is found; if
		// nothing loads, the empty list is returned and the caller's assertion fails.
		while (names.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter adapter = list.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) // the load list has a header
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			// A null adapter counts as no chapters yet; each chapter contributes only its child
			// courses' names, so chapter names are never included.
			for (TreeElementInfo chapter : adapter == null ? new ArrayList<TreeElementInfo>()
					: ((ChapterTreeViewAdapter) adapter).treeElementList)
				for (TreeElementInfo course : chapter.getChildList())
					names.add(course.getExamSiteName());
		}
		return names;
	}

	@Test
	public void theLoadListShowsEveryCourseAndTheDownloadedScreenOnlyTheDownloadedOnes() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		Context app = RuntimeEnvironment.getApplication();
		// Both download stores are initialised with the application before the screen or the test
		// reads or writes them.
		DataSetVadio.init(app);
		DataSetHandout.init(app);
		// as the chapter purchase screen's download button opens it
		Intent intent = new Intent(app, ChapterLoadActivity.class).putExtra("currentTag", 0);
		ChapterLoadActivity load = Robolectric.buildActivity(ChapterLoadActivity.class, intent).setup().get();
		// The video tab is expected to list four courses across all chapters.
		assertEquals(4, courses(load, ChapterVedioFragment.class).size());

		// a handout downloaded from it shows under 已下载, a course never queued does not
		DataSetHandout.addDownloadInfo(new DownloadInfo("V501", 100, "", 400, "1.1 招标投标法概述", 501, 601,
				"http://api.exam.example/chapter/handout/601.html", 8101, 85.5f, 8100, 12, System.currentTimeMillis()));
		load.findViewById(R.id.btn_moni).performClick();
		// The intent the screen starts after these clicks is used to build
		// ChapterDownloadActivity, whose handout tab is then read.
		load.findViewById(R.id.chapter_loadnumber_lin).performClick();
		List<String> downloaded = courses(Robolectric.buildActivity(ChapterDownloadActivity.class,
				shadowOf(load).getNextStartedActivity()).setup().get(), ChapterHandoutFragment.class);
		assertTrue(downloaded.contains("1.1 招标投标法概述"));
		assertFalse(downloaded.contains("1.2 招标范围与规模标准"));
	}
}
