/*
 * Serves a queue-ticket kiosk over HTTP: `_initialize` copies the data folders and database from
 * the main page and binds the server under the event name "httpServer", `_start` opens the port,
 * and every request then lands in `_httpserver_handlerequest`, which routes it by URI. The
 * handlers read and change the `tickets` and `queues` tables, read or change the main page's kiosk
 * config, and push websocket messages so screens follow along. Three fields carry state from one
 * call to the next and decide which ticket gets called: `_customrulecalls`, `_ruleinprogress` and
 * `_priorityalternance`. The file `http_need_reload.txt` acts as a flag: the config handlers set
 * it, and `/reload_needed` reads it and clears it.
 */
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.HttpServer;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.Servlet;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.sql.SQL;

import b4a.StringFunctions2.stringfunctions2;
import b4a.example.dateutils;
import b4a.example.encoding;
import b4a.example.esc_pos;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Requests reach the underscored methods through the runtime's sub table, which `innerInitialize`
 * builds from this class; `callSub` at the end has no name of its own to dispatch.
 */
public class mhttp extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares it. The first instance fills it from this class through
     * `loadHtSubs`, and later instances pass it straight to their BA.
     */
    private static HashMap<String, Method> htSubs;
    /**
     * Creates the BA only once per instance, but runs `_class_globals` on every call. Calling
     * `_initialize` again therefore resets the caches and the rule state to fresh, uninitialized
     * objects.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "org.valdevia.miravision.launcher.app.mhttp");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // In shell mode `_class_globals` is called directly through reflection. Otherwise it is
        // raised as the "class_globals" event through the BA.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", mhttp.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public StringUtils _su = null;
public stringfunctions2 _sf = null;
/**
 * Root folder for the files served by the default route. The directory part of the URI is appended
 * to it as it is, so "/img/a.png" is read from `_datadir + "/img"` as "a.png".
 */
public String _datadir = "";
public String _datadirqueues = "";
/**
 * Folder that holds `config.json`, `ticket_paper.txt` and the flag files `printer_low_paper`,
 * `printer_in_error` and `http_need_reload.txt`. For these flags only the file's presence matters.
 */
public String _datadirfull = "";
/**
 * The main page's database connection, copied in `_initialize`. Every query in this class goes
 * through it via `utils._dbselect` and `utils._dbdo`.
 */
public SQL _sql1 = null;
public HttpServer _server = null;
public int _serverport = 0;
/**
 * Cache for asset templates, filled by `_httpgettemplate`.
 */
public Map _templates = null;
/**
 * Keyed by rule id, which is the rule's 1-based position in the config's "rules" list. Each value
 * is the list of `{queue, number}` calls still pending for that rule. Entries live across
 * requests, so a rule's alternance moves forward one call at a time.
 */
public Map _customrulecalls = null;
/**
 * Remaining calls of the last rule that produced a ticket. After a rule call it holds the same
 * list object as that rule's `_customrulecalls` entry, so each decrement here also shrinks that
 * entry.
 */
public List _ruleinprogress = null;
/**
 * Per-queue countdown of priority calls left before a normal ticket gets its turn. It is cloned
 * from the main page's `_priorityalternanceoriginal` and reset from it in `_getticket`.
 */
public Map _priorityalternance = null;
public utilsv2 _u = null;
public dateutils _dateutils = null;
public encoding _encoding = null;
public esc_pos _esc_pos = null;
public org.valdevia.miravision.launcher.app.main _main = null;
public org.valdevia.miravision.launcher.app.utils _utils = null;
public org.valdevia.miravision.launcher.app.mdb _mdb = null;
public org.valdevia.miravision.launcher.app.acitivtyutils _acitivtyutils = null;
public org.valdevia.miravision.launcher.app.reboot _reboot = null;
public org.valdevia.miravision.launcher.app.starter _starter = null;
public org.valdevia.miravision.launcher.app.b4xpages _b4xpages = null;
public org.valdevia.miravision.launcher.app.b4xcollections _b4xcollections = null;
public org.valdevia.miravision.launcher.app.httputils2service _httputils2service = null;
public org.valdevia.miravision.launcher.app.xuiviewsutils _xuiviewsutils = null;
/**
 * Sends success "1" right after starting the check, without waiting for its outcome.
 */
public String  _apicloudcheckdeviceimages(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
_resp.SetContentType("text/json");
// ConfigCloudCheck runs KioskImagesCloudCheck itself once device_get has answered with the current list.
b4xpages._mainpage(getActivityBA())._configcloudcheck();
_httpjsonsuccess(_resp,BA.NumberToString(1));
return "";
}
/**
 * Updates the main page's shared kiosk config, then returns the whole config as JSON. A later
 * reader of that map therefore sees the printer flags as they stood at the last `/config` request.
 */
public String  _apiconfig(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
_resp.SetContentType("text/json");
// A flag file counts by its presence alone; its contents are never read. When the file is absent
// the key is removed, so the JSON drops it rather than sending 0.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"printer_low_paper")) { 
b4xpages._mainpage(getActivityBA())._kioskconfig.Put((Object)("printer_low_paper"),(Object)(1));
 }else {
b4xpages._mainpage(getActivityBA())._kioskconfig.Remove((Object)("printer_low_paper"));
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"printer_in_error")) { 
b4xpages._mainpage(getActivityBA())._kioskconfig.Put((Object)("printer_in_error"),(Object)(1));
 }else {
b4xpages._mainpage(getActivityBA())._kioskconfig.Remove((Object)("printer_in_error"));
 };
_resp.SendString(_u._jsonmaptostr(b4xpages._mainpage(getActivityBA())._kioskconfig));
return "";
}
/**
 * Reloads the config from `config.json` and raises the reload flag for pollers of
 * `/reload_needed`. If the file is missing it answers with an error and changes nothing.
 */
public String  _apiconfigreload(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
_resp.SetContentType("text/json");
anywheresoftware.b4a.keywords.Common.LogImpl("861341699","ApiConfigReload",anywheresoftware.b4a.keywords.Common.Colors.Blue);
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"config.json")==anywheresoftware.b4a.keywords.Common.False) { 
_httpjsonerror(_resp,"Missing config.json file...");
 }else {
b4xpages._mainpage(getActivityBA())._readkioskconfig(anywheresoftware.b4a.keywords.Common.True);
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"http_need_reload.txt")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.WriteString(_datadirfull,"http_need_reload.txt","1");
 };
// Rule ids are positions in the rules list, so after a reload an old id could point to a different
// rule. Clearing both lists makes every rule rebuild its call sequence from the new config.
if (_customrulecalls.IsInitialized()) { 
_customrulecalls.Clear();
 };
if (_ruleinprogress.IsInitialized()) { 
_ruleinprogress.Clear();
 };
_httpjsonsuccess(_resp,BA.NumberToString(1));
 };
return "";
}
/**
 * Writes the `config` parameter to `config.json` exactly as received and reloads it. An empty
 * parameter writes nothing, yet the reply is still success "1". The rule state is left as it is
 * here, unlike in `_apiconfigreload`.
 */
public String  _apiconfigupdate(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _config = "";
_resp.SetContentType("text/json");
_config = "";
_config = _req.GetParameter("config");
if ((_config).equals("") == false) { 
anywheresoftware.b4a.keywords.Common.File.WriteString(_datadirfull,"config.json",_config);
b4xpages._mainpage(getActivityBA())._readkioskconfig(anywheresoftware.b4a.keywords.Common.True);
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"http_need_reload.txt")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.WriteString(_datadirfull,"http_need_reload.txt","1");
 };
 };
_httpjsonsuccess(_resp,BA.NumberToString(1));
return "";
}
/**
 * Takes the target path and the uploaded file name for the form field `upfile`, and only logs
 * them.
 */
public String  _apihandleupload(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _currentpath = "";
String _filename = "";
_currentpath = "";
_filename = "";
// Drops the eight-character "/upload/" prefix before URL-decoding. For example, "/upload/my%20dir"
// gives "my dir".
_currentpath = _httpdecodepath(_req.getRequestURI().substring(("/upload/").length()));
_filename = _req.GetUploadedFile("upfile");
anywheresoftware.b4a.keywords.Common.LogImpl("861800452","##### CurrentPath: "+_currentpath,0);
anywheresoftware.b4a.keywords.Common.LogImpl("861800453","############### "+"ApiHandleUpload"+" - "+BA.NumberToString(_filename.length()),0);
return "";
}
/**
 * Prints one ticket from the `print` parameter. It adds the current time fields, chooses USB or
 * Bluetooth from the main page's printer type, and answers success once the print call returns.
 * Both `print` and `number` must be non-empty, although `number` is only checked, not used.
 */
