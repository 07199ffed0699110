/*
 * Makes the status bar translucent and draws a black overlay of the requested alpha in its place.
 * setStatusBarAlpha first sets the window flags and makes the activity's root layout fit system
 * windows, then adds or updates the overlay view in the content frame. Both steps do nothing below
 * KitKat. Call them after setContentView, because they read the first child of the content view.
 */
package cn.dradaria.nubiashop.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarUtils {


    /**
     * The first child of android.R.id.content must be a ViewGroup. With fitsSystemWindows it gets
     * padding equal to the system bar insets, and clipToPadding keeps its children from drawing
     * into that padding.
     */
    private static void setContentFitsSystemWindows(Activity activity) {
        ViewGroup contentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);

        ViewGroup rootView = (ViewGroup) contentViewGroup.getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
    }

    /**
     * Reads the platform's "status_bar_height" dimension. If the platform defines no such
     * resource, the id is 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Alpha is the 0–255 opacity of black. Repeated calls recolour the existing overlay instead of
     * stacking new ones.
     */
    private static void addStatusBarAlphaView(Activity activity, int statusBarAlpha){
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);

        // Once added, the tinted overlay is the second child of the content view
        View statusBarAlphaView;
        if (contentView.getChildCount() > 1) {
            statusBarAlphaView = contentView.getChildAt(1);
        } else {
            statusBarAlphaView = null;
        }
        if (statusBarAlphaView != null) {
            statusBarAlphaView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        } else {
            contentView.addView(createStatusBarView(activity, statusBarAlpha));
        }
    }
    /**
     * Creates the overlay with full width and a height equal to the status bar height.
     */
    private static StatusBarView createStatusBarView(Activity activity, int statusBarAlpha) {
        StatusBarView statusBarview = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));

        statusBarview.setLayoutParams(params);

        statusBarview.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        return statusBarview;
    }

    /**
     * Alpha 0 gives a fully transparent overlay, so content behind the status bar shows through.
     */
    public static void setStatusBarTranslucent(Activity activity){
        setStatusBarAlpha(activity, 0);
    }

    public static void setStatusBarAlpha(Activity activity, int alpha){
        if (android.os.Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT){
            return;
        }

        setTranslucentWindow(activity);
        addStatusBarAlphaView(activity, alpha);
    }

    public static void setTranslucentWindow(Activity activity){
        if (android.os.Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT){
            return;
        }

        setWindowTranslucentFlags(activity);
        setContentFitsSystemWindows(activity);

    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setWindowTranslucentFlags(Activity activity){
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


}
