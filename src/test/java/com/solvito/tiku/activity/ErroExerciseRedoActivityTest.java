/*
 * Checks the redo path of the wrong-answer screen. One ERROR entry for question 100103 is stored
 * for a new account, and IntentUtil.startErrorExerciseAcitvity is called from a bare activity with
 * the subject and title; the captured intent builds ErroExerciseRedoActivity. The first row's redo
 * button should start a paper with ExamType 14 that holds that single question, shown as /1.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
public class ErroExerciseRedoActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Returns quietly once 10 s pass, so a condition that never holds fails at the assertion
		// that follows.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void redoingASiteOpensItsWrongAnswersAsAPaper() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("redo01");
		CollectionState.of(store).add(a.userId, CollectionState.ERROR, 100103, 0);
		AccountInfo account = new AccountInfo();
		account.userId = a.userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		// as the home grid's 错题巩固 opens it
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putInt("SubjectID", 5661);
		bundle.putString("DisplayTitle", "错题巩固");
		IntentUtil.startErrorExerciseAcitvity(home, bundle);
		ErroExerciseRedoActivity redo = Robolectric.buildActivity(ErroExerciseRedoActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) redo.findViewById(R.id.detail_list);
		// Waits on the adapter count rather than on laid-out children, because the row is built
		// through getView below.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		// The row comes fresh from getView, so its button carries the listener the adapter binds,
		// independent of any laid-out child.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_redo).performClick();
		Intent started = shadowOf(redo).getNextStartedActivity();
		assertEquals(14, started.getIntExtra("ExamType", 0));
		DisplayPapersActivity paper = Robolectric.buildActivity(DisplayPapersActivity.class, started).setup().get();
		// The stem view is found only once the paper's pages exist, so its presence marks the
		// questions as loaded.
		idleUntil(() -> paper.findViewById(R.id.tv_questino_stem_content1) != null);
		assertEquals("下列关于投标保证金的说法中，正确的有（ ）。",
				((TextView) paper.findViewById(R.id.tv_questino_stem_content1)).getText().toString());
		assertEquals("/1", ((TextView) paper.findViewById(R.id.paper_answer_number1)).getText().toString().trim());
	}
}
