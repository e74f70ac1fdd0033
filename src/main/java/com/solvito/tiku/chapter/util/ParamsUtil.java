package com.solvito.tiku.chapter.util;

/**
 * Formats download sizes for the chapter lists, with two decimals.
 */
public class ParamsUtil {

	public static String byteToKb(double bytes) {
		// 1536 bytes give "1.50". The default locale chooses the decimal sign.
		return String.format("%.2f", bytes / 1024);
	}

	public static String byteToM(double bytes) {
		// 2621440 bytes give "2.50".
		return String.format("%.2f", bytes / 1024 / 1024);
	}
}
