/*
 * Starts StandIn, opens the member page with report type 17, and waits for the status line to
 * leave its loading text. For an unpaid user the service answer must turn the status into
 * "您还不是会员".
 */
package com.solvito.newer.tiku.test_activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.solvito.wantiku.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

	/** The member page asks the service and tells an unpaid user that they are no member. */
	@Test
	public void tellsAnUnpaidUserTheyAreNoMember() throws Exception {
		StandIn.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class)
				.putExtra(MemberActivity.VIP_REPORT_TYPE, 17);
		MemberActivity activity = Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
		TextView status = (TextView) activity.findViewById(R.id.text_vip_status);
		// The status starts with "正在查询" until the answer arrives; waitUntil gives up after about
		// ten seconds.
		VipAreaDetailActivityTest.waitUntil(() -> !status.getText().toString().startsWith("正在查询"));
		assertEquals("您还不是会员", status.getText().toString());
	}
}
