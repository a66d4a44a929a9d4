// Stand-in for the B4A runtime's Phone: the SDK level and system settings from android; Shell is
// the device's shell, which runs nothing here: it logs the command and answers that there is no shell.
package anywheresoftware.b4a.phone;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import anywheresoftware.b4a.BA;

import java.util.Arrays;

public class Phone {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** A Settings.Secure value, else a Settings.System one; "" when neither is set. */
    public static String GetSettings(String name) {
        android.content.ContentResolver cr = BA.applicationContext.getContentResolver();
        String v = Settings.Secure.getString(cr, name);
        if (v == null)
            v = Settings.System.getString(cr, name);
        return v == null ? "" : v;
    }

    public static int Shell(String command, String[] args, StringBuilder stdOut, StringBuilder stdErr) {
        Log.i("B4A", "Shell (not run): " + command + (args == null ? "" : " " + Arrays.toString(args)));
        if (stdErr != null)
            stdErr.append("no shell here");
        return -1;
    }
}
