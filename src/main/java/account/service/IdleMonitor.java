/*
 * Checks its host every 5 seconds, starting 5 seconds after startTimer, and disconnects the host
 * the first time it reports idle, then stops checking. startTimer cancels any earlier check first,
 * so it schedules only one check task at a time on the shared Timer.
 */
package account.service;

import app.log.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

class IdleMonitor {
    private Timer timer;
    private ServiceCallback host;
    private TimerTask task;

    public IdleMonitor(ServiceCallback host) {
        this.host = host;
        this.timer = new Timer();
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel();
        }
    }

    public void startTimer() {
        cancelTask();
        CheckTask checkTask = new CheckTask();
        task = checkTask;
        timer.scheduleAtFixedRate(checkTask, 5000L, 5000L);
        DebugLog.logInfo("start--timer");
    }

    private class CheckTask extends TimerTask {

        @Override
        public void run() {
            if (host.isIdle()) {
                DebugLog.logInfo("disconnect--service");
                host.disconnect();
                // Cancels only this task and not the Timer, so a later startTimer can schedule
                // again.
                cancel();
            }
        }
    }
}
