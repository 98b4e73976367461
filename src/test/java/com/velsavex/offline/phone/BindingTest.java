package com.velsavex.offline.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.greendao.gen.DaoSession;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.init.BindDeviceActivity;
import com.velsavex.offline.phone.main.MainActivity;
import com.velsavex.offline.phone.statics.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    /**
     * Assigned inside each test rather than in setUp, because the device id, type and flags differ
     * per test; tearDown stops it.
     */
    private Terminal terminal;

    @Before
    public void setUp() {
        // These Constant fields are static and read by the binding flow, so they are reset before
        // every test; the scan address matches the address each Terminal is built with.
        Constant.managerId = "manager0000000001";
        Constant.SCAN_ADDRESS = "127.0.0.2";
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    /**
     * Waits up to 10000 ms for exactly one scanned row and a live connection, so that later clicks
     * act on the row this Terminal produced. It returns the list so tests can reach that row and,
     * through its context, the activity.
     */
    private RecyclerView startBinding() throws Exception {
        Activity bind = Screens.start(new Intent(RuntimeEnvironment.getApplication(), BindDeviceActivity.class));
        RecyclerView list = bind.findViewById(R.id.list_scan_device);
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 1 && terminal.isConnected(), 10000));
        return list;
    }

    @Test
    public void bindsADeviceAndKeepsItsOldData() throws Exception {
        terminal = new Terminal("A0B1C2D3E4F5", 27, "127.0.0.2");
        // With old data reported, a dialog is expected as soon as binding starts, which the test
        // checks after startBinding.
        terminal.hasOldData = true;
        terminal.needOfflineFile = true;
        // The zip is named after the device id and must exist under FILE_PATH before the flow
        // starts, because the last assertion waits for the Terminal to fetch a file by exactly
        // that name.
        File offline = new File(Constant.FILE_PATH, "A0B1C2D3E4F5.zip");
        offline.getParentFile().mkdirs();
        Files.write(offline.toPath(), new byte[]{1, 2, 3});
        // One department, one visitor valid for an hour and two users make up the old data. The
        // counts asserted after binding (1 classify, 1 visitor, 2 users, 2 face rows) follow from
        // this chain.
        terminal.department("d1", "Staff").visitor("v1", "Guest", "123456", System.currentTimeMillis() + 3600000L)
                .user("u1", "Ann", "d1", "Staff", "").user("u2", "Bob", "d1", "Staff", "");
        terminal.start();
        RecyclerView list = startBinding();
        assertNotNull(ShadowDialog.getLatestDialog());

        // Choosing to save the device's data on its row and then completing the binding starts the
        // restore whose results are awaited below.
        list.getChildAt(0).findViewById(R.id.lay_save_data).performClick();
        ((Activity) list.getContext()).findViewById(R.id.txt_bind_device_complete).performClick();

        DaoSession session = DaoUtils.getInstance().getDaoSession();
        // Binding counts as done when the Terminal holds this phone's manager id, exactly one
        // device row is stored and at least one 21 message has arrived; 15000 ms leaves time for
        // the restore.
        assertTrue(Screens.waitFor(() -> Constant.managerId.equals(terminal.managerId)
                && session.getBindDeviceDao().count() == 1 && terminal.received(21).size() > 0, 15000));
        assertEquals(1, session.getVelsavexClassifyDao().count());
        assertEquals(1, session.getVelsavexVisitorDao().count());
        assertEquals(2, session.getVelsavexUserDao().count());
        assertEquals(2, session.getFaceDataDao().count());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constant.SP_HAS_INIT, false));
        // By the time MainActivity is started, the init flag in shared preferences must already be
        // true.
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // The restore ends twice (last user, then 45): each time the row is stored in place of the
        // one before, and the device gets its settings (21).
        assertTrue(Screens.waitFor(() -> terminal.received(21).size() == 2, 5000));
        assertEquals(1, session.getBindDeviceDao().count());
        // The device logged in to the phone's FTP server and fetched its offline file (16).
        assertTrue(Screens.waitFor(() -> terminal.fetched.containsKey("A0B1C2D3E4F5.zip"), 5000));
        // The default device name is the word device plus the last two characters of the id, so
        // A0B1C2D3E4F5 gives deviceF5.
        assertEquals("device" + "F5", session.getBindDeviceDao().loadAll().get(0).getDeviceName());
    }

    @Test
    public void aDeviceBoundElsewhereSaysSo() throws Exception {
        terminal = new Terminal("FFEEDDCCBBAA", 19, "127.0.0.2");
        // A Terminal that already holds another manager id refuses this phone. The toast must name
        // the device id, and no device row may be kept.
        terminal.managerId = "someone-else";
        terminal.start();
        RecyclerView list = startBinding();
        ((Activity) list.getContext()).findViewById(R.id.txt_bind_device_complete).performClick();
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("FFEEDDCCBBAA"), 10000));
        assertEquals(0, DaoUtils.getInstance().getDaoSession().getBindDeviceDao().count());
    }

    @Test
    public void aFrameWithAWrongCheckIsDropped() throws Exception {
        terminal = new Terminal("112233445566", 19, "127.0.0.2");
        terminal.start();
        startBinding();
        // A frame with a wrong check value must cause no toast within one second. The same code
        // sent correctly afterwards must cause one, which shows the first frame was discarded
        // while the connection kept working.
        terminal.sendWithWrongCheck(17, new JSONObject());
        // A condition that never holds makes waitFor simply let one second pass while pending work
        // runs.
        Screens.waitFor(() -> false, 1000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        terminal.send(17, new JSONObject());
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
    }
}
