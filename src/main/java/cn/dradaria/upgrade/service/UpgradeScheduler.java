/*
 * Starts a download or install command in the way the Android version and configuration allow.
 * Below API 26, the Intent is sent to UpgradeService with startService. From API 26 on, cmd 1
 * (download) or 2 (install) selects a RunMode from the configuration, and any other cmd is logged
 * and dropped. A foreground run mode starts UpgradeService as a foreground service with
 * notification extras. Any other mode schedules an immediate job on UpgradeJobService, passing the
 * Intent extras plus the current pid as transient extras.
 */
package cn.dradaria.upgrade.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.util.NuLog;

public class UpgradeScheduler {
    private static final String TAG = "UpgradeScheduler";

    private UpgradeScheduler() {}

    public static boolean isSupportForegroundService() {
        // startForegroundService is available from Android 8.0 (API 26)
        return Build.VERSION.SDK_INT >= 26;
    }

    public static void schedule(Context context, Intent params, NubiaUpdateConfiguration config) {
        if (!isSupportForegroundService()) {
            params.setClass(context, UpgradeService.class);
            context.startService(params);
            return;
        }

        RunMode runMode;
        // A missing cmd defaults to 0, which falls into the default branch and schedules nothing.
        int sCmd = params.getIntExtra("cmd", 0);
        switch (sCmd) {
        case 1: // download
            runMode = config.getDownloadRunMode();
            break;
        case 2: // install
            runMode = config.getInstallRunMode();
            break;
        default:
            NuLog.w(TAG, "unsupport cmd:" + sCmd);
            return;
        }
        NuLog.d(TAG, "cmd:" + sCmd + " runMode:" + runMode);

        if (runMode instanceof RunMode.ForegroundRunMode) {
            params.setClass(context, UpgradeService.class);
            RunMode.ForegroundRunMode fgRunMode = (RunMode.ForegroundRunMode) runMode;
            params.putExtra("notification_icon", fgRunMode.getNotificationIcon());
            params.putExtra("notification_title", fgRunMode.getNotificationTitle());
            context.startForegroundService(params);
        } else {
            // UpgradeJobService compares this pid with the current one to refuse jobs left from an
            // earlier process.
            params.putExtra("job_pid", android.os.Process.myPid());
            JobScheduler jobScheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The cast keeps only the low 32 bits of the millisecond time, so the ID can be
            // negative. Two calls in the same millisecond get the same ID, and the later schedule
            // replaces the pending job.
            int jobId = (int) System.currentTimeMillis();
            // An override deadline of 0 lets the job run at once even if its other constraints are
            // not met. Transient extras are used because they carry the Intent's Bundle as it is
            // and are not persisted.
            JobInfo jobInfo = new JobInfo.Builder(jobId,
                    new ComponentName(context, UpgradeJobService.class)).setOverrideDeadline(0)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setTransientExtras(params.getExtras())
                    .build();
            jobScheduler.schedule(jobInfo);
        }
    }
}
