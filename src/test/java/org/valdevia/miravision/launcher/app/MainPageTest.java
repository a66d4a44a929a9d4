/*
 * Robolectric tests start the main activity through AppHarness, optionally with marker files
 * already written, then press the main page's controls by view id. They read back the page's
 * fields, the marker files in its data dir, toasts, log lines and Common.exitRequested. Password
 * prompts are answered ahead of the click with AppHarness.answer, which is given the text and the
 * dialog button, so each prompt sees a wrong, exact or cancelled answer. Lock tests make the
 * starter's admin receiver the device owner in the DevicePolicyManager shadow. Page timers get
 * short intervals so their effects arrive within the pump timeouts.
 */
package org.valdevia.miravision.launcher.app;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.widget.EditText;
import anywheresoftware.b4a.keywords.Common;
import java.io.File;
import java.util.Arrays;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main page's controls, through its views and the page's own handlers (the app started from main). */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Package of the kiosk app; its launcher activity is this name plus ".main".
     */
    private static final String KIOSK = "org.valdevia.miravision.kiosk.app";
    private b4xmainpage page;

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Starts on a free HTTP port, with the given files already in the data dir. */
    private ActivityController<main> start(String... files) throws Exception {
        // Each marker gets the content "1"; the tests only ever check whether such files exist.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "queues_config");
        dir.mkdirs();
        for (String f : files) {
            java.nio.file.Files.writeString(new File(dir, f).toPath(), "1");
        }
        ActivityController<main> c = AppHarness.start(Map.of("http_port", AppHarness.freePort()));
        // The page is taken after start, so helpers such as exists resolve against the page's own
        // data dir.
        page = AppHarness.page();
        return c;
    }

    private static void click(int id) {
        main.mostCurrent.findViewById(id).performClick();
    }

    private boolean exists(String name) {
        return new File(page._datadirfull, name).exists();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void licenceScanStaysInDemoAndTheDemoTimersQuit() throws Exception {
        start();
        // a licence file that is not this id's keeps the demo
        java.nio.file.Files.writeString(new File(page._datadirfull, page._u._getdeviceid() + ".license").toPath(),
                "00000000000000000000000000000000\n");
        // The demo check is disabled before its interval changes so it runs only once the scan
        // arms it; both timers get intervals short enough for the three-second pumps.
        page._timerdemocheck.setEnabled(false);
        page._timerdemocheck.setInterval(100);
        page._timerquit.setInterval(400);
        click(R.id.btnReadLicDevices);
        assertEquals("DEMO", page._lbldemo.getText());
        assertTrue(page._indemo);
        assertEquals(0, page._serialids.getSize());
        // the scan armed the demo check, which alerts and arms the quit timer
        assertTrue(AppHarness.pumpUntil(() -> "SOFTWARE IN DEMO, QUITTING IN 30 SECONDS...".equals(toast()), 3000));
        // The toast comes before the 400 ms quit timer fires, so no exit has been requested yet.
        assertFalse(Common.exitRequested);
        assertTrue(AppHarness.pumpUntil(() -> Common.exitRequested, 3000));
    }

    @Test
    public void launchKioskLocksAndStartsTheKioskAppWhichForegroundRelocksAndBringsBackWithoutThePassword() throws Exception {
        // The dontautolock marker turns on the toggle that locking needs, as the lock test shows
        // with the toggle off.
        ActivityController<main> c = start("dontautolock");
        Application app = RuntimeEnvironment.getApplication();
        starter.admin admin = (starter.admin) starter._admin;
        // Locking succeeds only while the admin receiver is device owner, as the end of the lock
        // test shows.
        shadowOf(admin.dm).setDeviceOwner(admin.rec);
        ShadowActivity activity = shadowOf(main.mostCurrent);
        page._kioskconfig.Put("ip_api_server", ""); // read from config.json, an empty one is given a default
        click(R.id.btnLaunchKiosk);
        assertEquals("Missing or empty ip_api_server in kiosk config... reupload it...", toast());
        assertFalse(exists("kiosk_launched.txt"));

        // not installed: the markers are written, nothing is started
        page._readkioskconfig(false);
        click(R.id.btnLaunchKiosk);
        assertTrue(exists("kiosk_started.txt") && exists("kiosk_launched.txt"));
        assertTrue(activity.isLockTask());
        // No kiosk app is installed yet, so the launch writes its markers and locks but starts no
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        ComponentName kiosk = new ComponentName(KIOSK, KIOSK + ".main");
        // Registering a MAIN and LAUNCHER filter for the kiosk activity lets the package manager
        // resolve the kiosk's launch.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(kiosk);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(kiosk, launcher);
        click(R.id.btnLaunchKiosk);
        assertEquals(KIOSK, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // back on the launcher while the kiosk is launched: locked again, and a wrong password starts the kiosk app again
        main.mostCurrent.stopLockTask();
        AppHarness.answer("wrong", BUTTON_POSITIVE);
        c.pause().resume();
        assertTrue(activity.isLockTask());
        assertEquals(KIOSK, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        AppHarness.answer(page._masterpasswd, BUTTON_POSITIVE);
        c.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autostartMarkerChecksTheToggleWithoutAskingAndTheLaunchTimerRefusesInDemo() throws Exception {
        start("autostart", "dontautolock");
        // Both toggles follow their markers at startup, with no password dialog shown.
        assertTrue(page._btnautostart.getChecked() && page._btndontautolock.getChecked());
        assertNull(ShadowDialog.getLatestDialog());
        // Disabling, setting the interval and enabling again makes the launch timer next fire
        // after 50 ms.
        page._timerlaunchwebapp.setEnabled(false);
        page._timerlaunchwebapp.setInterval(50);
        page._timerlaunchwebapp.setEnabled(true);
        assertTrue(AppHarness.pumpUntil(() -> "Can't start in DEMO mode...".equals(toast()), 3000));
        assertFalse(exists("kiosk_launched.txt"));
    }

    @Test
    public void autostartToggleKeepsItsMarkerInStepOnlyWithThePassword() throws Exception {
        start();
        AppHarness.answer("wrong", BUTTON_POSITIVE);
        // The marker follows the toggle only with the right password: wrong leaves both off, right
        // turns both on, the neutral button cancels and keeps both on, and a final right answer
        // turns both off.
        click(R.id.btnAutostart);
        assertFalse(page._btnautostart.getChecked());
        assertFalse(exists("autostart"));
        AppHarness.answer(page._masterpasswd, BUTTON_POSITIVE);
        click(R.id.btnAutostart);
        assertTrue(page._btnautostart.getChecked());
        assertTrue(exists("autostart"));
        AppHarness.answer(page._masterpasswd, BUTTON_NEUTRAL);
        click(R.id.btnAutostart);
        assertTrue(page._btnautostart.getChecked());
        assertTrue(exists("autostart"));
        AppHarness.answer(page._masterpasswd, BUTTON_POSITIVE);
        click(R.id.btnAutostart);
        assertFalse(page._btnautostart.getChecked());
        assertFalse(exists("autostart"));
    }

    @Test
    public void lockAndUnlockNeedThePasswordTheDontAutolockToggleAndTheDeviceAdmin() throws Exception {
        start();
        String pw = page._masterpasswd;
        ShadowActivity activity = shadowOf(main.mostCurrent);
        starter.admin admin = (starter.admin) starter._admin;
        shadowOf(admin.dm).setDeviceOwner(admin.rec);
        AppHarness.answer(pw, BUTTON_POSITIVE);
        click(R.id.btnLock);
        // The password is right but the dontautolock toggle is off, so no lock happens.
        assertFalse("the toggle is off", activity.isLockTask());

        AppHarness.answer("wrong", BUTTON_POSITIVE);
        click(R.id.btnDontAutolock);
        assertFalse(page._btndontautolock.getChecked() || exists("dontautolock"));
        AppHarness.answer(pw, BUTTON_POSITIVE);
        click(R.id.btnDontAutolock);
        assertTrue(page._btndontautolock.getChecked() && exists("dontautolock"));

        // A trailing space makes the password wrong, so the comparison is exact.
        AppHarness.answer(pw + " ", BUTTON_POSITIVE);
        click(R.id.btnLock);
        assertFalse(activity.isLockTask());
        AppHarness.answer(pw, BUTTON_POSITIVE);
        click(R.id.btnLock);
        assertTrue(activity.isLockTask());
        // The lock task packages list the launcher's own package twice, then the kiosk's.
        assertEquals(Arrays.asList(app(), app(), KIOSK), Arrays.asList(admin.dm.getLockTaskPackages(admin.rec)));
        // settings.txt records the lock state, read back as a string.
        assertEquals("true", lockState());

        // The neutral button cancels the unlock, so the task stays locked.
        AppHarness.answer(pw, BUTTON_NEUTRAL);
        click(R.id.btnUnlock);
        assertTrue(activity.isLockTask());
        AppHarness.answer(pw, BUTTON_POSITIVE);
        click(R.id.btnUnlock);
        assertFalse(activity.isLockTask());
        assertEquals("false", lockState());

        // without the device owner the lock fails, which the button only logs, with the reason
        shadowOf(admin.dm).setDeviceOwner(null);
        AppHarness.answer(pw, BUTTON_POSITIVE);
        click(R.id.btnLock);
        assertFalse(activity.isLockTask());
        java.util.List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("B4A");
        int at = log.size() - 1;
        // Walks back from the newest B4A log line until the entry before it is "Error locking
        // kiosk...", so at ends on the reason logged right after it. For a log ending [..., "Error
        // locking kiosk...", reason], the loop stops at once; if the message is absent, at reaches
        // 0 and the assertion fails.
        while (at > 0 && !"Error locking kiosk...".equals(log.get(at - 1).msg)) {
            at--;
        }
        assertTrue(log.get(at).msg, at > 0 && log.get(at).msg.contains("is neither a device owner nor a profile owner"));
    }

    private static String app() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    private static String lockState() throws Exception {
        // ReadMap loads settings.txt from the internal dir; String.valueOf turns a missing locked
        // key into "null" rather than throwing.
        return String.valueOf(Common.File.ReadMap(Common.File.getDirInternal(), "settings.txt").Get("locked"));
    }

    @Test
    public void resetDataAsksAMaskedPasswordComparedAsWrittenThenExits() throws Exception {
        start();
        // The answer carries a trailing space, which the page records as written but does not
        // accept, so the data stays.
        AppHarness.answer(page._masterpasswd + " ", BUTTON_POSITIVE);
        click(R.id.btnResetData);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Password?", shadowOf(d).getTitle());
        EditText edit = d.findViewById(android.R.id.edit);
        // Masking keeps only the variation bits, so the check ignores the class bits of the input
        // type.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals(page._masterpasswd + " ", page._lastpasswdasked);
        assertTrue(exists("first_run_done.txt"));
        // The neutral button cancels: the marker stays and no exit is requested.
        AppHarness.answer(page._masterpasswd, BUTTON_NEUTRAL);
        click(R.id.btnResetData);
        assertTrue(exists("first_run_done.txt"));
        assertFalse(Common.exitRequested);
        AppHarness.answer(page._masterpasswd, BUTTON_POSITIVE);
        click(R.id.btnResetData);
        // The right password deletes first_run_done.txt but keeps config.json, then requests an
        // exit.
        assertFalse(exists("first_run_done.txt"));
        assertTrue(exists("config.json"));
        assertTrue(Common.exitRequested);
    }

    @Test
    public void closeRequestIsRefusedFourTapsOnLogoOrIpExitAndQuitExits() throws Exception {
        ActivityController<main> c = start();
        // The back press is refused: after pumping, the activity is not finishing and no exit was
        // requested.
        main.mostCurrent.onBackPressed();
        AppHarness.pump(100);
        assertFalse(main.mostCurrent.isFinishing() || Common.exitRequested);

        // Taps on logo and lblIP add to one count, and the fourth exits. Trace: logo 1, IP 2, logo
        // 3; after the resume, IP 1, logo 2, IP 3 with no exit yet, and the last IP tap makes 4,
        // which exits and finishes the activity.
        click(R.id.logo);
        click(R.id.lblIP);
        click(R.id.logo);
        c.pause().resume(); // the page back in the foreground counts from 0 again
        click(R.id.lblIP);
        click(R.id.logo);
        click(R.id.lblIP);
        assertFalse(Common.exitRequested);
        click(R.id.lblIP);
        assertTrue(Common.exitRequested && main.mostCurrent.isFinishing());

        // exitRequested is static, so it is cleared for the quit button to be checked on its own.
        Common.exitRequested = false;
        click(R.id.btnQuit);
        assertTrue(Common.exitRequested);
    }
}
