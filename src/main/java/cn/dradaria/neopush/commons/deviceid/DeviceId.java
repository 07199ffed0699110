/*
 * Keeps a set of device identifiers (mobile IDs, serial, UDID, remote and local random IDs) and
 * derives one device ID from them according to a bitmask policy. refresh drives the flow: it can
 * reload the cache, snapshots the current values, merges values from a remote content provider and
 * then from the device, sorts the mobile ID lists and recomputes the device ID. It then persists
 * to a file or to SharedPreferences, but only if some value changed. The listener hears of remote
 * random ID changes from updateFromRemote and of device ID changes from refresh. Set the cache
 * name, policy and listener before refreshing, because load, save and both update steps read them.
 */
package cn.dradaria.neopush.commons.deviceid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dradaria.reyun.deviceid.IdCodecer;
import com.dradaria.reyun.deviceid.SwId;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceId {

  public static final String DATAID_PROVIDER =
      "content://cn.dradaria.provider.deviceid.dataid/oaid";
  public static final String VENDORID_PROVIDER =
      "content://cn.dradaria.provider.deviceid.dataid/vaid";
  public static final String APPID_PROVIDER =
      "content://cn.dradaria.provider.deviceid.dataid/aaid";
  public static final String GRNDID_PROVIDER =
      "content://cn.dradaria.provider.deviceid.dataid/grndid";
  public static final String DEVICEID_PROVIDER = "content://cn.dradaria.provider.DeviceId";
  /**
   * 使用UDID。
   */
  public static final int POLICY_USE_UDID = 0x00000002;

  /**
   * 使用移动ID，IMEI、MEID。
   */
  public static final int POLICY_USE_MID = 0x00000004;

  /**
   * 优先使用远端随机标识（GRNDID）。
   */
  public static final int POLICY_REMOTE_GRNDID_FIRST = 0x00000008;

  /**
   * 对移动ID做SHA-256哈希。
   */
  public static final int POLICY_HASH_MID = 0x00000010;

  /**
   * 不增加Serial。
   */
  public static final int POLICY_NO_SERIAL = 0x00000020;

  /**
   * 不采集移动ID。
   */
  public static final int POLICY_DONT_COLLECT_MID = 0x00000040;
  /**
   * 缓存使用文件存储，如果没有这个策略默认使用sp存储。
   */
  public static final int POLICY_CACHE_USE_FILE = 0x00000080;

  /**
   * 强制更新远端RNDID用于变更监听。
   */
  public static final int POLICY_FORCE_UPDATE_REMOTE_RNDID = 0x00000001;

  /**
   * 资源变更监听接口。
   */
  public interface IdChangedListener {
    void onIdChanged(String oldId, String newId, boolean isRemote);
  }

  private static final String TAG = "DeviceId";
  /**
   * Package-private cache keys, shared by load, save and the cursor lookup in updateFromRemote.
   */
  static final String KEY_IMEIS = "device_ids_imeis";
  static final String KEY_MEIDS = "device_ids_meids";
  static final String KEY_SERIAL = "device_ids_serial";

  static final String KEY_UDID = "device_ids_udid";

  static final String KEY_GRNDID = "device_ids_grndid";

  private static final String KEY_LRNDID = "device_ids_lrndid";

  static final String KEY_ALTID = "device_ids_altid";

  private static final String KEY_DID = "device_ids_did";

  /**
   * Instance fields are only read and written by refresh and its helpers, plus the getters and
   * setters below.
   */
  private IdCache mIdCache = new IdCache();
  private String mDeviceId;
  /**
   * Null or empty means no remote random ID is known; generateDeviceId then falls through to later
   * sources.
   */
  private String mRemoteRNDID;
  private String mLocalRNDID;
  private String mSerial;
  private String mUDID;
  private String mCacheName = "device_ids_cache";
  private ArrayList<String> mIMEIs = new ArrayList<>();
  private ArrayList<String> mMEIDs = new ArrayList<>();
  private int mIdPolicy;
  private IdChangedListener mListener;
  private String mRemoteProviderUri;
  private String mALTID;


  /**
   * 构造函数。
   *
   * @param providerUri    远端资源服务Provider的URI。
   * @param policyElements 用于生成标识符的策略元素。
   */
  public DeviceId(String providerUri, int policyElements) {
    // Placeholder defaults until load or refresh fills them; updateFromDevice treats this local
    // random ID value as not yet generated.
    mSerial = "00000000";
    mLocalRNDID = "00000000";
    mDeviceId = "00000000";
    mRemoteProviderUri = providerUri;
    mIdPolicy = policyElements;
  }

  /**
   * Returns the first usable source in priority order: remote random ID if REMOTE_GRNDID_FIRST is
   * set, UDID if USE_UDID is set, the first mobile ID (IMEI before MEID) if USE_MID is set, then
   * the remote random ID whatever the policy, then the local random ID.
   */
  private String generateDeviceId() {
    if (hasPolicy(POLICY_REMOTE_GRNDID_FIRST) && !TextUtils.isEmpty(mRemoteRNDID)) {
      return  mRemoteRNDID;
    }

    if (hasPolicy(POLICY_USE_UDID) && !TextUtils.isEmpty(mUDID)) {
      return mUDID;
    }

    if (hasPolicy(POLICY_USE_MID)) {
      String id;
      boolean doHash = hasPolicy(POLICY_HASH_MID);
      boolean addSerial = !hasPolicy(POLICY_NO_SERIAL);
      // Example: with USE_MID set, NO_SERIAL clear, IMEIs ["A"] and serial "S", the ID is "A#S",
      // or its SHA-256 when HASH_MID is set. refresh sorts the lists first, so index 0 is the
      // lowest-sorting ID and the result does not depend on collection order.
      if (mIMEIs.size() > 0) {
        id = mIMEIs.get(0);
        if (addSerial) {
          id += "#" + mSerial;
        }
        return doHash ? IdCodecer.sha256(id, null) : id;
      } else if (mMEIDs.size() > 0) {
        id = mMEIDs.get(0);
        if (addSerial) {
          id += "#" + mSerial;
        }
        return doHash ? IdCodecer.sha256(id, null) : id;
      }
    }
    if (!TextUtils.isEmpty(mRemoteRNDID)) {
      return mRemoteRNDID;
    }
    if (mLocalRNDID != null) {
      return mLocalRNDID;
    }
    return "00000000";
  }

  private boolean hasPolicy(int policy) {
    // A flag counts only when all of its bits are set; e.g. policy 0x06 includes USE_UDID (0x02)
    // and USE_MID (0x04) but not HASH_MID (0x10).
    return (mIdPolicy & policy) == policy;
  }

  /**
   * Resets every field to its default first, so a key missing from the cache cannot leave a value
   * from an earlier load in place.
   */
  private void load(Context context) {
    mIMEIs.clear();
    mMEIDs.clear();
    mSerial = "00000000";
    mUDID = null;
    mRemoteRNDID = null;
    mLocalRNDID = "00000000";
    mDeviceId = "00000000";
    String[] keys = {
        KEY_IMEIS,
        KEY_MEIDS,
        KEY_SERIAL,
        KEY_UDID,
        KEY_GRNDID,
        KEY_LRNDID,
        KEY_DID};
    // values is index-aligned with keys, so values[0] to values[6] below follow the key order
    // above.
    String[] values = new String[keys.length];
    if (hasPolicy(POLICY_CACHE_USE_FILE)) {
      mIdCache.loadFromFile(context, mCacheName, keys, values);
    } else {
      mIdCache.loadFromSP(context, mCacheName, keys, values);
    }


    IdCodecer.unserialize(values[0], mIMEIs, true);
    IdCodecer.unserialize(values[1], mMEIDs, true);

    String serial = values[2];
    if (!TextUtils.isEmpty(serial)) {
      mSerial = serial;
    }

    mUDID = values[3];
    mRemoteRNDID = values[4];

    serial = values[5];
    if (!TextUtils.isEmpty(serial)) {
      mLocalRNDID = serial;
    }
    serial = values[6];
    if (!TextUtils.isEmpty(serial)) {
      mDeviceId = serial;
    }
  }

  /**
   * Writes to the same store that load reads, picked by POLICY_CACHE_USE_FILE; if that policy
   * changes between runs, load reads a different store than the one last saved.
   */
  private void save(Context context) {
    String[] keys = {
        KEY_MEIDS,
        KEY_SERIAL,
        KEY_UDID,
        KEY_GRNDID,
        KEY_LRNDID,
        KEY_DID};
    String[] values = new String[]{
        "",
        mSerial,
        "",
        mRemoteRNDID,
        mLocalRNDID,
        mDeviceId};
    if (hasPolicy(POLICY_CACHE_USE_FILE)) {
      mIdCache.saveToFile(context, mCacheName, keys, values);
    } else {
      mIdCache.saveToSP(context, mCacheName, keys, values);
    }
  }

  /**
   * Reads telephony IDs and the serial only when collection is not disabled and the caller's flag
   * is true. HwId appends to the existing lists rather than replacing them.
   */
  private void updateFromDevice(Context context, boolean noCache) {
    if (!hasPolicy(POLICY_DONT_COLLECT_MID) && noCache) {
      HwId.getTelephonyIds(context, mIMEIs, mMEIDs);
      String serial = HwId.getSerial();
      if (!TextUtils.isEmpty(serial)) {
        mSerial = serial;
      }
    }
    // 初始化时随机生成本地随机标识
    if ("00000000".equals(mLocalRNDID)) {
      String seed = "";
      // A serial other than the placeholder becomes the generation seed.
      if (TextUtils.isEmpty(seed) && !"00000000".equals(mSerial)) {
        seed = mSerial;
      }
      mLocalRNDID = SwId.generateRandomId(seed);
    }
  }

  public void enableSPMultiProcess(boolean enable) {
    mIdCache.enableSPMultiProcess(enable);
  }

  /**
   * Queries the provider at mRemoteProviderUri up to three times, 10 ms apart. It stops early when
   * the provider is not installed or when a cursor comes back.
   */
  private void updateFromRemote(Context context) {
    if (TextUtils.isEmpty(mRemoteProviderUri) || context == null) {
      return;
    }

    Cursor cursor = null;
    int maxTry = 3;
    for (int i = 0; i < maxTry; ++i) {
      try {
        Uri uri = Uri.parse(mRemoteProviderUri);
        if (context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) == null) {
          // 目标Provider不存在。
          break;
        }

        // Below API 17 it queries through the resolver directly. From 17 it uses an unstable
        // client, so the death of the provider's process does not kill this one.
        if (Build.VERSION.SDK_INT < 17) {
          cursor = context.getContentResolver().query(uri, null, null, null, null);
        } else {
          ContentProviderClient client = context.getContentResolver()
              .acquireUnstableContentProviderClient(uri);
          if (client != null) {
            try {
              cursor = client.query(uri, null, null, null, null);
            } catch (Exception e) {
              new StringBuilder("Failed to query for remote ids ").append(e);
            }
            try {
              // ContentProviderClient.close() exists from API 24; release() is its older
              // equivalent.
              if (Build.VERSION.SDK_INT >= 24) {
                client.close();
              } else {
                client.release();
              }
            } catch (Exception e) {
              new StringBuilder("Failed to get remote ids ").append(e);
            }
          }
        }
      } catch (Exception e) {
        new StringBuilder("Failed to get remote ids ").append(e);
      }
      if (cursor == null) {
        if (i < maxTry - 1) {
          try {
            Thread.sleep(10);
          } catch (Exception ignore) {
            // ignore.
          }
        }
      } else {
        break;
      }
    }
    if (cursor != null && cursor.getCount() > 0) {
      // values is index-aligned with these keys; values[5] is the ALTID.
      String[] keys = {
          KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_ALTID,};
      String[] values = new String[keys.length];
      mIdCache.loadFromCursor(cursor, keys, values, true);
      // Remote mobile IDs and serial are merged only when collection is not disabled. The UDID is
      // taken only when non-empty, so an empty remote value does not erase the stored one.
      if (!hasPolicy(POLICY_DONT_COLLECT_MID)) {
        IdCodecer.unserialize(values[0], mIMEIs, true);
        IdCodecer.unserialize(values[1], mMEIDs, true);
        String serial = values[2];
        if (!TextUtils.isEmpty(serial)) {
          mSerial = serial;
        }
      }
      String udid = values[3];
      if (!TextUtils.isEmpty(udid)) {
        mUDID = udid;
      }
      String remoteId = values[4];
      // An all-zero remote ID counts as no ID.
      if (IdCodecer.allZeros(remoteId)) {
        remoteId = null;
      }
      // With FORCE_UPDATE_REMOTE_RNDID, any difference replaces the stored ID, including the
      // remote side clearing it to null. The listener is told with isRemote true.
      if (hasPolicy(POLICY_FORCE_UPDATE_REMOTE_RNDID)) {
        if (!TextUtils.equals(remoteId, mRemoteRNDID)) {
          String oldId = mRemoteRNDID;
          mRemoteRNDID = remoteId;
          if (mListener != null) {
            mListener.onIdChanged(oldId, mRemoteRNDID, true);
          }
        }
      } else if (TextUtils.isEmpty(mRemoteRNDID) && "00000000".equals(mLocalRNDID)) {
        // 本地和远端随机标识均未设置时，采用新的远端随机标识。
        if (!TextUtils.isEmpty(remoteId)) {
          mRemoteRNDID = remoteId;
          if (mListener != null) {
            mListener.onIdChanged(null, mRemoteRNDID, true);
          }
        }
      }
      // The ALTID is replaced on every successful query and is not part of load or save.
      mALTID = values[5];
    } else if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * 获得替换ID。
   */
  public String getALTID() {
    return mALTID;
  }

  /**
   * 获得设备ID。
   */
  public String getDeviceId() {
    return mDeviceId;
  }

  /**
   * 获得IMEI。
   */
  public String getIMEIs() {
    return mIMEIs.size() > 0 ? IdCodecer.serialize(mIMEIs) : null;
  }

  /**
   * 获得本地随机标识。
   */
  public String getLocalRNDID() {
    return mLocalRNDID;
  }

  /**
   * 获得MEID。
   */
  public String getMEIDs() {
    return mMEIDs.size() > 0 ? IdCodecer.serialize(mMEIDs) : null;
  }

  /**
   * 获得移动ID。
   */
  public String getMobileId(boolean hash) {

    if (mIMEIs.size() > 0) {
      String id = mIMEIs.get(0);
      if (hash) {
        id = IdCodecer.sha256(id, null);
      }
      return id;
    } else if (mMEIDs.size() > 0) {
      String id = mMEIDs.get(0);
      if (hash) {
        id = IdCodecer.sha256(id, null);
      }
      return id;
    }

    return null;
  }

  /**
   * 获得移动IDs。
   */
  public String getMobileIds() {
    ArrayList<String> ids = null;
    if (mIMEIs.size() > 0 || mMEIDs.size() > 0) {
      ids = new ArrayList<>();
      ids.addAll(mIMEIs);
      ids.addAll(mMEIDs);
    }
    return ids == null ? null : IdCodecer.serialize(ids);
  }

  /**
   * 获得远端随机标识。
   */
  public String getRemoteRNDID() {
    return mRemoteRNDID;
  }

  /**
   * 获得序列号。
   */
  public String getSerial() {
    return mSerial;
  }

  /**
   * 获得UDID。
   */
  public String getUDID() {
    return mUDID;
  }

  /**
   * 刷新各项资源，请在调用前设置缓存名称、策略和监听接口。
   */
  public void refresh(Context context, boolean noCache, boolean fromDevice) {
    if (context == null) {
      return;
    }
    // Passing noCache as true reloads the fields from the cache before merging.
    if (noCache) {
      load(context);
    }

    // Snapshot of the state before updates; the lists are copied because the update steps change
    // mIMEIs and mMEIDs in place. The snapshot decides whether to save and whether to notify.
    ArrayList<String> imeis = new ArrayList<>(mIMEIs);
    ArrayList<String> meids = new ArrayList<>(mMEIDs);
    String serial = mSerial;
    String udid = mUDID;
    String remoteId = mRemoteRNDID;
    String localId = mLocalRNDID;
    String deviceId = mDeviceId;

    updateFromRemote(context);
    updateFromDevice(context, fromDevice);
    // Sorting makes the list comparison below independent of collection order and fixes which ID
    // generateDeviceId picks.
    if (!mIMEIs.isEmpty()) {
      Collections.sort(mIMEIs);
    }
    if (!mMEIDs.isEmpty()) {
      Collections.sort(mMEIDs);
    }
    mDeviceId = generateDeviceId();

    // The cache is written only when at least one tracked value differs from the snapshot.
    if (!imeis.equals(mIMEIs)
        || !meids.equals(mMEIDs)
        || !TextUtils.equals(serial, mSerial)
        || !TextUtils.equals(udid, mUDID)
        || !TextUtils.equals(remoteId, mRemoteRNDID)
        || !TextUtils.equals(localId, mLocalRNDID)
        || !TextUtils.equals(deviceId, mDeviceId)) {
      save(context);
    }

    if (mListener != null) {
      // Notifies with isRemote false when the derived ID changed. On a first run this is typically
      // the placeholder changing to the new local random ID.
      if (!TextUtils.equals(deviceId, mDeviceId)) {
        mListener.onIdChanged(deviceId, mDeviceId, false);
      }
    }
  }

  /**
   * 刷新各项资源，请在调用前设置缓存名称、策略和监听接口。
   */
  public void refreshWithCacheLock(final Context context, final boolean noCache,
      final boolean useFileLock, boolean fromDevice) {
    if (context == null) {
      return;
    }

    // The lock is on Context.class, so every instance in the process shares one monitor rather
    // than locking per instance.
    synchronized (Context.class) {
      if (useFileLock) {
        // The file lock from the cache is held around the whole refresh and released after it.
        Object fileLock = mIdCache.obtainFileLock(context, mCacheName);
        refresh(context, noCache, fromDevice);
        mIdCache.releaseFileLock(fileLock);
      } else {
        refresh(context, noCache, fromDevice);
      }
    }
  }

  /**
   * 设置缓存名称。
   *
   * @param cacheName 缓存名称。
   */
  public void setCacheName(String cacheName) {
    mCacheName = cacheName;
  }

  /**
   * 设置文件锁的超时时间。
   *
   * @param timeout 文件锁超时时间。
   */
  public void setFlockTimeout(long timeout) {
    mIdCache.setFlockTimeout(timeout);
  }

  /**
   * 设置资源变更监听接口。
   */
  public void setIdChangedListener(IdChangedListener listener) {
    mListener = listener;
  }

  public void setSPCommitNow(boolean immediatly) {
    mIdCache.setSPCommitNow(immediatly);
  }
}
