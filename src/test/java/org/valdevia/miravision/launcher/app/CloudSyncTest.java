/*
 * Exercises the page's cloud image sync against a local Backoffice server that records each
 * request and keeps files per device. start() launches the app on a free HTTP port with a
 * backoffice token and points _apiurl at that server. Each test puts files on one side or both,
 * runs a check and pumps the looper. It then asserts which files now exist and what they hold,
 * which requests were made in what order, and whether the http_need_reload.txt marker was written.
 */
package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13's image sync against the backoffice stand-in: ConfigCloudCheck, KioskImagesCloudCheck, KioskImagesUpload. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    static final String TOKEN = "bo-token";
    Backoffice bo;
    b4xmainpage page;
    String dir;
    String device;
    int port;

    void start() throws Exception {
        bo = new Backoffice(TOKEN);
        port = AppHarness.freePort();
        Map<String, Object> config = new HashMap<>();
        config.put("http_port", port);
        config.put("backoffice_token", TOKEN);
        AppHarness.start(config);
        page = AppHarness.page();
        // Replaced after start-up, so the URL loaded from config is not used.
        page._apiurl = bo.url;
        dir = page._datadirfull;
        // The page's own device id is the key under which bo.files keeps this kiosk's files.
        device = page._u._getdeviceid();
    }

    @After
    public void stop() {
        AppHarness.stop();
        if (bo != null) {
            bo.stop();
        }
    }

    /**
     * For example bytes(3, 7) is {7, 7, 7}; tests tell files apart by length and fill byte.
     */
    static byte[] bytes(int n, int fill) {
        byte[] b = new byte[n];
        java.util.Arrays.fill(b, (byte) fill);
        return b;
    }

    byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    void write(String name, byte[] data) throws Exception {
        Files.write(new File(dir, name).toPath(), data);
    }

    boolean marker() {
        return new File(dir, "http_need_reload.txt").exists();
    }

    /** Runs the page's ConfigCloudCheck and pumps until the backoffice has seen n requests, then a little more. */
    void check(int n) throws Exception {
        page._configcloudcheck();
        // With n of 0 the condition is never true, so it waits the full 500 ms; the extra 300 ms
        // lets file writes after the last answer finish.
        AppHarness.pumpUntil(() -> n > 0 && bo.requests.size() >= n, n > 0 ? 5000 : 500);
        AppHarness.pump(300);
    }

    @Test
    public void cloudCheckEndpointDownloadsTheBackofficeImages() throws Exception {
        start();
        byte[] partner = read("logo_partner.png");
        bo.files(device).put("logo_partner.png", partner);
        bo.files(device).put("logo_customer.png", bytes(40, 1));
        bo.files(device).put("slide.jpg", bytes(70, 2));
        // Starts the sync through the app's own HTTP endpoint instead of calling the page
        // directly.
        String[] answer = AppHarness.get("http://127.0.0.1:" + port + "/cloud_check_device_images");
        assertEquals("200", answer[0]);
        assertTrue(AppHarness.pumpUntil(() -> new File(dir, "images/slide.jpg").length() == 70 && marker(), 5000));
        assertArrayEquals(bytes(40, 1), read("logo_customer.png"));
        assertArrayEquals(bytes(70, 2), read("images/slide.jpg"));
        assertArrayEquals(partner, read("logo_partner.png"));
        // The listing plus the two files that differ locally; the partner logo matches and is not
        // fetched.
        assertEquals(3, bo.requests.size());
    }

    @Test
    public void imageCheckDownloadsChangedFilesDeletesUnlistedOnesAndRejectsPathNames() throws Exception {
        start();
        byte[] partner = read("logo_partner.png");
        write("logo_printer.png", bytes(10, 3));
        write("images/old.jpg", bytes(10, 4));
        write("images/changed.jpg", bytes(10, 5));
        write("images/same.jpg", bytes(30, 6));
        Map<String, byte[]> files = bo.files(device);
        files.put("logo_partner.png", partner);
        files.put("logo_customer.png", bytes(40, 1));
        files.put("changed.jpg", bytes(50, 7));
        files.put("same.jpg", bytes(30, 8));
        files.put("new.jpg", bytes(60, 9));
        files.put("../escape.jpg", bytes(5, 1));
        files.put("sub/inner.jpg", bytes(5, 1));
        // One listing request and three downloads are expected.
        check(4);

        assertEquals("device_get file_download file_download file_download", String.join(" ",
                bo.requests.stream().map(r -> r.split(" ")[0]).toArray(String[]::new)));
        String downloads = String.join(",", bo.requests.subList(1, 4));
        for (String name : new String[] {"logo_customer.png", "changed.jpg", "new.jpg"}) {
            assertTrue(downloads, downloads.contains("fname=" + name));
        }
        assertArrayEquals(bytes(40, 1), read("logo_customer.png"));
        assertArrayEquals(bytes(50, 7), read("images/changed.jpg"));
        assertArrayEquals(bytes(60, 9), read("images/new.jpg"));
        // same.jpg has the same 30-byte size as the listed file but different bytes, and it is
        // kept, not downloaded.
        assertArrayEquals(bytes(30, 6), read("images/same.jpg"));
        assertArrayEquals(partner, read("logo_partner.png"));
        // A logo that the backoffice does not list is deleted, just like the unlisted gallery
        // image.
        assertFalse(new File(dir, "logo_printer.png").exists());
        assertFalse(new File(dir, "images/old.jpg").exists());
        // Names containing path parts are neither written outside the directory nor downloaded.
        assertFalse(new File(dir, "escape.jpg").exists());
        assertTrue(new File(dir, "config.json").exists());
        assertTrue(marker());
        assertEquals(40L, ((Number) page._kioskconfig.Get("image_logo_customer_size")).longValue());
        // changed, same and new; old.jpg is gone and the path names were rejected.
        assertEquals(3, ((java.util.List<?>) page._kioskconfig.Get("images")).size());
    }

    @Test
    public void anEmptyBackofficeGetsTheDeviceImagesThenNothingChanges() throws Exception {
        start();
        byte[] partner = read("logo_partner.png");
        write("images/a.jpg", bytes(20, 1));
        // With nothing on the backoffice, the listing is followed by uploads of the partner logo
        // and a.jpg.
        check(3);
        Map<String, byte[]> files = bo.files(device);
        assertTrue(AppHarness.pumpUntil(() -> files.size() == 2, 5000));
        assertArrayEquals(partner, files.get("logo_partner.png"));
        assertArrayEquals(bytes(20, 1), files.get("a.jpg"));
        // Uploading alone writes no reload marker.
        assertFalse(marker());

        bo.requests.clear();
        // The second run finds both sides in step and makes only the listing request.
        check(1);
        assertEquals(1, bo.requests.size());
        assertFalse(marker());
    }

    @Test
    public void configCheckStopsWithoutTokenWhileAnUploadWaitsOrWhenDeviceGetFailsAndSyncsNoContentWhenAsked() throws Exception {
        start();
        write("images/local.jpg", bytes(10, 1));
        bo.files(device).put("new.jpg", bytes(5, 1));
        // With an empty token the check makes no request at all.
        page._kioskconfig.Put("backoffice_token", "");
        check(0);
        assertEquals(0, bo.requests.size());

        page._kioskconfig.Put("backoffice_token", TOKEN);
        // While config_upload.txt exists the check also makes no request.
        write("config_upload.txt", bytes(1, 49));
        check(0);
        assertEquals(0, bo.requests.size());
        new File(dir, "config_upload.txt").delete();

        // no_sync_content; a master kiosk in demo neither syncs tickets nor sends SMS
        page._kioskconfig.Put("no_sync_content", "1");
        page._kioskconfig.Put("sms_allow_notify", "1");
        page._ismaster = 1;
        // A called ticket gives the check something it could sync; only the listing request is
        // still expected.
        page._sql1.getObject().execSQL("INSERT INTO tickets (queue, number, called) VALUES ('A', 1, '2024-01-01 10:00:00')");
        check(1);
        AppHarness.pump(500);
        assertEquals(1, bo.requests.size());
        assertTrue(bo.requests.get(0).startsWith("device_get "));
        assertFalse(new File(dir, "images/new.jpg").exists());
        assertTrue(new File(dir, "images/local.jpg").exists());

        page._kioskconfig.Put("no_sync_content", "0");
        // A port nothing listens on makes the listing fail, so nothing is downloaded or deleted
        // and no marker is written.
        page._apiurl = "http://127.0.0.1:" + AppHarness.freePort() + "/queues_backoffice";
        check(0);
        assertFalse(new File(dir, "images/new.jpg").exists());
        assertTrue(new File(dir, "images/local.jpg").exists());
        assertFalse(marker());
    }
}
