// Stand-in for the B4A Network library's Socket and ServerSocket wrappers: a TCP client socket over
// java.net.Socket, and this device's addresses.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class SocketWrapper extends AbsObjectWrapper<Socket> {
    String eventName;

    public void Initialize(String eventName) {
        this.eventName = eventName.toLowerCase();
    }

    /** Connects on another thread, then raises "<eventName>_Connected"(success) on the main thread. */
    public void Connect(final BA ba, final String host, final int port, final int timeoutMs) {
        final Socket s = new Socket();
        setObject(s);
        new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                try {
                    s.connect(new InetSocketAddress(host, port), timeoutMs);
                    ok = true;
                } catch (Exception e) {
                    ba.setLastException(e);
                }
                ba.raiseEventFromDifferentThread(SocketWrapper.this, null, 0, eventName + "_connected", false, new Object[]{ok});
            }
        }).start();
    }

    public InputStream getInputStream() throws IOException {
        return getObject().getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return getObject().getOutputStream();
    }

    public void Close() throws IOException {
        if (IsInitialized())
            getObject().close();
    }

    public static class ServerSocketWrapper {
        /** The first IPv4 address of an interface that is up and not loopback, else 127.0.0.1. */
        public String GetMyIP() throws Exception {
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
                if (n.isUp() && !n.isLoopback())
                    for (InetAddress a : Collections.list(n.getInetAddresses()))
                        if (a instanceof Inet4Address)
                            return a.getHostAddress();
            return "127.0.0.1";
        }

        /** The Wi-Fi connection's IPv4 address, else 127.0.0.1. */
        public String GetMyWifiIP() {
            int ip = ((WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            return ip == 0 ? "127.0.0.1" : (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
        }
    }
}
