/*
 * Holds one process-wide on/off flag in a public static field; isEnabled reads it, and nothing
 * shown here sets it.
 */
package app.util;

/**
 * Status Flag variables
 */
public class SdkFlags {
    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }


}
