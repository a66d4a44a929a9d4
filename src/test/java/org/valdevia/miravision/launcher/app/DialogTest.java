/*
 * Tests the dialogs built on b4xdialog that are shown over the page root: the eth0 network dialog
 * reached from btnRaspEthIp behind a master-password prompt, the network settings and IP address
 * dialogs opened through _initialize and _show, and the ask-number and ask-string subs. start()
 * can write rasp_eth_ip.txt into queues_config before the app launches, because startup reads it.
 * Views are found by id in main.mostCurrent, the open dialog is found as the root's last child,
 * and a dialog's "complete" result is caught in a one-element array through WaitFor. Before each
 * action that raises a prompt, the tests call AppHarness.answer with the text and button that
 * prompt is to get.
 */
package org.valdevia.miravision.launcher.app;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The b4xdialog based dialogs: the eth0 dialog from its button, the network and IP address ones through _initialize and _show. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * Set by start() and used by every test and by box().
     */
    private b4xmainpage page;

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * The file holds IP#gateway#DNS, as the fields filled from it show. The path is returned even
     * when nothing was written, so a test can check later whether the file exists.
     */
    private File start(String raspEthIp) throws Exception {
        // queues_config under the app's external files directory, where the app looks for the
        // file.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "queues_config");
        dir.mkdirs();
        if (raspEthIp != null) {
            Files.writeString(new File(dir, "rasp_eth_ip.txt").toPath(), raspEthIp);
        }
        AppHarness.start(Map.of("http_port", AppHarness.freePort()));
        page = AppHarness.page();
        return new File(dir, "rasp_eth_ip.txt");
    }

    /**
     * The dialogs' views are loaded into the current main activity, so their ids resolve there.
     */
    private static View view(int id) {
        return main.mostCurrent.findViewById(id);
    }

    private static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The dialog box shown over the page (its overlay is the root's last view), null when none is. */
    private ViewGroup box() {
        ViewGroup root = (ViewGroup) page._root.getObject();
        // getChildAt returns null for an index out of range, so a root with no children makes
        // box() answer null.
        View last = root.getChildAt(root.getChildCount() - 1);
        // An open dialog is a FrameLayout overlay whose first child is a LinearLayout, and that
        // LinearLayout is the box. Any other last child means no dialog is open.
        return last instanceof FrameLayout && ((ViewGroup) last).getChildAt(0) instanceof LinearLayout
                ? (ViewGroup) ((ViewGroup) last).getChildAt(0) : null;
    }

    /** Shows the dialog through its _show; the result of its "complete" lands in the array. */
    private static Object[] show(Common.ResumableSubWrapper shown, BA ba) {
        Object[] result = {null};
        // WaitFor resumes the callback on the dialog's "complete" event and stores its first
        // value. Until then result[0] stays null, which is why the tests poll it.
        Common.WaitFor("complete", ba, new BA.ResumableSub() {
            public void resume(BA b, Object[] r) {
                result[0] = r[0];
            }
        }, shown);
        return result;
    }

    @Test
    public void raspEthDialogNeedsThePasswordCancelKeepsTheFileAndOkSavesValidAddressesAndExits() throws Exception {
        File saved = start("192.0.2.5#192.0.2.1#192.0.2.53");
        // A wrong password must keep the dialog from opening; the short pump lets anything it
        // would show appear first.
        AppHarness.answer("wrong", BUTTON_POSITIVE);
        view(R.id.btnRaspEthIp).performClick();
        AppHarness.pump(100);
        assertNull(box());

        AppHarness.answer(page._masterpasswd, BUTTON_POSITIVE);
        view(R.id.btnRaspEthIp).performClick();
        // The title is the box's first child. The IP and DNS fields are filled from the first and
        // third parts of the file.
        assertEquals("Network eth0 config", ((TextView) box().getChildAt(0)).getText().toString());
        assertEquals("192.0.2.5", text(R.id.txtIP));
        assertEquals("192.0.2.53", text(R.id.txtDNS));
        view(R.id.btnClearGateway).performClick();
        assertEquals("", text(R.id.txtGateway));
        // Cancel, even after the gateway was cleared, leaves the file as it was and requests no
        // exit.
        view(R.id.btnCancel).performClick();
        AppHarness.pump(100);
        assertNull(box());
        assertEquals("192.0.2.5#192.0.2.1#192.0.2.53", Files.readString(saved.toPath()));
        assertFalse(Common.exitRequested);

        AppHarness.answer(page._masterpasswd, BUTTON_POSITIVE);
        // OK with a new IP and gateway saves them and keeps the DNS from the file, then the app
        // requests its exit.
        view(R.id.btnRaspEthIp).performClick();
        type(R.id.txtIP, "192.0.2.6");
        type(R.id.txtGateway, "192.0.2.254");
        view(R.id.btnOk).performClick();
        assertTrue(AppHarness.pumpUntil(() -> Common.exitRequested, 2000));
        assertEquals("192.0.2.6#192.0.2.254#192.0.2.53", Files.readString(saved.toPath()));
    }

    @Test
    public void savedEth0SettingsGoToTheRootShellAtStartAndAnInvalidOkRemovesThem() throws Exception {
        File saved = start("192.0.2.5#192.0.2.1#192.0.2.53");
        String cache = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        assertEquals("su < " + cache + "/command", Files.readString(new File(cache, "runner").toPath()));
        assertEquals("ifconfig eth0 192.0.2.5 netmask 255.255.255.0 up\nip route add default via 192.0.2.1 dev eth0\n"
                + "setprop net.dns1 192.0.2.53\nexit", Files.readString(new File(cache, "command").toPath()));
        // The shell call is checked through its log line.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Shell (not run): sh [" + cache + "/runner]")));

        AppHarness.answer(page._masterpasswd, BUTTON_POSITIVE);
        view(R.id.btnRaspEthIp).performClick();
        // An octet of 300 is above 255, so the address is invalid. OK still exits, but it deletes
        // the saved file.
        type(R.id.txtIP, "192.0.2.300");
        view(R.id.btnOk).performClick();
        assertTrue(AppHarness.pumpUntil(() -> Common.exitRequested, 2000));
        assertFalse(saved.exists());
    }

    @Test
    public void networkSettingsDialogRefusesInvalidAddressesAndClosesWithOkOrCancel() throws Exception {
        start(null);
        dlgnetworksettings dlg = new dlgnetworksettings();
        // The dialog gets the page's BA, the root it is shown over and the data directory.
        dlg._initialize(page.getBA(), page._root, page._datadirfull);
        Object[] result = show(dlg._show(), page.getBA());
        assertEquals("Network Settings", ((TextView) box().getChildAt(0)).getText().toString());
        // Masking with TOP checks only the vertical bits, so any horizontal gravity also passes.
        assertEquals(android.view.Gravity.TOP, ((FrameLayout.LayoutParams) box().getLayoutParams()).gravity & android.view.Gravity.TOP);

        // In internet websocket mode an empty token is refused with an alert, and the dialog stays
        // open.
        view(R.id.btnInternetWebsocket).performClick();
        view(R.id.btnOk).performClick();
        assertEquals("WebSocket Token can't be null...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        view(R.id.btnLocalWebsocket).performClick();
        type(R.id.txtKioskIP, "192.0.2.7");
        // Only three octets, so the API IP is refused; result[0] still null after the pump shows
        // the dialog did not close.
        type(R.id.txtApiIP, "192.0.2");
        view(R.id.btnOk).performClick();
        assertEquals("API IP - invalid IP address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppHarness.pump(100);
        assertNull(result[0]);
        type(R.id.txtApiIP, "192.0.2.8");
        view(R.id.btnOk).performClick();
        assertTrue(AppHarness.pumpUntil(() -> result[0] != null, 2000));
        // OK completes with -1 and removes the overlay; Cancel completes with -3.
        assertEquals(-1, result[0]);
        assertNull(box());

        // the hosted websocket with its token is accepted
        Object[] hosted = show(dlg._show(), page.getBA());
        view(R.id.btnInternetWebsocket).performClick();
        type(R.id.txtWebsocketToken, "token-1");
        view(R.id.btnOk).performClick();
        assertTrue(AppHarness.pumpUntil(() -> hosted[0] != null, 2000));
        assertEquals(-1, hosted[0]);

        // The same dialog instance is shown a third time, so it can be reopened after closing.
        Object[] again = show(dlg._show(), page.getBA());
        view(R.id.btnCancel).performClick();
        assertTrue(AppHarness.pumpUntil(() -> again[0] != null, 2000));
        assertEquals(-3, again[0]);
    }

    @Test
    public void ipAddressDialogClosesWithItsOwnButtons() throws Exception {
        start(null);
        // The address passed to _initialize is the dialog's starting value.
        dlggetipaddress dlg = new dlggetipaddress();
        dlg._initialize(page.getBA(), page._root, "192.0.2.9");
        for (String button : new String[] {"CANCEL", "OK"}) {
            Object[] result = show(dlg._show(), page.getBA());
            // The button row is the box's last child, and buttons are chosen by their label.
            ViewGroup buttons = (ViewGroup) box().getChildAt(box().getChildCount() - 1);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                if (((Button) buttons.getChildAt(i)).getText().toString().equals(button)) {
                    buttons.getChildAt(i).performClick();
                }
            }
            assertTrue(AppHarness.pumpUntil(() -> result[0] != null, 2000));
            // Each pass reuses the same dialog instance: CANCEL completes with -3 and OK with -1.
            assertEquals(button.equals("OK") ? -1 : -3, result[0]);
            assertNull(box());
        }
    }

    @Test
    public void dialogAskSubsBlockUntilOkOrCancel() throws Exception {
        start(null);
        // The answer is set before the call because the sub waits for the prompt's button and only
        // returns after it, here the typed text parsed as 42.
        AppHarness.answer("42", BUTTON_POSITIVE);
        assertEquals(42, page._dialogasknumber("Title", "How many?", "a number", 7));
        // The neutral button makes the sub return "-1" whatever was typed.
        AppHarness.answer("typed", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("-1", page._dialogaskstring("Title", "Name?", "a name", false, "x"));
        AppHarness.answer("typed", BUTTON_POSITIVE);
        assertEquals("typed", page._dialogaskstring("Title", "Name?", "a name", true, "x"));
    }
}
