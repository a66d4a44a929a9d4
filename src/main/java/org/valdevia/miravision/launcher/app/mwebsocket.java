package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Keeps one websocket client connected through a 5000 ms reconnect timer. While this device is
 * master it broadcasts queue and clock data. It also turns incoming messages into commands.
 */
public class mwebsocket extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "org.valdevia.miravision.launcher.app.mwebsocket");
if (htSubs == null) {
			ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
		}
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", org.valdevia.miravision.launcher.app.mwebsocket.class).invoke(this, new Object[] {null});
		}
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.StringUtils _su = null;
public b4a.StringFunctions2.stringfunctions2 _sf = null;
public String _datadir = "";
public String _datadirqueues = "";
public String _datadirfull = "";
public anywheresoftware.b4a.sql.SQL _sql1 = null;
public org.valdevia.miravision.launcher.app.websockethandler _wsh = null;
public anywheresoftware.b4a.objects.Timer _wshreconnecttimer = null;
/**
 * Set only by wsh_Connected and wsh_Closed. Connection checks also require wsh.ws.Connected, so a
 * stale flag alone never counts as connected.
 */
public boolean _isconnected = false;
public anywheresoftware.b4a.objects.Timer _queuesinfotimer = null;
public anywheresoftware.b4a.objects.Timer _datetimetimer = null;
public org.valdevia.miravision.launcher.app.utilsv2 _u = null;
public b4a.example.dateutils _dateutils = null;
public b4a.example.encoding _encoding = null;
public b4a.example.esc_pos _esc_pos = null;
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
public String  _class_globals() throws Exception{
 //BA.debugLineNum = 7;BA.debugLine="Sub Class_Globals";
 //BA.debugLineNum = 8;BA.debugLine="Private su As StringUtils";
_su = new anywheresoftware.b4a.objects.StringUtils();
 //BA.debugLineNum = 9;BA.debugLine="Private sf As StringFunctions";
_sf = new b4a.StringFunctions2.stringfunctions2();
 //BA.debugLineNum = 10;BA.debugLine="Private DataDir As String";
_datadir = "";
 //BA.debugLineNum = 11;BA.debugLine="Private DataDirQueues As String";
_datadirqueues = "";
 //BA.debugLineNum = 12;BA.debugLine="Private DataDirFull As String";
_datadirfull = "";
 //BA.debugLineNum = 13;BA.debugLine="Private sql1 As SQL";
_sql1 = new anywheresoftware.b4a.sql.SQL();
 //BA.debugLineNum = 15;BA.debugLine="Private wsh As websocketHandler";
_wsh = new org.valdevia.miravision.launcher.app.websockethandler();
 //BA.debugLineNum = 16;BA.debugLine="Private wshReconnectTimer As Timer";
_wshreconnecttimer = new anywheresoftware.b4a.objects.Timer();
 //BA.debugLineNum = 17;BA.debugLine="Private isconnected As Boolean = False";
_isconnected = anywheresoftware.b4a.keywords.Common.False;
 //BA.debugLineNum = 18;BA.debugLine="Private queuesinfoTimer As Timer";
_queuesinfotimer = new anywheresoftware.b4a.objects.Timer();
 //BA.debugLineNum = 19;BA.debugLine="Private datetimeTimer As Timer";
_datetimetimer = new anywheresoftware.b4a.objects.Timer();
 //BA.debugLineNum = 21;BA.debugLine="Private u As utilsv2";
_u = new org.valdevia.miravision.launcher.app.utilsv2();
 //BA.debugLineNum = 22;BA.debugLine="End Sub";
return "";
}
/**
 * The timer is disabled first so a slow send cannot overlap the next tick. It is re-enabled at the
 * end on every path, so a non-master keeps ticking once per second and sends nothing.
 */
