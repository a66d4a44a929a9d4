package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
    public String _datadirfull = "";
    public String _masterpasswd = "";
    public anywheresoftware.b4a.phone.Phone _phone = null;

    // Asks for the master password if a printer is already set, then confirms and stores the USB printer and exits.
    public static class ResumableSub_clvUsbDevices_ItemClick extends BA.ResumableSub {
        public ResumableSub_clvUsbDevices_ItemClick(org.valdevia.miravision.launcher.app.b4xmainpage parent,int _index,Object _value) {
            this.parent = parent;
            this._index = _index;
            this._value = _value;
        }
        org.valdevia.miravision.launcher.app.b4xmainpage parent;
        int _index;
        Object _value;
        int _result = 0;

        @Override
        public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws java.lang.Exception{

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 8;
// A password is only demanded when a printer of either kind is already stored, so the first choice
// on a fresh install needs none.
if (parent.__c.File.Exists(parent._datadirfull,"printer_bluetooth") || parent.__c.File.Exists(parent._datadirfull,"printer_usb")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 7;
// When _passwordask returns false, the routine ends in the next state without a dialog, and both
// printer files stay as they are.
if (parent._passwordask(parent._masterpasswd)==parent.__c.False) { 
this.state = 6;
;}
if (true) break;

case 6:
this.state = 7;
if (true) return ;
if (true) break;

case 7:
this.state = 8;
;
if (true) break;

case 8:
this.state = 9;
;
parent.__c.LogImpl("851773449","###### clvUsbDevices_ItemClick, Index: "+BA.NumberToString(_index)+", Value: #"+BA.ObjectToString(_value)+"#",0);
// The empty middle button text leaves only Yes and No, and any answer other than Yes writes
// nothing.
parent.__c.Msgbox2Async(BA.ObjectToCharSequence(_value),BA.ObjectToCharSequence("Use this USB printer?"),"Yes","","No",(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(parent.__c.Null))),ba,false);
parent.__c.WaitFor("msgbox_result", ba, this, null);
this.state = 13;
return;
case 13:
this.state = 9;
_result = (Integer) result[0];
;
if (true) break;

case 9:
this.state = 12;
if (_result==parent.__c.DialogResponse.POSITIVE) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
// Only one printer kind is kept. The USB name is written first, then any Bluetooth file is
// removed, and the app exits right after.
parent.__c.File.WriteString(parent._datadirfull,"printer_usb",BA.ObjectToString(_value));
parent.__c.File.Delete(parent._datadirfull,"printer_bluetooth");
parent.__c.ExitApplication();
if (true) break;

case 12:
this.state = -1;
;
if (true) break;

            }
        }
    }
    }
    // Asks for the master password if a printer is already set, then confirms and stores the Bluetooth printer and exits.
public static class ResumableSub_clvBluetoothDevices_ItemClick extends BA.ResumableSub {
        public ResumableSub_clvBluetoothDevices_ItemClick(org.valdevia.miravision.launcher.app.b4xmainpage parent,int _index,Object _value) {
            this.parent = parent;
            this._index = _index;
            this._value = _value;
        }
        org.valdevia.miravision.launcher.app.b4xmainpage parent;
        int _index;
        Object _value;
        int _result = 0;
        anywheresoftware.b4a.objects.collections.Map _info = null;

        @Override
        public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws java.lang.Exception{

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 8;
// Same gate as the USB list: a password is needed only to replace an existing printer of either
// kind.
if (parent.__c.File.Exists(parent._datadirfull,"printer_bluetooth") || parent.__c.File.Exists(parent._datadirfull,"printer_usb")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 7;
if (parent._passwordask(parent._masterpasswd)==parent.__c.False) { 
this.state = 6;
;}
if (true) break;

case 6:
this.state = 7;
if (true) return ;
if (true) break;

case 7:
this.state = 8;
;
if (true) break;

case 8:
this.state = 9;
;
parent.__c.LogImpl("851838985","###### clvBluetoothDevices_ItemClick, Index: "+BA.NumberToString(_index)+", Value: #"+BA.ObjectToString(_value)+"#",0);
parent.__c.Msgbox2Async(BA.ObjectToCharSequence(_value),BA.ObjectToCharSequence("Use this Bluetooth printer?"),"Yes","","No",(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(parent.__c.Null))),ba,false);
parent.__c.WaitFor("msgbox_result", ba, this, null);
this.state = 13;
return;
case 13:
this.state = 9;
_result = (Integer) result[0];
;
if (true) break;

case 9:
this.state = 12;
if (_result==parent.__c.DialogResponse.POSITIVE) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
_info = new anywheresoftware.b4a.objects.collections.Map();
// The Bluetooth choice is stored as a map under the single key "device", unlike the plain string
// in printer_usb, so readers of this file must use that key.
_info = parent.__c.createMap(new Object[]{(Object)("device"),_value});
// Writing this file before deleting printer_usb means at most one printer file remains once both
// steps succeed.
parent.__c.File.WriteMap(parent._datadirfull,"printer_bluetooth",_info);
parent.__c.File.Delete(parent._datadirfull,"printer_usb");
parent.__c.ExitApplication();
if (true) break;

case 12:
this.state = -1;
;
if (true) break;

            }
        }
    }
    }
    // Checks and requests the location and storage permissions one after the other and starts the matching features.
