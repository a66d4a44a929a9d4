// Stand-in for the kiosks' websocket hub (config.json's websocket_server): a Java-WebSocket server on
// a loopback port that relays each text it gets to its other clients.
package org.valdevia.miravision.launcher.app;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WebsocketHub extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    /** Listens on 127.0.0.1:port (any path) once this returns. */
    public WebsocketHub(int port) throws Exception {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        start();
        started.await(5, TimeUnit.SECONDS);
    }

    public void onMessage(WebSocket from, String text) {
        ArrayList<WebSocket> others = new ArrayList<>(getConnections());
        others.remove(from);
        broadcast(text, others);
    }

    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    public void onError(WebSocket conn, Exception e) {
    }

    public void onStart() {
        started.countDown();
    }
}