public String  _apiprint(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
Map _jm = null;
Map _ticket = null;
String _ticketpaper = "";
String _genticketmethod = "";
String _printerip = "";
String _print = "";
String _number = "";
anywheresoftware.b4a.objects.collections.Map _retorno = null;
_resp.SetContentType("text/json");
_jm = new Map();
_ticket = new Map();
_ticketpaper = "";
_retorno = new anywheresoftware.b4a.objects.collections.Map();
_print = "";
_number = "";
_jm.Initialize();
_jm.Put((Object)("success"),(Object)("1"));
_print = _req.GetParameter("print");
_number = _req.GetParameter("number");
if ((_print).equals("")) { 
_httpjsonerror(_resp,"Missing print parameter...");
 }else if((_number).equals("")) { 
_httpjsonerror(_resp,"Missing number parameter...");
 }else {
// The `print` text is turned into an object by `utils._strtoobj` and then wrapped as a map. The
// decoded value must therefore be a map, or the cast throws and the dispatcher answers 500.
_ticket = (anywheresoftware.b4a.objects.collections.Map) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(utils._strtoobj(getActivityBA(),_print))));
// The paper layout comes from `ticket_paper.txt` in the full data folder. If that file is missing
// the read throws and the request ends in the dispatcher's 500 path.
_ticketpaper = anywheresoftware.b4a.keywords.Common.File.ReadString(_datadirfull,"ticket_paper.txt");
anywheresoftware.b4a.keywords.Common.LogImpl("860882971","ApiPrint, printerTypeInUse: "+b4xpages._mainpage(getActivityBA())._printertypeinuse,anywheresoftware.b4a.keywords.Common.Colors.Blue);
// `DateTime.setDateFormat` changes a process-wide format. After these three calls it stays at
// "yyyy-MM-dd HH:mm" for any later `DateTime.Date` caller that does not set its own. At 14:05, for
// example, "hour" becomes "14:05".
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("HH:mm");
_ticket.Put((Object)("hour"),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd");
_ticket.Put((Object)("date"),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm");
_ticket.Put((Object)("datetime"),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())));
_genticketmethod = "";
_genticketmethod = BA.ObjectToString(b4xpages._mainpage(getActivityBA())._kioskconfig.Get((Object)("print_gen_ticket_method")));
_printerip = "";
_printerip = BA.ObjectToString(b4xpages._mainpage(getActivityBA())._kioskconfig.Get((Object)("printer_ip")));
// Method "3" with a printer IP set switches the main page to "usb" for this and all later prints,
// because the type is stored on the main page and not restored.
if ((_genticketmethod).equals("3") && (_printerip).equals("") == false) { 
b4xpages._mainpage(getActivityBA())._printertypeinuse = "usb";
 };
anywheresoftware.b4a.keywords.Common.LogImpl("860882993","antes de print - "+b4xpages._mainpage(getActivityBA())._printertypeinuse,0);
// With no printer type set nothing is printed, yet the reply below still reports success.
if ((b4xpages._mainpage(getActivityBA())._printertypeinuse).equals("") == false) { 
if ((b4xpages._mainpage(getActivityBA())._printertypeinuse).equals("usb")) { 
b4xpages._mainpage(getActivityBA())._usbprintticket(_ticketpaper,_ticket);
 }else {
b4xpages._mainpage(getActivityBA())._printerbt_printticket(_ticketpaper,_ticket);
 };
 };
anywheresoftware.b4a.keywords.Common.LogImpl("860883005","depois de print",0);
_retorno.Initialize();
_retorno.Put((Object)("success"),(Object)("1"));
_resp.SendString(_u._jsonmaptostr(_retorno));
 };
return "";
}
/**
 * Sets a queue's `inactive` column from `active`. Both `queue` and `active` must be non-empty. The
 * update does not check that the queue exists, so an unknown queue still gets success "1".
 */
public String  _apiqueueactive(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _queue = "";
String _active = "";
int _inactive = 0;
_queue = "";
_active = "";
_queue = _req.GetParameter("queue");
_active = _req.GetParameter("active");
if ((_queue).equals("")) { 
_httpjsonerror(_resp,"Missing queue parameter...");
 }else if((_active).equals("")) { 
_httpjsonerror(_resp,"Missing active parameter...");
 }else {
_inactive = 0;
// Only the exact value "0" deactivates. Any other non-empty value, such as "1" or "no", stores
// `inactive` = 0.
if ((_active).equals("0")) { 
_inactive = (int) (1);
 }else {
_inactive = (int) (0);
 };
utils._dbdo(getActivityBA(),_sql1,"UPDATE queues SET inactive = ? WHERE queue = ?",new String[]{BA.NumberToString(_inactive),_queue});
_httpjsonsuccess(_resp,BA.NumberToString(1));
 };
return "";
}
/**
 * Lists queues that are open right now, each with its count of uncalled tickets. The reply is
 * JSON, or a flat text form when `format=text`.
 */
public String  _apiqueues(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _show_hidden = "";
String _format = "";
anywheresoftware.b4a.objects.collections.List _list = null;
String _weekday = "";
anywheresoftware.b4a.objects.collections.List _list_res = null;
boolean _activequeue = false;
Map _queue = null;
anywheresoftware.b4a.objects.collections.List _days = null;
anywheresoftware.b4a.objects.collections.List _res = null;
int _pending_tickets = 0;
Map _m = null;
String _content = "";
String _name = "";
String _color = "";
String _weekdays = "";
String _hours_from = "";
String _hours_to = "";
_show_hidden = _req.GetParameter("show_hidden");
_format = _req.GetParameter("format");
// Any non-empty `show_hidden`, even "0", includes queues with `visible` other than 1.
if ((_show_hidden).equals("")) { 
_list = utils._dbselect(getActivityBA(),_sql1,"SELECT * FROM queues WHERE visible = 1 ORDER BY queue",(String[])(anywheresoftware.b4a.keywords.Common.Null));
 }else {
_list = utils._dbselect(getActivityBA(),_sql1,"SELECT * FROM queues ORDER BY queue",(String[])(anywheresoftware.b4a.keywords.Common.Null));
 };
// The day number is turned into a string because the `weekdays` column is split into strings.
// Entries therefore must match exactly: in "2, 3" the entry " 3" never equals "3".
_weekday = BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_list_res = new anywheresoftware.b4a.objects.collections.List();
_list_res.Initialize();
final int _size = _list.getSize();
for (int _i = 0; _i < _size; _i++) {
_queue = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list.Get(_i));
// A queue restricted to some weekdays is only active on those days
if (_queue.Get((Object)("weekdays"))!= null && (_queue.Get((Object)("weekdays"))).equals("") == false) { 
_days = anywheresoftware.b4a.keywords.Common.ArrayToList(anywheresoftware.b4a.keywords.Common.Regex.Split(",",BA.ObjectToString(_queue.Get((Object)("weekdays")))));
_activequeue = _days.getSize()==0 || _days.IndexOf((Object)(_weekday))>=0;
 }else {
_activequeue = true;
 };
// The hour window is checked by `utils._hourrangeisvalid` only when both ends are set. A queue
// with just one end set counts as open all day.
if (_activequeue && (_queue.GetDefault((Object)("hours_from"),(Object)(""))).equals("") == false && (_queue.GetDefault((Object)("hours_to"),(Object)(""))).equals("") == false) { 
_activequeue = utils._hourrangeisvalid(getActivityBA(),BA.ObjectToString(_queue.Get((Object)("hours_from"))),BA.ObjectToString(_queue.Get((Object)("hours_to"))));
 };
// Closed queues are left out of the result entirely, not returned with a flag.
if (_activequeue) { 
_res = utils._dbselect(getActivityBA(),_sql1,"SELECT COUNT(*) AS pending FROM tickets WHERE queue = ? AND called IS NULL",new String[]{BA.ObjectToString(_queue.Get((Object)("queue")))});
_pending_tickets = (int) (0);
if (_res.getSize()>0) { 
_pending_tickets = (int) (BA.ObjectToNumber(((Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _res.Get(0))).Get((Object)("pending"))));
 };
_queue.Put((Object)("pending_tickets"),(Object)(_pending_tickets));
_list_res.Add(_queue.getObject());
 };
}
// Text records are joined with '@', and fields are "key=value" pairs joined with '#'. One record
// looks like "id=3#...#color=ff0000@".
if ((_format).equals("text")) { 
_resp.SetContentType("text/plain");
_content = "";
final int _size1 = _list_res.getSize();
for (int _i = 0; _i < _size1; _i++) {
_m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list_res.Get(_i));
// '#', '@' and '=' are separators of the text format
_name = BA.ObjectToString(_m.Get((Object)("name"))).replace("#","").replace("@","").replace("=","");
_color = BA.ObjectToString(_m.Get((Object)("color"))).replace("#","").replace("@","").replace("=","");
_weekdays = BA.ObjectToString(_m.Get((Object)("weekdays"))).replace("#","").replace("@","").replace("=","");
_hours_from = BA.ObjectToString(_m.Get((Object)("hours_from"))).replace("#","").replace("@","").replace("=","");
_hours_to = BA.ObjectToString(_m.Get((Object)("hours_to"))).replace("#","").replace("@","").replace("=","");
_content = _content+("id"+"="+BA.ObjectToString(_m.Get((Object)("id")))+"#"+"datetime"+"="+BA.ObjectToString(_m.Get((Object)("datetime")))+"#"+"queue"+"="+BA.ObjectToString(_m.Get((Object)("queue")))+"#"+"name"+"="+_name+"#"+"visible"+"="+BA.ObjectToString(_m.Get((Object)("visible")))+"#"+"priority"+"="+BA.ObjectToString(_m.Get((Object)("priority")))+"#"+"print"+"="+BA.ObjectToString(_m.Get((Object)("print")))+"#"+"weekdays"+"="+_weekdays+"#"+"hours_from"+"="+_hours_from+"#"+"hours_to"+"="+_hours_to+"#"+"last_number_called"+"="+BA.ObjectToString(_m.Get((Object)("last_number_called")))+"#"+"color"+"="+_color+"@");
}
// Drop the trailing record separator
_resp.SendString(_content.length() > 0 ? _content.substring((int) (0),(int) (_content.length()-1)) : _content);
 }else {
// The JSON form sends the row maps as they are, with every queue column plus `pending_tickets`.
_resp.SetContentType("text/json");
_resp.SendString(_u._jsonlisttostr(_list_res));
 };
return "";
}
/**
 * Resets `last_number_called` to 0 for one queue, or for all queues when `queue` is empty. Tickets
 * are not touched. The websocket message carries the queue as given, so an empty queue tells
 * screens that all queues restarted.
 */
public String  _apiqueuesrestart(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _queue = "";
Map _m = null;
_resp.SetContentType("text/json");
_queue = "";
_queue = _req.GetParameter("queue");
if ((_queue).equals("")) { 
utils._dbdo(getActivityBA(),_sql1,"UPDATE queues SET last_number_called = 0",(String[])(anywheresoftware.b4a.keywords.Common.Null));
 }else {
utils._dbdo(getActivityBA(),_sql1,"UPDATE queues SET last_number_called = 0 WHERE queue = ?",new String[]{_queue});
 };
if (b4xpages._mainpage(getActivityBA())._websocket.IsInitialized()) { 
_m = new Map();
_m = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("action"),(Object)("queues_restart"),(Object)("queue"),(Object)(_queue)});
b4xpages._mainpage(getActivityBA())._websocket._send(_m);
 };
