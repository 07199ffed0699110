/*
 * Turns the JSON reply of a version check into a VersionData. A code of 0 reads the "data" object,
 * and when its "update" flag is true, each optional key that is present is copied into the
 * matching setter. A code of 2004 gives an object that only says no update is available. Any other
 * code, null or empty input, or a JSON error before the object is created gives null. If a JSON
 * error happens after the object is created, the partly filled object is still returned, because
 * the return comes after the catch.
 */
package cn.dradaria.upgrade.parser;

import android.text.TextUtils;

import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.NuLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionDataParser {
    public static final String TAG = "VersionDataParser";

	public static VersionData parse(String json) {
		VersionData versionData = null;
		if (json == null || TextUtils.isEmpty(json)) {
			NuLog.e(TAG, "Json Null or Empty!!!");
			return null;
		}

        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.getInt("code");
            // A missing "code" throws here and the method returns null.
            if(resultCode == 0) {
				// A missing or non-object "data" throws before versionData is assigned, so null is
				// returned.
				JSONObject data = jsonObject.getJSONObject("data");
                versionData = new VersionData();
				// Defaults to false when "update" is absent, and then no other field is read.
				boolean update = false;
                if(data.has("update")){
					update = data.getBoolean("update");
				}
				versionData.setUpdate(update);
                // A key that is absent leaves its field at the default: null, false or 0.
                if(update){
					if(data.has("upgrade_time")){
						versionData.setUpgradeTime(data.getString("upgrade_time"));
					}
					if(data.has("upgrade_content")){
						versionData.setUpgradeContent(data.getString("upgrade_content"));
					}

					if(data.has("apk_url")) {
						String apkUrl = data.getString("apk_url");
						versionData.setApkUrl(apkUrl);
						// An empty URL is logged but still stored, so callers must check getApkUrl
						// themselves.
						if(apkUrl == null ||TextUtils.isEmpty(apkUrl)) {
							NuLog.e(TAG, "versionData no apk_url empty");
						}
					}else {
						NuLog.e(TAG, "versionData no apk_url error!");
					}

					if(data.has("version")){
						versionData.setVersion(data.getString("version"));
					}
					if(data.has("check_sum_new")){
						versionData.setCheckSumNew(data.getString("check_sum_new"));
					}
					if(data.has("from_version_code")){
						versionData.setFromVersionCode(data.getString("from_version_code"));
					}
					if(data.has("to_version_code")){
						versionData.setToVersionCode(data.getString("to_version_code"));
					}
					if(data.has("is_force")){
						versionData.setIsForce(data.getBoolean("is_force"));
					}
					if(data.has("check_sum_patch")){
						versionData.setCheckSumPatch(data.getString("check_sum_patch"));
					}
					if(data.has("file_size")){
						versionData.setFileSize(data.getLong("file_size"));
					}
					if(data.has("package_name")){
						versionData.setPackageName(data.getString("package_name"));
					}
					if(data.has("silent_flag")){
						versionData.setSilentFlag(data.getInt("silent_flag"));
					}
                }
            }else if(resultCode == 2004){
				versionData = new VersionData();
				versionData.setUpdate(false);
			} else {
                // If "message" is also missing, getString throws and the catch logs a parse error
                // instead.
                String message = jsonObject.getString("message");
				NuLog.e(TAG, "code is "+resultCode+","+message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
			NuLog.e(TAG, "ParseJson Error!!!");
        }
		return versionData;
	}
}
