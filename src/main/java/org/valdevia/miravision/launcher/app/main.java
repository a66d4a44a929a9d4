/*
 * Boots the process and turns the activity's Android callbacks into B4X events for the page on
 * screen. onCreate records the instance, builds the process BA, runs each code module's process
 * globals once, creates the starter's objects and then hands the activity to b4xpages. Resume,
 * pause, back-key and permission callbacks each raise a named event on processBA, and the matching
 * static _activity_* sub passes it on through b4xpages as a B4XPage_* event. processBA must exist
 * before any of these callbacks raise on it, so onCreate has to run first.
 */
package org.valdevia.miravision.launcher.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import anywheresoftware.b4a.BA;

/**
 * The launcher activity: sets up the process (code modules, starter) and hands the activity to
 * B4XPages, passing its events on to the page shown.
 */
public class main extends Activity {
    public static main mostCurrent;
    public static BA processBA;
    /**
     * Set before the module calls run, so a later onCreate in the same process (for example after
     * a rotation) skips all of them.
     */
    private static boolean processGlobalsRun = false;

    public static Object getObject() {
        return main.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        BA.applicationContext = getApplication();
        // Rebuilt on every onCreate, so events always reach the newest activity instance.
        processBA = new BA(this, this, "org.valdevia.miravision.launcher.app.main");
        processBA.activity = this;
        BA.activityBA = processBA;
        try {
            // Order matters: module globals first, then the starter's objects, then the page
            // manager that receives this activity.
            initializeProcessGlobals();
            starter.initialize(getApplicationContext());
            b4xpages._initializemanager(processBA, this);
        } catch (Exception e) {
            // onCreate cannot declare checked exceptions, so any start-up failure is rethrown
            // unchecked and stops the activity.
            throw new RuntimeException(e);
        }
    }

    /** Runs the process globals of every code module once per process. */
    public static void initializeProcessGlobals() throws Exception {
        if (processGlobalsRun)
            return;
        processGlobalsRun = true;
        b4a.example.dateutils._process_globals();
        b4a.example.encoding._process_globals();
        b4a.example.esc_pos._process_globals();
        utils._process_globals();
        b4xpages._process_globals();
        xuiviewsutils._process_globals();
    }

    @Override
    protected void onResume() {
        super.onResume();
        processBA.raiseEvent(null, "activity_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing() arrives as _userclosed: it is true when the activity is going away rather
        // than only being covered.
        processBA.raiseEvent(null, "activity_pause", isFinishing());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is routed; the sub's boolean decides whether the key is consumed, and
        // every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return BA.ObjectToBoolean(processBA.raiseEvent(null, "activity_keypress", keyCode));
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so pressing back never finishes the activity; closing is left to
        // the page's B4XPage_CloseRequest.
        processBA.raiseEvent(null, "activity_keypress", KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Raises one event per permission; a permission with no matching grantResults entry is
        // reported as denied.
        for (int i = 0; i < permissions.length; i++)
            processBA.raiseEvent(null, "activity_permissionresult", permissions[i],
                    i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
    }

    public static String _activity_resume() throws Exception {
        // resumes a main page sub waiting for the activity to come back (Wait For Activity_Resume)
        b4xmainpage page = b4xpages._mainpage(processBA);
        if (page != null)
            page.getBA().raiseEvent(null, "activity_resume");
        // Raised after the main page's own activity_resume, so a sub waiting on the resume
        // continues first.
        b4xpages._raisetopevent("B4XPage_Foreground");
        return "";
    }

    public static String _activity_pause(boolean _userclosed) throws Exception {
        b4xpages._raisetopevent("B4XPage_Background");
        return "";
    }

    /** The back key asks the page shown to close (B4XPage_CloseRequest) and is consumed. */
    public static boolean _activity_keypress(int _keycode) throws Exception {
        if (_keycode == KeyEvent.KEYCODE_BACK) {
            b4xpages._raisetopevent("B4XPage_CloseRequest");
            // true consumes the key, so onKeyDown stops there and the default back handling never
            // runs.
            return true;
        }
        return false;
    }

    public static String _activity_permissionresult(String _permission, boolean _result) throws Exception {
        b4xpages._raisetopevent("B4XPage_PermissionResult", _permission, _result);
        return "";
    }
}
