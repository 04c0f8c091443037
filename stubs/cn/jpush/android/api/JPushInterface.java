/*
 * Only logs init, in debug mode; JPush's init starts its push service.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK, which no registry serves. There is no push server here: init only
 * notes that it ran and no registration id is ever handed out.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName() + ": no push server, nothing registered");
        }
    }

    /** Empty until a push server has registered the device, which never happens here. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
