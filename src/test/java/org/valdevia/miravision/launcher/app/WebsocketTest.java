/*
 * Starts a local WebsocketHub, points the app at it with a token and an HTTP port, and joins a
 * second Client that records every JSON message. As the master, the app broadcasts datetime,
 * tickets_info and device_register. It answers kiosk_config_request and ticket_create only when
 * the token, device id and target fit, and it relays HTTP routes such as /ticket_call to the hub.
 * A non-master with no token sends only route messages. The app also reconnects after the hub is
 * replaced on the same port. startLinked fills the shared fields, and tearDown closes the app,
 * then the client, then the hub.
 */
package org.valdevia.miravision.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's websocket link (mwebsocket) to a hub, seen by another client of the hub. */
@RunWith(RobolectricTestRunner.class)
public class WebsocketTest {
    static final String TOKEN = "tk1";
    /**
     * These fields are set by startLinked and read by the tests and tearDown; each stays null if
     * startLinked fails before reaching it.
     */
    WebsocketHub hub;
    Client other;
    int wsPort;
    int httpPort;

    /** Another device on the hub: keeps every message it gets. */
    static class Client extends WebSocketClient {
        /**
         * onMessage runs on the socket's thread while the test thread reads this list, hence a
         * copy-on-write list.
         */
        final List<JSONObject> got = new CopyOnWriteArrayList<>();

        Client(int port) throws Exception {
            super(new URI("ws://127.0.0.1:" + port + "/websocket"));
            AppHarness.background(this::connectBlocking, 5000);
        }

        public void onMessage(String text) {
            try {
                // Every hub message is parsed as a JSON object; text that is not JSON throws a
                // RuntimeException on the socket's thread.
                got.add(new JSONObject(text));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        long count(String action) {
            // optString gives "" for a message with no action, so such messages never match.
            return got.stream().filter(m -> action.equals(m.optString("action"))).count();
        }

        /** The first message with this action, waited for. */
        JSONObject await(String action, long ms) throws Exception {
            // pumpUntil keeps the app's loop running while waiting, and the assertion names the
            // missing action.
            assertTrue("no " + action, AppHarness.pumpUntil(() -> count(action) > 0, ms));
            // Returns the oldest matching message, not the newest, so later repeats do not change
            // the result.
            return got.stream().filter(m -> action.equals(m.optString("action"))).findFirst().get();
        }

        /**
         * Arguments alternate key then value; send("action", "x", "queue", "A") builds
         * {"action":"x","queue":"A"}. An odd count throws ArrayIndexOutOfBoundsException, and a
         * non-String key throws ClassCastException.
         */
        void send(Object... kv) throws Exception {
            JSONObject m = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) {
                m.put((String) kv[i], kv[i + 1]);
            }
            send(m.toString());
        }

        /**
         * The open, close and error callbacks are left empty; tests observe only received
         * messages.
         */
        public void onOpen(ServerHandshake h) {
        }

        public void onClose(int code, String reason, boolean remote) {
        }

        public void onError(Exception e) {
        }
    }

    /** Starts the hub, the app pointed at it, and the other client; waits for the app to connect. */
    b4xmainpage startLinked() throws Exception {
        return startLinked(TOKEN, "");
    }

    b4xmainpage startLinked(String token, String apiServer) throws Exception {
        // Separate fresh ports for the hub and the app's HTTP server; the hub starts before the
        // app so the app can connect during startup.
        wsPort = AppHarness.freePort();
        httpPort = AppHarness.freePort();
        hub = new WebsocketHub(wsPort);
        AppHarness.start(Map.of("websocket_server", "ws://127.0.0.1:" + wsPort + "/websocket",
                "websocket_token", token, "http_port", httpPort, "ip_api_server", apiServer));
        // The observing client joins only after the app has started, so messages sent before it
        // joined are not recorded.
        other = new Client(wsPort);
        b4xmainpage page = AppHarness.page();
        assertTrue("not connected", AppHarness.pumpUntil(() -> linked(page), 12000));
        return page;
    }

    static boolean linked(b4xmainpage page) {
        // Both the page's flag and the underlying socket must report connected, since either alone
        // can lag behind the other.
        return page._websocket._isconnected && page._websocket._wsh._ws.getConnected();
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.stop();
        if (other != null) {
            // closeBlocking runs before hub.stop so the client does not outlive the hub it joined.
            other.closeBlocking();
        }
        if (hub != null) {
            hub.stop(1000);
        }
    }

    @Test
    public void masterBroadcastsTicketsInfoDeviceRegisterAndDatetimeWithToken() throws Exception {
        startLinked();
        JSONObject dt = other.await("datetime", 3000);
        assertTrue(dt.getString("date").matches("\\d{4}-\\d\\d-\\d\\d") && dt.getString("time").matches("\\d\\d:\\d\\d:\\d\\d"));
        // The app started with a token reports is_master 1 and repeats the token in its datetime
        // message.
        assertEquals(1, dt.getInt("is_master"));
        assertEquals(TOKEN, dt.getString("websocket_token"));
        JSONObject info = other.await("tickets_info", 6000).getJSONObject("info");
        assertEquals("A", info.getJSONArray("last_called").getJSONObject(0).getString("queue"));
        assertEquals(0, info.getJSONArray("pending_tickets").length());
        assertTrue(other.await("device_register", 1000).getJSONArray("machine_ips").length() > 0);
        // datetime repeats: at least two more must arrive during a 3000 ms pump.
        long seconds = other.count("datetime");
        AppHarness.pump(3000);
        assertTrue(other.count("datetime") - seconds >= 2);
    }