_httpjsonsuccess(_resp,BA.NumberToString(1));
return "";
}
/**
 * With `create_file=1` it raises the flag. Otherwise it reports the flag and deletes it, so only
 * the first poller after a change gets `reload` 1; the next one gets 0. Printer flags are added
 * only when present, as 1.
 */
public String  _apireloadneeded(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
Map _ret = null;
int _val = 0;
if ((_req.GetParameter("create_file")).equals("1")) { 
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"http_need_reload.txt")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.WriteString(_datadirfull,"http_need_reload.txt","1");
 };
// This branch leaves the response content type unset, unlike most handlers here.
_ret = new Map();
_ret.Initialize();
_ret.Put((Object)("success"),(Object)("1"));
_resp.SendString(_u._jsonmaptostr(_ret));
 }else {
_val = 0;
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"http_need_reload.txt")) { 
_val = (int) (1);
anywheresoftware.b4a.keywords.Common.File.Delete(_datadirfull,"http_need_reload.txt");
 }else {
_val = (int) (0);
 };
_ret = new Map();
_ret.Initialize();
_ret.Put((Object)("reload"),(Object)(_val));
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"printer_low_paper")) { 
_ret.Put((Object)("printer_low_paper"),(Object)(1));
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"printer_in_error")) { 
_ret.Put((Object)("printer_in_error"),(Object)(1));
 };
_resp.SendString(_u._jsonmaptostr(_ret));
 };
return "";
}
/**
 * Asks the connected screens to restart through the websocket. If the socket is not initialized it
 * still answers success.
 */
public String  _apiscreensrestart(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
Map _m = null;
_resp.SetContentType("text/json");
anywheresoftware.b4a.keywords.Common.LogImpl("861407235","ApiScreensRestart",anywheresoftware.b4a.keywords.Common.Colors.Blue);
if (b4xpages._mainpage(getActivityBA())._websocket.IsInitialized()) { 
_m = new Map();
_m = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("action"),(Object)("screens_restart")});
b4xpages._mainpage(getActivityBA())._websocket._send(_m);
 };
_httpjsonsuccess(_resp,BA.NumberToString(1));
return "";
}
/**
 * Starts the main page's software update and answers success right away, so its outcome is not
 * reported here.
 */
public String  _apisoftwareupdate(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
_resp.SetContentType("text/json");
b4xpages._mainpage(getActivityBA())._softwareinternetupdateexternal();
_httpjsonsuccess(_resp,BA.NumberToString(1));
return "";
}
/**
 * Calls the next ticket for a station. It first applies any config "rules" (unless `recall=1`); if
 * a rule yields a ticket, that ticket is called. If no rule fits and none uses the "next"
 * operator, the request is refused. Otherwise it falls through to a direct pick by queue, number
 * or `queues_to_use`. The called ticket is stamped with the station, the queue's last number is
 * updated, and the ticket goes to the screens and back to the caller.
 */
public String  _apiticketcall(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _queue = "";
String _station = "";
String _station_name = "";
String _station_obs = "";
String _sound = "";
String _number = "";
String _gaveup = "";
String _queues_to_use = "";
String _recall = "";
anywheresoftware.b4a.objects.collections.List _list = null;
anywheresoftware.b4a.objects.collections.List _tickets = null;
Map _m_temp = null;
Map _ticket = null;
Map _message = null;
String _station_name_fixed = "";
String _station_obs_fixed = "";
boolean _gotgonext = false;
int _ruleapplied = 0;
int _stoprules = 0;
int _ruleid = 0;
_resp.SetContentType("text/json");
_queue = _req.GetParameter("queue");
_station = _req.GetParameter("station");
_station_name = _req.GetParameter("station_name");
_station_obs = _req.GetParameter("station_obs");
_sound = _req.GetParameter("sound");
_number = _req.GetParameter("number");
_gaveup = _req.GetParameter("gaveup");
_queues_to_use = _req.GetParameter("queues_to_use");
_recall = _req.GetParameter("recall");
anywheresoftware.b4a.keywords.Common.LogImpl("861603854","####### ApiTicketCall: queue: "+_queue+", station: "+_station+", station_name: "+_station_name+", recall: "+_recall+", queues_to_use: "+_queues_to_use,0);
// The sound flag defaults to "0" and is passed on to the screens with the ticket.
if ((_sound).equals("")) { 
_sound = "0";
 };
if ((_station).equals("")) { 
_httpjsonerror(_resp,"Missing station parameter...");
 }else if((_station_name).equals("")) { 
_httpjsonerror(_resp,"Missing station_name parameter...");
 }else {
// The last ticket called by this station was given up
if ((_gaveup).equals("1")) { 
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\tSELECT MAX(id) AS id FROM tickets WHERE station = ?\n\t\t",new String[]{_station});
if (_list.getSize()>0) { 
_m_temp = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list.Get(0));
utils._dbdo(getActivityBA(),_sql1,"UPDATE tickets SET gaveup = ? WHERE id = ?",new String[]{"1",BA.ObjectToString(_m_temp.Get((Object)("id")))});
 };
 };
_list = new anywheresoftware.b4a.objects.collections.List();
_gotgonext = false;
// Forget rules whose pending calls are exhausted
BA.IterableList _keys = _customrulecalls.Keys();
final int _keyssize = _keys.getSize();
for (int _k = 0; _k < _keyssize; _k++) {
// Keys were stored as `Integer` rule ids, so they are read back as int to look up and remove the
// same entries.
int _key = (int) BA.ObjectToNumber(_keys.Get(_k));
if (((List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _customrulecalls.Get(_key))).getSize()==0) { 
_customrulecalls.Remove(_key);
 };
}
// A recall skips all rule logic and goes straight to the direct pick below.
if ((_recall).equals("1") == false && b4xpages._mainpage(getActivityBA())._kioskconfig.ContainsKey((Object)("rules"))) { 
_ruleapplied = 0;
// Continues the last successful rule before evaluating any other. Each pass takes one call from
// the head entry, removing it when its count reaches 0, and asks that queue for a ticket. Empty
// queues use up their calls. For example, with [{A,2},{B,1}] and A empty: A→1 (none), A→0 and
// removed (none), B→0 and removed, and B's ticket is taken.
if (_ruleinprogress.getSize()>0) { 
anywheresoftware.b4a.keywords.Common.LogImpl("861603902","Will carry on a rule in progress...",0);
while (_ruleinprogress.getSize()>0) {
_m_temp = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _ruleinprogress.Get(0));
int _remaining = (int) BA.ObjectToNumber(_m_temp.Get((Object)("number")))-1;
if (_remaining<=0) { 
_ruleinprogress.RemoveAt(0);
 }else {
_m_temp.Put((Object)("number"),(Object)(_remaining));
_ruleinprogress.Set(0,_m_temp.getObject());
 };
_list = _getticket(BA.ObjectToString(_m_temp.Get((Object)("queue"))),"",_queues_to_use);
if (_list.getSize()>0) { 
_ruleapplied = 1;
break;
 };
}
 };
// The business date uses `_u._businessdate` with a 05:00:00 boundary. The clock time is appended
// to it, giving something like "<business date> 14:05:00", so rule windows are compared on the
// same date base.
String _businessdate = _u._businessdate("05:00:00");
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("HH:mm");
String _datetime_now = _businessdate+" "+anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+":00";
List _rules = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) b4xpages._mainpage(getActivityBA())._kioskconfig.Get((Object)("rules")));
_stoprules = 0;
_ruleid = 0;
final int _rulessize = _rules.getSize();
// Rules are tried in config order, and the first rule that yields a ticket wins.
for (int _r = 0; _r < _rulessize; _r++) {
Map _rule = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _rules.Get(_r));
if (_stoprules==1) { 
break;
 };
// The id is counted before any skip, so it always equals the rule's 1-based position; the first
// rule has id 1. Once a rule has applied, the remaining rules are only counted and skipped.
_ruleid++;
if (_ruleapplied==1) { 
continue;
 };
anywheresoftware.b4a.keywords.Common.LogImpl("861603952","############################################################ "+BA.NumberToString(_ruleid),0);
List _week_days = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _rule.Get((Object)("week_days")));
// Empty `week_days` means every day. Otherwise today's day number must appear in the list as an
// Integer.
if (_week_days.getSize()>0 && _week_days.IndexOf((Object)(Integer.valueOf(anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(anywheresoftware.b4a.keywords.Common.DateTime.getNow()))))==-1) { 
continue;
 };
// A negative part in the period from `time_from` to now means now is still before the window. For
// example, from 09:00 at 08:30 gives -30 minutes, so the rule is skipped.
if (!"".equals(BA.ObjectToString(_rule.Get((Object)("time_from"))))) { 
dateutils._period _pr = _u._datediffbetweentwodates(_businessdate+" "+BA.ObjectToString(_rule.Get((Object)("time_from")))+":00",_datetime_now);
if (_pr.Seconds<0 || _pr.Minutes<0 || _pr.Hours<0) { 
continue;
 };
 };
// Same check for the end of the window: a negative period from now to `time_to` means the window
// has closed.
if (!"".equals(BA.ObjectToString(_rule.Get((Object)("time_to"))))) { 
dateutils._period _pr = _u._datediffbetweentwodates(_datetime_now,_businessdate+" "+BA.ObjectToString(_rule.Get((Object)("time_to")))+":00");
if (_pr.Seconds<0 || _pr.Minutes<0 || _pr.Hours<0) { 
continue;
 };
 };
