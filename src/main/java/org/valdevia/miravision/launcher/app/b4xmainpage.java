/*
 * Runs the launcher's main page for a queue-ticket kiosk. At start it prepares a data folder on
 * external storage and installs the bundled defaults on the first run. It loads config.json into
 * _kioskconfig and the queues table, walks through the permission requests, and starts the FTP,
 * HTTP and websocket services and a set of timers. The license state in _indemo comes from
 * matching .license files against USB serials or the device ID; without a license, a timer quits
 * the app. Printers are picked from the USB and Bluetooth lists, saved as marker files in
 * _datadirfull, and used to print tickets built from a tagged template. The multi-step flows run
 * as resumable subs, state machines that return at every wait and are resumed with the event
 * result; many steps pass state to each other only through files such as autostart,
 * kiosk_started.txt and kiosk_launched.txt.
 */
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.UsbSerial;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.usb.UsbManagerWrapper;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4a.randomaccessfile.RandomAccessFile;
import anywheresoftware.b4a.sql.SQL;

import b4a.StringFunctions2.stringfunctions2;
import b4a.example.bitmapcreator;
import b4a.example.bt_printer;
import b4a.example.dateutils;
import b4a.example.encoding;
import b4a.example.esc_pos;
import b4a.example3.customlistview;

import com.airlinemates.mlwifi.MLwifi;
import java.lang.reflect.Method;
import java.util.HashMap;
import android.graphics.Bitmap;
import anywheresoftware.b4a.agraham.dialogs2.InputDialog;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.drawable.GradientDrawable;
import anywheresoftware.b4a.objects.drawable.StateListDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import android.text.Layout;
import java.io.InputStream;

/**
 * Event handlers are found by BA through the htSubs table by their lowercase underscore names, so
 * renaming a method such as _timerquit_tick changes which event it answers.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    /**
     * Backs _b4xpage_closerequest; it never waits and finishes inside the first resume call.
     */
    public static class ResumableSub_B4XPage_CloseRequest extends BA.ResumableSub {
        public ResumableSub_B4XPage_CloseRequest(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            // State -1 is only reached if resume runs again after the sub has finished; it then
            // completes with null.
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        state = -1;
                        // the page refuses to be closed
                        Common.ReturnFromResumableSub(this, (Object) (Common.False));
                        return;
                }
            }

        }
    }

    /**
     * Static and so shared by all instances: the first innerInitialize fills it by reflection and
     * later instances reuse it.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public B4XViewWrapper.XUI _xui = null;
    public StringUtils _su = null;
    public stringfunctions2 _sf = null;
    public UsbSerial _usbserial1 = null;
    public UsbManagerWrapper _usbmanager = null;
    public AsyncStreams _astreamsusb = null;
    /**
     * The entry from _u._usbgetinfo whose mProductName matches the saved printer_usb name; its
     * deviceIdxUsbSerial, mVendorId and mProductId are read when connecting, and mProductName
     * selects a custom paper cut.
     */
    public Map _usbselectedprinter = null;
    /**
     * Set only by ResumableSub_USBConnect after the port opens; while it is false, tickets not
     * bound for a network printer are dropped.
     */
    public boolean _usbconnected = false;
    /**
     * Joined after '#' to a name before hashing in _validatelicense, so changing it invalidates
     * every existing .license file.
     */
    public String _xpxto0s = "";
    /**
     * True until a .license file validates; while true the demo timer schedules an exit, cloud
     * checks stop and the kiosk app is not launched automatically.
     */
    public boolean _indemo = false;
    /**
     * The serial or device ID whose license validated; every _readkioskconfig copies it into the
     * config as device_id.
     */
    public String _licenseid = "";
    public String _datadir = "";
    public String _datadirqueues = "";
    /**
     * Always _datadir, then '/', then _datadirqueues, so it must be rebuilt whenever _datadir
     * changes. Several methods spell the same folder as _datadir plus '/queues_config', which
     * matches only while _datadirqueues keeps its value.
     */
    public String _datadirfull = "";
    public mwebsocket _websocket = null;
    /**
     * Taken from the config key websocket_server; _startservices starts the websocket only when it
     * holds a real address.
     */
    public String _websocketserver = "";
    public mhttp _httpserver = null;
    /**
     * Stays 80 unless config.json sets http_port.
     */
    public int _httpport = 0;
    public mftp _ftpsrv = null;
    public SQL _sql1 = null;
    public Map _kioskconfig = null;
    /**
     * 'usb' after a USB connect, or 'bluetooth' after a saved Bluetooth printer is selected; empty
     * until then.
     */
    public String _printertypeinuse = "";
    public int _ismaster = 0;
    public bt_printer _printerbt = null;
    /**
     * Counts the Bluetooth devices listed during the current discovery; _bluetoothprintersstart
     * resets it to 0.
     */
    public int _printerbtidx = 0;
    /**
     * Keyed by USB product name; each value is a map whose paper_cut string replaces the default
     * cut sequence in ResumableSub_UsbPrintTicket.
     */
    public Map _printercustomconfigs = null;
    public B4XViewWrapper _lblip = null;
    /**
     * Counts taps on the logo and the IP label together; the fourth tap exits the app, and every
     * return to the foreground resets it.
     */
    public int _clickcount = 0;
    public B4XViewWrapper _logo = null;
    public LabelWrapper _lbldeviceid = null;
    public LabelWrapper _lbldemo = null;
    /**
     * USB serials found by the last _btnreadlicdevices_click, in the order read; the online
     * license download tries them before the device ID.
     */
    public List _serialids = null;
    public String _deviceidcache = "";
    public customlistview _licenseids = null;
    public customlistview _clvusbdevices = null;
    public customlistview _clvbluetoothdevices = null;
    /**
     * Fires every 15 s once _validatelicense enables it; in demo mode each tick arms _timerquit.
     */
    public Timer _timerdemocheck = null;
    /**
     * The first cloud check comes 10 s after start; each tick then reschedules the next one 60 to
     * 119 s later.
     */
    public Timer _timercheckcloudconfig = null;
    /**
     * Exits the app 30 s after the demo check enables it.
     */
    public Timer _timerquit = null;
    /**
     * A one-shot 10 s delay before the kiosk app is launched; it only runs when autostart is on.
     */
    public Timer _timerlaunchwebapp = null;
    /**
     * A 1 s delay between finding the saved USB printer with permission and opening its port.
     */
    public Timer _timerusbconnect = null;
    /**
     * Initialized at 5 s by _displayusbdevices; its tick does nothing.
     */
    public Timer _timerdebugreadings = null;
    /**
     * Incremented for every block of data received on _astreamsusb.
     */
    public int _readingscount = 0;
    public String _apiurl = "";
    public utilsv2 _u = null;
    public MLwifi _wifi = null;
    public MLwifi.MLWifiScanner _wifiscan = null;
    public B4XViewWrapper _root = null;
    /**
     * Replaced by the config key passwd when that key is non-empty; every password prompt on this
     * page compares against it.
     */
    public String _masterpasswd = "";
    /**
     * Holds the raw answer of the last password prompt, right or wrong.
     */
    public String _lastpasswdasked = "";
    public b4xdialog _dialog = null;
    public LabelWrapper _lblversion = null;
    /**
     * Set only when eth0 is the first non-loopback device that _updateipaddress finds.
     */
    public String _eth0_ip = "";
    public Phone _phone = null;
    /**
     * The IP of the first non-loopback device; written into the config as ip_kiosk and split to
     * get the kiosk number sent to the backoffice.
     */
    public String _machineip = "";
    /**
     * Maps file names to sizes, as given by the last device_get reply.
     */
    public Map _clouddeviceimages = null;
    /**
     * Maps each queue key to its priority_toggle value from the config, as a double; every config
     * read adds to it and nothing here clears it.
     */
    public Map _priorityalternanceoriginal = null;
    public CompoundButtonWrapper.ToggleButtonWrapper _btnautostart = null;
    public CompoundButtonWrapper.ToggleButtonWrapper _btndontautolock = null;
    /**
     * Carries the socket streams used for network printing; _astreamsusb is the USB printer
     * output.
     */
    public AsyncStreams _astream = null;
    /**
     * The last status text received from the USB printer; an identical block that follows it is
     * ignored.
     */
    public String _lastusblog = "";
    public ButtonWrapper _btnlaunchkiosk = null;
    public dateutils _dateutils = null;
    public encoding _encoding = null;
    public esc_pos _esc_pos = null;
    public main _main = null;
    public utils _utils = null;
    public mdb _mdb = null;
    public acitivtyutils _acitivtyutils = null;
    public reboot _reboot = null;
    public starter _starter = null;
    public b4xpages _b4xpages = null;
    public b4xcollections _b4xcollections = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;

    /**
     * Builds this instance's BA once. It then runs class_globals, which creates every field
     * object, so it must come before any other use of the fields.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "org.valdevia.miravision.launcher.app.b4xmainpage");
            if (htSubs == null) {
                this.ba.loadHtSubs(this.getClass());
                htSubs = this.ba.htSubs;
            }
        }
        // In shell mode class_globals is called through reflection instead of being raised as an
        // event.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            this.getClass().getMethod("_class_globals", b4xmainpage.class).invoke(this, new Object[]{null});
        } else
            this.ba.raiseEvent2(null, true, "class_globals", false);
    }

/**
 * Runs once the MainPage layout is loaded, so the view fields are bound. kiosk_launched.txt is
 * deleted first so that the B4XPage_Foreground following creation does not ask for the password;
 * only launching the kiosk app writes that file again.
 */
public String  _afterb4xpage_created() throws Exception{
Map _buildtimetodisplay = null;
pagekioskh _pagekioskh = null;
pagekioskv _pagekioskv = null;
__c.File.Delete(_datadirfull,"kiosk_launched.txt");
_b4xpages._settitle(ba,(Object)(this),"");
// The dialog needs the page root, which exists only after the layout is loaded.
_dialog._initialize(ba,_root);
_dialog._title = "Title";
// _initialize already ran this, but _lblip was not bound yet, so the label is filled only now.
_updateipaddress();
_lbldeviceid.setText(BA.ObjectToCharSequence("DEVICE ID - "+_u._getdeviceid()));
// Lists the USB devices and, if the saved USB printer already has permission, arms the 1 s connect
// timer.
_displayusbdevices();
// Settles the license state, and so _indemo, before any timer that depends on it fires.
_btnreadlicdevices_click();
// compiletime.txt is a key=value map in the assets; when it is absent, the version label keeps its
// layout text.
if (__c.File.Exists(__c.File.getDirAssets(),"compiletime.txt")) {
_buildtimetodisplay = new anywheresoftware.b4a.objects.collections.Map();
_buildtimetodisplay = __c.File.ReadMap(__c.File.getDirAssets(),"compiletime.txt");
__c.LogImpl("847775768","autoversion: "+__c.SmartStringFormatter("",_buildtimetodisplay.Get((Object)("autoversion"))),0);
__c.LogImpl("847775769","compilation time: "+__c.SmartStringFormatter("datetime",_buildtimetodisplay.Get((Object)("time"))),0);
_lblversion.setText(BA.ObjectToCharSequence("version "+BA.ObjectToString(_buildtimetodisplay.Get((Object)("autoversion")))));
};
// The autostart check below sets this timer again either way, so the autostart file alone decides
// whether the launch timer ends up on.
_timerlaunchwebapp.setEnabled(__c.True);
_pagekioskh = new pagekioskh();
_pagekioskv = new pagekioskv();
_pagekioskh._initialize(ba);
_pagekioskv._initialize(ba);
_b4xpages._addpage(ba,"PageKioskH",(Object)(_pagekioskh));
_b4xpages._addpage(ba,"PageKioskV",(Object)(_pagekioskv));
// Reapplies any saved eth0 settings and refreshes the IP label when they apply.
_applyraspethipaddress();
// The autostart and dontautolock marker files are the stored state of the two toggles; setting the
// toggles here mirrors those files.
if (__c.File.Exists(_datadirfull,"autostart")) {
_btnautostart.setChecked(__c.True);
_timerlaunchwebapp.setEnabled(__c.True);
}else {
_btnautostart.setChecked(__c.False);
_timerlaunchwebapp.setEnabled(__c.False);
};
if (__c.File.Exists(_datadirfull,"dontautolock")) {
_btndontautolock.setChecked(__c.True);
}else {
_btndontautolock.setChecked(__c.False);
};
return "";
}
/**
 * Logs the message in red and shows it as a long toast; every user-facing error on this page goes
 * through here.
 */
public String  _alert(String _msg) throws Exception{
__c.LogImpl("851511297",_msg,__c.Colors.Red);
__c.ToastMessageShow(BA.ObjectToCharSequence(_msg),__c.True);
return "";
}
/**
 * Applies saved static eth0 settings when the file holds exactly three '#'-separated parts, passed
 * in file order to _ipaddressconfig. For example, 'a#b' gives two parts and nothing is applied; an
 * empty file is skipped before splitting.
 */
public String  _applyraspethipaddress() throws Exception{
String _linha = "";
anywheresoftware.b4a.objects.collections.List _partes = null;
// the file holds the eth0 settings as three parts separated by "#"
if (__c.File.Exists(_datadirfull,"rasp_eth_ip.txt")) {
_linha = __c.File.ReadString(_datadirfull,"rasp_eth_ip.txt");
if ((_linha).equals("") == false) {
_partes = new anywheresoftware.b4a.objects.collections.List();
_partes = _u._strsplit(_linha,"#");
if (_partes.getSize()==3) {
_u._ipaddressconfig("eth0",BA.ObjectToString(_partes.Get((int) (0))),BA.ObjectToString(_partes.Get((int) (1))),BA.ObjectToString(_partes.Get((int) (2))));
_updateipaddress();
};
};
};
return "";
}
/**
 * Handles status bytes from the USB printer stream. A block equal to the previous one is skipped,
 * so each status is logged and stored only once per change.
 */
public String  _astreamsusb_newdata(byte[] _buffer) throws Exception{
String _res = "";
_readingscount = (int) (_readingscount+1);
_res = __c.BytesToString(_buffer,(int) (0),_buffer.length,"ASCII");
if (_lastusblog.equals(_res)==__c.False) {
// first byte is the printer status: '0' normal, '1' low paper, anything else an error
switch (BA.switchObjectToInt(__c.True,__c.Asc(BA.ObjectToChar(_buffer[0]))==48,__c.Asc(BA.ObjectToChar(_buffer[0]))==49)) {
// switchObjectToInt returns the index of the first condition that equals True. So '0' removes both
// flag files, '1' sets printer_low_paper without touching printer_in_error, and any other first
// byte sets printer_in_error without clearing low paper.
case 0: {
__c.LogImpl("847513626","PRINTER STATUS: Normal",0);
__c.File.Delete(_datadirfull,"printer_low_paper");
__c.File.Delete(_datadirfull,"printer_in_error");
 break; }
case 1: {
__c.LogImpl("847513630","PRINTER STATUS: Pouco papel...",0);
__c.File.WriteString(_datadirfull,"printer_low_paper","1");
 break; }
default: {
__c.LogImpl("847513633","PRINTER STATUS: Em erro...",0);
__c.File.WriteString(_datadirfull,"printer_in_error","1");
 break; }
}
;
// Remembered only after it has been handled, so the next identical block is ignored.
_lastusblog = _res;
};
return "";
}
public String  _b4xpage_background() throws Exception{
__c.LogImpl("847972353","B4XPage_Background",0);
return "";
}
/**
 * Starts the resumable sub at once and hands B4XPages its wrapper, which carries the sub's False
 * answer.
 */
public Common.ResumableSubWrapper  _b4xpage_closerequest() throws Exception{
ResumableSub_B4XPage_CloseRequest rsub = new ResumableSub_B4XPage_CloseRequest(this);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * B4XPages calls this with the page root; the layout must be loaded before _afterb4xpage_created
 * touches any view.
 */
public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
_root = _root1;
_root.LoadLayout("MainPage",ba);
_afterb4xpage_created();
return "";
}
/**
 * Each return to this page while kiosk_launched.txt exists locks the task and asks for the master
 * password. A wrong or cancelled answer starts the kiosk app again, so only someone who knows the
 * password stays on the launcher.
 */
public String  _b4xpage_foreground() throws Exception{
PackageManagerWrapper _pm = null;
IntentWrapper _i = null;
IntentWrapper _ii = null;
_pm = new PackageManagerWrapper();
_i = new IntentWrapper();
__c.LogImpl("848037892","B4XPage_Foreground",0);
// Because of this reset, all four exit taps must fall within one visit to the page.
_clickcount = (int) (0);
if (__c.File.Exists(_datadirfull,"kiosk_launched.txt")) {
// A lock failure is only logged; the password check below still runs.
try { _lock();
 } 
       catch (Exception e8) {
			ba.setLastException(e8);__c.LogImpl("848037900","Error locking kiosk...",__c.Colors.Red);
__c.LogImpl("848037901",__c.LastException(ba).getMessage(),__c.Colors.Red);
 };
// without the master password the kiosk app is brought back
if (_passwordask(_masterpasswd)==__c.False) {
_ii = _pm.GetApplicationIntent("org.valdevia.miravision.kiosk.app");
if (_ii.IsInitialized()) {
__c.StartActivity(ba,(Object)(_ii.getObject()));};
 };
 };
return "";
}
/**
 * Encodes a bitmap as an uncompressed 24-bit BMP in memory: a 14-byte file header, a 40-byte info
 * header, then the pixel rows. The full size is computed first so that a single array holds the
 * whole file.
 */
public byte[]  _bitmaptobmp(anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _bmp) throws Exception{
int _paddingsize = 0;
RandomAccessFile _raf = null;
int _filesize = 0;
byte[] _bmpbytes = null;
bitmapcreator _bc1 = null;
bitmapcreator._argbcolor _c = null;
int _row = 0;
int _col = 0;
int _pad = 0;
// each pixel row is padded to a multiple of 4 bytes
_paddingsize = (int) (4-(3*_bmp.getWidth())%4);
// 4 - (3w mod 4) gives 4 when a row is already aligned, and that means no padding. Example: width
// 5 gives 15 bytes, 15 mod 4 = 3, so padding is 1 and each row is 16 bytes; width 4 gives 12 bytes
// and padding 0.
if (_paddingsize==4) {
_paddingsize = (int) (0);};
// Headers plus padded rows: width 5 and height 2 give 54 + 30 + 2 = 86 bytes.
_filesize = (int) (54+3*_bmp.getWidth()*_bmp.getHeight()+_bmp.getHeight()*_paddingsize);
_raf = new RandomAccessFile();
_bmpbytes = new byte[_filesize];
;
// The array itself acts as the file, so every write lands in _bmpbytes; True selects the
// little-endian order that BMP uses for all header fields.
_raf.Initialize3(_bmpbytes,__c.True);
// file header: signature, file size, reserved, pixel data offset
_raf.WriteBytes(new byte[]{(byte) (66),(byte) (77)},(int) (0),(int) (2),_raf.CurrentPosition);
// Each write at CurrentPosition moves it forward, so the header fields must be written in exactly
// this order.
_raf.WriteInt(_filesize,_raf.CurrentPosition);
// Skips the four reserved bytes, which stay zero from the new array.
_raf.CurrentPosition = _raf.CurrentPosition+4;
// The pixel data starts right after the 14 + 40 header bytes.
_raf.WriteInt((int) (54),_raf.CurrentPosition);
// info header: size, width, height, planes, 24 bits per pixel, the rest zero
_raf.WriteInt((int) (40),_raf.CurrentPosition);
_raf.WriteInt((int) (_bmp.getWidth()),_raf.CurrentPosition);
_raf.WriteInt((int) (_bmp.getHeight()),_raf.CurrentPosition);
_raf.WriteShort((short) (1),_raf.CurrentPosition);
_raf.WriteShort((short) (24),_raf.CurrentPosition);
_raf.WriteInt((int) (0),_raf.CurrentPosition);
_raf.WriteInt((int) (0),_raf.CurrentPosition);
_raf.WriteInt((int) (0),_raf.CurrentPosition);
_raf.WriteInt((int) (0),_raf.CurrentPosition);
_raf.WriteInt((int) (0),_raf.CurrentPosition);
_raf.WriteInt((int) (0),_raf.CurrentPosition);
_bc1 = new bitmapcreator();
// Copying into a bitmapcreator lets each pixel be read as separate A, R, G and B values.
_bc1._initialize(ba,(int) (_bmp.getWidth()),(int) (_bmp.getHeight()));
_bc1._copypixelsfrombitmap(_bmp);
_c = new bitmapcreator._argbcolor();
// rows are stored bottom-up, pixels as BGR
{
final int step63 = -1;
final int limit63 = (int) (0);
// Starts at the last row and steps down to row 0 inclusive; a height of 1 gives a single pass.
_row = (int) (_bc1._mheight-1) ;
for (;(step63 > 0 && _row <= limit63) || (step63 < 0 && _row >= limit63);_row = ((int)(0 + _row + step63))) {
{
final int step64 = 1;
final int limit64 = (int) (_bc1._mwidth-1);
_col = (int) (0) ;
for (;(step64 > 0 && _col <= limit64) || (step64 < 0 && _col >= limit64);_col = ((int)(0 + _col + step64)) ) {
// Alpha is dropped; only blue, green and red are written for each pixel.
_bc1._getargb(_col,_row,_c);
_raf.WriteByte((byte) (_c.b),_raf.CurrentPosition);
_raf.WriteByte((byte) (_c.g),_raf.CurrentPosition);
_raf.WriteByte((byte) (_c.r),_raf.CurrentPosition);
 }
};
{
final int step70 = 1;
// A padding of 0 gives a limit of -1, so this loop writes nothing.
final int limit70 = (int) (_paddingsize-1);
_pad = (int) (0) ;
for (;(step70 > 0 && _pad <= limit70) || (step70 < 0 && _pad >= limit70);_pad = ((int)(0 + _pad + step70)) ) {
_raf.WriteByte((byte) (0),_raf.CurrentPosition);
 }
};
 }
};
// Closing the file object leaves the array filled; the array is the result.
_raf.Close();
return _bmpbytes;
}
/**
 * Starts Bluetooth discovery. bt_printer raises its events under the PrinterBt prefix, so they
 * reach the _printerbt_* handlers below; any error is logged and discovery does not start.
 */
