package com.solvito.tiku.info;

/**
 * One daily study reminder. Stored as "Hour:Minute:isAlarm:state"; the list is kept sorted by
 * time of day.
 */
public class TimerAlarm implements Comparable<TimerAlarm> {
	public int Hour;
	public int Minute;
	public boolean isAlarm; // 是否开启
	public boolean state; // true 闹铃, false 震动

	@Override
	public int compareTo(TimerAlarm another) {
		// Minutes since midnight: 7:30 is 450, so earlier reminders sort first.
		return (Hour * 60 + Minute) - (another.Hour * 60 + another.Minute);
	}
}
