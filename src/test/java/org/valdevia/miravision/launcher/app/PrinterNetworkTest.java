/*
 * Runs the app in Robolectric with print method 3 and printer_ip aimed at a local NetworkPrinter,
 * then prints tickets through the app's own HTTP API. The bytes each job delivers are compared
 * with an ESC/POS image rebuilt from the PNG the app rendered. The test then checks that a printer
 * that does not answer loses only that one ticket, and that a /print missing a parameter sends
 * nothing.
 */
package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PrinterNetworkTest {
    @After
    public void stop() {
        AppHarness.stop();
    }

    @Test
    public void printWithMethod3SendsTheTicketBitmapAndCutToPrinterIp() throws Exception {
        // The try-with-resources closes the fake printer even when an assertion fails mid-test.
        try (NetworkPrinter printer = new NetworkPrinter()) {
            int port = AppHarness.freePort();
            AppHarness.start(Map.of("http_port", port, "print_gen_ticket_method", "3", "printer_ip", printer.address()));
            b4xmainpage page = AppHarness.page();
            String base = "http://127.0.0.1:" + port;
            String[] printed = PrinterUsbTest.printTicket(base, "A");
            assertEquals("200", printed[0]);
            assertEquals("{\"success\":\"1\"}", printed[1]);
            assertTrue(AppHarness.pumpUntil(() -> !printer.jobs.isEmpty(), 10000));
            byte[] job = printer.jobs.get(0);
            // to_print.png in the data dir is the rendered ticket, so decoding it gives the exact
            // pixels the app should have sent.
            android.graphics.Bitmap png = android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(page._datadirfull + "/to_print.png"));
            assertEquals(575, png.getWidth());
            // the ESC/POS bit image is the rendered ticket, then the feed and cut
            assertArrayEquals(PrinterUsbTest.escPosImage(png), Arrays.copyOf(job, job.length - 5));
            // The trailer is ESC d 4 (print and feed four lines), then ESC m (cut).
            assertArrayEquals(new byte[] {0x1b, 'd', 4, 0x1b, 'm'}, Arrays.copyOfRange(job, job.length - 5, job.length));

            // a printer that does not answer: the ticket is dropped, the next one prints
            page._kioskconfig.Put("printer_ip", "127.0.0.1:" + AppHarness.freePort());
            PrinterUsbTest.printTicket(base, "A");
            assertTrue(AppHarness.pumpUntil(() -> ShadowLog.getLogsForTag("B4A").stream().anyMatch(l -> l.msg.startsWith("failed to connect")), 10000));
            page._kioskconfig.Put("printer_ip", printer.address());
            PrinterUsbTest.printTicket(base, "A");
            // A count of exactly 2 shows the dropped ticket was never retried, since only the
            // ticket printed after printer_ip is restored adds a job.
            assertTrue(AppHarness.pumpUntil(() -> printer.jobs.size() == 2, 10000));
            // Each /print lacking number or print returns its own error JSON, and the unchanged
            // job count below shows neither reached the printer.
            assertEquals("{\"error\":\"Missing print parameter...\"}", AppHarness.get(base + "/print?number=1")[1]);
            assertEquals("{\"error\":\"Missing number parameter...\"}", AppHarness.get(base + "/print?print=x")[1]);
            assertEquals(2, printer.jobs.size());
        }
    }
}
