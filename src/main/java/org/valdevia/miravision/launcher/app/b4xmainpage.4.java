package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public b4a.StringFunctions2.stringfunctions2 _sf = null;
    public String _licenseid = "";
    public String _datadir = "";
    public String _datadirfull = "";
    public org.valdevia.miravision.launcher.app.mwebsocket _websocket = null;
    public String _websocketserver = "";
    public int _httpport = 0;
    public anywheresoftware.b4a.sql.SQL _sql1 = null;
    public anywheresoftware.b4a.objects.collections.Map _kioskconfig = null;
    public int _ismaster = 0;
    public b4a.example.bt_printer _printerbt = null;
    public org.valdevia.miravision.launcher.app.utilsv2 _u = null;
    public String _masterpasswd = "";
    public String _machineip = "";
    public anywheresoftware.b4a.objects.collections.Map _priorityalternanceoriginal = null;
    public org.valdevia.miravision.launcher.app.utils _utils = null;
    public org.valdevia.miravision.launcher.app.b4xpages _b4xpages = null;
  
    /**
     * Prints one ticket from a template whose CRLF-separated lines carry #key# tags for
     * ticket_data values and #style# tags. Print method "1" renders everything as one bitmap, and
     * any other value mixes images with text lines.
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
// The buffer is cleared first so nothing from an earlier ticket is sent at 179.
_printerbt._clearbuffer();
anywheresoftware.b4a.keywords.Common.LogImpl("849872899","PrinterBt_PrintTicket",0);
_print_method = BA.ObjectToString(_kioskconfig.GetDefault((Object)("print_gen_ticket_method"),(Object)("1")));
_logo_path = BA.ObjectToString(_kioskconfig.GetDefault((Object)("image_logo_printer"),(Object)("")));
_logofilename = "";
if ((_logo_path).equals("") == false) { 
// only the file name of the configured logo path is needed
_l = _sf._split(_logo_path,"/");
_logofilename = BA.ObjectToString(_l.Get((int) (_l.getSize()-1)));
 };
_number = BA.ObjectToString(_ticket_data.GetDefault((Object)("number"),(Object)("00")));
_mask_number = BA.ObjectToString(_kioskconfig.GetDefault((Object)("queue_numbers_format"),(Object)("00")));
// pad the ticket number to the length of the configured mask
_number = anywheresoftware.b4a.keywords.Common.NumberFormat2(Double.parseDouble(_number),_mask_number.length(),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False);
// Only a config value equal to the string "1" turns the queue letter on, so a numeric 1 does not.
if ((_kioskconfig.GetDefault((Object)("show_queue_letter"),(Object)("1"))).equals((Object)("1"))) { 
_number = BA.ObjectToString(_ticket_data.GetDefault((Object)("queue"),(Object)("-")))+_number;};
// ticket_number and priority_ticket_text are put into ticket_data before the tag loop, so
// templates can use #ticket_number# and #priority_ticket_text#. This also changes the caller's
// map.
_ticket_data.Put((Object)("ticket_number"),(Object)(_number));
_priority_ticket_text = BA.ObjectToString(_kioskconfig.GetDefault((Object)("priority_ticket_text"),(Object)("Senha Prioritaria")));
// ticket_data must hold a "priority" entry. Only a value equal to the string "1" marks a priority
// ticket.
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
// The logo is scaled to 575 pixels wide, the same width used for the bitmap at 157. Change both
// together.
_csb.Image((android.graphics.Bitmap)(_b.getObject()),(int) (575),_b.getHeight(),anywheresoftware.b4a.keywords.Common.False).Append(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.CRLF));
 };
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
// Every key of ticket_data is tried on every line. A tag with no matching key stays as written.
_s = _s.replace("#"+_k+"#",BA.ObjectToString(_ticket_data.Get((Object)(_k))));
 }
};
_csb.Alignment(BA.getEnumFromString(android.text.Layout.Alignment.class,"ALIGN_NORMAL"));
// number of styles pushed for this line, popped again after the line is appended
_popcount = (int) (1);
// Only one alignment tag is applied. If both appear, #center# wins and #right# stays in the
// printed text.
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
// #size_normal# is only stripped, so such a line falls through to the default size 30. Among the
// other tags, double (40) beats small (20), which beats huge (120).
_s = _s.replace("#size_normal#","");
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
_csb.Alignment(BA.getEnumFromString(android.text.Layout.Alignment.class,"ALIGN_CENTER"));
_csb.Size(_utils._fontsizenotscaled(ba,(int) (20)));
_csb.Append(BA.ObjectToCharSequence("www.kiosk-vendor.example")).Append(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.CRLF));
_bb = new anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper();
// PopAll closes the footer's open alignment and size before the text is drawn into a
// 575-pixel-wide bitmap.
_bb = _utils._texttobitmapfromcsbuilder(ba,(int) (575),_csb.PopAll().getObject());
_printerbt._addbuffer_bitmap((anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(_bb.getObject()))),(int) (0));
 }else {
// logo, ticket number and queue name as images, the rest as text lines
_bm = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
if ((_logofilename).equals("") == false) { 
_bm = anywheresoftware.b4a.keywords.Common.LoadBitmap(_datadirfull,_logofilename);
_printerbt._addbuffer_bitmap(_bm,(int) (0));
 };
// Both images go through the same to_print.png, so each one must be loaded (167, 171) before the
// next call writes that file again.
_b4xpages._mainpage(ba)._texttopngfile(_datadirfull,"to_print.png",(int) (575),(int) (90),_utils._fontsizenotscaled(ba,(int) (90)),_number);
_bm = anywheresoftware.b4a.keywords.Common.LoadBitmap(_datadirfull,"to_print.png");
_printerbt._addbuffer_bitmap(_bm,(int) (0));
// These tags are already printed as images above. They are removed before replaceticketpapertags
// so they are not printed again as text.
_ticket_type = _ticket_type.replace("#ticket_number#","");
_b4xpages._mainpage(ba)._texttopngfile(_datadirfull,"to_print.png",(int) (575),(int) (50),_utils._fontsizenotscaled(ba,(int) (50)),BA.ObjectToString(_ticket_data.Get((Object)("queue_name"))));
_bm = anywheresoftware.b4a.keywords.Common.LoadBitmap(_datadirfull,"to_print.png");
_printerbt._addbuffer_bitmap(_bm,(int) (0));
_ticket_type = _ticket_type.replace("#queue_name#","");
_ticket_type = _utils._replaceticketpapertags(ba,_ticket_type,_ticket_data);
// Non-overlapping replacement, so four CRLFs become two and three become two. This only shortens
// blank runs and does not remove them all.
_ticket_type = _ticket_type.replace(anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF,anywheresoftware.b4a.keywords.Common.CRLF);
_printerbt._addbuffer_writeline(_ticket_type);
_printerbt._addbuffer_writeline("www.kiosk-vendor.example");
 };
_printerbt._sendbuffertoprinter();
return "";
}
public String  _printerbt_sendterminated() throws Exception{
return "";
}
/**
 * Without config.json, _kioskconfig keeps its previous value and the steps after 238 work on that.
 */
