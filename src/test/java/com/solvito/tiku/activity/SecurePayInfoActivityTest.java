/*
 * Checks that SecurePayInfoActivity finishes with RESULT_OK only after the purchase is recorded.
 * An account is added to the store returned by StandIn.start(), and its id is saved under "userId"
 * in MySharedPreferences. The screen is opened with the extras that a paper purchase passes, and
 * its item and price labels are checked. The pay button is then pressed twice. The first press,
 * with nothing marked as bought, must leave the screen open with a toast. The second, made after
 * store.markPurchased, must finish it.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
public class SecurePayInfoActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void payingReturnsOkOnlyOnceThePurchaseIsMarked() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("join_pay01");
		MySharedPreferences.getMySharedPreferences(RuntimeEnvironment.getApplication()).setIntValue("userId", a.userId);
		// as SimulationPaperActivity opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurePayInfoActivity.class);
		// The double 98.0 is expected to show as "价格：¥98", with no decimal part.
		intent.putExtra("Price", 98.0);
		intent.putExtra("PaperId", 7001);
		intent.putExtra("Explan", "全真模考");
		intent.putExtra("ExpireDesc", "");
		intent.putExtra("ItemType", 1);
		intent.putExtra("duration", "2026年12月12日 至 2027年06月30日");
		intent.putExtra("currentExamName", "招标师");
		Activity screen = Robolectric.buildActivity(SecurePayInfoActivity.class, intent).setup().get();
		assertEquals("招标师\n全真模考", ((TextView) screen.findViewById(R.id.tv_pay_item)).getText().toString());
		assertEquals("价格：¥98", ((TextView) screen.findViewById(R.id.tv_pay_price)).getText().toString());

		screen.findViewById(R.id.btn_pay).performClick();
		// The button is enabled again once the check has ended, so waiting on it keeps the toast
		// from being read too early.
		idleUntil(() -> screen.findViewById(R.id.btn_pay).isEnabled());
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		// The key joins ItemType 1 and PaperId 7001, both taken from the extras above.
		store.markPurchased(a.userId, "item/1/7001");
		screen.findViewById(R.id.btn_pay).performClick();
		idleUntil(screen::isFinishing);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
