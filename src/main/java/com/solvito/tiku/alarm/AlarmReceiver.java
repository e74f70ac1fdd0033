/*
 * On each broadcast, checks whether the current hour and minute match any switched-on alarm in
 * ExamApplication's two alarm lists. On the first match it posts one notification that opens the
 * app's launch screen. A static minute stamp, set only when an alarm matches, stops repeated
 * broadcasts within the same minute from posting again.
 */
package com.solvito.tiku.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The study alarms' clock: the home screen has it called repeatedly; when the time matches a
 * switched-on alarm of ExamApplication.listAlarm or listLaterAlarm, it posts a reminder that rings
 * (state true) or vibrates, once per minute.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "study_alarm";
	private static final int NOTIFY_ID = 0x5151;
	/**
	 * Minutes since the epoch of the last posted reminder; -1 means none yet. It is static, so it
	 * outlives each receiver instance within the process.
	 */
	private static long lastFiredMinute = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		// Whole minutes since the epoch: 125 000 ms gives 2. Two calls inside one clock minute
		// therefore compare equal.
		long thisMinute = now.getTimeInMillis() / 60000;
		if (thisMinute == lastFiredMinute)
			return;
		List<TimerAlarm> alarms = new ArrayList<TimerAlarm>();
		if (ExamApplication.listAlarm != null)
			alarms.addAll(ExamApplication.listAlarm);
		if (ExamApplication.listLaterAlarm != null)
			alarms.addAll(ExamApplication.listLaterAlarm);
		for (TimerAlarm alarm : alarms) {
			// The first match decides ring or vibrate, and any later match in the same minute is
			// ignored.
			if (alarm.isAlarm && alarm.Hour == hour && alarm.Minute == minute) {
				lastFiredMinute = thisMinute;
				notify(context, alarm.state);
				return;
			}
		}
	}

	private void notify(Context context, boolean ring) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 a notification needs a channel. Creating a channel whose id already
		// exists does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "学习提醒",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.menu_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("学习时间到了，开始今天的练习吧")
				.setAutoCancel(true)
				.setDefaults(ring ? Notification.DEFAULT_SOUND : Notification.DEFAULT_VIBRATE);
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder.setChannelId(CHANNEL_ID);
		// A fixed id means a new reminder replaces one still showing.
		manager.notify(NOTIFY_ID, builder.build());
	}
}
