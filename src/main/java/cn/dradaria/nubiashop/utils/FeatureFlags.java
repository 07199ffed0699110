/*
 * Static flags: isAvailable returns true, and isEnabled returns a field that stays false.
 */
package cn.dradaria.nubiashop.utils;

public class FeatureFlags {
  private static boolean enabled = false;

  public static boolean isAvailable() {
    return true;
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
