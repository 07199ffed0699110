/*
 * Reads and writes single values in SharedPreferences files opened with MODE_PRIVATE. The
 * readPrivate* and writePrivate* overloads without a file argument use PRIVATE_PREF_FILE, and the
 * readPublic* and writePublic* methods use PUBLIC_PREF_FILE. Overloads that take a file name
 * forward it unchanged to the private read and write helpers, which return the default or do
 * nothing when the name is null or empty. Boolean writes use commit, which writes synchronously;
 * string, int and long writes use apply, which updates memory at once and writes to disk in the
 * background.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefEditor {
	private static final String PRIVATE_PREF_FILE = "private_upgrade_config";
	private static final String PUBLIC_PREF_FILE = "public";
    /**
     * appName is passed as the preference file name, so this reads from the file called appName,
     * not from the private file.
     */
    public static boolean readPrivateBoolean (
            Context context, String appName,
            String key, boolean defaultValue) {
        return readBoolean(context, appName,
                key, defaultValue);
    }

    private static String getPrivatePrefFile(){
    	return PRIVATE_PREF_FILE;
    }
    /**
     * Shared by every boolean read. An empty file name returns defaultValue before
     * getSharedPreferences is called.
     */
    private static boolean readBoolean (
            Context context, String prefFile,
            String key, boolean defaultValue) {
        if(TextUtils.isEmpty(prefFile))
        	return defaultValue;
        SharedPreferences prefs = context.getSharedPreferences(
        		prefFile, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }
    
    private static String readString(
            Context context, String prefFile,
            String key, String defaultValue) {
        if(TextUtils.isEmpty(prefFile))
        	return defaultValue;
    	SharedPreferences prefs = context.getSharedPreferences(
        		prefFile, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
       
    }
    
    public static boolean readPrivateBoolean (
            Context context, 
            String key, boolean defaultValue) {
        return readBoolean(context, getPrivatePrefFile(),
                key, defaultValue);
    }
    
    /**
     * The parameter named String is the preference key.
     */
    public static int readPrivateInt(Context context,
			String String,int defaultValue){
		
    	return readInt(context, getPrivatePrefFile(),
    			String, defaultValue);
    	
	}
    /**
     * getInt throws ClassCastException if the key holds a value of another type, for example one
     * stored by writePrivateLong.
     */
    private static int readInt(Context context, String prefFile,
			String String,int defaultValue){
		if(TextUtils.isEmpty(prefFile))
			return defaultValue;
		SharedPreferences sh = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
		return sh.getInt(String,defaultValue);
	}
    
    private static long readLong(Context context, String prefFile,
			String String,long defaultValue){
		if(TextUtils.isEmpty(prefFile))
			return defaultValue;
		SharedPreferences sh = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
		return sh.getLong(String,defaultValue);
	}
    public static long readPrivateLong(Context context
    		,String key,long defaultValue){
    	return readLong(context, getPrivatePrefFile(), key, defaultValue);
    }
    /**
     * Reads from the caller's file rather than PRIVATE_PREF_FILE; prefFile is passed straight
     * through.
     */
    public static long readPrivateLong(Context context,String prefFile
    		,String key,long defaultValue){
    	return readLong(context, prefFile, key, defaultValue);
    }

    public static String readPrivateString (
            Context context,
            String key, String defaultValue) {
        return readPrivateString(context, getPrivatePrefFile(),
        		key, defaultValue);
    }
    /**
     * Reads from the caller's file; the three-argument overload above fills in PRIVATE_PREF_FILE.
     */
    public static String readPrivateString (
            Context context, String prefFile,
            String key, String defaultValue) {
        return readString(context, prefFile, key, defaultValue);
    }

    public static boolean readPublicBoolean(
            Context context, String name, boolean defaultValue) {
        return readBoolean(context, PUBLIC_PREF_FILE,
                name, defaultValue);
    }
    public static int readPublicInt(
            Context context, String name, int defaultValue) {
        return readInt(context, PUBLIC_PREF_FILE,
                name, defaultValue);
    }

    public static String readPublicString (
            Context context,
            String key, String defaultValue) {
        return readString(context, PUBLIC_PREF_FILE,
                key, defaultValue);
    }
    
    
    /**
     * commit blocks the calling thread until the value is on disk and returns a success flag,
     * which is discarded here.
     */
    private static void writeBoolean(
            Context context, String prefFile,
            String key, boolean value) {
    	if(TextUtils.isEmpty(prefFile))
    		return;
    	SharedPreferences prefs = context.getSharedPreferences(
        		prefFile, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    /**
     * apply returns at once, so a read straight after sees the new value in memory even before it
     * reaches disk.
     */
    private static void writeString(
            Context context, String prefFile,
            String key, String value) {
    	 if(TextUtils.isEmpty(prefFile))
			return;
    	SharedPreferences prefs = context.getSharedPreferences(
        		prefFile, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
    
    
    /**
     * The parameter named defaultValue is the value actually stored.
     */
    public static void writePrivateBoolean(
            Context context,
            String key, boolean defaultValue) {
        writeBoolean(context, getPrivatePrefFile(),
                key, defaultValue);
    }
    /**
     * Writes to the caller's file; an empty prefFile makes this a no-op.
     */
    public static void writePrivateBoolean(
            Context context,String prefFile,
            String key, boolean defaultValue) {
        writeBoolean(context, prefFile,
                key, defaultValue);
    }

    public static void writePrivateString (
            Context context,
            String key, String value) {
        writeString(context, getPrivatePrefFile(), key, value);
    }
    

    public static void writePrivateString (
            Context context, String prefFile,
            String key, String value) {
        writeString(context, prefFile, key, value);
    }
 
    public static void writePublicBoolean(
            Context context, String key, boolean value) {
            writeBoolean(context, PUBLIC_PREF_FILE, key, value);
    }
    
    public static void writePublicInt(
            Context context, String name, int value) {
    	writeInt(context, PUBLIC_PREF_FILE, name, value);
    }
    
    private static void writeLong(Context context, String prefFile,
			String key,long value){
		if(TextUtils.isEmpty(prefFile))
			return;
		SharedPreferences sh = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
		SharedPreferences.Editor sp = sh.edit();
		sp.putLong(key, value);
		sp.apply();
	}
    public static void writePrivateLong(Context context, String key,long value){
    	writeLong(context, getPrivatePrefFile(), key, value);
    }
    private static void writeInt(Context context, String prefFile,
			String key,int value){
    	
		if(TextUtils.isEmpty(prefFile))
			return;
		
    	SharedPreferences sh = context.getSharedPreferences(prefFile,Context.MODE_PRIVATE);
		SharedPreferences.Editor sp = sh.edit();
		sp.putInt(key, value);
		sp.apply();
	}
    public static void writePrivateInt(Context context, String key,int value){
    	writeInt(context, getPrivatePrefFile(), key, value);
    }

    public static void writePublicString (
            Context context,
            String key, String value) {
        	writeString(context, PUBLIC_PREF_FILE,
                    key, value);
    }
    
    /**
     * Removes every key from the private file only; the public file and any caller-named files are
     * untouched.
     */
    public static void clear(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(
        		getPrivatePrefFile(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.clear();
    	editor.apply();
	}
}
