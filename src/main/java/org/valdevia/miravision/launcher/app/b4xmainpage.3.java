package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public b4a.StringFunctions2.stringfunctions2 _sf = null;
public anywheresoftware.b4a.objects.usb.UsbManagerWrapper _usbmanager = null;
public String _datadir = "";
public String _datadirqueues = "";
public String _datadirfull = "";
public anywheresoftware.b4a.objects.collections.Map _kioskconfig = null;
public String _printertypeinuse = "";
public b4a.example.bt_printer _printerbt = null;
public int _printerbtidx = 0;
public anywheresoftware.b4a.objects.collections.Map _printercustomconfigs = null;
public int _clickcount = 0;
public b4a.example3.customlistview _clvbluetoothdevices = null;
public anywheresoftware.b4a.objects.Timer _timerdemocheck = null;
public anywheresoftware.b4a.objects.Timer _timercheckcloudconfig = null;
public anywheresoftware.b4a.objects.Timer _timerquit = null;
public anywheresoftware.b4a.objects.Timer _timerlaunchwebapp = null;
public anywheresoftware.b4a.objects.Timer _timerusbconnect = null;
public String _apiurl = "";
public org.valdevia.miravision.launcher.app.utilsv2 _u = null;
public com.airlinemates.mlwifi.MLwifi.MLWifiScanner _wifiscan = null;
public String _lastpasswdasked = "";
public anywheresoftware.b4a.objects.collections.Map _priorityalternanceoriginal = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.ToggleButtonWrapper _btndontautolock = null;
public org.valdevia.miravision.launcher.app.main _main = null;
public org.valdevia.miravision.launcher.app.utils _utils = null;
public org.valdevia.miravision.launcher.app.mdb _mdb = null;
public org.valdevia.miravision.launcher.app.starter _starter = null;
public String  _edtpasswd_textchanged(String _old,String _new) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("848496641","############### edtPasswd_TextChanged - " + _old + " - " + _new,0);
return "";
}
/**
 * Draws one FontAwesome glyph onto an off-screen panel of the given size and returns it as a
 * bitmap.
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
_p.setColor((int) (-1));
_cvs = new anywheresoftware.b4a.objects.B4XCanvas();
_cvs.Initialize((anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(),_p.getObject()));
_fnt = anywheresoftware.b4a.objects.B4XViewWrapper.XUI.CreateFontAwesome(_fontsize);
_r = _cvs.MeasureText(_text,_fnt);
// Vertically centred baseline
_baseline = (int) (_cvs.getTargetRect().getCenterY()-_r.getHeight()/(double)2-_r.getTop());
// Black glyph, horizontally centred
_cvs.DrawText(ba,_text,_cvs.getTargetRect().getCenterX(),(float) (_baseline),_fnt,(int) (-16777216),BA.getEnumFromString(android.graphics.Paint.Align.class,"CENTER"));
_bmp = _cvs.CreateBitmap();
// Release comes after CreateBitmap, so the returned bitmap is already taken.
_cvs.Release();
return _bmp;
}
/**
 * Returns the "rec" field of starter._admin. lock passes it as the first argument to
 * setLockTaskPackages.
 */
public Object  _getadmincomponent() throws Exception{
anywheresoftware.b4j.object.JavaObject _jme = null;
_jme = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(),starter._admin);
return _jme.GetFieldJO("rec").getObject();
}
public anywheresoftware.b4j.object.JavaObject  _getcontext() throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
_jo.InitializeContext(ba);
return _jo;
}
/**
 * Returns the "dm" field of starter._admin, on which lock calls setLockTaskPackages.
 */
public anywheresoftware.b4j.object.JavaObject  _getmanager() throws Exception{
anywheresoftware.b4j.object.JavaObject _jme = null;
_jme = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(),starter._admin);
return _jme.GetFieldJO("dm");
}
public int[]  _getpixels(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp,int _x,int _y,int _width,int _height,int _width_bmp,int _height_bmp) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
int[] _pixels = null;
_jo = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(),_bmp.getObject());
// The array holds the whole bitmap, so 100 x 50 gives 5000 ints, whatever region is requested.
_pixels = new int[(int) (_width_bmp*_height_bmp)];
// Bitmap.getPixels(pixels, offset, stride, x, y, width, height)
_jo.RunMethod("getPixels",new Object[]{(Object)(_pixels),(Object)(_x),(Object)(_width_bmp),(Object)(_width),(Object)(_height),(Object)(_width_bmp),(Object)(_height_bmp)});
return _pixels;
}
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
_u._initialize(this.ba);
_usbmanager.Initialize();
_updateipaddress();
_kioskconfig.Initialize();
_priorityalternanceoriginal.Initialize();
// An empty name makes this the app's default external directory.
_datadir = _rp.GetSafeDirDefaultExternal("");
// Holds only the data directory plus "/" until _datadirqueues has a value.
_datadirfull = _datadir+"/"+_datadirqueues;
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadir,_datadirqueues)==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(_datadir,_datadirqueues);
 };
