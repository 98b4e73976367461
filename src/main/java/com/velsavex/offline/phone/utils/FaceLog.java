/*
 * Thin wrappers over android.util.Log at debug, info and error levels.
 */
package com.velsavex.offline.phone.utils;

import android.util.Log;

/**
 * The app's log calls.
 */
public class FaceLog {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so Log never receives null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
