/*
 * Runs one self-update job: it reads the update configuration, download request and a remote
 * callback binder from a start intent, then on a background HandlerThread either installs an
 * already present APK or starts an HTTP download. When a download finishes, the file is checked
 * against MD5 sums; a patch is first applied to the installed APK to build the new one. Download
 * events reach DownloadCallback, which forwards them to the remote DownloadBinderProxy and posts
 * notification updates to UIHandler. Most finished paths schedule MSG_KILL_SERVICE two seconds
 * later, and stopSelf hands termination to the WorkListener. Call onCreate before onStartCommand,
 * and onDestroy last.
 */
package cn.dradaria.upgrade.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.Md5Utils;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.HttpDownloadManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.InstallUtil;
import cn.dradaria.upgrade.util.NuLog;

import com.zupgrade.sdk.util.Bsdiff;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * <功能描述>增量更新
 */

class UpgradeWork {
    /**
     * MSG_CHECK_INSTALL, MSG_KILL_SERVICE and MSG_DOWNLOAD_COMPLETE are handled by ServiceHandler
     * on the background thread; DOWNLOAD_PROGRESS_MSG and START_NOTIFICATION are sent to
     * UIHandler.
     */
    private static final int MSG_CHECK_INSTALL = 100;
    private static final int MSG_KILL_SERVICE = 101;
    private static final int MSG_DOWNLOAD_COMPLETE = 102;
    private static final int DOWNLOAD_PROGRESS_MSG = 103;
    private static final int START_NOTIFICATION = 10000;
    /**
     * The same id is used by notify and by cancel in onDestroy, so each update replaces the one
     * progress notification.
     */
    private static final int NOTIFICATION_ID = 3;
    /* Android N 版本号 */
    private static final int VERSION_N = 24;
    private PackageManager mPackageManager;
    private WorkListener mWorkListener;
    private DownloadCallback mDownloadCallback;
    private String TAG;
    private String mDstApkFilePath;
    /**
     * Assigned in onCreate and read from callbacks and receivers on other threads, hence volatile.
     */
    private volatile Looper mServiceLooper;
    private volatile Handler mServiceHandler;
    /**
     * Remote callback from the caller's process; set to null after any RemoteException so later
     * forwards are skipped.
     */
    private DownloadBinderProxy mDownloadBinderProxy;
    private Context mContext;
    /**
     * Parsed only on the first start command; later start commands reuse it.
     */
    private DownloadRequest mRequest;
    private HttpDownloadManager mHttpDownloadManager;
    private UIHandler mHandler;
    NubiaUpdateConfiguration mUpdateConfiguration;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private String mSubNotification;
    private Notification.Builder mBuilder;
    private String mAuthId = null;
    private String mAuthKey = null;

    public UpgradeWork() {
        TAG = "UpgradeWork";
    }

