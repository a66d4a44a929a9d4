// Stand-in for the B4A bt_printer class (ESC/POS printing over Bluetooth): adapter and discovery over
// Android's BluetoothAdapter; connecting and the print buffer are not written yet.
package b4a.example;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.ByteArrayOutputStream;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

public class bt_printer {
    private BA ba;
    private String event;
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private BroadcastReceiver receiver;

    public String _initialize(BA ba, Object callback, String eventName, String encoding) {
        this.ba = ba;
        this.event = eventName.toLowerCase();
        adapter = ((BluetoothManager) BA.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return "";
    }

    /** Starts a discovery: each device found raises DiscoveryNewPrinter(name -> address, device class),
     *  the end raises DiscoveryFinished, and DiscoveryNoDeviceFound when none was found. */
    public String _searchnewprinter() {
        if (receiver != null)
            BA.applicationContext.unregisterReceiver(receiver);
        receiver = new BroadcastReceiver() {
            int found;

            public void onReceive(Context c, Intent i) {
                if (BluetoothDevice.ACTION_FOUND.equals(i.getAction())) {
                    BluetoothDevice d = i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String name = d.getName();
                    Map.MyMap m = new Map.MyMap();
                    m.put(name == null ? "" : name, d.getAddress());
                    found++;
                    ba.raiseEvent(bt_printer.this, event + "_discoverynewprinter", m,
                            d.getBluetoothClass() == null ? 0 : d.getBluetoothClass().getDeviceClass());
                } else {
                    BA.applicationContext.unregisterReceiver(this);
                    receiver = null;
                    ba.raiseEvent(bt_printer.this, event + "_discoveryfinished");
                    if (found == 0)
                        ba.raiseEvent(bt_printer.this, event + "_discoverynodevicefound");
                }
            }
        };
        IntentFilter f = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        f.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        BA.applicationContext.registerReceiver(receiver, f, Context.RECEIVER_EXPORTED);
        adapter.startDiscovery();
        return "";
    }

    public boolean _connected() {
        return socket != null && socket.isConnected();
    }

    public String _selectfrommac(String mac) {
        throw new UnsupportedOperationException("Bluetooth printer connection: issue 7");
    }

    public String _clearbuffer() {
        buffer.reset();
        return "";
    }

    public String _addbuffer_bitmap(CanvasWrapper.BitmapWrapper bmp, int align) {
        throw new UnsupportedOperationException("Bluetooth printer bitmap: issue 7");
    }

    public String _addbuffer_writeline(String text) {
        throw new UnsupportedOperationException("Bluetooth printer text: issue 7");
    }

    public String _sendbuffertoprinter() {
        throw new UnsupportedOperationException("Bluetooth printer sending: issue 7");
    }
}
