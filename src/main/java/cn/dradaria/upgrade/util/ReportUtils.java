package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports upgrade events to the upgrade server, off the caller's thread.
 */
public class ReportUtils {
    private static final String TAG = "ReportUtils";

    /** Report types: a download or its check failed, a download completed, a version installed. */
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_COMPLETE = 2;
    public static final int TYPE_INSTALL = 3;

    /** The version code whose install was last reported. */
    private static final String KEY_INSTALL_REPORTED = "install_reported_version";

    private ReportUtils() {
    }

    public static void report(Context context, final String appKey, final String secret,
            final int fromVersion, final int toVersion, final int type) {
        final Context appContext = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(appContext, appKey, secret, fromVersion, toVersion, type);
            }
        });
    }

    /**
     * Reports the first run of the installed version once: the version last reported goes as
     * from (0 for a first install), the running one as to. A failed report is tried again on the
     * next call.
     */
    public static void checkInstallEvent(Context context, final String appKey, final String secret) {
        final Context appContext = context.getApplicationContext();
        final int current;
        try {
            current = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            NuLog.w(TAG, "no package info:" + e.getMessage());
            return;
        }
        final int reported = PrefEditor.readPrivateInt(appContext, KEY_INSTALL_REPORTED, 0);
        if (reported == current) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (post(appContext, appKey, secret, reported, current, TYPE_INSTALL)) {
                    PrefEditor.writePrivateInt(appContext, KEY_INSTALL_REPORTED, current);
                }
            }
        });
    }

    private static boolean post(Context context, String appKey, String secret, int fromVersion,
            int toVersion, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("from_version_code", fromVersion);
        params.put("to_version_code", toVersion);
        params.put("type", type);
        params.put("imei", CommonUtils.getDeviceId(context));
        params.put("unique_key", InfoCollect.getUniqueKey(context, context.getPackageName()));
        boolean ok = HttpUtils.postReport(params, HttpConstants.getReportURL(), appKey, secret);
        NuLog.d(TAG, "report type " + type + " " + fromVersion + "->" + toVersion + ":" + ok);
        return ok;
    }
}
