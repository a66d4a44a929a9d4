// Stand-in for the B4X JavaObject library: calls methods and reads/writes fields by reflection.
package anywheresoftware.b4j.object;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * Wraps an object, or after InitializeStatic a class looked up by name, replacing dots with "$"
 * from the right until a class loads, so "a.B.C" can reach the nested class a.B$C. RunMethod
 * invokes the first public method whose name, parameter count and static-ness match and whose
 * parameter types convert accepts; convert unwraps wrappers and narrows numbers for primitive
 * parameters. GetField searches declared fields up the superclass chain.
 */
public class JavaObject extends AbsObjectWrapper<Object> {
    private boolean isStatic;

    public JavaObject InitializeContext(BA ba) {
        BA root = BA.activityBA;
        setObject(ba.activity != null ? ba.activity : root != null && root.activity != null ? root.activity : ba.context);
        return this;
    }

    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(findClass(className));
        isStatic = true;
        return this;
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        while (true) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                int i = name.lastIndexOf('.');
                if (i < 0)
                    throw e;
                name = name.substring(0, i) + "$" + name.substring(i + 1);
            }
        }
    }

    public Object RunMethod(String name, Object[] params) throws Exception {
        if (params == null)
            params = new Object[0];
        Object target = getObject();
        Class<?> c = isStatic ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != params.length || isStatic != Modifier.isStatic(m.getModifiers()))
                continue;
            Object[] args = convert(m.getParameterTypes(), params);
            if (args != null) {
                m.setAccessible(true);
                try {
                    return m.invoke(isStatic ? null : target, args);
                } catch (InvocationTargetException e) {
                    // the caller gets the called method's own exception, not the reflection wrapper
                    if (e.getCause() instanceof Exception)
                        throw (Exception) e.getCause();
                    throw (Error) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }

    private static Object[] convert(Class<?>[] types, Object[] params) {
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            Class<?> t = types[i];
            if (p instanceof AbsObjectWrapper && !t.isInstance(p))
                p = ((AbsObjectWrapper<?>) p).getObjectOrNull();
            if (t.isPrimitive()) {
                if (p instanceof Number && t != boolean.class && t != char.class) {
                    Number n = (Number) p;
                    p = t == int.class ? (Object) n.intValue() : t == long.class ? (Object) n.longValue() : t == double.class ? (Object) n.doubleValue()
                            : t == float.class ? (Object) n.floatValue() : t == short.class ? (Object) n.shortValue() : (Object) n.byteValue();
                } else if (!(t == boolean.class && p instanceof Boolean || t == char.class && p instanceof Character))
                    return null;
            } else if (p != null && !t.isInstance(p))
                return null;
            args[i] = p;
        }
        return args;
    }

    private Field field(String name) throws NoSuchFieldException {
        for (Class<?> c = isStatic ? (Class<?>) getObject() : getObject().getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object GetField(String name) throws Exception {
        return field(name).get(isStatic ? null : getObject());
    }

    public JavaObject GetFieldJO(String name) throws Exception {
        JavaObject jo = new JavaObject();
        jo.setObject(GetField(name));
        return jo;
    }
}
