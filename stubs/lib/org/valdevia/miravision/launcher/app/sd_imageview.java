// Stand-in for the B4X SD_ImageView class: an ImageView filling the designer's base view.
// Loading a bitmap over HTTP is not there yet (issue 8).
package org.valdevia.miravision.launcher.app;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class sd_imageview {
    private ImageView image;

    public String _initialize(BA ba, Object callback, String eventName) {
        return "";
    }

    public String _designercreateview(Object base, LabelWrapper lbl, Map props) {
        ViewGroup b = (ViewGroup) base;
        image = new ImageView(b.getContext());
        b.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return "";
    }

    /** Gravity.FILL stretches the bitmap over the view; any other gravity keeps its proportions. */
    public String _setgravity(int gravity) {
        image.setScaleType(gravity == Gravity.FILL ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        return "";
    }

    public String _seturlbitmap(String url) {
        throw new UnsupportedOperationException("sd_imageview HTTP loading: issue 8");
    }
}
