// Stand-in for the B4A Network library's Socket and ServerSocket wrappers: this device's addresses;
// the client socket is not written yet.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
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

    public void Connect(BA ba, String host, int port, int timeoutMs) {
        throw new UnsupportedOperationException("Network printer socket: issue 7");
    }

    public InputStream getInputStream() {
        throw new UnsupportedOperationException("Network printer socket: issue 7");
    }

    public OutputStream getOutputStream() {
        throw new UnsupportedOperationException("Network printer socket: issue 7");
    }

    public void Close() {
        throw new UnsupportedOperationException("Network printer socket: issue 7");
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
