package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterBluetoothTest {
    private static final String MAC = "00:11:22:33:44:55";

    @After
    public void stop() {
        AppHarness.stop();
    }

    /** The discovery finds a device with that name. */
    private static void found(String name, String mac) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
    }

    private static void discoveryEnds() throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppHarness.pump(300);
    }

    /** Everything the printer's socket gets, gathered on a reader thread. */
    private static ByteArrayOutputStream socketBytes(b4xmainpage page) {
        BluetoothSocket s = ReflectionHelpers.getField(page._printerbt, "socket");
        return AppHarness.collect(shadowOf(s).getOutputStreamSink());
    }

    private static String text(ByteArrayOutputStream got) {
        synchronized (got) {
            return new String(got.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** ESC a 0, GS v 0 of a 575-dot wide image (72 bytes a row) of that height. */
    private static String rasterHeader(int height) {
        return "\u001ba\u0000\u001dv0\u0000\u0048\u0000" + (char) (height & 0xff) + (char) (height >> 8);
    }

    @Test
    public void savedBluetoothPrinterIsConnectedWhenDiscoveredAndPrintsTickets() throws Exception {
        File dir = PrinterUsbTest.dataDir();
        Files.writeString(new File(dir, "printer_bluetooth").toPath(), "device=BTP-80@" + MAC);
        int port = AppHarness.freePort();
        AppHarness.start(Map.of("http_port", port, "print_gen_ticket_method", "2"));
        b4xmainpage page = AppHarness.page();
        found("", "AA:BB:CC:DD:EE:FF");
        found("BTP-80", MAC);
        discoveryEnds();
        assertEquals(1, page._clvbluetoothdevices._getsize());
        assertTrue(AppHarness.pumpUntil(() -> page._printerbt._connected(), 5000));
        assertEquals("bluetooth", page._printertypeinuse);

        // mixed method: number and queue name as raster images, the rest as text lines
        ByteArrayOutputStream got = socketBytes(page);
        String base = "http://127.0.0.1:" + port;
        assertEquals("200", PrinterUsbTest.printTicket(base, "B")[0]);
        assertTrue(AppHarness.pumpUntil(() -> text(got).endsWith("www.kiosk-vendor.example\n"), 10000));
        String s = text(got);
        int name = s.indexOf(rasterHeader(50));
        assertTrue(s.startsWith(rasterHeader(90)) && name == 11 + 72 * 90 + 1);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String lines = s.substring(name + 11 + 72 * 50 + 1);
        assertTrue(lines, lines.matches("(?s)\u001ba1\u001b! \u001bE\u0001\n\u001ba1\u001b!0\n\u001ba1\u001b!\u0000Senha Prioritaria\n"
                + "\u001ba1\u001bM\u0001" + date + " \\d\\d:\\d\\d\n\u001ba1\u001bM\u0001Waiting: 1 - about 0 min\n?\nwww.kiosk-vendor.example\n"));

        // method 1: the whole ticket as one image
        page._kioskconfig.Put("print_gen_ticket_method", "1");
        int before = s.length();
        assertEquals("200", PrinterUsbTest.printTicket(base, "A")[0]);
        assertTrue(AppHarness.pumpUntil(() -> text(got).length() > before + 11 && text(got).length() == before + 12
                + 72 * (text(got).charAt(before + 9) | text(got).charAt(before + 10) << 8), 10000));
        assertTrue(text(got).startsWith("\u001ba\u0000\u001dv0\u0000\u0048\u0000", before));
    }

    @Test
    public void replacingTheSavedPrinterByADiscoveredBluetoothOneNeedsThePassword() throws Exception {
        Files.writeString(new File(PrinterUsbTest.dataDir(), "printer_usb").toPath(), "TM-T20");
        AppHarness.start(Map.of("http_port", AppHarness.freePort()));
        b4xmainpage page = AppHarness.page();
        discoveryEnds();
        assertTrue(ShadowLog.getLogsForTag("B4A").stream().anyMatch(l -> l.msg.startsWith("PrinterBt_DiscoveryNoDeviceFound")));

        page._bluetoothprintersstart();
        found("BTP-80", MAC);
        discoveryEnds();
        assertEquals("", page._printertypeinuse);
        AppHarness.answer("wrong", DialogInterface.BUTTON_POSITIVE);
        PrinterUsbTest.click("BTP-80@" + MAC);
        File saved = new File(page._datadirfull, "printer_bluetooth");
        assertTrue(!saved.exists() && new File(page._datadirfull, "printer_usb").exists());
        AppHarness.answer(page._masterpasswd, DialogInterface.BUTTON_POSITIVE);
        PrinterUsbTest.click("BTP-80@" + MAC);
        PrinterUsbTest.answer(DialogInterface.BUTTON_POSITIVE);
        Properties p = new Properties();
        p.load(new java.io.StringReader(Files.readString(saved.toPath())));
        assertEquals("BTP-80@" + MAC, p.getProperty("device"));
        assertTrue(!new File(page._datadirfull, "printer_usb").exists());
        assertTrue(anywheresoftware.b4a.keywords.Common.exitRequested);
    }
}
