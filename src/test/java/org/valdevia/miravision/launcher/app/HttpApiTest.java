/*
 * Exercises the HTTP API through real requests to an app started with a generated config: its
 * queues, a free port and any extra keys. Requests go either through AppHarness.get or through raw
 * sockets bound to a chosen loopback source address, which the server sees as the client IP.
 * Helpers build queue and rule JSON with defaults that key/value pairs override, parse response
 * bodies, and gather one field from each element of a JSON array. The tests cover queue listing
 * and state, config reload, ticket numbering, ticket calls with kiosk rules and priority
 * alternation, file serving, remote app launches and error answers. @After stops the app, so each
 * test starts from a fresh one.
 */
package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the HTTP API served by mhttp, through real HTTP requests to the app started from main. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    /**
     * Set by start() and used to build every request URL.
     */
    private int port;

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    // ---- helpers ----

    private static JSONObject queue(String name, int priority, Object... more) throws Exception {
        // Values are strings as in config.json: visible, printing, no weekday or hour limit, and
        // max_number 99.
        JSONObject q = new JSONObject().put("name", name).put("visible", "1").put("priority", "" + priority)
                .put("print", "1").put("weekdays", "").put("hours_from", "").put("hours_to", "").put("color", "#112233")
                .put("max_number", "99");
        // The extra pairs are key, value, so queue("Hidden", 0, "visible", "0") replaces the
        // default visible.
        for (int i = 0; i < more.length; i += 2) {
            q.put((String) more[i], more[i + 1]);
        }
        return q;
    }

    /** Starts the app with these queues (code, queue, ...) and other config values (key, value, ...). */
    private void start(Object[] queues, Object... config) throws Exception {
        port = AppHarness.freePort();
        JSONObject qs = new JSONObject();
        for (int i = 0; i < queues.length; i += 2) {
            qs.put((String) queues[i], queues[i + 1]);
        }
        // Copied into a HashMap because Map.of is immutable and the extra config keys are still to
        // be added.
        Map<String, Object> values = new HashMap<>(Map.of("http_port", port, "queues", qs));
        for (int i = 0; i < config.length; i += 2) {
            values.put((String) config[i], config[i + 1]);
        }
        AppHarness.start(values);
    }

    private String[] get(String path) throws Exception {
        // Returns {status, body}: tests read [0] as the status code and [1] as the body.
        return AppHarness.get("http://127.0.0.1:" + port + path);
    }

    private JSONObject obj(String path) throws Exception {
        return new JSONObject(get(path)[1]);
    }

    private JSONArray arr(String path) throws Exception {
        return new JSONArray(get(path)[1]);
    }

    /** A raw request sent from the given loopback address: {status, headers and body}. */
    private String[] raw(String from, String request, byte[] body) throws Exception {
        return AppHarness.background(() -> {
            try (java.net.Socket s = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), port,
                    java.net.InetAddress.getByName(from), 0)) {
                // Callers pass the request line and headers without a final line break.
                // Connection: close makes the server end the stream, so readAllBytes returns.
                // ISO-8859-1 maps each byte to one char, so binary bodies such as the PNG come
                // through unchanged.
                s.getOutputStream().write((request + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().write(body);
                String all = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
                // The status is the second space-separated token, so "HTTP/1.1 200 OK" gives
                // "200".
                return new String[] {all.split(" ")[1], all};
            }
        }, 15000);
    }

    private static String body(String[] answer) {
        // The body starts after the first blank line; +4 skips the CRLF CRLF.
        return answer[1].substring(answer[1].indexOf("\r\n\r\n") + 4);
    }

    private JSONObject post(String path, String field, String value) throws Exception {
        // Content-Length counts bytes of the encoded form, not chars of the value.
        byte[] form = (field + "=" + java.net.URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8);
        return new JSONObject(body(raw("127.0.0.1", "POST " + path + " HTTP/1.1\r\nHost: x\r\nContent-Type: "
                + "application/x-www-form-urlencoded\r\nContent-Length: " + form.length, form)));
    }

    private static List<String> values(JSONArray a, String key) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            // optString gives "" for a missing key instead of throwing.
            out.add(a.getJSONObject(i).optString(key));
        }
        return out;
    }

    private JSONObject call(String query) throws Exception {
        return obj("/ticket_call?station=1&station_name=S1&" + query);
    }

    private static File dataDir() {
        return new File(AppHarness.page()._datadirfull);
    }

    private static int today() {
        // Calendar numbers days from Sunday 1 to Saturday 7, and the configs use these same
        // numbers for weekdays.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    private static JSONObject rule(Object... kv) throws Exception {
        // The defaults for every rule field; the extra key/value pairs replace or add fields.
        JSONObject r = new JSONObject().put("week_days", new JSONArray()).put("time_from", "").put("time_to", "")
                .put("apply", "all").put("caller", "").put("operator", "").put("queue", "").put("queue_to_compare", "")
                .put("number_comparative", 0).put("alternance", new JSONArray());
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    private static JSONArray alternance(String queue, int number) throws Exception {
        return new JSONArray().put(new JSONObject().put("queue", queue).put("number", number));
    }

    // ---- queue config ----

    @Test
    public void queuesListShowsVisibleQueuesOfTodayAndTheirHoursInJsonAndText() throws Exception {
        Calendar c = Calendar.getInstance();
        // The window from 3 to 4 hours ahead keeps queue T out of the list now.
        c.add(Calendar.HOUR_OF_DAY, 3);
        String from = new SimpleDateFormat("HH:mm").format(c.getTime());
        c.add(Calendar.HOUR_OF_DAY, 1);
        String to = new SimpleDateFormat("HH:mm").format(c.getTime());
        // A's name holds '#', '@' and '='. D lists today among its days. W lists only tomorrow, as
        // today % 7 + 1 turns Saturday 7 into Sunday 1.
        start(new Object[] {"A", queue("Gen#er@al=", 0), "B", queue("Prio", 1), "D", queue("Today", 0, "weekdays", "9," + today()),
            "H", queue("Hidden", 0, "visible", "0"), "N", queue("Now", 0, "hours_from", "00:00", "hours_to", "23:59"),
            "T", queue("Later", 0, "hours_from", from, "hours_to", to), "W", queue("Other day", 0, "weekdays", "" + (today() % 7 + 1))});
        get("/ticket_create?queue=A");

        JSONArray list = arr("/queues");
        // Hidden H, later T and other-day W are left out; only show_hidden=1 brings H back.
        assertEquals(List.of("A", "B", "D", "N"), values(list, "queue"));
        assertEquals(1, list.getJSONObject(0).getInt("pending_tickets"));
        assertEquals(0, list.getJSONObject(1).getInt("pending_tickets"));
        assertEquals(List.of("A", "B", "D", "H", "N"), values(arr("/queues?show_hidden=1"), "queue"));

        String[] text = get("/queues?format=text");
        // Records are split by '@' and fields by '#'. A's name comes out as "General" with its
        // '#', '@' and '=' removed, and the color loses its '#'.
        String[] records = text[1].split("@");
        assertEquals(4, records.length);
        assertTrue(records[0], records[0].matches("id=\\d+#datetime=[^#]+#queue=A#name=General#visible=1#priority=0#print=1"
                + "#weekdays=#hours_from=#hours_to=#last_number_called=0#color=112233"));
        assertTrue(records[3], records[3].contains("#hours_from=00:00#hours_to=23:59#"));

        // Setting active=0 shows up as inactive "1" in the list, and active=1 returns it to "0".
        assertEquals("1", obj("/queue_active?queue=A&active=0").getString("success"));
        assertEquals("1", arr("/queues").getJSONObject(0).getString("inactive"));
        obj("/queue_active?queue=A&active=1");
        assertEquals("0", arr("/queues").getJSONObject(0).getString("inactive"));

        call("queue=A");
        // A manual call of B's number 4 sets B's last number to 4. queues_restart with a queue
        // resets only that one, and without a queue it resets all.
        obj("/ticket_call?station=2&station_name=S2&queue=B&number=4");
        assertEquals(List.of("1", "4"), values(arr("/queues"), "last_number_called").subList(0, 2));
        assertEquals("1", obj("/queues_restart?queue=A").getString("success"));
        assertEquals(List.of("0", "4"), values(arr("/queues"), "last_number_called").subList(0, 2));
        obj("/queues_restart");
        assertEquals(List.of("0", "0"), values(arr("/queues"), "last_number_called").subList(0, 2));
    }

    @Test
    public void configRoutesReportPrinterFlagsUpdateAndReloadTheQueuesAndFlagTheReload() throws Exception {
        start(new Object[] {"A", queue("General", 0), "B", queue("Prio", 1)});
        File dir = dataDir();
        JSONObject config = obj("/config");
        assertEquals(port, config.getInt("http_port"));
        // The printer keys appear only while the printer_low_paper or printer_in_error file exists
        // in the data directory.
        assertFalse(config.has("printer_low_paper") || config.has("printer_in_error"));
        new File(dir, "printer_low_paper").createNewFile();
        config = obj("/config");
        assertEquals(1, config.getInt("printer_low_paper"));
        assertFalse(config.has("printer_in_error"));

        // Removed first so the reload flag starts at 0.
        new File(dir, "http_need_reload.txt").delete();
        assertEquals("{\"reload\":0,\"printer_low_paper\":1}", get("/reload_needed")[1]);
        new File(dir, "printer_low_paper").delete();
        // create_file=1 sets the flag. The next read answers 1 and clears it, so the read after
        // that answers 0.
        assertEquals("1", obj("/reload_needed?create_file=1").getString("success"));
        assertEquals(1, obj("/reload_needed").getInt("reload"));
        assertEquals(0, obj("/reload_needed").getInt("reload"));

        JSONObject updated = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(dir, "config.json").toPath()), "UTF-8"));
        // The new queue set renames A, adds Z and drops B.
        updated.put("queues", new JSONObject().put("A", queue("Renamed", 0)).put("Z", queue("Zeta", 0)));
        // The new config is posted as the form field "config". The queues change at once and the
        // reload flag is set.
        assertEquals("1", post("/config_update", "config", updated.toString()).getString("success"));
        JSONArray queues = arr("/queues");
        assertEquals(List.of("A", "Z"), values(queues, "queue"));
        assertEquals("Renamed", queues.getJSONObject(0).getString("name"));
        assertEquals(1, obj("/reload_needed").getInt("reload"));
        assertEquals("Zeta", obj("/config").getJSONObject("queues").getJSONObject("Z").getString("name"));

        updated.getJSONObject("queues").put("Y", queue("Yankee", 0));
        // The file is changed on disk and config_reload reads it again, which also sets the reload
        // flag.
        java.nio.file.Files.writeString(new File(dir, "config.json").toPath(), updated.toString());
        assertEquals("1", obj("/config_reload").getString("success"));
        assertEquals(List.of("A", "Y", "Z"), values(arr("/queues"), "queue"));
        assertEquals(1, obj("/reload_needed").getInt("reload"));
        new File(dir, "config.json").delete();
        // With config.json gone, config_reload answers an error.
        assertEquals("Missing config.json file...", obj("/config_reload").getString("error"));
    }

    // ---- tickets ----

    @Test
    public void ticketCreateNumbersFromTheLastAutomaticTicketRestartsAtMaxAndForcesPriorityOfForwardedTickets() throws Exception {
        // max_number 3 makes A's numbering restart after 3, and the format "000" pads numbers to
        // three digits.
        start(new Object[] {"A", queue("General", 0, "max_number", "3"), "B", queue("Prio", 1)}, "queue_numbers_format", "000");
        JSONObject first = obj("/ticket_create?queue=A&name=Ann&phone=911&queue_name=Front");
        assertEquals("001", first.getString("number"));
        assertEquals(port, first.getInt("port"));
        // The ticket content is a serialized object that utils._strtoobj turns back into a Map,
        // where number is an int.
        Map<?, ?> content = (Map<?, ?>) utils._strtoobj(null, first.getString("content"));
        assertEquals(1, content.get("number"));
        assertEquals("A", content.get("queue"));
        assertEquals("Front", content.get("queue_name"));
        assertEquals("Ann", content.get("customer_name"));
        assertEquals("911", content.get("phone_number"));
        assertEquals("1", String.valueOf(content.get("queue_pending_tickets")));

        assertEquals("002", obj("/ticket_create?queue=A").getString("number"));
        // Manual ticket 50 leaves the automatic numbering alone, so 3 follows 2.
        call("queue=A&number=50"); // a manual ticket does not move the numbering
        assertEquals("003", obj("/ticket_create?queue=A").getString("number"));
        // After 3, the maximum, numbering restarts at 001. The forwarded ticket is made priority 1
        // even though A's priority is 0.
        assertEquals("001", obj("/ticket_create?queue=A&original_queue=B&original_number=7").getString("number"));
        assertEquals("002", obj("/ticket_create?queue=A&priority=1").getString("number"));
        assertEquals("001", obj("/ticket_create?queue=B").getString("number"));

        JSONArray tickets = arr("/tickets");
        // /tickets lists tickets in creation order, with manual 50 between 2 and 3.
        assertEquals(List.of("1", "2", "50", "3", "1", "2", "1"), values(tickets, "number"));
        assertEquals(List.of("0", "0", "0", "0", "1", "1", "1"), values(tickets, "priority"));
        assertEquals(List.of("0", "0", "1", "0", "0", "0", "0"), values(tickets, "manual"));
        assertEquals("B", tickets.getJSONObject(4).getString("origin_queue"));
        assertEquals("7", tickets.getJSONObject(4).getString("origin_number"));
        String machine = AppHarness.page()._machineip;
        // kiosk is the last octet of the machine IP, or "1" when the machine has no IP.
        assertEquals(machine.isEmpty() ? "1" : machine.substring(machine.lastIndexOf('.') + 1),
                tickets.getJSONObject(0).getString("kiosk"));

        JSONObject fromKiosk = new JSONObject(body(raw("127.0.0.5", "GET /ticket_create?queue=B HTTP/1.1\r\nHost: x", new byte[0])));
        assertEquals("127.0.0.5", fromKiosk.getString("ip"));
        assertEquals("5", arr("/tickets?queue=B").getJSONObject(1).getString("kiosk"));
        assertEquals("Invalid queue - Q", obj("/ticket_create?queue=Q").getString("error"));
    }

    @Test
    public void ticketCallByQueueNumberAnyQueueQueuesToUseRecallAndGaveup() throws Exception {
        start(new Object[] {"A", queue("General", 0), "B", queue("Prio", 1), "C", queue("Cashier", 0)});
        for (String q : new String[] {"A", "A", "B", "C"}) {
            get("/ticket_create?queue=" + q);
        }
        // Tickets A1, A2, B1 and C1 are waiting. With no queue given, B's priority-1 ticket is
        // called first, and #queue_name# in station_name becomes "Prio".
        JSONObject any = obj("/ticket_call?station=1&station_name=Desk%20%23queue_name%23&sound=1");
        assertEquals("B", any.getString("queue"));
        assertEquals("Desk Prio", any.getString("station_name"));
        assertEquals("1", any.getString("sound"));
        // queues_to_use limits the call to A and C, and A1 is taken. sound answers "0" when it is
        // not asked for.
        JSONObject restricted = call("queues_to_use=A,C");
        assertEquals(List.of("A", "1", "0"), List.of(restricted.getString("queue"), restricted.getString("number"), restricted.getString("sound")));
        assertEquals("C", call("queue=C").getString("queue"));
        assertEquals("Nothing to call...", call("queue=C").getString("error"));

        // recall=1 answers A's next number, 2, but leaves it pending, so the following normal call
        // still takes it.
        JSONObject recall = call("queue=A&recall=1");
        assertEquals("2", recall.getString("number"));
        assertEquals(List.of("2"), values(arr("/tickets?pending=1"), "number"));
        assertEquals("2", call("queue=A").getString("number"));
        assertEquals(0, arr("/tickets?pending=1").length());

        // Number 9 does not exist, so a manual ticket is made and A's last called number becomes
        // 9. Calling the existing number 1 calls that ticket again, with manual "0".
        JSONObject manual = obj("/ticket_call?station=2&station_name=S2&queue=A&number=9");
        assertEquals(List.of("9", "1", "9"), List.of(manual.getString("number"), manual.getString("manual"), manual.getString("number_to_call")));
        assertEquals("9", arr("/queues").getJSONObject(0).getString("last_number_called"));
        JSONObject again = obj("/ticket_call?station=2&station_name=S2&queue=A&number=1");
        assertEquals("1", again.getString("number"));
        assertEquals("0", again.getString("manual"));

        call("gaveup=1&queue=A");
        JSONArray all = arr("/tickets");
        assertEquals(List.of("0", "0", "0", "1", "0"), values(all, "gaveup"));
        // station holds the last station to call each ticket, so A1 now shows 2 after being called
        // again from station 2.
        assertEquals(List.of("2", "1", "1", "1", "2"), values(all, "station"));
        assertEquals("Missing station parameter...", obj("/ticket_call?queue=A").getString("error"));
        // station is checked before station_name.
        assertEquals("Missing station_name parameter...", obj("/ticket_call?station=1").getString("error"));
    }

    @Test
    public void ticketListsRepeatAndReset() throws Exception {
        start(new Object[] {"A", queue("General", 0), "B", queue("Prio", 1)});
        // Before anything has been called, a repeat finds no ticket.
        assertEquals("Didn't find any ticket to repeat call", obj("/ticket_call_repeat").getString("error"));
        for (String q : new String[] {"A", "A", "B", "B"}) {
            get("/ticket_create?queue=" + q);
        }
        // Pending tickets list priority queue B first, then A, each in number order.
        assertEquals(List.of("B", "B", "A", "A"), values(arr("/tickets?pending=1"), "queue"));
        assertEquals(List.of("1", "2"), values(arr("/tickets?pending=1&queue=A"), "number"));
        obj("/ticket_call?station=7&station_name=S7&queue=A");
        // The pause gives the two calls different "called" values, so last-called ordering is
        // fixed.
        Thread.sleep(1100); // "called" has whole seconds
        call("queue=B");
        assertEquals(List.of("4", "2"), values(arr("/tickets?pending=1"), "id"));
        assertEquals(List.of("1", "2"), values(arr("/tickets?queue=A"), "id"));

        // Newest call first: B's id 3, then A's id 1. limit, queue and biz_date narrow the list,
        // and an old date gives nothing.
        assertEquals(List.of("3", "1"), values(arr("/tickets_last_called"), "id"));
        assertEquals(List.of("3"), values(arr("/tickets_last_called?limit=1"), "id"));
        assertEquals(List.of("1"), values(arr("/tickets_last_called?queue=A"), "id"));
        String biz = arr("/tickets").getJSONObject(0).getString("biz_date");
        assertEquals(2, arr("/tickets_last_called?biz_date=" + biz).length());
        assertEquals(List.of("1"), values(arr("/tickets_last_called?queue=A&biz_date=" + biz), "id"));
        assertEquals(0, arr("/tickets_last_called?biz_date=2000-01-01").length());

        Thread.sleep(1100);
        // Repeating for station 7 calls its last ticket, id 1, again and stamps it as the newest,
        // so it now leads the last-called list.
        JSONObject repeat = obj("/ticket_call_repeat?station=7&sound=1");
        assertEquals(List.of("1", "General", "1"), List.of(repeat.getString("id"), repeat.getString("name"), repeat.getString("sound")));
        assertEquals(List.of("1", "3"), values(arr("/tickets_last_called"), "id"));
        assertEquals("1", obj("/ticket_call_repeat").getString("id"));

        // Resetting A deletes its tickets and zeroes only its last number; B keeps 1 until the
        // full reset.
        assertEquals("1", obj("/tickets_reset?queue=A").getString("success"));
        assertEquals(List.of("B", "B"), values(arr("/tickets"), "queue"));
        assertEquals(List.of("0", "1"), values(arr("/queues"), "last_number_called"));
        obj("/tickets_reset");
        assertEquals(0, arr("/tickets").length());
        assertEquals(List.of("0", "0"), values(arr("/queues"), "last_number_called"));
    }

    @Test
    public void ticketCallFollowsTheKioskRules() throws Exception {
        // Rule 1 applies all day when B has more than 2 waiting and alternates B twice. Rule 2,
        // for today, lets the asked queue be called.
        JSONArray rules = new JSONArray()
                .put(rule("time_from", "00:00", "time_to", "23:59", "queue", "B", "number_comparative", 2, "alternance", alternance("B", 2)))
                .put(rule("week_days", new JSONArray().put(today()), "operator", "next"));
        start(new Object[] {"A", queue("General", 0), "B", queue("Other", 0)}, "rules", rules);
        for (String q : new String[] {"A", "A", "B", "B", "B"}) {
            get("/ticket_create?queue=" + q);
        }
        // B has more than 2 waiting: its alternance calls B twice, then a "next" rule lets the queue asked for be called
        assertEquals(List.of("B", "1"), List.of(call("queue=A").getString("queue"), call("queue=A&recall=1").getString("number")));
        JSONObject second = call("queue=A");
        assertEquals(List.of("B", "2"), List.of(second.getString("queue"), second.getString("number")));
        JSONObject third = call("queue=A");
        assertEquals(List.of("A", "1"), List.of(third.getString("queue"), third.getString("number")));

        File config = new File(dataDir(), "config.json");
        JSONObject json = new JSONObject(new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8"));
        // A caller-only rule for station 9 compares A to B with threshold 1 and alternates A once.
        // The "next" rules are limited to tomorrow and to an empty time window.
        json.put("rules", new JSONArray()
                .put(rule("apply", "caller", "caller", "9", "queue", "A", "queue_to_compare", "B", "number_comparative", 1, "alternance", alternance("A", 1)))
                .put(rule("week_days", new JSONArray().put(today() % 7 + 1), "operator", "next"))
                .put(rule("time_to", "00:00", "operator", "next")));
        // Rules are read from config.json, so the file is written and then reloaded.
        java.nio.file.Files.writeString(config.toPath(), json.toString());
        obj("/config_reload");
        get("/ticket_create?queue=A");
        // A waits 2, B 1: only caller 9 gets A's ticket through the comparison rule; other days and hours don't apply
        assertEquals("No valid rules matched... aborting...", call("queue=B").getString("error"));
        JSONObject byCaller = obj("/ticket_call?station=9&station_name=S9&queue=B");
        assertEquals(List.of("A", "2"), List.of(byCaller.getString("queue"), byCaller.getString("number")));
        // Station 9's alternance is used up and no other rule applies now, so the second call is
        // refused.
        assertEquals("No valid rules matched... aborting...", obj("/ticket_call?station=9&station_name=S9&queue=B").getString("error"));
    }

    @Test
    public void priorityAlternanceGivesANormalTicketItsTurnAfterTheToggleCount() throws Exception {
        // priority_toggle 2 lets a normal ticket through after two priority calls in a row.
        start(new Object[] {"A", queue("General", 0, "priority_toggle", "2")});
        // Ids 1 to 3 are normal, 4 is forwarded, so it is forced to priority, and 5 and 6 are
        // priority. The order 4, 5, 1, 6, 2, 3 puts a normal ticket after each pair of priority
        // calls.
        for (String q : new String[] {"", "", "", "&original_queue=B&original_number=1", "&priority=1", "&priority=1"}) {
            get("/ticket_create?queue=A" + q);
        }
        List<String> order = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            order.add(call("queue=A").getString("id"));
        }
        assertEquals(List.of("4", "5", "1", "6", "2", "3"), order);
    }

    // ---- files ----

    @Test
    public void filesComeFromTheDataDirOnlyWithTheirContentTypes() throws Exception {
        start(new Object[] {"A", queue("General", 0)});
        // The index page has $TIME$ replaced by the server time, whose year starts with "20".
        String[] page = raw("127.0.0.1", "GET / HTTP/1.1\r\nHost: x", new byte[0]);
        assertTrue(page[1], page[1].contains("Content-type: text/html") && page[1].contains("Server time: 20"));
        assertFalse(page[1].contains("$TIME$"));

        String[] logo = raw("127.0.0.1", "GET /queues_config/logo_partner.png HTTP/1.1\r\nHost: x", new byte[0]);
        assertTrue(logo[1].contains("Content-type: image/png"));
        assertArrayEquals(AppHarness.asset("logo_partner.png"), body(logo).getBytes(StandardCharsets.ISO_8859_1));
        String[] paper = raw("127.0.0.1", "GET /queues_config/ticket_paper.txt HTTP/1.1\r\nHost: x", new byte[0]);
        assertTrue(paper[1].contains("Content-type: text/plain"));
        assertEquals(new String(AppHarness.asset("ticket_paper.txt"), StandardCharsets.ISO_8859_1), body(paper));

        // secret.txt sits in the parent of the data directory. Paths that climb there with ".."
        // get the same "File not found" answer as a missing file.
        File outside = new File(new File(AppHarness.page()._datadir).getParentFile(), "secret.txt");
        java.nio.file.Files.writeString(outside.toPath(), "secret");
        for (String path : new String[] {"/queues_config/nothing.png", "/../secret.txt", "/queues_config/../../secret.txt"}) {
            String[] answer = raw("127.0.0.1", "GET " + path + " HTTP/1.1\r\nHost: x", new byte[0]);
            assertEquals(path, "{\"error\":\"File not found...\"}", body(answer));
        }
        // favicon.ico answers 200 with an empty body.
        assertEquals("200", get("/favicon.ico")[0]);
        assertEquals("", get("/favicon.ico")[1]);

        // A multipart body with boundary XyZ and one upfile part. The upload is found as the only
        // file added to the cache directory, by comparing its listing before and after.
        byte[] upload = ("--XyZ\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"a.bin\"\r\n\r\nuploaded\r\n--XyZ--\r\n")
                .getBytes(StandardCharsets.ISO_8859_1);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        String[] before = cache.list();
        assertEquals("200", raw("127.0.0.1", "POST /upload/images HTTP/1.1\r\nHost: x\r\nContent-Type: multipart/form-data; boundary=XyZ"
                + "\r\nContent-Length: " + upload.length, upload)[0]);
        List<String> stored = new ArrayList<>(List.of(cache.list()));
        stored.removeAll(List.of(before));
        assertEquals(1, stored.size());
        assertEquals("uploaded", java.nio.file.Files.readString(new File(cache, stored.get(0)).toPath()));
    }

    // ---- remote actions ----

    @Test
    public void remoteActionsStartTheOtherAppsWhenInstalledAndAnswer() throws Exception {
        start(new Object[] {"A", queue("General", 0)});
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals("1", obj("/vnc_start").getString("success"));
        // With no launcher activity for the package, vnc_start still answers success but starts
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        for (String pkg : new String[] {"org.valdevia.vnserver.app", "org.valdevia.miravision.updater.app"}) {
            ComponentName c = new ComponentName(pkg, pkg + ".main");
            // Each package gets a main activity with a MAIN/LAUNCHER filter, so the launch intents
            // for it resolve.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        }
        assertEquals("1", obj("/vnc_start").getString("success"));
        assertEquals("org.valdevia.vnserver.app", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("1", obj("/software_update").getString("success"));
        assertEquals("org.valdevia.miravision.updater.app", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("1", obj("/screens_restart").getString("success"));
        assertEquals("1", obj("/cloud_check_device_images").getString("success"));
    }

    // ---- errors ----

    @Test
    public void missingParametersAnswerAnErrorAndAnExceptionAnswers500WithItsMessage() throws Exception {
        start(new Object[] {"A", queue("General", 0)});
        // The queue parameter is checked before active.
        assertEquals("Missing queue parameter...", obj("/ticket_create").getString("error"));
        assertEquals("Missing queue parameter...", obj("/queue_active?active=1").getString("error"));
        assertEquals("Missing active parameter...", obj("/queue_active?queue=A").getString("error"));
        // A non-numeric limit raises an exception. The answer is a 500 whose body starts with
        // "Error serving request: " and quotes "ten", and the server goes on answering afterwards.
        String[] failed = get("/tickets_last_called?limit=ten");
        assertEquals("500", failed[0]);
        assertTrue(failed[1], failed[1].startsWith("Error serving request: ") && failed[1].contains("\"ten\""));
        assertEquals("200", get("/queues")[0]);
    }
}
