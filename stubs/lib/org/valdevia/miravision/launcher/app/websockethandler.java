// Replaces the B4X WebSocketHandler class: one websocket client through Java-WebSocket
// (org.java-websocket); raises <eventName>_Connected, _Closed(reason) and _ReceiveData(text) on the
// callback's module, on the main thread.
package org.valdevia.miravision.launcher.app;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

public class websockethandler {
    /** The socket's state, as the callers read it. */
    public static class WebSocket {
        volatile boolean connected;

        public boolean getConnected() {
            return connected;
        }
    }

    public WebSocket _ws = new WebSocket();
    BA ba;
    String eventName;
    volatile WebSocketClient client;

    public String _initialize(BA ba, Object callback, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
        return "";
    }

    /** Opens a new socket to url, dropping the previous one (whose events are no longer raised). */
    public String _connect(String url) throws Exception {
        WebSocketClient old = client;
        client = new WebSocketClient(new URI(url)) {
            public void onOpen(ServerHandshake handshake) {
                raise(this, true, "_connected");
            }

            public void onMessage(String text) {
                raise(this, true, "_receivedata", text);
            }

            public void onClose(int code, String reason, boolean remote) {
                raise(this, false, "_closed", reason);
            }

            public void onError(Exception e) {
                // onClose follows
            }
        };
        if (old != null)
            old.close();
        client.connect();
        return "";
    }

    void raise(WebSocketClient from, boolean connected, String event, Object... params) {
        if (from != client)
            return;
        _ws.connected = connected;
        ba.raiseEventFromDifferentThread(this, null, 0, eventName + event, false, params);
    }

    public String _close() {
        WebSocketClient c = client;
        if (c != null)
            c.close();
        return "";
    }

    /** Sends the map as JSON text. */
    public String _sendeventtoserver(Map params) throws Exception {
        WebSocketClient c = client;
        if (c != null && c.isOpen())
            c.send(new utilsv2()._jsonmaptostr(params));
        return "";
    }
}
