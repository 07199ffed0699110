/*
 * Keeps a static stack of registered activities so the app can finish them all and end its
 * process. Activities join through addActivity and leave through removeActivity; the other methods
 * act on whatever is registered at the time.
 */
package cn.dradaria.nubiashop;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import cn.dradaria.nubiashop.utils.ImageCacheManager;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.util.Stack;

public class AppManager {
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Steps run in order and any exception is swallowed, so a failure skips every later step,
     * including System.exit.
     */
    public void exitApp(Context context) {
        try {
            ReYunSDK.getInstance().trackSessionEnd("AppManager");
            finishAllActivities();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .restartPackage(context.getPackageName());
            ImageCacheManager.reset();
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * Adding the same activity twice stores it twice.
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * Finishes non-null entries from bottom to top, then clears the stack.
     */
    public void finishAllActivities() {
        if (activityStack != null) {
            int size = activityStack.size();
            for (int i = 0; i < size; i++) {
                if (activityStack.get(i) != null) {
                    activityStack.get(i).finish();
                }
            }
            activityStack.clear();
        }
    }

    /**
     * Matches the exact runtime class, so an instance of a subclass of cls does not count.
     */
    public boolean hasActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }
}
