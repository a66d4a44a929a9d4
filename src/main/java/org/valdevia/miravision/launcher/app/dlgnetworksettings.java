/*
 * Collects network settings for a websocket host and token, a BCK token, a kiosk IP and an API IP
 * through a modal dialog. Initialize must run first: it binds the runtime, keeps the data
 * directory and styles the shared dialog. Show then builds a 550 by 550 dip panel from the
 * "DlgNetworkSettings" layout and waits for the dialog to close. The click handlers edit the five
 * text fields. OK checks the IP fields with the utility IPv4 check and closes with -1 only when
 * they pass, Cancel closes with -3, and that code becomes Show's result.
 */
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;

import b4a.StringFunctions2.stringfunctions2;
import b4a.example.dateutils;
import b4a.example.encoding;
import b4a.example.esc_pos;

import java.lang.reflect.Method;
import java.util.HashMap;

public class dlgnetworksettings extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Map of callable subs shared by every instance; the first instance to initialize fills it and
     * later ones reuse it.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The runtime object is made once per instance, so a second Initialize keeps it but still
        // reruns the globals below.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "org.valdevia.miravision.launcher.app.dlgnetworksettings");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Either path runs _class_globals, which puts fresh dialog, utility and text field objects
        // in place; this must happen before Initialize configures them.
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", dlgnetworksettings.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public Common __c = null;
    public b4xdialog _dialog = null;
    public B4XViewWrapper.XUI _xui = null;
    public utilsv2 _u = null;
    /**
     * Data directory passed to Initialize; this class stores it but reads and writes no files with
     * it.
     */
    public String _datadirfull = "";
    public B4XViewWrapper _txtbcktoken = null;
    public B4XViewWrapper _txtapiip = null;
    public B4XViewWrapper _txtkioskip = null;
    public B4XViewWrapper _txtwebsocketip = null;
    public B4XViewWrapper _txtwebsockettoken = null;
    public stringfunctions2 _sf = null;
    public esc_pos _esc_pos = null;
    public dateutils _dateutils = null;
    public encoding _encoding = null;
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
 
public String  _btncancel_click() throws Exception{
__c.LogImpl("853542913","btnCancel_Click",0);
// -3 is the value Show hands back to its caller for Cancel; nothing typed into the fields is kept.
_dialog._close(-3);
return "";
}
public String  _btnclearapiip_click() throws Exception{
_txtapiip.setText(BA.ObjectToCharSequence(""));
return "";
}
public String  _btnclearbcktoken_click() throws Exception{
_txtbcktoken.setText(BA.ObjectToCharSequence(""));
return "";
}
public String  _btnclearkioskip_click() throws Exception{
_txtkioskip.setText(BA.ObjectToCharSequence(""));
return "";
}
public String  _btnclearwebsocketip_click() throws Exception{
_txtwebsocketip.setText(BA.ObjectToCharSequence(""));
return "";
}
public String  _btnclearwebsockettoken_click() throws Exception{
_txtwebsockettoken.setText(BA.ObjectToCharSequence(""));
return "";
}
/**
 * Switches to the hosted websocket and blanks the token, so OK will refuse to close until a token
 * is typed.
 */
public String  _btninternetwebsocket_click() throws Exception{
_txtwebsockettoken.setText(BA.ObjectToCharSequence(""));
_txtwebsocketip.setText(BA.ObjectToCharSequence("websocket.vendor.example"));
return "";
}
/**
 * A blank IP selects the local setup, which OK accepts without an address check.
 */
