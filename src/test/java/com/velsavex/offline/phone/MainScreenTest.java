package com.velsavex.offline.phone;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.greendao.gen.DaoSession;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.main.MainActivity;
import com.velsavex.offline.phone.main.home.HomeFragment;
import com.velsavex.offline.phone.main.function.attendance.AttendanceManagerActivity;
import com.velsavex.offline.phone.main.function.classify.ClassifyManagerActivity;
import com.velsavex.offline.phone.main.function.device.DeviceManagerActivity;
import com.velsavex.offline.phone.main.function.log.DetectLogActivity;
import com.velsavex.offline.phone.main.function.user.UserManagerActivity;
import com.velsavex.offline.phone.main.function.visitor.VisitorManagerActivity;
import com.velsavex.offline.phone.statics.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Terminals started by the current test, stopped in tearDown.
     */
    private final List<Terminal> terminals = new ArrayList<>();

    @Before
    public void setUp() {
        Constant.managerId = "manager0000000001";
        Constant.SCAN_ADDRESS = "127.0.0.2";
    }

    @After
    public void tearDown() {
        for (Terminal terminal : terminals) {
            terminal.stop();
        }
    }

    private Terminal terminal(String id, String address) throws Exception {
        // Unlike Fixtures.connected, this adds no row and does not connect; each test seeds its
        // rows itself.
        Terminal terminal = new Terminal(id, 19, address);
        terminal.managerId = Constant.managerId;
        terminals.add(terminal.start());
        return terminal;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCountsAndConnectsADevice() throws Exception {
        DaoSession session = DaoUtils.getInstance().getDaoSession();
        Fixtures.bound("0000000000A1", Constant.managerId);
        Fixtures.bound("0000000000B2", Constant.managerId);
        // A row for another manager, which the app deletes at start.
        Fixtures.bound("0000000000C3", "another-phone");
        // Three users and two classifications feed the home counters.
        for (int i = 0; i < 3; i++) {
            session.getVelsavexUserDao().insert(new VelsavexUser());
        }
        session.getVelsavexClassifyDao().insert(new VelsavexClassify());
        session.getVelsavexClassifyDao().insert(new VelsavexClassify());
        DetectLog log = new DetectLog();
        // One log stamped now, expected as the last of the chart's seven points.
        log.setMillTime(System.currentTimeMillis());
        session.getDetectLogDao().insert(log);
        Terminal online = terminal("0000000000A1", "127.0.0.2");
        // Makes this terminal ask for its offline file.
        online.needOfflineFile = true;
        Terminal typed = terminal("0000000000B2", "127.0.0.3");

        MainActivity main = (MainActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Rows of other managers go at start.
        assertEquals(2, session.getBindDeviceDao().count());
        // Of the 2 bound rows, only the terminal at the scan address comes online: sum 2, online
        // 1, offline 1.
        assertTrue(Screens.waitFor(() -> "1".equals(text(main, R.id.txt_home_device_online)), 10000));
        assertEquals("2", text(main, R.id.txt_home_device_sum));
        assertEquals("1", text(main, R.id.txt_home_device_offline));
        assertEquals("3", text(main, R.id.txt_home_user_sum));
        assertEquals("2", text(main, R.id.txt_home_user_classify));
        LineChart chart = main.findViewById(R.id.line_detect);
        assertEquals(7, chart.getPoints().size());
        // Point index 6, the last, has value 1 for the one log stamped now.
        assertEquals(1f, chart.getPoints().get(6)[1], 0f);
        // The device that asked for its offline file is offered it (16).
        assertTrue(Screens.waitFor(() -> online.received(16).size() == 1, 5000));
        // The offer carries the app's FTP account in its data object.
        assertEquals(Constant.FTP_ACCOUNT, online.received(16).get(0).optJSONObject("data").optString("ftp_account"));

        main.findViewById(R.id.txt_home_connect).performClick();
        Screens.idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = pop.getContentView().findViewById(R.id.list_connect_device);
        Screens.waitFor(() -> rows.getChildCount() == 2, 2000);
        View row = rows.getChildAt(1);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.lay_item_connect_ip).getVisibility());
        ((EditText) row.findViewById(R.id.edt_connect_ip)).setText("127.0.0.3");
        row.findViewById(R.id.txt_connect_state).performClick();
        String success = main.getString(R.string.connect_success);
        // Both the link and the connect_success toast must appear.
        assertTrue(Screens.waitFor(() -> typed.isConnected() && success.equals(ShadowToast.getTextOfLatestToast()), 10000));

        main.findViewById(R.id.txt_home_check).performClick();
        // Check opens the device list.
        assertEquals(DeviceManagerActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchAndTheFunctionTabOpensEachManager() throws Exception {
        MainActivity main = (MainActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View home = main.findViewById(R.id.lay_home_main);
        assertTrue(main.findViewById(R.id.lay_tab_home).isSelected());
        main.findViewById(R.id.lay_tab_function).performClick();
        Screens.idle();
        assertTrue(main.findViewById(R.id.lay_tab_function).isSelected());
        assertFalse(home.isShown());
        assertTrue(main.findViewById(R.id.lay_function_user).isShown());
        main.findViewById(R.id.lay_tab_mine).performClick();
        Screens.idle();
        assertFalse(main.findViewById(R.id.lay_function_user).isShown());
        assertTrue(main.findViewById(R.id.lay_mine_language).isShown());

        // Each Function-tab entry is paired by index with the screen it must start.
        int[] entries = {R.id.lay_function_user, R.id.lay_function_classify, R.id.lay_function_visitor,
                R.id.lay_function_device, R.id.lay_function_attendance, R.id.lay_function_log};
        Class<?>[] screens = {UserManagerActivity.class, ClassifyManagerActivity.class, VisitorManagerActivity.class,
                DeviceManagerActivity.class, AttendanceManagerActivity.class, DetectLogActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), Screens.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void aStoredLanguageChangeRestartsTheMainScreen() {
        // setup runs create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        // The language is changed while the screen is paused.
        controller.pause();
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(Constant.SP_CURRENT_LANGUAGE, 2).apply();
        controller.resume();
        // On resume the stored 2 differs from the language the screen started in, so it finishes
        // and starts a new MainActivity.
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
    /**
     * Finds the home tab fragment, or returns null if none is attached.
     */
    private static HomeFragment home(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }

    /**
     * A scan result as the scan would report it: the device id, the manager the device reports,
     * and whether it asks for its offline file.
     */
    private static ScanDevice scan(String id, String manager, boolean needOfflineFile) {
        ScanDevice device = new ScanDevice();
        device.setDeviceId(id);
        device.setManagerId(manager);
        device.setNeedOfflineFile(needOfflineFile);
        return device;
    }

    @Test
    public void aRecreatedMainScreenShowsOneSetOfTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreation must not add a second set of tab fragments next to the restored ones.
        controller.recreate();
        Screens.idle();
        int tabs = 0;
        int shown = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_container) {
                tabs++;
                shown += fragment.isHidden() ? 0 : 1;
            }
        }
        // Three tab fragments in the container, and only one of them visible.
        assertEquals(3, tabs);
        assertEquals(1, shown);
    }

    @Test
    public void twoDevicesAskingTogetherBothGetTheirOfflineFile() throws Exception {
        terminals.add(Fixtures.connected("0000000000A1", "127.0.0.2"));
        terminals.add(Fixtures.connected("0000000000B2", "127.0.0.3"));
        MainActivity main = (MainActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Both requests arrive back to back.
        home(main).onScanDevice(scan("0000000000A1", Constant.managerId, true));
        home(main).onScanDevice(scan("0000000000B2", Constant.managerId, true));
        for (Terminal terminal : terminals) {
            assertTrue(Screens.waitFor(() -> terminal.received(16).size() == 1, 5000));
            // Each offer names that device's own file, its id plus .zip, so neither request
            // replaced the other.
            assertEquals(terminal.deviceId + ".zip", terminal.received(16).get(0).optJSONObject("data").optString("ftp_file_name"));
        }
    }

    @Test
    public void onlySixMismatchingScansInARowUnbindADevice() throws Exception {
        DaoSession session = DaoUtils.getInstance().getDaoSession();
        Fixtures.bound("0000000000A1", Constant.managerId);
        Fixtures.bound("0000000000B2", Constant.managerId);
        VelsavexUser user = new VelsavexUser();
        // The user's upload list holds A1's id and also a longer id that ends in it.
        user.setHasUploadDevice("10000000000A1,0000000000A1,");
        session.getVelsavexUserDao().insert(user);
        HomeFragment home = home((MainActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
        for (int i = 0; i < 5; i++) {
            // Five scans of A1 reporting no manager.
            home.onScanDevice(scan("0000000000A1", "", false));
        }
        // A scan reporting this manager resets A1's count.
        home.onScanDevice(scan("0000000000A1", Constant.managerId, false));
        // A mismatch for B2 counts only toward B2.
        home.onScanDevice(scan("0000000000B2", "", false));
        for (int i = 0; i < 5; i++) {
            home.onScanDevice(scan("0000000000A1", "", false));
        }
        // After the reset, five more mismatches still leave both rows.
        assertEquals(2, session.getBindDeviceDao().count());
        home.onScanDevice(scan("0000000000A1", "", false));
        // The sixth mismatch in a row deletes A1, and A1's entry leaves the user's list:
        // '10000000000A1,0000000000A1,' becomes '10000000000A1,', so the longer id that ends with
        // A1's stays.
        assertEquals(1, session.getBindDeviceDao().count());
        assertEquals("10000000000A1,", session.getVelsavexUserDao().loadAll().get(0).getHasUploadDevice());
    }
}
