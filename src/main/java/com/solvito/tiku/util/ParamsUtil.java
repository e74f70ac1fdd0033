package com.solvito.tiku.util;

/**
 * Formats the player's positions and lengths.
 */
public class ParamsUtil {

	/** Milliseconds as mm:ss, or hh:mm:ss from one hour on. */
	public static String millsecondsToStr(int millseconds) {
		// Parts below a second are dropped: 3,725,400 ms gives 01:02:05, and 59,999 ms gives
		// 00:59.
		int seconds = millseconds / 1000;
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%02d:%02d", minutes, seconds);
	}
}