// With `apply` missing or "all`, the rule fits every station. Any other value limits it to the
// station whose id equals `caller`.
if (!(_rule.GetDefault((Object)("apply"),(Object)("all")).equals("all") || (_station).equals(BA.ObjectToString(_rule.Get((Object)("caller")))))) { 
continue;
 };
// Build the pending call sequence of the rule from its alternance
if (!_customrulecalls.ContainsKey(_ruleid)) { 
// Each alternance entry is copied into a new map, so the countdowns below change only these copies
// and never the rule maps held in the kiosk config.
List _alternance = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _rule.Get((Object)("alternance")));
List _calls = new List();
_calls.Initialize();
final int _altsize = _alternance.getSize();
for (int _a = 0; _a < _altsize; _a++) {
Map _alt = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _alternance.Get(_a));
Map _call = new Map();
_call.Initialize();
_call.Put((Object)("queue"),_alt.Get((Object)("queue")));
_call.Put((Object)("number"),_alt.Get((Object)("number")));
_calls.Add(_call.getObject());
}
_customrulecalls.Put(_ruleid,_calls.getObject());
 };
anywheresoftware.b4a.keywords.Common.LogImpl("861604021","queue: "+BA.ObjectToString(_rule.GetDefault((Object)("queue"),(Object)("")))+", queue_to_compare: "+BA.ObjectToString(_rule.GetDefault((Object)("queue_to_compare"),(Object)("")))+", number_comparative: "+BA.ObjectToString(_rule.GetDefault((Object)("number_comparative"),(Object)("0")))+", operator: "+BA.ObjectToString(_rule.GetDefault((Object)("operator"),(Object)(""))),0);
// A "next" rule selects nothing itself; it only allows the direct pick at the end to run when no
// other rule yields a ticket.
if ("next".equals(BA.ObjectToString(_rule.GetDefault((Object)("operator"),(Object)(""))))) { 
_gotgonext = true;
 }else if(!"".equals(BA.ObjectToString(_rule.GetDefault((Object)("queue"),(Object)("")))) && !"".equals(BA.ObjectToString(_rule.GetDefault((Object)("queue_to_compare"),(Object)("")))) && BA.ObjectToNumber(_rule.GetDefault((Object)("number_comparative"),(Object)("0")))*1.0>0.0) { 
anywheresoftware.b4a.keywords.Common.LogImpl("861604029","regra que chama de acordo com x senhas de diferenca entre duas filas",0);
List _count1 = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\t\tSELECT COUNT(*) AS pending_tickets\n\t\t\t\t\tFROM tickets\n\t\t\t\t\tWHERE called IS NULL AND queue = ?\n\t\t\t\t",new String[]{BA.ObjectToString(_rule.Get((Object)("queue")))});
int _pending1 = (int) BA.ObjectToNumber(((Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _count1.Get(0))).Get((Object)("pending_tickets")));
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\t\tSELECT COUNT(*) AS pending_tickets\n\t\t\t\t\tFROM tickets\n\t\t\t\t\tWHERE called IS NULL AND queue = ?\n\t\t\t\t",new String[]{BA.ObjectToString(_rule.Get((Object)("queue_to_compare")))});
if (_pending1-(int) BA.ObjectToNumber(((Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list.Get(0))).Get((Object)("pending_tickets")))>=BA.ObjectToNumber(_rule.Get((Object)("number_comparative")))) { 
anywheresoftware.b4a.keywords.Common.LogImpl("861604060","Regra "+BA.NumberToString(_ruleid)+", TENHO DE CHAMAR1",0);
List _calls = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _customrulecalls.Get(_ruleid));
// Works through the rule's call sequence the same way as the in-progress loop above. Calls left
// after a hit become `_ruleinprogress`, and later rules are stopped.
while (_calls.getSize()>0) {
Map _call = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _calls.Get(0));
int _remaining = (int) BA.ObjectToNumber(_call.Get((Object)("number")))-1;
if (_remaining<=0) { 
_calls.RemoveAt(0);
 }else {
_call.Put((Object)("number"),(Object)(_remaining));
_calls.Set(0,_call.getObject());
 };
_list = _getticket(BA.ObjectToString(_call.Get((Object)("queue"))),"",_queues_to_use);
if (_list.getSize()>0) { 
if (_calls.getSize()>0) { 
_ruleinprogress = _calls;
 };
_stoprules = 1;
_ruleapplied = 1;
break;
 };
}
// If no queue in the sequence had a ticket, the sequence is dropped so it is rebuilt from the
// alternance next time. The loop then moves on to the next rule.
if (_list.getSize()==0) { 
_customrulecalls.Remove(_ruleid);
 };
continue;
 };
// When the condition is not met the rule's sequence is reset, so a partly used alternance starts
// over the next time the rule fires.
_customrulecalls.Remove(_ruleid);
anywheresoftware.b4a.keywords.Common.LogImpl("861604128","  Nada a fazer1...",0);
 }else if(!"".equals(BA.ObjectToString(_rule.GetDefault((Object)("queue"),(Object)("")))) && "".equals(BA.ObjectToString(_rule.GetDefault((Object)("queue_to_compare"),(Object)(""))))) { 
anywheresoftware.b4a.keywords.Common.LogImpl("861604134","regra que chama se uma determinada fila tiver mais do que x senhas a espera, queue: "+BA.ObjectToString(_rule.Get((Object)("queue"))),0);
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\t\tSELECT COUNT(*) AS pending_tickets\n\t\t\t\t\tFROM tickets\n\t\t\t\t\tWHERE called IS NULL AND queue = ?\n\t\t\t\t",new String[]{BA.ObjectToString(_rule.Get((Object)("queue")))});
Map _count = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list.Get(0));
anywheresoftware.b4a.keywords.Common.LogImpl("861604144","  queue: "+BA.ObjectToString(_rule.Get((Object)("queue")))+", pending_tickets: "+BA.ObjectToString(_count.Get((Object)("pending_tickets")))+", number_comparative: "+BA.ObjectToString(_rule.Get((Object)("number_comparative"))),0);
if (BA.ObjectToNumber(_count.Get((Object)("pending_tickets")))>BA.ObjectToNumber(_rule.Get((Object)("number_comparative")))) { 
anywheresoftware.b4a.keywords.Common.LogImpl("861604149","Regra "+BA.NumberToString(_ruleid)+", TENHO DE CHAMAR2",0);
List _calls = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _customrulecalls.Get(_ruleid));
while (_calls.getSize()>0) {
Map _call = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _calls.Get(0));
int _remaining = (int) BA.ObjectToNumber(_call.Get((Object)("number")))-1;
if (_remaining<=0) { 
_calls.RemoveAt(0);
 }else {
_call.Put((Object)("number"),(Object)(_remaining));
_calls.Set(0,_call.getObject());
 };
_list = _getticket(BA.ObjectToString(_call.Get((Object)("queue"))),"",_queues_to_use);
if (_list.getSize()>0) { 
if (_calls.getSize()>0) { 
_ruleinprogress = _calls;
 };
_stoprules = 1;
break;
 };
}
if (_list.getSize()==0) { 
_customrulecalls.Remove(_ruleid);
 };
// Marked as applied even when the sequence found no ticket. All later rules are then skipped, and
// the request ends in "Nothing to call...".
_ruleapplied = 1;
continue;
 };
_customrulecalls.Remove(_ruleid);
anywheresoftware.b4a.keywords.Common.LogImpl("861604218","  Nada a fazer2...",0);
 };
}
// The ticket chosen by a rule is the head of `_list`, as returned by `_getticket` with queue
// colour and name joined in.
if (_ruleapplied==1) { 
anywheresoftware.b4a.keywords.Common.LogImpl("861604225","A rule was applied...",0);
if (_list.getSize()==0) { 
_httpjsonerror(_resp,"Nothing to call...");
return "";
 };
_ticket = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list.Get(0));
utils._dbdo(getActivityBA(),_sql1,"UPDATE tickets SET called = ?, station = ?, station_name = ?, station_obs = ? WHERE id = ?",new String[]{_u._now(),_station,_station_name,_station_obs,BA.ObjectToString(_ticket.Get((Object)("id")))});
utils._dbdo(getActivityBA(),_sql1,"UPDATE queues SET last_number_called = ?, last_station_who_called = ? WHERE queue = ?",new String[]{BA.ObjectToString(_ticket.Get((Object)("number"))),_station,BA.ObjectToString(_ticket.Get((Object)("queue")))});
// "#queue_name#" in the station texts is replaced by the ticket's queue name. For example, "Desk
// for #queue_name#" becomes "Desk for Pharmacy" for a queue named Pharmacy.
_station_name_fixed = _station_name.replace("#queue_name#",BA.ObjectToString(_ticket.Get((Object)("name"))));
_station_obs_fixed = _station_obs.replace("#queue_name#",BA.ObjectToString(_ticket.Get((Object)("name"))));
_ticket.Put((Object)("station"),(Object)(_station));
_ticket.Put((Object)("station_name"),(Object)(_station_name_fixed));
_ticket.Put((Object)("station_obs"),(Object)(_station_obs_fixed));
_ticket.Put((Object)("sound"),(Object)(_sound));
// `number_to_call` is only present when the caller asked for a specific number.
if ((_number).equals("") == false) { 
_ticket.Put((Object)("number_to_call"),(Object)(_number));
 };
if (b4xpages._mainpage(getActivityBA())._websocket.IsInitialized()) { 
_message = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("action"),(Object)("ticket_called"),(Object)("ticket"),_ticket.getObject()});
b4xpages._mainpage(getActivityBA())._websocket._send(_message);
 };
_resp.SendString(_u._jsonmaptostr(_ticket));
return "";
 };
anywheresoftware.b4a.keywords.Common.LogImpl("861604264","gotGoNext: "+BA.ObjectToString(_gotgonext),0);
// No rule produced a ticket. Unless a "next" rule matched, a non-empty rules list refuses the
// call; an empty list falls through to the direct pick.
if (!_gotgonext) { 
if (((List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) b4xpages._mainpage(getActivityBA())._kioskconfig.Get((Object)("rules")))).getSize()>0) { 
_httpjsonerror(_resp,"No valid rules matched... aborting...");
return "";
 };
 };
 };
