/*
 * Reads and writes parallel arrays of string keys and values through three stores: the first row
 * of a database cursor, a Properties file in app-private storage, and SharedPreferences, plus a
 * polled cross-process file lock. Every load and save method needs keys and values of equal,
 * non-zero length and does nothing otherwise. Load methods fill the caller's values array in
 * place, and save methods take entries from it. Exceptions are swallowed throughout.
 * obtainFileLock hands back an opaque holder that must later be passed to releaseFileLock. The
 * setters change the SharedPreferences mode, commit versus apply, and how long lock polling lasts.
 */
package cn.dradaria.neopush.commons.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.util.Properties;

/**
 * The ID cache that saves the persistent ID to storage.
 */

public class IdCache {
    private static final String TAG = "IdCache";

    /**
     * Keeps the lock together with the stream whose channel produced it, so releaseFileLock can
     * free both; callers only ever see it as an Object.
     */
    private static class FlockHolder {
        FileLock flock;
        FileOutputStream fos;
    }

    /**
     * When true saveToSP writes synchronously with commit(); when false it queues the write with
     * apply().
     */
    private boolean mSPCommitNow = true;
    /**
     * Applies to both loadFromSP and saveToSP, adding MODE_MULTI_PROCESS to MODE_PRIVATE.
     */
    private boolean mSPMultiProcess = false;
    /**
     * Total lock wait in milliseconds; obtainFileLock divides it by its 20 ms poll step, so the
     * default 5000 gives up to 250 attempts.
     */
    private long mFlockTimeout = 5 * 1000;

    private void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public void enableSPMultiProcess(boolean enable) {
        mSPMultiProcess = enable;
    }

