/*
 * Stand-in for the outside helper library's LogUtil (com.zl.android.utils), which can't be had:
 * only the error logging LoginActivity calls.
 */
package com.zl.android.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "eforp";

	/**
	 * Logs message and the throwable's stack trace at error level.
	 */
	public static void error(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}
