/*
 * Installs an APK file through the platform PackageInstaller session API and waits for the
 * outcome. installAPI28 creates a session sized to the file, streams the file into it, then
 * commits with a PendingIntent that broadcasts ACTION_INSTALL_COMMAND_RESULT. The nested
 * InstallResultReceiver passes that broadcast to the waiting caller through a shared static
 * SynchronousQueue. The caller blocks for up to 180 seconds, so it cannot run on the thread that
 * delivers the receiver's broadcast, or the result would only arrive after the wait ends. Every
 * path of installAPI28 returns one of the two result codes instead of throwing.
 */
package cn.dradaria.neopush.commons;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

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
     * Result codes 1 and 2. Any non-success outcome, including a timeout, is reported as failure.
     */
    public static final int INSTALL_RESULT_SUCCESS = 0x01;
    public static final int INSTALL_RESULT_FAILURE = 0x02;

    public static final String ACTION_INSTALL_COMMAND_RESULT = "cn.dradaria.upgrade.action.InstallResultReceiver";

    /**
     * A SynchronousQueue has no capacity: an offer succeeds only while a caller is blocked in
     * poll. The queue holds no session id, so a waiting caller takes whichever result arrives
     * first.
     */
    private static SynchronousQueue<Intent> mInstallResults = new SynchronousQueue<>();

    /**
     * API28 Installer
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static int installAPI28(Context context, String file) {
        NeoLog.d(TAG, "installAPI28 " + file);
        int result = INSTALL_RESULT_SUCCESS;

        try {
            File apk = new File(file);
            final PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            final long sizeBytes = apk.length();
            // A missing file also reports length 0. Both cases fail here before any session
            // exists, so there is nothing to abandon.
            if (sizeBytes <= 0) return INSTALL_RESULT_FAILURE;

            params.setSize(sizeBytes);
            final int sessionId = createInstallSession(packageInstaller, params);
            // Short-circuit order matters here: the copy is only attempted on a real session, and
            // the commit only after a complete copy.
            if (sessionId != -1 && copyInstallFile(packageInstaller, sessionId, file)) {
                result = execInstallCommand(context, packageInstaller, sessionId)
                        ? INSTALL_RESULT_SUCCESS : INSTALL_RESULT_FAILURE;
            } else {
                result = INSTALL_RESULT_FAILURE;
                // -1 means session creation failed; otherwise the half-written session is
                // abandoned so it does not linger.
                if (sessionId != -1) {
                    packageInstaller.abandonSession(sessionId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = INSTALL_RESULT_FAILURE;
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static int createInstallSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams params) {
        int sessionId;

        try {
            // An IOException becomes the -1 sentinel that installAPI28 checks.
            sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            e.printStackTrace();
            sessionId = -1;
        }

        return sessionId;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static boolean copyInstallFile(PackageInstaller packageInstaller, int sessionId, String file) {
        boolean success = false;
        OutputStream out = null;
        InputStream in = null;
        PackageInstaller.Session session = null;

        try {
            session = packageInstaller.openSession(sessionId);

            final File source = new File(file);
            // The stream is named "base.apk", starts at offset 0, and is given the file's exact
            // length, so the installer knows how many bytes to expect.
            out = session.openWrite("base.apk", 0, source.length());
            in = new FileInputStream(source);
            byte[] buffer = new byte[65536];
            int c;
            int total = 0;
            while ((c = in.read(buffer)) != -1) {
                total += c;
                out.write(buffer, 0, c);
            }
            // fsync runs before success is set, so the bytes are committed to storage before the
            // session is reported as copied.
            session.fsync(out);
            NeoLog.d(TAG, "copyInstallFile streamed " + total + " bytes");
            success = true;
        } catch(Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (session != null) {
                session.close();
            }
        }

        return success;
    }

    /**
     * Close helpers that ignore null and swallow close errors, so the cleanup in finally cannot
     * throw.
     */
    private static void closeQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // ignored
        }
    }

    private static void closeQuietly(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // ignored
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static boolean execInstallCommand(Context context, PackageInstaller packageInstaller, int sessionId) {
        boolean ret = false;
        PackageInstaller.Session session = null;

        try {
            // Reopens the session by id, because copyInstallFile closed its own handle.
            session = packageInstaller.openSession(sessionId);
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_INSTALL_COMMAND_RESULT);

            // Request code 1 with FLAG_UPDATE_CURRENT means every install reuses and updates the
            // same PendingIntent instead of creating a new one.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    1,
                    broadcastIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            session.commit(pendingIntent.getIntentSender());
            NeoLog.d(TAG, "execInstallCommand... blocked until received result");

            // Returns null after 180 seconds with no result, which counts as failure.
            final Intent result = mInstallResults.poll(180, TimeUnit.SECONDS);
            if (result != null) {
                // A result without a status extra defaults to STATUS_FAILURE.
                final int status = result.getIntExtra(PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_FAILURE);
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    NeoLog.d(TAG, "execInstallCommand success");
                    ret = true;
                } else {
                    String message = result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                    NeoLog.d(TAG, "execInstallCommand Failure [" + message + "]");
                }
            } else {
                NeoLog.d(TAG, "execInstallCommand wait timeout");
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (session != null) {
                session.close();
            }
        }

        return ret;
    }

    public static class InstallResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NeoLog.d(TAG, "InstallResultReceiver.onReceive " + intent.toString());
            // Broadcasts with other actions are ignored.
            if (ACTION_INSTALL_COMMAND_RESULT.equals(intent.getAction())) {
                try {
                    // Waits up to 5 seconds for a blocked poller. If none appears, offer returns
                    // false and the result is dropped.
                    mInstallResults.offer(intent, 5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
