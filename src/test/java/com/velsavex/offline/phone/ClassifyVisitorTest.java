/*
 * Exercises the classify and visitor management screens with one Terminal already connected
 * through Fixtures.connected. It checks both the rows in the shared DaoUtils session and the
 * messages the Terminal receives. Screens are driven by clicks. After each change the list
 * activity is paused and resumed so it reloads, and Screens.waitFor polls until the Terminal or
 * the database catches up. refused checks the validation path: a click that shows the expected
 * toast and leaves the screen open. Within a test the session and the Terminal carry over between
 * steps, so later assertions rely on rows written earlier.
 */
package com.velsavex.offline.phone;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.bean.VelsavexVisitor;
import com.velsavex.offline.phone.greendao.gen.DaoSession;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.VisitorSyncHelper;
import com.velsavex.offline.phone.main.function.classify.ClassifyManagerActivity;
import com.velsavex.offline.phone.main.function.visitor.VisitorManagerActivity;
import com.velsavex.offline.phone.statics.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassifyVisitorTest {

    /**
     * Taken from the DaoUtils singleton, so the test reads and writes the same session the
     * activities use.
     */
    private final DaoSession session = DaoUtils.getInstance().getDaoSession();
    private Terminal terminal;

    @Before
    public void setUp() throws Exception {
        Constant.managerId = "manager0000000001";
        // Gives a Terminal with device id 0000000000A1 that is already connected. Later assertions
        // expect a bound device row to exist and read it as loadAll().get(0).
        terminal = Fixtures.connected("0000000000A1", "127.0.0.2");
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Toasts are reset first so showedToast only sees what this click caused. Screens.idle runs
     * pending work before checking that the message appeared and the screen stayed open.
     */
    private static void refused(Activity screen, int button, int message) {
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(screen.getString(message)));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void classifiesAreAddedSyncedRenamedAndDeleted() throws Exception {
        // Adding with an empty name is refused; then Staff is saved, the add screen finishes, and
        // Staff is the only classify row.
        ActivityController<ClassifyManagerActivity> manager = Robolectric.buildActivity(ClassifyManagerActivity.class).setup();
        Screens.idle();
        manager.get().findViewById(R.id.lay_classify_add).performClick();
        Activity add = Screens.next();
        refused(add, R.id.txt_add_classify_confirm, R.string.pls_input_classify_name);
        type(add, R.id.edt_add_classify_name, "Staff");
        add.findViewById(R.id.txt_add_classify_confirm).performClick();
        assertTrue(add.isFinishing());
        VelsavexClassify staff = session.getVelsavexClassifyDao().loadAll().get(0);
        // Every bound device is given the new classify.
        assertEquals(staff.getClassifyId(), session.getBindDeviceDao().loadAll().get(0).getPermissionDepartment());

        // A second classify named Staff is refused as a duplicate.
        manager.get().findViewById(R.id.lay_classify_add).performClick();
        Activity again = Screens.next();
        type(again, R.id.edt_add_classify_name, "Staff");
        refused(again, R.id.txt_add_classify_confirm, R.string.add_classify_exist);

        // Back on the list the sync (31) reaches the device and marks the classify uploaded.
        manager.pause().resume();
        // Upload state 1 and this device's id in hasUploadDevice show the sync reached the
        // Terminal, which also keeps the department name it was sent.
        assertTrue(Screens.waitFor(() -> session.getVelsavexClassifyDao().load(staff.getId()).getUploadState() == 1, 5000));
        assertTrue(session.getVelsavexClassifyDao().load(staff.getId()).getHasUploadDevice().contains("0000000000A1"));
        assertEquals("Staff", terminal.departments.get(0).optString("department_name"));

        // A second classify and a user in Staff are written straight to the database. The 1500 ms
        // pause lets pending work settle before the list reloads and both names appear.
        Fixtures.classify("g1", "Guards");
        VelsavexUser ann = new VelsavexUser();
        ann.setManagerId(Constant.managerId);
        ann.setClassifyId(staff.getClassifyId());
        ann.setClassifyName("Staff");
        session.getVelsavexUserDao().insert(ann);
        Screens.waitFor(() -> false, 1500);
        manager.pause().resume();
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = manager.get().findViewById(R.id.list_classify);
        assertTrue(Screens.waitFor(() -> Screens.find(list, "Staff") != null && Screens.find(list, "Guards") != null, 5000));
        // Row 0 is Staff, since its user follows the rename below. Renaming it to Guards clashes
        // with the existing classify, while Office is accepted.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.rl_item_classify).performClick();
        Activity edit = Screens.next();
        type(edit, R.id.edt_classify_name, "Guards");
        refused(edit, R.id.txt_edit_classify_save, R.string.add_classify_exist);
        type(edit, R.id.edt_classify_name, "Office");
        edit.findViewById(R.id.txt_edit_classify_save).performClick();
        assertTrue(edit.isFinishing());
        // detachAll clears the session's cached entities, so load reads the stored row and shows
        // the user's copied classify name followed the rename.
        session.getVelsavexUserDao().detachAll();
        assertEquals("Office", session.getVelsavexUserDao().load(ann.getId()).getClassifyName());

        Screens.waitFor(() -> false, 1500);
        manager.pause().resume();
        assertTrue(Screens.waitFor(() -> Screens.find(list, "Office") != null, 5000));
        // The number of 21 messages before the delete lets the later check tell a new one from
        // earlier ones.
        int sent = terminal.received(21).size();
        // The swipe menu on row 0 is opened and given 500 ms. Then the parent of the delete text
        // is clicked and the confirm dialog is accepted.
        list.smoothOpenRightMenu(0);
        Screens.waitFor(() -> false, 500);
        ((View) Screens.find(list.getLayoutManager().findViewByPosition(0), manager.get().getString(R.string.string_delete)).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_confirm).performClick();
        // One classify remains. The user who was in the deleted classify now has an empty classify
        // id.
        assertEquals(1, session.getVelsavexClassifyDao().count());
        session.getVelsavexUserDao().detachAll();
        assertEquals("", session.getVelsavexUserDao().load(ann.getId()).getClassifyId());
        // The classify leaves the device's permitted list, and the device is told (21).
        assertEquals("", session.getBindDeviceDao().loadAll().get(0).getPermissionDepartment());
        assertTrue(Screens.waitFor(() -> terminal.received(21).size() > sent && terminal.permission.isEmpty(), 5000));
    }

    @Test
    public void visitorsAreCheckedAddedAndSynced() throws Exception {
        // An expired visitor of this phone is stored. Its code 111111 is later refused as taken,
        // and it makes the list show an expired entry.
        VelsavexVisitor old = new VelsavexVisitor();
        old.setName("Old");
        old.setVisitorCode("111111");
        old.setEndTime(System.currentTimeMillis() - 1000);
        old.setManagerId(Constant.managerId);
        session.getVelsavexVisitorDao().insert(old);
        // Another phone's visitor is not sent to this phone's devices.
        VelsavexVisitor foreign = new VelsavexVisitor();
        foreign.setName("Foreign");
        foreign.setVisitorCode("222222");
        foreign.setManagerId("another-phone");
        session.getVelsavexVisitorDao().insert(foreign);
        // A direct sync sends exactly one 13 message, and that message must not carry the other
        // phone's visitor code.
        VisitorSyncHelper.getInstance().syncVisitorList();
        assertTrue(Screens.waitFor(() -> terminal.received(13).size() == 1, 5000));
        assertFalse(terminal.received(13).get(0).toString().contains("222222"));
        ActivityController<VisitorManagerActivity> manager = Robolectric.buildActivity(VisitorManagerActivity.class).setup();
        Screens.idle();
        manager.get().findViewById(R.id.lay_visitor_add).performClick();
        Activity add = Screens.next();
        // Validation runs in order: empty fields, then the three-character code, then the code
        // already in use. After that, the random button fills in a code of six characters.
        refused(add, R.id.txt_add_visitor_confirm, R.string.edit_message_null);
        type(add, R.id.edt_add_visitor_name, "Bob");
        type(add, R.id.edt_add_visitor_code, "123");
        refused(add, R.id.txt_add_visitor_confirm, R.string.visit_code_len_error);
        type(add, R.id.edt_add_visitor_code, "111111");
        refused(add, R.id.txt_add_visitor_confirm, R.string.add_visitor_code_exist);
        add.findViewById(R.id.txt_code_random).performClick();
        String code = ((TextView) add.findViewById(R.id.edt_add_visitor_code)).getText().toString();
        assertEquals(6, code.length());
        add.findViewById(R.id.txt_add_visitor_confirm).performClick();
        assertTrue(add.isFinishing());

        // The sync (13) reaches the device; its answer (14) makes the visitor accessible.
        manager.pause().resume();
        // The 13 count rising from 1 to 3 shows more syncs ran after the add and the resume.
        assertTrue(Screens.waitFor(() -> terminal.received(13).size() == 3, 5000));
        // Pulled down once the answer is in, the list shows the new visitor accessible.
        Screens.waitFor(() -> false, 1500);
        ((SmartRefreshLayout) manager.get().findViewById(R.id.refresh_visitor)).autoRefresh();
        // After the pull-down refresh, the new visitor shows as accessible, and the Terminal's
        // visitor list holds the generated code.
        RecyclerView list = manager.get().findViewById(R.id.list_visitor);
        String accessible = manager.get().getString(R.string.accessible);
        assertTrue(Screens.waitFor(() -> Screens.find(list, accessible) != null, 5000));
        assertTrue(terminal.visitors.toString().contains(code));
        // The visitor whose end time has passed shows as expired.
        assertTrue(Screens.find(list, manager.get().getString(R.string.expire)) != null);
        // Bob is expected at position 0, ahead of the expired visitor.
        assertEquals("Bob", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.txt_visitor_name)).getText());
    }
}
