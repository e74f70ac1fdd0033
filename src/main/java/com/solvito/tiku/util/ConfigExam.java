package com.solvito.tiku.util;

/**
 * Settings the screens share while the app runs. The screens load them from MySharedPreferences
 * and write them back there themselves.
 */
public class ConfigExam {
	/** Night colours on the paper, analysis and list screens. */
	public static boolean bNightMode = false;
	/** Text size step chosen on the paper screens: 0 small, 1 middle, 2 large. */
	public static int TypeMemberSize = 0;
	/** Text size in sp for the step in TypeMemberSize, from Utils.getTypeFaceSize. */
	public static float TypefaceSize = 16;
	/** Audio quality folder the audio files are played and stored from: "large", "middle" or "normal". */
	public static String Audioroot = "normal";
	/** Whether the home screen is shown for the first time. */
	public static boolean LoginFirst = true;
	/** Whether paid upgrades are offered to this version; the server decides. */
	public static boolean bIsPay = true;
	/** Exam level chosen by the user (-1 none) and its name. */
	public static int subject_exam_level = -1;
	/**
	 * These are static fields. A new process starts from these defaults until the screens load the
	 * saved values again.
	 */
	public static String subject_exam_level_name = "";
}
