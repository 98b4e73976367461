/*
 * Robolectric tests that drive the attendance screens against a Terminal from Fixtures.connected,
 * while the shared greenDAO session holds the phone's stored state. Each test gets a manager id, a
 * classify c1 named Staff and a fresh terminal, which tearDown stops. The tests click views and
 * popups through the Screens helpers, then check toasts, stored rows, and what the terminal
 * received or now holds. One test builds PopChooseYearMonth directly to check how the month
 * follows the chosen year.
 */
package com.velsavex.offline.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.bean.AttendanceSetting;
import com.velsavex.offline.phone.bean.PeopleAttendanceLog;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.greendao.gen.DaoSession;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.main.function.attendance.AttendanceDetailActivity;
import com.velsavex.offline.phone.main.function.attendance.AttendanceManagerActivity;
import com.velsavex.offline.phone.main.function.attendance.AttendanceSettingActivity;
import com.velsavex.offline.phone.main.function.attendance.PopChooseYearMonth;
import com.velsavex.offline.phone.statics.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * getDaoSession throws IllegalStateException unless DaoUtils.init has already run, so this
     * field relies on the application opening the database before each test instance is built; the
     * test and the screens share that session.
     */
    private final DaoSession session = DaoUtils.getInstance().getDaoSession();
    private Terminal terminal;

    @Before
    public void setUp() throws Exception {
        // configured and configuredWithAnn store rows under Constant.managerId, so it is set
        // first.
        Constant.managerId = "manager0000000001";
        Fixtures.classify("c1", "Staff");
        terminal = Fixtures.connected("0000000000A1", "127.0.0.2");
    }

    @After
    public void tearDown() {
        // Stops this test's terminal so the next test starts its own.
        terminal.stop();
    }

    /**
     * Opens the time popup from the given row, scrolls its hour wheel to index hour and confirms;
     * 9 shows as 09:00, as the first test checks.
     */
    private static void chooseTime(Activity screen, int row, int hour) throws Exception {
        screen.findViewById(row).performClick();
        Screens.scroll(Screens.pop().findViewById(R.id.wheel_time_hour), hour);
        Screens.pop().findViewById(R.id.txt_time_confirm).performClick();
    }

    private static boolean refused(Activity screen, int message) {
        // The toast log is cleared first, so only a toast from this click can match.
        ShadowToast.reset();
        screen.findViewById(R.id.txt_add_attendance_confirm).performClick();
        Screens.idle();
        return ShadowToast.showedToast(screen.getString(message)) && !screen.isFinishing();
    }

    /** The setting as it stands after a confirmed 40, on the phone and on the device. */
    private void configured() throws Exception {
        // Days 1 to 7, department c1 and the connected device, stored on the phone and mirrored in
        // the terminal's JSON under the keys the setting screen sends.
        AttendanceSetting setting = new AttendanceSetting(null, Constant.managerId, "09:00", "18:00", "1,2,3,4,5,6,7", "c1", "0000000000A1");
        session.getAttendanceSettingDao().insert(setting);
        terminal.attendanceSetting = new JSONObject().put("attendance_device", "0000000000A1")
                .put("attendance_morning_time", "09:00").put("attendance_afternoon_time", "18:00")
                .put("attendance_days", new JSONArray("[1,2,3,4,5,6,7]")).put("attendance_departments", new JSONArray("[\"c1\"]"));
    }

    /** The configured setting and one user of its department, on the phone and on the device. */
    private void configuredWithAnn() throws Exception {
        configured();
        VelsavexUser ann = new VelsavexUser();
        ann.setPersonId("u1");
        ann.setName("Ann");
        ann.setClassifyId("c1");
        ann.setManagerId(Constant.managerId);
        session.getVelsavexUserDao().insert(ann);
        terminal.user("u1", "Ann", "c1", "Staff", "");
    }

    @Test
    public void theSettingIsCheckedSavedAndAcknowledged() throws Exception {
        Activity setting = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AttendanceSettingActivity.class));
        // With no times chosen, confirm is refused with attendance_time_error. Once both times are
        // set, the still-missing days, device and department give attendance_setting_data_null
        // instead.
        assertTrue(refused(setting, R.string.attendance_time_error));
        chooseTime(setting, R.id.lay_attendance_start_time, 9);
        chooseTime(setting, R.id.lay_attendance_end_time, 18);
        assertEquals("09:00", ((TextView) setting.findViewById(R.id.txt_attendance_start_time)).getText().toString());
        assertTrue(refused(setting, R.string.attendance_setting_data_null));

        setting.findViewById(R.id.lay_attendance_setting_day).performClick();
        // Monday, Wednesday and Friday are toggled on; they reach the terminal as [1,3,5] below.
        for (int day : new int[]{R.id.lay_monday, R.id.lay_wednesday, R.id.lay_friday}) {
            Screens.pop().findViewById(day).performClick();
        }
        Screens.pop().findViewById(R.id.txt_weekday_confirm).performClick();
        setting.findViewById(R.id.lay_attendance_setting_device).performClick();
        RecyclerView devices = Screens.pop().findViewById(R.id.list_choose_device);
        // The device list is awaited because it fills after the popup opens; its one row is the
        // terminal from setUp, as the stored device id later shows.
        assertTrue(Screens.waitFor(() -> devices.getChildCount() == 1, 2000));
        devices.getChildAt(0).performClick();
        Screens.pop().findViewById(R.id.txt_device_confirm).performClick();
        setting.findViewById(R.id.lay_attendance_setting_department).performClick();
        RecyclerView departments = Screens.pop().findViewById(R.id.list_choose_department);
        // The one department row is c1, set up in setUp.
        assertTrue(Screens.waitFor(() -> departments.getChildCount() == 1, 2000));
        departments.getChildAt(0).performClick();
        Screens.pop().findViewById(R.id.txt_department_confirm).performClick();

        setting.findViewById(R.id.txt_add_attendance_confirm).performClick();
        // The screen closes on success, so the test waits for it to finish before checking the
        // toast, the stored row and the terminal's days and departments.
        assertTrue(Screens.waitFor(setting::isFinishing, 5000));
        assertEquals(setting.getString(R.string.attendance_setting_success), ShadowToast.getTextOfLatestToast());
        AttendanceSetting stored = session.getAttendanceSettingDao().loadAll().get(0);
        assertEquals("09:00", stored.getAttendanceMorning());
        assertEquals("0000000000A1", stored.getAttendanceDevice());
        assertEquals("[1,3,5]", terminal.attendanceSetting.optJSONArray("attendance_days").toString());
        assertEquals("[\"c1\"]", terminal.attendanceSetting.optJSONArray("attendance_departments").toString());
    }

    @Test
    public void closingSendsTheCloseAndClearsTheSetting() throws Exception {
        configured();
        Activity setting = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AttendanceSettingActivity.class));
        setting.findViewById(R.id.txt_attendance_setting_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_confirm).performClick();
        // The stored setting is gone right after the dialog confirm, while the terminal side is
        // awaited: one message numbered 43 received and its setting cleared.
        assertEquals(0, session.getAttendanceSettingDao().count());
        assertTrue(Screens.waitFor(() -> terminal.received(43).size() == 1 && terminal.attendanceSetting == null, 5000));
    }

    @Test
    public void twoSyncsInARowStoreTheMonthOnceAndTheDetailListsThePersonsDays() throws Exception {
        configuredWithAnn();
        // Both logs fall on today, at 08:55 and 18:05, so the current month is synced; days is
        // today's day of the month, for example 14 on the 14th.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 8);
        today.set(Calendar.MINUTE, 55);
        terminal.log("L1", "u1", today.getTimeInMillis(), 36.5);
        today.set(Calendar.HOUR_OF_DAY, 18);
        today.set(Calendar.MINUTE, 5);
        terminal.log("L2", "u1", today.getTimeInMillis(), 36.6);
        int days = today.get(Calendar.DAY_OF_MONTH);

        AttendanceManagerActivity manager = (AttendanceManagerActivity) Screens.start(
                new Intent(RuntimeEnvironment.getApplication(), AttendanceManagerActivity.class));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_attendance_data_empty).getVisibility());
        RecyclerView overview = manager.findViewById(R.id.list_attendance_overview);
        String success = manager.getString(R.string.update_success);
        // Each sync must leave one month row and one detail row per day from the 1st to today, so
        // a second sync adds no rows.
        for (int sync = 0; sync < 2; sync++) {
            ShadowToast.reset();
            manager.findViewById(R.id.lay_attendance_sync).performClick();
            assertTrue(Screens.waitFor(() -> ShadowToast.showedToast(success), 10000));
            assertEquals(1, session.getPeopleAttendanceLogDao().count());
            assertEquals(days, session.getPersonAttendanceDetailLogDao().count());
        }
        assertEquals(1, session.getPeopleAttendanceLogDao().loadAll().get(0).getAttendance_day());
        assertTrue(Screens.waitFor(() -> overview.getChildCount() == 1, 2000));
        // The sync's 60 s timeout was cancelled by its success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(ShadowToast.showedToast(manager.getString(R.string.update_overtime)));

        overview.getChildAt(0).performClick();
        Activity detail = Screens.next();
        assertEquals(AttendanceDetailActivity.class, detail.getClass());
        RecyclerView rows = detail.findViewById(R.id.list_attendance_detail);
        // The detail list holds one row per day of the month so far, and the wait also needs three
        // messages numbered 42 on the terminal.
        assertTrue(Screens.waitFor(() -> rows.getAdapter().getItemCount() == days && terminal.received(42).size() == 3, 5000));
        // Today's row is last, so the list is scrolled there and idled before 08:55 can appear
        // among the shown texts; RecyclerView lays out only rows in view.
        rows.scrollToPosition(days - 1);
        Screens.idle();
        assertTrue(Screens.texts(detail).toString().contains("08:55"));
    }
    /**
     * Stores a month summary for u1 on the configured device; date is a year and two-digit month
     * joined by a hyphen, as the callers build it.
     */
    private void month(String date) {
        PeopleAttendanceLog log = new PeopleAttendanceLog();
        log.setManagerId(Constant.managerId);
        log.setDeviceId("0000000000A1");
        log.setUser_id("u1");
        log.setAttendance_date(date);
        session.getPeopleAttendanceLogDao().insert(log);
    }

    @Test
    public void theNewestMonthIsShownAndASyncKeepsEachMonthAndAsksForItsDetail() throws Exception {
        configuredWithAnn();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        month((year - 1) + "-11");
        month((year - 1) + "-12");

        AttendanceManagerActivity manager = (AttendanceManagerActivity) Screens.start(
                new Intent(RuntimeEnvironment.getApplication(), AttendanceManagerActivity.class));
        TextView time = manager.findViewById(R.id.tv_attendance_time);
        String yearText = manager.getString(R.string.attendance_year);
        String monthText = manager.getString(R.string.attendance_month);
        // Of the two stored months of last year, the screen must open on the newer one, December.
        assertEquals((year - 1) + yearText + "12" + monthText, time.getText().toString());

        manager.findViewById(R.id.lay_attendance_sync).performClick();
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast(manager.getString(R.string.update_success)), 10000));
        // After a sync both months are still stored, and the first message numbered 42 the
        // terminal got asks for last year's December, the month on show.
        assertEquals(2, session.getPeopleAttendanceLogDao().count());
        JSONObject detail = terminal.received(42).get(0).optJSONObject("data");
        assertEquals(year - 1, detail.optInt("attendance_year"));
        assertEquals(12, detail.optInt("attendance_month"));

        month(year + "-01");
        // A January row of this year is added behind the screen; onRefresh reloads and shows it as
        // the newest month, keeping the zero-padded 01.
        manager.onRefresh(manager.findViewById(R.id.refresh_attendance));
        assertEquals(year + yearText + "01" + monthText, time.getText().toString());
    }
    @Test
    public void theMonthPickerTakesTheMonthShownForTheChosenYear() throws Exception {
        HashMap<Integer, List<Integer>> months = new HashMap<>();
        months.put(2026, Arrays.asList(12, 11));
        months.put(2025, Arrays.asList(3));
        int[] chosen = new int[2];
        PopChooseYearMonth pop = new PopChooseYearMonth(RuntimeEnvironment.getApplication(), Arrays.asList(2026, 2025), months,
                (year, month) -> {
                    chosen[0] = year;
                    chosen[1] = month;
                });
        // Years are listed newest first, so year wheel index 1 is the second year, whose only
        // month is 3. Confirming without touching the month wheel must report that year and month
        // 3.
        Screens.scroll(pop.getContentView().findViewById(R.id.wheel_time_year), 1);
        pop.getContentView().findViewById(R.id.txt_time_confirm).performClick();
        assertEquals(2025, chosen[0]);
        assertEquals(3, chosen[1]);
    }
}
