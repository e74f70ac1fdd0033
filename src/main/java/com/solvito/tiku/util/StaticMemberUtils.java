package com.solvito.tiku.util;

import android.app.Activity;

import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.SelectExamLevelInfo;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State handed between screens in memory: the open paper (its pages and its parsed map with the
 * user's answers), the screens showing it, the exam list of the side menu and the exam level
 * choice being made.
 */
public class StaticMemberUtils {
	/**
	 * All state here is static. It lasts as long as the process and is gone after the process
	 * ends, so every reader must expect null.
	 */
	private static List<PaperXiaoTiInfo> paperXiaoTiInfoList;
	private static Map<String, Object> paperMap;
	/**
	 * A static reference keeps the activity in memory until it is replaced or set to null.
	 */
	private static Activity displayPapersActivity;
	private static List<SlidingMenuEaxmListInfo> slidingMenuExamList;
	private static HashMap<String, List<SlidingMenuEaxmListInfo>> doubleLevelMap;
	private static List<SelectExamLevelInfo> parentNameList;

	public static List<PaperXiaoTiInfo> getPaperXiaoTiInfoList() {
		return paperXiaoTiInfoList;
	}

	public static void setPaperXiaoTiInfoList(List<PaperXiaoTiInfo> list) {
		// The list is kept as given, not copied, so a change made by one screen is seen by all of
		// them.
		paperXiaoTiInfoList = list;
	}

	public static Map<String, Object> getPaperMap() {
		return paperMap;
	}

	public static void setPaperMap(Map<String, Object> map) {
		// The same map carries answers, option lists, timings and analysis marks under text keys.
		paperMap = map;
	}

	public static void setDisplayPapersActivity(Activity activity) {
		displayPapersActivity = activity;
	}

	public static List<SlidingMenuEaxmListInfo> geSlidingMenuExamList() {
		return slidingMenuExamList;
	}

	public static void setSlidingMenuExamList(List<SlidingMenuEaxmListInfo> list) {
		slidingMenuExamList = list;
	}

	public static HashMap<String, List<SlidingMenuEaxmListInfo>> getDoubleLevelMap() {
		return doubleLevelMap;
	}

	public static void setDoubleLevelMap(HashMap<String, List<SlidingMenuEaxmListInfo>> map) {
		doubleLevelMap = map;
	}

	public static List<SelectExamLevelInfo> getParentNameList() {
		return parentNameList;
	}

	public static void setParentNameList(List<SelectExamLevelInfo> list) {
		parentNameList = list;
	}

	/**
	 * Drops the exam level choice (the levels with their selection marks), so the level screen
	 * loads them afresh next time.
	 */
	public static void clearlistChoice() {
		doubleLevelMap = null;
		parentNameList = null;
	}

	/** The paper screen open now, or null. */
	public static Activity getDisplayPapersActivity() {
		return displayPapersActivity;
	}

	/**
	 * Like displayPapersActivity, this keeps the screen in memory until it is replaced or set to
	 * null.
	 */
	private static com.solvito.tiku.activity.DisplayAnalysisActivity displayAnalysisActivity;

	public static void setDisplayAnalysisActivity(com.solvito.tiku.activity.DisplayAnalysisActivity activity) {
		displayAnalysisActivity = activity;
	}

	/** The analysis screen open now, or null. */
	public static com.solvito.tiku.activity.DisplayAnalysisActivity getDisplayAnalysisActivity() {
		return displayAnalysisActivity;
	}
}
