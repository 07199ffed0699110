package sdk;

/**
 * Constants of the reporting SDK that DeviceInfo checks against the traffic-control service.
 */
public class SdkConstants {
    /**
     * Milliseconds added to local times to give server times.
     */
    public static long timeOffset = 0;
    /**
     * The lowest traffic-control versionName that takes this SDK's reports (compared without dots):
     * the SDK's own version, as in ReYunConst.SDK_VERSION.
     */
    public static String sdkVersion = "1.6.1";
}