// Direct pick. A queue with a number targets that ticket (`_getticket` may create it), a queue
// alone takes its next ticket, and otherwise the pick runs across `queues_to_use`, or across all
// queues when that is empty.
if ((_queue).equals("") == false && (_number).equals("") == false) { 
_tickets = _getticket(_queue,_number,_queues_to_use);
 }else if((_queue).equals("") == false && (_number).equals("")) { 
_tickets = _getticket(_queue,"",_queues_to_use);
 }else {
_tickets = _getticket("","",_queues_to_use);
 };
if (_tickets.getSize()==0) { 
_httpjsonerror(_resp,"Nothing to call...");
 }else {
_ticket = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _tickets.Get(0));
// A recall announces the ticket again without stamping it or moving the queue's last number.
if ((_recall).equals("1") == false) { 
utils._dbdo(getActivityBA(),_sql1,"UPDATE tickets SET called = ?, station = ?, station_name = ?, station_obs = ? WHERE id = ?",new String[]{_u._now(),_station,_station_name,_station_obs,BA.ObjectToString(_ticket.Get((Object)("id")))});
utils._dbdo(getActivityBA(),_sql1,"UPDATE queues SET last_number_called = ?, last_station_who_called = ? WHERE queue = ?",new String[]{BA.ObjectToString(_ticket.Get((Object)("number"))),_station,BA.ObjectToString(_ticket.Get((Object)("queue")))});
 };
_station_name_fixed = _station_name.replace("#queue_name#",BA.ObjectToString(_ticket.Get((Object)("name"))));
_station_obs_fixed = _station_obs.replace("#queue_name#",BA.ObjectToString(_ticket.Get((Object)("name"))));
_ticket.Put((Object)("station"),(Object)(_station));
_ticket.Put((Object)("station_name"),(Object)(_station_name_fixed));
_ticket.Put((Object)("station_obs"),(Object)(_station_obs_fixed));
_ticket.Put((Object)("sound"),(Object)(_sound));
if ((_number).equals("") == false) { 
_ticket.Put((Object)("number_to_call"),(Object)(_number));
 };
if (b4xpages._mainpage(getActivityBA())._websocket.IsInitialized()) { 
_message = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("action"),(Object)("ticket_called"),(Object)("ticket"),_ticket.getObject()});
b4xpages._mainpage(getActivityBA())._websocket._send(_message);
 };
_resp.SendString(_u._jsonmaptostr(_ticket));
 };
 };
return "";
}
/**
 * Calls the most recently called ticket of the current business date again, limited to one station
 * when `station` is given. Its `called` time is refreshed so it stays the latest call. The screens
 * receive it as "ticket_call_repeat" with the sound flag.
 */
public String  _apiticketcallrepeat(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _station = "";
String _sound = "";
anywheresoftware.b4a.objects.collections.List _list = null;
anywheresoftware.b4a.objects.collections.List _full = null;
Map _last = null;
Map _ticket = null;
Map _message = null;
_resp.SetContentType("text/json");
_station = _req.GetParameter("station");
_sound = _req.GetParameter("sound");
if ((_sound).equals("")) { 
_sound = "0";
 };
if ((_station).equals("")) { 
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\tSELECT id\n\t\t\tFROM tickets\n\t\t\tWHERE biz_date = ? AND called IS NOT NULL\n\t\t\tORDER BY called DESC\n\t\t\tLIMIT 1\n\t\t",new String[]{_u._businessdate("05:00:00")});
 }else {
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\tSELECT id\n\t\t\tFROM tickets\n\t\t\tWHERE biz_date = ? AND called IS NOT NULL AND station = ?\n\t\t\tORDER BY called DESC\n\t\t\tLIMIT 1\n\t\t",new String[]{_u._businessdate("05:00:00"),_station});
 };
if (_list.getSize()==0) { 
_httpjsonerror(_resp,"Didn't find any ticket to repeat call");
 }else {
_last = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list.Get(0));
// The ticket is read again with the queue colour and name joined in, because the first query
// returned only the id.
_full = utils._dbselect(getActivityBA(),_sql1,"\n\t\tSELECT t.*, q.color, q.name\n\t\tFROM tickets t\n\t\tLEFT JOIN queues q ON (q.queue = t.queue)\n\t\tWHERE t.id = ?\n\t",new String[]{BA.ObjectToString(_last.Get((Object)("id")))});
utils._dbdo(getActivityBA(),_sql1,"UPDATE tickets SET called = ? WHERE id = ?",new String[]{_u._datetimeasstr(),BA.ObjectToString(_last.Get((Object)("id")))});
_ticket = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _full.Get(0));
_ticket.Put((Object)("sound"),(Object)(_sound));
if (b4xpages._mainpage(getActivityBA())._websocket.IsInitialized()) { 
_message = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("action"),(Object)("ticket_call_repeat"),(Object)("ticket"),_ticket.getObject()});
b4xpages._mainpage(getActivityBA())._websocket._send(_message);
 };
_resp.SendString(_u._jsonmaptostr(_ticket));
 };
return "";
}
/**
 * Creates a ticket in a queue. It numbers the ticket after the queue's last automatic ticket, tags
 * it with the kiosk, pushes "ticket_create" with wait statistics to the screens, and replies with
 * the formatted number plus the enriched queue row serialized as `content`.
 */
public String  _apiticketcreate(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _queue = "";
String _phone = "";
String _name = "";
String _queue_name = "";
String _sent_device_id = "";
String _priority = "";
String _original_queue = "";
String _original_number = "";
String _forcepriority = "";
anywheresoftware.b4a.objects.collections.List _list = null;
anywheresoftware.b4a.objects.collections.List _max = null;
Map _queuerow = null;
int _number = 0;
String _ip = "";
int _kiosk = 0;
int _queuepriority = 0;
int _ticketpriority = 0;
String _numberformat = "";
String _numberformatted = "";
Map _message = null;
String _content = "";
_resp.SetContentType("text/json");
_queue = _req.GetParameter("queue");
_phone = _req.GetParameter("phone");
_name = _req.GetParameter("name");
_queue_name = _req.GetParameter("queue_name");
_sent_device_id = _req.GetParameter("sent_device_id");
_priority = _req.GetParameter("priority");
_original_queue = _req.GetParameter("original_queue");
_original_number = _req.GetParameter("original_number");
// A ticket forwarded from another queue always gets priority
_forcepriority = (!"".equals(_original_queue) && !"".equals(_original_number)) ? "1" : _priority;
if ((_queue).equals("")) { 
_httpjsonerror(_resp,"Missing queue parameter...");
 }else {
_list = utils._dbselect(getActivityBA(),_sql1,"SELECT * FROM queues WHERE queue = ?",new String[]{_queue});
if (_list.getSize()==0) { 
_httpjsonerror(_resp,"Invalid queue - "+_queue);
 }else {
_queuerow = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list.Get(0));
// `queue_name` only renames the queue in the returned content; the queues table is not changed.
if ((_queue_name).equals("") == false) { 
_queuerow.Put((Object)("queue_name"),(Object)(_queue_name));
 }else {
_queuerow.Put((Object)("queue_name"),_queuerow.Get((Object)("name")));
 };
// Next number follows the last automatically created ticket of the queue
_max = utils._dbselect(getActivityBA(),_sql1,"SELECT MAX(id) AS max, queue FROM tickets WHERE queue = ? AND manual = ? GROUP BY queue",new String[]{_queue,BA.NumberToString(0)});
_number = 1;
if (_max.getSize()>0) { 
Map _maxrow = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _max.Get(0));
if (_maxrow.Get((Object)("max"))!= null) { 
List _last = utils._dbselect(getActivityBA(),_sql1,"SELECT number FROM tickets WHERE id = ?",new String[]{BA.ObjectToString(_maxrow.Get((Object)("max")))});
if (_last.getSize()>0) { 
_number = (int) (BA.ObjectToNumber(((Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _last.Get(0))).Get((Object)("number")))+1.0);
 };
 };
 };
// Numbering restarts once the queue's maximum number is exceeded
if (!_queuerow.GetDefault((Object)("max_number"),(Object)("")).equals("") && BA.ObjectToNumber(_queuerow.Get((Object)("max_number")))>0.0 && _number>BA.ObjectToNumber(_queuerow.Get((Object)("max_number")))) { 
_number = 1;
 };
// A request from the device itself is booked under the main page's machine IP, when that is known,
// instead of the loopback address.
_ip = _req.getRemoteAddress();
if (_ip.equals("127.0.0.1") && !b4xpages._mainpage(getActivityBA())._machineip.equals("")) { 
_ip = b4xpages._mainpage(getActivityBA())._machineip;
 };
// The kiosk is identified by the last part of its address
List _octets = _sf._split(_ip,"\\.");
// The last dot-separated part is read as a number. An address ending in ".37" gives kiosk 37.
_kiosk = _octets.getSize()>0 ? (int) BA.ObjectToNumber(_octets.Get(_octets.getSize()-1)) : 0;
_queuepriority = (int) BA.ObjectToNumber(_queuerow.Get((Object)("priority")));
// The ticket takes the queue's priority unless it is forced to 1, either by `priority=1` or by
// coming from another queue.
_ticketpriority = _forcepriority.equals("1") ? 1 : _queuepriority;
// If the insert fails the request ends with an error before anything is broadcast or numbered in
// the reply.
try {
utils._dbdo(getActivityBA(),_sql1,"INSERT INTO tickets (biz_date, queue, number, priority, kiosk, phone_number, customer_name, origin_queue, origin_number) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",new String[]{_u._businessdate("05:00:00"),_queue,BA.NumberToString(_number),BA.NumberToString(_ticketpriority),BA.NumberToString(_kiosk),_phone,_name,_original_queue,_original_number});
 } catch (Exception e) {
ba.setLastException(e);
_httpjsonerror(_resp,"Error creating ticket...");
return "";
 };
// Only the length of the format string matters. It sets the minimum digits, so the default "00"
// turns 7 into "07" and "000" turns it into "007".
_numberformat = BA.ObjectToString(b4xpages._mainpage(getActivityBA())._kioskconfig.GetDefault((Object)("queue_numbers_format"),(Object)("00")));
_numberformatted = anywheresoftware.b4a.keywords.Common.NumberFormat2(_number,_numberformat.length(),0,0,false);
_message = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("action"),(Object)("ticket_create"),(Object)("queue"),(Object)(_queue),(Object)("number"),(Object)(_number),(Object)("priority"),_queuerow.Get((Object)("priority")),(Object)("sent_device_id"),(Object)(_sent_device_id)});
// Average minutes from creation to call over the queue's called tickets, from the `julianday`
// difference times 24×60. The count under the same alias here counts called tickets and is not
// used.
List _avg = utils._dbselect(getActivityBA(),_sql1,"\n\t      SELECT queue,\n\t        AVG(CAST((julianday(called) - julianday(created))*24*60 AS real)) AS avg_mins_to_call,\n\t\t\tCOUNT(*) AS queue_pending_tickets\n\t      FROM tickets\n\t      WHERE called IS NOT NULL AND queue = ?\n\t      GROUP BY queue\t\t\n\t\t",new String[]{BA.ObjectToString(_queuerow.Get((Object)("queue")))});
final int _avgsize = _avg.getSize();
for (int _i = 0; _i < _avgsize; _i++) {
Map _row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _avg.Get(_i));
double _mins = BA.ObjectToNumber(_row.Get((Object)("avg_mins_to_call")));
// Rounded to whole minutes with no grouping, so 4.6 becomes "5".
_message.Put((Object)("avg_mins_to_call"),(Object)(anywheresoftware.b4a.keywords.Common.NumberFormat2(_mins,0,0,0,false)));
}
// The waiting count already includes the ticket just inserted.
List _pending = utils._dbselect(getActivityBA(),_sql1,"\n\t      SELECT queue, COUNT(*) AS queue_pending_tickets\n\t      FROM tickets\n\t      WHERE called IS NULL And queue = ?\n\t      GROUP BY queue\t\t\n\t\t",new String[]{BA.ObjectToString(_queuerow.Get((Object)("queue")))});
final int _pendingsize = _pending.getSize();
for (int _i = 0; _i < _pendingsize; _i++) {
_message.Put((Object)("queue_pending_tickets"),((Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _pending.Get(_i))).Get((Object)("queue_pending_tickets")));
}
if (b4xpages._mainpage(getActivityBA())._websocket.IsInitialized()) { 
b4xpages._mainpage(getActivityBA())._websocket._send(_message);
 };
