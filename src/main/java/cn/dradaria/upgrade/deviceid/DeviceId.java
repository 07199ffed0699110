/*
 * Keeps a set of device identifiers (telephony ids, a serial string, a UDID, a remote random id
 * and a locally generated random id), derives one device id from them, and persists them all in a
 * SharedPreferences file through IdCache. A refresh call can first reload the cache, then merges
 * ids from a remote content provider, then ids read from the device through HwId. It then sorts
 * the id lists and picks the device id by a fixed priority. It saves only when some value changed,
 * and it tells the listener when the device id differs. All steps share the instance fields, and
 * refreshWithSPLock runs refreshes one at a time under a lock shared by every instance.
 */
package cn.dradaria.upgrade.deviceid;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dradaria.reyun.deviceid.IdCodecer;
import com.dradaria.reyun.deviceid.SwId;

import java.util.ArrayList;
import java.util.Collections;

/**
 * To read and write device ids into/from shared preferences cache.
 */
public class DeviceId {
  private static final String KEY_DID = "device_ids_did";
  private static final String KEY_LRNDID = "device_ids_lrndid";
  private static final String TAG = "DeviceId";

  public static final String DEVICEID_PROVIDER = "content://cn.dradaria.provider.DeviceId";
  public static final String GRNDID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/grndid";
  public static final String DATAID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/oaid";

  static final String KEY_GRNDID = "device_ids_grndid";
  static final String KEY_IMEIS = "device_ids_imeis";
  static final String KEY_MEIDS = "device_ids_meids";
  static final String KEY_SERIAL = "device_ids_serial";
  static final String KEY_UDID = "device_ids_udid";

  private IdChangedListener mListener;
  private String mRemoteProviderUri;
  /**
   * Default cache file name; setSPName must be called before refresh for load and save to use
   * another file.
   */
  private String mSPName = "device_ids_cache";
  private boolean mSPCommitNow = true;
  private boolean mForceRemoteRNDID;
  private boolean mUseUDID;
  private boolean mUseMID;
  private boolean mRemoteGRNDIDFirst;
  private boolean mHashMID;

  /* For keys */
  private ArrayList<String> mIMEIs = new ArrayList<>();
  private ArrayList<String> mMEIDs = new ArrayList<>();
  /**
   * "00000000" marks an unset value, and load, updateFromDevice and updateFromRemote compare
   * against this literal, so the defaults and those checks must stay in step.
   */
  private String mSerial = "00000000";
  private String mUDID;
  private String mRemoteRNDID;
  private String mLocalRNDID = "00000000";
  private String mDeviceId = "00000000";

  /* For callers */
  public DeviceId(String remoteProviderUri, boolean forceRemoteRNDID, boolean useHWUDID,
                  boolean useMID, boolean remoteGRNDIDFirst, boolean hashMIDs) {
    mRemoteProviderUri = remoteProviderUri;
    mForceRemoteRNDID = forceRemoteRNDID;
    mUseUDID = useHWUDID;
    mUseMID = useMID;
    mRemoteGRNDIDFirst = remoteGRNDIDFirst;
    mHashMID = hashMIDs;
  }

  /* Generate device id */
  private String generateDeviceId() {
    String rndid = null;
    String deviceId;
    if (mRemoteGRNDIDFirst && !TextUtils.isEmpty(mRemoteRNDID)) {
      deviceId = mRemoteRNDID;
    } else if (mUseUDID && !TextUtils.isEmpty(mUDID)) {
      deviceId = mUDID;
    } else if (mUseMID && mIMEIs.size() > 0) {
      rndid = mIMEIs.get(0) + "#" + mSerial;
      deviceId = mHashMID ? IdCodecer.sha256(rndid, null) : rndid;
    } else if (mUseMID && mMEIDs.size() > 0) {
      rndid = mMEIDs.get(0) + "#" + mSerial;
      deviceId = mHashMID ? IdCodecer.sha256(rndid, null) : rndid;
    } else if (!TextUtils.isEmpty(mRemoteRNDID)) {
      deviceId = mRemoteRNDID;
    } else if (mLocalRNDID != null) {
      deviceId = mLocalRNDID;
    } else {
      deviceId = "00000000";
    }

    return deviceId;
  }

  /* Load ids from shared preferences cache */
  private void load(Context context) {
    mIMEIs.clear();
    mMEIDs.clear();

    mSerial = "00000000";
    mUDID = null;
    mRemoteRNDID = null;
    mLocalRNDID = "00000000";
    mDeviceId = "00000000";

    String[] keys = new String[] {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID,
            KEY_LRNDID, KEY_DID,};
    String[] values = new String[keys.length];
    IdCache.load(context, mSPName, keys, values);

    IdCodecer.unserialize(values[0], mIMEIs, true);
    IdCodecer.unserialize(values[1], mMEIDs, true);
    if (!TextUtils.isEmpty(values[2]))
      mSerial = values[2];
    mUDID = values[3];
    mRemoteRNDID = values[4];
    if (!TextUtils.isEmpty(values[5]))
      mLocalRNDID = values[5];
    if (!TextUtils.isEmpty(values[6]))
      mDeviceId = values[6];
  }

