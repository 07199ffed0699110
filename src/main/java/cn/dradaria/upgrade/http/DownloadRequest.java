/*
 * Carries everything needed for one APK download (source URL, versions, target directory,
 * checksums, patch flag, size and storage limit) plus a mutable state, and moves it between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * one fixed order, so any field added to one has to be added to the other at the same position.
 * The state is not parcelled, so a copy rebuilt from a Parcel always starts in PREPARE.
 */
package cn.dradaria.upgrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DownloadRequest implements Parcelable {

    private String mApkUrl;// 下载Url

    private String mDstVersion;

    private String mFromVersion;

    private String mAppName;

    private String mDownLoadPath;

    private String mCheckSumNew;

    private String mCheckSumPatch;

    private boolean mIsPatch = false;

    /**
     * Stays -1 unless setStorageLimit is called; the value is passed through unchanged by
     * getStorageLimit and the Parcel round trip.
     */
    private long mDownloadStorageLimit = -1;

    private long mFileSize;

    /**
     * Public and settable from outside; HttpDownloadManager reads it to decide whether a new
     * request may replace this one.
     */
    public State mState = State.PREPARE;

    public enum State {
        PREPARE, RUNNING, PAUSE, COMPLETE, ERROR
    }

    public static final Parcelable.Creator<DownloadRequest> CREATOR = new Parcelable.Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel source) {
            return new DownloadRequest(source);
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    public DownloadRequest() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the patch flag comes back from
     * an int where any nonzero value means true.
     */
    public DownloadRequest(Parcel in) {
        mApkUrl = in.readString();
        mDstVersion = in.readString();
        mFromVersion = in.readString();
        mAppName = in.readString();
        mDownLoadPath = in.readString();
        mCheckSumNew = in.readString();
        mCheckSumPatch = in.readString();
        mIsPatch = in.readInt() != 0;
        mDownloadStorageLimit = in.readLong();
        mFileSize = in.readLong();
    }

    public String getAppName() {
        return mAppName;
    }

    public String getCheckSumNew() {
        return mCheckSumNew;
    }

    public String getCheckSumPatch() {
        return mCheckSumPatch;
    }

    /**
     * Adds a trailing separator when missing, e.g. "/sdcard/dl" becomes "/sdcard/dl/", so callers
     * can append a file name directly; a null path is returned as null.
     */
    public String getDownloadPath() {
        if (mDownLoadPath != null && !mDownLoadPath.endsWith(File.separator)) {
            return mDownLoadPath + File.separator;
        }
        return mDownLoadPath;
    }

    public String getDstVersion() {
        return mDstVersion;
    }

    public String getFileName() {
        return null;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getFromVersion() {
        return mFromVersion;
    }

    public boolean getIsPatch() {
        return mIsPatch;
    }

    /**
     * The saved file is named by the new-file checksum, so two requests with the same checksum
     * resolve to the same file name.
     */
    public String getSaveFileName() {
        return mCheckSumNew;
    }

    public State getState() {
        return mState;
    }

    public long getStorageLimit() {
        return mDownloadStorageLimit;
    }

    public String getUrl() {
        return mApkUrl;
    }

    public void setApkUrl(String url) {
        this.mApkUrl = url;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public void setCheckSumNew(String mCheckSumNew) {
        this.mCheckSumNew = mCheckSumNew;
    }

    public void setCheckSumPatch(String mCheckSumPatch) {
        this.mCheckSumPatch = mCheckSumPatch;
    }

    public void setDownLoadPath(String mDownLoadPath) {
        this.mDownLoadPath = mDownLoadPath;
    }

    public void setDstVersion(String mDstVerson) {
        this.mDstVersion = mDstVerson;
    }

    public void setFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }

    public void setFromVersion(String mFromVersion) {
        this.mFromVersion = mFromVersion;
    }

    public void setIsPatch(boolean mIsPatch) {
        this.mIsPatch = mIsPatch;
    }

    public void setState(State state) {
        this.mState = state;
    }

    public void setStorageLimit(long size) {
        this.mDownloadStorageLimit = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mApkUrl);
        dest.writeString(mDstVersion);
        dest.writeString(mFromVersion);
        dest.writeString(mAppName);
        dest.writeString(mDownLoadPath);
        dest.writeString(mCheckSumNew);
        // For a non-patch request an empty string fills the patch-checksum slot, so the rebuilt
        // object holds "" there instead of the original value; the slot is always written to keep
        // the read order aligned.
        int value = 0;
        if (mIsPatch) {
            value = 1;
            dest.writeString(mCheckSumPatch);
        } else {
            dest.writeString("");
        }
        dest.writeInt(value);
        dest.writeLong(mDownloadStorageLimit);
        dest.writeLong(mFileSize);
    }
}
