/*
 * Keeps one integer switch per account id in a single SQLite table and reads it back. Both static
 * entry points go through one lazily made helper, so every caller in the process shares the same
 * database. A write replaces any row already held for that uid, so each uid has at most one saved
 * status.
 */
package cn.dradaria.neopush.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push client's database; it keeps each account's message switch, which other apps read and
 * set through FanIconAckProvider ("switchAction").
 */
public class MessageDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "neopush.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_SWITCH = "message_switch";
    private static final String COLUMN_UID = "uid";
    private static final String COLUMN_STATUS = "status";

    /**
     * Created on the first call to get and then shared by all later calls.
     */
    private static MessageDbHelper sInstance;

    private MessageDbHelper(Context context) {
        // The application context is kept, so the shared helper does not hold on to the caller's
        // own context.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers.
     */
    private static synchronized MessageDbHelper get(Context context) {
        if (sInstance == null) {
            sInstance = new MessageDbHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the primary key, which is what lets cacheNewSwitch overwrite a row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_SWITCH + " (" + COLUMN_UID + " TEXT PRIMARY KEY, "
                + COLUMN_STATUS + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the switch saved for the account, or -1 when none is.
     */
    public static int getSwitchByUId(Context context, String uid) {
        Cursor cursor = get(context).getReadableDatabase().query(TABLE_SWITCH, new String[]{COLUMN_STATUS},
                COLUMN_UID + "=?", new String[]{uid}, null, null, null);
        try {
            // moveToFirst is false when no row matches the uid, which gives -1; the finally closes
            // the cursor in both cases.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the status, or replaces the one already saved for the uid; saving 1 and then 0 for
     * the same uid leaves a single row holding 0.
     */
    public static void cacheNewSwitch(Context context, int status, String uid) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_UID, uid);
        values.put(COLUMN_STATUS, status);
        get(context).getWritableDatabase().insertWithOnConflict(TABLE_SWITCH, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
