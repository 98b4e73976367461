package com.velsavex.offline.phone;

import android.app.Activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.main.mine.LanguageActivity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.velsavex.offline.phone.statics.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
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

    /**
     * Started before each test and stopped after it, so its port is free for the next.
     */
    private Terminal terminal;

    @Before
    public void startTerminal() throws Exception {
        // The application under test here is TestPhoneApplication, which holds the update server.
        UpdateServer server = ((TestPhoneApplication) RuntimeEnvironment.getApplication()).updateServer;
        // Each file is 4096 zero bytes in a temp file; only the version and description strings
        // differ.
        server.app(Files.write(Files.createTempFile("phone", ".apk"), new byte[4096]), "1.1.0", "A newer build");
        server.firmware(Files.write(Files.createTempFile("k3e", ".bin"), new byte[4096]), "19", 2);
        // The bind screen's scan goes to this terminal's address.
        Constant.SCAN_ADDRESS = "127.0.0.2";
        terminal = new Terminal("A0B1C2D3E4F5", 27, "127.0.0.2");
        // The terminal is seeded as a device that already holds data: one department, one user in
        // it, and a visitor valid until 86400000 ms (one day) from now.
        terminal.hasOldData = true;
        terminal.department("d1", "Staff").user("u1", "Ann", "d1", "Staff", "")
                .visitor("v1", "Guest", "246810", System.currentTimeMillis() + 86400000L);
        // One detection log for user u1, stamped now.
        terminal.log("L1", "u1", System.currentTimeMillis(), 37.9);
        // Attendance settings for this device: 09:00 and 18:00, days 1 to 5, department d1.
        terminal.attendanceSetting = new JSONObject().put("attendance_device", "A0B1C2D3E4F5")
                .put("attendance_morning_time", "09:00").put("attendance_afternoon_time", "18:00")
                .put("attendance_days", new JSONArray("[1,2,3,4,5]")).put("attendance_departments", new JSONArray("[\"d1\"]"));
        terminal.start();
    }

    @After
    public void stopTerminal() {
        terminal.stop();
    }

    private Activity show(Activity activity) {
        // Prints '== ', then the simple class name, then the texts Screens.texts collected.
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Screens.texts(activity));
        return activity;
    }

    /**
     * Taps the view and shows the screen it opens once that has settled.
     */
    private Activity open(View view) throws Exception {
        view.performClick();
        Activity screen = Screens.next();
        // Fixed pause so the new screen finishes loading before its texts are printed.
        Screens.waitFor(() -> false, 1500);
        return show(screen);
    }

    /**
     * Opens the screen the view leads to, and goes back.
     */
    private Activity visit(Activity from, int viewId) throws Exception {
        Activity screen = open(from.findViewById(viewId));
        // Finishing the opened screen returns to from for the next step. The screen is still
        // returned so its views stay usable, as start does with the update screen.
        screen.finish();
        return screen;
    }

    /**
     * Opens the screen the first row of the list leads to through the given view, and goes back.
     */
    private void visitRow(Activity from, int listId, int viewId) throws Exception {
        RecyclerView list = from.findViewById(listId);
        View view = list.getLayoutManager().findViewByPosition(0).findViewById(viewId);
        // Some rows put the click on the parent rather than the named view, so the parent is
        // tapped when the view itself is not clickable.
        open(view.isClickable() ? view : (View) view.getParent()).finish();
    }

    /**
     * Swipes the first row open and opens the screen its menu entry leads to, and goes back.
     */
    private void visitMenu(Activity from, int listId, int textId) throws Exception {
        SwipeRecyclerView list = from.findViewById(listId);
        list.smoothOpenRightMenu(0);
        // Pauses while the row's menu opens.
        Screens.waitFor(() -> false, 500);
        // The entry's text view sits inside the item that takes the click, so its parent is
        // tapped.
        open((View) Screens.find(list.getLayoutManager().findViewByPosition(0), from.getString(textId)).getParent()).finish();
    }

    @Test
    public void start() throws Exception {
        // First launch: the language screen, then English, which restarts it.
        show(Screens.launch());
        Activity language = show(Screens.next());
        language.findViewById(R.id.txt_language_english).performClick();
        language = show(Screens.next());
        language.findViewById(R.id.txt_language_next).performClick();

        Activity bind = Screens.next();
        RecyclerView devices = bind.findViewById(R.id.list_scan_device);
        // The wait's result is not checked: the bind screen is printed whether or not the device
        // turned up.
        Screens.waitFor(() -> devices.getChildCount() > 0 && terminal.isConnected(), 10000);
        show(bind);
        // Ticks the first row's save-data option, then completes binding.
        devices.getChildAt(0).findViewById(R.id.lay_save_data).performClick();
        bind.findViewById(R.id.txt_bind_device_complete).performClick();
        // Waits up to 15000 for binding to close the screen, then shows the screen that follows.
        Screens.waitFor(() -> bind.isFinishing(), 15000);
        show(Screens.next());

        // A second launch goes straight to the main screen, Home tab first.
        show(Screens.launch());
        Activity main = Screens.next();
        // The home tab is ready once it reports the one terminal as connected.
        Screens.waitFor(() -> Screens.texts(main).contains("1 devices connected"), 10000);
        show(main);

        main.findViewById(R.id.lay_tab_mine).performClick();
        Screens.waitFor(() -> false, 1000);
        show(main);
        // The update screen is kept open long enough to reach the privacy screen from it.
        Activity update = visit(main, R.id.lay_mine_app);
        visit(update, R.id.tv_privacy);
        visit(main, R.id.lay_mine_device);

        main.findViewById(R.id.lay_tab_function).performClick();
        Screens.waitFor(() -> false, 500);
        show(main);
        Activity users = open(main.findViewById(R.id.lay_function_user));
        // Each manager screen is toured the same way: its add entry, then its first row, and for
        // users also the swipe-menu edit.
        visit(users, R.id.lay_user_add);
        visitRow(users, R.id.list_user, R.id.rl_item_user);
        visitMenu(users, R.id.list_user, R.string.string_edit);
        users.finish();
        Activity classifies = open(main.findViewById(R.id.lay_function_classify));
        visit(classifies, R.id.lay_classify_add);
        visitRow(classifies, R.id.list_classify, R.id.rl_item_classify);
        classifies.finish();
        Activity visitors = open(main.findViewById(R.id.lay_function_visitor));
        visit(visitors, R.id.lay_visitor_add);
        visitRow(visitors, R.id.list_visitor, R.id.txt_visitor_name);
        visitors.finish();
        Activity deviceList = open(main.findViewById(R.id.lay_function_device));
        visitRow(deviceList, R.id.list_device, R.id.ll_item_device);
        visitMenu(deviceList, R.id.list_device, R.string.device_password);
        visit(deviceList, R.id.lay_high_temp);
        deviceList.finish();
        Activity attendance = open(main.findViewById(R.id.lay_function_attendance));
        visit(attendance, R.id.ll_attendance_settings);
        // Sync, then wait for overview rows before opening the first one.
        attendance.findViewById(R.id.lay_attendance_sync).performClick();
        RecyclerView overview = attendance.findViewById(R.id.list_attendance_overview);
        Screens.waitFor(() -> overview.getChildCount() > 0, 10000);
        show(attendance);
        visitRow(attendance, R.id.list_attendance_overview, R.id.txt_attendance_overview_name);
        attendance.finish();
        visit(main, R.id.lay_function_log);

        // Screens that nothing in the app starts, but that are declared.
        show(Screens.start(new Intent(main, LanguageActivity.class))).finish();
        show(Screens.start(new Intent(main, TestActivity.class))).finish();
    }
}
