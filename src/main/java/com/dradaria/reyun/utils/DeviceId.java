/*
 * Collects hardware identifiers, keeps a persisted random id, and picks one string to stand for
 * the device. refresh drives everything: it can reload the SharedPreferences cache, then merge ids
 * from an optional content provider and from TelephonyManager and system properties read by
 * reflection. It then sorts the lists and writes the cache back when anything changed. It also
 * maintains a fallback id that exists only while no IMEI or MEID is known. The getters read fields
 * that refresh fills, so call refresh first; only refresh is synchronized.
 */
package com.dradaria.reyun.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

public class DeviceId {

    /**
     * Receives the old and new id when an identifier changes. mForce is true when a remote
     * provider forced a new random id over a real local one, and false when the fallback id is
     * dropped in favour of a hardware-based id.
     */
    public static interface IdChangedListener{
        public void onIdChanged(String mOldId, String mNewId, boolean mForce);
    }

    /**
     * getMeid results equal to this are never stored, and getDeviceId skips it in the MEID list.
     */
    public static final String INVALID_MEID = "00000000000000";
    /**
     * Placeholder meaning no value: empty IMEIs are stored as it, serialize drops it, and
     * getDeviceId and getImei skip it.
     */
    public static final String FAKE_ID = "00000000";

    /**
     * These keys serve both as SharedPreferences keys in the cache and as the column names read
     * from the remote provider cursor.
     */
    public static final String KEY_IMEIS = "device_ids_imeis";
    public static final String KEY_MEIDS = "device_ids_meids";
    public static final String KEY_SERIAL = "device_ids_serial";
    public static final String KEY_GRNDID = "device_ids_grndid";
    public static final String KEY_LRNDID = "device_ids_lrndid";

    private static final String TAG = "DeviceId";
    private static final String SP_CACHE = "device_ids_cache";

    /**
     * Reflection helper; every failure comes back as null rather than as an exception.
     */
    private ClassAccessor mCA = new ClassAccessor();
    /**
     * Sorted at the end of each refresh; may contain FAKE_ID when a slot reported no IMEI.
     */
    private ArrayList<String> mIMEIs = new ArrayList<String>();
    private ArrayList<String> mMEIDs = new ArrayList<String>();
    private String mSerial = FAKE_ID;

    /**
     * Random id generated once and persisted; FAKE_ID means it has not been generated or loaded
     * yet.
     */
    private String mGRNDID = FAKE_ID;

    /**
     * Fallback id mirrored in preferences under KEY_LRNDID; null whenever a real IMEI or any MEID
     * has been seen.
     */
    private String mLRNDID;
    
    private String mRemoteProviderUri;
    /**
     * When true, a non-empty random id from the remote provider replaces the local one.
     */
    private boolean mForceRemoteRNDID;

    private IdChangedListener mListener;

    public void setIdChangedListener(IdChangedListener listener){
        mListener = listener;
    }

    public DeviceId(String remoteUri, boolean forceRemoteRNDID) {
        mRemoteProviderUri = remoteUri;
        mForceRemoteRNDID = forceRemoteRNDID;
    }

