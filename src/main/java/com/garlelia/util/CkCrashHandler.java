/*
 * A process-wide uncaught-exception handler with one instance. init installs it and keeps the
 * previous default handler, and uncaughtException writes the thread name and stack trace to a new
 * file before passing the exception on.
 */
package com.garlelia.util;

import android.content.Context;

import com.garlelia.CkGlobalSetting;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes each uncaught exception to a file of CkGlobalSetting.CRASH_DIR, then hands it to the
 * handler that was installed before.
 */
public class CkCrashHandler implements Thread.UncaughtExceptionHandler {
	private static CkCrashHandler sInstance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CkCrashHandler() { }

	public static synchronized CkCrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CkCrashHandler();
		}
		return sInstance;
	}

	/**
	 * Installs this handler once; later calls change nothing.
	 */
	public synchronized void init(Context context) {
		// mContext doubles as the installed flag; init must run before any crash, since
		// uncaughtException needs it to find the folder.
		if (mContext != null) {
			return;
		}
		mContext = context.getApplicationContext();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		FileCache cache = new FileCache(mContext, CkGlobalSetting.CRASH_DIR);
		cache.writeJsonData("thread: " + thread.getName() + "\n" + trace,
				"crash-" + System.currentTimeMillis() + ".log", true);
		LogTag.error("uncaughtException(): " + ex);
		// Passing the exception on keeps the prior behaviour; with no prior handler, handling ends
		// here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
