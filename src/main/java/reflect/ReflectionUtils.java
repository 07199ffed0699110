package reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads fields and calls methods that the SDK hides. Each call returns null when the member
 * cannot be found or reached, or throws.
 *
 * declared: look the method up among the methods the classes declare (any access, searching up
 * the superclasses) instead of the public ones. isStatic: call it without a receiver.
 */
public class ReflectionUtils {

    public static Object getFieldValue(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static Object invokeMethod(Object target, String name, boolean declared, boolean isStatic) {
        return invokeMethodWithArgs(target, name, declared, isStatic, new Object[0]);
    }

    public static Object invokeMethodWithArgs(Object target, String name, boolean declared,
            boolean isStatic, Object[] args, Class<?>... types) {
        if (target == null) {
            return null;
        }
        return call(target.getClass(), isStatic ? null : target, name, declared, args, types);
    }

    /** Calls a method of the class named className, on no receiver if isStatic. */
    public static Object callStatic(String className, String name, boolean declared, boolean isStatic) {
        try {
            return call(Class.forName(className), null, name, declared, new Object[0]);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object call(Class<?> cls, Object receiver, String name, boolean declared,
            Object[] args, Class<?>... types) {
        try {
            Method method = null;
            if (declared) {
                for (Class<?> c = cls; c != null && method == null; c = c.getSuperclass()) {
                    try {
                        method = c.getDeclaredMethod(name, types);
                    } catch (NoSuchMethodException e) {
                        // look in the superclass
                    }
                }
            } else {
                method = cls.getMethod(name, types);
            }
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            return method.invoke(receiver, args);
        } catch (Exception e) {
            return null;
        }
    }
}
