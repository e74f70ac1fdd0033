package com.solvito.tiku.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of a paper being answered that must close once the paper is submitted;
 * finishAll closes every one still held.
 */
public class ActivitySubmitPapersUtils {
	/**
	 * One holder for the process, created on first use.
	 */
	private static ActivitySubmitPapersUtils instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized ActivitySubmitPapersUtils getInstance() {
		if (instance == null)
			instance = new ActivitySubmitPapersUtils();
		return instance;
	}

	public void finishAll() {
		// A copy, because finishing a screen may remove it from the list.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing())
				activity.finish();
		}
		// Emptied after the loop, so a second finishAll finds nothing to close.
		activityList.clear();
	}
}
