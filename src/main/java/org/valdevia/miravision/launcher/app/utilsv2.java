/*
 * Helper class shared by pages, servers and dialogs for device facts, dates, JSON, HTTP, files,
 * USB and network. innerInitialize gives each instance its own BA and runs class_globals, which
 * sets _datetimeformat; _now and _datediffbetweentwodates read it, so _initialize must come before
 * them. The four HTTP helpers all go through httprequest, which builds a ResumableSub_HttpRequest,
 * starts it at once and returns its wrapper; the caller waits for it and receives a value whose
 * type depends on the request kind. JSON passes through the recursive tojson and fromjson, and the
 * database helpers delegate to utils.
 */
package org.valdevia.miravision.launcher.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.objects.usb.UsbManagerWrapper;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;
import anywheresoftware.b4a.sql.SQL;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the pages, the servers and the dialogs: device, dates, JSON, HTTP requests
 * (resumable subs completing with their value), database and network settings.
 */
public class utilsv2 extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static, so every instance shares the sub table that the first instance loads by reflection.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is created only once per instance; a second _initialize only reruns
        // class_globals.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "org.valdevia.miravision.launcher.app.utilsv2");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // In shell mode _class_globals is called directly by reflection; otherwise it is raised as
        // the class_globals event on this instance's BA.
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", utilsv2.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public String _datetimeformat = "";
public String  _class_globals() throws Exception{
_datetimeformat = "yyyy-MM-dd HH:mm:ss";
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public String  _getdeviceid() throws Exception{
// ANDROID_ID can be null, for example under Robolectric, and is then returned as "".
String _id = Settings.Secure.getString(BA.applicationContext.getContentResolver(),Settings.Secure.ANDROID_ID);
return _id == null ? "" : _id;
}
/**
 * Splits at every occurrence of the literal separator, empty pieces kept: "a##b" gives "a", "", "b".
 */
public List  _strsplit(String _s,String _separator) throws Exception{
List _l = new List();
_l.Initialize();
// Pattern.quote makes "." or "|" match literally, and the -1 limit keeps trailing empty pieces:
// "a#" split on "#" gives "a" and "".
for (String _piece : _s.split(java.util.regex.Pattern.quote(_separator),-1)) {
_l.Add((Object)(_piece));
}
return _l;
}
public String  _strremovenewline(String _s) throws Exception{
// Line breaks are removed, not replaced with spaces: "a\r\nb" gives "ab".
return _s.replace("\r","").replace("\n","");
}
public boolean  _isvalidipv4(String _ip) throws Exception{
return _ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
}
public String  _jsonmaptostr(Map _m) throws Exception{
return tojson(_m).toString();
}
public String  _jsonlisttostr(List _l) throws Exception{
return tojson(_l).toString();
}
/**
 * Objects become Map.MyMap and arrays java.util.List; whole numbers stay Integer (Long when larger).
 */
public Map  _jsonstrtomap(String _json) throws Exception{
// The text must hold a JSON object; an array or plain value at the top makes the JSONObject
// constructor throw.
return (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), fromjson(new JSONObject(_json)));
}
private static Object tojson(Object _o) throws Exception{
// B4X wrappers (Map, List) are unwrapped first, so wrappers nested inside collections convert too.
if (_o instanceof AbsObjectWrapper) _o = ((AbsObjectWrapper<?>) _o).getObjectOrNull();
if (_o instanceof java.util.Map) {
JSONObject _j = new JSONObject();
// Keys become strings through String.valueOf and values convert recursively, so maps and lists can
// nest to any depth.
for (java.util.Map.Entry<?,?> _e : ((java.util.Map<?,?>) _o).entrySet()) _j.put(String.valueOf(_e.getKey()),tojson(_e.getValue()));
return _j;
}
// Java arrays are written as JSON arrays, the same as collections.
if (_o instanceof Object[]) _o = java.util.Arrays.asList((Object[]) _o);
if (_o instanceof java.util.Collection) {
JSONArray _a = new JSONArray();
for (Object _x : (java.util.Collection<?>) _o) _a.put(tojson(_x));
return _a;
}
// null becomes JSONObject.NULL, so the key stays in the output as a JSON null.
if (_o == null) return JSONObject.NULL;
// Numbers, booleans and strings pass through; any other object is written as its toString().
return _o instanceof Number || _o instanceof Boolean || _o instanceof String ? _o : String.valueOf(_o);
}
private static Object fromjson(Object _o) throws Exception{
if (_o instanceof JSONObject) {
Map.MyMap _m = new Map.MyMap();
for (Iterator<String> _k = ((JSONObject) _o).keys(); _k.hasNext();) {
String _key = _k.next();
_m.put(_key,fromjson(((JSONObject) _o).get(_key)));
}
return _m;
}
if (_o instanceof JSONArray) {
ArrayList<Object> _l = new ArrayList<Object>();
for (int _i = 0; _i < ((JSONArray) _o).length(); _i++) _l.add(fromjson(((JSONArray) _o).get(_i)));
return _l;
}
// JSON null comes back as Java null, undoing tojson's mapping.
return _o == JSONObject.NULL ? null : _o;
}
/**
 * The date of the business day: before the cut-off time ("HH:mm:ss") it is still yesterday's.
 */
