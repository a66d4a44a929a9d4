package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Owns one local ftpserver. Initialize configures it and start and stop only pass the call on, so
 * Initialize must run first.
 */
public class mftp extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every mftp instance shares the method table. It is filled once, by the first
     * instance initialized.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "org.valdevia.miravision.launcher.app.mftp");
// Only the first instance reflects over its methods. Later instances get the cached table through
// the BA constructor above.
if (htSubs == null) {
			ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
		}
            
        }
        // Both branches run _class_globals before the Initialize body, so every field is back at
        // its default when Initialize reads or overwrites it.
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", org.valdevia.miravision.launcher.app.mftp.class).invoke(this, new Object[] {null});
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
public org.valdevia.miravision.launcher.app.ftpserver _ftplocalserver = null;
public String _username = "";
public String _password = "";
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
/**
 * The username and password set here are the only login that Initialize registers with the FTP
 * server. Changing them changes the credentials the server accepts.
 */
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
 //BA.debugLineNum = 14;BA.debugLine="Private ftpLocalServer As FTPServer";
_ftplocalserver = new org.valdevia.miravision.launcher.app.ftpserver();
 //BA.debugLineNum = 15;BA.debugLine="Private username As String = \"config\"";
_username = "config";
 //BA.debugLineNum = 16;BA.debugLine="Private password As String = \"FTP_PASSWORD_PLACEHOLDER\"";
_password = "FTP_PASSWORD_PLACEHOLDER";
 //BA.debugLineNum = 17;BA.debugLine="End Sub";
return "";
}
/**
 * Reached through the "FTPServer" event prefix given in Initialize. It only logs and changes no
 * state.
 */
public String  _ftpserver_statechanged() throws Exception{
 //BA.debugLineNum = 67;BA.debugLine="Sub ftpServer_StateChanged";
 //BA.debugLineNum = 68;BA.debugLine="Log(\"FTPServer_StateChanged\")";
anywheresoftware.b4a.keywords.Common.LogImpl("860096513","FTPServer_StateChanged",0);
 //BA.debugLineNum = 69;BA.debugLine="End Sub";
return "";
}
/**
 * Reads the data directories from the main page, so that page must already exist. The server is
 * initialized before ports, user and BaseDir are set on it. Its root is DataDir, not DataDirFull.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
 //BA.debugLineNum = 20;BA.debugLine="Public Sub Initialize";
 //BA.debugLineNum = 21;BA.debugLine="DataDir = 	B4XPages.MainPage.DataDir";
_datadir = _b4xpages._mainpage(getActivityBA())._datadir;
 //BA.debugLineNum = 22;BA.debugLine="DataDirQueues = B4XPages.MainPage.DataDirQueues";
_datadirqueues = _b4xpages._mainpage(getActivityBA())._datadirqueues;
 //BA.debugLineNum = 23;BA.debugLine="DataDirFull = 	B4XPages.MainPage.DataDirFull";
_datadirfull = _b4xpages._mainpage(getActivityBA())._datadirfull;
 //BA.debugLineNum = 28;BA.debugLine="ftpLocalServer.Initialize(Me,\"FTPServer\")";
_ftplocalserver._initialize(ba,this,"FTPServer");
 //BA.debugLineNum = 29;BA.debugLine="ftpLocalServer.SetPorts(51041,51042,51142)";
_ftplocalserver._setports((int) (51041),(int) (51042),(int) (51142));
 //BA.debugLineNum = 30;BA.debugLine="ftpLocalServer.AddUser(username,password)";
_ftplocalserver._adduser(_username,_password);
 //BA.debugLineNum = 31;BA.debugLine="ftpLocalServer.BaseDir = DataDir";
_ftplocalserver._basedir = _datadir;
 //BA.debugLineNum = 32;BA.debugLine="End Sub";
return "";
}
public String  _start() throws Exception{
 //BA.debugLineNum = 35;BA.debugLine="Public Sub start";
 //BA.debugLineNum = 36;BA.debugLine="ftpLocalServer.Start";
_ftplocalserver._start();
 //BA.debugLineNum = 37;BA.debugLine="End Sub";
return "";
}
public String  _stop() throws Exception{
 //BA.debugLineNum = 43;BA.debugLine="Public Sub stop()";
 //BA.debugLineNum = 44;BA.debugLine="ftpLocalServer.Stop";
_ftplocalserver._stop();
 //BA.debugLineNum = 46;BA.debugLine="End Sub";
return "";
}
/**
 * Records the sender, then reports SubNotFound for every name. No sub is dispatched by name here.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
