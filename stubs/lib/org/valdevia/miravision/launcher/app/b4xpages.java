// Stand-in for the B4X B4XPages code module: the pages of the one activity, each a root panel in
// the activity's content panel; the page on top of the stack is the one shown.
package org.valdevia.miravision.launcher.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class b4xpages {
    private static final HashMap<String, Object> pages = new HashMap<String, Object>();
    private static final HashMap<Object, FrameLayout> roots = new HashMap<Object, FrameLayout>();
    private static final ArrayList<Object> stack = new ArrayList<Object>();
    private static Activity activity;
    private static FrameLayout content;

    public static String _process_globals() {
        return "";
    }

    /** Called by main's onCreate: a fresh page set with b4xmainpage shown as "MainPage". */
    public static void _initializemanager(BA activityBA, Activity act) {
        pages.clear();
        roots.clear();
        stack.clear();
        activity = act;
        content = new FrameLayout(act);
        act.setContentView(content);
        try {
            b4xmainpage page = new b4xmainpage();
            _addpage(activityBA, "MainPage", page); // its _initialize already reaches it through _mainpage
            page._initialize(activityBA);
            show(page);
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    /** Raises the event on the page shown and returns what its sub returns (null when none is shown). */
    public static Object _raisetopevent(String event, Object... params) {
        return stack.isEmpty() ? null : ((B4AClass) stack.get(stack.size() - 1)).getBA().raiseEvent(null, event, params);
    }

    public static b4xmainpage _mainpage(BA ba) {
        return (b4xmainpage) pages.get("mainpage");
    }

    public static String _addpage(BA ba, String id, Object page) {
        pages.put(id.toLowerCase(), page);
        return "";
    }

    public static String _settitle(BA ba, Object page, Object title) {
        activity.setTitle(BA.ObjectToCharSequence(title));
        return "";
    }

    public static ActivityWrapper _getnativeparent(BA ba, Object page) {
        return (ActivityWrapper) AbsObjectWrapper.ConvertToWrapper(new ActivityWrapper(), content);
    }

    public static String _showpageandremovepreviouspages(BA ba, String id) {
        Object page = pages.get(id.toLowerCase());
        for (Object p : stack)
            if (p != page)
                roots.get(p).setVisibility(View.GONE);
        stack.clear();
        show(page);
        return "";
    }

    /** Puts the page on top; the first time it gets its root panel and B4XPage_Created. */
    private static void show(Object page) {
        stack.remove(page);
        if (!stack.isEmpty())
            roots.get(stack.get(stack.size() - 1)).setVisibility(View.GONE);
        stack.add(page);
        FrameLayout root = roots.get(page);
        if (root != null) {
            root.setVisibility(View.VISIBLE);
            return;
        }
        root = new FrameLayout(activity);
        roots.put(page, root);
        content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((B4AClass) page).getBA().raiseEvent(null, "B4XPage_Created", AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), root));
    }
}
