// Stand-in for the B4X B4XCollections code module: the app only declares fields of this type.
package org.valdevia.miravision.launcher.app;

public class b4xcollections {
}
