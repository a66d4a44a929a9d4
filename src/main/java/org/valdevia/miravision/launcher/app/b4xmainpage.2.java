package org.valdevia.miravision.launcher.app;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.dialogs2.InputDialog;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.UsbSerial;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.GradientDrawable;
import anywheresoftware.b4a.objects.drawable.StateListDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.objects.usb.UsbManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4a.sql.SQL;
import anywheresoftware.b4j.object.JavaObject;

import b4a.StringFunctions2.stringfunctions2;
import b4a.example.bt_printer;
import b4a.example3.customlistview;

import com.airlinemates.mlwifi.MLwifi;

/**
 * Main page state: license status, data paths, USB and Bluetooth printer state, servers, dialogs
 * and timers. Every field starts null or empty and gets its value in _class_globals.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public Common __c = null;
    public B4XViewWrapper.XUI _xui = null;
    public StringUtils _su = null;
    public stringfunctions2 _sf = null;
    public UsbSerial _usbserial1 = null;
    public UsbManagerWrapper _usbmanager = null;
    public AsyncStreams _astreamsusb = null;
    public Map _usbselectedprinter = null;
    public boolean _usbconnected = false;
    public String _xpxto0s = "";
    public boolean _indemo = false;
    public String _licenseid = "";
    public String _datadir = "";
    public String _datadirqueues = "";
    public String _datadirfull = "";
    public mwebsocket _websocket = null;
    public String _websocketserver = "";
    public mhttp _httpserver = null;
    public int _httpport = 0;
    public mftp _ftpsrv = null;
    public SQL _sql1 = null;
    public Map _kioskconfig = null;
    public String _printertypeinuse = "";
    public int _ismaster = 0;
    public bt_printer _printerbt = null;
    public int _printerbtidx = 0;
    public Map _printercustomconfigs = null;
    public B4XViewWrapper _lblip = null;
    public int _clickcount = 0;
    public B4XViewWrapper _logo = null;
    public LabelWrapper _lbldeviceid = null;
    public LabelWrapper _lbldemo = null;
    public List _serialids = null;
    public String _deviceidcache = "";
    public customlistview _licenseids = null;
    public customlistview _clvusbdevices = null;
    public customlistview _clvbluetoothdevices = null;
    public Timer _timerdemocheck = null;
    public Timer _timercheckcloudconfig = null;
    public Timer _timerquit = null;
    public Timer _timerlaunchwebapp = null;
    public Timer _timerusbconnect = null;
    public Timer _timerdebugreadings = null;
    public int _readingscount = 0;
    public String _apiurl = "";
    public utilsv2 _u = null;
    public MLwifi _wifi = null;
    public MLwifi.MLWifiScanner _wifiscan = null;
    public B4XViewWrapper _root = null;
    public String _masterpasswd = "";
    public String _lastpasswdasked = "";
    public b4xdialog _dialog = null;
    public LabelWrapper _lblversion = null;
    public String _eth0_ip = "";
    public Phone _phone = null;
    public String _machineip = "";
    public Map _clouddeviceimages = null;
    public Map _priorityalternanceoriginal = null;
    public CompoundButtonWrapper.ToggleButtonWrapper _btnautostart = null;
    public CompoundButtonWrapper.ToggleButtonWrapper _btndontautolock = null;
    public AsyncStreams _astream = null;
    public String _lastusblog = "";
    public ButtonWrapper _btnlaunchkiosk = null;

    public String _btnlock_click() throws Exception {
        // Locking needs the master password. A failure is logged in red and not rethrown, so the
        // button never crashes the page.
        if (_passwordask(_masterpasswd)) {
            try {
                _lock();
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("852428805", "Error locking kiosk...", -65536);
                String message = Common.LastException(ba).getMessage();
                Common.LogImpl("852428806", message, -65536);
            }
        }
        return "";
    }

    /**
     * resume runs the sub right away up to its first Sleep or Wait For, and the rest continues
     * later on the message loop.
     */
    public void _btnonlinelicense_click() throws Exception {
        new ResumableSub_btnOnlineLicense_Click(this).resume(ba, null);
    }

    public void _complete(String s) throws Exception {}

    public String _btnquit_click() throws Exception {
        Common.ExitApplication();
        return "";
    }

    public void _btnraspethip_click() throws Exception {
        new ResumableSub_btnRaspEthIp_Click(this).resume(ba, null);
    }

    public String _btnreadlicdevices_click() throws Exception {
        new Regex.MatcherWrapper();
        _serialids.Initialize();
        if (_licenseids._getsize() > 0) {
            // remove from the end so that indexes stay valid while the list shrinks
            for (int index = _licenseids._getsize() - 1; index >= 0; index--) {
                _licenseids._removeat(index);
            }
        }
        // The scan starts in demo mode. The first serial that validates clears _indemo, and after
        // that the loop skips every remaining device. Those devices are neither listed nor added
        // to _serialids.
        _indemo = true;
        try {
            BA.IterableList list = File.ListFiles("/sys/bus/usb/devices");
            int size = list.getSize();
            for (int i = 0; i < size; i++) {
                String device = BA.ObjectToString(list.Get(i));
                if (_indemo) {
                    if (File.Exists("/sys/bus/usb/devices/" + device, "serial")) {
                        String rawSerial = File.ReadString("/sys/bus/usb/devices/" + device, "serial");
                        // sysfs attribute files end with a newline, which would otherwise become
                        // part of the license id.
                        String serial = _u._strremovenewline(rawSerial);
                        // serials of internal USB controllers are skipped
                        if (!Regex.Matcher("\\.usb", serial).Find()) {
                            _licenseids._addtextitem(serial, serial);
                            if (_validatelicense(serial)) {
                                _lbldemo.setText(BA.ObjectToCharSequence("LICENSE - " + serial));
                                _indemo = false;
                                _licenseid = serial;
                                _lbldeviceid.setText(BA.ObjectToCharSequence("DEVICE ID - " + _u._getdeviceid()));
                            } else {
                                // Set on each failing serial until one validates. If no serial is
                                // read at all, the label keeps whatever text it had before.
                                _lbldemo.setText(BA.ObjectToCharSequence("DEMO"));
                            }
                            _serialids.Add(serial);
                        }
                    }
                }
            }
            // This fallback depends on the label text, not on _indemo. It runs only when the label
            // reads exactly DEMO.
            if (_lbldemo.getText().equals("DEMO")) {
                String deviceId = _u._getdeviceid();
                if (_validatelicense(deviceId)) {
                    _lbldemo.setText(BA.ObjectToCharSequence("LICENSE - " + deviceId));
                    _indemo = false;
                    _licenseid = deviceId;
                    _lbldeviceid.setText(BA.ObjectToCharSequence("DEVICE ID - " + _u._getdeviceid()));
                }
            }
        } catch (Exception e) {
            // On failure _indemo keeps its current value, and the lists hold only the devices read
            // before the error.
            ba.setLastException(e);
            // -65536 is 0xFFFF0000, so the entry is logged in red.
            Common.LogImpl("851642423", "Error reading /sys/bus/usb/devices (normal if debugging by USB cable)", -65536);
        }
        return "";
    }

    public String _btnresetdata_click() throws Exception {
        if (_passwordask(_masterpasswd)) {
            // Only the marker file is deleted before exiting; everything else in the data
            // directory stays.
            File.Delete(_datadirfull, "first_run_done.txt");
            Common.ExitApplication();
        }
        return "";
    }

    public String _btnunlock_click() throws Exception {
        if (_passwordask(_masterpasswd)) {
            _unlock();
        }
        return "";
    }

    /**
     * PackageManager.canRequestPackageInstalls exists only from API 26, so calling this on an
     * older SDK throws.
     */
    public boolean _canrequestpackageinstalls() throws Exception {
        JavaObject context = new JavaObject();
        context.InitializeContext(ba);
        new JavaObject();
        JavaObject packageManager = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                context.RunMethod("getPackageManager", (Object[]) Common.Null));
        return BA.ObjectToBoolean(packageManager.RunMethod("canRequestPackageInstalls", (Object[]) Common.Null));
    }

    /**
     * The wrapper is returned so a caller can Wait For the check to finish. The sub itself already
     * runs up to its first wait inside resume.
     */
    public Common.ResumableSubWrapper _checkinstallationrequirements() throws Exception {
        ResumableSub_CheckInstallationRequirements requirements = new ResumableSub_CheckInstallationRequirements(this);
        requirements.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(),
                requirements);
    }

    public void _msgbox_result(int i) throws Exception {}

    public void _activity_resume() throws Exception {}

    public boolean _checknonmarketappsenabled() throws Exception {
        boolean enabled;
        if (Phone.getSdkVersion() >= 26) {
            // from Android 8 on the permission is granted per app
            enabled = true;
        } else {
            // API 17 to 20 read the flag from Settings.Global. Below 17 and for 21 to 25 it comes
            // from Phone.GetSettings.
            if (Phone.getSdkVersion() >= 17) {
                if (Phone.getSdkVersion() < 21) {
                    JavaObject context = new JavaObject();
                    context.InitializeContext(ba);
                    new JavaObject();
                    JavaObject contentResolver = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                            context.RunMethod("getContentResolver", (Object[]) Common.Null));
                    JavaObject settingsGlobal = new JavaObject();
                    settingsGlobal.InitializeStatic("android.provider.Settings.Global");
                    return settingsGlobal.RunMethod("getString",
                            new Object[]{contentResolver.getObject(), "install_non_market_apps"}).equals("1");
                }
            }
            enabled = Phone.GetSettings("install_non_market_apps").equals("1");
        }
        return enabled;
    }

    public void _checkpermissions() throws Exception {
        new ResumableSub_CheckPermissions(this).resume(ba, null);
    }

    public void _b4xpage_permissionresult(String s, boolean z) throws Exception {}

    public String _class_globals() throws Exception {
        _xui = new B4XViewWrapper.XUI();
        _su = new StringUtils();
        _sf = new stringfunctions2();
        _usbserial1 = new UsbSerial();
        _usbmanager = new UsbManagerWrapper();
        _astreamsusb = new AsyncStreams();
        _usbselectedprinter = new Map();
        _usbconnected = false;
        // key used to decode protected strings
        _xpxto0s = "DECODE_KEY_PLACEHOLDER";
        _indemo = true;
        _licenseid = "";
        _datadir = File.getDirRootExternal();
        _datadirqueues = "queues_config";
        // Example: a root of /storage/emulated/0 gives /storage/emulated/0/queues_config.
        _datadirfull = _datadir + "/" + _datadirqueues;
        _websocket = new mwebsocket();
        _websocketserver = "";
        _httpserver = new mhttp();
        // Default HTTP port; binding to it below 1024 normally needs elevated rights on Android.
        _httpport = 80;
        _ftpsrv = new mftp();
        _sql1 = new SQL();
        _kioskconfig = new Map();
        _printertypeinuse = "";
        _ismaster = 0;
        _printerbt = new bt_printer();
        _printerbtidx = 0;
        _printercustomconfigs = new Map();
        _lblip = new B4XViewWrapper();
        _clickcount = 0;
        _logo = new B4XViewWrapper();
        _lbldeviceid = new LabelWrapper();
        _lbldemo = new LabelWrapper();
        _serialids = new List();
        _deviceidcache = "";
        _licenseids = new customlistview();
        _clvusbdevices = new customlistview();
        _clvbluetoothdevices = new customlistview();
        _timerdemocheck = new Timer();
        _timercheckcloudconfig = new Timer();
        _timerquit = new Timer();
        _timerlaunchwebapp = new Timer();
        _timerusbconnect = new Timer();
        _timerdebugreadings = new Timer();
        _readingscount = 0;
        _apiurl = "http://apisv2.example/queues_backoffice";
        _u = new utilsv2();
        _wifi = new MLwifi();
        _wifiscan = new MLwifi.MLWifiScanner();
        _root = new B4XViewWrapper();
        _masterpasswd = "MASTER_PASSWORD_PLACEHOLDER";
        _lastpasswdasked = "";
        _dialog = new b4xdialog();
        _lblversion = new LabelWrapper();
        _eth0_ip = "";
        _phone = new Phone();
        _machineip = "";
        _clouddeviceimages = new Map();
        _priorityalternanceoriginal = new Map();
        _btnautostart = new CompoundButtonWrapper.ToggleButtonWrapper();
        _btndontautolock = new CompoundButtonWrapper.ToggleButtonWrapper();
        _astream = new AsyncStreams();
        _lastusblog = "";
        _btnlaunchkiosk = new ButtonWrapper();
        return "";
    }

    public void _clvbluetoothdevices_itemclick(int i, Object o) throws Exception {
        new ResumableSub_clvBluetoothDevices_ItemClick(this, i, o).resume(ba, null);
    }

    public void _clvusbdevices_itemclick(int i, Object o) throws Exception {
        new ResumableSub_clvUsbDevices_ItemClick(this, i, o).resume(ba, null);
    }

    public void _configcloudcheck() throws Exception {
        new ResumableSub_ConfigCloudCheck(this).resume(ba, null);
    }

    /**
     * Pressed state uses a blue-to-black gradient, normal state a teal-to-black one. The pressed
     * state must be added before the catch-all, because a StateListDrawable uses the first state
     * that matches.
     */
    public StateListDrawable _createstatelistdrawable() throws Exception {
        StateListDrawable drawable = new StateListDrawable();
        drawable.Initialize();
        GradientDrawable pressed = new GradientDrawable();
        android.graphics.drawable.GradientDrawable.Orientation pressedOrientation = BA.getEnumFromString(
                android.graphics.drawable.GradientDrawable.Orientation.class, "TOP_BOTTOM");
        int[] pressedColors = new int[2];
        // -16776961 is 0xFF0000FF (opaque blue) and -16777216 is 0xFF000000 (opaque black).
        pressedColors[0] = -16776961;
        pressedColors[1] = -16777216;
        pressed.Initialize(pressedOrientation, pressedColors);
        // 10 dip is scaled to pixels for the current screen density.
        pressed.setCornerRadius(Common.DipToCurrent(10));
        drawable.AddState(android.R.attr.state_pressed, pressed.getObject());
        GradientDrawable normal = new GradientDrawable();
        android.graphics.drawable.GradientDrawable.Orientation normalOrientation = BA.getEnumFromString(
                android.graphics.drawable.GradientDrawable.Orientation.class, "TOP_BOTTOM");
        int[] normalColors = new int[2];
        normalColors[0] = Colors.RGB(45, 207, 211);
        normalColors[1] = -16777216;
        normal.Initialize(normalOrientation, normalColors);
        normal.setCornerRadius(Common.DipToCurrent(10));
        drawable.AddCatchAllState(normal.getObject());
        return drawable;
    }

    public double _dialogaskmoney(String s, String s1, String s2, double d) throws Exception {
        InputDialog dialog = new InputDialog();
        dialog.setInput(BA.NumberToString(d));
        dialog.setHint(s2);
        // signed decimal number input
        dialog.setInputType(12290);
        dialog.setHintColor(Colors.ARGB(196, 255, 140, 0));
        // -1 is the positive (OK) response. Cancel returns -1.0, the same value a user could type.
        // An empty or non-numeric input throws NumberFormatException.
        return dialog.Show(s1, s, "OK", "CANCEL", "", ba, (Bitmap) Common.Null) == -1
                ? Double.parseDouble(dialog.getInput()) : -1.0;
    }

    public int _dialogasknumber(String s, String s1, String s2, int i) throws Exception {
        InputDialog dialog = new InputDialog();
        dialog.setInput(BA.NumberToString(i));
        dialog.setHint(s2);
        // Input type 2 is the plain number class: digits only, no sign or decimal point.
        dialog.setInputType(2);
        dialog.setHintColor(Colors.ARGB(196, 255, 140, 0));
        return dialog.Show(s1, s, "OK", "CANCEL", "", ba, (Bitmap) Common.Null) == -1
                ? (int) Double.parseDouble(dialog.getInput()) : -1;
    }

    public String _dialogaskstring(String s, String s1, String s2, boolean z, String s3) throws Exception {
        InputDialog dialog = new InputDialog();
        dialog.setInput(s3);
        dialog.setHint(s2);
        // Input type 1 is plain text; password mode masks it when z is true.
        dialog.setInputType(1);
        dialog.setHintColor(Colors.ARGB(196, 255, 140, 0));
        dialog.setPasswordMode(z);
        // Cancel returns the string "-1", which cannot be told apart from that typed text.
        return dialog.Show(s1, s, "OK", "CANCEL", "", ba, (Bitmap) Common.Null) == -1 ? dialog.getInput()
                : BA.NumberToString(-1);
    }

    public String _displayusbdevices() throws Exception {
        new List();
        BA.IterableList list = _u._usbgetinfo(_usbmanager);
        // The list is rebuilt from scratch each time, with one row per attached USB device, keyed
        // and labelled by mProductName.
        _clvusbdevices._clear();
        new Map();
        int size = list.getSize();
        for (int i = 0; i < size; i++) {
            Map map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) list.Get(i));
            _clvusbdevices._addtextitem(map.Get("mProductName"), map.Get("mProductName"));
        }
        if (File.Exists(_datadirfull, "printer_usb")) {
            // Compared with exact equality, so the stored name must match mProductName character
            // for character, including any trailing newline in the file.
            String usbPrinterToUse = File.ReadString(_datadirfull, "printer_usb");
            Common.LogImpl("847448181", ">>> usbPrinterToUse: " + usbPrinterToUse, 0);
            new Map();
            int size1 = list.getSize();
            for (int i = 0; i < size1; i++) {
                Map map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) list.Get(i));
                if (map.Get("mProductName").equals(usbPrinterToUse)) {
                    // If several devices share the stored name, each match overwrites the
                    // selection and restarts the timers, so the last match wins.
                    _usbselectedprinter = map;
                    // deviceIdxUsbSerial is the index UsbSerial uses for permission checks on this
                    // device.
                    if (!_usbserial1.HasPermission((int) BA.ObjectToNumber(map.Get("deviceIdxUsbSerial")))) {
                        Common.LogImpl("847448188", "  No permission to use device, will request it...", 0);
                        _usbserial1.RequestPermission((int) BA.ObjectToNumber(map.Get("deviceIdxUsbSerial")));
                        // Without permission the method returns right after the request, and the
                        // connect and debug timers are not started in this pass.
                        return "";
                    }
                    Common.LogImpl("847448193", "  We already have permissions to use the device", 0);
                    // Connection attempts run every 1000 ms. Debug readings fire every 5000 ms
                    // through the timerDebugReadings event.
                    _timerusbconnect.setInterval(1000L);
                    _timerdebugreadings.Initialize(ba, "timerDebugReadings", 5000L);
                    _timerdebugreadings.setEnabled(true);
                    _timerusbconnect.setEnabled(true);
                }
            }
        }
        return "";
    }

    public String _edtpasswd_enterpressed() throws Exception {
        Common.LogImpl("848562177", "############### edtPasswd_EnterPressed", 0);
        return "";
    }
}
