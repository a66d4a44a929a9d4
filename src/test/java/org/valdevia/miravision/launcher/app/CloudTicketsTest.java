/*
 * Tests the ticket sync to the backoffice and the SMS notices of b4xmainpage by calling their subs
 * directly, as the timer would once the app is licensed. Each test first runs start(), which
 * brings up a local Backoffice server, launches the app through AppHarness with an HTTP port, the
 * backoffice token and an SMS template, points the page's API URL at that server and keeps the
 * page's SQLite database. Rows are inserted straight into the tickets and queues tables, and the
 * results are read back from the database, the server's recorded requests and the toasts shown.
 * The work runs asynchronously, so the tests wait with AppHarness.pumpUntil. @After stops the app
 * and the server.
 */
package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J13's ticket sync and SMS notices, called behind the licence check as the timer would once licensed. */
@RunWith(RobolectricTestRunner.class)
public class CloudTicketsTest {
    /**
     * The same token goes to the Backoffice and to the config key backoffice_token, so syncs are
     * accepted; a different token in the config is refused.
     */
    static final String TOKEN = "bo-token";
    Backoffice bo;
    b4xmainpage page;
    SQLiteDatabase db;

    /**
     * Must run before any use of page or db. The server is created first so that its URL exists
     * when the page's API URL is replaced.
     */
    void start() throws Exception {
        bo = new Backoffice(TOKEN);
        java.util.Map<String, Object> config = new HashMap<>();
        // A free port keeps this app's HTTP server from clashing with one left by another test.
        config.put("http_port", AppHarness.freePort());
        config.put("backoffice_token", TOKEN);
        // The template holds only the ticket number placeholder; the placeholder test replaces it
        // through _kioskconfig.
        config.put("sms_message", "#TICKET_NUMBER#");
        AppHarness.start(config);
        page = AppHarness.page();
        // Set after AppHarness.start because the page exists only from then on. This sends the
        // page's API calls to the local Backoffice.
        page._apiurl = bo.url;
        db = page._sql1.getObject();
    }

    /**
     * bo stays null when a test fails before start() has created it, which is why it is checked.
     */
    @After
    public void stop() {
        AppHarness.stop();
        if (bo != null) {
            bo.stop();
        }
    }

    /**
     * Joins the first column of every row with commas, so three rows 1, 1 and 0 give "1,1,0" and
     * no rows give "". The cursor is closed by try-with-resources.
     */
    String column(String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return String.join(",", out);
    }

    @Test
    public void calledTicketsArePostedAndMarkedSyncedOnlyWhenTheBackofficeTakesThem() throws Exception {
        start();
        // Four rows: A1 and A2 are called and unsynced, A3 was never called, and B1 is already
        // synced. Only the first two qualify, so synced should become 1,1,0,1 and the backoffice
        // should get two tickets.
        db.execSQL("INSERT INTO tickets (queue, number, called, synced) VALUES ('A', 1, '2024-01-01 10:00:00', 0),"
                + " ('A', 2, '2024-01-01 10:05:00', 0), ('A', 3, NULL, 0), ('B', 1, '2024-01-01 10:00:00', 1)");
        page._synccalledtickets();
        // Ordering by id follows insertion order, so the string lines up with the four rows above.
        assertTrue(AppHarness.pumpUntil(() -> column("SELECT synced FROM tickets ORDER BY id").equals("1,1,0,1"), 5000));
        assertEquals(2, bo.tickets.size());
        assertEquals("1 2", bo.tickets.get(0).getInt("id") + " " + bo.tickets.get(1).getInt("id"));
        // Each request is recorded as "tickets_collect " followed by its JSON body; the prefix is
        // cut off before parsing.
        org.json.JSONObject posted = new org.json.JSONObject(bo.requests.get(0).substring("tickets_collect ".length()));
        assertEquals(page._u._getdeviceid(), posted.getString("device_id"));
        assertEquals(2, posted.getJSONArray("queues").length());

        // nothing left to sync: no request; a refused token: the ticket stays unsynced; no token: no request
        page._synccalledtickets();
        // A4 is called but gets the column's default synced value, 0, so it is the only ticket
        // left to sync.
        db.execSQL("INSERT INTO tickets (queue, number, called) VALUES ('A', 4, '2024-01-01 10:09:00')");
        // "other" differs from TOKEN. The request is still made, and it becomes the second one the
        // server records, because the empty sync before it sent none.
        page._kioskconfig.Put("backoffice_token", "other");
        page._synccalledtickets();
        assertTrue(AppHarness.pumpUntil(() -> bo.requests.size() == 2, 5000));
        // With an empty token the sync makes no request at all. The pause gives any stray request
        // time to arrive before the count is checked.
        page._kioskconfig.Put("backoffice_token", "");
        page._synccalledtickets();
        AppHarness.pump(500);
        assertEquals(2, bo.requests.size());
        assertEquals(2, bo.tickets.size());
        // The refused A4 row keeps synced 0.
        assertEquals("1,1,0,1,0", column("SELECT synced FROM tickets ORDER BY id"));
    }

