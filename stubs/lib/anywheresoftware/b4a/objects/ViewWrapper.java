// Stand-in for the B4A runtime's ViewWrapper: an android View placed by left/top/width/height
// (margins and size of its LayoutParams, as in an absolute layout).
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {

    static Context context(BA ba) {
        return ba != null && ba.context != null ? ba.context : BA.applicationContext;
    }

    static ViewGroup.MarginLayoutParams params(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            lp = lp == null ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new FrameLayout.LayoutParams(lp);
            v.setLayoutParams(lp);
        }
        return (ViewGroup.MarginLayoutParams) lp;
    }

    /** index: 0 left, 1 top, 2 width, 3 height (pixels). */
    static int get(View v, int index) {
        ViewGroup.MarginLayoutParams lp = params(v);
        if (index < 2)
            return index == 0 ? lp.leftMargin : lp.topMargin;
        int size = index == 2 ? lp.width : lp.height;
        if (size >= 0)
            return size;
        size = index == 2 ? v.getWidth() : v.getHeight();
        if (size > 0)
            return size;
        if (v.getParent() instanceof View)
            return get((View) v.getParent(), index);
        android.util.DisplayMetrics dm = v.getResources().getDisplayMetrics();
        return index == 2 ? dm.widthPixels : dm.heightPixels;
    }

    static void set(View v, int index, int value) {
        ViewGroup.MarginLayoutParams lp = params(v);
        if (index == 0) lp.leftMargin = value;
        else if (index == 1) lp.topMargin = value;
        else if (index == 2) lp.width = value;
        else lp.height = value;
        v.setLayoutParams(lp);
        if (lp.width >= 0 && lp.height >= 0) // sizes are known at once, before any layout pass
            v.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
    }

    static void setLayout(View v, int left, int top, int width, int height) {
        ViewGroup.MarginLayoutParams lp = params(v);
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = width;
        set(v, 3, height);
    }

    public int getLeft() {
        return get(getObject(), 0);
    }

    public void setLeft(int left) {
        set(getObject(), 0, left);
    }

    public int getTop() {
        return get(getObject(), 1);
    }

    public void setTop(int top) {
        set(getObject(), 1, top);
    }

    public int getWidth() {
        return get(getObject(), 2);
    }

    public void setWidth(int width) {
        set(getObject(), 2, width);
    }

    public int getHeight() {
        return get(getObject(), 3);
    }

    public void setHeight(int height) {
        set(getObject(), 3, height);
    }

    /** The duration is not animated: the new place applies at once. */
    public void SetLayoutAnimated(int duration, int left, int top, int width, int height) {
        setLayout(getObject(), left, top, width, height);
    }

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }

    public void setEnabled(boolean enabled) {
        getObject().setEnabled(enabled);
    }
}
