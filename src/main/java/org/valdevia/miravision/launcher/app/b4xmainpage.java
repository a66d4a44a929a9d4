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

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    /**
     * A single-step resumable sub whose result always denies the close request.
     */
    public static class ResumableSub_B4XPage_CloseRequest extends BA.ResumableSub {
        public ResumableSub_B4XPage_CloseRequest(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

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

    private static HashMap<String, Method> htSubs;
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

    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "org.valdevia.miravision.launcher.app.b4xmainpage");
            // The sub lookup table is static, so it is loaded on the first instance and shared by
            // every later one.
            if (htSubs == null) {
                this.ba.loadHtSubs(this.getClass());
                htSubs = this.ba.htSubs;
            }
        }
        // In shell mode class_globals is invoked by reflection instead of through the event
        // system.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            this.getClass().getMethod("_class_globals", b4xmainpage.class).invoke(this, new Object[]{null});
        } else
            this.ba.raiseEvent2(null, true, "class_globals", false);
    }

public String  _afterb4xpage_created() throws Exception{
Map _buildtimetodisplay = null;
pagekioskh _pagekioskh = null;
pagekioskv _pagekioskv = null;
// Clearing the marker on creation means foreground does not lock or ask for the password until the
// kiosk is launched again.
__c.File.Delete(_datadirfull,"kiosk_launched.txt");
_b4xpages._settitle(ba,(Object)(this),"");
// The dialog must be initialized before any password prompt uses it.
_dialog._initialize(ba,_root);
_dialog._title = "Title";
_updateipaddress();
_lbldeviceid.setText(BA.ObjectToCharSequence("DEVICE ID - "+_u._getdeviceid()));
_displayusbdevices();
_btnreadlicdevices_click();
// The version label is set only when the build-info asset exists. Otherwise it keeps its layout
// text.
if (__c.File.Exists(__c.File.getDirAssets(),"compiletime.txt")) {
_buildtimetodisplay = new anywheresoftware.b4a.objects.collections.Map();
_buildtimetodisplay = __c.File.ReadMap(__c.File.getDirAssets(),"compiletime.txt");
__c.LogImpl("847775768","autoversion: "+__c.SmartStringFormatter("",_buildtimetodisplay.Get((Object)("autoversion"))),0);
__c.LogImpl("847775769","compilation time: "+__c.SmartStringFormatter("datetime",_buildtimetodisplay.Get((Object)("time"))),0);
_lblversion.setText(BA.ObjectToCharSequence("version "+BA.ObjectToString(_buildtimetodisplay.Get((Object)("autoversion")))));
};
// This enable is overridden just below by the autostart file check.
_timerlaunchwebapp.setEnabled(__c.True);
_pagekioskh = new pagekioskh();
_pagekioskv = new pagekioskv();
_pagekioskh._initialize(ba);
_pagekioskv._initialize(ba);
_b4xpages._addpage(ba,"PageKioskH",(Object)(_pagekioskh));
_b4xpages._addpage(ba,"PageKioskV",(Object)(_pagekioskv));
_applyraspethipaddress();
// The timer runs only if the autostart marker exists when the page is created.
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
public String  _alert(String _msg) throws Exception{
__c.LogImpl("851511297",_msg,__c.Colors.Red);
__c.ToastMessageShow(BA.ObjectToCharSequence(_msg),__c.True);
return "";
}
public String  _applyraspethipaddress() throws Exception{
String _linha = "";
anywheresoftware.b4a.objects.collections.List _partes = null;
// the file holds the eth0 settings as three parts separated by "#"
if (__c.File.Exists(_datadirfull,"rasp_eth_ip.txt")) {
_linha = __c.File.ReadString(_datadirfull,"rasp_eth_ip.txt");
if ((_linha).equals("") == false) {
_partes = new anywheresoftware.b4a.objects.collections.List();
_partes = _u._strsplit(_linha,"#");
// Any content that does not split into exactly three parts is ignored. The IP label is refreshed
// only after a successful apply.
if (_partes.getSize()==3) {
_u._ipaddressconfig("eth0",BA.ObjectToString(_partes.Get((int) (0))),BA.ObjectToString(_partes.Get((int) (1))),BA.ObjectToString(_partes.Get((int) (2))));
_updateipaddress();
};
};
};
return "";
}
public String  _astreamsusb_newdata(byte[] _buffer) throws Exception{
String _res = "";
_readingscount = (int) (_readingscount+1);
_res = __c.BytesToString(_buffer,(int) (0),_buffer.length,"ASCII");
// A payload identical to the previous one is ignored. The whole decoded string is compared, not
// just the status byte. Every call is still counted in _readingscount.
if (_lastusblog.equals(_res)==__c.False) {
// first byte is the printer status: '0' normal, '1' low paper, anything else an error
switch (BA.switchObjectToInt(__c.True,__c.Asc(BA.ObjectToChar(_buffer[0]))==48,__c.Asc(BA.ObjectToChar(_buffer[0]))==49)) {
case 0: {
__c.LogImpl("847513626","PRINTER STATUS: Normal",0);
// Only the normal status clears both flag files. Low paper leaves an existing error flag in place,
// and an error leaves the low-paper flag.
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
_lastusblog = _res;
};
return "";
}
public String  _b4xpage_background() throws Exception{
__c.LogImpl("847972353","B4XPage_Background",0);
return "";
}
public Common.ResumableSubWrapper  _b4xpage_closerequest() throws Exception{
ResumableSub_B4XPage_CloseRequest rsub = new ResumableSub_B4XPage_CloseRequest(this);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
_root = _root1;
// The layout must be loaded first, because the next call uses its views.
_root.LoadLayout("MainPage",ba);
_afterb4xpage_created();
return "";
}
public String  _b4xpage_foreground() throws Exception{
PackageManagerWrapper _pm = null;
IntentWrapper _i = null;
IntentWrapper _ii = null;
_pm = new PackageManagerWrapper();
_i = new IntentWrapper();
__c.LogImpl("848037892","B4XPage_Foreground",0);
// The click counter restarts each time the page returns to the foreground.
_clickcount = (int) (0);
// The marker is written by the launch button and removed on page creation. While it exists,
// returning here re-locks the device and asks for the password.
if (__c.File.Exists(_datadirfull,"kiosk_launched.txt")) {
try { _lock();
 } 
       catch (Exception e8) {
			// A lock failure is only logged. The password check still follows.
			ba.setLastException(e8);__c.LogImpl("848037900","Error locking kiosk...",__c.Colors.Red);
__c.LogImpl("848037901",__c.LastException(ba).getMessage(),__c.Colors.Red);
 };
// without the master password the kiosk app is brought back
if (_passwordask(_masterpasswd)==__c.False) {
_ii = _pm.GetApplicationIntent("org.valdevia.miravision.kiosk.app");
// If the kiosk app is not installed the intent is uninitialized and nothing is started.
if (_ii.IsInitialized()) {
__c.StartActivity(ba,(Object)(_ii.getObject()));};
 };
 };
return "";
}
public byte[]  _bitmaptobmp(anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _bmp) throws Exception{
int _paddingsize = 0;
RandomAccessFile _raf = null;
int _filesize = 0;
byte[] _headerarray = null;
bitmapcreator _bc1 = null;
bitmapcreator._argbcolor _c = null;
int _row = 0;
int _col = 0;
int _pad = 0;
// each pixel row is padded to a multiple of 4 bytes
_paddingsize = (int) (4-(3*_bmp.getWidth())%4);
if (_paddingsize==4) {
_paddingsize = (int) (0);};
// 54 is the 14-byte file header plus the 40-byte info header. Example: a 5x2 image gives 54 +
// 3*5*2 + 2*1 = 86 bytes. The buffer is sized exactly, so every write below must fit.
_filesize = (int) (54+3*_bmp.getWidth()*_bmp.getHeight()+_bmp.getHeight()*_paddingsize);
_raf = new RandomAccessFile();
_headerarray = new byte[_filesize];
;
// Little-endian, as BMP header fields require. Each write advances CurrentPosition, and the writes
// below rely on that.
_raf.Initialize3(_headerarray,__c.True);
// file header: signature, file size, reserved, pixel data offset
_raf.WriteBytes(new byte[]{(byte) (66),(byte) (77)},(int) (0),(int) (2),_raf.CurrentPosition);
_raf.WriteInt(_filesize,_raf.CurrentPosition);
// Skips the 4 reserved bytes. They stay zero because the array is freshly allocated.
_raf.CurrentPosition = _raf.CurrentPosition+4;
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
_bc1._initialize(ba,(int) (_bmp.getWidth()),(int) (_bmp.getHeight()));
_bc1._copypixelsfrombitmap(_bmp);
_c = new bitmapcreator._argbcolor();
// rows are stored bottom-up, pixels as BGR
{
final int step63 = -1;
final int limit63 = (int) (0);
// A positive height in the info header means bottom-up rows, so the last row is written first.
_row = (int) (_bc1._mheight-1) ;
for (;(step63 > 0 && _row <= limit63) || (step63 < 0 && _row >= limit63);_row = ((int)(0 + _row + step63))) {
{
final int step64 = 1;
final int limit64 = (int) (_bc1._mwidth-1);
_col = (int) (0) ;
for (;(step64 > 0 && _col <= limit64) || (step64 < 0 && _col >= limit64);_col = ((int)(0 + _col + step64)) ) {
_bc1._getargb(_col,_row,_c);
// Alpha is dropped, so each pixel takes exactly 3 bytes, matching the size computed above.
_raf.WriteByte((byte) (_c.b),_raf.CurrentPosition);
_raf.WriteByte((byte) (_c.g),_raf.CurrentPosition);
_raf.WriteByte((byte) (_c.r),_raf.CurrentPosition);
 }
};
{
final int step70 = 1;
final int limit70 = (int) (_paddingsize-1);
_pad = (int) (0) ;
for (;(step70 > 0 && _pad <= limit70) || (step70 < 0 && _pad >= limit70);_pad = ((int)(0 + _pad + step70)) ) {
_raf.WriteByte((byte) (0),_raf.CurrentPosition);
 }
};
 }
};
_raf.Close();
return _headerarray;
}
public String  _bluetoothprintersstart() throws Exception{
__c.LogImpl("849610754","BluetoothPrintersStart",0);
// The printer index restarts at 0 before every search. Any initialization or search failure is
// logged and swallowed.
_printerbtidx = (int) (0);
try { _printerbt._initialize(ba,this,"PrinterBt",_encoding._utf8);
_printerbt._searchnewprinter();
 } 
       catch (Exception e15) {
			ba.setLastException(e15);__c.LogImpl("849610763",BA.ObjectToString(__c.LastException(ba)),0);
 };
return "";
}
public String  _btnautostart_checkedchange(boolean _checked) throws Exception{
// Checking only writes the marker, which is read when the page is created. Unchecking also stops
// the launch timer at once.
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
public String  _btnlaunchkiosk_click() throws Exception{
PackageManagerWrapper _pm = null;
IntentWrapper _i = null;
IntentWrapper _ii = null;
_pm = new PackageManagerWrapper();
_i = new IntentWrapper();
// A missing or empty ip_api_server blocks the launch, and no marker files are written.
if ("".equals(BA.ObjectToString(_kioskconfig.GetDefault((Object)("ip_api_server"),(Object)(""))))) {
_alert("Missing or empty ip_api_server in kiosk config... reupload it...");
}else {
// Markers are written before the kiosk starts, so coming back to this page triggers the lock and
// password check in foreground.
__c.File.WriteString(_datadirfull,"kiosk_started.txt","1");
__c.File.WriteString(_datadirfull,"kiosk_launched.txt","1");
try { _lock();
 } 
       catch (Exception e14) {
			ba.setLastException(e14);__c.LogImpl("851052559","Error locking kiosk...",__c.Colors.Red);
__c.LogImpl("851052560",__c.LastException(ba).getMessage(),__c.Colors.Red);
 };
__c.LogImpl("851052563","btnLaunchKiosk_Click",0);
_ii = _pm.GetApplicationIntent("org.valdevia.miravision.kiosk.app");
if (_ii.IsInitialized()) {
__c.StartActivity(ba,(Object)(_ii.getObject()));};
 };
return "";
}
}
