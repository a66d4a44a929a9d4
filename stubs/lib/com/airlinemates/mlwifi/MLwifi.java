// Stand-in for the MLwifi library: the connected network's SSID and a Wi-Fi scan, over Android's WifiManager.
package com.airlinemates.mlwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import anywheresoftware.b4a.BA;

public class MLwifi {
    static WifiManager wifi() {
        return (WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
    }

    /** The SSID of the network the device is connected to, without quotes. */
    public static String WifiSSID() {
        String s = wifi().getConnectionInfo().getSSID();
        return s == null ? "" : s.replace("\"", "");
    }

    public static class MLWifiScanner {
        /** Scans; when the results come, raises ScanDone(String[] results, int count), each result
         *  "SSID,BSSID,level" (only the SSID when details is false). */
        public void startScan(final BA ba, String eventName, final boolean details) {
            final String event = eventName.toLowerCase() + "_scandone";
            BA.applicationContext.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context c, Intent i) {
                    BA.applicationContext.unregisterReceiver(this);
                    List<ScanResult> list = wifi().getScanResults();
                    String[] res = new String[list.size()];
                    for (int n = 0; n < res.length; n++) {
                        ScanResult r = list.get(n);
                        res[n] = r.SSID + (details ? "," + r.BSSID + "," + r.level : "");
                    }
                    ba.raiseEvent(MLWifiScanner.this, event, res, res.length);
                }
            }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), Context.RECEIVER_EXPORTED);
            wifi().startScan();
        }
    }
}