    /**
     * Only the first row reached by moveToNext is read, and the return value says whether such a
     * row existed. Empty keys and columns the cursor lacks leave their slots unchanged. The cursor
     * is closed only when closeIt is set, and then even if reading failed.
     */
    public boolean loadFromCursor(Cursor cursor, String[] keys, String[] values,
                           boolean closeIt) {
        boolean rtn = false;
        try {
            if (cursor != null && keys != null && keys.length > 0
                    && values != null && keys.length == values.length) {
                rtn = cursor.moveToNext();
                if (rtn) {
                    int columnIndex;
                    for (int i = 0; i < keys.length; i++) {
                        if (!TextUtils.isEmpty(keys[i])) {
                            columnIndex = cursor.getColumnIndex(keys[i]);
                            if (columnIndex >= 0) {
                                try {
                                    values[i] = cursor.getString(columnIndex);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (closeIt && cursor != null) {
                cursor.close();
            }
        }
        return rtn;
    }

    /**
     * The Properties file is named by key. If it cannot be opened, values stays untouched. Keys
     * absent from the file set their slot to null.
     */
    public void loadFromFile(Context context, String key, String[] keys,
                      String[] values) {
        if (context != null && !TextUtils.isEmpty(key) && keys != null
                && keys.length > 0 && values != null
                && keys.length == values.length) {
            FileInputStream fis = null;
            try {
                fis = context.openFileInput(key);
                Properties properties = new Properties();
                properties.load(fis);
                for (int i = 0; i < keys.length; i++) {
                    if (!TextUtils.isEmpty(keys[i])) {
                        try {
                            values[i] = properties.getProperty(keys[i]);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                closeSafely(fis);
            }
        }
    }

    /**
     * getString with a null default means keys absent from the preferences overwrite their slot
     * with null.
     */
    public void loadFromSP(Context context, String name, String[] keys, String[] values) {
        if (context != null && !TextUtils.isEmpty(name) && keys != null
                && keys.length > 0 && values != null
                && keys.length == values.length) {
            SharedPreferences sp = context.getSharedPreferences(name,
                    mSPMultiProcess ? Context.MODE_PRIVATE
                            | Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            if (sp != null) {
                for (int i = 0; i < keys.length; i++) {
                    if (!TextUtils.isEmpty(keys[i])) {
                        try {
                            values[i] = sp.getString(keys[i], null);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls tryLock every 20 ms until the timeout runs out, and returns null on timeout or bad
     * arguments. With 5000 ms, max is 250, so there are 250 attempts and no sleep after the last,
     * about 4980 ms in all. A timeout under 40 ms gives max 0 or 1, and either way exactly one
     * attempt.
     */
    public Object obtainFileLock(Context context, String key) {
        long max = mFlockTimeout / 20;
        if (context != null && !TextUtils.isEmpty(key)) {
            long nloop = 0;
            while (true) {
                FlockHolder fh = new FlockHolder();
                try {
                    // Opening the stream creates the lock file in the files directory if needed,
                    // so processes of the same app contend on the same path.
                    fh.fos = new FileOutputStream(new File(
                            context.getFilesDir(), ".lock_" + key));
                    // tryLock returns null when another process holds the lock; an overlapping
                    // lock already held inside this process throws, which the catch treats as
                    // another failed attempt.
                    fh.flock = fh.fos.getChannel().tryLock();
                    if (fh.flock != null && fh.flock.isValid()) {
                        return fh;
                    }
                } catch (Exception ex) {
                    new StringBuilder("Failed to obtain file lock ").append(ex);
                }
                // Each failed round closes its stream before retrying, so the loop does not pile
                // up open descriptors.
                releaseFileLock(fh);
                if (nloop < max - 1) {
                    try {
                        Thread.sleep(20L);
                    } catch (Exception e) {
                    }
                }
                nloop++;
                if (nloop >= max) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Anything that is not a FlockHolder, including null, is ignored.
     */
    public void releaseFileLock(Object holder) {
        if (holder instanceof FlockHolder) {
            final FlockHolder fh = (FlockHolder) holder;
            if (fh.flock != null) {
                try {
                    fh.flock.release();
                } catch (Exception e) {
                }
            }
            closeSafely(fh.fos);
        }
    }

    /**
     * Read-modify-write: existing properties are loaded first, so keys not passed in survive. A
     * null value removes its key. The method takes no file lock itself.
     */
    public void saveToFile(Context context, String key, String[] keys, String[] values) {
        if (context != null && !TextUtils.isEmpty(key) && keys != null
                && keys.length > 0 && values != null
                && keys.length == values.length) {
            Properties properties = new Properties();
            FileInputStream fis = null;
            // If the file does not exist yet, loading fails here and the save starts from an empty
            // set.
            try {
                fis = context.openFileInput(key);
                properties.load(fis);
            } catch (Exception e) {
            } finally {
                closeSafely(fis);
            }
            for (int i = 0; i < keys.length; i++) {
                if (!TextUtils.isEmpty(keys[i])) {
                    try {
                        if (values[i] != null) {
                            properties.setProperty(keys[i], values[i]);
                        } else {
                            properties.remove(keys[i]);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces the whole file with the merged properties.
                fos = context.openFileOutput(key, Context.MODE_PRIVATE);
                properties.store(fos, null);
            } catch (Exception ex) {
                new StringBuilder("Failed to save to file ").append(ex);
            } finally {
                closeSafely(fos);
            }
        }
    }

    /**
     * Unlike saveToFile, existing entries need no merge. Passing a null value to putString removes
     * that key from the preferences.
     */
    public void saveToSP(Context context, String name, String[] keys, String[] values) {
        if (context != null && !TextUtils.isEmpty(name) && keys != null
                && keys.length > 0 && values != null
                && keys.length == values.length) {
            SharedPreferences sp = context.getSharedPreferences(name,
                    mSPMultiProcess ? Context.MODE_PRIVATE
                            | Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            if (sp != null) {
                android.content.SharedPreferences.Editor e = sp.edit();
                if (e != null) {
                    for (int i = 0; i < keys.length; i++) {
                        if (!TextUtils.isEmpty(keys[i])) {
                            e.putString(keys[i], values[i]);
                        }
                    }
                    if (mSPCommitNow) {
                        e.commit();
                    } else {
                        e.apply();
                    }
                }
            }
        }
    }

    /**
     * Values below 40 ms give a single attempt in obtainFileLock.
     */
    public void setFlockTimeout(long millis) {
        mFlockTimeout = millis;
    }

    public void setSPCommitNow(boolean commit) {
        mSPCommitNow = commit;
    }
}