public String  _datetimetimer_tick() throws Exception{
anywheresoftware.b4a.objects.collections.Map _map1 = null;
String _date = "";
String _time = "";
 //BA.debugLineNum = 115;BA.debugLine="Sub datetimeTimer_Tick";
 //BA.debugLineNum = 116;BA.debugLine="datetimeTimer.Enabled = False";
_datetimetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 119;BA.debugLine="Dim map1 As Map";
_map1 = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 120;BA.debugLine="map1.Initialize";
_map1.Initialize();
 //BA.debugLineNum = 121;BA.debugLine="If B4XPages.MainPage.isMaster = 1 Then";
if (_b4xpages._mainpage(getActivityBA())._ismaster==1) { 
 //BA.debugLineNum = 122;BA.debugLine="DateTime.DateFormat = \"yyyy-MM-dd\"";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd");
 //BA.debugLineNum = 123;BA.debugLine="Dim date As String = DateTime.Date(DateTime.now";
_date = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
 //BA.debugLineNum = 124;BA.debugLine="DateTime.DateFormat = \"HH:mm:ss\"";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("HH:mm:ss");
 //BA.debugLineNum = 125;BA.debugLine="Dim time As String = DateTime.Date(DateTime.now(";
_time = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
 //BA.debugLineNum = 126;BA.debugLine="map1 = CreateMap(\"action\":\"datetime\", \"date\":da";
_map1 = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("action"),(Object)("datetime"),(Object)("date"),(Object)(_date),(Object)("time"),(Object)(_time)});
 //BA.debugLineNum = 127;BA.debugLine="send(map1)";
_send(_map1);
 };
 //BA.debugLineNum = 136;BA.debugLine="datetimeTimer.Enabled = True";
_datetimetimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 137;BA.debugLine="End Sub";
return "";
}
/**
 * The main page must exist before this runs. sql1 is the main page's own SQL object, so both share
 * one connection. The timers are only initialized in start.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
 //BA.debugLineNum = 26;BA.debugLine="Public Sub Initialize";
 //BA.debugLineNum = 27;BA.debugLine="DataDir = 	B4XPages.MainPage.DataDir";
_datadir = _b4xpages._mainpage(getActivityBA())._datadir;
 //BA.debugLineNum = 28;BA.debugLine="DataDirQueues = B4XPages.MainPage.DataDirQueues";
_datadirqueues = _b4xpages._mainpage(getActivityBA())._datadirqueues;
 //BA.debugLineNum = 29;BA.debugLine="DataDirFull = 	B4XPages.MainPage.DataDirFull";
_datadirfull = _b4xpages._mainpage(getActivityBA())._datadirfull;
 //BA.debugLineNum = 30;BA.debugLine="sql1 = B4XPages.MainPage.sql1";
_sql1 = _b4xpages._mainpage(getActivityBA())._sql1;
 //BA.debugLineNum = 33;BA.debugLine="wsh.Initialize(Me,\"wsh\")";
_wsh._initialize(ba,this,"wsh");
 //BA.debugLineNum = 34;BA.debugLine="u.Initialize";
_u._initialize(ba);
 //BA.debugLineNum = 36;BA.debugLine="End Sub";
return "";
}
/**
 * True only when the local flag and the socket both report a connection.
 */
