/*
 * Reads the installed app's versionName and hides the soft keyboard.
 */
package com.velsavex.offline.phone.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * App version and soft keyboard.
 */
public class SystemUtils {

    /**
     * The installed versionName, or null.
     */
    public static String getVersionName(Context context) {
        try {
            // Any failure, such as NameNotFoundException, returns null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static void close(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The window token ties the request to the view's window; flags 0 hides the keyboard
            // however it was opened.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
