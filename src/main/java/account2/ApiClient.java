/*
 * Sends one account request: execute hashes any password with MD5, adds auth_token_id, lets the
 * ParamCodec encrypt the map in place, posts it through HttpClient and decodes the reply. request
 * and requestWithHeaders both end in execute, and send picks multipart when files are given.
 * Retries resend the map that is already encoded.
 */
package account2;

import android.text.TextUtils;

import app.log.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
class ApiClient {
	private final TimeoutConfig config;
	private final String key;
	private final String iv;
	private final ParamCodec codec;
	private final HttpClient sender;
	private final String token;
	
	private ApiClient(TimeoutConfig config, ParamCodec codec,
			String token, String key, String iv) {
		this.config = config;
		this.sender = new HttpClient(config);
		this.token = token;
		this.key = key;
		this.iv = iv;
		this.codec = codec;
	}

	/**
	 * The arguments after config are token, AES key and IV; DefaultParamCodec is fixed as the
	 * codec.
	 */
	public ApiClient(TimeoutConfig config, String token, String clientId, String iv) {
		this(config, new DefaultParamCodec(), token, clientId, iv);
	}
	
	
	private HttpResult send(String apiPath, Map<String, Object> params,
                            Map<String, File> files, Map<String, String> headers) throws IOException {
		if (files != null && files.size() > 0) {
			return this.sender.postMultipart(apiPath, params, files, headers);
		}

		return this.sender.postWithHeaders(apiPath, params, headers);
	}

	public String request(String apiPath, Map<String, Object> params)
			throws IOException {
		return requestWithHeaders(apiPath, params, null);
	}

	public String requestWithHeaders(String apiPath,
                                    Map<String, Object> params, Map<String, String> headers)
			throws IOException {
		return execute(apiPath, params, null, headers);
	}

	public String execute(String apiPath, Map<String, Object> params,
                         Map<String, File> files, Map<String, String> headers)
			throws IOException {
		if(params == null){
			params = new HashMap<String, Object>();
		}
		
		// The caller's map is changed in place: the password is replaced by its hash, then the
		// codec swaps all entries for the encrypted form.
		if(params.containsKey("password")){
			params.put("password", Md5Util.md5((String)params.get("password")));
		}
		
		params.put("auth_token_id", token);
		this.codec.encodeParms(params, key, iv);
		HttpResult httpResult = send(apiPath, params, files, headers);

		// With a retry count of 2, a missing or empty body leads to at most three sends in all
		// before null is returned.
		int retrytimes = config.getRetryTimes();
		while (httpResult == null || TextUtils.isEmpty(httpResult.getBody())) {
			if (retrytimes > 0) {
				DebugLog.logInfo("retrytimes=" + retrytimes);
				httpResult = send(apiPath, params, files, headers);
				retrytimes--;
			} else {
				return null;
			}
		}

		// decodeOuput can throw SecureClientException, which is unchecked and passes through to
		// the caller.
		return this.codec.decodeOuput(httpResult.getBody(), key, iv);
	}
}
