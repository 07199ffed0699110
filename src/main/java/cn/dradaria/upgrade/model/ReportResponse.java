/*
 * Checks whether a server reply reports success. isOK reads the integer "code" and the "message"
 * string from the JSON text and returns true only when the code is 0. The code, data and message
 * fields are plain holders and are not filled by isOK.
 */
package cn.dradaria.upgrade.model;

import android.text.TextUtils;

import cn.dradaria.upgrade.util.NuLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportResponse {
    private static final String TAG = "ReportResponse";

	private int code;
	private String data;
	private String message;

	/**
	 * Returns false for null or empty input, for text that is not a JSON object, and when either
	 * "code" or "message" is absent.
	 */
	public static boolean isOK(String json) {
        if (json == null || TextUtils.isEmpty(json)) {
            NuLog.e(TAG, "Json Null or Empty!!!");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.getInt("code");
            // "message" is required: if it is missing, getString throws, so a reply with code 0
            // but no message still counts as a failure.
            String message = jsonObject.getString("message");
            NuLog.w(TAG, "response message:" + message);
            return resultCode == 0;
        } catch (JSONException e){
            e.printStackTrace();
            NuLog.e(TAG, "ParseJson Error!!!");
            return false;
        }
    }

	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
