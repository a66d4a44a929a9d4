// Stand-in for the B4X B4XDialog class: its settings and _initialize; showing a dialog is not
// there yet (dialogs: issue 8).
package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

public class b4xdialog {
    public int _backgroundcolor, _bordercolor, _buttonscolor, _buttonstextcolor, _buttonsheight;
    public Object _title = "";
    public boolean _putattop;
    private BA ba;
    private B4XViewWrapper root;

    public String _initialize(BA ba, B4XViewWrapper root) {
        this.ba = ba;
        this.root = root;
        return "";
    }

    public Common.ResumableSubWrapper _showcustom(B4XViewWrapper content, Object yes, Object no, Object cancel) {
        throw new UnsupportedOperationException("dialogs: issue 8");
    }

    /** Closes the shown dialog with that result; false when none is shown. */
    public boolean _close(int result) {
        return false;
    }
}
