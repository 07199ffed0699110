package core;

import android.content.Context;

import com.amap.api.col.sl2.ex;
import com.amap.api.col.sl2.w0_2;

/**
 * Stand-in for the AMap search SDK's module loader under the name the input-tips search uses
 * (core.WrapperLoader); it loads as {@link ReflectUtils#newInstance} does.
 */
public final class WrapperLoader {

    private WrapperLoader() {
    }

    public static Object loadWrapper(Context context, w0_2 sdkInfo, String className,
            Class<?> fallback, Class<?>[] argTypes, Object[] args) throws ex {
        return ReflectUtils.newInstance(context, sdkInfo, className, fallback, argTypes, args);
    }
}
