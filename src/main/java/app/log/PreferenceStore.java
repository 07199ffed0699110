/*
 * Wraps one named SharedPreferences file, private by default, for string reads and writes. Every
 * access checks for a null preferences object: reads then return the default and writes are
 * skipped.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public PreferenceStore(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    private SharedPreferences.Editor getEditor() {
        if (prefs == null) {
            return null;
        }
        return prefs.edit();
    }

    public String getStringOrEmpty(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor prefsEditor = getEditor();
        if (prefsEditor == null) {
            return;
        }
        prefsEditor.putString(key, value);
        // commit writes synchronously on the calling thread.
        prefsEditor.commit();
    }
}
