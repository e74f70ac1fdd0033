/*
 * Verifies that picking a subject in SelectExamLevelActivity, opened with personalCenter set, is
 * saved to the signed-in account. The account comes from the store of StandIn.start(), and its id
 * is stored under "userId" in MySharedPreferences. Once the expandable list has its adapter, the
 * test checks that there are two levels and reads the second level's name. It then expands that
 * level, clicks its first subject, presses back and polls the Account object until its subjects
 * change.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.solvito.tiku.info.SelectExamLevelInfo;
import com.solvito.tiku.util.MySharedPreferences;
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
public class SelectExamLevelActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void choosingASubjectOfALevelSavesTheLevelAndTheSubjectsAtTheService() throws Exception {
		Account a = StandIn.start().store().addAccount("e_level01");
		MySharedPreferences.getMySharedPreferences(RuntimeEnvironment.getApplication()).setIntValue("userId", a.userId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectExamLevelActivity.class)
				.putExtra("personalCenter", true);
		SelectExamLevelActivity screen = Robolectric.buildActivity(SelectExamLevelActivity.class, intent).setup().get();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandable_list);
		// The adapter is only present once the levels have loaded, so its presence marks the end
		// of the load.
		idleUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("招标采购从业人员", ((SelectExamLevelInfo) list.getExpandableListAdapter().getGroup(1)).getSubjectName());

		// the second level's first subject: group 0 and group 1 rows, then its children
		list.expandGroup(1);
		list.performItemClick(null, 2, 0);
		screen.findViewById(R.id.title_back).performClick();
		// Polls the Account object itself, because the update reaches it only after back is
		// pressed and the screen starts finishing.
		idleUntil(() -> "5671".equals(a.examSubjects));
		assertEquals("5671", a.examSubjects);
		// One choice sets two fields: the level id 5670 and the subject list "5671".
		assertEquals(5670, a.subjectLevel);
		assertTrue(screen.isFinishing());
	}
}
