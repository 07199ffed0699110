package core;

import android.content.Context;

import com.amap.api.col.sl2.ex;
import com.amap.api.col.sl2.w0_2;

import java.lang.reflect.Constructor;

/**
 * Stand-in for the AMap search SDK's module loader (the app names it core.ReflectUtils). It builds
 * the dynamically delivered implementation class when that class is present and the SDK allows
 * it, else the bundled fallback class, with the given constructor arguments.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    public static Object newInstance(Context context, w0_2 sdkInfo, String className,
            Class<?> fallback, Class<?>[] argTypes, Object[] args) throws ex {
        Class<?> type = fallback;
        if (sdkInfo != null && sdkInfo.e() && className != null) {
            try {
                type = Class.forName(className);
            } catch (ClassNotFoundException e) {
                type = fallback;
            }
        }
        if (type == null) {
            throw new ex("no implementation for " + className);
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor(argTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ex("cannot build " + type.getName() + ": " + e);
        }
    }
}
