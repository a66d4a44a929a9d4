package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	public Common __c = null;
	public String _datadirfull = "";
	public List _serialids = null;
	public Timer _timerlaunchwebapp = null;
	public utilsv2 _u = null;
	public B4XViewWrapper _root = null;
	public String _masterpasswd = "";

	public static class ResumableSub_btnRaspEthIp_Click extends BA.ResumableSub {

		public ResumableSub_btnRaspEthIp_Click(org.valdevia.miravision.launcher.app.b4xmainpage parent) {
			this.parent = parent;
		}
		org.valdevia.miravision.launcher.app.b4xmainpage parent;
		org.valdevia.miravision.launcher.app.dlgraspethconfig _dlg = null;
		int _result = 0;

		// State machine: "break" moves on to the next state, "return" suspends or ends the sub.
		@Override
		public void resume(BA ba, Object[] result) throws Exception{

		while (true) {
			switch (state) {
				case -1:
					return;

				case 0:
					this.state = 1;
					// The timer is switched off before the password prompt so it cannot tick while
					// the prompt or dialog is open. Nothing in this sub turns it back on,
					// including on a wrong password.
					parent._timerlaunchwebapp.setEnabled(parent.__c.False);
					if (true) break;

				case 1:
					this.state = 4;
					if (parent.__c.Not(parent._passwordask(parent._masterpasswd))) { 
						this.state = 3;
					}if (true) break;

				case 3:
					this.state = 4;
					// Wrong password: the sub returns with no WaitFor pending, so it is never
					// resumed and the dialog is not shown.
					if (true) return;

				case 4:
					this.state = 5;
					_dlg = new org.valdevia.miravision.launcher.app.dlgraspethconfig();
					_dlg._initialize(ba,parent._root,parent._datadirfull);
					// Suspends until the dialog raises "complete". The sub resumes at state 9 with
					// the dialog's Integer code in result[0].
					parent.__c.WaitFor("complete", ba, this, _dlg._show());
					this.state = 9;
					return;
				case 9:
					this.state = 5;
					_result = (Integer) result[0];
					if (true) break;

				case 5:
					this.state = 8;
					// -1 is the positive dialog response
					if (_result == -1) { 
						this.state = 7;
					}if (true) break;

				case 7:
					this.state = 8;
					// Only the positive response exits the app. Any other code falls through to
					// the end with the app still running.
					parent.__c.ExitApplication();
					if (true) break;

				case 8:
					this.state = -1;
					if (true) break;

				default:
					if (true) break;
			}
		}
		}
	}
public static class ResumableSub_btnOnlineLicense_Click extends BA.ResumableSub {

public ResumableSub_btnOnlineLicense_Click(org.valdevia.miravision.launcher.app.b4xmainpage parent) {
this.parent = parent;
}
org.valdevia.miravision.launcher.app.b4xmainpage parent;
BA.IterableList group13;
int groupLen13;
int index13;
String _id = "";
String _res = "";
String _devid = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {
switch (state) {
case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 4;
// The cheap checks run first: the ID list, then connectivity. The password prompt comes only after
// both pass.
if (parent._serialids.getSize()==0) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._alert("No IDs available to license...");
if (true) return;

case 4:
this.state = 7;
if (parent.__c.Not(parent._u._hasinternetconnection())) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._alert("No Internet connection...");
if (true) return;

case 7:
this.state = 10;
if (parent.__c.Not(parent._passwordask(parent._masterpasswd))) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
if (true) return;

case 10:
this.state = 11;
// This is called before the loop reads the list size, so any change it makes to _serialids is
// included in the loop.
parent._btnreadlicdevices_click();
if (true) break;

case 11:
// iterate over all known serial IDs
this.state = 18;
group13 = parent._serialids;
index13 = 0;
groupLen13 = group13.getSize();
this.state = 27;
if (true) break;

case 13:
this.state = 14;
parent.__c.LogImpl("851576850","Will try to download license for ID: "+_id,parent.__c.Colors.Blue);
parent.__c.WaitFor("complete", ba, this, parent._u._httpgeturl("https://releases.licensing.example/downloads/mirascreen_licenses/"+_id+".license"));
this.state = 29;
return;
case 29:
this.state = 14;
_res = (String) result[0];
if (true) break;

case 14:
this.state = 17;
// An empty string means this ID has no license. Any non-empty response is saved as the license.
if (parent.__c.Not(_res.equals(""))) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
_res = parent._u._strremovenewline(_res);
parent.__c.File.WriteString(parent._datadirfull,_id+".license",_res);
// The first license that downloads ends the app, so the remaining IDs are not tried.
parent.__c.ExitApplication();
if (true) break;

case 17:
this.state = 28;
if (true) break;

case 18:
this.state = 19;
// This is reached only after every serial ID has failed. The device ID is then tried once as a
// fallback.
_devid = parent._u._getdeviceid();
parent.__c.ToastMessageShow(BA.ObjectToCharSequence("lblDeviceid.Text: "+_devid),parent.__c.False);
if (true) break;

case 19:
this.state = 26;
// An empty device ID skips the download and goes straight to the failure alert.
if (parent.__c.Not(_devid.equals(""))) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 22;
_id = _devid;
parent.__c.LogImpl("851576865","Will try to download license for ID: "+_id,parent.__c.Colors.Blue);
parent.__c.WaitFor("complete", ba, this, parent._u._httpgeturl("https://releases.licensing.example/downloads/mirascreen_licenses/"+_id+".license"));
this.state = 30;
return;
case 30:
this.state = 22;
_res = (String) result[0];
if (true) break;

case 22:
this.state = 25;
if (parent.__c.Not(_res.equals(""))) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 25;
_res = parent._u._strremovenewline(_res);
parent.__c.File.WriteString(parent._datadirfull,_id+".license",_res);
parent.__c.ExitApplication();
if (true) break;

case 25:
this.state = 26;
if (true) break;

case 26:
this.state = -1;
parent._alert("Could't license...");
if (true) break;

case 27:
this.state = 18;
if (index13 < groupLen13) {
this.state = 13;
_id = BA.ObjectToString(group13.Get(index13));
}if (true) break;

case 28:
this.state = 27;
index13++;
if (true) break;

default:
if (true) break;
}
}

}
    }
public static class ResumableSub_B4XPage_CloseRequest extends BA.ResumableSub {

public ResumableSub_B4XPage_CloseRequest(org.valdevia.miravision.launcher.app.b4xmainpage parent) {
this.parent = parent;
}
org.valdevia.miravision.launcher.app.b4xmainpage parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {
switch (state) {
case -1:
{
parent.__c.ReturnFromResumableSub(this,null);return;}
case 0:
this.state = -1;
if (true) {
// This always returns False, so every close request is refused.
parent.__c.ReturnFromResumableSub(this,parent.__c.False);return;};
if (true) break;
default:
if (true) break;
}
}

}
    }
}
