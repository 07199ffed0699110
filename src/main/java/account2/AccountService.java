/*
 * Static entry points for account operations: password, avatar, profile, SMS code and
 * mobile-number changes, each posted to its own path on the account server. init stores the client
 * id, client key, timeouts and device map in static fields, and every later call reads them, so
 * init has to run first. Every call except sendSmsCode merges its own fields into the map from
 * buildCommonParams and hands it to a new ApiClient, which hashes, encrypts and sends it. Network
 * and codec failures are printed and leave the response text null before ApiResponse.parse runs.
 */
package account2;

import android.os.Build;

import app.log.DebugLog;
import app.result.ApiResponse;

import cn.dradaria.accountsdk.http.util.SecureClientException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccountService {
	/**
	 * Holds the clientKey given to init; through the ApiClient argument order it becomes the AES
	 * key.
	 */
	private static String authTokenId;
	private static TimeoutConfig config;
	/**
	 * Sent as auth_token_id and used as the AES IV by ApiClient; sendSmsCode sends it as
	 * client_id.
	 */
	private static String clientId;
	/**
	 * Device map from init, kept by reference; buildCommonParams reads unique_id, mobile_mac,
	 * apk_version and lang from it.
	 */
	public static Map<String, String> deviceParams;
	/**
	 * Stays 2 until init replaces it; read back through getApiVersion.
	 */
	private static int apiVersion = 2;

	/**
	 * init overwrites this even with null, and a null goes out as an empty custom_made value
	 * because buildQuery writes null as "".
	 */
	private static String customMade = "nubia";

	public static ApiResponse changePassword(String token, String oldPwd, String newPwd) {
		// The constructor takes token, key and iv after config, so clientId becomes both
		// auth_token_id and the IV while authTokenId becomes the AES key; every ApiClient-based
		// method below uses the same order.
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("token_id", token);
		commonParams.put("old_password", oldPwd);
		commonParams.put("new_password", newPwd);
		
		// res stays null when either exception below is caught or when ApiClient runs out of
		// retries, and that null is what ApiResponse.parse receives.
		String res = null;
		try {
			res = client.request("/profile/change_password.zte", commonParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }

		return ApiResponse.parse(res);
	}

	public static ApiResponse changeAvatar(String token, File avatar) {
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("token_id", token);

		Map<String, File> files = new HashMap<String, File>();
		files.put("avatar", avatar);
		
		String res = null;
		try {
			// A non-empty file map makes ApiClient post multipart; the null headers argument adds
			// no extra headers.
			res = client.execute("/profile/change_avatar.zte", commonParams, files, null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }

		return ApiResponse.parse(res);
	}

	public static ApiResponse updateUserInfo(String usertoken, String content, String type) {
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("token_id", usertoken);
		commonParams.put("content", content);
		commonParams.put("type", type);

		// The user token is kept out of the log
		Map<String, Object> logParams = new HashMap<String, Object>(commonParams);
		// Removing token_id from the copy, not from commonParams, keeps the token in the request
		// that is sent.
		logParams.remove("token_id");
		DebugLog.logInfo(logParams.toString());
		String res = null;
		try {
			res = client.request("/profile/user/basic_update.zte", commonParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }
		return ApiResponse.parse(res);
	}

	public static ApiResponse verifyActiveCode(String token, String code) {
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("token_id", token);
		commonParams.put("active_code", code);

		String res = null;
		try {
			res = client.request("/sms/user_verify_check.zte", commonParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }
		return ApiResponse.parse(res);
	}

	public static ApiResponse setMobilePassword(String phone, String newPasswd, String code) {
		// The password travels under the key "password", which ApiClient replaces with its MD5
		// hash before encryption.
		return requestSetInfo(phone, newPasswd, code, 1);
	}

	public static ApiResponse fetchRegisterCode(String phone) {
		// Register and reset codes share fetchCode and differ only in the type field: 1 here, 0 in
		// fetchResetCode.
		return fetchCode(phone, 1);
	}

	public static ApiResponse fetchResetCode(String phone) {
		return fetchCode(phone, 0);
	}

	public static ApiResponse sendSmsCode(String phone, int smsType) {
		// Skips ApiClient, so the parameters are posted unencrypted and carry only client_id,
		// lang, phone and type; an exception of any kind leaves res null.
		HttpClient client = new HttpClient();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("phone", phone);
		baseParams.put("type", smsType);

		DebugLog.logInfo(baseParams.toString());
		String res = null;
		try {
			res = client.post("/v1/sms/code/send", baseParams).getBody();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ApiResponse.parse(res);
	}




	/**
	 * Needs init to have set deviceParams, because each call reads four keys from it; random_token
	 * gets a new IdGenerator value per call.
	 */
	private static Map<String, Object> buildCommonParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("unique_id", deviceParams.get("unique_id"));
		params.put("mobile_mac", deviceParams.get("mobile_mac"));
		params.put("mobile_name", Build.DEVICE);
		params.put("mobile_model", Build.DEVICE);
		params.put("system_model", Build.DISPLAY);
		params.put("apk_version", deviceParams.get("apk_version"));
		params.put("lang", Locale.getDefault().toString());

		params.put("custom_made", customMade);
		params.put("account_sdk_version", "1.1.0");
		params.put("random_token", IdGenerator.generateId());
		// This second put replaces the Locale value set above, so the request carries the lang
		// from deviceParams, or null when the map lacks that key.
		params.put("lang", deviceParams.get("lang"));
		DebugLog.logError(deviceParams.get("lang"));
		DebugLog.logInfo(""+params.toString());
		return params;
	}

	private static Map<String, Object> buildBaseParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Used by sendSmsCode alone.
		params.put("client_id", clientId);
		params.put("lang", Locale.getDefault().toString());
		return params;
	}

	public static int getApiVersion() {
		return apiVersion;
	}


	/**
	 * Stores each argument by assignment, so the caller's params map stays shared; a null
	 * TimeoutConfig is replaced with a default one because ApiClient reads its retry count.
	 */
	public static void init(String clientId, String clientKey, TimeoutConfig timeoutOut, Map<String, String> params,
			int apiVer, String customMade) {
		AccountService.clientId = clientId;
		AccountService.authTokenId = clientKey;
		AccountService.config = timeoutOut;
		if (timeoutOut == null) {
			AccountService.config = new TimeoutConfig();
		}
		AccountService.deviceParams = params;
		AccountService.apiVersion = apiVer;
		AccountService.customMade = customMade;
	}

	/**
	 * Shared by setMobilePassword with type 1 and setMobileInfo with type 0; login_tag is fixed at
	 * 1, and the password is hashed by ApiClient, not here.
	 */
	private static ApiResponse requestSetInfo(String phone, String newPasswd, String code, int type) {
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("mobile", phone);
		commonParams.put("type", type);
		commonParams.put("active_code", code);
		commonParams.put("password", newPasswd);
		commonParams.put("login_tag", 1);

		String res = null;
		try {
			res = client.request("/sms/set_info.zte", commonParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }
		return ApiResponse.parse(res);
	}

	private static ApiResponse fetchCode(String phone, int type) {
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("mobile", phone);
		commonParams.put("type", type);
		String res = null;
		try {
			res = client.request("/sms/fetch_code.zte", commonParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }

		return ApiResponse.parse(res);
	}

	/**
	 * userVerify passes again as 0.
	 */
	private static ApiResponse requestUserVerify(String token, int vt, int again) {
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("token_id", token);
		commonParams.put("verify_type", vt);
		commonParams.put("again", again);

		String res = null;
		try {
			res = client.request("/profile/user_verify.zte", commonParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }
		return ApiResponse.parse(res);
	}

	public static ApiResponse userVerify(String token, int vt) {
		return requestUserVerify(token, vt, 0);
	}
	

	public static ApiResponse checkUsernameExists(String username) {
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("username", username);
		
		String res = null;
		try {
			res = client.request("/profile/is_exist.zte", commonParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }

		return ApiResponse.parse(res);
	}

	/**
	 * smsToken is sent under verify_code and authCode under active_code.
	 */
	public static ApiResponse modifyMobile(String token, String mobile, String smsToken, String authCode) {
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("mobile", mobile);
		commonParams.put("token_id", token);
		commonParams.put("verify_code", smsToken);
		commonParams.put("active_code", authCode);

		String res = null;
		try {
			res = client.request("/sms/modify_mobile.zte", commonParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }
		return ApiResponse.parse(res);
	}

	public static ApiResponse setMobileInfo(String mobile, String passwd, String code) {
		return requestSetInfo(mobile, passwd, code, 0);
	}

	/**
	 * Sends the same fields as modifyMobile except active_code, to the fetch path.
	 */
	public static ApiResponse fetchModifyCode(String token, String mobile, String authcode) {
		ApiClient client = new ApiClient(config, clientId, authTokenId, clientId);
		Map<String, Object> commonParams = buildCommonParams();
		commonParams.put("mobile", mobile);
		commonParams.put("token_id", token);
		commonParams.put("verify_code", authcode);

		String res = null;
		try {
			res = client.request("/sms/fetch_modify_code.zte", commonParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecureClientException e){
            e.printStackTrace();
        }
		return ApiResponse.parse(res);
	}
}
