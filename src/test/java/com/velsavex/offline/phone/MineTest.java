/*
 * Robolectric tests of the Mine tab's screens: the app version check and APK download, a firmware
 * push to a connected Terminal, a licence refusal and both ways of changing language. The update
 * server comes from TestPhoneApplication and is shared by every test in the run. Each test
 * therefore sets it up with app(), firmware() or failing before it starts the screen that queries
 * it. Screens starts activities, runs the main looper and polls conditions against real-time
 * deadlines, since the network work ends on other threads. Only the firmware test connects a
 * Terminal, which tearDown stops.
 */
package com.velsavex.offline.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.main.MainActivity;
import com.velsavex.offline.phone.main.mine.LanguageActivity;
import com.velsavex.offline.phone.main.mine.UpdateAppActivity;
import com.velsavex.offline.phone.main.mine.UpdateDeviceActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.ActivationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import standin.Terminal;
import standin.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Holds the files the update server hands out; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by the firmware test; null in the others, hence the check in tearDown.
     */
    private Terminal terminal;

    @Before
    public void setUp() {
        // Constant.managerId is static and outlives a test, so each test starts from the same
        // manager id.
        Constant.managerId = "manager0000000001";
    }

    @After
    public void tearDown() {
        if (terminal != null) {
            terminal.stop();
        }
    }

    /**
     * Robolectric builds the application as TestPhoneApplication, so the cast holds and the server
     * is the one started in its onCreate.
     */
    private UpdateServer server() {
        return ((TestPhoneApplication) RuntimeEnvironment.getApplication()).updateServer;
    }

    /**
     * Writes the bytes to a file of this name in the temporary folder, replacing one already
     * there, and returns its path for the server.
     */
    private Path file(String name, byte[] content) throws Exception {
        return Files.write(folder.getRoot().toPath().resolve(name), content);
    }

    /**
     * Calling equals on the expected text keeps this false, not a NullPointerException, while no
     * toast has been shown yet.
     */
    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every call starts a new UpdateAppActivity, and with it a new version check against the
     * server's current settings.
     */
    private Activity updateApp() throws Exception {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), UpdateAppActivity.class));
    }

    @Test
    public void theVersionCheckShowsTheBadgeTheLatestVersionOrTheNetworkError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The test expects the latest-version toast here, so version 1.0.0 must not count as newer
        // than the app's own.
        server().app(file("app.apk", new byte[]{1}), "1.0.0", "same");
        Activity same = updateApp();
        assertTrue(Screens.waitFor(() -> toasted(app.getString(R.string.latest_version)), 5000));
        assertEquals(View.GONE, same.findViewById(R.id.txt_app_new).getVisibility());
        // With no newer version, tapping the version offers no update.
        same.findViewById(R.id.txt_app_version).performClick();
        Screens.idle();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The server now fails requests, so the next screen's check must end in the network error
        // toast.
        server().failing = true;
        updateApp();
        assertTrue(Screens.waitFor(() -> toasted(app.getString(R.string.net_error)), 5000));

        // Reset before offering 1.2.0, or this check would fail too; the badge turning visible is
        // the sign of a newer version.
        server().failing = false;
        server().app(file("app2.apk", new byte[]{2}), "1.2.0", "faster");
        Activity newer = updateApp();
        assertTrue(Screens.waitFor(() -> newer.findViewById(R.id.txt_app_new).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void theAppDownloadSavesTheFileAndStartsTheInstall() throws Exception {
        // A 100000-byte body of sevens; the whole file saved on disk must match it byte for byte.
        byte[] apk = new byte[100000];
        Arrays.fill(apk, (byte) 7);
        server().app(file("phone.apk", apk), "2.0.0", "new screens");
        Activity update = updateApp();
        assertTrue(Screens.waitFor(() -> update.findViewById(R.id.txt_app_new).getVisibility() == View.VISIBLE, 5000));
        // With a newer version known, tapping the version opens a dialog whose message is the
        // release note given to app().
        update.findViewById(R.id.txt_app_version).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("new screens", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.txt_dialog_confirm).performClick();

        // A one-element array lets the lambda hand back the Intent, since a captured local must be
        // effectively final.
        Intent[] install = new Intent[1];
        assertTrue(Screens.waitFor(() -> (install[0] = Screens.nextStarted()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK reaches the installer through a content URI under the app's FileProvider
        // authority.
        assertEquals("com.velsavex.offline.phone.fileProvider", install[0].getData().getAuthority());
        // The relative path resolves against the working directory of the test process.
        assertArrayEquals(apk, Files.readAllBytes(new File("sdcard/velsavex/v2.apk").toPath()));

        // The privacy link starts an activity holding a WebView; the test starts it and checks
        // only that the loaded URL uses https.
        update.findViewById(R.id.tv_privacy).performClick();
        WebView web = Screens.start(Screens.nextStarted()).findViewById(R.id.velsavex_web);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void aFirmwareIsPushedToTheChosenDevice() throws Exception {
        byte[] firmware = new byte[5000];
        Arrays.fill(firmware, (byte) 3);
        // The device later fetches this file as 19_2.apk, built from the two values given here, as
        // the last assertion shows.
        server().firmware(file("k3e-2.bin", firmware), "19", 2);
        terminal = Fixtures.connected("0000000000A1", "127.0.0.2");

        Activity update = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UpdateDeviceActivity.class));
        RecyclerView types = update.findViewById(R.id.list_update_device);
        // Ready once the screen lists one firmware type and the terminal has received exactly one
        // message of kind 3.
        assertTrue(Screens.waitFor(() -> types.getChildCount() == 1 && terminal.received(3).size() == 1, 10000));
        // Lets the device's overview (4) mark it connected.
        Screens.waitFor(() -> false, 500);
        types.getChildAt(0).findViewById(R.id.rl_update_device).performClick();
        // The tap opens a popup listing the devices; Robolectric records the latest popup on the
        // application.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView devices = pop.getContentView().findViewById(R.id.rc_upgrade_devices);
        assertTrue(Screens.waitFor(() -> devices.getChildCount() == 1, 2000));
        devices.getChildAt(0).findViewById(R.id.ll_upgrade_device).performClick();
        pop.getContentView().findViewById(R.id.tv_upgrade_certain).performClick();

        // Waits up to 15 s for a toast with exactly this text.
        assertTrue(Screens.waitFor(() -> toasted("推送成功"), 15000));
        // Exactly one message of kind 16 reached the terminal, and the bytes it fetched equal the
        // served firmware.
        assertEquals(1, terminal.received(16).size());
        assertArrayEquals(firmware, terminal.fetched.get("19_2.apk"));
    }

    @Test
    public void theLicenceServerRefuses() {
        // The toast must read exactly "licence refused" within 5 s.
        new ActivationHelper(RuntimeEnvironment.getApplication()).checkLicenseFile("SN0001");
        assertTrue(Screens.waitFor(() -> toasted("licence refused"), 5000));
    }

    @Test
    public void aLanguageChangeFromTheMineTabRestartsOnTheMineTab() throws Exception {
        MainActivity main = (MainActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.lay_tab_mine).performClick();
        main.findViewById(R.id.lay_mine_language).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.ll_change_language_english).performClick();
        // Confirming English must finish this MainActivity, the one showing the Mine tab.
        pop.findViewById(R.id.tv_language_certain).performClick();
        assertTrue(main.isFinishing());

        // Starts the activity the confirm asked for, as Android would; it must open on the Mine
        // tab with English texts.
        MainActivity restarted = (MainActivity) Screens.next();
        assertTrue(restarted.findViewById(R.id.lay_tab_mine).isSelected());
        assertTrue(Screens.texts(restarted).contains("Language"));
    }

    @Test
    public void theLanguageScreenSavesTheChoice() throws Exception {
        Activity language = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class));
        // Choosing English starts another activity, which must already show English texts such as
        // Complete.
        language.findViewById(R.id.txt_language_english).performClick();
        Activity english = Screens.next();
        assertTrue(Screens.texts(english).contains("Complete"));
        // Complete finishes the screen and saves the choice; the default false makes a missing key
        // fail the check.
        english.findViewById(R.id.txt_language_complete).performClick();
        assertTrue(english.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constant.SP_HAS_CHOOSE_LANGUAGE, false));
    }
}
