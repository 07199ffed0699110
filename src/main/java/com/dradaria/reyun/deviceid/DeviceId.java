/*
 * Builds and caches a device identifier from telephony IDs, the device serial, IDs published by a
 * remote content provider and a locally generated random ID. refresh drives the flow: optionally
 * load the cache, merge remote values, then device values, derive mDeviceId from the policy bits,
 * save only when something changed, and notify the listener. The string "00000000" is the shared
 * sentinel for an unset serial, local random ID and device ID. refreshWithCacheLock wraps refresh
 * in a process-wide monitor and an optional cache file lock.
 */
package com.dradaria.reyun.deviceid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.neopush.commons.deviceid.IdCache;
import com.dradaria.reyun.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 获取设备ID类
 */
public class DeviceId {
    private static final String TAG = "DeviceId";

    /**
     * Key names for the cache and for provider cursor columns; their order in each k array must
     * match the v indices read afterwards.
     */
    static final String KEY_IMEIS = "device_ids_imeis";
    static final String KEY_MEIDS = "device_ids_meids";
    static final String KEY_SERIAL = "device_ids_serial";
    static final String KEY_UDID = "device_ids_udid";
    static final String KEY_GRNDID = "device_ids_grndid";
    static final String KEY_ALTID = "device_ids_altid";
    private static final String KEY_LRNDID = "device_ids_lrndid";
    private static final String KEY_DID = "device_ids_did";

    /**
     * 获取设备ID策略：强制更新服务器随机ID
     */
    public static final int POLICY_FORCE_UPDATE_REMOTE_RNDID = 0x0001;
    /**
     * 获取设备ID策略：使用UDID
     */
    public static final int POLICY_USE_UDID = 0x0002;
    /**
     * Bit flags combined with OR into mIdPolicy; POLICY_USE_MID makes the first IMEI or MEID the
     * ID source, and POLICY_REMOTE_GRNDID_FIRST lets a non-empty remote random ID win over every
     * other source.
     */
    public static final int POLICY_USE_MID = 0x0004;
    public static final int POLICY_REMOTE_GRNDID_FIRST = 0x0008;
    /**
     * 获取设备ID策略：使用MID(移动设备识别码)的哈希值
     */
    public static final int POLICY_HASH_MID = 0x0010;
    /**
     * With POLICY_NO_SERIAL, generateDeviceId does not append "#" and the serial to the mobile ID.
     */
    public static final int POLICY_NO_SERIAL = 0x0020;
    /**
     * 获取设备ID策略：不采集MID
     */
    public static final int POLICY_DONT_COLLECT_MID = 0x0040;
    /**
     * 获取设备ID策略：使用的缓存文件
     */
    public static final int POLICY_CACHE_USE_FILE = 0x0080;

    /**
     * None of these URIs is read in this class; only the uri passed to the constructor is queried.
     */
    public static final String APPID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/aaid";
    public static final String VENDORID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/vaid";
    public static final String DATAID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/oaid";
    public static final String GRNDID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/grndid";
    public static final String DEVICEID_PROVIDER = "content://cn.dradaria.provider.DeviceId";

    /**
     * The backend is chosen per call by POLICY_CACHE_USE_FILE, either a file or shared
     * preferences, both named by mCacheName.
     */
    private IdCache mIdCache = new IdCache();
    private String mCacheName = "device_ids_cache";
    // Id list
    private ArrayList<String> mIMEIs = new ArrayList<>();
    /**
     * refresh keeps both lists sorted, so comparing them with the previous snapshot ignores the
     * order in which IDs were found.
     */
    private ArrayList<String> mMEIDs = new ArrayList<>();
    private String mSerial = "00000000";
    private String mUDID;
    private String mALTID;
    /**
     * "00000000" means no local random ID has been generated yet; updateFromDevice replaces it
     * once.
     */
    private String mLocalRNDID = "00000000";
    /**
     * Random ID taken from the remote provider; null or empty when none has been accepted.
     */
    private String mRemoteRNDID;
    private String mDeviceId = "00000000";

    private int mIdPolicy;
    private String mRemoteProviderUri;
    private IdChangedListener mListener;

    public interface IdChangedListener {
        void onIdChanged(String oldId, String newId, boolean remote);
    }