    @Test
    public void smsGoesToWaitingTicketsWithinTheToleranceAndUsesUpTheDemoCount() throws Exception {
        start();
        // With A last called at 5, the waiting A tickets 6 and 7 with phones are one and two
        // places away and A8 is three away. Of B, with 98 last called, ticket 1 is sent and ticket
        // 2 is not.
        db.execSQL("UPDATE queues SET last_number_called = 5 WHERE queue = 'A'");
        db.execSQL("UPDATE queues SET last_number_called = 98 WHERE queue = 'B'");
        // Rows that must be skipped: A8 '933' is too far ahead, A7 has an empty phone, A6 '944' is
        // already marked sent, and B2 '966' is outside the range. The A5 row added next has
        // already been called.
        db.execSQL("INSERT INTO tickets (queue, number, phone_number, phone_alert_sent) VALUES ('A', 6, '911', 0),"
                + " ('A', 7, '922', 0), ('A', 8, '933', 0), ('A', 7, '', 0), ('A', 6, '944', 1), ('B', 1, '955', 0),"
                + " ('B', 2, '966', 0)");
        db.execSQL("INSERT INTO tickets (queue, number, phone_number, called) VALUES ('A', 5, '900', '2024-01-01 10:00:00')");
        String dir = page._datadirfull;
        // The count is taken before the check, so only the toasts raised by this run are compared.
        int toasts = ShadowToast.shownToastCount();
        page._smsnotificationcheck();
        // the SMS address has no setting and is not reachable here: each send fails and is reported
        for (String phone : new String[] {"911", "922", "955"}) {
            assertTrue(phone, AppHarness.pumpUntil(() -> ShadowToast.showedToast("Error sending SMS to " + phone), 10000));
        }
        AppHarness.pump(300);
        // Exactly three new toasts, so no other ticket was tried.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals("17", anywheresoftware.b4a.objects.streams.File.ReadMap(dir, "sms_count.txt").Get("demo_count"));
        // Failed sends leave phone_alert_sent at 0. The only 1 is the fifth row, which was
        // inserted already marked.
        assertEquals("0,0,0,0,1,0,0,0", column("SELECT phone_alert_sent FROM tickets ORDER BY id"));

        // demo sends used up: nothing is sent
        anywheresoftware.b4a.objects.streams.File.WriteMap(dir, "sms_count.txt",
                Common.createMap(new Object[] {"demo_count", 0}));
        // With demo_count at 0 no send is attempted: no toast appears, and the count stays 0
        // instead of going negative.
        page._smsnotificationcheck();
        AppHarness.pump(1000);
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals("0", anywheresoftware.b4a.objects.streams.File.ReadMap(dir, "sms_count.txt").Get("demo_count"));
    }

    @Test
    public void smsMessagePlaceholdersAreFilledAndAnOwnTokenSpendsNoDemoSend() throws Exception {
        start();
        // Every placeholder is used, and #QUEUE_NAME# appears twice to show that each occurrence
        // is filled.
        page._kioskconfig.Put("sms_message", "#QUEUE_NAME#/#TICKET_NUMBER#/#QUEUE_KEY#/#ACTUAL_NUMBER#/"
                + "#TICKETS_MISSING#/#AVG_MINS_TO_CALL#/#QUEUE_NAME#");
        // With an own send token the demo counter is not used, so sms_count.txt is never created.
        page._kioskconfig.Put("sms_send_token", "own");
        // The ticket map as the SMS sub receives it. avg_mins_to_call 7.6 comes out as 7, so it is
        // cut off and not rounded up. With number 8, last_number_called 5 and diff 3,
        // #TICKETS_MISSING# comes out as 2.
        Map ticket = Common.createMap(new Object[] {"id", 1, "number", 8, "queue", "A", "name", "General",
            "phone_number", "911", "last_number_called", 5, "avg_mins_to_call", 7.6, "diff", 3f});
        // The sub is built and resumed from its start, so _sendparams can be read once it has
        // built the request.
        b4xmainpage.ResumableSub_SmsNotify sms = new b4xmainpage.ResumableSub_SmsNotify(page, ticket);
        sms.resume(page.ba, null);
        // The parameters alternate key and value: from is empty, the phone becomes "00351911" from
        // "911", then message, type 1 and the token.
        assertEquals("from,,phone,00351911,message,General/8/A/5/2/7/General,type,1,token,own",
                String.join(",", sms._sendparams));
        assertTrue(AppHarness.pumpUntil(() -> ShadowToast.showedToast("Error sending SMS to 911"), 10000));
        assertFalse(new File(page._datadirfull, "sms_count.txt").exists());

        // An empty template builds no parameters at all, so nothing is sent.
        page._kioskconfig.Put("sms_message", "");
        sms = new b4xmainpage.ResumableSub_SmsNotify(page, ticket);
        sms.resume(page.ba, null);
        assertEquals(null, sms._sendparams);
    }
}
