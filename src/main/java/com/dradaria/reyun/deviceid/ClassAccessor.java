/*
 * Reflective helpers that read a declared field, call a declared method with zero or one argument,
 * or load a class by name. Every exception is swallowed and reported as a null result, so callers
 * must treat null as "not available".
 */
package com.dradaria.reyun.deviceid;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ClassAccessor {
    private static final String TAG = "ClassAccessor";

    /**
     * Only fields declared directly on cls are found, not inherited ones; for a static field pass
     * the Class itself as instance. The cast to T is unchecked, so a type mismatch surfaces at the
     * caller's assignment.
     */
    public <T> T getFieldValue(Class<?> cls, Object instance, String field) {
        T result = null;
        if (instance != null && field != null) {
            if (cls == null) {
                // A Class instance stands for static access on that class; any other object uses
                // its runtime type.
                cls = instance instanceof Class<?> ? (Class<?>) instance : instance.getClass();
            }
            try {
                Field f = cls.getDeclaredField(field);
                if (f != null) {
                    f.setAccessible(true);
                    result = (T) f.get(instance);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public <T> T invokeMethod(Class<?> cls, Object instance, String method, Class<?> p1Type, Object p1) {
        T result = null;
        if (instance != null && method != null) {
            if (cls == null) {
                cls = instance instanceof Class<?> ? (Class<?>) instance : instance.getClass();
            }
            try {
                Method m;
                // A null p1Type selects the no-argument overload and p1 is ignored; a void method
                // yields null.
                if (p1Type == null) {
                    m = cls.getDeclaredMethod(method);
                } else {
                    m = cls.getDeclaredMethod(method, p1Type);
                }
                if (m != null) {
                    m.setAccessible(true);
                    if (p1Type == null) {
                        result = (T) m.invoke(instance);
                    } else {
                        result = (T) m.invoke(instance, p1);
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty name or when the class cannot be loaded.
     */
    public Class<?> loadClass(String name) {
        Class<?> cls = null;
        if (!TextUtils.isEmpty(name)) {
            try {
                cls = Class.forName(name);
            } catch (Exception e) {
            }
        }
        return cls;
    }
}