    /**
     * policy is a bitwise OR of the POLICY_ constants; an empty uri makes remote lookup a no-op.
     */
    public DeviceId(String uri, int policy) {
        mRemoteProviderUri = uri;
        mIdPolicy = policy;
    }

    /**
     * Takes the first source the policy allows: the remote random ID under
     * POLICY_REMOTE_GRNDID_FIRST, the UDID under POLICY_USE_UDID, then under POLICY_USE_MID the
     * first IMEI, else the first MEID, joined with "#" and the serial and hashed under
     * POLICY_HASH_MID. For example, IMEIs [A] and serial S with USE_MID|HASH_MID give
     * sha256("A#S"). Empty MID lists fall through to the fallback below.
     */
    private String generateDeviceId() {
        String ret = null;
        if(hasPolicy(POLICY_REMOTE_GRNDID_FIRST) && !TextUtils.isEmpty(mRemoteRNDID)){
            ret = mRemoteRNDID;
        }else if (hasPolicy(POLICY_USE_UDID) && !TextUtils.isEmpty(mUDID)) {
            ret = mUDID;
        } else if (hasPolicy(POLICY_USE_MID)) {
            boolean hash_mid = hasPolicy(POLICY_HASH_MID);
            boolean yes_serial = !hasPolicy(POLICY_NO_SERIAL);
            if (mIMEIs.size() > 0) {
                ret = mIMEIs.get(0);
                if (yes_serial) ret = ret + "#" + mSerial;
                return hash_mid ? IdCodecer.sha256(ret, null) : ret;
            } else if (mMEIDs.size() > 0) {
                ret = mMEIDs.get(0);
                if (yes_serial) ret = ret + "#" + mSerial;
                return hash_mid ? IdCodecer.sha256(ret, null) : ret;
            }
        }
        // Fallback when no policy source applied: a non-empty remote random ID, then the local
        // random ID, then the sentinel.
        if (ret == null) {
            if (!TextUtils.isEmpty(mRemoteRNDID)) {
                ret = mRemoteRNDID;
            } else if (mLocalRNDID != null) {
                ret = mLocalRNDID;
            } else {
                ret = "00000000";
            }
        }
        return ret;
    }

    /**
     * True only when every bit of p is set, so a combined mask such as 0x0003 needs both flags.
     */
    private boolean hasPolicy(int p) {
        return (mIdPolicy & p) == p;
    }

    /**
     * Every cached field is first reset to its default, so keys missing from the cache leave no
     * stale values behind; mALTID is not part of the cache and keeps its value.
     */
    private void load(Context context) {
        mIMEIs.clear();
        mMEIDs.clear();
        mSerial = "00000000";
        mUDID = null;
        mRemoteRNDID = null;
        mLocalRNDID = "00000000";
        mDeviceId = "00000000";
        // The seven keys map onto v by position, and v[i] is read back as the value for k[i].
        String k[] = new String[]{KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_LRNDID, KEY_DID};
        String v[] = new String[7];
        if (hasPolicy(POLICY_CACHE_USE_FILE)) {
            mIdCache.loadFromFile(context, mCacheName, k, v);
        } else {
            mIdCache.loadFromSP(context, mCacheName, k, v);
        }
        IdCodecer.unserialize(v[0], mIMEIs, true);
        IdCodecer.unserialize(v[1], mMEIDs, true);
        // Empty cached strings keep the sentinel defaults, while the UDID and remote random ID are
        // taken as stored, even when null.
        if (!TextUtils.isEmpty(v[2])) mSerial = v[2];
        mUDID = v[3];
        mRemoteRNDID = v[4];
        if (!TextUtils.isEmpty(v[5])) mLocalRNDID = v[5];
        if (!TextUtils.isEmpty(v[6])) mDeviceId = v[6];
    }

    /**
     * Writes under the same cache name and backend that load reads, with keys and values paired by
     * index.
     */
    private void save(Context context) {
        String k[] = new String[]{KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_LRNDID, KEY_DID};
        String v[] = new String[]{IdCodecer.serialize(mMEIDs), mSerial, mUDID, mRemoteRNDID, mLocalRNDID, mDeviceId};
        if (hasPolicy(POLICY_CACHE_USE_FILE)) {
            mIdCache.saveToFile(context, mCacheName, k, v);
        } else {
            mIdCache.saveToSP(context, mCacheName, k, v);
        }
    }

