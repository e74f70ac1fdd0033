/*
 * Checks the wrong-answer book. signIn adds an account, sets its AccountInfo with subject 12 and
 * the startTag on ExamApplication, and clears the static paper map; open starts ErrorActivity
 * through IntentUtil from a bare activity. The first test stores three ERROR entries and expects
 * one count on the past tab and two on the mock tab. It also expects an analysis intent with
 * ExamType 32 and site 3200, and an answer sheet that turns the analysis pager. The second test
 * expects a textbook site to stay locked behind a purchase until the store marks it bought and the
 * payment result reaches ErrorActivity.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Sleeps 20 ms and runs the main looper between checks; after 10 s it gives up without
		// failing.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Throws if the id is missing from row or is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Account signIn(Store store, String name) {
		Account a = store.addAccount(name);
		AccountInfo account = new AccountInfo();
		account.userId = a.userId;
		account.subjectId = 12;
		ExamApplication.setAccountInfo(account);
		ExamApplication.startTag = ",300,306,310,";
		StaticMemberUtils.setPaperMap(null); // no paper was opened before (the analysis reads the last one's mode)
		return a;
	}

	/**
	 * signIn must run before this, since the screen is built and set up at once with the
	 * AccountInfo already in place.
	 */
	private static ErrorActivity open() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.startErrorActivity(home, new Bundle());
		return Robolectric.buildActivity(ErrorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theWrongAnswerBookListsWrongQuestionsByTabOpensThemAndTheirSheetJumps() throws Exception {
		Store store = StandIn.start().store();
		Account a = signIn(store, "wrong01");
		CollectionState.of(store).add(a.userId, CollectionState.ERROR, 100103, 0);
		CollectionState.of(store).add(a.userId, CollectionState.ERROR, 100201, 2);
		CollectionState.of(store).add(a.userId, CollectionState.ERROR, 100204, 2);
		ErrorActivity errors = open();
		ListView list = (ListView) errors.findViewById(R.id.detail_list);
		// Waits for laid-out rows, since getChildAt is used right after.
		idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals("招标投标法律制度", text(list.getChildAt(0), R.id.caption));
		assertEquals("共1道错题", text(list.getChildAt(0), R.id.quantity));

		errors.findViewById(R.id.btn_moni).performClick();
		// The tab's rows load again after the click, so the wait checks the first caption rather
		// than the count alone, which could still be the previous tab's rows.
		idleUntil(() -> list.getChildCount() > 0 && "项目管理模拟".equals(text(list.getChildAt(0), R.id.caption)));
		View top = list.getChildAt(0);
		assertEquals("共2道错题", text(top, R.id.quantity));
		top.findViewById(R.id.error_look).performClick();
		Intent analysis = shadowOf(errors).getNextStartedActivity();
		assertNotNull(analysis);
		assertEquals(32, analysis.getIntExtra("ExamType", -1));
		assertEquals("3200", analysis.getStringExtra("ExamSiteId"));

		// The analysis shows the site's wrong questions; its answer sheet turns it to the one tapped.
		DisplayAnalysisActivity screen = Robolectric.buildActivity(DisplayAnalysisActivity.class, analysis).setup().get();
		idleUntil(() -> screen.findViewById(R.id.tv_questino_stem_content1) != null);
		assertEquals("项目管理的三大目标通常是指（ ）。", text(screen.findViewById(R.id.pager), R.id.tv_questino_stem_content1));
		screen.findViewById(R.id.text_answers).performClick();
		AnswerCartActivity sheet = Robolectric.buildActivity(AnswerCartActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ExpandableListView cards = (ExpandableListView) sheet.findViewById(R.id.answer_cart_list);
		// getChildView with a null convert view builds the grid of numbers for group 0, whose item
		// click is then fired directly.
		GridView numbers = (GridView) cards.getExpandableListAdapter().getChildView(0, 0, true, null, cards);
		// Position 1 selects the second number; the pager is then expected on item 1 and the sheet
		// finished.
		numbers.performItemClick(null, 1, 1);
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void aPaidTextbookSiteStaysLockedUntilItsPaymentHasGoneThrough() throws Exception {
		Store store = StandIn.start().store();
		Account a = signIn(store, "wrong02");
		CollectionState.of(store).add(a.userId, CollectionState.ERROR, 100101, 1);
		ErrorActivity errors = open();
		ListView list = (ListView) errors.findViewById(R.id.detail_list);
		idleUntil(() -> list.getAdapter() != null);
		errors.findViewById(R.id.btn_jiaocai).performClick();
		// The caption prefix tells the textbook tab's rows apart from those of the tab shown
		// before.
		idleUntil(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.caption).startsWith("教材"));
		View top = list.getChildAt(0);
		assertEquals(View.GONE, top.findViewById(R.id.error_look).getVisibility());
		assertEquals("购买", text(top, R.id.btn_renew));
		top.findViewById(R.id.btn_renew).performClick();
		// The purchase screen is started for a result; its request code and intent are kept so the
		// result can be handed back to ErrorActivity later.
		ShadowActivity.IntentForResult buy = shadowOf(errors).getNextStartedActivityForResult();
		assertEquals(0x111, buy.requestCode);
		assertEquals(2100, buy.intent.getIntExtra("ExamSiteId", -1));

		// Confirming a payment that has not gone through answers unpaid and keeps the screen open.
		SecurePayInfo2Activity pay = Robolectric.buildActivity(SecurePayInfo2Activity.class, buy.intent).setup().get();
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());

		// Once the service has the payment, the screen reports it and the site opens.
		store.markPurchased(a.userId, "site/2100");
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(pay::isFinishing);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// The pay screen was built separately, so its result code and data are handed to
		// ErrorActivity by hand, as onActivityResult would receive them.
		shadowOf(errors).receiveResult(buy.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		// Reads the first child again on each poll, since the list may rebuild its rows after the
		// result.
		idleUntil(() -> list.getChildAt(0).findViewById(R.id.error_look).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.error_look).getVisibility());
	}
}
