/*
 * Static wrappers, one per level, that send every SDK message to android.util.Log under the tag
 * CkSdk; the tests find the SDK's messages by this tag.
 */
package com.garlelia.util;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under one tag.
 */
public class LogTag {
	public static final String TAG = "CkSdk";

	public static void verbose(String msg) {
		Log.v(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