  /* Save ids into shared preferences cache */
  private void save(Context context) {
    String[] keys = new String[] {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID,
            KEY_LRNDID, KEY_DID,};
    String[] values = new String[] {IdCodecer.serialize(mIMEIs), IdCodecer.serialize(mMEIDs),
            mSerial, mUDID, mRemoteRNDID, mLocalRNDID, mDeviceId,};

    IdCache.save(context, mSPName, keys, values, mSPCommitNow);
  }

  /* Get device ids from hardware or software */
  private void updateFromDevice(Context context) {
    // HwId appends to the lists without clearing them, so cached and remote ids are kept and only
    // new, non-duplicate ids are added.
    HwId.getTelephonyIds(context, mIMEIs, mMEIDs);

    String serial = HwId.getSerial();
    if (!TextUtils.isEmpty(serial)) {
      mSerial = serial;
    }

    // Generate a local random id
    if ("00000000".equals(mLocalRNDID)) {
      String mid = getMobileIds();
      if (TextUtils.isEmpty(mid) && !"00000000".equals(mSerial)) {
        mid = mSerial;
      }
      mLocalRNDID = SwId.generateRandomId(mid);
    }
  }

  /* Get GRNDID or DataId from remote content provider */
  private void updateFromRemote(Context context) {
    // Tries up to three times, 10 ms apart. It stops at once if the provider's authority does not
    // resolve to an installed provider.
    if (TextUtils.isEmpty(mRemoteProviderUri) || context == null) {
      return;
    }

    Cursor cursor = null;
    for (int i = 0; i < 3 /* max retries */; ++i) {
      try {
        Uri grndidUri = Uri.parse(mRemoteProviderUri);
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(grndidUri.getAuthority(), 0);
        if (info == null)
          break;

        if (Build.VERSION.SDK_INT < 17) {
          cursor = context.getContentResolver().query(grndidUri, null, null, null, null);
        } else {
          ContentResolver resolver = context.getContentResolver();
          // An unstable client is used so that a dying provider process does not take this process
          // down with it.
          ContentProviderClient client = resolver.acquireUnstableContentProviderClient(grndidUri);
          if (client != null) {
            try {
              cursor = client.query(grndidUri, null, null, null, null);
            } catch (Exception e) {
              new StringBuilder().append("Failed to query for remote ids ").append(e);
            }

            /*
             * Close/release the content provider client regardless of whether
             * the query succeeds.
             */
            if (Build.VERSION.SDK_INT >= 24) {
              client.close(); /* Android N has added close() API */
            } else {
              client.release();
            }
          }
        }
      } catch (Exception e) {
        new StringBuilder().append("Failed to get remote ids ").append(e);
      }

      // A non-null cursor ends the retries even if it has no rows; the emptiness check below
      // handles that case.
      if (cursor != null)
        break;

      /* Wait briefly before retrying */
      if (i < 2) {
        try {
          Thread.sleep(10);
        } catch (Exception e) {
          // Ignore
        }
      }
    }

    if (cursor == null || cursor.getCount() <= 0) {
      if (cursor != null) {
        cursor.close();
      }
      return;
    }

    // Only the first row is read, and the cursor is closed by loadFromCursor. The local random id
    // and the device id are never taken from the remote side.
    String[] keys = new String[] {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID,};
    String[] values = new String[keys.length];
    IdCache.loadFromCursor(cursor, keys, values, true);

    IdCodecer.unserialize(values[0], mIMEIs, true);
    IdCodecer.unserialize(values[1], mMEIDs, true);
    if (!TextUtils.isEmpty(values[2]))
      mSerial = values[2];
    if (!TextUtils.isEmpty(values[3]))
      mUDID = values[3];

    String remoteRndid = values[4];
    // An all-zero remote id counts as no id.
    if (IdCodecer.allZeros(remoteRndid)) {
      remoteRndid = null;
    }

    // In forced mode, the remote value replaces the held one even when it is now null, and the
    // listener is told with remote set to true.
    if (mForceRemoteRNDID) {
      if (!TextUtils.equals(remoteRndid, mRemoteRNDID)) {
        String oldId = mRemoteRNDID;
        mRemoteRNDID = remoteRndid;
        if (mListener != null) {
          mListener.onIdChanged(oldId, mRemoteRNDID, true);
        }
      }
    } else {
      // Without forcing, the remote id is adopted only when none is held and no local random id
      // exists yet. refresh calls this before updateFromDevice, so the first run can still adopt
      // it.
      if (TextUtils.isEmpty(mRemoteRNDID) && "00000000".equals(mLocalRNDID)
              && !TextUtils.isEmpty(remoteRndid)) {
        mRemoteRNDID = remoteRndid;
        if (mListener != null) { // From empty id to remote id
          mListener.onIdChanged(null, mRemoteRNDID, true);
        }
      }
    }
  }

