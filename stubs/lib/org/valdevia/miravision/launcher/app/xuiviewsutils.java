// Stand-in for the B4X XUIViewsUtils code module: the app only declares fields of this type and
// runs its (empty) process globals.
package org.valdevia.miravision.launcher.app;

public class xuiviewsutils {
    public static String _process_globals() {
        return "";
    }
}
