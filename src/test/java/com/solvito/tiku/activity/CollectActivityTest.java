/*
 * Checks the collections screen end to end. Two FAVOR entries are added to the store's
 * CollectionState for a new account, the subject and startTag are set on ExamApplication, and
 * IntentUtil.startGetFavorActivity, called on a plain activity, yields the intent used to build
 * CollectActivity. The past-paper tab should show one top site that expands into a sub-site, whose
 * look button starts DisplayAnalysisActivity with ExamType 12 and site 1101. The mock tab shows
 * the other entry, and once that entry is removed and the tabs are switched, the empty view
 * appears.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.CollectionState;
import examserver.StandIn;
import examserver.Store;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// On timeout this returns without failing; the assertion after each call reports the miss.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Throws if the id does not name a TextView under row; it is used on list rows and on the
	 * decor view alike.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsCollectedQuestionsByPastAndMockPapersAndDropsARemovedOne() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("collector01");
		CollectionState state = CollectionState.of(store);
		state.add(a.userId, CollectionState.FAVOR, 100102, 0);
		state.add(a.userId, CollectionState.FAVOR, 100202, 2);
		AccountInfo account = new AccountInfo();
		account.userId = a.userId;
		account.subjectId = 12;
		ExamApplication.setAccountInfo(account);
		ExamApplication.startTag = ",300,306,310,";

		// A bare Activity acts as the caller, so the intent IntentUtil builds can be captured with
		// getNextStartedActivity instead of assembled by hand.
		Activity exercise = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.startGetFavorActivity(exercise, ExamApplication.startTag);
		Intent intent = shadowOf(exercise).getNextStartedActivity();
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class, intent).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.detail_list);
		// getChildCount counts laid-out rows, so this waits for rows to be drawn, not merely for
		// the adapter to be set.
		idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);

		// Past papers: the top site with its count; opening it shows the sub-site, whose look button
		// opens the collected questions of that site in the analysis screen.
		assertEquals(1, list.getAdapter().getCount());
		View top = list.getChildAt(0);
		assertEquals("招标投标法律制度", text(top, R.id.caption));
		assertEquals("共1道题", text(top, R.id.quantity));
		top.findViewById(R.id.icon).performClick();
		// Expanding the top site adds the sub-site as a second laid-out row.
		idleUntil(() -> list.getChildCount() == 2);
		View site = list.getChildAt(1);
		assertEquals("招标文件与时限", text(site, R.id.caption));
		site.findViewById(R.id.error_look).performClick();
		Intent analysis = shadowOf(collect).getNextStartedActivity();
		assertNotNull(analysis);
		assertEquals("com.solvito.tiku.activity.DisplayAnalysisActivity", analysis.getComponent().getClassName());
		assertEquals(12, analysis.getIntExtra("ExamType", -1));
		assertEquals("1101", analysis.getStringExtra("ExamSiteId"));

		// Mock papers tab.
		collect.findViewById(R.id.btn_moni).performClick();
		idleUntil(() -> list.getAdapter().getCount() > 0 && "项目管理模拟".equals(text(list.getChildAt(0), R.id.caption)));
		assertEquals("项目管理模拟", text(list.getChildAt(0), R.id.caption));

		// A collection removed (from the analysis) is gone when the list is loaded again.
		state.remove(a.userId, CollectionState.FAVOR, 100202);
		// Switching to the past tab and back loads the mock list again, so the removal made
		// directly in the store is seen.
		collect.findViewById(R.id.btn_zhenti).performClick();
		collect.findViewById(R.id.btn_moni).performClick();
		View empty = collect.findViewById(R.id.personal_empty);
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("暂无收藏", text(collect.getWindow().getDecorView(), R.id.EmptyDip));
	}
}
