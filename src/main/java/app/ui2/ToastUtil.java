/*
 * Shows custom-layout toasts from any thread by posting to a main-looper handler. Each show call
 * first drops every pending post on that handler, and the posted runnable cancels the toast
 * currently shown before creating and showing a new one. The three builders inflate a center, an
 * image or a plain layout using the context from AppContext.
 */
package app.ui2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;

import com.redmagic.shop.R;

public class ToastUtil {
    /**
     * Bound to the main looper, so toasts are created and shown on the UI thread whichever thread
     * calls show.
     */
    static private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all three toast kinds, so a new toast of any kind cancels the one currently shown.
     */
    private static Toast currentToast = null;
    /**
     * Every runnable holds this lock while it cancels and replaces currentToast.
     */
    private static Object toastLock = new Object();

    /**
     * The gravity parameter is passed to setGravity as the gravity flags, with no offset.
     */
    private static Toast createCenterToast(String message, int gravity, int duration) {
        Toast toast = new Toast(AppContext.getContext());
        LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.center_toast, null);
        ((TextView) layout.findViewById(R.id.message)).setText(message);
        toast.setGravity(gravity, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * Like the center toast, but with its own layout and x/y offsets applied with the gravity.
     */
    private static Toast createImageToast(String message, int gravity, int x, int y, int duration) {
        Toast toast = new Toast(AppContext.getContext());
        LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.center_image_toast, null);
        ((TextView) layout.findViewById(R.id.message)).setText(message);
        toast.setGravity(gravity, x, y);
        toast.setView(layout);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * No gravity is set, so the toast keeps its default position.
     */
    private static Toast createXToast(String message, int duration) {
        Toast toast = new Toast(AppContext.getContext());
        LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_xtoast, null);
        ((TextView) layout.findViewById(R.id.message)).setText(message);
        toast.setView(layout);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * Resource overloads resolve the string at once on the calling thread through AppContext, then
     * delegate.
     */
    public static void showCenterToast(final int resource, final int gravity, final int duration) {
        showCenterToast(AppContext.getContext().getString(resource), gravity, duration);
    }

    public static void showCenterToast(final String message, final int gravity, final int duration) {
        // If two show calls arrive before the main thread runs, for example an X toast and then a
        // center toast, only the center toast appears.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (toastLock) {
                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    // A new toast is built on every show rather than reusing the old one.
                    currentToast = createCenterToast(message, gravity, duration);
                    currentToast.show();
                }
            }
        });
    }

    /**
     * Both shorter overloads default the offsets to 0, 0.
     */
    public static void showImageToast(int resource, final int gravity, final int duration) {
        showImageToast(AppContext.getContext().getString(resource), gravity, 0, 0, duration);
    }

    public static void showImageToast(final String message, final int gravity, final int duration) {
        showImageToast(message, gravity, 0, 0, duration);
    }

    public static void showImageToast(final String message, final int gravity, final int x, final int y, final int duration) {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (toastLock) {
                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    currentToast = createImageToast(message, gravity, x, y, duration);
                    currentToast.show();
                }
            }
        });
    }

    public static void showXToast(final int resource, final int duration) {
        showXToast(AppContext.getContext().getString(resource), duration);
    }

    public static void showXToast(final String message, final int duration) {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (toastLock) {
                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    currentToast = createXToast(message, duration);
                    currentToast.show();
                }
            }
        });
    }
}
