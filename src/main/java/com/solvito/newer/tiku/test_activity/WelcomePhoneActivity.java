/*
 * Acts as the splash screen: it restores the saved subject selection, parses the cached start-page
 * ad, and then, after a timer delay, opens the tutorial, the main screen (with the ad page on top
 * when there is a valid ad) or the pre-login screen. For two channel values read from the manifest
 * metadata, it first runs a background HTTP check whose answer sets ExamApplication.isMaskVersion;
 * the handler then schedules the routing task. Every other channel sets the flag to false and
 * schedules the task directly. The activity finishes itself in onStop, so it does not stay behind
 * the screen it opens.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.login.AdStartPageActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AdInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomePhoneActivity extends Activity
{
	private static final int REQCODE=17;
	private AdInfo mAdInfo = null;
	private static final long DURATION_TIME = 2000;
	private Timer timer;
	private TimerTask tast1;

	public int SUCCESS = 17;
	public int FAILED = 34;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ExamApplication.initPageName("");
		// The subject id and name fall back to 0 and "" when nothing has been saved yet.
		ExamApplication.subjectParentId = MySharedPreferences.getMySharedPreferences(this).getIntValue("subjectParentId", 0);
		ExamApplication.subjectParentName = MySharedPreferences.getMySharedPreferences(this).getValue("subjectParentName", "");
		init();
	}

	private void init()
	{
		// The ad is parsed synchronously before the task is scheduled, so mAdInfo is already set
		// (or still null) when the task reads it.
		initAdParse();
		timer = new Timer();
		tast1 = new TimerTask()
		{
			@Override
			public void run()
			{
				// The task runs on the Timer's own thread. The tutorial flag is checked before the
				// login state and is cleared after its first use.
				if (ExamApplication.getTutorial())
				{
					IntentUtil.startWelcomeDesActivity(WelcomePhoneActivity.this);
					ExamApplication.setTutorial(false);

				}
				else
				{
					if (ExamApplication.getLogoutTourist())
					{// 退出账号的游客
						IntentUtil.startMainActivity(WelcomePhoneActivity.this);

						// The ad page opens on top of the main screen only for a live ad. For
						// example, adId 5 with isDel 0 is shown, while isDel 1 or adId 0 is
						// skipped.
						if (mAdInfo != null && mAdInfo.isDel == 0 && mAdInfo.adId != 0)
						{
							Intent intent = new Intent(WelcomePhoneActivity.this, AdStartPageActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						}
					}
					else if (ExamApplication.getLogined())
					{
						IntentUtil.startMainActivity(WelcomePhoneActivity.this);

						if (mAdInfo != null && mAdInfo.isDel == 0 && mAdInfo.adId != 0)
						{
							Intent intent = new Intent(WelcomePhoneActivity.this, AdStartPageActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						}

					}
					else
					{
						IntentUtil.startLoginPreActivity(WelcomePhoneActivity.this);
					}
				}
			}
		};

		String channel = Utils.getMetaValue(this, "UMENG_CHANNEL");
		Log.e("UMENG_CHANNEL", "UMENG_CHANNEL : " + channel);
		// The first channel name is matched ignoring case and the second exactly. A null channel
		// matches neither and takes the else branch.
		if ("Oppo".equalsIgnoreCase(channel) || "near".equals(channel)){
			// The value 1 is formatted into the check URL as the androidStore parameter.
			Utils.executeTask(new AndroidStoreCheckedRunnable(1));
		}else {
			ExamApplication.isMaskVersion = false;
			// This waits 1000 ms, the same delay the handler uses (DURATION_TIME / 2).
			timer.schedule(tast1, 1000);
		}

	}


	class AndroidStoreCheckedRunnable implements Runnable {
		private int androidStore;

		AndroidStoreCheckedRunnable(int androidStore){
			this.androidStore = androidStore;
		}

		private String getExerciseCountURL(){
			String url = getString(R.string.url_AndroidStoreChecked, androidStore + "");

			return url;
		}

		@Override
		public void run() {
			String url = getExerciseCountURL();
			try
			{
				HttpDownload download = new HttpDownload( url);
				String content = download.getContent();
				JSONObject jsonObject = new JSONObject(content);
				// Only S == 1 together with inreview "yes" gives SUCCESS. Any other reply, a JSON
				// error or a network exception gives FAILED, and each path sends exactly one
				// message.
				if(jsonObject.optInt("S") == 1){
					String str = jsonObject.optString("inreview");
					if("yes".equals(str)) {
						mHandler.sendEmptyMessage(SUCCESS);
					}else {
						mHandler.sendEmptyMessage(FAILED);
					}
				}else {
					mHandler.sendEmptyMessage(FAILED);
				}


			}
			catch (Exception e)
			{
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}

		}

	}

	/**
	 * The handler is created without a Looper argument, so it binds to the thread that constructs
	 * the activity. Messages from the background runnable are therefore handled there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SUCCESS){
				ExamApplication.isMaskVersion = true;

			}else if (msg.what == FAILED) {
				ExamApplication.isMaskVersion = false;
			}

			// A TimerTask can be scheduled only once. This works because the runnable sends
			// exactly one message per check.
			timer.schedule(tast1, DURATION_TIME / 2);
		}
	};

	private void initAdParse()
	{
		String content = ExamApplication.getStartPageAd();
		// An empty cache skips parsing and leaves mAdInfo null, so no ad page is opened.
		if (!content.equals(""))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(content);
				int status = jsonObject.optInt("S");
				if (status == 1)
				{
					// A response with S == 1 but no "Ad" object makes getJSONObject throw a
					// JSONException, which the catch below handles by leaving mAdInfo null.
					JSONObject jSONObjectAd = jsonObject.getJSONObject("Ad");
					mAdInfo = new AdInfo();
					mAdInfo.adId = jSONObjectAd.optInt("ADId");
					mAdInfo.adTitle = jSONObjectAd.optString("ADTitle");
					mAdInfo.isDel = jSONObjectAd.optInt("IsDel");
					mAdInfo.adUrl = jSONObjectAd.optString("Url");
					mAdInfo.adIntentType = jSONObjectAd.optInt("ADType");
					mAdInfo.CourseId = jSONObjectAd.optString("CourseId");
					Log.v("GetStartPageAdRunnable", "nfo.isDel :: " + mAdInfo.adTitle);
				}
			} catch (JSONException e)
			{
				// Malformed content also leaves mAdInfo null, so routing behaves as if there were
				// no ad.
				mAdInfo = null;
				e.printStackTrace();
			}
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing here removes the splash screen from the back stack once the next screen covers
		// it.
		finish();
	}
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();	
	}
}