    @Test
    public void kioskConfigRequestIsAnsweredOnlyWithTheTokenFromAnotherDeviceForAndroid() throws Exception {
        b4xmainpage page = startLinked();
        String own = page._u._getdeviceid();
        // Each row sends a request with a wrong token, an empty token, no device id, the app's own
        // id, or a display target; only the final android request gets a reply.
        String[][] ignored = {{"wrong", "d2", ""}, {"", "d2", ""}, {TOKEN, "", ""}, {TOKEN, own, ""}, {TOKEN, "d2", "display"}};
        for (String[] m : ignored) {
            other.send("action", "kiosk_config_request", "websocket_token", m[0], "device_id", m[1], "target", m[2]);
        }
        other.send("action", "kiosk_config_request", "websocket_token", TOKEN, "device_id", "d2", "target", "android");
        JSONObject reply = other.await("kiosk_config", 5000);
        // The extra pump gives a late duplicate reply time to arrive before the count is checked.
        AppHarness.pump(300);
        assertEquals(1, other.count("kiosk_config"));
        assertEquals(TOKEN, reply.getJSONObject("info").getString("websocket_token"));
        assertTrue(reply.getJSONObject("info").getJSONObject("queues").has("B"));
    }

    @Test
    public void ticketCreateOfAnotherDeviceGoesToTheMastersApiAndTheRoutesBroadcast() throws Exception {
        b4xmainpage page = startLinked();
        // Neither a request marked is_master nor one with an empty queue creates a ticket; only
        // queue B does, and it gets number 1.
        other.send("action", "ticket_create", "queue", "A", "device_id", "m1", "websocket_token", TOKEN, "is_master", 1);
        other.send("action", "ticket_create", "queue", "", "device_id", "d2", "websocket_token", TOKEN);
        other.send("action", "ticket_create", "queue", "B", "device_id", "d2", "websocket_token", TOKEN);
        JSONObject created = other.await("ticket_create", 5000);
        assertEquals("B", created.getString("queue"));
        assertEquals("d2", created.getString("sent_device_id"));
        assertEquals(1, created.getInt("number"));
        assertTrue(AppHarness.pumpUntil(() -> "Websocket Ticket Create".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(1, other.count("ticket_create"));
        // The single tickets row confirms the two ignored requests left the database untouched.
        assertEquals(1, page._sql1.getObject().compileStatement("SELECT COUNT(*) FROM tickets").simpleQueryForLong());

        String api = "http://127.0.0.1:" + httpPort;
        // Each HTTP route below is relayed to the hub as a message with the same action name.
        AppHarness.get(api + "/ticket_call?station=3&station_name=Desk");
        assertEquals("B", other.await("ticket_called", 3000).getJSONObject("ticket").getString("queue"));
        AppHarness.get(api + "/ticket_call_repeat?station=3");
        assertEquals(1, other.await("ticket_call_repeat", 3000).getJSONObject("ticket").getInt("number"));
        AppHarness.get(api + "/tickets_reset?queue=B");
        assertEquals("B", other.await("tickets_reset", 3000).getString("queue"));
        AppHarness.get(api + "/queues_restart?queue=A");
        assertEquals("A", other.await("queues_restart", 3000).getString("queue"));
        AppHarness.get(api + "/screens_restart");
        assertEquals(TOKEN, other.await("screens_restart", 3000).getString("websocket_token"));
    }

    @Test
    public void nonMasterWithoutTokenSendsOnlyItsRoutesMessagesAndAnswersNoCommand() throws Exception {
        // With no token and ip_api_server set to another address, the app acts as a non-master and
        // reports is_master 0.
        b4xmainpage page = startLinked("", "127.0.0.2");
        other.send("action", "kiosk_config_request", "device_id", "d2");
        other.send("action", "ticket_create", "queue", "A", "device_id", "d2");
        AppHarness.pump(1000);
        AppHarness.get("http://127.0.0.1:" + httpPort + "/screens_restart");
        JSONObject m = other.await("screens_restart", 3000);
        assertEquals(0, m.getInt("is_master"));
        assertFalse(m.has("websocket_token"));
        AppHarness.pump(5000);
        // After a further 5000 ms the only message received is screens_restart: no datetime, no
        // ticket and no config reply.
        assertEquals(List.of("screens_restart"), other.got.stream().map(j -> j.optString("action")).toList());
        assertEquals(0, page._sql1.getObject().compileStatement("SELECT COUNT(*) FROM tickets").simpleQueryForLong());
    }

    @Test
    public void reconnectsAfterTheHubRestarts() throws Exception {
        b4xmainpage page = startLinked();
        other.closeBlocking();
        hub.stop(1000);
        // Stopping the hub must drop the link within 3000 ms before the restart is tested.
        assertTrue(AppHarness.pumpUntil(() -> !linked(page), 3000));
        AppHarness.pump(2000);
        // The new hub reuses wsPort so the app's saved websocket_server address still points at
        // it.
        hub = new WebsocketHub(wsPort);
        other = new Client(wsPort);
        assertTrue(AppHarness.pumpUntil(() -> linked(page), 8000));
        // A datetime after the reconnect shows that broadcasting resumed, not only the connection.
        other.await("datetime", 3000);
    }
}
