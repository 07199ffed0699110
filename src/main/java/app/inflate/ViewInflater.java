/*
 * Builds views during layout inflation and replaces some framework widgets with tinted
 * equivalents. createView picks the context for the view, optionally wraps it with a theme read
 * from the attributes, and then maps the bare tag name to a tinted widget. Any other tag is built
 * by reflection through createViewFromTag and createViewOfClass, but only when the chosen context
 * differs from the one passed in; otherwise null is returned.
 */
package app.inflate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.commonui.actionbar.internal.widget.TintAutoCompleteTextView;
import cn.dradaria.commonui.actionbar.internal.widget.TintButton;
import cn.dradaria.commonui.actionbar.internal.widget.TintCheckBox;
import cn.dradaria.commonui.actionbar.internal.widget.TintCheckedTextView;
import cn.dradaria.commonui.actionbar.internal.widget.TintEditText;
import cn.dradaria.commonui.actionbar.internal.widget.TintMultiAutoCompleteTextView;
import cn.dradaria.commonui.actionbar.internal.widget.TintRadioButton;
import cn.dradaria.commonui.actionbar.internal.widget.TintRatingBar;
import cn.dradaria.commonui.actionbar.internal.widget.TintSpinner;
import cn.dradaria.commonui.actionbar.internal.widget.ThemeContextUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewInflater {
    // Caches view constructors by tag name
    private static final Map<String, Constructor<? extends View>> CONSTRUCTORS_CACHE
            = new HashMap<>();
    /**
     * Parameter types of the reflective constructor; a class without a public (Context,
     * AttributeSet) constructor ends in null.
     */
    static final Class<?>[] CONSTRUCTOR_SIGNATURE = new Class<?>[] {
            Context.class, AttributeSet.class };
    private final Context mContext;

    public ViewInflater(Context context) {
        mContext = context;
    }

    /**
     * createViewFromTag fills this array just before createViewOfClass reads it and clears it
     * afterwards, so the context and attributes are not held between calls; calls on one instance
     * must not overlap.
     */
    private final Object[] mConstructorArgs = new Object[2];

    /**
     * The cache key is the name without its prefix, so a later "TextView" lookup reuses the
     * constructor first loaded as android.widget.TextView, whatever prefix is passed.
     */
    private View createViewOfClass(final String name, final String prefix) {
        final Map<String, Constructor<? extends View>> cache = CONSTRUCTORS_CACHE;
        Constructor<? extends View> constructor = cache.get(name);

        try {
            if (null == constructor) {
                final ClassLoader classLoader = mContext.getClassLoader();
                final Class<? extends View> clazz = classLoader
                        .loadClass(prefix != null ? (prefix + name) : name)
                        .asSubclass(View.class);
                constructor = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
                cache.put(name, constructor);
            }
            constructor.setAccessible(true);
            return constructor.newInstance(mConstructorArgs);
        } catch (final Exception e) {
            // A missing class, a class that is not a View (asSubclass throws), or a failing
            // constructor all yield null instead of propagating.
            return null;
        }
    }

    private View createViewFromTag(final Context context, String name,
            final AttributeSet attrs) {
        if (name.equals("view")) {
            // A <view class="..."> tag names its real class in the class attribute; if that
            // attribute is absent, the name becomes null, indexOf throws, and the catch returns
            // null.
            name = attrs.getAttributeValue(null, "class");
        }
        try {
            mConstructorArgs[0] = context;
            mConstructorArgs[1] = attrs;

            // Unqualified names are looked up in android.widget
            if (-1 == name.indexOf('.')) {
                return createViewOfClass(name, "android.widget.");
            }
            return createViewOfClass(name, null);
        } catch (final Exception e) {
            return null;
        } finally {
            mConstructorArgs[0] = null;
            mConstructorArgs[1] = null;
        }
    }

    public final View createView(final View parent, final String name,
            @NonNull final Context context, @NonNull final AttributeSet attrs,
            boolean inheritContext, boolean readAndroidTheme) {
        // Framework widgets that are replaced by tinted versions
        final List<String> viewList = new ArrayList<String>() {
            {
                add("EditText");
                add("Spinner");
                add("CheckBox");
                add("RadioButton");
                add("CheckedTextView");
                add("AutoCompleteTextView");
                add("MultiAutoCompleteTextView");
                add("RatingBar");
                add("Button");
            }
        };

        Context viewContext;
        // The parent's context is used only when inheriting is requested and a parent exists; a
        // null parent falls back to the supplied context.
        if (inheritContext && parent != null) {
            viewContext = parent.getContext();
        } else {
            viewContext = context;
        }

        if (readAndroidTheme) {
            viewContext = ThemeContextUtils.themifyContext(viewContext, attrs, true,
                    true);
        }

        // The index in viewList selects the case, so cases 0 to 8 must follow the add order; an
        // unlisted or fully qualified name gives -1 and reaches default.
        switch (viewList.indexOf(name)) {
            case 0:
                return new TintEditText(viewContext, attrs);
            case 1:
                return new TintSpinner(viewContext, attrs);
            case 2:
                return new TintCheckBox(viewContext, attrs);
            case 3:
                return new TintRadioButton(viewContext, attrs);
            case 4:
                return new TintCheckedTextView(viewContext, attrs);
            case 5:
                return new TintAutoCompleteTextView(viewContext, attrs);
            case 6:
                return new TintMultiAutoCompleteTextView(viewContext, attrs);
            case 7:
                return new TintRatingBar(viewContext, attrs);
            case 8:
                return new TintButton(viewContext, attrs);
            default:
                // Only inflate by reflection when the context was changed
                if (context != viewContext) {
                    return createViewFromTag(viewContext, name, attrs);
                }
                return null;
        }
    }

}
