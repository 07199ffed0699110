/*
 * Singleton over a SQLite database obtained from DBHelper. Its "game" table holds an _id, a what
 * key, a value blob and a priority timestamp in seconds. Callers bracket work with open() and
 * close(). insert, delete and queryTable check that the database is open, log a message and do
 * nothing when it is not, and return -1 or null where they have a result. queryTable packs the
 * matching ids and values into a QueryData.
 */
package com.dradaria.reyun.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradaria.reyun.sdk.DBHelper;
import com.dradaria.reyun.sdk.QueryData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

/**
 * Function: 数据库操作类<br/>
 */

public class GameRecordStore {
    /**
     * Created by the first getInstance call, and shared by all later callers.
     */
    private static GameRecordStore instance;
    private DBHelper helper;
    private SQLiteDatabase database;
    /**
     * open() increments on every call. close() decrements only while one is open
     * and closes the database when the count reaches 0.
     */
    private AtomicInteger openCount;

    private GameRecordStore(Context context) {
        // DBHelper is only constructed here, and the database itself is fetched later in open().
        this.helper = new DBHelper(context);
        this.openCount = new AtomicInteger();
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so the blob's bytes survive as a string
     * unchanged. A null blob gives null.
     */
    private String bytesToString(byte[] bytes) {
        String str = null;
        if (bytes != null) {
            try {
                str = new String(bytes, "iso-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static GameRecordStore getInstance(Context context) {
        // Only the first caller's context is kept, and the contexts of later calls are ignored.
        if (instance == null) {
            instance = new GameRecordStore(context);
        }
        return instance;
    }

    public synchronized void close() {
        if (this.database != null && this.database.isOpen()) {
            // Example: two open calls leave the count at 2, so the first close drops it to 1 and
            // keeps the database open, and the second close reaches 0 and closes it.
            if (this.openCount.decrementAndGet() == 0) {
                this.database.close();
            }
        }
    }

    public synchronized void delete(String table, String condition, String[] args) {
        if (this.database != null && this.database.isOpen()) {
            // A read-only database gets a log line instead of a delete.
            if (this.database.isReadOnly()) {
                ReYunUtils.logError("NubiDaDB", "Your memory is not enough!");
            } else {
                this.database.delete(table, condition, args);
            }
        } else {
            ReYunUtils.logError("NubiDaDB", "Did you call method 'open' before you call this method?");
        }
    }

    public void deleteOlderThan(int priority) {
        // Example: with now at 1000 seconds and priority 300, rows whose priority is below 700 are
        // removed, that is, records inserted more than 300 seconds ago.
        int now = (int) (System.currentTimeMillis() / 1000L);
        String threshold = String.valueOf(now - priority);
        // Unlike delete(), this calls the database directly with no open check, so open() must
        // have run first.
        this.database.delete("game", "priority<?", new String[]{threshold});
    }

    public void deleteById(String id) {
        delete("game", "_id=?", new String[]{id});
    }

    /**
     * Returns the new row id, or -1 when the database is not open or is read-only.
     */
    public synchronized long insert(String table, ContentValues values) {
        if (this.database != null && this.database.isOpen()) {
            if (this.database.isReadOnly()) {
                ReYunUtils.logError("NubiDaDB", "Your memory is not enough!");
            } else {
                return this.database.insert(table, null, values);
            }
        } else {
            ReYunUtils.logError("NubiDaDB", "Did you call method 'open' before you call this method?");
        }
        return -1;
    }


    public long insertGame(ContentValues values) {
        return insert("game", values);
    }

    public synchronized void open() {
        if (this.database == null || !this.database.isOpen()) {
            if (this.openCount.incrementAndGet() == 1) {
                try {
                    // Only the open that raises the count to 1 fetches the writable database.
                    this.database = this.helper.getWritableDatabase();
                } catch (RuntimeException e) {
                    // A failed open is not counted, so the next open tries again.
                    this.openCount.decrementAndGet();
                    throw e;
                }
            }
        } else {
            // The database is already open, so only the count rises, and a matching close() is
            // still needed.
            this.openCount.incrementAndGet();
            ReYunUtils.logError("NubiDaDB", "Database was opened!");
        }
    }

    public QueryData queryRecords(int count) {
        return queryTable("game", count);
    }

    public synchronized QueryData queryTable(String table, int count) {
        if (this.database == null || !this.database.isOpen()) {
            ReYunUtils.logError("NubiDaDB", "Did you call method 'open' before you call this method?");
            return null;
        }

        Cursor cursor;
        // A count of 0 or less falls back to a limit of 500 rows.
        if (count > 0) {
            // Only the limit is bound as an argument, and the table name is spliced into the SQL
            // text.
            cursor = this.database.rawQuery("SELECT * FROM " + table + " limit ?", new String[]{String.valueOf(count)});
        } else {
            cursor = this.database.rawQuery("SELECT * FROM " + table + " limit ?", new String[]{String.valueOf(500)});
        }

        if (cursor != null) {
            QueryData result = null;
            ArrayList<String> vector = new ArrayList<String>();
            JSONArray array = new JSONArray();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex("value"));
                // Ids and values are added in the same loop, so index i in both collections refers
                // to the same row.
                vector.add(String.valueOf(id));
                array.put(bytesToString(bytes));
            }
            // The third list of the QueryData is always empty here.
            result = new QueryData(vector, array, new ArrayList<String>());
            cursor.close();
            return result;
        }
        return null;
    }
}
