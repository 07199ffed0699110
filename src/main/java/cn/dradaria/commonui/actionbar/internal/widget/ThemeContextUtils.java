package cn.dradaria.commonui.actionbar.internal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.support.v7.view.ContextThemeWrapper;

/**
 * Gives a view inflated with an android:theme attribute a context of that theme.
 */
public class ThemeContextUtils {

    /**
     * Wraps context in the theme that attrs name with android:theme, when useAndroidTheme is set
     * and the context does not already have it; else returns context. Only android:theme is read,
     * so useAppTheme changes nothing.
     */
    public static Context themifyContext(Context context, AttributeSet attrs,
            boolean useAndroidTheme, boolean useAppTheme) {
        if (!useAndroidTheme || attrs == null) {
            return context;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.theme}, 0, 0);
        int themeId = a.getResourceId(0, 0);
        a.recycle();
        if (themeId != 0 && !(context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeId)) {
            return new ContextThemeWrapper(context, themeId);
        }
        return context;
    }
}
