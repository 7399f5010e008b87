// Stand-in of the OpenSet ad/content SDK (com.kc.openset): the SDK's log, written to the Android log.
package com.kc.openset.util;

import android.util.Log;

public class Logger {
    public static void init() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    /** The entries go straight to the Android log, so nothing waits here. */
    public static void flush() {
    }
}