    /**
     * Pass firstLoad as true on the first call so the lists start from the cache; later calls
     * merge new readings into the existing lists, which within refresh only grow.
     */
    public synchronized void refresh(Context context, boolean firstLoad) {
        if (context == null) {
            return;
        }
        
        try {
            // Try to load from sp cache first, to make instance's data
            // consistent with sp cache, otherwise same IMEI may be saved
            // twice in instance while only once in sp cache.
            if (firstLoad) {
                load(context);
            }

            // Copies are taken because updateData mutates the lists in place, and the comparison
            // below needs the pre-update values.
            ArrayList<String> oldImeis, oldMeids;
            oldImeis = new ArrayList<String>(mIMEIs);
            oldMeids = new ArrayList<String>(mMEIDs);
            String oldSerial = mSerial;
            String oldGrndid = mGRNDID;
            updateData(context);
            // Sorting makes equality independent of discovery order, so the same ids found in a
            // different order do not trigger a save.
            if (!mIMEIs.isEmpty())
                Collections.sort(mIMEIs);
            if (!mMEIDs.isEmpty())
                Collections.sort(mMEIDs);

            // mSerial and mGRNDID are never null here, since they start as FAKE_ID and are only
            // replaced with non-empty values.
            if (!(oldImeis.equals(mIMEIs) && oldMeids.equals(mMEIDs)
                    && oldSerial.equals(mSerial) && oldGrndid.equals(mGRNDID))) {
                save(context);
            }

            // Reloads mLRNDID from preferences each time instead of trusting the in-memory copy.
            getLRNDID(context);

            // Example: IMEIs [FAKE_ID] and no MEIDs make getImei return null, so the else branch
            // copies mGRNDID into the fallback id once. A later refresh that finds a real IMEI
            // clears it and reports old fallback to new device id.
            if (getImei() != null || mMEIDs.size() > 0) {
                if (mLRNDID != null) {
                    String oldLrndid = mLRNDID;
                    // Passing null to putString removes the key, so the fallback disappears from
                    // the cache as well.
                    setLRNDID(context, null);
                    if(mListener != null){
                        mListener.onIdChanged(oldLrndid, getDeviceId(), false);
                    }
                }
            } else {
                if (mLRNDID == null) {
                    setLRNDID(context, mGRNDID);
                }
            }
        } catch (Exception e) {
            CommonUtil.printStackTrace(e);
        }
    }

    /**
     * Sets mLRNDID from the cache instead of returning it; a missing or empty value leaves it
     * null.
     */
    private void getLRNDID(Context context) {
        mLRNDID = null;
        SharedPreferences pref = context.getSharedPreferences(SP_CACHE,
                Context.MODE_PRIVATE);
        if (pref != null) {
            String lrndid = pref.getString(KEY_LRNDID, null);
            if (!TextUtils.isEmpty(lrndid)) {
                mLRNDID = lrndid;
            }
        }
    }

