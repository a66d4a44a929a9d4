// Stand-in for the B4X SD_ImageView class: an ImageView filling the designer's base view, showing a
// bitmap downloaded over HTTP (a failed download is logged and leaves the view empty).
package org.valdevia.miravision.launcher.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

    /** Downloads the bitmap on another thread and shows it on the main thread. */
    public String _seturlbitmap(final String url) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    if (c.getResponseCode() != 200)
                        throw new IOException("HTTP " + c.getResponseCode());
                    InputStream in = c.getInputStream();
                    final Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bmp == null)
                        throw new IOException("not an image");
                    BA.runOnMain(new Runnable() {
                        public void run() {
                            image.setImageBitmap(bmp);
                        }
                    });
                } catch (IOException e) {
                    Log.w("B4A", "SD_ImageView: " + url + ": " + e);
                }
            }
        }).start();
        return "";
    }
}
