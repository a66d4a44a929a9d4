package org.valdevia.miravision.launcher.app;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

/**
 * Code module of the queues database: DataDir/queues.db with the tables of assets/queues_schema.sql.
 */
public class mdb {
    /**
     * Opens the main page's sql1 on the data directory's queues.db (created when missing) and applies the
     * schema, whose statements only create what does not exist yet.
     */
    public static String _initialize(BA _ba) throws Exception {
        b4xmainpage _page = b4xpages._mainpage(_ba);
        _page._sql1.Initialize(_page._datadir, "queues.db", Common.True);
        utils._dbapplydbchanges(_ba, _page._sql1, Common.File.getDirAssets(), "queues_schema.sql");
        return "";
    }
}
