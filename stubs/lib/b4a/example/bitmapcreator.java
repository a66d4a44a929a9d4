// Stand-in for the B4A BitmapCreator class: a pixel buffer read from a bitmap, one ARGB colour at a time.
package b4a.example;

import android.graphics.Bitmap;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

public class bitmapcreator {
    public static class _argbcolor {
        public boolean IsInitialized;
        public int a, r, g, b;

        public void Initialize() {
            IsInitialized = true;
        }
    }

    public int _mwidth, _mheight;
    private int[] pixels;

    public String _initialize(BA ba, int width, int height) {
        _mwidth = width;
        _mheight = height;
        pixels = new int[width * height];
        return "";
    }

    /** Copies the bitmap's pixels, scaled to this buffer's size when it differs. */
    public String _copypixelsfrombitmap(B4XViewWrapper.B4XBitmapWrapper bmp) {
        Bitmap b = (Bitmap) bmp.getObject();
        if (b.getWidth() != _mwidth || b.getHeight() != _mheight)
            b = Bitmap.createScaledBitmap(b, _mwidth, _mheight, true);
        b.getPixels(pixels, 0, _mwidth, 0, 0, _mwidth, _mheight);
        return "";
    }

    public String _getargb(int x, int y, _argbcolor c) {
        int p = pixels[y * _mwidth + x];
        c.a = p >>> 24;
        c.r = (p >> 16) & 0xff;
        c.g = (p >> 8) & 0xff;
        c.b = p & 0xff;
        return "";
    }
}
