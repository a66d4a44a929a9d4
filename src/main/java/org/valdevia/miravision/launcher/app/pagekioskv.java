/*
 * Builds a kiosk page that loads its layout, logs the main page's kiosk configuration, and fills
 * two image views with logos fetched from a local HTTP server on the main page's port. _initialize
 * runs innerInitialize, which creates the BA context once, caches the sub lookup table in a static
 * map shared by every instance, and then runs _class_globals to set defaults. The page framework
 * reaches _b4xpage_created through callSub. The button handlers either return to the main page or
 * resize the native parent.
 */
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

public class pagekioskv extends B4AClass.ImplB4AClass implements BA.SubDelegator {

/**
 * Filled by the first instance to initialize and then passed to every later BA, so the class is
 * scanned for subs only once.
 */
private static HashMap<String, Method> htSubs;
public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _root = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public int _screenw = 0;
public int _screenh = 0;
/**
 * _btndevel_click multiplies the 768x1024 defaults by these; for example, factors of 0.5 give a
 * 384x512 parent.
 */
public float _factorw = 0f;
public float _factorh = 0f;
public sd_imageview _imgdealer = null;
public sd_imageview _imgcustomer = null;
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

private void innerInitialize(BA _ba) throws Exception {
	if (this.ba == null) {
		this.ba = new BA(_ba, this, htSubs, "org.valdevia.miravision.launcher.app.pagekioskv");
		// Only the first instance has a null table here and loads it; later instances reuse the
		// cached map.
		if (htSubs == null) {
			this.ba.loadHtSubs(this.getClass());
			htSubs = this.ba.htSubs;
		}
	}
	// In shell mode _class_globals is invoked reflectively; otherwise it is raised as a sub
	// through the BA event mechanism.
	if (BA.isShellModeRuntimeCheck(this.ba)) {
		this.getClass().getMethod("_class_globals", pagekioskv.class).invoke(this, new Object[] {null});
	} else {
		this.ba.raiseEvent2(null, true, "class_globals", false);
	}
}

public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
	_root = _root1;
	_root.LoadLayout("PageKioskV", ba);
	b4xpages._settitle(ba, this, "");
	b4xpages._getnativeparent(ba, this);
	Common.LogImpl("865601620", BA.ObjectToString(b4xpages._mainpage(ba)._kioskconfig), 0);
	// Each logo has its own try, so a failure on the first does not keep the second from loading;
	// the error is recorded and logged, and page creation still completes.
	try {
		// 119 = Gravity.FILL
		_imgdealer._setgravity(119);
		// Both logos are fetched over HTTP from this device's own server, on its configured port.
		_imgdealer._seturlbitmap("http://127.0.0.1:" + b4xpages._mainpage(ba)._httpport + "/queues_config/logo_partner.png");
	} catch (Exception e) {
		ba.setLastException(e);
		Common.LogImpl("865601633", "Error loading logo_partner.png", 0);
	}
	try {
		_imgcustomer._setgravity(119);
		_imgcustomer._seturlbitmap("http://127.0.0.1:" + b4xpages._mainpage(ba)._httpport + "/queues_config/logo_customer.png");
	} catch (Exception e) {
		ba.setLastException(e);
		Common.LogImpl("865601640", "Error loading logo_customer.png", 0);
	}
	return "";
}

public String  _btnback_click() throws Exception{
	// Previous pages are removed so that repeated visits do not stack pages behind MainPage.
	b4xpages._showpageandremovepreviouspages(ba, "MainPage");
	return "";
}

public String  _btndevel_click() throws Exception{
	ActivityWrapper _mpage = new ActivityWrapper();
	_mpage = b4xpages._getnativeparent(ba, this);
	Common.LogImpl("865732611", "Actual width: " + BA.NumberToString(_mpage.getWidth()) + "x" + BA.NumberToString(_mpage.getHeight()), 0);
	// The int cast truncates, so 768 * 1.3 = 998.4 becomes 998.
	_mpage.setWidth((int) (_screenw * _factorw));
	_mpage.setHeight((int) (_screenh * _factorh));
	Common.LogImpl("865732618", "New width: " + BA.NumberToString(_mpage.getWidth()) + "x" + BA.NumberToString(_mpage.getHeight()), 0);
	return "";
}

public String  _class_globals() throws Exception{
	_root = new anywheresoftware.b4a.objects.B4XViewWrapper();
	_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
	_screenw = 768;
	_screenh = 1024;
	_factorw = 0f;
	_factorh = 0f;
	_imgdealer = new sd_imageview();
	_imgcustomer = new sd_imageview();
	return "";
}

public Object _initialize(BA _ba) throws Exception{
	innerInitialize(_ba);
	return this;
}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is stored before dispatch so the called sub can read it.
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "B4XPAGE_CREATED"))
	return _b4xpage_created((anywheresoftware.b4a.objects.B4XViewWrapper) args[0]);
// Only B4XPAGE_CREATED is routed here, and any other name reports SubNotFound to the caller.
return BA.SubDelegator.SubNotFound;
}
}
