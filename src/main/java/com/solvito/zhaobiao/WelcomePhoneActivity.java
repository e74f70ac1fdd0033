/*
 * Shows a welcome layout, then after two seconds opens the tutorial, main or pre-login screen and
 * closes itself. Push-service pause and resume calls bracket the lifecycle hooks.
 */
package com.solvito.zhaobiao;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.util.IntentUtil;

public class WelcomePhoneActivity extends InstrumentedActivity {
	private static final long DURATION_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		Handler handler = new Handler();
		// The page name is initialized only when the merge state is off.
		if (!VersionConfig.getMergeState(this)) {
			ExamApplication.initPageName("");
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The tutorial takes priority over login state, and its flag is cleared after
				// starting so it appears only once.
				if (ExamApplication.getTutorial()) {
					IntentUtil.startTutorialActivity(WelcomePhoneActivity.this);
					ExamApplication.setTutorial(false);
				} else if (ExamApplication.getLogined()) {
					IntentUtil.startMainActivity(WelcomePhoneActivity.this);
				} else {
					IntentUtil.startLoginPreActivity(WelcomePhoneActivity.this);
				}
				// Finishing keeps back navigation from returning to the welcome screen.
				finish();
			}
		}, DURATION_TIME);
	}
	
	@Override
	protected void onPause() {
		Log.v("JPushInterface", "onPause");
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

}
