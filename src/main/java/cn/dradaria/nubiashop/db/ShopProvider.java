/*
 * Exposes the goods and sortinfo tables through a ContentProvider. A UriMatcher maps each incoming
 * URI to code 0 (the goods table), 1 (one goods row by numeric id) or 2 (sortinfo), and each data
 * method switches on that code to pick the table and the where clause. Every method gets its
 * database from the ShopDbHelper stored in onCreate. insert, query, update and delete catch any
 * exception and print it, so failures reach the caller only as a null or count return value, and
 * writes notify observers of the URI. insert keys rows by their image value and reuses a matching
 * row. bulkInsert calls insert for each row inside one transaction under the class lock, using the
 * static inBulkInsert flag to replace per-row notifications with one at the end.
 */
package cn.dradaria.nubiashop.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import database.ShopDbHelper;

/**
 * 提供goods与sortinfo表的数据存储和访问。
 */
public class ShopProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    // 数据库管理对象
    private ShopDbHelper dbHelper;
    // 批量插入期间不逐条发送变更通知
    private static boolean inBulkInsert = false;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("cn.dradaria.nubiashop", "goods", 0);
        uriMatcher.addURI("cn.dradaria.nubiashop", "goods/#", 1);
        uriMatcher.addURI("cn.dradaria.nubiashop", "sortinfo", 2);

    }

    // 批量插入
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Counts every non-null Uri from insert, which includes rows resolved to an existing id,
        // not only new ones. For example, three values where one has no image give 2.
        int count = 0;
        synchronized (ShopProvider.class) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // A null values array returns 0 before any transaction starts; the finally block
                // still clears the flag.
                if (db == null || values == null) {
                    return 0;
                }
                if (uriMatcher.match(uri) == 0 || uriMatcher.match(uri) == 2) {
                    // While this is set, insert() skips its per-row notifyChange, so one notification
                    // follows the loop. The flag is static and is read by insert() only under the
                    // class lock held here, so inserts on other threads wait and still notify.
                    inBulkInsert = true;
                }
                db.beginTransaction();
                // For a URI matching neither table, insert throws and catches internally,
                // returning null for each row. The loop then finishes with count 0, and the empty
                // transaction is still committed with no notification.
                for (int i = 0; i < values.length; i++) {
                    if (insert(uri, values[i]) != null) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                if (uriMatcher.match(uri) == 0 || uriMatcher.match(uri) == 2) {
                    inBulkInsert = false;
                    // Observers of the goods URI get one notification for both code 0 and code 2 bulk
                    // inserts; code 2 also notifies the sortinfo URI.
                    getContext().getContentResolver().notifyChange(Uri.parse("content://cn.dradaria.nubiashop/goods"), null);
                    if (uriMatcher.match(uri) == 2) {
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                // Cleared here as well, so an early return or an SQLiteException cannot leave
                // later single inserts without their notifications.
                inBulkInsert = false;
            }
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Starts at -1, so an unmatched URI, whose IllegalArgumentException is caught below, or
        // any other failure before a delete runs returns -1. A null database returns 0.
        int count = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            // Codes 0 and 1 both delete from goods; only code 2 switches the table.
            String table = "goods";
            switch (uriMatcher.match(uri)) {
                case 0:
                    count = db.delete(table, selection, selectionArgs);
                    break;
                case 1:
                    long id = ContentUris.parseId(uri);
                    // The id is a parsed long, so the clause stays numeric. An extra selection is
                    // ANDed on: goods/5 with "x=1" gives "_id  = 5 and (x=1)".
                    String where = "_id  = " + id;
                    if (selection != null && !selection.equals("")) {
                        where += " and (" + selection + ")";
                    }
                    count = db.delete(table, where, selectionArgs);
                    break;
                case 2:
                    table = "sortinfo";
                    count = db.delete(table, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("can not delete for this uri:" + uri);
            }
            // Notifies on the URI as given, even when no row was deleted; a goods/# delete
            // notifies the item URI.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs fall through the switch and return null.
        String item = null;
        switch (uriMatcher.match(uri)) {
            case 0:
                item = "vnd.android.cursor.dir/goods";
                break;
            case 1:
                item = "vnd.android.cursor.item/goods/#";
                break;
            case 2:
                item = "vnd.android.cursor.dir/sortinfo";
                break;
        }
        return item;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || values == null) {
                return null;
            }
            // Stays -1 when db.insert fails, and then no Uri is returned and nothing is notified.
            long rowId = -1;
            String table = "goods";
            String column = "_id";
            // The image value is the lookup key for both tables. A null image skips the whole
            // insert, and the method returns null.
            String address = values.getAsString("image");
            switch (uriMatcher.match(uri)) {
                case 2:
                    table = "sortinfo";
                    // sortinfo rows report their id from the sortid column, goods rows from _id.
                    column = "sortid";
                    address = values.getAsString("image");
                    // fall through: sortinfo uses the same insert logic as goods
                case 0:
                    if (address != null) {
                        // If a row with the same image exists, its id is returned and the new
                        // values are not written. Inserting image "a.png" twice therefore yields
                        // the same Uri both times and leaves the first row unchanged.
                        Cursor cursor = db.query(table, null, "image"
                                + " = ?", new String[]{address}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            rowId = cursor.getInt(cursor.getColumnIndexOrThrow(column));
                        } else {
                            rowId = db.insert(table, null, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (rowId >= 0) {
                            // Appends the id to the request URI. For example, goods with id 12
                            // gives .../goods/12; for code 2 the id is appended to the sortinfo
                            // URI.
                            result = ContentUris.withAppendedId(uri, rowId);
                            synchronized (ShopProvider.class) {
                                if (!inBulkInsert) {
                                    getContext().getContentResolver().notifyChange(uri, null);
                                }
                            }
                        }
                    }
                    break;
                // goods/# (code 1) and unmatched URIs end here; the catch below turns the
                // exception into a null return.
                default:
                    throw new IllegalArgumentException("can not insert for this uri:" + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean onCreate() {
        // No database is opened here; each data method asks the helper for one on every call.
        dbHelper = ShopDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            // Unmatched URIs leave result null, so the caller gets null rather than an exception.
            switch (uriMatcher.match(uri)) {
                case 0:
                    result = db.query("goods", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 1:
                    long id = ContentUris.parseId(uri);
                    // Builds the same id-plus-selection clause as delete. For example, goods/5
                    // with "price>0" gives "_id = 5 AND (price>0)".
                    String where = "_id = " + id;
                    if (selection != null && !selection.equals("")) {
                        where += " AND (" + selection + ")";
                    }
                    result = db.query("goods", projection, where,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 2:
                    result = db.query("sortinfo", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
            }
            if (result != null) {
                // Ties the cursor to the request URI, so a notifyChange on that URI from the write
                // methods marks it as changed.
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Stays 0 for goods/#, unmatched URIs and failures, because the thrown
        // IllegalArgumentException is caught below.
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            String table = "goods";
            switch (uriMatcher.match(uri)) {
                case 0:
                    break;
                case 2:
                    table = "sortinfo";
                    break;
                default:
                    throw new IllegalArgumentException("can not update for this uri:" + uri);
            }
            // The update is limited only by selection; with a null selection SQLiteDatabase.update
            // changes every row of the chosen table.
            count = db.update(table, values, selection, selectionArgs);
            // Notifies even when count is 0.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }
}