public String  _btnlocalwebsocket_click() throws Exception{
_txtwebsockettoken.setText(BA.ObjectToCharSequence(""));
_txtwebsocketip.setText(BA.ObjectToCharSequence(""));
return "";
}
public String  _btnok_click() throws Exception{
String _data = "";
String _masked = "";
List _tmp = null;
// This check comes before any IP check: the hosted name with an empty token shows an error and
// leaves the dialog open.
if ((_txtwebsocketip.getText()).equals("websocket.vendor.example") && (_txtwebsockettoken.getText()).equals("")) { 
__c.MsgboxAsync(BA.ObjectToCharSequence("WebSocket Token can't be null..."),BA.ObjectToCharSequence("Error"),ba);
 } else {
// An empty IP field or the hosted websocket name skips validation. Any other must be a valid IPv4 address.
if ((_txtwebsocketip.getText()).equals("") == false && (_txtwebsocketip.getText()).equals("websocket.vendor.example") == false) { 
if (_u._isvalidipv4(_txtwebsocketip.getText())==__c.False) { 
__c.MsgboxAsync(BA.ObjectToCharSequence("WebSocket IP - invalid IP address"),BA.ObjectToCharSequence("Error"),ba);
// Returning here skips the later checks, so each press reports only the first invalid field.
if (true) return "";
 };
 };
if ((_txtkioskip.getText()).equals("") == false) { 
if (_u._isvalidipv4(_txtkioskip.getText())==__c.False) { 
__c.MsgboxAsync(BA.ObjectToCharSequence("Kiosk IP - invalid IP address"),BA.ObjectToCharSequence("Error"),ba);
if (true) return "";
 };
 };
if ((_txtapiip.getText()).equals("") == false) { 
if (_u._isvalidipv4(_txtapiip.getText())==__c.False) { 
__c.MsgboxAsync(BA.ObjectToCharSequence("API IP - invalid IP address"),BA.ObjectToCharSequence("Error"),ba);
if (true) return "";
 };
 };
// fields joined with "#": websocket IP, websocket token, BCK token, kiosk IP, API IP
_data = _txtwebsocketip.getText().replace("#","")+"#"+_txtwebsockettoken.getText().replace("#","")+"#"+_txtbcktoken.getText().replace("#","")+"#"+_txtkioskip.getText().replace("#","")+"#"+_txtapiip.getText().replace("#","");
// the tokens are left out of the log
_masked = _txtwebsocketip.getText().replace("#","")+"#***#***#"+_txtkioskip.getText().replace("#","")+"#"+_txtapiip.getText().replace("#","");
__c.LogImpl("853608482","-"+_masked+"-",0);
_tmp = new List();
// The split result is only counted for the log below; the values are not stored here and stay in
// the text fields.
_tmp = _u._strsplit(_data,"#");
__c.LogImpl("853608485",_masked,0);
__c.LogImpl("853608486",BA.NumberToString(_tmp.getSize()),0);
// -1 marks OK. It is reached only when every IP field that is checked passed.
_dialog._close(-1);
 };
return "";
}
public String  _class_globals() throws Exception{
_dialog = new b4xdialog();
_xui = new B4XViewWrapper.XUI();
_u = new utilsv2();
_sf = new stringfunctions2();
_datadirfull = "";
_txtkioskip = new B4XViewWrapper();
_txtapiip = new B4XViewWrapper();
_txtbcktoken = new B4XViewWrapper();
_txtwebsocketip = new B4XViewWrapper();
_txtwebsockettoken = new B4XViewWrapper();
return "";
}
/**
 * Does nothing; Show's wait is tied to the call that shows the dialog, not to this sub.
 */
public void  _complete(int _result) throws Exception{
}
/**
 * Takes the parent runtime, the view the dialog is shown over and the data directory;
 * innerInitialize comes first so the globals exist before they are styled.
 */
public String  _initialize(BA _ba,B4XViewWrapper _root,String _datadir) throws Exception{
innerInitialize(_ba);
_u._initialize(ba);
_datadirfull = _datadir;
_dialog._initialize(ba,_root);
_dialog._backgroundcolor = _xui.Color_White;
_dialog._bordercolor = _xui.Color_Black;
_dialog._buttonscolor = _xui.Color_White;
_dialog._buttonstextcolor = _xui.Color_Black;
// A zero height hides the dialog's own button row; the handlers here call _close instead.
_dialog._buttonsheight = __c.DipToCurrent((int) (0));
_dialog._title = "Network Settings";
_dialog._putattop = __c.True;
return "";
}
public String  _txtbcktoken_textchanged(String _oldtext,String _newtext) throws Exception{
return "";
}
public String  _txtkioskip_textchanged(String _oldtext,String _newtext) throws Exception{
return "";
}
/**
 * Runs the state machine at once up to its wait; the caller gets a wrapper to wait on for the
 * integer close code.
 */
public Common.ResumableSubWrapper  _show() throws Exception{
ResumableSub_Show rsub = new ResumableSub_Show(this);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

  /**
   * No sub is dispatched here; returning SubNotFound leaves the runtime to look the sub up in its
   * own map.
   */
  @Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
            BA.senderHolder.set(sender);
            return BA.SubDelegator.SubNotFound;
    }
/**
 * Show as a resumable state machine: state 0 builds and shows the panel, state 1 receives the
 * close code, and -1 ends it.
 */
public static class ResumableSub_Show extends BA.ResumableSub {
public ResumableSub_Show(dlgnetworksettings parent) {
this.parent = parent;
}
dlgnetworksettings parent;
B4XViewWrapper _p = null;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {
switch (state) {
case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

case 0:
state = -1;
_p = new B4XViewWrapper();
_p = parent._xui.CreatePanel(ba,"");
_p.SetLayoutAnimated((int) (0),(int) (0),(int) (0),parent.__c.DipToCurrent((int) (550)),parent.__c.DipToCurrent((int) (550)));
_p.LoadLayout("DlgNetworkSettings",ba);
// resumes in state 1 with the dialog result
parent.__c.WaitFor("complete", ba, this, parent._dialog._showcustom(_p,"","",""));
this.state = 1;
return;
case 1:
this.state = -1;
// The close code passed to _close, which from this class is -1 for OK or -3 for Cancel.
_result = (int) result[0];
parent.__c.ReturnFromResumableSub(this,_result);
return;
default:
continue;
}
}

}
}
}
