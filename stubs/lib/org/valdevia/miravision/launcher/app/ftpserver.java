// Replaces the B4X FTPServer class: serves BaseDir to the added users through Apache FtpServer
// (ftpserver-core) and raises <eventName>_StateChanged on the main thread when it starts or stops.
package org.valdevia.miravision.launcher.app;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Ports, users and _basedir are read only in _start, which builds a fresh Apache server from them,
 * so later changes apply after _stop and a new _start. Each of _start and _stop returns early when
 * already in its state, so StateChanged fires only on a real change.
 */
public class ftpserver {
    public String _basedir = "";
    BA ba;
    String eventName;
    int port, passiveFrom, passiveTo;
    final LinkedHashMap<String, String> users = new LinkedHashMap<String, String>();
    FtpServer server;

    /** State changes will raise "<eventName>_StateChanged" on the callback. */
    public String _initialize(BA ba, Object callback, String eventName) {
        this.ba = callback instanceof B4AClass ? ((B4AClass) callback).getBA() : ba;
        this.eventName = eventName.toLowerCase();
        return "";
    }

    public String _setports(int port, int passiveFrom, int passiveTo) {
        this.port = port;
        this.passiveFrom = passiveFrom;
        this.passiveTo = passiveTo;
        return "";
    }

    /** The user gets write access; its home is BaseDir as it is when the server starts. */
    public String _adduser(String user, String password) {
        users.put(user, password);
        return "";
    }

    public String _start() throws Exception {
        if (server != null)
            return "";
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassivePorts(passiveFrom + "-" + passiveTo);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        List<Authority> write = new ArrayList<Authority>();
        write.add(new WritePermission());
        for (Map.Entry<String, String> e : users.entrySet()) {
            BaseUser user = new BaseUser();
            user.setName(e.getKey());
            user.setPassword(e.getValue());
            user.setHomeDirectory(_basedir);
            user.setAuthorities(write);
            factory.getUserManager().save(user);
        }
        FtpServer s = factory.createServer();
        s.start();
        server = s;
        stateChanged();
        return "";
    }

    public String _stop() {
        if (server == null)
            return "";
        server.stop();
        server = null;
        stateChanged();
        return "";
    }

    private void stateChanged() {
        ba.raiseEventFromDifferentThread(this, null, 0, eventName + "_statechanged", false, null);
    }
}