public boolean  _iswebsocketconnected() throws Exception{
 //BA.debugLineNum = 37;BA.debugLine="Public Sub isWebSocketConnected() As Boolean";
 //BA.debugLineNum = 38;BA.debugLine="If isconnected = True And wsh.ws.Connected = Tru";
if (_isconnected==anywheresoftware.b4a.keywords.Common.True && _wsh._ws.getConnected()==anywheresoftware.b4a.keywords.Common.True) { 
 //BA.debugLineNum = 39;BA.debugLine="Return True";
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else {
 //BA.debugLineNum = 41;BA.debugLine="Return False";
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
 //BA.debugLineNum = 43;BA.debugLine="End Sub";
return false;
}
/**
 * Runs as a resumable sub. The caller gets control back at the first Wait For, so wsh_ReceiveData
 * is not held up by the HTTP request.
 */
public void  _processcommand(anywheresoftware.b4a.objects.collections.Map _cmd) throws Exception{
ResumableSub_ProcessCommand rsub = new ResumableSub_ProcessCommand(this,_cmd);
rsub.resume(ba, null);
}
/**
 * State machine for processCommand. State 34 is the common exit and state 35 resumes after the
 * HTTP reply. An early return ends the command for good.
 */
public static class ResumableSub_ProcessCommand extends BA.ResumableSub {
public ResumableSub_ProcessCommand(org.valdevia.miravision.launcher.app.mwebsocket parent,anywheresoftware.b4a.objects.collections.Map _cmd) {
this.parent = parent;
this._cmd = _cmd;
}
org.valdevia.miravision.launcher.app.mwebsocket parent;
anywheresoftware.b4a.objects.collections.Map _cmd;
anywheresoftware.b4a.objects.collections.Map _msg = null;
String _http_port = "";
String _sentdeviceid = "";
String _url = "";
String _res = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
//C
this.state = 1;
 //BA.debugLineNum = 144;BA.debugLine="Private Sub processCommand(cmd As Map)";
if (true) break;

case 1:
//if
this.state = 34;
// A missing action reads as "", matches none of the three actions, and goes straight to the exit.
if (_cmd.GetDefault((Object)("action"),(Object)("")).equals((Object)("device_register"))) { 
this.state = 3;
}else 
{ 
if (_cmd.GetDefault((Object)("action"),(Object)("")).equals((Object)("kiosk_config_request"))) { 
this.state = 5;
}else {
if (_cmd.GetDefault((Object)("action"),(Object)("")).equals((Object)("ticket_create"))) { 
this.state = 13;
}}}
if (true) break;

case 3:
//C
// device_register: nothing to do
this.state = 34;
if (true) break;

case 5:
//C
this.state = 6;
if (true) break;

case 6:
//if
this.state = 11;
// Only the master answers kiosk_config_request. Other devices drop it without replying.
if (parent._b4xpages._mainpage(parent.getActivityBA())._ismaster!=1) { 
this.state = 8;
}if (true) break;

case 8:
//C
// only the master answers
this.state = 11;
if (true) return;

// The reply goes out through the main page's websocket object. That send adds is_master and, if
// configured, the token.
case 11:
//C
this.state = 34;
 //BA.debugLineNum = 151;BA.debugLine="Dim msg As Map";
_msg = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 152;BA.debugLine="msg = CreateMap(\"action\":\"kiosk_config\", _";
_msg = parent.__c.createMap(new Object[]{(Object)("action"),(Object)("kiosk_config"),(Object)("info"),(Object)(parent._b4xpages._mainpage(parent.getActivityBA())._kioskconfig.getObject())});
 //BA.debugLineNum = 157;BA.debugLine="B4XPages.MainPage.websocket.send(msg)";
parent._b4xpages._mainpage(parent.getActivityBA())._websocket._send(_msg);
 if (true) break;

case 13:
//C
this.state = 14;
if (true) break;

case 14:
//if
this.state = 19;
// Only the master creates tickets. Any other device stops here.
if (parent._b4xpages._mainpage(parent.getActivityBA())._ismaster!=1) { 
this.state = 16;
}if (true) break;

case 16:
//C
// only the master creates tickets
this.state = 19;
 if (true) return;

case 19:
//C
this.state = 20;
if (true) break;

case 20:
//if
this.state = 23;
// With no ip_api_server configured no URL can be built, so the command ends.
if (parent._b4xpages._mainpage(parent.getActivityBA())._kioskconfig.GetDefault((Object)("ip_api_server"),(Object)("")).equals((Object)(""))) { 
this.state = 22;
}if (true) break;

case 22:
//C
// no API server configured
this.state = 23;
 if (true) return;

case 23:
//C
this.state = 26;
// Comparing the string form means both a numeric 1 and the text "1" count as sent by a master.
// Such requests are ignored.
if (parent.__c.True==("1").equals(BA.ObjectToString(_cmd.GetDefault("is_master","")))) { 
this.state = 25;
}if (true) break;

case 25:
//C
// ignore requests sent by a master
this.state = 26;
 if (true) return;

case 26:
//C
this.state = 27;
 //BA.debugLineNum = 208;BA.debugLine="Dim http_port As String = \"80\"";
_http_port = "80";
 //BA.debugLineNum = 209;BA.debugLine="If B4XPages.MainPage.kioskconfig.GetDefault(\"ht";
if (true) break;

case 27:
//if
this.state = 30;
if (parent._b4xpages._mainpage(parent.getActivityBA())._kioskconfig.GetDefault((Object)("http_port"),(Object)("")).equals((Object)("")) == false) { 
this.state = 29;
}if (true) break;

case 29:
//C
this.state = 30;
 //BA.debugLineNum = 210;BA.debugLine="http_port = B4XPages.MainPage.kioskconfig.Get(";
_http_port = BA.ObjectToString(parent._b4xpages._mainpage(parent.getActivityBA())._kioskconfig.Get((Object)("http_port")));
 if (true) break;

case 30:
//C
this.state = 33;
// A missing or empty queue ends the command before any request is made.
if (parent.__c.True==("").equals(BA.ObjectToString(_cmd.GetDefault("queue","")))) { 
this.state = 32;
}if (true) break;

case 32:
//C
// no queue given
this.state = 33;
 if (true) return;

case 33:
//C
this.state = 34;
 //BA.DebugLineNum = 218;BA.DebugLine="Dim sentdeviceid As String = cmd.Get(\"device_id";
_sentdeviceid = BA.ObjectToString(_cmd.Get((Object)("device_id")));
 //BA.debugLineNum = 220;BA.debugLine="Dim url As String = \"http://\" & B4XPages.MainP";
_url = "http://"+BA.ObjectToString(parent._b4xpages._mainpage(parent.getActivityBA())._kioskconfig.Get((Object)("ip_api_server")))+":"+_http_port+"/ticket_create?queue="+parent._su.EncodeUrl(BA.ObjectToString(_cmd.Get((Object)("queue"))),"UTF8")+"&sent_device_id="+parent._su.EncodeUrl(_sentdeviceid,"UTF8");
 //BA.debugLineNum = 221;BA.debugLine="Dim res As String = Wait For(u.httpGetUrl(url))";
parent.__c.WaitFor("complete", ba, this, parent._u._httpgeturl(_url));
// The sub suspends here until httpGetUrl raises "complete". It then resumes in state 35 with the
// response in result[0].
this.state = 35;
return;

case 34:
//C
this.state = -1;
if (true) break;

case 35:
//C
this.state = 34;
// The alert is shown whatever the response text holds.
_res = (String) result[0];
 //BA.debugLineNum = 222;BA.debugLine="B4XPages.MainPage.alert(\"Websocket Ticket Creat";
parent._b4xpages._mainpage(parent.getActivityBA())._alert("Websocket Ticket Create");
 if (true) break;
}
}
}
}
/**
 * Has no body. processCommand receives the response through its Wait For on the same event name,
 * not through this sub.
 */
