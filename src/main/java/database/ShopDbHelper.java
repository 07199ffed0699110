/*
 * Process-wide SQLiteOpenHelper for the shop database at schema version 2, holding two tables.
 * goods holds image, link, sort order, start and end times, title and type; sortinfo holds image,
 * link, category name and sort id. getInstance creates the helper on first use under a class lock,
 * and close clears it so the next getInstance builds a new one.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dradaria.nubiashop.utils.LogUtils;

public class ShopDbHelper extends SQLiteOpenHelper {

    private static final String TAG = ShopDbHelper.class.getSimpleName();
    /**
     * Shared helper; null until the first getInstance call and again after close.
     */
    private static ShopDbHelper instance = null;

    private ShopDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade request logs and then throws. Any upgrade drops both tables with their rows,
        // then recreates them empty.
        if (oldVersion > newVersion) {
            LogUtils.debugWithTag(TAG, "Illegal update request: can't downgrade from " + oldVersion
                    + " to " + newVersion
                    + ". Did you forget to wipe data?");
            throw new IllegalArgumentException();
        }
        dropTables(db);
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets createTables run without error on tables that already exist.
        String cmdCreateGoodTable =
                "CREATE TABLE IF NOT EXISTS goods ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "image TEXT NOT NULL," +
                        "link TEXT NOT NULL," +
                        "sortnum INTEGER," +
                        "starttime LONG," +
                        "endtime LONG," +
                        "title TEXT," +
                        "type INTEGER DEFAULT 0 )";

        String cmdCreateSortInfoTable =
                "CREATE TABLE IF NOT EXISTS sortinfo ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "image TEXT NOT NULL," +
                        "link TEXT NOT NULL," +
                        "catename TEXT NOT NULL," +
                        "sortid INTEGER )";
        db.execSQL(cmdCreateGoodTable);
        db.execSQL(cmdCreateSortInfoTable);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS goods");
        db.execSQL("DROP TABLE IF EXISTS sortinfo");
    }

    public static ShopDbHelper getInstance(Context context) {
        synchronized (ShopDbHelper.class) {
            if (instance == null) {
                // Only the first caller's context is kept; later contexts are ignored until close
                // clears the instance.
                instance = new ShopDbHelper(context, "nubiaShop.db", 2);
            }
            return instance;
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        synchronized (ShopDbHelper.class) {
            instance = null;
        }
    }
}