public String  _bluetoothprintersstart() throws Exception{
__c.LogImpl("849610754","BluetoothPrintersStart",0);
_printerbtidx = (int) (0);
try { _printerbt._initialize(ba,this,"PrinterBt",_encoding._utf8);
_printerbt._searchnewprinter();
 } 
       catch (Exception e15) {
			ba.setLastException(e15);__c.LogImpl("849610763",BA.ObjectToString(__c.LastException(ba)),0);
 };
return "";
}
/**
 * Every change asks for the master password. On success the autostart marker is written or
 * removed. Turning it off also stops a pending launch; turning it on only takes effect at the next
 * page creation or USB connect.
 */
public String  _btnautostart_checkedchange(boolean _checked) throws Exception{
if (_passwordask(_masterpasswd)==__c.True) {
if (_checked==__c.True) {
__c.File.WriteString(_datadirfull,"autostart","1");
}else {
if (__c.File.Exists(_datadirfull,"autostart")) {
__c.File.Delete(_datadirfull,"autostart");
_timerlaunchwebapp.setEnabled(__c.False);
};
};
}else {
// wrong password: revert the toggle
if (_checked==__c.True) {
_btnautostart.setChecked(__c.False);
}else {
_btnautostart.setChecked(__c.True);
};
};
return "";
}
public String  _btncheckcloudconfig_click() throws Exception{
_alert("Not implemented...");
return "";
}
/**
 * Uses the same password gate as the autostart toggle; the dontautolock marker and this toggle
 * decide whether _lock and _unlock change the lock-task state.
 */
public String  _btndontautolock_checkedchange(boolean _checked) throws Exception{
if (_passwordask(_masterpasswd)==__c.True) {
if (_checked==__c.True) {
__c.File.WriteString(_datadirfull,"dontautolock","1");
}else {
if (__c.File.Exists(_datadirfull,"dontautolock")) {
__c.File.Delete(_datadirfull,"dontautolock");
};
};
}else {
// wrong password: revert the toggle
if (_checked==__c.True) {
_btndontautolock.setChecked(__c.False);
}else {
_btndontautolock.setChecked(__c.True);
};
};
return "";
}
/**
 * Launches the kiosk by hand. An empty ip_api_server can only show up here when no config was
 * read, because _readkioskconfig fills it with 127.0.0.1. kiosk_started.txt is what later lets
 * _timerlaunchwebapp_tick launch on its own, and kiosk_launched.txt makes the next return to this
 * page ask for the password.
 */
public String  _btnlaunchkiosk_click() throws Exception{
PackageManagerWrapper _pm = null;
IntentWrapper _i = null;
IntentWrapper _ii = null;
_pm = new PackageManagerWrapper();
_i = new IntentWrapper();
if ("".equals(BA.ObjectToString(_kioskconfig.GetDefault((Object)("ip_api_server"),(Object)(""))))) {
_alert("Missing or empty ip_api_server in kiosk config... reupload it...");
}else {
__c.File.WriteString(_datadirfull,"kiosk_started.txt","1");
__c.File.WriteString(_datadirfull,"kiosk_launched.txt","1");
// A failed lock is logged and the kiosk app is still started.
try { _lock();
 } 
       catch (Exception e14) {
			ba.setLastException(e14);__c.LogImpl("851052559","Error locking kiosk...",__c.Colors.Red);
__c.LogImpl("851052560",__c.LastException(ba).getMessage(),__c.Colors.Red);
 };
__c.LogImpl("851052563","btnLaunchKiosk_Click",0);
// When that package is not installed the intent stays uninitialized and nothing starts.
_ii = _pm.GetApplicationIntent("org.valdevia.miravision.kiosk.app");
if (_ii.IsInitialized()) {
__c.StartActivity(ba,(Object)(_ii.getObject()));};
 };
return "";
}

    /**
     * Locks only after the master password, and even then _lock does nothing unless the
     * dontautolock toggle is checked.
     */
    public String _btnlock_click() throws Exception {
        if (_passwordask(_masterpasswd)) {
            try {
                _lock();
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("852428805", "Error locking kiosk...", Colors.Red);
                Common.LogImpl("852428806", Common.LastException(ba).getMessage(), Colors.Red);
            }
        }
        return "";
    }

    /**
     * Runs the online license download described at ResumableSub_btnOnlineLicense_Click.
     */
    public void _btnonlinelicense_click() throws Exception {
        new ResumableSub_btnOnlineLicense_Click(this).resume(ba, null);
    }

    /**
     * Has no body; results of 'complete' events are read by the resumable subs that wait for that
     * name.
     */
    public void _complete(String result) throws Exception {}

    /**
     * Exits at once, without asking for a password.
     */
    public String _btnquit_click() throws Exception {
        Common.ExitApplication();
        return "";
    }

    /**
     * Runs the password-gated eth0 settings dialog described at ResumableSub_btnRaspEthIp_Click.
     */
    public void _btnraspethip_click() throws Exception {
        new ResumableSub_btnRaspEthIp_Click(this).resume(ba, null);
    }

    /**
     * Rebuilds the license list from the serial files under /sys/bus/usb/devices, then falls back
     * to the device ID. Once a license validates, _indemo turns false and every later device is
     * neither listed nor checked.
     */
    public String _btnreadlicdevices_click() throws Exception {
        new Regex.MatcherWrapper();
        // Cleared before the scan, so _serialids always reflects the latest read.
        _serialids.Initialize();
        if (_licenseids._getsize() > 0) {
            // remove from the end so that indexes stay valid while the list shrinks
            for (int index = _licenseids._getsize() - 1; index >= 0; index--) {
                _licenseids._removeat(index);
            }
        }
        // Starts in demo; only a validated license below clears this flag.
        _indemo = true;
        try {
            BA.IterableList list = File.ListFiles("/sys/bus/usb/devices");
            int size = list.getSize();
            for (int i = 0; i < size; i++) {
                String device = BA.ObjectToString(list.Get(i));
                // After a match the loop keeps running but skips every remaining entry.
                if (_indemo) {
                    if (File.Exists("/sys/bus/usb/devices/" + device, "serial")) {
                        String rawSerial = File.ReadString("/sys/bus/usb/devices/" + device, "serial");
                        String serial = _u._strremovenewline(rawSerial);
                        // serials of internal USB controllers are skipped
                        if (!Regex.Matcher("\\.usb", serial).Find()) {
                            // The pattern above matches '.usb' anywhere in the text, not only at
                            // the end. A kept serial is listed, checked, and added to _serialids
                            // whether or not it validated.
                            _licenseids._addtextitem(serial, serial);
                            if (_validatelicense(serial)) {
                                _lbldemo.setText(BA.ObjectToCharSequence("LICENSE - " + serial));
                                _indemo = false;
                                _licenseid = serial;
                                _lbldeviceid.setText(BA.ObjectToCharSequence("DEVICE ID - " + _u._getdeviceid()));
                            } else {
                                _lbldemo.setText(BA.ObjectToCharSequence("DEMO"));
                            }
                            _serialids.Add(serial);
                        }
                    }
                }
            }
            // The device ID is tried only when the label reads exactly DEMO, which here means at
            // least one serial was checked and none validated; if no serial was read, the label
            // keeps whatever text it had before.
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
            ba.setLastException(e);
            Common.LogImpl("851642423", "Error reading /sys/bus/usb/devices (normal if debugging by USB cable)", -65536);
        }
        return "";
    }

    /**
     * After the password, removing first_run_done.txt makes the next start repeat the first-run
     * setup in _initialize. That setup overwrites config.json, queues.db and the images folder
     * with the bundled defaults.
     */
    public String _btnresetdata_click() throws Exception {
        if (_passwordask(_masterpasswd)) {
            File.Delete(_datadirfull, "first_run_done.txt");
            Common.ExitApplication();
        }
        return "";
    }

    /**
     * Leaves lock-task mode only after the master password.
     */
    public String _btnunlock_click() throws Exception {
        if (_passwordask(_masterpasswd)) {
            _unlock();
        }
        return "";
    }

    /**
     * Calls PackageManager.canRequestPackageInstalls through JavaObject; that method exists from
     * API 26, and its caller checks the SDK level first.
     */
    public boolean _canrequestpackageinstalls() throws Exception {
        JavaObject context = new JavaObject();
        context.InitializeContext(ba);
        JavaObject packageManager = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                context.RunMethod("getPackageManager", (Object[]) Common.Null));
        return BA.ObjectToBoolean(packageManager.RunMethod("canRequestPackageInstalls", (Object[]) Common.Null));
    }

    /**
     * Starts the requirement checks and returns their wrapper, which completes with True or False.
     */
    public Common.ResumableSubWrapper _checkinstallationrequirements() throws Exception {
        ResumableSub_CheckInstallationRequirements requirements = new ResumableSub_CheckInstallationRequirements(this);
        requirements.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(),
                requirements);
    }

    /**
     * Has no body; resumable subs that call WaitFor("msgbox_result") read the button pressed.
     */
    public void _msgbox_result(int result) throws Exception {}

    /**
     * Has no body; ResumableSub_CheckInstallationRequirements waits for this event after opening
     * the settings screen.
     */
    public void _activity_resume() throws Exception {}

    /**
     * Reports whether installing from unknown sources is allowed. SDK 17 to 20 read
     * Settings.Global through the content resolver; any other SDK below 26 reads the setting
     * through Phone.GetSettings. Only the exact value '1' counts as enabled.
     */
    public boolean _checknonmarketappsenabled() throws Exception {
        boolean enabled;
        if (Phone.getSdkVersion() >= 26) {
            // from Android 8 on the permission is granted per app
            enabled = true;
        } else {
            if (Phone.getSdkVersion() >= 17) {
                if (Phone.getSdkVersion() < 21) {
                    JavaObject context = new JavaObject();
                    context.InitializeContext(ba);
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

    /**
     * Starts the permission chain described at ResumableSub_CheckPermissions.
     */
    public void _checkpermissions() throws Exception {
        new ResumableSub_CheckPermissions(this).resume(ba, null);
    }

    /**
     * Has no body; ResumableSub_CheckPermissions waits for this event and reads the permission and
     * the result.
     */
    public void _b4xpage_permissionresult(String permission, boolean granted) throws Exception {}

    /**
     * Gives every field its starting value; innerInitialize runs it before _initialize does
     * anything else. Defaults such as _datadir, _httpport and _masterpasswd are replaced later by
     * _initialize and _readkioskconfig.
     */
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
        // Temporary: _initialize replaces it with the app's safe external folder and rebuilds
        // _datadirfull.
        _datadir = File.getDirRootExternal();
        _datadirqueues = "queues_config";
        _datadirfull = _datadir + "/" + _datadirqueues;
        _websocket = new mwebsocket();
        _websocketserver = "";
        _httpserver = new mhttp();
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

    /**
     * Runs the password-gated Bluetooth printer choice.
     */
    public void _clvbluetoothdevices_itemclick(int index, Object value) throws Exception {
        new ResumableSub_clvBluetoothDevices_ItemClick(this, index, value).resume(ba, null);
    }

    /**
     * Runs the password-gated USB printer choice.
     */
    public void _clvusbdevices_itemclick(int index, Object value) throws Exception {
        new ResumableSub_clvUsbDevices_ItemClick(this, index, value).resume(ba, null);
    }

    /**
     * Runs the backoffice device check described at ResumableSub_ConfigCloudCheck.
     */
    public void _configcloudcheck() throws Exception {
        new ResumableSub_ConfigCloudCheck(this).resume(ba, null);
    }

    /**
     * Builds a button background. The pressed state shows a blue-to-black top-to-bottom gradient
     * and every other state a teal-to-black one, both with 10 dip corners. The catch-all state is
     * added after the pressed one because a StateListDrawable uses the first state that matches.
     */
    public StateListDrawable _createstatelistdrawable() throws Exception {
        StateListDrawable drawable = new StateListDrawable();
        drawable.Initialize();
        GradientDrawable pressed = new GradientDrawable();
        android.graphics.drawable.GradientDrawable.Orientation pressedOrientation = BA.getEnumFromString(
                android.graphics.drawable.GradientDrawable.Orientation.class, "TOP_BOTTOM");
        int[] pressedColors = new int[2];
        pressedColors[0] = Colors.Blue;
        pressedColors[1] = B4XViewWrapper.XUI.Color_Black;
        pressed.Initialize(pressedOrientation, pressedColors);
        pressed.setCornerRadius(Common.DipToCurrent(10));
        drawable.AddState(android.R.attr.state_pressed, pressed.getObject());
        GradientDrawable normal = new GradientDrawable();
        android.graphics.drawable.GradientDrawable.Orientation normalOrientation = BA.getEnumFromString(
                android.graphics.drawable.GradientDrawable.Orientation.class, "TOP_BOTTOM");
        int[] normalColors = new int[2];
        normalColors[0] = Colors.RGB(45, 207, 211);
        normalColors[1] = B4XViewWrapper.XUI.Color_Black;
        normal.Initialize(normalOrientation, normalColors);
        normal.setCornerRadius(Common.DipToCurrent(10));
        drawable.AddCatchAllState(normal.getObject());
        return drawable;
    }

    /**
     * Shows a modal input dialog prefilled with the default and returns the typed number, or -1.0
     * for any answer other than OK. On OK the text must parse as a double, so an empty field
     * throws NumberFormatException.
     */
    public double _dialogaskmoney(String title, String message, String hint, double defaultValue) throws Exception {
        InputDialog dialog = new InputDialog();
        dialog.setInput(BA.NumberToString(defaultValue));
        dialog.setHint(hint);
        // signed decimal number input
        dialog.setInputType(12290);
        dialog.setHintColor(Colors.ARGB(196, 255, 140, 0));
        return dialog.Show(message, title, "OK", "CANCEL", "", ba, (Bitmap) Common.Null) == Common.DialogResponse.POSITIVE
                ? Double.parseDouble(dialog.getInput()) : -1.0;
    }

    /**
     * Works like _dialogaskmoney but with an unsigned number keyboard; the text is parsed as a
     * double and truncated, so '12' gives 12, and cancel gives -1.
     */
    public int _dialogasknumber(String title, String message, String hint, int defaultValue) throws Exception {
        InputDialog dialog = new InputDialog();
        dialog.setInput(BA.NumberToString(defaultValue));
        dialog.setHint(hint);
        dialog.setInputType(2);
        dialog.setHintColor(Colors.ARGB(196, 255, 140, 0));
        return dialog.Show(message, title, "OK", "CANCEL", "", ba, (Bitmap) Common.Null) == Common.DialogResponse.POSITIVE
                ? (int) Double.parseDouble(dialog.getInput()) : -1;
    }

    /**
     * Returns the typed text on OK and the string '-1' otherwise.
     */
    public String _dialogaskstring(String title, String message, String hint, boolean passwordMode, String defaultText) throws Exception {
        InputDialog dialog = new InputDialog();
        dialog.setInput(defaultText);
        dialog.setHint(hint);
        // Input type 1 is plain text; password mode masks it when passwordMode is true.
        dialog.setInputType(1);
        dialog.setHintColor(Colors.ARGB(196, 255, 140, 0));
        dialog.setPasswordMode(passwordMode);
        return dialog.Show(message, title, "OK", "CANCEL", "", ba, (Bitmap) Common.Null) == Common.DialogResponse.POSITIVE ? dialog.getInput()
                : BA.NumberToString(-1);
    }

    /**
     * Fills the USB list with product names, then looks for the saved printer_usb name among them.
     * With permission, the connect timer fires 1 s later and _usbconnect opens the port. Without
     * permission, it is requested and the method returns, so no connection is tried in this run.
     */
    public String _displayusbdevices() throws Exception {
        BA.IterableList list = _u._usbgetinfo(_usbmanager);
        _clvusbdevices._clear();
        int size = list.getSize();
        for (int i = 0; i < size; i++) {
            // Each entry is a map from _u._usbgetinfo; the product name is both the shown text and
            // the item value, which clvUsbDevices_ItemClick saves.
            Map map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) list.Get(i));
            _clvusbdevices._addtextitem(map.Get("mProductName"), map.Get("mProductName"));
        }
        if (File.Exists(_datadirfull, "printer_usb")) {
            String usbPrinterToUse = File.ReadString(_datadirfull, "printer_usb");
            Common.LogImpl("847448181", ">>> usbPrinterToUse: " + usbPrinterToUse, 0);
            int size1 = list.getSize();
            for (int i = 0; i < size1; i++) {
                Map map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) list.Get(i));
                // Matching is by exact product name. If two devices share a name and both have
                // permission, the later one ends up as _usbselectedprinter.
                if (map.Get("mProductName").equals(usbPrinterToUse)) {
                    _usbselectedprinter = map;
                    if (!_usbserial1.HasPermission((int) BA.ObjectToNumber(map.Get("deviceIdxUsbSerial")))) {
                        Common.LogImpl("847448188", "  No permission to use device, will request it...", 0);
                        _usbserial1.RequestPermission((int) BA.ObjectToNumber(map.Get("deviceIdxUsbSerial")));
                        return "";
                    }
                    Common.LogImpl("847448193", "  We already have permissions to use the device", 0);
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
public String  _edtpasswd_textchanged(String _old,String _new) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("848496641","############### edtPasswd_TextChanged - " + _old + " - " + _new,0);
return "";
}
/**
 * Draws text in black with the XUI FontAwesome font, centred both ways on a white panel of the
 * given size, and returns the result as a bitmap.
 */
public anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper  _fontawesometobitmap(String _text,float _fontsize,int _width,int _height) throws Exception{
anywheresoftware.b4a.objects.PanelWrapper _p = null;
anywheresoftware.b4a.objects.B4XCanvas _cvs = null;
anywheresoftware.b4a.objects.B4XViewWrapper.B4XFont _fnt = null;
anywheresoftware.b4a.objects.B4XCanvas.B4XRect _r = null;
int _baseline = 0;
anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _bmp = null;
_p = (anywheresoftware.b4a.objects.PanelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.PanelWrapper(),(android.view.ViewGroup)(anywheresoftware.b4a.objects.B4XViewWrapper.XUI.CreatePanel(ba,"").getObject()));
_p.SetLayoutAnimated((int) (0),(int) (0),(int) (0),_width,_height);
// White background
_p.setColor(anywheresoftware.b4a.objects.B4XViewWrapper.XUI.Color_White);
_cvs = new anywheresoftware.b4a.objects.B4XCanvas();
_cvs.Initialize((anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(),_p.getObject()));
_fnt = anywheresoftware.b4a.objects.B4XViewWrapper.XUI.CreateFontAwesome(_fontsize);
// The measured rectangle's top is negative above the baseline, and the next step uses it to centre
// the text vertically. Example: height 90 gives a centre of 45; with top -30 and text height 36
// the baseline is 45 - 18 + 30 = 57.
_r = _cvs.MeasureText(_text,_fnt);
// Vertically centred baseline
_baseline = (int) (_cvs.getTargetRect().getCenterY()-_r.getHeight()/(double)2-_r.getTop());
// Black glyph, horizontally centred
_cvs.DrawText(ba,_text,_cvs.getTargetRect().getCenterX(),(float) (_baseline),_fnt,anywheresoftware.b4a.objects.B4XViewWrapper.XUI.Color_Black,BA.getEnumFromString(android.graphics.Paint.Align.class,"CENTER"));
_bmp = _cvs.CreateBitmap();
// Releases the canvas once the bitmap has been taken.
_cvs.Release();
return _bmp;
}
/**
 * Reads the field 'rec' of starter._admin through JavaObject; _lock passes it as the admin
 * component to setLockTaskPackages.
 */
public Object  _getadmincomponent() throws Exception{
anywheresoftware.b4j.object.JavaObject _jme = null;
_jme = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(),starter._admin);
return _jme.GetFieldJO("rec").getObject();
}
/**
 * Wraps the app context; _lock and _unlock call startLockTask and stopLockTask on it.
 */
public anywheresoftware.b4j.object.JavaObject  _getcontext() throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
_jo.InitializeContext(ba);
return _jo;
}
/**
 * Reads the field 'dm' of starter._admin; _lock calls setLockTaskPackages on the object it
 * returns.
 */
public anywheresoftware.b4j.object.JavaObject  _getmanager() throws Exception{
anywheresoftware.b4j.object.JavaObject _jme = null;
_jme = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(),starter._admin);
return _jme.GetFieldJO("dm");
}
/**
 * Copies a rectangle of a bitmap into a new array sized for the whole bitmap, with one array row
 * per bitmap row (stride _width_bmp); pixels outside the rectangle stay 0. Android's getPixels
 * throws when the rectangle leaves the bitmap or when the stride is smaller than _width.
 */
