/*
 * Robolectric tests of three prompt dialogs: the VIP launch prompt, the beginner's guide and the
 * VIP zone prompt. Each builds a started plain Activity, shows the dialog, clicks its views by id
 * and checks visibility or the Intent the activity was asked to start.
 */
package com.solvito.newer.tiku.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.bean.VipToast;
import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.newer.tiku.tools.XiaoBaiDialog;
import com.solvito.wantiku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner lets the Android classes run on the JVM, with shadows recording started
 * activities.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerDialogsTest {

	/** The VIP launch prompt shows its price, opens the member page, and is shown once only. */
	@Test
	public void vipOnlinePromptOpensTheMemberPageOnce() {
		// A set-up activity gives the dialog a window to attach to.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NewVipOnlineDialog dialog = new NewVipOnlineDialog(activity);
		// The price "99/年" is split at the slash: the assertions below expect "99" in the price
		// view and "年" in the unit view.
		dialog.setVipToast(new VipToast("会员上线啦", "全部题库与课程随心学", "99/年"));
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("99", ((TextView) dialog.findViewById(R.id.text_promotion_price)).getText().toString());
		assertEquals("年", ((TextView) dialog.findViewById(R.id.text_unit)).getText().toString());

		// The go button starts MemberActivity with VIP_REPORT_TYPE 8 and dismisses the prompt.
		dialog.findViewById(R.id.button_go).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemberActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(8, started.getIntExtra(MemberActivity.VIP_REPORT_TYPE, 0));
		assertFalse(dialog.isShowing());

		// A fresh instance with the same data stays hidden, so the once-only record lives outside
		// the dialog object and survives from the first instance.
		NewVipOnlineDialog again = new NewVipOnlineDialog(activity);
		again.setVipToast(new VipToast("会员上线啦", "全部题库与课程随心学", "99/年"));
		again.show();
		assertFalse(again.isShowing());
	}

	/** Without prompt data the VIP launch prompt stays hidden. */
	@Test
	public void vipOnlinePromptNeedsItsData() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NewVipOnlineDialog dialog = new NewVipOnlineDialog(activity);
		// No setVipToast call: show has no data and leaves the dialog hidden.
		dialog.show();
		assertFalse(dialog.isShowing());
	}

	/** The beginner's guide switches its text with its tabs. */
	@Test
	public void beginnersGuideSwitchesTabs() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No show call: the guide is already showing once constructed.
		XiaoBaiDialog dialog = new XiaoBaiDialog(activity);
		assertTrue(dialog.isShowing());
		// The right tab hides info1, shows info2 and shows its underline right_line.
		dialog.findViewById(R.id.right_layout).performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.info1).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.info2).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.right_line).getVisibility());
		// The left tab switches the text back.
		dialog.findViewById(R.id.left_layout).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.info1).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.info2).getVisibility());
	}

	/** The VIP zone prompt opens the member page. */
	@Test
	public void vipZonePromptOpensTheMemberPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VipZoneDialog dialog = new VipZoneDialog(activity);
		dialog.show();
		// The open button starts MemberActivity and dismisses the prompt.
		dialog.findViewById(R.id.btn_vip_zone_open).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemberActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(dialog.isShowing());
	}
}
