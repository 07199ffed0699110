/*
 * Sends analytics events to ReYunSDK after adding the user id, device model, app version and
 * timestamps to each event's properties. Custom events are sent on the caller's thread. Profile
 * tracking is posted to SingleThreadRunner and followed by a login_success event. Both paths skip
 * the SDK call when CommonUtils reports a monkey test run.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.model.Account;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.util.HashMap;
import java.util.Map;

public class ReYunTracker {
    public static final String TAG = "u";

    /**
     * Static and shared across calls, so the last position id and index seen are reused by later
     * events that lack them.
     */
    public static String position = "";
    public static String origin = "nubia";

    /**
     * Adds its keys to the caller's map in place. A null map still reaches the SDK, just without
     * any of the added keys.
     */
    public static void trackCustomEvent(String eventName, Map<String, String> map) {
        LogUtils.infoWithTag(TAG, "trackCustomEvent");

        if (map != null) {
            map.put("uid", "" + Account.INSTANCE.getUid());
            map.put("app", "app");
            map.put("source", "app");
            map.put("phone_model", CommonUtils.getModel());
            map.put("time", "" + System.currentTimeMillis());

            map.put("attr_version", CommonUtils.getVersionName(AppContext.getContext()));
            map.put("attr_uid", "" + Account.INSTANCE.getUid());
            map.put("attr_origin", origin);
            map.put("attr_source", "16");
            map.put("attr_timestamp", "" + System.currentTimeMillis());

            // Both keys must be present. For example, position id 12 and index 3 give "12-3".
            if (map.containsKey("attr_position_id") && map.containsKey("attr_index")) {
                position = map.get("attr_position_id") + "-" + map.get("attr_index");
            }
            map.put("attr_position", position);
        }

        if (!CommonUtils.isMonkeyRunning()) {
            ReYunSDK.getInstance()
                    .trackCustomEvent(eventName, "count", "1", (Map) map);
        }
    }

    public static void trackProfile(final String accountId, final Map<String, Object> profile) {
        LogUtils.infoWithTag(TAG, "trackProfile");

        // The profile upload and the login_success event both run inside the posted Runnable, the
        // profile first.
        SingleThreadRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ReYunSDK.getInstance().trackProfile(accountId, profile);
                Map<String, String> props = new HashMap<String, String>();
                props.put("uid", "" + Account.INSTANCE.getUid());
                props.put("account_id", accountId);
                props.put("source", "app");
                props.put("app", "app");
                props.put("phone_model", CommonUtils.getModel());
                props.put("time", "" + System.currentTimeMillis());


                if (!CommonUtils.isMonkeyRunning()) {
                    ReYunSDK.getInstance().trackCustomEvent("login_success", "count", "1", (Map) props);
                }
            }
        });
    }
}
