/*
 * Drives the alarm list screen through adding one alarm: the empty image shows first, the add
 * button opens a picker dialog whose wheels and buttons are set, and the test then checks the list
 * row, the hidden empty image and the saved preference.
 */
package com.solvito.tiku.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {

	@Test
	public void addsADailyAlarmAndSavesIt() throws Exception {
		StandIn.start();
		AlarmListActivity screen = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.image_alarm_empty).getVisibility());

		// The picker is a dialog, so it is fetched as the latest dialog shown after the add click
		// rather than from the screen's own views.
		screen.findViewById(R.id.alarm_add).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(30);
		picker.findViewById(R.id.btn_zhendong).performClick();
		picker.findViewById(R.id.btn_positive).performClick();
		// Running the main looper's queued tasks lets the list update posted after the positive
		// click take effect before the list is read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) screen.findViewById(R.id.lv_alarm);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("07:30", ((TextView) row.findViewById(R.id.tv_alarmtime)).getText().toString());
		assertEquals("每日 震动", ((TextView) row.findViewById(R.id.tv_alarmstate)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.image_alarm_empty).getVisibility());
		// The saved value starts with the 7 and 30 picked on the wheels, followed by two flags.
		assertEquals("7:30:true:false", MySharedPreferences.getMySharedPreferences(screen).getValue("alarm", ""));
	}
}
