/*
 * Covers detection logs from the Terminal into the phone's database, the log list, the spreadsheet
 * and CSV exports, and the high-temperature marker. setUp connects a Terminal with device id
 * 0000000000A1 and gives it user u1 named Ann, so its logs can be listed with that name.
 * Terminal.log records a log and returns it, and pushLog sends one without a request. Each step
 * waits for acks to match the number of stored logs. exported opens the export dialog from the log
 * screen, confirms it, and reports whether the given toast appeared.
 */
package com.velsavex.offline.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.greendao.gen.DaoSession;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.main.function.device.DeviceManagerActivity;
import com.velsavex.offline.phone.main.function.log.DetectLogActivity;
import com.velsavex.offline.phone.main.function.log.HighTempActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.ExcelUtils;
import com.velsavex.offline.phone.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetectLogTest {

    private final DaoSession session = DaoUtils.getInstance().getDaoSession();
    private Terminal terminal;

    @Before
    public void setUp() throws Exception {
        Constant.managerId = "manager0000000001";
        terminal = Fixtures.connected("0000000000A1", "127.0.0.2");
        terminal.user("u1", "Ann", "c1", "Staff", "");
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    /**
     * Screens.pop returns the dialog in front. Resetting toasts first limits the check to this one
     * export.
     */
    private static boolean exported(Activity logs, String toast) {
        ShadowToast.reset();
        logs.findViewById(R.id.txt_detect_log_output).performClick();
        Screens.pop().findViewById(R.id.txt_output_confirm).performClick();
        Screens.idle();
        return ShadowToast.showedToast(toast);
    }

    @Test
    public void aSyncStoresNewLogsOnceAndAPushedLogIsStored() throws Exception {
        long now = System.currentTimeMillis();
        terminal.log("L1", "u1", now - 60000, 36.5);
        terminal.log("L2", "u1", now - 30000, 36.6);
        ActivityController<DetectLogActivity> logs = Robolectric.buildActivity(DetectLogActivity.class).setup();
        // Opening the log screen syncs without a click: both logs are stored and acknowledged.
        assertTrue(Screens.waitFor(() -> session.getDetectLogDao().count() == 2 && terminal.acks.get() == 2, 10000));

        terminal.log("L3", "u1", now, 36.7);
        logs.get().findViewById(R.id.txt_detect_log_sync).performClick();
        // The second 11 message asks only for L3 in need_log_ids. Logs already stored are not
        // requested again, so the count reaches 3, not 5.
        assertTrue(Screens.waitFor(() -> terminal.received(11).size() == 2 && terminal.acks.get() == 3, 10000));
        assertEquals(3, session.getDetectLogDao().count());
        assertEquals("[\"L3\"]", terminal.received(11).get(1).optJSONObject("data").optJSONArray("need_log_ids").toString());

        // A pushed log is stored without any sync request, taking both the count and acks to 4.
        terminal.pushLog(terminal.log("L4", "u1", now + 1000, 36.4));
        assertTrue(Screens.waitFor(() -> session.getDetectLogDao().count() == 4 && terminal.acks.get() == 4, 5000));

        RecyclerView list = logs.get().findViewById(R.id.list_detect_log);
        // Pausing and resuming reloads the list, which then shows all four logs and the name Ann
        // resolved from u1.
        logs.pause().resume();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 4, 5000));
        assertTrue(Screens.waitFor(() -> Screens.find(list, "Ann") != null, 2000));
    }

    @Test
    public void exportWritesTheLogsOfTheRangeAndChecksIt() throws Exception {
        Activity logs = Screens.start(new Intent(RuntimeEnvironment.getApplication(), DetectLogActivity.class));
        String empty = "无数据";
        // With nothing stored, the export reports the toast held in empty.
        assertTrue(exported(logs, empty));

        Calendar today = Calendar.getInstance();
        terminal.log("L1", "u1", today.getTimeInMillis(), 36.5);
        // This log lies 40 days back and falls outside the range the dialog starts with. That is
        // why the sheet ends up with the header plus one data row.
        terminal.log("L2", "u1", today.getTimeInMillis() - 40L * 86400000L, 36.5);
        logs.findViewById(R.id.txt_detect_log_sync).performClick();
        assertTrue(Screens.waitFor(() -> session.getDetectLogDao().count() == 2, 10000));
        // The .csv files are counted before and after the export. The newest by modification time
        // is taken as the one just written.
        File[] before = new File(Constant.FILE_PATH).listFiles((dir, name) -> name.endsWith(".csv"));
        assertTrue(exported(logs, logs.getString(R.string.detect_output_complete)));
        File[] after = new File(Constant.FILE_PATH).listFiles((dir, name) -> name.endsWith(".csv"));
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        File written = after[0];
        for (File file : after) {
            written = file.lastModified() >= written.lastModified() ? file : written;
        }
        Sheet sheet = Workbook.getWorkbook(written).getSheet(0);
        assertEquals(logs.getString(R.string.detect_log_name), sheet.getCell(0, 0).getContents());
        assertEquals(2, sheet.getRows());
        assertEquals("Ann", sheet.getCell(0, 1).getContents());

        // An end before the start is refused.
        ShadowToast.reset();
        logs.findViewById(R.id.txt_detect_log_output).performClick();
        Screens.pop().findViewById(R.id.txt_output_end).performClick();
        // Chooses a wheel where index 0 is below today's value: the day if today is after the 1st,
        // otherwise the month unless it is January, otherwise the year. Scrolling it to 0 then
        // puts the end before the start.
        int field = today.get(Calendar.DAY_OF_MONTH) > 1 ? R.id.wheel_output_day
                : today.get(Calendar.MONTH) > 0 ? R.id.wheel_output_month : R.id.wheel_output_year;
        Screens.scroll(Screens.pop().findViewById(field), 0);
        Screens.pop().findViewById(R.id.txt_output_confirm).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(logs.getString(R.string.detect_time_error)));
    }

    @Test
    public void aHighTemperatureShowsTheRedDotAndIsListed() throws Exception {
        ActivityController<DeviceManagerActivity> devices = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        View dot = devices.get().findViewById(R.id.view_red_dot);
        // One second passes so any initial load can run; the dot must still be hidden afterwards.
        Screens.waitFor(() -> false, 1000);
        assertEquals(View.GONE, dot.getVisibility());

        long now = System.currentTimeMillis();
        // A pushed reading of 38.4 must show the red dot and appear as the single entry in
        // HighTempActivity.
        terminal.pushLog(terminal.log("H1", "u1", now, 38.4));
        assertTrue(Screens.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));

        ActivityController<HighTempActivity> high = Robolectric.buildActivity(HighTempActivity.class).setup();
        RecyclerView list = high.get().findViewById(R.id.list_high_temp_people);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        high.pause().stop().destroy();
        // Once the screen is destroyed, high_temp_time holds the pushed log's time.
        assertEquals(now, SpUtil.getLong(RuntimeEnvironment.getApplication(), "high_temp_time", 0));
    }
    @Test
    public void theCsvExportWritesEachColumnUnderItsHeader() throws Exception {
        // Time 0 is formatted with the same pattern and default locale to build the expected
        // value. The row after the header must be name, department and time joined by commas, in a
        // file written at the root of external storage.
        DetectLog log = new DetectLog();
        log.setUserName("Ann");
        log.setDepartmentName("Staff");
        log.setMillTime(0);
        ExcelUtils.exportToCSV("logs.csv", RuntimeEnvironment.getApplication(), Collections.singletonList(log));
        List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "logs.csv").toPath());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(0));
        assertEquals("Ann,Staff," + time, lines.get(1));
    }
}