public String  _businessdate(String _cutoff) throws Exception{
Calendar _c = Calendar.getInstance();
// Fixed-width "HH:mm:ss" strings compare correctly as text. With a cut-off of "06:00:00", 05:30:00
// gives yesterday's date, while exactly 06:00:00 gives today's.
if (new SimpleDateFormat("HH:mm:ss").format(_c.getTime()).compareTo(_cutoff) < 0) _c.add(Calendar.DAY_OF_MONTH,-1);
return new SimpleDateFormat("yyyy-MM-dd").format(_c.getTime());
}
/**
 * From the first date-time to the second, both "yyyy-MM-dd HH:mm:ss"; negative fields when the second
 * comes first.
 */
public dateutils._period  _datediffbetweentwodates(String _date1,String _date2) throws Exception{
SimpleDateFormat _f = new SimpleDateFormat(_datetimeformat);
// Both strings are parsed with _datetimeformat, so text in any other layout throws a
// ParseException.
return dateutils._periodbetween(ba,_f.parse(_date1).getTime(),_f.parse(_date2).getTime());
}
public String  _now() throws Exception{
return new SimpleDateFormat(_datetimeformat).format(new java.util.Date());
}
public String  _datetimeasstr() throws Exception{
return _now();
}
public Object  _objectclone(Object _o) throws Exception{
// Makes a deep copy by serializing and deserializing, so it works only for types that
// B4XSerializator supports.
B4XSerializator _ser = new B4XSerializator();
return _ser.ConvertBytesToObject(_ser.ConvertObjectToBytes(_o));
}
/**
 * One map per attached USB device; deviceIdxUsbSerial is the index UsbSerial takes (from 1).
 */
public List  _usbgetinfo(UsbManagerWrapper _usbmanager) throws Exception{
List _l = new List();
_l.Initialize();
UsbManagerWrapper.UsbDeviceWrapper[] _devices = _usbmanager.GetDevices();
for (int _i = 0; _i < _devices.length; _i++) {
String _name = _devices[_i].getProductName();
// deviceIdxUsbSerial is the array position plus one, so the first device gets 1; a missing product
// name becomes "".
_l.Add(Common.createMap(new Object[] {(Object)("mProductName"),(Object)(_name == null ? "" : _name),(Object)("mVendorId"),(Object)(_devices[_i].getVendorId()),(Object)("mProductId"),(Object)(_devices[_i].getProductId()),(Object)("deviceIdxUsbSerial"),(Object)(_i+1)}).getObject());
}
return _l;
}
/**
 * One map per IPv4 address of each network interface: displayname, macaddr, ip.
 */
