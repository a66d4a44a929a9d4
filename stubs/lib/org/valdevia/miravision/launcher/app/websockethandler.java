// Stand-in for the B4X WebSocketHandler class: keeps its callback; the connection is not written yet.
package org.valdevia.miravision.launcher.app;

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

    /** Will raise "<eventName>_Connected", "_Closed"(reason) and "_ReceiveData"(text) on ba. */
    public String _initialize(BA ba, Object callback, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
        return "";
    }

    public String _connect(String url) {
        throw new UnsupportedOperationException("Websocket: issue 6");
    }

    public String _close() {
        throw new UnsupportedOperationException("Websocket: issue 6");
    }

    public String _sendeventtoserver(Map params) {
        throw new UnsupportedOperationException("Websocket: issue 6");
    }
}
