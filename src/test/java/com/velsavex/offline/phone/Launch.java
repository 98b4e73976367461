package com.velsavex.offline.phone;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.statics.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import standin.Terminal;
import standin.UpdateServer;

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
        UpdateServer server = ((TestPhoneApplication) RuntimeEnvironment.getApplication()).updateServer;
        server.app(Files.write(Files.createTempFile("phone", ".apk"), new byte[4096]), "1.1.0", "A newer build");
        server.firmware(Files.write(Files.createTempFile("k3e", ".bin"), new byte[4096]), "19", 2);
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

    /**
     * Taps the view, shows the screen it opens once that has settled, and goes back.
     */
    private Activity visit(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        Activity screen = Screens.next();
        Screens.waitFor(() -> false, 1500);
        show(screen);
        screen.finish();
        return screen;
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

        main.findViewById(R.id.lay_tab_mine).performClick();
        Screens.waitFor(() -> false, 1000);
        show(main);
        Activity update = visit(main, R.id.lay_mine_app);
        visit(update, R.id.tv_privacy);
        visit(main, R.id.lay_mine_device);

        main.findViewById(R.id.lay_tab_function).performClick();
        Screens.waitFor(() -> false, 500);
        show(main);
        for (int entry : new int[]{R.id.lay_function_user, R.id.lay_function_classify, R.id.lay_function_visitor,
                R.id.lay_function_device, R.id.lay_function_attendance, R.id.lay_function_log}) {
            visit(main, entry);
        }
    }
}