public List  _networkgetdevicesinformation() throws Exception{
List _l = new List();
_l.Initialize();
java.util.Enumeration<NetworkInterface> _interfaces = NetworkInterface.getNetworkInterfaces();
// getNetworkInterfaces returns null when the device has no interfaces, which gives an empty list.
if (_interfaces == null) return _l;
for (NetworkInterface _ni : Collections.list(_interfaces)) {
byte[] _hw = _ni.getHardwareAddress();
StringBuilder _mac = new StringBuilder();
// Bytes print as colon-separated uppercase hex pairs, with bytes like -1 shown as "FF". An
// interface without a hardware address, such as loopback, gets "".
for (int _i = 0; _hw != null && _i < _hw.length; _i++) _mac.append(_i == 0 ? "" : ":").append(String.format("%02X",_hw[_i]));
for (InetAddress _a : Collections.list(_ni.getInetAddresses())) {
// Only IPv4 addresses add rows, so an interface with two of them gives two maps and one with only
// IPv6 gives none.
if (_a instanceof Inet4Address) _l.Add(Common.createMap(new Object[] {(Object)("displayname"),(Object)(_ni.getDisplayName()),(Object)("macaddr"),(Object)(_mac.toString()),(Object)("ip"),(Object)(_a.getHostAddress())}).getObject());
}
}
return _l;
}
public boolean  _hasinternetconnection() throws Exception{
// getActiveNetworkInfo returns null when no network is active, which counts as no connection.
NetworkInfo _info = ((ConnectivityManager) BA.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
return _info != null && _info.isConnected();
}
/**
 * Completes with the answer's text, "" on failure.
 */
public Common.ResumableSubWrapper  _httpgeturl(String _url) throws Exception{
return httprequest(0,_url,null,"","","");
}
/**
 * Posts the map as JSON; completes with the JSON answer as a Map, empty on failure.
 */
public Common.ResumableSubWrapper  _httppostjson(String _url,Map _data) throws Exception{
return httprequest(1,_url,null,_jsonmaptostr(_data),"","");
}
/**
 * Posts the name/value pairs as a form; completes with the JSON answer as a Map, empty on failure.
 */
public Common.ResumableSubWrapper  _httppostform(String _url,String[] _params) throws Exception{
StringBuilder _form = new StringBuilder();
// Reads name/value pairs and drops a trailing odd name. ["a","x y","b","1"] gives "a=x+y&b=1".
for (int _i = 0; _i + 1 < _params.length; _i += 2) _form.append(_i == 0 ? "" : "&").append(URLEncoder.encode(_params[_i],"UTF-8")).append("=").append(URLEncoder.encode(_params[_i+1],"UTF-8"));
return httprequest(2,_url,null,_form.toString(),"","");
}
/**
 * GETs the url with the name/value pairs and saves the answer as dir/fileName; completes with whether
 * it was saved.
 */
public Common.ResumableSubWrapper  _httpdownloadfile(String _url,String[] _params,String _dir,String _filename) throws Exception{
return httprequest(3,_url,_params,"",_dir,_filename);
}
private Common.ResumableSubWrapper httprequest(int _kind,String _url,String[] _params,String _body,String _dir,String _filename) throws Exception{
// Calling resume with state 0 starts the job and returns at WaitFor, so this method returns before
// any answer arrives.
ResumableSub_HttpRequest rsub = new ResumableSub_HttpRequest(this,_kind,_url,_params,_body,_dir,_filename);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public List  _dbselect(SQL _mysql,String _sql,String[] _par) throws Exception{
return utils._dbselect(ba,_mysql,_sql,_par);
}
public String  _dbdo(SQL _mysql,String _sql,String[] _par) throws Exception{
return utils._dbdo(ba,_mysql,_sql,_par);
}
/**
 * The ESC/POS raster bytes of the image, through utils' routine for image files.
 */
public byte[]  _b4ximagetobytes(B4XViewWrapper.B4XBitmapWrapper _bmp) throws Exception{
// Always writes the same cache file, overwriting the previous image; PNG ignores the quality of
// 100.
File.OutputStreamWrapper _out = File.OpenOutput(File.getDirInternalCache(),"b4ximage.png",Common.False);
_bmp.WriteToStream(_out.getObject(),(int) (100),android.graphics.Bitmap.CompressFormat.PNG);
_out.Close();
return utils._escpos_getbytesforbitmap(ba,File.getDirInternalCache(),"b4ximage.png");
}
/**
 * Deletes the files of the folder; its subfolders too (with their content) when deletesubfolders.
 */
public String  _folderdeletefiles(String _folder,boolean _deletesubfolders) throws Exception{
List _files = File.ListFiles(_folder);
for (int _i = 0; _i < _files.getSize(); _i++) {
String _f = BA.ObjectToString(_files.Get(_i));
// Plain files are always deleted; when _deletesubfolders is false, subfolders and their contents
// are left in place.
if (File.IsDirectory(_folder,_f) == false) {
File.Delete(_folder,_f);
} else if (_deletesubfolders) {
// Empties the subfolder first, so the Delete after it acts on an empty folder.
_folderdeletefiles(File.Combine(_folder,_f),Common.True);
File.Delete(_folder,_f);
}
}
return "";
}
/**
 * Sets a static address (/24), the default gateway and the DNS of the interface as root.
 */
public String  _ipaddressconfig(String _interface,String _ip,String _gateway,String _dns) throws Exception{
b4xpages._mainpage(ba)._runroottap("ifconfig "+_interface+" "+_ip+" netmask 255.255.255.0 up\n"+"ip route add default via "+_gateway+" dev "+_interface+"\n"+"setprop net.dns1 "+_dns);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Stores the sender and returns SubNotFound for every name, handling no sub itself.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
/**
 * One HttpJob: kind 0 GET (text), 1 POST JSON and 2 POST form (answer as Map), 3 GET to a file (Boolean).
 */
public static class ResumableSub_HttpRequest extends BA.ResumableSub {
public ResumableSub_HttpRequest(utilsv2 parent,int _kind,String _url,String[] _params,String _body,String _dir,String _filename) {
this.parent = parent;
this._kind = _kind;
this._url = _url;
this._params = _params;
this._body = _body;
this._dir = _dir;
this._filename = _filename;
}
utilsv2 parent;
int _kind;
String _url;
String[] _params;
String _body;
String _dir;
String _filename;
/**
 * Holds the job between the start (state 0) and the jobdone resume (state 1).
 */
httpjob _j = null;

/**
 * The failure value has the same type as a success for each kind ("" text, False, empty Map), so
 * callers need no type check.
 */
Object failure() {
if (_kind == 0) return "";
if (_kind == 3) return Common.False;
Map _m = new Map();
_m.Initialize();
return _m;
}

@Override
public void resume(BA ba, Object[] result) throws Exception{
// state is set to -1 on entry, so a resume in any state other than 0 or 1 does nothing.
switch (state) {
case 0:
this.state = -1;
try {
_j = new httpjob();
_j._initialize(ba,"",parent);
if (_kind == 0) _j._download(_url);
else if (_kind == 3) _j._download2(_url,_params);
else {
_j._poststring(_url,_body);
// The content type is set on the request that _poststring has just built, so it must come after
// that call.
if (_kind == 1) _j._getrequest().SetContentType("application/json");
}
} catch (Exception e) {
// If the job fails to start, the failure is logged and the sub completes at once without waiting
// for jobdone.
ba.setLastException(e);
Common.LogImpl("","HTTP "+_url+": "+Common.LastException(ba).getMessage(),Common.Colors.Red);
Common.ReturnFromResumableSub(this,failure());
return;
}
// Waits for the jobdone event of this job; state 1 makes the next resume read the result.
Common.WaitFor("jobdone",ba,this,(Object)(_j));
this.state = 1;
return;
case 1:
this.state = -1;
// Starts as the failure value and is replaced only when the matching success branch finishes.
Object _res = failure();
try {
if (_j._success && _kind == 0) _res = _j._getstring();
else if (_j._success && _kind == 3) {
// Reads the whole body into memory, then overwrites dir/fileName, since append is False.
byte[] _data = Common.Bit.InputStreamToBytes(_j._getinputstream().getObject());
File.OutputStreamWrapper _out = File.OpenOutput(_dir,_filename,Common.False);
_out.WriteBytes(_data,(int) (0),_data.length);
_out.Close();
_res = Common.True;
} else if (_j._success) _res = parent._jsonstrtomap(_j._getstring());
else Common.LogImpl("","HTTP "+_url+": "+_j._errormessage,Common.Colors.Red);
} catch (Exception e) {
// An exception while reading (for example a non-object JSON answer) is logged, and the failure
// value is kept.
ba.setLastException(e);
Common.LogImpl("","HTTP "+_url+": "+Common.LastException(ba).getMessage(),Common.Colors.Red);
}
// The job is released on every path here, after its result has been read.
_j._release();
Common.ReturnFromResumableSub(this,_res);
return;
}
}
}
}
