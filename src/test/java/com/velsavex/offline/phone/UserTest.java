/*
 * Robolectric tests of the user screens: adding a user with a photo, editing, deleting from the
 * swipe list, binding and unbinding IC cards, a delete with no device connected, and the classify
 * picker with nothing to pick. Each test starts with classifies c1 Staff and c2 Guards and a
 * Terminal connected as device 0000000000A1. Results are read back through the greenDAO session
 * and from what the terminal received and holds. The app talks to the terminal on other threads,
 * so checks poll with Screens.waitFor, and some move the main looper's clock on to pass the app's
 * own timeouts.
 */
package com.velsavex.offline.phone;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.bean.ICCard;
import com.velsavex.offline.phone.bean.SinglePersonResultBean;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.DaoSession;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.main.function.user.AddUserActivity;
import com.velsavex.offline.phone.main.function.user.EditUserActivity;
import com.velsavex.offline.phone.main.function.user.ICCardActivity;
import com.velsavex.offline.phone.main.function.user.PopChooseClassify;
import com.velsavex.offline.phone.main.function.user.UserManagerActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTest {

    /**
     * Holds the photo the add test picks; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit builds a new instance for each test method, so this field is read again at the start
     * of each test.
     */
    private final DaoSession session = DaoUtils.getInstance().getDaoSession();
    private Terminal terminal;

    @Before
    public void setUp() throws Exception {
        Constant.managerId = "manager0000000001";
        Fixtures.classify("c1", "Staff");
        // Picker index 1 chooses Guards (c2), as the add and edit tests assert after choosing
        // index 1.
        Fixtures.classify("c2", "Guards");
        // Every test starts with a connected device; a test that needs none stops it first.
        terminal = Fixtures.connected("0000000000A1", "127.0.0.2");
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    /**
     * Inserts the user straight into the database with classify c1 and face id face-<personId>;
     * greenDAO fills in the id the tests later load by.
     */
    private static VelsavexUser user(String personId, String name) {
        VelsavexUser user = new VelsavexUser();
        user.setPersonId(personId);
        user.setName(name);
        user.setManagerId(Constant.managerId);
        user.setClassifyId("c1");
        user.setClassifyName("Staff");
        user.setFaceId("face-" + personId);
        DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().insert(user);
        return user;
    }

    /**
     * Taps the classify row, sets the picker in the popup it opens to the index, and confirms.
     * setValue does not fire the picker's value-change listener, unlike a user's scroll.
     */
    private static void chooseClassify(Activity screen, int row, int index) {
        screen.findViewById(row).performClick();
        View pop = Screens.pop();
        ((NumberPicker) pop.findViewById(R.id.picker_classify)).setValue(index);
        pop.findViewById(R.id.txt_choose_classify_confirm).performClick();
    }

    @Test
    public void anAddedUserIsStoredListedAndSyncedWithItsPhoto() throws Exception {
        // Kept as a controller so the test can pause and resume the list later.
        ActivityController<UserManagerActivity> manager = Robolectric.buildActivity(UserManagerActivity.class).setup();
        Screens.idle();
        manager.get().findViewById(R.id.lay_user_add).performClick();
        Activity add = Screens.next();
        assertEquals(AddUserActivity.class, add.getClass());

        // Confirming the empty form must toast edit_message_user_null.
        add.findViewById(R.id.txt_add_user_confirm).performClick();
        Screens.idle();
        assertEquals(add.getString(R.string.edit_message_user_null), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.edt_add_user_name)).setText("Ann");
        chooseClassify(add, R.id.lay_add_user_classify, 1);
        // Accepting the date dialog as it opens sets the end time, which must then lie in the
        // future.
        add.findViewById(R.id.lay_add_user_end_time).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File photo = folder.newFile("ann.jpg");
        // A 64x64 black JPEG written with ImageIO serves as the photo.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        add.findViewById(R.id.lay_add_pic).performClick();
        Activity pick = Screens.next();
        // The picker activity asks for content with ACTION_GET_CONTENT; the test answers with the
        // photo's file URI, as a chooser would.
        Intent chooser = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(Screens.waitFor(() -> add.findViewById(R.id.img_add_pic).getVisibility() == View.VISIBLE, 10000));
        add.findViewById(R.id.txt_add_user_confirm).performClick();
        assertTrue(add.isFinishing());

        // The only stored user: its classify shows the index-1 choice, and one FaceData row holds
        // the photo.
        VelsavexUser stored = session.getVelsavexUserDao().loadAll().get(0);
        assertEquals("Guards", stored.getClassifyName());
        assertTrue(stored.getEndTime() > System.currentTimeMillis());
        assertEquals(1, session.getFaceDataDao().count());

        // Back on the list, the user shows and the sync (5, 6, 7, 8) carries the photo to the device.
        manager.pause().resume();
        assertTrue(Screens.waitFor(() -> Screens.texts(manager.get()).contains("Ann"), 5000));
        // Exactly one message of kind 7 reached the terminal; the user it holds under the person
        // id carries the name and over 100 characters of base64 photo.
        assertTrue(Screens.waitFor(() -> terminal.received(7).size() == 1, 10000));
        JSONObject held = terminal.users.get(stored.getPersonId());
        assertEquals("Ann", held.optString("user_name"));
        assertTrue(held.optString("pic_base64").length() > 100);
        assertTrue(Screens.waitFor(() -> {
            VelsavexUser synced = session.getVelsavexUserDao().load(stored.getId());
            // String.valueOf turns a null upload list into "null", so the check stays false
            // instead of throwing while the sync runs.
            return synced.getFaceState() == 1 && String.valueOf(synced.getHasUploadDevice()).contains("0000000000A1");
        }, 5000));
    }

    @Test
    public void editingChangesTheNameAndClassify() throws Exception {
        VelsavexUser ann = user("p1", "Ann");
        // Ann gets a face row under her face id before the list opens.
        com.velsavex.offline.phone.bean.FaceData face = new com.velsavex.offline.phone.bean.FaceData();
        face.setFaceId(ann.getFaceId());
        face.setFaceBase64("abc");
        session.getFaceDataDao().insert(face);
        UserManagerActivity manager = (UserManagerActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserManagerActivity.class));
        RecyclerView list = manager.findViewById(R.id.list_user);
        assertTrue(Screens.waitFor(() -> Screens.find(list, "Ann") != null, 3000));
        // Tapping the first row opens EditUserActivity for Ann.
        list.getChildAt(0).findViewById(R.id.rl_item_user).performClick();
        Activity edit = Screens.next();
        assertEquals(EditUserActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.edt_user_name)).setText("Anna");
        chooseClassify(edit, R.id.lay_edit_user_classify, 1);
        edit.findViewById(R.id.txt_edit_user_confirm).performClick();
        assertTrue(edit.isFinishing());
        // detachAll clears greenDAO's identity scope, so the load below reads the row the edit
        // screen wrote, not the cached object.
        session.getVelsavexUserDao().detachAll();
        VelsavexUser stored = session.getVelsavexUserDao().load(ann.getId());
        assertEquals("Anna", stored.getName());
        assertEquals("c2", stored.getClassifyId());
    }

    @Test
    public void aDeleteIsSentToTheDevicesAndRemovesTheRow() throws Exception {
        // Above 200 users a delete goes to the devices one by one (38).
        for (int i = 0; i < 221; i++) {
            // Users p0 to p220, 221 in all, to pass the 200 limit.
            user("p" + i, "User " + i);
        }
        UserManagerActivity manager = (UserManagerActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserManagerActivity.class));
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = manager.findViewById(R.id.list_user);
        assertTrue(Screens.waitFor(() -> list.getChildCount() > 0, 3000));
        // Opens row 0's swipe menu; the 500 ms wait below lets it finish opening while the looper
        // runs.
        list.smoothOpenRightMenu(0);
        Screens.waitFor(() -> false, 500);
        View menu = list.getLayoutManager().findViewByPosition(0);
        ((View) Screens.find(menu, manager.getString(R.string.string_delete)).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_confirm).performClick();

        // One row goes: 221 become 220.
        assertTrue(Screens.waitFor(() -> session.getVelsavexUserDao().count() == 220, 5000));
        List<JSONObject> deletes = terminal.received(38);
        // The first delete names p220, so row 0 holds the last inserted user; its update_type is
        // 1.
        assertEquals("p220", deletes.get(0).optJSONObject("data").optString("user_id"));
        assertEquals(1, deletes.get(0).optJSONObject("data").optInt("update_type"));
    }

    @Test
    public void cardsAreBoundAndUnbound() throws Exception {
        VelsavexUser ann = user("p1", "Ann");
        // Opens the card screen for Ann, passed as an Intent extra.
        Activity cards = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ICCardActivity.class).putExtra("user", ann));
        RecyclerView list = cards.findViewById(R.id.rc_id_card_list);

        // No card is swiped: the wait ends after 15 s.
        cards.findViewById(R.id.tv_bind_card).performClick();
        // Moves the looper's clock 16 s on at once, past the 15 s bind wait, so the timeout toast
        // shows without waiting in real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("绑定超时请重新再试", ShadowToast.getTextOfLatestToast());

        // The terminal reports CARD0001 as the next swiped card.
        terminal.cardsToSwipe.add("CARD0001");
        cards.findViewById(R.id.tv_bind_card).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_remark) != null, 5000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The remark's separators would split the stored card string: they are left out.
        ((EditText) confirm.findViewById(R.id.et_remark)).setText("desk,2:3");
        confirm.findViewById(R.id.txt_confirm_bind_card).performClick();
        // The device stores the card (38) and says it has loaded it (7): the card shows as loaded.
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.tv_sync_status).getVisibility() == View.GONE, 5000));
        // Reads the card string back from the database: the card, its remark without the comma and
        // colon, and 0000000000A1 followed by | as its load list.
        List<ICCard> stored = StringUtils.parseIcCard(session.getVelsavexUserDao().load(ann.getId()).getIcCardList());
        assertEquals("CARD0001", stored.get(0).getIdCard());
        assertEquals("desk23", stored.get(0).getRemark());
        assertEquals("0000000000A1|", stored.get(0).getHasLoadDevice());
        // The terminal's copy of p1 lists the card too.
        assertTrue(terminal.users.get("p1").optJSONArray("ic_cards").toString().contains("CARD0001"));

        // The same card again: the device says it is bound already.
        terminal.cardsToSwipe.add("CARD0001");
        cards.findViewById(R.id.tv_bind_card).performClick();
        // This time the dialog offers to continue binding; cancelling keeps the one card in the
        // list.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_continue_bind_card) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel_bind_card).performClick();

        // Unbinding sends a second kind-38 message and empties both the stored card string and the
        // terminal's card list.
        list.getChildAt(0).findViewById(R.id.tv_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_confirm).performClick();
        assertTrue(Screens.waitFor(() -> terminal.received(38).size() == 2, 5000));
        assertEquals("", session.getVelsavexUserDao().load(ann.getId()).getIcCardList());
        assertEquals(0, terminal.users.get("p1").optJSONArray("ic_cards").length());

        // The connected devices line drops a device once it disconnects.
        TextView active = cards.findViewById(R.id.tv_active_devices);
        // The line reads deviceA1 while the terminal is connected.
        assertEquals("deviceA1", active.getText().toString());
        terminal.stop();
        assertTrue(Screens.waitFor(() -> {
            // Each poll moves the looper 5 s on, so the app's disconnect detection runs on its
            // clock while at most 20 s pass in real time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return active.getText().toString().isEmpty();
        }, 20000));
    }

    @Test
    public void aDeleteWithNoDeviceConnectedLeavesNoDeletePending() throws Exception {
        // Stops the terminal before any user or screen exists.
        terminal.stop();
        for (int i = 0; i < 221; i++) {
            user("p" + i, "User " + i);
        }
        UserManagerActivity manager = (UserManagerActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserManagerActivity.class));
        RecyclerView list = manager.findViewById(R.id.list_user);
        // Waits until the list has loaded and the app lists no active device.
        assertTrue(Screens.waitFor(() -> Screens.find(list, "User 220") != null
                && CommunicationAgent.getInstance().getActiveDeviceIdList().isEmpty(), 20000));
        // Opens the delete dialog for row 0 directly, not through the swipe menu.
        manager.showDeleteDialog(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_confirm).performClick();
        // Confirming removes one of the 221 rows at once, with no device to tell.
        assertEquals(220, session.getVelsavexUserDao().count());
        // A result event posted afterwards must remove no further row, so no delete was left
        // waiting for one.
        EventBus.getDefault().post(new SinglePersonResultBean());
        assertEquals(220, session.getVelsavexUserDao().count());
    }
    @Test
    public void theClassifyPickerWithNoClassifyStaysOpenOnConfirm() {
        // An empty classify list; the callback fails the test if the confirm ever calls it.
        PopChooseClassify pop = new PopChooseClassify(RuntimeEnvironment.getApplication(), new ArrayList<>(), 0,
                classify -> fail("nothing to choose"));
        pop.getContentView().findViewById(R.id.txt_choose_classify_confirm).performClick();
    }
}