_queuerow.Put((Object)("number"),(Object)(_number));
_queuerow.Put((Object)("avg_mins_to_call"),_message.GetDefault((Object)("avg_mins_to_call"),(Object)("0")));
_queuerow.Put((Object)("queue_pending_tickets"),_message.GetDefault((Object)("queue_pending_tickets"),(Object)("0")));
_queuerow.Put((Object)("customer_name"),(Object)(_name));
_queuerow.Put((Object)("phone_number"),(Object)(_phone));
_queuerow.Put((Object)("origin_queue"),(Object)(_original_queue));
_queuerow.Put((Object)("origin_number"),(Object)(_original_number));
_content = utils._objtostr(getActivityBA(),_queuerow.getObject());
Map _response = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("success"),(Object)("1"),(Object)("number"),(Object)(_numberformatted),(Object)("content"),(Object)(_content),(Object)("ip"),(Object)(_req.getRemoteAddress()),(Object)("port"),b4xpages._mainpage(getActivityBA())._kioskconfig.GetDefault((Object)("http_port"),(Object)("80"))});
_resp.SendString(_u._jsonmaptostr(_response));
 };
 };
return "";
}
/**
 * Lists tickets as JSON. Any non-empty `pending` limits the list to uncalled tickets, ordered the
 * same way `_getticket` picks them, so the first row is the next to be called. `queue` narrows the
 * list to one queue.
 */
public String  _apitickets(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _pending = "";
String _queue = "";
anywheresoftware.b4a.objects.collections.List _list = null;
_resp.SetContentType("text/json");
_pending = _req.GetParameter("pending");
_queue = _req.GetParameter("queue");
if ((_pending).equals("") == false) { 
if ((_queue).equals("") == false) { 
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\tSELECT *\n\t\t\t\tFROM tickets\n\t\t\t\tWHERE called IS NULL AND queue = ?\n\t\t\t\tORDER BY priority DESC, id Asc\n\t\t\t",new String[]{_queue});
 }else {
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\tSELECT *\n\t\t\t\tFROM tickets\n\t\t\t\tWHERE called IS NULL\n\t\t\t\tORDER BY priority DESC, id Asc\n\t\t\t",(String[])(anywheresoftware.b4a.keywords.Common.Null));
 };
 }else if((_queue).equals("") == false) { 
_list = utils._dbselect(getActivityBA(),_sql1,"SELECT * FROM tickets WHERE queue = ? ORDER BY id",new String[]{_queue});
 }else {
_list = utils._dbselect(getActivityBA(),_sql1,"SELECT * FROM tickets ORDER BY id",(String[])(anywheresoftware.b4a.keywords.Common.Null));
 };
_resp.SendString(_u._jsonlisttostr(_list));
return "";
}
/**
 * Lists called tickets, newest call first, optionally filtered by queue and/or business date. The
 * `limit` defaults to 500.
 */
public String  _apiticketslastcalled(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _queue = "";
String _limit = "";
String _biz_date = "";
String[] _args = null;
String _limitsql = "";
String _where = "";
anywheresoftware.b4a.objects.collections.List _list = null;
_resp.SetContentType("text/json");
_queue = _req.GetParameter("queue");
_limit = _req.GetParameter("limit");
_biz_date = _req.GetParameter("biz_date");
if ((_limit).equals("")) { 
_limit = "500";
 };
// With no filters the query runs with this empty argument array.
_args = new String[(int) (0)];
Arrays.fill(_args,"");
if ((_limit).equals("") == false) { 
// The limit is read as a number so that it can't alter the query
_limitsql = " LIMIT "+BA.NumberToString(BA.ObjectToNumber(_limit));
 }else {
_limitsql = "";
 };
if ((_queue).equals("") == false && (_biz_date).equals("") == false) { 
_args = new String[]{_queue,_biz_date};
_where = " AND queue = ? AND biz_date = ?";
 }else if((_queue).equals("") == false) { 
_args = new String[]{_queue};
_where = " AND queue = ?";
 }else if((_biz_date).equals("") == false) { 
_args = new String[]{_biz_date};
_where = " AND biz_date = ?";
 }else {
_where = "";
 };
// `SmartStringFormatter` with an empty format inserts `_where` and `_limitsql` as they are, so
// only the values in `_args` are bound.
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\tSELECT *\n\t\tFROM tickets\n\t\tWHERE called IS NOT NULL "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_where))+"\n\t\tORDER BY called DESC\n\t\t"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_limitsql))+"\n\t",_args);
_resp.SendString(_u._jsonlisttostr(_list));
return "";
}
/**
 * Deletes tickets and resets last numbers for one queue, or for all queues when `queue` is empty.
 * With no automatic tickets left, `_apiticketcreate` restarts numbering at 1. The broadcast
 * carries the queue as given, with empty meaning all.
 */
public String  _apiticketsreset(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _queue = "";
Map _m = null;
_resp.SetContentType("text/json");
_queue = _req.GetParameter("queue");
if ((_queue).equals("") == false) { 
utils._dbdo(getActivityBA(),_sql1,"DELETE FROM tickets WHERE queue = ?",new String[]{_queue});
utils._dbdo(getActivityBA(),_sql1,"UPDATE queues SET last_number_called = 0 WHERE queue = ?",new String[]{_queue});
 }else {
utils._dbdo(getActivityBA(),_sql1,"DELETE FROM tickets",(String[])(anywheresoftware.b4a.keywords.Common.Null));
utils._dbdo(getActivityBA(),_sql1,"UPDATE queues SET last_number_called = 0",(String[])(anywheresoftware.b4a.keywords.Common.Null));
 };
_m = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("action"),(Object)("tickets_reset"),(Object)("queue"),(Object)(_queue)});
if (b4xpages._mainpage(getActivityBA())._websocket.IsInitialized()) { 
b4xpages._mainpage(getActivityBA())._websocket._send(_m);
 };
_httpjsonsuccess(_resp,BA.NumberToString(1));
return "";
}
/**
 * Opens another installed app by its package name when the package manager returns an intent for
 * it. The reply is success whether or not the app was found.
 */
public String  _apivncappstart(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
PackageManagerWrapper _pm = null;
IntentWrapper _intent = null;
_resp.SetContentType("text/json");
_pm = new PackageManagerWrapper();
_intent = _pm.GetApplicationIntent("org.valdevia.vnserver.app");
if (_intent.IsInitialized()) { 
anywheresoftware.b4a.keywords.Common.StartActivity(ba,_intent.getObject());
 };
_httpjsonsuccess(_resp,BA.NumberToString(1));
return "";
}
/**
 * Creates fresh wrappers, but the maps and lists stay uninitialized until `_initialize`.
 * `_priorityalternance` is left uninitialized on purpose, so that `_initialize` fills it from the
 * main page.
 */
