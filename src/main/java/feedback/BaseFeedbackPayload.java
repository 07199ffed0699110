/*
 * Builds a JSON object of device and app details at construction and provides putNested for
 * writing values at any nesting depth; subclasses add their own fields and serialize the shared
 * json. The constructor first fills the static ConfigValues fields from the package manager and
 * secure settings, then copies those fields into the object, so that order must be kept.
 */
package feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import network.util.ConfigValues;
import network.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFeedbackPayload {
	protected JSONObject json;
	
	public BaseFeedbackPayload(Context context){
		json = new JSONObject();
		try {
			// Must run before the putNested calls below, which read the ConfigValues fields it
			// sets; if it fails partway, those reads see whatever ConfigValues held before.
			collectDeviceInfo(context);
			putNested(Build.MODEL, "model");
			putNested(Build.VERSION.RELEASE, "system_version");
			putNested(ConfigValues.packageName, "package_name");
			putNested(ConfigValues.versionName, "app_version");
			putNested(ConfigValues.androidId, "release_version");
		} catch (JSONException e) {
            DebugLog.logEvent("Exception setting date." + e.toString());
		}

	}
	
	private void collectDeviceInfo(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            ConfigValues.packageName = appContext.getPackageName();
            ConfigValues.versionName = pi.versionName;
            ConfigValues.appLabel = pm.getApplicationLabel(
                    pm.getApplicationInfo(pi.packageName, 0)).toString();
            ConfigValues.androidId = Settings.Secure.getString(appContext.getContentResolver(),
            		Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public String toJsonString() {
		throw new NullPointerException();
	}
	
	/**
	 * Put nested JSON
	 * @param value
	 * @param keys
	 * @throws JSONException
	 */
	public void putNested(String value,
			String... keys) throws JSONException {
		// Walks the keys, reusing or creating one object per key except the last, which receives
		// the value; for example ("x", "record", "data", "k") yields
		// {"record":{"data":{"k":"x"}}}. An existing non-object value at an inner key makes
		// getJSONObject throw JSONException.
		JSONObject obj = json;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];

            if (i == keys.length - 1) {
                obj.put(key, value);
            } else {
                if (obj.has(key)) {

                    // We have another level of nesting
                    obj = obj.getJSONObject(key);

                } else {
                    // Create objects for the next level
                    JSONObject childObj = new JSONObject();
                    obj.put(key, childObj);
                    obj = childObj;
                }
            }
        }
    }
}
