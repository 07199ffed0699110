/*
 * Static helpers that send requests to a content provider at a fixed URI through
 * ContentResolver.call, each packing its arguments into a Bundle. The shortcut methods go through
 * doCall, with the force-touch method name and the caller's own package. The widget and icon
 * methods call the provider directly, with a fixed package and activity class. Results are
 * discarded and nothing is caught, so any exception from the provider call reaches the caller.
 */
package cn.dradaria.nubiashop.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class PressKeyboardUtils {
  private static final Uri mUri = Uri.parse("content://cn.dradaria.launcher.unreadMark");
  private static final String METHOD_FORCE_TOUCH_SHORTCUT = "forceTouchShortcut";
  private static final String EXTRA_PACKAGE_NAME = "packageName";
  private static final String EXTRA_IDS = "forcetouch_ids";
  private static final String EXTRA_ID = "forcetouch_id";
  private static final String EXTRA_ACTION = "forcetouch_action";
  private static final String EXTRA_CLASS_NAME = "className";
  private static final String METHOD_FANCY_ICON = "fancyIcon";
  private static final String MSG_FLAG = "flagMsg";
  private static final String TIME = "time";
  private static final String METHOD_SHOW_WIDGET = "showWidget";
  /**
   * Holds the same string as METHOD_SHOW_WIDGET, but serves as the Bundle key rather than the
   * method name.
   */
  private static final String EXTRA_IS_SHOW_WIDGET = "showWidget";
  private static final String ACTION_DISABLE = "disable";
  private static final String ACTION_ENABLE = "enable";
  private static final String ACTION_HIDE = "hide";
  private static final String ACTION_DISPLAY = "display";
  /**
   * One day in milliseconds: 24 × 60 × 60 × 1000.
   */
  private static final long ONE_DAY = 86400000;
  public static final String PUSH_MESSAGE = "push_message";


  /**
   * Enable and disable send the given shortcut ids under forcetouch_ids. Display and hide send
   * only the package name and the action.
   */
  public static void enableShortcut(Context context, String[] ids) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
    bundle.putString(EXTRA_ACTION, ACTION_ENABLE);
    bundle.putStringArray(EXTRA_IDS, ids);
    doCall(context, bundle);
  }

  public static void disableShortcut(Context context, String[] ids) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
    bundle.putString(EXTRA_ACTION, ACTION_DISABLE);
    bundle.putStringArray(EXTRA_IDS, ids);
    doCall(context, bundle);
  }

  public static void displayShortcut(Context context) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
    bundle.putString(EXTRA_ACTION, ACTION_DISPLAY);
    doCall(context, bundle);
  }

  public static void hideShortcut(Context context) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_PACKAGE_NAME, context.getPackageName());
    bundle.putString(EXTRA_ACTION, ACTION_HIDE);
    doCall(context, bundle);
  }

  /**
   * The two widget methods pass the same fixed package and class, and differ only in the boolean
   * stored under the showWidget key.
   */
  public static void showWidget(Context context) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_PACKAGE_NAME, "com.redmagic.shop");
    bundle.putString(EXTRA_CLASS_NAME, "cn.dradaria.nubiashop.ShopStartActivity");
    bundle.putBoolean(EXTRA_IS_SHOW_WIDGET, true);
    context.getContentResolver().call(mUri, METHOD_SHOW_WIDGET, null, bundle);
  }

  public static void hideWidget(Context context) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_PACKAGE_NAME, "com.redmagic.shop");
    bundle.putString(EXTRA_CLASS_NAME, "cn.dradaria.nubiashop.ShopStartActivity");
    bundle.putBoolean(EXTRA_IS_SHOW_WIDGET, false);
    context.getContentResolver().call(mUri, METHOD_SHOW_WIDGET, null, bundle);
  }

  /**
   * The third call argument is null, so the request is carried entirely by the Bundle the caller
   * prepared.
   */
  public static void doCall(Context context, Bundle bundle) {
    ContentResolver cr = context.getContentResolver();
    cr.call(mUri, PressKeyboardUtils.METHOD_FORCE_TOUCH_SHORTCUT, null, bundle);
  }

  /**
   * Sends msgId under flagMsg and cancel under end. The time is 0 when cancelling and otherwise
   * now plus one day, so a clock of 1,000 ms gives 86,401,000 ms.
   */
  public static void makeIconNewActivity(Context context, Class<?> nextActivity, boolean cancel,
      String msgId) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_PACKAGE_NAME, "com.redmagic.shop");
    bundle.putString(EXTRA_CLASS_NAME, "cn.dradaria.nubiashop.ShopStartActivity");
    bundle.putString(MSG_FLAG, msgId);
    bundle.putBoolean("end", cancel);
    bundle.putLong(TIME, cancel ? 0 : System.currentTimeMillis() + ONE_DAY);
    context.getContentResolver().call(mUri, METHOD_FANCY_ICON, "anim_new_activity", bundle);
  }

}
