/*
 * Carries the result of a version check, such as whether an update exists, where to download it,
 * its checksums, size and flags. It can travel between components as a Parcelable. The Parcel
 * constructor must read values in exactly the order writeToParcel writes them: the update flag,
 * seven strings, the force flag, the patch checksum, the file size and the silent flag. Booleans
 * are written as 1 or 0, and on reading any nonzero int becomes true. The package name is not
 * written to the Parcel, so a copy rebuilt from a Parcel has a null package name. toString gives a
 * one-line summary for logging.
 */
package cn.dradaria.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionData implements Parcelable {
	/**
	 * Excluded from writeToParcel and the Parcel constructor, so it survives only on the object
	 * where setPackageName was called.
	 */
	private String mPackageName;
	// 是否有新版本
	private boolean mUpdate;
	// 发布时间
	private String mUpgradeTime;
	// 最新版本号
	private String mVersion;
	// 版本更新描述
	private String mUpgradeContent;
	// 升级下载地址
	private String mApkUrl;
	// 新版本校验值
	private String mCheckSumNew;
	// 来源版本
	private String mFromVersionCode;
	// 最新版本
	private String mToVersionCode;
	// 是否强制升级
	private boolean mIsForce;
	// 校验信息
	private String mCheckSumPatch;
	// 升级包大小
	private long mFileSize = 0;
	/**
	 * Stored as a raw int with no mapping to named values here; it is the last value in the Parcel
	 * layout.
	 */
	private int silentFlag;


	public VersionData() {
	}

	/**
	 * The read sequence mirrors writeToParcel step by step. Inserting, removing or reordering a
	 * field on one side only would shift every later value, for example reading the size from the
	 * silent flag's bytes.
	 */
	public VersionData(Parcel in) {
		// The update flag is stored as an int; 1 written by writeToParcel reads back as true, and
		// 0 reads back as false.
		int b = in.readInt();
		if(b != 0) {
			mUpdate = true;
		} else {
			mUpdate = false;
		}
		this.mUpgradeTime = in.readString();
		this.mVersion = in.readString();
		this.mUpgradeContent = in.readString();
		this.mApkUrl = in.readString();
		this.mCheckSumNew = in.readString();
		this.mFromVersionCode = in.readString();
		this.mToVersionCode = in.readString();
		int force = in.readInt();
		if(force != 0){
			mIsForce = true;
		} else {
			mIsForce= false;
		}
		this.mCheckSumPatch = in.readString();
		this.mFileSize = in.readLong();
		this.silentFlag = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	public String getApkUrl() {
		return mApkUrl;
	}

	public String getCheckSumNew() {
		return mCheckSumNew;
	}

	public String getCheckSumPatch() {
		return mCheckSumPatch;
	}

	public long getFileSize() {
		return this.mFileSize;
	}

	public String getFromVersionCode() {
		return mFromVersionCode;
	}

	public String getPackageName() {
        return this.mPackageName;
    }

	public int getSilentFlag(){
		return this.silentFlag;
	}

	public String getToVersionCode() {
		return mToVersionCode;
	}

	public String getUpgradeContent() {
		return mUpgradeContent;
	}

	public String getUpgradeTime() {
		return mUpgradeTime;
	}

	public String getVersion() {
		return mVersion;
	}

	public boolean isForce() {
		return mIsForce;
	}

	public boolean isUpdate() {
		return mUpdate;
	}

	public void setApkUrl(String apkUrl) {
		this.mApkUrl = apkUrl;
	}

	public void setCheckSumNew(String mCheckSumNew) {
		this.mCheckSumNew = mCheckSumNew;
	}

	public void setCheckSumPatch(String mCheckSumPatch) {
		this.mCheckSumPatch = mCheckSumPatch;
	}

	public void setFileSize(long fileSize){
	    this.mFileSize = fileSize;
	}

	public void setFromVersionCode(String mFromVersionCode) {
		this.mFromVersionCode = mFromVersionCode;
	}

	public void setIsForce(boolean isForce) {
		this.mIsForce = isForce;
	}

	public void setPackageName(String packageName){
        this.mPackageName = packageName;
    }

	public void setSilentFlag(int silentFlag) {
		this.silentFlag = silentFlag;
	}

	public void setToVersionCode(String mToVersionCode) {
		this.mToVersionCode = mToVersionCode;
	}

	public void setUpdate(boolean update) {
		this.mUpdate = update;
	}

	public void setUpgradeContent(String content) {
		this.mUpgradeContent = content;
	}

	public void setUpgradeTime(String time) {
		this.mUpgradeTime = time;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}



	/**
	 * The label "version_code" prints mToVersionCode. The checksums and mFromVersionCode are not
	 * included in the text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("VersionData{");
		sb.append("has_new_version:").append(mUpdate);
		sb.append(", package_name:").append(mPackageName);
		sb.append(", version_name:").append(mVersion);
		sb.append(", version_code:").append(mToVersionCode);
		sb.append(", release_time:").append(mUpgradeTime);
		sb.append(", apk_size(Byte):").append(mFileSize);
		sb.append(", download_url:").append(mApkUrl);
		sb.append(", is_force_upgrade:").append(mIsForce);
		sb.append(", silent_flag:").append(silentFlag);
		sb.append(", decription_content:").append(mUpgradeContent);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * The Parcelable framework uses this static field to rebuild instances and arrays; it
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<VersionData> CREATOR = new Parcelable.Creator<VersionData>() {

		@Override
		public VersionData createFromParcel(Parcel source) {
			return new VersionData(source);
		}

		@Override
		public VersionData[] newArray(int size) {
			return new VersionData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here defines the layout that the Parcel constructor reads back.
		if (mUpdate) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(this.mUpgradeTime);
		dest.writeString(this.mVersion);
		dest.writeString(this.mUpgradeContent);
		dest.writeString(this.mApkUrl);
		dest.writeString(this.mCheckSumNew);
		dest.writeString(this.mFromVersionCode);
		dest.writeString(this.mToVersionCode);
		if(mIsForce){
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(this.mCheckSumPatch);
		dest.writeLong(this.mFileSize);
		dest.writeInt(this.silentFlag);
	}
}
