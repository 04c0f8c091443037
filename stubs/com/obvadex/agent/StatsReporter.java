package com.obvadex.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which no registry serves: it sends nothing anywhere and only logs
 * what it is told, under the tag StatsReporter.
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void reportStartup(Context context) {
        Log.i(TAG, "startup " + context.getClass().getSimpleName());
    }

    public static void reportShutdown(Context context) {
        Log.i(TAG, "shutdown " + context.getClass().getSimpleName());
    }

    public static void reportEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }
}