public int[]  _getpixels(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp,int _x,int _y,int _width,int _height,int _width_bmp,int _height_bmp) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
int[] _pixels = null;
_jo = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(),_bmp.getObject());
_pixels = new int[(int) (_width_bmp*_height_bmp)];
// Bitmap.getPixels(pixels, offset, stride, x, y, width, height)
_jo.RunMethod("getPixels",new Object[]{(Object)(_pixels),(Object)(0),(Object)(_width_bmp),(Object)(_x),(Object)(_y),(Object)(_width),(Object)(_height)});
return _pixels;
}
/**
 * Sets up the page before its layout exists. _updateipaddress must run before _readkioskconfig,
 * because the config takes ip_kiosk from _machineip and the master check needs that value.
 */
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
_u._initialize(this.ba);
_usbmanager.Initialize();
_updateipaddress();
_kioskconfig.Initialize();
_priorityalternanceoriginal.Initialize();
// The app's own external folder replaces the root folder set in class_globals.
_datadir = _rp.GetSafeDirDefaultExternal("");
_datadirfull = _datadir+"/"+_datadirqueues;
// Creates queues_config on the first start.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadir,_datadirqueues)==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(_datadir,_datadirqueues);
 };
// First run: install the bundled default files
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"first_run_done.txt")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.WriteString(_datadirfull,"first_run_done.txt","1");
// Clears saved eth0 settings and the SMS demo counter, so a first run also restores the full demo
// allowance of 20.
anywheresoftware.b4a.keywords.Common.File.Delete(_datadirfull,"rasp_eth_ip.txt");
anywheresoftware.b4a.keywords.Common.File.Delete(_datadirfull,"sms_count.txt");
// The database goes to _datadir, not _datadirfull, and it is copied before mdb._initialize runs
// below.
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"queues.db",_datadir,"queues.db");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"config.json",_datadirfull,"config.json");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"logo_partner.png",_datadirfull,"logo_partner.png");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"ticket_paper.txt",_datadirfull,"ticket_paper.txt");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"dingdong.wav",_datadirfull,"dingdong.wav");
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"images")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(_datadirfull,"images");
 }else {
// An existing images folder is emptied, not removed, before the default wallpaper is copied into
// it.
_u._folderdeletefiles(_datadirfull+"/images",anywheresoftware.b4a.keywords.Common.False);
 };
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"wallpaper.jpg",_datadirfull+"/images","wallpaper.jpg");
mdb._initialize(this.ba);
// True also writes the configured queues into the database.
_readkioskconfig(anywheresoftware.b4a.keywords.Common.True);
 }else {
mdb._initialize(this.ba);
_readkioskconfig(anywheresoftware.b4a.keywords.Common.False);
 };
// Runs the permission chain, which starts Bluetooth, reads the config again and starts the servers
// as each permission is granted.
_checkpermissions();
// The first cloud check comes 10 s from now; the tick reschedules itself after that.
_timercheckcloudconfig.Initialize(this.ba,"timerCheckCloudConfig",(long) (10000));
_timercheckcloudconfig.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// Initialized but left off; only the demo check turns it on.
_timerquit.Initialize(this.ba,"timerQuit",(long) (30000));
_printercustomconfigs.Initialize();
// Paper cut sequence: ESC d 4 (feed lines), ESC m (cut)
_printercustomconfigs.Put((Object)("NII W2K203DPI USB"),(Object)(anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("paper_cut"),(Object)(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (27)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (100)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (4)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (27)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (109))))}).getObject()));
// Left disabled here; _validatelicense enables it.
_timerdemocheck.Initialize(this.ba,"timerDemoCheck",(long) (15000));
// Scan results arrive in _wifiscan_scandone.
_wifiscan.startScan(this.ba,"Wifiscan",anywheresoftware.b4a.keywords.Common.True);
// Both timers stay off here; page creation, _displayusbdevices and the USB connect turn them on.
_timerlaunchwebapp.Initialize(this.ba,"timerLaunchWebApp",(long) (10000));
_timerlaunchwebapp.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_timerusbconnect.Initialize(this.ba,"timerUsbConnect",(long) (1000));
_timerusbconnect.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Runs the image sync described at ResumableSub_KioskImagesCloudCheck for the given name-to-size
 * map.
 */
public void  _kioskimagescloudcheck(anywheresoftware.b4a.objects.collections.Map _deviceimages) throws Exception{
ResumableSub_KioskImagesCloudCheck rsub = new ResumableSub_KioskImagesCloudCheck(this,_deviceimages);
rsub.resume(ba, null);
}
/**
 * Posts each local logo and every file in the images folder to file_upload, one job per file, with
 * the device ID and the file name in the query; slideshow file names are URL-encoded. The jobs are
 * not awaited, so the uploads run side by side and their results are not checked here.
 */
public String  _kioskimagesupload() throws Exception{
org.valdevia.miravision.launcher.app.httpjob _hjc = null;
org.valdevia.miravision.launcher.app.httpjob _hjp = null;
org.valdevia.miravision.launcher.app.httpjob _hjl = null;
org.valdevia.miravision.launcher.app.httpjob _hji = null;
String _imagesfolder = "";
String _imagefile = "";
anywheresoftware.b4a.keywords.Common.LogImpl("851445761","UploadKioskImages",0);
// Spelled as _datadir plus '/queues_config', which is the same folder as _datadirfull.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadir+"/queues_config","logo_customer.png")==anywheresoftware.b4a.keywords.Common.True) { 
_hjc = new org.valdevia.miravision.launcher.app.httpjob();
_hjc._initialize(ba,"",_main.getObject());
anywheresoftware.b4a.keywords.Common.LogImpl("851445767","Will send logo_customer.png",0);
_hjc._postfile(_apiurl+"/file_upload?device_id="+_u._getdeviceid()+"&fname=logo_customer.png",_datadir+"/queues_config","logo_customer.png");
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadir+"/queues_config","logo_partner.png")==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.LogImpl("851445772","Will send logo_partner.png",0);
_hjp = new org.valdevia.miravision.launcher.app.httpjob();
_hjp._initialize(ba,"",_main.getObject());
_hjp._postfile(_apiurl+"/file_upload?device_id="+_u._getdeviceid()+"&fname=logo_partner.png",_datadir+"/queues_config","logo_partner.png");
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadir+"/queues_config","logo_printer.png")==anywheresoftware.b4a.keywords.Common.True) { 
_hjl = new org.valdevia.miravision.launcher.app.httpjob();
_hjl._initialize(ba,"",_main.getObject());
anywheresoftware.b4a.keywords.Common.LogImpl("851445783","Will send logo_printer.png",0);
_hjl._postfile(_apiurl+"/file_upload?device_id="+_u._getdeviceid()+"&fname=logo_printer.png",_datadir+"/queues_config","logo_printer.png");
 };
_imagesfolder = _datadir+"/queues_config/images";
if (anywheresoftware.b4a.keywords.Common.File.IsDirectory(_datadir+"/queues_config","images")==anywheresoftware.b4a.keywords.Common.True) { 
{
final anywheresoftware.b4a.BA.IterableList group9 = anywheresoftware.b4a.keywords.Common.File.ListFiles(_imagesfolder);
final int groupLen9 = group9.getSize()
;int index9 = 0;
;
for (; index9 < groupLen9;index9++){
_imagefile = BA.ObjectToString(group9.Get(index9));
_hji = new org.valdevia.miravision.launcher.app.httpjob();
_hji._initialize(ba,"",_main.getObject());
anywheresoftware.b4a.keywords.Common.LogImpl("851445791","Will send images/"+_imagefile,0);
_hji._postfile(_apiurl+"/file_upload?device_id="+_u._getdeviceid()+"&fname="+_su.EncodeUrl(_imagefile,"UTF8"),_datadir+"/queues_config/images",_imagefile);
 }
};
 };
return "";
}
/**
 * Shares _clickcount with the logo, so for example two taps on each also exit the app.
 */
public String  _lblip_click() throws Exception{
_clickcount = (int) (_clickcount+1);
if (_clickcount==4) { 
anywheresoftware.b4a.keywords.Common.ExitApplication();};
return "";
}
public String  _licenseids_itemclick(int _index,Object _value) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("851707905","###### licenseIds_ItemClick, Index: "+BA.NumberToString(_index)+", Value: #"+BA.ObjectToString(_value)+"#",0);
return "";
}
/**
 * Locks the task only while the dontautolock toggle is checked. It first allows this app and the
 * two named packages to run in lock-task mode, then starts lock-task mode and records that in
 * settings.txt. Exceptions reach the callers, which log them.
 */
public String  _lock() throws Exception{
if ((_btndontautolock.getChecked())) { 
_getmanager().RunMethod("setLockTaskPackages",new Object[]{_getadmincomponent(),new String[]{anywheresoftware.b4a.keywords.Common.Application.getPackageName(),"org.valdevia.miravision.launcher.app","org.valdevia.miravision.kiosk.app"}});
_getcontext().RunMethod("startLockTask",(Object[]) anywheresoftware.b4a.keywords.Common.Null);
_writelockstate(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Adds to the same count as the IP label; the fourth tap in one visit exits.
 */
public String  _logo_click() throws Exception{
_clickcount = (int) (_clickcount+1);
if (_clickcount==4) { 
anywheresoftware.b4a.keywords.Common.ExitApplication();};
return "";
}
/**
 * Shows a modal masked input dialog and returns true only for an exact, case-sensitive match with
 * the expected password. The answer is kept in _lastpasswdasked either way.
 */
public boolean  _passwordask(String _passwdexpected) throws Exception{
flm.b4a.betterdialogs.BetterDialogs.InputParams _params = null;
_params = new flm.b4a.betterdialogs.BetterDialogs.InputParams();
_params.Initialize();
_params.setSpaceBetween(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)));
_params.setInputTextSize((float) (24));
_params.setInputType((int) (1));
_params.Gravity = anywheresoftware.b4a.keywords.Common.Gravity.CENTER;
_params.setValidationCallback("Input_Validation");
_params.setWithSuggestions(anywheresoftware.b4a.keywords.Common.False);
_params.setPasswordMode(anywheresoftware.b4a.keywords.Common.True);
flm.b4a.betterdialogs.BetterDialogs.InputBox("Password?",_params,"OK","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),ba);
_lastpasswdasked = _params.getAnswer();
if ((_params.getAnswer().equals(_passwdexpected) == false)) { 
return anywheresoftware.b4a.keywords.Common.False;
 }else {
return anywheresoftware.b4a.keywords.Common.True;
 }
}
public String  _printerbt_connectedtoprint(boolean _isconnected) throws Exception{
if (_isconnected) { 
anywheresoftware.b4a.keywords.Common.LogImpl("849938436","PrinterBt_ConnectedToPrint - Connect to BT PRINTER",0);
 }else {
anywheresoftware.b4a.keywords.Common.LogImpl("849938439","PrinterBt_ConnectedToPrint - Connection error on BT printer",0);
 };
return "";
}
public String  _printerbt_datareceived() throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("850069505","PrinterBt_DataReceived",0);
return "";
}
public String  _printerbt_discoveryfinished() throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("849741825","PrinterBt_DiscoveryFinished - Search End",0);
return "";
}
/**
 * Called for each Bluetooth device found, with a one-entry map whose key is the name and whose
 * value is the address later given to selectfrommac. Devices with a blank name are ignored; the
 * others are listed as 'name@address', the same text clvBluetoothDevices_ItemClick saves.
 */
public String  _printerbt_discoverynewprinter(anywheresoftware.b4a.objects.collections.Map _devicemap,int _deviceclass) throws Exception{
anywheresoftware.b4a.objects.collections.Map _printerconfig = null;
String _divnamefilter = "";
anywheresoftware.b4a.objects.collections.List _selectedprinter = null;
_divnamefilter = "";
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"printer_bluetooth")) { 
_printerconfig = anywheresoftware.b4a.keywords.Common.File.ReadMap(_datadirfull,"printer_bluetooth");
_divnamefilter = BA.ObjectToString(_printerconfig.GetDefault("device",(Object)("")));
 };
// Saved printer is stored as "name@mac"
_selectedprinter = _sf._split(_divnamefilter,"@");
// Only the first entry of the map is used.
if ((_utils._strtrim(ba,BA.ObjectToString(_devicemap.GetKeyAt((int) (0)))).equals("") == false)) { 
anywheresoftware.b4a.keywords.Common.LogImpl("849676300","PrinterBt_DiscoveryNewPrinter - DEVICE Class:"+BA.NumberToString(_deviceclass)+", "+BA.ObjectToString(_devicemap.GetKeyAt((int) (0)))+" - "+BA.ObjectToString(_devicemap.GetValueAt((int) (0))),anywheresoftware.b4a.keywords.Common.Colors.Blue);
_clvbluetoothdevices._addtextitem(BA.ObjectToString(_devicemap.GetKeyAt((int) (0)))+"@"+BA.ObjectToString(_devicemap.GetValueAt((int) (0))),BA.ObjectToString(_devicemap.GetKeyAt((int) (0)))+"@"+BA.ObjectToString(_devicemap.GetValueAt((int) (0))));
_printerbtidx = (int) (_printerbtidx+1);
// Matches by name only; the saved address part is not compared. Once a printer is connected, later
// devices with the same name are not selected again.
if ((_selectedprinter.Get((int) (0))).equals(_devicemap.GetKeyAt((int) (0)))) { 
if (_printerbt._connected()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.LogImpl("849676309","Connect to Bluetooth printer: "+BA.ObjectToString(_devicemap.GetKeyAt((int) (0))),anywheresoftware.b4a.keywords.Common.Colors.Blue);
_printerbt._selectfrommac(BA.ObjectToString(_devicemap.GetValueAt((int) (0))));
_printertypeinuse = "bluetooth";
// The toast appears right after selecting, without waiting for a connection result.
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Connected to Bluetooth printer - "+_divnamefilter),anywheresoftware.b4a.keywords.Common.True);
 };
 };
 };
return "";
}
public String  _printerbt_discoverynodevicefound() throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("849807361","PrinterBt_DiscoveryNoDeviceFound - Device not found",0);
return "";
}
  
    /**
     * Builds one ticket from a template whose lines hold #key# placeholders and style tags, and
     * sends it to the Bluetooth printer. Method '1', the default, renders everything, logo and
     * footer included, into one 575-pixel-wide bitmap; any other method sends the logo, number and
     * queue name as images and the rest as plain text. ticket_data gains ticket_number and
     * priority_ticket_text, so templates can use those keys too.
     */
    public String _printerbt_printticket(String _ticket_type,anywheresoftware.b4a.objects.collections.Map _ticket_data) throws Exception{
String _print_method = "";
String _logo_path = "";
String _logofilename = "";
anywheresoftware.b4a.objects.collections.List _l = null;
String _number = "";
String _mask_number = "";
String _priority_ticket_text = "";
anywheresoftware.b4a.objects.CSBuilder _csb = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _b = null;
String _s = "";
String _k = "";
int _popcount = 0;
int _i = 0;
anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _bb = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bm = null;
// The buffer is cleared first so nothing from an earlier ticket is sent.
_printerbt._clearbuffer();
anywheresoftware.b4a.keywords.Common.LogImpl("849872899","PrinterBt_PrintTicket",0);
_print_method = BA.ObjectToString(_kioskconfig.GetDefault((Object)("print_gen_ticket_method"),(Object)("1")));
_logo_path = BA.ObjectToString(_kioskconfig.GetDefault((Object)("image_logo_printer"),(Object)("")));
_logofilename = "";
if ((_logo_path).equals("") == false) { 
// only the file name of the configured logo path is needed
_l = _sf._split(_logo_path,"/");
// Example: '/queues_config/logo_printer.png' gives 'logo_printer.png', which is then loaded from
// _datadirfull.
_logofilename = BA.ObjectToString(_l.Get((int) (_l.getSize()-1)));
 };
_number = BA.ObjectToString(_ticket_data.GetDefault((Object)("number"),(Object)("00")));
_mask_number = BA.ObjectToString(_kioskconfig.GetDefault((Object)("queue_numbers_format"),(Object)("00")));
// pad the ticket number to the length of the configured mask
_number = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_number),_mask_number.length(),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False);
// Example: number '7' with mask '000' becomes '007'; with show_queue_letter '1' and queue 'A' it
// becomes 'A007'. The number must parse as a double.
if ((_kioskconfig.GetDefault((Object)("show_queue_letter"),(Object)("1"))).equals((Object)("1"))) { 
_number = BA.ObjectToString(_ticket_data.GetDefault((Object)("queue"),(Object)("-")))+_number;};
_ticket_data.Put((Object)("ticket_number"),(Object)(_number));
_priority_ticket_text = BA.ObjectToString(_kioskconfig.GetDefault((Object)("priority_ticket_text"),(Object)("Senha Prioritaria")));
// Only the exact string '1' marks a priority ticket; otherwise the placeholder is blanked.
if ((_ticket_data.Get((Object)("priority"))).equals((Object)("1"))) { 
_ticket_data.Put((Object)("priority_ticket_text"),(Object)(_priority_ticket_text));
 }else {
_ticket_data.Put((Object)("priority_ticket_text"),(Object)(""));
 };
if ((_print_method).equals(BA.NumberToString(1))) { 
// render the whole ticket as one bitmap built with a CSBuilder
_csb = new anywheresoftware.b4a.objects.CSBuilder();
_csb.Initialize();
if ((_logofilename).equals("") == false) { 
_b = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_b = anywheresoftware.b4a.keywords.Common.LoadBitmap(_datadirfull,_logofilename);
// The logo is scaled to 575 pixels wide, the same width used for the ticket bitmap below.
// Change both together.
_csb.Image((android.graphics.Bitmap)(_b.getObject()),(int) (575),_b.getHeight(),anywheresoftware.b4a.keywords.Common.False).Append(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.CRLF));
 };
