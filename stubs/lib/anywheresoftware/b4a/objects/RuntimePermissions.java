// Stand-in for the B4A runtime's RuntimePermissions: android's runtime permission checks and
// requests; the answer comes back as "activity_permissionresult" on the activity's BA.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

import java.io.File;

public class RuntimePermissions {
    public String GetSafeDirDefaultExternal(String subFolder) {
        File dir = BA.applicationContext.getExternalFilesDir(null);
        if (subFolder != null && subFolder.length() > 0)
            dir = new File(dir, subFolder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public boolean Check(String permission) {
        return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void CheckAndRequest(BA ba, final String permission) {
        if (Check(permission)) {
            BA.runOnMain(new Runnable() {
                public void run() {
                    BA.activityBA.raiseEvent(null, "activity_permissionresult", permission, true);
                }
            });
            return;
        }
        Activity a = ba.activity != null ? ba.activity : BA.activityBA.activity;
        a.requestPermissions(new String[]{permission}, 1);
    }
}
