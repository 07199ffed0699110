/*
 * Checks a server for a newer app version, then downloads the update through a scheduler and
 * reports what happens to registered listeners. A new-version answer is stored in mVersionData,
 * which later reports, the silent-download path and install with a null argument all read. So
 * getVersion has to finish first. Download requests are marshalled into byte arrays and sent to
 * UpgradeScheduler in an intent, together with the binder stub mDownloadProxy. Callbacks on that
 * stub update the tracked request state, send complete or error reports, and forward events to the
 * listeners.
 */
package cn.dradaria.upgrade.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.Md5Utils;
import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.DownloadRequest.State;
import cn.dradaria.upgrade.http.HttpRequestManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.service.DownloadBinderProxy;
import cn.dradaria.upgrade.service.UpgradeScheduler;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;
import cn.dradaria.upgrade.util.ReportUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NubiaUpgradeManager {

	private static final String TAG = "NubiaUpgradeManager";
	/**
	 * Created once under the class lock in getInstance; later calls return this instance and
	 * ignore their key and secret arguments.
	 */
	private static NubiaUpgradeManager sUpgradeManager;
	/**
	 * addDownLoadListener rejects duplicates by equals. Every callback loops over a copy of this
	 * list, so a listener that removes itself during a callback does not cause a
	 * ConcurrentModificationException.
	 */
	private ArrayList<IDownLoadListener> mDownLoadListeners = new ArrayList<IDownLoadListener>();
	private HttpRequestManager mRequestManager;
	private Context mContext;
	private NubiaUpdateConfiguration mUpdateConfiguration;
	/**
	 * Tracked request whose state the callbacks update; it is assigned only while null, so later
	 * requests do not replace it.
	 */
	private DownloadRequest mDownloadRequest;
	private String mAppKey;
	private String mSecretKey;
	private String defaultDownloadPath = "";
	/**
	 * Last version data from onGetNewVersion; stays null until a new version is found.
	 */
	private VersionData mVersionData;

	/**
	 * Values for the "cmd" bundle entry: the public startDownload sends 1 and install sends 2.
	 */
	private static final int SILENT_DOWNLOAD = 1;
	private static final int SILENT_UPGRADE = 2;

	private NubiaUpgradeManager(Context c, String key, String secret) {
		mAppKey = key;
		mSecretKey = secret;
		mRequestManager = new HttpRequestManager();
		// Holding the application context keeps the singleton from retaining a shorter-lived
		// context such as an activity.
		mContext = c.getApplicationContext();
		defaultDownloadPath = CommonUtils.getInstance().getDefaultPath(c);
		// Defaults: Wi-Fi only, no notification, no silent download or install, and a notification
		// offset of 1000. setConfiguration can replace all of these.
		NubiaUpdateConfiguration.Builder builder = new NubiaUpdateConfiguration.Builder();
		builder.setAllowMobileNetwork(false);
		builder.setAppName("Upgrade");
		builder.setShowNotification(false);
		builder.setSilentDownload(false);
		builder.setSilentInstall(false);
		builder.setNotificationUpdateOffset(1000L);
		mUpdateConfiguration = builder.build();
	}

	public static NubiaUpgradeManager getInstance(final Context c, String key, String secret) {
		synchronized (NubiaUpgradeManager.class) {
			if (sUpgradeManager == null) {
				sUpgradeManager = new NubiaUpgradeManager(c, key, secret);
			}
			return sUpgradeManager;
		}
	}

	/**
	 * True only in PREPARE or RUNNING; pauseDownload sends its broadcast only when this is true.
	 */
	private boolean isUpgrading() {
		if (mDownloadRequest == null)
			return false;
		State state = mDownloadRequest.getState();
		return state == State.PREPARE || state == State.RUNNING;
	}

	@SuppressLint("NewApi")
	private void startDownload(Context c, DownloadRequest dRequest, DownloadBinderProxy.Stub binderProxy, int cmd) {
		// A missing request or empty URL is reported as error 1003 through the stub itself. Since
		// 1003 is neither 1002 nor 1006, it is reported, marks any tracked request ERROR and
		// reaches every listener.
		if (dRequest == null || TextUtils.isEmpty(dRequest.getUrl())) {
			try {
				NuLog.e(TAG, "cancel download, because download url is empty.");
				mDownloadProxy.onDownloadError(1003);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		}

		if (dRequest.getDownloadPath() == null || TextUtils.isEmpty(dRequest.getDownloadPath())) {
			dRequest.setDownLoadPath(defaultDownloadPath);
		}

		// The first request becomes the tracked one and starts in PREPARE; the stub's
		// onStartDownload moves it to RUNNING.
		if (mDownloadRequest == null) {
			mDownloadRequest = dRequest;
			mDownloadRequest.mState = State.PREPARE;
		}

		// The configuration and request are flattened to byte arrays so they fit in a Bundle; the
		// receiving side must unmarshall them with the same Parcelable layouts.
		Parcel parcel = Parcel.obtain();
		parcel.setDataPosition(0);
		mUpdateConfiguration.writeToParcel(parcel, 0);
		byte[] configurationData = parcel.marshall();
		parcel.recycle();

		parcel = Parcel.obtain();
		dRequest.writeToParcel(parcel, 0);
		byte[] request = parcel.marshall();
		parcel.recycle();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putByteArray("ConfigurationData", configurationData);
		bundle.putByteArray("downloadRequest", request);
		// putBinder exists from API 18. Older releases call putIBinder by reflection, and any
		// failure there is only printed, so the intent goes out without the callback binder.
		if (Build.VERSION.SDK_INT >= 18) {
			bundle.putBinder("downLoadBinderProxy", binderProxy);
		} else {
			NuLog.d(TAG, "android build sdk version < 18.");
			try {
				Class<?> clazz = Class.forName("android.os.Bundle");
				Method method = clazz.getMethod("putIBinder", String.class, IBinder.class);
				method.invoke(bundle, "downLoadBinderProxy", binderProxy);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		bundle.putString("authid", mAppKey);
		bundle.putString("authkey", mSecretKey);
		bundle.putInt("cmd", cmd);

		intent.putExtras(bundle);
		// Credentials and the command travel in the same extras; the scheduler receives the
		// current configuration object directly as well.
		UpgradeScheduler.schedule(c, intent, mUpdateConfiguration);
	}

	private DownloadBinderProxy.Stub mDownloadProxy = new DownloadBinderProxy.Stub() {

		@Override
		public void onDownloadComplete(String path, boolean isAlready) {
			NuLog.i(TAG, "download complete. (path)" + path);

			try {
				// A file found already on disk (isAlready true) is not reported. Version codes that
				// do not parse as ints are caught and only logged.
				if (!isAlready && mVersionData != null && mContext != null) {
					// Version codes are parsed as ints; a non-numeric code throws, which the catch
					// below only logs.
					ReportUtils.report(mContext, mAppKey, mSecretKey,
							Integer.parseInt(mVersionData.getFromVersionCode()),
							Integer.parseInt(mVersionData.getToVersionCode()), ReportUtils.TYPE_COMPLETE);
				}
			} catch (Exception e) {
				NuLog.w(TAG, "catch an exception:" + e.getMessage());
			}

			if (mDownloadRequest != null) {
				mDownloadRequest.mState = State.COMPLETE;
			}

			if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				for (IDownLoadListener listener : new ArrayList<IDownLoadListener>(mDownLoadListeners)) {
					listener.onDownloadComplete(path);
				}
			}
		}

		@Override
		public void onDownloadError(int error_code) {
			boolean reportError = true;
			// Codes 1002 and 1006 are neither reported nor allowed to mark the request ERROR, so
			// its previous state is kept; every code still reaches listeners. Example: 1003 marks
			// ERROR, sends TYPE_ERROR and notifies listeners.
			if (error_code == 1002 || error_code == 1006) {
				reportError = false;
			}
			NuLog.w(TAG, "download error. (error code)" + error_code + " report:" + reportError);

			if (mDownloadRequest != null && error_code != 1002 && error_code != 1006) {
				mDownloadRequest.mState = State.ERROR;
			}

			try {
				if (mVersionData != null && mContext != null && reportError) {
					ReportUtils.report(mContext, mAppKey, mSecretKey,
							Integer.parseInt(mVersionData.getFromVersionCode()),
							Integer.parseInt(mVersionData.getToVersionCode()), ReportUtils.TYPE_ERROR);
				}
			} catch (Exception e) {
				NuLog.w(TAG, "catch an exception:" + e.getMessage());
			}

			if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				for (IDownLoadListener listener : new ArrayList<IDownLoadListener>(mDownLoadListeners)) {
					listener.onDownloadError(error_code);
				}
			}

		}

		@Override
		public void onDownloadPause() {
			NuLog.d(TAG, "download pause.");

			if (mDownloadRequest != null) {
				mDownloadRequest.mState = State.PAUSE;
			}

			// In silent download mode, pause, progress, resume and start events update state but
			// reach no listener; complete and error are always forwarded.
			if (mUpdateConfiguration.isSilentDownload()) {
				return;
			}

			if ((mDownLoadListeners != null && mDownLoadListeners.size() > 0)
					&& !mUpdateConfiguration.isSilentDownload()) {
				for (IDownLoadListener listener : new ArrayList<IDownLoadListener>(mDownLoadListeners)) {
					listener.onDownloadPause();
				}
			}
		}

		@Override
		public void onDownloadProgress(int progress) {
			NuLog.d(TAG, "onDownloadProgress:" + progress);

			if (mUpdateConfiguration.isSilentDownload()) {
				return;
			}

			if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				for (IDownLoadListener listener : new ArrayList<IDownLoadListener>(mDownLoadListeners)) {
					listener.onDownloadProgress(progress);
				}
			}
		}

		@Override
		public void onResumeDownload() {
			NuLog.d(TAG, "download resume.");
			if (mDownloadRequest != null) {
				mDownloadRequest.mState = State.RUNNING;
			}

			if (mUpdateConfiguration.isSilentDownload()) {
				return;
			}

			if ((mDownLoadListeners != null && mDownLoadListeners.size() > 0)
					&& !mUpdateConfiguration.isSilentDownload()) {
				for (IDownLoadListener listener : new ArrayList<IDownLoadListener>(mDownLoadListeners)) {
					listener.onResumeDownload();
				}
			}
		}

		@Override
		public void onStartDownload() {
			NuLog.d(TAG, "download start.");
			if (mDownloadRequest != null) {
				mDownloadRequest.mState = State.RUNNING;
			}

			if (mUpdateConfiguration.isSilentDownload()) {
				return;
			}

			if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				for (IDownLoadListener listener : new ArrayList<IDownLoadListener>(mDownLoadListeners)) {
					listener.onStartDownload();
				}
			}
		}

		@Override
		public int onDownloadCallingPid() {
			// Returns this process's id to the caller on the download side.
			int pid = android.os.Process.myPid();
			NuLog.d(TAG, "onDownloadCallingPid:" + pid);
			return pid;
		}
	};

	public void addDownLoadListener(IDownLoadListener listener) {
		if (listener == null)
			return;

		// Adds the listener only if no equal listener is already registered.
		int index = mDownLoadListeners.indexOf(listener);
		if (index == -1) {
			mDownLoadListeners.add(listener);
		}
	}

	/**
	 * 调试接口
	 * 
	 * @param enableLog
	 *            是否开启log
	 */
	public void debug(boolean enableLog) {
		// Toggles logging in both the HTTP constants and NuLog together.
		HttpConstants.debug(enableLog);
		NuLog.debug(enableLog);
	}

	/**
	 * 获取设备唯一识别码
	 */
	public String getDeviceId() {
		return CommonUtils.getDeviceId(mContext);
	}

	/**
	 * 获取SDK相关信息（包括version）
	 * 
	 * @return 相关信息
	 */
	public String getSDKVersionInfo() {
		// Fixed text, logged at the start of each version check.
		return "versionName:V1.5.6, versionCode:1122";
	}

	/**
	 * 获取服务器端的版本信息，以确定是否需要升级更新
	 * 
	 * @param context
	 *            上下文信息
	 * @param listener
	 *            检查版本监听器
	 */
	public void getVersion(final Context context, final IGetVersionListener listener) {

		NuLog.i(TAG, getSDKVersionInfo());
		// 首先提前上报第一次安装的标签
		ReportUtils.checkInstallEvent(context, mAppKey, mSecretKey);

		// The request runs through HttpRequestManager, and its answer comes back through this
		// wrapper listener.
		mRequestManager.getVersion(context, mAppKey, mSecretKey, new IGetVersionListener() {
			@Override
			public void onGetNoVersion() {
				NuLog.i(TAG, "no new version to upgrade.");
				if (listener != null) {
					listener.onGetNoVersion();
				}
			}

			@Override
			public void onGetNewVersion(VersionData versionData) {
				NuLog.i(TAG, "got a new version.");
				NuLog.d(TAG, "(new version data) " + versionData.toString());
				// Stored before the caller is notified, so a caller that calls install or
				// startDownload from its callback sees this data.
				mVersionData = versionData;
				if (listener != null) {
					listener.onGetNewVersion(versionData);
				}

				// Silent mode starts a download only when the server marks it as an update and
				// Wi-Fi is connected. It goes through the public startDownload, which first checks
				// for a verified file.
				if (mUpdateConfiguration.isSilentDownload() && versionData.isUpdate()) {
					if (CommonUtils.getInstance().isWifiConnected(context)) {
						NuLog.i(TAG, "in silent download mode, so start downloading.");
						startDownload(context, versionData);
					}
				}
			}

			@Override
			public void onError(int errorCode) {
				NuLog.e(TAG, "error occurred when try to get new version. error_code:" + errorCode);
				if (listener != null) {
					listener.onError(errorCode);
				}
			}
		});
	}

	/**
	 * 本地安装apk文件
	 * 
	 * @param c
	 *            上下文
	 * @param version
	 *            升级检测到的新版本信息
	 */
	public void install(Context c, VersionData version) {

		// The stored version data stands in for a null argument only in silent download mode;
		// otherwise null stops here with a log.
		if (mUpdateConfiguration.isSilentDownload() && version == null) {
			version = mVersionData;
		}

		if (version == null) {
			NuLog.e(TAG, "fail to install!!! because versionData is null. ");
			return;
		}

		// Builds the same request as the public startDownload, but sends command 2 and does not
		// check for an existing file first.
		DownloadRequest request = new DownloadRequest();
		request.setApkUrl(version.getApkUrl());
		request.setFileSize(version.getFileSize());
		request.setAppName(version.getPackageName());

		String path = mUpdateConfiguration.getDownloadPath();
		if (path == null || TextUtils.isEmpty(path)) {
			path = defaultDownloadPath;
		}
		request.setDownLoadPath(path);
		request.setDstVersion(version.getToVersionCode());
		request.setFromVersion(version.getFromVersionCode());
		request.setCheckSumNew(version.getCheckSumNew());
		request.setCheckSumPatch(version.getCheckSumPatch());
		request.setStorageLimit(mUpdateConfiguration.getDownloadStorageLimit());

		// The request counts as a patch whenever the patch checksum is non-empty.
		boolean isPatch = false;
		if (version.getCheckSumPatch() != null && !TextUtils.isEmpty(version.getCheckSumPatch())) {
			isPatch = true;
		}

		request.setIsPatch(isPatch);
		startDownload(c, request, mDownloadProxy, SILENT_UPGRADE);
	}

	/**
	 * 判断适配的apk文件是否已经存在了硬盘里面，通过MD5校验来判断
	 * 
	 * @param version
	 *            版本信息
	 * @return true，该apk已经下载过了。 false，该apk没有下载
	 */
	public boolean isApkExist(VersionData version) {
		// The file is expected at the download path plus the new checksum as its name. Example:
		// path "/sdcard/up" gives "/sdcard/up/" followed by the checksum.
		String path = mUpdateConfiguration.getDownloadPath();
		if (path == null || TextUtils.isEmpty(path)) {
			path = defaultDownloadPath;
		}

		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}

		String filePath = path + version.getCheckSumNew();
		File apkFile = new File(filePath);
		boolean isApkExist = apkFile.exists();

		// A file that exists still counts only if its MD5 equals the new checksum, ignoring case;
		// an unreadable file (null MD5) counts as absent.
		if (isApkExist) {
			String checksum = Md5Utils.fileMd5(filePath);
			if (checksum == null) {
				isApkExist = false;
			} else {
				isApkExist = checksum.equalsIgnoreCase(version.getCheckSumNew());
			}
		}

		return isApkExist;
	}

	/**
	 * 暂停下载apk文件
	 */
	public void pauseDownload() {
		if (isUpgrading()) {
			// The pause reaches the download side as a broadcast with action "command_pause"; when
			// nothing is preparing or running, nothing is sent.
			Intent intent = new Intent();
			intent.setAction("command_pause");
			NuLog.d(TAG, "pause downloading.");
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 移除apk下载监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void removeDownloadListener(IDownLoadListener listener) {
		if (listener != null) {
			// Removal uses equals, matching the duplicate check in addDownLoadListener.
			mDownLoadListeners.remove(listener);
		}
	}

	/**
	 * 配置升级模块，需要配置一些参数，否则会使用默认配置
	 * 
	 * @param updateConfiguration
	 *            配置参数
	 * @see {@link cn.dradaria.upgrade.api.NubiaUpdateConfiguration}
	 */
	public void setConfiguration(NubiaUpdateConfiguration updateConfiguration) {
		// Null is rejected and the old configuration is kept. A new configuration affects later
		// requests and callbacks, since each read goes to the field.
		if (updateConfiguration != null) {
			mUpdateConfiguration = updateConfiguration;
		} else {
			NuLog.e(TAG, "configuration is null, cancel setup.");
		}
	}

	/**
	 * 触发下载流程，如果该apk文件已存在且校验通过，直接回调下载完成，否则开始下载
	 * 
	 * @param c
	 *            上下文信息
	 * @param version
	 *            检测获得的最新的版本信息
	 */
	public void startDownload(Context c, VersionData version) {
		if (version == null) {
			NuLog.e(TAG, "cancel download, because versionData is null.");
			return;
		}

		DownloadRequest request = new DownloadRequest();
		request.setApkUrl(version.getApkUrl());
		request.setAppName(version.getPackageName());
		request.setFileSize(version.getFileSize());
		String path = mUpdateConfiguration.getDownloadPath();
		if (path == null || TextUtils.isEmpty(path)) {
			path = defaultDownloadPath;
		}
		request.setDownLoadPath(path);
		request.setDstVersion(version.getToVersionCode());
		request.setFromVersion(version.getFromVersionCode());

		request.setCheckSumNew(version.getCheckSumNew());
		request.setCheckSumPatch(version.getCheckSumPatch());
		// Patch mode again follows a non-empty patch checksum.
		if (version.getCheckSumPatch() != null && !TextUtils.isEmpty(version.getCheckSumPatch())) {
			request.setIsPatch(true);
		} else {
			request.setIsPatch(false);
		}

		request.setStorageLimit(mUpdateConfiguration.getDownloadStorageLimit());

		// A verified file skips scheduling: the stub is called directly, so listeners get
		// onDownloadComplete at once on this thread.
		if (isApkExist(version)) {
			try {
				// The path passed on is the request's download path joined directly to the new
				// checksum.
				mDownloadProxy.onDownloadComplete(request.getDownloadPath() + version.getCheckSumNew(), true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			// Otherwise the request is scheduled with command 1.
			startDownload(c, request, mDownloadProxy, SILENT_DOWNLOAD);
		}

	}
}