// Each CRLF-separated template line becomes one styled paragraph.
_l = _sf._split(_ticket_type,anywheresoftware.b4a.keywords.Common.CRLF);
_s = "";
{
final BA.IterableList group11 = _l;
final int groupLen11 = group11.getSize()
;int index11 = 0;
;
for (; index11 < groupLen11;index11++){
_s = BA.ObjectToString(group11.Get(index11));
{
final BA.IterableList group13 = _ticket_data.Keys();
final int groupLen13 = group13.getSize()
;int index13 = 0;
;
for (; index13 < groupLen13;index13++){
_k = BA.ObjectToString(group13.Get(index13));
// Every ticket_data key is tried on every line, and the values are inserted as strings.
_s = _s.replace("#"+_k+"#",BA.ObjectToString(_ticket_data.Get((Object)(_k))));
 }
};
// Normal alignment is pushed at the start of each line, which is why the pop count starts at 1.
_csb.Alignment(BA.getEnumFromString(android.text.Layout.Alignment.class,"ALIGN_NORMAL"));
// number of styles pushed for this line, popped again after the line is appended
_popcount = (int) (1);
// #center# wins over #right#; when both appear, #right# stays in the printed text.
if (_sf._instring(_s,"#center#")>=0) { 
_csb.Alignment(BA.getEnumFromString(android.text.Layout.Alignment.class,"ALIGN_CENTER"));
_popcount = (int) (_popcount+1);
_s = _s.replace("#center#","");
 }else 
{ if (_sf._instring(_s,"#right#")>=0) { 
_csb.Alignment(BA.getEnumFromString(android.text.Layout.Alignment.class,"ALIGN_OPPOSITE"));
_popcount = (int) (_popcount+1);
_s = _s.replace("#right#","");
 }};
// #size_normal# is only removed; the default size below then applies.
_s = _s.replace("#size_normal#","");
// Only one size applies per line, checked in the order double, small, huge, else 30. A size is
// always pushed, so each line pops at least twice.
if (_sf._instring(_s,"#size_double#")>=0) { 
_csb.Size(_utils._fontsizenotscaled(ba,(int) (40)));
_popcount = (int) (_popcount+1);
_s = _s.replace("#size_double#","");
 }else 
{ if (_sf._instring(_s,"#size_small#")>=0) { 
_csb.Size(_utils._fontsizenotscaled(ba,(int) (20)));
_popcount = (int) (_popcount+1);
_s = _s.replace("#size_small#","");
 }else 
{ if (_sf._instring(_s,"#size_huge#")>=0) { 
_csb.Size(_utils._fontsizenotscaled(ba,(int) (120)));
_popcount = (int) (_popcount+1);
_s = _s.replace("#size_huge#","");
 }else {
_csb.Size(_utils._fontsizenotscaled(ba,(int) (30)));
_popcount = (int) (_popcount+1);
 }}}
;
if (_sf._instring(_s,"#underline#")>=0) { 
_csb.Underline();
_popcount = (int) (_popcount+1);
_s = _s.replace("#underline#","");
 };
if (_sf._instring(_s,"#bold#")>=0) { 
_csb.Bold();
_popcount = (int) (_popcount+1);
_s = _s.replace("#bold#","");
 };
if (_sf._instring(_s,"#strikethrough#")>=0) { 
_csb.Strikethrough();
_popcount = (int) (_popcount+1);
_s = _s.replace("#strikethrough#","");
 };
// Example: '#center##bold#Hello' pushes normal, center, size 30 and bold, so four pops follow this
// append.
_csb.Append(BA.ObjectToCharSequence(_s)).Append(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.CRLF));
{
final int step32 = 1;
final int limit32 = _popcount;
for (_i = (int) (1) ; (step32 > 0 && _i <= limit32) || (step32 < 0 && _i >= limit32); _i = ((int)(0 + _i + step32)) ) {
_csb.Pop();
 }
};
 }
};
// A footer goes after the template lines, centred at size 20.
_csb.Alignment(BA.getEnumFromString(android.text.Layout.Alignment.class,"ALIGN_CENTER"));
_csb.Size(_utils._fontsizenotscaled(ba,(int) (20)));
_csb.Append(BA.ObjectToCharSequence("www.kiosk-vendor.example")).Append(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.CRLF));
_bb = new anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper();
// PopAll closes any spans still open before the text becomes a bitmap.
_bb = _utils._texttobitmapfromcsbuilder(ba,(int) (575),_csb.PopAll().getObject());
// The bitmap is rewrapped as the canvas bitmap type that _addbuffer_bitmap accepts.
_printerbt._addbuffer_bitmap((anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(_bb.getObject()))),(int) (0));
 }else {
// logo, ticket number and queue name as images, the rest as text lines
_bm = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
if ((_logofilename).equals("") == false) { 
_bm = anywheresoftware.b4a.keywords.Common.LoadBitmap(_datadirfull,_logofilename);
_printerbt._addbuffer_bitmap(_bm,(int) (0));
 };
// Both images go through the same to_print.png, so each one must be loaded before the
// next call writes that file again.
_b4xpages._mainpage(ba)._texttopngfile(_datadirfull,"to_print.png",(int) (575),(int) (90),_utils._fontsizenotscaled(ba,(int) (90)),_number);
_bm = anywheresoftware.b4a.keywords.Common.LoadBitmap(_datadirfull,"to_print.png");
_printerbt._addbuffer_bitmap(_bm,(int) (0));
// The number and queue name are printed as images, so their placeholders are removed from the text
// part.
_ticket_type = _ticket_type.replace("#ticket_number#","");
_b4xpages._mainpage(ba)._texttopngfile(_datadirfull,"to_print.png",(int) (575),(int) (50),_utils._fontsizenotscaled(ba,(int) (50)),BA.ObjectToString(_ticket_data.Get((Object)("queue_name"))));
_bm = anywheresoftware.b4a.keywords.Common.LoadBitmap(_datadirfull,"to_print.png");
_printerbt._addbuffer_bitmap(_bm,(int) (0));
_ticket_type = _ticket_type.replace("#queue_name#","");
_ticket_type = _utils._replaceticketpapertags(ba,_ticket_type,_ticket_data);
// This non-overlapping replace only shortens runs of blank lines: three CRLFs in a row become two.
_ticket_type = _ticket_type.replace(anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF,anywheresoftware.b4a.keywords.Common.CRLF);
_printerbt._addbuffer_writeline(_ticket_type);
_printerbt._addbuffer_writeline("www.kiosk-vendor.example");
 };
// Sends everything buffered since _clearbuffer at the start.
_printerbt._sendbuffertoprinter();
return "";
}
public String  _printerbt_sendterminated() throws Exception{
return "";
}
/**
 * Without config.json, _kioskconfig keeps its previous value and the later steps work on that.
 */
public String  _readkioskconfig(boolean _readqueues) throws Exception{
// Loads config.json into _kioskconfig with derived keys added, then sets the port, the websocket
// address and the master flag. With _readqueues true it also mirrors the configured queues into
// the database. Priority toggles and the password are then taken from whatever _kioskconfig holds.
anywheresoftware.b4a.objects.collections.Map _c = null;
String _cjson = "";
anywheresoftware.b4a.objects.collections.List _elist = null;
anywheresoftware.b4a.objects.collections.Map _q = null;
anywheresoftware.b4a.objects.collections.Map _queue = null;
String _queue_code = "";
String _queue_name = "";
String _queue_visible = "";
String _queue_priority = "";
String _queue_print = "";
String _weekdays = "";
String _time_from = "";
String _time_to = "";
String _color = "";
String _max_number = "";
anywheresoftware.b4a.objects.collections.List _l = null;
anywheresoftware.b4a.objects.collections.Map _qrow = null;
String[] _codes = null;
StringBuilder _placeholders = null;
anywheresoftware.b4a.objects.collections.Map _qconfig = null;
String _qconfig_priority_toggle = "";
String _queue_key = "";
try { if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"config.json")) { 
_cjson = anywheresoftware.b4a.keywords.Common.File.ReadString(_datadirfull,"config.json");
_c = new anywheresoftware.b4a.objects.collections.Map();
// Any parse error jumps to the outer catch before _kioskconfig is replaced.
_c = _u._jsonstrtomap(_cjson);
// ip_kiosk always comes from this machine, and a value in the file is ignored. The master check
// below relies on it.
_c.Put((Object)("ip_kiosk"),(Object)(_machineip));
if ("".equals(BA.ObjectToString(_c.GetDefault((Object)("ip_api_server"),(Object)(""))))) { 
_c.Put((Object)("ip_api_server"),(Object)("127.0.0.1"));
 };
// These three keys always exist afterwards, empty when not configured.
_c.Put((Object)("websocket_server"),_c.GetDefault((Object)("websocket_server"),(Object)("")));
_c.Put((Object)("websocket_token"),_c.GetDefault((Object)("websocket_token"),(Object)("")));
_c.Put((Object)("backoffice_token"),_c.GetDefault((Object)("backoffice_token"),(Object)("")));
// Image paths and sizes come from the files on disk and replace any values the JSON had.
_readkioskimagesinfo(_c);
_c.Put((Object)("device_id"),(Object)(_licenseid));
_kioskconfig = _c;
// http_port is read only when present and non-empty; otherwise the previous port stays, 80 by
// default.
if ((_c.GetDefault((Object)("http_port"),(Object)(""))).equals(("")) == false) { 
_httpport = (int) (BA.ObjectToNumber(_c.Get((Object)("http_port"))));
 };
if ((_c.GetDefault((Object)("websocket_server"),(Object)(""))).equals(("")) == false) { 
_websocketserver = BA.ObjectToString(_c.Get((Object)("websocket_server")));
 }else {
_websocketserver = "";
 };
// this kiosk is the master when the api server is local or is this kiosk itself
if ((_kioskconfig.GetDefault((Object)("ip_kiosk"),(Object)("")).equals((Object)(""))) == anywheresoftware.b4a.keywords.Common.False && (_kioskconfig.GetDefault((Object)("ip_api_server"),(Object)("")).equals((Object)(""))) == anywheresoftware.b4a.keywords.Common.False) { 
if ((_kioskconfig.Get((Object)("ip_api_server"))).equals((Object)("127.0.0.1"))) { 
_ismaster = (int) (1);
 }else if((_kioskconfig.Get((Object)("ip_kiosk"))).equals(_kioskconfig.Get((Object)("ip_api_server")))) { 
_ismaster = (int) (1);
 };
 };
 };
// Queue writing and the websocket start happen only when asked for, which is on the first run and
// after an image sync.
if (_readqueues) { 
_elist = new anywheresoftware.b4a.objects.collections.List();
_elist.Initialize();
if (_kioskconfig.ContainsKey((Object)("queues"))) { 
// insert or update every configured queue in the database
_q = new anywheresoftware.b4a.objects.collections.Map();
_q.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_kioskconfig.Get((Object)("queues"))));
{
final BA.IterableList group80 = _q.Keys();
final int groupLen80 = group80.getSize()
;int index80 = 0;
;
for (; index80 < groupLen80;index80++){
_queue_code = BA.ObjectToString(group80.Get(index80));
// Every configured code is collected for the deletes below.
_elist.Add((Object)(_queue_code));
_queue = new anywheresoftware.b4a.objects.collections.Map();
_queue.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_q.Get((Object)(_queue_code))));
_queue_name = BA.ObjectToString(_queue.GetDefault((Object)("name"),(Object)("Nome da fila")));
_queue_visible = BA.ObjectToString(_queue.GetDefault((Object)("visible"),(Object)("1")));
_queue_priority = BA.ObjectToString(_queue.GetDefault((Object)("priority"),(Object)("0")));
_queue_print = BA.ObjectToString(_queue.GetDefault((Object)("print"),(Object)("1")));
_weekdays = BA.ObjectToString(_queue.GetDefault((Object)("weekdays"),(Object)("")));
_time_from = BA.ObjectToString(_queue.GetDefault((Object)("hours_from"),(Object)("")));
_time_to = BA.ObjectToString(_queue.GetDefault((Object)("hours_to"),(Object)("")));
_color = BA.ObjectToString(_queue.GetDefault((Object)("color"),(Object)("")));
_max_number = BA.ObjectToString(_queue.GetDefault((Object)("max_number"),(Object)("0")));
anywheresoftware.b4a.keywords.Common.LogImpl("849545295",("queue: ")+_queue_code+(", name: ")+_queue_name+(", max_number: ")+_max_number,anywheresoftware.b4a.keywords.Common.Colors.Blue);
_l = new anywheresoftware.b4a.objects.collections.List();
// A queue code already in the table is updated in place by its id; a new code is inserted with the
// defaults read above.
_l = _utils._dbselect(ba,_sql1,"SELECT id FROM queues WHERE queue = ?",new String[]{_queue_code});
if (_l.getSize()==0) { 
_utils._dbdo(ba,_sql1,("\n"+
"\t\t\t\t\t\t\tINSERT INTO queues (\n"+
"\t\t\t\t\t\t\t\tqueue, name, visible, priority, print, weekdays, hours_from, hours_to, color, max_number\n"+
"\t\t\t\t\t\t\t) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)\n"+
"\t\t\t\t\t\t"),new String[]{_queue_code,_queue_name,_queue_visible,_queue_priority,_queue_print,_weekdays,_time_from,_time_to,_color,_max_number});
 }else {
_qrow = new anywheresoftware.b4a.objects.collections.Map();
_qrow.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_l.Get((int) (0))));
_utils._dbdo(ba,_sql1,("\n"+
"\t\t\t\t\t\t\tUPDATE queues SET name = ?, visible = ?, priority = ?, print = ?, weekdays = ?,\n"+
"\t\t\t\t\t\t\t\thours_from = ?, hours_to = ?, color = ?, max_number = ?\n"+
"\t\t\t\t\t\t\tWHERE id = ?\n"+
"\t\t\t\t\t\t"),new String[]{_queue_name,_queue_visible,_queue_priority,_queue_print,_weekdays,_time_from,_time_to,_color,_max_number,BA.ObjectToString(_qrow.Get((Object)("id")))});
 };
 }
};
 };
// remove queues and tickets of queues that are no longer configured
if (_elist.getSize()>0) { 
_codes = new String[_elist.getSize()];
_placeholders = new StringBuilder();
for (int _n = 0; _n < _codes.length; _n++) {
_codes[_n] = BA.ObjectToString(_elist.Get(_n));
// One placeholder per code: codes A and B give 'NOT IN (?,?)'. With no configured queues, nothing
// is deleted.
_placeholders.append(_n == 0 ? "?" : ",?");
}
_utils._dbdo(ba,_sql1,"DELETE FROM queues WHERE queue NOT IN ("+_placeholders+")",_codes);
_utils._dbdo(ba,_sql1,"DELETE FROM tickets WHERE queue NOT IN ("+_placeholders+")",_codes);
 };
// A websocket not yet initialized is set up and started; an initialized one is stopped when a
// server address is set.
try { if (_websocket.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_websocket._initialize(ba);
_websocket._start();
 }else if(_websocketserver.equals("") == false) { 
_websocket._stop();
 };
 } 
       catch (Exception e118) {
			ba.setLastException(e118); anywheresoftware.b4a.keywords.Common.LogImpl("849545339","Error reading kiosk config1...",anywheresoftware.b4a.keywords.Common.Colors.Red);
anywheresoftware.b4a.keywords.Common.LogImpl("849545340",anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
 };
 } 
       catch (Exception e123) {
			// Only logged. _kioskconfig keeps what it held before, or holds the new map if the
			// failure came after it was assigned.
			ba.setLastException(e123); anywheresoftware.b4a.keywords.Common.LogImpl("849545346","Error reading kiosk config2...",anywheresoftware.b4a.keywords.Common.Colors.Red);
anywheresoftware.b4a.keywords.Common.LogImpl("849545347",anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
if (_kioskconfig.ContainsKey((Object)("queues"))) { 
// keep the original priority alternance of each queue that defines one
_q = new anywheresoftware.b4a.objects.collections.Map();
_q.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_kioskconfig.Get((Object)("queues"))));
_queue_key = "";
{
final anywheresoftware.b4a.BA.IterableList group157 = _q.Keys();
final int groupLen157 = group157.getSize()
;int index157 = 0;
;
for (; index157 < groupLen157;index157++){
_queue_key = BA.ObjectToString(group157.Get(index157));
_qconfig = new anywheresoftware.b4a.objects.collections.Map();
_qconfig.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_q.Get((Object)(_queue_key))));
// A toggle of '' or '0' means no alternance; any other value must parse as a number, so '3' is
// stored as 3.0.
_qconfig_priority_toggle = BA.ObjectToString(_qconfig.GetDefault((Object)("priority_toggle"),(Object)("")));
if (anywheresoftware.b4a.keywords.Common.Not((_qconfig_priority_toggle.equals("0"))) && anywheresoftware.b4a.keywords.Common.Not((_qconfig_priority_toggle.equals("")))) { 
_priorityalternanceoriginal.Put((Object)(_queue_key),(Object)(Double.parseDouble(_qconfig_priority_toggle)*1.0));
 };
 }
};
 };
// A later config without passwd keeps the password already in use.
if ("".equals(BA.ObjectToString(_kioskconfig.GetDefault((Object)("passwd"),(Object)("")))) == false) { 
_masterpasswd = BA.ObjectToString(_kioskconfig.Get((Object)("passwd")));
 };
return "";
}
/**
 * Adds to the given config the list of slideshow images, and for each of the three logos its path
 * and its size in bytes, or '' and 0 when the file is missing. Paths are relative to _datadir, for
 * example '/queues_config/images/a.jpg'.
 */
public String  _readkioskimagesinfo(anywheresoftware.b4a.objects.collections.Map _config) throws Exception{
anywheresoftware.b4a.objects.collections.List _images = null;
anywheresoftware.b4a.BA.IterableList group1;
int index1;
int groupLen1;
String _s = "";
_images = new anywheresoftware.b4a.objects.collections.List();
_images.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.IsDirectory(_datadir+"/queues_config","images")) { 
group1 = anywheresoftware.b4a.keywords.Common.File.ListFiles(_datadir+"/queues_config/images");
index1 = 0;
groupLen1 = group1.getSize();
_s = "";
for (; index1 < groupLen1;index1++){
_s = BA.ObjectToString(group1.Get(index1));
_images.Add((Object)("/queues_config/images/"+_s));
 }
;
 };
_config.Put((Object)("images"),(Object)(_images.getObject()));
_config.Put((Object)("image_logo_customer"),(Object)(""));
_config.Put((Object)("image_logo_customer_size"),(Object)(0));
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadir+"/queues_config","logo_customer.png")) { 
_config.Put((Object)("image_logo_customer"),(Object)("/queues_config/logo_customer.png"));
_config.Put((Object)("image_logo_customer_size"),(Object)(anywheresoftware.b4a.keywords.Common.File.Size(_datadir+"/queues_config","logo_customer.png")));
 };
_config.Put((Object)("image_logo_printer"),(Object)(""));
_config.Put((Object)("image_logo_printer_size"),(Object)(0));
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadir+"/queues_config","logo_printer.png")) { 
_config.Put((Object)("image_logo_printer"),(Object)("/queues_config/logo_printer.png"));
_config.Put((Object)("image_logo_printer_size"),(Object)(anywheresoftware.b4a.keywords.Common.File.Size(_datadir+"/queues_config","logo_printer.png")));
 };
_config.Put((Object)("image_logo_partner"),(Object)(""));
_config.Put((Object)("image_logo_partner_size"),(Object)(0));
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadir+"/queues_config","logo_partner.png")) { 
_config.Put((Object)("image_logo_partner"),(Object)("/queues_config/logo_partner.png"));
_config.Put((Object)("image_logo_partner_size"),(Object)(anywheresoftware.b4a.keywords.Common.File.Size(_datadir+"/queues_config","logo_partner.png")));
 };
return "";
}
/**
 * The string needs at least eight digit characters, and only the first eight count. Example:
 * '10000001' gives 128 + 1 = 129.
 */
