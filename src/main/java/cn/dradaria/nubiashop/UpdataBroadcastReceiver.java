/*
 * Launches the package installer when the app's own download finishes. onReceive compares the
 * finished download's id with the id saved in preferences and ignores other downloads. It then
 * asks DownloadManager for the local file of that download, restricted to successful ones. That
 * file is wrapped in a FileProvider content URI, and an install intent is started with read
 * permission granted. Both methods reset the stored download flag to 0.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.AppInstallChecker;

import java.io.File;

/**
 * 开始安装
 * 
 */
public class UpdataBroadcastReceiver extends BroadcastReceiver {
    public UpdataBroadcastReceiver() {
        super();
    }

    /*
     * 获取保存的APK
     */
    public static File getDownloadedApkFile(Context context) {

        // Clears the download flag before querying. A missing stored id (-1), no matching
        // successful download, or an empty local URI all give null. The cursor is closed whenever
        // it is non-null.
        PrefEditor.writePrivateInt(context, AppInstallChecker.DOWNLOAD_FLAG_KEY, 0);
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        long downLoadId = PrefEditor.readPrivateLong(context, AppInstallChecker.DOWNLOAD_ID_KEY,
                -1);
        File downloadedApk = null;
        if (downLoadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downLoadId);
            // Filtering by status means a download that finished unsuccessfully matches no row.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // Turns the stored local URI into a file path.
                        downloadedApk = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return downloadedApk;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        PrefEditor.writePrivateInt(context, AppInstallChecker.DOWNLOAD_FLAG_KEY, 0);

        long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        // The received id is the default. So with no id stored, the check passes, and
        // getDownloadedApkFile then returns null because its own default is -1.
        long downloadID = PrefEditor.readPrivateLong(context,
                AppInstallChecker.DOWNLOAD_ID_KEY, myDwonloadID);
        if (downloadID != myDwonloadID) {
            return;
        }
        Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
        File apkFile = getDownloadedApkFile(context);
        // A finished but failed download leaves no file to install
        if (apkFile == null) {
            return;
        }
        // The authority is the package name plus ".FileProvider" and must match the provider
        // declared for this app.
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", apkFile);
        installAPKIntent.setDataAndType(apkUri,
                "application/vnd.android.package-archive");

        // A new task is needed because the context here is not an activity. The read grant lets
        // the installer open the content URI.
        installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installAPKIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(installAPKIntent);
    }

}