public String  _class_globals() throws Exception{
_su = new StringUtils();
_sf = new stringfunctions2();
_datadir = "";
_datadirqueues = "";
_datadirfull = "";
_sql1 = new SQL();
_server = new HttpServer();
_serverport = 0;
_templates = new Map();
// Pending alternance calls per rule
_customrulecalls = new Map();
_ruleinprogress = new List();
_priorityalternance = new Map();
_u = new utilsv2();
return "";
}
/**
 * Returns a list with at most one ticket row, with queue colour and name joined in, chosen by
 * priority and then by age. A queue with a number gets that ticket even if it was already called,
 * and creates it as a manual ticket when it does not exist. A queue alone gets its next uncalled
 * ticket. No queue means the next uncalled ticket across `queues_to_use`, or across all queues.
 */
public List  _getticket(String _queue,String _number,String _queues_to_use) throws Exception{
String _filter = "";
String[] _filterargs = null;
anywheresoftware.b4a.objects.collections.List _list = null;
Map _ticket = null;
anywheresoftware.b4a.objects.collections.List _normal = null;
if ((_number).equals("") == false) { 
// The number is read as a number so that it can't alter the query
_filter = " AND t.number = "+BA.NumberToString(BA.ObjectToNumber(_number));
 }else {
_filter = "";
 };
if ((_queue).equals("") == false) { 
if ((_number).equals("") == false) { 
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\tSELECT t.*, q.color, q.name\n\t\t\t\tFROM tickets t\n\t\t\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\t\t\tWHERE q.queue = ? AND t.queue = ? "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_filter))+"\n\t\t\t\tORDER BY t.priority DESC, t.id Asc\n\t\t\t\tLIMIT 1\n\t\t\t",new String[]{_queue,_queue});
 }else {
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\tSELECT t.*, q.color, q.name\n\t\t\t\tFROM tickets t\n\t\t\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\t\t\tWHERE t.called IS NULL AND q.queue = ? AND t.queue = ? "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_filter))+"\n\t\t\t\tORDER BY t.priority DESC, t.id Asc\n\t\t\t\tLIMIT 1\n\t\t\t",new String[]{_queue,_queue});
// After a number of priority calls, a normal ticket gets its turn
if (_list.getSize()>0 && _priorityalternance.getSize()>0) { 
_ticket = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list.Get(0));
if (_priorityalternance.ContainsKey(_ticket.Get((Object)("queue")))) { 
if (BA.ObjectToNumber(_priorityalternance.Get(_ticket.Get((Object)("queue"))))*1.0<=0.0) { 
_priorityalternance.Put(_ticket.Get((Object)("queue")),b4xpages._mainpage(getActivityBA())._priorityalternanceoriginal.Get(_ticket.Get((Object)("queue"))));
_normal = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\t\t\t\tSELECT t.*, q.color, q.name\n\t\t\t\t\t\t\tFROM tickets t\n\t\t\t\t\t\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\t\t\t\t\t\tWHERE t.priority = 0 AND t.called IS NULL AND q.queue = ? AND t.queue = ? "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_filter))+"\n\t\t\t\t\t\t\tORDER BY t.priority DESC, t.id Asc\n\t\t\t\t\t\t\tLIMIT 1\n\t\t\t\t\t\t",new String[]{_queue,_queue});
if (_normal.getSize()>0) { 
_list = _normal;
 };
 }else {
_priorityalternance.Put(_ticket.Get((Object)("queue")),(Object)(BA.ObjectToNumber(_priorityalternance.Get(_ticket.Get((Object)("queue"))))-1.0));
 };
 };
 };
 };
 }else {
if ((_queues_to_use).equals("") == false) { 
// The queues to use are passed as bound parameters
List _queues = _sf._split(_queues_to_use,",");
String _placeholders = "";
_filterargs = new String[_queues.getSize()];
for (int _q = 0; _q < _queues.getSize(); _q++) {
_placeholders = _placeholders+(_q > 0 ? "," : "")+"?";
_filterargs[_q] = BA.ObjectToString(_queues.Get(_q));
}
_filter = " AND q.queue IN ("+_placeholders+")";
 };
if ((_number).equals("") == false) { 
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\tSELECT t.*, q.color, q.name\n\t\t\t\tFROM tickets t\n\t\t\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\t\t\tWHERE "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_filter))+"\n\t\t\t\tORDER BY t.priority DESC, t.id ASC\n\t\t\t\tLIMIT 1\n\t\t\t",_filterargs);
 }else {
// The countdown below also advances when this method is called from rule evaluation in
// `_apiticketcall`.
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\tSELECT t.*, q.color, q.name\n\t\t\t\tFROM tickets t\n\t\t\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\t\t\tWHERE t.called IS NULL "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_filter))+"\n\t\t\t\tORDER BY t.priority DESC, t.id ASC\n\t\t\t\tLIMIT 1\n\t\t\t",_filterargs);
// After a number of priority calls, a normal ticket gets its turn
if (_list.getSize()>0 && _priorityalternance.getSize()>0) { 
_ticket = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _list.Get(0));
if (_priorityalternance.ContainsKey(_ticket.Get((Object)("queue")))) { 
if (BA.ObjectToNumber(_priorityalternance.Get(_ticket.Get((Object)("queue"))))*1.0<=0.0) { 
_priorityalternance.Put(_ticket.Get((Object)("queue")),b4xpages._mainpage(getActivityBA())._priorityalternanceoriginal.Get(_ticket.Get((Object)("queue"))));
_normal = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\t\t\t\tSELECT t.*, q.color, q.name\n\t\t\t\t\t\t\tFROM tickets t\n\t\t\t\t\t\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\t\t\t\t\t\tWHERE t.priority = 0 AND t.called IS NULL "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_filter))+"\n\t\t\t\t\t\t\tORDER BY t.priority DESC, t.id ASC\n\t\t\t\t\t\t\tLIMIT 1\n\t\t\t\t\t\t",_filterargs);
if (_normal.getSize()>0) { 
_list = _normal;
 };
 }else {
_priorityalternance.Put(_ticket.Get((Object)("queue")),(Object)(BA.ObjectToNumber(_priorityalternance.Get(_ticket.Get((Object)("queue"))))-1.0));
 };
 };
 };
 };
 };
// A specific number that doesn't exist yet is created as a manual ticket
if ((_queue).equals("") == false && (_number).equals("") == false && _list.getSize()==0) { 
// The queue must exist, because the new ticket takes its priority from the queue row.
List _queuerows = utils._dbselect(getActivityBA(),_sql1,"SELECT * FROM queues WHERE queue = ?",new String[]{_queue});
if (_queuerows.getSize()==0) { 
anywheresoftware.b4a.keywords.Common.LogImpl("861669514","Invalid queue - "+_queue,0);
 }else {
Map _queuerow = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _queuerows.Get(0));
try {
// The ticket is marked `manual` = 1, which keeps it out of the automatic numbering in
// `_apiticketcreate`.
utils._dbdo(getActivityBA(),_sql1,"INSERT INTO tickets (biz_date, queue, number, priority, manual) VALUES (?, ?, ?, ?, ?)",new String[]{_u._businessdate("05:00:00"),_queue,_number,BA.ObjectToString(_queuerow.Get((Object)("priority"))),BA.NumberToString(1)});
 } catch (Exception e) {
ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("861669524","Error creating ticket - "+_number+" in queue "+_queue+" - "+anywheresoftware.b4a.keywords.Common.LastException(getActivityBA()).getMessage(),0);
return _list;
 };
// The queue's last number jumps to the number just created, before the ticket is actually called.
utils._dbdo(getActivityBA(),_sql1,"UPDATE queues SET last_number_called = ? WHERE queue = ?",new String[]{_number,_queue});
if ((_queue).equals("") == false) { 
// Selects the queue's next uncalled ticket with the number filter still applied, which returns the
// row just inserted.
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\tSELECT t.*, q.color, q.name\n\t\t\t\tFROM tickets t\n\t\t\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\t\t\tWHERE t.called IS NULL AND t.queue = ? "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_filter))+"\n\t\t\t\tORDER BY t.priority DESC, t.id Asc\n\t\t\t\tLIMIT 1\n\t\t\t",new String[]{_queue});
 }else {
_list = utils._dbselect(getActivityBA(),_sql1,"\n\t\t\t\tSELECT t.*, q.color, q.name\n\t\t\t\tFROM tickets t\n\t\t\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\t\t\tWHERE t.called IS NULL "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_filter))+"\n\t\t\t\tORDER BY t.priority DESC, t.id ASC\n\t\t\t\tLIMIT 1\n\t\t\t",(String[])(anywheresoftware.b4a.keywords.Common.Null));
 };
 };
 };
return _list;
}
/**
 * Adds permissive cross-origin headers to every response before routing, letting browsers cache
 * the preflight for 3600 seconds.
 */
public String  _httpcommon(Servlet.ServletResponseWrapper _resp) throws Exception{
_resp.SetHeader("Access-Control-Allow-Origin","*");
_resp.SetHeader("Access-Control-Allow-Methods","*");
_resp.SetHeader("Access-Control-Allow-Headers","*");
_resp.SetHeader("Access-Control-Max-Age","3600");
return "";
}
/**
 * Decodes percent-escapes as UTF-8. For example, "a%C3%A9" becomes "aé".
 */
public String  _httpdecodepath(String _urlpath) throws Exception{
return _su.DecodeUrl(_urlpath,"UTF8");
}
public String  _httpencodepath(String _urlpath) throws Exception{
return _su.EncodeUrl(_urlpath,"UTF8");
}
/**
 * The cache lives in memory for this instance and is never refreshed, so a changed asset is seen
 * only after `_initialize` runs again.
 */
public String  _httpgettemplate(String _filename) throws Exception{
String _data = "";
_data = "";
// Templates are read from the assets once and cached
if (_templates.ContainsKey((Object)(_filename))==anywheresoftware.b4a.keywords.Common.True) { 
_data = BA.ObjectToString(_templates.Get((Object)(_filename)));
 }else {
_data = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),_filename);
_templates.Put((Object)(_filename),(Object)(_data));
 };