// First run: install the bundled default files
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"first_run_done.txt")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.WriteString(_datadirfull,"first_run_done.txt","1");
anywheresoftware.b4a.keywords.Common.File.Delete(_datadirfull,"rasp_eth_ip.txt");
anywheresoftware.b4a.keywords.Common.File.Delete(_datadirfull,"sms_count.txt");
// The database goes to the data directory root. Every other default file goes into the queues
// folder.
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"queues.db",_datadir,"queues.db");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"config.json",_datadirfull,"config.json");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"logo_partner.png",_datadirfull,"logo_partner.png");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"ticket_paper.txt",_datadirfull,"ticket_paper.txt");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"dingdong.wav",_datadirfull,"dingdong.wav");
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"images")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(_datadirfull,"images");
 }else {
// Existing images are cleared so that only the bundled wallpaper remains after a first run.
_u._folderdeletefiles(_datadirfull+"/images",anywheresoftware.b4a.keywords.Common.False);
 };
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"wallpaper.jpg",_datadirfull+"/images","wallpaper.jpg");
// Runs only after queues.db has been copied on this path. The other branch reuses the database
// already on disk.
mdb._initialize(this.ba);
_readkioskconfig(anywheresoftware.b4a.keywords.Common.True);
 }else {
mdb._initialize(this.ba);
_readkioskconfig(anywheresoftware.b4a.keywords.Common.False);
 };
_checkpermissions();
// Only the cloud config timer is enabled here. The quit, demo check, web app launch and USB timers
// stay off until something else enables them.
_timercheckcloudconfig.Initialize(this.ba,"timerCheckCloudConfig",(long) (10000));
_timercheckcloudconfig.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_timerquit.Initialize(this.ba,"timerQuit",(long) (30000));
_printercustomconfigs.Initialize();
// Paper cut sequence: ESC d 4 (feed lines), ESC m (cut)
_printercustomconfigs.Put((Object)("NII W2K203DPI USB"),(Object)(anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("paper_cut"),(Object)(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (27)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (100)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (4)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (27)))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (109))))}).getObject()));
_timerdemocheck.Initialize(this.ba,"timerDemoCheck",(long) (15000));
// The scan starts during initialization, before any of the timers below are set up.
_wifiscan.startScan(this.ba,"Wifiscan",anywheresoftware.b4a.keywords.Common.True);
_timerlaunchwebapp.Initialize(this.ba,"timerLaunchWebApp",(long) (10000));
_timerlaunchwebapp.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// A 1 second period, which makes this the fastest timer set up here.
_timerusbconnect.Initialize(this.ba,"timerUsbConnect",(long) (1000));
_timerusbconnect.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
public void  _kioskimagescloudcheck(anywheresoftware.b4a.objects.collections.Map _vvargs) throws Exception{
ResumableSub_KioskImagesCloudCheck rsub = new ResumableSub_KioskImagesCloudCheck(this,_vvargs);
rsub.resume(ba, null);
}
public String  _kioskimagesupload() throws Exception{
org.valdevia.miravision.launcher.app.httpjob _hjc = null;
org.valdevia.miravision.launcher.app.httpjob _hjp = null;
org.valdevia.miravision.launcher.app.httpjob _hjl = null;
org.valdevia.miravision.launcher.app.httpjob _hji = null;
String _imagesfolder = "";
String _imagefile = "";
anywheresoftware.b4a.keywords.Common.LogImpl("851445761","UploadKioskImages",0);
// Uploads read from the queues_config folder under the data directory, not from _datadirfull. Each
// logo is sent only if it exists.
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
// Each file gets its own job and request, named by file name only, so files with the same name
// would share one fname on the server.
for (; index9 < groupLen9;index9++){
_imagefile = BA.ObjectToString(group9.Get(index9));
_hji = new org.valdevia.miravision.launcher.app.httpjob();
_hji._initialize(ba,"",_main.getObject());
anywheresoftware.b4a.keywords.Common.LogImpl("851445791","Will send images/"+_imagefile,0);
_hji._postfile(_apiurl+"/file_upload?device_id="+_u._getdeviceid()+"&fname="+_imagefile,_datadir+"/queues_config/images",_imagefile);
 }
};
 };