public int  _retbytepos(String _num) throws Exception{
// value of a string of eight binary digits, most significant digit first
return (int) ((Double.parseDouble(_num.substring(7,8))*1.0)+(Double.parseDouble(_num.substring(6,7))*2.0)+(Double.parseDouble(_num.substring(5,6))*4.0)+(Double.parseDouble(_num.substring(4,5))*8.0)+(Double.parseDouble(_num.substring(3,4))*16.0)+(Double.parseDouble(_num.substring(2,3))*32.0)+(Double.parseDouble(_num.substring(1,2))*64.0)+(Double.parseDouble(_num.substring(0,1))*128.0));
}

    // Runs the command as root: a small runner script pipes a command file into su.
    public String _runroottap(String command) throws Exception {
        // Both files live in the internal cache and are overwritten on each call; the runner feeds
        // the command file, ended by 'exit', to su. Output and errors are collected into local
        // builders and not returned, and the method always returns ''.
        StringBuilderWrapper stdOut = new StringBuilderWrapper();
        StringBuilderWrapper stdErr = new StringBuilderWrapper();
        String runnerPath = File.Combine(File.getDirInternalCache(), "runner");
        String commandPath = File.Combine(File.getDirInternalCache(), "command");
        File.WriteString(File.getDirInternalCache(), "runner", "su < " + commandPath);
        File.WriteString(File.getDirInternalCache(), "command", command + "\nexit");
        stdOut.Initialize();
        stdErr.Initialize();
        Phone.Shell("sh", new String[]{runnerPath}, stdOut.getObject(), stdErr.getObject());
        return "";
    }

    public String _sendinstallintent(String dir, String fileName) throws Exception {
        File.Copy(dir, fileName, starter._provider._sharedfolder, fileName);
        IntentWrapper intent = new IntentWrapper();
        if (Phone.getSdkVersion() >= 24) {
            intent.Initialize("android.intent.action.INSTALL_PACKAGE",
                    BA.ObjectToString(starter._provider._getfileuri(fileName)));
            // grant read permission on the shared uri
            intent.setFlags(Bit.Or(intent.getFlags(), 1));
        } else {
            intent.Initialize("android.intent.action.VIEW",
                    "file://" + File.Combine(starter._provider._sharedfolder, fileName));
            intent.SetType("application/vnd.android.package-archive");
        }
        Common.StartActivity(ba, intent.getObject());
        return "";
    }

    /**
     * Logs raw USB serial data as hex.
     */
    public String _serial_dataavailable(byte[] data) throws Exception {
        ByteConverter converter = new ByteConverter();
        Common.LogImpl("849152002", "New usb printer data: " + converter.HexFromBytes(data), 0);
        return "";
    }

    // Sends an sms to waiting tickets that are within the configured number of tickets of being called.
    public String _smsnotificationcheck() throws Exception {
        // The config key sms_notify_tlerance, default 3, sets how close a ticket must be: it
        // qualifies when fewer than that many numbers separate it from the last one called.
        int tolerance = (int) BA.ObjectToNumber(_kioskconfig.GetDefault("sms_notify_tlerance", 3));
        // Selects waiting tickets that have a phone number and no alert yet, joined to their queue
        // for its name, last called number and max_number.
        List pendingTickets = _u._dbselect(_sql1,
                "\n\t\tSELECT t.id, t.number, t.queue, q.name, t.phone_number, t.phone_alert_sent,\n\t\t\tq.last_number_called, q.max_number\n\t\tFROM tickets t\n\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\tWHERE t.called IS NULL AND t.phone_number <> '' AND t.phone_alert_sent = 0\n\t\tORDER BY t.queue, t.id ASC\n\t",
                (String[]) Common.Null);
        Map avgMinutesByQueue = new Map();
        avgMinutesByQueue.Initialize();
        // Today's average wait per queue, in minutes from creation to call, is queried only when
        // some ticket may need a message.
        if (pendingTickets.getSize() > 0) {
            BA.IterableList averages = _u._dbselect(_sql1,
                    "\n\t\tSELECT queue,\n\t\t\tAVG(CAST((julianday(called) - julianday(created))*24*60 As real)) As avg_mins_to_call\n\t\tFROM tickets\n\t\tWHERE DATE(created) = DATE('now') AND called IS NOT NULL\n\t\tGROUP BY queue\n\t",
                    (String[]) Common.Null);
            int size = averages.getSize();
            for (int i = 0; i < size; i++) {
                Map row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) averages.Get(i));
                avgMinutesByQueue.Put(row.Get("queue"), row.Get("avg_mins_to_call"));
            }
        }
        int size = pendingTickets.getSize();
        for (int i = 0; i < size; i++) {
            Map ticket = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) pendingTickets.Get(i));
            int maxNumber = (int) BA.ObjectToNumber(ticket.GetDefault("max_number", 99));
            // Example: number 5 with last called 3 gives 2, which is below 3, so an SMS goes out.
            float diff = (float) (BA.ObjectToNumber(ticket.Get("number")) - BA.ObjectToNumber(ticket.Get("last_number_called")));
            // ticket numbers wrap around after max_number
            if (diff < 0.0F) {
                // Example: number 1, last called 99 and max_number 99 give -98 + 99 = 1.
                diff += maxNumber;
            }
            if (diff < tolerance) {
                // A queue with no ticket called today gets '0' minutes.
                ticket.Put("avg_mins_to_call", avgMinutesByQueue.GetDefault(ticket.Get("queue"), "0"));
                ticket.Put("diff", diff);
                // Each call starts its own resumable sub without waiting for it. Each sub runs up
                // to its HTTP wait before the next one starts, so the demo counter file is updated
                // in order.
                _smsnotify(ticket);
            }
        }
        return "";
    }

    public void _smsnotify(Map ticket) throws Exception {
        new ResumableSub_SmsNotify(this, ticket).resume(ba, null);
    }

    /**
     * Leaves lock-task mode first so the updater app can come to the front, then starts that app
     * if it is installed.
     */
    public String _softwareinternetupdateexternal() throws Exception {
        PackageManagerWrapper packageManager = new PackageManagerWrapper();
        _unlock();
        IntentWrapper intent = packageManager.GetApplicationIntent("org.valdevia.miravision.updater.app");
        if (intent.IsInitialized()) {
            Common.StartActivity(ba, intent.getObject());
        }
        return "";
    }

    public String _startservices() throws Exception {
        _ftpsrv._initialize(ba);
        try {
            _ftpsrv._start();
        } catch (Exception e) {
            ba.setLastException(e);
            Common.ToastMessageShow(BA.ObjectToCharSequence("FTP - " + Common.LastException(ba).getMessage()), true);
        }
        _httpserver._initialize(ba, _httpport);
        try {
            _httpserver._start();
        } catch (Exception e) {
            ba.setLastException(e);
            Common.ToastMessageShow(BA.ObjectToCharSequence("HTTP - " + Common.LastException(ba).getMessage()), true);
        }
        if (_websocketserver != null && !_websocketserver.equals("") && !_websocketserver.equals("null")
                && !_websocketserver.equals("ws://:80/websocket")) {
            _websocket._initialize(ba);
            _websocket._start();
        }
        return "";
    }

    public void _synccalledtickets() throws Exception {
        new ResumableSub_SyncCalledTickets(this).resume(ba, null);
    }

    /**
     * Stops the pending kiosk launch and applies three fixed eth0 addresses.
     */
    public String _test_click() throws Exception {
        _timerlaunchwebapp.setEnabled(false);
        _u._ipaddressconfig("eth0", "192.168.1.187", "192.168.1.1", "8.8.8.8");
        return "";
    }

    /**
     * Renders text centred on a white bitmap through _fontawesometobitmap and saves it as a PNG.
     * The file is written under _datadirfull whatever dir says; every caller in this class passes
     * that folder.
     */
    public String _texttopngfile(String dir, String fileName, int width, int height, int fontSize, String text) throws Exception {
        B4XViewWrapper.B4XBitmapWrapper bitmap = _fontawesometobitmap(text, fontSize, width, height);
        File.OutputStreamWrapper out = File.OpenOutput(_datadirfull, fileName, false);
        bitmap.WriteToStream(out.getObject(), 100, BA.getEnumFromString(Bitmap.CompressFormat.class, "PNG"));
        out.Close();
        return "";
    }

    /**
     * Stops itself first. In demo mode it stays stopped for the rest of the run; otherwise it runs
     * the cloud check when online and re-arms with a random delay. Rnd excludes its upper bound,
     * so the delay is 60 to 119 seconds.
     */
    public String _timercheckcloudconfig_tick() throws Exception {
        _timercheckcloudconfig.setEnabled(false);
        if (_indemo) {
            Common.LogImpl("850200585", "Won't check cloud config since we're in demo mode...", -65536);
        } else {
            if (_u._hasinternetconnection()) {
                _configcloudcheck();
            } else {
                Common.LogImpl("850200592", "No internet...", -65536);
            }
            int seconds = Common.Rnd(60, 120);
            String message = "Will check again in: " + BA.NumberToString(seconds) + ", device_id: " + _u._getdeviceid();
            Common.LogImpl("850200598", message, -16776961);
            // Example: 75 seconds becomes an interval of 75000 ms.
            _timercheckcloudconfig.setInterval(seconds * 1000);
            _timercheckcloudconfig.setEnabled(true);
        }
        return "";
    }

    public String _timerdebugreadings_tick() throws Exception {
        return "";
    }

    /**
     * Restarts itself every 15 s. While _indemo holds, each tick shows the warning and enables
     * _timerquit, which exits the app 30 s later.
     */
    public String _timerdemocheck_tick() throws Exception {
        _timerdemocheck.setEnabled(false);
        if (_indemo) {
            _alert("SOFTWARE IN DEMO, QUITTING IN 30 SECONDS...");
            _timerquit.setEnabled(true);
        }
        _timerdemocheck.setEnabled(true);
        return "";
    }

    /**
     * One-shot: it disables itself and only page creation with autostart on, or a USB connect,
     * enables it again. Launching needs a license, an API server, a saved printer and
     * kiosk_started.txt, which only a manual launch writes; each missing condition ends in an
     * alert instead.
     */
    public String _timerlaunchwebapp_tick() throws Exception {
        PackageManagerWrapper packageManager = new PackageManagerWrapper();
        Common.LogImpl("847382532", "timerLaunchWebApp_Tick", 0);
        _timerlaunchwebapp.setEnabled(false);
        if (!_indemo) {
            if ("".equals(BA.ObjectToString(_kioskconfig.GetDefault("ip_api_server", "")))) {
                _alert("Missing or empty ip_api_server in kiosk config... reupload it...");
            } else {
                boolean hasPrinter = File.Exists(_datadirfull, "printer_bluetooth")
                        || File.Exists(_datadirfull, "printer_usb");
                if (hasPrinter && File.Exists(_datadirfull, "kiosk_started.txt")) {
                    File.WriteString(_datadirfull, "kiosk_launched.txt", "1");
                    try {
                        _lock();
                    } catch (Exception e) {
                        ba.setLastException(e);
                        Common.LogImpl("847382548", "Error locking kiosk...", -65536);
                        Common.LogImpl("847382549", Common.LastException(ba).getMessage(), -65536);
                    }
                    IntentWrapper intent = packageManager.GetApplicationIntent("org.valdevia.miravision.kiosk.app");
                    if (intent.IsInitialized()) {
                        Common.StartActivity(ba, intent.getObject());
                    }
                    return "";
                }
                _alert("You need to setup a printer or launch the kiosk app...");
            }
        } else {
            _alert("Can't start in DEMO mode...");
        }
        return "";
    }

    public String _timerquit_tick() throws Exception {
        Common.ExitApplication();
        return "";
    }

    /**
     * One-shot: it stops itself so that each enable tries the connect once.
     */
    public String _timerusbconnect_tick() throws Exception {
        _timerusbconnect.setEnabled(false);
        Common.LogImpl("848693251", "timerUsbConnect_Tick - will connect", 0);
        _usbconnect();
        return "";
    }

    /**
     * Leaves lock-task mode and records that, but only while the dontautolock toggle is checked,
     * as in _lock.
     */
    public String _unlock() throws Exception {
        if (_btndontautolock.getChecked()) {
            JavaObject context = _getcontext();
            context.RunMethod("stopLockTask", (Object[]) Common.Null);
            _writelockstate(false);
        }
        return "";
    }

    public String _updateipaddress() throws Exception {
        BA.IterableList devices = _u._networkgetdevicesinformation();
        int size = devices.getSize();
        String summary = "";
        // use the first non-loopback device
        for (int i = 0; i < size; i++) {
            Map device = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) devices.Get(i));
            if (device.Get("ip").equals("127.0.0.1")) {
                continue;
            }
            // Set only when eth0 is that first device.
            if ("eth0".equals(BA.ObjectToString(device.GetDefault("displayname", "")))) {
                _eth0_ip = BA.ObjectToString(device.Get("ip"));
            }
            summary = "name: " + BA.ObjectToString(device.GetDefault("displayname", "")) + ", macaddr: "
                    + BA.ObjectToString(device.GetDefault("macaddr", "")) + ", ip: "
                    + BA.ObjectToString(device.GetDefault("ip", "")) + "#";
            if (_lblip.IsInitialized()) {
                // This 'IP:' text is replaced right after the loop by the summary line.
                _lblip.setText(BA.ObjectToCharSequence("IP: " + BA.ObjectToString(device.Get("ip"))));
            }
            _machineip = BA.ObjectToString(device.Get("ip"));
            break;
        }
        if (_lblip.IsInitialized()) {
            _lblip.setText(BA.ObjectToCharSequence(summary));
        }
        return "";
    }

    public void _usbconnect() throws Exception {
        new ResumableSub_USBConnect(this).resume(ba, null);
    }

    /**
     * Prints to the USB or network printer as described at ResumableSub_UsbPrintTicket.
     */
    public void _usbprintticket(String content, Map queueInfo) throws Exception {
        new ResumableSub_UsbPrintTicket(this, content, queueInfo).resume(ba, null);
    }

    /**
     * Has no body; ResumableSub_UsbPrintTicket waits for client_connected and takes the result
     * itself.
     */
    public void _client_connected(boolean connected) throws Exception {}

    // A license file holds the md5 of "<name>#<key>".
    public boolean _validatelicense(String name) throws Exception {
        // Every check restarts the demo timer, even when a valid license is found; the tick looks
        // at _indemo before acting.
        _timerdemocheck.setEnabled(true);
        if (File.Exists(_datadirfull, name + ".license")) {
            String content = File.ReadString(_datadirfull, name + ".license");
            String license = _u._strremovenewline(content);
            // The file's content, with newlines removed, must equal the MD5 from utils of the
            // name, then '#', then _xpxto0s.
            if (license.equals(utils._md5fromstring(ba, name + "#" + _xpxto0s))) {
                return true;
            }
        }
        return false;
    }

    public String _wifi_connectionresult(boolean success) throws Exception {
        if (success) {
            _alert("Wifi_ConnectionResult - Connected");
        } else {
            _alert("Wifi_ConnectionResult - Couldn't connect...");
        }
        return "";
    }

    public String _wificonnect() throws Exception {
        return "";
    }

    /**
     * Each result is a comma-separated record with the SSID first; count, not the array length,
     * bounds the loop.
     */
    public String _wifiscan_scandone(String[] results, int count) throws Exception {
        // stop at the first network whose SSID starts with MIRAVISION
        for (int i = 0; i <= count - 1; i++) {
            List fields = _sf._split(results[i], ",");
            // _instring returns a position, so only names that start with the prefix get past this
            // check.
            if (_sf._instring(BA.ObjectToString(fields.Get(0)), "MIRAVISION") != 0) {
                continue;
            }
            // Only reports when the device is already on that network; nothing here connects.
            if (MLwifi.WifiSSID().equals(BA.ObjectToString(fields.Get(0)))) {
                _alert("Already connected WIFI network - " + BA.ObjectToString(fields.Get(0)));
            }
            break;
        }
        return "";
    }

    /**
     * Overwrites settings.txt in the internal folder with a single locked entry.
     */
    public String _writelockstate(boolean locked) throws Exception {
        File.WriteMap(File.getDirInternal(), "settings.txt", Common.createMap(new Object[]{"locked", locked}));
        return "";
    }

    /**
     * Dispatches B4XPAGE_CREATED directly and returns SubNotFound for every other name.
     */
    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.fastSubCompare(sub, "B4XPAGE_CREATED") ? _b4xpage_created((B4XViewWrapper) args[0])
                : BA.SubDelegator.SubNotFound;
    }

    /**
     * Prints one ticket to the USB printer, or to a network printer when print_gen_ticket_method
     * is '3' and printer_ip is set. It fills #key# placeholders from _queueinfo and turns style
     * tags into spans. The network path sends one rendered bitmap over a socket; the USB path
     * sends either that bitmap or images plus text, then a paper cut.
     */
    public static class ResumableSub_UsbPrintTicket extends BA.ResumableSub {
        /**
         * These hold the loop state for the line loop, the key loop and the pop loop as fields, so
         * it survives each return from resume.
         */
        BA.IterableList group47;
        BA.IterableList group49;
        int groupLen47;
        int groupLen49;
        int index47;
        int index49;
        int limit96;
        int step96;
        String _printwrite = "";
        String _ticketgenmethod = "";
        String _printerlogo = "";
        String _printerlogoimg = "";
        List _words = null;
        String _ticketnumber = "";
        String _queuenumformat = "";
        String _printgenmethod = "";
        String _printerip = "";
        String _networkprinterip = "";
        String _networkprinterport = "";
        List _info = null;
        String _priority_ticket_text = "";
        CSBuilder _cs = null;
        CanvasWrapper.BitmapWrapper _bmp = null;
        List _lines = null;
        String _line = "";
        String _myline = "";
        String _k = "";
        int _numpops = 0;
        int _i = 0;
        B4XViewWrapper.B4XBitmapWrapper _bmpx = null;
        File.OutputStreamWrapper _out = null;
        SocketWrapper _client = null;
        boolean _successful = false;
        String _papercut = "";
        String _newline = "";
        String _branding = "";
        Map _seqs = null;
        b4xmainpage parent;
        String _content;
        Map _queueinfo;

        public ResumableSub_UsbPrintTicket(b4xmainpage parent, String content, Map queueInfo) {
            this.parent = parent;
            _content = content;
            _queueinfo = queueInfo;
        }

		/**
		 * Each case is one step. 'break' leaves the switch and the while loop runs the next state;
		 * 'return' either ends the sub or suspends it until it is resumed with an event result.
		 */
		@Override
		public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
//C
state = 1;
if (true) break;

case 1:
//if
state = 6;
// Without a USB connection the ticket is dropped, unless it goes to a network printer (method 3 with printer_ip).
if (!parent._usbconnected && !(BA.ObjectToString(parent._kioskconfig.Get("print_gen_ticket_method")).equals("3") && !BA.ObjectToString(parent._kioskconfig.GetDefault("printer_ip","")).equals(""))) { 
// Returning here ends the sub, so this ticket is never printed.
state = 3;
}if (true) break;

case 3:
//C
state = 6;
//Return
return;

case 6:
//C
state = 7;
_printwrite = "";
_ticketgenmethod = BA.ObjectToString(parent._kioskconfig.GetDefault("print_gen_ticket_method","1"));
Common.LogImpl("848889863","UsbPrintTicket - " + BA.ObjectToString(parent._usbconnected)+", ticketGenMethod: " + _ticketgenmethod,0);
_printerlogo = BA.ObjectToString(parent._kioskconfig.GetDefault("image_logo_printer",(Object)("")));
_printerlogoimg = "";
 if (true) break;

case 7:
//if
state = 10;
if (_printerlogo.equals((Object)(""))== false) { 
state = 9;
}if (true) break;

case 9:
//C
state = 10;
_words = new List();
_words = parent._sf._split(_printerlogo,"/");
// the logo file name is the last path segment
_printerlogoimg = BA.ObjectToString(_words.Get((int) (_words.getSize()-1)));
 if (true) break;

case 10:
//C
state = 11;
_ticketnumber = BA.ObjectToString(_queueinfo.GetDefault("number","00"));
_queuenumformat = BA.ObjectToString(parent._kioskconfig.GetDefault("queue_numbers_format","00"));
// pad the number with leading zeros to the length of the configured format
_ticketnumber = Common.NumberFormat2((double)(Double.parseDouble(_ticketnumber)),_queuenumformat.length(),(int) (0),(int) (0),Common.False);
 if (true) break;

case 11:
//if
state = 14;
if ((parent._kioskconfig.GetDefault("show_queue_letter","1")).equals("1")) { 
state = 13;
}if (true) break;

case 13:
//C
state = 14;
_ticketnumber = BA.ObjectToString(_queueinfo.GetDefault("queue","-"))+_ticketnumber;
 if (true) break;

case 14:
//C
state = 15;
_queueinfo.Put((Object)("ticket_number"),(Object)(_ticketnumber));
// Read with Get and no default: a missing key becomes the string 'null', which is neither '3' nor
// empty.
_printgenmethod = BA.ObjectToString(b4xpages._mainpage(ba)._kioskconfig.Get((Object)("print_gen_ticket_method")));
_printerip = BA.ObjectToString(b4xpages._mainpage(ba)._kioskconfig.Get((Object)("printer_ip")));
_networkprinterip = "";
_networkprinterport = "";
 if (true) break;

case 15:
//if
state = 24;
// A network printer forces the single-bitmap rendering.
if (_printgenmethod.equals("3") && _printerip.equals((Object)("")) == false) { 
state = 17;
}if (true) break;

case 17:
//C
state = 18;
_ticketgenmethod = BA.NumberToString(1);
_info = new List();
_info = parent._u._strsplit(_printerip,":");
 if (true) break;

case 18:
//if
state = 23;
if (_info.getSize()==2) { 
state = 20;
}else if (_info.getSize()==1) {
state = 22;
}if (true) break;

case 20:
//C
state = 23;
_networkprinterip = BA.ObjectToString(_info.Get((int) (0)));
_networkprinterport = BA.ObjectToString(_info.Get((int) (1)));
 if (true) break;

case 22:
//C
state = 23;
// no port given: default raw printing port
_networkprinterip = BA.ObjectToString(_info.Get((int) (0)));
_networkprinterport = BA.NumberToString(9100);
 if (true) break;

case 23:
//C
state = 24;
 if (true) break;

case 24:
//C
state = 25;
_priority_ticket_text = BA.ObjectToString(parent._kioskconfig.GetDefault("priority_ticket_text","Senha Prioritaria"));
if (true) break;

case 25:
//if
state = 30;
// Only the exact string '1' marks a priority ticket.
if ((_queueinfo.Get((Object)("priority"))).equals((Object)("1"))) { 
state = 27;
}else 
{
state = 29;
}if (true) break;

case 27:
//C
state = 30;
_queueinfo.Put((Object)("priority_ticket_text"),(Object)(_priority_ticket_text));
 if (true) break;

case 29:
//C
state = 30;
_queueinfo.Put((Object)("priority_ticket_text"),(Object)(""));
 if (true) break;

case 30:
//if
state = 92;
if (_ticketgenmethod.equals(BA.NumberToString(1))) { 
state = 32;
}else 
{
state = 87;
}if (true) break;

case 32:
//C
state = 33;
_cs = new CSBuilder();
_cs.Initialize();
 if (true) break;

case 33:
//if
state = 36;
if (_printerlogoimg.equals("")==Common.False) { 
state = 35;
}if (true) break;

case 35:
//C
state = 36;
_bmp = new CanvasWrapper.BitmapWrapper();
_bmp = Common.LoadBitmap(parent._datadirfull,_printerlogoimg);
// The logo is stretched to 575 pixels wide, the width of the rendered ticket, and keeps its own
// height.
_cs.Image((android.graphics.Bitmap)(_bmp.getObject()),(int) (575),_bmp.getHeight(),Common.False).Append(BA.ObjectToCharSequence(Common.CRLF));
 if (true) break;

case 36:
//C
state = 37;
_lines = new List();
// Each line of _content is styled on its own in the states that follow.
_lines = parent._sf._split(_content,Common.CRLF);
 if (true) break;

case 37:
//for
state = 73;
group47 = _lines;
index47 = 0;
groupLen47 = group47.getSize();
state = 104;
if (true) break;

case 39:
//C
state = 40;
// Placeholders are filled in a copy of the template line.
_myline = _line;
if (true) break;

case 40:
//for
state = 43;
group49 = _queueinfo.Keys();
index49 = 0;
groupLen49 = group49.getSize();
state = 106;
if (true) break;

case 42:
//C
state = 107;
// replace each #key# placeholder with the queue info value
_myline = _myline.replace("#"+_k+"#",BA.ObjectToString(_queueinfo.Get((Object)(_k))));
 if (true) break;

case 43:
//C
state = 44;
// One pop for this alignment; each style pushed below adds one more.
_numpops = (int) (1);
_cs.Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL"));
if (true) break;

case 44:
//if
state = 49;
// #center# takes precedence; with both tags present, #right# stays in the text.
if (parent._sf._instring(_myline,"#center#")>=0) { 
state = 46;
}else if (parent._sf._instring(_myline,"#right#")>=0) {
state = 48;
}if (true) break;

case 46:
//C
state = 49;
_cs.Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_CENTER"));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#center#","");
 if (true) break;

