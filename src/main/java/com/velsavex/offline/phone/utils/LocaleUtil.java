/*
 * Switches the app's language: LANGUAGE_ENGLISH selects English and any other value selects
 * simplified Chinese. The choice becomes the JVM default and is applied to the resources of the
 * given context and of its application.
 */
package com.velsavex.offline.phone.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;
import com.velsavex.offline.phone.statics.Language;

/**
 * Language 1 is Chinese, 2 is English.
 */
public class LocaleUtil {

    public static void updateLocale(Context context, int language) {
        Locale locale = language == Language.LANGUAGE_ENGLISH ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        // Skipped when the context is itself the application, so the same resources are not
        // updated twice.
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            apply(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
