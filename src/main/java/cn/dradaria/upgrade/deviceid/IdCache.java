package cn.dradaria.upgrade.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * To load ids from cache and save ids into cache
 */
public class IdCache {
    private static final String TAG = "IdCache";

    /**
     * To load a string entry in cache as the caller specified
     * 
     * @param context The caller's context
     * @param spName The name of shared preferences
     * @param key The entry's key to load
     * @return Value of the key
     */
    static String load(Context context, String spName, String key) {
        // Returns null on bad arguments, or when the read throws, for instance when the key holds
        // a non-string value.
        if (context == null || TextUtils.isEmpty(spName) || TextUtils.isEmpty(key)) {
            return null;
        }

        String value = null;
        SharedPreferences pref = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (pref != null) {
            try {
                value = pref.getString(key, null);
            } catch (Exception e) {
                // Ignore
            }
        }
        return value;
    }

    /**
     * To load a group of string entries in cache as the caller specified
     * 
     * @param context The caller's context
     * @param spName The name of shared preferences
     * @param keys The entry's keys to load
     * @param values Output value for each key
     */
    static void load(Context context, String spName, String[] keys, String[] values) {
        // On null or mismatched arrays, nothing is written to values. An entry with an empty key
        // or a failing read keeps its prior value.
        if (context == null || TextUtils.isEmpty(spName) || keys == null || keys.length <= 0
                || values == null || keys.length != values.length) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (pref != null) {
            for (int i = 0; i < keys.length; i++) {
                if (!TextUtils.isEmpty(keys[i])) {
                    try {
                        values[i] = pref.getString(keys[i], null);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
        }
    }

    /**
     * To load a string cursor from DB or CP as the caller specified
     * 
     * @param cursor The cursor has been queried
     * @param column The expected column name
     * @param closeCursor true to close the cursor after reading otherwise not
     * @return Value of the column
     */
    static String loadFromCursor(Cursor cursor, String column, boolean closeCursor) {
        String value = null;
        if (cursor != null && !TextUtils.isEmpty(column)) {
            try {
                // Reads only the row after the cursor's current position, which is the first row
                // on a fresh cursor.
                if (cursor.moveToNext()) {
                    int colIndex = cursor.getColumnIndex(column);
                    if (colIndex >= 0) {
                        value = cursor.getString(colIndex);
                    }
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        // The cursor is closed even when reading failed or found no row.
        if (closeCursor && cursor != null) {
            cursor.close();
        }

        return value;
    }

    /**
     * To load a group of string entries as the caller specified from Cursor from
     * database or ContentProvider
     * 
     * @param cursor Cursor from DB or CP from query
     * @param columns An array of column names to load
     * @param values Output value for each entry or column
     * @param closeCursor true to close the cursor after reading otherwise not
     * @return true if load Cursor successful, false otherwise
     */
    static boolean loadFromCursor(Cursor cursor, String[] columns, String[] values,
            boolean closeCursor) {
        boolean loaded = false;
        if (cursor != null && columns != null && columns.length > 0 && values != null
                && columns.length == values.length) {
            try {
                // Returns true once a row exists, even if no requested column is present.
                if (cursor.moveToNext()) {
                    loaded = true;
                    for (int i = 0; i < columns.length; i++) {
                        if (TextUtils.isEmpty(columns[i])) {
                            continue;
                        }

                        int colIndex = cursor.getColumnIndex(columns[i]);
                        if (colIndex >= 0) {
                            try {
                                // Each column has its own catch, so one unreadable column does not
                                // stop the rest.
                                values[i] = cursor.getString(colIndex);
                            } catch (Exception e) {
                                // Just ignore failed query if it happens
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        if (closeCursor && cursor != null) {
            cursor.close();
        }
        return loaded;
    }

    /**
     * To save a string entry in cache as the caller specified
     * 
     * @param context The caller's context
     * @param spName The name of shared preferences
     * @param key The entry's key to save
     * @param value The value of the key
     * @param commitNow true to call commit() rather than apply()
     */
    static void save(Context context, String spName, String key, String value, boolean commitNow) {
        if (context == null || TextUtils.isEmpty(spName) || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                // A null value removes the key from SharedPreferences.
                editor.putString(key, value);
                // commit() writes synchronously and reports success. apply() writes in the
                // background.
                if (commitNow) {
                    if (!editor.commit()) {
                        new StringBuilder().append("Failed to commit pref ").append(key);
                    }
                } else {
                    editor.apply();
                }
            }
        }
    }

    /**
     * To save a group of string entries in cache as the caller specified
     * 
     * @param context The caller's context
     * @param spName The name of shared preferences
     * @param keys The entry's keys to save
     * @param values The values of each key
     * @param commitNow true to call commit() rather than apply()
     */
    static void save(Context context, String spName, String[] keys, String[] values,
            boolean commitNow) {
        if (context == null || TextUtils.isEmpty(spName) || keys == null || keys.length <= 0
                || values == null || keys.length != values.length) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                for (int i = 0; i < keys.length; i++) {
                    if (!TextUtils.isEmpty(keys[i])) {
                        // Null values remove their keys. A later load then returns null for them,
                        // for example the UDID when unset.
                        editor.putString(keys[i], values[i]);
                    }
                }

                if (commitNow) {
                    editor.commit();
                } else {
                    editor.apply();
                }
            }
        }
    }
}
