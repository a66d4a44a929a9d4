package org.valdevia.miravision.launcher.app;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.sql.SQL;
import anywheresoftware.b4j.object.JavaObject;

import b4a.StringFunctions2.stringfunctions2;

import com.airlinemates.mlwifi.MLwifi;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public Common __c = null;
    public stringfunctions2 _sf = null;
    public String _xpxto0s = "";
    public boolean _indemo = false;
    public String _datadirfull = "";
    public mwebsocket _websocket = null;
    public String _websocketserver = "";
    public mhttp _httpserver = null;
    public int _httpport = 0;
    public mftp _ftpsrv = null;
    public SQL _sql1 = null;
    public Map _kioskconfig = null;
    public B4XViewWrapper _lblip = null;
    public Timer _timerdemocheck = null;
    public Timer _timercheckcloudconfig = null;
    public Timer _timerquit = null;
    public Timer _timerlaunchwebapp = null;
    public Timer _timerusbconnect = null;
    public utilsv2 _u = null;
    public MLwifi _wifi = null;
    public String _eth0_ip = "";
    public Phone _phone = null;
    public String _machineip = "";
    public CompoundButtonWrapper.ToggleButtonWrapper _btndontautolock = null;
    public utils _utils = null;
    public starter _starter = null;

    // Runs the command as root: a small runner script pipes a command file into su.
    public String _runroottap(String command) throws Exception {
        StringBuilderWrapper stdOut = new StringBuilderWrapper();
        StringBuilderWrapper stdErr = new StringBuilderWrapper();
        String runnerPath = File.Combine(File.getDirInternalCache(), "runner");
        String commandPath = File.Combine(File.getDirInternalCache(), "command");
        File.WriteString(File.getDirInternalCache(), "runner", "su < " + commandPath);
        // The trailing exit ends the su shell after the command instead of leaving it waiting for
        // more input.
        File.WriteString(File.getDirInternalCache(), "command", command + "\nexit");
        stdOut.Initialize();
        stdErr.Initialize();
        // The output is collected into the builders but never returned; this method always returns
        // "".
        Phone.Shell("sh", new String[]{runnerPath}, stdOut.getObject(), stdErr.getObject());
        return "";
    }

    public String _sendinstallintent(String dir, String fileName) throws Exception {
        // The package is copied into the provider's shared folder first so that the uri built
        // below resolves to it.
        File.Copy(dir, fileName, starter._provider._sharedfolder, fileName);
        IntentWrapper intent = new IntentWrapper();
        if (Phone.getSdkVersion() >= 24) {
            intent.Initialize("android.intent.action.INSTALL_PACKAGE",
                    BA.ObjectToString(starter._provider._getfileuri(fileName)));
            // grant read permission on the shared uri
            intent.setFlags(Bit.Or(intent.getFlags(), 1));
        } else {
            intent.Initialize("android.intent.action.VIEW",
                    "file://" + File.Combine(starter._provider._sharedfolder, fileName));
            intent.SetType("application/vnd.android.package-archive");
        }
        Common.StartActivity(ba, intent.getObject());
        return "";
    }

    public String _serial_dataavailable(byte[] data) throws Exception {
        ByteConverter converter = new ByteConverter();
        Common.LogImpl("849152002", "New usb printer data: " + converter.HexFromBytes(data), 0);
        return "";
    }

    // Sends an sms to waiting tickets that are within the configured number of tickets of being called.
    public String _smsnotificationcheck() throws Exception {
        // The config key is spelled "sms_notify_tlerance" and must match the stored config
        // exactly. It defaults to 3 tickets.
        int tolerance = (int) BA.ObjectToNumber(_kioskconfig.GetDefault("sms_notify_tlerance", 3));
        List pendingTickets = _u._dbselect(_sql1,
                "\n\t\tSELECT t.id, t.number, t.queue, q.name, t.phone_number, t.phone_alert_sent,\n\t\t\tq.last_number_called, q.max_number\n\t\tFROM tickets t\n\t\tLEFT JOIN queues q ON (t.queue = q.queue)\n\t\tWHERE t.called IS NULL AND t.phone_number <> '' AND t.phone_alert_sent = 0\n\t\tORDER BY t.queue, t.id ASC\n\t",
                (String[]) Common.Null);
        Map avgMinutesByQueue = new Map();
        avgMinutesByQueue.Initialize();
        // Today's per-queue averages are queried only when there is at least one ticket to notify.
        if (pendingTickets.getSize() > 0) {
            BA.IterableList averages = _u._dbselect(_sql1,
                    "\n\t\tSELECT queue,\n\t\t\tAVG(CAST((julianday(called) - julianday(created))*24*60 As real)) As avg_mins_to_call\n\t\tFROM tickets\n\t\tWHERE DATE(created) = DATE('now') AND called IS NOT NULL\n\t\tGROUP BY queue\n\t",
                    (String[]) Common.Null);
            int size = averages.getSize();
            for (int i = 0; i < size; i++) {
                Map row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) averages.Get(i));
                avgMinutesByQueue.Put(row.Get("queue"), row.Get("avg_mins_to_call"));
            }
        }
        int size = pendingTickets.getSize();
        for (int i = 0; i < size; i++) {
            Map ticket = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) pendingTickets.Get(i));
            int maxNumber = (int) BA.ObjectToNumber(ticket.GetDefault("max_number", 99));
            // Ticket numbers wrap after max_number. For example, number 2 with last called 98 and
            // max 99 gives -96 + 99 = 3. With the default tolerance of 3 that ticket is not
            // notified, because the test below is strict, while number 1 (diff 2) would be.
            float diff = (float) (BA.ObjectToNumber(ticket.Get("number")) - BA.ObjectToNumber(ticket.Get("last_number_called")));
            // ticket numbers wrap around after max_number
            if (diff < 0.0F) {
                diff += (float) maxNumber;
            }
            if (diff < tolerance) {
                // A queue with no ticket called today gets the string "0" rather than a number.
                ticket.Put("avg_mins_to_call", avgMinutesByQueue.GetDefault(ticket.Get("queue"), "0"));
                ticket.Put("diff", diff);
                _smsnotify(ticket);
            }
        }
        return "";
    }

    public void _smsnotify(Map ticket) throws Exception {
        // Resumable subs return to the caller at their first wait, so the loop in the caller keeps
        // going while earlier sends are still pending.
        new ResumableSub_SmsNotify(this, ticket).resume(ba, null);
    }

    public String _softwareinternetupdateexternal() throws Exception {
        PackageManagerWrapper packageManager = new PackageManagerWrapper();
        // The lock is released before starting the updater so lock task mode does not keep it from
        // coming to the front.
        _unlock();
        IntentWrapper intent = packageManager.GetApplicationIntent("org.valdevia.miravision.updater.app");
        if (intent.IsInitialized()) {
            Common.StartActivity(ba, intent.getObject());
        }
        return "";
    }

    public String _startservices() throws Exception {
        _ftpsrv._initialize(ba);
        // Each server start is caught on its own, so an FTP failure still lets HTTP start. It is
        // only reported as a toast.
        try {
            _ftpsrv._start();
        } catch (Exception e) {
            ba.setLastException(e);
            CharSequence message = BA.ObjectToCharSequence("FTP - " + Common.LastException(ba).getMessage());
            Common.ToastMessageShow(message, true);
        }
        _httpserver._initialize(ba, _httpport);
        try {
            _httpserver._start();
        } catch (Exception e) {
            ba.setLastException(e);
            CharSequence message = BA.ObjectToCharSequence("HTTP - " + Common.LastException(ba).getMessage());
            Common.ToastMessageShow(message, true);
        }
        // The websocket starts only when a server address is set and is not the default with an
        // empty host. Unlike FTP and HTTP, its start is not wrapped, so a failure propagates.
        if (_websocketserver != null && !_websocketserver.equals("") && !_websocketserver.equals("null")
                && !_websocketserver.equals("ws://:80/websocket")) {
            _websocket._initialize(ba);
            _websocket._start();
        }
        return "";
    }

    public void _synccalledtickets() throws Exception {
        new ResumableSub_SyncCalledTickets(this).resume(ba, null);
    }

    public String _test_click() throws Exception {
        _timerlaunchwebapp.setEnabled(false);
        _u._ipaddressconfig("eth0", "192.168.1.187", "192.168.1.1", "8.8.8.8");
        return "";
    }

    public String _texttopngfile(String text, String fileName, int width, int height, int fontSize, String icon) throws Exception {
        B4XViewWrapper.B4XBitmapWrapper bitmap = _fontawesometobitmap(icon, fontSize, width, height);
        // Append is false, so an existing file with this name is overwritten.
        File.OutputStreamWrapper out = File.OpenOutput(_datadirfull, fileName, false);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.WriteToStream(out.getObject(), 100, BA.getEnumFromString(Bitmap.CompressFormat.class, "PNG"));
        out.Close();
        return "";
    }

    public String _timercheckcloudconfig_tick() throws Exception {
        // The timer is stopped while checking. In demo mode it stays stopped, so no later checks
        // run.
        _timercheckcloudconfig.setEnabled(false);
        if (_indemo) {
            Common.LogImpl("850200585", "Won't check cloud config since we're in demo mode...", -65536);
        } else {
            if (_u._hasinternetconnection()) {
                _configcloudcheck();
            } else {
                Common.LogImpl("850200592", "No internet...", -65536);
            }
            // The next check is randomized between 60 and 119 seconds, since Rnd excludes the
            // maximum. The interval is set in milliseconds.
            int seconds = Common.Rnd(60, 120);
            String message = "Will check again in: " + BA.NumberToString(seconds) + ", device_id: " + _u._getdeviceid();
            Common.LogImpl("850200598", message, -16776961);
            _timercheckcloudconfig.setInterval(seconds * 1000);
            _timercheckcloudconfig.setEnabled(true);
        }
        return "";
    }

    public String _timerdebugreadings_tick() throws Exception {
        return "";
    }

    public String _timerdemocheck_tick() throws Exception {
        _timerdemocheck.setEnabled(false);
        if (_indemo) {
            // The message says 30 seconds, but the real delay is whatever interval timerquit has.
            _alert("SOFTWARE IN DEMO, QUITTING IN 30 SECONDS...");
            _timerquit.setEnabled(true);
        }
        // It re-arms itself, so while in demo the alert repeats and timerquit is re-enabled on
        // every tick.
        _timerdemocheck.setEnabled(true);
        return "";
    }

    public String _timerlaunchwebapp_tick() throws Exception {
        PackageManagerWrapper packageManager = new PackageManagerWrapper();
        Common.LogImpl("847382532", "timerLaunchWebApp_Tick", 0);
        // This is one-shot: on any failure path below the timer is left disabled and the launch is
        // not retried here.
        _timerlaunchwebapp.setEnabled(false);
        if (!_indemo) {
            if ("".equals(BA.ObjectToString(_kioskconfig.GetDefault("ip_api_server", "")))) {
                _alert("Missing or empty ip_api_server in kiosk config... reupload it...");
            } else {
                boolean hasPrinter = File.Exists(_datadirfull, "printer_bluetooth")
                        || File.Exists(_datadirfull, "printer_usb");
                // A printer marker file (bluetooth or usb) and kiosk_started.txt are both required
                // before launching.
                if (hasPrinter && File.Exists(_datadirfull, "kiosk_started.txt")) {
                    File.WriteString(_datadirfull, "kiosk_launched.txt", "1");
                    // A failed lock is only logged; the kiosk app is still started.
                    try {
                        _lock();
                    } catch (Exception e) {
                        ba.setLastException(e);
                        Common.LogImpl("847382548", "Error locking kiosk...", -65536);
                        Common.LogImpl("847382549", Common.LastException(ba).getMessage(), -65536);
                    }
                    IntentWrapper intent = packageManager.GetApplicationIntent("org.valdevia.miravision.kiosk.app");
                    if (intent.IsInitialized()) {
                        Common.StartActivity(ba, intent.getObject());
                    }
                    return "";
                }
                _alert("You need to setup a printer or launch the kiosk app...");
            }
        } else {
            _alert("Can't start in DEMO mode...");
        }
        return "";
    }

    public String _timerquit_tick() throws Exception {
        Common.ExitApplication();
        return "";
    }

    public String _timerusbconnect_tick() throws Exception {
        _timerusbconnect.setEnabled(false);
        Common.LogImpl("848693251", "timerUsbConnect_Tick - will connect", 0);
        _usbconnect();
        return "";
    }

    public String _unlock() throws Exception {
        // Lock task mode is stopped only while the toggle is checked, and the unlocked state is
        // then persisted.
        if (_btndontautolock.getChecked()) {
            JavaObject context = _getcontext();
            context.RunMethod("stopLockTask", (Object[]) Common.Null);
            _writelockstate(false);
        }
        return "";
    }

    public String _updateipaddress() throws Exception {
        BA.IterableList devices = _u._networkgetdevicesinformation();
        int size = devices.getSize();
        String summary = "";
        // use the first non-loopback device
        for (int i = 0; i < size; i++) {
            Map device = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) devices.Get(i));
            // Loopback is skipped, and the loop breaks at the first other device. eth0_ip is
            // therefore set only when that first device is eth0.
            if (device.Get("ip").equals("127.0.0.1")) {
                continue;
            }
            if ("eth0".equals(BA.ObjectToString(device.GetDefault("displayname", "")))) {
                _eth0_ip = BA.ObjectToString(device.Get("ip"));
            }
            summary = "name: " + BA.ObjectToString(device.GetDefault("displayname", "")) + ", macaddr: "
                    + BA.ObjectToString(device.GetDefault("macaddr", "")) + ", ip: "
                    + BA.ObjectToString(device.GetDefault("ip", "")) + "#";
            if (_lblip.IsInitialized()) {
                _lblip.setText(BA.ObjectToCharSequence("IP: " + BA.ObjectToString(device.Get("ip"))));
            }
            _machineip = BA.ObjectToString(device.Get("ip"));
            break;
        }
        if (_lblip.IsInitialized()) {
            // This replaces the "IP:" text set above with the summary. If every device is
            // loopback, the label is set to an empty string.
            _lblip.setText(BA.ObjectToCharSequence(summary));
        }
        return "";
    }

    public void _usbconnect() throws Exception {
        new ResumableSub_USBConnect(this).resume(ba, null);
    }

    public void _usbprintticket(String content, Map queueInfo) throws Exception {
        new ResumableSub_UsbPrintTicket(this, content, queueInfo).resume(ba, null);
    }

    public void _client_connected(boolean connected) throws Exception {}

    // A license file holds the md5 of "<name>#<key>".
    public boolean _validatelicense(String name) throws Exception {
        // The demo check timer is started on every validation, whatever the result.
        _timerdemocheck.setEnabled(true);
        if (File.Exists(_datadirfull, name + ".license")) {
            String content = File.ReadString(_datadirfull, name + ".license");
            String license = _u._strremovenewline(content);
            // The match is exact, after newlines are removed from the file content.
            if (license.equals(utils._md5fromstring(ba, name + "#" + _xpxto0s))) {
                return true;
            }
        }
        return false;
    }

    public String _wifi_connectionresult(boolean success) throws Exception {
        if (success) {
            _alert("Wifi_ConnectionResult - Connected");
        } else {
            _alert("Wifi_ConnectionResult - Couldn't connect...");
        }
        return "";
    }

    public String _wificonnect() throws Exception {
        return "";
    }

    public String _wifiscan_scandone(String[] results, int count) throws Exception {
        // stop at the first network whose SSID starts with MIRAVISION
        for (int i = 0; i <= count - 1; i++) {
            List fields = _sf._split(results[i], ",");
            // _instring returning 0 means the SSID begins with MIRAVISION; any other result skips
            // the entry.
            if (_sf._instring(BA.ObjectToString(fields.Get(0)), "MIRAVISION") != 0) {
                continue;
            }
            if (MLwifi.WifiSSID().equals(BA.ObjectToString(fields.Get(0)))) {
                _alert("Already connected WIFI network - " + BA.ObjectToString(fields.Get(0)));
            }
            // The scan stops at the first match whether or not it is the current network.
            break;
        }
        return "";
    }

    public String _writelockstate(boolean locked) throws Exception {
        // settings.txt is rewritten with this single key, so any other entries in it are lost.
        File.WriteMap(File.getDirInternal(), "settings.txt", Common.createMap(new Object[]{"locked", locked}));
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        // Only B4XPAGE_CREATED is dispatched by name here; any other sub reports not found.
        return BA.fastSubCompare(sub, "B4XPAGE_CREATED") ? _b4xpage_created((B4XViewWrapper) args[0])
                : BA.SubDelegator.SubNotFound;
    }

    /**
     * The fields hold the sub's locals and loop positions so that they survive across each wait
     * and resume.
     */
    public static class ResumableSub_UsbPrintTicket extends BA.ResumableSub {
        BA.IterableList group47;
        BA.IterableList group49;
        int groupLen47;
        int groupLen49;
        int index47;
        int index49;
        int limit96;
        int step96;
        String _printwrite = "";
        String _ticketgenmethod = "";
        String _printerlogo = "";
        String _printerlogoimg = "";
        List _words = null;
        String _ticketnumber = "";
        String _queuenumformat = "";
        String _printgenmethod = "";
        String _printerip = "";
        String _networkprinterip = "";
        String _networkprinterport = "";
        List _info = null;
        String _priority_ticket_text = "";
        CSBuilder _cs = null;
        CanvasWrapper.BitmapWrapper _bmp = null;
        List _lines = null;
        String _line = "";
        String _myline = "";
        String _k = "";
        int _numpops = 0;
        int _i = 0;
        B4XViewWrapper.B4XBitmapWrapper _bmpx = null;
        File.OutputStreamWrapper _out = null;
        SocketWrapper _client = null;
        boolean _successful = false;
        String _papercut = "";
        String _newline = "";
        String _branding = "";
        Map _seqs = null;
        b4xmainpage parent;
        String _content;
        Map _queueinfo;

        public ResumableSub_UsbPrintTicket(b4xmainpage parent, String content, Map queueInfo) {
            this.parent = parent;
            _content = content;
            _queueinfo = queueInfo;
        }
    }
}
