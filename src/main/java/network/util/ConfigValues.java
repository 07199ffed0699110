/*
 * Public static fields with no initializer, so each reads null until assigned.
 */
package network.util;

public class ConfigValues {
    public static String packageName;
    public static String versionName;
    public static String appLabel;
    public static String androidId;
    public static String defaultEmail;
}
