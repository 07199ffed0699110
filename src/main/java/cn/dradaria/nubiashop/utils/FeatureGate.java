/*
 * Static check whose isSupported method always returns true.
 */
package cn.dradaria.nubiashop.utils;

public class FeatureGate {
  public static boolean isSupported() {
    return true;
  }
}
