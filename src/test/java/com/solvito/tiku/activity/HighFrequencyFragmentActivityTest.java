/*
 * Tests the high-frequency practice screen and its buy page against accounts created in the store
 * returned by StandIn.start(). Both tests seed MySharedPreferences with the user, subject and
 * GAOPIN_Index before building a screen. Each screen fills two ListViews,
 * hight_frequency_test_list and hight_frequency_erro_list, later than setup, so the tests poll
 * until every adapter is set. The first test walks the fragment screen: both panes load, btn_jiexi
 * switches panes and stores the choice, and an unpaid entry gives a toast while its buy button
 * opens SecurePayInfo2Activity. The second marks one product purchased and checks the buy page's
 * labels.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
public class HighFrequencyFragmentActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Both panes hold lists with the same ids, so the lookup starts at the pane's root; a lookup
	 * from the activity would return only the first match in the hierarchy.
	 */
	private static ListView list(View pane, int id) {
		return (ListView) pane.findViewById(id);
	}

	@Test
	public void loadsBothPanesSwitchesToAnalysisAndSendsAnUnpaidEntryToBuying() throws Exception {
		Account a = StandIn.start().store().addAccount("e_freq01");
		MySharedPreferences prefs = MySharedPreferences.getMySharedPreferences(RuntimeEnvironment.getApplication());
		prefs.setIntValue("userId", a.userId);
		prefs.setIntValue("subject_id", 5661);
		// Reset to 0 so a value left by another test cannot change which pane opens; the test
		// expects the syncfragment pane visible first and reads 2 back after switching.
		prefs.setIntValue("GAOPIN_Index", 0);
		// as SlidingMenuContentFragment's "错题高频" entry
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putInt("SubjectID", 5661);
		bundle.putString("DisplayTitle", "错题高频");
		IntentUtil.startHighFrequencyActivity(home, bundle);
		Intent intent = shadowOf(home).getNextStartedActivity();
		HighFrequencyFragmentActivity screen =
				Robolectric.buildActivity(HighFrequencyFragmentActivity.class, intent).setup().get();

		View shuaTi = screen.findViewById(R.id.syncfragment);
		View jieXi = screen.findViewById(R.id.jiexifragment);
		assertEquals(View.VISIBLE, shuaTi.getVisibility());
		// All four adapters are awaited, not just the visible pane's, because the later steps read
		// the hidden pane's lists straight after the switch with no further wait.
		idleUntil(() -> list(shuaTi, R.id.hight_frequency_test_list).getAdapter() != null
				&& list(shuaTi, R.id.hight_frequency_erro_list).getAdapter() != null
				&& list(jieXi, R.id.hight_frequency_test_list).getAdapter() != null
				&& list(jieXi, R.id.hight_frequency_erro_list).getAdapter() != null);
		ListView real = list(shuaTi, R.id.hight_frequency_test_list);
		assertEquals(2, real.getAdapter().getCount());
		assertEquals("招标文件的发售期与投标截止期限",
				((TextView) real.getAdapter().getView(0, null, real).findViewById(R.id.caption)).getText().toString());
		assertEquals(2, list(shuaTi, R.id.hight_frequency_erro_list).getAdapter().getCount());
		// The new account has bought nothing, so the button reads 购买; in the second test a bought
		// product shows 续费 instead.
		assertEquals("购买", ((Button) shuaTi.findViewById(R.id.btn_test_buy)).getText().toString());

		// the analysis pane: shown, and remembered for the next visit
		screen.findViewById(R.id.btn_jiexi).performClick();
		assertEquals(View.GONE, shuaTi.getVisibility());
		assertEquals(View.VISIBLE, jieXi.getVisibility());
		// The click replaced the 0 seeded above with 2 in the preferences.
		assertEquals(2, prefs.getIntValue("GAOPIN_Index", 0));
		ListView wrong = list(jieXi, R.id.hight_frequency_erro_list);
		assertEquals("法定期限类易错题",
				((TextView) wrong.getAdapter().getView(0, null, wrong).findViewById(R.id.caption)).getText().toString());

		// an unpaid entry does not open; its buy button leads to the payment page
		wrong.getAdapter().getView(0, null, wrong).findViewById(R.id.btn_practice).performClick();
		assertEquals("亲,未购买~", ShadowToast.getTextOfLatestToast());
		// Asserting that nothing started proves the refusal opened no screen, so the next started
		// intent read below can only come from the buy button.
		assertNull(shadowOf(screen).getNextStartedActivity());
		jieXi.findViewById(R.id.btn_erro_buy).performClick();
		Intent buy = shadowOf(screen).getNextStartedActivity();
		assertEquals(SecurePayInfo2Activity.class.getName(), buy.getComponent().getClassName());
		assertEquals(80002, buy.getIntExtra("ExamSiteId", 0));
		assertEquals("high", buy.getStringExtra("type"));
	}

	@Test
	public void theBuyPageShowsWhatIsBoughtAndStillRefusesTheRest() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("e_freq02");
		// Only freq/real is marked purchased, so the real-paper list counts as bought while the
		// wrong-question list stays unpaid.
		store.markPurchased(a.userId, "freq/real");
		MySharedPreferences prefs = MySharedPreferences.getMySharedPreferences(RuntimeEnvironment.getApplication());
		prefs.setIntValue("userId", a.userId);
		prefs.setIntValue("subject_id", 5661);
		prefs.setIntValue("GAOPIN_Index", 0);
		// as MyPurchaseListActivity's "必考考点" row
		Bundle bundle = new Bundle();
		bundle.putBoolean("MyBuy", true);
		// The buy page is built straight from this intent with MyBuy true, so no launching
		// activity is involved.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighFrequencyBuyActivity.class).putExtras(bundle);
		HighFrequencyBuyActivity screen = Robolectric.buildActivity(HighFrequencyBuyActivity.class, intent).setup().get();
		ListView real = (ListView) screen.findViewById(R.id.hight_frequency_test_list);
		ListView wrong = (ListView) screen.findViewById(R.id.hight_frequency_erro_list);
		idleUntil(() -> real.getAdapter() != null && wrong.getAdapter() != null);
		assertEquals(2, real.getAdapter().getCount());
		assertEquals("续费", ((Button) screen.findViewById(R.id.btn_test_buy)).getText().toString());
		// With a purchase present, tip_outdata is expected to be visible next to the 续费 label.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tip_outdata).getVisibility());
		assertEquals("购买", ((Button) screen.findViewById(R.id.btn_erro_buy)).getText().toString());

		// Row 1 of the unpaid list is tapped here and row 0 in the first test, so the refusal is
		// checked on more than one entry.
		wrong.getAdapter().getView(1, null, wrong).findViewById(R.id.btn_practice).performClick();
		assertEquals("亲,未购买~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