public static class ResumableSub_CheckPermissions extends BA.ResumableSub {
        public ResumableSub_CheckPermissions(org.valdevia.miravision.launcher.app.b4xmainpage parent) {
            this.parent = parent;
        }
        org.valdevia.miravision.launcher.app.b4xmainpage parent;
        anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
        String _permision = "";
        boolean _result = false;

        @Override
        public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws java.lang.Exception{

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
this.state = 1;
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
if (true) break;

case 1:
this.state = 10;
// Permissions are checked in this fixed order. A denial shows a message and returns, which ends
// the whole chain, so later permissions are never requested and their features never start.
if (_rp.Check("android.permission.ACCESS_FINE_LOCATION")==parent.__c.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
// The result event carries the permission name and a granted flag. Only the flag is acted on.
_rp.CheckAndRequest(ba,"android.permission.ACCESS_FINE_LOCATION");
parent.__c.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 44;
return;
case 44:
this.state = 4;
_permision = (String) result[0];
_result = (Boolean) result[1];
;
if (true) break;

case 4:
this.state = 9;
// A granted fine location is only logged and starts nothing by itself. It is reached only when the
// permission had to be requested.
if (_result==parent.__c.False) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 9;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("No permission - PERMISSION_ACCESS_FINE_LOCATION"),BA.ObjectToCharSequence(""),ba);
return;

case 8:
this.state = 9;
parent.__c.LogImpl("849414154","Permission granted - PERMISSION_ACCESS_FINE_LOCATION",0);
if (true) break;

case 9:
this.state = 10;
;
if (true) break;

case 10:
this.state = 21;
// Bluetooth printers start only once coarse location is held, whether it was already granted or
// just granted.
if (_rp.Check("android.permission.ACCESS_COARSE_LOCATION")==parent.__c.False) { 
this.state = 12;
}else {
this.state = 20;
}if (true) break;

case 12:
this.state = 13;
_rp.CheckAndRequest(ba,"android.permission.ACCESS_COARSE_LOCATION");
parent.__c.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 45;
return;
case 45:
this.state = 13;
_permision = (String) result[0];
_result = (Boolean) result[1];
;
if (true) break;

case 13:
this.state = 18;
if (_result==parent.__c.False) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 15:
this.state = 18;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("No permission - PERMISSION_ACCESS_COARSE_LOCATION"),BA.ObjectToCharSequence(""),ba);
return;

case 17:
this.state = 18;
parent.__c.LogImpl("849414165","Permission granted - PERMISSION_ACCESS_COARSE_LOCATION",0);
parent._bluetoothprintersstart();
if (true) break;

case 18:
this.state = 21;
;
if (true) break;

case 20:
this.state = 21;
parent._bluetoothprintersstart();
if (true) break;

case 21:
this.state = 32;
// The kiosk config is read, with False, only once read access to storage is held.
if (_rp.Check("android.permission.READ_EXTERNAL_STORAGE")==parent.__c.False) { 
this.state = 23;
}else {
this.state = 31;
}if (true) break;

case 23:
this.state = 24;
_rp.CheckAndRequest(ba,"android.permission.READ_EXTERNAL_STORAGE");
parent.__c.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 46;
return;
case 46:
this.state = 24;
_permision = (String) result[0];
_result = (Boolean) result[1];
;
if (true) break;

case 24:
this.state = 29;
if (_result==parent.__c.False) { 
this.state = 26;
}else {
this.state = 28;
}if (true) break;

case 26:
this.state = 29;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("No permission - PERMISSION_READ_EXTERNAL_STORAGE"),BA.ObjectToCharSequence(""),ba);
return;

case 28:
this.state = 29;
parent.__c.LogImpl("849414180","Permission granted - PERMISSION_READ_EXTERNAL_STORAGE",0);
parent._readkioskconfig(parent.__c.False);
if (true) break;

