/*
 * Turns a request map into one encrypted field and decrypts replies. encodeParms adds a timestamp
 * in seconds, flattens the map into a URL-encoded query with buildQuery, encrypts it through
 * AesHelper and leaves only format_data_result and a plain auth_token_id in the map; decodeOuput
 * decrypts the hex reply and drops its prefix. Key and IV are cut or padded to 16 characters on
 * each call.
 */
package account2;

import cn.dradaria.accountsdk.http.util.SecureClientException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DefaultParamCodec implements ParamCodec {
	/**
	 * Entry order follows the map's iteration order; a collection value repeats its key, so tags
	 * holding a and b becomes tags=a&tags=b, and a null value becomes an empty one.
	 */
	private static String buildQuery(Map<String, Object> params) {
		Set<Map.Entry<String, Object>> entries = params.entrySet();
		Iterator<Map.Entry<String, Object>> iter = entries.iterator();
		StringBuilder sb = new StringBuilder();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			try {
				if (val instanceof Collection<?>) {
					Collection<?> values = (Collection<?>) val;
					boolean first = true;
					for (Object v : values) {
						if (first) {
							first = false;
						} else {
							sb.append("&");
						}

						sb.append(key);
						sb.append("=");
						sb.append(URLEncoder.encode(v.toString(), "UTF-8"));
					}
				} else {
					if(val == null){
						val = "";
					}
						
					sb.append(key);
					sb.append("=");
					sb.append(URLEncoder.encode(val.toString(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (iter.hasNext()) {
				sb.append("&");
			}
		}

		return sb.toString();
	}

	private static class AesHelper {
		private static final AesCipher cipher = new AesCipher();

		static String decrypt(String source, String key, String iv) {
			String byteKey = normalizeKey(key);
			String bytesIv = normalizeKey(iv);
			// Any failure, such as a bad key, bad hex or bad padding, comes back as an empty
			// string.
			try {
				return AesHelper.cipher.decrypt(byteKey, bytesIv, source);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}

		static String encrypt(String source, String key, String iv) {
			String byteKey = normalizeKey(key);
			String byteIv = normalizeKey(iv);
			try {
				return AesHelper.cipher.encrypt(byteKey, byteIv, source);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}

		// Cuts the value to 16 characters or pads it on the right with '0' digits
		private static String normalizeKey(String key) {
			// For example "abc" gains thirteen '0' digits; 16 characters make a 16-byte AES-128
			// key only when each character encodes to one byte.
			String bytes = key;
			int length = bytes.length();
			if (length > 16) {
				bytes = bytes.substring(0, 16);
			} else if (length < 16) {
				bytes = bytes
						+ String.format("%0" + (16 - length) + "d", new Object[] { Integer.valueOf(0) });
			}
			return bytes;
		}
	}

	@Override
	public String decodeOuput(String resultBody, String key, String iv) {
		String decrypt = AesHelper.decrypt(resultBody, key, iv);
		// A failed decrypt returns an empty string, so it also ends in SecureClientException(2).
		if (decrypt.length() < 8) {
			throw new SecureClientException(2);
		}
		// The first 8 characters of the plaintext are not part of the payload
		return decrypt.substring(8);
	}

	@Override
	public void encodeParms(Map<String, Object> params, String key, String iv) {
		// A map that already holds either reserved key is refused, so the same map cannot be
		// encoded twice.
		if ((params.containsKey("format_data_timestamp"))
				|| (params.containsKey("format_data_result"))) {
			throw new SecureClientException(1);
		}

		// Whole seconds: 90500 ms becomes 90.
		long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
		params.put("format_data_timestamp", Long.valueOf(timestamp));

		String query = buildQuery(params);
		// auth_token_id is inside the encrypted query too; it is read before clear so it can also
		// be sent in plain text.
		String authToken = (String) params.get("auth_token_id");
		params.clear();
		params.put("format_data_result", AesHelper.encrypt(query, key, iv));
		params.put("auth_token_id", authToken);
	}
}
