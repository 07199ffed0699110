/*
 * Static helpers used across the SDK: hex digests and GZIP encoding of payload strings, wrappers
 * that open the ReYunDatabaseUtil singleton, run one operation and close it again on each call,
 * and readers for device, SIM, network, screen, version and time-zone facts. Two preference
 * entries, uuid and lastDay, live in the private file named ry and are shared by getUUID,
 * getDeviceID, getLastDay and setLastDay. Many readers catch their own exceptions and fall back to
 * an empty string, zero, false, null or a caller default, so callers get a value instead of a
 * throw. Debug output is gated by the IS_DEBUG policy and the mIsShowLog flag.
 */
package com.dradaria.reyun.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dradaria.reyun.sdk.ReYunSDK;
import com.dradaria.reyun.sdk.ReYunSDKManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import app.util.DeviceLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains some tool function.<br>
 */
public class CommonUtil {
	/**
	 * Takes the SDK class's simple name, so every message from this helper carries the same tag as
	 * the SDK itself.
	 */
	private static final String TAG = ReYunSDK.class.getSimpleName();
	/**
	 * Read by printStackTrace, where setting it to true prints stack traces even when the debug
	 * policy is off.
	 */
	public static Boolean mIsShowLog = false;

	/**
	 * Produces a 32-character uppercase hex digest of the string's bytes in the platform default
	 * charset.
	 */
	public static String MD5(String val) {
        MessageDigest md5 = null;
        try {
                md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        }
        byte[] m = val.getBytes();
        int len = m.length;
        md5.update(m, 0, len);
        byte[] s = md5.digest();

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
                // Bytes up to 0x0F give a single hex digit, so a leading zero keeps every byte at
                // two characters, for example 0x0A becomes "0a" and then "0A" after uppercasing.
                if (((int) s[i] & 0xff) <= 0x0F)
                        result.append('0');

                result.append(Integer.toHexString((int) s[i] & 0xff));

        }
        return result.toString().toUpperCase(Locale.getDefault());
	}
	
	/**
	 * Produces a 40-character lowercase hex digest, or an empty string when the algorithm cannot
	 * be obtained.
	 */
	private static String SHA1(String decript) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// 字节数组转换为 十六进制 数
			for (int i = 0; i < messageDigest.length; i++) {
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The main function the SDK call to add one item to the database.
	 * @param context
	 * @param what
	 * @param value
	 */
	public static long addRecordToDbase(Context context, String what, byte[] value) {

		// Stays -1 when any step throws, so a negative result tells the caller nothing was
		// inserted.
		long id = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("what", what);
			values.put("value", value);
			// The priority column stores the insertion time in whole epoch seconds, truncated to
			// int.
			values.put("priority", (int)(System.currentTimeMillis()/1000));

			ReYunDatabaseUtil database = ReYunDatabaseUtil.getInstance(context);
			database.open();
			id = database.insertToGame(values);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logi(TAG, "addRecordToDbase with id->" + id);
		return id;
	}

	/**
	 * Returns 1 only when the companion package is installed with versionCode 200 or higher,
	 * otherwise 0, including when it is missing and getPackageInfo returns null.
	 */
	public static int canAesToPush(Context context) {
		int canAesToSetting = 0;
		try {
			PackageInfo pushInfo = getPackageInfo(context, "cn.dradaria.neopush");
			if (pushInfo != null) {
				int pushCode = pushInfo.versionCode;
				if (pushCode >= 200) {
					canAesToSetting = 1;
				}
				DeviceLog.d("canTransferDataToTrafficControl:" + canAesToSetting + ",pushCode:" + pushCode);
			}
		} catch (Exception e) {
			DeviceLog.error("canTransferDataToTrafficControl:" + e.toString());
		}

		return canAesToSetting;
	}

	/**
	 * Same test as canAesToPush against a different package, with a versionCode threshold of 30.
	 */
	public static int canAesToTrafficControl(Context context) {
		int canTransferDataToTrafficControl = 0;
		try {
			PackageInfo packageInfo = getPackageInfo(context, "cn.dradaria.trafficcontrol");
			if (packageInfo != null && packageInfo.versionCode >= 30) {
				canTransferDataToTrafficControl = 1;
			}
		} catch (Exception e) {
			DeviceLog.error("canTransferDataToTrafficControl:" + e.toString());
		}
		return canTransferDataToTrafficControl;
	}

	public static boolean checkPermissions(Context context, String permission) {
		PackageManager packageManager = context.getPackageManager();
		// Checks the permission against this app's own package name, and logs the missing
		// permission before returning false.
		boolean result = (PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(permission, context.getPackageName())) ? true : false;
		if (!result) {
			loge(TAG, "Required permission ["+ permission +"]");
		}
		return result;
	}

	public static boolean checkPhoneState(Context context) {
		return context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * A null or blank value is replaced by the default, and the warning fires whenever the result
	 * equals the default, whether supplied or substituted; for example ("  ", "none", tip) returns
	 * "none" and warns. defaultValue must be non-null or equals throws.
	 */
	public static String checkStringValue(String value, String defaultValue, String tips) {
		if (isNullOrEmpty(value)) {
			value = defaultValue;
		}
		if (defaultValue.equals(value)) {
			logw(TAG, tips);
		}
		return value;
	}

	/**
	 * Delegates to SHA1, so the checksum is lowercase hex.
	 */
	public static String checkSum(String data) {
		return SHA1(data);
	}

	/**
	 * Clear the record whose timestamp is out of date.
	 * @param context
	 * @param expiredTime
	 */
	public static void clearExpiredRecordFromDbase(Context context, int expiredTime) {
		try {
			ReYunDatabaseUtil database = ReYunDatabaseUtil.getInstance(context);
			database.open();
			database.deleteFromGameByExpiredSeconds(expiredTime);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or whitespace-only input is returned unchanged. The GZIP bytes are turned into a string
	 * with ISO-8859-1, which maps each byte to exactly one character, so the receiver can recover
	 * the bytes by encoding with the same charset.
	 */
	public static String compress(String data) throws IOException {
		if (isNullOrEmpty(data)) {
			return data;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(data.getBytes("utf-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		compress(in, out);
		return out.toString("iso-8859-1");
	}

	/*
	 *  @Description Use GZIP to compress binary data.
	 *
	 *  @in The binary data needs to compress.
	 *  @out The binary data stores compressed data.
	 *
	 *  @return Nothing.
	 */
	private static void compress(ByteArrayInputStream in, ByteArrayOutputStream out) throws IOException {
		GZIPOutputStream gzout = new GZIPOutputStream(out);
		byte[] buffer = new byte[2096];
		int len;
		// Copies in chunks of up to 2096 bytes, and finish writes the GZIP trailer before the
		// stream is closed.
		while((len = in.read(buffer)) > 0) {
			gzout.write(buffer, 0, len);
		}
		gzout.finish();
		gzout.flush();
		gzout.close();
	}

	/**
	 * Gathers up to two distinct non-empty IMEIs through reflective TelephonyManager calls. Any
	 * exception ends the collection and returns what was added so far; because all three method
	 * lookups happen before anything is added, a missing method yields an empty list.
	 */
	public static List<String> getAllImei(Context context){
		List<String> imeiList = new ArrayList<String>();
		String strImei1 = null;
		String strImei2 = null;
		try {
			//动态判断当前SIM卡的状态
			int primarySlot = Settings.Global.getInt(context.getContentResolver(), "config.pre_primary_slot", 0);
			DeviceLog.e("Apputil","primarySlot="+primarySlot);

			//反射拿出TelephonyManager的类
			Class<?> TelephonyManager = Class.forName("android.telephony.TelephonyManager");
			DeviceLog.e("Apputil","clz="+TelephonyManager.getName());
			Object instance = TelephonyManager.getConstructor(new Class[] {Context.class}).newInstance(context.getApplicationContext());
			DeviceLog.e("Apputil","instance="+instance.getClass());

			//获取TelephonyManager的isMultiSimEnabled（）方法，即是否是双sim机器
			Method methodIsMultiSimEnabled = TelephonyManager.getDeclaredMethod("isMultiSimEnabled");
			boolean isMultiSim = (Boolean) methodIsMultiSimEnabled.invoke(instance);

			DeviceLog.e("Apputil","isMultiSimEnabled = "+ isMultiSim);

			//反射拿出双sim卡的方法
			Method methodIMEI = TelephonyManager.getDeclaredMethod("getImei", new Class[]{int.class});
			//获取单卡的getImei
			Method methodGetIMEI = TelephonyManager.getDeclaredMethod("getImei");


			// On a multi-SIM device the primary slot is read first and then the other slot, for
			// example primarySlot 1 reads slot 1 then slot 0. The contains check drops a second
			// IMEI equal to the first.
			if (isMultiSim) {
				//获取当前使用卡的IMEI
				strImei1 = (String) methodIMEI.invoke(instance, primarySlot);
				if (!TextUtils.isEmpty(strImei1)) {
					imeiList.add(strImei1);
				}

				if (primarySlot == 0) {
					strImei2 = (String) methodIMEI.invoke(instance, 1);
				} else {
					strImei2 = (String) methodIMEI.invoke(instance, 0);
				}

				//imei不为空
				//第一张卡的imei!=第二张卡的imei
				if (!TextUtils.isEmpty(strImei2)  && !imeiList.contains(strImei2)) {
					imeiList.add(strImei2);
				}
			}else{
				strImei1 = (String) methodGetIMEI.invoke(instance);
				//第一张卡的imei
				if (!TextUtils.isEmpty(strImei1)  && !imeiList.contains(strImei1)) {
					imeiList.add(strImei1);
				}
			}
		} catch (Exception e) {
			DeviceLog.e("Apputil","exceoption="+e.getMessage());
		}
		return imeiList;
	}

	/**
	 * 直接获取的AndroidId
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context){
		// Returns null if the setting is missing, and turns one specific fixed value into an empty
		// string.
		String androidID= android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if(androidID!=null &&androidID.equals("9774d56d682e549c")){
			androidID = "";
		}
		return androidID;
	}

	/**
	 * Unlike the one-argument overload, this only replaces null with defValue and applies no value
	 * filtering.
	 */
	public static String getAndroidId(Context context, String defValue){
		String androidid=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidid == null){
			androidid = defValue;
		}
		return androidid;
	}

	public static String getConnectType(Context context) {
		if (checkPermissions(context, "android.permission.INTERNET")) {
			ConnectivityManager connecManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Type 1 is TYPE_WIFI and type 0 is TYPE_MOBILE; Wi-Fi wins when both are connected,
			// and only a connected mobile network goes on to the generation lookup.
			NetworkInfo wifiInfo = connecManager.getNetworkInfo(1);
			NetworkInfo mobileInfo = connecManager.getNetworkInfo(0);
			if (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected()) {
				return "WIFI";
			}else if (mobileInfo!= null && mobileInfo.isAvailable() && mobileInfo.isConnected()) {
				return getNetworkType(context);
			}else{
				return "unknown";
			}
		}else {
			loge(TAG, "lost----> android.permission.INTERNET");
			return "unknown";
		}
	}
    
	/**
	 * 获取当前应用版本号
	 * @param context
	 * @return
	 */
	public static String getCurVersion(Context context) {
		// The empty string is also what an exception leaves behind, because the catch block
		// neither assigns nor returns.
		String versionName="";
        try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),  0);
			versionName = pinfo.versionName;
				if((versionName==null) || (versionName.length()<=0)) {
					return "";
				}
        }catch (Exception e){
            if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.IS_DEBUG) != true){
            }
        }
        return versionName;
    }

    /**
     * Keeps a non-blank defValue as is; otherwise falls back to the persisted random UUID from
     * getUUID.
     */
    public static String getDeviceID(Context context, String defValue){
    	if(isNullOrEmpty(defValue)){
    		defValue = CommonUtil.getUUID(context);
    	}
    	return defValue;
    }

	public static String getImei(Context context) {
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/**
	 * Reads the value stored by setLastDay from the same ry preferences file, or 0 if it was never
	 * set.
	 */
	public static int getLastDay(Context context) {
		SharedPreferences settings = context.getSharedPreferences("ry", Context.MODE_PRIVATE);
		return settings.getInt("lastDay", 0);
	}
	
	/**
	 * Returns endTime minus startTime as a decimal string, for example 1000 and 1500 give "500".
	 */
	public static String getMillisSecondsString(long startTime, long endTime) {
		return String.valueOf(endTime - startTime);
	}

	private static String getNetworkType(Context context) {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Maps the radio subtype to a coarse label; HSUPA and HSPA report their own names rather
		// than "3G", and any subtype not listed falls through to the fallback label.
		int nSubType = manager.getNetworkType();
		if (nSubType == TelephonyManager.NETWORK_TYPE_CDMA) {
			return "2G";
		}else if(nSubType == TelephonyManager.NETWORK_TYPE_EDGE) {
			return "2G";
		}else if(nSubType == TelephonyManager.NETWORK_TYPE_GPRS) {
			return "2G";
		}else if(nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			return "3G";
		}else if(nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			return "3G";
		}else if(nSubType == TelephonyManager.NETWORK_TYPE_HSDPA) {
			return "3G";
		}else if(nSubType == TelephonyManager.NETWORK_TYPE_UMTS) {
			return "3G";
		}else if(nSubType == TelephonyManager.NETWORK_TYPE_HSUPA) {
			return "HSUPA";
		}else if(nSubType == TelephonyManager.NETWORK_TYPE_HSPA) {
			return "HSPA";
		}else if(nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
			return "4G";
		}
		return "UNKOWN";
	}

	/**
	 * Returns null when the package is not installed or the lookup fails, which the canAes*
	 * callers treat as not supported.
	 */
	private static PackageInfo getPackageInfo(Context context, String pkgName) {
		PackageInfo pinfo = null;
		try {
			Context ctx = context.getApplicationContext();
			PackageManager pm = ctx.getPackageManager();
			pinfo = pm.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			DeviceLog.d("getPackageInfo:" + e.toString());
		}
		return pinfo;
	}

	public static String getPhoneResolution(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Formats width*height in pixels for the current display orientation, for example
		// "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getRid() {
		// Scales Math.random into 0 through 1999999998 inclusive after the int cast.
		return String.valueOf((int)(Math.random() * 1.999999999E9D));
	}

	public static String getSdkVersion(Context context) {
		// Both branches return Build.VERSION.RELEASE, so the phone-state permission does not
		// change the result.
		if (!checkPhoneState(context)) {
			String sdkVer = android.os.Build.VERSION.RELEASE;
			if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.IS_DEBUG)){
				new StringBuilder("OsVerson").append(sdkVer);
			}
			return sdkVer;
		}
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.IS_DEBUG) != true){
		}
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getSimOperatorName(Context context, String defaultName) {
		// Without READ_PHONE_STATE, or when the operator name is null or blank, defaultName is
		// returned.
		if (checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
			String name = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
			if (isNullOrEmpty(name)) {
				return defaultName;
			}else {
				return name;
			}
		}
		return defaultName;
	}

	public static String getTelNo(Context context) {
		String tel = "";
		try {
			tel = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {}
		return tel;
	}

	/**
	 * @return 时区，东时区返回正数，西时区返回负数
	 */
	public static String getTimeZone() {
		// Integer division drops fractional hours, so +5:30 gives 19800000 ms, then 19800 s, then
		// "+5". Positive offsets get an explicit plus sign, while zero stays "0".
		int timezone = TimeZone.getDefault().getRawOffset()/1000/3600;
		if (timezone > 0){
			return new StringBuilder("+").append(timezone).toString();
		}else {
			return new StringBuilder(String.valueOf(timezone)).toString();
		}
	}

	/**
	 * 将当地时间转为UTC时间
	 * @param time
	 * @return
	 */
	public static long getUTCTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);//此处为表示当前时间的毫秒数，可以用System.currentTimeMillis()表示
		// Subtracts both the zone offset and any daylight-saving offset in effect at that instant;
		// under a fixed UTC+8 zone the result is 28800000 ms earlier.
		calendar.add(java.util.Calendar.MILLISECOND,
				-(calendar.get(java.util.Calendar.ZONE_OFFSET) + calendar.get(java.util.Calendar.DST_OFFSET)));//从本地时间里扣除这些差异，即可以取得UTC时间
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Generates a random UUID only once and persists it; apply writes asynchronously, but later
	 * reads in this process already see the new value.
	 */
	public static String getUUID(Context context) {
		SharedPreferences settings = context.getSharedPreferences("ry", Context.MODE_PRIVATE);
		String uuid = settings.getString("uuid", "");
		if (isNullOrEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			settings.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}

	public static String getVersion(Context context){
		String versionName="";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pinfo.versionName;
			// A null or empty versionName gives an empty string, as does an exception, since the
			// initial value is kept.
			if((versionName==null) || (versionName.length()<=0)){
				return "";}
			
		} catch (Exception e) {
			loge(TAG, "Exception:" + e.getMessage());
		}
		return versionName;
	}
	
	/**
	 * 获取当前用户在配置文件中指定的应用版本号（VersionName）。
	 *
	 * @return 当前应用的版本号。
	 */
	public static String getVersionName(Context context, String defaultVer) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			packInfo = null;
		}
		// defaultVer is used only when the package lookup fails; a found package with a null
		// versionName returns null.
		return packInfo == null ? defaultVer : packInfo.versionName;
	}

	public static boolean isHaveGravity(Context context) {
		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// The result depends only on whether the sensor service is available, not on any
		// particular sensor being present.
		if (sensorManager == null) {return false;}else {return true;}
	}

	private static boolean isImeiValid(String stringImei) {
		// Requires a non-blank string of at least 14 characters.
		return !isNullOrEmpty(stringImei) && stringImei.length() >= 14;
	}

	public static boolean isNeedGzip(String src) {
		if (src == null) {return false;}
		// Compression is requested only at 65536 characters or more; null never is.
		if (src.length() >= 64 * 1024) {
			return true;
		}
		return false;
	}

	/**
	 * Judge whether is connected to the Internet.
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			// Returns true as soon as any network reports CONNECTED, and false when the manager or
			// the network array is null.
			NetworkInfo[] networkInfo= connectivityManager.getAllNetworkInfo();
			if (networkInfo != null) {
			for (int i = 0; i < networkInfo.length; i++) {
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
			return false;
			}
		}
		return false;
	}

	/**
	 * Judge whether the network type is WIFI.
	 * @param context
	 * @return
	 */
	public static boolean isNetworkTypeWifi(Context context) {
	  	if (checkPermissions(context, "android.permission.INTERNET")) {
			NetworkInfo activeNetInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if ((activeNetInfo != null) && activeNetInfo.isAvailable()) {
				// Compares the active network's type name, uppercased, against "WIFI"; a null or
				// unavailable active network gives false.
				if (activeNetInfo.getTypeName().toUpperCase(Locale.getDefault()).equals("WIFI")) {
					return true;
				}
			}
	  	}else{
	  		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.IS_DEBUG)){
	  			loge(TAG, "lost----> android.permission.INTERNET");
	  		}
		} 
		return false;
	}

	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only strings count as empty because of the trim.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isScreenOn(Context context) {
		try {
			// Any exception from the power service, such as a null service, gives false.
			return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		} catch (Exception e) {}
		return false;
	}

	public static boolean isTablet(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Size values 3 and 4 are the large and extra-large screen classes, so those screens count
		// as tablets.
		if (screenSize >= 3)  {
			return true;
		}else{return false;}
	}

	public static void logd(String tag, String string) {
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.IS_DEBUG) != true){
			if (mIsShowLog) {
			}
		}
	}

	public static void loge(String tag, String string) {
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.IS_DEBUG) != true){
			if (mIsShowLog) {
			}
		}
	}

	public static void logi(String tag, String string) {
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.IS_DEBUG) != true){
			if (mIsShowLog) {
			}
		}
	}

	public static void logw(String tag, String string) {
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.IS_DEBUG) != true){
			if (mIsShowLog) {
			}
		}
	}

	/**
	 * Wraps the list elements, in order, in a JSON array under the key "data"; for example ["a",
	 * 1] becomes {"data":["a",1]}.
	 */
	public static JSONObject packData(List<Object> list) {
		JSONObject abContent = new JSONObject();
		JSONArray dbset = new JSONArray();
		for (Object dbmap : list) {
			dbset.put(dbmap);
		}
		try {
			abContent.put("data", dbset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return abContent;
	}
	
	/**
	 * This function is used to pack objects into a json array under "data".
	 * @param objects
	 * @return
	 */
	public static JSONObject packData(Object... objects) {
		JSONObject abContent = new JSONObject();
		JSONArray dbset = new JSONArray();
		for (Object dbmap : objects) {
			dbset.put(dbmap);
		}
		try {
			abContent.put("data", dbset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return abContent;
	}

	/**
	 * Print the stack trace.
	 * @param e
	 */
	public static void printStackTrace(Exception e) {
		// Prints when either the debug policy is set or mIsShowLog is true.
		if (ReYunSDKManager.hasPolicy(ReYunConst.Policy.IS_DEBUG) || mIsShowLog){
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the record whose id matches key, the id that addRecordToDbase returned.
	 */
	public static void removeRecordFromDbase(Context context, String key) {
		try {
			ReYunDatabaseUtil database = ReYunDatabaseUtil.getInstance(context);
			database.open();
			database.deleteFromGameById(key);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLastDay(Context context, int lastDay) {
		SharedPreferences settings = context.getSharedPreferences("ry", Context.MODE_PRIVATE);
		// Stored in the same ry file and key that getLastDay reads.
		settings.edit().putInt("lastDay", lastDay).apply();
	}

    /**
     * Gzips the UTF-8 bytes and maps the result to a string with ISO-8859-1, as compress does;
     * unlike compress, a null argument throws instead of being returned.
     */
    public static String zip(String str) throws IOException {
        byte[] result = zip(str.getBytes("UTF-8"));
        return new String(result, "iso-8859-1");
    }

    private static byte[] zip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        // Closing the GZIP stream writes the trailer into bos, so the bytes must be read only
        // after close.
        gzip.close();
        return bos.toByteArray();
    }
}
