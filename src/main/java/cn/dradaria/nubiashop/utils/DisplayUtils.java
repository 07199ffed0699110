/*
 * Converts dp to pixels and reports screen width, using the display metrics of the app-wide
 * context from AppContext, while isTablet uses the context it is given. isTablet first checks the
 * configured screen-size class and measures the physical diagonal only when that check passes.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.dradaria.nubiashop.AppContext;

public class DisplayUtils {

    /**
     * Scales dp by densityDpi over the 160 dpi baseline, then truncates toward zero: at 480 dpi,
     * 10 dp gives 10 * 3.0 = 30 px, and at 240 dpi, 0.5 dp gives 0.75, which becomes 0.
     */
    public static int dpToPx(float dp) {
        Resources r = AppContext.getContext().getResources();
        int metricsDensity = r.getDisplayMetrics().densityDpi;
        return (int) (dp * ((float)metricsDensity / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static float getScreenWidthPx() {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    /**
     * Divides the pixel width by the density factor, so a 1080 px wide screen at density 3.0
     * reports 360 dp.
     */
    public static float getScreenWidthDp() {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels / outMetrics.density;
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, and any size class below LARGE returns false without
        // measuring the display.
        boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (!isTablet) {
            return false;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Pixels over dpi gives inches per side, and the diagonal follows by Pythagoras: 3 in by 4
        // in gives 5 in, which is under 7, so the result is false.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        if (screenInches >= 7.0) {
            //平板电脑
            return true;
        } else {
            return false;
        }
    }
}
