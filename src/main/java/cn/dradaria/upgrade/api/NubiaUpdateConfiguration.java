/*
 * Collects upgrade settings through a fluent Builder and moves them between processes as a
 * Parcelable. The Builder writes straight into one private instance, and build hands out that same
 * instance, so setters called after build still change it. writeToParcel encodes booleans as 1 or
 * 0 and hands the two run modes to RunMode, which writes a type tag and, for a foreground mode,
 * its icon and title. The static deviceIdByIMEIUnderQ is not written to the parcel.
 */
package cn.dradaria.upgrade.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the upgrade flow, built with {@link Builder}. It travels to the upgrade service as a
 * parcel, so writeToParcel and the parcel constructor must keep the same field order.
 */
public class NubiaUpdateConfiguration implements Parcelable {

    /**
     * When true, the device id may also come from the IMEI/MEID (the ids allowed below Android Q).
     */
    public static boolean deviceIdByIMEIUnderQ = false;

    private boolean mAllowMobileNetwork;
    private String mAppName;
    private boolean mShowNotification;
    private boolean mSilentDownload;
    private boolean mSilentInstall;
    private long mNotificationUpdateOffset;
    /**
     * A resource id, 0 unless setIcon is called.
     */
    private int mIconId;
    private String mNotificationTitle;
    private String mNotificationContent;
    private String mDownloadPath;
    /** In MiB; 0 asks only for the downloader's own free-space margin. */
    private long mDownloadStorageLimit;
    /**
     * Null when no mode is set; RunMode writes a NONE tag for null and reads it back as null, and
     * any mode other than ForegroundRunMode also comes back as null.
     */
    private RunMode mDownloadRunMode;
    private RunMode mInstallRunMode;

    public static final Parcelable.Creator<NubiaUpdateConfiguration> CREATOR =
            new Parcelable.Creator<NubiaUpdateConfiguration>() {
                @Override
                public NubiaUpdateConfiguration createFromParcel(Parcel source) {
                    return new NubiaUpdateConfiguration(source);
                }

                @Override
                public NubiaUpdateConfiguration[] newArray(int size) {
                    return new NubiaUpdateConfiguration[size];
                }
            };

    /**
     * Private so that instances come only from the Builder or from a parcel.
     */
    private NubiaUpdateConfiguration() {
    }

    private NubiaUpdateConfiguration(Parcel in) {
        // Booleans travel as ints: any nonzero value reads back as true, matching the 1 or 0
        // written below.
        mAllowMobileNetwork = in.readInt() != 0;
        mAppName = in.readString();
        mShowNotification = in.readInt() != 0;
        mSilentDownload = in.readInt() != 0;
        mSilentInstall = in.readInt() != 0;
        mNotificationUpdateOffset = in.readLong();
        mIconId = in.readInt();
        mNotificationTitle = in.readString();
        mNotificationContent = in.readString();
        mDownloadPath = in.readString();
        mDownloadStorageLimit = in.readLong();
        // Each RunMode read consumes its own tag and, for a foreground mode, an int and a string,
        // so the download mode must be read before the install mode, as it was written.
        mDownloadRunMode = RunMode.readFromParcel(in);
        mInstallRunMode = RunMode.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAllowMobileNetwork ? 1 : 0);
        dest.writeString(mAppName);
        dest.writeInt(mShowNotification ? 1 : 0);
        dest.writeInt(mSilentDownload ? 1 : 0);
        dest.writeInt(mSilentInstall ? 1 : 0);
        dest.writeLong(mNotificationUpdateOffset);
        dest.writeInt(mIconId);
        dest.writeString(mNotificationTitle);
        dest.writeString(mNotificationContent);
        dest.writeString(mDownloadPath);
        // The two run modes go last; a field added after them must also be read after them in the
        // parcel constructor.
        dest.writeLong(mDownloadStorageLimit);
        RunMode.writeToParcel(dest, mDownloadRunMode);
        RunMode.writeToParcel(dest, mInstallRunMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppName() {
        return mAppName;
    }

    public RunMode getDownloadRunMode() {
        return mDownloadRunMode;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public long getDownloadStorageLimit() {
        return mDownloadStorageLimit;
    }

    public int getIconId() {
        return mIconId;
    }

    public RunMode getInstallRunMode() {
        return mInstallRunMode;
    }

    public String getNotificationContent() {
        return mNotificationContent;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public long getNotificationUpdateOffset() {
        return mNotificationUpdateOffset;
    }

    public boolean isShowNotification() {
        return mShowNotification;
    }

    public boolean isSilentDownload() {
        return mSilentDownload;
    }

    public boolean isSilentInstall() {
        return mSilentInstall;
    }

    public static class Builder {
        /**
         * The one instance build returns; the Builder never copies it.
         */
        private final NubiaUpdateConfiguration mConfiguration = new NubiaUpdateConfiguration();

        /**
         * Each setter returns this so calls chain, as in new
         * Builder().setAppName(name).setSilentDownload(true).build().
         */
        public Builder setAllowMobileNetwork(boolean allow) {
            mConfiguration.mAllowMobileNetwork = allow;
            return this;
        }

        public Builder setAppName(String appName) {
            mConfiguration.mAppName = appName;
            return this;
        }

        public Builder setShowNotification(boolean show) {
            mConfiguration.mShowNotification = show;
            return this;
        }

        public Builder setSilentDownload(boolean silent) {
            mConfiguration.mSilentDownload = silent;
            return this;
        }

        public Builder setSilentInstall(boolean silent) {
            mConfiguration.mSilentInstall = silent;
            return this;
        }

        /** Least time in ms between two progress updates of the notification. */
        public Builder setNotificationUpdateOffset(long offset) {
            mConfiguration.mNotificationUpdateOffset = offset;
            return this;
        }

        public Builder setIcon(int iconId) {
            mConfiguration.mIconId = iconId;
            return this;
        }

        public Builder setNotificationTitle(String title) {
            mConfiguration.mNotificationTitle = title;
            return this;
        }

        public Builder setDownloadRunMode(RunMode runMode) {
            mConfiguration.mDownloadRunMode = runMode;
            return this;
        }

        public Builder setInstallRunMode(RunMode runMode) {
            mConfiguration.mInstallRunMode = runMode;
            return this;
        }

        /**
         * Fields no setter touched keep Java defaults, such as false for mAllowMobileNetwork, 0
         * for mDownloadStorageLimit and null for both run modes.
         */
        public NubiaUpdateConfiguration build() {
            return mConfiguration;
        }
    }
}
