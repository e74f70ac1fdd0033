/*
 * Robolectric tests of buying a pass paper against the exam server that StandIn.start() returns:
 * the on-sale detail screen, its service sheet and comment tab, the pay screen, the hand-over to
 * the bought paper once the store marks it purchased, a paper without an expire time, and the
 * bought paper's list. Each case waits for replies with waitUntil, which runs the main looper
 * between checks so callbacks from the app's threads land.
 */
package com.solvito.newer.tiku.test_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.dialog.BottomMJServiceDialog;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.DisplayPapersActivity;
import com.solvito.tiku.activity.SecurePayInfoActivity;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.wantiku.R;

import examserver.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassPaperActivityTest {

	/**
	 * Runs before each case: user 10001 on subject 5661 is the account the screens load for and
	 * the one later marked as the buyer.
	 */
	@Before
	public void signIn() {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
	}

	/**
	 * The pass paper on sale shows its detail with the sale price; buying opens the pay screen with
	 * the sale and original price; once paid, coming back hands over to the bought paper.
	 */
	@Test
	public void showsThePaperOnSaleAndHandsOverOncePaid() throws Exception {
		ActivityController<PassPaperActivity> controller = Robolectric.buildActivity(PassPaperActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PassPaperActivity.class)).setup();
		PassPaperActivity activity = controller.get();
		// The detail loads from the server, so the test polls until the buy button shows rather
		// than asserting at once.
		waitUntil(() -> activity.findViewById(R.id.button_buy).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.text_mijuan_price) != null);
		assertEquals("2026年招标师考前通关密卷", text(activity, R.id.text_mijuan_name));
		// Both prices come from the server's paper: 68 as the sale price and 98 as the original,
		// the same pair later sent to the pay screen.
		assertEquals("特惠价：¥68（原价 ¥98）", text(activity, R.id.text_mijuan_price));

		// the services row opens the service sheet, listing the paper's three services
		activity.findViewById(R.id.text_mijuan_services).performClick();
		// Runs the queued work so the sheet's fragment is added and can be found by its tag, the
		// class name.
		shadowOf(Looper.getMainLooper()).idle();
		BottomMJServiceDialog sheet = (BottomMJServiceDialog) activity.getSupportFragmentManager()
				.findFragmentByTag(BottomMJServiceDialog.class.getName());
		RecyclerView services = (RecyclerView) sheet.getDialog().findViewById(R.id.service_recycler);
		assertEquals(3, services.getAdapter().getItemCount());
		sheet.getDialog().findViewById(R.id.close_service_dialog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sheet.isAdded());

		// the comment link shows the comment tab; back returns to the detail instead of leaving
		activity.findViewById(R.id.text_mijuan_comments).performClick();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		activity.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.button_buy).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(SecurePayInfoActivity.class.getName(), pay.getComponent().getClassName());
		Bundle extras = pay.getExtras();
		// The pay screen gets both prices as doubles, compared within 0.001.
		assertEquals(68.0, extras.getDouble("SaleDiscount"), 0.001);
		assertEquals(98.0, extras.getDouble("Price"), 0.001);
		assertEquals(31, extras.getInt("PaperId"));
		assertEquals(5, extras.getInt("ItemType"));
		assertTrue(extras.getString("duration").endsWith(" 至 2026-12-31 23:59"));

		// The purchase key carries the item type 5 and paper id 31 the pay screen received, for
		// user 10001.
		StandIn.start().store().markPurchased(10001, "item/5/31");
		// Pausing and resuming is how returning from the pay screen looks to the activity; the
		// resume is what makes it check again and hand over.
		controller.pause().resume();
		waitUntil(activity::isFinishing);
		Intent bought = shadowOf(activity).getNextStartedActivity();
		assertEquals(TongGuanMiJuanActivity.class.getName(), bought.getComponent().getClassName());
		// The bought screen takes the paper id as a string extra, not as the int the pay screen
		// got.
		assertEquals("31", bought.getStringExtra(TongGuanMiJuanActivity.MIJUAN_ID));
	}

	/** A paper without an expire time does not open the pay screen when bought, and does not crash. */
	@Test
	public void buyingAPaperWithoutExpireTimeOpensNoPayScreen() throws Exception {
		// the stand-in's only pass paper has an expire time: take it away for this case only
		JSONObject paper = StandIn.start().store().data("newer").getJSONObject("passPaper");
		// remove returns the old value so the finally block can put it back for the other cases.
		Object expireTime = paper.remove("ExpireTime");
		// an account that has not bought it yet (the other cases buy it for 10001)
		AccountInfo account = new AccountInfo();
		// A fresh account, so the paper is not already bought.
		account.userId = StandIn.start().store().addAccount("pass_noexpire01").userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		try {
			PassPaperActivity activity = Robolectric.buildActivity(PassPaperActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), PassPaperActivity.class)).setup().get();
			waitUntil(() -> activity.findViewById(R.id.button_buy).getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.button_buy).getVisibility());

			activity.findViewById(R.id.button_buy).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			assertFalse(activity.isFinishing());
		} finally {
			paper.put("ExpireTime", expireTime);
		}
	}

	/** The bought paper lists its papers; one not yet open only says when it opens. */
	@Test
	public void theBoughtPaperOpensOnlyPapersThatAreOpen() throws Exception {
		StandIn.start().store().markPurchased(10001, "item/5/31");
		TongGuanMiJuanActivity activity = Robolectric.buildActivity(TongGuanMiJuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TongGuanMiJuanActivity.class)
						.putExtra(TongGuanMiJuanActivity.MIJUAN_ID, "31")).setup().get();
		RecyclerView papers = (RecyclerView) activity.findViewById(R.id.recycler_papers);
		waitUntil(() -> papers.getAdapter().getItemCount() == 3);
		// A RecyclerView creates its row views only on layout, so the test measures and lays it
		// out at a fixed 720 by 1280 before reading child views.
		papers.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		papers.layout(0, 0, 720, 1280);
		assertEquals("通关密卷（三）", ((TextView) papers.getChildAt(2).findViewById(R.id.title)).getText().toString());

		papers.getChildAt(2).performClick();
		// The third paper opens at a time still to come, so tapping it only shows a toast and
		// starts nothing.
		assertEquals("2099-10-30 00:00:00 开放，敬请期待", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		papers.getChildAt(0).performClick();
		Intent paper = shadowOf(activity).getNextStartedActivity();
		assertEquals(DisplayPapersActivity.class.getName(), paper.getComponent().getClassName());
		// The first paper opens the question screen with its own paper id, 3101, not the pass
		// paper's 31.
		assertEquals(3101, paper.getExtras().getInt("PaperId"));
	}

	private static String text(PassPaperActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	interface Condition {
		boolean holds();
	}

	/**
	 * Polls for up to ten seconds; on timeout it returns without failing, leaving the next
	 * assertion to report it.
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
