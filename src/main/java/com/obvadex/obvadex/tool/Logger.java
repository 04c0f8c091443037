/*
 * Forwards to android.util.Log at info or debug level, under the caller's tag.
 */
package com.obvadex.obvadex.tool;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
