package com.dradaria.reyun.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's store: "game" holds the events waiting for upload ("track" has the same layout), with
 * priority the insert time in epoch seconds; "audit" counts events per account and day.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "reyun.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS game (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " what TEXT, value BLOB, priority INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS track (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " what TEXT, value BLOB, priority INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS audit (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_id TEXT, day INTEGER, event_name TEXT, count INTEGER, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
