/*
 * Stores strings and Java-serialized objects in the default SharedPreferences, with objects saved
 * as Base64 strings under a tag. One shared instance holds the preferences and editor, which are
 * opened either by setContext or lazily by ensureInitialized from the static context. setContext
 * must therefore have been called before the first read or write. Every write uses commit, so it
 * finishes writing before the call returns.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SpHelper{

    private static final SpHelper instance = new SpHelper();
    /**
     * Static and set by setContext; ensureInitialized reads it only while the preferences are
     * still unopened.
     */
    private static Context context;
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;

    public static SpHelper getInstance() {
        return instance;
    }

    /**
     * Opens the preferences and creates the editor once, so later calls with another context keep
     * the first preferences.
     */
    private synchronized void init(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            new StringBuilder().append("open: ")
                    .append(Thread.currentThread().getName()).toString();
            new StringBuilder().append("sp第一次初始化:")
                    .append(preferences.getAll()).toString();
            editor = preferences.edit();
            preferences.getAll().size();
        }
    }

    /**
     * Returns null when the tag is missing or its value can't be decoded or deserialized. clazz is
     * not checked and the cast is unchecked, so a type mismatch appears as a ClassCastException
     * where the caller uses the result.
     */
    public <T> T getObject(String tag, Class<T> clazz) {
        ensureInitialized();
        if (preferences.contains(tag)) {
            ByteArrayInputStream inputStream = null;
            ObjectInputStream ois = null;
            String objBase64 = preferences.getString(tag, null);
            try {
                // Flag 0 is Base64.DEFAULT, which matches the encoding in putObject.
                byte[] base64Bytes = Base64.decode(objBase64, 0);
                inputStream = new ByteArrayInputStream(base64Bytes);
                ois = new ObjectInputStream(inputStream);
                Object res = ois.readObject();
                LogUtils.verboseWithTag("SPHelper", "getObject success");
                return (T) res;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.verboseWithTag("SPHelper", "getObject error");
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.verboseWithTag("SPHelper", "getObject error1");
                }
            }
        }
        return null;
    }


    /**
     * A non-string value stored under the tag makes getString throw; that exception is caught and
     * defValue is returned.
     */
    public synchronized String getString(String tag, String defValue) {
        ensureInitialized();
        String res = null;
        try {
            res = preferences.getString(tag, defValue);
        } catch (Exception e) {
            res = defValue;
        }
        return res;
    }

    public void setContext(Context c) {
        SpHelper.context = c;
        init(c);
    }

    /**
     * Unlike init, this method is not synchronized and takes no context, so it depends on the
     * static context set earlier by setContext.
     */
    protected void ensureInitialized() {
        if (preferences == null) {
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            editor = preferences.edit();
            preferences.getAll().size();
        }
    }


    /**
     * obj and every object it reaches must be Serializable. Otherwise writeObject throws, the
     * exception is printed, and the old value under tag stays.
     */
    public void putObject(String tag, Object obj) {
        ensureInitialized();
        ObjectOutputStream outputStream = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            outputStream = new ObjectOutputStream(stream);
            outputStream.writeObject(obj);
            // Encodes the serialized bytes as Base64, where every 3 bytes become 4 characters.
            String objBase64 = new String(Base64.encode(stream.toByteArray(),
                    0));
            editor.putString(tag, objBase64);
            editor.commit();
            LogUtils.verboseWithTag("SPHelper", "putObject success");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.verboseWithTag("SPHelper", "对象保存失败");
        } finally {
            try {
                stream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.verboseWithTag("SPHelper", "对象保存失败1");
            }
        }
    }

    /**
     * commit writes synchronously, so the value is persisted by the time this method returns.
     */
    public synchronized void putString(String tag, String value) {
        ensureInitialized();
        editor.putString(tag, value);
        editor.commit();
    }

}
