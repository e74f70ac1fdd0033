package com.solvito.tiku.config;

import android.content.Context;
import android.text.TextUtils;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

/**
 * What differs between the builds of this code base. Each single-exam app (this one is
 * com.solvito.zhaobiao) serves one exam, named by the short name in packageName. The merged
 * app, com.solvito.wantiku, serves several exams and takes the exam from the account at login
 * (setPageName). The feature switches below are those of this build.
 */
public class VersionConfig {
	/** Package of the merged app that serves several exams. */
	private static final String MERGE_PACKAGE = "com.solvito.wantiku";

	/** The exams known here, by index: short name, exam (subject parent) id, title. */
	private static final String[] EXAM_NAMES = { "zhaobiao" };
	/**
	 * EXAM_NAMES, EXAM_IDS and EXAM_TITLES are read by the same index, so they must keep the same
	 * length and order.
	 */
	private static final int[] EXAM_IDS = { 12 };
	private static final String[] EXAM_TITLES = { "招标师" };

	/** Ids of this app at the share platforms: QQ app id, QQ app key, WeChat app id. */
	private static final String[] SHARE_IDS = { "1100000000", "qqappkey0000000", "wx0000000000000000" };

	/** Short name of the exam being served, e.g. "zhaobiao"; empty until ExamApplication.initPageName. */
	public static String packageName = "";

	/**
	 * The running package decides the answer, so the same code answers differently in each build.
	 */
	public static boolean getMergeState(Context context) {
		return MERGE_PACKAGE.equals(context.getPackageName());
	}

	/**
	 * Makes the exam with this id the one served (merged app: the exam of the account that just
	 * logged in). An id not known here leaves the exam as it is.
	 */
	public static void setPageName(int subjectParentId) {
		// The loop does not stop at a match, so when an id is listed twice the last match wins.
		for (int i = 0; i < EXAM_IDS.length; i++) {
			if (EXAM_IDS[i] == subjectParentId) {
				packageName = EXAM_NAMES[i];
				// Saved so that currentExam still finds the exam after the process restarts and
				// the static field is empty again.
				MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance()).setValue(
						"packageName", packageName);
			}
		}
	}

	/** Id of the exam served, as the server's SubjectParentId. */
	public static int getSubjectParent() {
		// The index is always valid because currentExam falls back to 0; this needs at least one
		// exam listed.
		return EXAM_IDS[currentExam(ExamApplication.getInstance())];
	}

	public static int getSubjectParent(Context context) {
		return EXAM_IDS[currentExam(context)];
	}

	/** Title of the exam served, shown on the home screen of the merged app. */
	public static String getTitlteContentName() {
		return EXAM_TITLES[currentExam(ExamApplication.getInstance())];
	}

	/**
	 * Index of the exam served: the one named by packageName, or by the name saved at the last
	 * start when the process was restarted since, or else the first.
	 */
	private static int currentExam(Context context) {
		String name = packageName;
		// packageName is static, so it is empty again after a process restart; the saved name is
		// used then.
		if (TextUtils.isEmpty(name))
			name = MySharedPreferences.getMySharedPreferences(context).getValue("packageName", "");
		for (int i = 0; i < EXAM_NAMES.length; i++) {
			if (EXAM_NAMES[i].equals(name))
				return i;
		}
		// An unknown or unset name selects the first exam.
		return 0;
	}

	/** Whether the exam is chosen as level and then subjects (SelectExamLevelActivity). */
	public static boolean getIsDoubleLevel(Context context) {
		return true;
	}

	/** Civil-service build: areas are exam areas, and the profile counts one subject only. */
	public static boolean getGWyuanState() {
		return false;
	}

	/** Health-exam build: levels are shown without names, and every level can be picked. */
	public static boolean getWeiShengState(Context context) {
		return false;
	}

	/** Whether registration hides the exam choice. */
	public static boolean getSelectExamState() {
		return false;
	}

	/** Papers open to be answered (true) or only in the analysis mode (false). */
	public static boolean getPapersLoadedState() {
		return true;
	}

	/** Whether the build has listening questions whose audio can be downloaded. */
	public static boolean getAudioState() {
		return false;
	}

	/** Whether the profile shows the audio download row. */
	public static boolean getListenerViewState(Context context) {
		return getAudioState();
	}

	/** Whether the paper screens play the audio of listening questions. */
	public static boolean getSettingAudioState(Context context) {
		return getAudioState();
	}

	/** Whether the home screen hides the icons at its right. */
	public static boolean getRightIconState() {
		return false;
	}

	public static String[] getShareIds() {
		// The array itself is returned, not a copy.
		return SHARE_IDS;
	}

	/** The Baidu key of the app, from the manifest's "api_key" meta-data. */
	public static String getBaiDuKey(Context context) {
		return Utils.getMetaValue(context, "api_key");
	}

	/** Page explaining the user levels and wealth points. */
	public static String getDengjiURL(Context context) {
		return context.getString(R.string.url_level_explain);
	}
}
