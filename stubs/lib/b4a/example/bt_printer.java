// Stand-in for the B4A bt_printer class (ESC/POS printing over Bluetooth): adapter and discovery over
// Android's BluetoothAdapter, an RFCOMM BluetoothSocket to the chosen printer, and an ESC/POS print buffer.
package b4a.example;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;

/**
 * Events go through the BA passed to _initialize, under the lowercased event name; the callback
 * argument is not used. Only one discovery receiver is kept, since a new search unregisters the
 * previous one. _selectfrommac stores the socket before connecting, so _connected stays false
 * until connect succeeds. _clearbuffer and the _addbuffer methods fill one byte buffer.
 * _sendbuffertoprinter writes it only when connected and empties it either way.
 */
public class bt_printer {
    private BA ba;
    private String event;
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private BroadcastReceiver receiver;
    private String encoding;
    private final AsyncStreams stream = new AsyncStreams();

    public String _initialize(BA ba, Object callback, String eventName, String encoding) {
        this.ba = ba;
        this.event = eventName.toLowerCase();
        this.encoding = encoding;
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

    /** Connects to the device by its MAC over an RFCOMM (serial port profile) socket on another thread,
     *  then raises ConnectedToPrint(success) on the main thread. */
    public String _selectfrommac(String mac) {
        adapter.cancelDiscovery();
        final BluetoothDevice d = adapter.getRemoteDevice(mac);
        new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                try {
                    BluetoothSocket s = d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    socket = s;
                    s.connect();
                    stream.Initialize(ba, null, s.getOutputStream(), event + "_stream");
                    ok = true;
                } catch (Exception e) {
                    ba.setLastException(e);
                }
                ba.raiseEventFromDifferentThread(bt_printer.this, null, 0, event + "_connectedtoprint", false, new Object[]{ok});
            }
        }).start();
        return "";
    }

    public String _clearbuffer() {
        buffer.reset();
        return "";
    }

    /** ESC a (alignment 0 left, 1 center, 2 right), then GS v 0: the bitmap as raster rows, 1 bit a dot. */
    public String _addbuffer_bitmap(CanvasWrapper.BitmapWrapper bmp, int align) {
        Bitmap b = bmp.getObject();
        int w = b.getWidth(), h = b.getHeight(), bw = (w + 7) / 8;
        // Each raster row is (width + 7) / 8 bytes, given low byte first, then the height. For
        // example, a width of 384 gives bw 48, written as 48 and 0.
        buffer.write(new byte[]{0x1b, 'a', (byte) align, 0x1d, 'v', '0', 0, (byte) bw, (byte) (bw >> 8), (byte) h, (byte) (h >> 8)}, 0, 11);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < bw * 8; x += 8) {
                int v = 0;
                for (int i = 0; i < 8 && x + i < w; i++) {
                    int p = b.getPixel(x + i, y);
                    if (Color.alpha(p) > 127 && Color.red(p) + Color.green(p) + Color.blue(p) < 384)
                        v |= 0x80 >> i;
                }
                buffer.write(v);
            }
        buffer.write('\n');
        return "";
    }

    public String _addbuffer_writeline(String text) throws UnsupportedEncodingException {
        byte[] b = (text + "\n").getBytes(encoding);
        buffer.write(b, 0, b.length);
        return "";
    }

    /** Sends the buffer to the connected printer and empties it. */
    public String _sendbuffertoprinter() {
        if (_connected())
            stream.Write(buffer.toByteArray());
        buffer.reset();
        return "";
    }
}
