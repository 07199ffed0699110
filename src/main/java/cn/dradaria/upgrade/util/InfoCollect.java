/*
 * Assembles device and app details for update requests. getPhoneParameter and getPostApkInfo both
 * take the device id, ROM and model from CommonUtils. getPostApkInfo also reads the app's version,
 * the "unique_key" manifest metadata and the checksum of the installed APK into a PostApkInfo,
 * with the device details as a JSON string. The lookups return empty, null or partial results
 * instead of throwing.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.dradaria.nubiashop.utils.Md5Utils;
import cn.dradaria.upgrade.model.PostApkInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCollect {

    private static final String TAG = "InfoCollect";

    /**
     * Stores the device id under the key "imei" together with "rom" and "mobile_type"; if a lookup
     * throws, the map keeps only the entries added before it.
     */
    public static Map<String, Object> getPhoneParameter(Context context) {
        Map<String, Object> model = new HashMap<String, Object>();
        try {
            String deviceId= CommonUtils.getDeviceId(context);
            String rom = CommonUtils.getRom();
            String mobileType = CommonUtils.getMobileType();
            NuLog.d(TAG, "getPhoneParameter:IMEI:" + deviceId + " ROM:" + rom +
                        " mobileType:" + mobileType);
            model.put("imei", deviceId);
            model.put("rom", rom);
            model.put("mobile_type", mobileType);
        } catch (Exception e) {
            e.printStackTrace();
            NuLog.e(TAG, "catch an exception:" + e.getMessage());
        }
        return model;
    }

    /**
     * Returns null when the package cannot be found or has no manifest metadata. "unique_key" is
     * read with Bundle.getInt, so an absent key becomes "0".
     */
    public static PostApkInfo getPostApkInfo(Context context) {
        PostApkInfo apkInfo = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
			if (appInfo != null && appInfo.metaData != null && packageInfo != null) {
                String unique_key = String.valueOf(appInfo.metaData.getInt("unique_key"));
                int versionCode = packageInfo.versionCode;
                // The checksum is computed over the installed APK file at sourceDir.
                String check_Sum =Md5Utils.fileMd5(packageInfo.applicationInfo.sourceDir);
                apkInfo = new PostApkInfo();
                apkInfo.setCheckSum(check_Sum);
                apkInfo.setUniqueKey(unique_key);
                apkInfo.setVersionCode(versionCode);
                apkInfo.setVersionName(packageInfo.versionName);
                JSONObject jsonObj = new JSONObject();
                try {
					jsonObj.put("imei", CommonUtils.getDeviceId(context));
					String rom = CommonUtils.getRom();
					String mobiType = CommonUtils.getMobileType();	
					jsonObj.put("rom", rom);
					jsonObj.put("mobile_type", mobiType);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					NuLog.e(TAG, e.getMessage());					
				} catch (JSONException e) {
					e.printStackTrace();
					NuLog.e(TAG, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					NuLog.e(TAG, e.getMessage());
				}
				finally{
					// Runs even if a put failed, so the patch value may hold only the fields added
					// before the failure, e.g. "{}" when getDeviceId throws.
					apkInfo.setPatchValue(jsonObj.toString());
					NuLog.d(TAG, "getPostApkInfo:" + jsonObj.toString());
				}
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            NuLog.e(TAG, e.getMessage());
        }
        return apkInfo;
    }

    /**
     * Returns null when the package is not installed, has no metadata, or any lookup fails;
     * returns "0" when the metadata lacks an int "unique_key".
     */
    public static String getUniqueKey(Context context,String packageName){
		String uniqueKey = null;
		try{
			ApplicationInfo application = context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			Bundle metaData = application.metaData;
			if (metaData!= null)
				uniqueKey = String.valueOf(metaData.getInt("unique_key"));
		} catch (Exception e) {
			NuLog.w(TAG, "catch an exception:" + e.getMessage());
		}
		return uniqueKey;
	}

    /**
     * Returns the calling app's version name, or "" when the lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
		try{
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			NuLog.w(TAG, "getUniqueKey exception:" + e.getMessage());
            versionName = "";
		}
		return versionName;
    }

}
