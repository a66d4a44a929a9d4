// Stand-in for the B4A runtime's LayoutBuilder: loads res/layout/<name>.xml into a panel, binds
// the views to the module's fields by id, wires their events to the module's subs and runs the
// layout's designer script (designerscripts.LS_<name>).
package anywheresoftware.b4a.keywords;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class LayoutBuilder {
    private static double scaleRate;
    private static int width, height;
    private static float scale;

    public static class ViewWrapperAndAnchor {
        public ViewWrapper<View> vw;
    }

    /**
     * Inflates an Android XML layout resource found by the lower-cased layout name and throws a
     * RuntimeException when none exists, whereas B4A loads its layouts from .bal files in the
     * assets.
     */
    public static void loadLayout(ViewGroup panel, String name, BA ba) throws Exception {
        Context c = panel.getContext();
        String lower = name.toLowerCase();
        int id = c.getResources().getIdentifier(lower, "layout", c.getPackageName());
        if (id == 0)
            throw new RuntimeException("Layout not found: " + name);
        ViewGroup root = (ViewGroup) LayoutInflater.from(c).inflate(id, panel, false);
        if (panel.getBackground() == null && root.getBackground() != null)
            panel.setBackground(root.getBackground());
        View[] children = new View[root.getChildCount()];
        for (int i = 0; i < children.length; i++)
            children[i] = root.getChildAt(i);
        root.removeAllViews();
        LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<String, ViewWrapperAndAnchor>();
        for (View v : children) {
            panel.addView(v);
            bind(v, ba, views);
        }
        Class<?> script;
        try {
            script = Class.forName(ba.target.getClass().getPackage().getName() + ".designerscripts.LS_" + lower, true,
                    ba.target.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            return;
        }
        ViewWrapper<View> pw = new ViewWrapper<View>();
        pw.setObject(panel);
        width = pw.getWidth();
        height = pw.getHeight();
        scale = c.getResources().getDisplayMetrics().density;
        script.getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class).invoke(null, views, width, height, scale);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(View v, BA ba, LinkedHashMap<String, ViewWrapperAndAnchor> views) throws Exception {
        boolean custom = false;
        if (v.getId() != View.NO_ID) {
            String idName = v.getResources().getResourceEntryName(v.getId());
            String key = idName.toLowerCase();
            Object sender = v;
            Field f = null;
            try {
                f = ba.target.getClass().getField("_" + key);
            } catch (NoSuchFieldException e) {
                // a view that no field names
            }
            Class<?> t = f == null ? Object.class : f.getType();
            boolean wrapper = AbsObjectWrapper.class.isAssignableFrom(t);
            Method create = wrapper ? null : method(t, "_designercreateview");
            if (wrapper || create != null) {
                Object o = f.get(ba.target);
                if (o == null)
                    o = t.newInstance();
                if (wrapper) {
                    ((AbsObjectWrapper) o).setObject(v);
                    sender = o;
                } else {
                    custom = true;
                    method(t, "_initialize").invoke(o, ba, ba.target, idName);
                    LabelWrapper lbl = new LabelWrapper();
                    lbl.setObject(new TextView(v.getContext()));
                    // The custom view gets a fresh empty Map and a new blank label rather than the
                    // properties and text set in the designer, which B4A passes to
                    // DesignerCreateView.
                    Map props = new Map();
                    props.Initialize();
                    create.invoke(o, v, lbl, props);
                }
                f.set(ba.target, o);
            }
            if (!custom)
                wireEvents(v, idName, ba, sender);
            ViewWrapperAndAnchor vwa = new ViewWrapperAndAnchor();
            vwa.vw = new ViewWrapper<View>();
            vwa.vw.setObject(v);
            views.put(key, vwa);
        }
        if (v instanceof ViewGroup && !custom)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                bind(((ViewGroup) v).getChildAt(i), ba, views);
    }

    private static Method method(Class<?> c, String name) {
        for (Method m : c.getMethods())
            if (m.getName().equals(name))
                return m;
        return null;
    }

    /** Raises <event>_click, _longclick, _checkedchange, _textchanged and _enterpressed where the sub exists. */
    public static void wireEvents(View v, String eventName, final BA ba, final Object sender) {
        if (eventName == null || eventName.length() == 0 || ba == null)
            return;
        final String e = eventName.toLowerCase();
        if (ba.subExists(e + "_click"))
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ba.raiseEvent(sender, e + "_click");
                }
            });
        if (ba.subExists(e + "_longclick"))
            v.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    ba.raiseEvent(sender, e + "_longclick");
                    return true;
                }
            });
        // raised for the user's clicks only: a state set from code (at page creation, or put back
        // after a refused password) raises nothing
        if (v instanceof CompoundButton && ba.subExists(e + "_checkedchange"))
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View b) {
                    ba.raiseEvent(sender, e + "_checkedchange", ((CompoundButton) b).isChecked());
                }
            });
        if (v instanceof TextView && ba.subExists(e + "_textchanged"))
            ((TextView) v).addTextChangedListener(new TextWatcher() {
                private String old = "";

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    old = s.toString();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    ba.raiseEvent(sender, e + "_textchanged", old, s.toString());
                }
            });
        if (v instanceof TextView && ba.subExists(e + "_enterpressed"))
            ((TextView) v).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView t, int actionId, android.view.KeyEvent event) {
                    if (event != null && event.getAction() != android.view.KeyEvent.ACTION_DOWN)
                        return false;
                    ba.raiseEvent(sender, e + "_enterpressed");
                    return false;
                }
            });
    }

    public static void setScaleRate(double rate) {
        scaleRate = rate;
    }

    /**
     * Scales every view's place, size and text by 1 + rate * (the screen's (width + height) in dip
     * against a 320 x 430 dip reference, less 1).
     */
    public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
        double f = 1 + scaleRate * ((width + height) / scale / (320 + 430) - 1);
        for (ViewWrapperAndAnchor v : views.values()) {
            ViewWrapper<View> w = v.vw;
            w.setLeft((int) (w.getLeft() * f));
            w.setTop((int) (w.getTop() * f));
            if (w.getObject().getLayoutParams().width >= 0)
                w.setWidth((int) (w.getWidth() * f));
            if (w.getObject().getLayoutParams().height >= 0)
                w.setHeight((int) (w.getHeight() * f));
            if (w.getObject() instanceof TextView) {
                TextView t = (TextView) w.getObject();
                t.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float) (t.getTextSize() * f));
            }
        }
    }
}
