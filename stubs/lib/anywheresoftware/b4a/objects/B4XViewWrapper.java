// Stand-in for the B4A runtime's B4XViewWrapper (XUI's cross-platform view), with XUI, B4XFont
// and B4XBitmapWrapper: members over android Views, Typefaces and Bitmaps.
package anywheresoftware.b4a.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.io.OutputStream;

public class B4XViewWrapper extends AbsObjectWrapper<Object> {

    private View view() {
        return (View) getObject();
    }

    public void LoadLayout(String layoutName, BA ba) throws Exception {
        LayoutBuilder.loadLayout((ViewGroup) getObject(), layoutName, ba);
    }

    /**
     * The duration argument is ignored in this stub and the view jumps to its new place and size
     * at once, unlike XUI's SetLayoutAnimated, which animates the change over that many
     * milliseconds.
     */
    public void SetLayoutAnimated(int duration, int left, int top, int width, int height) {
        ViewWrapper.setLayout(view(), left, top, width, height);
    }

    public void setHeight(int height) {
        ViewWrapper.set(view(), 3, height);
    }

    public void setColor(int color) {
        view().setBackgroundColor(color);
    }

    public String getText() {
        return ((TextView) getObject()).getText().toString();
    }

    public void setText(CharSequence text) {
        ((TextView) getObject()).setText(text);
    }

    public void setTextColor(int color) {
        ((TextView) getObject()).setTextColor(color);
    }

    public void setFont(B4XFont font) {
        TextView tv = (TextView) getObject();
        tv.setTypeface(font.getObject());
        tv.setTextSize(font.size);
    }

    /** Draws the view, at its set size, into a new bitmap. */
    public B4XBitmapWrapper Snapshot() {
        View v = view();
        int w = Math.max(1, ViewWrapper.get(v, 2)), h = Math.max(1, ViewWrapper.get(v, 3));
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        B4XBitmapWrapper b = new B4XBitmapWrapper();
        b.setObject(bmp);
        return b;
    }

    public static class XUI {
        public static final int Color_White = Color.WHITE;
        public static final int Color_Black = Color.BLACK;

        public static int Color_ARGB(int alpha, int red, int green, int blue) {
            return Color.argb(alpha, red, green, blue);
        }

        public static B4XViewWrapper CreatePanel(BA ba, String eventName) {
            FrameLayout panel = new FrameLayout(ViewWrapper.context(ba));
            B4XViewWrapper w = new B4XViewWrapper();
            w.setObject(panel);
            LayoutBuilder.wireEvents(panel, eventName, ba, w);
            return w;
        }

        /** The FontAwesome typeface from the assets (fontawesome.ttf); the default one when it is not there. */
        public static B4XFont CreateFontAwesome(float size) {
            Typeface tf;
            try {
                tf = Typeface.createFromAsset(BA.applicationContext.getAssets(), "fontawesome.ttf");
            } catch (RuntimeException e) {
                tf = Typeface.DEFAULT;
            }
            B4XFont f = new B4XFont();
            f.setObject(tf);
            f.size = size;
            return f;
        }
    }

    public static class B4XFont extends AbsObjectWrapper<Typeface> {
        public float size;
    }

    public static class B4XBitmapWrapper extends AbsObjectWrapper<Bitmap> {
        public double getWidth() {
            return getObject().getWidth();
        }

        public double getHeight() {
            return getObject().getHeight();
        }

        public void WriteToStream(OutputStream out, int quality, Bitmap.CompressFormat format) {
            getObject().compress(format, quality, out);
        }
    }
}
