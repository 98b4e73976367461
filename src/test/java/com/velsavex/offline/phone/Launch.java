package com.velsavex.offline.phone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Android is played by Robolectric. Resolves the launcher from the manifest,
 * starts it and prints each screen it reaches with its visible texts. Run it with
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Screens.texts(activity));
        return activity;
    }

    @Test
    public void start() throws Exception {
        show(Screens.launch());
        Activity language = show(Screens.next());
        language.findViewById(R.id.txt_language_english).performClick();
        language = show(Screens.next());
        language.findViewById(R.id.txt_language_next).performClick();
        show(Screens.next());
    }
}
