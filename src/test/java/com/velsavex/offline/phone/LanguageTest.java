/*
 * Checks the first-start language choice through SetLanguageActivity and the preferences it
 * writes. The language screen appears until a language is confirmed. Picking a different language
 * stores it and restarts the screen in that language, while picking the stored one does nothing.
 * Once a choice is confirmed, later starts go straight to binding.
 */
package com.velsavex.offline.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velsavex.offline.phone.init.BindDeviceActivity;
import com.velsavex.offline.phone.init.SetLanguageActivity;
import com.velsavex.offline.phone.statics.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private SharedPreferences prefs() {
        // The preferences file the app reads, so tests can seed and check the same keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartChoosesLanguageThenBinds() throws Exception {
        Screens.launch();
        Activity language = Screens.next();
        assertEquals(SetLanguageActivity.class, language.getClass());
        // The first start also stores a group id 16 characters long.
        assertEquals(16, prefs().getString(Constant.SP_GROUP_ID, "").length());
        assertTrue(language.findViewById(R.id.txt_language_chinese).isSelected());
        // Chinese is the default selection, and before any choice the screen's texts are the
        // Chinese ones.
        assertTrue(Screens.texts(language).contains("下一步"));

        // Choosing English restarts the screen in English.
        language.findViewById(R.id.txt_language_english).performClick();
        // English is stored as 2. The other test stores 1 before tapping Chinese.
        assertEquals(2, prefs().getInt(Constant.SP_CURRENT_LANGUAGE, 1));
        Activity english = Screens.next();
        assertEquals(SetLanguageActivity.class, english.getClass());
        assertTrue(Screens.texts(english).contains("Next"));
        assertTrue(english.findViewById(R.id.txt_language_english).isSelected());

        english.findViewById(R.id.txt_language_next).performClick();
        // Next records that a language was chosen, and later starts check this flag.
        assertTrue(prefs().getBoolean(Constant.SP_HAS_CHOOSE_LANGUAGE, false));
        Intent bind = Screens.nextStarted();
        assertEquals(BindDeviceActivity.class.getName(), bind.getComponent().getClassName());

        // The next start skips the language screen.
        Screens.launch();
        assertEquals(BindDeviceActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void choosingTheSavedLanguageDoesNotRestart() throws Exception {
        // Saved beforehand, so the tap on Chinese picks the language already stored and nothing
        // restarts.
        prefs().edit().putInt(Constant.SP_CURRENT_LANGUAGE, 1).apply();
        Activity language = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SetLanguageActivity.class));
        language.findViewById(R.id.txt_language_chinese).performClick();
        assertFalse(language.isFinishing());
        assertEquals(null, Screens.nextStarted());
    }
}
