/*
 * Robolectric tests of SyncBookActivity's chapter tree. open() writes the user and subject into
 * MySharedPreferences, starts the screen through IntentUtil as the home grid does, and waits until
 * the tree adapter holds two top-level rows. The tests then expand a chapter and practise one of
 * its sections. They check that a paid chapter refuses until the store marks it purchased, and
 * that the first-time tip appears only on the first opening. Each call of open() builds a new
 * activity for the same account, so the second opening tests what was kept between openings.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.adapter.TreeViewAdapter;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;
import examserver.Store;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncBookActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// A timeout is not an error here; the assertion after the wait is what fails.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static SyncBookActivity open(Account a) throws InterruptedException {
		// This screen is given the user and subject through the app's preferences, under the keys
		// userId and subject_id.
		MySharedPreferences prefs = MySharedPreferences.getMySharedPreferences(RuntimeEnvironment.getApplication());
		prefs.setIntValue("userId", a.userId);
		prefs.setIntValue("subject_id", 5661);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putInt("SubjectID", 5661);
		bundle.putString("DisplayTitle", "教材同步");
		IntentUtil.startAsyncBookAcitvity(home, bundle);
		Intent intent = shadowOf(home).getNextStartedActivity();
		SyncBookActivity screen = Robolectric.buildActivity(SyncBookActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.detail_list_shuati);
		// Two rows means the chapter tree has been set on the list. The helper's caller can then
		// read rows at once.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return screen;
	}

	@Test
	public void showsTheChaptersOpensOneAndPracticesItsQuestions() throws Exception {
		Account a = StandIn.start().store().addAccount("e_book01");
		SyncBookActivity screen = open(a);
		ListView list = (ListView) screen.findViewById(R.id.detail_list_shuati);
		TreeViewAdapter adapter = (TreeViewAdapter) list.getAdapter();
		// getView with a null convert view inflates a new row, so its text can be read without
		// laying out the list.
		assertEquals("第一章 招标投标法律制度", ((TextView) adapter.getView(0, null, list).findViewById(R.id.tree_name)).getText().toString());

		// Clicking a chapter row expands it in place. The count goes from 2 to 4: rows 1 and 2 are
		// its two sections, and the second chapter moves to row 3. So index 2 is the chapter's
		// second section.
		adapter.getView(0, null, list).performClick();
		assertEquals(4, adapter.getCount());
		assertEquals("第二节 招标投标法实施条例", adapter.treeElementList.get(2).getExamSiteName());

		// The practice button of that section row is expected to start DisplayPapersActivity with
		// ExamType 18 and the section's ExamSiteId 61120.
		adapter.getView(2, null, list).findViewById(R.id.tree_practice).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.solvito.tiku.activity.DisplayPapersActivity", started.getComponent().getClassName());
		assertEquals(18, started.getIntExtra("ExamType", 0));
		assertEquals(61120, started.getIntExtra("ExamSiteId", 0));
		DisplayPapersActivity paper = Robolectric.buildActivity(DisplayPapersActivity.class, started).setup().get();
		// The stem view is null until the paper reply has been laid out, so this waits for the
		// first question.
		idleUntil(() -> paper.findViewById(R.id.tv_questino_stem_content1) != null);
		assertEquals("依法必须进行招标的项目，自招标文件开始发出之日起至投标人提交投标文件截止之日止，最短不得少于（ ）日。",
				((TextView) paper.findViewById(R.id.tv_questino_stem_content1)).getText().toString());
	}

	@Test
	public void aPaidChapterOpensOnlyOnceBought() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("e_book02");
		SyncBookActivity screen = open(a);
		ListView list = (ListView) screen.findViewById(R.id.detail_list_shuati);
		// Row 1 is the second chapter. Without a purchase, its practice button only shows a toast
		// and starts nothing.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tree_practice).performClick();
		assertEquals("未购买，请充值", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The purchase is recorded under site/61200, the same ExamSiteId the row later passes on.
		store.markPurchased(a.userId, "site/61200");
		// Reopening builds a new screen, so the store's purchase is fetched again.
		screen = open(a);
		list = (ListView) screen.findViewById(R.id.detail_list_shuati);
		TreeViewAdapter adapter = (TreeViewAdapter) list.getAdapter();
		// the cached tree shows first; the service's answer marks the chapter bought
		idleUntil(() -> adapter.treeElementList.get(1).getBuyState() == 1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.tree_practice).performClick();
		assertEquals(61200, shadowOf(screen).getNextStartedActivity().getIntExtra("ExamSiteId", 0));
	}

	@Test
	public void theFirstTimeTipShowsOnlyOnce() throws Exception {
		Account a = StandIn.start().store().addAccount("e_book03");
		SyncBookActivity screen = open(a);
		View tip = screen.findViewById(R.id.tip_sync_book_im);
		idleUntil(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, tip.getVisibility());

		// This is a second opening for the same account. The wait below, on the zhineng list
		// having data, gives the screen its reply before the tip is checked.
		screen = open(a);
		ListView zhineng = (ListView) screen.findViewById(R.id.detail_list_zhineng);
		idleUntil(() -> zhineng.getAdapter().getCount() > 0);
		assertEquals(View.GONE, screen.findViewById(R.id.tip_sync_book_im).getVisibility());
	}
}
