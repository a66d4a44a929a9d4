/*
 * Scales all views at a rate of 0.3, then centers the "logo" view using its scaled size.
 */
package org.valdevia.miravision.launcher.app.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_mainpage {

public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.300);
// Centering runs after this call so that the scaled logo size is used and scaling does not move
// the logo afterward.
LayoutBuilder.scaleAll(views);
// center the logo on the screen
views.get("logo").vw.setLeft((int)(((width * 0.5) - (views.get("logo").vw.getWidth() / 2))));
// For example, a height of 800 and a logo height of 101 give 101 / 2 = 50 in integer division, so
// top = 400 - 50 = 350.
views.get("logo").vw.setTop((int)(((height * 0.5) - (views.get("logo").vw.getHeight() / 2))));
//END OF GENERATED CODE

	}


}
