/*
 * Pushes the online licence button on a kiosk with a known device id and one listed serial, while
 * the licensing server cannot be reached. The password dialog is answered ahead of time with the
 * master password. The test then checks the failure toast, the logged request URL, the absence of
 * any .license file, the DEMO state and that no exit was requested.
 */
package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.provider.Settings;
import anywheresoftware.b4a.keywords.Common;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J2's online part: the licensing server is not reachable here, so the button licenses nothing. */
@RunWith(RobolectricTestRunner.class)
public class CloudLicenceTest {
    @After
    public void stop() {
        AppHarness.stop();
    }

    @Test
    public void onlineLicenceWithNoLicensingServerWritesNoLicenceAndSaysSo() throws Exception {
        // A free port keeps the app's HTTP server from colliding with other tests.
        AppHarness.start(java.util.Map.of("http_port", AppHarness.freePort()));
        b4xmainpage page = AppHarness.page();
        // Set after start-up, replacing the harness's id, so the toast shows "kiosk-1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "kiosk-1");
        // this machine has no USB serials: one is listed as the scan would list a device's
        page._serialids.Add("SERIAL-1");
        // Queued before the click because the dialog is modal; the answer runs inside the dialog's
        // own message loop.
        AppHarness.answer(page._masterpasswd, AlertDialog.BUTTON_POSITIVE);
        page._btnonlinelicense_click();
        // The request fails asynchronously, so the looper is pumped for up to 15 seconds until the
        // toast appears.
        assertTrue(AppHarness.pumpUntil(() -> ShadowToast.showedToast("Could't license..."), 15000));
        assertTrue(ShadowToast.showedToast("lblDeviceid.Text: kiosk-1"));
        assertTrue(ShadowLog.getLogsForTag("B4A").stream().anyMatch(l -> l.msg.startsWith("HTTP https://releases.licensing.example/")));
        String[] licences = new File(page._datadirfull).list((dir, name) -> name.endsWith(".license"));
        assertEquals(0, licences.length);
        assertTrue(page._indemo);
        assertEquals("DEMO", page._lbldemo.getText());
        assertFalse(Common.exitRequested);
    }
}