case 48:
//C
state = 49;
_cs.Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_OPPOSITE"));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#right#","");
 if (true) break;

case 49:
//C
state = 50;
_myline = _myline.replace("#size_normal#","");
if (true) break;

case 50:
//if
state = 59;
// One size per line: double 40, small 20, huge 110, otherwise 30.
if (parent._sf._instring(_myline,"#size_double#")>=0) { 
state = 52;
}else if (parent._sf._instring(_myline,"#size_small#")>=0) {
state = 54;
}else if (parent._sf._instring(_myline,"#size_huge#")>=0) {
state = 56;
}else 
{
state = 58;
}if (true) break;

case 52:
//C
state = 59;
_cs.Size(utils._fontsizenotscaled(ba,40));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#size_double#","");
 if (true) break;

case 54:
//C
state = 59;
_cs.Size(utils._fontsizenotscaled(ba,20));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#size_small#","");
 if (true) break;

case 56:
//C
state = 59;
_cs.Size(utils._fontsizenotscaled(ba,110));
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#size_huge#","");
 if (true) break;

case 58:
//C
state = 59;
_cs.Size(utils._fontsizenotscaled(ba,30));
_numpops = (int) (_numpops+1);
 if (true) break;

case 59:
//if
state = 62;
if (parent._sf._instring(_myline,"#underline#")>=0) { 
state = 61;
}if (true) break;

case 61:
//C
state = 62;
_cs.Underline();
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#underline#","");
 if (true) break;

case 62:
//if
state = 65;
if (parent._sf._instring(_myline,"#bold#")>=0) { 
state = 64;
}if (true) break;

case 64:
//C
state = 65;
_cs.Bold();
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#bold#","");
 if (true) break;

case 65:
//if
state = 68;
if (parent._sf._instring(_myline,"#strikethrough#")>=0) { 
state = 67;
}if (true) break;

case 67:
//C
state = 68;
_cs.Strikethrough();
_numpops = (int) (_numpops+1);
_myline = _myline.replace("#strikethrough#","");
 if (true) break;

case 68:
//C
state = 69;
_cs.Append(BA.ObjectToCharSequence(_myline)).Append(BA.ObjectToCharSequence(Common.CRLF));
if (true) break;

case 69:
//for
state = 72;
// pop every style pushed for this line
step96 = 1;
// Example: a line with center, size and bold tags pops four times, for normal alignment, center,
// size and bold.
limit96 = _numpops;
_i = (int) (1) ;
state = 108;
if (true) break;

case 71:
//C
state = 109;
_cs.Pop();
 if (true) break;

case 72:
//C
state = 105;
 if (true) break;

case 73:
//C
state = 74;
_cs.Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_CENTER"));
// The footer line comes after all template lines, centred at size 20.
_cs.Size(utils._fontsizenotscaled(ba,20)).Append(BA.ObjectToCharSequence("www.kioskvendor.example")).Append(BA.ObjectToCharSequence(Common.CRLF));
_bmpx = new B4XViewWrapper.B4XBitmapWrapper();
_bmpx = utils._texttobitmapfromcsbuilder(ba,575,_cs.PopAll().getObject());
if (true) break;

case 74:
//if
state = 85;
// Both host and port must be set; otherwise the bitmap goes to the USB stream.
if (_networkprinterip.equals("")==Common.False && _networkprinterport.equals("")==Common.False) { 
state = 76;
}else 
{
state = 84;
}if (true) break;

case 76:
//C
state = 77;
_out = new File.OutputStreamWrapper();
// The bitmap is saved as to_print.png because the ESC/POS conversion below reads it from that
// file.
_out = Common.File.OpenOutput(parent._datadirfull,"to_print.png",Common.False);
_bmpx.WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (100),BA.getEnumFromString(Bitmap.CompressFormat.class,"PNG"));
_out.Close();
Common.LogImpl("848890017","wrote file to print to network printer",0);
_client = new SocketWrapper();
_client.Initialize("client");
// Connects with a 10 s timeout; the result arrives as the client_connected event and resumes at
// state 110.
_client.Connect(ba,_networkprinterip,(int)(Double.parseDouble(_networkprinterport)),(int) (10000));
Common.WaitFor("client_connected", ba, this, null);
this.state = 110;
return;
case 110:
//C
this.state = 77;
// True when the socket connected.
_successful = (Boolean) result[0];
if (true) break;

case 77:
//if
state = 82;
if (_successful) { 
state = 79;
}else 
{
state = 81;
}if (true) break;

case 79:
//C
state = 82;
// parent._astream is reused for every network ticket and bound here to this socket.
parent._astream.Initialize(ba,_client.getInputStream(),_client.getOutputStream(),"astream");
parent._astream.Write(utils._escpos_getbytesforbitmap(ba,parent._datadirfull,"to_print.png"));
// ESC d 4 (feed 4 lines), ESC m (cut paper)
_papercut = BA.ObjectToString(Common.Chr((int) (0x1b)))+BA.ObjectToString(Common.Chr((int) (0x64)))+BA.ObjectToString(Common.Chr((int) (0x4)))+BA.ObjectToString(Common.Chr((int) (0x1b)))+BA.ObjectToString(Common.Chr((int) (0x6d)));
parent._astream.Write(_papercut.getBytes("UTF8"));
// AsyncStreams writes in the background, so the socket stays open 200 ms before it is closed.
Common.Sleep(ba,this,(int) (200));
this.state = 111;
return;
case 111:
//C
this.state = 82;
_client.Close();
 if (true) break;

case 81:
//C
state = 82;
Common.LogImpl("848890031","failed to connect: "+BA.ObjectToString(Common.LastException(ba)),0);
 if (true) break;

case 82:
//C
state = 85;
// The network path ends here, after sending its own cut.
return;

case 84:
//C
state = 85;
// _b4ximagetobytes converts the whole rendered ticket for the USB printer in one write.
parent._astreamsusb.Write(parent._u._b4ximagetobytes(_bmpx));
 if (true) break;

case 85:
//C
state = 92;
// the USB bitmap print goes on to the cut below (the network path returned at 82)
if (true) break;

case 87:
//C
state = 88;
_bmp = new CanvasWrapper.BitmapWrapper();
if (true) break;

case 88:
//if
state = 91;
if (_printerlogoimg.equals("")==Common.False) { 
state = 90;
}if (true) break;

case 90:
//C
state = 91;
// For a method other than '1' over USB, the logo goes first as ESC/POS image bytes, followed by a
// line break.
parent._astreamsusb.Write(utils._escpos_getbytesforbitmap(ba,parent._datadirfull,_printerlogoimg));
_newline = Common.CRLF;
parent._astreamsusb.Write(_newline.getBytes("UTF8"));
 if (true) break;

case 91:
//C
state = 92;
// The number image is 90 pixels high at font 120, then the queue name 35 high at font 45. Both
// pass through to_print.png, which is written and read in turn.
parent._b4xpages._mainpage(ba)._texttopngfile(parent._datadirfull,"to_print.png",(int) (575),(int) (90),utils._fontsizenotscaled(ba,120),_ticketnumber);
parent._astreamsusb.Write(utils._escpos_getbytesforbitmap(ba,parent._datadirfull,"to_print.png"));
_content = _content.replace("#ticket_number#","");
parent._b4xpages._mainpage(ba)._texttopngfile(parent._datadirfull,"to_print.png",(int) (575),(int) (35),utils._fontsizenotscaled(ba,45),BA.ObjectToString(_queueinfo.Get((Object)("queue_name"))));
parent._astreamsusb.Write(utils._escpos_getbytesforbitmap(ba,parent._datadirfull,"to_print.png"));
_content = _content.replace("#queue_name#","");
// Remaining tags are filled by utils, and the text is sent as UTF-8 bytes.
_content = utils._replaceticketpapertags(ba,_content,_queueinfo);
parent._astreamsusb.Write(_content.getBytes("UTF8"));
_branding = Common.CRLF+"www.kioskvendor.example";
parent._astreamsusb.Write(_branding.getBytes("UTF8"));
 if (true) break;

case 92:
//C
state = 93;
// ESC d 4 (feed 4 lines), GS V 1 (partial cut)
_papercut = BA.ObjectToString(Common.Chr((int) (0x1b)))+BA.ObjectToString(Common.Chr((int) (0x64)))+BA.ObjectToString(Common.Chr((int) (0x4)))+BA.ObjectToString(Common.Chr((int) (0x1D)))+BA.ObjectToString(Common.Chr((int) (0x56)))+BA.ObjectToString(Common.Chr((int) (0x31)));
if (true) break;

case 93:
//if
state = 100;
// A custom cut for the selected USB product name, like the one entry set up in _initialize,
// replaces the default when its map has paper_cut.
if (parent._printercustomconfigs.ContainsKey(parent._usbselectedprinter.Get((Object)("mProductName")))) { 
state = 95;
}if (true) break;

case 95:
//C
state = 96;
_seqs = new Map();
_seqs = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(parent._printercustomconfigs.Get(parent._usbselectedprinter.Get((Object)("mProductName")))));
if (true) break;

case 96:
//if
state = 99;
if (_seqs.ContainsKey((Object)("paper_cut"))) { 
state = 98;
}if (true) break;

case 98:
//C
state = 99;
_papercut = BA.ObjectToString(_seqs.Get((Object)("paper_cut")));
 if (true) break;

case 99:
//C
state = 100;
 if (true) break;

case 100:
//if
state = 103;
// An empty custom paper_cut means no cut is sent.
if (_papercut.equals("")==Common.False) { 
state = 102;
}if (true) break;

case 102:
//C
state = 103;
parent._astreamsusb.Write(_papercut.getBytes("UTF8"));
 if (true) break;

case 103:
//C
state = -1;
return;

case 104:
//for
state = 73;
// Line loop header: state 39 handles the current line, and state 73 follows after the last one.
if (index47 < groupLen47) {
state = 39;
_line = BA.ObjectToString(group47.Get(index47));
}if (true) break;

case 105:
//C
state = 104;
index47++;
 if (true) break;

case 106:
//for
state = 43;
// Key loop over _queueinfo; each key is handled in state 42.
if (index49 < groupLen49) {
state = 42;
_k = BA.ObjectToString(group49.Get(index49));
}if (true) break;

case 107:
//C
state = 106;
index49++;
 if (true) break;

case 108:
//for
state = 72;
// Pop loop from 1 to _numpops inclusive.
if (step96 > 0 && _i <= limit96 || step96 < 0 && _i >= limit96) {
state = 71;
}if (true) break;

case 109:
//C
state = 108;
_i = _i + 0 + step96;
 if (true) break;

