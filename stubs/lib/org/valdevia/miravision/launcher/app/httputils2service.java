// Stand-in for the B4X HttpUtils2 service module: the type that module fields name; nothing calls it.
package org.valdevia.miravision.launcher.app;

public class httputils2service {
}
