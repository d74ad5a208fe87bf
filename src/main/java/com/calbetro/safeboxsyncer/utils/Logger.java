/*
 * Debug messages go out as given or, with a context, prefixed by its simple class name;
 * log(Throwable) writes a warning with the stack trace, while logException and error write at
 * error level.
 */
package com.calbetro.safeboxsyncer.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag.
 */
public final class Logger {
	private static final String TAG = "SafeboxSyncer";

	/**
	 * Only logs the context's package name; it keeps no state, so the other methods do not depend
	 * on it.
	 */
	public static void init(Context context) {
		log(context);
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(Context context, String message) {
		log(context.getClass().getSimpleName() + ": " + message);
	}

	public static void log(Context context) {
		log(context, context.getPackageName());
	}

	public static void log(Throwable e) {
		Log.w(TAG, e);
	}

	public static void logException(Throwable e) {
		// A null message is logged as the text "null".
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void logEvent(Context context, String event) {
		log(context, event);
	}

	public static void logWithContext(Context context, String message) {
		log(context, message);
	}

	public static void error(Throwable e) {
		logException(e);
	}
}
