// Stand-in for the B4A UsbSerial library: a USB device by its index in UsbManagerWrapper.GetDevices
// (from 1), its permission over Android's UsbManager; opening the port is not written yet.
package anywheresoftware.b4a.objects;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.OutputStream;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.usb.UsbManagerWrapper;

public class UsbSerial {
    int customType, customVendor, customProduct;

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

    public int Open(BA ba, int baudRate, int index) {
        throw new UnsupportedOperationException("USB serial port: issue 7");
    }

    public OutputStream GetOutputStream() {
        throw new UnsupportedOperationException("USB serial port: issue 7");
    }
}