    /**
     * Updates the field and the cache together. apply writes asynchronously, so the field is the
     * up-to-date copy immediately.
     */
    private void setLRNDID(Context context, String lrndid) {
        mLRNDID = lrndid;
        SharedPreferences pref = context.getSharedPreferences(SP_CACHE,
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(KEY_LRNDID, mLRNDID);
                editor.apply();
            }
        }
    }

    /**
     * Lists and serial are reset first so the cache replaces, rather than merges with, the
     * in-memory state. mGRNDID is only filled from the cache while it is unset, so an id already
     * in memory is not overwritten.
     */
    private void load(Context context) {
        mIMEIs.clear();
        mMEIDs.clear();
        mSerial = FAKE_ID;

        if (TextUtils.isEmpty(mGRNDID)) {
            mGRNDID = FAKE_ID;
        }

        try {
            SharedPreferences pref = context.getSharedPreferences(SP_CACHE,
                    Context.MODE_PRIVATE);
            if (pref != null) {
                String imeis = pref.getString(KEY_IMEIS, null);
                String meids = pref.getString(KEY_MEIDS, null);
                unserialize(imeis, mIMEIs);
                unserialize(meids, mMEIDs);
                String serial = pref.getString(KEY_SERIAL, null);
                if (!TextUtils.isEmpty(serial)) {
                    mSerial = serial;
                }
                String grndid = pref.getString(KEY_GRNDID, null);
                if (!TextUtils.isEmpty(grndid)
                        && (TextUtils.isEmpty(mGRNDID) || FAKE_ID.equals(mGRNDID))) {
                    mGRNDID = grndid;
                }
            }
        } catch (Exception e) {
            CommonUtil.printStackTrace(e);
        }
    }

    /**
     * Merges ids published by a content provider, reading only the first cursor row. Lists are
     * appended with duplicates skipped, and the serial is taken when it is non-empty.
     */
    private void updateFromRemote(Context context) {
        if (!TextUtils.isEmpty(mRemoteProviderUri)) {
            Cursor cr = null;
            try {
                CommonUtil.logd(TAG, "updateFromRemote:" + mRemoteProviderUri);
                cr = context.getContentResolver().query(Uri.parse(mRemoteProviderUri), null,
                        null, null, null);
                if (cr != null && cr.moveToNext()) {
                    String imeis = cr.getString(cr
                            .getColumnIndex(DeviceId.KEY_IMEIS));
                    unserialize(imeis, mIMEIs);
                    String meids = cr.getString(cr
                            .getColumnIndex(DeviceId.KEY_MEIDS));
                    unserialize(meids, mMEIDs);
                    String serial = cr.getString(cr
                            .getColumnIndex(DeviceId.KEY_SERIAL));
                    if (!TextUtils.isEmpty(serial)) {
                        mSerial = serial;
                    }
                    // Forced mode: any different non-empty remote id wins. The listener hears only
                    // when a real local id was replaced; for example, local FAKE_ID replaced by
                    // remote "abc" is silent.
                    if(mForceRemoteRNDID) {
                        String gtndid = cr.getString(cr
                                .getColumnIndex(DeviceId.KEY_GRNDID));
                        if(!TextUtils.isEmpty(gtndid)) {
                            if(!gtndid.equals(mGRNDID)) {
                                String oldId = mGRNDID;
                                mGRNDID = gtndid;
                                if(!FAKE_ID.equals(oldId) && mListener != null) {
                                    mListener.onIdChanged(oldId, mGRNDID, true);
                                }
                            }
                        }
                    } else if(FAKE_ID.equals(mGRNDID)) {
                        String gtndid = cr.getString(cr
                                .getColumnIndex(DeviceId.KEY_GRNDID));
                        if(!TextUtils.isEmpty(gtndid)) {
                            mGRNDID = gtndid;
                        }
                    }
                } else {
                    CommonUtil.logd(TAG, "cr is null:");
                }
            } catch (Exception e) {
                CommonUtil.printStackTrace(e);
            } finally {
                // The cursor is closed on every path, including exceptions.
                if (cr != null) {
                    cr.close();
                }
            }
        }
    }

    /**
     * Each reflective lookup that fails returns null and is treated as empty, so a missing method
     * or a denied call does not stop the lookups after it.
     */
    private void updateFromDevice(Context context) {
        if (context == null) {
            return;
        }
        try {
            Object mTm = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTm != null) {
                // try to get TelephonyManager.getPhoneCount()
                Integer phoneCount = mCA.invokeMethod(TelephonyManager.class,
                        mTm, "getPhoneCount", null, null);
                // A null or zero count still probes slot 0 once.
                if (phoneCount == null || phoneCount < 1) {
                    phoneCount = 1;
                }
                int i;
                // try to get TelephonyManager.getImei(int slotId)
                for (i = 0; i < phoneCount; i++) {
                    String imei = mCA.invokeMethod(TelephonyManager.class, mTm,
                            "getImei", int.class, i);
                    // Empty IMEIs become FAKE_ID and are still added once, so the list can hold
                    // the placeholder.
                    if (TextUtils.isEmpty(imei)) {
                        imei = FAKE_ID;
                    }
                    if (!mIMEIs.contains(imei)) {
                        mIMEIs.add(imei);
                    }
                }
                // try to get TelephonyManager.getImei()
                String imei = mCA.invokeMethod(TelephonyManager.class, mTm,
                        "getImei", null, null);
                if (TextUtils.isEmpty(imei)) {
                    imei = FAKE_ID;
                }
                if (!mIMEIs.contains(imei)) {
                    mIMEIs.add(imei);
                }
                // try to get TelephonyManager.getMeid(int slotId)
                for (i = 0; i < phoneCount; i++) {
                    String meid = mCA.invokeMethod(TelephonyManager.class, mTm,
                            "getMeid", int.class, i);
                    // Unlike IMEIs, empty MEIDs are not stored at all.
                    if (!TextUtils.isEmpty(meid) && !mMEIDs.contains(meid)
                            && !INVALID_MEID.equals(meid)) {
                        mMEIDs.add(meid);
                    }
                }
                // try to get TelephonyManager.getMeid()
                String meid = mCA.invokeMethod(TelephonyManager.class, mTm,
                        "getMeid", null, null);
                if (!TextUtils.isEmpty(meid) && !mMEIDs.contains(meid)
                        && !INVALID_MEID.equals(meid)) {
                    mMEIDs.add(meid);
                }
                // try to get TelephonyManager.getDeviceId(int slotId)
                for (i = 0; i < phoneCount; i++) {
                    String deviceId = mCA.invokeMethod(TelephonyManager.class,
                            mTm, "getDeviceId", int.class, i);
                    // getDeviceId values carry no type, so addMID sorts them by length.
                    addMID(deviceId, mIMEIs, mMEIDs);
                }
                // try to get TelephonyManager.getDeviceId()
                String deviceId = mCA.invokeMethod(TelephonyManager.class, mTm,
                        "getDeviceId", null, null);
                addMID(deviceId, mIMEIs, mMEIDs);
            }
            // try to get ro.serialno
            String manufacturer = mCA.getFieldValue(Build.class, Build.class,
                    "MANUFACTURER");
            String model = mCA.getFieldValue(Build.class, Build.class, "MODEL");
            // SystemProperties.get is static, so the class object is passed as the receiver. If
            // the class can't be loaded, the null receiver makes invokeMethod return null.
            Class<?> clsSysProps = mCA.loadClass("android.os.SystemProperties");
            String serial = mCA.invokeMethod(clsSysProps, clsSysProps, "get",
                    String.class, "ro.serialno");
            if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(model)
                    && !TextUtils.isEmpty(serial)) {
                // The serial is replaced only when all three parts are present; otherwise the
                // cached or FAKE_ID value stands.
                mSerial = manufacturer + model + serial;
            }
            // Generated only while unset, so once saved the id survives later refreshes. SHA-256
            // over the serial plus 32 random bytes yields 32 bytes, which is 64 hex characters;
            // the fallback hex of the raw random bytes is also 64 characters.
            if (FAKE_ID.equals(mGRNDID) || TextUtils.isEmpty(mGRNDID)) {
                byte[] random = new byte[32];
                SecureRandom sRandom = new SecureRandom();
                sRandom.nextBytes(random);
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update(mSerial.getBytes("UTF-8"));
                    md.update(random);
                    mGRNDID = toHexString(md.digest());
                } catch (Exception e) {
                    e.printStackTrace();
                    mGRNDID = toHexString(random);
                }
            }
        } catch (Exception e) {
            CommonUtil.printStackTrace(e);
        }
    }

    /**
     * Each byte becomes two lowercase characters, high nibble first. For example, 0xAF masks to
     * 0xA0 and shifts to 10, giving 'a', and its low nibble 15 gives 'f'. Masking before the shift
     * keeps indices in 0–15 even for negative bytes. Null gives an empty string.
     */
    private String toHexString(byte[] array) {
        if(array!= null) {
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (int i = 0; i < array.length; i++) {
                sb.append(mDigits[(array[i] & 0xf0) >> 4]);
                sb.append(mDigits[(array[i] & 0x0f)]);
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    /**
     * toHexString only reaches the first 16 entries.
     */
    private final static char[] mDigits = {
        '0' , '1' , '2' , '3' , '4' , '5' ,
        '6' , '7' , '8' , '9' , 'a' , 'b' ,
        'c' , 'd' , 'e' , 'f' , 'g' , 'h' ,
        'i' , 'j' , 'k' , 'l' , 'm' , 'n' ,
        'o' , 'p' , 'q' , 'r' , 's' , 't' ,
        'u' , 'v' , 'w' , 'x' , 'y' , 'z'
    };

    /**
     * Joins ids with '|' on both ends, dropping empty and FAKE_ID entries: ["a", FAKE_ID, "b"]
     * gives "|a|b|". A list holding only placeholders gives "|", and a null or empty list gives
     * "".
     */
    private String serialize(ArrayList<String> mobileIds) {
        try {
            if (mobileIds != null && mobileIds.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String id : mobileIds) {
                    if (!TextUtils.isEmpty(id) && !FAKE_ID.equals(id)) {
                        sb.append("|");
                        sb.append(id);
                    }
                }
                sb.append("|");
                return sb.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Appends rather than replaces. Splitting "|a|b|" yields "", "a", "b" (trailing empties are
     * dropped by split); the empty token and ids already present are skipped.
     */
    private void unserialize(String idListStr, ArrayList<String> idArray) {
        if (TextUtils.isEmpty(idListStr) || idArray == null) {
            return;
        }
        String[] ids = idListStr.split("\\|", 0);
        if (ids != null) {
            int len = ids.length;
            for (int i = 0; i < len; i++) {
                String id = ids[i];
                if (!TextUtils.isEmpty(id) && !idArray.contains(id)) {
                    idArray.add(id);
                }
            }
        }
    }

    /**
     * Persists everything except the fallback id, which setLRNDID stores on its own.
     */
    private void save(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SP_CACHE,
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(KEY_IMEIS, serialize(mIMEIs));
                editor.putString(KEY_MEIDS, serialize(mMEIDs));
                editor.putString(KEY_SERIAL, mSerial);
                editor.putString(KEY_GRNDID, mGRNDID);
                editor.apply();
            }
        }
    }

    /**
     * Routes an untyped id by length: 15 characters go to the IMEI list; 8, 11, 14, 18 or 19 go to
     * the MEID list; other lengths are only logged. INVALID_MEID is not filtered on this path.
     */
    private void addMID(String mid, ArrayList<String> imeis,
            ArrayList<String> meids) {
        if (!TextUtils.isEmpty(mid)) {
            int len = mid.length();
            switch (len) {
            case 8:
            case 11:
            case 14:// meid
            case 18:
            case 19:
                if (!meids.contains(mid)) {
                    meids.add(mid);
                }
                break;
            case 15: // imei
                if (!imeis.contains(mid)) {
                    imeis.add(mid);
                }
                break;
            default:
                CommonUtil.logw(TAG, "invalid mobile id format " + mid);
                break;
            }
        }
    }

    /**
     * Every method swallows exceptions and returns null. getDeclaredMethod and getDeclaredField
     * see only members declared directly on the given class, not inherited ones.
     */
    private static class ClassAccessor {

        /**
         * Supports zero or one argument; a null parameterType selects the no-arg overload. A null
         * clazz is taken from the receiver, or is the receiver itself when that is a Class. The
         * unchecked cast means a type mismatch surfaces as ClassCastException at the caller's
         * assignment.
         */
        @SuppressWarnings("unchecked")
        private <T> T invokeMethod(Class<?> clazz, Object receiver, String methodName,
                Class<?> parameterType, Object arg) {
            if (receiver != null && methodName != null) {
                if (clazz == null) {
                    if (receiver instanceof Class<?>) {
                        clazz = (Class<?>) receiver;
                    } else {
                        clazz = receiver.getClass();
                    }
                }
                try {
                    Method m;
                    if (parameterType == null) {
                        m = clazz.getDeclaredMethod(methodName);
                    } else {
                        m = clazz.getDeclaredMethod(methodName, parameterType);
                    }
                    if (m != null) {
                        m.setAccessible(true);
                        if (parameterType == null) {
                            return (T) m.invoke(receiver);
                        } else {
                            return (T) m.invoke(receiver, arg);
                        }
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Reads static fields when the class is passed as the receiver, as is done with Build.
         */
        @SuppressWarnings("unchecked")
        private <T> T getFieldValue(Class<?> clazz, Object receiver, String fieldName) {
            if (receiver != null && fieldName != null) {
                if (clazz == null) {
                    if (receiver instanceof Class<?>) {
                        clazz = (Class<?>) receiver;
                    } else {
                        clazz = receiver.getClass();
                    }
                }
                try {
                    Field f = clazz.getDeclaredField(fieldName);
                    if (f != null) {
                        f.setAccessible(true);
                        return (T) f.get(receiver);
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        private Class<?> loadClass(String className) {
            if (!TextUtils.isEmpty(className)) {
                try {
                    return Class.forName(className);
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    /**
     * Remote runs first, so a random id is generated only if neither the cache nor the provider
     * supplied one.
     */
    private void updateData(Context context) {
        updateFromRemote(context);
        updateFromDevice(context);
    }

    /**
     * Priority: first real IMEI, then the first MEID that is neither placeholder, then the random
     * id, then the fallback id, else FAKE_ID. A hardware id gets '#' plus the serial when one is
     * known: IMEIs [FAKE_ID, "X"] with serial "S" give "X#S".
     */
    public String getDeviceId() {
        String result = null;
        int size = mIMEIs.size();
        // firstly try firstValidId from imeis
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (!FAKE_ID.equals(mIMEIs.get(i))) {
                    // find the first non-fake imei, we still need to get serial
                    // number
                    if (FAKE_ID.equals(mSerial)) {
                        result = mIMEIs.get(i);
                        break;
                    } else {
                        result = mIMEIs.get(i) + "#" + mSerial;
                        break;
                    }
                }
            }
        }
        // secondly try firstValidId from meids
        if (result == null) {
            size = mMEIDs.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (!FAKE_ID.equals(mMEIDs.get(i))
                            && !INVALID_MEID.equals(mMEIDs.get(i))) {
                        // find the first valid meid, we still need to get
                        // serial number
                        if (FAKE_ID.equals(mSerial)) {
                            result = mMEIDs.get(i);
                            break;
                        } else {
                            result = mMEIDs.get(i) + "#" + mSerial;
                            break;
                        }
                    }
                }
            }
        }
        if (result == null) {
            if (!TextUtils.isEmpty(mGRNDID) && !FAKE_ID.equals(mGRNDID)) {
                result = mGRNDID;
            } else if (!TextUtils.isEmpty(mLRNDID)
                    && !FAKE_ID.equals(mLRNDID)) {
                result = mLRNDID;
            } else {
                result = FAKE_ID;
            }
        }
        return result;
    }

    /**
     * Joins IMEIs then MEIDs into one '|'-delimited string; an id present in both lists appears
     * twice. Returns null when both lists are empty.
     */
    public String getMobileIds() {
        if (mIMEIs.size() > 0 || mMEIDs.size() > 0) {
            ArrayList<String> idArray = new ArrayList<String>();
            idArray.addAll(mIMEIs);
            idArray.addAll(mMEIDs);
            return serialize(idArray);
        }
        return null;
    }

    public String getSerial() {
        return mSerial;
    }

    public String getIMEIs() {
        if (mIMEIs.size() > 0) {
            return serialize(mIMEIs);
        }
        return null;
    }

    public String getMEIDs() {
        if (mMEIDs.size() > 0) {
            return serialize(mMEIDs);
        }
        return null;
    }

    public String getGRNDID() {
        return mGRNDID;
    }

    /**
     * Sorts mIMEIs in place before scanning, so it reorders the shared list. Returns the smallest
     * entry that is not FAKE_ID, or null.
     */
    public String getImei() {
        int size = mIMEIs.size();
        if (size > 0) {
            Collections.sort(mIMEIs);
            for (int i = 0; i < size; i++) {
                if (mIMEIs.size() == 0) {
                    return null;
                }
                if (i < mIMEIs.size() && !FAKE_ID.equals(mIMEIs.get(i))) {
                    return mIMEIs.get(i);
                }
            }
        }
        return null;
    }

}
