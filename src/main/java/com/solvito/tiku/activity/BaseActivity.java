/*
 * Base for the app's screens. On creation each one shows a toast when there is no network and
 * joins ExamApplication.mActivityList, and it leaves that list again on destroy. Pause and resume
 * are reported to MobclickAgent. Both the title-bar back action and the system back key log an
 * event, finish and play the slide-out animation; subclasses override these to add behaviour.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有的activity基类  自己添加属性 进行操作
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utils.isNetConnected(this)) {
			MyToast.show(this, R.string.no_net_work_message, Toast.LENGTH_SHORT);
		}
		// Subclasses must call super.onCreate and super.onDestroy to be added to and removed from
		// this list.
		ExamApplication.mActivityList.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExamApplication.mActivityList.remove(this);
	}

	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}
	
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Sets the screen's content from a layout resource (the newer screens' name for
	 * setContentView).
	 */
	protected void setContentLayout(int layoutResID) {
		setContentView(layoutResID);
	}

}
