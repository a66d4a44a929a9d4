// Stand-in for the B4X FileProvider class: a shared folder in the app's files dir and content uris for its files.
package org.valdevia.miravision.launcher.app;

import android.net.Uri;

import java.io.File;

import anywheresoftware.b4a.BA;

public class fileprovider {
    public String _sharedfolder = "";

    public String _initialize(BA ba) {
        File dir = new File(BA.applicationContext.getFilesDir(), "shared");
        dir.mkdirs();
        _sharedfolder = dir.getAbsolutePath();
        return "";
    }

    /** content://<package>.provider/shared/<file> */
    public Object _getfileuri(String fileName) {
        return Uri.parse("content://" + BA.applicationContext.getPackageName() + ".provider/shared/" + Uri.encode(fileName));
    }
}
