/*
 * Linear layout for dialog content that caps its measure specs against the screen before the
 * normal LinearLayout measuring runs. The height limit is a ratio of the screen height and is
 * never below a minimum dimension. The width limit comes from the default display's initial size,
 * which is read through a window manager service object obtained by reflection when the instance
 * is created.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.dradaria.commonui.R;
import reflect.ReflectionUtils;

public class DialogLinearLayout extends LinearLayout {
    /**
     * Fraction of the screen height the dialog may use; it is 0.8 unless the maxHeightRatio
     * attribute overrides it.
     */
    private float maxHeightRatio = 0.8f;
    private float dialogHeight;
    private float minHeight;
    /**
     * Obtained once per instance by a reflected static call on WindowManagerGlobal;
     * getAbsScreenWidth invokes a method on this object.
     */
    private Object windowManagerService = ReflectionUtils.callStatic(
            "android.view.WindowManagerGlobal", "getWindowManagerService", true, true);

    public DialogLinearLayout(Context context) {
        this(context, null);
    }

    public DialogLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.nubiaDialogLinearLayout);
        if (a != null) {
            maxHeightRatio = a.getFloat(
                    R.styleable.nubiaDialogLinearLayout_maxHeightRatio,
                    maxHeightRatio);
            a.recycle();
        }
        minHeight = context.getResources().getDimensionPixelSize(
                R.dimen.nubia_center_dialog_min_height);
    }

    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Has the service's getInitialDisplaySize fill the Point for the default display, then returns
     * the point's x.
     */
    private int getAbsScreenWidth() {
        Point size = new Point();
        ReflectionUtils.invokeMethodWithArgs(windowManagerService, "getInitialDisplaySize", false,
                false, new Object[] {
                        Display.DEFAULT_DISPLAY, size
                }, new Class<?>[] {
                        int.class, Point.class
                });
        return size.x;
    }

    /**
     * Divides the dpi by 160 as integers, so the result is truncated: 480 dpi gives 3, but 420 dpi
     * gives 2.
     */
    private int getDensity() {
        return getResources().getDisplayMetrics().densityDpi / 160;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenHeight = getScreenHeight(getContext());
        int screenWidth = getAbsScreenWidth();

        // For example, ratio 0.8 on a 2000 px screen gives 1600; a result below minHeight is
        // raised to minHeight.
        dialogHeight = maxHeightRatio * screenHeight;
        if (dialogHeight < minHeight) {
            dialogHeight = minHeight;
        }
        // The variable named width holds the height spec's size, and the one named height holds
        // the width spec's size. The limits and the call to super below keep this pairing, so each
        // size goes back with its own spec's mode.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(widthMeasureSpec);

        // A width spec wider than the display is reduced to the display width minus 20 density
        // units, e.g. 1080 - 20 * 3 = 1020 at 480 dpi.
        if (height > screenWidth) {
            height = screenWidth - 20 * getDensity();
        }

        // The height spec's size is capped at dialogHeight, with the float truncated to an int.
        if (width > dialogHeight) {
            width = (int) dialogHeight;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(height, widthMode),
                MeasureSpec.makeMeasureSpec(width, heightMode));
    }
}