case 29:
this.state = 32;
;
if (true) break;

case 31:
this.state = 32;
parent._readkioskconfig(parent.__c.False);
if (true) break;

case 32:
this.state = 43;
// Services start last, so they run only when none of the earlier requests was refused.
if (_rp.Check("android.permission.WRITE_EXTERNAL_STORAGE")==parent.__c.False) { 
this.state = 34;
}else {
this.state = 42;
}if (true) break;

case 34:
this.state = 35;
_rp.CheckAndRequest(ba,"android.permission.WRITE_EXTERNAL_STORAGE");
parent.__c.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 47;
return;
case 47:
this.state = 35;
_permision = (String) result[0];
_result = (Boolean) result[1];
;
if (true) break;

case 35:
this.state = 40;
if (_result==parent.__c.False) { 
this.state = 37;
}else {
this.state = 39;
}if (true) break;

case 37:
this.state = 40;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("No permission - PERMISSION_WRITE_EXTERNAL_STORAGE"),BA.ObjectToCharSequence(""),ba);
return;

case 39:
this.state = 40;
parent.__c.LogImpl("849414195","Permission granted - PERMISSION_WRITE_EXTERNAL_STORAGE",0);
parent._startservices();
if (true) break;

case 40:
this.state = 43;
;
if (true) break;

case 42:
this.state = 43;
parent._startservices();
if (true) break;

case 43:
this.state = -1;
;
if (true) break;

            }
        }
    }
    }
    // Returns whether the app may install packages: storage must be writable and installing unknown apps allowed.
public static class ResumableSub_CheckInstallationRequirements extends BA.ResumableSub {
        public ResumableSub_CheckInstallationRequirements(org.valdevia.miravision.launcher.app.b4xmainpage parent) {
            this.parent = parent;
        }
        org.valdevia.miravision.launcher.app.b4xmainpage parent;
        int _result = 0;
        anywheresoftware.b4a.objects.IntentWrapper _in = null;

        @Override
        public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws java.lang.Exception{

            while (true) {
                switch (state) {
                    case -1:
parent.__c.ReturnFromResumableSub(this,null);
return;

                    case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 10;
// The checks run in order and stop at the first failure. Writable external storage comes before
// any install permission.
if (parent.__c.File.getExternalWritable()==parent.__c.False) { 
this.state = 3;
}else if(parent._phone.getSdkVersion()>=26 && parent._canrequestpackageinstalls()==parent.__c.False) { 
this.state = 5;
}else if(parent._checknonmarketappsenabled()==parent.__c.False) { 
this.state = 7;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 10;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("Storage card not available. Make sure that your device is not connected in USB storage mode."),BA.ObjectToCharSequence(""),ba);
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 5:
this.state = 10;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("Please allow me to install applications."),BA.ObjectToCharSequence(""),ba);
// The dialog answer is not used. The settings screen for this package opens whichever way the
// dialog is closed.
parent.__c.WaitFor("msgbox_result", ba, this, null);
this.state = 11;
return;
case 11:
this.state = 10;
_result = (Integer) result[0];
;
_in = new anywheresoftware.b4a.objects.IntentWrapper();
// The "package:" URI points the settings screen at this app's own entry rather than the general
// list.
_in.Initialize("android.settings.MANAGE_UNKNOWN_APP_SOURCES","package:"+parent.__c.Application.getPackageName());
parent.__c.StartActivity(ba,(Object)(_in.getObject()));
// After the user comes back, the permission is read again and that value is returned. Leaving it
// off there yields false.
parent.__c.WaitFor("activity_resume", ba, this, null);
this.state = 12;
return;
case 12:
this.state = 10;
;
parent.__c.ReturnFromResumableSub(this,parent._canrequestpackageinstalls());
return;

case 7:
this.state = 10;
parent.__c.MsgboxAsync(BA.ObjectToCharSequence("Please enable installation of non-market applications."+parent.__c.CRLF+"Under Settings - Security - Unknown sources"+parent.__c.CRLF+"Or Settings - Applications - Unknown sources"),BA.ObjectToCharSequence(""),ba);
parent.__c.ReturnFromResumableSub(this,parent.__c.False);
return;

case 9:
this.state = 10;
// This is the only path that returns true. Callers must wait for the returned value rather than
// use it at once.
parent.__c.ReturnFromResumableSub(this,parent.__c.True);
return;

case 10:
this.state = -1;
;
if (true) break;

            }
        }
    }
    }
}
