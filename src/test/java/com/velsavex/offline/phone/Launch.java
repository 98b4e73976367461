package com.velsavex.offline.phone;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.statics.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Terminal;

/**
 * The app's start: Android is played by Robolectric, a device by the stand-in terminal from
 * stubs/ on 127.0.0.2, where the scan is sent. Resolves the launcher from the manifest, starts it
 * and prints each screen it reaches with its visible texts. Run it with
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private Terminal terminal;

    @Before
    public void startTerminal() throws Exception {
        Constant.SCAN_ADDRESS = "127.0.0.2";
        terminal = new Terminal("A0B1C2D3E4F5", 27, "127.0.0.2");
        terminal.hasOldData = true;
        terminal.department("d1", "Staff").user("u1", "Ann", "d1", "Staff", "")
                .visitor("v1", "Guest", "246810", System.currentTimeMillis() + 86400000L);
        terminal.start();
    }

    @After
    public void stopTerminal() {
        terminal.stop();
    }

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

        Activity bind = Screens.next();
        RecyclerView devices = bind.findViewById(R.id.list_scan_device);
        Screens.waitFor(() -> devices.getChildCount() > 0 && terminal.isConnected(), 10000);
        show(bind);
        devices.getChildAt(0).findViewById(R.id.lay_save_data).performClick();
        bind.findViewById(R.id.txt_bind_device_complete).performClick();
        Screens.waitFor(() -> bind.isFinishing(), 15000);
        show(Screens.next());

        // A second launch goes straight to the main screen, Home tab first.
        show(Screens.launch());
        Activity main = Screens.next();
        Screens.waitFor(() -> Screens.texts(main).contains("1 devices connected"), 10000);
        show(main);
    }
}
