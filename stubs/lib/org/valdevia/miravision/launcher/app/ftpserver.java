// Stand-in for the B4X FTPServer class: keeps the ports, users and base folder; serving is not written yet.
package org.valdevia.miravision.launcher.app;

import java.util.LinkedHashMap;

import anywheresoftware.b4a.BA;

public class ftpserver {
    public String _basedir = "";
    BA ba;
    String eventName;
    int port, passiveFrom, passiveTo;
    final LinkedHashMap<String, String> users = new LinkedHashMap<String, String>();

    /** State changes will raise "<eventName>_StateChanged" on ba. */
    public String _initialize(BA ba, Object callback, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
        return "";
    }

    public String _setports(int port, int passiveFrom, int passiveTo) {
        this.port = port;
        this.passiveFrom = passiveFrom;
        this.passiveTo = passiveTo;
        return "";
    }

    public String _adduser(String user, String password) {
        users.put(user, password);
        return "";
    }

    public String _start() {
        throw new UnsupportedOperationException("FTP server: issue 4");
    }

    public String _stop() {
        throw new UnsupportedOperationException("FTP server: issue 4");
    }
}