return "";
}
public String  _lblip_click() throws Exception{
// The counter is shared with logo_click, so any mix of four taps exits the app. Nothing in this
// class resets it.
_clickcount = (int) (_clickcount+1);
if (_clickcount==4) { 
anywheresoftware.b4a.keywords.Common.ExitApplication();};
return "";
}
public String  _licenseids_itemclick(int _index,Object _value) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("851707905","###### licenseIds_ItemClick, Index: "+BA.NumberToString(_index)+", Value: #"+BA.ObjectToString(_value)+"#",0);
return "";
}
public String  _lock() throws Exception{
if ((_btndontautolock.getChecked())) { 
// The allowed-package list is set before startLockTask so that these packages can enter lock task
// mode. The toggle must be checked for any of this to run, and the lock state is saved only after
// the lock has started.
_getmanager().RunMethod("setLockTaskPackages",new Object[]{_getadmincomponent(),new String[]{anywheresoftware.b4a.keywords.Common.Application.getPackageName(),"org.valdevia.miravision.launcher.app","org.valdevia.miravision.kiosk.app"}});
_getcontext().RunMethod("startLockTask",(Object[]) anywheresoftware.b4a.keywords.Common.Null);
_writelockstate(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
public String  _logo_click() throws Exception{
_clickcount = (int) (_clickcount+1);
if (_clickcount==4) { 
anywheresoftware.b4a.keywords.Common.ExitApplication();};
return "";
}
public boolean  _passwordask(String _passwdexpected) throws Exception{
flm.b4a.betterdialogs.BetterDialogs.InputParams _params = null;
_params = new flm.b4a.betterdialogs.BetterDialogs.InputParams();
_params.Initialize();
_params.setSpaceBetween(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)));
_params.setInputTextSize((float) (24));
// Input type 1 is the plain text class, and password mode masks it.
_params.setInputType((int) (1));
_params.Gravity = anywheresoftware.b4a.keywords.Common.Gravity.CENTER;
_params.setValidationCallback("Input_Validation");
_params.setWithSuggestions(anywheresoftware.b4a.keywords.Common.False);
_params.setPasswordMode(anywheresoftware.b4a.keywords.Common.True);
flm.b4a.betterdialogs.BetterDialogs.InputBox("Password?",_params,"OK","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),ba);
// The answer is kept even when it does not match. The comparison is exact and case-sensitive.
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
public String  _printerbt_discoverynewprinter(anywheresoftware.b4a.objects.collections.Map _devicemap,int _deviceclass) throws Exception{
anywheresoftware.b4a.objects.collections.Map _printerconfig = null;
String _divnamefilter = "";
anywheresoftware.b4a.objects.collections.List _selectedprinter = null;
_divnamefilter = "";
// With no saved file the filter stays empty, so no discovered device is auto-connected.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"printer_bluetooth")) { 
_printerconfig = anywheresoftware.b4a.keywords.Common.File.ReadMap(_datadirfull,"printer_bluetooth");
_divnamefilter = BA.ObjectToString(_printerconfig.GetDefault("device",(Object)("")));
 };
// Saved printer is stored as "name@mac"
_selectedprinter = _sf._split(_divnamefilter,"@");
// Only the first entry of the device map is read, with the name as key and the MAC as value.
// Devices with a blank name are neither listed nor counted.
if ((_utils._strtrim(ba,BA.ObjectToString(_devicemap.GetKeyAt((int) (0)))).equals("") == false)) { 
anywheresoftware.b4a.keywords.Common.LogImpl("849676300","PrinterBt_DiscoveryNewPrinter - DEVICE Class:"+BA.NumberToString(_deviceclass)+", "+BA.ObjectToString(_devicemap.GetKeyAt((int) (0)))+" - "+BA.ObjectToString(_devicemap.GetValueAt((int) (0))),anywheresoftware.b4a.keywords.Common.Colors.Blue);
_clvbluetoothdevices._addtextitem(BA.ObjectToString(_devicemap.GetKeyAt((int) (0)))+"@"+BA.ObjectToString(_devicemap.GetValueAt((int) (0))),BA.ObjectToString(_devicemap.GetKeyAt((int) (0)))+"@"+BA.ObjectToString(_devicemap.GetValueAt((int) (0))));
// Counts listed devices with a non-blank name, not only matching ones.
_printerbtidx = (int) (_printerbtidx+1);
// Only the name part of the saved "name@mac" is compared. Connection then goes by the discovered
// MAC, and only if the printer is not already connected.
if ((_selectedprinter.Get((int) (0))).equals(_devicemap.GetKeyAt((int) (0)))) { 
if (_printerbt._connected()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.LogImpl("849676309","Connect to Bluetooth printer: "+BA.ObjectToString(_devicemap.GetKeyAt((int) (0))),anywheresoftware.b4a.keywords.Common.Colors.Blue);
_printerbt._selectfrommac(BA.ObjectToString(_devicemap.GetValueAt((int) (0))));
_printertypeinuse = "bluetooth";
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
}