  /* For callers */
  public String getDeviceId() {
    return mDeviceId;
  }

  public String getIMEIs() {
    return mIMEIs.size() > 0 ? IdCodecer.serialize(mIMEIs) : null;
  }

  public String getLocalRNDID() {
    return mLocalRNDID;
  }

  public String getMEIDs() {
    return mMEIDs.size() > 0 ? IdCodecer.serialize(mMEIDs) : null;
  }

  /**
   * Lists are sorted in refresh, so this returns the lexically smallest IMEI, or failing that the
   * smallest MEID.
   */
  public String getMobileId(boolean hashed) {
    if (mIMEIs.size() > 0) {
      return hashed ? IdCodecer.sha256(mIMEIs.get(0), null) : mIMEIs.get(0);
    } else if (mMEIDs.size() > 0) {
      return hashed ? IdCodecer.sha256(mMEIDs.get(0), null) : mMEIDs.get(0);
    }
    return null;
  }

  public String getMobileIds() {
    if (mIMEIs.size() <= 0 && mMEIDs.size() <= 0) {
      return null;
    }
    ArrayList<String> ids = new ArrayList<>();
    ids.addAll(mIMEIs);
    ids.addAll(mMEIDs);
    return IdCodecer.serialize(ids);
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
   * Refresh or generate a new device id
   *
   * @param context The caller's context
   * @param forceReload true to reload the cache first
   */
  public void refresh(Context context, boolean forceReload) {
    // A null context leaves every field and the cache untouched.
    if (context == null) {
      return;
    }

    if (forceReload) {
      load(context);
    }

    // Copies are needed because the lists are changed in place by the updates below.
    ArrayList<String> oldIMEIs = new ArrayList<String>(mIMEIs);
    ArrayList<String> oldMEIDs = new ArrayList<String>(mMEIDs);
    String oldSerial = mSerial;
    String oldUDID = mUDID;
    String oldRemoteRNDID = mRemoteRNDID;
    String oldLocalRNDID = mLocalRNDID;
    String oldDeviceId = mDeviceId;

    // Order matters: the remote step must see the local id before updateFromDevice generates it.
    updateFromRemote(context);
    updateFromDevice(context);

    /* Sort the ids */
    if (!mIMEIs.isEmpty()) {
      // Sorting makes the change check and the choice of first id independent of the order in
      // which ids were found.
      Collections.sort(mIMEIs);
    }
    if (!mMEIDs.isEmpty()) {
      Collections.sort(mMEIDs);
    }

    mDeviceId = generateDeviceId();

    boolean changed = !oldIMEIs.equals(mIMEIs) || !oldMEIDs.equals(mMEIDs)
            || !TextUtils.equals(oldSerial, mSerial) || !TextUtils.equals(oldUDID, mUDID)
            || !TextUtils.equals(oldRemoteRNDID, mRemoteRNDID)
            || !TextUtils.equals(oldLocalRNDID, mLocalRNDID)
            || !TextUtils.equals(oldDeviceId, mDeviceId);
    // Saves only on a real change, so repeated refreshes with the same ids do not rewrite the
    // cache.
    if (changed) {
      save(context);
    }

    if (mListener != null && !TextUtils.equals(oldDeviceId, mDeviceId)) {
      mListener.onIdChanged(oldDeviceId, mDeviceId, false);
    }
  }

  /**
   * Refresh while holding a lock on Context.class
   * 
   * @param context The caller's context
   * @param forceReload true to reload the cache first
   */
  public void refreshWithSPLock(Context context, boolean forceReload) {
    // The lock is the global Context.class monitor, while refresh itself is unsynchronized.
    synchronized (Context.class) {
      refresh(context, forceReload);
    }
  }

  /**
   * Set callback interface to receive the event
   * 
   * @param listener callback from caller
   */
  public void setIdChangedListener(IdChangedListener listener) {
    mListener = listener;
  }

  /**
   * Set whether to call SharedPreferences.Editor.commit() to save cache instead of
   * SharedPreferences.Editor.apply()
   * 
   * @param commitNow true to call commit() rather than apply()
   */
  public void setSPCommitNow(boolean commitNow) {
    mSPCommitNow = commitNow;
  }

  /**
   * Set the name of the SharedPreferences cache
   *
   * @param name The name of shared preferences
   */
  public void setSPName(String name) {
    mSPName = name;
  }

  /*
   * Callback to get device id changed events
   */
  public interface IdChangedListener {
    void onIdChanged(String oldId, String newId, boolean remote);
  }
}
