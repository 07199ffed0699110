/*
 * Gathers device and app facts for an update client and prepares its request data. Device
 * identifiers and system properties are read through reflection. Request parameter maps are run
 * through an AesFormatDataImpl and flattened into a query string by genParmsString, and server
 * replies are decoded the same way. It also picks download and cache directories, checks free
 * space and the active network type, and verifies a downloaded APK against an expected checksum.
 * The static device id is computed once and then shared by every caller; instance methods are
 * reached through getInstance.
 */
package cn.dradaria.upgrade.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.Md5Utils;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.deviceid.DeviceId;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;
import cn.dradaria.upgrade.util.encode.format.AesFormatDataImpl;
import cn.dradaria.upgrade.util.encode.format.FormatData;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

public class CommonUtils {
	private static final String TAG = "CommonUtils";
	/**
	 * Shared instance handed out by getInstance, created on the first call.
	 */
	private static CommonUtils mCommonUtils;
	public static final String DEFAULT_IMEI = "imei_unknown";
	public static final String DEFAULT_MOBILE_TYPE = "mobile_type_unknown";
	public static final String DEFAULT_ROM = "rom_unknown";
	/**
	 * Cached result of getDeviceId; once non-null it is returned without recomputing, so it holds
	 * one value for the life of the process.
	 */
	public static String mDeviceId;

