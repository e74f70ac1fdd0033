/*
 * Calls the alarm receiver directly while the application's shared alarm list holds one alarm set
 * to the current hour and minute, and checks that it posts a notification only once that alarm's
 * isAlarm flag is on.
 */
package com.solvito.tiku.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.TimerAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Test
	public void remindsAtTheTimeOfASwitchedOnAlarmOnly() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Calendar now = Calendar.getInstance();
		TimerAlarm alarm = new TimerAlarm();
		alarm.Hour = now.get(Calendar.HOUR_OF_DAY);
		alarm.Minute = now.get(Calendar.MINUTE);
		alarm.isAlarm = false;
		alarm.state = false;
		// listAlarm is static, so it is cleared first to keep alarms left by other tests from
		// adding notifications.
		ExamApplication.listAlarm.clear();
		ExamApplication.listAlarm.add(alarm);

		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		alarm.isAlarm = true;
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		// The count covers all notifications, so 1 means the first call posted none and the second
		// call posted one.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("学习时间到了，开始今天的练习吧", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
	}
}
