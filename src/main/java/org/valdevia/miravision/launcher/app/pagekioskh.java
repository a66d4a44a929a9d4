/*
 * A page that loads the "PageKioskH" layout into the root view it is given when created.
 * Initialize runs the shared class setup and returns the instance itself as an Object.
 * B4XPage_Created is then reached either by a direct call or by name through callSub, and it keeps
 * the given view in Root before loading the layout into it.
 */
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class pagekioskh extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Builds the BA only on the first call for this instance. Because htSubs is static, the
     * reflected method table is loaded by the first instance of the class and reused by later
     * ones. The globals then run through reflection in shell mode, or through raiseEvent2
     * otherwise.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "org.valdevia.miravision.launcher.app.pagekioskh");
if (htSubs == null) {
			ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
		}
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", org.valdevia.miravision.launcher.app.pagekioskh.class).invoke(this, new Object[] {null});
		}
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _root = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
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
 * Fills Root with an empty wrapper. B4XPage_Created later replaces it with the real view.
 */
public String  _class_globals() throws Exception{
 //BA.debugLineNum = 6;BA.debugLine="Sub Class_Globals";
 //BA.debugLineNum = 7;BA.debugLine="Private Root As B4XView";
_root = new anywheresoftware.b4a.objects.B4XViewWrapper();
 //BA.debugLineNum = 8;BA.debugLine="Private xui As XUI";
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
 //BA.debugLineNum = 9;BA.debugLine="End Sub";
return "";
}
public Object  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
 //BA.debugLineNum = 22;BA.debugLine="Public Sub Initialize As Object";
 //BA.debugLineNum = 23;BA.debugLine="Return Me";
return this;
}
/**
 * Root must be assigned before LoadLayout, because the layout is loaded into the stored view.
 */
public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
 //BA.debugLineNum = 11;BA.debugLine="Public Sub B4XPage_Created (Root1 As B4XView)";
 //BA.debugLineNum = 12;BA.debugLine="Root = Root1";
_root = _root1;
 //BA.debugLineNum = 13;BA.debugLine="Root.LoadLayout(\"PageKioskH\")";
_root.LoadLayout("PageKioskH",ba);
 //BA.debugLineNum = 14;BA.debugLine="End Sub";
return "";
}
/**
 * Sets the sender first so the dispatched sub can read it. Only B4XPAGE_CREATED is matched, with
 * args[0] cast to the root view. Any other name returns SubNotFound.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
switch (BA.switchObjectToInt(sub,"B4XPAGE_CREATED")) {
case 0: {
return this._b4xpage_created((anywheresoftware.b4a.objects.B4XViewWrapper) args[(int) (0)]);
}
}
return BA.SubDelegator.SubNotFound;
}
}
