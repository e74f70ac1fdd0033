package com.solvito.tiku;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the app's package name, then hands it on to the handler that
 * was installed before (which ends the process as usual).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	/**
	 * Created on first use; synchronized so concurrent callers share one instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context, since this handler lives as long as the process.
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Installing twice must not make this handler its own successor.
		if (current != this)
			defaultHandler = current;
		// Installed again on each call, but the earlier handler is remembered only when it is not
		// this one.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// init sets context before it installs this handler.
		Log.e(TAG, "Uncaught exception in " + context.getPackageName() + ", thread " + thread.getName(), ex);
		// With no earlier handler, the exception is only logged.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
