/*
 * Tests the screen that lists the signed-in user's evaluations. open() stores the user id in
 * ExamApplication and launches the screen, which loads rows into a ListView that has header and
 * footer views. User 10001 has exactly one evaluation in the data from StandIn.start(), while a
 * newly added account has none and sees the empty hint. Clicking the row starts
 * CCPlayCommentActivity, which the test then builds from the captured intent.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalEvaluationActivityTest {

	/**
	 * Same polling helper: stops when the condition holds or after ten seconds, without failing.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Activity open(int userId) {
		AccountInfo info = new AccountInfo();
		info.userId = userId;
		ExamApplication.setAccountInfo(info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalEvaluationActivity.class);
		return Robolectric.buildActivity(PersonalEvaluationActivity.class, intent).setup().get();
	}

	@Test
	public void listsTheUsersEvaluationsAndOpensOne() throws Exception {
		StandIn.start();
		Activity screen = open(10001);
		final ListView list = (ListView) screen.findViewById(R.id.personal_quiz_list);
		// Adapter positions include header views, so the first data row sits at index headers.
		final int headers = list.getHeaderViewsCount();
		// More items than headers means the loaded data has arrived.
		idleUntil(() -> list.getAdapter().getCount() > headers);
		// Footer views are subtracted so the count is the headers plus the single evaluation.
		assertEquals(headers + 1, list.getAdapter().getCount() - list.getFooterViewsCount());
		// The row is built straight from the adapter rather than taken from getChildAt, so the
		// check does not depend on layout having placed children.
		View row = list.getAdapter().getView(headers, null, list);
		assertEquals("老师讲得很清楚。", ((TextView) row.findViewById(R.id.tv_personal_evaluation_content)).getText().toString());
		assertEquals("2026年模拟试卷一 第1题", ((TextView) row.findViewById(R.id.tv_personal_evaluation_source)).getText().toString());
		// getRating returns a float, hence the 0.01 tolerance.
		assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.tv_personal_evaluation_score)).getRating(), 0.01f);
		assertEquals(View.GONE, row.findViewById(R.id.lin_buy_service).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.personal_empty).getVisibility());

		// the evaluation opens its question's video explanation, whose online video the stand-in cannot play
		list.performItemClick(row, headers, 0);
		Intent play = shadowOf(screen).getNextStartedActivity();
		// The captured play intent is used to build the real player screen, so its tip text can be
		// checked.
		Activity comment = Robolectric.buildActivity(CCPlayCommentActivity.class, play).setup().get();
		assertEquals("视频加载失败，请稍后重试", ((TextView) comment.findViewById(R.id.tv_play_tip)).getText().toString());
	}

	@Test
	public void aUserWithoutEvaluationsSeesTheEmptyHint() throws Exception {
		Account a = StandIn.start().store().addAccount("noreview01");
		final Activity screen = open(a.userId);
		// The empty hint becomes visible only after the load returns, hence the wait on its
		// visibility.
		idleUntil(() -> screen.findViewById(R.id.personal_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.personal_empty).getVisibility());
		assertEquals("暂无评价", ((TextView) screen.findViewById(R.id.EmptyDip)).getText().toString());
	}
}
