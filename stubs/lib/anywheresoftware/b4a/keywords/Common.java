// Stand-in for the B4A runtime's Common keywords: static helpers the generated code calls
// (logging, conversions, dialogs, resumable-sub waits) and the keyword objects (File, DateTime...).
package anywheresoftware.b4a.keywords;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.util.ArrayList;
import java.util.Arrays;

public class Common {
    public static final boolean True = true, False = false;
    public static final Object Null = null;
    public static final String CRLF = "\n";
    public static final File File = new File();
    public static final DateTime DateTime = new DateTime();
    public static final Bit Bit = new Bit();
    public static final Regex Regex = new Regex();
    public static final Colors Colors = new Colors();
    public static final Gravity Gravity = new Gravity();
    public static final DialogResponse DialogResponse = new DialogResponse();
    public static final ApplicationWrapper Application = new ApplicationWrapper();
    public static volatile boolean exitRequested;
    // "complete" waits: the awaited sub -> {BA, waiting sub}
    private static final java.util.Map<BA.ResumableSub, Object[]> completeWaiters = new java.util.IdentityHashMap<BA.ResumableSub, Object[]>();

    public static void LogImpl(String id, String msg, int color) {
        Log.i("B4A", String.valueOf(msg));
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static int Asc(char c) {
        return c;
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    public static double Power(double base, double exp) {
        return Math.pow(base, exp);
    }

    public static double Sqrt(double d) {
        return Math.sqrt(d);
    }

    public static int Rnd(int min, int max) {
        return min + (int) (Math.random() * ((double) max - min));
    }

    public static Exception LastException(BA ba) {
        return ba.getLastException();
    }

    public static String BytesToString(byte[] data, int start, int length, String charset) throws java.io.UnsupportedEncodingException {
        return new String(data, start, length, charset);
    }

    public static String NumberFormat2(double number, int minInt, int maxFrac, int minFrac, boolean grouping) {
        java.text.NumberFormat f = java.text.NumberFormat.getInstance(java.util.Locale.US);
        f.setMinimumIntegerDigits(minInt);
        f.setMaximumFractionDigits(maxFrac);
        f.setMinimumFractionDigits(minFrac);
        f.setGroupingUsed(grouping);
        return f.format(number);
    }

    public static String SmartStringFormatter(String format, Object value) {
        if (format.equalsIgnoreCase("datetime")) {
            long t = (long) BA.ObjectToNumber(value);
            return anywheresoftware.b4a.keywords.DateTime.Date(t) + " " + anywheresoftware.b4a.keywords.DateTime.Time(t);
        }
        return BA.ObjectToString(value);
    }

    public static Map createMap(Object[] keysValues) {
        Map m = new Map();
        m.Initialize();
        for (int i = 0; i + 1 < keysValues.length; i += 2)
            m.Put(keysValues[i], keysValues[i + 1]);
        return m;
    }

    public static List ArrayToList(Object[] array) {
        List l = new List();
        l.setObject(new ArrayList<Object>(Arrays.asList(array)));
        return l;
    }

    public static int DipToCurrent(int dip) {
        return (int) (dip * ctx().getResources().getDisplayMetrics().density);
    }

    public static LayoutValues GetDeviceLayoutValues(BA ba) {
        android.util.DisplayMetrics dm = ctx().getResources().getDisplayMetrics();
        LayoutValues lv = new LayoutValues();
        lv.Width = dm.widthPixels;
        lv.Height = dm.heightPixels;
        lv.Scale = dm.density;
        return lv;
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws java.io.IOException {
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.Initialize(dir, fileName);
        return b;
    }

    public static void ToastMessageShow(CharSequence msg, boolean longDuration) {
        Toast.makeText(ctx(), msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog raises msgbox_result with a null sender and this method returns nothing, whereas
     * B4A's MsgboxAsync and Msgbox2Async return the dialog object that Wait For can use as its
     * sender.
     */
    public static void MsgboxAsync(CharSequence message, CharSequence title, BA ba) {
        Msgbox2Async(message, title, "OK", "", "", null, ba, true);
    }

    public static void Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel, String negative,
                                    CanvasWrapper.BitmapWrapper icon, final BA ba, boolean cancelable) {
        AlertDialog.Builder b = new AlertDialog.Builder(act(ba));
        b.setMessage(message).setTitle(title).setCancelable(cancelable);
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                ba.raiseEvent(null, "msgbox_result", which);
            }
        };
        dialogButtons(b, positive, cancel, negative, l);
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                ba.raiseEvent(null, "msgbox_result", anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL);
            }
        });
        if (icon != null && icon.IsInitialized())
            b.setIcon(new android.graphics.drawable.BitmapDrawable(ctx().getResources(), icon.getObject()));
        b.show();
    }

    /** The dialog's buttons, each shown only when it has a text (positive, cancel as neutral, negative). */
    public static void dialogButtons(AlertDialog.Builder b, String positive, String cancel, String negative,
                                     DialogInterface.OnClickListener l) {
        if (positive.length() > 0)
            b.setPositiveButton(positive, l);
        if (cancel.length() > 0)
            b.setNeutralButton(cancel, l);
        if (negative.length() > 0)
            b.setNegativeButton(negative, l);
    }

    public static void StartActivity(BA ba, Object o) {
        Context c = act(ba);
        Intent i = o instanceof Intent ? (Intent) o : new Intent(c, (Class<?>) o);
        if (!(c instanceof android.app.Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    /**
     * Only sets exitRequested and finishes the current activity, whereas B4A's ExitApplication
     * ends the whole process at once.
     */
    public static void ExitApplication() {
        exitRequested = true;
        if (BA.activityBA != null && BA.activityBA.activity != null)
            BA.activityBA.activity.finish();
    }

    public static void Sleep(final BA ba, final BA.ResumableSub rs, int ms) {
        BA.postDelayed(new Runnable() {
            public void run() {
                BA.resumeSub(ba, rs, null);
            }
        }, Math.max(0, ms));
    }

    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
        if (sender instanceof ResumableSubWrapper && "complete".equalsIgnoreCase(event)) {
            synchronized (completeWaiters) {
                completeWaiters.put(((ResumableSubWrapper) sender).getObject(), new Object[]{ba, rs});
            }
        } else
            ba.addWaiter(event, sender, rs);
    }

    public static void ReturnFromResumableSub(final BA.ResumableSub rs, final Object value) {
        BA.runOnMain(new Runnable() {
            public void run() {
                Object[] w;
                synchronized (completeWaiters) {
                    w = completeWaiters.remove(rs);
                }
                if (w != null)
                    BA.resumeSub((BA) w[0], (BA.ResumableSub) w[1], new Object[]{value});
            }
        });
    }

    private static Context act(BA ba) {
        if (ba.activity != null)
            return ba.activity;
        if (BA.activityBA != null && BA.activityBA.activity != null)
            return BA.activityBA.activity;
        return ba.context != null ? ba.context : ctx();
    }

    private static Context ctx() {
        return BA.applicationContext;
    }

    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    public static class ApplicationWrapper {
        public static String getPackageName() {
            return ctx().getPackageName();
        }
    }
}
