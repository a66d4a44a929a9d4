// Stand-in for the B4A runtime's BA: a module's event dispatcher (subs by lower-case name),
// waits of resumable subs, main-thread posting and the value conversions the generated code calls.
package anywheresoftware.b4a;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class BA {
    public static android.app.Application applicationContext;
    public static BA activityBA;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
    private static Handler handler;

    public HashMap<String, Method> htSubs;
    public BA processBA;
    public Object target;
    public String className;
    public android.content.Context context;
    public android.app.Activity activity;
    private Exception lastException;
    final ArrayList<Object[]> waiters = new ArrayList<Object[]>(); // {event, sender, ResumableSub}

    public BA(BA parent, Object target, HashMap<String, Method> htSubs, String className) {
        this.target = target;
        this.htSubs = htSubs;
        this.className = className;
        if (parent != null) {
            processBA = parent.processBA == null ? parent : parent.processBA;
            context = parent.context;
            activity = parent.activity;
        } else
            context = applicationContext;
    }

    public BA(android.content.Context context, Object target, String className) {
        this.context = context;
        this.target = target;
        this.className = className;
        if (context instanceof android.app.Activity)
            activity = (android.app.Activity) context;
        if (target != null)
            loadHtSubs(target.getClass());
    }

    public void loadHtSubs(Class<?> c) {
        htSubs = new HashMap<String, Method>();
        for (Method m : c.getMethods()) {
            if (m.getName().startsWith("_")) {
                m.setAccessible(true);
                htSubs.put(m.getName().substring(1).toLowerCase(), m);
            }
        }
    }

    public boolean subExists(String sub) {
        return htSubs != null && htSubs.containsKey(sub.toLowerCase());
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * The allowDuringPause and throwIfMissing arguments are ignored in this stub, so an event with
     * no sub and no waiter just gives null, while B4A's runtime throws for a missing sub when
     * throwIfMissing is set.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwIfMissing, Object... params) {
        event = event.toLowerCase();
        Object[] w = takeWaiter(event, sender);
        if (w != null) {
            resumeSub(this, (ResumableSub) w[2], params);
            return null;
        }
        Method m = htSubs == null ? null : htSubs.get(event);
        if (m == null)
            return null;
        senderHolder.set(sender);
        try {
            return m.invoke(target, convertArgs(m.getParameterTypes(), params));
        } catch (InvocationTargetException e) {
            throw fail(event, e.getCause());
        } catch (Exception e) {
            throw fail(event, e);
        }
    }

    Object[] takeWaiter(String event, Object sender) {
        synchronized (waiters) {
            for (int i = 0; i < waiters.size(); i++) {
                Object[] w = waiters.get(i);
                if (w[0].equals(event) && (w[1] == null || w[1] == sender)) {
                    waiters.remove(i);
                    return w;
                }
            }
        }
        return null;
    }

    public void addWaiter(String event, Object sender, ResumableSub rs) {
        synchronized (waiters) {
            waiters.add(new Object[]{event.toLowerCase(), sender, rs});
        }
    }

    public static void resumeSub(BA ba, ResumableSub rs, Object[] result) {
        try {
            rs.resume(ba, result);
        } catch (Exception e) {
            throw fail(rs.getClass().getSimpleName(), e);
        }
    }

    private static RuntimeException fail(String where, Throwable t) {
        Log.e("B4A", "Error in " + where, t);
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object[] convertArgs(Class<?>[] types, Object[] params) throws Exception {
        if (params == null)
            params = new Object[0];
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object p = i < params.length ? params[i] : null;
            Class<?> t = types[i];
            if (p == null && t.isPrimitive())
                p = t == boolean.class ? (Object) false : t == char.class ? (Object) (char) 0 : (Object) 0;
            if (AbsObjectWrapper.class.isAssignableFrom(t) && !t.isInstance(p)) {
                if (p instanceof AbsObjectWrapper)
                    p = ((AbsObjectWrapper) p).getObjectOrNull();
                p = AbsObjectWrapper.ConvertToWrapper((AbsObjectWrapper) t.newInstance(), p);
            } else if (p instanceof AbsObjectWrapper && !t.isInstance(p)) {
                p = ((AbsObjectWrapper) p).getObjectOrNull();
            } else if (p instanceof Number && t.isPrimitive()) {
                Number n = (Number) p;
                if (t == int.class) p = n.intValue();
                else if (t == long.class) p = n.longValue();
                else if (t == double.class) p = n.doubleValue();
                else if (t == float.class) p = n.floatValue();
                else if (t == short.class) p = n.shortValue();
                else if (t == byte.class) p = n.byteValue();
            }
            args[i] = p;
        }
        return args;
    }

    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event, final boolean throwIfMissing, final Object[] params) {
        runOnMain(new Runnable() {
            public void run() {
                raiseEvent2(sender, false, event, throwIfMissing, params);
            }
        });
    }

    private static synchronized Handler handler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public static void runOnMain(Runnable r) {
        handler().post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        handler().postDelayed(r, ms);
    }

    public void setLastException(Exception e) {
        (processBA == null ? this : processBA).lastException = e;
    }

    public Exception getLastException() {
        return (processBA == null ? this : processBA).lastException;
    }

    /**
     * Always false in this stub, whereas B4A's runtime reports whether the app runs in the
     * debugger's shell mode.
     */
    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static int switchObjectToInt(Object test, Object... cases) {
        for (int i = 0; i < cases.length; i++) {
            Object c = cases[i];
            if (test instanceof Number && c instanceof Number ? ((Number) test).doubleValue() == ((Number) c).doubleValue()
                    : test == null ? c == null : test.equals(c))
                return i;
        }
        return -1;
    }

    public static boolean fastSubCompare(String a, String b) {
        return a.equalsIgnoreCase(b);
    }

    public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String name) {
        return Enum.valueOf(c, name);
    }

    public static String NumberToString(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        return Double.toString(d);
    }

    public static String NumberToString(float f) {
        return f == Math.rint(f) && Math.abs(f) < 1e15 ? Long.toString((long) f) : Float.toString(f);
    }

    public static String NumberToString(int i) {
        return Integer.toString(i);
    }

    public static String NumberToString(long l) {
        return Long.toString(l);
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Double)
            return NumberToString((double) (Double) o);
        if (o instanceof Float)
            return NumberToString((float) (Float) o);
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : ObjectToString(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        if (o instanceof Character)
            return (Character) o;
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        return "true".equalsIgnoreCase(String.valueOf(o));
    }

    public static char ObjectToChar(Object o) {
        if (o instanceof Character)
            return (Character) o;
        if (o instanceof Number)
            return (char) ((Number) o).intValue();
        return String.valueOf(o).charAt(0);
    }

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    public abstract static class ResumableSub {
        public int state;
        public int catchState;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }
}