public String  _readkioskconfig(boolean _readqueues) throws Exception{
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
String _qcongig_priority_toggle = "";
String _queue_key = "";
try { if (anywheresoftware.b4a.keywords.Common.File.Exists(_datadirfull,"config.json")) { 
_cjson = anywheresoftware.b4a.keywords.Common.File.ReadString(_datadirfull,"config.json");
_c = new anywheresoftware.b4a.objects.collections.Map();
_c = _u._jsonstrtomap(_cjson);
// ip_kiosk always comes from this machine, and a value in the file is ignored. The master check at
// 231 relies on it.
_c.Put((Object)("ip_kiosk"),(Object)(_machineip));
if ("".equals(BA.ObjectToString(_c.GetDefault((Object)("ip_api_server"),(Object)(""))))) { 
_c.Put((Object)("ip_api_server"),(Object)("127.0.0.1"));
 };
// These keys are ensured to exist, with "" as the default, so later reads of them do not get null.
_c.Put((Object)("websocket_server"),_c.GetDefault((Object)("websocket_server"),(Object)("")));
_c.Put((Object)("websocket_token"),_c.GetDefault((Object)("websocket_token"),(Object)("")));
_c.Put((Object)("backoffice_token"),_c.GetDefault((Object)("backoffice_token"),(Object)("")));
_readkioskimagesinfo(_c);
_c.Put((Object)("device_id"),(Object)(_licenseid));
_kioskconfig = _c;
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
_kioskconfig.Put((Object)("backoffice_token"),(Object)("123"));
if (_readqueues) { 
_elist = new anywheresoftware.b4a.objects.collections.List();
_elist.Initialize();
if (_kioskconfig.ContainsKey((Object)("queues"))) { 
// insert or update every configured queue in the database
_q = new anywheresoftware.b4a.objects.collections.Map();
_q.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_c.Get((Object)("queues"))));
{
final BA.IterableList group80 = _q.Keys();
final int groupLen80 = group80.getSize()
;int index80 = 0;
;
for (; index80 < groupLen80;index80++){
_queue_code = BA.ObjectToString(group80.Get(index80));
// Every configured code is collected for the deletes at 288.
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
// An existing row with this code is updated through the id of its first match; otherwise a new row
// is inserted.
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
_placeholders.append(_n == 0 ? "?" : ",?");
}
_utils._dbdo(ba,_sql1,"DELETE FROM queues WHERE queue NOT IN ("+_placeholders+")",_codes);
_utils._dbdo(ba,_sql1,"DELETE FROM tickets WHERE queue NOT IN ("+_placeholders+")",_codes);
 };
// A websocket failure is logged here without skipping the rest of the queue step.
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
			ba.setLastException(e123); anywheresoftware.b4a.keywords.Common.LogImpl("849545346","Error reading kiosk config2...",anywheresoftware.b4a.keywords.Common.Colors.Red);
anywheresoftware.b4a.keywords.Common.LogImpl("849545347",anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
// This runs even when readqueues is false. Toggles that are "0" or empty are skipped, and "3" is
// stored as 3.0. A non-numeric toggle throws NumberFormatException out of this method.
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
_qcongig_priority_toggle = BA.ObjectToString(_qconfig.GetDefault((Object)("priority_toggle"),(Object)("")));
if (anywheresoftware.b4a.keywords.Common.Not((_qcongig_priority_toggle.equals("0"))) && anywheresoftware.b4a.keywords.Common.Not((_qcongig_priority_toggle.equals("")))) { 
_priorityalternanceoriginal.Put((Object)(_queue_key),(Object)(Double.parseDouble(_qcongig_priority_toggle)*1.0));
 };
 }
};
 };
// An empty or absent password keeps the previous _masterpasswd.
if ("".equals(BA.ObjectToString(_kioskconfig.GetDefault((Object)("passwd"),(Object)("")))) == false) { 
_masterpasswd = BA.ObjectToString(_kioskconfig.Get((Object)("passwd")));
 };
return "";
}
/**
 * Stores paths relative to _datadir, such as "/queues_config/logo_printer.png". Printing later
 * loads only the last segment from _datadirfull.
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
// Each logo is reset to "" and size 0 before its file check, so a deleted logo file clears the
// earlier entry.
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
 * Needs at least eight digit characters; characters after the eighth are ignored. For example,
 * "00000101" gives 1*1 + 1*4 = 5. Digits above 1 are still weighted, so "00000002" gives 2.
 */
public int  _retbytepos(String _num) throws Exception{
// value of a string of eight binary digits, most significant digit first
double _sum = (Double.parseDouble(_num.substring(7,8))*1.0)+(Double.parseDouble(_num.substring(6,7))*2.0)+(Double.parseDouble(_num.substring(5,6))*4.0)+(Double.parseDouble(_num.substring(4,5))*8.0)+(Double.parseDouble(_num.substring(3,4))*16.0)+(Double.parseDouble(_num.substring(2,3))*32.0)+(Double.parseDouble(_num.substring(1,2))*64.0)+(Double.parseDouble(_num.substring(0,1))*128.0);
return (int) (_sum);
}
}