    /**
     * Pulls the "downLoadBinderProxy" binder out of the bundle and wraps it; returns null if any
     * reflection step fails.
     */
    private DownloadBinderProxy generateBinderProxy(Bundle bundle) {
        DownloadBinderProxy downloadBinderProxy = null;
        if (Build.VERSION.SDK_INT >= 18) {
            downloadBinderProxy = DownloadBinderProxy.Stub.asInterface(bundle.getBinder("downLoadBinderProxy"));
        } else {
            NuLog.d(TAG, "Build.VERSION.SDK_INT < 18");
            // 低版本通过反射调用 getIBinder
            Class<?> clsBundle;
            try {
                clsBundle = Class.forName("android.os.Bundle");
                // Bundle.getBinder is only public from API 18, so older systems reach the hidden
                // getIBinder method by reflection.
                Method methodValue = clsBundle.getMethod("getIBinder", new Class<?>[]{String.class});
                IBinder iBinder = (IBinder) methodValue.invoke(bundle, new Object[]{"downLoadBinderProxy"});
                downloadBinderProxy = DownloadBinderProxy.Stub.asInterface(iBinder);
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
        return downloadBinderProxy;
    }

    /**
     * 文件下载完成后的操作
     * @param filePath 下载文件路径
     */
    private void handleDownComplete(String filePath) {
        // Checks the downloaded file, then hands the result to the remote callback; every path
        // that does not return early schedules MSG_KILL_SERVICE after 2000 ms.
        if (mRequest.getIsPatch()) {
            String fileMD5 = Md5Utils.fileMd5(filePath);
            // A null digest means the file could not be hashed; no callback is sent, only the
            // delayed stop.
            if (null == fileMD5) {
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                return;
            }
            // The patch file itself is verified first, against the request's patch checksum,
            // before it is applied.
            if (fileMD5.equalsIgnoreCase(mRequest.getCheckSumPatch())) {
                try {
                    ApplicationInfo app = mPackageManager.getApplicationInfo(mContext.getPackageName(), 0);
                    String sourceDir = app.sourceDir;
                    Bsdiff bsdiff = new Bsdiff();
                    // Rebuilds the full new APK at mDstApkFilePath from the currently installed
                    // APK (sourceDir) plus the downloaded patch.
                    bsdiff.applyPatchToOldApk(sourceDir, mDstApkFilePath, filePath);

                    // The patch is no longer needed once applied, whatever the result of the later
                    // check.
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }

                    String newFileMD5 = Md5Utils.fileMd5(mDstApkFilePath);
                    if (null == newFileMD5) {
                        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                        return;
                    }

                    // Only a rebuilt APK whose MD5 matches the request's new-version checksum is
                    // reported as complete; a mismatching one is deleted and error 1005 is sent.
                    if (newFileMD5.equalsIgnoreCase(mRequest.getCheckSumNew())) {
                        if (null != mDownloadBinderProxy) {
                            mDownloadBinderProxy.onDownloadComplete(mDstApkFilePath, false);
                        }
                    } else {
                        File newFile = new File(mDstApkFilePath);
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        try {
                            if (null != mDownloadBinderProxy) {
                                mDownloadBinderProxy.onDownloadError(1005);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mDownloadBinderProxy = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != mDownloadBinderProxy) {
                        try {
                            mDownloadBinderProxy.onDownloadError(1005);
                        } catch (RemoteException re) {
                            re.printStackTrace();
                            mDownloadBinderProxy = null;
                        }
                    }
                }
            } else {
                // Patch checksum mismatch: the bad patch is removed so it is not reused.
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                if (null != mDownloadBinderProxy) {
                    try {
                        mDownloadBinderProxy.onDownloadError(1005);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mDownloadBinderProxy = null;
                    }
                }
            }
        } else {
            // Full-APK download: the file is compared directly with the new-version checksum.
            String fileMD5 = Md5Utils.fileMd5(filePath);
            if (null == fileMD5) {
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                return;
            }
            if (fileMD5.equalsIgnoreCase(mRequest.getCheckSumNew())) {
                try {
                    if (null != mDownloadBinderProxy) {
                        mDownloadBinderProxy.onDownloadComplete(filePath, false);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDownloadBinderProxy = null;
                }
            } else {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }

                try {
                    if (null != mDownloadBinderProxy) {
                        mDownloadBinderProxy.onDownloadError(1005);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDownloadBinderProxy = null;
                }
            }
        }
        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
    }

    /**
     * 正常安装
     * @param filePath 安装包路径
     */
    private void normalInstall(Context context, String filePath) {
        // Opens the system installer for the APK; returns silently if the file is missing.
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= VERSION_N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    context.getPackageName() + ".FileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        // Needed because the context is the application context, not an Activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * Installs without user interaction; returns true only on confirmed success so the caller can
     * fall back to normalInstall.
     */
    private boolean silentInstall(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= 28) {
            int status = InstallUtil.installAPI28(context, filePath);
            // InstallUtil.installAPI28 reports success with status 1; any other value counts as
            // failure.
            if (1 == status) {
                return true;
            } else {
                return false;
            }
        } else {
            // Makes the APK readable by the package manager process before running pm install.
            String[] cmd = {"chmod", "666", filePath};
            CommonUtils.doExec(cmd);
            // pm install with -r replaces the existing app for user 0, and -i records this app's
            // package as the installer.
            cmd = new String[]{"pm", "install", "--user", "0", "-r", "-i", mContext.getApplicationContext().getPackageName(), filePath};
            String result = CommonUtils.doExec(cmd);
            // The command output is the only signal; success is accepted only if it contains
            // "Success".
            if (!TextUtils.isEmpty(result) && result.contains("Success")) {
                NuLog.i(TAG,"(silent install SUCCESS)" + result);
                return true;
            } else {
                NuLog.w(TAG,"(silent install FAIL)" + result);
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private void startNotification() {
        // Without a valid small icon no notification is built and mBuilder stays null, which makes
        // UIHandler skip all progress updates.
        if (mUpdateConfiguration.getIconId() <= 0) {
            NuLog.w(TAG, "start notification fail, iconId invalid!");
            return;
        }
        mNotificationManager = ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        mBuilder = new Notification.Builder(mContext);
        mBuilder.setSmallIcon(mUpdateConfiguration.getIconId());
        mBuilder.setAutoCancel(true);
        String title = mUpdateConfiguration.getNotificationTitle();
        // An empty notification title falls back to the configured app name.
        if (TextUtils.isEmpty(title)) {
            title = mUpdateConfiguration.getAppName();
        }
        mBuilder.setContentTitle(title);
        if (!TextUtils.isEmpty(mSubNotification)) {
            mBuilder.setContentText(mSubNotification);
        }
        mBuilder.setWhen(System.currentTimeMillis());
        // Notification.Builder.build exists from API 16; older systems use getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotification = mBuilder.build();
        } else {
            mNotification = mBuilder.getNotification();
        }
        NuLog.d(TAG, "startNotification title:" + title + " contentText:" + mSubNotification);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * 获取下载调用方的进程ID
     * @param bundle bundle
     * @return 进程ID, 失败返回-1
     */
    public int getDownloadCallingPid(Bundle bundle) {
        // Asks the remote callback for the caller's process id; returns -1 for a null bundle, a
        // missing binder or any exception.
        int pid = -1;
        if (bundle != null) {
            DownloadBinderProxy downloadBinderProxy = generateBinderProxy(bundle);
            if (downloadBinderProxy != null) {
                try {
                    pid = downloadBinderProxy.onDownloadCallingPid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pid;
    }


    public void onCreate(Context context, String prcName) {
        mContext = context.getApplicationContext();
        // Suffixes the log tag with the process name so logs from different processes can be told
        // apart.
        TAG = TAG + "-" + prcName;

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("command_pause");
        // Registers the pause command receiver and the install result receiver; onDestroy
        // unregisters both.
        registerReceiver(mCommandReceiver, commandFilter);
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("cn.dradaria.upgrade.action.InstallResultReceiver");
        registerReceiver(mInstallResultReceiver, installFilter);

        mPackageManager = mContext.getPackageManager();
        mDownloadCallback = new DownloadCallback(this);
        mHttpDownloadManager = new HttpDownloadManager(mContext);
        // The no-argument Handler constructor binds UIHandler to the looper of the thread calling
        // onCreate, so notifications and onWorkTerminated run there.
        mHandler = new UIHandler(this);

        // Install commands, checksums and patching run on this thread, off the thread that calls
        // onCreate.
        HandlerThread thread = new HandlerThread(prcName + "-DownloadAndInstall");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    private BroadcastReceiver mInstallResultReceiver = new InstallUtil.InstallResultReceiver();

    public void onDestroy() {
        unregisterReceiver(mCommandReceiver);
        unregisterReceiver(mInstallResultReceiver);
        if (null != mHttpDownloadManager) {
            mHttpDownloadManager.releaseDownload();
        }
        // Stops the background thread; messages still queued, including a pending
        // MSG_KILL_SERVICE, are dropped.
        mServiceLooper.quit();
        // The manager is only created in startNotification, so it may still be null here.
        if (null == mNotificationManager) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.cancel(NOTIFICATION_ID);
        NuLog.i(TAG, ":UpgradeWork onDestroy.");
    }

    public void onStartCommand(Intent intent) {
        // A null intent means the start was repeated without data; the default flag then just
        // stops the work.
        int flag = MSG_KILL_SERVICE;
        if (null != intent) {
            Bundle extra = intent.getExtras();
            // Intent without extras: nothing is sent, so neither an install check nor a stop
            // follows.
            if (null == extra) {
                return;
            }
            // The configuration arrives as raw parcel bytes; the position must be reset to 0
            // before CREATOR can read from the start.
            Parcel parcel = Parcel.obtain();
            byte[] byteArray = extra.getByteArray("ConfigurationData");
            parcel.unmarshall(byteArray, 0, byteArray.length);
            parcel.setDataPosition(0);
            mUpdateConfiguration = NubiaUpdateConfiguration.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            mSubNotification = mUpdateConfiguration.getNotificationContent();

            // The configuration and callback binder are refreshed on each start, unlike mRequest.
            mDownloadBinderProxy = generateBinderProxy(extra);
            if (null == mRequest) {
                parcel = Parcel.obtain();
                byteArray = extra.getByteArray("downloadRequest");
                parcel.unmarshall(byteArray, 0, byteArray.length);
                parcel.setDataPosition(0);
                mRequest = DownloadRequest.CREATOR.createFromParcel(parcel);
                parcel.recycle();
            }

            // Credentials kept here and passed to every startDownload call.
            mAuthId = extra.getString("authid");
            mAuthKey = extra.getString("authkey");

            flag = MSG_CHECK_INSTALL;
        } else {
            NuLog.e(TAG, ":UpgradeWork Restart!!!");
        }
        // Either begins the install check or stops the work, on the background thread.
        mServiceHandler.sendEmptyMessage(flag);
    }

    /**
     * <功能描述>下载结果回调
     */
    private static class DownloadCallback implements IDownLoadListener {
        /**
         * Time of the last progress notification; because the initializer sets it at construction,
         * the first update waits one full interval after this object is created.
         */
        private long mRealTime;

        /**
         * Weak reference so the callback does not keep UpgradeWork reachable; every method returns
         * early once it has been collected.
         */
        private WeakReference<UpgradeWork> mReference;

        {
            mRealTime = SystemClock.elapsedRealtime();
        }

        public DownloadCallback(UpgradeWork work) {
            mReference = new WeakReference<UpgradeWork>(work);
        }

        @Override
        public void onDownloadComplete(String filePath) {
            if (null == mReference || null == mReference.get()) {
                return;
            }
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_COMPLETE;
            msg.obj = filePath;
            // Moves completion handling onto the background thread, where checksums and patching
            // run.
            mReference.get().mServiceHandler.sendMessage(msg);
        }

        @Override
        public void onDownloadError(int errorCode) {
            if (null == mReference || null == mReference.get()) {
                return;
            }
            if (null != mReference.get().mDownloadBinderProxy) {
                try {
                    mReference.get().mDownloadBinderProxy.onDownloadError(errorCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mReference.get().mDownloadBinderProxy = null;
                }
            }
            // Only these error codes end the work; for any other code the error is forwarded and
            // the work keeps running.
            if (errorCode == 1005
                    || errorCode == 1000
                    || errorCode == 1004
                    || errorCode == 2005
                    || errorCode == 1007
                    || errorCode == 1008
                    || errorCode == 2004) {
                mReference.get().stopSelf();
            }
        }

        @Override
        public void onDownloadProgress(int progress) {
            if (null == mReference || null == mReference.get()) {
                return;
            }
            long timeSnap = SystemClock.elapsedRealtime();
            // Throttles notification refreshes: an update is posted only when notifications are
            // shown, the download is not silent, and either the configured interval has passed or
            // progress has reached 100. With a 1000 ms interval, calls at 300 and 700 ms are
            // skipped and the one at 1100 ms posts.
            if (null != mReference.get().mUpdateConfiguration
                    && mReference.get().mUpdateConfiguration.isShowNotification()
                    && !mReference.get().mUpdateConfiguration.isSilentDownload()
                    && (timeSnap - mRealTime >= mReference.get().mUpdateConfiguration.getNotificationUpdateOffset()
                    || progress >= 100)) {
                mRealTime = timeSnap;
                Message progressMsg = mReference.get().mHandler.obtainMessage(DOWNLOAD_PROGRESS_MSG, progress);
                mReference.get().mHandler.sendMessage(progressMsg);
            }
            // The remote callback gets every progress value, unthrottled.
            if (null != mReference.get().mDownloadBinderProxy) {
                try {
                    mReference.get().mDownloadBinderProxy.onDownloadProgress(progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mReference.get().mDownloadBinderProxy = null;
                }
            }
        }

        @Override
        public void onDownloadPause() {
            if (null == mReference ||  null == mReference.get()) {
                return;
            }
            if (null != mReference.get().mDownloadBinderProxy) {
                try {
                    mReference.get().mDownloadBinderProxy.onDownloadPause();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mReference.get().mDownloadBinderProxy = null;
                }
            }
            // A pause ends this work; continuing later needs a new start command.
            mReference.get().stopSelf();
        }

        @Override
        public void onResumeDownload() {
            if (null == mReference || null == mReference.get()) {
                return;
            }
            if (null != mReference.get().mDownloadBinderProxy) {
                try {
                    mReference.get().mDownloadBinderProxy.onResumeDownload();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mReference.get().mDownloadBinderProxy = null;
                }
            }
        }

        @Override
        public void onStartDownload() {
            if (null == mReference || null == mReference.get()) {
                return;
            }
            // The notification is built on the UI handler's thread when the download begins.
            mReference.get().mHandler.sendEmptyMessage(START_NOTIFICATION);
            if (null != mReference.get().mDownloadBinderProxy) {
                try {
                    mReference.get().mDownloadBinderProxy.onStartDownload();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mReference.get().mDownloadBinderProxy = null;
                }
            }
        }
    }

    /**
     * Runs on the background HandlerThread and serialises install checks, completion handling and
     * stop requests.
     */
    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_INSTALL:
                    // Both branches do the same thing: if the target APK already exists it is
                    // installed and the work stops after 2000 ms, otherwise a download starts.
                    boolean fileExist = CommonUtils.getInstance().isNewVersionApkExist(mRequest);
                    // Target path of the full APK; for a patch request it is where
                    // handleDownComplete writes the rebuilt APK.
                    mDstApkFilePath = mRequest.getDownloadPath() + mRequest.getSaveFileName();
                    if (!mRequest.getIsPatch()) {
                        if (fileExist) {
                            NuLog.d(TAG, "(apk file to be install)" + mDstApkFilePath);
                            // A failed silent install falls back to the system installer dialog.
                            if (mUpdateConfiguration.isSilentInstall()) {
                                if (!silentInstall(mContext, mDstApkFilePath)) {
                                    NuLog.e(TAG, "silent install fail. try normal install.");
                                    normalInstall(mContext, mDstApkFilePath);
                                }
                            } else {
                                normalInstall(mContext, mDstApkFilePath);
                            }
                            mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                        } else {
                            // The result comes back asynchronously through mDownloadCallback.
                            mHttpDownloadManager.startDownload(mContext, mRequest, mDownloadCallback, mAuthId, mAuthKey);
                        }
                    } else {
                        if (fileExist) {
                            if (mUpdateConfiguration.isSilentInstall()) {
                                if (!silentInstall(mContext, mDstApkFilePath)) {
                                    NuLog.e(TAG, "SilentInstall PACH ERROR!!!");
                                    normalInstall(mContext, mDstApkFilePath);
                                }
                            } else {
                                normalInstall(mContext, mDstApkFilePath);
                            }
                            mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                        } else {
                            mHttpDownloadManager.startDownload(mContext, mRequest, mDownloadCallback, mAuthId, mAuthKey);
                        }
                    }
                    break;
                case MSG_DOWNLOAD_COMPLETE:
                    String filePath = (String) msg.obj;
                    handleDownComplete(filePath);
                    break;
                case MSG_KILL_SERVICE:
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates the progress notification on the looper it was created on, reading UpgradeWork
     * through a weak reference.
     */
    private static class UIHandler extends Handler {
        private WeakReference<UpgradeWork> mReference;

        public UIHandler(UpgradeWork work) {
            mReference = new WeakReference<UpgradeWork>(work);
        }

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_NOTIFICATION:
                    if (mReference.get().mUpdateConfiguration.isShowNotification()
                            && !mReference.get().mUpdateConfiguration.isSilentDownload()) {
                        mReference.get().startNotification();
                    }
                    break;
                case DOWNLOAD_PROGRESS_MSG:
                    if (null != mReference && null != mReference.get()) {
                        if (mReference.get().mUpdateConfiguration.isShowNotification()
                                && null != mReference.get().mBuilder) {
                            int progress = (Integer) msg.obj;
                            long fileSize = mReference.get().mRequest.getFileSize();
                            String contentText = mReference.get().mSubNotification;
                            DecimalFormat df = new DecimalFormat("0.00");
                            // Received size in MB: with progress 50 and fileSize 10485760 bytes,
                            // 50 * 10485760 / (100 * 1048576) = 5.0, shown as "5.00" next to the
                            // total "10.00", giving "(5.00/10.00M)".
                            float received = progress * fileSize / (100f * 1024 * 1024);
                            // MB
                            String fSize = df.format(received);
                            String allSize = df.format((float) fileSize / (1024 * 1024));
                            mReference.get().mBuilder.setContentText(contentText + "(" + fSize + "/" + allSize + "M)");

                            // The second argument is a percentage out of a maximum of 100, not a
                            // byte count.
                            mReference.get().mBuilder.setProgress(100, progress, false);
                            mReference.get().mBuilder.setContentInfo(String.valueOf(progress) + "%");
                            mReference.get().mBuilder.setWhen(System.currentTimeMillis());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mReference.get().mNotification = mReference.get().mBuilder.build();
                            } else {
                                mReference.get().mNotification = mReference.get().mBuilder.getNotification();
                            }
                            // Reposting under the same id updates the existing notification in
                            // place.
                            mReference.get().mNotificationManager.notify(NOTIFICATION_ID, mReference.get().mNotification);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the "command_pause" broadcast by pausing the active download.
     */
    private BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("command_pause")) {
                    if (null != mHttpDownloadManager) {
                        mHttpDownloadManager.pauseDownload();
                    }
                }
            }
        }
    };

    public void setWorkListener(WorkListener listener) {
        mWorkListener = listener;
    }

    public void stopSelf() {
        if (null != mWorkListener) {
            // Posts to UIHandler so onWorkTerminated always runs on its looper, whichever thread
            // called stopSelf; with no listener set, nothing happens.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWorkListener.onWorkTerminated();
                }
            });
        }
    }

    /**
     * Implemented by the owner of this work, which is told here when the work has finished and can
     * be shut down.
     */
    public interface WorkListener {
        void onWorkTerminated();
    }
}
