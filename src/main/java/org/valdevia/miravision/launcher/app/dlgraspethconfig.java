/*
 * Edits a static eth0 address, gateway and DNS, stored as "ip#gateway#dns" in rasp_eth_ip.txt
 * under the data directory given to Initialize. Show builds a 550 by 350 dip panel from the
 * "DlgRaspEthConfig" layout. It fills the fields from the file when the file splits into exactly
 * three parts, then waits for the dialog to close and returns its code. OK rewrites or deletes the
 * file and closes with -1, while Cancel closes with -3 and leaves the file alone. Initialize must
 * run before Show, because Show reads _datadirfull and uses the styled dialog.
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

public class dlgraspethconfig extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub map shared by all instances, filled once by the first initialization.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "org.valdevia.miravision.launcher.app.dlgraspethconfig");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Runs _class_globals, replacing the dialog, utilities and field wrappers, before
        // Initialize styles them.
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", dlgraspethconfig.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public Common __c = null;
    public b4xdialog _dialog = null;
    public B4XViewWrapper.XUI _xui = null;
    public utilsv2 _u = null;
    /**
     * Directory holding rasp_eth_ip.txt; both Show and OK read it, so Initialize must set it
     * first.
     */
    public String _datadirfull = "";
    public B4XViewWrapper _txtgateway = null;
    public B4XViewWrapper _txtdns = null;
    public B4XViewWrapper _txtip = null;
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
__c.LogImpl("864684033","btnCancel_Click",0);
_dialog._close(-3);
return "";
}
public String  _btncleardns_click() throws Exception{
_txtdns.setText(BA.ObjectToCharSequence(""));
return "";
}
public String  _btncleargateway_click() throws Exception{
_txtgateway.setText(BA.ObjectToCharSequence(""));
return "";
}
public String  _btnclearip_click() throws Exception{
_txtip.setText(BA.ObjectToCharSequence(""));
return "";
}
public String  _btnok_click() throws Exception{
// saved as "ip#gateway#dns" only when all three are valid, otherwise the file is removed
if (_u._isvalidipv4(_txtip.getText())==__c.True && _u._isvalidipv4(_txtgateway.getText())==__c.True && _u._isvalidipv4(_txtdns.getText())==__c.True) { 
__c.File.WriteString(_datadirfull,"rasp_eth_ip.txt",_txtip.getText()+"#"+_txtgateway.getText()+"#"+_txtdns.getText());
 }else {
// Any invalid or empty field removes the saved config, and the dialog still closes with -1, so the
// result alone does not tell a save from a delete.
__c.File.Delete(_datadirfull,"rasp_eth_ip.txt");
 };
_dialog._close(-1);
return "";
}
public String  _class_globals() throws Exception{
_dialog = new b4xdialog();
_xui = new B4XViewWrapper.XUI();
_u = new utilsv2();
_sf = new stringfunctions2();
_datadirfull = "";
_txtip = new B4XViewWrapper();
_txtgateway = new B4XViewWrapper();
_txtdns = new B4XViewWrapper();
return "";
}
public void  _complete(int _result) throws Exception{
}
public String  _initialize(BA _ba,B4XViewWrapper _root,String _datadir) throws Exception{
innerInitialize(_ba);
_u._initialize(ba);
_datadirfull = _datadir;
_dialog._initialize(ba,_root);
_dialog._backgroundcolor = _xui.Color_White;
_dialog._bordercolor = _xui.Color_Black;
_dialog._buttonscolor = _xui.Color_White;
_dialog._buttonstextcolor = _xui.Color_Black;
// A zero height hides the dialog's own button row; OK and Cancel close it through _close.
_dialog._buttonsheight = __c.DipToCurrent((int) (0));
_dialog._title = "Network eth0 config";
_dialog._putattop = __c.True;
return "";
}
public Common.ResumableSubWrapper  _show() throws Exception{
ResumableSub_Show rsub = new ResumableSub_Show(this);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

  @Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
            BA.senderHolder.set(sender);
            return BA.SubDelegator.SubNotFound;
    }
/**
 * Show as a resumable state machine: states 1 to 11 are the nested ifs that load the file, 12
 * shows the dialog and 13 receives the close code.
 */
public static class ResumableSub_Show extends BA.ResumableSub {
public ResumableSub_Show(dlgraspethconfig parent) {
this.parent = parent;
}
dlgraspethconfig parent;
B4XViewWrapper _p = null;
String _tmp = "";
List _tmpl = null;
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {
switch (state) {
case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

case 0:
state = 1;
_p = new B4XViewWrapper();
_p = parent._xui.CreatePanel(ba,"");
_p.SetLayoutAnimated((int) (0),(int) (0),(int) (0),parent.__c.DipToCurrent((int) (550)),parent.__c.DipToCurrent((int) (350)));
_p.LoadLayout("DlgRaspEthConfig",ba);
if (true) break;

case 1:
// Defaults to 12, skipping the load, unless the file exists.
this.state = 12;
if (parent.__c.File.Exists(parent._datadirfull,"rasp_eth_ip.txt")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_tmp = parent.__c.File.ReadString(parent._datadirfull,"rasp_eth_ip.txt");
 if (true) break;

case 4:
// An empty file skips the split and leaves the fields as the layout set them.
this.state = 11;
if ((_tmp).equals("") == false) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
_tmpl = new List();
_tmpl = parent._u._strsplit(_tmp,"#");
 if (true) break;

case 7:
this.state = 10;
// Only an exact three-part split fills the fields; any other count leaves all three untouched
// rather than filling some of them.
if (_tmpl.getSize()==3) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
parent._txtip.setText(BA.ObjectToCharSequence(_tmpl.Get((int) (0))));
parent._txtgateway.setText(BA.ObjectToCharSequence(_tmpl.Get((int) (1))));
parent._txtdns.setText(BA.ObjectToCharSequence(_tmpl.Get((int) (2))));
 if (true) break;

// States 10 and 11 only close the nested ifs and fall through toward showing the dialog.
case 10:
this.state = 11;
 if (true) break;

case 11:
this.state = 12;
 if (true) break;

case 12:
this.state = -1;
// resumes in state 13 with the dialog result
parent.__c.WaitFor("complete", ba, this, parent._dialog._showcustom(_p,"","",""));
this.state = 13;
return;
case 13:
this.state = -1;
// -1 when OK was pressed, -3 for Cancel.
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
