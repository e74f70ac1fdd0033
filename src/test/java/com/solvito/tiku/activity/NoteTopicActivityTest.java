/*
 * Drives the note-topic screen under Robolectric against the server that StandIn.start() provides.
 * The test seeds three notes for a new account and puts the signed-in account and start tag into
 * ExamApplication's shared state. IntentUtil then builds the launch intent from a plain host
 * activity. The note screen fills its list asynchronously, so idleUntil pumps the main looper
 * between checks. After the first site row is expanded, a child row opens the analysis screen, and
 * the test checks the extras of that started intent.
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
public class NoteTopicActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// The loop ends when the condition holds or after ten seconds; it never fails on timeout,
		// so the assertions after each call are what report a stall.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			// idle() runs the tasks posted to the main looper so far, which is how results from
			// background work reach the views between checks.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The lookup is scoped to the given row, so rows that reuse the same ids each return their own
	 * text.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheNotedQuestionsBySiteAndOpensThem() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("noter01");
		CollectionState state = CollectionState.of(store);
		// The assertions below expect one site row counting two questions, so only two of these
		// three seeded notes are shown.
		state.add(a.userId, CollectionState.NOTE, 100104, 0).noteContent = "保密到中标结果确定";
		state.add(a.userId, CollectionState.NOTE, 100105, 0).noteContent = "联合体以一个投标人的身份投标";
		state.add(a.userId, CollectionState.NOTE, 100301, 0).noteContent = "不少于5日";
		AccountInfo account = new AccountInfo();
		account.userId = a.userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		ExamApplication.startTag = ",300,306,310,";

		// A bare Activity acts as launcher so getNextStartedActivity captures the exact intent
		// IntentUtil builds rather than one written by hand.
		Activity exercise = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.startNoteTopicActivity(exercise, ExamApplication.startTag);
		Intent intent = shadowOf(exercise).getNextStartedActivity();
		NoteTopicActivity notes = Robolectric.buildActivity(NoteTopicActivity.class, intent).setup().get();
		ListView list = (ListView) notes.findViewById(R.id.detail_list);
		// Both conditions are needed: the adapter may be set before layout has produced any child
		// for getChildAt(0) to return.
		idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);

		// Only the sites of the current subject (5661), with both of its notes counted.
		assertEquals(1, list.getAdapter().getCount());
		View top = list.getChildAt(0);
		assertEquals("招标投标法律制度", text(top, R.id.caption));
		assertEquals("共2道题", text(top, R.id.quantity));
		// Clicking fram_control expands the row; waiting for a second child means a sub-row now
		// sits under the top row.
		top.findViewById(R.id.fram_control).performClick();
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("投标与联合体", text(list.getChildAt(1), R.id.caption));
		// error_look on the sub-row starts the analysis screen, whose extras carry the exam type,
		// the site id as a string and the row caption as title.
		list.getChildAt(1).findViewById(R.id.error_look).performClick();
		Intent analysis = shadowOf(notes).getNextStartedActivity();
		assertNotNull(analysis);
		assertEquals(11, analysis.getIntExtra("ExamType", -1));
		assertEquals("1102", analysis.getStringExtra("ExamSiteId"));
		assertEquals("投标与联合体", analysis.getStringExtra("DisplayTitle"));
	}
}
