/*
 * Static helpers for reading and writing SharedPreferences values. Each public method picks a file
 * and forwards to one private reader or writer per value type. The file is either the shared
 * public file, the current user's private file named from the account uid, or a name the caller
 * passes in. Every reader returns the default and every writer does nothing when the file name is
 * empty. Reads other than booleans relax StrictMode disk-read checks during the lookup. Writes use
 * apply, except writeBoolean, which commits synchronously and logs.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.StrictMode;
import android.text.TextUtils;

import cn.dradaria.nubiashop.model.Account;

import java.util.Set;

public class PrefEditor {

    /**
     * Prefix joined with the account uid, giving each user a separate private file.
     */
    private static final String PRIVATE_PREF_FILE = "private_";

    private static final String PUBLIC_PREF_FILE = "public";

    /**
     * Clears only the current user's private file; the public file and other users' files are left
     * as they are.
     */
    public static void clear(Context context){
        SharedPreferences pref = context.getSharedPreferences(getPrivatePrefFile(),
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // apply makes the cleared state visible to reads at once but writes it to disk in the
        // background.
        editor.clear();

        editor.apply();
    }

    /**
     * Clears any named file, including the public one, with the same background apply.
     */
    public static void clear(Context context, String file){
        SharedPreferences pref = context.getSharedPreferences(file,
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.clear();

        editor.apply();
    }

    /**
     * Builds the name from the uid at call time, e.g. a uid of 42 gives private_42. Because the
     * prefix is not empty, the empty-name guards in the readers and writers never trip for the
     * overloads that use this.
     */
    private static String getPrivatePrefFile(){
        //当前用户的私有文件名 (不同用户会有不同)
        return PRIVATE_PREF_FILE + Account.INSTANCE.getUid();
    }

    /**
     * @param fileName File Name
     * @param key Key
     * @param defValue Default Value
     * @return Value
     */
    private static boolean readBoolean(Context context, String fileName, String key, boolean defValue) {

        // Unlike the other readers, this one reads under the caller's current StrictMode policy.
        if (TextUtils.isEmpty(fileName))
            return defValue;

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);

        boolean value =  pref.getBoolean(key, defValue);

        // Logs the file, key, value and context on every boolean read.
        LogUtils.infoWithTag("shops","readBoolean--->: " + " fileName-->" + fileName + "key-->" + key
                +"value--->" + value + "context-->" + context.toString());

        return value;
    }

    /**
     * @param fileName File Name
     * @param key Key
     * @param defValue Default Value
     * @return Value
     */
    private static int readInt(Context context, String fileName, String key, int defValue) {

        if (TextUtils.isEmpty(fileName))
            return defValue;

        // The current policy is saved before disk reads are allowed and restored after the lookup,
        // so the relaxation covers only this read.
        StrictMode.ThreadPolicy threadPolicy =
                StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);

        // getInt returns defValue when the key is absent; a key stored with a different type makes
        // it throw ClassCastException.
        int value = pref.getInt(key, defValue);

        StrictMode.setThreadPolicy(threadPolicy);

        return value;
    }

    /**
     * @param fileName File Name
     * @param key Key
     * @param defValue Default Value
     * @return Value
     */
    private static long readLong(Context context, String fileName, String key, long defValue) {

        if (TextUtils.isEmpty(fileName))
            return defValue;

        StrictMode.ThreadPolicy threadPolicy =
                StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);

        long value = pref.getLong(key, defValue);

        StrictMode.setThreadPolicy(threadPolicy);

        return value;
    }

    /**
     * Despite the private name, it reads whatever file is given; every file here is opened in
     * MODE_PRIVATE.
     */
    public static boolean readPrivateBoolean(Context context, String fileName, String key, boolean defValue) {
        return readBoolean(context, fileName, key, defValue);
    }

    public static boolean readPrivateBoolean(Context context, String key, boolean defValue) {
        return readBoolean(context, getPrivatePrefFile(), key, defValue);
    }

    public static int readPrivateInt(Context context, String key, int defValue) {
        return readInt(context, getPrivatePrefFile(), key, defValue);
    }

    public static int readPrivateInt(Context context, String fileName, String key, int defValue) {
        return readInt(context, fileName, key, defValue);
    }

    public static long readPrivateLong(Context context, String key, long defValue) {
        return readLong(context, getPrivatePrefFile(), key, defValue);
    }

    public static long readPrivateLong(Context context, String fileName, String key, long defValue) {
        return readLong(context, fileName, key, defValue);
    }

    /**
     * Forwards to the file-name overload with the current user's private file.
     */
    public static String readPrivateString(Context context, String key, String defValue) {
        return readPrivateString(context, getPrivatePrefFile(), key, defValue);
    }

    public static String readPrivateString(Context context, String fileName, String key, String defValue) {
        return readString(context, fileName, key, defValue);
    }

    public static Set<String> readPrivateStringSet(Context context, String fileName, String key, Set<String> defValue) {
        return readStringSet(context, fileName, key, defValue);
    }

    /**
     * The public file is shared by all users and is not tied to the account uid.
     */
    public static boolean readPublicBoolean(Context context, String key, boolean defValue) {
        return readBoolean(context, PUBLIC_PREF_FILE, key, defValue);
    }

    public static int readPublicInt(Context context, String key, int defValue) {
        return readInt(context, PUBLIC_PREF_FILE, key, defValue);
    }

    public static String readPublicString(Context context, String key, String defValue) {
        return readString(context, PUBLIC_PREF_FILE, key, defValue);
    }

    /**
     * @param fileName File Name
     * @param key Key
     * @param defValue Default Value
     * @return Value
     */
    private static String readString(Context context, String fileName, String key, String defValue) {

        if (TextUtils.isEmpty(fileName))
            return defValue;

        StrictMode.ThreadPolicy threadPolicy =
                StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);

        final String value = pref.getString(key, defValue);

        StrictMode.setThreadPolicy(threadPolicy);

        return value;
    }

    private static Set<String> readStringSet(Context context, String fileName, String key, Set<String> defValue){
        if (TextUtils.isEmpty(fileName))
            return defValue;

        // Same save, relax and restore pattern as readInt, applied to a string-set lookup.
        StrictMode.ThreadPolicy threadPolicy =
                StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);

        // The result is either the stored instance or defValue; under the SharedPreferences
        // contract, callers must not modify the returned set.
        final Set<String> value = pref.getStringSet(key, defValue);

        StrictMode.setThreadPolicy(threadPolicy);

        return value;
    }

    /**
     * 写布尔类型的值
     *
     * @param fileName File Name
     * @param key Key
     * @param value Value
     */
    private static void writeBoolean(Context context, String fileName, String key, boolean value) {

        if (TextUtils.isEmpty(fileName))
            return;

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // commit blocks until the disk write finishes, unlike the apply used by the other writers;
        // its boolean result is ignored.
        editor.commit();

        LogUtils.infoWithTag("shops","writeBoolean--->: " + " fileName-->" + fileName + "key-->" + key
                +"value--->" + value + "context-->" + context.toString());
    }

    /**
     * 写int类型的值
     *
     * @param fileName File Name
     * @param key Key
     * @param value Value
     */
    private static void writeInt(Context context, String fileName, String key, int value) {

        if (TextUtils.isEmpty(fileName))
            return;

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(key, value);
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 写long类型的值
     *
     * @param fileName
     *            File Name
     * @param key
     *            Key
     * @param value
     *            Value
     */
    private static void writeLong(Context context, String fileName, String key, long value) {

        if (TextUtils.isEmpty(fileName))
            return;

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void writePrivateBoolean(Context context, String fileName, String key, boolean value) {
        writeBoolean(context, fileName, key, value);
    }

    public static void writePrivateBoolean(Context context, String key, boolean value) {
        writeBoolean(context, getPrivatePrefFile(), key, value);
    }

    public static void writePrivateInt(Context context, String key, int value) {
        writeInt(context, getPrivatePrefFile(), key, value);
    }


    public static void writePrivateLong(Context context, String key, long value) {
        writeLong(context, getPrivatePrefFile(), key, value);
    }

    /**
     * Writes to the file of the user logged in at call time; after the uid changes, the same key
     * goes to a different file.
     */
    public static void writePrivateString(Context context, String key, String value) {
        writeString(context, getPrivatePrefFile(), key, value);
    }

    public static void writePrivateString(Context context, String fileName, String key, String value) {
        writeString(context, fileName, key, value);
    }

    public static void writePrivateStringSet(Context context, String fileName, String key, Set<String> value) {
        writeStringSet(context, fileName, key, value);
    }

    public static void writePublicBoolean(Context context, String key, boolean value) {
        writeBoolean(context, PUBLIC_PREF_FILE, key, value);
    }

    public static void writePublicInt(Context context, String key, int value) {
        writeInt(context, PUBLIC_PREF_FILE, key, value);
    }

    public static void writePublicString(Context context, String key, String value) {
        writeString(context, PUBLIC_PREF_FILE, key, value);
    }

    /**
     * 写String类型的值
     *
     * @param fileName
     *            File Name
     * @param key
     *            Key
     * @param value
     *            Value
     */
    private static void writeString(Context context, String fileName, String key, String value) {

        if (TextUtils.isEmpty(fileName))
            return;

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // Putting a null value removes the key, under SharedPreferences editor rules.
        editor.putString(key, value);
        editor.apply();
    }

    private static void writeStringSet(Context context, String fileName, String key, Set<String> value){
        if (TextUtils.isEmpty(fileName))
            return;

        SharedPreferences pref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }
}
