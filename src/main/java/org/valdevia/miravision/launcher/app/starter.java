package org.valdevia.miravision.launcher.app;

import android.app.Service;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;

/**
 * The starter service: process-wide objects created once, before the activity needs them.
 */
public class starter extends Service {
    public static BA processBA;
    /** An admin holder: its fields dm and rec are read by name. */
    public static Object _admin = null;
    public static fileprovider _provider = null;

    /** The device-policy manager and the component of this app's device-admin receiver. */
    public static class admin {
        public DevicePolicyManager dm;
        public ComponentName rec;
    }

    /** The device-admin receiver of the manifest (policies in res/xml/device_admin.xml). */
    public static class adminreceiver extends DeviceAdminReceiver {
    }

    /** Creates the service's objects once per process, whether Android or the activity starts first. */
    public static void initialize(Context context) throws Exception {
        if (processBA != null)
            return;
        processBA = new BA(context, null, "org.valdevia.miravision.launcher.app.starter");
        _process_globals();
        _service_create();
    }

    public static String _process_globals() throws Exception {
        _provider = new fileprovider();
        return "";
    }

    public static String _service_create() throws Exception {
        admin _a = new admin();
        _a.dm = (DevicePolicyManager) processBA.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        _a.rec = new ComponentName(processBA.context, adminreceiver.class);
        _admin = _a;
        _provider._initialize(processBA);
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initialize(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
