/*
 * Drives the device manager screens under Robolectric against Terminal objects that listen on
 * loopback addresses and record each message the app sends them, grouped by command number. Rows
 * go into the app's greenDAO database directly or through Fixtures. devices() then opens
 * DeviceManagerActivity, and each test clicks through paging, editing, the password change,
 * unbinding or the search popup. Each test checks both the stored row and what the terminal
 * received. Every terminal a test creates is kept in terminals so tearDown can stop it, and setUp
 * fixes the static manager id before any row is bound.
 */
package com.velsavex.offline.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.DaoSession;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.main.function.device.ChangePasswordActivity;
import com.velsavex.offline.phone.main.function.device.DeviceManagerActivity;
import com.velsavex.offline.phone.main.function.device.EditDeviceMessage;
import com.velsavex.offline.phone.statics.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Terminals started by the current test. JUnit builds a new instance for each test, so the
     * list starts empty each time.
     */
    private final List<Terminal> terminals = new ArrayList<>();
    /**
     * The app's shared DAO session, used to seed rows and to read back what the screens saved.
     */
    private final DaoSession session = DaoUtils.getInstance().getDaoSession();

    @Before
    public void setUp() {
        // Constant.managerId is static and read by the app, so it must be set before any row is
        // bound with it.
        Constant.managerId = "manager0000000001";
    }

    @After
    public void tearDown() {
        // Stops each terminal so none keeps running into the next test.
        for (Terminal terminal : terminals) {
            terminal.stop();
        }
    }

    private Terminal connected(String id, String address) throws Exception {
        Terminal terminal = Fixtures.connected(id, address);
        // Kept in terminals so tearDown stops it.
        terminals.add(terminal);
        return terminal;
    }

    private DeviceManagerActivity devices() throws Exception {
        // Screens.start returns a plain Activity, so the result is cast to the device list type.
        DeviceManagerActivity activity = (DeviceManagerActivity) Screens.start(
                new Intent(RuntimeEnvironment.getApplication(), DeviceManagerActivity.class));
        // A condition that is never true turns waitFor into a fixed pause, giving the first page
        // time to load.
        Screens.waitFor(() -> false, 600);
        return activity;
    }

    /** Swipes the row open and taps the menu entry with that text. */
    private static void swipeMenu(DeviceManagerActivity activity, int position, int textId) {
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = activity.findViewById(R.id.list_device);
        // Opens the hidden menu on the right of the row, the way a swipe would.
        list.smoothOpenRightMenu(position);
        // Pauses while the menu opens, so its entries are laid out before the text lookup.
        Screens.waitFor(() -> false, 500);
        // The entry's title sits in the view that takes the click.
        ((View) Screens.find(list.getLayoutManager().findViewByPosition(position), activity.getString(textId)).getParent()).performClick();
        // Lets the click's follow-up work settle before the caller checks the result.
        Screens.idle();
    }

    @Test
    public void theListPagesPastTwentyDevices() throws Exception {
        // Seeds 25 rows, ids 000000000000 to 000000000024, all bound to this manager, which is
        // more than one page of 20.
        for (int i = 0; i < 25; i++) {
            Fixtures.bound(String.format("0000000000%02d", i), Constant.managerId);
        }
        DeviceManagerActivity activity = devices();
        RecyclerView list = activity.findViewById(R.id.list_device);
        // Only the first page of 20 is in the adapter at first; the other 5 need a load-more.
        assertEquals(20, list.getAdapter().getItemCount());
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_device);
        Screens.waitFor(() -> false, 1500);
        // autoLoadMore reports true when it starts a load, and that load must add the last 5 rows.
        assertTrue(refresh.autoLoadMore());
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 25, 5000));
        Screens.waitFor(() -> false, 1000);
        // With all 25 rows shown, a further load-more must be refused.
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void editingSavesAndSendsTheNewSettings() throws Exception {
        // Two classifications whose ids overlap as text: 'c12' begins with 'c1'.
        Fixtures.classify("c1", "Staff");
        Fixtures.classify("c12", "Guards");
        Terminal terminal = connected("0000000000A1", "127.0.0.2");
        // Loads the row Fixtures stored and gives it permission for c12 only.
        BindDevice device = session.getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.DeviceID.eq("0000000000A1")).unique();
        device.setPermissionDepartment("c12");
        session.getBindDeviceDao().update(device);
        DeviceManagerActivity activity = devices();
        RecyclerView list = activity.findViewById(R.id.list_device);
        // Tapping the row body opens the edit screen.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_item_device).performClick();
        Activity edit = Screens.next();
        assertEquals(EditDeviceMessage.class, edit.getClass());
        // Only the stored ids are checked, not those they contain.
        View permissions = edit.findViewById(R.id.lay_permission_list);
        assertFalse(((CheckBox) permissions.findViewWithTag("c1")).isChecked());
        assertTrue(((CheckBox) permissions.findViewWithTag("c12")).isChecked());

        ((EditText) edit.findViewById(R.id.edt_edit_device_name)).setText("");
        // An empty name is refused with the edit_message_null toast, so nothing is saved and the
        // screen stays open.
        edit.findViewById(R.id.txt_edit_device_save).performClick();
        Screens.idle();
        assertEquals(edit.getString(R.string.edit_message_null), ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.edt_edit_device_name)).setText("Gate");
        // Toggles the visitor image and taps select-all. The save below must then store
        // allowVisitor true and both departments.
        edit.findViewById(R.id.img_edit_device_visitor).performClick();
        edit.findViewById(R.id.lay_edit_device_all).performClick();
        // Counts the settings messages (21) already received, so the wait below sees only the one
        // sent by this save.
        int before = terminal.received(21).size();
        edit.findViewById(R.id.txt_edit_device_save).performClick();
        // Save closes the screen at once, while the send to the terminal happens later, hence the
        // wait below.
        assertTrue(edit.isFinishing());
        BindDevice saved = session.getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.DeviceID.eq("0000000000A1")).unique();
        assertEquals("Gate", saved.getDeviceName());
        assertTrue(saved.getAllowVisitor());
        Set<String> both = new HashSet<>(Arrays.asList("c1", "c12"));
        // The permission list is comma-separated and its order is not fixed, so both sides are
        // compared as sets.
        assertEquals(both, new HashSet<>(Arrays.asList(saved.getPermissionDepartment().split(","))));
        assertTrue(Screens.waitFor(() -> terminal.received(21).size() > before, 5000));
        // The terminal keeps the fields of the latest settings message it took.
        assertEquals("Gate", terminal.deviceName);
        assertEquals(both, new HashSet<>(Arrays.asList(terminal.permission.split(","))));
        assertTrue(terminal.allowVisitor);
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldPassword() throws Exception {
        Terminal terminal = connected("0000000000A1", "127.0.0.2");
        DeviceManagerActivity activity = devices();
        // Opens the change screen through the row's swipe-menu entry labelled with
        // device_password.
        swipeMenu(activity, 0, R.string.device_password);
        Activity change = Screens.next();
        assertEquals(ChangePasswordActivity.class, change.getClass());

        ((EditText) change.findViewById(R.id.edt_old_password)).setText("000000");
        ((EditText) change.findViewById(R.id.edt_new_password1)).setText("654321");
        ((EditText) change.findViewById(R.id.edt_new_password2)).setText("654320");
        // The two new passwords differ (654321 against 654320), so the screen refuses them before
        // anything is sent.
        change.findViewById(R.id.txt_change_password_confirm).performClick();
        assertTrue(Screens.waitFor(() -> change.getString(R.string.change_password_new_error).equals(ShadowToast.getTextOfLatestToast()), 2000));

        ((EditText) change.findViewById(R.id.edt_new_password2)).setText("654321");
        change.findViewById(R.id.txt_change_password_confirm).performClick();
        // The old password 000000 does not match the device's 123456. The app shows this fixed
        // toast literal, not a string resource, and the terminal keeps its password.
        assertTrue(Screens.waitFor(() -> "修改失败,密码不正确".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("123456", terminal.password);

        ((EditText) change.findViewById(R.id.edt_old_password)).setText("123456");
        // With the right old password the terminal takes 654321, the screen closes and the row is
        // updated as well.
        change.findViewById(R.id.txt_change_password_confirm).performClick();
        assertTrue(Screens.waitFor(() -> change.isFinishing(), 5000));
        assertEquals("654321", terminal.password);
        // get(0) is this device because it is the only row.
        assertEquals("654321", session.getBindDeviceDao().loadAll().get(0).getPassword());
    }

    @Test
    public void unbindingRemovesTheDevice() throws Exception {
        Terminal terminal = connected("0000000000A1", "127.0.0.2");
        DeviceManagerActivity activity = devices();
        // Unbind first asks for confirmation in a dialog.
        swipeMenu(activity, 0, R.string.device_unbind);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_dialog_confirm).performClick();
        // Polls until the row is deleted. The terminal must then have lost its manager and
        // received exactly one command 20.
        assertTrue(Screens.waitFor(() -> session.getBindDeviceDao().count() == 0, 5000));
        assertEquals("", terminal.managerId);
        assertEquals(1, terminal.received(20).size());
    }

    @Test
    public void theSearchPopupBindsASecondDeviceOnce() throws Exception {
        connected("0000000000A1", "127.0.0.2");
        // A row left with no manager does not hide the device.
        Fixtures.bound("0000000000B2", null);
        Terminal second = new Terminal("0000000000B2", 27, "127.0.0.3");
        terminals.add(second.start());
        Constant.SCAN_ADDRESS = "127.0.0.3";
        DeviceManagerActivity activity = devices();
        activity.findViewById(R.id.lay_device_add).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView found = pop.getContentView().findViewById(R.id.list_scan_device);
        // Waits for the one found row and for the app's link to the terminal.
        assertTrue(Screens.waitFor(() -> found.getChildCount() == 1 && second.isConnected(), 10000));
        pop.getContentView().findViewById(R.id.txt_search_device_complete).performClick();

        // Complete binds the found device, and the popup closes when that is done.
        assertTrue(Screens.waitFor(() -> !pop.isShowing(), 10000));
        assertEquals(Constant.managerId, second.managerId);
        // The row left with a null manager is not duplicated: one B2 row, two rows in total.
        assertEquals(1, session.getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.DeviceID.eq("0000000000B2")).count());
        assertEquals(2, session.getBindDeviceDao().count());
        // Binding ends with a settings message (21) to the new device.
        assertTrue(Screens.waitFor(() -> second.received(21).size() > 0, 5000));
    }
}
