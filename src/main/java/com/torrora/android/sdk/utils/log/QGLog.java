package com.torrora.android.sdk.utils.log;

import android.util.Log;

/**
 * The SDK's log; it writes only in debug mode.
 */
public class QGLog {
    private static boolean debug = true;

    public static void setDebugMod(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
