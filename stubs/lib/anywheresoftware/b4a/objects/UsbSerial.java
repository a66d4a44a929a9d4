// Stand-in for the B4A UsbSerial library: a USB device by its index in UsbManagerWrapper.GetDevices
// (from 1), its permission, and its bulk OUT endpoint as the port's output, over Android's UsbManager.
package anywheresoftware.b4a.objects;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.usb.UsbManagerWrapper;

public class UsbSerial {
    int customType, customVendor, customProduct;
    UsbDeviceConnection connection;
    UsbEndpoint out;

    private static UsbManagerWrapper manager() {
        UsbManagerWrapper m = new UsbManagerWrapper();
        m.Initialize();
        return m;
    }

    private static UsbDevice device(int index) {
        UsbManagerWrapper.UsbDeviceWrapper[] d = manager().GetDevices();
        return index >= 1 && index <= d.length ? d[index - 1].getObject() : null;
    }

    /** 1 when a device has that index, else 0. */
    public int UsbPresent(int index) {
        return device(index) == null ? 0 : 1;
    }

    public boolean HasPermission(int index) {
        UsbDevice d = device(index);
        return d != null && manager().getObject().hasPermission(d);
    }

    public void RequestPermission(int index) {
        UsbDevice d = device(index);
        if (d != null) {
            String pkg = BA.applicationContext.getPackageName();
            manager().getObject().requestPermission(d, PendingIntent.getBroadcast(BA.applicationContext, 0,
                    new Intent(pkg + ".USB_PERMISSION").setPackage(pkg), PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /** Registers the driver type and the vendor and product ids that Open uses. */
    public void SetCustomDevice(int type, int vendorId, int productId) {
        customType = type;
        customVendor = vendorId;
        customProduct = productId;
    }

    /** Opens the device and claims its first interface with a bulk OUT endpoint: 1 when done, else 0.
     *  The driver's line settings (baud rate) have no meaning for the host's USB stack here. */
    public int Open(BA ba, int baudRate, int index) {
        UsbDevice d = device(index);
        UsbDeviceConnection c = d == null ? null : manager().getObject().openDevice(d);
        for (int i = 0; c != null && i < d.getInterfaceCount(); i++) {
            UsbInterface intf = d.getInterface(i);
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint e = intf.getEndpoint(j);
                if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && e.getDirection() == UsbConstants.USB_DIR_OUT
                        && c.claimInterface(intf, true)) {
                    connection = c;
                    out = e;
                    return 1;
                }
            }
        }
        return 0;
    }

    /** The opened device's bulk OUT endpoint as a stream. */
    public OutputStream GetOutputStream() {
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                for (int n; len > 0; off += n, len -= n)
                    if ((n = connection.bulkTransfer(out, b, off, Math.min(len, 16384), 5000)) < 0)
                        throw new IOException("USB write failed");
            }
        };
    }
}
