/*
 * Serializable holder for the metadata of one update package, passed to UpdateService as the
 * "apk_info" Intent extra and read there to size, name, verify and resume the download and to
 * decide whether installing closes the app's activities.
 */
package cn.dradaria.nubiashop.update;

import java.io.Serializable;

public class ApkInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mAppName;
	private String mApkName;
	private String mVerName;
	/**
	 * Compared with the stored "toVersionCode" preference to decide whether a partial file on disk
	 * may be resumed.
	 */
	private int mVerCode;
	private String mContent;
	/**
	 * Size text whose last character is the unit, e.g. "12.5M"; UpdateService.parseSizeBytes turns
	 * it into bytes.
	 */
	private String mAppSize;
	/**
	 * Compared case-insensitively with the MD5 of the file on disk.
	 */
	private String mMD5;
	/**
	 * When true, installApk also finishes all activities through AppManager after launching the
	 * installer.
	 */
	private boolean mForceUpdate;
	public String getApkName() {
		return mApkName;
	}
	public String getAppName() {
		return mAppName;
	}
	public String getAppSize() {
		return mAppSize;
	}
	public String getContent() {
		return mContent;
	}
	public boolean getForceUpdate() {
		return mForceUpdate;
	}
	public String getMD5() {
		return mMD5;
	}
	public int getVerCode() {
		return mVerCode;
	}
	public void setApkName(String apkName) {
		this.mApkName = apkName;
	}
	public void setAppName(String appName) {
		this.mAppName = appName;
	}
	public void setAppSize(String appSize) {
		this.mAppSize = appSize;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public void setForceUpdate(boolean forceUpdate) {
		this.mForceUpdate = forceUpdate;
	}
	public void setMD5(String md5) {
		this.mMD5 = md5;
	}
	public void setVerCode(int code) {
		this.mVerCode = code;
	}
	public void setVerName(String name) {
		this.mVerName = name;
	}

	@Override
	public String toString() {
		return "ApkInfo [mAppName = " + mAppName + ", mApkName = " + mApkName
				+ ", mVerName = " + mVerName + ", mVerCode = " + mVerCode
				+ ", mAppSize = " + mAppSize + ", mContent = " + mContent + "]";
	}

}
