// Stand-in for the B4A USB library's UsbManager wrapper: the attached devices, over Android's UsbManager.
package anywheresoftware.b4a.objects.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.TreeMap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class UsbManagerWrapper extends AbsObjectWrapper<UsbManager> {
    public void Initialize() {
        setObject((UsbManager) BA.applicationContext.getSystemService(Context.USB_SERVICE));
    }

    /** The attached devices ordered by device name (empty when none); UsbSerial's device index N is
     *  the N-th of them, counted from 1. */
    public UsbDeviceWrapper[] GetDevices() {
        ArrayList<UsbDeviceWrapper> l = new ArrayList<UsbDeviceWrapper>();
        for (UsbDevice d : new TreeMap<String, UsbDevice>(getObject().getDeviceList()).values())
            l.add((UsbDeviceWrapper) AbsObjectWrapper.ConvertToWrapper(new UsbDeviceWrapper(), d));
        return l.toArray(new UsbDeviceWrapper[0]);
    }

    public static class UsbDeviceWrapper extends AbsObjectWrapper<UsbDevice> {
        public String getDeviceName() {
            return getObject().getDeviceName();
        }

        public String getProductName() {
            return getObject().getProductName();
        }

        public int getVendorId() {
            return getObject().getVendorId();
        }

        public int getProductId() {
            return getObject().getProductId();
        }
    }
}
