package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.UsbSerial;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4a.sql.SQL;

import java.io.InputStream;

/**
 * Page state shared by the resumable subs below. USB status, printer type, config map and database
 * handle are read and written across them.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public Common __c = null;
    public B4XViewWrapper.XUI _xui = null;
    public UsbSerial _usbserial1 = null;
    public AsyncStreams _astreamsusb = null;
    public Map _usbselectedprinter = null;
    public boolean _usbconnected = false;
    public String _datadirfull = "";
    public SQL _sql1 = null;
    public Map _kioskconfig = null;
    public String _printertypeinuse = "";
    public Timer _timerlaunchwebapp = null;
    public String _apiurl = "";
    public utilsv2 _u = null;
    public ButtonWrapper _btnlaunchkiosk = null;
    public utils _utils = null;
    public b4xpages _b4xpages = null;

    /**
     * Opens the USB printer chosen in _usbselectedprinter. Only a successful open marks the page
     * connected and enables the launch button.
     */
    public static class ResumableSub_USBConnect extends BA.ResumableSub {
        int _usbdevice = 0;
        int _usbvendorid = 0;
        int _usbproductid = 0;
        int _baudrate = 0;
        b4xmainpage parent;

        public ResumableSub_USBConnect(b4xmainpage parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            // Each case is one step. A break returns to the caller; after Sleep or WaitFor the
            // next call resumes at the state set just before it, and state -1 ends the sub.
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        // nothing to do when the printer is already connected
                        state = 6;
                        if (this.parent._usbconnected) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        // The break ends this call, so an existing connection is not reopened and
                        // the button keeps its current look.
                        state = 6;
                        break;
                    case 6:
                        state = 7;
                        this.parent._btnlaunchkiosk.setText(BA.ObjectToCharSequence("Connecting USB..."));
                        this.parent._btnlaunchkiosk.setColor(Colors.Gray);
                        this.parent._btnlaunchkiosk.setEnabled(false);
                        // Sleep yields so the gray disabled button is drawn before the port work.
                        // Resuming goes to state 21, which loads the device values, not straight
                        // to state 7.
                        Common.Sleep(ba, this, 100);
                        state = 21;
                        break;
                    case 7:
                        state = 10;
                        // 0 means no USB device present
                        if (this.parent._usbserial1.UsbPresent(_usbdevice) == 0) {
                            state = 9;
                        }
                        continue;
                    case 9:
                        state = 10;
                        // The break ends the sub here, so no open is attempted and the button
                        // stays disabled with the connecting text.
                        Common.LogImpl("848758798", "Can't find USB device...", Colors.Red);
                        break;
                    case 10:
                        state = 11;
                        // The vendor and product ids must be registered before Open, which follows
                        // in the next state.
                        this.parent._usbserial1.SetCustomDevice(2, _usbvendorid, _usbproductid);
                        continue;
                    case 11:
                        state = 20;
                        // A zero result from Open takes the error path at state 19. Any other
                        // value counts as opened.
                        if (Common.Not(this.parent._usbserial1.Open(ba, _baudrate, _usbdevice) == 0)) {
                            state = 13;
                            continue;
                        }
                        state = 19;
                        continue;
                    case 13:
                        state = 14;
                        Common.LogImpl("848758808", "Connected to the USB printer", 0);
                        // The input stream is null, so these streams are only used for writing to
                        // the printer.
                        this.parent._astreamsusb.Initialize(ba, (InputStream) Common.Null,
                                this.parent._usbserial1.GetOutputStream(), "astreamsUsb");
                        this.parent._btnlaunchkiosk.setText(BA.ObjectToCharSequence("Launch Kiosk"));
                        this.parent._btnlaunchkiosk.setEnabled(true);
                        this.parent._btnlaunchkiosk.setColor(B4XViewWrapper.XUI.Color_ARGB(255, 64, 171, 57));
                        // The flag is set only after the streams and button are ready, so a later
                        // call returns early at state 3.
                        this.parent._usbconnected = true;
                        continue;
                    case 14:
                        state = 17;
                        // An autostart file in the data dir launches the web app through the timer
                        // without a button press.
                        if (File.Exists(this.parent._datadirfull, "autostart")) {
                            state = 16;
                        }
                        continue;
                    case 16:
                        state = 17;
                        this.parent._timerlaunchwebapp.setEnabled(true);
                        continue;
                    case 17:
                        state = 20;
                        // The printer type is set only on a successful open. The error path skips
                        // it.
                        b4xpages._mainpage(ba)._printertypeinuse = "usb";
                        continue;
                    case 19:
                        state = 20;
                        Common.LogImpl("848758826", "Error opening USB port", Colors.Red);
                        continue;
                    case 20:
                        state = -1;
                        continue;
                    case 21:
                        state = 7;
                        // The selected printer map must hold these three keys; their values are
                        // converted to ints here.
                        _usbdevice = (int) BA.ObjectToNumber(this.parent._usbselectedprinter.Get("deviceIdxUsbSerial"));
                        _usbvendorid = (int) BA.ObjectToNumber(this.parent._usbselectedprinter.Get("mVendorId"));
                        _usbproductid = (int) BA.ObjectToNumber(this.parent._usbselectedprinter.Get("mProductId"));
                        // The baud rate is fixed and is not read from the selected printer.
                        _baudrate = 9600;
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Posts called but unsynced tickets to the backoffice, then flags them as synced. Tickets are
     * only flagged after a success reply.
     */
    public static class ResumableSub_SyncCalledTickets extends BA.ResumableSub {
        BA.IterableList group13;
        int groupLen13;
        int index13;
        List _lst = null;
        List _queues = null;
        Map _topost = null;
        Map _res = null;
        String _wassuccess = "";
        Map _rec = null;
        b4xmainpage parent;

        public ResumableSub_SyncCalledTickets(b4xmainpage parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        // without a backoffice token there is nothing to sync
                        state = 4;
                        if (parent._kioskconfig.GetDefault("backoffice_token", "").equals("")) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        // The break ends the sub when the token is empty or missing.
                        state = 4;
                        break;
                    case 4:
                        state = 5;
                        Common.LogImpl("851249157", "SyncCalledTickets", 0);
                        _lst = new List();
                        // At most 50 tickets per call; any remaining are picked up by later calls.
                        // The created column is returned converted to local time.
                        _lst = utils._dbselect(ba, parent._sql1,
                                "SELECT *, datetime(created, 'localtime') AS created FROM tickets WHERE called IS NOT NULL AND synced = 0 LIMIT 50",
                                (String[]) Common.Null);
                        continue;
                    case 5:
                        state = 10;
                        if (_lst.getSize() == 0) {
                            state = 7;
                        }
                        continue;
                    case 7:
                        state = 10;
                        // An empty batch ends the sub without any request.
                        break;
                    case 10:
                        state = 11;
                        Common.LogImpl("851249166", "Tickets to sync: " + BA.NumberToString(_lst.getSize()), 0);
                        _queues = new List();
                        _queues = utils._dbselect(ba, parent._sql1, "SELECT queue, name FROM queues",
                                (String[]) Common.Null);
                        _topost = new Map();
                        // The payload carries the full queue list with names alongside the
                        // tickets.
                        _topost = Common.createMap(new Object[]{"token",
                                parent._kioskconfig.Get("backoffice_token"), "device_id", parent._u._getdeviceid(),
                                "tickets", _lst.getObject(), "queues", _queues.getObject()});
                        Common.WaitFor("complete", ba, this,
                                parent._u._httppostjson(parent._apiurl + "/tickets_collect", _topost));
                        state = 19;
                        break;
                    case 11:
                        state = 18;
                        // Only the exact string "1" counts as success. Otherwise tickets keep
                        // synced = 0 and are sent again on a later call.
                        if (_wassuccess.equals("1")) {
                            state = 13;
                        }
                        continue;
                    case 13:
                        state = 14;
                        continue;
                    case 14:
                        // mark every posted ticket as synced
                        state = 17;
                        _rec = new Map();
                        group13 = _lst;
                        index13 = 0;
                        groupLen13 = group13.getSize();
                        state = 20;
                        continue;
                    case 16:
                        state = 21;
                        // Only the ids in this batch are updated, so tickets called after the
                        // select stay unsynced for the next run.
                        utils._dbdo(ba, parent._sql1, "UPDATE tickets SET synced = 1 WHERE id = ?",
                                new String[]{BA.ObjectToString(_rec.Get("id"))});
                        continue;
                    case 17:
                        state = 18;
                        continue;
                    case 18:
                        state = -1;
                        continue;
                    case 19:
                        state = 11;
                        // The "complete" result is expected to be a Map; a missing success key is
                        // read as empty, which is not success.
                        _res = (Map) result[0];
                        _wassuccess = BA.ObjectToString(_res.GetDefault("success", ""));
                        continue;
                    case 20:
                        state = 17;
                        if (index13 < groupLen13) {
                            state = 16;
                            _rec = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group13.Get(index13));
                        }
                        continue;
                    case 21:
                        state = 20;
                        index13++;
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Sends an SMS for one ticket using the configured message template, then flags the ticket
     * with phone_alert_sent.
     */
    public static class ResumableSub_SmsNotify extends BA.ResumableSub {
        String _url = "";
        String _from = "";
        String _smsprefix = "";
        String _smssendtoken = "";
        String _smsmsg = "";
        int _avgminstocall = 0;
        int _ticketsmissing = 0;
        int _smsdemocount = 0;
        Map _smscount = null;
        String[] _sendparams = null;
        Map _res = null;
        b4xmainpage parent;
        Map _ticket;

        public ResumableSub_SmsNotify(b4xmainpage parent, Map ticket) {
            this.parent = parent;
            _ticket = ticket;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        state = 1;
                        _url = "https://apisv2.example/sms_sender/sms_send";
                        _from = BA.ObjectToString(parent._kioskconfig.GetDefault("sms_from", "Miravision"));
                        // The prefix is joined straight onto the ticket's phone_number with no
                        // separator.
                        _smsprefix = BA.ObjectToString(parent._kioskconfig.GetDefault("sms_phone_prefix", "00351"));
                        _smssendtoken = BA.ObjectToString(parent._kioskconfig.GetDefault("sms_send_token", ""));
                        _smsmsg = BA.ObjectToString(parent._kioskconfig.GetDefault("sms_message", ""));
                        continue;
                    case 1:
                        state = 4;
                        if (_smsmsg.equals("")) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        Common.LogImpl("851183625", "No message to use for SMS notification...", 0);
                        // The break ends the sub when the template is empty.
                        break;
                    case 4:
                        state = 5;
                        _avgminstocall = (int) BA.ObjectToNumber(_ticket.Get("avg_mins_to_call"));
                        _ticketsmissing = (int) BA.ObjectToNumber(_ticket.Get("diff"));
                        continue;
                    case 5:
                        state = 8;
                        // A diff above 1 is reported one lower: a diff of 3 shows 2 tickets
                        // missing. A diff of 1 or 0 is shown unchanged.
                        if (_ticketsmissing > 1) {
                            state = 7;
                        }
                        continue;
                    case 7:
                        state = 8;
                        _ticketsmissing--;
                        continue;
                    case 8:
                        // fill in the message placeholders
                        state = 9;
                        // Each replace swaps every occurrence. Placeholders not listed here stay
                        // in the message as written.
                        _smsmsg = _smsmsg.replace("#QUEUE_NAME#", BA.ObjectToString(_ticket.Get("name")));
                        _smsmsg = _smsmsg.replace("#TICKET_NUMBER#", BA.ObjectToString(_ticket.Get("number")));
                        _smsmsg = _smsmsg.replace("#QUEUE_KEY#", BA.ObjectToString(_ticket.Get("queue")));
                        _smsmsg = _smsmsg.replace("#ACTUAL_NUMBER#",
                                BA.ObjectToString(_ticket.Get("last_number_called")));
                        _smsmsg = _smsmsg.replace("#TICKETS_MISSING#", BA.NumberToString(_ticketsmissing));
                        _smsmsg = _smsmsg.replace("#AVG_MINS_TO_CALL#", BA.NumberToString(_avgminstocall));
                        continue;
                    case 9:
                        // without a configured token, fall back to a limited number of demo sends
                        state = 21;
                        if (_smssendtoken.equals("")) {
                            state = 11;
                        }
                        continue;
                    case 11:
                        state = 12;
                        _smsdemocount = 0;
                        continue;
                    case 12:
                        state = 17;
                        if (File.Exists(parent._datadirfull, "sms_count.txt")) {
                            state = 14;
                            continue;
                        }
                        state = 16;
                        continue;
                    case 14:
                        state = 17;
                        _smscount = new Map();
                        _smscount = File.ReadMap(parent._datadirfull, "sms_count.txt");
                        // An existing file without demo_count gives 15 demo sends. With no file at
                        // all the count starts at 20.
                        _smsdemocount = (int) BA.ObjectToNumber(_smscount.GetDefault("demo_count", 15));
                        continue;
                    case 16:
                        state = 17;
                        _smsdemocount = 20;
                        continue;
                    case 17:
                        state = 20;
                        if (_smsdemocount > 0) {
                            state = 19;
                        }
                        continue;
                    case 19:
                        state = 20;
                        _smsdemocount--;
                        // The reduced count is written before the request, so a failed send still
                        // uses up one demo send. For example, with no file the first send writes
                        // 19.
                        File.WriteMap(parent._datadirfull, "sms_count.txt",
                                Common.createMap(new Object[]{"demo_count", _smsdemocount}));
                        _smssendtoken = "YOUR_SMS_DEMO_TOKEN";
                        continue;
                    case 20:
                        state = 21;
                        continue;
                    case 21:
                        state = 24;
                        // The token is still empty here only when the demo count has reached 0.
                        if (_smssendtoken.equals("")) {
                            state = 23;
                        }
                        continue;
                    case 23:
                        state = 24;
                        Common.LogImpl("851183676",
                                "SmsNotify can't continue... no token to use or demo usage is over...", 0);
                        break;
                    case 24:
                        state = 25;
                        // "type" is always sent as 1. Parameters are given as alternating name and
                        // value pairs.
                        _sendparams = new String[]{"from", _from, "phone",
                                _smsprefix + BA.ObjectToString(_ticket.Get("phone_number")), "message", _smsmsg,
                                "type", BA.NumberToString(1), "token", _smssendtoken};
                        Common.WaitFor("complete", ba, this, parent._u._httppostform(_url, _sendparams));
                        state = 31;
                        break;
                    case 25:
                        state = 30;
                        // Any non-empty success value counts as sent here, unlike
                        // SyncCalledTickets, which requires "1".
                        if (!"".equals(BA.ObjectToString(_res.GetDefault("success", "")))) {
                            state = 27;
                            continue;
                        }
                        state = 29;
                        continue;
                    case 27:
                        state = 30;
                        parent._u._dbdo(parent._sql1, "UPDATE tickets SET phone_alert_sent = 1 WHERE id = ?",
                                new String[]{BA.ObjectToString(_ticket.Get("id"))});
                        continue;
                    case 29:
                        state = 30;
                        // On failure the ticket is not flagged, so phone_alert_sent stays
                        // unchanged.
                        parent._alert("Error sending SMS to " + BA.ObjectToString(_ticket.Get("phone_number")));
                        continue;
                    case 30:
                        state = -1;
                        continue;
                    case 31:
                        state = 25;
                        _res = (Map) result[0];
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }
}
