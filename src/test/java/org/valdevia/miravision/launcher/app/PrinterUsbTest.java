package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterUsbTest {
    @After
    public void stop() {
        AppHarness.stop();
    }

    /** /ticket_create on the queue, then /print of the content it gave: the /print answer. */
    static String[] printTicket(String base, String queue) throws Exception {
        JSONObject t = new JSONObject(AppHarness.get(base + "/ticket_create?queue=" + queue)[1]);
        return AppHarness.get(base + "/print?number=" + t.getString("number") + "&print=" + URLEncoder.encode(t.getString("content"), "UTF-8"));
    }

    /** The ESC/POS 24-dot bit image of the bitmap, as a printer expects it (dark dots set). */
    static byte[] escPosImage(android.graphics.Bitmap b) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int w = b.getWidth();
        o.writeBytes(new byte[] {0x1b, '@', 0x1b, '3', 24});
        for (int y = 0; y < b.getHeight(); y += 24) {
            o.writeBytes(new byte[] {0x1b, '*', 33, (byte) w, (byte) (w >> 8)});
            for (int x = 0; x < w; x++) {
                for (int k = 0; k < 24; k += 8) {
                    int v = 0;
                    for (int i = 0; i < 8; i++) {
                        if (y + k + i < b.getHeight() && (b.getPixel(x, y + k + i) & 0xffffff) != 0xffffff) {
                            v |= 0x80 >> i;
                        }
                    }
                    o.write(v);
                }
            }
            o.write('\n');
        }
        o.writeBytes(new byte[] {0x1b, '3', 30});
        return o.toByteArray();
    }

    static File dataDir() {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "queues_config");
        dir.mkdirs();
        return dir;
    }

    /** A USB printer (one interface with a bulk OUT endpoint) attached to this device. */
    private static UsbDevice attach(String name, boolean permission) {
        UsbInterface intf = new UsbInterface(0, 0, "printer", 7, 1, 2);
        intf.setEndpoints(new Parcelable[] {new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 0);
        config.setInterfaces(new Parcelable[] {intf});
        UsbDevice d = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0fe6, 0x811e, 0, 0, 0, "maker", name, "1.0",
                new UsbConfiguration[] {config}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    public String getSerial(String pkg) {
                        return "1";
                    }
                });
        shadowOf(usbManager()).addOrUpdateUsbDevice(d, permission);
        return d;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** Starts the app with that printer saved as printer_usb; waits for the connection. */
    private static b4xmainpage startWithUsbPrinter(String name, int port, String method) throws Exception {
        attach(name, true);
        Files.writeString(new File(dataDir(), "printer_usb").toPath(), name);
        AppHarness.start(Map.of("http_port", port, "print_gen_ticket_method", method));
        b4xmainpage page = AppHarness.page();
        assertTrue(AppHarness.pumpUntil(() -> page._usbconnected, 5000));
        return page;
    }

    /** Everything the open USB connection gets, gathered on a reader thread. */
    private static ByteArrayOutputStream usbBytes(b4xmainpage page) {
        UsbDeviceConnection c = ReflectionHelpers.getField(page._usbserial1, "connection");
        return AppHarness.collect(shadowOf(c).getOutgoingDataStream());
    }

    private static byte[] bytes(ByteArrayOutputStream got) {
        synchronized (got) {
            return got.toByteArray();
        }
    }

    private static boolean endsWith(byte[] b, byte[] end) {
        return b.length >= end.length && Arrays.equals(Arrays.copyOfRange(b, b.length - end.length, b.length), end);
    }

    @Test
    public void savedUsbPrinterConnectsAndPrintsTheTextTicketWithItsOwnCut() throws Exception {
        int port = AppHarness.freePort();
        b4xmainpage page = startWithUsbPrinter("NII W2K203DPI USB", port, "2");
        assertEquals(1, page._clvusbdevices._getsize());
        assertEquals("usb", page._printertypeinuse);
        assertTrue(page._btnlaunchkiosk.getObject().isEnabled());
        assertEquals("Launch Kiosk", page._btnlaunchkiosk.getText());

        ByteArrayOutputStream got = usbBytes(page);
        assertEquals("200", printTicket("http://127.0.0.1:" + port, "B")[0]);
        byte[] cut = {0x1b, 'd', 4, 0x1b, 'm'};
        assertTrue(AppHarness.pumpUntil(() -> endsWith(bytes(got), cut), 10000));
        byte[] b = bytes(got);
        // the number and the queue name as ESC/POS images, the queue name's last (to_print.png)
        android.graphics.Bitmap name = android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(page._datadirfull + "/to_print.png"));
        byte[] nameImage = escPosImage(name);
        String s = new String(b, StandardCharsets.ISO_8859_1);
        int text = s.indexOf(new String(nameImage, StandardCharsets.ISO_8859_1)) + nameImage.length;
        assertEquals(0, s.indexOf("\u001b@\u001b3\u0018\u001b*!\u003f\u0002"));
        assertTrue(text > nameImage.length);
        String rest = new String(b, text, b.length - text - cut.length, StandardCharsets.UTF_8);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(rest, rest.matches("(?s)\u001ba1\u001b! \u001bE\u0001\n\u001ba1\u001b!0\n\u001ba1\u001b!\u0000Senha Prioritaria\n"
                + "\u001ba1\u001bM\u0001" + date + " \\d\\d:\\d\\d\n\u001ba1\u001bM\u0001Waiting: 1 - about 0 min\n?\nwww.kioskvendor.example"));
    }

    @Test
    public void bitmapTicketGoesToUsbWithTheDefaultCutAndPrinterStatusBytesSetTheFlags() throws Exception {
        int port = AppHarness.freePort();
        b4xmainpage page = startWithUsbPrinter("TM-T20", port, "1");
        ByteArrayOutputStream got = usbBytes(page);
        String base = "http://127.0.0.1:" + port;
        assertEquals("200", printTicket(base, "A")[0]);
        byte[] cut = {0x1b, 'd', 4, 0x1d, 'V', '1'};
        assertTrue(AppHarness.pumpUntil(() -> endsWith(bytes(got), cut), 10000));
        byte[] b = bytes(got);
        android.graphics.Bitmap ticket = android.graphics.BitmapFactory.decodeStream(
                new java.io.FileInputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b4ximage.png")));
        assertArrayEquals(escPosImage(ticket), Arrays.copyOf(b, b.length - cut.length));

        // the printer's status byte: '1' low paper, anything else but '0' an error, '0' clears both
        page._astreamsusb_newdata("1".getBytes());
        assertEquals("{\"reload\":0,\"printer_low_paper\":1}", AppHarness.get(base + "/reload_needed")[1]);
        page._astreamsusb_newdata("E".getBytes());
        JSONObject config = new JSONObject(AppHarness.get(base + "/config")[1]);
        assertEquals(1, config.getInt("printer_low_paper"));
        assertEquals(1, config.getInt("printer_in_error"));
        page._astreamsusb_newdata("0".getBytes());
        assertEquals("{\"reload\":0}", AppHarness.get(base + "/reload_needed")[1]);
        // the same status again is ignored
        Files.writeString(new File(page._datadirfull, "printer_in_error").toPath(), "1");
        page._astreamsusb_newdata("0".getBytes());
        assertTrue(new File(page._datadirfull, "printer_in_error").exists());
    }

    /** Clicks the view showing that text on the main page. */
    static void click(String text) {
        android.view.View v = find(main.mostCurrent.getWindow().getDecorView(), text);
        assertTrue(text, v != null && v.performClick());
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Answers the confirmation dialog now showing. */
    static void answer(int button) throws InterruptedException {
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(button).performClick();
        AppHarness.pump(100);
    }

    @Test
    public void choosingAUsbPrinterSavesItAndItGetsPermissionBeforeConnecting() throws Exception {
        UsbDevice device = attach("Star TSP100", false);
        AppHarness.start(Map.of("http_port", AppHarness.freePort()));
        b4xmainpage page = AppHarness.page();
        File saved = new File(page._datadirfull, "printer_usb");
        click("Star TSP100");
        answer(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertFalse(saved.exists());
        click("Star TSP100");
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("Star TSP100", Files.readString(saved.toPath()));
        assertTrue(anywheresoftware.b4a.keywords.Common.exitRequested);

        // the saved printer without permission is not opened until the permission is given
        page._displayusbdevices();
        AppHarness.pump(1500);
        assertFalse(page._usbconnected);
        usbManager().grantPermission(device);
        page._displayusbdevices();
        assertTrue(AppHarness.pumpUntil(() -> page._usbconnected && "usb".equals(page._printertypeinuse), 5000));
    }
}