default:
 if (true) break;
            }
        }
    }
    }

    /**
     * Opens the saved USB printer. It shows the launch button as busy, waits 100 ms, reads the
     * device index, vendor ID and product ID from _usbselectedprinter and opens the port at 9600
     * baud. On success it binds _astreamsusb to the output stream, restores the button and, with
     * autostart on, arms the kiosk launch.
     */
    public static class ResumableSub_USBConnect extends BA.ResumableSub {
        int _usbdevice = 0;
        int _usbvendorid = 0;
        int _usbproductid = 0;
        int _baudrate = 0;
        b4xmainpage parent;

        public ResumableSub_USBConnect(b4xmainpage parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        // nothing to do when the printer is already connected
                        state = 6;
                        // An existing connection makes the sub end without touching the button.
                        if (this.parent._usbconnected) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 6;
                        break;
                    case 6:
                        state = 7;
                        this.parent._btnlaunchkiosk.setText(BA.ObjectToCharSequence("Connecting USB..."));
                        this.parent._btnlaunchkiosk.setColor(Colors.Gray);
                        this.parent._btnlaunchkiosk.setEnabled(false);
                        // Sleep suspends the sub for 100 ms and gives the message loop a turn, so
                        // the button changes can show; the sub resumes at state 21.
                        Common.Sleep(ba, this, 100);
                        state = 21;
                        break;
                    case 7:
                        state = 10;
                        // 0 means no USB device present
                        if (this.parent._usbserial1.UsbPresent(_usbdevice) == 0) {
                            state = 9;
                        }
                        continue;
                    case 9:
                        state = 10;
                        Common.LogImpl("848758798", "Can't find USB device...", Colors.Red);
                        break;
                    case 10:
                        state = 11;
                        // The saved vendor and product IDs are registered as a custom device
                        // before the port is opened.
                        this.parent._usbserial1.SetCustomDevice(2, _usbvendorid, _usbproductid);
                        continue;
                    case 11:
                        state = 20;
                        // A nonzero result from Open counts as connected.
                        if (Common.Not(this.parent._usbserial1.Open(ba, _baudrate, _usbdevice) == 0)) {
                            state = 13;
                            continue;
                        }
                        state = 19;
                        continue;
                    case 13:
                        state = 14;
                        Common.LogImpl("848758808", "Connected to the USB printer", 0);
                        // Only the output stream is bound; no input stream is passed.
                        this.parent._astreamsusb.Initialize(ba, (InputStream) Common.Null,
                                this.parent._usbserial1.GetOutputStream(), "astreamsUsb");
                        this.parent._btnlaunchkiosk.setText(BA.ObjectToCharSequence("Launch Kiosk"));
                        this.parent._btnlaunchkiosk.setEnabled(true);
                        this.parent._btnlaunchkiosk.setColor(B4XViewWrapper.XUI.Color_ARGB(255, 64, 171, 57));
                        this.parent._usbconnected = true;
                        continue;
                    case 14:
                        state = 17;
                        if (File.Exists(this.parent._datadirfull, "autostart")) {
                            state = 16;
                        }
                        continue;
                    case 16:
                        state = 17;
                        this.parent._timerlaunchwebapp.setEnabled(true);
                        continue;
                    case 17:
                        state = 20;
                        // Set on the page returned by b4xpages._mainpage.
                        b4xpages._mainpage(ba)._printertypeinuse = "usb";
                        continue;
                    case 19:
                        state = 20;
                        // After a failed open, the button also stays in its connecting state.
                        Common.LogImpl("848758826", "Error opening USB port", Colors.Red);
                        continue;
                    case 20:
                        state = -1;
                        continue;
                    case 21:
                        state = 7;
                        _usbdevice = (int) BA.ObjectToNumber(this.parent._usbselectedprinter.Get("deviceIdxUsbSerial"));
                        _usbvendorid = (int) BA.ObjectToNumber(this.parent._usbselectedprinter.Get("mVendorId"));
                        _usbproductid = (int) BA.ObjectToNumber(this.parent._usbselectedprinter.Get("mProductId"));
                        _baudrate = 9600;
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Sends up to 50 called, unsynced tickets, together with the queue list, to tickets_collect,
     * and marks them synced when the reply's success is '1'. It runs on each cloud check of a
     * licensed master, so a backlog is cleared in batches: 120 tickets take three runs.
     */
    public static class ResumableSub_SyncCalledTickets extends BA.ResumableSub {
        BA.IterableList group13;
        int groupLen13;
        int index13;
        List _lst = null;
        List _queues = null;
        Map _topost = null;
        Map _res = null;
        String _wassuccess = "";
        Map _rec = null;
        b4xmainpage parent;

        public ResumableSub_SyncCalledTickets(b4xmainpage parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            // 'continue' goes to the next state; 'break' reaches the return after the switch.
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        // without a backoffice token there is nothing to sync
                        state = 4;
                        if (parent._kioskconfig.GetDefault("backoffice_token", "").equals("")) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        break;
                    case 4:
                        state = 5;
                        Common.LogImpl("851249157", "SyncCalledTickets", 0);
                        _lst = new List();
                        // created is selected again, converted to local time, under the same name.
                        _lst = utils._dbselect(ba, parent._sql1,
                                "SELECT *, datetime(created, 'localtime') AS created FROM tickets WHERE called IS NOT NULL AND synced = 0 LIMIT 50",
                                (String[]) Common.Null);
                        continue;
                    case 5:
                        state = 10;
                        if (_lst.getSize() == 0) {
                            state = 7;
                        }
                        continue;
                    case 7:
                        state = 10;
                        break;
                    case 10:
                        state = 11;
                        Common.LogImpl("851249166", "Tickets to sync: " + BA.NumberToString(_lst.getSize()), 0);
                        _queues = new List();
                        _queues = utils._dbselect(ba, parent._sql1, "SELECT queue, name FROM queues",
                                (String[]) Common.Null);
                        _topost = new Map();
                        _topost = Common.createMap(new Object[]{"token",
                                parent._kioskconfig.Get("backoffice_token"), "device_id", parent._u._getdeviceid(),
                                "tickets", _lst.getObject(), "queues", _queues.getObject()});
                        // Waits for the 'complete' event of the JSON post; its Map result arrives
                        // in state 19.
                        Common.WaitFor("complete", ba, this,
                                parent._u._httppostjson(parent._apiurl + "/tickets_collect", _topost));
                        state = 19;
                        break;
                    case 11:
                        state = 18;
                        // Any other value leaves the tickets unsynced for the next run.
                        if (_wassuccess.equals("1")) {
                            state = 13;
                        }
                        continue;
                    case 13:
                        state = 14;
                        continue;
                    case 14:
                        // mark every posted ticket as synced
                        state = 17;
                        _rec = new Map();
                        group13 = _lst;
                        index13 = 0;
                        groupLen13 = group13.getSize();
                        state = 20;
                        continue;
                    case 16:
                        state = 21;
                        // Each posted ticket is marked on its own by id.
                        utils._dbdo(ba, parent._sql1, "UPDATE tickets SET synced = 1 WHERE id = ?",
                                new String[]{BA.ObjectToString(_rec.Get("id"))});
                        continue;
                    case 17:
                        state = 18;
                        continue;
                    case 18:
                        state = -1;
                        continue;
                    case 19:
                        state = 11;
                        _res = (Map) result[0];
                        _wassuccess = BA.ObjectToString(_res.GetDefault("success", ""));
                        continue;
                    case 20:
                        state = 17;
                        if (index13 < groupLen13) {
                            state = 16;
                            _rec = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group13.Get(index13));
                        }
                        continue;
                    case 21:
                        state = 20;
                        index13++;
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Sends one SMS for a ticket near its turn, filling the placeholders in sms_message, then
     * marks the ticket as alerted on success. Without sms_send_token it draws on a demo allowance
     * kept in sms_count.txt.
     */
    public static class ResumableSub_SmsNotify extends BA.ResumableSub {
        String _url = "";
        String _from = "";
        String _smsprefix = "";
        String _smssendtoken = "";
        String _smsmsg = "";
        int _avgminstocall = 0;
        int _ticketsmissing = 0;
        int _smsdemocount = 0;
        Map _smscount = null;
        String[] _sendparams = null;
        Map _res = null;
        b4xmainpage parent;
        Map _ticket;

        public ResumableSub_SmsNotify(b4xmainpage parent, Map ticket) {
            this.parent = parent;
            _ticket = ticket;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        _url = "https://apisv2.example/sms_sender/sms_send";
                        _from = BA.ObjectToString(parent._kioskconfig.GetDefault("sms_from", "Miravision"));
                        // The sms_phone_prefix value is put in front of the stored phone number.
                        _smsprefix = BA.ObjectToString(parent._kioskconfig.GetDefault("sms_phone_prefix", "00351"));
                        _smssendtoken = BA.ObjectToString(parent._kioskconfig.GetDefault("sms_send_token", ""));
                        _smsmsg = BA.ObjectToString(parent._kioskconfig.GetDefault("sms_message", ""));
                        continue;
                    case 1:
                        state = 4;
                        // An empty message ends the sub with a log line.
                        if (_smsmsg.equals("")) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        Common.LogImpl("851183625", "No message to use for SMS notification...", 0);
                        break;
                    case 4:
                        state = 5;
                        _avgminstocall = (int) BA.ObjectToNumber(_ticket.Get("avg_mins_to_call"));
                        _ticketsmissing = (int) BA.ObjectToNumber(_ticket.Get("diff"));
                        continue;
                    case 5:
                        state = 8;
                        // TICKETS_MISSING is one less than diff when diff is above 1: diff 2 gives
                        // 1, while diff 1 and 0 stay as they are.
                        if (_ticketsmissing > 1) {
                            state = 7;
                        }
                        continue;
                    case 7:
                        state = 8;
                        _ticketsmissing--;
                        continue;
                    case 8:
                        // fill in the message placeholders
                        state = 9;
                        _smsmsg = _smsmsg.replace("#QUEUE_NAME#", BA.ObjectToString(_ticket.Get("name")));
                        _smsmsg = _smsmsg.replace("#TICKET_NUMBER#", BA.ObjectToString(_ticket.Get("number")));
                        _smsmsg = _smsmsg.replace("#QUEUE_KEY#", BA.ObjectToString(_ticket.Get("queue")));
                        _smsmsg = _smsmsg.replace("#ACTUAL_NUMBER#",
                                BA.ObjectToString(_ticket.Get("last_number_called")));
                        _smsmsg = _smsmsg.replace("#TICKETS_MISSING#", BA.NumberToString(_ticketsmissing));
                        _smsmsg = _smsmsg.replace("#AVG_MINS_TO_CALL#", BA.NumberToString(_avgminstocall));
                        continue;
                    case 9:
                        // without a configured token, fall back to a limited number of demo sends
                        state = 21;
                        if (_smssendtoken.equals("")) {
                            state = 11;
                        }
                        continue;
                    case 11:
                        state = 12;
                        _smsdemocount = 0;
                        continue;
                    case 12:
                        // The demo allowance is 20 when the file is missing and 15 when the file
                        // lacks demo_count.
                        state = 17;
                        if (File.Exists(parent._datadirfull, "sms_count.txt")) {
                            state = 14;
                            continue;
                        }
                        state = 16;
                        continue;
                    case 14:
                        state = 17;
                        _smscount = new Map();
                        _smscount = File.ReadMap(parent._datadirfull, "sms_count.txt");
                        _smsdemocount = (int) BA.ObjectToNumber(_smscount.GetDefault("demo_count", 15));
                        continue;
                    case 16:
                        state = 17;
                        _smsdemocount = 20;
                        continue;
                    case 17:
                        state = 20;
                        // Each demo send decrements and saves the counter before the request, so a
                        // failed send still uses one. Example: a missing file gives 20, and 19 is
                        // written.
                        if (_smsdemocount > 0) {
                            state = 19;
                        }
                        continue;
                    case 19:
                        state = 20;
                        _smsdemocount--;
                        File.WriteMap(parent._datadirfull, "sms_count.txt",
                                Common.createMap(new Object[]{"demo_count", _smsdemocount}));
                        _smssendtoken = "YOUR_SMS_DEMO_TOKEN";
                        continue;
                    case 20:
                        state = 21;
                        continue;
                    case 21:
                        state = 24;
                        // Still empty means no token and no demo sends left, so the sub ends.
                        if (_smssendtoken.equals("")) {
                            state = 23;
                        }
                        continue;
                    case 23:
                        state = 24;
                        Common.LogImpl("851183676",
                                "SmsNotify can't continue... no token to use or demo usage is over...", 0);
                        break;
                    case 24:
                        state = 25;
                        _sendparams = new String[]{"from", _from, "phone",
                                _smsprefix + BA.ObjectToString(_ticket.Get("phone_number")), "message", _smsmsg,
                                "type", BA.NumberToString(1), "token", _smssendtoken};
                        // The form post's Map result arrives in state 31.
                        Common.WaitFor("complete", ba, this, parent._u._httppostform(_url, _sendparams));
                        state = 31;
                        break;
                    case 25:
                        state = 30;
                        // Any non-empty success value counts as sent.
                        if (!"".equals(BA.ObjectToString(_res.GetDefault("success", "")))) {
                            state = 27;
                            continue;
                        }
                        state = 29;
                        continue;
                    case 27:
                        state = 30;
                        parent._u._dbdo(parent._sql1, "UPDATE tickets SET phone_alert_sent = 1 WHERE id = ?",
                                new String[]{BA.ObjectToString(_ticket.Get("id"))});
                        continue;
                    case 29:
                        state = 30;
                        // On failure the ticket stays unalerted and is picked up again by the next
                        // check.
                        parent._alert("Error sending SMS to " + BA.ObjectToString(_ticket.Get("phone_number")));
                        continue;
                    case 30:
                        state = -1;
                        continue;
                    case 31:
                        state = 25;
                        _res = (Map) result[0];
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    // Syncs local logo and slideshow images with the list of images known to the backoffice
    public static class ResumableSub_KioskImagesCloudCheck extends BA.ResumableSub {
        /**
         * _deviceimages maps file names to their size in bytes on the backoffice.
         */
        public ResumableSub_KioskImagesCloudCheck(b4xmainpage parent, Map _deviceimages) {
            this.parent = parent;
            this._deviceimages = _deviceimages;
        }
        b4xmainpage parent;
        Map _deviceimages;
        BA.IterableList group15;
        int index15;
        int groupLen15;
        BA.IterableList group41;
        int index41;
        int groupLen41;
        BA.IterableList group48;
        int index48;
        int groupLen48;
        boolean _gotimages = false;
        String _image = "";
        int _fsize = 0;
        String[] _params = null;
        boolean _res = false;

        /**
         * Rejects names that could point outside the target folder: empty, '.', '..', or any
         * containing '/', '\\' or NUL. For example 'a.jpg' passes and '../x' fails.
         */
        private static boolean isPlainFileName(String name) {
            return name.length() > 0 && !name.equals(".") && !name.equals("..")
                    && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception{

            while (true) {
                switch (state) {
                    case -1:
return;

case 0:
this.state = 1;
anywheresoftware.b4a.keywords.Common.LogImpl("851380225","KioskImagesCloudCheck",0);
// Set whenever a local file is deleted or downloaded; it decides whether the config is reloaded at
// the end.
_gotimages = anywheresoftware.b4a.keywords.Common.False;
 if (true) break;

case 1:
//if
this.state = 4;
// A logo missing from the backoffice list is deleted locally.
if (_deviceimages.ContainsKey((Object)("logo_printer.png")) == anywheresoftware.b4a.keywords.Common.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadir+"/queues_config","logo_printer.png")==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config","logo_printer.png");
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 };
 if (true) break;

case 4:
//if
this.state = 7;
if (_deviceimages.ContainsKey((Object)("logo_partner.png")) == anywheresoftware.b4a.keywords.Common.False) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadir+"/queues_config","logo_partner.png")==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config","logo_partner.png");
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 };
 if (true) break;

case 7:
//if
this.state = 10;
if (_deviceimages.ContainsKey((Object)("logo_customer.png")) == anywheresoftware.b4a.keywords.Common.False) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadir+"/queues_config","logo_customer.png")==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config","logo_customer.png");
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 };
 if (true) break;

case 10:
//for
this.state = 35;
group15 = _deviceimages.Keys();
index15 = 0;
groupLen15 = group15.getSize();
this.state = 61;
if (true) break;

case 12:
this.state = 13;
_image = BA.ObjectToString(group15.Get(index15));
// An unusable name jumps straight to the loop increment.
if (!isPlainFileName(_image)) {
this.state = 62;
}
 if (true) break;

case 13:
//select
this.state = 34;
// The three logo names live in queues_config; any other name is a slideshow image in images.
switch (BA.switchObjectToInt(_image,"logo_printer.png","logo_partner.png","logo_customer.png")) {
case 0: 
case 1: 
case 2: {
this.state = 15;
 if (true) break;
 }
default: {
this.state = 25;
 if (true) break;
}
}
if (true) break;

case 15:
this.state = 16;
// A missing local file measures 0, so it is downloaded whenever the backoffice size is nonzero.
_fsize = (int) (anywheresoftware.b4a.keywords.Common.File.Size(parent._datadir+"/queues_config",_image));
 if (true) break;

case 16:
//if
this.state = 23;
// Only sizes are compared; a changed file of the same size is not downloaded.
if (_fsize!=(BA.ObjectToNumber( _deviceimages.Get((Object)(_image))))) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 19;
anywheresoftware.b4a.keywords.Common.LogImpl("851380259","image logo "+_image+" has diff size... "+BA.NumberToString(_fsize)+" - "+BA.ObjectToString(_deviceimages.Get((Object)(_image))),0);
_gotimages = anywheresoftware.b4a.keywords.Common.True;
_params = new String[]{"device_id",parent._u._getdeviceid(),"fname",_image};
// Waits for the download; its Boolean result resumes the sub at state 63.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._u._httpdownloadfile(parent._apiurl+"/file_download",_params,parent._datadir+"/queues_config",_image));
this.state = 63;
return;
case 63:
this.state = 19;
_res = (Boolean) result[0];
;
if (true) break;

case 19:
//if
this.state = 22;
// A failed download is only logged; _gotimages is already true, so the config is still reloaded.
if (_res==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 22;
anywheresoftware.b4a.keywords.Common.LogImpl("851380265","Error downloading file - "+_image,anywheresoftware.b4a.keywords.Common.Colors.Red);
 if (true) break;

case 22:
this.state = 23;
;
 if (true) break;

case 23:
this.state = 34;
;
 if (true) break;

case 25:
this.state = 26;
_fsize = (int) (anywheresoftware.b4a.keywords.Common.File.Size(parent._datadir+"/queues_config/images",_image));
 if (true) break;

case 26:
//if
this.state = 33;
if (_fsize!=(BA.ObjectToNumber( _deviceimages.Get((Object)(_image))))) { 
this.state = 28;
}if (true) break;

case 28:
this.state = 29;
anywheresoftware.b4a.keywords.Common.LogImpl("851380272","image slideshow "+_image+" has diff size... "+BA.NumberToString(_fsize)+" - "+BA.ObjectToString(_deviceimages.Get((Object)(_image))),0);
_gotimages = anywheresoftware.b4a.keywords.Common.True;
_params = new String[]{"device_id",parent._u._getdeviceid(),"fname",_image};
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._u._httpdownloadfile(parent._apiurl+"/file_download",_params,parent._datadir+"/queues_config/images",_image));
this.state = 64;
return;
case 64:
this.state = 29;
_res = (Boolean) result[0];
;
if (true) break;

case 29:
//if
this.state = 32;
if (_res==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 31;
}if (true) break;

case 31:
this.state = 32;
anywheresoftware.b4a.keywords.Common.LogImpl("851380278","Error downloading file - "+_image,anywheresoftware.b4a.keywords.Common.Colors.Red);
 if (true) break;

case 32:
this.state = 33;
;
 if (true) break;

case 33:
this.state = 34;
;
 if (true) break;

case 34:
this.state = 62;
;
 if (true) break;

case 35:
//for
this.state = 42;
// Local slideshow images that the backoffice no longer lists are deleted.
group41 = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent._datadir+"/queues_config/images");
index41 = 0;
groupLen41 = group41.getSize();
this.state = 65;
if (true) break;

case 37:
this.state = 38;
_image = BA.ObjectToString(group41.Get(index41));
 if (true) break;

case 38:
//if
this.state = 41;
if (_deviceimages.ContainsKey((Object)(_image))==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 40;
}if (true) break;

case 40:
this.state = 41;
anywheresoftware.b4a.keywords.Common.LogImpl("851380290","Will remove from device - "+parent._datadir+"/queues_config/images/"+_image,0);
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config/images",_image);
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 if (true) break;

case 41:
this.state = 66;
;
 if (true) break;

case 42:
//for
this.state = 53;
// A second pass over queues_config that looks only at the three logo names and deletes any the
// backoffice does not list.
group48 = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent._datadir+"/queues_config");
index48 = 0;
groupLen48 = group48.getSize();
this.state = 67;
if (true) break;

case 44:
this.state = 45;
_image = BA.ObjectToString(group48.Get(index48));
 if (true) break;

case 45:
//select
this.state = 52;
switch (BA.switchObjectToInt(_image,"logo_printer.png","logo_partner.png","logo_customer.png")) {
case 0: 
case 1: 
case 2: {
this.state = 47;
 if (true) break;
 }
}
if (true) break;

case 47:
this.state = 48;
;
 if (true) break;

case 48:
//if
this.state = 51;
if (_deviceimages.ContainsKey((Object)(_image))==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 50;
}if (true) break;

case 50:
this.state = 51;
anywheresoftware.b4a.keywords.Common.LogImpl("851380300","Will remove from device - "+parent._datadir+"/queues_config/"+_image,0);
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datadir+"/queues_config",_image);
_gotimages = anywheresoftware.b4a.keywords.Common.True;
 if (true) break;

case 51:
this.state = 52;
;
 if (true) break;

case 52:
this.state = 68;
;
 if (true) break;

case 53:
//if
this.state = 60;
if (_gotimages) { 
this.state = 55;
}if (true) break;

case 55:
this.state = 56;
// Reloads the config with queues so that image paths and sizes are refreshed.
parent._readkioskconfig(anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 56:
//if
this.state = 59;
// http_need_reload.txt is a flag file and is written only if it is not already there.
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadirfull,"http_need_reload.txt")==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 58;
}if (true) break;

case 58:
this.state = 59;
anywheresoftware.b4a.keywords.Common.File.WriteString(parent._datadirfull,"http_need_reload.txt","1");
 if (true) break;

case 59:
this.state = 60;
;
 if (true) break;

case 60:
this.state = -1;
;
 if (true) break;

case 61:
this.state = 35;
// Loop header for the backoffice list; after the last entry, state 35 starts the cleanup.
if (index15 < groupLen15) {
this.state = 12;
}if (true) break;

case 62:
this.state = 61;
index15++;
 if (true) break;

case 65:
this.state = 42;
if (index41 < groupLen41) {
this.state = 37;
}if (true) break;

case 66:
this.state = 65;
index41++;
 if (true) break;

case 67:
this.state = 53;
if (index48 < groupLen48) {
this.state = 44;
}if (true) break;

case 68:
this.state = 67;
index48++;
 if (true) break;
}
}

      }
    }

// Fetches the device record from the backoffice and syncs images accordingly
public static class ResumableSub_ConfigCloudCheck extends BA.ResumableSub {
    /**
     * Without a backoffice token the sub returns at once. A licensed master first runs the SMS
     * check, when sms_allow_notify is '1', and the ticket sync. A config_upload.txt file stops it
     * before the device fetch.
     */
    public ResumableSub_ConfigCloudCheck(b4xmainpage parent) {
        this.parent = parent;
    }
    b4xmainpage parent;
    int _kiosk = 0;
    List _ip = null;
    int _isserver = 0;
    String[] _sendparams = null;
    Map _device = null;

    @Override
    public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
 if (true) break;

case 1:
//if
this.state = 4;
 if ("".equals(BA.ObjectToString(parent._kioskconfig.GetDefault((Object)("backoffice_token"),(Object)(""))))) { 
this.state = 3;
;}
 if (true) break;

case 3:
this.state = 4;
if (true) return ;
 if (true) break;

case 4:
//if
this.state = 7;
if (parent._ismaster==1 && parent._indemo==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 6;
;}
 if (true) break;

case 6:
this.state = 7;
if ("1".equals(BA.ObjectToString(parent._kioskconfig.GetDefault((Object)("sms_allow_notify"),(Object)(""))))) { 
parent._smsnotificationcheck();
;
 };
;
 if (true) break;

case 7:
//if
this.state = 10;
if (parent._ismaster==1 && parent._indemo==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 9;
;}
 if (true) break;

case 9:
this.state = 10;
parent._synccalledtickets();
;
 if (true) break;

case 10:
//if
this.state = 13;
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datadirfull,"config_upload.txt")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
anywheresoftware.b4a.keywords.Common.LogImpl("851314711","ConfigCloudCheck - config_upload.txt exists, returning...",0);
if (true) return ;
 if (true) break;

case 13:
this.state = 14;
;
anywheresoftware.b4a.keywords.Common.LogImpl("851314719","Will call - "+parent._apiurl+"/device_get",0);
_kiosk = (int) (0);
_ip = new List();
_ip = parent._sf._split(parent._machineip,"\\.");
if (true) break;

case 14:
//if
this.state = 17;
if (_ip.getSize()>0) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
_kiosk = (int) (BA.ObjectToNumber(_ip.Get((int) (_ip.getSize()-1))));
 if (true) break;

case 17:
this.state = 18;
;
_isserver = (int) (0);
if (true) break;

case 18:
//if
this.state = 21;
// is_server follows the same rule as _ismaster, but is worked out afresh on each check.
if ("127.0.0.1".equals(BA.ObjectToString(parent._kioskconfig.GetDefault((Object)("ip_api_server"),(Object)("")))) || (parent._kioskconfig.GetDefault((Object)("ip_api_server"),(Object)(""))).equals(parent._kioskconfig.GetDefault((Object)("ip_kiosk"),(Object)("")))) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 21;
_isserver = (int) (1);
 if (true) break;