    /**
     * Unless POLICY_DONT_COLLECT_MID is set, telephony IDs are added to the lists already loaded,
     * and a non-empty hardware serial replaces mSerial.
     */
    private void updateFromDevice(Context context) {
        if (!hasPolicy(POLICY_DONT_COLLECT_MID)) {
            HwId.getTelephonyIds(context, mIMEIs, mMEIDs);
            String serial = HwId.getSerial();
            if (!TextUtils.isEmpty(serial)) mSerial = serial;
        }
        // A local random ID is generated only while the field still holds the sentinel. It is
        // seeded from the serialized mobile IDs, or from the serial when there are none and the
        // serial is set. After that, save and load carry it forward.
        if ("00000000".equals(mLocalRNDID)) {
            String src_ids = getMobileIds();
            if (TextUtils.isEmpty(src_ids) && !"00000000".equals(mSerial)) {
                src_ids = mSerial;
            }
            mLocalRNDID = SwId.generateRandomId(src_ids);
        }
    }

    /**
     * Queries the provider at mRemoteProviderUri and merges its row into the fields; an empty uri
     * or a null context returns at once.
     */
    private void updateFromRemote(Context context) {
        CommonUtil.logi(TAG,"mRemoteProviderUri:"+mRemoteProviderUri);
        if (TextUtils.isEmpty(mRemoteProviderUri) || context == null) return;
        Cursor cursor = null;
        // Makes up to three attempts with a 10 ms pause between them. A provider that does not
        // resolve ends the loop without retrying, and the first non-null cursor ends it early.
        for (int i = 0; i < 3; ++i) {
            try {
                Uri uri = Uri.parse(mRemoteProviderUri);
                if (context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) == null) {
                    CommonUtil.loge(TAG,"resolveContentProvider return");
                    break;
                }
                int version=Build.VERSION.SDK_INT;
                CommonUtil.logi(TAG,"Build.VERSION.SDK_INT:"+version);
                // Before API 17 the resolver is queried directly. From API 17 an unstable client
                // is used, so a crash of the provider process does not take this process down; the
                // client is closed on API 24 and later and released on older versions.
                if (version < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                } else {
                    
                  ContentProviderClient cpc = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                   CommonUtil.logi(TAG,"cpc:"+cpc);
                    if (cpc != null) {
                        try {
                            cursor = cpc.query(uri, null, null, null, null);
                        } catch (Exception e) {
                            CommonUtil.loge(TAG,"Failed to query for remote ids " + e);
                        }
                        
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cpc.close();
                        }else{
                           cpc.release();
                        }
                    }
                }
            } catch (Exception e) {
                CommonUtil.loge(TAG,"Failed to get remote ids " + e);
            }
            if (cursor != null) break;
            else if (i + 1 < 3) {
                try {
                    Thread.sleep(10);
                } catch(Exception e) {
                }
            }
        }

        // The six keys map onto the cursor columns and into v by position.
        if (cursor != null && cursor.getCount() > 0) {
            String k[] = new String[]{KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_ALTID};
            String v[] = new String[6];
            mIdCache.loadFromCursor(cursor, k, v, true);
            // Under POLICY_DONT_COLLECT_MID the provider's telephony IDs and serial are ignored;
            // its UDID is taken whenever it is non-empty.
            if (!hasPolicy(POLICY_DONT_COLLECT_MID)) {
                IdCodecer.unserialize(v[0], mIMEIs, true);
                IdCodecer.unserialize(v[1], mMEIDs, true);
                if (!TextUtils.isEmpty(v[2])) mSerial = v[2];
            }
            if (!TextUtils.isEmpty(v[3])) mUDID = v[3];
            String rndid = v[4];
            CommonUtil.logi(TAG,"grndid:"+rndid);
            // An all-zero remote random ID counts as absent.
            if (IdCodecer.allZeros(rndid)) rndid = null;
            CommonUtil.logi(TAG,"grndid2:"+rndid);
            CommonUtil.logi(TAG,"mRemoteRNDID:"+mRemoteRNDID);
            // Under the force policy the remote ID is replaced whenever it differs, even by null,
            // and the listener hears it with remote=true. Otherwise the remote ID is adopted only
            // when none is held yet and no local random ID has been generated.
            if (hasPolicy(POLICY_FORCE_UPDATE_REMOTE_RNDID)) {
                if (!TextUtils.equals(rndid, mRemoteRNDID)) {
                    String old_rndid = mRemoteRNDID;
                    mRemoteRNDID = rndid;
                    if (mListener != null) {
                        mListener.onIdChanged(old_rndid, rndid, true);
                    }
                }
            } else {
                CommonUtil.logi(TAG,"mLocalRNDID:"+mLocalRNDID);
                if (TextUtils.isEmpty(mRemoteRNDID) && "00000000".equals(mLocalRNDID) && !TextUtils.isEmpty(rndid)) {
                    mRemoteRNDID = rndid;
                    if (mListener != null) {
                        mListener.onIdChanged(null, rndid, true);
                    }
                }
            }
            CommonUtil.logi(TAG,"mRemoteRNDID2:"+mRemoteRNDID);
            // The ALTID is overwritten on every query that returns rows, even with null.
            mALTID = v[5];
        }else{
            if (cursor != null) {
                cursor.close();
            }
            CommonUtil.loge(TAG,"cursor is null:");
        }
    }

    public void enableSPMultiProcess(boolean yes) {
        mIdCache.enableSPMultiProcess(yes);
    }

    public String getALTID() {
        return mALTID;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getIMEIs() {
        return mIMEIs.size() > 0 ? IdCodecer.serialize(mIMEIs) : null;
    }

    /**
     * Returns the first IMEI in the list, SHA-256 hashed on request, or null when there are none.
     */
    public String getImei(boolean needHashValue) {
        String imei = mIMEIs.size() > 0 ? mIMEIs.get(0) : null;
        if (mIMEIs.size() > 0 && needHashValue) {
            imei = IdCodecer.sha256(imei, null);
        }
        return imei;
    }

    public String getLocalRNDID() {
        return mLocalRNDID;
    }

    public String getMEIDs() {
        return mMEIDs.size() > 0 ? IdCodecer.serialize(mMEIDs) : null;
    }

    public String getMeid(boolean needHashValue) {
        String meid = mMEIDs.size() > 0 ? mMEIDs.get(0) : null;
        if (mMEIDs.size() > 0 && needHashValue) {
            meid = IdCodecer.sha256(meid, null);
        }
        return meid;
    }

    /**
     * Prefers the first IMEI, then the first MEID, hashing on request; returns null when neither
     * exists.
     */
    public String getMobileId(boolean needHashValue) {
        if (mIMEIs.size() > 0) {
            String imei = mIMEIs.get(0);
            if (needHashValue) imei = IdCodecer.sha256(imei, null);
            return imei;
        } else if (mMEIDs.size() > 0) {
            String meid = mMEIDs.get(0);
            if (needHashValue) meid = IdCodecer.sha256(meid, null);
            return meid;
        }
        return null;
    }

    /**
     * All IMEIs followed by all MEIDs, serialized together; updateFromDevice uses this as the seed
     * for the local random ID.
     */
    public String getMobileIds() {
        if (mIMEIs.size() > 0 || mMEIDs.size() > 0) {
            ArrayList<String> mids = new ArrayList<>();
            mids.addAll(mIMEIs);
            mids.addAll(mMEIDs);
            return IdCodecer.serialize(mids);
        }
        return null;
    }

    /**
     * 根据IMEI/MEID和序列号生成设备ID，没有时使用随机ID
     * @return 设备ID
     */
    public String getNewDeviceId() {
        // Picks the first IMEI that is non-empty and not the sentinel, joined as IMEI#serial
        // unless the serial is the sentinel. For example, IMEIs ["00000000","X"] with serial "S"
        // give "X#S".
        int size_imei = mIMEIs.size();
        if(size_imei > 0 ) {
            for(int i =0;i<size_imei;i++){
                if (TextUtils.isEmpty(mIMEIs.get(i)) || "00000000".equals(mIMEIs.get(i))) continue;
                if (!TextUtils.isEmpty(mSerial) && "00000000".equals(mSerial)){
                    return mIMEIs.get(i);
                }
                return mIMEIs.get(i)+ "#" + mSerial;
            }
        }
        // MEIDs skip only the sentinel, not empty strings, and then follow the same serial rule.
        int size_meid = mMEIDs.size();
        if(size_meid > 0 ) {
            for(int i=0 ;i<size_meid;i++){
                if("00000000".equals(mMEIDs.get(i))) continue;
                if("00000000".equals(mSerial)){
                    return  mMEIDs.get(i);
                }
                return  mMEIDs.get(i)+"#"+mSerial;
            }

        }

        // Without mobile IDs, a set remote random ID wins, then the local one; the final return
        // yields the local value even when it is still the sentinel.
        if(!TextUtils.isEmpty(mRemoteRNDID) && !"00000000".equals(mRemoteRNDID)){
            return mRemoteRNDID;
        }

        if(!TextUtils.isEmpty(mLocalRNDID) && !"00000000".equals(mLocalRNDID)){
            return mLocalRNDID;
        }
        return mLocalRNDID;
    }

    /**
     * Returns "" for a missing uri or a null context, otherwise the authority part of the uri.
     */
    public String getProviderAuthority(Context context) {
        if (TextUtils.isEmpty(mRemoteProviderUri) || context == null) {
            return "";
        }
        Uri uri = Uri.parse(mRemoteProviderUri);
        return uri.getAuthority();
    }

    public String getRemoteRNDID() {
        return mRemoteRNDID;
    }

    public String getSerial() {
        return mSerial;
    }

    public String getUDID() {
        return mUDID;
    }

    /**
     * True only when the provider authority resolves through the package manager.
     */
    public boolean hasProvider(Context context) {
        if (!TextUtils.isEmpty(mRemoteProviderUri) && context != null) {
            Uri uri = Uri.parse(mRemoteProviderUri);
            return context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null;
        }
        return false;
    }

    /**
     * With needLoad the cache replaces the in-memory state; otherwise the current fields serve as
     * the baseline.
     */
    public void refresh(Context context, boolean needLoad) {
        if (context == null) return;
        if (needLoad) {
            load(context);
        }
        boolean changed = false;
        // Snapshot of every tracked field, with the lists copied, so the later comparison sees the
        // values from before both updates.
        ArrayList<String> old_imeis = new ArrayList<>(mIMEIs);
        ArrayList<String> old_meids = new ArrayList<>(mMEIDs);
        String old_serial = mSerial;
        String old_udid = mUDID;
        String old_grndid = mRemoteRNDID;
        String old_lrndid = mLocalRNDID;
        String old_did = mDeviceId;
        // Get client ids
        updateFromRemote(context);
        // Get device ids
        updateFromDevice(context);
        // Compare to history ids
        if (!mIMEIs.isEmpty()) {
            // Sorting makes the list comparison below independent of the order in which IDs were
            // found.
            Collections.sort(mIMEIs);
        }
        if (!mMEIDs.isEmpty()) {
            Collections.sort(mMEIDs);
        }
        // Derived after both updates, so a non-empty device serial takes precedence over the
        // provider's.
        mDeviceId = generateDeviceId();
        // A difference in any tracked field, not only the device ID, triggers a save.
        changed = !old_imeis.equals(mIMEIs) || !old_meids.equals(mMEIDs) ||
                !TextUtils.equals(old_serial, mSerial) || !TextUtils.equals(old_udid, mUDID) ||
                !TextUtils.equals(old_grndid, mRemoteRNDID) || !TextUtils.equals(old_lrndid, mLocalRNDID) ||
                !TextUtils.equals(old_did, mDeviceId);
        if (changed) {
            save(context);
        }
        // The listener is told, with remote=false, only when the derived device ID itself changed.
        if (mListener != null && !TextUtils.equals(old_did, mDeviceId)) {
            mListener.onIdChanged(old_did, mDeviceId, false);
        }
    }

    /**
     * The monitor on Context.class is shared by every instance in the process, so refreshes run
     * one at a time. With needLock, the cache file lock from mIdCache is also held around refresh.
     */
    public void refreshWithCacheLock(Context context, boolean needLoad, boolean needLock) {
        if (context == null) return;
        synchronized (Context.class) {
            if (!needLock) {
                refresh(context, needLoad);
                return;
            }
            Object lock = mIdCache.obtainFileLock(context, mCacheName);
            refresh(context, needLoad);
            mIdCache.releaseFileLock(lock);
        }
    }

    public void setCacheName(String name) {
        mCacheName = name;
    }

    public void setFlockTimeout(long timeout) {
        mIdCache.setFlockTimeout(timeout);
    }

    public void setIdChangedListener(IdChangedListener l) {
        mListener = l;
    }

    public void setSPCommitNow(boolean yes) {
        mIdCache.setSPCommitNow(yes);
    }
}
