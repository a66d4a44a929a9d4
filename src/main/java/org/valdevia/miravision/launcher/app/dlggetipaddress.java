/*
 * Shows a modal dialog titled "IP Address", built from the "DlgIpAddress" layout, and returns the
 * number of the button the user pressed. A caller first runs _initialize with a parent view and an
 * address string. That sets up the B4A runtime and the class globals, then styles the dialog.
 * Next, _show starts a resumable sub that builds the panel, waits for the dialog's "complete"
 * event and hands back its integer result.
 */
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import b4a.StringFunctions2.stringfunctions2;
import b4a.example.dateutils;
import b4a.example.encoding;
import b4a.example.esc_pos;

import java.lang.reflect.Method;
import java.util.HashMap;

public class dlggetipaddress extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	private static HashMap<String, Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // ba is created once per instance, while htSubs is static, so the reflective sub table is
        // loaded only for the first instance and shared afterwards.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "org.valdevia.miravision.launcher.app.dlggetipaddress");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Either branch runs _class_globals, so the fields below hold fresh objects before
        // _initialize uses them.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", dlggetipaddress.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public b4xdialog _dialog = null;
public B4XViewWrapper.XUI _xui = null;
public utilsv2 _u = null;
public stringfunctions2 _sf = null;
public String _ipaddress = "";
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
public String  _class_globals() throws Exception{
_dialog = new b4xdialog();
_xui = new B4XViewWrapper.XUI();
_u = new utilsv2();
_sf = new stringfunctions2();
_ipaddress = "";
return "";
}
public String  _initialize(BA _ba,B4XViewWrapper _root,String _ipadd) throws Exception{
// Must come first: it sets ba and creates _u and _dialog, which the next lines would otherwise
// call on null.
innerInitialize(_ba);
_u._initialize(ba);
_ipaddress = _ipadd;
_dialog._initialize(ba,_root);
_dialog._backgroundcolor = _xui.Color_White;
_dialog._bordercolor = _xui.Color_Black;
_dialog._buttonscolor = _xui.Color_White;
_dialog._buttonstextcolor = _xui.Color_Black;
_dialog._title = "IP Address";
_dialog._putattop = Common.True;
return "";
}
public Common.ResumableSubWrapper  _show() throws Exception{
// The first resume runs state 0 synchronously up to WaitFor; the wrapper returned here lets the
// caller wait for the final result.
ResumableSub_Show rsub = new ResumableSub_Show(this);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public void  _complete(int _result) throws Exception{
}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// No sub is dispatched by name here; the sender is recorded and every call reports SubNotFound.
return BA.SubDelegator.SubNotFound;
}

public static class ResumableSub_Show extends BA.ResumableSub {
public ResumableSub_Show(dlggetipaddress parent) {
this.parent = parent;
}
dlggetipaddress parent;
B4XViewWrapper _p = null;
int _result = 0;

// State 0 shows the dialog and waits; state 1 returns the dialog's result.
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
break;

            case 0:
this.state = -1;
_p = new B4XViewWrapper();
_p = parent._xui.CreatePanel(ba,"");
// The 550 by 450 dip size is converted to pixels for the current screen before the layout is
// loaded into the panel.
_p.SetLayoutAnimated(0,0,0,Common.DipToCurrent(550),Common.DipToCurrent(450));
_p.LoadLayout("DlgIpAddress",ba);
Common.WaitFor("complete",ba,this,parent._dialog._showcustom(_p,"OK","","CANCEL"));
// Setting state 1 after WaitFor makes the next resume, triggered by "complete", continue at case
// 1.
this.state = 1;
break;

            case 1:
this.state = -1;
// result[0] carries the integer argument of the "complete" event.
_result = (Integer) result[0];
Common.ReturnFromResumableSub(this, _result);
break;

            default:
continue;
        }
        return;
    }
}
}
}
