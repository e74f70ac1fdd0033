package com.solvito.tiku.util;

import android.content.Context;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.zhaobiao.R;

/**
 * Reports the steps of the "add the teacher on WeChat" funnel to the service: where the user
 * was (position) and what they did there (action, e.g. 1 shown, 2 tapped).
 */
public class WeChatStatisticsUtils {
	private static WeChatStatisticsUtils instance;

	/**
	 * Synchronized so that two threads calling first still get one shared instance.
	 */
	public static synchronized WeChatStatisticsUtils getInstence() {
		if (instance == null)
			instance = new WeChatStatisticsUtils();
		return instance;
	}

	/** Sends one step on a worker thread; a failed report is dropped. */
	public void execute(Context context, int position, int action) {
		// A null context falls back to the application instance, so callers may pass null.
		Context app = context != null ? context.getApplicationContext() : ExamApplication.getInstance();
		// The URL is built on the calling thread; the task captures only the finished string.
		final String url = app.getString(R.string.url_wechat_statistics,
				ExamApplication.getAccountInfo().userId, VersionConfig.getSubjectParent(), position, action);
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					new HttpDownload(url).getContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