public void  _complete(String _output) throws Exception{
 //BA.debugLineNum = 163;BA.debugLine="Private Sub complete(output As String)";
 //BA.debugLineNum = 202;BA.debugLine="End Sub";
}
/**
 * Fires every 5000 ms once wsh_Connected enables it. A non-master only re-arms the timer. A master
 * sends tickets_info and then device_register.
 */
public String  _queuesinfotimer_tick() throws Exception{
anywheresoftware.b4a.objects.collections.Map _map1 = null;
anywheresoftware.b4a.objects.collections.List _list1 = null;
anywheresoftware.b4a.objects.collections.Map _map2 = null;
anywheresoftware.b4a.objects.collections.Map _map3 = null;
 //BA.debugLineNum = 57;BA.debugLine="Sub queuesinfoTimer_Tick";
 //BA.debugLineNum = 58;BA.debugLine="queuesinfoTimer.Enabled = False";
_queuesinfotimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 60;BA.debugLine="If B4XPages.MainPage.isMaster = 0 Then";
if (_b4xpages._mainpage(getActivityBA())._ismaster==0) { 
 //BA.debugLineNum = 61;BA.debugLine="queuesinfoTimer.Enabled = True";
_queuesinfotimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else {
 //BA.debugLineNum = 63;BA.debugLine="Dim map1 As Map";
_map1 = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 64;BA.debugLine="map1.Initialize";
_map1.Initialize();
 //BA.debugLineNum = 65;BA.debugLine="Dim list1 As List";
_list1 = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLineNum = 66;BA.debugLine="list1 = utils.dbSelect(sql1,\"";
_list1 = _utils._dbselect(getActivityBA(),_sql1,"\n"+"\t\tSELECT queue, COUNT(*) AS pending_tickets\n"+"\t\tFROM tickets\n"+"\t\tWHERE called IS NULL\n"+"\t\tGROUP BY queue\n"+"\t\tORDER BY priority DESC, id ASC\n"+"\t",(String[]) __c.Null);
 //BA.debugLineNum = 73;BA.debugLine="map1.Put(\"pending_tickets\", list1)";
_map1.Put((Object)("pending_tickets"),(Object)(_list1.getObject()));
 //BA.debugLineNum = 74;BA.debugLine="list1 = utils.dbSelect(sql1,\"";
_list1 = _utils._dbselect(getActivityBA(),_sql1,"\n"+"\t\tSELECT queue, name, last_number_called, last_station_who_called, color, inactive\n"+"\t\tFROM queues\n"+"\t\tORDER BY queue\n"+"\t",(String[]) __c.Null);
 //BA.debugLineNum = 79;BA.debugLine="map1.Put(\"last_called\", list1)";
_map1.Put((Object)("last_called"),(Object)(_list1.getObject()));
 //BA.debugLineNum = 80;BA.debugLine="Dim map2 As Map";
_map2 = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 81;BA.debugLine="map2 = CreateMap(\"action\":\"tickets_info\", \"info";
_map2 = __c.createMap(new Object[]{(Object)("action"),(Object)("tickets_info"),(Object)("info"),(Object)(_map1.getObject())});
 //BA.debugLineNum = 82;BA.debugLine="send(map2)";
_send(_map2);
 //BA.debugLineNum = 84;BA.debugLine="Dim map3 As Map";
_map3 = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 85;BA.debugLine="map3 = CreateMap(\"action\":\"device_register\",\"m";
_map3 = __c.createMap(new Object[]{(Object)("action"),(Object)("device_register"),(Object)("machine_ips"),(Object)(_utils._getdeviceips(getActivityBA()).getObject())});
 //BA.debugLineNum = 86;BA.debugLine="send(map3)";
_send(_map3);
 //BA.debugLineNum = 87;BA.debugLine="queuesinfoTimer.Enabled = True";
_queuesinfotimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 //BA.debugLineNum = 91;BA.debugLine="End Sub";
return "";
}
/**
 * Adds is_master, and the token if one is set, to the caller's map itself. The map is dropped
 * without error unless the server URL is set and usable and the socket is connected.
 */
public String  _send(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
String _ws_token = "";
 //BA.debugLineNum = 46;BA.debugLine="Public Sub send(params As Map)";
 //BA.debugLineNum = 47;BA.debugLine="params.Put(\"is_master\", B4XPages.MainPage.isMaste";
_params.Put((Object)("is_master"),(Object)(_b4xpages._mainpage(getActivityBA())._ismaster));
 //BA.debugLineNum = 48;BA.debugLine="Dim ws_token As String = B4XPages.MainPage.kiosk";
_ws_token = BA.ObjectToString(_b4xpages._mainpage(getActivityBA())._kioskconfig.GetDefault((Object)("websocket_token"),(Object)("")));
 //BA.debugLineNum = 49;BA.debugLine="If ws_token <> \"\" Then";
if ((_ws_token).equals("") == false) { 
 //BA.debugLineNum = 50;BA.debugLine="params.Put(\"websocket_token\", ws_token)";
_params.Put((Object)("websocket_token"),(Object)(_ws_token));
 };
 //BA.debugLineNum = 54;BA.debugLine="If (  Not(IsNull(B4XPages.MainPage.websocketServ";
if (( __c.Not(_b4xpages._mainpage(getActivityBA())._websocketserver== null) && (_b4xpages._mainpage(getActivityBA())._websocketserver).equals("") == false && (_b4xpages._mainpage(getActivityBA())._websocketserver).equals("null") == false && (_b4xpages._mainpage(getActivityBA())._websocketserver).equals("ws://:80/websocket") == false) && (_isconnected==anywheresoftware.b4a.keywords.Common.True && _wsh._ws.getConnected()==anywheresoftware.b4a.keywords.Common.True)) { 
 //BA.debugLineNum = 55;BA.debugLine="wsh.sendEventToServer(params)";
_wsh._sendeventtoserver(_params);
 };
return "";
}
/**
 * Only the reconnect timer is enabled here, and its first connect attempt comes after 5000 ms. The
 * other two timers are enabled by wsh_Connected.
 */
public String  _start() throws Exception{
 //BA.debugLineNum = 93;BA.debugLine="Public Sub start()";
 //BA.debugLineNum = 94;BA.debugLine="wshReconnectTimer.Initialize(\"wshReconnectTimer\"";
_wshreconnecttimer.Initialize(ba,"wshReconnectTimer",(long) (5000));
 //BA.debugLineNum = 95;BA.debugLine="wshReconnectTimer.Enabled = True";
_wshreconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 98;BA.debugLine="queuesinfoTimer.Initialize(\"queuesinfoTimer\", 5000";
_queuesinfotimer.Initialize(ba,"queuesinfoTimer",(long) (5000));
 //BA.debugLineNum = 101;BA.debugLine="datetimeTimer.Initialize(\"datetimeTimer\", 1000)";
_datetimetimer.Initialize(ba,"datetimeTimer",(long) (1000));
 //BA.debugLineNum = 103;BA.debugLine="End Sub";
return "";
}
/**
 * Closes only an open socket. The timers are left as they are.
 */
public String  _stop() throws Exception{
 //BA.debugLineNum = 105;BA.debugLine="Public Sub stop()";
 //BA.debugLineNum = 106;BA.debugLine="If wsh.ws.Connected Then";
if (_wsh._ws.getConnected()) { 
 //BA.debugLineNum = 107;BA.debugLine="wsh.Close";
_wsh._close();
 };
 //BA.debugLineNum = 109;BA.debugLine="End Sub";
return "";
}
/**
 * Clears the flag and re-arms the reconnect timer. It also stops both periodic senders so nothing
 * is sent while the socket is down.
 */
public String  _wsh_closed(String _reason) throws Exception{
 //BA.debugLineNum = 111;BA.debugLine="Sub wsh_Closed (Reason As String)";
 //BA.debugLineNum = 112;BA.debugLine="isconnected = False";
_isconnected = anywheresoftware.b4a.keywords.Common.False;
 //BA.debugLineNum = 113;BA.debugLine="wshReconnectTimer.Enabled = True";
_wshreconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 129;BA.debugLine="queuesinfoTimer.Enabled = False";
_queuesinfotimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 130;BA.debugLine="datetimeTimer.Enabled = False";
_datetimetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 132;BA.debugLine="End Sub";
return "";
}
/**
 * The periodic senders start only once a connection exists.
 */
public String  _wsh_connected() throws Exception{
 //BA.debugLineNum = 98;BA.debugLine="Sub wsh_Connected";
 //BA.debugLineNum = 99;BA.debugLine="Log(\"wsh_Connected - connected\")";
anywheresoftware.b4a.keywords.Common.LogImpl("862849025","wsh_Connected - connected",0);
 //BA.debugLineNum = 100;BA.debugLine="isconnected = True";
_isconnected = anywheresoftware.b4a.keywords.Common.True;
 //BA.debugLineNum = 101;BA.debugLine="queuesinfoTimer.Enabled = True";
_queuesinfotimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 102;BA.debugLine="datetimeTimer.Enabled = True";
_datetimetimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 105;BA.debugLine="End Sub";
return "";
}
/**
 * A message is processed only if it passes the token check, carries a non-empty device_id that
 * differs from this device's ID, and has an empty target or "android". Otherwise it is ignored.
 */
public String  _wsh_receivedata(String _data) throws Exception{
anywheresoftware.b4a.objects.collections.Map _map1 = null;
String _ws_token = "";
 //BA.debugLineNum = 115;BA.debugLine="Sub wsh_ReceiveData(data As String)";
 //BA.debugLineNum = 137;BA.debugLine="Dim map1 As Map";
_map1 = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 138;BA.debugLine="map1  = u.JsonStrToMap(data)";
_map1 = _u._jsonstrtomap(_data);
 //BA.debugLineNum = 141;BA.debugLine="Dim ws_token As String = B4XPages.MainPage.kiosk";
_ws_token = BA.ObjectToString(_b4xpages._mainpage(getActivityBA())._kioskconfig.GetDefault((Object)("websocket_token"),(Object)("")));
 //BA.debugLineNum = 142;BA.debugLine="If ws_token <> \"\" Then";
if ((_ws_token).equals("") == false) { 
 //BA.debugLineNum = 143;BA.debugLine="ws_token = map1.GetDefault(\"websocket_token\",\"\"";
_ws_token = BA.ObjectToString(_map1.GetDefault((Object)("websocket_token"),(Object)("")));
 //BA.debugLineNum = 144;BA.debugLine="If ws_token = \"\" Then Return";
if ((_ws_token).equals("")) { 
if (true) return "";};
 //BA.debugLineNum = 145;BA.debugLine="If ws_token <> B4XPages.MainPage.kioskconfig.Get";
if ((_ws_token).equals(BA.ObjectToString(_b4xpages._mainpage(getActivityBA())._kioskconfig.GetDefault((Object)("websocket_token"),(Object)("")))) == false) { 
if (true) return "";};
 };
 //BA.debugLineNum = 148;BA.debugLine="If map1.GetDefault(\"device_id\",\"\") <> \"\" Then";
if (_map1.GetDefault((Object)("device_id"),(Object)("")).equals((Object)("")) == false) { 
 //BA.debugLineNum = 149;BA.debugLine="If map1.Get(\"device_id\") <> u.getDeviceID Then";
if (_map1.Get((Object)("device_id")).equals((Object)(_u._getdeviceid())) == false) { 
 //BA.debugLineNum = 150;BA.debugLine="If  map1.GetDefault(\"target\", \"\") = \"\" Or map";
if (_map1.GetDefault((Object)("target"),(Object)("")).equals((Object)("")) || BA.ObjectToString(_map1.Get((Object)("target"))).equals("android")) { 
 //BA.debugLineNum = 152;BA.debugLine="processCommand(map1)";
_processcommand(_map1);
 };
 };
 };
 //BA.debugLineNum = 185;BA.debugLine="End Sub";
return "";
}
/**
 * Re-armed only while the URL is usable. With no usable URL the timer stays off until wsh_Closed
 * enables it again.
 */
public String  _wshreconnecttimer_tick() throws Exception{
String _websocketurl = "";
 //BA.debugLineNum = 46;BA.debugLine="Sub wshReconnectTimer_Tick";
 //BA.debugLineNum = 47;BA.debugLine="wshReconnectTimer.Enabled = False";
_wshreconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 48;BA.debugLine="Dim websocketUrl As String = B4XPages.MainPage.w";
_websocketurl = _b4xpages._mainpage(getActivityBA())._websocketserver;
 //BA.debugLineNum = 49;BA.debugLine="If ((Not(IsNull(websocketUrl))) = True) And Not(w";
if (((__c.Not(_websocketurl== null))==__c.True) && (__c.Not(_websocketurl.equals("")) && __c.Not(_websocketurl.equals("null")) && __c.Not(_websocketurl.equals("ws://:80/websocket")))) { 
 //BA.debugLineNum = 50;BA.debugLine="If isWebSocketConnected = False Then wsh.Connect";
if (_iswebsocketconnected()==__c.False) { 
_wsh._connect(_websocketurl);};
 //BA.debugLineNum = 51;BA.debugLine="wshReconnectTimer.Enabled = True";
_wshreconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
 //BA.debugLineNum = 53;BA.debugLine="End Sub";
return "";
}
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
