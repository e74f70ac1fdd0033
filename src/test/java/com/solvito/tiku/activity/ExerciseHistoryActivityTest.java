/*
 * Drives a freshly added account from a bare host activity into the exercise screen and then its
 * history screen, and checks that the history shows its empty-state view. Each screen is built by
 * Robolectric from the intent the previous one recorded as started, so the clicks must come in
 * this order. The history's content arrives later, so the test polls the main looper before
 * asserting.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// The condition is checked before any sleep, so a state already reached costs no wait;
		// once the deadline passes the loop just stops and the caller's assertion reports the
		// failure.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aNewUsersPracticeHistoryShowsItsEmptyNote() throws Exception {
		AccountInfo account = new AccountInfo();
		account.userId = StandIn.start().store().addAccount("history01").userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		// 我的练习, then its 练习历史
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.startExerciseActivity(home);
		ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The click only records an intent on the exercise screen's shadow, because Robolectric
		// does not launch it, so the next line builds the history screen from that intent.
		exercise.findViewById(R.id.item_history_layout).performClick();
		ExerciseHistoryActivity history = Robolectric.buildActivity(ExerciseHistoryActivity.class,
				shadowOf(exercise).getNextStartedActivity()).setup().get();
		View empty = history.findViewById(R.id.lin_empty);
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
	}
}
