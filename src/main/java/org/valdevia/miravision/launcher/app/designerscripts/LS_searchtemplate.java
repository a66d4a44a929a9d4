/*
 * Scales every view in this template's layout map at a fixed 0.3 rate.
 */
package org.valdevia.miravision.launcher.app.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_searchtemplate {

public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.300);
// This call comes after setScaleRate, which provides the rate applied here.
LayoutBuilder.scaleAll(views);
//END OF GENERATED CODE

	}


}
