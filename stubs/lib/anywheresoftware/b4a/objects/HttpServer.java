// Stand-in for the B4A HttpServer library's server: keeps its event name; serving is not written yet.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class HttpServer {
    BA ba;
    String eventName;

    /** Requests will raise "<eventName>_HandleRequest"(ServletRequestWrapper, ServletResponseWrapper) on ba. */
    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
    }

    public void Start(int port) {
        throw new UnsupportedOperationException("HTTP server: issue 3");
    }

    public void Stop() {
        throw new UnsupportedOperationException("HTTP server: issue 3");
    }
}
