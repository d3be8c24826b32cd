/*
 * Thin static wrappers that send the library's messages to Android's log at debug, info or error
 * level under the caller's tag.
 */
package com.alrano.android.util;

import android.util.Log;

/**
 * The library's log, over android.util.Log. A null message is logged as "null" rather than
 * thrown on.
 */
public class AppLogger {

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void printStackTrace(String tag, Throwable throwable) {
		// Uses the throwable's message as the text and logs its stack trace; a null throwable
		// throws NullPointerException here.
		Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
	}
}