return _data;
}
/**
 * Sends {"error": msg} without changing the HTTP status, so clients must check the JSON body
 * rather than the status code.
 */
public String  _httpjsonerror(Servlet.ServletResponseWrapper _resp,String _msg) throws Exception{
_resp.SendString(_u._jsonmaptostr(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("error"),(Object)(_msg)})));
return "";
}
/**
 * Sends {"success": msg}. The handlers pass the string "1".
 */
public String  _httpjsonsuccess(Servlet.ServletResponseWrapper _resp,String _msg) throws Exception{
_resp.SendString(_u._jsonmaptostr(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("success"),(Object)(_msg)})));
return "";
}
/**
 * Routes one request. `switchObjectToInt` returns the index of the first condition that is true,
 * so order matters: "/upload/" is tested as a prefix before the exact paths. When no condition
 * matches, the default case serves files. Any exception from a handler ends in a 500 with the
 * message as plain text.
 */
public String  _httpserver_handlerequest(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _m = null;
try {
_httpcommon(_resp);
switch (BA.switchObjectToInt(anywheresoftware.b4a.keywords.Common.True,_req.getRequestURI().startsWith("/upload/"),_req.getRequestURI().equals("/"),_req.getRequestURI().equals("/cloud_check_device_images"),_req.getRequestURI().equals("/software_update"),_req.getRequestURI().equals("/vnc_start"),_req.getRequestURI().equals("/config"),_req.getRequestURI().equals("/config_reload"),_req.getRequestURI().equals("/queue_active"),_req.getRequestURI().equals("/queues"),_req.getRequestURI().equals("/reload_needed"),_req.getRequestURI().equals("/tickets"),_req.getRequestURI().equals("/ticket_call"),_req.getRequestURI().equals("/ticket_call_repeat"),_req.getRequestURI().equals("/ticket_create"),_req.getRequestURI().equals("/tickets_last_called"),_req.getRequestURI().equals("/tickets_reset"),_req.getRequestURI().equals("/config_update"),_req.getRequestURI().equals("/print"),_req.getRequestURI().equals("/queues_restart"),_req.getRequestURI().equals("/screens_restart"),_req.getRequestURI().equals("/favicon.ico"))) {
case 0: {
_apihandleupload(_req,_resp);
 break; }
case 1: {
_webpagemain(_req,_resp);
 break; }
case 2: {
_apicloudcheckdeviceimages(_req,_resp);
 break; }
case 3: {
_apisoftwareupdate(_req,_resp);
 break; }
case 4: {
_apivncappstart(_req,_resp);
 break; }
case 5: {
_apiconfig(_req,_resp);
 break; }
case 6: {
_apiconfigreload(_req,_resp);
 break; }
case 7: {
_apiqueueactive(_req,_resp);
 break; }
case 8: {
_apiqueues(_req,_resp);
 break; }
case 9: {
_apireloadneeded(_req,_resp);
 break; }
case 10: {
_apitickets(_req,_resp);
 break; }
case 11: {
_apiticketcall(_req,_resp);
 break; }
case 12: {
_apiticketcallrepeat(_req,_resp);
 break; }
case 13: {
_apiticketcreate(_req,_resp);
 break; }
case 14: {
_apiticketslastcalled(_req,_resp);
 break; }
case 15: {
_apiticketsreset(_req,_resp);
 break; }
case 16: {
_apiconfigupdate(_req,_resp);
 break; }
case 17: {
_apiprint(_req,_resp);
 break; }
case 18: {
_apiqueuesrestart(_req,_resp);
 break; }
case 19: {
_apiscreensrestart(_req,_resp);
 break; }
case 20: {
// Favicon requests get no answer
 break; }
default: {
// Anything else is served as a file from the data directory
_m = new anywheresoftware.b4a.keywords.Regex.MatcherWrapper();
// Splits the URI at its last '/'. For example, "/img/logo.png" gives "/img" and "logo.png", and
// "/a.txt" gives "" and "a.txt".
_m = anywheresoftware.b4a.keywords.Common.Regex.Matcher("^(.*)\\/(.*?)$",_req.getRequestURI());
if (_m.Find()) { 
// The file must both resolve inside `_datadir` and exist. Failing either check gives the same JSON
// "File not found..." reply.
if (isInsideDataDir(_m.Group((int) (1)),_m.Group((int) (2)))==false || anywheresoftware.b4a.keywords.Common.File.Exists(_datadir+_m.Group((int) (1)),_m.Group((int) (2)))==anywheresoftware.b4a.keywords.Common.False) { 
_resp.SetContentType("text/json");
_resp.SendString(_u._jsonmaptostr(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("error"),(Object)("File not found...")})));
 }else {
_httpsetcontenttype(_req.getRequestURI(),_resp);
_resp.SendFile(_datadir+_m.Group((int) (1)),_m.Group((int) (2)));
 };
 }else {
anywheresoftware.b4a.keywords.Common.LogImpl("861931595","Couldn't match URI: "+_req.getRequestURI(),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
 break; }
}
;
 } 
       catch (Exception e360) {
			ba.setLastException(e360);
_resp.setStatus((int) (500));
anywheresoftware.b4a.keywords.Common.LogImpl("861931601","Error serving request: "+anywheresoftware.b4a.keywords.Common.LastException(getActivityBA()).getMessage(),0);
_resp.SendString("Error serving request: "+anywheresoftware.b4a.keywords.Common.LastException(getActivityBA()).getMessage());
 };
return "";
}
/**
 * Resolves `..` segments and links in both paths before comparing, so "/../x" resolves outside the
 * folder and fails. Ending the base with a separator stops a sibling such as "data2" from passing
 * as "data". An I/O failure here reaches the dispatcher's 500 path.
 */
private boolean isInsideDataDir(String _dir,String _name) throws java.io.IOException{
String _basepath = new java.io.File(_datadir+"/").getCanonicalPath();
if (!_basepath.endsWith(java.io.File.separator)) {
_basepath = _basepath+java.io.File.separator;
}
String _target = new java.io.File(_datadir+_dir,_name).getCanonicalPath();
return _target.startsWith(_basepath);
}
/**
 * Maps the text after the URL's last dot, lowercased, to a content type: "png" gives "image/png",
 * "JPG" gives "image/jpeg", and "css" gives "text/css". An unlisted extension gives
 * `application/octet-stream`, and a URL with no dot leaves the type unset. Because the match runs
 * on the whole URL, "/dir.v2/file" yields "v2/file", which becomes octet-stream.
 */
public String  _httpsetcontenttype(String _url,Servlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _m = null;
String _file_extension = "";
String _content_type = "";
_m = new anywheresoftware.b4a.keywords.Regex.MatcherWrapper();
_m = anywheresoftware.b4a.keywords.Common.Regex.Matcher("\\.([^\\.]*)$",_url);
if (_m.Find()==anywheresoftware.b4a.keywords.Common.False) { 
return "";};
_file_extension = _m.Group((int) (1)).toLowerCase();
_content_type = "";
switch (BA.switchObjectToInt(_file_extension,"json","html","htm","js","gif","png","jpeg","jpg","css","xml","ico","txt")) {
case 0: {
_content_type = "text/json";
 break; }
case 1: 
case 2: {
_content_type = "text/html";
 break; }
case 3: {
_content_type = "text/javascript";
 break; }
case 4: 
case 5: {
_content_type = "image/"+_file_extension;
 break; }
case 6: 
case 7: {
_content_type = "image/jpeg";
 break; }
case 8: 
case 9: {
_content_type = "text/"+_file_extension;
 break; }
case 10: {
_content_type = "image/vnd.microsoft.icon";
 break; }
case 11: {
_content_type = "text/plain";
 break; }
default: {
_content_type = "application/octet-stream";
 break; }
}
;
_resp.SetContentType(_content_type);
return "";
}
/**
 * Must run before `_start`, and after the main page has set its data folders, database and
 * `_priorityalternanceoriginal`, since all are read from it here. The event name "httpServer" is
 * what routes incoming requests to `_httpserver_handlerequest`.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,int _port) throws Exception{
innerInitialize(_ba);
_serverport = _port;
_datadir = b4xpages._mainpage(getActivityBA())._datadir;
_datadirqueues = b4xpages._mainpage(getActivityBA())._datadirqueues;
_datadirfull = b4xpages._mainpage(getActivityBA())._datadirfull;
_sql1 = b4xpages._mainpage(getActivityBA())._sql1;
_server.Initialize(ba,"httpServer");
_templates.Initialize();
_customrulecalls.Initialize();
_ruleinprogress.Initialize();
_u._initialize(ba);
// Always true after `innerInitialize`, because `_class_globals` leaves this map uninitialized. The
// countdowns therefore start from a copy, and decrementing them never changes the main page's
// originals.
if (_priorityalternance.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_priorityalternance = (Map) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_u._objectclone(b4xpages._mainpage(getActivityBA())._priorityalternanceoriginal.getObject()))));
 };
return "";
}
/**
 * Opens the port stored by `_initialize`; with the default 0 left there, the server is started on
 * port 0.
 */
public String  _start() throws Exception{
_server.Start(_serverport);
anywheresoftware.b4a.keywords.Common.LogImpl("860424194","HttpServer started at port: "+BA.NumberToString(_serverport),0);
return "";
}
public String  _stop() throws Exception{
_server.Stop();
return "";
}
/**
 * Serves the main page template from the assets with `$TIME$` replaced by `_u._now()`. Because the
 * template is cached, only the time changes between requests.
 */
public String  _webpagemain(Servlet.ServletRequestWrapper _req,Servlet.ServletResponseWrapper _resp) throws Exception{
String _code = "";
_code = "";
_code = _httpgettemplate("webpage_main.html");
_code = _code.replace("$TIME$",_u._now());
_resp.SetContentType("text/html");
_resp.SendString(_code);
return "";
}
/**
 * Stores the sender and returns `SubNotFound` for every name, so no sub is dispatched through this
 * method.
 */
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
