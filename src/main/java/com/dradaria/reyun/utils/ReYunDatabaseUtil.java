/*
 * Keeps one SQLite database, obtained through DBHelper, that holds per-day audit event counters in
 * the audit table and queued blob records in the game and track tables. open() and close() share a
 * reference count, and the database is closed only when that count returns to zero.
 * insertOrUpdateAudit turns a timestamp into a local day number and bumps or creates the matching
 * counter; queryAuditAll folds counters into one AuditData per account and day; washOldData drops
 * earlier days. queryDataWithLimit reads game or track rows in batches and returns their ids, so
 * callers can remove sent rows with deleteFromGameById or deleteFromTrackById.
 */
package com.dradaria.reyun.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dradaria.reyun.sdk.AuditData;
import com.dradaria.reyun.sdk.DBHelper;
import com.dradaria.reyun.sdk.QueryData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class ReYunDatabaseUtil {

    /**
     * Table names used by the wrappers below; they are public so callers can also pass them to
     * insert, update or delete.
     */
    public final static String TABLE_AUDIT = "audit";
    public final static String TABLE_GAME = "game";
    public final static String TABLE_TRACK = "track";

    // Logcat tag
    final String TAG = "ReyunDB";


    // Database open/upgrade helper and database variable
    private DBHelper mDBHelper;
    /**
     * Shared connection; it stays null until open() runs. close() closes it but keeps the
     * reference, which lets insert, delete and queryCount see a closed database and reopen it.
     */
    private SQLiteDatabase mSQLiteDatabase;

    // Singleton instance
    private static ReYunDatabaseUtil mInstance;

    // Database open count
    private AtomicInteger openCounter;

    private ReYunDatabaseUtil() {
    }

    /**
     * getInstance uses this constructor, so the helper and counter are set before any open() call.
     */
    private ReYunDatabaseUtil(Context context) {
        mDBHelper = new DBHelper(context);
        openCounter = new AtomicInteger();
    }


    /**
     * ISO-8859-1 maps each byte to exactly one char, so the blob becomes a String of the same
     * length without any decoding error, e.g. two bytes become a two-char string. Null input, or
     * an encoding that cannot be found, yields null.
     */
    private String byteArrayToJsonObj(byte[] c) {
        if (c != null) {
            try {
                return new String(c, "iso-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取ReYunDatabaseUtil单例
     *
     * @param context
     * @return ReYunDatabaseUtil实例
     */
    public static synchronized ReYunDatabaseUtil getInstance(Context context) {
        // Created lazily under the class lock; the Context from the first call is the one kept,
        // and later contexts are ignored.
        if (mInstance == null) {
            mInstance = new ReYunDatabaseUtil(context);
        }
        return mInstance;
    }

    /**
     * Returns null instead of throwing when the database is not open, and unlike insert it does
     * not reopen it, so callers must check for a null cursor.
     */
    private synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        if (table == null) {
            throw new IllegalArgumentException("tableName:" + null);
        }

        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
            return null;
        }

        return mSQLiteDatabase.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Returns 0 when open() was never called. A closed database is reopened through open(), which
     * also raises the open count. The table name is concatenated into the SQL, so it must be one
     * of the known table names.
     */
    private synchronized int queryCount(String tableName) {
        int count = 0;

        if (mSQLiteDatabase == null) {
            CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
            return 0;
        }

        if (!mSQLiteDatabase.isOpen()) {
            open();
        }

        String sql = "SELECT COUNT(*) FROM " + tableName;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Adds the local zone offset at that instant so that day boundaries fall at local midnight,
     * then divides by 86,400,000 ms. Example in UTC+8: 72,000,000 ms (20:00 UTC on day 0) plus
     * 28,800,000 gives 100,800,000, which divides to day 1, already the next local day.
     */
    private long toDay(long timestamp) {
        long day = timestamp + TimeZone.getDefault().getOffset(timestamp); // 加上时区
        return day / TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Sets the new count and latest timestamp on the row keyed by account, day and event; returns
     * the number of rows changed, or -1 from update when the database is not open.
     */
    private synchronized int updateAudit(String eventName, String accountID, long timestamp,
                                         long count, long day) {

        ContentValues values = new ContentValues();
        values.put("count", count);
        values.put("timestamp", timestamp);
        String whereClause = "account_id=? and day=? and event_name=?";

        String[] whereArgs = {
                accountID, String.valueOf(day), eventName
        };

        return update(TABLE_AUDIT, values, whereClause, whereArgs);
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        // The count is lowered first, and the connection is closed only when this call takes it to
        // exactly zero, so nested open/close pairs keep it open.
        int openCount = openCounter.decrementAndGet();

        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            return;
        }

        if (openCount == 0) {
            mSQLiteDatabase.close();
        }
    }

    /**
     * 删除表记录
     *
     * @param tableName
     * @param whereClause
     * @param whereArgs
     */
    public synchronized void delete(String tableName, String whereClause, String[] whereArgs) {
        // Reopens a closed database, and skips the delete with a log line when the database came
        // back read-only.
        if (mSQLiteDatabase == null) {
            CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
            return;
        }

        if (!mSQLiteDatabase.isOpen()) {
            open();
        }

        if (mSQLiteDatabase.isReadOnly()) {
            CommonUtil.loge(TAG, "Your memory is not enough!");
            return;
        }

        mSQLiteDatabase.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Unlike delete, this does not reopen a closed database; it returns the number of rows
     * deleted, or -1 when the database is not open.
     */
    public synchronized int deleteAudit(String table, String whereClasue, String[] whereArgs) {
        if (table == null) {
            throw new IllegalArgumentException("tableName:" + null);
        }

        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
            return -1;
        }

        return mSQLiteDatabase.delete(table, whereClasue, whereArgs);
    }

    /**
     * 对game表的按优先级删除指定条件的记录
     *
     * @param expiredSeconds
     */
    public synchronized void deleteFromGameByExpiredSeconds(int expiredSeconds) {

        // Cutoff in epoch seconds; game rows whose priority column is below it are removed.
        // Example: now 1,000,000 s and expiredSeconds 3600 give a cutoff of 996,400.
        int expiredTime = (int) (System.currentTimeMillis() / 1000) - expiredSeconds;

        // Nothing is deleted when the database is not open.
        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
            return;
        }

        mSQLiteDatabase.delete(TABLE_GAME,
                "priority<?", new String[]{String.valueOf(expiredTime)});
    }

    /**
     * 删除game表中指定id的记录
     *
     * @param ids
     */
    public void deleteFromGameById(String ids) {
        // The argument is bound as a single value, so it matches exactly one _id.
        delete(TABLE_GAME, "_id=?", new String[]{ids});
    }

    /**
     * 删除track表中指定id的记录
     *
     * @param ids
     */
    public void deleteFromTrackById(String ids) {
        delete(TABLE_TRACK, "_id=?", new String[]{ids});
    }

    /**
     * 插入一条记录
     *
     * @param table   表名
     * @param values  所要插入的数据
     * @return
     */
    public synchronized long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when the database was never opened, came back read-only,
        // or SQLite rejected the row.
        if (mSQLiteDatabase == null) {
            CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
            return -1;
        }

        if (!mSQLiteDatabase.isOpen()) {
            open();
        }

        if (mSQLiteDatabase.isReadOnly()) {
            CommonUtil.loge(TAG, "Your memory is not enough!");
            return -1;
        }

        return mSQLiteDatabase.insert(table, null, values);
    }

    /**
     * Writes to the connection directly; an id of -1 from SQLite becomes an SQLException, which
     * insertOrUpdateAudit catches.
     */
    public synchronized long insertAudit(String eventName, String accountID, long timestamp,
                                         long count, long day) {
        ContentValues values = new ContentValues();
        values.put("account_id", accountID);
        values.put("day", day);
        values.put("event_name", eventName);
        values.put("count", count);
        values.put("timestamp", timestamp);

        long id = mSQLiteDatabase.insert(TABLE_AUDIT, null, values);
        if (id <= 0) {
            throw new SQLException("Failed to insert row into " + TABLE_AUDIT);
        }

        return id;
    }

    /**
     * Lookup and write run under one lock, so no other call on this instance can slip in between
     * them. Example: the first event of a day finds no row (-1) and inserts count 1; the next one
     * finds 1 and updates the row to 2. Any exception is printed and swallowed.
     */
    public synchronized void insertOrUpdateAudit(String evenName, String accountID,
                                                 long timestamp) {
        try {
            long day = toDay(timestamp);
            long count = queryAuditIsExit(evenName, accountID, day);
            if (count != -1) {
                updateAudit(evenName, accountID, timestamp, count + 1, day);
            } else {
                insertAudit(evenName, accountID, timestamp, 1, day);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * game表中插入一条记录
     *
     * @param values
     * @return
     */
    public long insertToGame(ContentValues values) {
        return insert(TABLE_GAME, values);
    }

    /**
     * track表中插入一条记录
     *
     * @param values
     */
    public void insertToTrack(ContentValues values) {
        insert(TABLE_TRACK, values);
    }

    /**
     * 打开数据库
     */
    public synchronized void open() {
        // The count rises even when the database is already open. Only the call that raises it to
        // 1 asks the helper for a writable database.
        int openCount = openCounter.incrementAndGet();
        if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
            CommonUtil.loge(TAG, "Database was opened!");
            return;
        }

        if (openCount == 1) {
            try {
                mSQLiteDatabase = mDBHelper.getWritableDatabase();
            } catch (RuntimeException e) {
                // A failed open is not counted, so the next open tries again.
                openCounter.decrementAndGet();
                throw e;
            }
        }
    }

    /**
     * 查询所有事件的数值
     * @return
     */
    public synchronized List<AuditData> queryAuditAll(long timestamp) {
        // Returns null when the table is empty, the database is not open, or reading fails.
        // Otherwise rows sharing account and day merge into one entry, found by a linear scan.
        // Example: (a, day 5, login, 3, t=100) and (a, day 5, pay, 1, t=200) give a single entry
        // with audit_login=3, audit_pay=1 and audittime=200.
        List<AuditData> list = null;
        Cursor cursor = null;

        try {
            cursor = query(TABLE_AUDIT, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<AuditData>();
                if (cursor.moveToFirst()) {
                    do {
                        String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                        long count = cursor.getLong(cursor.getColumnIndex("count"));
                        long day = cursor.getLong(cursor.getColumnIndex("day"));
                        String eventname = cursor.getString(cursor.getColumnIndex("event_name"));
                        long time = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        AuditData auditData;
                        boolean isFound;
                        int size = list.size();
                        if (size != 0) {
                            isFound = false;
                            int i = 0;
                            for (; i < size; i++) {
                                auditData = list.get(i);
                                if (accountId.equals(auditData.mAccountId)
                                        && day == auditData.mDay) { // 存在于列表中
                                    isFound = true;

                                    // Keeps the newest timestamp across the merged rows in both
                                    // the field and the map's audittime key.
                                    if (auditData.mTimestamp < time) {
                                        auditData.mTimestamp = time;
                                        auditData.map.put("audittime", time);
                                    }

                                    auditData.map.put("audit_" + eventname, count);
                                    break;
                                }
                            }

                            // Already merged into an existing entry
                            if (isFound) {
                                continue;
                            }

                            // No existing entry matched this account and day, so the row starts a
                            // new group.
                            auditData = new AuditData();
                            auditData.mAccountId = accountId;
                            auditData.mDay = day;
                            auditData.mTimestamp = time;
                            auditData.map = new HashMap<String, Long>();
                            auditData.map.put("audit_" + eventname, count);
                            auditData.map.put("audittime", time);

                        } else {
                            // The first row always starts a group, since there is nothing to merge
                            // it into.
                            auditData = new AuditData();
                            auditData.mAccountId = accountId;
                            auditData.mDay = day;
                            auditData.mTimestamp = time;
                            auditData.map = new HashMap<String, Long>();
                            auditData.map.put("audit_" + eventname, count);
                            auditData.map.put("audittime", time);
                        }

                        list.add(auditData);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 查询是否存在指定某条数据
     *
     * @param eventName
     * @param accountID
     * @param day
     * @return
     */
    public synchronized long queryAuditIsExit(String eventName, String accountID, long day) {
        Cursor cursor = null;
        // -1 separates "no row" from a stored count of 0, and it is also the value left when the
        // query fails or the database is closed.
        long count = -1; // 默认不存在

        try {
            String selection = "account_id=? and day=? and event_name=?";
            String[] selectionArgs = {
                    accountID, String.valueOf(day), eventName
            };
            cursor = query(TABLE_AUDIT, null, selection, selectionArgs, null);

            // Only the first match is read; the account, day and event key is expected to pick a
            // single row.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getLong(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * game表中查询指定记录数，且记录为JSONArray
     *
     * @param limit
     * @param needFormat
     * @return
     */
    public QueryData queryDataFromGameWithLimit(int limit, boolean needFormat) {
        return queryDataWithLimit(TABLE_GAME, limit, needFormat);
    }

    /**
     * track表中查询指定记录数，且记录为JSONArray
     *
     * @param limit
     * @param needFormat
     * @return
     */
    public QueryData queryDataFromTrackWithLimit(int limit, boolean needFormat) {
        return queryDataWithLimit(TABLE_TRACK, limit, needFormat);
    }

    /**
     * Returns null when the database is not open. A limit of zero or less falls back to 500 rows.
     * Ids are collected in row order, and needFormat decides whether the values go into the list
     * or the JSON array; the other one stays empty.
     */
    public synchronized QueryData queryDataWithLimit(String tableName, int limit, boolean needFormat) {
        QueryData queryData = null;

        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
            return null;
        }

        Cursor cursor;
        if (limit > 0) {
            // The limit is bound as a parameter, but the table name is concatenated, so it must be
            // a known table name.
            cursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName + " limit ?", new String[]{String.valueOf(limit)});
        } else {
            cursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + tableName + " limit ?", new String[]{String.valueOf(500)});
        }

        if (cursor != null) {
            ArrayList<String> ids = new ArrayList<String>();
            JSONArray jsonArray = new JSONArray();
            List<String> list = new ArrayList<String>();

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Each row must have an integer _id column and a blob column named value.
                byte[] value = cursor.getBlob(cursor.getColumnIndex("value"));

                ids.add(String.valueOf(id));
                String object = byteArrayToJsonObj(value);
                if (needFormat) {
                    list.add(object);
                } else {
                    jsonArray.put(object);
                }
            }
            // Built even when no rows matched, so callers get empty collections rather than null.
            queryData = new QueryData(ids, jsonArray, list);

            cursor.close();
        }

        return queryData;
    }

    /**
     * 查询本地game表中缓存记录数
     *
     * @return
     */
    public int queryDbCount() {
        return queryCount(TABLE_GAME);
    }

    /**
     * Returns the number of rows changed, or -1 when the database is not open; it does not reopen
     * a closed database.
     */
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (table == null) {
            throw new IllegalArgumentException("tableName:" + null);
        }

        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            CommonUtil.loge(TAG, "Did you call method 'open' before you call this method?");
            return -1;
        }

        return mSQLiteDatabase.update(table, values, whereClause, whereArgs);
    }

    /**
     * Deletes audit rows whose day is strictly before the local day of the given timestamp, so
     * that day's counters remain; it goes through delete, which reopens a closed database.
     */
    public synchronized void washOldData(long timestamp) {
        String whereClause = "day <? ";
        String[] whereArgs = {
                String.valueOf(toDay(timestamp))
        };

        delete(TABLE_AUDIT, whereClause, whereArgs);
    }

}
