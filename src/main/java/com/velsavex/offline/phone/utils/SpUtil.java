/*
 * Typed get and put calls on one private SharedPreferences file named by Constant.SP_NAME; each
 * call looks the file up again through the context.
 */
package com.velsavex.offline.phone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavex.offline.phone.statics.Constant;

/**
 * The app's preferences, all in the one file that the screens also read directly.
 */
public class SpUtil {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Returns defValue when the key is absent; a key stored under another type makes
        // SharedPreferences throw ClassCastException.
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to memory at once and to disk in the background, so a following get already
        // sees the value.
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