	/**
	 * True only when external storage reports MEDIA_MOUNTED; the path helpers use it to choose
	 * external storage over the app's internal cache directory.
	 */
	private boolean checkSDCard() {
		String flag = Environment.getExternalStorageState();
		return flag.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A null argument is ignored and an IOException on close is only logged, so cleanup in finally
	 * blocks cannot throw from here.
	 */
	private static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException t) {
            NuLog.w(TAG, "closeSilently error: e = " + t.getMessage());
        }
	}

	/**
	 * Runs the command and returns one string: a leading newline, every stdout line, then every
	 * stderr line, each newline-terminated, then "result=" with the exit code. For a command that
	 * prints "ok" and exits 0 the result is "\nok\nresult=0\n". On IOException the exception
	 * message is appended instead of an exit code; on interruption nothing more is appended.
	 */
	public static String doExec(String[] cmd) {
		Process p = null;
		BufferedReader reader = null;
		BufferedReader errorReader = null;
		String result = "\n";
		try {
			p = new ProcessBuilder(cmd).start();
			reader = new BufferedReader(
					new InputStreamReader(p.getInputStream()));
			errorReader = new BufferedReader(
					new InputStreamReader(p.getErrorStream()));
			String s = null;
			while ((s = reader.readLine()) != null) {
				result = result + s + "\n";
			}
			// Stderr is read only after stdout has reached end of stream, so error lines always
			// follow output lines in the result.
			while ((s = errorReader.readLine()) != null) {
				result = result + s + "\n";
			}
			NuLog.i(TAG, "command->wait for");
			int wResult = p.waitFor();
			result = result + "result=" + wResult + "\n";
			NuLog.i(TAG, "doExec result = " + result);
		} catch (IOException e) {
			NuLog.w(TAG, "IOException e = " + e.getMessage());
			result = result + e.getMessage();
		} catch (InterruptedException e) {
            NuLog.w(TAG, "InterruptedException e = " + e.getMessage());
		} finally {
			// Both readers are closed and the process destroyed whether or not the command
			// completed.
			closeSilently(reader);
			closeSilently(errorReader);
			if (p != null) {
				try {
					p.destroy();
				} catch (Exception e) {
                    NuLog.w(TAG, "process destroy Exception e = " + e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Flattens the map into key=value pairs joined by "&", in the map's iteration order. A
	 * collection or object array value repeats its key once per element, so {"a": [1, 2], "b":
	 * "x"} gives "a=1&a=2&b=x" if "a" is iterated first. Values are URL-encoded as UTF-8 only when
	 * isUrlEncode is true; a null map yields "".
	 */
	private String genParmsString(boolean isUrlEncode,
			Map<String, Object> parmsmap) throws UnsupportedEncodingException {
		StringBuffer strBuffer = new StringBuffer();
		if (parmsmap != null) {
			Set<Entry<String, Object>> entrySet = parmsmap.entrySet();
			Iterator<Entry<String, Object>> itor = entrySet.iterator();
			while (itor.hasNext()) {
				Entry<String, Object> entry = itor.next();
				String key = entry.getKey();
				Object val = entry.getValue();
				// Collections are turned into arrays so the array branch below handles both.
				if (val instanceof Collection)
					val = ((Collection<?>) val).toArray();
				if (val.getClass().isArray()) {
					Object[] valArry = (Object[]) val;
					for (int i = 0; i < valArry.length; i++) {
						String valTemp = valArry[i].toString();
						if (isUrlEncode)
							valTemp = URLEncoder.encode(valTemp, "utf-8");
						strBuffer.append(key).append("=").append(valTemp);
						if (i < valArry.length - 1)
							strBuffer.append("&");
					}
				} else {
					if (isUrlEncode)
						val = URLEncoder.encode(val.toString(), "utf-8");
					strBuffer.append(key).append("=").append(val);
				}
				// The separator goes only between entries, so the string never ends with "&".
				if (itor.hasNext())
					strBuffer.append("&");
			}
		}
		return strBuffer.toString();
	}

	/**
	 * Returns up to two distinct non-empty IMEIs, primary slot first, read through reflection on
	 * TelephonyManager. The primary slot comes from the Settings.Global key
	 * "config.pre_primary_slot", defaulting to 0. Any exception ends the lookup and returns
	 * whatever was collected so far, possibly an empty list.
	 */
	@SuppressLint("NewApi")
	public static List<String> getAllImei(Context context) {
		String imeiTemp = null;
		List<String> list = new ArrayList<String>();
		try {
			int primarySlot = Settings.Global.getInt(
					context.getContentResolver(), "config.pre_primary_slot", 0);
			NuLog.d(TAG, "primarySlot=" + primarySlot);
			Class<?> TelephonyManager = Class
					.forName("android.telephony.TelephonyManager");
			Constructor<?> cons = TelephonyManager.getConstructor(Context.class);
			Object telephonyManager = cons.newInstance(context
					.getApplicationContext());

			Method methodIsDualSim = TelephonyManager.getDeclaredMethod(
					"isMultiSimEnabled", new Class[] {});
			boolean DualSim = (Boolean) methodIsDualSim.invoke(
					telephonyManager, new Object[] {});
			NuLog.d(TAG, "isMultiSimEnabled:" + DualSim);
			// Both getImei overloads are looked up before branching, so if either is absent the
			// exception handler returns an empty list.
			Method methodGetDeviceIMEI_sim = TelephonyManager.getDeclaredMethod(
					"getImei", new Class[] { int.class });
			Method methodGetDeviceIMEI_nosim = TelephonyManager
					.getDeclaredMethod("getImei", new Class[] {});
			if (DualSim) {
				imeiTemp = (String) methodGetDeviceIMEI_sim.invoke(
						telephonyManager, new Object[] { primarySlot });
				if (!TextUtils.isEmpty(imeiTemp)) {
					list.add(imeiTemp);
				}
				// The other slot is 1 when the primary is 0 and 0 for any other primary value; for
				// example primary 1 gives 0.
				int otherSlot = primarySlot==0?1:0;
				imeiTemp = (String) methodGetDeviceIMEI_sim.invoke(
						telephonyManager, new Object[] { otherSlot });
				// Duplicates are skipped, so two slots reporting the same IMEI yield one entry.
				if (!TextUtils.isEmpty(imeiTemp) && !list.contains(imeiTemp)) {
					list.add(imeiTemp);
				}
			} else {
				imeiTemp = (String) methodGetDeviceIMEI_nosim.invoke(
						telephonyManager, new Object[] {});
				if (!TextUtils.isEmpty(imeiTemp) && !list.contains(imeiTemp)) {
					list.add(imeiTemp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			NuLog.w(TAG,"catch an exceoption:" +  e.getMessage());
		}
		return list;
	}

	/**
	 * Computes the id on the first call and caches it in mDeviceId; later calls return the cached
	 * value whatever context is passed. The configuration flag deviceIdByIMEIUnderQ selects which
	 * DeviceId constructor arguments are used.
	 */
	public static String getDeviceId(Context context) {
		NuLog.i(TAG, "getDeviceId=" + mDeviceId);
		if (mDeviceId == null) {
			DeviceId deviceId = null;
			if (NubiaUpdateConfiguration.deviceIdByIMEIUnderQ) {
				deviceId = new DeviceId(DeviceId.DATAID_PROVIDER,true, true, true, true, false);
			} else {
				deviceId = new DeviceId(DeviceId.DATAID_PROVIDER,true, false, false, false, false);
			}
			// refresh runs before getDeviceId so the id is populated from this context.
			deviceId.refresh(context, true);
			mDeviceId = deviceId.getDeviceId();
		}
		NuLog.i(TAG, "getDeviceId1=" + mDeviceId);
		return mDeviceId;
	}

	/**
	 * Creates the instance when mCommonUtils is still null and returns the same object afterwards.
	 */
	public static CommonUtils getInstance() {
		if (mCommonUtils == null) {
			synchronized (CommonUtils.class) {
				mCommonUtils = new CommonUtils();
			}
		}
		return mCommonUtils;
	}

	/**
	 * Looks up the MEID for the primary slot, using the same settings key as getAllImei, through
	 * reflection on a class loaded by name and its static getDefault instance. Returns null when
	 * the class or method is missing or the call fails.
	 */
	public static String getMEID(Context context) {
		String meid = null;
		try {
			int primarySlot = Settings.Global.getInt(
					context.getContentResolver(), "config.pre_primary_slot", 0);
			Class<?> c = Class.forName("cn.dradaria.telframeadapter.common.NBTelephonyManager");
			Method methodgetDefault = c.getDeclaredMethod("getDefault");
			Object telephonyManager = methodgetDefault.invoke(null);
			Method method = c.getDeclaredMethod("getMeid", int.class);
			meid = (String) method.invoke(telephonyManager, primarySlot);
			NuLog.d(TAG ,"(MEID)" + meid);
		} catch (Exception e) {
			e.printStackTrace();
			NuLog.w(TAG,"exceoption=" + e.getMessage());
		}
		return meid;
	}

	/**
	 * Reads the "ro.product.model" system property through reflection on
	 * android.os.SystemProperties; an empty result or any failure yields DEFAULT_MOBILE_TYPE, so
	 * the result is never null or empty.
	 */
	public static String getMobileType() {
		String result = null;
		try {
			Class<?> main = Class.forName("android.os.SystemProperties");
			Method method = main
					.getMethod("get", new Class[] { String.class });
			Object actuallyObject = method.invoke(null,
					new Object[] { "ro.product.model" });
			result = (String) actuallyObject;
		} catch (Exception e) {
			NuLog.w(TAG,"get mobile type error:" + e.getMessage());
		}
		if (TextUtils.isEmpty(result)) {
			result = DEFAULT_MOBILE_TYPE;
		}
		return result;
	}

	/**
	 * Same reflective property read as getMobileType, for "ro.build.rom.internal.id", falling back
	 * to DEFAULT_ROM.
	 */
	public static String getRom() {
		String result = null;
		try {
			Class<?> main = Class.forName("android.os.SystemProperties");
			Method method = main
					.getMethod("get", new Class[] { String.class });
			Object actuallyObject = method.invoke(null,
					new Object[] { "ro.build.rom.internal.id" });
			result = (String) actuallyObject;
		} catch (Exception e) {
			NuLog.w(TAG,"get rom error:" + e.getMessage());
		}
		if (TextUtils.isEmpty(result)) {
			result = DEFAULT_ROM;
		}
		return result;
	}

	/**
	 * Returns null for null or empty input. If decoding throws InterceptorClientException the
	 * stack trace is printed and "" is returned, so callers must tell null (no input) apart from
	 * "" (decode failure).
	 */
	public String decodeResult(String in, String req, String formatdataId) {
		if (in == null || TextUtils.isEmpty(in)) {
			return null;
		}
		FormatData formatData = new AesFormatDataImpl();
		String ret = "";
		try {
			ret = formatData.decodeOuput(in, formatdataId, req);
		} catch (InterceptorClientException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Adds auth_token_id to the caller's map, changing it in place, then runs encodeParms on it
	 * and flattens the map without URL encoding; whatever encodeParms leaves in the map is what
	 * gets serialized.
	 */
	public String encodeParam(Map<String, Object> model, String formatdataId,
			String req) throws InterceptorClientException,
			UnsupportedEncodingException {
		FormatData formatData = new AesFormatDataImpl();
		model.put("auth_token_id", formatdataId);
		formatData.encodeParms(model, req, formatdataId);
		return genParmsString(false, model);
	}

	/**
	 * Returns free space in MiB on external storage when mounted, else on the cache directory's
	 * volume. Block size times free blocks gives bytes, and the shift by 20 divides by 1048576:
	 * 4096-byte blocks with 262144 free give 1073741824 bytes, i.e. 1024.
	 */
	public long getCacheFreeSize(Context context) {

		String path;
		if (checkSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			path = context.getCacheDir().getPath();
		}

		android.os.StatFs fs = new android.os.StatFs(path);

		long size = fs.getBlockSize();

		long nTotal = fs.getFreeBlocks();

		long freeSize = (size * nTotal) >> 20;

		return freeSize;
	}

	/**
	 * Returns the path of dirs under external storage or the cache directory, with a trailing
	 * separator. If it does not exist, a sibling named dirs plus the current millisecond time is
	 * created first and then renamed to the target. Null is returned when the target still does
	 * not exist afterwards; an existing directory is returned without change.
	 */
	public String getCachePath(Context context, String dirs) {
		String path = null;
		String tmpPath = "";
		if (checkSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + dirs + File.separator;
			tmpPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + dirs + System.currentTimeMillis()
					+ File.separator;

		} else {
			path = context.getCacheDir().getPath() + File.separator + dirs
					+ File.separator;
			tmpPath = context.getCacheDir().getPath() + File.separator + dirs
					+ System.currentTimeMillis() + File.separator;
		}
		File tmp = new File(tmpPath);
		File nowDir = new File(path);
		// 先以临时名创建目录，再重命名为目标目录
		if (!nowDir.exists()) {
			if (!tmp.mkdirs()) {
                NuLog.e(TAG, "tmp Mkdir Failure!!!");
            }
			tmp.renameTo(nowDir);
			if (!nowDir.exists()) {
                NuLog.e(TAG, "ReName PathDir Failure!!!");
                path = null;
			}
		}
		return path;
	}

	/**
	 * 缓存文件目录：/sdcard/Android/data/packname/files/Upgrade，外部存储不可用时使用内部缓存目录
	 */
	public String getDefaultPath(Context context){
		// Disk reads are allowed on this thread while storage state and directories are queried;
		// the previous policy is restored before returning.
		StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.getThreadPolicy();
		StrictMode.allowThreadDiskReads();
		String path = null;
		// The external files directory can be null even when storage is mounted, so that case
		// falls back to the cache directory.
		if(checkSDCard()&& context.getExternalFilesDir("")!=null){
			path = Objects.requireNonNull(context.getExternalFilesDir("")).getPath() + File.separator + "Upgrade" + File.separator;
		}else{
			path = context.getCacheDir().getPath() + File.separator + "Upgrade" + File.separator;
		}
		if(TextUtils.isEmpty(path)){
            NuLog.e(TAG, "Get Default Path Error!!!");
        }
		StrictMode.setThreadPolicy(oldThreadPolicy);
		return path;
	}

	/**
	 * Builds the request map from the APK's version, checksum, unique key and patch JSON plus
	 * auth_token_id, runs encodeParms on it and flattens it without URL encoding.
	 */
	public String initParam(PostApkInfo apkInfo, String formatdataId,
			String req) throws InterceptorClientException,
			UnsupportedEncodingException {
		FormatData formatData = new AesFormatDataImpl();
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("version_code", apkInfo.getVersionCode());
		model.put("version_name", apkInfo.getVersionName());
		model.put("check_sum", apkInfo.getCheckSum());
		model.put("unique_key", apkInfo.getUniqueKey());
		model.put("patch_value", apkInfo.getJsonPatchValue());
		model.put("auth_token_id", formatdataId);
		formatData.encodeParms(model, req, formatdataId);
		return genParmsString(false, model);
	}

	public boolean isFileExist(String path) {
		// A null or empty path returns false without touching the file system.
		if (path == null || TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists();
	}

	/**
	 * True only when the active network is a connected mobile network.
	 */
	public boolean isMobileConnected(Context context) {
		ConnectivityManager cnnm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cnnm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * The path joins download path and file name with no separator, so the download path must end
	 * with one, as the path helpers here return. A file whose checksum matches getCheckSumNew,
	 * ignoring case, returns true; a mismatch deletes the file and returns false. A null checksum
	 * returns false and leaves the file in place.
	 */
	public boolean isNewVersionApkExist(DownloadRequest upgradeRequest) {
		String checksum = null;
		if (upgradeRequest != null) {
			String path = upgradeRequest.getDownloadPath()
					+ upgradeRequest.getSaveFileName();
			if (isFileExist(path)) {
				checksum = Md5Utils.fileMd5(path);
				if (checksum == null) {
					return false;
				}
				if (checksum.equalsIgnoreCase(upgradeRequest.getCheckSumNew())) {
					return true;
				} else {
					File apk = new File(path);
					apk.delete();
				}
			}

		}

		return false;

	}

	/**
	 * Compares free space on external storage in MiB with size plus a 100 MiB margin, so size is
	 * taken as MiB; for size 50 the free space must exceed 150 MiB. Disk reads are allowed only
	 * for the duration of the query.
	 */
	public boolean isStorageEnough(long size) {
		StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.getThreadPolicy();
		StrictMode.allowThreadDiskReads();
		File file = Environment.getExternalStorageDirectory();
		long aviableSize = (file.getFreeSpace()) / (1024 * 1024);
		long needSize = size;
		NuLog.d(TAG,"isStorageEnough aviableSize: " + aviableSize
				+ " need size: " + needSize);
		StrictMode.setThreadPolicy(oldThreadPolicy);

		return (aviableSize > (needSize + 100));
	}

	/**
	 * Counts Ethernet as well as Wi-Fi, and only when the active network is connected.
	 */
	public boolean isWifiConnected(Context context) {
		boolean isConnected = false;

		ConnectivityManager cnnm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cnnm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI ||
					netInfo.getType() == ConnectivityManager.TYPE_ETHERNET){
				isConnected = true;
			}
		}

		return isConnected;
	}

}