case 21:
this.state = 22;
;
_sendparams = new String[]{"type","kiosk","device_id",parent._u._getdeviceid(),"kiosk_fo_id",BA.NumberToString(_kiosk),"is_server",BA.NumberToString(_isserver)};
// The reply Map arrives in state 39.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._u._httppostform(parent._apiurl+"/device_get",_sendparams));
this.state = 39;
return;
case 39:
this.state = 22;
_device = (Map) result[0];
;
if (true) break;

case 22:
//if
this.state = 25;
// A reply without created counts as an error and ends the check.
if ((_device.GetDefault((Object)("created"),(Object)(""))).equals("")) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 25;
anywheresoftware.b4a.keywords.Common.LogImpl("851314745",parent._apiurl+"/device_get error...",anywheresoftware.b4a.keywords.Common.Colors.Red);
if (true) return ;
 if (true) break;

case 25:
this.state = 26;
;
parent._clouddeviceimages = (Map) (AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_device.Get((Object)("device_images")))));
if (true) break;

case 26:
//if
this.state = 35;
// With no images on the backoffice, the local ones are uploaded instead of synced.
if (parent._clouddeviceimages.getSize()==0) { 
this.state = 28;
}else {
this.state = 30;
}if (true) break;

case 28:
this.state = 35;
anywheresoftware.b4a.keywords.Common.LogImpl("851314753","Backoffice don't have images, lets send ours...",0);
parent._kioskimagesupload();
 if (true) break;

case 30:
this.state = 31;
;
if (true) break;

case 31:
//if
this.state = 34;
// no_sync_content '1' skips all downloading and deleting.
if ("1".equals(BA.ObjectToString(parent._kioskconfig.GetDefault((Object)("no_sync_content"),(Object)(""))))) { 
this.state = 33;
}if (true) break;

case 33:
this.state = 34;
if (true) return ;
 if (true) break;

case 34:
this.state = 35;
;
anywheresoftware.b4a.keywords.Common.LogImpl("851314761","Backoffice has images, lets check if we need to download any of them...",0);
parent._kioskimagescloudcheck(parent._clouddeviceimages);
 if (true) break;

case 35:
//if
this.state = 38;
;
// Both outcomes end the sub here.
if ((_device.GetDefault((Object)("is_new"),(Object)("0"))).equals("1")) { 
this.state = 37;
}
if (true) break;

case 37:
this.state = 38;
if (true) return ;
 if (true) break;

case 38:
this.state = -1;
if (true) return ;
 if (true) break;

            }
        }

    }
}

    // Asks for the master password if a printer is already set, then confirms and stores the USB printer and exits.
    public static class ResumableSub_clvUsbDevices_ItemClick extends BA.ResumableSub {
        public ResumableSub_clvUsbDevices_ItemClick(org.valdevia.miravision.launcher.app.b4xmainpage parent,int _index,Object _value) {
            this.parent = parent;
            this._index = _index;
            this._value = _value;
        }
        org.valdevia.miravision.launcher.app.b4xmainpage parent;
        int _index;
        Object _value;
        int _result = 0;

        @Override
        public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws java.lang.Exception{

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 8;
// The password is asked only when a printer is already saved, so the first choice needs none.
if (parent.__c.File.Exists(parent._datadirfull,"printer_bluetooth") || parent.__c.File.Exists(parent._datadirfull,"printer_usb")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 7;
if (parent._passwordask(parent._masterpasswd)==parent.__c.False) { 
this.state = 6;
;}
if (true) break;

case 6:
this.state = 7;
if (true) return ;
if (true) break;

case 7:
this.state = 8;
;
if (true) break;

case 8:
this.state = 9;
;
parent.__c.LogImpl("851773449","###### clvUsbDevices_ItemClick, Index: "+BA.NumberToString(_index)+", Value: #"+BA.ObjectToString(_value)+"#",0);
// Asks for confirmation without blocking; the answer arrives in state 13.
parent.__c.Msgbox2Async(BA.ObjectToCharSequence(_value),BA.ObjectToCharSequence("Use this USB printer?"),"Yes","","No",(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(parent.__c.Null))),ba,false);
parent.__c.WaitFor("msgbox_result", ba, this, null);
this.state = 13;
return;
case 13:
this.state = 9;
_result = (Integer) result[0];
;
if (true) break;

case 9:
this.state = 12;
if (_result==parent.__c.DialogResponse.POSITIVE) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
// Saves the product name, drops any Bluetooth choice and exits; at the next start
// _displayusbdevices connects to it.
parent.__c.File.WriteString(parent._datadirfull,"printer_usb",BA.ObjectToString(_value));
parent.__c.File.Delete(parent._datadirfull,"printer_bluetooth");
parent.__c.ExitApplication();
if (true) break;

case 12:
this.state = -1;
;
if (true) break;

            }
        }
    }
    }
    // Asks for the master password if a printer is already set, then confirms and stores the Bluetooth printer and exits.
public static class ResumableSub_clvBluetoothDevices_ItemClick extends BA.ResumableSub {
        public ResumableSub_clvBluetoothDevices_ItemClick(org.valdevia.miravision.launcher.app.b4xmainpage parent,int _index,Object _value) {
            this.parent = parent;
            this._index = _index;
            this._value = _value;
        }
        org.valdevia.miravision.launcher.app.b4xmainpage parent;
        int _index;
        Object _value;
        int _result = 0;
        anywheresoftware.b4a.objects.collections.Map _info = null;

        @Override
        public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws java.lang.Exception{

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 8;
// The same gate as the USB list: a password only when a printer is already saved.
if (parent.__c.File.Exists(parent._datadirfull,"printer_bluetooth") || parent.__c.File.Exists(parent._datadirfull,"printer_usb")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 7;
if (parent._passwordask(parent._masterpasswd)==parent.__c.False) { 
this.state = 6;
;}
if (true) break;

case 6:
this.state = 7;
if (true) return ;
if (true) break;

case 7:
this.state = 8;
;
if (true) break;

case 8:
this.state = 9;
;
parent.__c.LogImpl("851838985","###### clvBluetoothDevices_ItemClick, Index: "+BA.NumberToString(_index)+", Value: #"+BA.ObjectToString(_value)+"#",0);
parent.__c.Msgbox2Async(BA.ObjectToCharSequence(_value),BA.ObjectToCharSequence("Use this Bluetooth printer?"),"Yes","","No",(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(parent.__c.Null))),ba,false);
parent.__c.WaitFor("msgbox_result", ba, this, null);
this.state = 13;
return;
case 13:
this.state = 9;
_result = (Integer) result[0];
;
if (true) break;

case 9:
this.state = 12;
if (_result==parent.__c.DialogResponse.POSITIVE) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
_info = new anywheresoftware.b4a.objects.collections.Map();
// Saved as a map with device set to 'name@address', the form that _printerbt_discoverynewprinter
// splits.
_info = parent.__c.createMap(new Object[]{(Object)("device"),_value});
parent.__c.File.WriteMap(parent._datadirfull,"printer_bluetooth",_info);
parent.__c.File.Delete(parent._datadirfull,"printer_usb");
// The app exits, and discovery at the next start connects to this printer.
parent.__c.ExitApplication();
if (true) break;

case 12:
this.state = -1;
;
if (true) break;

            }
        }
    }
    }
    // Checks and requests the location and storage permissions one after the other and starts the matching features.
public static class ResumableSub_CheckPermissions extends BA.ResumableSub {
        public ResumableSub_CheckPermissions(org.valdevia.miravision.launcher.app.b4xmainpage parent) {
            this.parent = parent;
        }
        org.valdevia.miravision.launcher.app.b4xmainpage parent;
        anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
        String _permision = "";
        boolean _result = false;

        @Override
        public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws java.lang.Exception{

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
this.state = 1;
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
if (true) break;

case 1:
this.state = 10;
// If fine location is denied, the chain ends, so no later permission, Bluetooth start, config read
// or server start happens.
if (_rp.Check("android.permission.ACCESS_FINE_LOCATION")==parent.__c.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_rp.CheckAndRequest(ba,"android.permission.ACCESS_FINE_LOCATION");
parent.__c.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 44;
return;
case 44:
this.state = 4;
_permision = (String) result[0];
_result = (Boolean) result[1];
;
if (true) break;

case 4:
this.state = 9;
if (_result==parent.__c.False) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 9;
// Showing the message ends the sub; it is never resumed.
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("No permission - PERMISSION_ACCESS_FINE_LOCATION"),BA.ObjectToCharSequence(""),ba);
return;

case 8:
this.state = 9;
parent.__c.LogImpl("849414154","Permission granted - PERMISSION_ACCESS_FINE_LOCATION",0);
if (true) break;

case 9:
this.state = 10;
;
if (true) break;

case 10:
this.state = 21;
// Coarse location, granted now or already held, starts Bluetooth discovery.
if (_rp.Check("android.permission.ACCESS_COARSE_LOCATION")==parent.__c.False) { 
this.state = 12;
}else {
this.state = 20;
}if (true) break;

case 12:
this.state = 13;
_rp.CheckAndRequest(ba,"android.permission.ACCESS_COARSE_LOCATION");
parent.__c.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 45;
return;
case 45:
this.state = 13;
_permision = (String) result[0];
_result = (Boolean) result[1];
;
if (true) break;

case 13:
this.state = 18;
if (_result==parent.__c.False) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 15:
this.state = 18;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("No permission - PERMISSION_ACCESS_COARSE_LOCATION"),BA.ObjectToCharSequence(""),ba);
return;

case 17:
this.state = 18;
parent.__c.LogImpl("849414165","Permission granted - PERMISSION_ACCESS_COARSE_LOCATION",0);
parent._bluetoothprintersstart();
if (true) break;

case 18:
this.state = 21;
;
if (true) break;

case 20:
this.state = 21;
parent._bluetoothprintersstart();
if (true) break;

case 21:
this.state = 32;
// Read storage, granted now or already held, leads to a config read without queues.
if (_rp.Check("android.permission.READ_EXTERNAL_STORAGE")==parent.__c.False) { 
this.state = 23;
}else {
this.state = 31;
}if (true) break;

case 23:
this.state = 24;
_rp.CheckAndRequest(ba,"android.permission.READ_EXTERNAL_STORAGE");
parent.__c.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 46;
return;
case 46:
this.state = 24;
_permision = (String) result[0];
_result = (Boolean) result[1];
;
if (true) break;

case 24:
this.state = 29;
if (_result==parent.__c.False) { 
this.state = 26;
}else {
this.state = 28;
}if (true) break;

case 26:
this.state = 29;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("No permission - PERMISSION_READ_EXTERNAL_STORAGE"),BA.ObjectToCharSequence(""),ba);
return;

case 28:
this.state = 29;
parent.__c.LogImpl("849414180","Permission granted - PERMISSION_READ_EXTERNAL_STORAGE",0);
parent._readkioskconfig(parent.__c.False);
if (true) break;

case 29:
this.state = 32;
;
if (true) break;

case 31:
this.state = 32;
parent._readkioskconfig(parent.__c.False);
if (true) break;

case 32:
this.state = 43;
// Write storage, granted now or already held, leads to the server start.
if (_rp.Check("android.permission.WRITE_EXTERNAL_STORAGE")==parent.__c.False) { 
this.state = 34;
}else {
this.state = 42;
}if (true) break;

case 34:
this.state = 35;
_rp.CheckAndRequest(ba,"android.permission.WRITE_EXTERNAL_STORAGE");
parent.__c.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 47;
return;
case 47:
this.state = 35;
_permision = (String) result[0];
_result = (Boolean) result[1];
;
if (true) break;

case 35:
this.state = 40;
if (_result==parent.__c.False) { 
this.state = 37;
}else {
this.state = 39;
}if (true) break;

case 37:
this.state = 40;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("No permission - PERMISSION_WRITE_EXTERNAL_STORAGE"),BA.ObjectToCharSequence(""),ba);
return;

case 39:
this.state = 40;
parent.__c.LogImpl("849414195","Permission granted - PERMISSION_WRITE_EXTERNAL_STORAGE",0);
parent._startservices();
if (true) break;

case 40:
this.state = 43;
;
if (true) break;

case 42:
this.state = 43;
parent._startservices();
if (true) break;

case 43:
this.state = -1;
;
if (true) break;

            }
        }
    }
    }
    // Returns whether the app may install packages: storage must be writable and installing unknown apps allowed.
public static class ResumableSub_CheckInstallationRequirements extends BA.ResumableSub {
        public ResumableSub_CheckInstallationRequirements(org.valdevia.miravision.launcher.app.b4xmainpage parent) {
            this.parent = parent;
        }
        org.valdevia.miravision.launcher.app.b4xmainpage parent;
        int _result = 0;
        anywheresoftware.b4a.objects.IntentWrapper _in = null;

        @Override
        public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws java.lang.Exception{

            while (true) {
                switch (state) {
                    case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

                    case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 10;
// The checks run in order and the first failing one decides: storage, then the per-app install
// permission on SDK 26 and up, then the unknown-sources setting.
if (parent.__c.File.getExternalWritable()==parent.__c.False) { 
this.state = 3;
}else if(parent._phone.getSdkVersion()>=26 && parent._canrequestpackageinstalls()==parent.__c.False) { 
this.state = 5;
}else if(parent._checknonmarketappsenabled()==parent.__c.False) { 
this.state = 7;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 10;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("Storage card not available. Make sure that your device is not connected in USB storage mode."),BA.ObjectToCharSequence(""),ba);
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 5:
this.state = 10;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("Please allow me to install applications."),BA.ObjectToCharSequence(""),ba);
parent.__c.WaitFor("msgbox_result", ba, this, null);
this.state = 11;
return;
case 11:
this.state = 10;
_result = (Integer) result[0];
;
_in = new anywheresoftware.b4a.objects.IntentWrapper();
// Opens this app's unknown-sources screen and waits for the activity to resume; the permission is
// then read again.
_in.Initialize("android.settings.MANAGE_UNKNOWN_APP_SOURCES","package:"+parent.__c.Application.getPackageName());
parent.__c.StartActivity(ba,(Object)(_in.getObject()));
parent.__c.WaitFor("activity_resume", ba, this, null);
this.state = 12;
return;
case 12:
this.state = 10;
;
// Returns the permission as it stands after the user comes back.
parent.__c.ReturnFromResumableSub(this,parent._canrequestpackageinstalls());
return;

case 7:
this.state = 10;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("Please enable installation of non-market applications."+parent.__c.CRLF+"Under Settings - Security - Unknown sources"+parent.__c.CRLF+"Or Settings - Applications - Unknown sources"),BA.ObjectToCharSequence(""),ba);
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 9:
this.state = 10;
parent.__c.ReturnFromResumableSub(this,parent.__c.True);
return;

case 10:
this.state = -1;
;
if (true) break;

            }
        }
    }
    }

	/**
	 * After the password, opens the eth0 settings dialog; a positive answer exits the app.
	 */
	public static class ResumableSub_btnRaspEthIp_Click extends BA.ResumableSub {

		public ResumableSub_btnRaspEthIp_Click(org.valdevia.miravision.launcher.app.b4xmainpage parent) {
			this.parent = parent;
		}
		org.valdevia.miravision.launcher.app.b4xmainpage parent;
		org.valdevia.miravision.launcher.app.dlgraspethconfig _dlg = null;
		int _result = 0;

		// State machine: "break" moves on to the next state, "return" suspends or ends the sub.
		@Override
		public void resume(BA ba, Object[] result) throws Exception{

		while (true) {
			switch (state) {
				case -1:
					return;

				case 0:
					this.state = 1;
					// The pending kiosk launch is stopped first and stays stopped even if the
					// password is wrong.
					parent._timerlaunchwebapp.setEnabled(parent.__c.False);
					if (true) break;

				case 1:
					this.state = 4;
					if (parent.__c.Not(parent._passwordask(parent._masterpasswd))) { 
						this.state = 3;
					}if (true) break;

				case 3:
					this.state = 4;
					if (true) return;

				case 4:
					this.state = 5;
					_dlg = new org.valdevia.miravision.launcher.app.dlgraspethconfig();
					_dlg._initialize(ba,parent._root,parent._datadirfull);
					parent.__c.WaitFor("complete", ba, this, _dlg._show());
					this.state = 9;
					return;
				case 9:
					this.state = 5;
					_result = (Integer) result[0];
					if (true) break;

				case 5:
					this.state = 8;
					// -1 is the positive dialog response
					if (_result == parent.__c.DialogResponse.POSITIVE) { 
						this.state = 7;
					}if (true) break;

				case 7:
					this.state = 8;
					parent.__c.ExitApplication();
					if (true) break;

				case 8:
					this.state = -1;
					if (true) break;

				default:
					if (true) break;
			}
		}
		}
	}
/**
 * Tries to download a license file for each known USB serial, then for the device ID. The first
 * non-empty reply is saved as '<id>.license' and the app exits, so the license is checked at the
 * next start. If every download comes back empty, it alerts.
 */
public static class ResumableSub_btnOnlineLicense_Click extends BA.ResumableSub {

public ResumableSub_btnOnlineLicense_Click(org.valdevia.miravision.launcher.app.b4xmainpage parent) {
this.parent = parent;
}
org.valdevia.miravision.launcher.app.b4xmainpage parent;
BA.IterableList group13;
int groupLen13;
int index13;
String _id = "";
String _res = "";
String _devid = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {
switch (state) {
case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 4;
// _serialids comes from the last device scan; with none, nothing is tried, not even the device ID.
if (parent._serialids.getSize()==0) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._alert("No IDs available to license...");
if (true) return;

case 4:
this.state = 7;
if (parent.__c.Not(parent._u._hasinternetconnection())) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._alert("No Internet connection...");
if (true) return;

case 7:
this.state = 10;
if (parent.__c.Not(parent._passwordask(parent._masterpasswd))) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
if (true) return;

case 10:
this.state = 11;
// Rescans first, so the list being walked and the license state are current.
parent._btnreadlicdevices_click();
if (true) break;

case 11:
// iterate over all known serial IDs
this.state = 18;
group13 = parent._serialids;
index13 = 0;
groupLen13 = group13.getSize();
this.state = 27;
if (true) break;

case 13:
this.state = 14;
parent.__c.LogImpl("851576850","Will try to download license for ID: "+_id,parent.__c.Colors.Blue);
// A reply of '' means no license for this ID, and the loop moves on.
parent.__c.WaitFor("complete", ba, this, parent._u._httpgeturl("https://releases.licensing.example/downloads/mirascreen_licenses/"+_id+".license"));
this.state = 29;
return;
case 29:
this.state = 14;
_res = (String) result[0];
if (true) break;

case 14:
this.state = 17;
if (parent.__c.Not(_res.equals(""))) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
_res = parent._u._strremovenewline(_res);
// Saved with newlines removed, the same form that _validatelicense compares.
parent.__c.File.WriteString(parent._datadirfull,_id+".license",_res);
parent.__c.ExitApplication();
if (true) break;

case 17:
this.state = 28;
if (true) break;

case 18:
this.state = 19;
_devid = parent._u._getdeviceid();
parent.__c.ToastMessageShow(BA.ObjectToCharSequence("lblDeviceid.Text: "+_devid),parent.__c.False);
if (true) break;

case 19:
this.state = 26;
// An empty device ID is skipped.
if (parent.__c.Not(_devid.equals(""))) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 22;
_id = _devid;
parent.__c.LogImpl("851576865","Will try to download license for ID: "+_id,parent.__c.Colors.Blue);
parent.__c.WaitFor("complete", ba, this, parent._u._httpgeturl("https://releases.licensing.example/downloads/mirascreen_licenses/"+_id+".license"));
this.state = 30;
return;
case 30:
this.state = 22;
_res = (String) result[0];
if (true) break;

case 22:
this.state = 25;
if (parent.__c.Not(_res.equals(""))) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 25;
_res = parent._u._strremovenewline(_res);
parent.__c.File.WriteString(parent._datadirfull,_id+".license",_res);
parent.__c.ExitApplication();
if (true) break;

case 25:
this.state = 26;
if (true) break;

case 26:
this.state = -1;
// Reached only when no download succeeded, since a success exits the app.
parent._alert("Could't license...");
if (true) break;

case 27:
this.state = 18;
if (index13 < groupLen13) {
this.state = 13;
_id = BA.ObjectToString(group13.Get(index13));
}if (true) break;

case 28:
this.state = 27;
index13++;
if (true) break;

default:
if (true) break;
}
}

}
    }
}
