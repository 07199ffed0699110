package cn.dradaria.upgrade.api;

import android.os.Parcel;

/**
 * How the upgrade service runs a command from API 26 on. A {@link ForegroundRunMode} starts
 * UpgradeService as a foreground service showing its icon and title; any other mode, or none,
 * goes through JobScheduler (see UpgradeScheduler).
 */
public abstract class RunMode {

    private static final int NONE = 0;
    private static final int FOREGROUND = 1;

    /**
     * Part of the configuration's parcel: a type int, then the mode's own fields.
     */
    static void writeToParcel(Parcel dest, RunMode mode) {
        if (mode instanceof ForegroundRunMode) {
            ForegroundRunMode foreground = (ForegroundRunMode) mode;
            dest.writeInt(FOREGROUND);
            dest.writeInt(foreground.mNotificationIcon);
            dest.writeString(foreground.mNotificationTitle);
        } else {
            dest.writeInt(NONE);
        }
    }

    static RunMode readFromParcel(Parcel in) {
        if (in.readInt() == FOREGROUND) {
            int icon = in.readInt();
            return new ForegroundRunMode(icon, in.readString());
        }
        return null;
    }

    public static class ForegroundRunMode extends RunMode {
        private final int mNotificationIcon;
        private final String mNotificationTitle;

        public ForegroundRunMode(int notificationIcon, String notificationTitle) {
            mNotificationIcon = notificationIcon;
            mNotificationTitle = notificationTitle;
        }

        public int getNotificationIcon() {
            return mNotificationIcon;
        }

        public String getNotificationTitle() {
            return mNotificationTitle;
        }

        @Override
        public String toString() {
            return "ForegroundRunMode(" + mNotificationTitle + ")";
        }
    }
}
