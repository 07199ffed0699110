/*
 * Installs an APK file without a system prompt through a PackageInstaller session, blocking the
 * calling thread until the outcome arrives. installAPI28 checks the file size, then runs
 * createInstallSession, copyInstallFile and execInstallCommand in that order on one session id.
 * execInstallCommand commits with a broadcast PendingIntent for ACTION_INSTALL_COMMAND_RESULT and
 * waits on the static mInstallResults queue, into which InstallResultReceiver hands the status
 * Intent. The receiver must be registered for that action, and its onReceive must run on a thread
 * other than the one blocked in installAPI28; otherwise the hand-off never happens and the wait
 * ends by timeout.
 */
package cn.dradaria.upgrade.util;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class InstallUtil {
    private static String TAG = "InstallUtil";

    /**
     * Action of the status broadcast. The PendingIntent built in execInstallCommand and the check
     * in InstallResultReceiver both use it, so a receiver filter must name the same string.
     */
    public final static String ACTION_INSTALL_COMMAND_RESULT = "cn.dradaria.upgrade.action.InstallResultReceiver";

    /**
     * Return codes of installAPI28; every failure path, including a timeout or a caught exception,
     * yields INSTALL_RESULT_FAILURE.
     */
    public static final int INSTALL_RESULT_SUCCESS = 1;
    public static final int INSTALL_RESULT_FAILURE = 2;

    /**
     * Hand-off point between the receiver and the waiting installer. A SynchronousQueue holds no
     * element, so offer only succeeds while a thread is blocked in poll; a result that arrives
     * with nobody waiting is dropped after the receiver's five-second offer timeout.
     */
    private static SynchronousQueue<Intent> mInstallResults = new SynchronousQueue<Intent>();

    /**
     * Closes without throwing, so that one failed close in a finally block does not stop the
     * others; null is ignored.
     */
    private static void closeQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static void closeQuietly(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Streams the whole file into the session as a single entry named base.apk, starting at offset
     * 0, with the file length as the declared size. Returns true only if every byte was written
     * and fsync succeeded; any exception is printed and yields false, and the caller then abandons
     * the session.
     */
    @TargetApi(28)
    private static boolean copyInstallFile(PackageInstaller packageInstaller, int sessionId, String fileName) {
        boolean success = false;
        PackageInstaller.Session session = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            session = packageInstaller.openSession(sessionId);
            out = null;
            File file = new File(fileName);

            out = session.openWrite("base.apk", 0, file.length());
            in = new FileInputStream(file);
            int total = 0, c;
            // 64 KiB read buffer; total only feeds the debug log.
            byte[] buf = new byte[1024 * 64];
            while ((c = in.read(buf)) != -1) {
                total += c;
                out.write(buf, 0, c);
            }
            // fsync forces the written bytes to storage before the stream is closed, so commit
            // sees the complete APK.
            session.fsync(out);
            success = true;
            NuLog.d(TAG, "copyInstallFile streamed " + total + " bytes");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // Closing the Session object only releases this handle. The session itself stays open
            // under its id, so execInstallCommand can reopen and commit it.
            if (session != null) {
                session.close();
            }
        }
        return success;
    }

    @TargetApi(28)
    private static int createInstallSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams params) {
        // -1 marks failure, and installAPI28 checks for exactly this value before using the id.
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    /**
     * Commits the session and waits up to three minutes for the status Intent. The installer
     * reports by sending the PendingIntent broadcast with EXTRA_STATUS added, and only
     * STATUS_SUCCESS returns true.
     */
    @TargetApi(28)
    private static boolean execInstallCommand(Context context, PackageInstaller packageInstaller, int sessionId) {
        boolean success = false;
        PackageInstaller.Session session = null;
        try {
            session = packageInstaller.openSession(sessionId);

            Intent intent = new Intent();
            intent.setAction(ACTION_INSTALL_COMMAND_RESULT);
            // Request code 1 with FLAG_UPDATE_CURRENT makes every call reuse the same
            // PendingIntent, replacing its extras rather than creating a new one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, 
                                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
            IntentSender statusReceiver = pendingIntent.getIntentSender();

            session.commit(statusReceiver);
            NuLog.d(TAG, "execInstallCommand... blocked until received result");
            // Blocks here; null means no broadcast was handed over within three minutes.
            Intent result = mInstallResults.poll(3, TimeUnit.MINUTES);
            if (result != null) {
                // An Intent without EXTRA_STATUS is read as STATUS_FAILURE.
                int status = result.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                NuLog.i(TAG, "status of silent install: " + status);
                // STATUS_PENDING_USER_ACTION means the system wants the user to confirm. This code
                // only logs it and reports failure.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    NuLog.w(TAG, "silent install fail, may be app not having enough permissions.");
                }
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    success = true;
                    NuLog.d(TAG, "execInstallCommand success");
                } else {
                    NuLog.d(TAG, "execInstallCommand Failure [" + result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) + "]");
                }
            } else {
                NuLog.d(TAG, "execInstallCommand wait timeout.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return success;
    }

    @TargetApi(28)
    public static int installAPI28(Context context, String filePath) {
        NuLog.d(TAG, "installAPI28 " + filePath);

        try {
            File file = new File(filePath);
            PackageManager pm = context.getPackageManager();
            PackageInstaller packageInstaller = pm.getPackageInstaller();

            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // File.length() is 0 for a missing file as well as an empty one, so both stop here
            // before any session is created.
            long size = file.length();
            if (size > 0) {
                params.setSize(size);
            } else {
                NuLog.w(TAG, "silent installation failed, because apk file size <= 0.");
                return INSTALL_RESULT_FAILURE;
            }

            int sessionId = createInstallSession(packageInstaller, params);
            if (sessionId == -1) {
                return INSTALL_RESULT_FAILURE;
            }

            // A failed copy leaves an open session behind; abandoning it discards the partial
            // data.
            if (!copyInstallFile(packageInstaller, sessionId, filePath)) {
                packageInstaller.abandonSession(sessionId);
                return INSTALL_RESULT_FAILURE;
            }

            if (!execInstallCommand(context, packageInstaller, sessionId)) {
                return INSTALL_RESULT_FAILURE;
            }
            NuLog.i(TAG, "silent installation succeeded.");

            return INSTALL_RESULT_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return INSTALL_RESULT_FAILURE;
    }

    /**
     * Receives the installer's status broadcast and passes it to the thread waiting in
     * execInstallCommand. Intents with any other action are ignored.
     */
    public static class InstallResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NuLog.d(TAG, "InstallResultReceiver.onReceive " + intent.toString());
            String action = intent.getAction();
            if (ACTION_INSTALL_COMMAND_RESULT.equals(action)) {
                try {
                    // Waits at most five seconds for a taker. The boolean result is not checked,
                    // so a result that finds no waiter is lost.
                    mInstallResults.offer(intent, 5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
