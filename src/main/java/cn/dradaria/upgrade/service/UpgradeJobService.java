/*
 * Runs upgrade commands as scheduled jobs by forwarding each job's transient extras to a shared
 * UpgradeWork as an Intent. Jobs that have been accepted are kept in a list until UpgradeWork
 * reports through onWorkTerminated, which finishes every one of them at once. onStartJob refuses a
 * job whose cmd matches a job already in the list. It also refuses a job whose stored job_pid
 * differs from the pid UpgradeWork reports. onStopJob only drops the stopped job from the list.
 */
package cn.dradaria.upgrade.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.upgrade.util.NuLog;

import java.util.ArrayList;
import java.util.List;

public class UpgradeJobService extends JobService implements UpgradeWork.WorkListener {
    private static final String TAG = "UpgradeJobService";

    /**
     * Created with the service; it receives the listener and onCreate before any job can start.
     */
    private UpgradeWork mUpgradeWork = new UpgradeWork();
    /**
     * Jobs accepted and not yet finished; onStartJob adds to it, and onStopJob and
     * onWorkTerminated remove from it.
     */
    private List<JobParameters> mJobParameters = new ArrayList<>();

    /**
     * Bundle.getInt returns 0 when "cmd" is absent, so all jobs without a cmd count as the same
     * command.
     */
    private static int getCmd(Bundle extras) {
        return extras.getInt("cmd");
    }

    private static String getExtraInfos(JobParameters jobParameters) {
        Bundle extras = jobParameters.getTransientExtras();
        int cmd = getCmd(extras);
        int jobPid = getJobPid(extras);

        StringBuilder sb = new StringBuilder();
        sb.append("CMD:").append(cmd);
        sb.append(" JOB_PID:").append(jobPid);
        return sb.toString();
    }

    private static int getJobPid(Bundle extras) {
        return extras.getInt("job_pid");
    }

    private static String toJobStr(JobParameters jobParameters) {
        return jobParameters.getJobId() + "-" + getExtraInfos(jobParameters);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUpgradeWork.setWorkListener(this);
        mUpgradeWork.onCreate(this, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUpgradeWork.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        NuLog.i(TAG, "onStartJob:" + toJobStr(jobParameters));

        Bundle extras = jobParameters.getTransientExtras();
        int cmd = getCmd(extras);
        // At most one running job per cmd; for example, a second download job (cmd 1) is refused
        // while the first is still listed.
        for (JobParameters param : mJobParameters) {
            if (getCmd(param.getTransientExtras()) == cmd) {
                NuLog.w(TAG, "FORBIDDEN: has contain sample cmd");
                return false;
            }
        }

        // Reject jobs scheduled by an earlier process and replayed by the system
        int newPid = mUpgradeWork.getDownloadCallingPid(extras);
        // Jobs that carry no job_pid get -1 and skip the pid comparison.
        int oldPid = extras.getInt("job_pid", -1);
        NuLog.d(TAG, "oldPid:" + oldPid + " newPid:" + newPid);
        if (oldPid != -1 && oldPid != newPid) {
            NuLog.w(TAG, "FORBIDDEN: this job from system cache");
            return false;
        }

        // Listed before work starts, so a duplicate cmd is refused and onWorkTerminated can call
        // jobFinished for this job.
        mJobParameters.add(jobParameters);
        Intent intent = new Intent();
        intent.putExtras(extras);
        mUpgradeWork.onStartCommand(intent);
        // True tells JobScheduler the job keeps running until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        NuLog.i(TAG, "onStopJob:" + toJobStr(jobParameters));
        // remove input job
        for (JobParameters jobParams : mJobParameters) {
            if (jobParams.getJobId() == jobParameters.getJobId()) {
                NuLog.w(TAG, "onStopJob find in running job");
                mJobParameters.remove(jobParams);
                break;
            }
        }
        // False asks JobScheduler not to reschedule the stopped job.
        return false;
    }

    @Override
    public void onWorkTerminated() {
        NuLog.i(TAG, "onWorkTerminated:" + mJobParameters.size());
        for (JobParameters jobParams : mJobParameters) {
            NuLog.d(TAG, "jobFinished:" + toJobStr(jobParams));
            // False means the job is not to be rescheduled.
            jobFinished(jobParams, false);
        }
        // Cleared after the loop, because removing inside the for-each would throw.
        mJobParameters.clear();
    }
}
