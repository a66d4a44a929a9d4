/*
 * Tests the FTP server that serves the data directory on port 51041 to the user config, using the
 * JDK's ftp: URL handler in passive mode. The test starts the app, waits for the first
 * FTPServer_StateChanged log entry and then, each time on a background thread with a 15 s limit,
 * lists the root, fetches config.json, uploads a file and tries a wrong password. It then stops
 * the server, waits for the second state change and checks that logging in is refused.
 */
package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J12: mftp serves the data directory on port 51041 to the user config (the JDK's ftp: client, passive mode). */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private static URL url(String password, String path) throws Exception {
        // The password is URL-encoded because it sits in the URL's user info, where characters
        // such as ':' or '@' would break the parsing.
        return new URL("ftp://config:" + URLEncoder.encode(password, "UTF-8") + "@127.0.0.1:51041/" + path);
    }

    private static long stateChanges() {
        // The server logs FTPServer_StateChanged on each change, so the count is 1 once started
        // and 2 after _stop.
        return ShadowLog.getLogs().stream().filter(l -> "FTPServer_StateChanged".equals(l.msg)).count();
    }

    @Test
    public void configListsFetchesAndUploadsIntoTheDataDirAWrongPasswordIsRefusedAndStopCloses() throws Exception {
        AppHarness.start();
        b4xmainpage page = AppHarness.page();
        String password = page._ftpsrv._password;
        assertTrue("FTP not started (port 51041 taken?)", AppHarness.pumpUntil(() -> stateChanges() == 1, 5000));

        // The listing of the root contains queues_config, which holds config.json, so the root is
        // the data directory above _datadirfull.
        String listing = AppHarness.background(
                () -> new String(url(password, "").openStream().readAllBytes(), "UTF-8"), 15000);
        assertTrue(listing, listing.contains("queues_config"));
        String config = AppHarness.background(
                () -> new String(url(password, "queues_config/config.json;type=i").openStream().readAllBytes(), "UTF-8"), 15000);
        assertEquals(new String(Files.readAllBytes(new File(page._datadirfull, "config.json").toPath()), "UTF-8"), config);

        AppHarness.background(() -> {
            // The transfer completes when the output stream is closed by try-with-resources.
            try (OutputStream out = url(password, "uploaded.txt;type=i").openConnection().getOutputStream()) {
                out.write("sent by ftp".getBytes("UTF-8"));
            }
            return null;
        }, 15000);
        File uploaded = new File(page._datadir, "uploaded.txt");
        // "sent by ftp" is 11 bytes. The server writes the file on its own thread, so the test
        // waits for the full length before reading.
        assertTrue(AppHarness.pumpUntil(() -> uploaded.length() == 11, 5000));
        assertEquals("sent by ftp", new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));

        assertEquals("refused", AppHarness.background(() -> refused(url(password + "x", "")), 15000));

        page._ftpsrv._stop();
        assertTrue(AppHarness.pumpUntil(() -> stateChanges() == 2, 5000));
        assertEquals("refused", AppHarness.background(() -> refused(url(password, "")), 15000));
    }

    /**
     * A successful open fails the test. An IOException, from a wrong login or from no server,
     * returns "refused" so background() has a value to give back.
     */
    private static String refused(URL url) throws Exception {
        try {
            url.openStream().close();
            fail("logged in at " + url);
        } catch (IOException expected) {
            // wrong login, or no server
        }
        return "refused";
    }
}
