package org.valdevia.miravision.launcher.app;

/**
 * Code module that the generated classes name as a field type; it has no sub.
 */
public class acitivtyutils {
}
